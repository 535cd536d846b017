/*
 * Fills the revocation panel with an order's amount, number and goods info, and manages a phone
 * field edited through a custom SoftInputView keyboard instead of the system one. Clicking or
 * focusing the field disables its system input type, shows the custom keyboard, hides the footer
 * and dismisses any system soft input; hideKeyboard brings the footer back. A TextWatcher keeps
 * the real digits in phone while the field displays them masked. Every display update is posted
 * through revocationHandler, so setText runs from a message rather than inside the watcher
 * callback. The field is hidden right after construction.
 */
package com.dalvonor.kuaishua.menu.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;

public class RevocationView implements SoftInputView.OnKeyboardListener {

	private TextView tv_money;
	private TextView tv_order_num;
	private TextView tv_good_info;
	private RelativeLayout rl_soft;
	private View rl_softinput;
	private RelativeLayout rl_foot;
	private SoftInputView softInputView;
	private EditText et_phone_num;
	private View revocation_View;
	private Activity mActivity;

	public RevocationView(Activity activity, View _view) {

		mActivity = activity;
		revocation_View = _view;

		initVars();
		initView();
		initListener();
		// Hidden only after the listeners are attached; updateData still writes into it.
		et_phone_num.setVisibility(View.GONE);
	}

	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			((TextView) v).setInputType(InputType.TYPE_NULL);
			showKeyboard(v);
			if (v == et_phone_num) {
				et_phone_num.setSelection(et_phone_num.getText().toString().length());
			}
		}
	};

	View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			if (hasFocus) {
				showKeyboard(v);
				if (v == et_phone_num) {
					et_phone_num.setSelection(et_phone_num.getText().toString().length());
				}
			}
		}

	};

	private void showKeyboard(View view) {
		softInputView.showKeyboard(view);
		rl_foot.setVisibility(View.GONE);
		// Dismisses the system soft input in case it opened anyway.
		hideSoftInput();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				et_phone_num.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hideKeyboard() {
		softInputView.hideKeyboard();
		rl_foot.setVisibility(View.VISIBLE);
	}

	private void initVars() {

	}

	private void initView() {
		et_phone_num = (EditText) revocation_View.findViewById(R.id.et_phone_num);
		// The footer lives in the parent activity's layout, so this activity must be hosted by a
		// parent.
		rl_foot = (RelativeLayout) mActivity.getParent().findViewById(R.id.rl_foot);
		rl_soft = (RelativeLayout) revocation_View.findViewById(R.id.rl_soft);
		tv_money = (TextView) revocation_View.findViewById(R.id.tv_money);
		tv_order_num = (TextView) revocation_View.findViewById(R.id.tv_order_num);
		tv_good_info = (TextView) revocation_View.findViewById(R.id.tv_good_info);
		rl_softinput = View.inflate(mActivity, R.layout.keyboard, null);
		softInputView = new SoftInputView(mActivity, rl_softinput);
		softInputView.setOnKeyboardListener(this);
		ViewGroup.LayoutParams softLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, softLayoutParams);
	}

	private void initListener() {

		et_phone_num.addTextChangedListener(phoneNumeberTextWatch);
		et_phone_num.setOnClickListener(editClickListener);
		et_phone_num.setOnFocusChangeListener(editFocusChangeListener);

	}

	public void updateData(GoodsInfoDataObject object) {

		tv_money.setText("￥" + object.getTotal_amount());
		tv_order_num.setText(object.getOrder_number());
		tv_good_info.setText(object.getGoods_info());
		// The unmasked number is stored first; substring(7, 11) requires at least 11 characters,
		// e.g. "13812345678" displays as "138****5678".
		String phone_temp = object.getPhone();
		phone = phone_temp;
		phone_temp = phone_temp.substring(0, 3) + "****"
				+ phone_temp.substring(7, 11);
		// The posted setText fires the watcher at length 11: phone's length is not greater than
		// 11, so only an empty tail is appended and the stored real number survives.
		sendMessage(0, phone_temp);
	}

	private String phone = "";
	// Keeps the real number in phone while the field shows digits 4-7 masked with '*'
	TextWatcher phoneNumeberTextWatch = new TextWatcher() {
		String phonenumber;
		String old;
		// Last processed length; the watcher acts only when the length changes, so the handler's
		// same-length masked setText does not loop.
		int len = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			phonenumber = s.toString();
			if (len != phonenumber.length()) {
				len = phonenumber.length();
				// For lengths 4 to 7, characters from index 3 onward are starred; with phone
				// "138", typing "1" displays "138*" and stores "1381", and deleting truncates
				// phone to the new length.
				if (len > 3 && len < 8) {
					old = phonenumber.substring(3, len);
					old = returnStar(old);
					old = phonenumber.substring(0, 3) + old;
					if (phone.length() > len) {
						phone = phone.substring(0, len);
					} else {
						phone = phone
								+ phonenumber.substring(phone.length(), len);
					}

				} else if (len > 7) {
					old = phonenumber.substring(0, 3) + "****"
							+ phonenumber.substring(7, len);
					if (phone.length() > len) {
						phone = phone.substring(0, len);
					} else {
						phone = phone
								+ phonenumber.substring(phone.length(), len);
					}

				} else
					old = phone = phonenumber;

				sendMessage(0, old);
			}
		}

		// One star per character, capped at four.
		private String returnStar(String str) {
			int len = str.length();
			String newstr = "";
			if (len == 1)
				newstr = "*";
			else if (len == 2)
				newstr = "**";
			else if (len == 3)
				newstr = "***";
			else
				newstr = "****";
			return newstr;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int after,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * A fresh Message is built on each call; what 0 is the only code the handler acts on.
	 */
	private void sendMessage(int what, String obj) {
		Message msg1 = new Message();
		msg1.what = what;
		msg1.obj = obj;
		revocationHandler.sendMessage(msg1);
	}

	Handler revocationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);

		}

		private void dialogManagerReciveMessage(Message msg) {

			switch (msg.what) {
			case 0:
				et_phone_num.setText((String) msg.obj);
				// The cursor moves to the end so that typing continues after the masked text.
				et_phone_num.setSelection(et_phone_num.getText().toString()
						.length());
				break;
			}
		}
	};

	public String getPhone() {
		return phone;
	}

	public boolean isKeyboardShown() {
		return softInputView.isShown();
	}

	@Override
	public void showfoot() {
		hideKeyboard();
	}

	/**
	 * Hides the custom keyboard as a side effect, then returns the displayed length, which matches
	 * phone's length as the watcher keeps them.
	 */
	public int getPhoneLength() {
		hideKeyboard();
		return et_phone_num.getText().toString().length();
	}
}
