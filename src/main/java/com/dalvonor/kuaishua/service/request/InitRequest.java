/*
 * Builds the request objects for the numbered message types from shared static state plus the data
 * of the current transaction. Most builders copy identifiers, card data and customer data from a
 * GoodsInfoDataObject, stamp the current local time and strip the dot from the amount. A few read
 * merchant, terminal and batch values from the application's SharedPreferences instead. init must
 * run before any builder, because each one copies the static device as it stands at call time, and
 * the card builders also copy clientInfo, which only initClientInfo sets. Builders that send
 * location refresh gps first whenever a context has been stored, and the IC-card builders clear
 * the IC parameters held by IApplication once they have read them.
 */
package com.dalvonor.kuaishua.service.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.model.ClientInfoDataObject;
import com.dalvonor.kuaishua.model.GPSDataObject;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.service.response.ResponseM019;
import com.dalvonor.kuaishua.tools.DeviceInfo;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;
import com.dalvonor.kuaishua.tools.RequestUtils;

import java.text.SimpleDateFormat;

/**
 * Holds only static fields and static methods, so the device, location, client info and context
 * are shared by every caller in the process, and each builder reads whatever the last init call
 * left there.
 */
public class InitRequest {

	/** 日志TAG */
	private static final String LOG_TAG = InitRequest.class.getSimpleName();
	
	/**
	 * Set only by init; it stays null until then, and every builder passes it into its request
	 * without checking it.
	 */
	public static DeviceInfo device;
	/**
	 * Starts as an empty GPSDataObject, so builders can read coordinates before any location has
	 * been fetched; initGps replaces it each time it runs.
	 */
	public static GPSDataObject gps = new GPSDataObject();
	/**
	 * Set only by initClientInfo and null before that; the card payment builders copy it into
	 * their requests as it stands.
	 */
	public static ClientInfoDataObject clientInfo;
	/**
	 * Stored by both init and initGps; the builders that send location refresh gps only when this
	 * is non-null, and otherwise they reuse the last gps value.
	 */
	public static Context mContext = null;
	
	/**
	 * 初始化设备信息
	 * @param context
	 */
	public static void init(Context context){
		// The context is kept so that later builders can fetch a fresh location without being
		// handed a context themselves.
		mContext = context;
		device = KuaishuaTools.getDevice(context);
	}
	
	/**
	 * 初始化gps信息
	 * @param context
	 */
	public static void initGps(Context context) {
		// Calling this alone also records the context, which is enough to turn on the location
		// refresh done by the builders.
		mContext = context;
		gps = KuaishuaTools.getLocation(context);
	}
	
	/**
	 * 初始化时间，分辨率，运营商等信息
	 * @param activity
	 */
	public static void initClientInfo(Activity activity){
		// Unlike the other two init methods, this one does not store the activity in mContext, so
		// it does not enable the location refresh.
		clientInfo = KuaishuaTools.getClientInfo(activity);
	}
	
