/*
 * Shows the receipt of the newest transaction record from GoodsInfoDBManager, then lets the user
 * re-sign or go on. Going on uploads the files in the signphoto directory and sends an M018
 * request for each upload whose reply carries the success flag. After a successful upload the
 * screen either ends the transaction (back to MainActivity, or a callback and app exit when
 * launched by another app) or, in Bluetooth mode five, prints the slip through
 * BluetoothDeviceManager. Device and timer events come back as broadcasts that CardInfoReceiver
 * and TimerReceiver forward to ReceiveResult, which moves through the scan, connect, print,
 * reprint and skip steps. isPrinting blocks the buttons and delays the home-key exit while a print
 * runs.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ConfirmDialog;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.batch.BatchActivity;
import com.dalvonor.kuaishua.menu.reader.bluetooth.BluetoothDeviceDialog;
import com.dalvonor.kuaishua.menu.reader.bluetooth.BluetoothDeviceManager;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.receiver.StartTimerReceiver;
import com.dalvonor.kuaishua.receiver.TimerReceiver;
import com.dalvonor.kuaishua.service.ServiceM018;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM018;
import com.dalvonor.kuaishua.service.response.ResponseM018;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;
import com.newland.mtype.DeviceType;
import com.newland.mtype.module.common.printer.PrinterStatus;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * ReceiverCallBack lets both registered receivers hand their messages to ReceiveResult, tagged
 * with the receiver's name.
 */
