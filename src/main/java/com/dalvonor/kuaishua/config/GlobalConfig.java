/*
 * Gathers string constants that name fields, flags and codes, plus a small set of static fields
 * that any class in the process can read and reassign. Most entries are final strings. Several
 * different names share one value, so those names are interchangeable wherever strings are
 * compared. The reassignable fields hold device, brush, firmware and app-update state without
 * locking; only BT_SWIPER_PARAM_INIT_FINISHED is volatile. Directory paths are absolute and end in
 * a slash, so a file name can be appended directly.
 */
package com.dalvonor.kuaishua.config;

public class GlobalConfig {

	public final static boolean isDebug =	false;
	
	public final static String SETTING_NAME =	"bill99";
	public final static String SECRET =				"secret";
	public final static String VERSION =				"version";
	public final static String MERNAME =				"merName";
	
	/**
	 * Unlike its neighbours, this holds a version label with a space and Chinese text rather than
	 * a camel-case key name.
	 */
	public final static String VERSION_CODE =		"快刷 AND V5.1";
	
	public final static String REFUNDCOUNT=			"refundCount";
	public final static String REFUNDTOTAL=			"refundTotal";
	public final static String SALESCOUNT=			"salesCount";
	public final static String SALESTOTAL=			"salesTotal";
	public final static String TOTAL=					"total";
	
	public final static String KSN=						"ksn";
	public final static String IDTXN=					"idTxn";
	public final static String SIGN=						"sign";
	
	public final static String MSGCONTENT=			"msgContent";
	
	public final static String ERRORMSG=				"errorMsg";
	
	public final static String TERMID =						"termId";
	public final static String TERMOPERID =				"termOperId";
	public final static String HASPIN =						"hasPin";
	public final static String CALLACTIVITY =			"callactivity";
	public static final String NEEDJUMP = "needjump";
	
	/**
	 * ORDERID, THIRD_ORDERID and ORDER_ID all equal "orderId". If two of them are used as keys in
	 * one map, writing through one overwrites the value stored under the other.
	 */
	public final static String PHONENO=		"phoneNo";
	public final static String MERCHANTID=	"merchantId";
	public final static String ORDERID=			"orderId";
	public final static String REQTIME=		"reqTime";
	public final static String AMT=			"amt";
	public final static String CARDORG=		"cardOrg";
	
	public final static String MAC=			"mac";

	public final static String ISSUER=			"issuer";
	public final static String PAN=				"pan";
	public final static String SHORTPAN=		"shortPan";
	public final static String PANDISPERSEFACTOR=		"panDisperseFactor";
	public final static String TRACK2=			"track2";
	public final static String TRACK3=			"track3";			
	public final static String TRACKDISPERSEFACTOR="trackDisperseFactor";

	public final static String PASSWORD =  	"password";		
	public final static String PANBLUETOOTH=		"panBluetooth";
	public final static String PIN=				"pin";
	public final static String PINDISPERSEFACTOR=		"pinDisperseFactor";

	public static final String MERCHANTNAME =	"merchantName";
	
	/**
	 * Same value as THIRD_PRODUCTNAME, so the two are equal wherever they are compared.
	 */
	public  static final  String  PRODUCTNAME ="productName";
	
	public  static final  String  LATITUDE ="latitude";
	public  static final  String  LONGITUDE ="longitude";
	/**
	 * DDPFLAG_* values are five-character digit strings compared as text, so leading zeros matter:
	 * "00000" and "0" are different values.
	 */
	public  static final  String  DDPFLAG_RS ="00000";
	
	/**
	 * A literal value rather than a key name: four six-character groups of F joined by hyphens, 27
	 * characters in all.
	 */
	public  static final  String  MARK_BLANK_PASSWORD_FOR_BRUSH_I_II ="FFFFFF-FFFFFF-FFFFFF-FFFFFF";

	public  static final  String  DDPFLAG_RF ="00010";
	
