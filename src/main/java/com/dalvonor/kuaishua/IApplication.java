/*
 * Application object that keeps a static reference to itself and is the shared access point for
 * one preference file named "bill99", a lazily loaded KeyStore and a stack of activities. onCreate
 * sets that reference first, copies a pem file from the cache directory into the app's pem folder
 * and hands it to KeyTool, initializes the database helper and InitRequest, and starts
 * MainService. Most static getters and setters wrap one preference key each, with a fixed default,
 * and each setter commits at once. AppExit resets static counters, finishes every recorded
 * activity and clears local files.
 */
package com.dalvonor.kuaishua;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;
import android.widget.ViewFlipper;

import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.init.FirstActivity;
import com.dalvonor.kuaishua.menu.pay.PayActivity;
import com.dalvonor.kuaishua.service.MainService;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.sqlite.DatabaseHelper;
import com.dalvonor.kuaishua.tools.KeyTool;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Stack;

public class IApplication extends Application {

	/**
	 * Set in onCreate; the static helpers that reach it through instance or getApplication
	 * (isActivation, copyFile, getSharePreferences) need onCreate to have run first.
	 */
	private static IApplication instance = null;
	public static final String CLIENT_KET_PASSWORD = "<KEYSTORE_PASSWORD>";
	/**
	 * Cached across calls; filled once by getKeyStore.
	 */
	private static KeyStore keyStore;
	private static SharedPreferences sharedPreferences;
	 
	/**
	 * Runs only when isActivation finds the pem file in one of its two locations. copyFile first
	 * moves a cache-only copy into the pem directory, so KeyTool.init gets the path that now holds
	 * the file.
	 */
	public static void initPem(){
		if(IApplication.isActivation()){
			String pemname = IApplication.getSharePreferences().getString("pemname", "");
			copyFile(pemname);
			KeyTool.init("/data/data/com.dalvonor.kuaishua/pem/"+pemname);//初始化秘钥
		}
		
	}
	 
	/**
	 * True when strMerchantid equals an entry of GlobalConfig.Mercheantid_DBN or the single
	 * literal ID checked below. The literal check calls equals on the literal, so a null argument
	 * gives false there.
	 */
	public static boolean isDBNorYB(String strMerchantid){
		boolean blreturn = false;
		for (int i = 0; i < GlobalConfig.Mercheantid_DBN.length; i++) {
			if(GlobalConfig.Mercheantid_DBN[i].equals(strMerchantid)){
				blreturn = true;
				break;
			}
		}
		
		if ("812320063000030".equals(strMerchantid)) {
			return true;
		}
		
		return blreturn;
	}

	// 是否是第一次获取设置信息
	public static boolean isFirstGetSetting() {
		// Defaults to true until setFirstGetSetting stores false.
		return getSharePreferences().getBoolean("FirstGetSetting", true);
	}
	
	public static void setFirstGetSetting(boolean isFirstGetSetting) {
		getSharePreferences().edit().putBoolean("FirstGetSetting", isFirstGetSetting).commit();
	}
	
	/**
	 * The DDP, OQS and PEOQS support flags all default to false when never stored.
	 */
	public static boolean isSupportDDPMerchant() {
		return getSharePreferences().getBoolean("SupportDDPMerchant", false);
	}
	
	public static void setSupportDDPMerchant(boolean isSupportDDPMerchant) {
		getSharePreferences().edit().putBoolean("SupportDDPMerchant", isSupportDDPMerchant).commit();
	}
	
	public static boolean isSupportOQSMerchant() {
		return getSharePreferences().getBoolean("SupportOQSMerchant", false);
	}
	
	public static void setSupportOQSMerchant(boolean isSupportOQSMerchant) {
		getSharePreferences().edit().putBoolean("SupportOQSMerchant", isSupportOQSMerchant).commit();
	}
	
	public static boolean isSupportPEOQSMerchant() {
		return getSharePreferences().getBoolean("SupportPEOQSMerchant", false);
	}
	
	public static void setSupportPEOQSMerchant(boolean isSupportPEOQSMerchant) {
		getSharePreferences().edit().putBoolean("SupportPEOQSMerchant", isSupportPEOQSMerchant).commit();
	}
	
	// 是否支持手工订单
	public static boolean isSupportOrderManual() {
		// Manual-order and URL-order support default to true, while the cloud and DDP flags
		// default to false.
		return getSharePreferences().getBoolean("SupportOrderManual", true);
	}
	
	public static void setSupportOrderManual(boolean isSupportOrderManual) {
		getSharePreferences().edit().putBoolean("SupportOrderManual", isSupportOrderManual).commit();
	}
	
	public static boolean isSupportOrderUrl() {
		return getSharePreferences().getBoolean("SupportOrderUrl", true);
	}
	
