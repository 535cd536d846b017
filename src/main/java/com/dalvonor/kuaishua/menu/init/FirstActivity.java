/*
 * Runs the first screen inside a parent ActivityGroup. It hides the parent's footer, return, next
 * and arrow controls, sets the title, shows the saved username with a role label, opens the side
 * panel and displays a login time. A TimerReceiver registered in onCreate calls back
 * ReceiveResult, which replaces that time text, and onDestroy unregisters it.
 */
package com.dalvonor.kuaishua.menu.init;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.receiver.TimerReceiver;
import com.dalvonor.kuaishua.tools.LogCat;

import java.text.SimpleDateFormat;

public class FirstActivity extends BaseActivity implements ReceiverCallBack{

	private Context mContext;

	private ActivityGroup parent;

	private TextView tv_title;

	private RelativeLayout rl_foot;

	private RelativeLayout rl_menu;

	private ImageButton ibtn_arrow_down;

	private Button btn_return;

	private Button btn_next;

	private TextView tv_operate;

	private TextView tv_operate_num;

	private SharedPreferences sharedPreferences;
	
	private TextView tv_login_time;
	
	/** 用于打开/关闭侧边栏 */
	private Panel panel=null;
	
	private TimerReceiver timerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstview);
		IApplication.getApplication().addActivity(this);

		mContext = this;
		parent = (ActivityGroup) getParent();

		initView();
		initListener();
		initVars();
		// Registered after initView so tv_login_time exists before the first callback can write to
		// it.
		registerReceiver();
	}

	@Override
	public void initView() {

		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		ibtn_arrow_down = (ImageButton) parent.findViewById(R.id.menu_arrow_down);
		rl_foot = (RelativeLayout) parent.findViewById(R.id.rl_foot);
		rl_menu = (RelativeLayout) parent.findViewById(R.id.rl_menu);
		btn_next =  (Button) parent.findViewById(R.id.btn_next);
		panel =(Panel)parent.findViewById(R.id.panel);
		btn_return=(Button) parent.findViewById(R.id.btn_return);
		tv_operate_num = (TextView) findViewById(R.id.tv_operate_num);
		tv_operate = (TextView) findViewById(R.id.tv_operate);

		rl_foot.setVisibility(View.GONE);
		
		tv_login_time = (TextView) findViewById(R.id.tv_login_time);
		// Starts with the current time formatted as year-month-day hours:minutes:seconds; later
		// timer results overwrite it.
		tv_login_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initVars() {

		sharedPreferences = IApplication.getSharePreferences();
		tv_title.setText(R.string.title_first);
		
		rl_menu.setBackgroundResource(R.drawable.menu_bg2);
		btn_return.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);
		
		ibtn_arrow_down.setVisibility(View.GONE);
		tv_operate_num.setText(sharedPreferences.getString("username", ""));
		String permission=sharedPreferences.getString("permission", "");
		// Maps permission "0", "1" and "2" to administrator, operator and teller labels; any other
		// value, including the empty default, leaves the label as the layout sets it.
		if(permission.equals("0")){
			tv_operate.setText("系统管理员:");
		}
		else if(permission.equals("1")){
			tv_operate.setText("操作员:");
		}
		else if(permission.equals("2")){
			tv_operate.setText("柜员:");
		}
		
		// Asks the shared side panel to open on arrival; HelpActivity passes false to collapse it
		// on clicks.
		panel.setOpen(true, false);
	}
	
	private void registerReceiver() {

		timerReceiver = new TimerReceiver(this);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(TimerReceiver.Action);
		mContext.registerReceiver(timerReceiver, intentFilter2);
	}
	
	private void unregisterReceiver() {

		// Pairs with registerReceiver on the same context and is called once from onDestroy,
		// matching the single registration in onCreate.
		mContext.unregisterReceiver(timerReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		LogCat.e("", "FirstActivity关闭");
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public void ReceiveResult(String result, String receiverName) {
		
		// Only results tagged with TimerReceiver's name are used, and their text goes straight
		// into the time view.
		if (receiverName.equals(TimerReceiver.ReceiverName)) {
			// 更新时间
			tv_login_time.setText(result);
		}
	}
}
