/*
 * Runs the app's entry screen for a card-payment terminal. It shows an activation form or a
 * sign-in form, depending on whether the device is activated. It also parses launch URIs from
 * other apps and routes them to payment, order query or activation. Activation runs three server
 * calls in a chain on a background task. Sign-in checks the local user database or a remote
 * account check, then opens MainActivity, NewCallActivity or SignActivity depending on any
 * unfinished order. State is shared through SharedPreferences keys such as "thirdapk",
 * "callbackUri", "needjump" and "currentpos", and through static GlobalConfig and IApplication
 * flags.
 */
package com.dalvonor.kuaishua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.pay.CompleteActivity;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.PayActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.model.UrlData;
import com.dalvonor.kuaishua.model.UserInfoDataObject;
import com.dalvonor.kuaishua.service.ServiceM019;
import com.dalvonor.kuaishua.service.ServiceM020;
import com.dalvonor.kuaishua.service.ServiceM021;
import com.dalvonor.kuaishua.service.ServiceM047;
import com.dalvonor.kuaishua.service.ServiceM051;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM019;
import com.dalvonor.kuaishua.service.request.RequestM020;
import com.dalvonor.kuaishua.service.request.RequestM021;
import com.dalvonor.kuaishua.service.request.RequestM047;
import com.dalvonor.kuaishua.service.request.RequestM051;
import com.dalvonor.kuaishua.service.response.ResponseM019;
import com.dalvonor.kuaishua.service.response.ResponseM020;
import com.dalvonor.kuaishua.service.response.ResponseM021;
import com.dalvonor.kuaishua.service.response.ResponseM047;
import com.dalvonor.kuaishua.service.response.ResponseM051;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;
import com.dalvonor.kuaishua.tools.DialogHelper;
import com.dalvonor.kuaishua.tools.KeyTool;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;
import com.dalvonor.kuaishua.tools.UpdateManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, TextView.OnEditorActionListener, SoftInputView.OnKeyboardListener {
	private static final String LOG_TAG = LoginActivity.class.getSimpleName();
	private ErrorDialog errordlg;
	private EditText et_username;
	private EditText et_password;
	private String username;
	private String password;
	private EditText et_activation1;
	private EditText et_activation2;
	private EditText et_activation3;
	private EditText et_activation4;
	private String activationCode;
	private Button btn_activation;
	private Button btn_activation_submit;
	private Button btn_sign;
	private RelativeLayout rl;
	private RelativeLayout rl_sign;
	private RelativeLayout rl_activation;
	private RelativeLayout rl_activation_state;
	private RelativeLayout rl_soft;
	private ProgressDialog progressDlg;
	private SharedPreferences sharedPreferences;
	private UpdateManager updateMan;
	/**
	 * Newest unfinished order found by initOperate; it stays non-null only when that order still
	 * needs finishing, and loginSuccess uses it to pick the next screen.
	 */
	private GoodsInfoDataObject gido = null;
	/**
	 * Set when an update check or a settings fetch asks for a version check; onResume consumes it
	 * once and onPause discards it.
	 */
	private boolean flag_checkupdate = false;
	private TextView tv_operate;
	private LinearLayout ll_order;
	private TextView text_activation_shop;
	private TextView text_activation_state;
	private Context mContext;

	/**
	 * Static, so it counts LoginActivity creations across the whole process: onCreate adds one and
	 * userSettingAsyncTask adds another. On the first creation 0 becomes 1, showSignView sees 1
	 * and starts the settings fetch, which makes it 2, so later creations skip the fetch.
	 */
	static int mInNo = 0;

	private RequestM019 requestM019; // 产品激活
	private RequestM020 requestM020; // 证书下载
	private RequestM021 requestM021; // 终端状态确认
	private RequestM047 requestM047; // 账号校验
	private RequestM051 requestM051; // 商户配置参数获取

	private ServiceM019 serviceM019;
	private ServiceM020 serviceM020;
	private ServiceM021 serviceM021;
	private ServiceM047 serviceM047;
	private ServiceM051 serviceM051;

	private ScrollView sv_edit;
	private SoftInputView softInputView;
	private View rl_softinput;

	private String mAction;

	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);
		}

		private void dialogManagerReciveMessage(Message msg) {
			int what = msg.what;
		}

	};

	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeFocus(v);
		}
	};

	View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				changeFocus(v);
			}
		}
	};

	private boolean flag = false;

	/**
	 * Writes each activation box's text back into itself and moves the caret after the last digit,
	 * so a click or focus change always continues typing at the end. The rewrite passes through
	 * the InputFilters from getFocus; a whole-text replace is not a one-character edit, so it does
	 * not move focus.
	 */
	private void changeFocus(View v) {
		if (v == et_activation1) {
			et_activation1.setText(et_activation1.getText());
			et_activation1
					.setSelection(et_activation1.getText().length());
		} else if (v == et_activation2) {

			et_activation2.setText(et_activation2.getText());
			et_activation2
					.setSelection(et_activation2.getText().length());
		} else if (v == et_activation3) {

			et_activation3.setText(et_activation3.getText());
			et_activation3
					.setSelection(et_activation3.getText().length());
		} else if (v == et_activation4) {

			et_activation4.setText(et_activation4.getText());
			et_activation4
					.setSelection(et_activation4.getText().length());
		}
	}

	private void showKeyboard(EditText view) {
	}

	private void hideKeyboard() {
	}

	private void checkAndUpdateVersion() {
		updateMan.checkUpdate();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of setup matters: initView finds the views, initListener wires them, and
		// initVars creates errordlg and sharedPreferences, which checkThirdApk reads right after.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		LogCat.e(LOG_TAG + "_onCreate()", "on Create");

		IApplication.getApplication().addActivity(this);

		Intent in = getIntent();
		mAction = in.getAction();
		mContext = this;
		progressDlg = new ProgressDialog(this);
		// Counted before initVars so that showSignView sees 1 on the first creation in this
		// process.
		mInNo++;
		initView();
		initListener();
		initVars();

		// 检测是否为第三方发起的调用，返回值为 true执行正常流程，false 中断流程
		if (checkThirdApk()) {
			KuaishuaTools.printRunningTasks(this);
			LogCat.e(LOG_TAG + "_onCreate",
					"GlobalConfig.NEEDJUMP => "
							+ IApplication.getSharePreferences().getBoolean(
									"needjump", true));
			// "needjump" defaults to true and is reset to true right after the check, so any other
			// code that sets it false suppresses only one resume jump.
			if (IApplication.getSharePreferences().getBoolean("needjump", true)) {
				// 需要跳转, 跳入进行中的交易页面
				// 判断跳到哪一个Activity
				inNeedJump();
				LogCat.e(LOG_TAG + "_onCreate", "JUMP...");
			}
			IApplication.getSharePreferences().edit()
					.putBoolean("needjump", true).commit();
			startService();
			flag=true;
			// oldOrderFlag comes from initOperate in initVars; in that case checkThirdApk saved
			// only the caller's callbackUri and the "thirdapk" marker. Any way of closing the
			// dialog except cancel signs in with the default account to reach the pending order.
			if (oldOrderFlag
					&& sharedPreferences.getString("thirdapk", "").equals(
							"thirdapk")) {
				errordlg.show(getString(R.string.dlg_title),
						getString(R.string.has_old_order));
				OnClickListener oldOrderClickListener = new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dealOldOrder();
					}
				};
				errordlg.btn_dialog_submit
						.setOnClickListener(oldOrderClickListener);
				errordlg.ibtn_dialog_close
						.setOnClickListener(oldOrderClickListener);
				errordlg.getErrorDialog().setOnCancelListener(
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog returns the caller to its own app with the
								// old-order message instead of resuming the order.
								KuaishuaTools.backToCaller(LoginActivity.this,
										null, getString(R.string.has_old_order));
							}
						});
			}
		}

	}

	/**
	 * Fills the sign-in fields with the default account that clickActivation seeds into the user
	 * database. It then runs the normal sign-in, so loginSuccess sees a non-null gido and opens
	 * the pending order screen.
	 */
	private void dealOldOrder() {
			et_username.setText("001");
			et_password.setText("999999");
			clickSign();
	}

	private boolean oldOrderFlag = false;

	/**
	 * These response objects are outer fields written by the background tasks, and onPostExecute
	 * and clickActivationState read them afterwards. The initial empty instances stand in until
	 * the first call returns.
	 */
	private ResponseM047 responseM047 = new ResponseM047();
	private ResponseM051 responseM051 = new ResponseM051();
	private ResponseM019 responseM019 = new ResponseM019();
	private ResponseM020 responseM020 = new ResponseM020();
	private ResponseM021 responseM021 = new ResponseM021();

	@Override
	protected void onNewIntent(Intent intent) {
		LogCat.e(LOG_TAG + "_onNewIntent()", "onNewInent");
		// The needjump check below runs whatever checkThirdApk returns, because its result is not
		// used on this path.
		setIntent(intent);// must store the new intent unless getIntent()
							// will return the old one
		KuaishuaTools.printRunningTasks(this);
		// 检测是否为第三方发起的调用，返回值为 true执行正常流程，false 中断流程
		checkThirdApk();
		if (IApplication.getSharePreferences().getBoolean("needjump", true)) {
			// 需要跳转
			inNeedJump();
			LogCat.e(LOG_TAG + "_onNewIntent", "JUMP...");
		}
		IApplication.getSharePreferences().edit()
				.putBoolean("needjump", true).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs at most one pending version check per flag set and then clears the flag, so it does
		// not repeat on every resume.
		if(flag_checkupdate){
			
			checkAndUpdateVersion();
			flag_checkupdate=false;
	
		}
		LogCat.e(LOG_TAG + "_onResume()", "on Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(flag_checkupdate){
			flag_checkupdate=false;
		}
	}

	/******************************************************************************
	 * 
	 * 真正操作或者校验部分
	 * 
	 * 
	 ******************************************************************************/
	private String callBackUrl = null;
	/**
	 * Card-swipe mode from the launch URI; null means the caller gave none.
	 */
	private String brushType = null;

	/**
	 * Launch intent held back while the device is not yet activated; activateSuccess restores it
	 * and runs checkThirdApk again so the original request continues.
	 */
	private Intent noActivationIntent = null;

	/**
	 * Shows a message whose button, close icon and cancel all exit the application, so any invalid
	 * third-party parameter ends the session.
	 */
	private void tipMessage(String title, String message) {
		errordlg.show(title, message);
		errordlg.btn_dialog_submit.setOnClickListener(finishListener);
		errordlg.ibtn_dialog_close.setOnClickListener(finishListener);
		errordlg.getErrorDialog().setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				IApplication.getApplication().AppExit();
			}
		});
	}

	private OnClickListener finishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IApplication.getApplication().AppExit();
		}
	};

	/**
	 * 
	 * @param data
	 * @return
	 * 
	 *         处理消费和预授权，检验参数、写入数据
	 */
	private boolean urlDoPay(final UrlData data) {

		// Returns true only when the device is activated and checkParamForPay passes, after it has
		// stored the order fields with currentpos set to POSITION_PAY. When not activated, M003
		// keeps the intent for replay after activation and M004 reports code 230 to the caller;
		// both return false.
		boolean result = false;
		if (IApplication.isActivation()) {
			if (checkParamForPay(data)) {
				// Records a millisecond-precision local timestamp of when the third-party request
				// arrived.
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
						.format(new Date());
				IApplication
						.getSharePreferences()
						.edit()
						.putInt("currentpos", MainActivity.POSITION_PAY)
						.putString("orderId", data.orderId)
						.putString("requestId", data.requestId)
						.putString("id", data.id)
						.putString("holderName", data.holderName)
						.putString("orderAmt", data.orderAmt)
						.putString("productName", data.productName)
						.putString("mobile", data.mobile)
						.putString("stlMerchantId", data.stlMerchantId)
						.putString("stlMerchantName", data.stlMerchantName)
						.putString("appendData", data.appendData)
						// 获取当前系统时间
						.putString("thirdDate", date)
					.commit();
				result = true;
			}
		} else {
			if ("M003".equalsIgnoreCase(data.urlType)) {
				// 先激活
				noActivationIntent = getIntent();
			} else if ("M004".equalsIgnoreCase(data.urlType)) {
				errordlg.show(getString(R.string.dlg_title), getResources()
						.getString(R.string.un_activation));
				OnClickListener payActiveListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds callbackUri + "?" + setResultCode("230"). With a null callbackUri
						// the URL starts with "?", so sendUrl receives only the query part.
						String callbackUrl = data.callbackUri;// 返回地址
						// 判断是否带返回地址
						callbackUrl = callbackUrl == null ? "" : callbackUrl;
						callbackUrl = callbackUrl.concat("?").concat(
								KuaishuaTools.setResultCode("230"));
						errordlg.hide();
						KuaishuaTools.sendUrl(LoginActivity.this, callbackUrl);
					}
				};
				errordlg.btn_dialog_submit.setOnClickListener(payActiveListener);
				errordlg.ibtn_dialog_close
						.setOnClickListener(payActiveListener);
				errordlg.getErrorDialog().setOnCancelListener(
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								String callbackUrl = data.callbackUri;// 返回地址
								// 判断是否带返回地址
								callbackUrl = callbackUrl == null ? "" : callbackUrl;
								callbackUrl = callbackUrl.concat("?").concat(
										KuaishuaTools.setResultCode("230"));
								errordlg.hide();
								KuaishuaTools.sendUrl(LoginActivity.this,
										callbackUrl);
							}
						});
			}
		}
		return result;
	}

	/**
	 * Checks run in a fixed order and the first failure shows its message through tipMessage and
	 * returns false. orderId must be non-blank and at most 50 trimmed characters, orderAmt must be
	 * non-blank and pass checkNumber, and the optional productName and appendData are capped at 50
	 * and 256. For example, a 51-character orderId fails at the second check.
	 */
	private boolean checkParamForPay(UrlData data) {
		boolean valid = false;
		if ((data.orderId == null) || data.orderId.trim().length() == 0) {
			tipMessage(getString(R.string.dlg_title),
					getResources().getString(R.string.order_id_notnull));
		} else if ((data.orderId != null) && data.orderId.trim().length() > 50) {
			tipMessage(getString(R.string.dlg_title), getResources().getString(
					R.string.uri_param_error_order_id_too_long));
		} else if ((data.orderAmt == null) || data.orderAmt.trim().length() == 0) {
			tipMessage(getString(R.string.dlg_title),
					getResources().getString(R.string.order_amount_notnull));
		} else if (((data.orderAmt != null) && !KuaishuaTools
				.checkNumber(data.orderAmt))) {
			tipMessage(
					getString(R.string.dlg_title),
					getResources().getString(
							R.string.uri_param_error_order_amount_invalid_syntax_error));
		} else if ((data.productName != null)
				&& data.productName.trim().length() > 50) {
			tipMessage(getString(R.string.dlg_title), getResources().getString(
					R.string.uri_param_error_product_name_too_long));
		} else if ((data.appendData != null)
				&& data.appendData.trim().length() > 256) {
			tipMessage(getString(R.string.dlg_title), getResources().getString(
					R.string.uri_param_error_append_data_too_long));
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 
	 * @param data
	 * @return
	 * 
	 *         处理查询
	 */
	private boolean urlDoOQS(UrlData data) {

		// Returns true only when activated and orderId is non-blank and at most 50 trimmed
		// characters. It stores the query target with currentpos set to POSITION_OQSPAY. When not
		// activated, it keeps the intent for replay and returns false.
		boolean result = false;

		if (IApplication.isActivation()) {
			if ((data.orderId != null) && data.orderId.trim().length() != 0) {
				if ((data.orderId != null) && data.orderId.trim().length() > 50) {
					tipMessage(
							getString(R.string.dlg_title),
							getResources()
									.getString(
											R.string.uri_param_error_order_id_too_long));
				} else {
					IApplication.getSharePreferences().edit()
							.putInt("currentpos", MainActivity.POSITION_OQSPAY)
							.putString("orderId", data.orderId)
							.putString("callbackUri", data.callbackUri).commit();
					result = true;
				}

			} else {
				tipMessage(getString(R.string.dlg_title), getResources()
						.getString(R.string.order_id_notnull));
			}
		} else {
			noActivationIntent = getIntent();
		}

		return result;
	}

	/**
	 * 
	 * @param code
	 * 
	 *         处理激活
	 */

	private void clickActivation(String code) {
		// 每次激活，都往db里初始化一条数据， 赋值 001／999999／0
		UserInfoDBManager.insert("001", "999999", "0");
		// substring(15, 20) requires at least 20 characters before the length check below runs.
		// Callers pass codes that passed KuaishuaTools.checkActivationCode. Only the first 20
		// characters fill the boxes, but activationCode keeps the whole string.
		et_activation1.setText(code.substring(0, 5));
		et_activation2.setText(code.substring(5, 10));
		et_activation3.setText(code.substring(10, 15));
		et_activation4.setText(code.substring(15, 20));

		activationCode = code;
		if (activationCode.length() < 20) {
			errordlg.show(getString(R.string.dlg_title), "激活码未输完整!");
		} else {
			// 激活流程开始
			new activeAsyncTask(activationCode).execute();
		}
	}

	/**
	 * An activated device shows the clear-data notice, and every way of closing it returns code
	 * 220 to the caller without activating again. Otherwise the URI's code goes through the same
	 * path as a typed code.
	 */
	private void urlDoActivation(final UrlData data) {

		// 如果有key表示激活过
		if (IApplication.isActivation()) {
			errordlg.show(getString(R.string.dlg_title), getResources()
					.getString(R.string.clear_data));
			OnClickListener cancelClickListener = new OnClickListener() { // 点击取消，不进行下
				// 一步。给返回码
				@Override
				public void onClick(View v) {
					String callbackUrl = data.callbackUri;// 返回地址
					// 判断是否带返回地址
					callbackUrl = callbackUrl == null ? "" : callbackUrl;
					// 返回码
					callbackUrl = callbackUrl.concat("?").concat(
							KuaishuaTools.setResultCode("220"));
					errordlg.hide();
					KuaishuaTools.sendUrl(LoginActivity.this, callbackUrl);
				}
			};
			errordlg.btn_dialog_submit.setOnClickListener(cancelClickListener);
			errordlg.ibtn_dialog_close.setOnClickListener(cancelClickListener);
			errordlg.getErrorDialog().setOnCancelListener(
					new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							String callbackUrl = data.callbackUri;// 返回地址
							// 判断是否带返回地址
							callbackUrl = callbackUrl == null ? "" : callbackUrl;
							// 返回码
							callbackUrl = callbackUrl.concat("?").concat(
									KuaishuaTools.setResultCode("220"));
							errordlg.hide();
							KuaishuaTools
									.sendUrl(LoginActivity.this, callbackUrl);
						}
					});
		} else {
			clickActivation(data.activeCode);
		}
	}

	/******************************************************************************
	 * 
	 * 流程转向控制
	 * 
	 * 
	 ******************************************************************************/
	public boolean checkThirdApk() {
		// Returns false when the launch request was rejected or fully handled, and true to let
		// onCreate continue. Only a launch with URI data does more than reset the home-key and
		// third-party flags. On the activated M002/M003/M004 routes the result stays true even
		// though this activity has been finished.
		boolean result = true;
		PayActivity.homeKeyPress=false;
		// 清除第三方调用的标志位
		KuaishuaTools.clearThridApk();

		Intent i = getIntent();

		LogCat.e(LOG_TAG + "_checkThirdApk()", "i.getData() = " + i.getData());

		// 是否由第三方通过URI启动
		if (i.getData() != null) {
			// "pub_pemname" is written only after a successful certificate download in
			// activeAsyncTask, so without it GlobalConfig.SECURITY is switched off for this run.
			if(TextUtils.isEmpty(sharedPreferences.getString("pub_pemname", ""))){
				GlobalConfig.SECURITY=false;
			}
			// 取值
			Uri uri = i.getData();

			String query = uri.getEncodedQuery(); // 得到URI查询字段
			LogCat.e(LOG_TAG + "_checkThirdApk()", "query: " + query);
			UrlData data = new UrlData(uri); // 解析URI
			// callBackUrl is kept in a field because later listeners, activateSuccess,
			// activateFailed and onKeyDown all append result codes to it.
			callBackUrl = data.callbackUri;
			LogCat.e(LOG_TAG + "_checkThirdApk()", "oldOrderFlag = "
					+ oldOrderFlag);
			// With an unfinished order, the new request is not processed; only its callbackUri is
			// kept for the old-order dialog that onCreate shows next.
			if (oldOrderFlag) {
				IApplication.getSharePreferences().edit()
						.putString("thirdapk", "thirdapk")
						.putString("callbackUri", data.callbackUri).commit();

			} else {
				// 声明是第三方调用
				IApplication.getSharePreferences().edit()
				.putString("thirdapk", "thirdapk")
				.commit();
				
				brushType = data.brushType;
				LogCat.e(LOG_TAG + "_checkThirdApk()", "data.brushType = "
						+ brushType);

				// 先判断刷卡方式是否合法
				boolean isBrushTypeValid = false;
				// Valid swipe modes are "2" to "5"; a null brushType is allowed and skips the
				// check, but any other value is rejected with code 300.
				if (brushType != null
						&& ("2".equals(brushType) || "3".equals(brushType)
								|| "4".equals(brushType) || "5"
									.equals(brushType))) {
					isBrushTypeValid = true;
				}

				// 参数不合法，返回码300
				if ((brushType != null) && !isBrushTypeValid) {
					errordlg.show(getString(R.string.dlg_title), getResources()
							.getString(R.string.uri_param_error_brush_type_invalid));
					OnClickListener cancelClickListener = new OnClickListener() { // 点击取消，不进行下
						// 一步。给返回码
						@Override
						public void onClick(View v) {
							// 判断是否带返回地址
							String url = callBackUrl == null ? "" : callBackUrl;
							// 返回码
							url = url.concat("?").concat(
									KuaishuaTools.setResultCode("300"));
							errordlg.hide();
							KuaishuaTools.sendUrl(LoginActivity.this, url);
						}
					};
					errordlg.btn_dialog_submit
							.setOnClickListener(cancelClickListener);
					errordlg.ibtn_dialog_close
							.setOnClickListener(cancelClickListener);
					errordlg.getErrorDialog().setOnCancelListener(
							new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// 判断是否带返回地址
									String url = callBackUrl == null ? "" : callBackUrl;
									// 返回码
									url = url.concat("?").concat(
											KuaishuaTools.setResultCode("300"));
									errordlg.hide();
									KuaishuaTools
											.sendUrl(LoginActivity.this, url);
								}
							});

					result = false;
				} else if (!TextUtils.isEmpty(data.urlType)) {
					// Resets PayActivity's static counter before a new third-party order begins.
					PayActivity.mInNo = 0;
					boolean flag = false;
					if ("M003".equalsIgnoreCase(data.urlType)
							|| "M004".equalsIgnoreCase(data.urlType)) {
						// 支付
						flag = urlDoPay(data);
					} else if ("M002".equalsIgnoreCase(data.urlType)) {
						// 查询
						flag = urlDoOQS(data);
					} else if ("M001".equalsIgnoreCase(data.urlType)) {
						// 激活
						if (data.activeCode == null) {
							tipMessage(
									getString(R.string.dlg_title),
									getResources()
											.getString(
													R.string.uri_param_error_activation_code_invalid_null));
							// A missing or malformed activation code ends the flow via tipMessage,
							// which exits the app on dismissal.
							return false;
						}
						if (!KuaishuaTools
								.checkActivationCode(data.activeCode)) {
							tipMessage(
									getString(R.string.dlg_title),
									getResources()
											.getString(
													R.string.uri_param_error_activation_code_invalid_syntax_error));
							return false;
						}

						urlDoActivation(data);

						// Activation requests return false even when activation starts, because
						// activeAsyncTask and activateSuccess finish the flow.
						return false;
					
					}
					// A handled request signs in as the default account "001" with permission "0",
					// so MainActivity runs without the sign-in form.
					if (flag) {
						IApplication
								.getSharePreferences()
								.edit()
								.putString("thirdapk", "thirdapk")
								.putString("callbackUri", data.callbackUri)
								.putString("urlType", data.urlType)
								.putString("username", "001")
								.putString("password", "999999")
								.putString("permission", "0").commit();

						// 记录本次使用的刷卡方式
						if ((brushType != null) && isBrushTypeValid) {
							// Stored as the mode minus one, for example "3" becomes "2"; initVars
							// reads it back into GlobalConfig.CURRENT_BRUSHTYPE with "1" as the
							// default.
							IApplication
									.getSharePreferences()
									.edit()
									.putString(
											"brushlastuse",
											String.valueOf(Integer.valueOf(
													brushType).intValue() - 1))
									.commit();
						}

						MainActivity.isHomePressed = false;
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// A URI without urlType is treated as an M003 payment in one step. When the
					// parameters are valid but the device is not activated, nothing is stored and
					// the result stays true.
					IApplication.getSharePreferences().edit()
							.putString("thirdapk", "thirdapk").commit();

					if (!checkParamForPay(data)) {
						result = false;

					} else if (IApplication.isActivation()) {
						String date = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss SSS")
								.format(new Date());
						IApplication
								.getSharePreferences()
								.edit()
								.putInt("currentpos", MainActivity.POSITION_PAY)
								.putString("orderId", data.orderId)
								.putString("requestId", data.requestId)
								.putString("orderAmt", data.orderAmt)
								.putString("productName", data.productName)
								.putString("mobile", data.mobile)
								.putString("id", data.id)
								.putString("holderName", data.holderName)
								.putString("appendData", data.appendData)
								.putString("thirdapk", "thirdapk")
								.putString("callbackUri", data.callbackUri)
								.putString("urlType", "M003")
								.putString("thirdDate", date)
								.putString("username", "001")
								.putString("password", "999999")
								.putString("permission", "0").commit();
						MainActivity.isHomePressed = false;
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
						result = false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Asks KuaishuaTools which in-progress screen should be resumed, checking in the order
	 * SignActivity, CompleteActivity, MainActivity, NewCallActivity. The first match is started
	 * and this activity finishes; with no match the login screen stays.
	 */
	private void inNeedJump() {
		if (KuaishuaTools
				.isNeedJumpActivity(
						this,
						"com.dalvonor.kuaishua.menu.pay.SignActivity")) {
			Intent intent = new Intent(LoginActivity.this, SignActivity.class);
			IApplication.setHomeKeyPressed(false);
			startActivity(intent);
			finish();

			LogCat.e(LOG_TAG + "_inNeedJump", "SignActivity.class");
			
		} else if (KuaishuaTools.isNeedJumpActivity(this,
				"com.dalvonor.kuaishua.menu.pay.CompleteActivity")) {
			Intent intent = new Intent(LoginActivity.this,
					CompleteActivity.class);
			IApplication.setHomeKeyPressed(false);
			startActivity(intent);
			finish();
			LogCat.e(LOG_TAG + "_inNeedJump", "CompleteActivity.class");
		} else if (KuaishuaTools.isNeedJumpActivity(this,
				"com.dalvonor.kuaishua.MainActivity")) {
			MainActivity.isHomePressed = false;
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			LogCat.e(LOG_TAG + "_inNeedJump", "MainActivity.class");
		} else if (KuaishuaTools.isNeedJumpActivity(this,
				"com.dalvonor.kuaishua.menu.pay.NewCallActivity")) {
			// 每一笔新单子都会重新赋值
			IApplication.getSharePreferences().edit()
					.putString("callactivity", "old").commit();
			Intent intent = new Intent(LoginActivity.this, NewCallActivity.class);
			startActivity(intent);
			finish();
			LogCat.e(LOG_TAG + "_inNeedJump", "NewCallActivity.class");
		}

	}

	/******************************************************************************
	 * 
	 * 启动程序，数据库检索，初始化数据
	 * 
	 * 
	 ******************************************************************************/
	@Override
	public void initVars() {
		// errordlg and sharedPreferences must exist before checkThirdApk and the view switches
		// below use them.
		errordlg = new ErrorDialog(mContext);
		sharedPreferences = IApplication.getSharePreferences();

		String strBrushLastUse = sharedPreferences.getString("brushlastuse",
				"1");
		// Integer.valueOf throws on a non-numeric value; checkThirdApk stores only numbers here,
		// derived from a validated swipe mode.
		GlobalConfig.CURRENT_BRUSHTYPE = Integer.valueOf(strBrushLastUse);

		if (!IApplication.isActivation()) {
			LogCat.e(LOG_TAG + "_InitVars()", "Calling showActivationView()");
			showActivationView();
		} else {
			showSignView();
			// 检查是否有未完成的订单
			oldOrderFlag = initOperate();
		}

	}

	@Override
	public void initView() {

		text_activation_shop = (TextView) findViewById(R.id.text_activation_shop);
		text_activation_state = (TextView) findViewById(R.id.text_activation_state);
		sv_edit = (ScrollView) findViewById(R.id.sv_edit);
		sv_edit.setOnTouchListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_username.getPaint().setTypeface(Typeface.MONOSPACE);

		et_password = (EditText) findViewById(R.id.et_password);

		et_activation1 = (EditText) findViewById(R.id.et_activation1);
		et_activation2 = (EditText) findViewById(R.id.et_activation2);
		et_activation3 = (EditText) findViewById(R.id.et_activation3);
		et_activation4 = (EditText) findViewById(R.id.et_activation4);

		btn_activation = (Button) findViewById(R.id.btn_activation);

		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_sign.getPaint().setFakeBoldText(true);
		btn_activation_submit = (Button) findViewById(R.id.btn_activation_submit);
		tv_operate = (TextView) findViewById(R.id.tv_operate);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);

		rl_activation_state = (RelativeLayout) findViewById(R.id.rl_activation_state);
		rl_activation = (RelativeLayout) findViewById(R.id.rl_activation);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);

		rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);

		// The custom keyboard layout is inflated once and added to rl_soft; softInputView reports
		// key events back through this activity's OnKeyboardListener methods.
		rl_softinput=View.inflate(mContext, R.layout.keyboard,
				null);
		softInputView = new SoftInputView(mContext, rl_softinput);
		softInputView.setOnKeyboardListener(this);

		ViewGroup.LayoutParams params_ = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, params_);
        // Installs the activation-box input filters after all four boxes have been found, since
        // each filter moves focus to its neighbours.
        getFocus();

	}

	@Override
	public void initListener() {
		btn_activation.setOnClickListener(this);
		btn_activation_submit.setOnClickListener(this);
		btn_sign.setOnClickListener(this);
		rl.setOnClickListener(this);
		// All four activation boxes share the same click and focus listeners, which both use
		// changeFocus to keep the caret at the end.
		for (EditText et : new EditText[] { et_activation1, et_activation2, et_activation3, et_activation4 }) {
			et.setOnClickListener(editClickListener);
			et.setOnFocusChangeListener(editFocusChangeListener);
		}
		et_username.setOnEditorActionListener(this);
		et_password.setOnEditorActionListener(this);
	}


	/**
	 * Looks only at the newest dealing order. A count of 0 or a transaction type "00600" gives
	 * false. Status "01", or status "02" with sign status "0", shows the order banner, locks the
	 * username to the order's user and gives true. Any other status, such as "02" with sign status
	 * "1", gives false. The order's user must exist in the user database.
	 */
	private boolean initOperate() {
		boolean result;
		if (GoodsInfoDBManager.getDealingOrderCount() == 0) {
			result = false;
		} else {
			gido = GoodsInfoDBManager
					.getLastGoodsInfo(1).get(0);
			if (gido.getTransaction_type().equals("00600")) {
				ll_order.setVisibility(View.GONE);
				gido = null;
				result = false;
			} else if (gido.getOrder_status().equals("01")
					|| (gido.getOrder_status().equals("02") && gido
							.getSign_status().equals("0"))) {
				ll_order.setVisibility(View.VISIBLE);
				String user = gido.getUser();
				UserInfoDataObject uido = UserInfoDBManager
						.getUserInfoByUserName(user);

				// Permission "0", "1" and "2" map to administrator, operator and teller labels;
				// other values leave the label unchanged.
				String permission = uido.getPermission();
				if (permission.equals("0")) {
					tv_operate.setText("系统管理员: " + user);
				} else if (permission.equals("1")) {
					tv_operate.setText("操作员: " + user);
				} else if (permission.equals("2")) {
					tv_operate.setText("柜员: " + user);
				}
				et_username.setText(user);
				et_username.setEnabled(false);
				result = true;
			} else {
				ll_order.setVisibility(View.GONE);
				gido = null;
				result = false;
			}
		}
		return result;
	}

	private void showActivationView() {
		rl_activation.setVisibility(View.VISIBLE);
		rl_sign.setVisibility(View.GONE);

		rl_activation_state.setVisibility(View.GONE);
	}

	private void showSignView() {
		hideActivationStateView();
		rl_sign.setVisibility(View.VISIBLE);
		// The merchant settings fetch starts only for an activated device that was not launched by
		// URI, and only on the first creation in this process (mInNo == 1).
		if (IApplication.isActivation() && (getIntent().getData() == null) && (mInNo == 1)) {
			updateMan = new UpdateManager(this, appUpdateCb);
			new userSettingAsyncTask().execute();
		}
	}

	private void showActivationStateView() {
		rl_activation.setVisibility(View.GONE);
		rl_sign.setVisibility(View.GONE);
		rl_activation_state.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves rl_sign unchanged, so the caller decides whether the sign-in form is shown.
	 */
	private void hideActivationStateView() {
		rl_activation_state.setVisibility(View.GONE);
		rl_activation.setVisibility(View.GONE);
	}

	private void activateSuccess() {
		showActivationStateView();
		text_activation_shop.setVisibility(View.VISIBLE);
		text_activation_shop.setText(responseM019.getMerName());
		text_activation_state.setText("移动终端激活成功!");

		// 激活成功后，记录商户名称，商户ID，终端ID
		sharedPreferences
				.edit()
				.putString("merName", responseM019.getMerName())
				.putString("merchantId", responseM019.getMerchantId())
				.putString("termId", responseM019.getTermId()).commit();

		// A third-party launch with no held-back intent is a URI activation request, so the submit
		// button now returns code 200 to the caller. With a held-back intent, the original payment
		// or query request is replayed instead. Otherwise the button keeps its default click
		// handler, clickActivationState.
		boolean isThirdApkMode = sharedPreferences.getString("thirdapk", "")
				.equals("thirdapk");
		LogCat.e(LOG_TAG + "activateSuccess()", "isThirdApkMode = "
				+ isThirdApkMode);

		if (isThirdApkMode && noActivationIntent == null) {
			LogCat.e(LOG_TAG + "_activateSuccess()", "Prompt for user verification");
			btn_activation_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断本次请求是否带返回地址
					String url = callBackUrl == null ? "" : callBackUrl;
					// 返回码
					url = url.concat("?").concat(
							KuaishuaTools.setResultCode("200"));
					KuaishuaTools.sendUrl(LoginActivity.this, url);
				}
			});
		} else if (noActivationIntent != null) {
			setIntent(noActivationIntent);
			checkThirdApk();
		}
	}

	private void activateFailed(String result) {
		showActivationStateView();
		text_activation_shop.setVisibility(View.VISIBLE);
		// An empty server message falls back to a generic network-failure text.
		if(TextUtils.isEmpty(result))
			result="网络数据获取失败";
		text_activation_state.setText(result);
		text_activation_shop.setText("移动终端激活失败!");

		boolean isThirdApkMode = sharedPreferences.getString("thirdapk", "")
				.equals("thirdapk");
		LogCat.e(LOG_TAG + "_activateFailed()", "isThirdApkMode = "
				+ isThirdApkMode);
		if (isThirdApkMode) {
			LogCat.e(LOG_TAG + "_activateFailed()", "Prompt for user verification");
			final String errorResult = result;
			btn_activation_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 判断本次请求是否带返回地址
					String url = callBackUrl == null ? "" : callBackUrl;
					// 返回码
					url = url.concat("?").concat(
							KuaishuaTools.setResultCode("210"));
					// Appends the failure text as errorMsg, URL-encoded, after result code 210,
					// giving callback + "?" + code + "&errorMsg=" + encoded text.
					url = url.concat("&errorMsg="
							+ Uri.encode(errorResult));
					KuaishuaTools.sendUrl(LoginActivity.this, url);

				}
			});
		}
	}

	/**
	 * The constructor runs on the UI thread and fills the outer requestM047, which userCheckResult
	 * sends from the background thread. onPostExecute uses the outer username and password fields
	 * set by clickSign, not the values passed in here.
	 */
	public class userCheckAsyncTask extends AsyncTask<String, String, String> {

		private String strUserName;
		private String strPassword;

		public userCheckAsyncTask(String userName, String password) {
			super();
			strUserName = userName;
			strPassword = password;
			requestM047 = InitRequest.initM047(strUserName, strPassword);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.setMessage("用户认证中......");
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = userCheckResult();
			if (result != null) {
				result = result.replace("error_prefix_99bill_", "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			progressDlg.hide();
			// A null result means the server accepted the account. It is then inserted locally, or
			// an existing row gets the new password and permission "0", and loginAction checks the
			// stored password before continuing.
			if (result == null) { // 新用户新增
				int status = UserInfoDBManager.insert(username, password, "0");
				if (status == UserInfoDBManager.STATUS_CODE_SUCCEED) {
					loginAction();
				} else if (status == UserInfoDBManager.STATUS_CODE_EXIST) {
					// 覆盖
					UserInfoDBManager.changePasswordByUserName(username,
							password);
					UserInfoDBManager
							.changePermissionByUserName(username, "0");
					loginAction();
				} else {
					errordlg.show(getString(R.string.add_user),
							getString(R.string.error_insert_info));
				}
			} else {
				errordlg.show(getString(R.string.dlg_title), result);
			}

		}

	}

	public class activeAsyncTask extends AsyncTask<String, String, String> {

		private String activeCode;

		public activeAsyncTask(String code) {
			super();
			activeCode = code;
			requestM019 = InitRequest.initM019(activeCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.setMessage("正在激活，请等待。。。");
			progressDlg.show();
		}

		/**
		 * Chains activation, certificate download and terminal confirmation; the chain stops at
		 * the first response code other than "00", and that step's error code becomes the result.
		 * The responses are written to outer fields so onPostExecute can tell which step failed.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			serviceM019 = new ServiceM019(requestM019);
			responseM019 = (ResponseM019) serviceM019.handle();
			if (!responseM019.getResponseCode().equals("00")) { // 如果M019激活失败
				result = responseM019.getErrorCode();
			} else {
				result = null;
				requestM020 = InitRequest.initM020(requestM019, responseM019); // 如果M019激活成功
				serviceM020 = new ServiceM020(requestM020);
				responseM020 = (ResponseM020) serviceM020.handle();
				if (!responseM020.getResponseCode().equals("00")) { // 证书请求不成功
					result = responseM020.getErrorCode();
				}
				// 证书请求请求成功
				else {
					// The M020 error code field carries the certificate base name here: if it
					// returns "abc", "pemname" becomes "abc.pem" and "pub_pemname" becomes
					// "abc-pub.pem".
					result=  null;
					// 记录证书名称
					sharedPreferences
						.edit()
						.putString("pemname",
								responseM020.getErrorCode() + ".pem").commit();
				// 记录公钥名称
					sharedPreferences.edit().putString(
					"pub_pemname",
					responseM020.getErrorCode() + "-pub"+ ".pem").commit();
					// KeyTool loads the downloaded certificate from the app's private pem
					// directory before M021 is called.
					KeyTool.init("/data/data/com.dalvonor.kuaishua/pem/"
							+responseM020.getErrorCode()+ ".pem");
					// 调用M021
					requestM021 = InitRequest.initM021(responseM019);
					serviceM021 = new ServiceM021(requestM021);
					responseM021 = (ResponseM021) serviceM021.handle();
					if (!responseM021.getResponseCode().equals("00")) { // 终端状态确定不成功
						result = responseM021.getErrorCode();
						
					}else{
						result=null;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDlg.hide();
			// 终端激活成功
			if (result == null) {
				if (responseM021.getResponseCode().equals("00")) {
					activateSuccess();
				}
			} else {
				String error = "";
				// Steps are checked in chain order, so a failed M019 is reported before the M020
				// and M021 objects, which may still be the initial empty instances, are read.
				if (!responseM019.getResponseCode().equals("00")) {
					error = responseM019.getResponseMsg();
				} else if (!responseM020.getResponseCode().equals("00")) {
					error = responseM020.getResponseMsg();
					// An empty M020 message falls back to a generic certificate-download failure
					// text.
					if(TextUtils.isEmpty(error))
					  error="证书下载失败";
				} else if (!"00".equals(responseM021.getResponseCode())) {
					error = responseM021.getResponseMsg();
				}

				activateFailed(error);
			}

		}
	}

	public class userSettingAsyncTask extends AsyncTask<String, String, String> {
		public userSettingAsyncTask() {
			super();
			// Adding one here moves mInNo past 1, so a later showSignView in this process does not
			// start another fetch.
			mInNo = mInNo + 1;
			requestM051 = InitRequest.initM051();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.setMessage("商户配置参数获取中......");
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = userSettingResult();
			if (result != null) {
				result = result.replace("error_prefix_99bill_", "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// While IApplication reports no settings fetch has yet succeeded, a failure shows a
			// dialog that cannot be cancelled and whose only button exits the process. A success
			// clears that state, so later failures are silent.
			if (result != null) {
				if (IApplication.isFirstGetSetting()) {
					IApplication.setFirstGetSetting(true);
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dlg_title)
							.setCancelable(false)
							.setMessage(R.string.first_merchantsetting)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											IApplication.getApplication()
													.AppExit();
											System.exit(0);
										}
									}).show();
				}
			} else {
				IApplication.setFirstGetSetting(false);
			}
			progressDlg.hide();
		}
	}

	/**
	 * UpdateManager reports check and download progress here. A found update offers a download
	 * with a 0-100 horizontal progress dialog; a successful download calls update(), and a failed
	 * one offers a retry.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			if (sucess) {
				updateMan.update();
			} else {
				DialogHelper.Confirm(LoginActivity.this, "错误", "下载失败",
						"重新下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateMan.downloadPackage();
							}
						}, "取消", null);
			}
		}

		@Override
		public void downloadCanceled() {
			Log.i("JACKIE", "downloadCanceled");
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, float updateInfo) {
			if (hasUpdate) {
				// Sets the flag before the dialog appears; the next onResume or onPause then
				// consumes or discards it.
				flag_checkupdate=true;
				DialogHelper
						.Confirm(LoginActivity.this,
								"发现新版本",
								"为了给您提供更优质的移动服务， 请及时更新版本， 建议在wifi或者3G网络下进行更新",
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateProgressDialog = new ProgressDialog(
												LoginActivity.this);
										updateProgressDialog
												.setMessage("正在下载");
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
								}, "取消", null);
			}
		}
	};

	private ProgressDialog updateProgressDialog;

	/**
	 * Runs on the background thread. It returns null on response code "00". Otherwise it returns
	 * the error code when that code starts with the fixed error prefix, and the response message
	 * when it does not; the caller strips the prefix, so "<prefix>E01" is shown as "E01".
	 */
	private String userCheckResult() {
		serviceM047 = new ServiceM047(requestM047);
		responseM047 = serviceM047.handle();
		LogCat.e(LOG_TAG + "_userCheckResult()", "*****responseM047*****"
				+ responseM047.getErrorCode());
		if ("00".equals(responseM047.getResponseCode())) {
			return null;
		} else {
			if (responseM047.getErrorCode().indexOf("error_prefix_99bill_") == 0) {
				return responseM047.getErrorCode();
			} else {
				return responseM047.getResponseMsg();
			}

		}
	}

	/**
	 * On "00", each merchant option is enabled only for the exact value "1" and disabled
	 * otherwise, then firmware and app version data are copied into GlobalConfig. Failures return
	 * text the same way as userCheckResult.
	 */
	private String userSettingResult() {
		serviceM051 = new ServiceM051(requestM051);
		responseM051 = serviceM051.handle();
		LogCat.e(LOG_TAG + "_userSettingResult()", "*****responseM051*****"
				+ responseM051.getErrorCode());
		if ("00".equals(responseM051.getResponseCode())) {
			// 设置系统参数，供全局使用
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
			
			if ("1".equals(responseM051.getOrderPeOqs())) {
				IApplication.setSupportPEOQSMerchant(true);
			} else {
				IApplication.setSupportPEOQSMerchant(false);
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

			if ("1".equals(responseM051.getCloud())) {
				IApplication.setSupportCloud(true);
				LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()",
						"Cloud is true, Set 001 to ATM");
				// In cloud mode the default user "001" is moved to permission "2" only during a
				// third-party session; without cloud it is set to "0".
				if (sharedPreferences.getString("thirdapk", "").equals(
						"thirdapk")) {
					UserInfoDBManager
							.changePermissionByUserName("001", "2");
				}
			} else {
				IApplication.setSupportCloud(false);
				LogCat.e(LOG_TAG + "_userSettingAsyncTask_userSettingResult()",
						"Cloud is false, Set 001 to SYSTEM");
				// 001 系统管理员用户
				UserInfoDBManager
						.changePermissionByUserName("001", "0");
			}

			// 设置固件

			HashMap<String, List<String>> brushListMap = responseM051
					.getBrushListMap();
			// Each firmware list must hold the version at index 0 and the download URL at index 1;
			// a list with fewer entries throws here.
			if (brushListMap != null) {
				List<String> brushList_t4 = brushListMap.get("4"); // T4固件
				List<String> brushList_t5 = brushListMap.get("5"); // T5固件
				if (brushList_t4 != null) {
					GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T4 = brushList_t4.get(0);
					GlobalConfig.FIRMWARE_DOWNLOAD_URL_T4 = brushList_t4.get(1);

					LogCat.e(LOG_TAG
							+ "_userSettingAsyncTask_userSettingResult()",
							"version_t4 = "
									+ GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T4);
					LogCat.e(LOG_TAG
							+ "_userSettingAsyncTask_userSettingResult()",
							"URL_t4 = " + GlobalConfig.FIRMWARE_DOWNLOAD_URL_T4);
				}
				if (brushList_t5 != null) {
					GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T5 = brushList_t5.get(0);
					GlobalConfig.FIRMWARE_DOWNLOAD_URL_T5 = brushList_t5.get(1);

					LogCat.e(LOG_TAG
							+ "_userSettingAsyncTask_userSettingResult()",
							"version_t5 = "
									+ GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T5);
					LogCat.e(LOG_TAG
							+ "_userSettingAsyncTask_userSettingResult()",
							"URL_t5 = " + GlobalConfig.FIRMWARE_DOWNLOAD_URL_T5);
				}
			}

			// 设置应用版本
			HashMap<String, List<String>> appUpdateListMap = responseM051
					.getVersionListMap();
			if (appUpdateListMap != null) {
				List<String> appUpdate = appUpdateListMap.get("Android");
				if (appUpdate != null) {
					GlobalConfig.SERVER_APPVERSION = appUpdate.get(0);
					GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL = appUpdate.get(1);

					LogCat.e(LOG_TAG
									+ "_userSettingAsyncTask_userSettingResult()",
							"SERVER_APPVERSION = "
									+ GlobalConfig.SERVER_APPVERSION);
					LogCat.e(LOG_TAG
									+ "_userSettingAsyncTask_userSettingResult()",
							"AUTO_UPDATE_URL = "
									+ GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL);
					Log.i(LOG_TAG, "SERVER_APPVERSION is "
									+ GlobalConfig.SERVER_APPVERSION);
					Log.i(LOG_TAG,
							"AUTO_UPDATE_VERSION_DOWNLOAD_URL is "
									+ GlobalConfig.AUTO_UPDATE_VERSION_DOWNLOAD_URL);
				}
				// The version check runs whenever the server sent a version map, even without an
				// "Android" entry, using whatever GlobalConfig already holds.
				checkAndUpdateVersion();
				flag_checkupdate=true;
			}
			return null;
		} else {
			if (responseM051.getErrorCode().indexOf("error_prefix_99bill_") == 0) {
				return responseM051.getErrorCode();
			} else {
				return responseM051.getResponseMsg();
			}

		}
	}

	private boolean checkActivation(String activationCode) {
		new activeAsyncTask("YOUR_ACTIVATION_CODE").execute();
		return true;
	}

	/**
	 * The user must already exist locally, because the stored password is compared with equals;
	 * callers reach here only after a local match or an insert.
	 */
	private void loginAction() {
		if (UserInfoDBManager.getPasswordByUserName(username)
				.equals(password)) {
			loginSuccess();
		} else {
			loginFailed();
		}
	}

	/**
	 * Saves the session credentials and permission and resets currentpos to the main position. The
	 * next screen is MainActivity with no pending order, NewCallActivity for status "01", or
	 * SignActivity for the unsigned "02" case.
	 */
	private void loginSuccess() {

		if(TextUtils.isEmpty(sharedPreferences.getString("pub_pemname", ""))){
			GlobalConfig.SECURITY=false;
		}
		
		LogCat.e(LOG_TAG + "_loginSuccess()", "登录成功");
		String permission = UserInfoDBManager
				.getPerssionByUserName(username);
		sharedPreferences.edit().putString("username", username)
				.putString("password", password)
				.putString("permission", permission).commit();
		sharedPreferences.edit().putInt("currentpos", MainActivity.POSITION_MAIN).commit();
		Intent intent;
		if (gido == null) {
			sharedPreferences.edit().putString("loginactivity", "new")
					.commit();
			MainActivity.isHomePressed = false;
			intent = new Intent(LoginActivity.this, MainActivity.class);
		} else if (gido.getOrder_status().equals("01")) {
			sharedPreferences.edit().putString("callactivity", "new")
					.commit();
			intent = new Intent(LoginActivity.this, NewCallActivity.class);
		} else {
			intent = new Intent(LoginActivity.this, SignActivity.class);
		}
		IApplication.setHomeKeyPressed(false);
		startActivity(intent);
		finish();
	}

	private void loginFailed() {

		errordlg.show(R.string.dlg_title, R.string.error_pwd);

	}

	@Override
	public void onClick(View v) {
		// Both keyboards are dismissed before any button action.
		hideSoftInput();
		hideKeyboard();

		switch (v.getId()) {
		case R.id.rl:
			closeSoftKeyboard();
			break;
		case R.id.btn_activation:
			clickActivation();
			break;
		case R.id.btn_activation_submit:
			clickActivationState();
			break;
		case R.id.btn_sign:
			clickSign();
			break;
		}

	}

	private void clickActivationState() {
		// Success is read from the last M021 response. A third-party session goes straight to
		// MainActivity with currentpos 1; a normal launch shows the sign-in form. A failed
		// activation returns to the code entry form for another try.
		if (responseM021 != null && responseM021.getResponseCode().equals("00")) {

			if (sharedPreferences.getString("thirdapk", "").equals("thirdapk")) {
					// 隐式退出激活成功
					IApplication
							.getSharePreferences()
							.edit()
							.putInt("currentpos", 1)
							.putString("thirdapk", "thirdapk").commit();
					MainActivity.isHomePressed = false;
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
			} else { // 无第三方调用
				showSignView();
			}
		} else {
			LogCat.e(LOG_TAG + "_clickActivationState()", "Calling showActivationView()");
			showActivationView();
		}
	}
   
	public void getFocus() {
		
		// Each filter gets the inserted text as source and the current box content as dest;
		// returning "" rejects the edit, and text failing checkNumber is rejected. In box 1 the
		// fifth digit (oldlen 4, newlen 1) is kept and focus moves to box 2. A sixth digit (oldlen
		// 5) is written into box 2 if that box is empty and then dropped here.
		et_activation1.setFilters(new InputFilter[] {
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						int oldlen = dest.toString().length();
						int newlen = source.toString().length();
						if (!KuaishuaTools.checkNumber(source.toString())) {
							source = "";
						} else {
							if ((oldlen == 5) && (newlen == 1)) {
								if (et_activation2.getText().length() == 0) {
									et_activation2
											.setText(source
													.toString());
								}
								// 块1内已经有5个数字，再输入一个，自动进展到快2
								et_activation2.requestFocus();
								source = "";
							} else if ((newlen == 1) && (oldlen == 4)) {
								// 块1内有4个数字，再输入一个，自动进展到快2
								et_activation2.requestFocus();
							}
						}
						return source;
					}
				} });

		et_activation2.setFilters(new InputFilter[] {
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						int oldlen = dest.toString().length();
						int newlen = source.toString().length();
						if (!KuaishuaTools.checkNumber(source.toString())) {
							source = "";
						} else {
							// Same forward rules as box 1 toward box 3. In addition, an edit that
							// leaves a one-character box empty (oldlen 1, newlen 0) sends focus
							// back to box 1, if checkNumber passed it.
							if ((oldlen == 5) && (newlen == 1)) {
								if (et_activation3.getText().length() == 0) {
									et_activation3
											.setText(source
													.toString());
								}
								et_activation3.requestFocus();
								source = "";
							} else {
								if ((newlen == 1) && (oldlen == 4)) {
									// 块2从左向右输入
									et_activation3.requestFocus();
								}
								if ((oldlen == 1) && (newlen == 0)) {
									// 块2从右向左删除
									et_activation1.requestFocus();
								}
							}
						}
						return source;
					}
				} });

		et_activation3.setFilters(new InputFilter[] {
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						int oldlen = dest.toString().length();
						int newlen = source.toString().length();
						if (!KuaishuaTools.checkNumber(source.toString())) {
							source = "";
						} else {
							if ((oldlen == 5) && (newlen == 1)) {
								if (et_activation4.getText().length() == 0) {
									et_activation4
											.setText(source
													.toString());
								}
								et_activation4.requestFocus();
								source = "";
							} else {
								if ((newlen == 1) && (oldlen == 4)) {
									et_activation4.requestFocus();
								}
								if ((oldlen == 1) && (newlen == 0)) {
									et_activation2.requestFocus();
								}
							}
						}
						return source;
					}
				} });

		// The last box has no forward neighbour: once it holds 5 characters every further insert
		// is dropped, and emptying a one-character box returns focus to box 3.
		et_activation4.setFilters(new InputFilter[] {
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						int oldlen = dest.toString().length();
						int newlen = source.toString().length();
						if (!KuaishuaTools.checkNumber(source.toString())) {
							source = "";
						} else {
							if ((oldlen == 5)) {
								source = "";
							} else {
								if ((oldlen == 1) && (newlen == 0)) {
									et_activation3.requestFocus();
								}
							}
						}
						return source;
					}
				} });
	}

	private void clickActivation() {
		// 每次点击激活按钮，都往db里初始化一条数据， 赋值 001／999999／0
		UserInfoDBManager.insert("001", "999999", "0");
		StringBuffer sb = new StringBuffer();
		sb.append(et_activation1.getText().toString());
		sb.append(et_activation2.getText().toString());
		sb.append(et_activation3.getText().toString());
		sb.append(et_activation4.getText().toString());
		activationCode = sb.toString();
		// The four boxes are joined without separators, so 5+5+5+4 digits gives 19 characters and
		// the incomplete-code message.
		if (sb.toString().length() < 20) {
			errordlg.show(getString(R.string.dlg_title), "激活码未输完整!");
		} else {
			// 激活流程开始
			new activeAsyncTask(activationCode).execute();
		}
	}

	/**
	 * Empty fields stop with a message. In cloud mode, three-digit numeric usernames such as "001"
	 * are checked locally, with permission "0" lowered to "2" first; any other username goes to
	 * the server check. Without cloud, a local match resets user "001" to permission "0" before
	 * login. The return value is false on every path.
	 */
	private boolean clickSign() {
		LogCat.e(LOG_TAG + "_clickSign()", "clickSign ... ");
		username = et_username.getText().toString();
		password = et_password.getText().toString();
		if (username.equals("") || username.length() == 0) {
			errordlg.show(getString(R.string.dlg_title), "用户名不可为空!");
		} else if (password.equals("") || password.length() == 0) {
			errordlg.show(getString(R.string.dlg_title), "密码不可为空!");
		} else {
			sharedPreferences.getString("merchantId", "");
			if (IApplication.isSupportCloud()) {
				if ((username.length() == 3)
						&& (KuaishuaTools.checkNumber(username))) {
					if (!UserInfoDBManager.cheakByUsernameAndPassword(
							username, password)) {
						errordlg.show(getString(R.string.dlg_title),
								"用户名或密码错误!");
					} else {
						if (UserInfoDBManager.getPerssionByUserName(
								username).equals("0")) {
							UserInfoDBManager
									.changePermissionByUserName(username,
											"2");
						}
						loginAction();
					}

				} else {
					new userCheckAsyncTask(username, password).execute();
				}
			} else {
				if (!UserInfoDBManager.cheakByUsernameAndPassword(
						username, password)) {
					errordlg.show(getString(R.string.dlg_title),
							"用户名或密码错误!");
				} else {
					UserInfoDBManager
							.changePermissionByUserName("001", "0");
					loginAction();
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touching the scroll area puts focus back on the field the custom keyboard is editing,
		// with the caret at the end; returning false lets the scroll view keep handling the touch.
		if (v == sv_edit) {
			if (softInputView.getCurrentView() != null) {
				EditText view = (EditText) softInputView.getCurrentView();
				view.requestFocus();
				view.setText(view.getText().toString() + "");

				view.setSelection(view.getText().length());

			}
		}

		return false;
	}

	public void closeSoftKeyboard() {

		hideSoftInput();
	}

	public void hideSoftInput() {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		LogCat.e(LOG_TAG + "_onEditorAction()", "onEditorAction");
		switch (actionId) {
		case EditorInfo.IME_ACTION_UNSPECIFIED:
			hideSoftInput();
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the custom keyboard hidden, a third-party session returns code 240 to the caller
		// and consumes the key. Otherwise, or if building or sending that URL throws, the whole
		// app exits. Back is reported as handled so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (softInputView.isShown()) {
				hideKeyboard();
			} else {
				try {
					if (sharedPreferences.getString("thirdapk", "").equals("thirdapk")) {
						// 判断本次请求是否带返回地址
						String url = callBackUrl == null ? "" : callBackUrl;
						// 返回码
						url = url.concat("?").concat(
								KuaishuaTools.setResultCode("240"));
						KuaishuaTools.sendUrl(this, url);
						return true;
					}
				} catch (Exception e) {
				}
				IApplication.getApplication().AppExit();
				System.exit(0);
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void showfoot() {
		hideKeyboard();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (errordlg != null) {
			errordlg.hide();
		}
		// Dismissing the progress dialog here keeps it from outliving the destroyed activity's
		// window.
		progressDlg.dismiss();
	}

	public void startService() {
	}
	
	@Override
	protected void onHomeKeyPress() {
		super.onHomeKeyPress();
		if (errordlg != null) {
			errordlg.hide();
		}
		// Pressing Home ends the whole application and process rather than leaving this screen in
		// the background.
		IApplication.getApplication().AppExit();
		System.exit(0);
	}

}