	public  static final  String  DDPFLAG_S ="01001";
	public  static final  String  DDPFLAG_F ="01002";
	public  static final  String  DDPFLAG_P ="01003";
	public  static final  String  DDPFLAG_CE ="01004";
	/**
	 * TXNFLAG is the key name, while the TXNFLAG_* constants below are one-letter values. All
	 * seven letters are distinct, so a single character comparison tells them apart.
	 */
	public  static final  String  TXNFLAG ="txnFlag";
	public  static final  String  TXNFLAG_I ="I";
	public  static final  String  TXNFLAG_S ="S";
	public  static final  String  TXNFLAG_E ="E";
	public  static final  String  TXNFLAG_F ="F";
	public  static final  String  TXNFLAG_P ="P";
	public  static final  String  TXNFLAG_C ="C";
	public  static final  String  TXNFLAG_T ="T";
	public  static final  String  TXNTIME ="txnTime";
	
	/**
	 * DDPFLAG_R and DDPFLAG_C share the "011" prefix, while S, F, P and CE share "010" and RS and
	 * RF share "000".
	 */
	public  static final  String  DDPFLAG_R ="01102";	
	public  static final  String  DDPFLAG_C ="01101";	
	
	/**
	 * SystemCode* values mix digits and letters, so they must be compared as strings; "C0" or "R1"
	 * would make Integer.parseInt throw.
	 */
	public  static final  String  SystemCode00 ="00";
	public  static final  String  SystemCode96 ="96";
	public  static final  String  SystemCodeC0 ="C0";
	public  static final  String  SystemCodeR0 ="R0";
	public  static final  String  SystemCodeR1 ="R1";

	public 	final static String RESPONSECODE=	"responseCode";
	public 	final static String RESPONSEMSG=		"responseMsg";
	
	public	final static String SIGNFLAG=			"signFlag";
	public	final static String SIGNTYPE	=		"signType";
	
	public	final static String ERROECODE	=	"errorCode";
	

	public final static String AUTHCODE=		"authCode";
	/**
	 * Unlike most constants here, this holds a fixed 15-digit value rather than a key name.
	 */
	public final static String MERCHANTID_YB=	"812320063000030";
	
	public static final String USERNAME = "username";
	public static final String TERMBATCHNO = "termBatchNo";
	public static final String TERMTXNTIME = "termTxnTime";
	public static final String TERMTRACENO = "termTraceNo";
	public static final String ORIGIDTXN = "origIdTxn";
	public static final String ORIGAUTHCODE = "origAuthCode";
	public static final String VPATH = "vpath";	

	public static final String FIRSTGETSETTING = "FirstGetSetting";
	public static final String LOGINACTIVITY = "loginactivity";
	public static final String DATETIME = "datetime";
	public static final String SRVCODE = "srvCode";


	/**
	 * The array reference is final but its six elements are not, so any class can overwrite an
	 * entry and every reader sees the change. Each entry is a 15-digit string like MERCHANTID_YB.
	 */
	public final static String Mercheantid_DBN[] =	{"812110097080004","812110097080005","812440097080003","812440007630003","812440007630002","812370007630001"};

	
	
	
	final public static 	String 		DDPPAY=								"DDPPay";
	final public static 	String 		POLICYHOLDERNAME=			"policyHolderName";
	/**
	 * INSURANCE_ORDER and BILLID both equal "billId". INSURANCE_NAME shares "holderName" with
	 * CUSTOMER_NAME, and INSURANCE_IDCARD shares "id" with CUSTOMER_PAPERS_ID. Each pair reads and
	 * writes the same entry wherever it is used as a key.
	 */
	final public static 	String 		INSURANCE_ORDER=			"billId";
	final public static 	String 		INSURANCE_IDCARD=			"id";
	final public static 	String 		INSURANCE_NAME=					"holderName";
	final public static 	String 		INSURANCE_DESC=					"desc";	
	final public static 	String 		CUSTOMER_EMAIL=					"email";
	final public static 	String 		CUSTOMER_NAME=					"holderName";
	final public static 	String 		CUSTOMER_PAPERS_TYPE=		"idType";
	final public static 	String 		CUSTOMER_PAPERS_ID=			"id";

