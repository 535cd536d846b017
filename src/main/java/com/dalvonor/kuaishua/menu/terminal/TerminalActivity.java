/*
 * Shows the merchant number, terminal number and company name saved in the app's shared
 * preferences, inside a parent ActivityGroup whose title bar, return/next buttons and panel it
 * reuses. onCreate must set parent before initView, because initView looks those shared widgets up
 * in the parent's layout; initListener then wires the return button, and initVars fills the title
 * and the three text fields. Both the hardware back key and the return button call
 * IApplication.returnMainView.
 */
package com.dalvonor.kuaishua.menu.terminal;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.tools.LogCat;

public class TerminalActivity extends BaseActivity implements View.OnClickListener {
	private Activity mContext;
	// 头Layout
	private TextView tv_title;
	private Button btn_return;
	private Button btn_next;
	private Panel panel = null;

	private SharedPreferences sharedPreferences;

	private ActivityGroup parent;

	// 商户号
	private TextView tv_merchant_num;
	// 终端号
	private TextView tv_terminal_num;
	// 公司名称
	private TextView tv_terminal_merchant_company;

	private ErrorDialog errordlg;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to the main view; because true is returned for every key code, not only
		// back, all key events are marked as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IApplication.returnMainView(mContext);

		}
		return true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal);
		IApplication.getApplication().addActivity(this);
		this.mContext = this;
		// initView dereferences parent for the title bar widgets, so this assignment has to come
		// before it.
		parent = (ActivityGroup)this.getParent();
		initView();
		initListener();
		initVars();

	}

	@Override
	public void initView() {
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent
				.findViewById(R.id.btn_return);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		panel = (Panel) parent.findViewById(R.id.panel);
		tv_merchant_num = (TextView) findViewById(R.id.tv_merchant_num);
		tv_terminal_num = (TextView) findViewById(R.id.tv_terminal_num);
		tv_terminal_merchant_company = (TextView) findViewById(R.id.tv_terminal_merchant_company);
		// The title bar belongs to the parent and is shared, so this screen shows the return
		// button and hides the next button itself.
		btn_return.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.GONE);
		errordlg = new ErrorDialog(this);
		
	}

	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);

	}

	@Override
	public void initVars() {
		Intent intent = getIntent();
		// The title string resource id comes from the "title" extra and falls back to
		// R.string.title_first when the extra is absent.
		int titleid = intent.getIntExtra("title", R.string.title_first);
		String title = this.getResources().getString(titleid);
		tv_title.setText(title);
		sharedPreferences = IApplication.getSharePreferences();
		// A key missing from preferences shows as empty text.
		tv_merchant_num.setText(sharedPreferences.getString("merchantId", ""));
		tv_terminal_num.setText(sharedPreferences.getString("termId", ""));
		tv_terminal_merchant_company.setText(sharedPreferences.getString(
				"merName", ""));
	}

	@Override
	public void onClick(View v) {
		// Every click first calls setOpen(false, false) on the parent's panel, before the id is
		// checked.
		panel.setOpen(false, false);

		switch (v.getId()) {
		case R.id.btn_return:
			IApplication.returnMainView(mContext);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		LogCat.e("", "TerminalActivity关闭");
		super.onDestroy();
	}

}
