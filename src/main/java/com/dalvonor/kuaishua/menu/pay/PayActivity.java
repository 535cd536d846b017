/*
 * Runs a card-payment screen hosted in a parent ActivityGroup. The user enters an amount, or in
 * refund mode a reference and authorisation number, or in order-query mode an order number; the
 * form is then locked and a card panel takes over, driven by reader status and card data arriving
 * as broadcasts on the CardInfoReceiver action. Each card-data handler fills the shared gido
 * record and gets a PIN from an in-app dialog, from the reader, or through a delayed PIN_INPUT
 * broadcast; infoAsyncTask then looks up the holder's phone and e-mail. Next is pressed twice:
 * first completeInputData and refreshBtnClick prepare the swipe, then startCallActivity validates,
 * saves gido to the goods database and opens NewCallActivity. In third-party mode (the "thirdapk"
 * preference) the form is prefilled from preferences, and merchant settings, an update check and
 * an order upload run first; static counters, shared preferences and GlobalConfig fields carry
 * state between instances and screens.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.GoodsFilter;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.app.SecurityEditText;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.reader.IIIreader.BrushIIISDKManager;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.CompleteReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.service.ServiceM031;
import com.dalvonor.kuaishua.service.ServiceM033;
import com.dalvonor.kuaishua.service.ServiceM049;
import com.dalvonor.kuaishua.service.ServiceM051;
import com.dalvonor.kuaishua.service.ServiceM064;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM031;
import com.dalvonor.kuaishua.service.request.RequestM033;
import com.dalvonor.kuaishua.service.request.RequestM049;
import com.dalvonor.kuaishua.service.request.RequestM051;
import com.dalvonor.kuaishua.service.request.RequestM064;
import com.dalvonor.kuaishua.service.response.ResponseM031;
import com.dalvonor.kuaishua.service.response.ResponseM033;
import com.dalvonor.kuaishua.service.response.ResponseM049;
import com.dalvonor.kuaishua.service.response.ResponseM051;
import com.dalvonor.kuaishua.service.response.ResponseM064;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;
import com.dalvonor.kuaishua.tools.DialogHelper;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;
import com.dalvonor.kuaishua.tools.UpdateManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payment interface.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,
		ReceiverCallBack, SoftInputView.OnKeyboardListener, Panel.OnMenuListener {

	private static final String LOG_TAG = PayActivity.class.getSimpleName();

	/**
	 * Shown only in pay mode when the goods database holds earlier pay records; pressing it
	 * refills the form from the most recent one.
	 */
	private ImageButton ibtn_import;

	/**
	 * Displays the amount as "￥" followed by a two-decimal figure; its input filter rewrites the
	 * whole text through payHandler instead of letting typed characters in directly.
	 */
	private EditText et_money;

	private EditText et_phonenumber;

	private EditText et_orders;

	private EditText et_goodsinfo;

	private EditText et_reference_number;

	private EditText et_authorize_number;

	private Button btn_next;

	private Button btn_return;

	/**
	 * Hosting ActivityGroup. The title bar, the Next and Return buttons, the footer and the menu
	 * panel are looked up in its layout, not in this activity's own layout.
	 */
	private ActivityGroup parent;

	private Activity mContext;

	private TextView tv_title;

	private GoodsInfoDataObject gido = new GoodsInfoDataObject();

	private CompleteReceiver completeReceiver;

	private CardInfoReceiver cardinfoReceiver;

	private boolean debug = true;

	/**
	 * String resource id of the screen title, which also selects the mode: title_pay,
	 * title_returns or title_oqspay. It is read from the "title" intent extra, with title_first as
	 * the default.
	 */
	private int viewtype = 0;

	private ErrorDialog errordlg;

	private RelativeLayout rl_pay;

	private SharedPreferences sharedPreferences;

	private ProgressDialog progressDlg;

	private RequestM031 requestM031;

	private ServiceM031 serviceM031;

	private ResponseM031 responseM031;

	private RequestM051 requestM051;

	private ServiceM051 serviceM051;

	private CardInfoView cardinfoView;

	private View rl_cardinfo_new;

	private RelativeLayout rl_foot;

	private RelativeLayout rl_soft;

	private Panel panel = null;

	private SoftInputView softInputView;

	private View rl_softinput;

	/**
	 * Written by OQSTask or PEOQSTask on their worker thread and read in their onPostExecute to
	 * decide whether to jump straight to NewCallActivity.
	 */
	private boolean exsitDDPOrder = false;

	private OQSTask oqsTask;

	private PEOQSTask peoqsTask;

	/**
	 * Failure text produced by the order-query tasks and shown in the error dialog from their
	 * onPostExecute.
	 */
	private String oqsMsg;

	/**
	 * Static gate for userSettingAsyncTask. initThirdApkInfo increments it and starts the task
	 * only when it reaches 1, and the task's constructor increments it again; nothing here
	 * decrements it, so the settings request runs at most once per process. Example: the first
	 * call takes it from 0 to 1, the task starts and its constructor makes it 2; later calls see
	 * 3, 4 and so on, and start nothing.
	 */
	public static int mInNo = 0;// limit OU asyscTask ,do only one once.

	/**
	 * Same gate for UploadOrderInfoAsyncTask when it is started through uploadOrderInfo.
	 * completeInputData starts that task without checking the counter, but the task's constructor
	 * still increments it.
	 */
	public static int mInNoOU = 0;// limit OU asyscTask ,do only one once.

	/**  swipe card amount */
	public static String amount = "0.0";

	/**
	 * Set by onHomeKeyPress and cleared at the end of onResume, so a Bluetooth reader is restarted
	 * only on the first resume after the home key.
	 */
	public static boolean homeKeyPress = false;

	/**
	 * Created during field initialisation on the UI thread, so text updates sent through
	 * sendMessage run later on that thread. The money filter relies on this: it rewrites et_money
	 * after the filter has returned, not from inside the filter.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);
		}

		// Message what 0 carries the phone text to display, which may be masked; what 1 carries a
		// bare amount string, which is shown with the "￥" prefix.
		private void dialogManagerReciveMessage(Message msg) {
			switch (msg.what) {
			case 0:
				et_phonenumber.setText((String) msg.obj);
				et_phonenumber.setSelection(et_phonenumber.getText().toString()
						.length());

				break;

			// An empty amount becomes "0.00". The result of KuaishuaTools.filterMoney is then
			// prefixed with "￥", and the cursor moves to the end so the next typed digit lands
			// after it.
			case 1:
				String money = (String) msg.obj;
				if (money.length() == 0) {
					money = "0.00";
				}
				money = KuaishuaTools.filterMoney(money);
				et_money.setText("￥" + money);
				et_money.setSelection(et_money.getText().toString().length());
				break;
			}
		}
	};

	/**
	 * Setting TYPE_NULL keeps the system input method from opening on these fields, so digits come
	 * only from the in-app SoftInputView that showKeyboard opens.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			showKeyboard(v);
			// 将光标移动到最后一个字符后面
			if (v == et_money) {
				et_money.setSelection(et_money.getText().toString().length());
			} else if (v == et_phonenumber) {
				et_phonenumber.setSelection(et_phonenumber.getText().toString()
						.length());
			}

		}
	};

	/**
	 * Does the same as the click listener, but on focus gain, so moving focus into the amount,
	 * phone, reference or authorisation field also opens the in-app keyboard. Losing focus only
	 * resets the input type.
	 */
	View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			if (hasFocus) {
				showKeyboard(v);
				// 将光标移动到最后一个字符后面
				if (v == et_money) {
					et_money.setSelection(et_money.getText().toString()
							.length());
				} else if (v == et_phonenumber) {
					et_phonenumber.setSelection(et_phonenumber.getText()
							.toString().length());
				}
			}
		}
	};

	/**
	 * The order and goods fields use the system keyboard, so clicking them closes the in-app
	 * keyboard and the menu panel.
	 */
	View.OnClickListener hideKeyboardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideKeyboard();
			panel.setOpen(false, false);
		}
	};

	/**
	 * hideKeyboard runs on both focus gain and focus loss; the panel is closed only when one of
	 * these fields gains focus.
	 */
	View.OnFocusChangeListener hideKeyboardFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			hideKeyboard();
			if (hasFocus) {
				panel.setOpen(false, false);
			}
		}
	};

	/**
	 * After moving focus or hiding the keyboard, returning false leaves the default handling of
	 * the editor action in place.
	 */
	TextView.OnEditorActionListener etOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (v == et_orders) {// switch the focus to next field.
				et_goodsinfo.requestFocus();
			} else {// hide the keyboard.
				hideSoftInput();
			}
			return false;
		}
	};

	/** Update version Flag */
	private boolean flagVersionDownload = false;

	/**  Application update callback */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		// Receives the download percentage. The dialog's maximum is 100, so the value maps
		// directly onto the bar.
		public void downloadProgressChanged(int progress) {
			if ((updateProgressDialog != null)
					&& (updateProgressDialog.isShowing()))
				updateProgressDialog.setProgress(progress);
		}

		// On success, updateMan.update() takes over. On failure, a dialog lets the user retry the
		// download or cancel.
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

			if ((updateProgressDialog != null)
					&& (updateProgressDialog.isShowing()))
				updateProgressDialog.dismiss();

			if (sucess) {
				updateMan.update();
			} else {

				DialogHelper.Confirm(PayActivity.this, "错误", "下载失败", "重新下载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateMan.downloadPackage();
							}
						}, "取消", null);
			}
		}

		public void downloadCanceled() {
			Log.i("APPUPDATE", "downloadCanceled");
		}

		// When an update exists, flagVersionDownload is raised; userSettingAsyncTask's
		// onPostExecute and onResume both check this flag before continuing. Confirming shows a
		// horizontal progress dialog and starts the download. Cancelling clears the flag and runs
		// completeInputData and uploadOrderInfo right here, so the form still advances.
		public void checkUpdateCompleted(Boolean hasUpdate, float updateInfo) {
			if (hasUpdate) {
				flagVersionDownload = true;

				DialogHelper
						.Confirm(
								PayActivity.this,
								"发现新版本",
								"为了给您提供更优质的移动服务，"
										+ " 请及时更新版本， "
										+ "建议在wifi或者3G网络下进行更新",
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										updateProgressDialog = new ProgressDialog(
												PayActivity.this);
										updateProgressDialog.setMessage("正在下载");
										updateProgressDialog
												.setIndeterminate(false);
										updateProgressDialog
												.setCancelable(false);

										updateProgressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										updateProgressDialog.setMax(100);
										updateProgressDialog.setProgress(0);

										updateProgressDialog.show();

										updateMan.downloadPackage();
									}
								}, "取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// flag force upload status to false
										flagVersionDownload = false;
										completeInputData();
										uploadOrderInfo();

									}
								});

			} else {
				// No update was found, so the flag does not hold back the continuation in
				// userSettingAsyncTask.
				flagVersionDownload = false;
			}
		}

	};

	/**
	 * The order of steps matters. parent must be set before initView, which reads header views
	 * from it. viewtype must be read before initView, which passes it to CardInfoView. initVars
	 * assigns sharedPreferences, which the third-party check below reads. getParent must return an
	 * ActivityGroup, or the cast fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		IApplication.getApplication().addActivity(this);
		mContext = this;
		parent = (ActivityGroup) this.getParent();
		LogCat.e(LOG_TAG + "_onCreate()", "PARENT = " + parent);
		viewtype = this.getIntent().getIntExtra("title",
				R.string.title_first);
		initView();
		initListener();
		initVars();

		// With the encrypting keyboard reader, the refresh button is relabelled "刷卡" (swipe card).
		if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			cardinfoView.setBtnRefreshTitle("刷卡");
		}

		// Third-party mode. updateMan is created only here, before initThirdApkInfo, because the
		// settings task started from there calls checkAndUpdateVersion. The reader state shown for
		// the encrypting keyboard comes from the static BrushIIISDKManager.isPlugged flag.
		if (sharedPreferences.getString("thirdapk", "").equals(
				"thirdapk")) {
			updateMan = new UpdateManager(this, appUpdateCb);
			initThirdApkInfo(getIntent().getExtras());
			if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
				if (BrushIIISDKManager.isPlugged) {
					cardinfoView.refreshCardImage(true);
					cardinfoView.refreshCardInfo(getString(R.string.flag_connect));
					cardinfoView.showBtnRefresh(true);
				} else {
					cardinfoView.refreshCardImage(false);
					cardinfoView.refreshCardInfo(getString(R.string.flag_connect_no));
					cardinfoView.showBtnRefresh(false);
				}
			}
		}
	}

	/**
	 * Fills the form with the order data handed over by a third-party caller.
	 */
	private void initThirdApkInfo(Bundle extras) {
		// Nothing is filled when the intent carries no extras, even though the values are read
		// from shared preferences rather than from the extras.
		if (extras != null) {
			// orderAmt is treated as a plain digit string and split by createMoneyText. Example:
			// "12345" is passed to filterMoney as "123.45" and displayed with the ￥ prefix.
			String thirdMoney = sharedPreferences.getString("orderAmt", "");
			String money = createMoneyText(thirdMoney);
			if (money.length() == 0) {
				money = "0.00";
			}
			money = KuaishuaTools.filterMoney(money);
			et_money.setText("￥" + money);
			et_money.setSelection(et_money.getText().toString().length());
			et_phonenumber.setText(sharedPreferences.getString("mobile", ""));
			et_orders.setText(sharedPreferences.getString("orderId", ""));
			et_goodsinfo.setText(sharedPreferences.getString("productName", ""));
			LogCat.e(LOG_TAG + "_initThirdApkInfo()", "product_name = "
					+ sharedPreferences.getString("productName", ""));
			cardinfoView.getTv_payerid().setText(
					sharedPreferences.getString("id", ""));
			cardinfoView.getTv_payername().setText(
					sharedPreferences.getString("holderName", ""));
			// The payer ID and name are also kept on gido, so that userSettingAsyncTask can put
			// them back on the panel after updateDDPView.
			gido.setCustomerPapersID(sharedPreferences.getString("id", ""));// id
			gido.setCustomerName(sharedPreferences.getString("holderName", ""));// holderName
			// requestId
			gido.setDDPRequestId(sharedPreferences.getString("requestId", ""));
			mInNo++;
			if (mInNo == 1) {
				new userSettingAsyncTask().execute();
			}
		}
	}

	/**
	 * Uploads only in third-party mode and only for urlType M003 or M004; through this path
	 * mInNoOU allows at most one upload per process.
	 */
	private void uploadOrderInfo() {
		if (sharedPreferences.getString("thirdapk", "").equals(
				"thirdapk")) {
			if (sharedPreferences.getString("urlType", "").equals("M003")
					|| sharedPreferences.getString("urlType", "").equals(
							"M004")) {
				mInNoOU++;
				if (mInNoOU == 1) {
					new UploadOrderInfoAsyncTask().execute();
				}
			}
		}
	}

	/**
	 * Runs on the userSettingAsyncTask worker thread. A response code of "00" copies each
	 * "1"-or-not flag into IApplication, stores reader firmware and app version data in
	 * GlobalConfig, starts the update check and returns null. Any other code returns the error
	 * code when it begins with the error prefix, and the server message otherwise.
	 */
	private String userSettingResult() {
		serviceM051 = new ServiceM051(requestM051);
		responseM051 = serviceM051.handle();
		LogCat.e("*****responseM051*****", responseM051.getErrorCode() + "");
		if ("00".equals(responseM051.getResponseCode())) {
			if ("1".equals(responseM051.getDdp())) {
				IApplication.setSupportDDPMerchant(true);
			} else {
				IApplication.setSupportDDPMerchant(false);
			}
			if ("1".equals(responseM051.getOrderOqs())) {
				IApplication.setSupportOQSMerchant(true);
			} else {
				IApplication.setSupportOQSMerchant(false);
			}
			if ("1".equals(responseM051.getOrderManual())) {
				IApplication.setSupportOrderManual(true);
			} else {
				IApplication.setSupportOrderManual(false);
			}
			if ("1".equals(responseM051.getOrderUrl())) {
				IApplication.setSupportOrderUrl(true);
			} else {
				IApplication.setSupportOrderUrl(false);
			}
			// The cloud flag also changes the stored permission of user "001": to "2" when the
			// flag is on (only in third-party mode), and to "0" whenever it is off.
			if ("1".equals(responseM051.getCloud())) {
				IApplication.setSupportCloud(true);
				LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "Cloud is true, Set 001 to ATM");
				if (sharedPreferences
						.getString("thirdapk", "").equals(
								"thirdapk")) {
					UserInfoDBManager.changePermissionByUserName("001", "2");
				}
			} else {
				IApplication.setSupportCloud(false);
				LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "Cloud is false, Set 001 to SYSTEM");
				UserInfoDBManager.changePermissionByUserName("001", "0");
			}

			// firmware updates of the swipers
			HashMap<String, List<String>> brushListMap = responseM051.getBrushListMap();
			// Each map entry is a list whose element 0 is the version and element 1 the download
			// URL. Keys "4" and "5" select the two reader types; a missing key leaves the earlier
			// GlobalConfig values untouched.
			if (brushListMap !=null) {
				List<String> brushList_t4 = brushListMap.get("4");
				List<String> brushList_t5 = brushListMap.get("5");
				if (brushList_t4 != null) {
					GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T4 = brushList_t4
							.get(0);
					GlobalConfig.FIRMWARE_DOWNLOAD_URL_T4 = brushList_t4.get(1);
					LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "version_t4 = "
							+ GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T4);
					LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "URL_t4 = "
							+ GlobalConfig.FIRMWARE_DOWNLOAD_URL_T4);
				}
				if (brushList_t5 != null) {
					GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T5 = brushList_t5
							.get(0);
					GlobalConfig.FIRMWARE_DOWNLOAD_URL_T5 = brushList_t5.get(1);
					LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "version_t5 = "
							+ GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T5);
					LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()", "URL_t5 = "
							+ GlobalConfig.FIRMWARE_DOWNLOAD_URL_T5);
				}
			}

			// app  verison  and url
			HashMap<String, List<String>> appUpdateListMap = responseM051
					.getVersionListMap();
			// The "Android" entry has the same version-then-URL layout. The update check runs
			// whenever the map exists, even if that key is missing, and it uses the updateMan
			// created in onCreate.
			if (appUpdateListMap != null) {
				List<String> appUpdate = appUpdateListMap.get("Android");
				if (appUpdate != null) {
					GlobalConfig.SERVER_APPVERSION = appUpdate.get(0);
					GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL = appUpdate
							.get(1);
					Log.i("APPUPDATE", "SERVER_APPVERSION is "
							+ GlobalConfig.SERVER_APPVERSION);
					Log.i("APPUPDATE", "AUTO_UPDATE_VERSION_DOWNLOAD_URL is "
							+ GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL);
				}

				checkAndUpdateVersion();
			}
			// null signals success; the task's onPostExecute shows a dialog only for a non-empty
			// result.
			return null;

		} else if (responseM051.getErrorCode().indexOf("error_prefix_99bill_") == 0) {
			return responseM051.getErrorCode();
		} else {
			return responseM051.getResponseMsg();
		}
	}

	private void checkAndUpdateVersion() {
			updateMan.checkUpdate();
	};

	/**
	 * On Pause the view
	 */
	@Override
	protected void onPause() {
		// Clears any typed soft PIN, closes its dialog and wipes the PIN on gido, so a PIN entered
		// earlier is not kept once the screen is paused.
		super.onPause();
		if (editSoftPassword != null) {
			editSoftPassword.clearPass();
			editSoftPassword.hideKeyboard();
		}
		if (softPasswordDialog != null) {
			softPasswordDialog.dismiss();
		}
		if (gido != null) {
			gido.setPin("");
		}
	}

	/** 
	 * On Resuming setting
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the payment flow that an update prompt held back; the flag set in
		// checkUpdateCompleted is used once here and then cleared.
		if (flagVersionDownload) {
			flagVersionDownload = false;
			completeInputData();
			uploadOrderInfo();
		}

		// Bluetooth swipers restart swiping when coming back after the home key was pressed.
		if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
				|| GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {

			// After the home key, onHomeKeyPress reset the Bluetooth reader. This branch skips any
			// firmware upgrade and resets the reader into swiping. 200 ms later it marks the
			// reader connected and clears the card panel for a fresh swipe.
			if (homeKeyPress) {
				GlobalConfig.FIRMWARE_SKIP_UPGRADING = true;
				//  reset
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DEVICE_RESET_AND_SWIPE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						sendBroadcast(CardInfoReceiver.Action,
								CardInfoReceiver.FlagConnect);
						refreshBtnClick();
					}
				}, 200);
			}

		}

		homeKeyPress = false;
	}

	/** 
	 * Reinitializes the form for the new intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is needed so that the following getIntent calls read the new extras. Because
		// the instance is reused, the title, every field, the card panel mode and the third-party
		// prefill are reset here instead of in onCreate.
		setIntent(intent);
		viewtype = this.getIntent().getIntExtra("title",
				R.string.title_first);
		tv_title.setText(viewtype);
		showEditView();
		et_money.setText("");
		et_phonenumber.setText("");
		et_goodsinfo.setText("");
		et_orders.setText("");
		et_reference_number.setText("");
		et_authorize_number.setText("");
		cardinfoView.initViewType(viewtype);
		hideKeyboard();
		if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			cardinfoView.setBtnRefreshTitle("刷卡");
		}
		if (sharedPreferences.getString("thirdapk", "").equals(
				"thirdapk")) {
			initThirdApkInfo(getIntent().getExtras());
			if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
				if (BrushIIISDKManager.isPlugged) {
					cardinfoView.refreshCardImage(true);
					cardinfoView.refreshCardInfo(getString(R.string.flag_connect));
					cardinfoView.showBtnRefresh(true);
				} else {
					cardinfoView.refreshCardImage(false);
					cardinfoView.refreshCardInfo(getString(R.string.flag_connect_no));
					cardinfoView.showBtnRefresh(false);
				}
			}
		}
	}

	@Override
	public void initView() {
		// Title, buttons and footer belong to the parent's layout, so the text and visibility set
		// here are shared with the group's other screens.
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		rl_foot = (RelativeLayout) parent.findViewById(R.id.rl_foot);
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
		ibtn_import = (ImageButton) findViewById(R.id.ibtn_import);
		et_money = (EditText) findViewById(R.id.et_money);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_orders = (EditText) findViewById(R.id.et_orders);
		et_goodsinfo = (EditText) findViewById(R.id.et_goodsinfo);
		et_reference_number = (EditText) findViewById(R.id.et_reference_code);
		et_authorize_number = (EditText) findViewById(R.id.et_authorize_code);
		btn_return.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		errordlg = new ErrorDialog(this);
		// =============================================================================
		rl_cardinfo_new = View.inflate(mContext, R.layout.cardinfo, null);
		// The card panel is a separately inflated layout managed by CardInfoView and added on top
		// of the form. It starts GONE further down, and its visibility is the switch between the
		// entry stage and the card stage that nextBtnClick, returnClick and the card handlers
		// test.
		cardinfoView = new CardInfoView(mContext, rl_cardinfo_new, viewtype);
		rl_pay.addView(rl_cardinfo_new);

		// soft keyboard integration of
		rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
		// The in-app numeric keyboard is added under the form, and this activity is registered as
		// its keyboard listener.
		rl_softinput = View.inflate(mContext, R.layout.keyboard, null);
		softInputView = new SoftInputView(mContext, rl_softinput);
		softInputView.setOnKeyboardListener(this);
		ViewGroup.LayoutParams softLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, softLayoutParams);
		/**
		 * 支付密码输入框
		 */
		editSoftPassword = new SecurityEditText(this);
		// Soft PIN field for the password dialog. It accepts at most six characters, enforced
		// again by the LengthFilter below, and uses TYPE_NULL so that only its own board enters
		// digits.
		editSoftPassword.setMaxLength(6);
		editSoftPassword.setInputType(InputType.TYPE_NULL);
		editSoftPassword
				.setBoardChangedListener(new SecurityEditText.BoardChangedListener() {
					@Override
					public void isChanged(
							SecurityEditText editSoftPassword,
							boolean isNumberChanged) {
						if (!isNumberChanged && softPasswordDialog != null
								&& editSoftPassword.getText().toString().length() == 6 || editSoftPassword.getText().toString().length() == 0) {
							softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
					}
				});
		editSoftPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogCat.e(LOG_TAG + "_editSoftPassword_afterTextChanged", "s = " + s);
				// The dialog's OK button is enabled at exactly six characters or at zero. Example:
				// after three digits it is disabled; after the sixth it is enabled.
				if (s != null && (s.toString().length() == 6 || s.toString().length() == 0)) {
					if (softPasswordDialog != null) {
						softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					}
				} else {
					if (softPasswordDialog != null) {
						softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			}
		});
		editSoftPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editSoftPassword.getMaxLength()) });
		rl_cardinfo_new.setVisibility(View.GONE);
		// =============================================================================
		
		panel = (Panel) parent.findViewById(R.id.panel);
		// Panel menu events come back to this activity. showEditView then sets up the fields for
		// the initial mode.
		panel.setOnMenuListener(this);
		showEditView();
	}

	/**
	 * show keyboard
	 * @param v
	 */
	private void showKeyboard(View v) {
		// Closes the system keyboard and the menu panel before opening the in-app keyboard, and
		// hides the footer while it is open.
		hideSoftInput();
		panel.setOpen(false, false);
		softInputView.showKeyboard(v);
		rl_foot.setVisibility(View.GONE);

	}

	/**
	 * hide keyboard
	 */
	private void hideKeyboard() {
		softInputView.hideKeyboard();
		// In third-party mode the footer stays hidden even after the keyboard closes.
		if (!IApplication.getSharePreferences()
				.getString("thirdapk", "")
				.equals("thirdapk")) {
			rl_foot.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * show edit view
	 */
	private void showEditView() {
		// The phone field is always hidden here. Pay and refund modes show the amount; order-query
		// mode hides it again in showOQSPayView.
		et_money.setVisibility(View.VISIBLE);
		et_phonenumber.setVisibility(View.GONE);
		if (viewtype == R.string.title_pay) {
			showPayView();
			// In pay mode the import button is shown only if the goods database has pay records.
			if (GoodsInfoDBManager.getPayCount() > 0) {
				ibtn_import.setVisibility(View.VISIBLE);
			}
		} else if (viewtype == R.string.title_returns) {
			showReturnsView();
			ibtn_import.setVisibility(View.GONE);
		} else if (viewtype == R.string.title_oqspay) {
			showOQSPayView();
			ibtn_import.setVisibility(View.GONE);
		}
		// Ends with the card panel hidden and the form enabled, which is the entry stage.
		hideCardInfoView();
	}

	/**
	 * hide edit view
	 */
	private void hideEditView() {
		et_money.setVisibility(View.GONE);
		et_phonenumber.setVisibility(View.GONE);

		if (viewtype == R.string.title_pay) {
			hidePayView();
		} else if (viewtype == R.string.title_returns) {
			hideReturnsView();
		} else if (viewtype == R.string.title_oqspay) {
			hideOQSPayView();
		}
	}

	/* 
	 * 检测返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so no key reaches the default handling. Back closes the in-app
		// keyboard if it is showing, and otherwise goes through returnClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (softInputView.isShown()) {
				hideKeyboard();
			} else {
				returnClick();
			}
		}
		return true;
	}

	/**
	 * 事件观察者
	 */
	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		ibtn_import.setOnClickListener(this);
		// The amount, phone, reference and authorisation fields open the in-app keyboard on a
		// click or on focus.
		et_money.setOnFocusChangeListener(editFocusChangeListener);
		et_money.setOnClickListener(editClickListener);
		et_phonenumber.setOnFocusChangeListener(editFocusChangeListener);
		et_phonenumber.setOnClickListener(editClickListener);
		et_reference_number.setOnFocusChangeListener(editFocusChangeListener);
		et_reference_number.setOnClickListener(editClickListener);
		et_authorize_number.setOnFocusChangeListener(editFocusChangeListener);
		et_authorize_number.setOnClickListener(editClickListener);

		// when the following edit box on focus, hideKeyboard
		et_orders.setOnFocusChangeListener(hideKeyboardFocusChangeListener);
		et_orders.setOnClickListener(hideKeyboardClickListener);
		et_goodsinfo.setOnFocusChangeListener(hideKeyboardFocusChangeListener);
		et_goodsinfo.setOnClickListener(hideKeyboardClickListener);

		// set on EditorActionListener.
		et_orders.setOnEditorActionListener(etOnEditorActionListener);
		et_goodsinfo.setOnEditorActionListener(etOnEditorActionListener);

		// sync touch event for setting the cursor to the tail.
		et_money.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down, an empty amount becomes ￥0.00, which gives the filter below a
				// known starting text, and the cursor moves to the end. Returning false lets
				// normal touch handling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (et_money.getText().length() == 0) {
						et_money.setText("￥0.00");

					}
					// 将光标移动到最后一个字符后面
					et_money.setSelection(et_money.getText().toString()
							.length());
				}
				return false;
			}
		});
		et_phonenumber.addTextChangedListener(phoneNumeberTextWatch);
		// Money filter. It usually does not let the edit apply as typed: it computes the new
		// amount from the old text and the typed character, sends it to payHandler to replace the
		// whole text, and returns an empty string so the keystroke itself is dropped. Digits shift
		// in from the right and the two decimals stay fixed.
		et_money.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String filtered = "";
				try {
					int endsel = et_money.getSelectionEnd();
					int startsel = et_money.getSelectionStart();
					String changenumber = "";
					String newstr = source.toString();
					String old = dest.toString();
					// if you want to select a string and delete it, the parament of endsel will not same with startsel.
					if (endsel != startsel) {
						// A selection was replaced or deleted. As many characters as were selected
						// are dropped from the end of the old text, not at the selection; the rest
						// is reduced to digits and reformatted. Example: selecting all six
						// characters of ￥53.72 leaves an empty string, which payHandler shows as
						// ￥0.00.
						int len = Math.abs(endsel - startsel);
						old = old.substring(0, old.length() - len).replace(
								"￥", "").replace(".", "");
						changenumber = createMoneyText(old);
						sendMessage(1, changenumber);

					} else {
						// Deletion of a single character.
						if (newstr.length() == 0)// delete
						{
							// From ￥0.00 or ￥0.0x, the deleted character is replaced by "0"
							// instead of being removed. Example: deleting the 5 of ￥0.05 leaves
							// ￥0.00.
							if (old.equals("￥0.00")) {
								return "0";
							} else if (old.startsWith("￥0.0")) {
								return "0";
							} else if (old.startsWith("￥0.")) {
								// Example: ￥0.53 becomes 0.05.
								changenumber = "0.0"
										+ old.replace("￥0.", "").substring(0, 1);
							} else if (old.length() == 5) {
								// Five characters means a single integer digit. Example: ￥5.37
								// becomes 0.53.
								changenumber = "0."
										+ old.replace("￥", "").replace(".", "")
												.substring(0, 2);
							} else if (old.length() > 5) {
								// Longer amounts lose their last digit, and the point is put back
								// before the final two. Example: ￥53.72 gives 5372, then 537, then
								// 5.37.
								old = old.replace("￥", "").replace(".", "");
								old = old.substring(0, old.length() - 1);
								int len = old.length();
								changenumber = old.substring(0, len - 2) + "."
										+ old.substring(len - 2, len);
							}

						} else if (old.length() > 11) {

							// Above eleven characters (eight integer digits), the old amount is
							// sent back unchanged, so further digits are ignored.
							changenumber = old.replace("￥", "");

						} else if (old.equals("￥0.00")) {
							// Typing into ￥0.00: a 5 gives 0.05.
							changenumber = "0.0" + newstr;
						} else if (old.startsWith("￥0.0")) {
							// ￥0.05 followed by 3 gives 0.53.
							changenumber = "0." + old.replace("￥0.0", "") + newstr;
						} else if (old.startsWith("￥0.")) {
							// ￥0.53 followed by 7 gives 5.37: the first digit after the point
							// becomes the integer part.
							old = old.replace("￥0.", "");
							changenumber = old.substring(0, 1) + "."
									+ old.substring(1, 2) + newstr;
						} else if (old.length() > 4) {
							// With at least one integer digit, the new digit is appended to all
							// the digits and the point is put back. Example: ￥5.37 followed by 2
							// gives 5372, shown as 53.72.
							old = old.replace("￥", "").replace(".", "") + newstr;
							int len = old.length();
							changenumber = old.substring(0, len - 2) + "."
									+ old.substring(len - 2, len);
						} else if (old.length() == 0 && newstr.length() == 1) {
							// An empty field with one typed character starts at "0.0" plus that
							// character.
							changenumber = "0.0" + newstr;
						}

						// When no case produced an amount, the typed source passes through
						// KuaishuaTools.filterMoney instead of being dropped.
						if (changenumber.length() != 0) {
							sendMessage(1, changenumber);
						} else {
							filtered = KuaishuaTools.filterMoney(source.toString());
						}
					}
				} catch (Exception ex) {
					// Any exception, such as a substring on unexpected text, resets the shown
					// amount to ￥0.00.
					sendMessage(1, "");
				}
				return filtered;
			}
		} });

		et_goodsinfo.setFilters(new InputFilter[] { new GoodsFilter() });
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Both receivers deliver to ReceiveResult. They are registered from initVars and
		// unregistered only in onDestroy.
		completeReceiver = new CompleteReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CompleteReceiver.Action);
		mContext.registerReceiver(completeReceiver, filter);

		cardinfoReceiver = new CardInfoReceiver(this);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(CardInfoReceiver.Action);
		mContext.registerReceiver(cardinfoReceiver, filter1);
	}

	/**
	 * 取消注册
	 */
	private void unregisterReceiver() {
		mContext.unregisterReceiver(completeReceiver);
		mContext.unregisterReceiver(cardinfoReceiver);
	}

	/**
	 * Turns a digit string into an amount with two decimals by inserting a point before the last
	 * two digits. Examples: "5" gives 0.05, "53" gives 0.53, "537" gives 5.37 and "5372" gives
	 * 53.72. An empty string is returned unchanged.
	 */
	String createMoneyText(String money) {
		if (money.length() == 1) {
			money = "0.0" + money;
		} else if (money.length() == 2) {
			money = "0." + money;
		} else if (money.length() == 3) {
			money = money.substring(0, 1) + "." + money.substring(1, 3);
		} else if (money.length() > 3) {
			money = money.substring(0, money.length() - 2) + "."
					+ money.substring(money.length() - 2, money.length());
		}
		return money;
	}

	/**
	 * 初始化参数
	 */
	@Override
	public void initVars() {
		// Receivers are registered before any card traffic. sharedPreferences is assigned here, so
		// any code that reads it must run after initVars.
		registerReceiver();
		tv_title.setText(getResources().getString(viewtype));
		btn_next.setText(R.string.next_operate);
		btn_return.setText(R.string.return_operate);
		sharedPreferences = IApplication.getSharePreferences();
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
	}

	/**
	 * 事件控制中心
	 */
	@Override
	public void onClick(View view) {
		// Every click first closes both keyboards and the menu panel.
		hideKeyboard();
		hideSoftInput();
		panel.setOpen(false, false);
		switch (view.getId()) {
		case R.id.btn_next:
			nextBtnClick();
			break;
		case R.id.btn_refresh:
			// =============================================================================
			GlobalConfig.FIRMWARE_SKIP_UPGRADING = true;
			LogCat.e(LOG_TAG + "_onClick()", "SET SKIP_UPGRADING to TRUE !");
			// Refresh skips any firmware upgrade and resets the reader into swiping. 200 ms after
			// that reset broadcast, the panel is marked connected and cleared for a new swipe.
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_RESET_AND_SWIPE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
					refreshBtnClick();
				}
			}, 200); 
			// =============================================================================
			break;
		case R.id.btn_return:
			// Leaving with Return allows a firmware upgrade again.
			GlobalConfig.FIRMWARE_SKIP_UPGRADING = false;
			LogCat.e(LOG_TAG + "_onClick()", "SET SKIP_UPGRADING to FALSE !");
			returnClick();
			break;
		case R.id.ibtn_import:
			importClick();
			break;
		}

	}

	/**
	 * Prepares the card panel for a new swipe. The PIN on gido and in the soft field is cleared
	 * first, so a new card never reuses it. The reader is then restarted, and phone and e-mail
	 * entry stays off until infoAsyncTask enables it.
	 */
	private void refreshBtnClick() {
		// reset the pin parameter
		if (gido != null) {
			gido.setPin("");
		}
		editSoftPassword.clearPass();
		cardinfoView.refreshSwiper();
		// Other readers show the disconnected image until they report back. A plugged-in
		// encrypting keyboard reader gets its button relabelled "重刷" (swipe again).
		if (GlobalConfig.CURRENT_BRUSHTYPE != GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			cardinfoView.refreshCardImage(false);
		} else {
			if (BrushIIISDKManager.isPlugged) {
				cardinfoView.setBtnRefreshTitle("重刷");
			}
		}
		cardinfoView.showBtnRefresh(false);
		cardinfoView.setPhoneAndEmail(false);

	}

	/**
	 * Refills the pay fields from the most recent pay record; the amount and the masked phone go
	 * through payHandler.
	 */
	private void importClick() {
		GoodsInfoDataObject gido_temp = GoodsInfoDBManager.getLastPayGoodsInfo();
		sendMessage(1, gido_temp.getTotal_amount());
		String phone_temp = gido_temp.getPhone();
		// The real number is stored in phone before the masked one is displayed. The phone watcher
		// then sees eleven characters, finds phone already that long and keeps it unchanged. The
		// masking needs at least eleven characters: 12345678901 is shown as 123****8901.
		phone = phone_temp;
		phone_temp = phone_temp.substring(0, 3) + "****"
				+ phone_temp.substring(7, 11);
		sendMessage(0, phone_temp);
		et_orders.setText(gido_temp.getOrder_number());
		et_goodsinfo.setText(gido_temp.getGoods_info());
	}

	private void returnClick() {
		long currentTime = System.currentTimeMillis(); 
		// Debounce: a press within mistiming (1000 ms) of the last recorded press does nothing.
		if (returnClickTime == 0l || (currentTime - returnClickTime) > mistiming) {
			// Third-party mode stops, resets and disconnects the reader, then returns to the
			// caller through KuaishuaTools.backToCaller one second later.
			if (sharedPreferences.getString("thirdapk", "").equals("thirdapk")) {
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.StopSwipe);
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DEVICE_RESET);
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DISCONNECT_DEVICE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						KuaishuaTools.backToCaller(PayActivity.this, null, null);
					}
				}, 1000);
				return;
			} else {
				// Otherwise the reader is reset and disconnected, and the card number, phone and
				// e-mail on gido are wiped. Return then goes back one stage: from the card panel
				// to the form, or from the form to the main view.
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DEVICE_RESET);

				if (gido != null) {
					gido.setCard_number("");
					gido.setPhone("");
					gido.setCustomerEmail("");
				}

				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DISCONNECT_DEVICE);
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.StopSwipe);

				if (rl_cardinfo_new.isShown()) {
					// if use is editing current info , return to edit interface.
					showEditView();
				} else {
					//return to main
					IApplication.returnMainView(mContext);
				}
			}
		}
		
		returnClickTime = System.currentTimeMillis();

	}

	private void nextBtnClick() {
		long currentTime = System.currentTimeMillis(); 
		// Same 1000 ms debounce as returnClick.
		if (nextClickTime == 0l || (currentTime - nextClickTime) > mistiming) {
			// Second stage: the card panel is visible, so the swiped data is validated and
			// submitted. If a Bluetooth reader still shows the not-connected text, a SCAN_COMPLETE
			// broadcast is sent instead and nothing is submitted.
			if (rl_cardinfo_new.isShown()) {
				if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
						|| GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
						if (cardinfoView.getEt_cardinfo().getText()
								.equals(getString(R.string.flag_connect_no))) {
							sendBroadcast(CardInfoReceiver.Action,
									CardInfoReceiver.SCAN_COMPLETE);
							return;
						}
				}
				startCallActivity();
			} else {
				// First stage: once the form checks pass, the card panel is prepared for swiping.
				// In order-query mode this happens while the query task is still running.
				if (completeInputData()) {
					refreshBtnClick();
				}
			}
		}
		
		nextClickTime = System.currentTimeMillis();

	}

	/**
	 * 数据填写完成
	 */
	private boolean completeInputData() {
		// Order-query mode needs only an order number. The card panel is shown later by the query
		// task's onPostExecute, and IApplication.isSupportPEOQSMerchant() chooses PEOQSTask over
		// OQSTask.
		if (viewtype == R.string.title_oqspay) {
			if (et_orders.getText().toString().length() == 0) {
				errordlg.show(R.string.dlg_title, R.string.empty_oqsorder);
				return false;
			} else {
				if (IApplication.isSupportPEOQSMerchant()) {
					peoqsTask = new PEOQSTask();
					peoqsTask.execute();
				} else {
					oqsTask = new OQSTask();
					oqsTask.execute();
				}
				return true;
			}
		} else {
			// Pay and refund need a non-zero amount, so empty or ￥0.00 fails; a refund also needs
			// a reference number. Each failure shows an error dialog and returns false, so the
			// form stage stays.
			if (et_money.getText().toString().length() == 0
					|| et_money.getText().toString().equals("￥0.00")) {
				errordlg.show(R.string.dlg_title, R.string.empty_money);

				return false;
			} else if (et_reference_number.getText().toString().length() == 0
					&& viewtype == R.string.title_returns) {
				errordlg.show(R.string.dlg_title, R.string.empty_reference);
				return false;
			} else {
				// Valid input switches to the card stage. In third-party mode with urlType M003 or
				// M004, the order is also uploaded, without the mInNoOU check.
				showCardInfoView();

				// upload the order information of a third-party caller.
				if (sharedPreferences
						.getString("thirdapk", "")
						.equals("thirdapk")) {
					if (sharedPreferences
							.getString("urlType", "").equals("M003")
							|| sharedPreferences.getString(
									"urlType", "").equals("M004")) {
						new UploadOrderInfoAsyncTask().execute();
					}
				}

				return true;
			}
		}
	}

	/**
	 * show card information 
	 */
	private void showCardInfoView() {
		// Copies the form into gido and locks the form. The PIN is reset so that one from an
		// earlier card is not carried into this transaction.
		ibtn_import.setVisibility(View.GONE);
		gido.setPin("");
		if (viewtype != R.string.title_oqspay) {
			// In order-query mode the query task has already set the amount on gido, so it is not
			// overwritten from the hidden field.
			gido.setTotal_amount(et_money.getText().toString()
					.replace("￥", ""));
		}
		// phone holds the unmasked number kept by the phone watcher, not the masked text on
		// screen.
		gido.setPhone(phone);
		if (viewtype == R.string.title_pay) {
			gido.setOrder_number(et_orders.getText().toString());
			gido.setGoods_info(et_goodsinfo.getText().toString());
			// Pay and order-query modes use transaction type "00200" and refunds use "00500";
			// getInfoResult may later switch pay and order-query to "00600".
			gido.setTransaction_type("00200");
		} else if (viewtype == R.string.title_returns) {// 退货
			gido.setReference_number(et_reference_number.getText().toString());
			gido.setAuthorize_number(et_authorize_number.getText().toString());
			gido.setTransaction_type("00500");

			// A refund takes the order number of the first local record with the same reference
			// number, if one exists.
			List<GoodsInfoDataObject> lgido = GoodsInfoDBManager
					.getGoodsInfoByReferenceNumber(gido.getReference_number(),
							true);
			if (lgido.size() > 0) {
				LogCat.e(LOG_TAG + "_showCardInfoView()", "gido.getReference_number = "
						+ lgido.get(0).getReference_number());
				LogCat.e(LOG_TAG + "_showCardInfoView()", "gido.getOrder_number = "
						+ lgido.get(0).getOrder_number());
				gido.setOrder_number(lgido.get(0).getOrder_number());
			}
		} else if (viewtype == R.string.title_oqspay) {
			gido.setOrder_number(et_orders.getText().toString());
			gido.setTransaction_type("00200");
		}

		// =======================================================
		rl_cardinfo_new.setVisibility(View.VISIBLE);
		cardinfoView.updateData(gido);
		cardinfoView.initSpinner();
		// =======================================================

		hideEditView();
		hideKeyboard();
		hideOQSPayView();
		// The form stays locked for the whole card stage; hideCardInfoView unlocks it.
		setEnabled(false);
	}

	private void hideCardInfoView() {
		rl_cardinfo_new.setVisibility(View.GONE);
		setEnabled(true);
	}

	/**
	 * send a Broadcast 
	 * @param Action
	 * @param msg
	 */
	private void sendBroadcast(String Action, String msg) {
		// Reader commands and status texts both go out on the given action, with the text under
		// the "msg" extra.
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}

	/**
	 * Craete NewCall
	 */
	private void startNewCallActivity() {
		//bluetooth brush
		if (TextUtils.isEmpty(gido.getPin())
				&& (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR || GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE)) {
			// Case 1, a Bluetooth reader with no PIN yet: the amount is written to the static
			// amount, the reader is reset, and one second later PIN entry is requested. The PIN
			// later arrives as a broadcast that ReceiveResult stores before starting the holder
			// lookup; Next must then be pressed again.
			amount = gido.getTotal_amount();
			
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_RESET);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.PIN_INPUT);
				}
			}, 1000);
		} else if (cardinfoView.isNeedPwd() && cardinfoView.isUseKeyboard()
				&& TextUtils.isEmpty(gido.getPin())) {
			// Case 2: a reader that needs a PIN typed on the phone and has none yet opens the soft
			// PIN dialog instead of submitting.
			showSoftPasswordInput();
		} else {
			// Readers other than the encrypting keyboard and the two Bluetooth types keep no PIN
			// unless the soft keyboard is in use.
			if (!cardinfoView.isUseKeyboard()
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
				gido.setPin("");
			}

			// The reader is disconnected and saveData writes gido to the goods database. This
			// screen then finishes after starting NewCallActivity.
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DISCONNECT_DEVICE);

			saveData();

			Intent intent = new Intent(this, NewCallActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * start calling
	 */
	private boolean startCallActivity() {
		// The checks run in this order, and the first failure stops with a toast or a dialog: a
		// card number shorter than 17 characters, a missing reader PIN for the encrypting
		// keyboard, a phone number shorter than 11 characters, and a non-empty e-mail that
		// KuaishuaTools.isEmail rejects. Transaction type "00600" skips every check after the
		// card-number check.
		if (cardinfoView.getCardNumber().length() < 17) {
			// Card Number does not match the type  
			Toast.makeText(mContext, R.string.empty_card, Toast.LENGTH_SHORT)
					.show();
		} else if ("00600".equals(gido.getTransaction_type())) {

			startNewCallActivity();
			return true;
		} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD
				&& TextUtils.isEmpty(gido.getPin())) {
			// Please enter  the password from the swiper 

			Toast.makeText(mContext, R.string.input_password_in_swiper,
					Toast.LENGTH_SHORT).show();
		} else if (cardinfoView.getPhonenumber().toString().length() < 11) {
			//Phone Number does not match the type 
			errordlg.show(R.string.dlg_title, R.string.empty_number);

		} else if (!TextUtils.isEmpty(cardinfoView.getEmail())
				&& !KuaishuaTools.isEmail(cardinfoView.getEmail())) {
			//input is invalid
			errordlg.show(R.string.dlg_title, R.string.empty_email);
		} else {
			startNewCallActivity();
			return true;
		}
		return false;
	}

	/**
	 * save the data
	 */
	private void saveData() {
		// Fills the record from the session preferences, with "999", "" and "000000" as fallbacks,
		// and stamps the time as fourteen digits in yyyyMMddHHmmss form.
		gido.setUser(sharedPreferences.getString("username", "999"));
		gido.setShop(sharedPreferences.getString("merName", ""));
		gido.setShop_number(sharedPreferences.getString("merchantId", ""));
		gido.setTerminal_number(sharedPreferences.getString("termId", ""));
		gido.setBatch_number(sharedPreferences.getString("batch_number", "000000"));
		gido.setTime(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(System.currentTimeMillis()));
		// Every record saved here starts with order status "03" and sign status "0".
		gido.setOrder_status("03");
		gido.setSign_status("0");
		gido.setReference_number(et_reference_number.getText().toString());
		gido.setAuthorize_number(et_authorize_number.getText().toString());
		gido.setPhone(cardinfoView.getPhonenumber());
		gido.setCustomerEmail(cardinfoView.getEmail());

		// If there is a settlement merchant, it is assigned
		if (!TextUtils.isEmpty(sharedPreferences.getString(
				"stlMerchantId", ""))) {
			gido.setBalanceAccountID(sharedPreferences.getString(
					"stlMerchantId", ""));
		}

		if (!TextUtils.isEmpty(sharedPreferences.getString(
				"stlMerchantName", ""))) {
			gido.setBalanceAccountName(sharedPreferences.getString(
					"stlMerchantName", ""));
		}

		if (!TextUtils.isEmpty(sharedPreferences.getString("id", ""))) {
			gido.setCustomerPapersID(sharedPreferences.getString(
					"id", ""));
		}
		if (!TextUtils.isEmpty(sharedPreferences.getString(
				"holderName", ""))) {
			gido.setCustomerName(sharedPreferences.getString(
					"holderName", ""));
		}
		// haspwd starts as "false". For the encrypting keyboard it becomes "true" unless the PIN
		// is the fixed 24-F value. For other readers it follows cardinfoView.isNeedPwd(), and a
		// PIN equal to the fixed dashed F pattern sets it back to "false". "00600" transactions
		// always stay "false".
		gido.setHaspwd("false");
		if ("00600".equals(gido.getTransaction_type())) {
			gido.setHaspwd("false");
		} else {
			if (Integer.valueOf(gido.getBrushType()).intValue() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
				if (!"FFFFFFFFFFFFFFFFFFFFFFFF".equals(gido.getPin())) {
					gido.setHaspwd("true");
				}
			} else {
				if (cardinfoView.isNeedPwd()) {
					gido.setHaspwd("true");
				}
				if ((Integer.valueOf(gido.getBrushType()).intValue() != GoodsInfoDataObject.BRUCH_UNENCRYPT)
						|| (Integer.valueOf(gido.getBrushType()).intValue() != GoodsInfoDataObject.BRUCH_ENCRYPT)) {
					if ("FFFFFF-FFFFFF-FFFFFF-FFFFFF".equals(gido.getPin())) {
						gido.setHaspwd("false");
					}
				}
			}
		}

		// The record is stored before the preferences change. "callactivity" is set to "new" and
		// the reader type used is saved, and GlobalConfig.CURRENT_BRUSHTYPE then follows that
		// reader.
		GoodsInfoDBManager.insert(gido);
		sharedPreferences.edit().putString("callactivity", "new")
				.commit();
		sharedPreferences.edit()
				.putString("brushlastuse",
						String.valueOf(gido.getBrushType())).commit();

		// flag which brush is used before
		GlobalConfig.CURRENT_BRUSHTYPE = gido.getBrushType();

		// The refund fields are kept so that a later InitView broadcast can rebuild a refund form.
		saveReturnsData();
	}

	/**
	 * save return data
	 */
	private void saveReturnsData() {
		sharedPreferences
				.edit()
				.putString("returns_money",
						et_money.getText().toString().replace("￥", ""))
				.putString("returns_phone", phone)
				.putString("returns_reference",
						et_reference_number.getText().toString())
				.putString("returns_authorize",
						et_authorize_number.getText().toString()).commit();
	}

	/**
	 * destory this activity
	 */
	@Override
	protected void onDestroy() {
		LogCat.e(LOG_TAG + "_onDestroy()", "On Destroy");
		// Swiping is stopped before both receivers are unregistered.
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.StopSwipe);
		unregisterReceiver();
		super.onDestroy();
	}

	/**  hide the keyboard */
	public void hideSoftInput() {
		// Hides the system keyboard using the window token of btn_next, which lives in the
		// parent's layout.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_next.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Posts the update instead of setting the text directly, so callers inside filters and text
	 * watchers return before the field text is replaced.
	 */
	private void sendMessage(int what, String msg) {
		Message msg1 = new Message();
		msg1.what = what;
		msg1.obj = msg;
		payHandler.sendMessage(msg1);

	}

	/**
	 * get the magnetic stripe cards
	 * @param msg
	 *            广播值
	 * @param ReceiverName
	 *            广播名字
	 */
	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		LogCat.e("PayActivity接收广播", "***********");
		// InitView rebuilds the form from the latest goods record, except in third-party mode. Any
		// exception, such as an empty result, leaves the form as it is.
		if (msg.equals(CompleteReceiver.InitView)) {
			if (!IApplication.getSharePreferences()
					.getString("thirdapk", "")
					.equals("thirdapk")) {
				hideSoftInput();
				try {
					gido = GoodsInfoDBManager.getLastGoodsInfo(
							1).get(0);
					rl_cardinfo_new.setVisibility(View.GONE);
					int currentpos = sharedPreferences.getInt("currentpos", MainActivity.POSITION_MAIN);
					// A refund record restores the refund fields from the values that
					// saveReturnsData stored. The order-query position clears the form. Any other
					// record restores the pay fields from the record itself.
					if (gido.getTransaction_type().equals("00500")) {
						tv_title.setText(R.string.title_returns);
						et_reference_number
								.setText(sharedPreferences.getString("returns_reference",
								""));
						et_authorize_number.setText(sharedPreferences.getString(
								"returns_authorize", ""));
						sendMessage(1, sharedPreferences.getString("returns_money", ""));
						et_phonenumber.setText(sharedPreferences.getString("returns_phone",
										""));
					} else if (currentpos == MainActivity.POSITION_OQSPAY) {
						tv_title.setText(R.string.title_oqspay);
						et_orders.setText("");
						et_goodsinfo.setText("");
						sendMessage(1, "");
						et_phonenumber.setText("");
					} else {
						tv_title.setText(R.string.title_pay);
						et_orders.setText(gido.getOrder_number());
						et_goodsinfo.setText(gido.getGoods_info());
						sendMessage(1, gido.getTotal_amount());
						et_phonenumber.setText(gido.getPhone());
					}
				}  catch (Exception ex) {

				}
			}

		}
		// Reader messages are matched in this order: fixed flags by equality, then prefixed
		// messages by indexOf in the order below, and finally a raw track string as the last
		// resort.
		if (ReceiverName.equals(CardInfoReceiver.ReceiverName)) {
			// Both the connected and not-connected flags disable phone and e-mail entry; losing
			// the reader also drops any PIN.
			if (msg.equals(CardInfoReceiver.FlagConnect)) {
				cardinfoView.refreshCardImage(true);
				cardinfoView.showBtnRefresh(false);
				cardinfoView.refreshCardInfo(getString(R.string.flag_connect));
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.equals(CardInfoReceiver.FlagConnectNo)) {
				if (gido != null) {
					gido.setPin("");
				}
				cardinfoView.refreshCardImage(false);
				cardinfoView.showBtnRefresh(false);
				cardinfoView.refreshCardInfo(getString(R.string.flag_connect_no));
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("SwipeInfo:") != -1) {

				// =============================================================================
				String newMsg = msg.replace("SwipeInfo:", "");
				LogCat.e(LOG_TAG + "_ReceiveResult()", "newMsg = " + newMsg);
				// The refresh button appears for any status text except the reading-in-progress
				// and not-connected texts.
				if (!newMsg.equals(getString(R.string.kuaishua_ReadingCardData))
						&& !newMsg.equals(getString(R.string.flag_connect_no))) {
					cardinfoView.showBtnRefresh(true);
				}
				cardinfoView.refreshCardInfo(newMsg);
				// =============================================================================

			} else if (msg.indexOf("BRUSH_III_CONNECT:") != -1) {
				String newMsg = msg.replace("BRUSH_III_CONNECT:", "");
				// show connect state
				cardinfoView.refreshCardImage(true);
				cardinfoView.refreshCardInfo(newMsg);
				cardinfoView.showBtnRefresh(true);
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_CONNECT_NO:") != -1) {
				//show  disConnect state
				cardinfoView.refreshCardImage(false);
				cardinfoView.refreshCardInfo(getString(R.string.flag_connect_no));
				cardinfoView.showBtnRefresh(false);
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_SWIPE_CARD:") != -1) { 
				cardinfoView.refreshCardImage(true);
				cardinfoView.refreshCardInfo(getString(R.string.flag_connect));
				cardinfoView.showBtnRefresh(false);
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_WAITING:") != -1) {
				//show connecting state, then waiting start
				String newMsg = msg.replace("BRUSH_III_WAITING:", "");
				cardinfoView.refreshCardImage(true);
				cardinfoView.refreshCardInfo(newMsg);
				cardinfoView.showBtnRefresh(false);
				cardinfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("DecodeNumber:") != -1) {
				// For the next three prefixes, the prefix is stripped and the ";"-separated
				// payload goes to that reader's handler.
				String newMsg = msg.replace("DecodeNumber:", "");
				dealEncryptBrush(newMsg);
			} else if (msg.indexOf("Decodekeyboard:") != -1) {
				String newMsg = msg.replace("Decodekeyboard:", "");
				dealKeyboardBrush(newMsg);
			} else if (msg.indexOf("Pinkeyboard:") != -1) {
				String newMsg = msg.replace("Pinkeyboard:", "");
				dealKeyboardPin(newMsg);
			} else if (msg.indexOf("Newland_IV_MAGNETIC:") != -1) {
				LogCat.w(LOG_TAG, "Newland_IV_MAGNETIC");
				dealEncryptBrushIV(msg);
				
			} else if (msg.indexOf("Newland_IV_IC:") != -1) {
				LogCat.e(LOG_TAG, "Newland_IV_IC");
				dealEncryptBrushIV_IC(msg);
			} else if (msg.indexOf("Newland_IV_PASS_MAGNETIC:") != -1) {
				LogCat.w(LOG_TAG, "Newland_IV_PASS_MAGNETIC");
				// PIN result for the IV magnetic path: the second ":"-separated field becomes the
				// PIN, then the holder lookup starts.
				gido.setPin(msg.split(":")[1]);
				LogCat.e(LOG_TAG + "_ReceiveResult()", "KSN_m received");
				Toast.makeText(mContext, "密码输入成功", Toast.LENGTH_SHORT).show();
				new infoAsyncTask().execute();
			} else if (msg.indexOf("fw_upgrade_finished") != -1) {
				LogCat.e(LOG_TAG + "_ReceiveResult()", "fw_upgrade_finished, returning...");
				
				// Leaves the screen 500 ms later, without holding up the UI thread.
				new Handler().postDelayed(new Runnable() {
					// After a firmware upgrade finishes, upgrades are allowed again and
					// returnClick runs 500 ms later.
					@Override
					public void run() {
						GlobalConfig.FIRMWARE_SKIP_UPGRADING = false;
						returnClick();
					}
				}, 500);
			}
			// =============================================================================
			else if (msg.length() > 15
					&& GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_UNENCRYPT && 
					(!msg.equals(CardInfoReceiver.DEVICE_RESET_AND_SWIPE)) &&
					(!msg.equals(CardInfoReceiver.BrushIII_PASSWORD))
					) {
				// Only for the unencrypted reader: any message longer than 15 characters that is
				// not one of the two control texts is treated as raw track data.
				dealUnEncryptBrush(msg);
			}
			// =============================================================================
		}
	}

	/**
	 * Acts only while the card panel is visible. The card number is the part of the track before
	 * the first "=", so "1234567890123456=XYZ" gives 1234567890123456. The whole track is kept,
	 * and the soft PIN dialog opens.
	 */
	public void dealUnEncryptBrush(String msg) {
		if (rl_cardinfo_new.isShown()) {
			String number = msg.split("=")[0].toString();
			gido.setBrushType(GoodsInfoDataObject.BRUCH_UNENCRYPT);
			gido.setCard_number(number);
			gido.setTrack2(msg);
			gido.setBrushMerchant("新大陆");
			gido.setBrushModel("1");
			gido.setBrushEncrypt("0");
			gido.setBrushID("");
			//show plaintext 
			cardinfoView.refreshCardNumber(gido.getCard_number());
			
			//进行密码输入操作 
			showSoftPasswordInput();
		}
	}

	/**
	 * Expects "maskedPAN;ksn;encTracks". A message with fewer fields, or a non-empty ksn shorter
	 * than 14 characters, throws from the array access or substring. The reader ID is the first 14
	 * characters of the ksn.
	 */
	public void dealEncryptBrush(String msg) {
		if (rl_cardinfo_new.isShown()) {
			String[] result = msg.split(";");
			String maskedPAN = result[0].toString();// 卡号
			String ksn = result[1].toString(); // ksn
			String encTracks = result[2].toString();// encTracks 加密二磁道数据
			if (gido != null) {
				gido.setBrushType(GoodsInfoDataObject.BRUCH_ENCRYPT);
				LogCat.e(LOG_TAG + "_dealEncryptBrush", "maskedPAN = "
						+ maskedPAN);
				gido.setCard_number(maskedPAN);
				String strBrushID = null;
				if (!TextUtils.isEmpty(ksn)) {
					gido.setKsn(ksn);
					// instru_id
					strBrushID = ksn.substring(0, 14);
				}
				if (!TextUtils.isEmpty(encTracks)) {
					gido.setEncTracks(encTracks);
				}
				gido.setBrushMerchant("BBPOS");
				gido.setBrushModel("2");
				gido.setBrushEncrypt("0");
				if (!TextUtils.isEmpty(strBrushID)) {
					gido.setBrushID(strBrushID);
				} else {
					gido.setBrushID("");
				}

				// show plaintext
				cardinfoView.refreshCardNumber(gido.getCard_number());
				//进行密码输入操作 
				showSoftPasswordInput();
			}
		}
	}

	/**
	 * Expects "pinDisperseFactor;pin", sent after dealKeyboardBrush asked the reader for the PIN.
	 * Empty parts leave gido unchanged. The reader is then stopped and the holder lookup starts.
	 */
	public void dealKeyboardPin(String msg) {
		if (rl_cardinfo_new.isShown()) {
			LogCat.e("1111", "Pinkeyboard received");
			String[] result = msg.split(";");
			String pinDisperseFactor = result[0].toString();// pinDisperseFactor
			String pin = result[1].toString();// pin
			if (gido != null) {
				if (!TextUtils.isEmpty(pinDisperseFactor)) {
					gido.setPinDisperseFactor(pinDisperseFactor);
				}
				if (!TextUtils.isEmpty(pin)) {
					gido.setPin(pin);
				}

				Toast.makeText(mContext, R.string.finish_password,
						Toast.LENGTH_SHORT).show();
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.StopSwipe);
				new infoAsyncTask().execute();
			}
		}
	}

	/**
	 * Expects "cardRandom;psamID;cardno;psamtrack". psamID is stored in the ksn slot and
	 * cardRandom as the track disperse factor. The PIN is then requested on the reader with a
	 * BrushIII_PASSWORD broadcast; an answer prefixed "Pinkeyboard:" is handled by
	 * dealKeyboardPin.
	 */
	public void dealKeyboardBrush(String msg) {
		if (rl_cardinfo_new.isShown()) {
			String[] result = msg.split(";");
			String cardRandom = result[0].toString();// cardRandom 返回卡的扰码数据
			String psamID = result[1].toString(); // psamID 设备的ID
			String cardno = result[2].toString();// cardno 明文卡号
			String psamtrack = result[3].toString();// psamtrack 加密的二磁道数据
			if (gido != null) {
				gido.setBrushType(GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD);
				if (!TextUtils.isEmpty(cardno)) {
					gido.setCard_number(cardno);
				}
				if (!TextUtils.isEmpty(psamID)) {
					gido.setKsn(psamID);
				}
				if (!TextUtils.isEmpty(psamtrack)) {
					gido.setEncTracks(psamtrack);
				}
				if (!TextUtils.isEmpty(cardRandom)) {
					gido.setTrackDisperseFactor(cardRandom);
				}
				gido.setBrushMerchant("PinPad");
				gido.setBrushModel("3");
				gido.setBrushEncrypt("1");
				gido.setBrushID("");

				Toast.makeText(mContext, R.string.input_password_in_swiper,
						Toast.LENGTH_SHORT).show();
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.BrushIII_PASSWORD);
			}
		}
	}

	public void dealEncryptBrushIV(String msg) {
		if (rl_cardinfo_new.isShown()) {
			// The message still has its prefix, so field 1 is either a status word or the
			// encrypted track, and field 2 is the ksn. Status words become SwipeInfo broadcasts
			// with the matching text; for example, "timeout" sends the timeout text.
			String[] result = msg.split(":");
			if (result[1].equals("null")) {// 刷卡过程中出现错误
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
			} else if (result[1].equals("interrupted")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
			} else if (result[1].equals("timeout")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_Timeout));
			} else if (result[1].equals("error")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
			} else if (result[1].equals("noinit")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
			} else if (result[1].equals("badswipe")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_BadSwipe));
			} else {
				String encTracks = result[1].toString(); // encTracks 加密二磁道数据
				String ksn = result[2].toString(); // ksn

				if (gido != null) {
					// Magnetic data: the chip parameters in IApplication are cleared and the input
					// mode is set to "0", so values from an earlier chip card are not reused.
					gido.setBrushType(GlobalConfig.CURRENT_BRUSHTYPE);
					// IC卡相关的字段, 磁条卡时清空
					IApplication.setICTransParamInputMode("0");
					IApplication.setICTransParamIcSerino("");
					IApplication.setICTransParamIcTransData("");
					IApplication.setICTransParamTermReadCapability("");
					IApplication.setICTransParamIcCondCode("");
					IApplication.setICTransParamIcExpirDate("");
					String strBrushID = null;
					if (!TextUtils.isEmpty(ksn)) {
						gido.setKsn(ksn);
					}
					if (!TextUtils.isEmpty(encTracks)) {
						gido.setEncTracks(encTracks);
					}
					gido.setBrushMerchant("新大陆");
					// The model number is the current reader type plus one. The amount is then
					// written to the static amount and PIN entry is requested from the reader.
					int brushModel = GlobalConfig.CURRENT_BRUSHTYPE + 1;
					gido.setBrushModel(String.valueOf(brushModel));
					gido.setBrushEncrypt("1");
					if (!TextUtils.isEmpty(strBrushID)) {
						gido.setBrushID(strBrushID);
					} else {
						gido.setBrushID("");
					}

					LogCat.e(LOG_TAG + "_dealEncryptBrushIV()", "CardNumber = "
							+ gido.getCard_number());

					// amount
					amount = gido.getTotal_amount();
					// pin
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.PIN_INPUT);
				}
			}
		}
	}

	public void dealEncryptBrushIV_IC(String msg) {
		if (rl_cardinfo_new.isShown()) {
			// Same status words as dealEncryptBrushIV. A chip-card success carries ten fields
			// after the prefix, at indexes 1 to 10: card number, input mode, serial number,
			// transaction data, read capability, condition code, ksn, PIN, encrypted track and
			// expiry date.
			String[] result = msg.split(":");
			if (result[1].equals("null")) {// 刷卡过程中出现错误
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
			} else if (result[1].equals("interrupted")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
			} else if (result[1].equals("timeout")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_Timeout));
			} else if (result[1].equals("error")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
			} else if (result[1].equals("noinit")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
			} else if (result[1].equals("badswipe")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_BadSwipe));
			} else {
				String cardNo = result[1].toString(); // cardNo 明文卡号
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "cardNo received");
				String inputMode = result[2].toString(); // inputMode
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "inputMode = "
						+ inputMode);
				String icSerino = result[3].toString(); // icSerino IC卡序列号
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "icSerino received");
				String icTransData = result[4].toString(); // icTransData
															// 交易信息，产生AC之后就是 55 数据了
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "icTransData received");
				String termReadCapability = result[5].toString(); // termReadCapability
																	// 终端读取能力
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "termReadCapability = "
						+ termReadCapability);
				String icCondCode = result[6].toString(); // icCondCode IC卡条件代码
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "icCondCode = "
						+ icCondCode);
				String ksn = result[7].toString(); // ksn
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "ksn received");
				String pin = result[8].toString(); // pin
				String encryptedSecondTrack = result[9].toString(); // encryptedSecondTrack
																	// 密文二磁
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "encryptedSecondTrack received");
				String expirDate = result[10].toString(); // expirDate IC卡失效日期
				LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "expirDate received");

				if (gido != null) {
					gido.setBrushType(GlobalConfig.CURRENT_BRUSHTYPE);
					gido.setCard_number(cardNo);
					if (!TextUtils.isEmpty(ksn)) {
						gido.setKsn(ksn);
					}
					// The PIN comes from the reader in the same message, so no PIN dialog follows
					// and the holder lookup starts right away.
					gido.setPin(pin);

					if (!TextUtils.isEmpty(encryptedSecondTrack)) {
						gido.setEncTracks(encryptedSecondTrack);
					} else {
						gido.setEncTracks("");
					}
					// Chip parameters are kept in IApplication, not on gido.
					IApplication.setICTransParamInputMode(inputMode);
					IApplication.setICTransParamIcSerino(icSerino);
					IApplication.setICTransParamIcTransData(icTransData);
					IApplication
							.setICTransParamTermReadCapability(termReadCapability);
					IApplication.setICTransParamIcCondCode(icCondCode);
					IApplication.setICTransParamIcExpirDate(expirDate);
					String strBrushID = null;
					gido.setBrushMerchant("新大陆");
					int brushModel = GlobalConfig.CURRENT_BRUSHTYPE + 1;
					gido.setBrushModel(String.valueOf(brushModel));
					gido.setBrushEncrypt("1");
					if (!TextUtils.isEmpty(strBrushID)) {
						gido.setBrushID(strBrushID);
					} else {
						gido.setBrushID("");
					}

					// show plaintext
					cardinfoView.refreshCardNumber(cardNo);

					Toast.makeText(mContext, "密码输入成功", Toast.LENGTH_SHORT).show();
					new infoAsyncTask().execute();
				}
			}
		}
	}

	/**  get the card holder info */
	private String getInfoResult() {
		// Runs on the infoAsyncTask worker thread. Merchant and terminal numbers are refreshed
		// from preferences before the M031 request is built from gido.
		gido.setShop_number(sharedPreferences.getString("merchantId", ""));
		gido.setTerminal_number(sharedPreferences.getString("termId", ""));
		requestM031 = InitRequest.initM031(gido);
		serviceM031 = new ServiceM031(requestM031);
		responseM031 = serviceM031.handle();
		LogCat.e("*****responseM031*****", responseM031.getErrorCode() + "");
		if (!TextUtils.isEmpty(responseM031.getPhoneNo())) {
			gido.setPhone(responseM031.getPhoneNo());
		} else {
			gido.setPhone("");
		}

		if (!TextUtils.isEmpty(responseM031.getEmail())) {
			gido.setCustomerEmail(responseM031.getEmail());
		} else {
			gido.setCustomerEmail("");
		}

		// A non-empty card number in the response is saved under "keyboardcardnumber".
		if (!TextUtils.isEmpty(responseM031.getCardNo())) {
			sharedPreferences.edit()
					.putString("keyboardcardnumber", responseM031.getCardNo())
					.commit();
		}
		// Pay and order-query modes switch to "00600" only when the response flag is "1" and the
		// merchant supports DDP. Other modes clear the DDP flag without changing the transaction
		// type.
		if (viewtype == R.string.title_pay || viewtype == R.string.title_oqspay) {
			if ("1".equals(responseM031.getDdppay())
					&& IApplication.isSupportDDPMerchant()) {
				gido.setTransaction_type("00600");
				IApplication.setDDPPay(true);
			} else {
				gido.setTransaction_type("00200");
				IApplication.setDDPPay(false);
			}
		} else {
			IApplication.setDDPPay(false);
		}

		// A prefixed error code is returned first, even when the response code is "00". Otherwise
		// the server message is returned for any code other than "00", and null for success.
		if (responseM031.getErrorCode().indexOf(ERROR_PREFIX) == 0) {
			return responseM031.getErrorCode();
		} else if (!"00".equals(responseM031.getResponseCode())) {
			return responseM031.getResponseMsg();
		} else {
			return null;
		}
	}

	/**
	 * 退货界面
	 */
	private void showReturnsView() {
		et_reference_number.setVisibility(View.VISIBLE);
		et_authorize_number.setVisibility(View.VISIBLE);
		hidePayView();
	}

	/**
	 * 付款界面
	 */
	private void showPayView() {
		hideReturnsView();
		et_orders.setVisibility(View.VISIBLE);
		et_goodsinfo.setVisibility(View.VISIBLE);
	}

	/**
	 * 快通付款界面
	 */
	private void showOQSPayView() {
		hideReturnsView();
		hidePayView();

		// Order-query mode also hides the amount, which comes from the query response, and gives
		// the order field its own hint and a full-width background.
		et_money.setVisibility(View.GONE);
		et_orders.setVisibility(View.VISIBLE);
		et_orders.setHint(getString(R.string.hint_oqs_orders));
		et_orders.setBackgroundResource(R.drawable.item_full_width);
	}

	/**
	 * 快通付款界面
	 */
	private void hideOQSPayView() {
		et_orders.setVisibility(View.GONE);
	}

	private void hidePayView() {
		et_orders.setVisibility(View.GONE);
		et_goodsinfo.setVisibility(View.GONE);
	}

	private void hideReturnsView() {
		et_reference_number.setVisibility(View.GONE);
		et_authorize_number.setVisibility(View.GONE);
	}

	/**
	 * Locks or unlocks all six form fields together.
	 */
	private void setEnabled(boolean flag) {
		et_money.setEnabled(flag);
		et_phonenumber.setEnabled(flag);
		et_orders.setEnabled(flag);
		et_goodsinfo.setEnabled(flag);
		et_reference_number.setEnabled(flag);
		et_authorize_number.setEnabled(flag);
	}

	/**
	 * Both keyboard listener callbacks close the in-app keyboard and so show the footer again
	 * outside third-party mode.
	 */
	@Override
	public void showfoot() {
		hideKeyboard();
	}

	@Override
	public void onTouch() {
		hideKeyboard();
	}

	/**
	 * Unmasked phone number. The phone watcher builds it up character by character while the field
	 * shows the masked form; showCardInfoView, saveReturnsData and the order-query requests read
	 * it.
	 */
	private String phone = "";
	
	/**
	 * Masks the phone field as it is typed and keeps the real digits in phone. Each change is
	 * compared by length with the previous one, and equal lengths are ignored; this stops the
	 * masked text written back through payHandler from being processed again.
	 */
	TextWatcher phoneNumeberTextWatch = new TextWatcher() {
		String phonenumber;

		String old,changenumber;

		int len = 0;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			phonenumber = s.toString();
			 if (len == phonenumber.length()) {
			} else {
				len = phonenumber.length();
				// From 4 to 7 characters, the first three stay and the rest become one star each,
				// up to four. Example: typing 1234567 one digit at a time ends showing 123****.
				if (len > 3 && len < 8) {// first 3 digits shown, the rest masked with *
					old = phonenumber.substring(0, 3);
					changenumber = phonenumber.substring(3, len);
					changenumber = returnStar(changenumber);
					old = old + changenumber;
					// phone is shortened on deletion, or extended with the newly typed characters
					// that sit past its current length in the shown text. Example: phone 12345,
					// shown as 123**, plus a typed 6 gives 123**6, so phone becomes 123456.
					if (phone.length() > len) {
						phone = phone.substring(0, len);
					} else {
						phone = phone
								+ phonenumber.substring(phone.length(), len);
					}

				} else if (len > 7) {// first 3 , middle **, the last

					// With 8 or more characters, the text becomes three digits, four stars, then
					// the rest from position 7. Example: phone 1234567 plus a typed 8 shows
					// 123****8.
					old = phonenumber.substring(0, 3) + "****"
							+ phonenumber.substring(7, len);
					if (phone.length() > len) {
						phone = phone.substring(0, len);
					} else {
						phone = phone
								+ phonenumber.substring(phone.length(), len);
					}

				} else {
					old = phonenumber;
					phone = phonenumber;
				}
				// If stars have got into phone, the field is reset to phone with the stars
				// removed. A shown text containing five or more stars is rebuilt from phone.
				if (phone.contains("*")) {
					sendMessage(0, phone.replace("*", ""));
				} else if (old.contains("*****")) {
					try {
						if (phone.length() > 7) {
							old = phone.substring(0, 3)
									+ "****"
									+ phone.substring(7, phone.length());
						}
					} catch (Exception ex) {

					}
					sendMessage(0, old);
				} else {
					sendMessage(0, old);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

		// One star per hidden digit, up to four.
		private String returnStar(String changenumber) {
			String star = null;
			int len = changenumber.length();
			if (len == 1) {
				star = "*";
			} else if (len == 2) {
				star = "**";
			} else if (len == 3) {
				star = "***";
			} else {
				star = "****";
			}
			return star;
		}
	};

	TextWatcher moneyTextWatch = new TextWatcher() {
		String changenumber = "";
		String oldstr = "";
		String str_money;
		int money_len = 0;

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			str_money = arg0.toString().replace("￥", "").replace(".", "");
			str_money = replaceZero(str_money);

			if (money_len == str_money.length()) {

			} else {
				oldstr = str_money;					
				str_money = createMoneyText(str_money);
				sendMessage(1, str_money);
				money_len = oldstr.length();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String test = s.toString();
			if (test.equals("￥0.0") || test.equals("￥0.000")) {
				str_money = "0.00";
				oldstr = "000";
				sendMessage(1, str_money);
			

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		String replaceZero(String str) {
			String str1 = str.replace(".", "");
			if (str1.startsWith("000")) {
				str1 = str1.replaceFirst("000", "");
			} else if (str1.startsWith("00")) {
				str1 = str1.replaceFirst("00", "");
			} else if (str1.startsWith("0")) {
				str1 = str1.replaceFirst("0", "");
			}

			return str1;
		}
	};

	/**
	 * Pending local DDP records that match the queried order number; each query task replaces this
	 * list.
	 */
	List<GoodsInfoDataObject> orderDDPList = new ArrayList<GoodsInfoDataObject>();

	TextWatcher passwordTextWatch = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence charsequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charsequence, int start,
				int before, int count) {
			if (softPasswordDialog != null) {
				Button btnPositive = softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (editSoftPassword.getText().toString().length() < 6) {
					btnPositive.setEnabled(false);
				} else {
					btnPositive.setEnabled(true);
				}
			}
		}
	};

	/**
	 * The dialog is created on the first call and reused afterwards, and the field is cleared
	 * before each show. The OK button starts disabled, and the field's listeners enable it at six
	 * characters.
	 */
	public void showSoftPasswordInput() {
		if (softPasswordDialog != null) {			
			editSoftPassword.setText("");
			softPasswordDialog.show();

		} else {
			editSoftPassword.setText("");
			// A view can have only one parent, so the field is detached from any earlier container
			// before the dialog adopts it.
			if (editSoftPassword.getParent() != null) {
				((ViewGroup) editSoftPassword.getParent()).removeView(editSoftPassword);
			}
			softPasswordDialog = new AlertDialog.Builder(this)
					.setTitle("请输入支付密码").setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(editSoftPassword)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// OK reads the PIN from the secure field through decryption(),
									// stores it on gido and starts the holder lookup.
									String pin = editSoftPassword.decryption();
									gido.setPin(pin);

									editSoftPassword.hideKeyboard();
									softPasswordDialog.dismiss();
									new infoAsyncTask().execute();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Cancel clears the PIN, marks the card panel with the bad-swipe
								// text and offers the refresh button, so the user starts a new
								// swipe.
								public void onClick(DialogInterface dialog,	int which) {
									editSoftPassword.clearPass();
									editSoftPassword.hideKeyboard();
									softPasswordDialog.dismiss();
									progressDlg.dismiss();
									
									
									cardinfoView.refreshCardNumber(getString(R.string.bad_swipe));
									cardinfoView.showBtnRefresh(true);
									
								}
							}).create();
			// Back and outside touches cannot close the dialog; if it is cancelled by other means,
			// the listener below clears the field.
			softPasswordDialog.setCanceledOnTouchOutside(false);
			softPasswordDialog.show();
			softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			softPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					editSoftPassword.clearPass();
				}
			});
		}

	}

	
	/**
	 * Resets the swiping state when the home key is pressed.
	 */
	@Override
	protected void onHomeKeyPress() {
		// On the home key, the card panel reports a bad swipe and every dialog and the soft PIN
		// are cleared. homeKeyPress is set for onResume, and the reader is told to dismiss
		// scanning and to reset.
		cardinfoView.setPhoneAndEmail(false);
		sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
				+ getString(R.string.bad_swipe));
		
		if (editSoftPassword != null) {
			editSoftPassword.clearPass();
			editSoftPassword.hideKeyboard();
		}
		if (softPasswordDialog != null) {
			softPasswordDialog.dismiss();
		}
		
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		
		if (errordlg != null) {
			errordlg.hide();
		}
		
		homeKeyPress = true;
		
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_SCAN_DIMISS);
		
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_RESET);
		
		super.onHomeKeyPress();
	}
	

	private ResponseM051 responseM051 = new ResponseM051();

	/**
	 * Built by the UploadOrderInfoAsyncTask constructor on the UI thread and used by
	 * uploadOrderInfoResult on the worker thread.
	 */
	private RequestM064 requestM064 = null;

	private ServiceM064 serviceM064;

	private ResponseM064 responseM064 = new ResponseM064();

	private ProgressDialog updateProgressDialog;

	/**
	 * Created only in third-party mode, in onCreate; the settings response triggers its update
	 * check.
	 */
	private UpdateManager updateMan;

	/**
	 * Six-character secure field, created in initView and hosted in softPasswordDialog.
	 */
	private SecurityEditText editSoftPassword;

	private AlertDialog softPasswordDialog;

	/**
	 * Last press times for Return and Next; together with mistiming (in milliseconds) they form
	 * the debounce in returnClick and nextBtnClick.
	 */
	private long returnClickTime = 0;

	private int mistiming = 1000;

	private long nextClickTime = 0;
	

	/**
	 * Error codes that start with this prefix are reported as codes instead of server messages,
	 * and the prefix is stripped before display.
	 */
	private static final String ERROR_PREFIX = "error_prefix_99bill_";

	/**
	 *update order information
	 */
	private String uploadOrderInfoResult() {
		// Runs on the upload task's worker thread. It returns null for "00", otherwise a prefixed
		// error code or the server message.
		serviceM064 = new ServiceM064(requestM064);
		responseM064 = serviceM064.handle();
		LogCat.e("*****ResponseM064*****", responseM064.getErrorCode() + "");
		if ("00".equals(responseM064.getResponseCode())) {
			return null;
		} else if (responseM064.getErrorCode().indexOf(ERROR_PREFIX) == 0) {
			return responseM064.getErrorCode();
		} else {
			return responseM064.getResponseMsg();
		}
	}

	/**
	 * the query of the goods
	 */
	public class OQSTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressDlg != null) {
					progressDlg.setMessage("订单查询中,请稍候...");
					progressDlg.show();
				}
			} catch (Exception ex) {

			}

		}

		/**
		 * If the order is still pending locally as DDP, the record is re-initialised, saved as a
		 * new record, the old one is deleted and the network query is skipped; onPostExecute then
		 * opens NewCallActivity directly.
		 */
		@Override
		protected String doInBackground(String... params) {
			// if it is a DDP order
			String orderid = et_orders.getText().toString();
			if (orderDDPList != null) {
				orderDDPList.clear();
				orderDDPList = null;
			}
			orderDDPList = new ArrayList<GoodsInfoDataObject>();
			orderDDPList = GoodsInfoDBManager
					.getDealingGoodsDDPInfoByOrdernumber(orderid);

			if (orderDDPList != null && orderDDPList.size() > 0) {
				exsitDDPOrder = true;
				GoodsInfoDataObject gido2 = GoodsInfoDBManager
						.initGoodsInfo(orderDDPList.get(0));
				GoodsInfoDBManager.insert(gido2);
				GoodsInfoDBManager.deleteGoodsInfo(orderDDPList.get(0));
			} else {
				exsitDDPOrder = false;
			}
			if (exsitDDPOrder) {
				return null;
			} else {
				try {
					// Otherwise the order is queried over M033 with the unmasked phone number. "1"
					// means gido was filled from the response, and "0" means oqsMsg holds the
					// reason.
					RequestM033 request = InitRequest.initM033();
					request.setOrderId(orderid);
					request.setPhoneNo(phone);
					ServiceM033 serviceM033 = new ServiceM033(request);
					ResponseM033 response = serviceM033.handle();

					if ("00".equals(response.getResponseCode())) {

						/** the total amount of converted currency */
						String amt = response.getAmt();
						try {
							// The amount arrives in minor units, is divided by 100, and is
							// formatted with "#.00" in the default locale. "12345" becomes 123.45,
							// while "5" becomes .05 because # prints no leading zero. A
							// non-numeric amount is reported in oqsMsg.
							BigDecimal amtbg = new BigDecimal(amt);
							amtbg = amtbg.divide(BigDecimal.valueOf(100));

							DecimalFormat df = (DecimalFormat) DecimalFormat
									.getInstance();
							df.applyPattern("#.00");
							gido.setTotal_amount(df.format(amtbg.doubleValue()));
							gido.setGoods_info(response.getProductName());
							gido.setBalanceAccountName(response
									.getStlMerchantName());
							gido.setBalanceAccountID(response.getStlMerchantId());
							gido.setCustomerName(response.getInsuranceName());
							gido.setInsuranceOrder(response.getInsuranceOrder());
							gido.setMerchantName(response.getMerchantName());
							gido.setCustomerPapersID(response.getInsuranceIDCard());
							gido.setDDPRequestId(response.getRequestId());
							return "1";
						} catch (Throwable ex) {
							oqsMsg = "金额错误：" + amt;
							return "0";
						}

					} else {
						// The failure text is the first non-empty value among the response
						// message, the error message and the error code.
						if (response.getResponseMsg() != null
								&& response.getResponseMsg().length() > 0) {
							oqsMsg = response.getResponseMsg();
						} else if (response.getErrorMsg() != null
								&& response.getErrorMsg().length() > 0) {
							oqsMsg = response.getErrorMsg();
						} else {
							oqsMsg = response.getErrorCode();
						}
						return "0";
					}
				} catch (Exception ex) {
					oqsMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
					return "0";
				}
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			} catch (Exception ex) {

			}

			// Open DDP process.
			if (exsitDDPOrder) {
				// For a pending DDP order, "callactivity" is set to "new" as saveData would do,
				// and the screen is replaced by NewCallActivity.
				sharedPreferences.edit()
						.putString("callactivity", "new").commit();
				Intent intent = new Intent(PayActivity.this,
						NewCallActivity.class);
				PayActivity.this.startActivity(intent);
				PayActivity.this.finish();
			} else if ("0".equals(result)) {
				LogCat.e(LOG_TAG + "OQSTask_onPostExecute", "oqsMsg = " + oqsMsg);
				// The error prefix is removed before display.
				oqsMsg = oqsMsg.replace("error_prefix_99bill_", "");
				errordlg.show(R.string.dlg_title, oqsMsg);
			} else {
				// On success the order number is copied to gido, and the card stage starts with
				// the amount set in doInBackground.
				gido.setOrder_number(et_orders.getText().toString());
				showCardInfoView();
			}

		}
	}

	/**
	 * The query merchant products.
	 */
	public class PEOQSTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressDlg != null) {
					progressDlg.setMessage("订单查询中,请稍候...");
					progressDlg.show();
				}
			} catch (Exception ex) {

			}

		}

		/**
		 * Same flow as OQSTask, but queries over M049, takes no request ID from the response, and
		 * shows its failure text as it is.
		 */
		@Override
		protected String doInBackground(String... params) {
			// if it is a DDP order
			String orderid = et_orders.getText().toString();
			if (orderDDPList != null) {
				orderDDPList.clear();
				orderDDPList = null;
			}
			orderDDPList = new ArrayList<GoodsInfoDataObject>();
			orderDDPList = GoodsInfoDBManager
					.getDealingGoodsDDPInfoByOrdernumber(orderid);

			if (orderDDPList != null && orderDDPList.size() > 0) {
				exsitDDPOrder = true;
				GoodsInfoDataObject gido2 = GoodsInfoDBManager
						.initGoodsInfo(orderDDPList.get(0));
				GoodsInfoDBManager.insert(gido2);
				GoodsInfoDBManager.deleteGoodsInfo(orderDDPList.get(0));
			} else {
				exsitDDPOrder = false;
			}
			if (exsitDDPOrder) {
				return null;
			} else {
				try {
					RequestM049 request = InitRequest.initM049();
					request.setOrderId(orderid);
					request.setPhoneNo(phone);
					ServiceM049 serviceM049 = new ServiceM049(request);
					ResponseM049 response = serviceM049.handle();

					if ("00".equals(response.getResponseCode())) {

						/** the total amount of converted currency */
						String amt = response.getAmt();
						try {
							BigDecimal amtbg = new BigDecimal(amt);
							amtbg = amtbg.divide(BigDecimal.valueOf(100));

							DecimalFormat df = (DecimalFormat) DecimalFormat
									.getInstance();
							df.applyPattern("#.00");
							gido.setTotal_amount(df.format(amtbg.doubleValue()));
							gido.setGoods_info(response.getProductName());
							gido.setBalanceAccountName(response
									.getStlMerchantName());
							gido.setBalanceAccountID(response.getStlMerchantId());
							gido.setCustomerName(response.getInsuranceName());
							gido.setInsuranceOrder(response.getInsuranceOrder());
							gido.setMerchantName(response.getMerchantName());
							gido.setCustomerPapersID(response.getInsuranceIDCard());
							return "1";
						} catch (Throwable ex) {
							oqsMsg = "金额错误：" + amt;
							return "0";
						}

					} else {
						if (response.getResponseMsg() != null
								&& response.getResponseMsg().length() > 0) {
							oqsMsg = response.getResponseMsg();
						} else if (response.getErrorMsg() != null
								&& response.getErrorMsg().length() > 0) {
							oqsMsg = response.getErrorMsg();
						} else {
							oqsMsg = response.getErrorCode();
						}
						return "0";
					}
				} catch (Exception ex) {
					oqsMsg = ex.getMessage();
					return "0";
				}
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			progressDlg.dismiss();

			// Open DDP process.
			if (exsitDDPOrder) {
				sharedPreferences.edit()
						.putString("callactivity", "new").commit();
				Intent intent = new Intent(PayActivity.this,
						NewCallActivity.class);
				PayActivity.this.startActivity(intent);
				PayActivity.this.finish();
			} else if ("0".equals(result)) {
				errordlg.show(R.string.dlg_title, oqsMsg);
			} else {
				gido.setOrder_number(et_orders.getText().toString());
				showCardInfoView();
			}

		}
	}

	/**
	 * Uploads the order information of a third-party caller.
	 */
	public class UploadOrderInfoAsyncTask extends
			AsyncTask<String, String, String> {
		/**
		 * Runs on the UI thread. Merchant and terminal numbers are refreshed on gido and the M064
		 * request is created; txnType is "00200" for urlType M003 or M004 and null otherwise. The
		 * constructor also increments mInNoOU.
		 */
		public UploadOrderInfoAsyncTask() {
			mInNoOU++;
			String urlType = sharedPreferences.getString("urlType", "");
			String txnType = null;
			if ("M003".equalsIgnoreCase(urlType)
					|| "M004".equalsIgnoreCase(urlType)) {
				txnType = "00200";
			}

			gido.setShop_number(sharedPreferences.getString("merchantId", ""));
			gido.setTerminal_number(sharedPreferences.getString("termId", ""));

			requestM064 = InitRequest.initM064(gido, txnType);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Any error has the prefix stripped, and the worker waits one second before finishing.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = uploadOrderInfoResult();
			if (result != null) {
				result = result.replace(ERROR_PREFIX, "");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			TextUtils.isEmpty(result);
		}
	}

	/**
	 * Queries the card holder information of the swiped card.
	 */
	public class infoAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Clears phone and e-mail on the panel and shows its progress indicator while
		 * getInfoResult runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cardinfoView.setPhonenumber("");
			cardinfoView.setEmail("");
			cardinfoView.showProgress(true);
		}

		@Override
		protected String doInBackground(String... params) {
			return getInfoResult();
		}

		@Override
		protected void onPostExecute(String result) {
			cardinfoView.showProgress(false);
			cardinfoView.showBtnRefresh(true);
			// Whether or not the lookup succeeded, the panel shows the card number from the
			// response if there is one, and an error text otherwise.
			if (!TextUtils.isEmpty(responseM031.getCardNo())) {
				cardinfoView.refreshCardNumber(responseM031.getCardNo());
			} else {
				cardinfoView.refreshCardInfo(getString(R.string.error_cardinfo));
			}
			// On success the looked-up phone and e-mail are shown and enabled; setPhoneAndEmail
			// then gets false for a "00600" transaction and true otherwise.
			if (result == null) {
				cardinfoView.setPhonenumber(gido.getPhone());
				cardinfoView.setEmail(gido.getCustomerEmail());
				cardinfoView.setPhoneAndEmailEnable(true);
				if (result != null
						&& gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
					cardinfoView.showBtnRefresh(true);
					cardinfoView.refreshCardInfo(getString(R.string.card_erro));
				} else if ("00600".equals(gido.getTransaction_type())) {
					cardinfoView.setPhoneAndEmail(false);
				} else {
					cardinfoView.setPhoneAndEmail(true);
				}
			} else {
				// On failure the error is shown in brackets: a prefixed code without its prefix,
				// otherwise the response code. Example: "error_prefix_99bill_X" is shown as [X].
				String strContents;
				if (result.indexOf(ERROR_PREFIX) == 0) {
					strContents = "[" + result.replace(ERROR_PREFIX, "") + "]";
				} else {
					strContents = "[" + responseM031.getResponseCode() + "]";
				}
				errordlg.show(getString(R.string.dlg_title),
						getString(R.string.cardinfo_error_tips) + strContents);
			}
		}
	}
	
	/**
	 * Fetches the merchant settings.
	 */
	public class userSettingAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Builds the M051 request on the UI thread and increments mInNo once more (see mInNo).
		 */
		public userSettingAsyncTask() {
			mInNo++;
			requestM051 = InitRequest.initM051();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.setMessage("商户配置参数获取中......");
			progressDlg.show();
		}

		/**
		 * Strips the error prefix and waits one second before returning.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = userSettingResult();
			if (result != null) {
				result = result.replace(ERROR_PREFIX, "");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Shows any error and refreshes the DDP part of the panel. For DDP merchants it puts back
		 * the payer name and ID that initThirdApkInfo stored on gido.
		 */
		@Override
		protected void onPostExecute(String result) {
			progressDlg.dismiss();
			if (!TextUtils.isEmpty(result)) {
				errordlg.show(R.string.dlg_title, result);
			}
			cardinfoView.updateDDPView();
			if (IApplication.isSupportDDPMerchant()) {
				cardinfoView.getTv_payername().setText(gido.getCustomerName());
				cardinfoView.getTv_payerid().setText(
						gido.getCustomerPapersID());
			}

			// Continue with the operation after hiding the loading dialog.
			if (!flagVersionDownload) {
				// Continues straight into the card stage and the upload unless an update prompt
				// raised flagVersionDownload; in that case the update dialog's cancel button or
				// onResume continues instead.
				completeInputData();
				uploadOrderInfo();
			}
		}
	}

}