	public static final String USEDDEVICENAME = "useddevicename";

	/**
	 * Same value as POLICYHOLDERNAME, so either name reaches the same key.
	 */
	public static final String POLICYHOLDER_NAME = "policyHolderName";
	public static final String HOME_KEY_PRESSED = "home_key_pressed";

	public static final String CUSTOMER_SETTING_CLOUD = "cloud";
	public static final String CUSTOMER_SETTING_ORDERURL = "orderUrl";
	public static final String CUSTOMER_SETTING_ORDERMANUAL = "orderManual";
	public static final String CUSTOMER_SETTING_ORDERPEOQS = "orderPeOqs";
	public static final String CUSTOMER_SETTING_ORDEROQS = "orderOqs";
	public static final String CUSTOMER_SETTING_BRUSH = "brush";
	public static final String CUSTOMER_SETTING_DDP = "ddp";
	/**
	 * This repeats the value of CUSTOMER_SETTING_DDP. DDPPAY holds "DDPPay", so exact-match
	 * comparisons treat it as a separate key from both.
	 */
	public static final String CUSTOMER_DDPPAY = "ddp";

	/**
	 * Shares "brushType" with THIRD_BRUSH_TYPE.
	 */
	public static final String CUSTOMER_SETTING_BRUSH_TYPE = "brushType";
	public static final String CUSTOMER_SETTING_BRUSH_LIST = "brushList";
	
	public static final String CUSTOMER_SETTING_FW_VERSION = "fwVersion";
	public static final String CUSTOMER_SETTING_FW_URL = "fwVersionUrl";

	public static final String SUPPORTCLOUD = "SupportCloud";
	public static final String SUPPORTORDERURL = "SupportOrderUrl";
	public static final String SUPPORTORDERMANUAL = "SupportOrderManual";
	public static final String SUPPORTPEOQSMERCHANT = "SupportPEOQSMerchant";
	public static final String SUPPORTOQSMERCHANT = "SupportOQSMerchant";
	public static final String SUPPORTDDPMERCHANT = "SupportDDPMerchant";


	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";

	public static final String BIZTYPE = "bizType";

	public static final String BALANCEACCOUNTID = "stlMerchantId";
	public static final String BALANCEACCOUNTNAME = "stlMerchantName";
	public static final String PERMISSION = "permission";

	public static final String THIRDAPK = "thirdapk";
	public static final String CURRENTPOS = "currentpos";

	/**
	 * THIRD_URLTYPE_* values follow an M-plus-three-digit pattern, M001 to M004, and are distinct
	 * from one another.
	 */
	public static final String THIRD_URLTYPE_ACTIVATION = "M001";
	public static final String THIRD_URLTYPE_OQSSEARCH = "M002";
	public static final String THIRD_URLTYPE_PAY = "M003";
	public static final String THIRD_URLTYPE_PAY_ACTIVE = "M004";
	/**
	 * THIRD_RESULTCODE_* values are three-digit strings declared out of numeric order ("240" comes
	 * before "220"). Only the values matter: reordering the declarations changes nothing, but a
	 * duplicate value would make two outcomes indistinguishable.
	 */
	public static final String THIRD_RESULTCODE_ACTIVE_SUCCESS = "200";
	public static final String THIRD_RESULTCODE_ACTIVE_FAILED = "210";
	public static final String THIRD_RESULTCODE_ACTIVE_CANCEL = "240";
	public static final String THIRD_RESULTCODE_ACTIVE_FINISHED = "220";
	public static final String THIRD_RESULTCODE_ACTIVE_NOTINIT = "230";
	public static final String THIRD_RESULTCODE_BRUSH_TYPE_ERROR = "300";