public class CompleteActivity extends BaseActivity implements View.OnClickListener,
		ReceiverCallBack {
	private static final String LOG_TAG = CompleteActivity.class
			.getSimpleName();
	private Context mContext;
	private TextView margin_line;
	private Button btn_return;
	private Button btn_next;
	private TextView tv_title;
	private TextView tv_shop;
	private TextView tv_shop_number;
	private TextView tv_terminal_number;
	private TextView tv_transaction_type;
	private TextView tv_card_type;
	private TextView tv_card_number;
	private TextView tv_phone;
	private TextView tv_batch_number;
	private TextView tv_proof_number;
	private TextView tv_authorize_number;
	private TextView tv_time;
	private TextView tv_reference_number;
	private TextView tv_total_amount;
	private TextView tv_user;
	private TextView tv_version;
	private TextView tv_email;
	private TextView tv_goods_name;
	private TextView tv_orderID;
	private TextView tv_order_status;
	private TextView tv_sign_status;
	private ImageView iv_sign;
	private LinearLayout ll_sign;
	private LinearLayout ll_order_status;
	private LinearLayout ll_sign_status;
	private LinearLayout ll_batch_number;
	private LinearLayout ll_proof_number;
	private LinearLayout ll_authorize_number;
	private LinearLayout ll_reference_number;
	private LinearLayout ll_phone;
	private LinearLayout ll_email;
	private TextView tv_foot_time;
	private TextView tv_foot_operate;
	private LinearLayout ll_remark;
	// 上传成功时响应中包含的标志
	private static final String UPLOAD_FILE_RESPONE_SUCESS_FLAG = "fshare";
	private RelativeLayout rl_foot;
	private ProgressDialog progressDlg;
	private ErrorDialog errordlg;

	/**
	 * Starts as an empty object and is replaced in updateData by the newest stored record.
	 * onDestroy sets it to null, and saveData reloads it in that case.
	 */
	GoodsInfoDataObject gido = new GoodsInfoDataObject();
	/**
	 * Decoded only in Bluetooth mode five; printBitMap receives it for both the first and the
	 * second copy.
	 */
	Bitmap printData = null; // 打印图片
	boolean isSign = true; // 签购单与签名联切换

	// 声明接收者用来显示信息
	private CardInfoReceiver cardinfoReceiver;
	private TimerReceiver timerReceiver;

	/**
	 * Built by updateData as the signphoto directory plus the record's sign path plus ".jpg". Both
	 * delete helpers derive their file names from it, and onDestroy sets it to null.
	 */
	private String signPath;

	/**
	 * Created by printSalesSlip and set to null on DISCONNECT_DEVICE and in onDestroy, so most
	 * handlers check it for null first.
	 */
	private BluetoothDeviceManager mBluetoothDeviceManager = null;
	private BluetoothDeviceDialog mBluetoothDeviceDialog = null;
	private ConfirmDialog confirmDialog = null;
	/**
	 * Both ConfirmDialogs are created only in Bluetooth mode five (see initView), the only mode
	 * whose print broadcasts lead to rePrint and skipPrint.
	 */
	private ConfirmDialog skipPrintDialog = null;

	/**
	 * Copy of SignActivity.noSign taken at creation. The static flag is cleared after the second
	 * copy prints, so rePrint restores it from here.
	 */
	private boolean noSign = false;
	/**
	 * Volatile because the home-key worker thread polls it. It is set just before the first
	 * printBitMap call and cleared on the final print success or on print failure.
	 */
	private volatile boolean isPrinting = false; // 标记是否正在打印

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogCat.e(LOG_TAG + "_onNewIntent()", "ON NEW INTENT...");
	}

	/**
	 * Consuming every key event delivered here keeps back from leaving the screen; only the two
	 * buttons navigate away.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the last record no longer allows this screen, the activity finishes and the whole app
		// exits instead of showing a stale receipt.
		LogCat.e(LOG_TAG + "_onCreate()", "ON CREATE...");
		// 检测是否非法重入
		if (checkIllegalReEntry()) {
			LogCat.e(LOG_TAG + "_onCreate()", "Illegal re-entry, quit!");
			Toast.makeText(this, "请从主界面进入快刷", Toast.LENGTH_SHORT).show();
			this.finish();
			IApplication.getApplication().AppExit();
		} else {
			setContentView(R.layout.complete_activity);
			// 加入Activity列表，便于统一退出
			IApplication.getApplication().addActivity(this);
			mContext = this;
			// In Bluetooth mode five the slip bitmap and the no-signature flag are read now,
			// because they are needed before initView creates the print dialogs.
			if (GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE == GlobalConfig.CURRENT_BRUSHTYPE) {
				printData = BitmapFactory
						.decodeFile(GlobalConfig.DEVICE_PRINT_PATH);
				noSign = SignActivity.noSign;
				isSign = !SignActivity.noSign;
			}
			// initView must run before initVars, because updateData writes into the views it looks
			// up.
			initView();
			initListener();
			initVars();
			// 注册Receiver
			registerReceiver();
			// Checked after initVars, so gido now holds the stored record. For type 00600 (shown
			// as DDP代扣) the batch, proof, authorize, reference, phone, email and signature rows
			// and the re-sign button are hidden, and the next button finishes without uploading.
			if ("00600".equals(gido.getTransaction_type())) {

				ll_batch_number.setVisibility(View.GONE);
				ll_proof_number.setVisibility(View.GONE);
				ll_authorize_number.setVisibility(View.GONE);
				ll_reference_number.setVisibility(View.GONE);
				ll_phone.setVisibility(View.GONE);
				ll_email.setVisibility(View.GONE);
				ll_sign_status.setVisibility(View.GONE);
				ll_sign.setVisibility(View.GONE);
				btn_return.setVisibility(View.GONE);

			} else {
				btn_return.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogCat.e(LOG_TAG + "_onResume()", "ON RESUME...");
		// 检测是否非法重入
		if (checkIllegalReEntry()) {
			LogCat.e(LOG_TAG + "_onResume()", "Illegal re-entry, quit!");
			Toast.makeText(this, "请从主界面进入快刷", Toast.LENGTH_SHORT).show();
			this.finish();
			IApplication.getApplication().AppExit();
		} else {
			// A missing preference gives "1"; Integer.valueOf throws on a non-numeric stored
			// value. onCreate has already read CURRENT_BRUSHTYPE by this point.
			String strBrushLastUse = IApplication.getSharePreferences()
					.getString("brushlastuse", "1");

			GlobalConfig.CURRENT_BRUSHTYPE = Integer.valueOf(strBrushLastUse);
			// 状态正常，开始计时器
			sendBroadcast(StartTimerReceiver.Action, "");
		}
	}

	@Override
	protected void onPause() {
		// The dialog is only hidden, so the same instance is reused later; onDestroy dismisses it.
		hideProgress();
		super.onPause();
	}

	/**
	 * Does nothing when the dialog does not exist or is not showing, so it can be called from any
	 * handler.
	 */
	private void hideProgress() {
		if (null != progressDlg && progressDlg.isShowing()) {
			progressDlg.hide();
		}
	}

	@Override
	public void initView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.getPaint().setFakeBoldText(true);
		// Here gido is still the freshly constructed object that updateData has not yet loaded.
		// The check in onCreate after initVars is the one that sees the stored type.
		if ("00600".equals(gido.getTransaction_type())) {
			btn_return.setVisibility(View.GONE);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.getPaint().setFakeBoldText(true);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_shop_number = (TextView) findViewById(R.id.tv_show_number);
		tv_terminal_number = (TextView) findViewById(R.id.tv_terminal_number);
		tv_transaction_type = (TextView) findViewById(R.id.tv_transaction_type);
		tv_card_type = (TextView) findViewById(R.id.tv_card_type);
		tv_card_number = (TextView) findViewById(R.id.tv_card_number);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_batch_number = (TextView) findViewById(R.id.tv_batch_number);
		tv_proof_number = (TextView) findViewById(R.id.tv_proof_number);
		tv_authorize_number = (TextView) findViewById(R.id.tv_authorize_number);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_reference_number = (TextView) findViewById(R.id.tv_reference_number);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_goods_name = (TextView) findViewById(R.id.tv_order_info);
		tv_orderID = (TextView) findViewById(R.id.tv_orderID);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_sign_status = (TextView) findViewById(R.id.tv_sign_status);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_order_status = (LinearLayout) findViewById(R.id.ll_order_status);
		ll_sign_status = (LinearLayout) findViewById(R.id.ll_sign_status);
		tv_foot_operate = (TextView) findViewById(R.id.tv_foot_operate);
		tv_foot_time = (TextView) findViewById(R.id.tv_foot_time);
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		ll_remark.setBackgroundResource(0);
		ll_batch_number = (LinearLayout) findViewById(R.id.ll_batch_number);
		ll_proof_number = (LinearLayout) findViewById(R.id.ll_proof_number);
		ll_authorize_number = (LinearLayout) findViewById(R.id.ll_authorize_number);
		ll_reference_number = (LinearLayout) findViewById(R.id.ll_reference_number);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		margin_line = (TextView) findViewById(R.id.margin_line);
		margin_line.setVisibility(View.VISIBLE);

		// Initial footer time; later TimerReceiver ticks overwrite it.
		tv_foot_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(System.currentTimeMillis()));
		// Shows the signature row and hides the order-status and sign-status rows.
		showSignView();

		progressDlg = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it during upload or print.
		progressDlg.setCancelable(false);
		errordlg = new ErrorDialog(mContext);
		// 第三方调用过来的，不显示操作员等信息
		if (IApplication.getSharePreferences().getString("thirdapk", "")
				.equals("thirdapk")) {
			rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
			rl_foot.setVisibility(View.GONE);
		}

		// 初始化打印所需的对话框
		if (GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE == GlobalConfig.CURRENT_BRUSHTYPE) {
			confirmDialog = new ConfirmDialog(mContext);
			skipPrintDialog = new ConfirmDialog(mContext);
		}
	}

	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void initVars() {
		// updateData runs first. The label defaults to 系统管理员; permission "1" gives 操作员, "2" gives
		// 柜员, and any other value keeps the default.
		String permission = IApplication.getSharePreferences().getString(
				"permission", "0");
		String username = IApplication.getSharePreferences().getString(
				"username", "");
		updateData();
		tv_foot_operate.setText("系统管理员: " + username);
		if (permission.equals("1")) {
			tv_foot_operate.setText("操作员: " + username);
		} else if (permission.equals("2")) {
			tv_foot_operate.setText("柜员: " + username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			if (isPrinting) {
				Toast.makeText(mContext, "设备正在打印中!", Toast.LENGTH_SHORT).show();
			} else {
				startSignActivity();
			}
			break;
		case R.id.btn_next:
			if (isPrinting) {
				Toast.makeText(mContext, "设备正在打印中!", Toast.LENGTH_SHORT).show();
			} else {
				if ("00600".equals(gido.getTransaction_type())) {
					finishAndReturn();
				} else {
					deletePngFile();
					IApplication.getSharePreferences().edit()
							.putBoolean("upload", true).commit();
					new UploadTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打印签购单
	 */
	private void printSalesSlip() {
		// The old manager's discovery receiver is unregistered and its connection closed before a
		// new manager replaces it.
		if (mBluetoothDeviceManager != null) {
			unregisterReceiver(mBluetoothDeviceManager.discoveryReciever);
			mBluetoothDeviceManager.disconnect();
		}
		// With a remembered address the controller reconnects to it directly. Without one,
		// DEVICE_REFRESH leads in ReceiveResult to scanDevice, whose SCAN_COMPLETE_PRINT result
		// opens the device list.
		if (!TextUtils.isEmpty(GlobalConfig.DEVICE_ADDRESS)) {
			mBluetoothDeviceManager = new BluetoothDeviceManager(this);
			mBluetoothDeviceManager.init();
			mBluetoothDeviceManager
					.initController(new String[] { GlobalConfig.DEVICE_ADDRESS });
			// A worker polls once a second, for up to 10 s, until the controller reports alive.
			// The scan then starts on the UI thread, unless this screen or its manager is gone or
			// a failed connect has already brought up the device list.
			final BluetoothDeviceManager manager = mBluetoothDeviceManager;
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < 10 && !manager.isControllerAlive(); i++) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && manager == mBluetoothDeviceManager
									&& !manager.isControllerAlive()
									&& (mBluetoothDeviceDialog == null || !mBluetoothDeviceDialog.isShowing())) {
								manager.scanDevice(CardInfoReceiver.SCAN_COMPLETE_PRINT);
							}
						}
					});
				}
			}.start();
		} else {
			// No device is known yet, so the upload progress is hidden before the device list
			// appears.
			progressDlg.hide();
			mBluetoothDeviceManager = new BluetoothDeviceManager(this);
			mBluetoothDeviceManager.init();
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DEVICE_REFRESH);
		}
	}

	/**
	 * 保存数据并结束交易：第三方调用时回调并退出，否则返回主界面
	 */
	private void finishAndReturn() {
		hideProgress();
		saveData();
		if (IApplication.getSharePreferences().getString("thirdapk", "")
				.equals("thirdapk")) { // 第三方打开：回调
			// 断开蓝牙连接
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DISCONNECT_DEVICE);
			// A null intent means no callback is sent; a failing startActivity (for example
			// ActivityNotFoundException) is only logged, and the app still exits.
			Intent i = KuaishuaTools.createIntent(gido);
			if (i != null) {
				try {
					startActivity(i);
				} catch (Exception e) {
					LogCat.e(LOG_TAG + "_finishAndReturn()",
							"Callback URI Exception: " + e.getMessage());
				}
			}
			// 释放资源图片
			if (KuaishuaTools.signBitmap != null) {
				// Recycled and set to null so the signature pixels are freed before leaving; a
				// later updateData then shows no signature.
				KuaishuaTools.signBitmap.recycle();
				KuaishuaTools.signBitmap = null;
				System.gc();
			}
			IApplication.getApplication().AppExit();
		} else { // 正常流程
			Toast.makeText(mContext, R.string.upload_success, Toast.LENGTH_SHORT)
					.show();
			KuaishuaTools.delLocalFile();
			// 释放资源图片
			if (KuaishuaTools.signBitmap != null) {
				KuaishuaTools.signBitmap.recycle();
				KuaishuaTools.signBitmap = null;
				System.gc();
			}
			// 断开蓝牙连接
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DISCONNECT_DEVICE);
			MainActivity.isHomePressed = false;
			Intent intent = new Intent(CompleteActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 重新签名
	 */
	private void startSignActivity() {
		// 删除本地存储的签名图片等文件
		KuaishuaTools.delLocalFile();
		deletePngFile();
		deleteZipFile();
		Intent intent = new Intent(CompleteActivity.this, SignActivity.class);
		// The home-key flag, which checkIllegalReEntry logs, is cleared before switching to
		// SignActivity.
		IApplication.setHomeKeyPressed(false);
		startActivity(intent);
		finish();
	}

	// 删除签购单图片文件
	private void deletePngFile() {
		// Depends on signPath from updateData. The result of delete is ignored, so a missing file
		// is silently skipped.
		File file = new File(signPath);
		file.delete();
	}

	// 删除签购单压缩包
	private void deleteZipFile() {
		// For example ".../signphoto/abc.jpg" becomes ".../signphoto/abc.zip"; every ".jpg" in the
		// path is replaced.
		File file = new File(signPath.replace(".jpg", ".zip"));
		file.delete();
	}

	// 更新数据
	private void saveData() {
		// gido is null only after onDestroy; get(0) throws if the database returns an empty list.
		if (null == gido) {
			gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
		}
		gido.setSign_status("1");
		gido.clearBrushInfo();
		GoodsInfoDBManager.updateGoodsInfo(gido);
	}

	public void showSignView() {
		ll_sign.setVisibility(View.VISIBLE);
		ll_order_status.setVisibility(View.GONE);
		ll_sign_status.setVisibility(View.GONE);
	}

	private void updateData() {
		// Always takes the single newest record, the same one checkIllegalReEntry examines.
		gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
		signPath = "/data/data/com.dalvonor.kuaishua/signphoto/" + gido.getSignpath() + ".jpg";
		tv_shop.setText(gido.getShop());
		tv_shop_number.setText(gido.getShop_number());
		tv_terminal_number.setText(gido.getTerminal_number());
		String transaction = gido.getTransaction_type();
		// 00200 shows 消 费, 00600 DDP代扣, 00500 退 货, and any other type falls back to 撤 销. The title
		// copies the label, and a null type throws here.
		if (transaction.equals("00200")) {
			tv_transaction_type.setText("消 费");
		} else if (transaction.equals("00600")) {
			tv_transaction_type.setText("DDP代扣");
		} else if (transaction.equals("00500")) {
			tv_transaction_type.setText("退 货");
		} else {
			tv_transaction_type.setText("撤 销");
		}
		tv_title.setText(tv_transaction_type.getText().toString());
		tv_card_type.setText(gido.getCard_type());
		String number = gido.getCard_number();
		// An empty card number leaves the view with its layout text. The phone and email helpers
		// are called even when the values are null.
		if (!TextUtils.isEmpty(number)) {
			String result = BatchActivity.transCardNumCenterToStar(number, 6, 4);
			tv_card_number.setText(result);
		}
		String phone = gido.getPhone();
		tv_phone.setText(BatchActivity.transPhoneCenterFourbitToStar(phone));
		tv_batch_number.setText(gido.getBatch_number());
		tv_proof_number.setText(gido.getProof_number());
		tv_authorize_number.setText(gido.getAuthorize_number());
		tv_time.setText(KuaishuaTools.parseTime(gido.getTime()));
		tv_reference_number.setText(gido.getReference_number());
		tv_total_amount.setText("￥" + gido.getTotal_amount());
		tv_user.setText(gido.getUser());
		tv_version.setText(KuaishuaTools.getCurrentVersionName());
		tv_email.setText(BatchActivity
				.transEmailCenterFourbitToStar(gido.getCustomerEmail()));
		tv_goods_name.setText(gido.getGoods_info());
		tv_orderID.setText(gido.getOrder_number());
		// Any exception while setting the signature image is swallowed, so the receipt still shows
		// without it.
		try {
			iv_sign.setImageBitmap(KuaishuaTools.signBitmap);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// This screen's receivers are unregistered before the disconnect broadcast, so that
		// broadcast reaches only other receivers. The local manager is disconnected directly
		// below.
		super.onDestroy();
		// 解绑定Receiver
		unregisterReceiver();
		sendBroadcast(CardInfoReceiver.Action,
				CardInfoReceiver.DISCONNECT_DEVICE);
		if (null != progressDlg) {
			progressDlg.dismiss();
		}
		try {
			if (null != gido) {
				gido.clear();
			}
			if (mBluetoothDeviceManager != null) {
				mBluetoothDeviceManager.disconnect();
				mBluetoothDeviceManager = null;
			}
			gido = null;
			signPath = null;
		} catch (Exception e) {
			// If cleanup throws, the shared signature bitmap reference is still dropped.
			KuaishuaTools.signBitmap = null;
		}
	}

	/**
	 * 注册Receiver
	 */
	private void registerReceiver() {
		// Registered once in onCreate and removed in onDestroy, so device and timer events are
		// handled even while the screen is paused.
		cardinfoReceiver = new CardInfoReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(CardInfoReceiver.Action);
		mContext.registerReceiver(cardinfoReceiver, mFilter);
		// 定时器
		timerReceiver = new TimerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(TimerReceiver.Action);
		registerReceiver(timerReceiver, filter);
	}

	/**
	 * 解绑定Receiver
	 */
	private void unregisterReceiver() {
		if (timerReceiver != null)
			unregisterReceiver(timerReceiver);
		if (cardinfoReceiver != null)
			unregisterReceiver(cardinfoReceiver);
		// The manager's discovery receiver is unregistered here as well, the same way
		// printSalesSlip does before replacing the manager.
		if (mBluetoothDeviceManager != null) {
			unregisterReceiver(mBluetoothDeviceManager.discoveryReciever);
		}
	}

	/**
	 * 处理广播接收者回传的消息（设备连接、打印及计时器）
	 * 
	 * @param msg
	 * @param ReceiverName
	 */
	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		// The Bluetooth sequence runs through these branches: DEVICE_REFRESH scans,
		// SCAN_COMPLETE_PRINT shows the list, INIT_CONTROLLER connects to the chosen device,
		// DEVICE_CONNECT_SUCCESS prints, and the print result leads to the reprint prompt.
		if (ReceiverName.equals(CardInfoReceiver.ReceiverName)) {
			if (msg.equals(CardInfoReceiver.SCAN_COMPLETE_PRINT)) {
				// The first scan result creates the device list with the discovered devices; later
				// results update that list.
				if (mBluetoothDeviceDialog == null
						&& mBluetoothDeviceManager != null) {
					mBluetoothDeviceDialog = new BluetoothDeviceDialog(
							mContext,
							mBluetoothDeviceManager.getDiscoveredDevices(), true);
				} else {
					mBluetoothDeviceDialog
							.updateDevices(mBluetoothDeviceManager
									.getDiscoveredDevices());
				}
				mBluetoothDeviceDialog.show();
			} else if (msg.equals(CardInfoReceiver.INIT_CONTROLLER)) {
				if (mBluetoothDeviceManager != null) {
					mBluetoothDeviceDialog.startConnect();
					mBluetoothDeviceManager
							.initController(new String[] { mBluetoothDeviceDialog
									.getCheckDeviceName() });
					// The chosen device is remembered, so the next printSalesSlip reconnects
					// directly without scanning.
					GlobalConfig.DEVICE_ADDRESS = mBluetoothDeviceDialog
							.getCheckDeviceName();
				}
			} else if (msg.equals(CardInfoReceiver.DEVICE_REFRESH)) {
				if (mBluetoothDeviceManager != null) {
					mBluetoothDeviceManager
							.scanDevice(CardInfoReceiver.SCAN_COMPLETE_PRINT);
				}
			} else if (msg.equals(CardInfoReceiver.CONNECT_DEVICE)) {
				if (mBluetoothDeviceManager != null) {
					mBluetoothDeviceManager.connectDevice();
				}
			} else if (msg.equals(CardInfoReceiver.CONNECT_FAILED)) {
				hideProgress();
				Toast.makeText(mContext,
						getString(R.string.device_connection_fails),
						Toast.LENGTH_SHORT).show();
				// Without a device list, a refresh starts a scan so one appears.
				if (mBluetoothDeviceDialog != null) {
					connectFailed();
				} else {
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.DEVICE_REFRESH);
				}
			} else if (msg.equals(CardInfoReceiver.DEVICE_CONNECT_SUCCESS)) {
				connectDevice(true);
			} else if (msg.equals(CardInfoReceiver.DEVICE_CONNECT_FAILED)) {
				connectDevice(false);
			} else if (msg.equals(CardInfoReceiver.DISCONNECT_DEVICE)) {
				if (mBluetoothDeviceManager != null) {
					mBluetoothDeviceManager.disconnect();
					mBluetoothDeviceManager = null;
				}
			} else if (msg.equals(CardInfoReceiver.DEVICE_PRINT_SUCCESS)) {
				// With no signature, printing runs twice. The first success prints the second copy
				// with 10 instead of 5 and clears the flag; the next success then reaches the
				// reprint prompt.
				if (SignActivity.noSign) {
					mBluetoothDeviceManager.printBitMap(10, printData);
					SignActivity.noSign = false;
				} else {
					hideProgress();
					isPrinting = false;
					rePrint();
				}
			} else if (msg.equals(CardInfoReceiver.DEVICE_PRINT_FAILED)) {
				hideProgress();
				Toast.makeText(mContext,
						getString(R.string.print_abnormal), Toast.LENGTH_SHORT)
						.show();
				isPrinting = false;
				rePrint();
			} else if (msg.equals(CardInfoReceiver.DEVICE_SKIP_PRINT)) {
				skipPrint();
			} else if (msg.equals(CardInfoReceiver.DEVICE_SCAN_DIMISS)) {
				if (mBluetoothDeviceManager != null) {
					mBluetoothDeviceManager.showProgress(false, "");
					mBluetoothDeviceManager.cancelDiscovery();
					if (mBluetoothDeviceDialog != null) {
						mBluetoothDeviceDialog.hide();
					}
				}
			} else if (msg.equals(CardInfoReceiver.FlagConnectNo)) {
				// 无需处理
			}
		} else if (ReceiverName.equals(TimerReceiver.ReceiverName)) {
			// Timer ticks carry the formatted time, which replaces the footer.
			tv_foot_time.setText(msg);
		}
	}

	/**
	 * 跳过当前打印流程，退出交易，提示：是否确定退出交易？确定：结束交易 取消：回到设备列表
	 */
	private void skipPrint() {
		mBluetoothDeviceDialog.hide();
		skipPrintDialog.showDialog();
		skipPrintDialog.setDialogContent(getString(R.string.skip_print_confirm));
		skipPrintDialog.setYesBtnText(getString(R.string.skip_print_sure));
		skipPrintDialog.setNoBtnText(getString(R.string.skip_print_cancel));
		skipPrintDialog.setYesBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 是，隐藏对话框，结束交易
				skipPrintDialog.hide();
				finishAndReturn();
			}
		});
		skipPrintDialog.setNoBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 否，隐藏对话框，重新显示设备列表
				skipPrintDialog.hide();
				mBluetoothDeviceDialog.show();
			}
		});
	}

	/**
	 * 重新打印，提示：是否要重新打印签购单？是：打印 否：结束交易
	 */
	private void rePrint() {
		confirmDialog.showDialog();
		confirmDialog.setDialogContent(getString(R.string.re_print));
		confirmDialog.setYesBtnText(getString(R.string.re_print_sure));
		confirmDialog.setNoBtnText(getString(R.string.re_print_complete));
		confirmDialog.setYesBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是，隐藏对话框，再重新打印
				confirmDialog.hide();
				// Restores the no-signature flag so a reprint again produces both copies.
				SignActivity.noSign = noSign;
				if (mBluetoothDeviceDialog != null) {
					mBluetoothDeviceDialog.startConnect();
				}
				// A live controller prints at once. Otherwise an earlier device list is shown
				// again, or printSalesSlip starts over when no list exists.
				if (mBluetoothDeviceManager.isControllerAlive()) {// 未断开连接，直接重新打印
					connectDevice(true);
				} else {
					if (mBluetoothDeviceDialog != null) {// 曾经扫描过设备
						mBluetoothDeviceDialog.show();
					} else {// 未曾扫描设备，开始自动扫描设备
						printSalesSlip();
					}
				}
			}
		});
		confirmDialog.setNoBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 否，隐藏对话框，结束交易
				confirmDialog.hide();
				finishAndReturn();
			}
		});
	}

	/**
	 * Sign上传AsyncTask
	 *
	 */
	private class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.setMessage("签购单上传中......");
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			File f = null;
			String str, path, strfullname;
			String smallname;
			int i = 0;
			File[] ff = null;
			boolean blUpLoadSuccess = false;
			String errorstring = null;

			path = "/data/data/com.dalvonor.kuaishua/signphoto/";
			f = new File(path);
			// A missing directory yields the literal "error" text as the toast.
			if (!f.exists()) {
				errorstring = "error";
			} else {
				ff = f.listFiles();
				if (ff == null || ff.length < 1) {
					LogCat.e("......1234.......", "上传失败：文件列表为空");
					errorstring = getString(R.string.upload_list_fail);
				} else {
					try {
						for (i = 0; i < ff.length; i++) {

							// For each regular file: upload it, look up its record by the name
							// without ".zip" (for example "abc.zip" becomes "abc"), and send M018
							// only when the record has a reference number. One "00" reply is
							// enough for overall success; the other failures are only logged.
							if (ff[i].isFile()) {
								smallname = ff[i].getName();
								strfullname = path + smallname;
								str = KuaishuaTools.uploadFile(strfullname,
										smallname);
								LogCat.e("......1234.......", "上传str= "
										+ str + " strfullname= " + strfullname);
								if (str != null && str.length() > 0
										&& !str.equals("ERROR")) {
									if (str.contains(UPLOAD_FILE_RESPONE_SUCESS_FLAG)) {
										// This local record shadows the field; a null record or
										// null reply throws and ends in the catch below.
										GoodsInfoDataObject gido = GoodsInfoDBManager
												.getGoodsInfoBySignPath(smallname
														.replace(".zip", ""));
										if (!TextUtils.isEmpty(gido
												.getReference_number())) {
											RequestM018 request = InitRequest
													.initM018(gido, str);
											ServiceM018 servic = new ServiceM018(
													request);
											ResponseM018 response = servic
													.handle();

											// 查询结果是否成功
											if (response.getResponseCode().equals(
													"00")) {
												blUpLoadSuccess = true;
												// 蓝牙打印方式下保留文件，不删除
												if (GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE != GlobalConfig.CURRENT_BRUSHTYPE) {
													ff[i].delete();
												}
												LogCat.e(
														"......1234.......",
														"上传成功");
											} else {
												LogCat.e(
														"......1234.......",
														"上传失败：response.getResponseCode()："
																+ response
																		.getResponseCode());
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// An exception stops the loop and reports failure, even if earlier files
						// already succeeded.
						LogCat.e("......1234.......", "上传失败：e：" + e);
						errorstring = getString(R.string.upload_fail);
					}
				}
			}
			// No error and at least one confirmed file gives null. No error and none confirmed
			// gives the generic failure text.
			if (errorstring == null) {
				if (blUpLoadSuccess) {
					return null;
				} else {
					LogCat.e("......1234.......",
							"上传失败：blUpLoadSuccess = false");
					return getString(R.string.upload_fail);
				}
			} else {
				return errorstring;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// In Bluetooth mode five the progress dialog stays up into printing; printSalesSlip
			// hides it only when it has to show a device list.
			if (GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE != GlobalConfig.CURRENT_BRUSHTYPE) {
				progressDlg.hide();
			}
			if (result == null) {
				if (GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE == GlobalConfig.CURRENT_BRUSHTYPE) {
					printSalesSlip();
				} else {
					finishAndReturn();
				}
			} else {
				hideProgress();
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected boolean checkIllegalReEntry() {
		LogCat.e(LOG_TAG + "_checkIllegalReEntry()", "isHomePressed = "
				+ IApplication.getHomeKeyPressed());
		if (super.checkIllegalReEntry()) {
			return true;
		}
		GoodsInfoDataObject tmpGido = GoodsInfoDBManager.getLastGoodsInfo(1)
				.get(0);
		if (tmpGido != null) {
			boolean bIllegal = ((tmpGido.getOrder_status().equals("01")
					|| ((tmpGido.getOrder_status().equals("02") && (tmpGido
							.getSign_status().equals("0"))))) ? false : true);
			LogCat.e(LOG_TAG + "_checkIllegalReEntry()",
					"OrderStatus = " + tmpGido.getOrder_status());
			LogCat.e(LOG_TAG + "_checkIllegalReEntry()",
					"SignStatus = " + tmpGido.getSign_status());
			return bIllegal;
		}
		return true;
	}

	/**
	 * Sends msg as the "msg" extra under the given action. CardInfoReceiver actions sent this way
	 * come back to ReceiveResult through this screen's own receiver.
	 */
	private void sendBroadcast(String Action, String msg) {
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}

	/**
	 * 连接设备后续操作
	 */
	private void connectDevice(boolean flag) {
		try {
			if (flag) {
				if (mBluetoothDeviceDialog != null) {
					mBluetoothDeviceDialog.endConnect();
				}
				try {
					if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE
							&& DeviceType.ME31 != mBluetoothDeviceManager
									.getPid()) {
						connectFailed();
						return;
					}
				} catch (Exception e) {
				}
				if (mBluetoothDeviceDialog != null) {
					mBluetoothDeviceDialog.hide();
				}
				if (PrinterStatus.NORMAL == mBluetoothDeviceManager.getPrinterStatus()) {
					isPrinting = true;
					mBluetoothDeviceManager.printBitMap(5, printData);
				} else {
					hideProgress();
					PrinterStatus status = mBluetoothDeviceManager.getPrinterStatus();
					String toast_String;
					if (PrinterStatus.OUTOF_PAPER == status) {
						toast_String = getString(R.string.pos_outof_paper);
					} else if (PrinterStatus.BUSY == status) {
						toast_String = getString(R.string.pos_busy);
					} else if (PrinterStatus.FLASH_READWRITE_ERROR == status) {
						toast_String = getString(R.string.pos_flash_readwrite_error);
					} else if (PrinterStatus.HEAT_LIMITED == status) {
						toast_String = getString(R.string.pos_heat_limited);
					} else {
						toast_String = getString(R.string.device_unsupport_print);
					}
					Toast.makeText(mContext, toast_String, Toast.LENGTH_SHORT)
							.show();
					if (mBluetoothDeviceDialog == null
							|| !mBluetoothDeviceDialog.isShowing()) {
						sendBroadcast(CardInfoReceiver.Action,
								CardInfoReceiver.DEVICE_REFRESH);
					}
				}
			} else {
				connectFailed();
			}
			if (mBluetoothDeviceDialog != null) {
				mBluetoothDeviceDialog.startConnect();
			}
		} catch (Exception e) {
			LogCat.e(LOG_TAG, e.getMessage());
			hideProgress();
			if (mBluetoothDeviceDialog != null
					&& !mBluetoothDeviceDialog.isShowing()) {
				mBluetoothDeviceDialog.show();
			}
		}
	}

	/**
	 * 连接失败提示
	 */
	private void connectFailed() {
		hideProgress();
		Toast.makeText(mContext, getString(R.string.re_print),
				Toast.LENGTH_SHORT).show();
		if (mBluetoothDeviceDialog != null) {
			mBluetoothDeviceDialog.endConnect();
			mBluetoothDeviceDialog.setTitle(getString(R.string.useless_connect));
		}
		mBluetoothDeviceManager.disconnect();
		if (mBluetoothDeviceDialog == null || !mBluetoothDeviceDialog.isShowing()) {
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DEVICE_REFRESH);
		}
	}

	@Override
	protected void onHomeKeyPress() {
		sendBroadcast(CardInfoReceiver.Action,
				CardInfoReceiver.DEVICE_SCAN_DIMISS);
		// 等待500毫秒，让取消扫描设备循环结束
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		super.onHomeKeyPress();
		if (IApplication.getSharePreferences().getString("thirdapk", "")
				.equals("thirdapk")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						if (isPrinting) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
						} else {
							break;
						}
					}
					IApplication.getApplication().AppExit();
				}
			}).start();
		}
	}
}