	public static void setSupportOrderUrl(boolean isSupportOrderUrl) {
		getSharePreferences().edit().putBoolean("SupportOrderUrl", isSupportOrderUrl).commit();
	}
	
	// 是否支持云
	public static boolean isSupportCloud() {
    	return getSharePreferences().getBoolean("SupportCloud", false);
	}
	
	public static void setSupportCloud(boolean isSupportCloud) {

		getSharePreferences().edit().putBoolean("SupportCloud", isSupportCloud).commit();
	}
	
	public static boolean isDDPPay() {
		return getSharePreferences().getBoolean("DDPPay", false);
	}
	
	public static void setDDPPay(boolean isddppay) {
		getSharePreferences().edit().putBoolean("DDPPay", isddppay).commit();
	}
	
	/**
	 * IC transaction parameters are kept under separate string keys, and each reads back as an
	 * empty string when never set.
	 */
	public static String getICTransParamInputMode() {
		return getSharePreferences().getString("ic_trans_param_inputMode", "");
	}
	
	public static void setICTransParamInputMode(String param) {
		getSharePreferences().edit().putString("ic_trans_param_inputMode", param).commit();
	}
	
	public static String getICTransParamIcSerino() {
		return getSharePreferences().getString("ic_trans_param_icSerino", "");
	}
	
	public static void setICTransParamIcSerino(String param) {
		getSharePreferences().edit().putString("ic_trans_param_icSerino", param).commit();
	}
	
	public static String getICTransParamIcTransData() {
		return getSharePreferences().getString("ic_trans_param_icTransData", "");
	}
	
	public static void setICTransParamIcTransData(String param) {
		getSharePreferences().edit().putString("ic_trans_param_icTransData", param).commit();
	}
	
	public static String getICTransParamTermReadCapability() {
		return getSharePreferences().getString("ic_trans_param_termReadCapability", "");
	}
	
	public static void setICTransParamTermReadCapability(String param) {
		getSharePreferences().edit().putString("ic_trans_param_termReadCapability", param).commit();
	}
	
	public static String getICTransParamIcCondCode() {
		return getSharePreferences().getString("ic_trans_param_icCondCode", "");
	}
	
	public static void setICTransParamIcCondCode(String param) {
		getSharePreferences().edit().putString("ic_trans_param_icCondCode", param).commit();
	}
	
	public static String getICTransParamIcExpirDate() {
		return getSharePreferences().getString("ic_trans_param_icExpirDate", "");
	}
	
	public static void setICTransParamIcExpirDate(String param) {
		getSharePreferences().edit().putString("ic_trans_param_icExpirDate", param).commit();
	}
	
	/**
	 * Written by BaseActivity.onHomeKeyPress and read by BaseActivity.checkIllegalReEntry; it is
	 * persisted, so it survives System.exit.
	 */
	public static boolean getHomeKeyPressed () {
		return getSharePreferences().getBoolean("home_key_pressed", false);
	}
	
	public static void setHomeKeyPressed (boolean param) {
		getSharePreferences().edit().putBoolean("home_key_pressed", param).commit();
	}
	
	/**
	 * 判断应用是否已经激活（pem文件或cache文件存在）
	 */
	public static boolean isActivation(){
		// An empty "pemname" means not activated, without touching the file system. Uses
		// instance, so it needs onCreate to have run.
		boolean flag=false;
		String pemname=getSharePreferences().getString("pemname", "");
		if(!pemname.equals("")){
			// Either location counts: the file in the pem directory, or a cache copy that copyFile
			// has not moved yet.
			File initFile = new File("/data/data/com.dalvonor.kuaishua/pem/"+pemname);
			File cacheFile = new File(instance.getCacheDir()+"/"+pemname);
			if(initFile.exists() || cacheFile.exists()){
				flag=true;
			}
		}
		return flag;
	} 
	