	public static final String THIRD_ACTIVECODE = "activeCode";
	public static final String THIRD_CALLBACK_URI = "callbackUri";
	public static final String THIRD_CLASSNAME = "classname";
	public static final String THIRD_PACKAGENAME = "packagename";
	public static final String THIRD_URLTYPE = "urlType";

	/**
	 * THIRD_PHONE and THIRD_MONEY hold "mobile" and "orderAmt", which differ from PHONENO and AMT,
	 * so the two groups are not interchangeable.
	 */
	public static final String THIRD_PRODUCTNAME = "productName";
	public static final String THIRD_PHONE = "mobile";
	public static final String THIRD_MONEY = "orderAmt";
	public static final String THIRD_ORDERID = "orderId";
	public static final String THIRD_APPENDDATA = "appendData";
	public static final String THIRD_BRUSH_TYPE = "brushType";
	public static final String THIRD_DATE = "thirdDate";

	public static final String BILLID = "billId";

	public static final String RETURNS_REFERENCE ="returns_reference";
	public static final String RETURNS_MONEY ="returns_money";
	public static final String RETURNS_AUTHORIZE ="returns_authorize";
	public static final String RETURNS_PHONE ="returns_phone";

	public static final String PEMNAME = "pemname";
	public static final String PUB_PEMNAME = "pub_pemname";
	public static final String PROOF = "proof";	

	public static final String DDP_REQUESTID = "requestId";
	public static final String DDP_SEQUENCENO = "sequenceNo";
	public static final String DDP_REMARK = "remark";

	public static final String TXNTYPE = "txnType";
	public static final String ORDER_ID = "orderId";
	/**
	 * This is the string "1", while CURRENT_BRUSHTYPE starts as the int 1. Comparing them needs a
	 * conversion: Integer.parseInt(DEFAULT_BRUSH_TYPE) == CURRENT_BRUSHTYPE is true at start, but
	 * DEFAULT_BRUSH_TYPE.equals(CURRENT_BRUSHTYPE) is false, because an Integer never equals a
	 * String.
	 */
	public static final String DEFAULT_BRUSH_TYPE = "1";
	public static final String BRUSH_MODEL = "brushModel";
	public static final String REFERENCE_ID ="referenceId";
	/**
	 * Both signature directories sit under the package's private data directory and end in a
	 * slash, so SIGN_FILE_PATH + name forms a full path without an added separator.
	 */
	public static final String SIGN_FILE_PATH = "/data/data/com.dalvonor.kuaishua/signphoto/";
	public static final String SIGN_FILE_TEMP_PATH = "/data/data/com.dalvonor.kuaishua/signphoto_temp/";
	/**
	 * ZipFilePath lies inside FilePath, since FilePath + "test.zip" equals ZipFilePath. Moving
	 * FilePath without updating ZipFilePath leaves the zip outside that directory.
	 */
	public static final String FilePath = "/data/data/com.dalvonor.kuaishua/pem/";
	public static final String ZipFilePath = "/data/data/com.dalvonor.kuaishua/pem/test.zip";
	/**
	 * Unlike the other paths, this points to shared external storage rather than the package's
	 * data directory.
	 */
	public static final String BatchPath = "/sdcard/kuaishua/";
	public static final String BRUSH_MERCHANT="brushMerchant";


	public static final String APPVERSION="appVersion";
	public static final String STATIC_APPVERSION="MP_AND_APP_S2_99BILL_05_01_14102711_01-T";
	//for sever version Name and Code
	public static final String APPUPDATE_VERSION="app";
	/**
	 * Same value as APPVERSION and REQ_TAG_CLIENT_INFO_APP_VERSION, so all three address one key.
	 */
	public static final String APPUPDATE_NEW_VERSIONCODE="appVersion";
	public static final String APPUPDATE_VERSION_OS_TYPE="osType";
	
