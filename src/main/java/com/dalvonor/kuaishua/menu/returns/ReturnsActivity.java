/*
 * Returns screen hosted inside an ActivityGroup that registers itself with the application and
 * then drives the parent's title bar instead of its own. It makes the parent's return and next
 * buttons visible, sets the title from the intent and labels the next button. The return button's
 * clicks reach onClick, which takes no action for them.
 */
package com.dalvonor.kuaishua.menu.returns;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.tools.LogCat;

/**
 * 退货界面
 */
@SuppressWarnings("deprecation")
public class ReturnsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private Button btn_return;
	private Button btn_next;
	private Context mContext;
	private ActivityGroup parent;
	private ErrorDialog errordlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returns);
		IApplication.getApplication().addActivity(this);
		mContext = this;
		// This cast must precede initView, which looks up the title and both buttons in the
		// parent's layout.
		parent = (ActivityGroup) getParent();
		initView();
		initListener();
		initVars();
	}

	@Override
	public void initView() {
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		btn_return.setVisibility(View.VISIBLE);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		btn_next.setVisibility(View.VISIBLE);
		errordlg = new ErrorDialog(this);
	}

	@Override
	public void initListener() {
		btn_return.setOnClickListener(this);
	}

	@Override
	public void initVars() {
		Intent intent = getIntent();
		// The extra carries a string resource id, not text; when it is absent, title_first is
		// used.
		int title = intent.getIntExtra("title", R.string.title_first);
		String title_text = getResources().getString(title);
		tv_title.setText(title_text);
		btn_next.setText(R.string.next_operate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_return:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		LogCat.e("", "ReturnsActivity关闭");
		super.onDestroy();
	}

}
