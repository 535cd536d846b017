/*
 * Runs the order-lookup screen inside a parent ActivityGroup: the user searches orders by order id
 * or reference id, or lists the recent ones, then steps through an order list, an order detail
 * view, a revocation form and a card-swipe view before NewCallActivity is started. Which of these
 * stacked views is visible is the screen state, and the shared next and return buttons read it to
 * choose each step forward or back. Card-reader events arrive as broadcast strings through
 * ReceiveResult, are parsed into the shared order object, and may start infoAsyncTask to fetch
 * card details from ServiceM031. Commands go back to the reader as broadcasts carrying a "msg"
 * extra, using receivers registered in initVars and unregistered in onDestroy.
 */
package com.dalvonor.kuaishua.menu.search;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.app.SecurityEditText;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.pay.CardInfoView;
import com.dalvonor.kuaishua.menu.pay.CompleteView;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.PayActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.CompleteReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.service.ServiceM031;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM031;
import com.dalvonor.kuaishua.service.response.ResponseM031;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.text.SimpleDateFormat;

/**
 * Implements the click, receiver, keyboard and panel-menu callbacks itself, so every event from
 * buttons, broadcasts and the custom keypad lands on this one instance.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ReceiverCallBack,
		SoftInputView.OnKeyboardListener, Panel.OnMenuListener {
	private static final String LOG_TAG = SearchActivity.class.getSimpleName();
	public LinearLayout ll_search;
	private RelativeLayout rl_search;
	public RelativeLayout rl_parent;
	private Context mContext;
	private Panel panel;

	View complete_view;
	View order_list_view;
	private View card_info_view;

	private OrderListView orderListView;
	CompleteView completeView;
	private CardInfoView cardInfoView;

	private View revocation_view;

	private RevocationView revocationView;
	private GoodsInfoDataObject gido;
	private ErrorDialog errordlg;

	/**
	 * Set true by every ReceiveResult call; returnBtnClick checks it on the revocation view to go
	 * to the main view instead of back to the order detail.
	 */
	private boolean isReceiver = false;
	// 当前Activity
	private Activity mActivity;
	private LinearLayout ll_remark;
	private SharedPreferences sharedPreferences;

	/**
	 * Sets TYPE_NULL so the system keyboard does not open on tap, and the custom SoftInputView
	 * keypad is shown for the field instead.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((TextView) v).setInputType(InputType.TYPE_NULL); 
			showKeyboard(v);
		}
	};

	/**
	 * On focus gain the system keyboard is hidden first, so it and the custom keypad are never
	 * both on screen.
	 */
	View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((TextView) v).setInputType(InputType.TYPE_NULL); 
			if (hasFocus) {
				hideSoftInput();
				showKeyboard(v);
			}
		}
	};

	/**
	 * Used by the order-id field, which types with the system keyboard: it closes the menu panel
	 * and hides the custom keypad.
	 */
	View.OnClickListener hideKeyboardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (panel.isOpen()) {
				panel.setOpen(false, false);
			}
			hideKeyboard();
		}
	};

	View.OnFocusChangeListener hideKeyboardFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			hideKeyboard();
		}
	};

	/**
	 * Enables the password dialog's positive button only at six or more characters; the dialog may
	 * not exist yet, hence the null check.
	 */
	TextWatcher passwordTextWatch = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (softPasswordDialog != null) {
				Button btnPositive = softPasswordDialog
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (editSoftPassword.getText().toString().length() < 6) {
					btnPositive.setEnabled(false);
				} else {
					btnPositive.setEnabled(true);
				}
			}
		}
	};

	/**
	 * 标记本次查单方式：按条件查询或最近订单
	 */
	private boolean isSearch = false;
	/**
	 * After a query exactly one of isSearch and isRecent_ten is true; returnBtnClick uses them to
	 * re-run the same query when leaving the order detail.
	 */
	private boolean isRecent_ten = false;

	/**
	 * Closes the panel, shows the custom keypad for the given field, and hides the footer bar so
	 * the keypad takes its place; hideKeyboard reverses both.
	 */
	private void showKeyboard(View view) {
		panel.setOpen(false, false);

		softInputView.showKeyboard(view);
		rl_foot.setVisibility(View.GONE);

	}

	private void hideKeyboard() {
		softInputView.hideKeyboard();
		rl_foot.setVisibility(View.VISIBLE);
	}

	private SoftInputView softInputView;
	private ResponseM031 responseM031;
	private RequestM031 requestM031;
	private ServiceM031 serviceM031;

	/**
	 * Back first closes the custom keypad if it is open, otherwise acts like the return button.
	 * Returning true for every key consumes all key presses, so back never finishes the activity
	 * by default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (softInputView.isShown()) {
				softInputView.hideKeyboard();
			} else {
				returnBtnClick();
			}
		}
		return true;
	}

	/**
	 * Resets the screen to the search form and sets the title from the "title" extra, a string
	 * resource id defaulting to title_first; any exception is swallowed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			order_list_view.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			card_info_view.setVisibility(View.GONE);
			complete_view.setVisibility(View.GONE);
			revocation_view.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
		
			tv_title.setText(getResources().getString(
					intent.getIntExtra("title", R.string.title_first)));
		} catch (Exception e) {
		}

	}

	/**
	 * Order matters: parent must be set before initView, which looks up the title bar and buttons
	 * in the parent's layout, and initVars runs last because it registers receivers and starts
	 * swiping.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		IApplication.getApplication().addActivity(this);
		mContext = this;
		mActivity = this;
		parent = (ActivityGroup) getParent();

		initView();

		initListener();

		initVars();
	}

	@Override
	public void initView() {
		// Panel, title, return, next and footer views belong to the parent ActivityGroup's layout,
		// so they are found through parent rather than this activity.
		panel = (Panel) parent.findViewById(R.id.panel);

		// -------------界面顶部------------------
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		rl_foot = (RelativeLayout) parent.findViewById(R.id.rl_foot);
		btn_return.setVisibility(View.VISIBLE);
		btn_next = (Button) parent.findViewById(R.id.btn_next);

		// -------------查询界面------------------
		et_input_order_id = (EditText) findViewById(R.id.et_input_order_id);
		et_input_merchant_reference_id = (EditText) findViewById(R.id.et_input_merchant_reference_id);
		et_input_order_id.getPaint().setFakeBoldText(true);
		et_input_merchant_reference_id.getPaint().setFakeBoldText(true);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_recent_ten_merchants = (Button) findViewById(R.id.btn_recent_ten_merchants);

		btn_search.getPaint().setFakeBoldText(true);
		btn_recent_ten_merchants.getPaint().setFakeBoldText(true);

		btn_next.setVisibility(View.GONE);
		errordlg = new ErrorDialog(this);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);

		rl_parent = (RelativeLayout) parent.findViewById(R.id.rl_parent);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);

		// The order detail, order list, revocation and card-info layouts are inflated once and
		// stacked into rl_search, each starting hidden; later code switches screens only by
		// changing visibility.
		complete_view = View.inflate(mContext, R.layout.complete, null);

		margin_line = (TextView) complete_view.findViewById(R.id.margin_line);
		ll_remark = (LinearLayout) complete_view.findViewById(R.id.ll_remark);
		completeView = new CompleteView(mContext, complete_view,
				R.string.title_search);
		ll_complete = (LinearLayout) complete_view
				.findViewById(R.id.ll_complete);
		order_list_view = View.inflate(mContext, R.layout.order_list, null);

		orderListView = new OrderListView(mContext, order_list_view,
				SearchActivity.this);

		rl_search.addView(order_list_view);

		order_list_view.setVisibility(View.GONE);

		rl_search.addView(complete_view);
		complete_view.setVisibility(View.GONE);

		revocation_view = View.inflate(mContext, R.layout.revocation, null);

		revocationView = new RevocationView(this,
				revocation_view);
		rl_search.addView(revocation_view);
		revocation_view.setVisibility(View.GONE);

		card_info_view = View.inflate(mContext, R.layout.cardinfo, null);
		cardInfoView = new CardInfoView(mContext, card_info_view,
				R.string.title_search);

		rl_search.addView(card_info_view);
		// Besides hiding the view, hideCardInfoView broadcasts StartSwipe to the reader.
		hideCardInfoView();

		rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
		rl_softinput = View.inflate(mContext, R.layout.keyboard, null);
		softInputView = new SoftInputView(mContext, rl_softinput);
		softInputView.setOnKeyboardListener(this);
		// The custom keypad is added full width at the bottom container with wrap-content height.
		ViewGroup.LayoutParams softLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, softLayoutParams);
		completeReceiver = new CompleteReceiver(this);

		// The PIN field is capped at six characters and uses TYPE_NULL so only its own security
		// keyboard types into it.
		editSoftPassword = new SecurityEditText(this);
		editSoftPassword.setMaxLength(6);
		editSoftPassword.setInputType(InputType.TYPE_NULL); 
		// Re-enables the password dialog's OK button when the security keyboard changes state and
		// the entered length meets the condition below.
		editSoftPassword.setBoardChangedListener(new SecurityEditText.BoardChangedListener() {
			@Override
			public void isChanged(SecurityEditText view, boolean isShow) {
				if (!isShow && softPasswordDialog != null
						&& view.getText().toString().length() == 6
						|| (view.getText().toString().length() == 0)) {
					softPasswordDialog.getButton(
					DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
		});
		editSoftPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// OK is enabled at exactly six characters or when empty, and disabled otherwise;
				// for example three digits disable it, six enable it.
				if (s != null
						&& (s.toString().length() == 6 || s.toString()
								.length() == 0)) {
					if (softPasswordDialog != null) {
						softPasswordDialog.getButton(
						DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					}
				} else {
					if (softPasswordDialog != null) {
						softPasswordDialog.getButton(
						DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					}
				}
			}
		});
		// The LengthFilter uses the same maximum set above (6), so typed input cannot exceed it.
		editSoftPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				editSoftPassword.getMaxLength()) });
	}

	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_recent_ten_merchants.setOnClickListener(this);
		panel.setOnMenuListener(this);

		// The reference-id field uses the custom keypad while the order-id field uses the system
		// keyboard, so each gets the matching pair of listeners.
		et_input_merchant_reference_id
				.setOnFocusChangeListener(editFocusChangeListener);
		et_input_merchant_reference_id
				.setOnClickListener(editClickListener);
		et_input_order_id
				.setOnFocusChangeListener(hideKeyboardFocusChangeListener);
		et_input_order_id.setOnClickListener(hideKeyboardClickListener);
		// Hides the system keyboard on the editor action and returns false so the default action
		// still runs.
		et_input_order_id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        hideSoftInput();
                        return false;
                    }
                });
	}

	@Override
	public void initVars() {
		// Receivers are registered before the StartSwipe broadcast at the end, so reader replies
		// to it can reach ReceiveResult.
		registerReceiver();
		String title = getResources().getString(
				getIntent().getIntExtra("title", R.string.title_first));
		tv_title.setText(title);
		btn_next.setText(R.string.next_operate);
		btn_return.setText(R.string.return_operate);
		sharedPreferences = IApplication.getSharePreferences();
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.StartSwipe);
	}

	// 按钮点击事件
	@Override
	public void onClick(View view) {
		// Every button first closes both keyboards and the panel, so the next screen is not
		// covered.
		hideSoftInput();
		softInputView.hideKeyboard();
		panel.setOpen(false, false);
		switch (view.getId()) {
		case R.id.btn_next:
			nextBtnClick();
			break;
		case R.id.btn_return:
			// Leaving by the return button clears the global skip-firmware-upgrade flag that the
			// refresh button sets.
			GlobalConfig.FIRMWARE_SKIP_UPGRADING = false;
			LogCat.e(LOG_TAG + "_onClick()",
					"SET SKIP_UPGRADING to FALSE !");

			returnBtnClick();
			break;
		case R.id.btn_refresh:
			// 刷新按钮：跳过固件升级，复位读卡器并重新刷卡
			GlobalConfig.FIRMWARE_SKIP_UPGRADING = true;

			LogCat.e(LOG_TAG + "_onClick()",
					"SET SKIP_UPGRADING to TRUE !");

			// Reset-and-swipe goes out first; 200 ms later the connected state is announced and
			// the card view is refreshed, giving the reader time to act on the reset.
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DEVICE_RESET_AND_SWIPE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.FlagConnect);
					refreshBtnClick();					
				}
			}, 200);

			break;
		case R.id.btn_search:
			// Both query buttons start in the success-order listing before loading.
			orderListView.setIsShowScuccess(true);
			merchantSearch();
			break;
		case R.id.btn_recent_ten_merchants:
			orderListView.setIsShowScuccess(true);
			recentTenMerchants();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears any stored PIN and entered password, resets the swipe display and hides the refresh
	 * button; the card image is reset except for the encrypting PIN-pad reader type.
	 */
	private void refreshBtnClick() {
		if (gido != null) {
			gido.setPin("");
		}
		cardInfoView.refreshSwiper();
		editSoftPassword.clearPass();
		if (GlobalConfig.CURRENT_BRUSHTYPE != GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			cardInfoView.refreshCardImage(false);
		}
		
		cardInfoView.showBtnRefresh(false);
		cardInfoView.setPhoneAndEmail(false);
		cardInfoView.setBtnRefreshTitle("重刷");

	}

	/**
	 * 显示最近的订单列表
	 */
	public void recentTenMerchants() {
		isRecent_ten = true;
		isSearch = false;
		btn_next.setVisibility(View.VISIBLE);

		ll_search.setVisibility(View.GONE);
		order_list_view.setVisibility(View.VISIBLE);
		boolean flag = orderListView.isShowSuccess();
		btn_next.setText(R.string.next_success_order);
		if (flag) {
			btn_next.setText(R.string.next_failure_order);
		}
		orderListView.initRecentTenOrders(flag);

	}

	/**
	 * 查询下单信息
	 */
	public void merchantSearch() {
		// At least one of order id and reference id must be filled in; with both empty an error
		// dialog is shown and the search form stays.
		isSearch = true;
		isRecent_ten = false;
		str_order_id = et_input_order_id.getText().toString();
		str_reference_id = et_input_merchant_reference_id.getText().toString();

		// 订单号和参考号都没填时，错误提示
		if (TextUtils.isEmpty(str_order_id)
				&& TextUtils.isEmpty(str_reference_id)) {
			errordlg.show(R.string.merchant_query, R.string.error_input);
		} else {
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.next_failure_order);
			ll_search.setVisibility(View.GONE);
			order_list_view.setVisibility(View.VISIBLE);
			boolean flag = orderListView.isShowSuccess();
			btn_next.setText(R.string.next_success_order);
			if (flag) {
				btn_next.setText(R.string.next_failure_order);
			}
			// Label choice follows the same rule as recentTenMerchants: it names the opposite of
			// the list being shown.
			orderListView.initOrderList(flag);
		}

	}

	/**
	 * Together with mistiming (1000 ms) this debounces the next button. The time is updated on
	 * every call, even ignored ones: taps at 0, 600 and 1500 ms run only the first, since 1500−600
	 * is not over 1000.
	 */
	private long nextClickTime = 0;

	public void nextBtnClick() {

		if (nextClickTime == 0
				|| (System.currentTimeMillis() - nextClickTime) > mistiming) {
			// In the order list the button toggles between success and failure orders, relabelling
			// itself to the other one.
			if (order_list_view.isShown()) {
				if (btn_next.getText()
						.equals(getResources().getString(
								R.string.next_success_order))) {
					btn_next.setText(R.string.next_failure_order);
					orderListView.getSuccessOrders();
				} else if (btn_next.getText().equals(
						getResources().getString(R.string.next_failure_order))) {
					btn_next.setText(R.string.next_success_order);
					orderListView.getFailureOrders();
				}
			} else if (complete_view.isShown()) {
				rl_parent.setBackgroundResource(R.drawable.bg);
				btn_next.setText(R.string.next_operate);

				tv_title.setText(R.string.title_revocation);

				complete_view.setVisibility(View.GONE);
				revocation_view.setVisibility(View.VISIBLE);
				revocationView.updateData(orderListView.object);
			} else if (revocation_view.isShown()) {
				revocation_view.setVisibility(View.GONE);
				gido.setPhone(revocationView.getPhone());
				showCardInfoView();

				cardInfoView.updateData(gido);

				// cardinfo信息初始化
				cardInfoView.initSpinner();
			} else if (card_info_view.isShown()) {
				// For the two Bluetooth reader types still showing the not-connected text, a scan
				// is requested instead; this return skips the timestamp update, so the debounce
				// window is not restarted.
				if ((GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR ||
						GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE)
						&& (cardInfoView.getEt_cardinfo().getText().equals(getString(R.string.flag_connect_no)))) {
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.SCAN_COMPLETE);
					return;
				}
				startCallActivity();
			}
		}
		nextClickTime = System.currentTimeMillis();
	}

	/**
	 * Validates in order and reports only the first failure: card number text of at least 17
	 * characters, a PIN for the PIN-pad reader, a phone of at least 11 characters, and an email
	 * that is either empty or passes isEmail. Returns true only when the call screen was started.
	 */
	private boolean startCallActivity() {

		boolean tips = false;

		if (cardInfoView.getCardNumber().length() < 17) {
			Toast.makeText(mContext, R.string.empty_card, Toast.LENGTH_SHORT)
					.show();
		} else if ((gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD)
				&& TextUtils.isEmpty(gido.getPin())) {
			Toast.makeText(mContext, R.string.input_password_in_swiper,
					Toast.LENGTH_SHORT).show();
		} else if (cardInfoView.getPhonenumber().toString().length() < 11) {
			errordlg.show(R.string.dlg_title, R.string.empty_number);
		} else if (!TextUtils.isEmpty(cardInfoView.getEmail())
				&& (!KuaishuaTools.isEmail(cardInfoView.getEmail()))) {
			errordlg.show(R.string.dlg_title, R.string.empty_email);
		} else {
			startNewCallActivity();
			tips = true;
		}

		return tips;

	}

	private View rl_softinput;
	private RelativeLayout rl_soft;
	private RelativeLayout rl_foot;
	private SecurityEditText editSoftPassword;
	private AlertDialog softPasswordDialog;
	private Button btn_recent_ten_merchants;
	private TextView margin_line;

	/**
	 * Chooses among three paths: Bluetooth readers without a PIN get a toast, the amount stored in
	 * PayActivity, and a PIN_INPUT broadcast after 1.5 s, with the PIN later arriving through
	 * ReceiveResult; cards needing an on-screen PIN open the password dialog; otherwise the order
	 * is saved and NewCallActivity replaces this activity.
	 */
	private void startNewCallActivity() {
		// 蓝牙设备未通过加密键盘输入的时候，提示输入密码
		if (TextUtils.isEmpty(gido.getPin())
				&& (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
				|| GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE))
		{
			Toast.makeText(SearchActivity.this,
					getString(R.string.input_password_in_swiper),
					Toast.LENGTH_SHORT).show();
			PayActivity.amount = gido.getTotal_amount();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.PIN_INPUT);
				}
			}, 1500);
		} else if (cardInfoView.isNeedPwd() && cardInfoView.isUseKeyboard()
				&& TextUtils.isEmpty(gido.getPin())) {
			showSoftPasswordInput();
		} else {
			// The reader is disconnected before leaving, since this activity finishes right after.
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DISCONNECT_DEVICE);

			// Readers that are neither on-screen-keyboard nor PIN-pad nor Bluetooth have their PIN
			// cleared before saving.
			if (!cardInfoView.isUseKeyboard()
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
					&& gido.getBrushType() != GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
				gido.setPin("");
			}
			saveData();
			Intent intent = new Intent(SearchActivity.this,
					NewCallActivity.class);
			startActivity(intent);
			SearchActivity.this.finish();
		}
	}

	/**
	 * The dialog is built once and reused on later calls, each time with the field cleared. The
	 * field is detached from any old parent first, because Android refuses to add a view that
	 * already has a parent.
	 */
	public void showSoftPasswordInput() {
		if (softPasswordDialog != null) {
			editSoftPassword.setText("");
			softPasswordDialog.show();
		} else {
			editSoftPassword.setText("");
			// 动态移除键盘操作
			if (editSoftPassword.getParent() != null) {
				((ViewGroup) editSoftPassword.getParent())
						.removeView(editSoftPassword);
			}
			softPasswordDialog = new AlertDialog.Builder(this)
					.setTitle("请输入支付密码")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(editSoftPassword)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The decrypted PIN goes into gido, then the card-info query
									// runs with it.
									String pin = editSoftPassword.decryption();
									gido.setPin(pin);
									editSoftPassword.hideKeyboard();
									softPasswordDialog.dismiss();

									new infoAsyncTask().execute();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Cancel discards the password, shows the bad-swipe text and
									// offers the refresh button so the card can be swiped again.
									editSoftPassword.clearPass();
									editSoftPassword.hideKeyboard();
									softPasswordDialog.dismiss();
									cardInfoView
											.refreshCardNumber(getString(R.string.bad_swipe));
									cardInfoView.showBtnRefresh(true);
								}
							}).create();

			softPasswordDialog.setCanceledOnTouchOutside(false);
			softPasswordDialog.show();
			// OK starts disabled and is set only after show(), because an AlertDialog's buttons
			// exist once the dialog has been shown; the text watcher enables it later.
			softPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
			softPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					editSoftPassword.clearPass();
				}
			});
		}
	}

	/**
	 * 保存刷卡信息的方法
	 */
	private void saveData() {
		// Falls back to gido when no order was picked in the list, then stamps fixed transaction
		// and status codes, the user from preferences (default "999"), a 14-digit yyyyMMddHHmmss
		// time and the batch number (default "000000").
		if (orderListView.object == null) {
			orderListView.object = gido;
		}
		orderListView.object.setTransaction_type("00210");

		orderListView.object.setUser(sharedPreferences.getString("username",
				"999"));
		orderListView.object.setTime(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(System.currentTimeMillis()));
		orderListView.object.setBatch_number((sharedPreferences.getString(
				"batch_number", "000000")));
		orderListView.object.setOrder_status("03");
		orderListView.object.setSign_status("0");
		// haspwd starts "false"; for non-PIN-pad readers it becomes "true" when the card view says
		// a password is needed, and for the PIN-pad reader when the PIN differs from the fixed
		// F-filled string.
		orderListView.object.setHaspwd("false");
		if (Integer.valueOf(orderListView.object.getBrushType()) != GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			if (cardInfoView.isNeedPwd()) {
				orderListView.object.setHaspwd("true");
			}
			if (Integer.valueOf(gido.getBrushType()) != GoodsInfoDataObject.BRUCH_UNENCRYPT
					|| Integer.valueOf(gido.getBrushType()) != GoodsInfoDataObject.BRUCH_ENCRYPT) {
				if ("FFFFFF-FFFFFF-FFFFFF-FFFFFF".equals(gido.getPin())) {
					gido.setHaspwd("false");
				}
			}
		} else {
			if (!"FFFFFFFFFFFFFFFFFFFFFFFF".equals(orderListView.object
					.getPin()))
				orderListView.object.setHaspwd("true");
		}

		orderListView.object.setReference_number(orderListView.object
				.getReference_number());
		orderListView.object.setPhone(cardInfoView.getPhonenumber());
		orderListView.object.setCustomerEmail(cardInfoView.getEmail());

		// The stamped order is written to the database before the call screen reads it.
		GoodsInfoDBManager.insert(orderListView.object);

		// Each preference write is its own edit and synchronous commit.
		sharedPreferences.edit().putString("callactivity", "new").commit();
		sharedPreferences.edit().putString("brushlastuse",
				orderListView.object.getBrushType() + "").commit();

		// 更新GlobalConfig.CURRENT_BRUSHTYPE的值
		GlobalConfig.CURRENT_BRUSHTYPE = orderListView.object.getBrushType();
	}

	/**
	 * Mirrors nextBtnClick with the same 1000 ms debounce, stepping one screen back from whichever
	 * view is shown.
	 */
	private long returnClickTime = 0;

	public void returnBtnClick() {
		if (returnClickTime == 0 || (System.currentTimeMillis() - returnClickTime) > mistiming) {

			if (order_list_view.isShown()) {
				order_list_view.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				ll_search.setVisibility(View.VISIBLE);
			} else if (complete_view.isShown()) {
				rl_parent.setBackgroundResource(R.drawable.bg);
				complete_view.setVisibility(View.GONE);
				order_list_view.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setText(R.string.next_failure_order);
				// Leaving the order detail re-runs the query that produced the list, so the list
				// reflects any change.
				if (isRecent_ten) {
					recentTenMerchants();
				} else if (isSearch) {
					merchantSearch();
				}
			} else if (revocation_view.isShown()) {
				// An open keypad on the revocation form is closed first; only a second back leaves
				// the form.
				if (revocationView.isKeyboardShown()) {
					revocationView.hideKeyboard();
				} else {
					if (!isReceiver) {
						rl_parent.setBackgroundResource(R.drawable.success_bg);
						tv_title.setText(R.string.merchant_query);

						revocation_view.setVisibility(View.GONE);
						complete_view.setVisibility(View.VISIBLE);
						// Needs the database to hold at least one order, since the first of the
						// latest records is taken.
						if (gido == null)
							gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
						completeView.updateData(gido);
						rl_parent.setBackgroundResource(R.drawable.success_bg);
						ll_complete.setBackgroundResource(0);
						btn_next.setVisibility(View.VISIBLE);
						btn_next.setText(R.string.next_revocation);
					} else {
						IApplication.returnMainView(mActivity);
					}
				}
			} else if (card_info_view.isShown()) {
				// 发广播停止刷卡
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DEVICE_RESET);
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.StopSwipe);
				if (gido != null) {
					// 返回一律给重新置空
					gido.setCard_number("");
					gido.setPhone("");
					gido.setCustomerEmail("");
				}
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.DISCONNECT_DEVICE);
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.StartSwipe);
				hideCardInfoView();
				revocation_view.setVisibility(View.VISIBLE);
			} else {
				// 返回主界面
				IApplication.returnMainView(mActivity);
			}
		}
		returnClickTime = System.currentTimeMillis();
	}

	/**
	 * refreshBtnClick runs first so the card view never opens with a previous card or PIN.
	 */
	private void showCardInfoView() {
		refreshBtnClick();
		card_info_view.setVisibility(View.VISIBLE);
	}

	private void hideCardInfoView() {
		card_info_view.setVisibility(View.GONE);
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.StartSwipe);
	}

	private CardInfoReceiver cardinfoReceiver;
	private CompleteReceiver completeReceiver;

	String str_order_id;

	String str_reference_id;

	private EditText et_input_order_id;

	private Button btn_search;

	private EditText et_input_merchant_reference_id;

	private Button btn_return;

	Button btn_next;

	public LinearLayout ll_complete;

	private TextView tv_title;

	public ActivityGroup parent;

	/**
	 * Every reader command is an Intent with the given action and the command in the "msg" extra;
	 * the receivers registered below filter on these actions.
	 */
	private void sendBroadcast(String Action, String msg) {
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}

	@Override
	protected void onDestroy() {
		// Swiping is stopped before receivers are unregistered, so the stop command still goes out
		// while this activity is alive.
		LogCat.e("", "SearchActivity关闭");
		// 页面销毁，发停止刷卡广播
		sendBroadcast(CardInfoReceiver.Action,
				CardInfoReceiver.StopSwipe);
		unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * 接收广播的方法
	 */
	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		isReceiver = true;
		if (msg.equals(CompleteReceiver.InitView)) {
			hideCardInfoView();
			tv_title.setText(R.string.title_revocation);
			btn_next.setText(R.string.next_operate);
			btn_next.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			revocation_view.setVisibility(View.VISIBLE);
			if (gido == null) {
				gido = GoodsInfoDBManager.initGoodsInfo(staticgido);
				if (gido==null) {
					gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
				}
				
			}
			
			revocationView.updateData(gido);
		}
		if (ReceiverName.equals(CardInfoReceiver.ReceiverName)) {
			if (msg.equals(CardInfoReceiver.FlagConnect)) {
				cardInfoView.refreshCardImage(true);
				cardInfoView.showBtnRefresh(false);
				cardInfoView.refreshCardInfo(getString(R.string.flag_connect));
				cardInfoView.setPhoneAndEmail(false);
			} else if (msg.equals(CardInfoReceiver.FlagConnectNo)) {
				if (gido != null) {
					gido.setPin("");
				}
				cardInfoView.refreshCardImage(false);
				cardInfoView.showBtnRefresh(false);
				cardInfoView
						.refreshCardInfo(getString(R.string.flag_connect_no));
				cardInfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("SwipeInfo:") != -1) {
				// The tag is stripped and the rest shown; the refresh button appears unless the
				// text is the reading or not-connected message.
				String newMsg = msg.replace("SwipeInfo:", "");
				if (!newMsg.equals(getString(R.string.kuaishua_ReadingCardData))
						&&!newMsg.equals(getString(R.string.flag_connect_no))) {
					cardInfoView.showBtnRefresh(true);
				}
				
				cardInfoView.refreshCardInfo(newMsg);
			} else if (msg.indexOf("BRUSH_III_CONNECT:") != -1) {
				// BRUSH连接成功
				String newMsg = msg.replace("BRUSH_III_CONNECT:", "");
				cardInfoView.refreshCardImage(true);
				cardInfoView.refreshCardInfo(newMsg);
				cardInfoView.showBtnRefresh(true);
				cardInfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_CONNECT_NO:") != -1) {
				// BRUSH断开连接
				cardInfoView.refreshCardImage(false);
				cardInfoView
						.refreshCardInfo(getString(R.string.flag_connect_no));
				cardInfoView.showBtnRefresh(false);
				cardInfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_SWIPE_CARD:") != -1) {
				// 手动刷卡
				cardInfoView.refreshCardImage(true);
				cardInfoView.refreshCardInfo(getString(R.string.flag_connect));
				cardInfoView.showBtnRefresh(false);
				cardInfoView.setPhoneAndEmail(false);
			} else if (msg.indexOf("BRUSH_III_WAITING:") != -1) {
				// 准备刷卡
				String newMsg = msg.replace("BRUSH_III_WAITING:", "");
				cardInfoView.refreshCardImage(true);
				cardInfoView.refreshCardInfo(newMsg);
				cardInfoView.showBtnRefresh(false);
				cardInfoView.setPhoneAndEmail(false);
			}

			else if (msg.indexOf("DecodeNumber:") != -1) {

				dealEncryptBrush(msg.replace("DecodeNumber:", ""));

			} else if (msg.indexOf("Decodekeyboard:") != -1) {

				dealKeyboardBrush(msg.replace("Decodekeyboard:", ""));
			} else if (msg.indexOf("Pinkeyboard:") != -1) {
				dealKeyboardPin(msg.replace("Pinkeyboard:", ""));

			} else if (msg.indexOf("Newland_IV_MAGNETIC:") != -1) {

				LogCat.w(LOG_TAG, "Newland_IV_MAGNETIC");

				dealEncryptBrushIV(msg);

			} else if (msg.indexOf("Newland_IV_IC:") != -1) {

				dealEncryptBrushIV_IC(msg);
			}

			else if (msg.indexOf("Newland_IV_PASS_MAGNETIC:") != -1) {

				// The PIN is the text between the first and second colon; for a message "TAG:abc"
				// it is "abc". The card-info query then runs with it.
				gido.setPin(msg.split(":")[1]);
				LogCat.e(LOG_TAG + "_ReceiveResult()",
			"KSN_m received");
				// 输入密码成功
				Toast.makeText(mContext, "密码输入成功", Toast.LENGTH_SHORT).show();

				new infoAsyncTask().execute();
			} else if (msg.indexOf("fw_upgrade_finished") != -1) {
				LogCat.e(LOG_TAG + "_ReceiveResult()",
				"fw_upgrade_finished, returning...");

				// After 500 ms the skip-upgrade flag is cleared and the screen steps back as if
				// return had been pressed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						GlobalConfig.FIRMWARE_SKIP_UPGRADING = false;
						returnBtnClick();
					}
				}, 500);
			}

			// 如果是明文的话
			else if (msg.length() > 15
					&& (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_UNENCRYPT)
					&& !(msg
							.equals(CardInfoReceiver.DEVICE_RESET_AND_SWIPE))
					&& !(msg.equals(CardInfoReceiver.BrushIII_PASSWORD))) {
				dealUnEncryptBrush(msg);
			}
		}
	}

	/**
	 * 明文刷卡
	 * 
	 * @param msg
	 */
	public void dealUnEncryptBrush(String msg) {

		try {
			if (card_info_view.isShown()) {
				String number = msg.split("=")[0].toString();
				if (orderListView.object == null) {
					orderListView.object = gido;
				}
				orderListView.object.setCard_number(number);
				orderListView.object.setTrack2(msg);

				cardInfoView.refreshCardNumber(orderListView.object
						.getCard_number());
				orderListView.object.setBrushType(GoodsInfoDataObject.BRUCH_UNENCRYPT);

				orderListView.object.setCard_number(number);
				orderListView.object.setTrack2(msg);

				orderListView.object.setBrushMerchant("新大陆");
				orderListView.object.setBrushModel("1");
				orderListView.object.setBrushEncrypt("0");
				orderListView.object.setBrushID("");
				cardInfoView.refreshCardNumber(orderListView.object
						.getCard_number());
				cardInfoView.showBtnRefresh(true);
				showSoftPasswordInput();

			}
		} catch (Exception e) {
		}

	}

	/**
	 * 加密刷卡器刷卡
	 * 
	 * @param msg
	 */
	public void dealEncryptBrush(String msg) {
		// Expects "number;ksn;tracks" with at least three fields. When a KSN is present the reader
		// ID is its first 14 characters, so a non-empty KSN needs at least 14 characters.
		if (card_info_view.isShown()) {
			String[] result = msg.split(";");
			String maskedPAN = result[0].toString();// 卡号
			String ksn = result[1].toString(); // ksn
			String encTracks = result[2].toString(); // enTrack2

			// 更新刷卡类型
			if (orderListView.object == null) {
				orderListView.object = gido;
			}
			orderListView.object.setBrushType(GoodsInfoDataObject.BRUCH_ENCRYPT);

			// 卡号
			orderListView.object.setCard_number(maskedPAN);

			// 刷卡器ID
			String strBrushID = null;
			if (!TextUtils.isEmpty(ksn)) {
				orderListView.object.setKsn(ksn);
				// 刷卡器ID取ksn前14位
				strBrushID = ksn.substring(0, 14);

			}

			if (!TextUtils.isEmpty(encTracks)) {
				orderListView.object.setEncTracks(encTracks);
			}

			orderListView.object.setBrushMerchant("BBPOS");
			orderListView.object.setBrushModel("2");
			orderListView.object.setBrushEncrypt("0");
			if (!TextUtils.isEmpty(strBrushID)) {
				orderListView.object.setBrushID(strBrushID);
			} else {
				orderListView.object.setBrushID("");
			}
			cardInfoView.refreshCardNumber(orderListView.object.getCard_number());
			cardInfoView.showBtnRefresh(true);
			showSoftPasswordInput();

		}
	}

	/**
	 * 加密键盘刷卡
	 * 
	 * @param msg
	 */
	public void dealKeyboardBrush(String msg) {
		// Expects four ";"-separated fields: card random, PSAM id, card number and PSAM track;
		// empty fields leave earlier values in place. The PIN is then entered on the device,
		// requested by the BrushIII_PASSWORD broadcast, which the plaintext branch in
		// ReceiveResult skips.
		if (card_info_view.isShown()) {

			String result[] = msg.split(";");
			String cardRandom = result[0].toString(); // 卡片随机数
			String psamID = result[1].toString(); // PSAM卡号
			String cardno = result[2].toString(); // 卡号
			String psamtrack = result[3].toString(); // PSAM二磁道信息

			if (orderListView.object == null) {
				orderListView.object = gido;
			}
			orderListView.object.setBrushType(GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD);
			// 数据操作

			if (!TextUtils.isEmpty(cardno)) {
				orderListView.object.setCard_number(cardno);
			}
			if (!TextUtils.isEmpty(psamID)) {
				orderListView.object.setKsn(psamID);
			}
			if (!TextUtils.isEmpty(psamtrack)) {
				orderListView.object.setEncTracks(psamtrack);
			}
			if (!TextUtils.isEmpty(cardRandom)) {
				orderListView.object.setTrackDisperseFactor(cardRandom);
			}

			orderListView.object.setBrushMerchant("PinPad");
			orderListView.object.setBrushModel("3");
			orderListView.object.setBrushEncrypt("1");
			orderListView.object.setBrushID("");

			cardInfoView.showBtnRefresh(true);
			Toast.makeText(mContext, R.string.input_password_in_swiper,
					Toast.LENGTH_SHORT).show();
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.BrushIII_PASSWORD);

		}
	}

	/**
	 * Expects "factor;pin"; after storing them swiping is stopped and the card-info query starts.
	 */
	public void dealKeyboardPin(String msg) {

		if (card_info_view.isShown()) {

			String[] result = msg.split(";");
			String pinDisperseFactor = result[0].toString(); // PIN分散因子
			String pin = result[1].toString(); // PIN密文
			if (orderListView.object == null) {
				orderListView.object = gido;
			}
			if (!TextUtils.isEmpty(pinDisperseFactor)) {
				orderListView.object.setPinDisperseFactor(pinDisperseFactor);
			}
			if (!TextUtils.isEmpty(pin)) {
				orderListView.object.setPin(pin);
			}

			Toast.makeText(mContext, R.string.finish_password,
					Toast.LENGTH_SHORT).show();
			// 输入密码完成之后，发关闭刷卡广播
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.StopSwipe);
			new infoAsyncTask().execute();
		}
	}

	/**
	 * Runs on the AsyncTask's background thread and blocks on ServiceM031.handle(). It fills shop
	 * and terminal numbers from preferences (default empty), copies phone and email from the
	 * response (empty when absent) and caches the card number. It returns the error code when it
	 * begins with the error prefix, else the response message when the code is not "00", else null
	 * for success.
	 */
	private String getInfoResult() {
		LogCat.e(LOG_TAG + "_getInfoResult()",
				"sharedPreferences = " + sharedPreferences);
		LogCat.e(LOG_TAG + "_getInfoResult()",
				"orderListView.object = " + orderListView.object);

		LogCat.e(LOG_TAG + "_getInfoResult()",
				"orderListView = " + orderListView);
		// 兼容快刷直接进行交易的操作，如果进行M031查询的时候没有object，直接让他等于current object
		if (orderListView.object == null) {
			orderListView.object = gido;
		}
		orderListView.object.setShop_number(sharedPreferences.getString(
				"merchantId", ""));
		orderListView.object.setTerminal_number(sharedPreferences.getString(
				"termId", ""));

		// responseM031 is a field because onPostExecute reads the same response after this
		// returns.
		requestM031 = InitRequest.initM031(orderListView.object);
		serviceM031 = new ServiceM031(requestM031);
		responseM031 = serviceM031.handle();

		LogCat.e("*****responseM031*****", responseM031.getErrorCode()+"");
		if (!TextUtils.isEmpty(responseM031.getPhoneNo())) {
			orderListView.object.setPhone(responseM031.getPhoneNo());
		} else {
			orderListView.object.setPhone("");
		}
		if (!TextUtils.isEmpty(responseM031.getEmail())) {
			orderListView.object.setCustomerEmail(responseM031.getEmail());

		} else {
			orderListView.object.setCustomerEmail("");
		}
		if (!TextUtils.isEmpty(responseM031.getCardNo())) {
			sharedPreferences.edit()
					.putString("keyboardcardnumber", responseM031.getCardNo())
					.commit();
		}
		IApplication.setDDPPay(false);
		return responseM031.getErrorCode().indexOf(
				"error_prefix_99bill_") == 0 ? responseM031.getErrorCode()
				: (!("00".equals(responseM031.getResponseCode())) ? responseM031
						.getResponseMsg() : null);
	}

	/**
	 * 异步查询卡片信息
	 */
	public class infoAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cardInfoView.setPhonenumber("");
			cardInfoView.setEmail("");

			cardInfoView.showProgress(true);
		}

		@Override
		protected String doInBackground(String... params) {
			return getInfoResult();
		}

		@Override
		protected void onPostExecute(String result) {
			cardInfoView.showProgress(false);
			cardInfoView.showBtnRefresh(true);
			if (!TextUtils.isEmpty(responseM031.getCardNo())) {
				cardInfoView.refreshCardNumber(responseM031.getCardNo());
			} else {
				cardInfoView
						.refreshCardInfo(getString(R.string.error_cardinfo));
			}
			cardInfoView.setPhoneAndEmailEnable(true);

			// A null result means success: phone and email from the response are shown and made
			// editable, except when the order's transaction type is "00600".
			if (result == null) {
				// 用户没有返回错误码，表示刷卡正常
				cardInfoView.setPhonenumber(orderListView.object.getPhone());
				cardInfoView
						.setEmail(orderListView.object.getCustomerEmail());
				if (result != null&&((orderListView.object.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD))) {
				cardInfoView.showBtnRefresh(true);
				cardInfoView.refreshCardInfo(getString(R.string.card_erro));
				}
				 else if ("00600".equals(orderListView.object
				 .getTransaction_type())) {
				    cardInfoView.setPhoneAndEmail(false);
				 }
				 else {
				cardInfoView.setPhoneAndEmail(true);
				 }

			} else {
				// Error codes with the prefix have it stripped and are shown in brackets, so
				// prefix+"X1" appears as "[X1]"; other failures show the response code in
				// brackets.
				String strContents;
				if (result.indexOf("error_prefix_99bill_") == 0) {
					strContents = "[" + result.replace("error_prefix_99bill_", "") + "]";
				} else {
					strContents = "[" + responseM031.getResponseCode() + "]";
					
				}
				errordlg.show(getString(R.string.dlg_title),
						getString(R.string.cardinfo_error_tips) + strContents);
			}
		}
	}

	/**
	 * Two receivers, each with a filter on its own action, are registered on this activity; the
	 * CompleteReceiver made in initView is replaced here.
	 */
	private void registerReceiver() {
		// 广播接收者
		completeReceiver = new CompleteReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CompleteReceiver.Action);
		mContext.registerReceiver(completeReceiver, filter);
		cardinfoReceiver = new CardInfoReceiver(this);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(CardInfoReceiver.Action);
		mContext.registerReceiver(cardinfoReceiver, filter1);
	}

	private void unregisterReceiver() {
		mContext.unregisterReceiver(completeReceiver);
		mContext.unregisterReceiver(cardinfoReceiver);
	}
	/**
	 * Static, so the InitView broadcast can rebuild gido even when this instance has no gido set.
	 */
	private static GoodsInfoDataObject staticgido;
	/**
	 * Shows the chosen order's detail and decides whether revocation is offered. Checks run in
	 * order and any later one can hide the button: it shows only for status "02" with revocation
	 * status "0", and is hidden for permission "2", types "00210" or "00500", or a returned
	 * "00200" order with returns status "1". The PIN is cleared at the end.
	 */
	public void initGido(GoodsInfoDataObject gido) {
		this.gido = gido;
		staticgido = GoodsInfoDBManager.initGoodsInfo(gido);
		completeView.updateData(gido);
		order_list_view.setVisibility(View.GONE);
		complete_view.setVisibility(View.VISIBLE);
		ll_remark.setBackgroundResource(R.drawable.dot_bg);
		rl_parent.setBackgroundResource(R.drawable.success_bg);
		ll_complete.setBackgroundResource(0);

		if (gido.getOrder_status().equals("02")) {
			if (gido.getRevocation_status().equals("0")) {
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setText(R.string.next_revocation);
			} else if (gido.getRevocation_status().equals("1")) {
				btn_next.setVisibility(View.GONE);
			}
		} else {
			btn_next.setVisibility(View.GONE);
		}
		if (sharedPreferences.getString("permission", "0").equals("2")) {
			btn_next.setVisibility(View.GONE);
		}
		if (gido.getTransaction_type().equals("00210")
				|| gido.getTransaction_type().equals("00500")) {
			btn_next.setVisibility(View.GONE);
		}
		String returns_status = gido.getReturns_status(); // 退货状态
		// 如果该订单是退货单，且退货成功，就不能进行撤销操作
		if (!TextUtils.isEmpty(returns_status) && gido.getTransaction_type().equals("00200") && returns_status.equals("1"))
			btn_next.setVisibility(View.GONE);
		gido.setPin("");
	}

	public void hideSoftInput() {
		// 隐藏系统软键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any attached view's window token works here; btn_next is used.
		imm.hideSoftInputFromWindow(btn_next.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * SoftInputView callbacks: closing the custom keypad also brings the footer back.
	 */
	@Override
	public void showfoot() {
		hideKeyboard();

	}

	@Override
	public void onTouch() {
		hideKeyboard();
		hideSoftInput();
		revocationView.hideKeyboard();

	}

	/**
	 * Debounce window, in milliseconds, shared by the next and return buttons.
	 */
	private int mistiming = 1000;

	/**
	 * Static flag set by onHomeKeyPress and read then cleared by the next onResume.
	 */
	public static boolean homeKeyPress = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from Home with a Bluetooth reader repeats the refresh sequence: skip the
		// upgrade, reset and swipe, then after 200 ms mark connected and refresh the card view.
		if ((GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR ||
				GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE)
				&& (SearchActivity.homeKeyPress)) {
			GlobalConfig.FIRMWARE_SKIP_UPGRADING = true;
			
			sendBroadcast(CardInfoReceiver.Action,
					CardInfoReceiver.DEVICE_RESET_AND_SWIPE);

			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sendBroadcast(CardInfoReceiver.Action,
							CardInfoReceiver.FlagConnect);
					refreshBtnClick();
				}
			}, 200);
			
			
		}
		homeKeyPress = false;

	}

	/**
	 * On pause the entered password and any stored PIN are cleared and the dialog dismissed, so a
	 * PIN is not kept while the screen is away.
	 */
	@Override
	protected void onPause() {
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
			editSoftPassword.clearPass();
		}

	}

	/**
	 * On Home the contact fields are disabled, the bad-swipe text is sent through the reader
	 * broadcast, password input and dialogs are closed, and the reader scan is dismissed and the
	 * device reset; homeKeyPress lets onResume reconnect.
	 */
	@Override
	protected void onHomeKeyPress() {
		super.onHomeKeyPress();

		cardInfoView.setPhoneAndEmail(false);
		sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
				+ getString(R.string.bad_swipe));
		if (editSoftPassword != null) {
			editSoftPassword.clearPass();
			editSoftPassword.hideKeyboard();
		}
		if (softPasswordDialog != null) {
			softPasswordDialog.dismiss();
		}
		if (errordlg != null)
			errordlg.hide();

		homeKeyPress = true;

		sendBroadcast(CardInfoReceiver.Action,
				CardInfoReceiver.DEVICE_SCAN_DIMISS);

		sendBroadcast(CardInfoReceiver.Action,
				CardInfoReceiver.DEVICE_RESET);
	}

	/**
	 * 新大陆IV刷卡器，磁条卡
	 * 
	 * @param msg
	 */
	public void dealEncryptBrushIV(String msg) {
		if (card_info_view.isShown()) {
			String[] result = msg.split(":");

			// 刷卡结果错误消息
			if (result[1].equals("null")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
				return;
			} else if (result[1].equals("interrupted")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
				return;
			} else if (result[1].equals("timeout")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_Timeout));
				return;
			} else if (result[1].equals("error")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
				return;
			} else if (result[1].equals("noinit")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
				return;
			} else if (result[1].equals("badswipe")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_BadSwipe));
				return;
			}

			// 卡片磁道加密信息
			String encTracks = result[1].toString();

			// BBKSN(ksn)
			String ksn = result[2].toString();

			// 更新刷卡类型
			// 保存刷卡类型、ksn、enTracks
			if (gido != null) {
				// A magnetic swipe resets the IC parameters held by IApplication, with input mode
				// "0", so values from an earlier IC card are not reused.
				gido.setBrushType(GlobalConfig.CURRENT_BRUSHTYPE);
				IApplication.setICTransParamInputMode("0");

				IApplication.setICTransParamIcSerino("");
				IApplication.setICTransParamIcTransData("");
				IApplication.setICTransParamTermReadCapability("");
				IApplication.setICTransParamIcCondCode("");
				IApplication.setICTransParamIcExpirDate("");
				// 刷卡器ID
				String strBrushID = null;
				if (!TextUtils.isEmpty(ksn)) {
					gido.setKsn(ksn);

				}

				if (!TextUtils.isEmpty(encTracks)) {
					gido.setEncTracks(encTracks);
				}
				gido.setBrushMerchant("新大陆");
				// The model is the current brush type plus one; for type 4 it is "5". strBrushID
				// is never assigned, so the ID is always stored empty.
				int brushModel = GlobalConfig.CURRENT_BRUSHTYPE + 1;
				gido.setBrushModel(String.valueOf(brushModel));
				gido.setBrushEncrypt("1");
				if (!TextUtils.isEmpty(strBrushID)) {
					gido.setBrushID(strBrushID);
				} else {
					gido.setBrushID("");
				}
				// 发广播启动密码输入框
				sendBroadcast(CardInfoReceiver.Action,
						CardInfoReceiver.PIN_INPUT);
			}
		}
	}

	/**
	 * 新大陆IV刷卡器，IC卡
	 * 
	 * @param msg
	 */
	public void dealEncryptBrushIV_IC(String msg) {
		if (card_info_view.isShown()) {
			String[] result = msg.split(":");

			// 刷卡结果错误消息
			if (result[1].equals("null")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
				return;
			} else if (result[1].equals("interrupted")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
				return;
			} else if (result[1].equals("timeout")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_Timeout));
				return;
			} else if (result[1].equals("error")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.bad_swipe));
				return;
			} else if (result[1].equals("noinit")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.flag_connect_no));
				return;
			} else if (result[1].equals("badswipe")) {
				sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:"
						+ getString(R.string.kuaishua_BadSwipe));
				return;
			}

			// 卡号
			String cardNo = result[1].toString();
			// Logs only the lengths of the card, serial, data, KSN, track and expiry fields, and
			// the plain values of input mode, read capability and condition code.
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"cardNo length = " + cardNo.length());
			// 录入方式
			String inputMode = result[2].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"inputMode = " + inputMode);
			// IC卡序列数据
			String icSerino = result[3].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"icSerino length = " + icSerino.length());
			// IC卡交易数据
			String icTransData = result[4].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"icTransData length = " + icTransData.length());
			// 终端读取能力
			String termReadCapability = result[5].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"termReadCapability = " + termReadCapability);
			// IC卡条件码
			String icCondCode = result[6].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC",
			"icCondCode = " + icCondCode);

			String ksn = result[7].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "ksn length = " + ksn.length());
			
			String pin = result[8].toString();

			String encryptedSecondTrack = result[9].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "encryptedSecondTrack length = " + encryptedSecondTrack.length());

			String expirDate = result[10].toString();
			LogCat.e(LOG_TAG + "_dealEncryptBrushIV_IC", "expirDate length = " + expirDate.length());
			
			// 更新刷卡类型
			// 保存刷卡类型、卡号、ksn、enTracks
			if (gido != null) {
				gido.setBrushType(GlobalConfig.CURRENT_BRUSHTYPE);
				gido.setCard_number(cardNo);

				if (!TextUtils.isEmpty(ksn)) {
					gido.setKsn(ksn);

				}
				gido.setPin(pin);
				if (!TextUtils.isEmpty(encryptedSecondTrack)) {
					gido.setEncTracks(encryptedSecondTrack);
				}
				else{
					gido.setEncTracks("");
				}
				
				// The IC parameters are stored in IApplication rather than on gido, for later
				// steps to read.
				IApplication.setICTransParamInputMode(inputMode);
				IApplication.setICTransParamIcSerino(icSerino);
				IApplication.setICTransParamIcTransData(icTransData);
				IApplication.setICTransParamTermReadCapability(termReadCapability);
				IApplication.setICTransParamIcCondCode(icCondCode);
				IApplication.setICTransParamIcExpirDate(expirDate);
				// 刷卡器ID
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
				cardInfoView.refreshCardNumber(gido.getCard_number());
				Toast.makeText(mContext, "密码输入成功", Toast.LENGTH_SHORT).show();
				// The PIN already came with the card data, so the card-info query starts right
				// away.
				new infoAsyncTask().execute();
			}
		}
	}

}
