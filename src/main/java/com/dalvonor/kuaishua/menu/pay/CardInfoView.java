/*
 * Drives the card-details section of the payment, query and refund screens: it shows or hides rows
 * by screen mode, fills them from a GoodsInfoDataObject, and reports reader state and the card
 * number. The constructor wires the views, then builds the reader-type spinner, whose choice is
 * saved to shared preferences, written to GlobalConfig.CURRENT_BRUSHTYPE and broadcast as an
 * Intent with a "msg" extra. Phone and email fields keep the raw value in the fields phone and
 * email while showing a masked form when unfocused. The flags blsetPhone and blsetEmail let the
 * text watchers tell code-set text from user typing.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.batch.BatchActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.tools.LogCat;

public class CardInfoView {
	private static final String LOG_TAG = CardInfoView.class.getSimpleName();

	/**
	 * Holds a string resource id, not a view id; initViewType and updateData compare it against
	 * the title_* ids to pick the screen mode.
	 */
	private int viewtype;
	private TextView et_cardinfo;
	private Button btn_refresh;
	private TextView tv_money, tv_orders, tv_goodsinfo, tv_payername,
			tv_payerid;
	private TextView tv_reader_choice, tv_authorize_code, tv_reference_code;
	/**
	 * While false, the next text change in the matching field is not copied into phone or email;
	 * the watchers set them back to true.
	 */
	private boolean blsetEmail = true, blsetPhone = true;
	private boolean skipInitialSelection = false;
	private RelativeLayout layout_cardinfo_show;
	private LinearLayout layout_money, layout_orders, layout_goodsinfo,
			layout_payername, layout_payerid;
	private LinearLayout layout_authorize_code, layout_reference_code;
	private LinearLayout layout_email, layout_phonenumber;
	private EditText et_email, et_phonenumber;
	private ImageView iv_connect_status;
	private ProgressDialog progressDialog = null;
	private Spinner swiper_spinner;
	/**
	 * Two spinner items; the listener treats their positions as the BRUCH_UNENCRYPT and
	 * BRUCH_ENCRYPT reader types.
	 */
	String[] spinner_datas = { "I型", "II型" };
	/**
	 * Unmasked email; the field may be showing a masked form of it.
	 */
	private String email = "";
	SharedPreferences sharedPreferences = IApplication.getSharePreferences();
	private View cardinfoView;
	private Context mContext;

	/**
	 * The context must also implement View.OnClickListener, because initListener casts it to one
	 * for the refresh button.
	 */
	public CardInfoView(Context context, View view, int type) {
		super();
		mContext = context;
		cardinfoView = view;
		viewtype = type;
		// Order matters: initView must look up the views before initListener and setSpinner use
		// btn_refresh and swiper_spinner.
		initVars();
		initView();
		initListener();
		setSpinner();
	}

	private void initVars() {
	}

	private void initView() {
		et_cardinfo = (TextView) cardinfoView.findViewById(R.id.et_cardinfo);
		et_cardinfo.setEnabled(false);
		et_phonenumber = (EditText) cardinfoView.findViewById(R.id.et_phonenumber);
		et_phonenumber.addTextChangedListener(phoneNumeberTextWatch);
		et_email = (EditText) cardinfoView.findViewById(R.id.et_email);
		et_email.addTextChangedListener(emailTextWatch);
		btn_refresh = (Button) cardinfoView.findViewById(R.id.btn_refresh);
		// The refresh button is shown only for the encrypted-keyboard reader type; the spinner
		// listener hides it again on any user choice.
		if(GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD){
			showBtnRefresh(true);
		}else{
			showBtnRefresh(false);
		}
		iv_connect_status = (ImageView) cardinfoView
				.findViewById(R.id.iv_connect_status);
		swiper_spinner = (Spinner) cardinfoView
				.findViewById(R.id.swiper_spinner);
		et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the raw text is saved and replaced by its masked form;
				// blsetEmail is cleared first so the watcher does not store the masked text as the
				// email.
				if (!et_email.hasFocus()) {
					email = et_email.getText().toString();
					blsetEmail = false;
					et_email.setText(BatchActivity
							.transEmailCenterFourbitToStar(email));
				} else {
					// On gaining focus, the saved raw email is put back for editing, again with
					// the watcher told to ignore this code-set text.
					blsetEmail = false;
					et_email.setText(email);
				}
				// Keeps the cursor at the end after each swap, since setText would otherwise leave
				// it at the start.
				et_email.setSelection(et_email.getText().toString().length());
			}

		});
		et_phonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same masking scheme as the email field: the raw number goes into phone before
				// the field shows the masked form.
				if (!et_phonenumber.hasFocus()) {
					phone = et_phonenumber.getText().toString();
					blsetPhone = false;
					et_phonenumber.setText(BatchActivity
							.transPhoneCenterFourbitToStar(phone));
				} else {
					blsetPhone = false;
					et_phonenumber.setText(phone);
				}

				et_phonenumber.setSelection(et_phonenumber.getText().toString()
						.length());
			}
		});
		// No adapter is attached yet here, so setSpinner repeats this call after attaching one.
		initSpinner();
		layout_money = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_money);
		layout_cardinfo_show = (RelativeLayout)cardinfoView
				.findViewById(R.id.layout_cardinfo_show);
		layout_phonenumber = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_phonenumber);
		layout_email = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_email);
		layout_orders = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_orders);
		layout_goodsinfo = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_goodsinfo);
		layout_authorize_code = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_authorize_code);
		layout_reference_code = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_reference_code);
		layout_payername = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_payername);
		layout_payerid = (LinearLayout) cardinfoView
				.findViewById(R.id.layout_payerid);

		tv_money = (TextView) cardinfoView.findViewById(R.id.tv_money);
		tv_orders = (TextView) cardinfoView.findViewById(R.id.tv_orders);
		tv_goodsinfo = (TextView) cardinfoView.findViewById(R.id.tv_goodsinfo);
		tv_payername = (TextView) cardinfoView.findViewById(R.id.tv_payername);
		tv_payerid = (TextView) cardinfoView.findViewById(R.id.tv_payerid);
		tv_reader_choice = (TextView) cardinfoView.findViewById(R.id.tv_reader_choice);
		tv_authorize_code = (TextView) cardinfoView
				.findViewById(R.id.tv_authorize_code);
		tv_reference_code = (TextView) cardinfoView
				.findViewById(R.id.tv_reference_code);
		initViewType(viewtype);// 用改变的type更新页面ui
	}

	public void initViewType(int type) {
		// 判断界面ui 根据type消费或者退货
		// 如果是消费且支持ddp 则显示ddp界面
		viewtype = type;
		// Search shares the pay layout; a type that matches none of these leaves the pay and
		// refund rows as they were.
		if (viewtype == R.string.title_pay || viewtype == R.string.title_oqspay
				|| viewtype == R.string.title_search) {
			showPayView();
		} else if (viewtype == R.string.title_returns) {
			showReturnsView();
		}
		// Payer name and ID rows appear only for pay and oqspay screens of a DDP-supporting
		// merchant; every other case hides them.
		if (IApplication.isSupportDDPMerchant()) {
			if (viewtype == R.string.title_pay
					|| viewtype == R.string.title_oqspay) {
				showDDPPayView();
			} else {
				hideDDPPayView();
			}
		} else {
			hideDDPPayView();
		}
	}

	/**
	 * Repeats the DDP part of initViewType for the current viewtype, without changing it or the
	 * pay and refund rows.
	 */
	public void updateDDPView() {
		if (IApplication.isSupportDDPMerchant()) {
			if (viewtype == R.string.title_pay
					|| viewtype == R.string.title_oqspay) {
				showDDPPayView();
			} else {
				hideDDPPayView();
			}
		} else {
			hideDDPPayView();
		}
	}

	public void initSpinner() {
		// The reader-type constants are used directly as spinner positions; other reader types
		// leave the selection untouched.
		if (GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_UNENCRYPT) {
			swiper_spinner.setSelection(GoodsInfoDataObject.BRUCH_UNENCRYPT);
		}else if(GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_ENCRYPT){
			swiper_spinner.setSelection(GoodsInfoDataObject.BRUCH_ENCRYPT);
		}
	}
	
	/**
	 * Sends the broadcast that matches the current reader type; unknown types send nothing.
	 */
	public void refreshSwiper(){
		if (GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_UNENCRYPT) {
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushI);
		}else if (GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_ENCRYPT) {
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushII);
		}else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD){
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushIII);
		}else if ((GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR
				|| GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) && !GlobalConfig.FIRMWARE_UPGRADE_IN_PROGRESS) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// execute the task
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.START_SWIPER);
				}
			}, 2000);
			
		}
	}

	/**
	 * Every message goes out under the same action; receivers tell the kinds apart by the "msg"
	 * extra.
	 */
	private void sendBroadcast(String Action, String msg) {
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		mContext.sendBroadcast(response_intent);
	}

	public void showBtnRefresh(boolean blshow) {
		if (blshow) {
			btn_refresh.setVisibility(View.VISIBLE);
		} else {
			btn_refresh.setVisibility(View.GONE);
		}
	}

	public void setBtnRefreshTitle(String title) {
		btn_refresh.setText(title);
	}

	public void setSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, spinner_datas);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		swiper_spinner.setAdapter(adapter);
		// Sets the saved reader type before the listener exists.
		initSpinner();
		// The first selection callback after attaching the adapter reports item 0 for reader
		// types that have no spinner item, so it is ignored for those types.
		skipInitialSelection = GlobalConfig.CURRENT_BRUSHTYPE != GoodsInfoDataObject.BRUCH_UNENCRYPT
				&& GlobalConfig.CURRENT_BRUSHTYPE != GoodsInfoDataObject.BRUCH_ENCRYPT;

		// 添加事件Spinner事件监听
		swiper_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Consumes only the first callback; later selections, including a reselection of
				// item 0, are handled normally.
				if (skipInitialSelection) {
					skipInitialSelection = false;
					return;
				}
				String itemContent = (String) adapterView
						.getItemAtPosition(position);
				LogCat.e(LOG_TAG + "_setSpinner()", "position:" + position
						+ " itemContent:" + itemContent);
				// Any spinner choice is a swiped reader type, so the keyboard-only refresh button
				// is hidden.
				showBtnRefresh(false);
				if (position == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
					// The choice is stored as a string under "brushlastuse", then made current and
					// announced. commit() writes synchronously on the UI thread.
					sharedPreferences.edit().putString("brushlastuse", String.valueOf(GoodsInfoDataObject.BRUCH_UNENCRYPT)).commit();
					GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_UNENCRYPT;
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushI);
				} else if (position == GoodsInfoDataObject.BRUCH_ENCRYPT) {
					sharedPreferences.edit().putString("brushlastuse", String.valueOf(GoodsInfoDataObject.BRUCH_ENCRYPT)).commit();
					GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_ENCRYPT;
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushII);
				}
			}

			private void sendBroadcast(String Action, String msg) {
				Intent response_intent = new Intent(Action);
				response_intent.putExtra("msg", msg);
				mContext.sendBroadcast(response_intent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Refund mode: amount plus authorization and reference codes; order and goods rows are hidden.
	 */
	private void showReturnsView() {
		layout_money.setVisibility(View.VISIBLE);
		layout_reference_code.setVisibility(View.VISIBLE);
		layout_authorize_code.setVisibility(View.VISIBLE);
		hidePayView();
	}

	/**
	 * Pay mode: amount, order and goods rows; the refund code rows are hidden.
	 */
	private void showPayView() {
		layout_money.setVisibility(View.VISIBLE);
		layout_orders.setVisibility(View.VISIBLE);
		layout_goodsinfo.setVisibility(View.VISIBLE);
		hideReturnsView();
	}

	/**
	 * With payer rows below it, the goods row takes the middle-item background; hideDDPPayView
	 * restores the top-item one.
	 */
	private void showDDPPayView() {
		layout_goodsinfo
				.setBackgroundResource(R.drawable.item_middle_sel);
		layout_payername.setVisibility(View.VISIBLE);
		layout_payerid.setVisibility(View.VISIBLE);
	}

	private void hidePayView() {
		layout_goodsinfo.setVisibility(View.GONE);
		layout_orders.setVisibility(View.GONE);
	}

	private void hideReturnsView() {
		layout_reference_code.setVisibility(View.GONE);
		layout_authorize_code.setVisibility(View.GONE);
	}

	private void hideDDPPayView() {
		layout_goodsinfo.setBackgroundResource(R.drawable.item_up_sel);
		layout_payername.setVisibility(View.GONE);
		layout_payerid.setVisibility(View.GONE);
	}

	private void initListener() {
		// Throws ClassCastException if the context passed to the constructor is not a
		// View.OnClickListener.
		btn_refresh.setOnClickListener((View.OnClickListener) mContext);
	}

	public void updateData(GoodsInfoDataObject gido) {
		// The amount is shown with a yuan sign prefixed to whatever getTotal_amount returns.
		tv_money.setText("￥"+gido.getTotal_amount());
		et_cardinfo.setEnabled(false);
		String phone = gido.getPhone();
		LogCat.e(LOG_TAG + "_updateData()", "phone= " + phone);
		if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
			phone = phone.substring(0, 3) + "****"+ phone.substring(7, phone.length());
		}
		// Only the rows visible for the current mode are filled; search fills the same fields as
		// pay.
		if (viewtype == R.string.title_pay
				|| viewtype == R.string.title_oqspay) {
			tv_goodsinfo.setText(gido.getGoods_info());
			tv_orders.setText(gido.getOrder_number());
		} else if (viewtype == R.string.title_returns) {
			tv_authorize_code.setText(gido.getAuthorize_number());
			tv_reference_code.setText(gido.getReference_number());
		} else if (viewtype == R.string.title_search) {
			tv_goodsinfo.setText(gido.getGoods_info());
			tv_orders.setText(gido.getOrder_number());
		}
		// Payer fields are filled only for DDP merchants, matching when those rows can be visible.
		if (IApplication.isSupportDDPMerchant()) {
			tv_payername.setText(gido.getCustomerName());
			tv_payerid.setText(gido.getCustomerPapersID());
		}
		//隐藏输入框
		setPhoneAndEmail(false);
		setPhonenumber(gido.getPhone());
		setEmail(gido.getCustomerEmail());
		// The reader label follows the global reader type; Bluetooth types also broadcast
		// OPEN_BLUETOOTH so the reader link is opened when data arrives.
		if (GlobalConfig.CURRENT_BRUSHTYPE==GoodsInfoDataObject.BRUCH_UNENCRYPT) {
			tv_reader_choice.setText(R.string.bruch_reader1);
		}else if(GlobalConfig.CURRENT_BRUSHTYPE  == GoodsInfoDataObject.BRUCH_ENCRYPT){
			tv_reader_choice.setText(R.string.bruch_reader2);
		}else if(GlobalConfig.CURRENT_BRUSHTYPE  == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD){
			tv_reader_choice.setText(R.string.bruch_reader3);
		}else if(GlobalConfig.CURRENT_BRUSHTYPE  == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR){
			tv_reader_choice.setText(R.string.bruch_reader4);
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.OPEN_BLUETOOTH);
		}else if(GlobalConfig.CURRENT_BRUSHTYPE  == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE){
			tv_reader_choice.setText(R.string.bruch_reader5);
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.OPEN_BLUETOOTH);
		}

	}

	public void refreshCardImage(boolean flag) {
		if (flag) {
			iv_connect_status.setBackgroundResource(R.drawable.flag_connect);
		} else {
			iv_connect_status.setBackgroundResource(R.drawable.flag_connect_no);
		}
		// postInvalidate lets this be called from a non-UI thread to request a redraw.
		iv_connect_status.postInvalidate();
	}

	public void refreshCardNumber(String number) {
		// The three connection status strings are shown as they are, each with its own colour; the
		// two later ones share a colour.
		if (number.equals(mContext.getResources().getString(R.string.flag_connect_no))) {
			et_cardinfo.setText(number);
			et_cardinfo.setTextColor(0xffc13e1b);
		}else if (number.equals(mContext.getResources().getString(R.string.flag_connect_no2))) {
			et_cardinfo.setText(number);
			et_cardinfo.setTextColor(0xff7c7c7c);
		}else if (number.equals(mContext.getResources().getString(R.string.flag_connect))) {
			et_cardinfo.setText(number);
			et_cardinfo.setTextColor(0xff7c7c7c);
		} else {
			// Any other text is taken as a card number and shown masked, passing 6 and 4; the text
			// colour is not reset, so it keeps the colour of the last status shown.
			String result = BatchActivity.transCardNumCenterToStar(number,6, 4);
			et_cardinfo.setText(result);
		}
	}

	/**
	 * Unlike refreshCardNumber, free text is shown unmasked and in its own colour, and only two
	 * status strings are recognized.
	 */
	public void refreshCardInfo(String strInfo) {
		if (strInfo.equals(mContext.getResources().getString(R.string.flag_connect_no))) {
			et_cardinfo.setText(strInfo);
			et_cardinfo.setTextColor(0xffc13e1b);
		}else if (strInfo.equals(mContext.getResources().getString(R.string.flag_connect))) {
			et_cardinfo.setText(strInfo);
			et_cardinfo.setTextColor(0xff7c7c7c);
		} else {
			et_cardinfo.setText(strInfo);
			et_cardinfo.setTextColor(0xff000000);
		}
	}

	public boolean isNeedPwd() {
		return true;
	}

	public boolean isUseKeyboard() {
		return  true;
	}

	public String getCardNumber() {
		// Returns the displayed text, so after refreshCardNumber this is the masked number or a
		// status string, not the raw card number.
		return et_cardinfo.getText().toString();
	}

	public String getPhonenumber() {
		// An empty field clears the stored value; otherwise the stored raw number is returned even
		// while the field shows the masked form.
		if (TextUtils.isEmpty(et_phonenumber.getText().toString())) {
			phone = "";
		}
		return phone;
	}

	public String getEmail() {
		if (TextUtils.isEmpty(et_email.getText().toString())) {
			email = "";
		}
		return email;
	}

	/**
	 * Showing the inputs puts each cursor at the end and switches the card row background to
	 * match; hiding restores the full-width background.
	 */
	public void setPhoneAndEmail(boolean blflag) {
		if (blflag) {
			layout_phonenumber.setVisibility(View.VISIBLE);
			et_phonenumber.setSelection(et_phonenumber.getText().toString()
					.length());
			layout_email.setVisibility(View.VISIBLE);
			et_email.setSelection(et_email.getText().toString().length());
			layout_cardinfo_show
					.setBackgroundResource(R.drawable.item_down);
		} else {
			layout_phonenumber.setVisibility(View.GONE);
			layout_email.setVisibility(View.GONE);
			layout_cardinfo_show
					.setBackgroundResource(R.drawable.item_full_width);
		}
	}
	
	public void setPhoneAndEmailEnable(boolean enabled){
		et_phonenumber.setEnabled(enabled);
		et_email.setEnabled(enabled);
	}

	public void showProgress(boolean blflag) {
		try {
			if (blflag) {
				// The dialog is built once, non-cancelable, and reused by later calls; hiding only
				// dismisses it.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(mContext.getResources().getString(R.string.message_wating));
					progressDialog.show();
				} else {
					progressDialog.show();
				}
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		} catch (Exception e) {
			// Exceptions from showing or dismissing are logged and not rethrown.
			LogCat.e(LOG_TAG, e.getMessage());
		}
	}

	// ****************手机号操作 start **********************
	private String phone = "";

	public void setPhonenumber(String phone) {
		// Sets the raw value first, then clears blsetPhone so the setText below is not taken for
		// user input; requestFocus then runs the focus listener.
		this.phone = phone;
		blsetPhone = false;
		et_phonenumber.setText(phone);
		et_phonenumber.setSelection(et_phonenumber.getText().toString()
				.length());
		et_phonenumber.requestFocus();
	}

	TextWatcher phoneNumeberTextWatch = new TextWatcher() {
		String phonenumber;
		String old;
		int len = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// blsetPhone is false only while the code itself sets the text, so a masked or
			// restored value never overwrites phone; user edits pass through. It is always reset
			// to true afterwards. Empty text leaves phone unchanged, which is why getPhonenumber
			// checks the field itself.
			if (!TextUtils.isEmpty(s.toString()) && blsetPhone) {
				phone = s.toString();
			}
			blsetPhone = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

		private String returnStar(String str) {
			int len = str.length();
			String charstar = "";
			if (len == 1) {
				charstar = "*";
			} else if (len == 2) {
				charstar = "**";
			} else if (len == 3) {
				charstar = "***";
			} else {
				charstar = "****";
			}
			return charstar;
		}

	};

	// ****************手机号操作 end **********************

	// ****************邮箱操作 start **********************
	public void setEmail(String email) {
		// Mirrors setPhonenumber: stores the raw email, shows it with the cursor at the end, and
		// requests focus.
		this.email = email;
		blsetEmail = false;
		et_email.setText(email);
		et_email.setSelection(et_email.getText().toString().length());
		et_email.requestFocus();
	}

	TextWatcher emailTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same rule as the phone watcher: only user-typed, non-empty text updates email, and
			// the flag is always set back to true.
			if (!TextUtils.isEmpty(s.toString()) && blsetEmail) {
				email = s.toString();
			}
			blsetEmail = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	// ****************邮箱操作 end **********************

	public TextView getTv_payername() {
		return tv_payername;
	}

	public TextView getTv_payerid() {
		return tv_payerid;
	}

	public TextView getEt_cardinfo() {
		return et_cardinfo;
	}

	/**
	 * Replaces the view that refreshCardNumber, refreshCardInfo, getCardNumber and updateData
	 * write to or read from.
	 */
	public void setEt_cardinfo(TextView et_cardinfo) {
		this.et_cardinfo = et_cardinfo;
	}

	
}
