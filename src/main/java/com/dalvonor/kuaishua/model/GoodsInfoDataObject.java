/*
 * Holds one card payment record: merchant and terminal numbers, card and amount details, order,
 * sign and reversal states, swiper identity, customer, insurance and installment fields. Most
 * members are plain getters and setters over fields that start as empty strings. setPin is the
 * exception: depending on a global security flag and the last swiper type saved in shared
 * preferences, it stores the PIN encrypted with a public key read from a PEM file, a fixed string,
 * or the raw value. setStoredPin bypasses that logic. clear() nulls only part of the fields.
 */
package com.dalvonor.kuaishua.model;

import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.tools.Base64;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import java.io.FileInputStream;

public class GoodsInfoDataObject {
	/**
	 * Defaults to 0 until setId is called; no other member changes it.
	 */
	private int id;// ID
	private String shop = "";// 商户名称
	private String shop_number = "";// 商户号
	private String terminal_number = "";// 终端号
	private String transaction_type = "";// 凭证种类
	private String card_type = "";// 卡种类型
	private String card_number = "";// 卡号
	private String phone = "";// 手机号
	private String batch_number = "";// 批次号
	private String proof_number = "";// 凭证号
	private String authorize_number = "";// 授权号
	private String time = "";// 支付时间
	private String reference_number = "";// 参考号
	private String total_amount = "";// 金额
	private String user = "";// 用户
	private String balanceAccountName = "";//卡持有人姓名
	private String balanceAccountID = "";//卡持有人身份证号
	private String order_number = "";// 订单号
	private String order_status = "";// 订单状态
	private String goods_info = "";// 支付信息
	private String sign_status = "";//签名状态
	private String haspwd = "";//是否包含密码
	private String pin = "";// 输入的密码
	private String pinDisperseFactor = "";//密码安全因子
	private String revocation_status = "";//撤销标识
	private  String returns_status="";//退货标识
	private String signpath = "";// 签名路径
	/**
	 * Copied from the static BRUCH_UNENCRYPT when the object is built; setBrushType accepts any
	 * int without checking it against the codes below.
	 */
	private int brushType = BRUCH_UNENCRYPT;//刷卡器类型
	private String track2="";
	private String ksn="";
	private String encTracks="";
	private String trackDisperseFactor = "";
	//刷卡信息
	public String brushMerchant="";//刷卡器制造商
	/**
	 * These brush and customer fields are public and also have getters and setters, so they can
	 * change without going through the setters.
	 */
	public String brushModel="";//刷卡器型号
	public String brushEncrypt="";//刷卡器是否加密
	public String brushID="";//刷卡器ID
	public String	customerName="";//顾客姓名
	public String	customerPapersType="";//顾客证件类型

	public String customerPapersID="";//顾客证件号
	public String customerEmail = "";//顾客E-mail
	
	/**
	 * None of the insurance fields is read by any other method here; clear() resets all four to
	 * null.
	 */
	private String merchantName="";//保险商品名
	private String insuranceOrder="";//保险订单号
	private String insuranceName=""; //保险顾客姓名
	private String insuranceIDCard="";//保险顾客证件号
	/**
	 * Codes 0 to 4 for the swiper mode. setPin compares the saved preference against codes 0 and
	 * 1. They are static but not final, so reassigning one changes that comparison for every
	 * instance.
	 */
	public static int BRUCH_UNENCRYPT = 0;//非加密刷卡方式
	public static int BRUCH_ENCRYPT = 1;//加密刷卡方式
	public static int BRUCH_ENCRYPT_KEYBOARD = 2;//键盘刷卡
	public static int BRUCH_BLUETOOTH_FOUR = 3;//四代蓝牙刷卡方式
	public static int BRUCH_BLUETOOTH_FIVE = 4;//五代蓝牙刷卡方式
	/**
	 * The three installment fields keep their values through clear().
	 */
	private String ddpRequestId = "";//分期序号
	private String ddpSequenceNo = "";//流水号
	private String ddpRemark = "";//结果描述
	
	public String getPinDisperseFactor() {
		return pinDisperseFactor;
	}

	public void setPinDisperseFactor(String pinDisperseFactor) {
		this.pinDisperseFactor = pinDisperseFactor;
	}
	
	public String getTrackDisperseFactor() {
		return trackDisperseFactor;
	}