	/**
	 * 初始化M012请求信息
	 * @param mCurGoods
	 * @return RequestM012
	 */
	public static RequestM012 initM012(GoodsInfoDataObject mCurGoods){
		// Builds the plain-track card request: the card number and the unencrypted second track go
		// in directly, and location, a fixed service code and client info are added.
		RequestM012 reqM012 = new RequestM012();
		reqM012.setDevice(device);
		reqM012.setMerchantId(mCurGoods.getShop_number());
		reqM012.setTermId(mCurGoods.getTerminal_number());
		reqM012.setTermTraceNO(mCurGoods.getProof_number());
		reqM012.setTermBatchNo(mCurGoods.getBatch_number());
		reqM012.setTermOperId(mCurGoods.getUser());
		// The pattern gives year, month, day, 24-hour hour, minute and second run together as 14
		// digits with no separators, in the device's default time zone; a new formatter is made on
		// every call, so no formatter is shared between threads.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM012.setTermTxnTime(payTime);
		reqM012.setPan(mCurGoods.getCard_number());
		reqM012.setPhoneNo(mCurGoods.getPhone());
		// Boolean.valueOf(String) is true only for the text "true" in any letter case; "TRUE"
		// gives "1", while "yes", "1", an empty string or null all give "0".
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM012.setHasPin("1");
		}else{
			reqM012.setHasPin("0");
		}
		reqM012.setTrack2(mCurGoods.getTrack2());
		// The third track is always sent as an empty string, whatever the goods object holds.
		reqM012.setTrack3("");
		reqM012.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM012.setBrushModel(mCurGoods.getBrushModel());
		reqM012.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM012.setBrushID(mCurGoods.getBrushID());
		reqM012.setCustomerName(mCurGoods.getCustomerName());
		reqM012.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM012.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM012.setCustomerEmail(mCurGoods.getCustomerEmail());
		// The location is fetched again just before the coordinates are read; with no stored
		// context the coordinates come from the last fix, or from the empty initial object if none
		// was ever taken.
		if(mContext != null){
			initGps(mContext);
		}
		reqM012.setLongitude(gps.getGeoLongitude());
		reqM012.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM012.setSrvCode("14");
		reqM012.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		// Every dot is removed, so the result counts hundredths only when the input has exactly
		// two decimals: "12.50" becomes "1250", but "12.5" becomes "125" and "12" stays "12". A
		// null total amount throws NullPointerException on the replace call.
		reqM012.setAmt(amt);
		reqM012.setProductName(mCurGoods.getGoods_info());
		// The item count is always "1", no matter what the goods data says.
		reqM012.setTotal("1");  
		reqM012.setMerchantName(mCurGoods.getShop());
		reqM012.setBalanceAccountName(mCurGoods.getBalanceAccountName());
		reqM012.setBalanceAccountID(mCurGoods.getBalanceAccountID());
		//加入保险相关信息
		reqM012.setBillId(mCurGoods.getInsuranceOrder());
		reqM012.setPolicyHolderName(mCurGoods.getInsuranceName());
		reqM012.setPin(mCurGoods.getPin());
		//加入客户端及系统信息
		reqM012.setClientInfo(clientInfo);
		// The returned request carries clientInfo as it stood at build time, which is null if
		// initClientInfo was never called.
		return reqM012;
	}
	
	/**
	 * 初始化M052请求信息
	 * @param mCurGoods
	 * @return RequestM052
	 */
	public static RequestM052 initM052(GoodsInfoDataObject mCurGoods){
		// Sends fewer fields than the card payment builders: no location, PIN flag, client info or
		// service code, but a fixed version "3.0" and a request id from getDDPRequestId.
		RequestM052 reqM052 = new RequestM052();
		reqM052.setDevice(device);
		reqM052.setVersion("3.0");
		reqM052.setMerchantId(mCurGoods.getShop_number());
		reqM052.setRequestId(mCurGoods.getDDPRequestId());
		reqM052.setTermId(mCurGoods.getTerminal_number());
		reqM052.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM052.setTermTxnTime(payTime);
		reqM052.setPan(mCurGoods.getCard_number());
		reqM052.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM052.setBrushModel(mCurGoods.getBrushModel());
		reqM052.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM052.setBrushID(mCurGoods.getBrushID());
		reqM052.setCustomerName(mCurGoods.getCustomerName());
		reqM052.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM052.setOrderId(mCurGoods.getOrder_number());
		// Uses the same dot removal as the other builders, so "8.00" is sent as "800".
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM052.setAmt(amt);
		reqM052.setProductName(mCurGoods.getGoods_info());
		return reqM052;
	}
	
	/**
	 * 初始化M053请求信息
	 * @param mCurGoods
	 * @return RequestM053
	 */
	public static RequestM053 initM053(GoodsInfoDataObject mCurGoods){
		// Same layout as the M052 builder, except that the encrypted tracks and the KSN are sent
		// in place of the card number.
		RequestM053 reqM053 = new RequestM053();
		reqM053.setDevice(device);
		reqM053.setVersion("3.0");
		reqM053.setMerchantId(mCurGoods.getShop_number());
		reqM053.setRequestId(mCurGoods.getDDPRequestId());
		reqM053.setTermId(mCurGoods.getTerminal_number());
		reqM053.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM053.setTermTxnTime(payTime);
		reqM053.setEncTrack(mCurGoods.getEncTracks());
		reqM053.setKsn(mCurGoods.getKsn());
		reqM053.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM053.setBrushModel(mCurGoods.getBrushModel());
		reqM053.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM053.setBrushID(mCurGoods.getBrushID());
		reqM053.setCustomerName(mCurGoods.getCustomerName());
		reqM053.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM053.setOrderId(mCurGoods.getOrder_number());
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM053.setAmt(amt);
		reqM053.setProductName(mCurGoods.getGoods_info());
		return reqM053;
	}
	
	/**
	 * 初始化M054请求信息
	 * @param mCurGoods
	 * @return RequestM054
	 */
	public static RequestM054 initM054(GoodsInfoDataObject mCurGoods){
		// Sends the card number and also the encrypted card data fields: CardId takes the KSN
		// value, and the card number's disperse factor takes the track disperse factor.
		RequestM054 reqM054 = new RequestM054();
		reqM054.setDevice(device);
		reqM054.setVersion("3.0");
		reqM054.setMerchantId(mCurGoods.getShop_number());
		reqM054.setRequestId(mCurGoods.getDDPRequestId());
		reqM054.setTermId(mCurGoods.getTerminal_number());
		reqM054.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM054.setTermTxnTime(payTime);
		// CardId is filled from getKsn, so it holds the same value the other builders send as the
		// KSN.
		reqM054.setCardId(mCurGoods.getKsn());
		reqM054.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM054.setBrushModel(mCurGoods.getBrushModel());
		reqM054.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM054.setBrushID(mCurGoods.getBrushID());
		reqM054.setCustomerName(mCurGoods.getCustomerName());
		reqM054.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM054.setOrderId(mCurGoods.getOrder_number());
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM054.setAmt(amt);
		reqM054.setProductName(mCurGoods.getGoods_info());
		reqM054.setPan(mCurGoods.getCard_number());
		// The card number's disperse factor reuses the track disperse factor; the goods object has
		// no separate getter for it in this code.
		reqM054.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		return reqM054;
	}
	
	/**
	 * 初始化M047请求信息
	 * @param userName
	 * @param password
	 * @return RequestM047
	 */
	public static RequestM047 initM047(String userName, String password){
		// Needs no goods object: the merchant and terminal ids come from SharedPreferences, the
		// name and password are stored exactly as given, and no time stamp is added.
		RequestM047 reqM047 = new RequestM047();
		reqM047.setDevice(device);
		SharedPreferences sp = IApplication.getSharePreferences();
		// A missing "merchantId" or "termId" key yields an empty string, not null, so the request
		// is still built before those ids have been saved.
		reqM047.setMerchantId(sp.getString("merchantId", ""));
		reqM047.setTermId(sp.getString("termId", ""));
		reqM047.setUserName(userName);
		reqM047.setPassword(password);
		return reqM047;
	}
	
	/**
	 * 初始化M051请求信息
	 * @return RequestM051
	 */
	public static RequestM051 initM051(){
		// Carries only the device, version "3.0" and the saved merchant id, which is empty when
		// the key is missing.
		RequestM051 reqM051 = new RequestM051();
		reqM051.setDevice(device);
		reqM051.setVersion("3.0");
		SharedPreferences sp = IApplication.getSharePreferences();
		reqM051.setMerchantId(sp.getString("merchantId", ""));
		return reqM051;
	}
	
	/**
	 * 初始化M027请求信息
	 * @param mCurGoods
	 * @return RequestM027
	 */
	public static RequestM027 initM027(GoodsInfoDataObject mCurGoods){
		// Same layout as the M012 builder, but with the encrypted tracks and the KSN in place of
		// the plain second and third tracks.
		RequestM027 reqM027 = new RequestM027();
		reqM027.setDevice(device);
		reqM027.setMerchantId(mCurGoods.getShop_number());
		reqM027.setTermId(mCurGoods.getTerminal_number());
		reqM027.setTermTraceNO(mCurGoods.getProof_number());
		reqM027.setTermBatchNo(mCurGoods.getBatch_number());
		reqM027.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM027.setTermTxnTime(payTime);
		reqM027.setPan(mCurGoods.getCard_number());
		reqM027.setPhoneNo(mCurGoods.getPhone());
		// The PIN flag follows the has-password text only; the PIN itself is still sent further
		// down whatever the flag is.
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM027.setHasPin("1");
		}else{
			reqM027.setHasPin("0");
		}
		reqM027.setEncTrack(mCurGoods.getEncTracks());
		reqM027.setKsn(mCurGoods.getKsn());
		reqM027.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM027.setBrushModel(mCurGoods.getBrushModel());
		reqM027.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM027.setBrushID(mCurGoods.getBrushID());
		reqM027.setCustomerName(mCurGoods.getCustomerName());
		reqM027.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM027.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM027.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			// Refreshes the location just before it is read, the same way the M012 builder does.
			initGps(mContext);
		}
		reqM027.setLongitude(gps.getGeoLongitude());
		reqM027.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM027.setSrvCode("14");
		reqM027.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		// "100.00" becomes "10000"; an amount without exactly two decimals is not padded out.
		reqM027.setAmt(amt);
		reqM027.setProductName(mCurGoods.getGoods_info());
		reqM027.setTotal("1");  
		// setMerchantName is called again below with getMerchantName; if the setter just assigns,
		// that later value is the one the request keeps, not the shop name set here.
		reqM027.setMerchantName(mCurGoods.getShop());
		reqM027.setBalanceAccountName(mCurGoods.getBalanceAccountName());
		reqM027.setBalanceAccountID(mCurGoods.getBalanceAccountID());
		reqM027.setMerchantName(mCurGoods.getMerchantName());
		//加入保险相关信息
		reqM027.setBillId(mCurGoods.getInsuranceOrder());
		reqM027.setPolicyHolderName(mCurGoods.getInsuranceName());
		reqM027.setPin(mCurGoods.getPin());
		//加入客户端及系统信息
		reqM027.setClientInfo(clientInfo);
		return reqM027;
	}
	
	/**
	 * 初始化M045请求信息
	 * @param mCurGoods
	 * @return RequestM045
	 */
	public static RequestM045 initM045(GoodsInfoDataObject mCurGoods){
		// Encrypted-card payment with version "3.0": CardId takes the KSN, and the PIN is sent
		// only when the has-password text is "true"; otherwise an empty PIN goes with flag "0".
		RequestM045 reqM045 = new RequestM045();
		reqM045.setDevice(device);
		reqM045.setVersion("3.0");
		reqM045.setMerchantId(mCurGoods.getShop_number());
		reqM045.setTermId(mCurGoods.getTerminal_number());
		reqM045.setTermTraceNO(mCurGoods.getProof_number());
		reqM045.setTermBatchNo(mCurGoods.getBatch_number());
		reqM045.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM045.setTermTxnTime(payTime);
		reqM045.setPhoneNo(mCurGoods.getPhone());
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM045.setHasPin("1");
			// Only in this branch does the request get the PIN text; the else branch sends an
			// empty string, so a stale PIN is not carried when no password was entered.
			reqM045.setPin(mCurGoods.getPin());
		}else{
			reqM045.setHasPin("0");
			reqM045.setPin("");
		}
		reqM045.setEncTrack(mCurGoods.getEncTracks());
		// The KSN value goes into CardId; this builder never calls setKsn.
		reqM045.setCardId(mCurGoods.getKsn());
		reqM045.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM045.setBrushModel(mCurGoods.getBrushModel());
		reqM045.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM045.setBrushID(mCurGoods.getBrushID());
		reqM045.setCustomerName(mCurGoods.getCustomerName());
		reqM045.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM045.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM045.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM045.setLongitude(gps.getGeoLongitude());
		reqM045.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM045.setSrvCode("14");
		reqM045.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM045.setAmt(amt);
		reqM045.setProductName(mCurGoods.getGoods_info());
		reqM045.setTotal("1");  
		reqM045.setMerchantName(mCurGoods.getShop());
		reqM045.setBalanceAccountName(mCurGoods.getBalanceAccountName());
		reqM045.setBalanceAccountID(mCurGoods.getBalanceAccountID());
		reqM045.setMerchantName(mCurGoods.getMerchantName());
		//加入保险相关信息
		reqM045.setBillId(mCurGoods.getInsuranceOrder());
		reqM045.setPolicyHolderName(mCurGoods.getInsuranceName());
		// Both disperse factors are sent, and the card number's factor below reuses the track
		// factor.
		reqM045.setPinDisperseFactor(mCurGoods.getPinDisperseFactor());
		reqM045.setTrackDisperseFactor(mCurGoods.getTrackDisperseFactor());
		reqM045.setPan(mCurGoods.getCard_number());
		reqM045.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		reqM045.setClientInfo(clientInfo);
		return reqM045;
	}
	
	/**
	 * 初始化M065请求信息
	 * @param mCurGoods
	 * @return
	 */
	public static RequestM065 initM065(GoodsInfoDataObject mCurGoods) {
		// IC-aware payment with version "1.0": it adds the card reader type and the IC transaction
		// parameters held by IApplication, which are cleared after use.
		RequestM065 reqM065 = new RequestM065();
		reqM065.setDevice(device);
		reqM065.setVersion("1.0");
		reqM065.setMerchantId(mCurGoods.getShop_number());
		reqM065.setTermId(mCurGoods.getTerminal_number());
		reqM065.setTermTraceNO(mCurGoods.getProof_number());
		reqM065.setTermBatchNo(mCurGoods.getBatch_number());
		reqM065.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM065.setTermTxnTime(payTime);
		reqM065.setPhoneNo(mCurGoods.getPhone());
		// The PIN counts as present only when the has-password text is "true" and the PIN is not
		// eight groups of "00" split by single spaces; for example "00 00 00 00 00 00 00 00" sends
		// flag "0" and an empty PIN. Because && stops early, a null PIN throws only when the
		// has-password text is "true".
		if(Boolean.valueOf(mCurGoods.getHaspwd()) && !mCurGoods.getPin().equals("00 00 00 00 00 00 00 00")){
			reqM065.setHasPin("1");
			reqM065.setPin(mCurGoods.getPin());
		}else{
			reqM065.setHasPin("0");
			reqM065.setPin("");
		}
		reqM065.setEncTrack(mCurGoods.getEncTracks());
		reqM065.setKsn(mCurGoods.getKsn());
		reqM065.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM065.setBrushModel(mCurGoods.getBrushModel());
		reqM065.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM065.setBrushID(mCurGoods.getBrushID());
		// The reader type goes into BrushType; the M012, M027 and M045 builders do not send it.
		reqM065.setBrushType(mCurGoods.getBrushType());
		reqM065.setCustomerName(mCurGoods.getCustomerName());
		reqM065.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM065.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM065.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM065.setLongitude(gps.getGeoLongitude());
		reqM065.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM065.setSrvCode("14");
		reqM065.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM065.setAmt(amt);
		reqM065.setProductName(mCurGoods.getGoods_info());
		reqM065.setTotal("1");  
		reqM065.setMerchantName(mCurGoods.getShop());
		reqM065.setBalanceAccountName(mCurGoods.getBalanceAccountName());
		reqM065.setBalanceAccountID(mCurGoods.getBalanceAccountID());
		reqM065.setMerchantName(mCurGoods.getMerchantName());
		//加入保险相关信息
		reqM065.setBillId(mCurGoods.getInsuranceOrder());
		reqM065.setPolicyHolderName(mCurGoods.getInsuranceName());
		reqM065.setPan(mCurGoods.getCard_number());  
		// The IC values are read from IApplication before they are reset below; swapping the two
		// groups would send empty strings.
		reqM065.setInputMode(IApplication.getICTransParamInputMode());
		reqM065.setIcSerino(IApplication.getICTransParamIcSerino());
		reqM065.setIcTransData(IApplication.getICTransParamIcTransData());
		reqM065.setTermReadCapability(IApplication.getICTransParamTermReadCapability());
		reqM065.setIcCondCode(IApplication.getICTransParamIcCondCode());
		reqM065.setIcExpirDate(IApplication.getICTransParamIcExpirDate());
		
		// Resetting to empty strings means the IC data feeds exactly one request; a second build
		// without a new card read sends empty IC fields.
		IApplication.setICTransParamInputMode("");
		IApplication.setICTransParamIcSerino("");
		IApplication.setICTransParamIcTransData("");
		IApplication.setICTransParamTermReadCapability("");
		IApplication.setICTransParamIcCondCode("");
		IApplication.setICTransParamIcExpirDate("");
		//加入客户端及系统信息
		reqM065.setClientInfo(clientInfo);
		return reqM065;
	}

	/**
	 * M014
	 */
	public static RequestM014 initM014(GoodsInfoDataObject mCurGoods){
		// Request that refers back to an earlier transaction: it sends the plain second track as
		// M012 does, plus the original reference number and authorization code.
		RequestM014 reqM014=new RequestM014();
		reqM014.setDevice(device);
		reqM014.setMerchantId(mCurGoods.getShop_number());
		reqM014.setTermId(mCurGoods.getTerminal_number());
		reqM014.setTermTraceNO(mCurGoods.getProof_number());
		reqM014.setTermBatchNo(mCurGoods.getBatch_number());
		reqM014.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM014.setTermTxnTime(payTime);
		reqM014.setPan(mCurGoods.getCard_number());
		reqM014.setPhoneNo(mCurGoods.getPhone());
		// Same flag rule as the M012 builder: only "true" in any letter case gives "1".
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM014.setHasPin("1");
		}else{
			reqM014.setHasPin("0");
		}
		reqM014.setTrack2(mCurGoods.getTrack2());
		reqM014.setTrack3("");
		reqM014.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM014.setBrushModel(mCurGoods.getBrushModel());
		reqM014.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM014.setBrushID(mCurGoods.getBrushID());
		reqM014.setCustomerName(mCurGoods.getCustomerName());
		reqM014.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM014.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM014.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM014.setLongitude(gps.getGeoLongitude());
		reqM014.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM014.setSrvCode("14");
		reqM014.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM014.setAmt(amt);
		// The original transaction is identified by the goods object's reference number and
		// authorization number, so these must be filled in before this builder is called.
		reqM014.setOrigIdTxn(mCurGoods.getReference_number()); 
		reqM014.setOrigAuthCode(mCurGoods.getAuthorize_number());
		reqM014.setPin(mCurGoods.getPin());
		return reqM014;
	}
	
	/**
	 * M029
	 */
	public static RequestM029 initM029(GoodsInfoDataObject mCurGoods){
		// Same layout as the M014 builder, but with the encrypted tracks and the KSN in place of
		// the plain tracks.
		RequestM029 reqM029=new RequestM029();
		reqM029.setDevice(device);
		reqM029.setMerchantId(mCurGoods.getShop_number());
		reqM029.setTermId(mCurGoods.getTerminal_number());
		reqM029.setTermTraceNO(mCurGoods.getProof_number());
		reqM029.setTermBatchNo(mCurGoods.getBatch_number());
		reqM029.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM029.setTermTxnTime(payTime);
		reqM029.setPan(mCurGoods.getCard_number());
		reqM029.setPhoneNo(mCurGoods.getPhone());
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM029.setHasPin("1");
		}else{
			reqM029.setHasPin("0");
		}
		reqM029.setEncTrack(mCurGoods.getEncTracks());
		reqM029.setKsn(mCurGoods.getKsn());
		reqM029.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM029.setBrushModel(mCurGoods.getBrushModel());
		reqM029.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM029.setBrushID(mCurGoods.getBrushID());
		reqM029.setCustomerName(mCurGoods.getCustomerName());
		reqM029.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM029.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM029.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM029.setLongitude(gps.getGeoLongitude());
		reqM029.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM029.setSrvCode("14");
		reqM029.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM029.setAmt(amt);
		// The reference and authorization numbers of the original transaction are copied unchanged
		// from the goods object.
		reqM029.setOrigIdTxn(mCurGoods.getReference_number());
		reqM029.setOrigAuthCode(mCurGoods.getAuthorize_number());
		reqM029.setPin(mCurGoods.getPin());
		return reqM029;
	}
	
	/**
	 * M050
	 */
	public static RequestM050 initM050(GoodsInfoDataObject mCurGoods){
		// Version "3.0" counterpart of the M029 builder: the KSN goes into CardId, the PIN is sent
		// only with flag "1", and the disperse factors are added.
		RequestM050 reqM050=new RequestM050();
		reqM050.setDevice(device);
		reqM050.setVersion("3.0");
		reqM050.setMerchantId(mCurGoods.getShop_number());
		reqM050.setTermId(mCurGoods.getTerminal_number());
		reqM050.setTermTraceNO(mCurGoods.getProof_number());
		reqM050.setTermBatchNo(mCurGoods.getBatch_number());
		reqM050.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM050.setTermTxnTime(payTime);
		reqM050.setPhoneNo(mCurGoods.getPhone());
		// Flag "0" comes with an empty PIN, the same rule as in the M045 builder.
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM050.setHasPin("1");
			reqM050.setPin(mCurGoods.getPin());
		}else{
			reqM050.setHasPin("0");
			reqM050.setPin("");
		}
		reqM050.setEncTrack(mCurGoods.getEncTracks());
		reqM050.setCardId(mCurGoods.getKsn());
		reqM050.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM050.setBrushModel(mCurGoods.getBrushModel());
		reqM050.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM050.setBrushID(mCurGoods.getBrushID());
		reqM050.setCustomerName(mCurGoods.getCustomerName());
		reqM050.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM050.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM050.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM050.setLongitude(gps.getGeoLongitude());
		reqM050.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM050.setSrvCode("14");
		reqM050.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM050.setAmt(amt);
		reqM050.setOrigIdTxn(mCurGoods.getReference_number());
		reqM050.setOrigAuthCode(mCurGoods.getAuthorize_number());
		reqM050.setPinDisperseFactor(mCurGoods.getPinDisperseFactor());
		reqM050.setTrackDisperseFactor(mCurGoods.getTrackDisperseFactor());
		reqM050.setPan(mCurGoods.getCard_number());
		// As in the M045 builder, the card number's disperse factor reuses the track disperse
		// factor.
		reqM050.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		return reqM050;
	}
	
	/**
	 * M067
	 */
	public static RequestM067 initM067(GoodsInfoDataObject mCurGoods){
		// IC-aware, version "1.0" request that refers back to an earlier transaction: it combines
		// the PIN rule of the M065 builder with the original reference and authorization numbers.
		RequestM067 reqM067=new RequestM067();
		reqM067.setDevice(device);
		reqM067.setVersion("1.0");
		reqM067.setMerchantId(mCurGoods.getShop_number());
		reqM067.setTermId(mCurGoods.getTerminal_number());
		reqM067.setTermTraceNO(mCurGoods.getProof_number());
		reqM067.setTermBatchNo(mCurGoods.getBatch_number());
		reqM067.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM067.setTermTxnTime(payTime);
		reqM067.setPhoneNo(mCurGoods.getPhone());
		// Same rule as in the M065 builder: a PIN of eight "00" groups counts as no PIN.
		if(Boolean.valueOf(mCurGoods.getHaspwd()) && !mCurGoods.getPin().equals("00 00 00 00 00 00 00 00")){
			reqM067.setHasPin("1");
			reqM067.setPin(mCurGoods.getPin());
		}else{
			reqM067.setHasPin("0");
			reqM067.setPin("");
		}
		reqM067.setEncTrack(mCurGoods.getEncTracks());
		reqM067.setKsn(mCurGoods.getKsn());
		// The KSN is sent twice, once as Ksn and once as CardId.
		reqM067.setCardId(mCurGoods.getKsn());
		reqM067.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM067.setBrushModel(mCurGoods.getBrushModel());
		reqM067.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM067.setBrushID(mCurGoods.getBrushID());
		reqM067.setBrushType(mCurGoods.getBrushType());
		reqM067.setCustomerName(mCurGoods.getCustomerName());
		reqM067.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM067.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM067.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM067.setLongitude(gps.getGeoLongitude());
		reqM067.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM067.setSrvCode("14");
		reqM067.setOrderId(mCurGoods.getOrder_number());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM067.setAmt(amt);
		reqM067.setOrigIdTxn(mCurGoods.getReference_number());
		reqM067.setOrigAuthCode(mCurGoods.getAuthorize_number());
		// setPin is called here again with the raw PIN, after the branch above has already set it
		// to the PIN or an empty string.
		reqM067.setPin(mCurGoods.getPin());
		reqM067.setPan(mCurGoods.getCard_number());
		reqM067.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		// The IC parameters are read before the reset that follows, the same order as in the M065
		// builder.
		reqM067.setInputMode(IApplication.getICTransParamInputMode());
		reqM067.setIcSerino(IApplication.getICTransParamIcSerino());
		reqM067.setIcTransData(IApplication.getICTransParamIcTransData());
		reqM067.setTermReadCapability(IApplication.getICTransParamTermReadCapability());
		reqM067.setIcCondCode(IApplication.getICTransParamIcCondCode());
		reqM067.setIcExpirDate(IApplication.getICTransParamIcExpirDate());
		
		// After these resets a second build without a new card read sends empty IC fields.
		IApplication.setICTransParamInputMode("");
		IApplication.setICTransParamIcSerino("");
		IApplication.setICTransParamIcTransData("");
		IApplication.setICTransParamTermReadCapability("");
		IApplication.setICTransParamIcCondCode("");
		IApplication.setICTransParamIcExpirDate("");
		return reqM067;
	}
	
	/**
	 * 初始化M024请求信息
	 * @param mCurGoods
	 * @param pretraceno
	 * @param pretxntime
	 * @return RequestM024
	 */
	public static RequestM024 initM024(GoodsInfoDataObject mCurGoods, String pretraceno, String pretxntime){
		// The previous trace number and previous time come from the caller, not from the goods
		// object; TermTxnTime is the current time, so the request carries both the old and the new
		// moment.
		RequestM024 reqM024 = new RequestM024();
		reqM024.setDevice(device);
		reqM024.setMerchantId(mCurGoods.getShop_number());
		reqM024.setTermId(mCurGoods.getTerminal_number());
		reqM024.setPreTermTraceNo(pretraceno);
		reqM024.setPreTermTxnTime(pretxntime);
		reqM024.setTermTraceNO(mCurGoods.getProof_number());                                                    
		reqM024.setTermBatchNo(mCurGoods.getBatch_number());
		reqM024.setTermOperId(mCurGoods.getUser());
		// The amount uses the same dot removal as the other builders.
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM024.setAmt(amt);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM024.setTermTxnTime(payTime);
		reqM024.setOrderId(mCurGoods.getOrder_number());
		reqM024.setOrigIdTxn(mCurGoods.getReference_number());
		reqM024.setOrigAuthCode(mCurGoods.getAuthorize_number());
		return reqM024;
	}
	
	
	/**
	 * 初始化M016请求信息
	 * @param mCurGoods
	 * @return RequestM016
	 */
	public static RequestM016 initM016(GoodsInfoDataObject mCurGoods){
		// Unlike most builders, the transaction time is copied from the goods object's time
		// instead of the current clock, so repeat calls for the same goods send the same time.
		RequestM016 m016 = new RequestM016();
		m016.setDevice(device);
		m016.setMerchantId(mCurGoods.getShop_number());
		m016.setTermId(mCurGoods.getTerminal_number());
		m016.setTermTraceNO(mCurGoods.getProof_number());
		m016.setTermBatchNo(mCurGoods.getBatch_number());
		m016.setTermOperId(mCurGoods.getUser());
		m016.setTermTxnTime(mCurGoods.getTime());
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		m016.setAmt(amt);
		return m016;
	}
	
	
	/**
	 * M055请求报文
	 */
	public static RequestM055 initM055(GoodsInfoDataObject mCurGoods){
		// Sends no amount, time or card data; only the ids, the order number, the request id from
		// getDDPRequestId and the product name.
		RequestM055 m055 = new RequestM055();
		m055.setDevice(device);
		m055.setVersion("3.0");
		m055.setMerchantId(mCurGoods.getShop_number());
		m055.setTermId(mCurGoods.getTerminal_number());
		m055.setOrderId(mCurGoods.getOrder_number());
		m055.setRequestId(mCurGoods.getDDPRequestId());
		m055.setTermOperId(mCurGoods.getUser());
		m055.setProductName(mCurGoods.getGoods_info());
		return m055;
	}
	
	/**
	 * 初始化M031请求信息
	 * @param mCurGoods
	 * @return RequestM031
	 */
	public static RequestM031 initM031(GoodsInfoDataObject mCurGoods){
		// Carries the card number, a short form made of its first six and last four characters,
		// and the encrypted card data, without any amount or time.
		RequestM031 reqM031 = new RequestM031();
		reqM031.setDevice(device);
		reqM031.setMerchantId(mCurGoods.getShop_number());
		reqM031.setTermId(mCurGoods.getTerminal_number());
		reqM031.setPan(mCurGoods.getCard_number());   
		// The card number is read again so it can be checked for null and length before the short
		// form is built.
		String pan = mCurGoods.getCard_number();
		// 卡号不写入日志，只记录长度
		LogCat.e(LOG_TAG+"_initM031", "pan length = " + (pan == null ? 0 : pan.length()));
		// The short form is built only for more than six characters; an empty, null or
		// six-character card number leaves ShortPan unset.
		if(!TextUtils.isEmpty(pan) && pan.length() > 6){
			// For "1234567890123456" the short form is "123456" plus "3456", giving "1234563456".
			// With 7 to 9 characters the two parts overlap: "12345678" gives "123456" plus "5678".
			reqM031.setShortPan(pan.substring(0, 6)+pan.substring(pan.length()-4, pan.length()));
		}
		reqM031.setKsn(mCurGoods.getKsn());
		reqM031.setEncTrack(mCurGoods.getEncTracks());
		reqM031.setBrushType(mCurGoods.getBrushType());
		reqM031.setCardId(mCurGoods.getKsn());
		reqM031.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		return reqM031;
	}
	
	/**
	 * 初始化M013请求信息
	 * @param mCurGoods
	 * @return RequestM013
	 */
	public static RequestM013 initM013(GoodsInfoDataObject mCurGoods){
		// Plain-track request that refers back to an earlier transaction, like the M014 builder
		// but with no order id or authorization code.
		RequestM013 reqM013 = new RequestM013();
		reqM013.setDevice(device);
		reqM013.setMerchantId(mCurGoods.getShop_number());
		reqM013.setTermId(mCurGoods.getTerminal_number());
		reqM013.setTermTraceNO(mCurGoods.getProof_number());
		reqM013.setTermBatchNo(mCurGoods.getBatch_number());
		reqM013.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");              
		String payTime=sdf.format(System.currentTimeMillis());
		reqM013.setTermTxnTime(payTime);
		//是否设置pin
		reqM013.setHasPin("0");
		// The flag was set to "0" just above and is changed only for "true" in any letter case,
		// which gives the same result as the if/else used in the other builders.
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM013.setHasPin("1");
		}
		//银行卡号
		reqM013.setPan(mCurGoods.getCard_number());    
		//手机号
		reqM013.setPhoneNo(mCurGoods.getPhone());
		//电子银行交易金额
		reqM013.setAmt(mCurGoods.getTotal_amount().replace(".", "")); 
		//标准银联磁道2设置
		reqM013.setTrack2(mCurGoods.getTrack2());
		// The third track is always empty here as well.
		reqM013.setTrack3("");
		
		//快刷商户号
		reqM013.setBrushMerchant(mCurGoods.getBrushMerchant());
		//设备型号
		reqM013.setBrushModel(mCurGoods.getBrushModel());
		//是否加密
		reqM013.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		//快刷设备ID
		reqM013.setBrushID(mCurGoods.getBrushID());
		//客户姓名
		reqM013.setCustomerName(mCurGoods.getCustomerName());
		//客户身份证件类型      
		reqM013.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		//客户身份证件号
		reqM013.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		//客户邮箱
		reqM013.setCustomerEmail(mCurGoods.getCustomerEmail());
		//客户经度
		if(mContext != null){
			// Refreshes the location only when a context was stored by init or initGps.
			initGps(mContext);
		}
		reqM013.setLongitude(gps.getGeoLongitude());
		//客户纬度
		reqM013.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM013.setSrvCode("14");
		//原始交易的12位检索参考号
		reqM013.setOrigIdTxn(mCurGoods.getReference_number());
		// The PIN is sent whatever the flag is.
		reqM013.setPin(mCurGoods.getPin());
		return reqM013;}

	/**
	 * 初始化M028请求信息
	 * @param mCurGoods
	 * @return RequestM028
	 */
	public static RequestM028 initM028(GoodsInfoDataObject mCurGoods){
		// Same layout as the M013 builder, but with the encrypted tracks and the KSN in place of
		// the plain tracks.
		RequestM028 reqM028 = new RequestM028();
		reqM028.setDevice(device);
		reqM028.setMerchantId(mCurGoods.getShop_number());
		reqM028.setTermId(mCurGoods.getTerminal_number());
		reqM028.setTermTraceNO(mCurGoods.getProof_number());
		reqM028.setTermBatchNo(mCurGoods.getBatch_number());
		reqM028.setTermOperId(mCurGoods.getUser());                                                                    
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");              
		String payTime=sdf.format(System.currentTimeMillis());
		reqM028.setTermTxnTime(payTime);
		//是否设置pin
		reqM028.setHasPin("0");
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM028.setHasPin("1");
		}
		//银行卡号
		reqM028.setPan(mCurGoods.getCard_number());    
		//手机号
		reqM028.setPhoneNo(mCurGoods.getPhone());
		//电子银行交易金额
		reqM028.setAmt(mCurGoods.getTotal_amount().replace(".", "")); 
		//标准银联磁道2设置
		reqM028.setEncTrack(mCurGoods.getEncTracks());
		// The KSN sent here pairs with the encrypted tracks set just above.
		reqM028.setKsn(mCurGoods.getKsn());
		//快刷商户号
		reqM028.setBrushMerchant(mCurGoods.getBrushMerchant());
		//设备型号
		reqM028.setBrushModel(mCurGoods.getBrushModel());
		//是否加密
		reqM028.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		//快刷设备ID
		reqM028.setBrushID(mCurGoods.getBrushID());
		//客户姓名
		reqM028.setCustomerName(mCurGoods.getCustomerName());
		//客户身份证件类型      
		reqM028.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		//客户身份证件号
		reqM028.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		//客户邮箱
		reqM028.setCustomerEmail(mCurGoods.getCustomerEmail());
		//客户经度
		if(mContext != null){
			// The location is fetched again just before the coordinates are read.
			initGps(mContext);
		}
		reqM028.setLongitude(gps.getGeoLongitude());
		//客户纬度
		reqM028.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM028.setSrvCode("14");
		//原始交易的12位检索参考号
		reqM028.setOrigIdTxn(mCurGoods.getReference_number());
		// As in the M013 builder, the PIN goes in whatever the flag is.
		reqM028.setPin(mCurGoods.getPin());
		return reqM028;
	}
		
	
	/**
	 * 初始化M066请求信息
	 * @param mCurGoods
	 * @return RequestM066
	 */                                         
	public static RequestM066 initM066(GoodsInfoDataObject mCurGoods){
		// IC-aware, version "1.0" version of the M028 builder: it adds the reader type and the
		// order id, and uses the rule that treats eight "00" groups as no PIN.
		RequestM066 reqM066 = new RequestM066();
		reqM066.setDevice(device);
		reqM066.setVersion("1.0");
		reqM066.setMerchantId(mCurGoods.getShop_number());
		reqM066.setTermId(mCurGoods.getTerminal_number());
		reqM066.setTermTraceNO(mCurGoods.getProof_number());
		reqM066.setTermBatchNo(mCurGoods.getBatch_number());
		reqM066.setTermOperId(mCurGoods.getUser());                                                                    
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");              
		String payTime=sdf.format(System.currentTimeMillis());
		reqM066.setTermTxnTime(payTime);
//		是否设置pin
		if(Boolean.valueOf(mCurGoods.getHaspwd()) && !mCurGoods.getPin().equals("00 00 00 00 00 00 00 00")){
			reqM066.setHasPin("1");
			reqM066.setPin(mCurGoods.getPin());
		}else{
			reqM066.setHasPin("0");
			reqM066.setPin("");
		}
//		原交易订单号
		reqM066.setOrderId(mCurGoods.getOrder_number());
//		银行卡号
		reqM066.setPan(mCurGoods.getCard_number());    
//		手机号
		reqM066.setPhoneNo(mCurGoods.getPhone());
//		电子银行交易金额
		reqM066.setAmt(mCurGoods.getTotal_amount().replace(".", "")); 
//		标准银联磁道2设置
		reqM066.setEncTrack(mCurGoods.getEncTracks());
		reqM066.setKsn(mCurGoods.getKsn());
//		快刷商户号
		reqM066.setBrushMerchant(mCurGoods.getBrushMerchant());
//		设备型号
		reqM066.setBrushModel(mCurGoods.getBrushModel());
//		是否加密
		reqM066.setBrushEncrypt(mCurGoods.getBrushEncrypt());
//		快刷设备ID
		reqM066.setBrushID(mCurGoods.getBrushID());
//		快刷设备型号
		reqM066.setBrushType(mCurGoods.getBrushType());
//		客户姓名
		reqM066.setCustomerName(mCurGoods.getCustomerName());
//		客户身份证件类型      
		reqM066.setCustomerPapersType(mCurGoods.getCustomerPapersType());
//		客户身份证件号
		reqM066.setCustomerPapersID(mCurGoods.getCustomerPapersID());
//		客户邮箱
		reqM066.setCustomerEmail(mCurGoods.getCustomerEmail());
//		客户经度
		if(mContext != null){
			initGps(mContext);
		}
		reqM066.setLongitude(gps.getGeoLongitude());
//		客户纬度
		reqM066.setLatitude(gps.getGeoLatitude());
//		传入默认常量——快刷服务码
		reqM066.setSrvCode("14");
//		原始交易的12位检索参考号
		reqM066.setOrigIdTxn(mCurGoods.getReference_number());
		// setPin is called here again with the raw PIN, after the branch above has already chosen
		// the PIN or an empty string.
		reqM066.setPin(mCurGoods.getPin());
		// The IC values must be read here, before the reset that follows.
		reqM066.setInputMode(IApplication.getICTransParamInputMode());
		reqM066.setIcSerino(IApplication.getICTransParamIcSerino());
		reqM066.setIcTransData(IApplication.getICTransParamIcTransData());
		reqM066.setTermReadCapability(IApplication.getICTransParamTermReadCapability());
		reqM066.setIcCondCode(IApplication.getICTransParamIcCondCode());
		reqM066.setIcExpirDate(IApplication.getICTransParamIcExpirDate());
	
		// The resets make the IC parameters good for one request only.
		IApplication.setICTransParamInputMode("");
		IApplication.setICTransParamIcSerino("");
		IApplication.setICTransParamIcTransData("");
		IApplication.setICTransParamTermReadCapability("");
		IApplication.setICTransParamIcCondCode("");
		IApplication.setICTransParamIcExpirDate("");
		return reqM066;
	}	
	/**
	 * 初始化M046请求信息
	 * @param mCurGoods
	 * @return RequestM046
	 */
	public static RequestM046 initM046(GoodsInfoDataObject mCurGoods){
		// Encrypted-card, version "3.0" request that refers back to an earlier transaction: the
		// KSN goes into CardId, the PIN is sent only with flag "1", and the disperse factors are
		// included.
		RequestM046 reqM046 = new RequestM046();
		reqM046.setDevice(device);
		reqM046.setVersion("3.0");
		reqM046.setMerchantId(mCurGoods.getShop_number());
		reqM046.setTermId(mCurGoods.getTerminal_number());
		reqM046.setTermTraceNO(mCurGoods.getProof_number());
		reqM046.setTermBatchNo(mCurGoods.getBatch_number());
		reqM046.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM046.setTermTxnTime(payTime);
		// Flag "1" sends the PIN and anything else sends an empty PIN, the same as in the M045 and
		// M050 builders.
		if(Boolean.valueOf(mCurGoods.getHaspwd())){
			reqM046.setHasPin("1");
			reqM046.setPin(mCurGoods.getPin());
		}else{
			reqM046.setHasPin("0");
			reqM046.setPin("");
		}
		reqM046.setPhoneNo(mCurGoods.getPhone());
		//删除金额中的”.“
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM046.setAmt(amt);
		reqM046.setEncTrack(mCurGoods.getEncTracks());
		reqM046.setCardId(mCurGoods.getKsn());
		reqM046.setBrushMerchant(mCurGoods.getBrushMerchant());
		reqM046.setBrushModel(mCurGoods.getBrushModel());
		reqM046.setBrushEncrypt(mCurGoods.getBrushEncrypt());
		reqM046.setBrushID(mCurGoods.getBrushID());
		reqM046.setCustomerName(mCurGoods.getCustomerName());
		reqM046.setCustomerPapersType(mCurGoods.getCustomerPapersType());
		reqM046.setCustomerPapersID(mCurGoods.getCustomerPapersID());
		reqM046.setCustomerEmail(mCurGoods.getCustomerEmail());
		if(mContext != null){
			initGps(mContext);
		}
		reqM046.setLongitude(gps.getGeoLongitude());
		reqM046.setLatitude(gps.getGeoLatitude());
		//传入默认常量——快刷服务码
		reqM046.setSrvCode("14");
		//原始交易的12位检索参考号
		reqM046.setOrigIdTxn(mCurGoods.getReference_number());
		// Both factors are sent, and the card number's factor below again reuses the track factor.
		reqM046.setPinDisperseFactor(mCurGoods.getPinDisperseFactor());
		reqM046.setTrackDisperseFactor(mCurGoods.getTrackDisperseFactor());
		reqM046.setPan(mCurGoods.getCard_number());
		reqM046.setPanDisperseFactor(mCurGoods.getTrackDisperseFactor());
		return reqM046;
	}
	
	
	/**
	 * 初始化M023请求信息
	 * @param mCurGoods
	 * @param pretraceno
	 * @param pretxntime
	 * @return RequestM023
	 */
	public static RequestM023 initM023(GoodsInfoDataObject mCurGoods, String pretraceno, String pretxntime){
		// The previous trace number and previous time come from the caller, next to the current
		// time stamp and the amount; no order id or card data is sent.
		RequestM023 reqM023 = new RequestM023();
		reqM023.setDevice(device);
		reqM023.setMerchantId(mCurGoods.getShop_number());
		reqM023.setTermId(mCurGoods.getTerminal_number());
		reqM023.setPreTermTraceNo(pretraceno);
		reqM023.setPreTermTxnTime(pretxntime);
		reqM023.setTermTraceNO(mCurGoods.getProof_number());                                                    
		reqM023.setTermBatchNo(mCurGoods.getBatch_number());
		reqM023.setTermOperId(mCurGoods.getUser());                                              
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM023.setTermTxnTime(payTime);
		// The amount loses every dot, for example "0.01" becomes "001".
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM023.setAmt(amt);
		return reqM023;
	}
	
	/**
	 * 初始化M022请求信息
	 * @param mCurGoods
	 * @param pretraceno
	 * @param pretxntime
	 * @return RequestM022
	 */
	public static RequestM022 initM022(GoodsInfoDataObject mCurGoods, String pretraceno, String pretxntime){
		// Like the M023 builder, but it also sends the order id, the product name and an item
		// count that is always "1".
		RequestM022 reqM022 = new RequestM022();
		reqM022.setDevice(device);
		reqM022.setMerchantId(mCurGoods.getShop_number());
		reqM022.setTermId(mCurGoods.getTerminal_number());
		reqM022.setPreTermTraceNo(pretraceno);
		reqM022.setPreTermTxnTime(pretxntime);
		reqM022.setTermTraceNO(mCurGoods.getProof_number());
		reqM022.setTermBatchNo(mCurGoods.getBatch_number());
		reqM022.setTermOperId(mCurGoods.getUser());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		reqM022.setTermTxnTime(payTime);     
		reqM022.setOrderId(mCurGoods.getOrder_number());
		String amt = mCurGoods.getTotal_amount().replace(".", "");
		reqM022.setAmt(amt);
		reqM022.setProductName(mCurGoods.getGoods_info());
		reqM022.setTotal("1");
		return reqM022;
	}
	
	/**
	 * 初始化M025请求信息
	 * @param mCurGoods
	 * @return RequestM025
	 */
	public static RequestM025 initM025(GoodsInfoDataObject mCurGoods){
		// Sends no new time: the previous trace number and previous time are taken from the goods
		// object's proof number and stored time.
		RequestM025 reqM025 = new RequestM025();
		reqM025.setDevice(device);
		reqM025.setMerchantId(mCurGoods.getShop_number());
		reqM025.setTermId(mCurGoods.getTerminal_number());            
		reqM025.setPreTermTraceNo(mCurGoods.getProof_number());
		reqM025.setPreTermTxnTime(mCurGoods.getTime());
		reqM025.setTermOperId(mCurGoods.getUser());
		return reqM025;
	}
	
	/**
	 * Starts the activation exchange: it carries only the device and the code the caller supplies.
	 */
	public static RequestM019 initM019(String activecode){
		RequestM019 reqM019 = new RequestM019();
		reqM019.setDevice(device);
		reqM019.setActiCode(activecode);
		return reqM019;
	}
	
	/**
	 * Must follow an M019 exchange: the code comes from that request and the activation id from
	 * its response, so passing a null response throws.
	 */
	public static RequestM020 initM020(RequestM019 request, ResponseM019 response){
		RequestM020 reqM020 = new RequestM020();
		reqM020.setDevice(device);
		reqM020.setActiCode(request.getActiCode());
		reqM020.setActiId(response.getActiId());
		return reqM020;
	}
	
	/**
	 * Takes the activation id, terminal id and merchant id all from the M019 response, so the
	 * server's values are used here before any saved preferences.
	 */
	public static RequestM021 initM021(ResponseM019 response){
		RequestM021 reqM021 = new RequestM021();
		reqM021.setDevice(device);
		reqM021.setActiId(response.getActiId());
		reqM021.setTermId(response.getTermId());
		reqM021.setMerchantId(response.getMerchantId());
		return reqM021;
	}
	/**
	 * 初始化M018请求信息
	 * @param mCurGoods
	 * @param vpath
	 * @return
	 */
	public static RequestM018 initM018(GoodsInfoDataObject mCurGoods, String vpath){
		// vpath comes from the caller; the transaction is named by the goods object's reference
		// number and transaction type.
		RequestM018 reqM018 = new RequestM018();
		reqM018.setDevice(device);
		reqM018.setMerchantId(mCurGoods.getShop_number());
		reqM018.setTermId(mCurGoods.getTerminal_number());
		reqM018.setIdTxn(mCurGoods.getReference_number());
		reqM018.setTxnType(mCurGoods.getTransaction_type());
		reqM018.setTermOperId(mCurGoods.getUser());
		reqM018.setVpath(vpath);
		return reqM018;
	}
	
	/**
	 * Built only from saved preferences and a fresh trace number, with no goods object.
	 */
	public static RequestM033 initM033(){
		RequestM033 request=new RequestM033();
		request.setDevice(device);
		SharedPreferences sp=IApplication.getSharePreferences();
		// The terminal id is set from the same key twice, so the second call writes the same value
		// again.
		request.setTermId(sp.getString("termId", ""));
		request.setMerchantId(sp.getString("merchantId",""));
		request.setTermId(sp.getString("termId",""));
		// The trace number comes from RequestUtils.getTraceNo on every build.
		request.setTermTraceNo(RequestUtils.getTraceNo());
		// A missing batch number defaults to "000000" and a missing user name to "999", so the
		// request always has a batch and an operator.
		request.setTermBatchNo(sp.getString("batch_number", "000000"));
		request.setTermOperId(sp.getString("username", "999"));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		request.setTermTxnTime(payTime);
		return request;
	}
	/**
	 * 初始化M049请求信息
	 * @return
	 */
	public static RequestM049 initM049(){
		// Builds exactly the same fields as the M033 builder, from the same preference keys and
		// defaults.
		RequestM049 request=new RequestM049();
		request.setDevice(device);
		SharedPreferences sp=IApplication.getSharePreferences();
		request.setTermId(sp.getString("termId", ""));
		request.setMerchantId(sp.getString("merchantId",""));
		request.setTermId(sp.getString("termId",""));
		// Like the M033 builder, it takes a fresh trace number from RequestUtils on every call.
		request.setTermTraceNo(RequestUtils.getTraceNo());
		request.setTermBatchNo(sp.getString("batch_number", "000000"));
		request.setTermOperId(sp.getString("username", "999"));
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String payTime=sdf.format(System.currentTimeMillis());
		request.setTermTxnTime(payTime);
		return request;
	}
	
	/**
	 * 初始化M064请求信息
	 * @param mCurGoods
	 * @param txnType
	 * @return RequestM064
	 */
		public static RequestM064 initM064(GoodsInfoDataObject mCurGoods ,String txnType) {

			// Version "3.0" request that carries the caller's transaction type and a date time
			// read from preferences.
			RequestM064 m064 = new RequestM064();
			m064.setDevice(device);
			m064.setVersion("3.0");
			m064.setMerchantId(mCurGoods.getShop_number());
			m064.setTermId(mCurGoods.getTerminal_number());
			m064.setOrderId(mCurGoods.getOrder_number());
			// The amount loses every dot, for example "25.00" becomes "2500".
			String amt = mCurGoods.getTotal_amount().replace(".", "");
			m064.setAmt(amt);
			m064.setTxnType(txnType);
			SharedPreferences sp = IApplication.getSharePreferences();
			// The date time comes from the "thirdDate" preference and is an empty string if that
			// key was never saved.
			m064.setDatetime(sp.getString("thirdDate","" ));
			
			return m064;
		}
}