	// 进行文件copy 操作
	private static boolean copyFile(String filename){
			File initFile = new File("/data/data/com.dalvonor.kuaishua/pem/"+filename);
	        // Creates the pem directory so that the FileOutputStream below can open the target
	        // file.
	        initFile.getParentFile().mkdirs();
	        // An existing target is left untouched, so a cache file with the same name is not
	        // copied over it.
	        if(!initFile.exists()){ //需要复制
	        	File cacheFile = new File(instance.getCacheDir()+"/"+filename);
	             	if(cacheFile.exists()){//cache文件存在
	        	        FileInputStream is = null;
	        	        OutputStream os = null;
	        	        try{
	        		        is = new FileInputStream(cacheFile);
	        		        os = new FileOutputStream(initFile);
	        		        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends
	        		        // the loop.
	        		        byte[] buff = new byte[1024];
	        		        int len=0;
	        		        while((len = is.read(buff))>0){
	        			      os.write(buff,0,len);
	        		         }
	        		         is.close();
	        		         os.close();
	        		         // The cache file is deleted only after both streams close without
	        		         // error, which means the pem copy is complete.
	        		         cacheFile.delete();//删除cache文件
	        	         }catch(Exception ex){
	        		          ex.printStackTrace();
	        		          // A failed copy removes the partial target, and the cache file is
	        		          // kept, so isActivation still finds it in the cache.
	        		          initFile.delete();
	        	         }finally{
	        		          try{ if(is!=null) is.close(); }catch(Exception e){}
	        		          try{ if(os!=null) os.close(); }catch(Exception e){}
	        	         }
	             	}
		}
		// The result is true on every path, including a failed copy; initPem does not read it.
		return true;
	}

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static synchronized IApplication getApplication(){
		return instance;
	}
	
	/**
	 * Created on first use through the application context, so instance must already be set.
	 */
	public static synchronized SharedPreferences getSharePreferences(){
		if (sharedPreferences ==null){
			initSharePreferences();
		}
		return sharedPreferences;
	}
	
	private static void initSharePreferences(){
		// Uses the private file "bill99". onCreate calls this again after initPem, so the static
		// field is reassigned even if a preference read has already created it.
		sharedPreferences = getApplication().getSharedPreferences("bill99",Context.MODE_PRIVATE);
	}
	
	/**
	 * Stores MainActivity.POSITION_MAIN as "currentpos" and then rebuilds the parent
	 * ActivityGroup's ViewFlipper. All its views are removed, and the decor view of FirstActivity,
	 * started under the id "first" with FLAG_ACTIVITY_CLEAR_TOP, becomes its only child. The
	 * activity must be hosted in an ActivityGroup whose window contains R.id.vf_menu, or the cast
	 * or the lookup fails.
	 */
	public static void returnMainView(Activity activity) {
    	IApplication.getSharePreferences().edit().putInt("currentpos", MainActivity.POSITION_MAIN).commit();
    	ActivityGroup activityGroup = (ActivityGroup) activity.getParent();
    	ViewFlipper container = (ViewFlipper) activityGroup
		    .getWindow().findViewById(R.id.vf_menu);
    	container.removeAllViews();
    	Intent intent = new Intent(activity,
		FirstActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	Window subActivity = activityGroup.getLocalActivityManager()
    	    .startActivity("first",intent);
    	container.addView(subActivity.getDecorView());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, because initPem and the preference helpers reach the
		// application through it.
		instance = this;
		initPem();
		// 初始化
		DatabaseHelper.init(this);
		InitRequest.init(this);
		initSharePreferences();
		startService();
	}
	
	public KeyStore getKeyStore() throws Exception {
		// Loaded from the cacerts.bks asset with the platform's default KeyStore type; later calls
		// return the cached store.
		if (keyStore == null) {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = instance.getAssets().open("cacerts.bks");
			try {
				keyStore.load(in, CLIENT_KET_PASSWORD.toCharArray());
			} finally {
				// The asset stream is closed even when load throws.
				in.close();
			}
		}

		return keyStore;
	}
	
	/**
	 * 开启MainService
	 */
	public void startService() {
		Intent service_intent = new Intent(this, MainService.class);
		startService(service_intent);
	}

	/**
	 * Created by the first addActivity call; finishAllActivity expects at least one earlier
	 * addActivity call.
	 */
	private static Stack<Activity> activityStack;  
	public void addActivity(Activity activity){  
		if(activityStack == null){  
			activityStack = new Stack<Activity>();  
	     }  
	     activityStack.add(activity);  
	}  
	public void finishAllActivity(){  
	     // Finishes the activities by index from the bottom of the stack, skips null entries and
	     // ones already finishing, then empties the stack.
	     int size =activityStack.size();  
	     for (int i =0; i < size; i++){  
	          Activity activity = activityStack.get(i);             
	           if (activity != null && !activity.isFinishing()){  
	        	   activity.finish();  
	           }  
	     }  
	     activityStack.clear();  
	}

	public void AppExit() {
		try {
			// Resets static counters and the stored device address before finishing activities.
			// Any exception is swallowed, so BaseActivity's System.exit still runs after this
			// returns.
			LoginActivity.mInNo = 0;
			PayActivity.mInNo = 0;
			PayActivity.mInNoOU = 0;
			GlobalConfig.DEVICE_ADDRESS = null;
			finishAllActivity();
			KuaishuaTools.clearThridApk();
			KuaishuaTools.delLocalFile();
		} catch (Exception e) {
			
		}
	}
}