	public static final String APPUPDATE_VERSION_DOWNLOAD_URL="appVersionUrl";
	public static final String APPUPDATE_VERSION_LIST="appList";

	public static final String MRS_USERNAME =	"userName";
	/**
	 * Same value as PASSWORD. MRS_USERNAME is "userName" and USERNAME is "username", so exact
	 * string comparison treats those two as different keys.
	 */
	public static final String MRS_PASSWORD =	"password";

	/**
	 * From here on most fields are not final, so they act as process-wide state that any class can
	 * reassign. A write to a field that is not volatile on one thread is not guaranteed to be seen
	 * promptly by another.
	 */
	public static boolean SECURITY = true;
	public static int CURRENT_BRUSHTYPE = 1;
	/**
	 * DEVICE_ADDRESS and DEVICE_PRINT_PATH start as empty strings rather than null, so calling
	 * length() or equals() on them does not throw before they are assigned.
	 */
	public static String DEVICE_ADDRESS = "";
	public static String DEVICE_PRINT_PATH = "";
	/**
	 * Being a plain static field, this does not coordinate threads by itself, unlike the volatile
	 * BT_SWIPER_PARAM_INIT_FINISHED.
	 */
	public static boolean FIRMWARE_UPGRADE_IN_PROGRESS = false;//is firmware Upgrade in progress

	/*for brush T4 firmware version info*/
	public static String FIRMWARE_VERSION_ON_SERVER_T4 = "";
	/**
	 * Each brush model keeps its own version and download-URL pair, so assigning the T4 pair
	 * leaves the T5 pair untouched.
	 */
	public static String FIRMWARE_DOWNLOAD_URL_T4 ="";
	/*for brush T5 firmware version info*/
	public static String FIRMWARE_VERSION_ON_SERVER_T5 ="";
	public static String FIRMWARE_DOWNLOAD_URL_T5 = "";

	/*for brush firmware download location */
	public static String FIRMWARE_DOWNLOAD_PATH ="/data/data/com.dalvonor.kuaishua/firmware/";
	/**
	 * Joined with FIRMWARE_DOWNLOAD_PATH this gives
	 * "/data/data/com.dalvonor.kuaishua/firmware/mapp_99Bill_ME30.NLP".
	 */
	public static String FIRMWARE_DOWNLOAD_FILENAME_T4 = "mapp_99Bill_ME30.NLP";
	/**
	 * Appended to FIRMWARE_DOWNLOAD_PATH in the same way as the T4 name, so both firmware files
	 * share one directory and differ only by file name and extension.
	 */
	public static String FIRMWARE_DOWNLOAD_FILENAME_T5 = "mapp_99Bill_ME31.NLD";



	/* for T4 firmware upgrading skip*/
	public static boolean FIRMWARE_SKIP_UPGRADING = false;
	/* for brush T5/T4 param init flag*/
	public static boolean BT_SWIPER_FORCED_INIT = false;
	/* for brush T5/T4 param init flag*/
	public static volatile boolean BT_SWIPER_PARAM_INIT_FINISHED = true;


	/*for auto-update app version info*/
	public static String APPUPDATE_DOWNLOAD_PATH = "/data/data/com.dalvonor.kuaishua/appupdate/";
	/**
	 * Joined with APPUPDATE_DOWNLOAD_PATH this gives
	 * "/data/data/com.dalvonor.kuaishua/appupdate/QuickSwipe.apk".
	 */
	public static String APPUPDATE_DOWNLOAD_APKNAME = "QuickSwipe.apk";
	/**
	 * Starts empty and, like AUTO_UPDATE_VERSION_DOWNLOAD_URL, is not final, so other classes may
	 * fill it.
	 */
	public static String SERVER_APPVERSION = "";
	public static String AUTO_UPDATE_VERSION_DOWNLOAD_URL = "";

	public final static String BRUSH_ENCRYPT="brushEncrypt";


