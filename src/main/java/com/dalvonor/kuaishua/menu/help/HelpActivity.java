/*
 * Shows the help screen hosted inside a parent ActivityGroup. It borrows the parent's title bar,
 * return button, next button and side panel, and fills its own layout with the app version and the
 * merchant number, terminal number and merchant name saved in shared preferences. onCreate sets
 * the layout and the parent before initView, because initView looks up widgets in both. The back
 * key and the return button each lead to IApplication.returnMainView.
 */
package com.dalvonor.kuaishua.menu.help;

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
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	
	private Activity mContext;
	
	private ActivityGroup parent;
	
	private TextView tv_title;
	
	private Button btn_return;
	
	/** 用于打开/关闭侧边栏 */
	private Panel panel=null;
	
	private Button btn_next;
	
	private TextView tv_version;
	
	private ErrorDialog errordlg;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key code, so no key-down event falls through to default handling,
		// the back key included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			IApplication.returnMainView(mContext);

		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		//添加Activity
		IApplication.getApplication().addActivity(this);
		mContext=this;
		// getParent is cast to ActivityGroup, so this activity must be started as a child of one;
		// initView reads the shared header widgets from it.
		parent = (ActivityGroup) getParent();

		initView();
		initListener();
		initVars();
	}

	@Override
	public void initView() {
		
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		panel=(Panel)parent.findViewById(R.id.panel);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		btn_return.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.GONE);
		
		tv_version=(TextView)findViewById(R.id.tv_version);
		String version_name =KuaishuaTools.getCurrentVersionName();
		tv_version.setText(version_name);
		errordlg=new ErrorDialog(this);
		tv_merchant_num = (TextView) findViewById(R.id.tv_merchant_num);
		tv_terminal_num = (TextView) findViewById(R.id.tv_terminal_num);
		tv_terminal_merchant_company = (TextView) findViewById(R.id.tv_terminal_merchant_company);
	}

	@Override
	public void initListener() {
		
		btn_return.setOnClickListener(this);
	}

	@Override
	public void initVars() {

		Intent intent = getIntent();
		// The title comes from an int extra holding a string resource id, and falls back to the
		// first screen's title when the extra is absent.
		int titleResId = intent.getIntExtra("title", R.string.title_first);
		String title = getResources().getString(titleResId);
		tv_title.setText(title);
		btn_return.setText(R.string.return_operate);
		
		//门店号，终端号，门店全名
		sharedPreferences = IApplication.getSharePreferences();
		// Missing keys show as empty text because each lookup defaults to an empty string.
		tv_merchant_num.setText(sharedPreferences.getString("merchantId", ""));
		tv_terminal_num.setText(sharedPreferences.getString("termId", ""));
		tv_terminal_merchant_company.setText(sharedPreferences.getString("merName", ""));

	}
	
	private SharedPreferences sharedPreferences;
	private TextView tv_merchant_num;
	private TextView tv_terminal_num;
	private TextView tv_terminal_merchant_company;

	@Override
	public void onClick(View v) {
		
		//收起侧边栏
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
		LogCat.e("", "HelpActivity关闭");
		super.onDestroy();
	}

}