	public void setTrackDisperseFactor(String trackDisperseFactor) {
		this.trackDisperseFactor = trackDisperseFactor;
	}

	public String getDDPRequestId() {
		return ddpRequestId;
	}

	public void setDDPRequestId(String ddpRequestId) {
		this.ddpRequestId = ddpRequestId;
	}

	public String getDDPSequenceNo() {
		return ddpSequenceNo;
	}

	public void setDDPSequenceNo(String ddpSequenceNo) {
		this.ddpSequenceNo = ddpSequenceNo;
	}

	public String getDDPRemark() {
		return ddpRemark;
	}

	public void setDDPRemark(String ddpRemark) {
		this.ddpRemark = ddpRemark;
	}

	public void clearBrushInfo()
	{
		// only reads the default type into a local; no field is changed
		int defaultType = BRUCH_UNENCRYPT;
	}
	
	public String getReturns_status() {
		return returns_status;
	}

	public void setReturns_status(String returns_status) {
		this.returns_status = returns_status;
	}
	
	public String getSignpath() {
		return signpath;
	}

	public void setSignpath(String signpath) {
		this.signpath = signpath;
	}
	
	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	
	/**
	 * Returns what the last setter left: Base64 ciphertext, the fixed string, the raw PIN, an
	 * empty string after a failed encryption, or null after clear().
	 */
	public String getPin() {
		return pin;
	}

	/** A PIN read back from a record is already in its stored form and is kept as it is. */
	public void setStoredPin(String pin) {
		// Calling setPin with a value that is already encrypted would encrypt it a second time, so
		// stored values must come in here.
		this.pin = pin;
	}

	/**
	 * The swiper type comes from shared preferences, not from this object's brushType field, so
	 * the two can disagree.
	 */
	public void setPin(String pin) {
		// The default "1" equals BRUCH_ENCRYPT, so a missing preference takes the encrypting
		// branch when security is on.
		String strBrushLastUse  = IApplication.getSharePreferences().getString("brushlastuse", "1");
		// A non-numeric preference throws NumberFormatException here, before the try block, so it
		// reaches the caller and leaves pin unchanged.
		int iBrushType = Integer.valueOf(strBrushLastUse);
		// Encrypts only when all three hold. For example, security on, PIN "123456", saved type 3
		// skips this and keeps "123456" as entered.
		if(GlobalConfig.SECURITY && !TextUtils.isEmpty(pin) && (iBrushType==BRUCH_ENCRYPT||iBrushType==BRUCH_UNENCRYPT))
		{
			try {
				// If "pub_pemname" is missing, the path names the pem directory itself, opening it
				// fails, and the catch below runs.
				String filePath = "/data/data/com.dalvonor.kuaishua/pem/" + IApplication.getSharePreferences().getString("pub_pemname", "");
				FileInputStream fis = new FileInputStream(filePath);


				byte[] pemBytes;
				try {
					pemBytes = KuaishuaTools.InputStreamToByte(fis);
				} finally {
					fis.close();
				}
				// Decodes with the platform default charset, which is enough for the ASCII PEM
				// text.
				String security = new String(pemBytes);
				// Removing the two armor lines leaves only the Base64 key body, with its line
				// breaks, for loadPublicKey.
				security = security.replace("-----BEGIN PUBLIC KEY-----", "");
				security = security.replace("-----END PUBLIC KEY-----", "");

				byte[] modByte = KuaishuaTools.encrypt(KuaishuaTools.loadPublicKey(security), pin.getBytes());
				// Base64 turns the binary ciphertext into text so it fits the String field.
				this.pin = new String(Base64.encode(modByte));
			}catch (Exception e)
			{
				e.printStackTrace();
				this.pin = "";
			}
		}
		else if(TextUtils.isEmpty(pin))
		{
			// Only null or empty input reaches here, because the first branch needs a non-empty
			// PIN. It gets this fixed string whether or not security is on.
			this.pin = "FFFFFF-FFFFFF-FFFFFF-FFFFFF";
		}
		else
		{
			// A non-empty PIN is kept raw when security is off or the saved type is 2 to 4.
			this.pin = pin;
		}
	
	}

	public int getId() {
		return id;
	}
	
	public String getRevocation_status() {
		return revocation_status;
	}

	public void setRevocation_status(String revocation_status) {
		this.revocation_status = revocation_status;
	}
		
	public void setId(int id) {
		this.id = id;
	}
	