	public static final String ENCTRACK = "encTrack";
	public static final String ERROR_PREFIX = "error_prefix_99bill_";
	/**
	 * PAYMENT_FAILED and NON_PAYMENT hold Chinese text meaning "payment failed" and "not paid"
	 * rather than a key name, so editing them changes every string compared against them.
	 */
	public static final String PAYMENT_FAILED = "支付失败";
	public static final String NON_PAYMENT = "未支付";

	public static final String MEBCODE = "mebCode";
	/**
	 * The value uses snake case, unlike the camel-case keys around it, so the exact spelling must
	 * match wherever this key is read.
	 */
	public static final String BATCH_NUNBER = "batch_number";
	public static final String BRUSH_ID="brushID";
	public static final String KEYBOARDCARDNUMBER="keyboardcardnumber";
	public static final String BRUSHLASTUSE="brushlastuse";	
	/**
	 * PRETERMTRACENO and PRETERMTXNTIME add a "pre" prefix to the values of TERMTRACENO and
	 * TERMTXNTIME, so each pair names two separate entries.
	 */
	public static final String PRETERMTRACENO="preTermTraceNo";
	public static final String PRETERMTXNTIME = "preTermTxnTime";
	public static final String ACTICODE = "actiCode";
	public static final String ACTIID = "actiId";
	public static final String CARDID = "cardId";
	public static final String UPLOAD="upload";
	
	public static final String CLOUDUSERNAME = "cloudUserName";
	
	//parameter for EMV
	public static final String IC_TRANS_PARAM_ICTRANSDATA="ic_trans_param_icTransData";
	/**
	 * Each IC_TRANS_PARAM_* value is its REQ_TAG_IC_* counterpart with "ic_trans_param_" in front,
	 * for example "ic_trans_param_icSerino" and "icSerino".
	 */
	public static final String IC_TRANS_PARAM_TERMREADCAPABILITY="ic_trans_param_termReadCapability";
	public static final String IC_TRANS_PARAM_ICSERINO = "ic_trans_param_icSerino";
	public static final String IC_TRANS_PARAM_ICEXPIRDATE= "ic_trans_param_icExpirDate";
	public static final String IC_TRANS_PARAM_ICCONDCODE="ic_trans_param_icCondCode";
	public static final String IC_TRANS_PARAM_INPUTMODE="ic_trans_param_inputMode";
	public static final String REQ_TAG_CLIENT_INFO_DEVICE_TYPE = "deviceType";
	public static final String REQ_TAG_CLIENT_INFO_DEVICE_RESOLUTION = "deviceResolution";
	public static final String REQ_TAG_CLIENT_INFO_DEVICE_MANUFACTURER = "deviceManufacturer";
	public static final String REQ_TAG_CLIENT_INFO_OS_VERSION = "osVersion";
	/**
	 * Same value as APPVERSION and APPUPDATE_NEW_VERSIONCODE.
	 */
	public static final String REQ_TAG_CLIENT_INFO_APP_VERSION = "appVersion";
	public static final String REQ_TAG_CLIENT_INFO_SWIPER_TYPE = "swiperType";
	public static final String REQ_TAG_CLIENT_INFO_SWIPER_SERIES_NO = "swiperSeriesNo";
	public static final String REQ_TAG_IC_ICTRANSDATA = "icTransData";	
	public static final String REQ_TAG_IC_TERMREADCAPABILITY = "termReadCapability";
	public static final String REQ_TAG_IC_ICSERINO = "icSerino";
	public static final String REQ_TAG_IC_ICCONDCODE="icCondCode";
	/**
	 * This breaks the prefix pattern: IC_TRANS_PARAM_ICEXPIRDATE holds
	 * "ic_trans_param_icExpirDate", but the matching value here is "expireDate" rather than
	 * "icExpirDate".
	 */
	public static final String REQ_TAG_IC_ICEXPIRDATE="expireDate";
	public static final String REQ_TAG_IC_INPUTMODE="inputMode";	
}
