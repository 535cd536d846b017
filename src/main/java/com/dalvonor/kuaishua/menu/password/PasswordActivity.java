/*
 * Lets the signed-in user change their password while hosted in a parent ActivityGroup, borrowing
 * its title, panel and footer buttons. Tapping or focusing a field opens an in-app keyboard
 * instead of the system one. On confirm, the code checks three things in order: all three entries
 * have at least six characters, the two new entries match, and the old entry matches the stored
 * password for the username saved in shared preferences. Only then does it ask UserInfoDBManager
 * to store the new password, and a success or error dialog reports the result.
 */
package com.dalvonor.kuaishua.menu.password;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.app.Panel.OnMenuListener;
import com.dalvonor.kuaishua.app.SoftInputView;
import com.dalvonor.kuaishua.app.SoftInputView.OnKeyboardListener;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;
import com.dalvonor.kuaishua.tools.LogCat;

public class PasswordActivity extends BaseActivity implements
		OnClickListener, OnKeyboardListener, OnMenuListener {

	/**
	 * 自定义panel
	 */
	private Panel panel = null;
	private EditText et_oldpwd;
	private EditText et_newpwd1;
	private EditText et_newpwd2;
	private Button btn_next;
	private Button btn_return;
	private TextView tv_title;
	private RelativeLayout rl_foot;
	private RelativeLayout rl_soft;
	private View rl_softinput;
	private SoftInputView softInputView;
	private Activity mContext;
	private ActivityGroup parent;

	private SharedPreferences sharedPreferences;
	private String username;
	private ErrorDialog errordlg;
	private AlertDialog successDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		IApplication.getApplication().addActivity(this);
		mContext = this;
		// The cast needs this activity to be hosted by an ActivityGroup; initView looks up the
		// header and footer views through this parent.
		parent = (ActivityGroup) getParent();
		// The order matters: initView creates softInputView and the dialogs and finds the buttons,
		// which initListener and initVars then use.
		initView();
		initListener();
		initVars();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the in-app keyboard if it is showing, and otherwise returns to the main
		// view. Every key returns true, so no key event falls through to default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (softInputView.isShown()) {
					hideKeyboard();
				} else {
					IApplication.returnMainView(mContext);
				}
				return true;
		}
		return true;
	}

	@Override
	public void initView() {
		// These five views belong to the parent's layout, not this activity's content, so they are
		// looked up on parent.
		panel = (Panel) parent.findViewById(R.id.panel);
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		rl_foot = (RelativeLayout) parent.findViewById(R.id.rl_foot);
		et_oldpwd = (EditText) findViewById(R.id.et_old_password);
		et_newpwd1 = (EditText) findViewById(R.id.et_new_password1);
		et_newpwd2 = (EditText) findViewById(R.id.et_new_password2);
		rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
		// The keyboard layout is inflated with no root, wrapped by SoftInputView, and added to
		// rl_soft at full width and wrap height.
		rl_softinput = View.inflate(mContext, R.layout.keyboard, null);
		softInputView = new SoftInputView(mContext, rl_softinput);
		softInputView.setOnKeyboardListener(this);
		ViewGroup.LayoutParams softLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl_soft.addView(rl_softinput, softLayoutParams);
		btn_return.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		initDlg();
	}

	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		panel.setOnMenuListener(this);
		et_oldpwd.setOnFocusChangeListener(editFocusChangeListener);
		et_oldpwd.setOnClickListener(editClickListener);
		et_newpwd1.setOnFocusChangeListener(editFocusChangeListener);
		et_newpwd1.setOnClickListener(editClickListener);
		et_newpwd2.setOnFocusChangeListener(editFocusChangeListener);
		et_newpwd2.setOnClickListener(editClickListener);
	}

	@Override
	public void initVars() {
		// The "title" extra carries a string resource id; title_first is used when the extra is
		// absent.
		String title = getResources().getString(
				getIntent().getIntExtra("title", R.string.title_first));
		tv_title.setText(title);
		btn_next.setText(R.string.dlg_ok);
		btn_return.setText(R.string.return_operate);
		sharedPreferences = IApplication.getSharePreferences();
		// username is empty when none is saved, and the database calls below use it as it is.
		username = sharedPreferences.getString("username", "");
	}

	@Override
	public void onClick(View v) {
		// Every click first closes the panel and the system keyboard.
		panel.setOpen(false, false);
		hideSoftInput();
		switch (v.getId()) {
		case R.id.btn_next:
			nextClick();
			break;
		case R.id.btn_return:
			IApplication.returnMainView(mContext);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LogCat.e("", "PasswordActivity关闭");
		super.onDestroy();
	}

	private void nextClick() {
		String old = et_oldpwd.getText().toString();
		String new1 = et_newpwd1.getText().toString();
		String new2 = et_newpwd2.getText().toString();
		// Example: entering "abc123", "abcdef" and "abcdeg" passes the length check but fails the
		// match and shows password_different_error. The database is queried only after both
		// earlier checks pass.
		if (old.length() < 6||new1.length() < 6||new2.length() < 6){
			errordlg.show(R.string.dlg_title, R.string.password_length);
		}else {
			if (!isNewPasswordCorrect(new1, new2)) {
				errordlg.show(R.string.dlg_title, R.string.password_different_error);
			} else {
				if (!isOldPasswordCorrect(old)) {
					errordlg.show(R.string.dlg_title, R.string.password_old_error);
				} else {
					changePassword();
				}
			}
		}

	}

	private boolean isNewPasswordCorrect(String new1, String new2) {
		return new1.equals(new2);
	}

	private boolean isOldPasswordCorrect(String old) {
		// The check is an exact, case-sensitive String match against what the manager returns for
		// username.
		String password = UserInfoDBManager.getPasswordByUserName(username);
		return password.equals(old);
	}

	private void changePassword() {
		// The new value is read again from et_newpwd1; nextClick has already confirmed it equals
		// et_newpwd2.
		boolean result = UserInfoDBManager.changePasswordByUserName(username,
				et_newpwd1.getText().toString());
		if (!result) {
			errordlg.show(R.string.dlg_title, R.string.password_change_failed);
		} else {
			dialogShow();
		}
	}

	private void initDlg() {
		errordlg = new ErrorDialog(this);
		// One success dialog is created here and reused, and dialogShow fills in its content on
		// each call.
		successDlg = new AlertDialog.Builder(mContext).create();
	}

	public void dialogShow() {
		// show() runs before setContentView, and a fresh layout is inflated on every call.
		successDlg.show();
		// 获取布局文件的视图
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null);
		// 绑定到对话框
		successDlg.setContentView(view);
		// 通过布局文件中的id获得视图界面
		ImageButton ibtn_dialog_close = (ImageButton) view
				.findViewById(R.id.ibtn_dialog_close);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		final TextView dialog_content = (TextView) view
				.findViewById(R.id.dialog_content);
		Button btn_dialog_submit = (Button) view
				.findViewById(R.id.btn_dialog_submit);
		dialog_title.setText(R.string.dlg_title);
		dialog_content.setText(R.string.password_change_success);
		ibtn_dialog_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				successDlg.dismiss();
			}
		});
		// The close icon only dismisses the dialog; the submit button also returns to the main
		// view.
		btn_dialog_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				successDlg.dismiss();
				IApplication.returnMainView(mContext);
			}
		});
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// All three fields share one window, so the token from et_oldpwd hides the system keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(et_oldpwd.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Closes the panel, binds the in-app keyboard to the given field, hides the footer, then
	 * dismisses any system keyboard that focus raised.
	 */
	private void showKeyboard(View view) {
		panel.setOpen(false, false);
		softInputView.showKeyboard(view);
		rl_foot.setVisibility(View.GONE);
		hideSoftInput();
	}

	/**
	 * Reverses showKeyboard by bringing the footer back.
	 */
	private void hideKeyboard() {
		softInputView.hideKeyboard();
		rl_foot.setVisibility(View.VISIBLE);
	}

	OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			showKeyboard(v);
		}
	};

	OnFocusChangeListener editFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((TextView) v).setInputType(InputType.TYPE_NULL);
			// Only gaining focus opens the keyboard; losing focus just resets the input type.
			if (hasFocus) {
				showKeyboard(v);
			}
		}
	};

	@Override
	public void showfoot() {
		hideKeyboard();
	}

	@Override
	public void onTouch() {
		hideKeyboard();
		hideSoftInput();
	}
	//处理home
	@Override
	protected void onHomeKeyPress() {
		super.onHomeKeyPress();
		// The null checks cover a home press before initDlg has run; the success dialog is
		// dismissed, while the error dialog only gets hide().
		if(successDlg!= null){
			successDlg.dismiss();
		}
		if(errordlg!= null){
			errordlg.hide();
		}
	};
}