	public String getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}

	public String getHaspwd() {
		return haspwd;
	}

	public void setHaspwd(String haspwd) {
		this.haspwd = haspwd;
	}
	
	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getShop_number() {
		return shop_number;
	}

	public void setShop_number(String shop_number) {
		this.shop_number = shop_number;
	}

	public String getTerminal_number() {
		return terminal_number;
	}

	public void setTerminal_number(String terminal_number) {
		this.terminal_number = terminal_number;
	}

	public String getTransaction_type() {
		return transaction_type;
	}

	public void setTransaction_type(String transaction_type) {
		this.transaction_type = transaction_type;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBatch_number() {
		return batch_number;
	}

	public void setBatch_number(String batch_number) {
		this.batch_number = batch_number;
	}

	public String getProof_number() {
		return proof_number;
	}

	public void setProof_number(String proof_number) {
		this.proof_number = proof_number;
	}

	public String getAuthorize_number() {
		return authorize_number;
	}

	public void setAuthorize_number(String authorize_number) {
		this.authorize_number = authorize_number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReference_number() {
		return reference_number;
	}

	public void setReference_number(String reference_number) {
		this.reference_number = reference_number;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	
	
	
	public String getSign_status() {
		return sign_status;
	}

	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}
	
	
	
	public String getInsuranceOrder() {
		return insuranceOrder;
	}

	public void setInsuranceOrder(String insuranceOrder) {
		this.insuranceOrder = insuranceOrder;
	}
	
	public String getInsuranceName() {
		return insuranceName;
	}

	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	
	public String getInsuranceIDCard() {
		return insuranceIDCard;
	}

	public void setInsuranceIDCard(String insuranceIDCard) {
		this.insuranceIDCard = insuranceIDCard;
	}

	/**
	 * Nulls 27 fields, so their getters then return null rather than "". id, brushType, ksn,
	 * encTracks, both disperse factors, returns_status, the brush, customer, balance-account and
	 * installment fields all keep their values.
	 */
	public void clear() {
		shop = null;
		shop_number = null;
		terminal_number = null;
		transaction_type = null;
		card_type = null;
		card_number = null;
		phone = null;
		batch_number = null;
		proof_number = null;
		authorize_number = null;
		time = null;
		reference_number = null;
		total_amount = null;
		user = null;
		order_number = null;
		order_status = null;
		goods_info = null;
		sign_status = null;
		haspwd = null;
		// pin is cleared directly, without setPin, so no preference read or file access happens
		// here.
		pin = null;
		revocation_status = null;
		track2=null;
		signpath = null;
		insuranceOrder = null;
		insuranceName = null;
		merchantName = null;
		insuranceIDCard = null;
	}

	/**
	 * Reports this object's own field, not the preference that setPin reads.
	 */
	public int getBrushType() {
		return brushType;
	}

	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}
	
	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	
	public String getEncTracks() {
		return encTracks;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public String getBrushMerchant() {
		return brushMerchant;
	}

	public void setBrushMerchant(String brushMerchant) {
		this.brushMerchant = brushMerchant;
	}

	public String getBrushModel() {
		return brushModel;
	}

	public void setBrushModel(String brushModel) {
		this.brushModel = brushModel;
	}

	public String getBrushEncrypt() {
		return brushEncrypt;
	}

	public void setBrushEncrypt(String brushEncrypt) {
		this.brushEncrypt = brushEncrypt;
	}

	public String getBrushID() {
		return brushID;
	}

	public void setBrushID(String brushID) {
		this.brushID = brushID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPapersType() {
		return customerPapersType;
	}

	public void setCustomerPapersType(String customerPapersType) {
		this.customerPapersType = customerPapersType;
	}

	public String getCustomerPapersID() {
		return customerPapersID;
	}

	public void setCustomerPapersID(String customerPapersID) {
		this.customerPapersID = customerPapersID;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}
	/**
	 * Not reset by clear(), so a reused instance still returns the earlier cardholder ID and name.
	 */
	public String getBalanceAccountID() {
		return balanceAccountID;
	}

	public void setBalanceAccountID(String balanceAccountID) {
		this.balanceAccountID = balanceAccountID;
	}
	public String getBalanceAccountName() {
		return balanceAccountName;
	}

	public void setBalanceAccountName(String balanceAccountName) {
		this.balanceAccountName = balanceAccountName;
	}
}
