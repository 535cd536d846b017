/*
 * Runs the signature step after a payment. onCreate blocks illegal re-entry, adds a DemoPath
 * drawing pad sized to the screen into ll_sign, and shows the reference number, authorization code
 * and amount of the latest stored transaction. When the complete button is pressed, the pad is
 * captured into the shared KuaishuaTools.signBitmap. saveSignView then lays out a receipt of
 * label/value rows with SignPaintView, and savePic writes it as a JPEG and passes it to
 * KuaishuaTools.ZipFile. On success the file name is stored as the latest transaction's signpath,
 * and the screen moves to CompleteActivity. The public static isDestroy and noSign flags keep
 * their values across instances and can be read from other classes.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.batch.BatchActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SignActivity extends BaseActivity implements View.OnClickListener,
		DemoPath.OnNewTouchListener {

	private LinearLayout ll_sign;
	private RelativeLayout rl_sign;
	private Button btn_complete;
	private Button btn_reset;
	private TextView tv_reference_number;
	private TextView tv_authorize_number;
	private TextView text_hint;
	private TextView tv_amount;
	
	private ErrorDialog confirmSignDlg;
	private ErrorDialog errordlg;
	private static final String LOG_TAG = SignActivity.class.getSimpleName();
	
	DemoPath dp;
	/**
	 * Set to false in onCreate after the re-entry check and to true in onDestroy.
	 */
	public static boolean isDestroy = false;
	
	String user_phone = "";
	/**
	 * Assigned only in the BRUCH_BLUETOOTH_FIVE branch of onClick; when true, completeBtnClick
	 * draws placeholder text into the pad instead of a signature.
	 */
	public static boolean noSign = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			errordlg.hide();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogCat.e(LOG_TAG + "_onCreate()", "ON CREATE...");
		
		// 非法重入时退出应用
		if(checkIllegalReEntry())
		{
			LogCat.e(LOG_TAG + "_onCreate()", "Illegal re-entry, quit!");
			Toast.makeText(this, "请从主界面进入快刷", Toast.LENGTH_SHORT).show();
			finish();
			IApplication.getApplication().AppExit();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign);
		IApplication.getApplication().addActivity(this);
		KuaishuaTools.printLog("signActivity onCreate");
		isDestroy = false;
		initView();
		initListener();
		initVars();
	}

	@Override
	public void initView() {
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
		
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		tv_reference_number = (TextView) findViewById(R.id.tv_reference_number);
		tv_authorize_number = (TextView) findViewById(R.id.tv_authorize_number);
		text_hint = (TextView) findViewById(R.id.text_hint);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		 tv_amount.getPaint().setFakeBoldText(true);
		// The screen size is passed to DemoPath to size its drawing area.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		dp = new DemoPath(this, screenWidth, screenHeight);
		dp.setOnNewTouchListener(this);
		ll_sign.addView(dp);
	}

	@Override
	public void initListener() {
		btn_complete.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
	}

	@Override
	public void initVars() {
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		List<GoodsInfoDataObject> list = GoodsInfoDBManager.getLastGoodsInfo(0);//从交易流水表获取最后一笔交易信息
		// Needs at least one stored transaction, since get(0) throws on an empty list; the object
		// created just above is replaced here.
		gido = list.get(0);
		tv_reference_number.setText(gido.getReference_number());
		tv_authorize_number.setText(gido.getAuthorize_number());
		tv_amount.setText("￥" + gido.getTotal_amount());
		// errordlg is created last; onKeyDown calls hide on it without a null check, while
		// onHomeKeyPress checks for null.
		errordlg = new ErrorDialog(SignActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:

			//1.当前终端是五代机，有签名框，未签名，则跳转交易成功页并生成图片
			//2.当前终端是五代机，无签名框，跳转交易成功页并生成图片
			//3.当前终端不是五代机，有签名框，未签名，提示请签名
			if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
				// Fifth-generation terminals complete even without a usable signature; noSign
				// records that case.
				noSign = !dp.isUsefulPath();
				completeBtnClick();
			} else if (text_hint.getVisibility() == View.VISIBLE
					|| !dp.isUsefulPath()) {
				errordlg.show(getString(R.string.dlg_title),
						getString(R.string.sign_tips));
				text_hint.setVisibility(View.VISIBLE);
				dp.reset();
				text_hint.setVisibility(View.VISIBLE);
			} else {
				completeBtnClick();
			}
			
			break;
		case R.id.btn_reset:
			// The hint stays visible until onTouch hides it on the next stroke, and onClick checks
			// it.
			text_hint.setVisibility(View.VISIBLE);
			dp.reset();
			text_hint.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 处理保存签名图片
	 * 
	 */
	private void completeBtnClick() {
		try {
			// The timestamp has one-second resolution, so two saves in the same second produce the
			// same file name.
			String filenameString = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(System.currentTimeMillis());
			// The previous shared bitmap is recycled before being replaced; any failure while
			// recycling is ignored.
			if(KuaishuaTools.signBitmap != null){
				LogCat.e(LOG_TAG + "_completeBtnClick()", "Before Clear: KuaishuaTools.signBitmap = " + KuaishuaTools.signBitmap);			
				try{
					KuaishuaTools.signBitmap.recycle();
					KuaishuaTools.signBitmap = null;
				}catch(Exception e){}
			}
			
			if(noSign){
				// The placeholder text is set before the capture so that the captured bitmap
				// contains it.
				text_hint.setVisibility(View.GONE);
				dp.setText("签名由纸质小票收集");
				dp.postInvalidate();
				KuaishuaTools.signBitmap = getViewBitmap(dp);
			}
			else {
				KuaishuaTools.signBitmap = getViewBitmap(dp);
			}

			LogCat.e(LOG_TAG + "_completeBtnClick()", "After reset: KuaishuaTools.signBitmap = " + KuaishuaTools.signBitmap);			
			//保存照片到相应的路径
			boolean saveResult = saveSignView("/data/data/com.dalvonor.kuaishua/signphoto/" + filenameString + ".jpg");
			
			List<GoodsInfoDataObject> arrayList = new ArrayList<GoodsInfoDataObject>();
			// The old signature's .zip is deleted before the new name is stored; signpath holds
			// only the timestamp, and the .zip path is built from it.
			if(saveResult) // 保存成功
			{
				arrayList = GoodsInfoDBManager.getLastGoodsInfo(1);//从交易流水表获取最后一笔交易信息
				GoodsInfoDataObject gido = arrayList.get(0);
				
				if(!TextUtils.isEmpty(gido.getSignpath())){
					String signpath = "/data/data/com.dalvonor.kuaishua/signphoto/" + gido.getSignpath() + ".zip";
					File signFile = new File(signpath);
					signFile.delete();
				}

				gido.setSignpath(filenameString);//将签名图片保存名字储存至该表中签名信息处
				GoodsInfoDBManager.updateGoodsInfo(gido);//更新表中当前这笔交易信息
			}

			// Writes a receipt with a blank pad to signphoto_temp/temp.jpg, then draws the
			// placeholder again and recaptures, so signBitmap ends up holding the placeholder
			// version.
			if(noSign){
				dp.setText(null);
				dp.reset();
				dp.postInvalidate();
				KuaishuaTools.signBitmap = getViewBitmap(dp);
				saveSignView("/data/data/com.dalvonor.kuaishua/signphoto_temp/temp.jpg");
				dp.setText("签名由纸质小票收集");
				dp.reset();
				dp.postInvalidate();
				
				KuaishuaTools.signBitmap = getViewBitmap(dp);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		//确认签名的同时，可以置被Home键状态位
		IApplication.setHomeKeyPressed(false);
		
		//进入成功界面
		Intent intent = new Intent(this, CompleteActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	private Bitmap getViewBitmap(View addViewContent) {
		
		//先允许该view进行绘图缓存
		addViewContent.setDrawingCacheEnabled(true);
		
		//再build一次缓存,以确保缓存的有效性
		addViewContent.buildDrawingCache();
		
		// The bitmap is made from the drawing cache before destroyDrawingCache is called, because
		// that call releases the cache; drawing cache stays enabled on the view.
		Bitmap bitmap = Bitmap.createBitmap(addViewContent.getDrawingCache());
		
		//禁用绘图缓存
		addViewContent.destroyDrawingCache();

		return bitmap;
	}

	/**
	 * 生成签名商户联图片
	 * 
	 * @param filename 保存的路径及文件名称
	 * @return 是否保存成功
	 */
	private boolean saveSignView(String filename) {

		LogCat.e(LOG_TAG + "_saveSignView()","Entry ...");
		boolean isSuccess = false;
		// Rows are added with listkey[index++], so the order of the resource array must match the
		// order of the calls below; there are 19 labelled rows, and a shorter array throws inside
		// the try, which skips draw.
		SignPaintView spv = new SignPaintView(this);

		// 清理签名图片数据
		String[] listkey = getResources().getStringArray(R.array.liu_arr_newpay_list_key);
		spv.clearListData();

		// 获取交易流水相关信息
		List<GoodsInfoDataObject> arrayList = new ArrayList<GoodsInfoDataObject>();
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		arrayList = GoodsInfoDBManager.getLastGoodsInfo(1);//从交易流水表获取最后一笔交易信息
		gido = arrayList.get(0);

		try {
		int index = 0;
		spv.addListData(listkey[index++], gido.getShop());
		spv.addListData(listkey[index++], gido.getShop_number());
		spv.addListData(listkey[index++], gido.getTerminal_number());
		spv.addListData(listkey[index++], gido.getCard_type());
		
		//掩码规则：展示前6位+后4位
		String new_card_num = BatchActivity.transCardNumCenterToStar(gido.getCard_number(), 6, 4);
		
		spv.addListData(listkey[index++], new_card_num);
		spv.addListData(listkey[index++], BatchActivity.transTransactionType(this,gido.getTransaction_type()));
		spv.addListData(listkey[index++], BatchActivity.transOrderStatus(this,
				gido.getOrder_status()));
		spv.addListData(listkey[index++], KuaishuaTools.parseTime(gido.getTime()));
		spv.addListData(listkey[index++], gido.getBatch_number());// 批次号
		spv.addListData(listkey[index++], gido.getProof_number());// 凭证号
		spv.addListData(listkey[index++], gido.getAuthorize_number());// 授权码
		spv.addListData(listkey[index++], gido.getReference_number());
		spv.addListData(listkey[index++], "￥" + gido.getTotal_amount());
		List<String> listSubString = new ArrayList<String>();
		String str = gido.getOrder_number();
		// Long order numbers and goods info are split into 18-character pieces; only the first
		// piece gets a label, and continuation rows use an empty label.
		splitOrderNo(listSubString, str);
		for (int i = 0; i < listSubString.size(); i++) {
				if (i == 0) {
					spv.addListData(listkey[index++], listSubString.get(i));
				}
				else {
					spv.addListData("", listSubString.get(i));
				}
		}
		List<String> listSubString2 = new ArrayList<String>();
		String infoStr = gido.getGoods_info();
		splitOrderNo(listSubString2, infoStr);
		for (int i = 0; i < listSubString2.size(); i++) {
				if (i == 0) {
					spv.addListData(listkey[index++], listSubString2.get(i));
				}
				else {
					spv.addListData("", listSubString2.get(i));
				}
		}
		spv.addListData(listkey[index++],
				BatchActivity.transPhoneCenterFourbitToStar(gido.getPhone()));
		spv.addListData(listkey[index++],
				BatchActivity.transEmailCenterFourbitToStar(gido
						.getCustomerEmail()));
		spv.addListData(listkey[index++], gido.getUser());// 收银员
		
		spv.addListData(listkey[index++],KuaishuaTools.getCurrentVersionName()); //版本号
		
		// Each continuation row adds PER_ROWHEIGHT, e.g. a 40-character order number gives 3
		// pieces and adds 2 rows of height.
		int defaultHeight = SignPaintView.VIEW_HEIGHT;//默认高度
		if ( listSubString.size() > 1 ) {
			defaultHeight+=(listSubString.size()-1)*SignPaintView.PER_ROWHEIGHT;
		}
		if ( listSubString2.size() > 1 ) {
			defaultHeight+=(listSubString2.size()-1)*SignPaintView.PER_ROWHEIGHT;
		}
		spv.draw(SignPaintView.VIEW_WIDTH, defaultHeight);
	}	catch (Exception e2) {
		e2.printStackTrace();
	}
		
		try {
			// savePic runs even when building the rows threw.
			isSuccess = savePic(spv, filename);
			Thread.sleep(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogCat.e(LOG_TAG + "_saveSignView()", "Exit ...");
		
		//五代机才需要保存蓝牙打印时的整张图
		if((GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) && isSuccess)
		{
			//这里需要在全局变量中保存最近一次的打印图片
			GlobalConfig.DEVICE_PRINT_PATH = filename;
		}
		return isSuccess;
	}

	/**
	 * 将字符串按每18位分割，逐段加入列表
	 * 
	 * @param list
	 * @param str
	 */
	public static void splitOrderNo(List<String> list, String str) {
		// Works recursively, e.g. 40 characters become pieces of 18, 18 and 4; exactly 18
		// characters or an empty string gives one piece, and a null string throws.
		if (str.length() > 18) {
			String substringTempStr = str.substring(0, 18);
			list.add(substringTempStr);
			substringTempStr = str.substring(18, str.length());
			splitOrderNo(list, substringTempStr);
		} else
		
		list.add(str);
	}

	/**
	 * 保存照片到指定路径
	 * 
	 * @param spv
	 *            ：保存的内容
	 * @param strFileName
	 *            ：保存的路径及文件名称
	 * @return
	 * @throws Exception
	 */
	private boolean savePic(SignPaintView spv, String strFileName)
			throws Exception {
		
		boolean result = false;
		
		File file = new File(strFileName);
		// The result stays false unless the JPEG compress call reports success.
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				//将该图片写入文件
				result = spv.getBitmap().compress(
						Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				
				KuaishuaTools.ZipFile(strFileName);
				return result;
			}
		} catch (FileNotFoundException e) {
			LogCat.e(LOG_TAG, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream and clears the view's bitmap and rows even after
			// the early return above.
			if (null != fos) {
				fos.close();
			}
			if(spv != null){
				spv.clearBitmap();
				spv.clearListData();
			}
		}
		
		return result;

	}
	
	private void sendBroadcast(String Action,String msg){
		LogCat.e("发广播", "******");
		Intent response_intent = new Intent(Action);
		// The message travels under the extra key "msg".
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}
	@Override
	public void onTouch() {
		// DemoPath calls this on each new touch; hiding the hint is how onClick later knows that
		// drawing started.
		text_hint.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogCat.e(LOG_TAG + "_onDestroy", "ON DESTROY...");
		KuaishuaTools.printLog("signActivity onDestroy");
		isDestroy = true;
		try {
			// dp is null when onCreate exited at the re-entry check, and the empty catch absorbs
			// that.
			dp.clearData();
		} catch (Exception e) {
		}
		
	}
	
	@Override
	protected void onHomeKeyPress() {
		super.onHomeKeyPress();
		if(errordlg != null){
			// The dialog is hidden when the Home key is pressed; the null check covers the
			// re-entry exit, where it was never created.
			errordlg.hide();
		}
	}
	
}
