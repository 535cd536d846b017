/*
 * Base activity that watches the HOME key for as long as the activity exists. When HOME is pressed
 * and the stored "thirdapk" preference equals "thirdapk", it records the press in shared
 * preferences, runs the application's exit routine and ends the process. Subclasses supply
 * initVars, initView and initListener, and can call checkIllegalReEntry to read the recorded flag.
 */
package com.dalvonor.kuaishua;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalvonor.kuaishua.app.HomeWatcher;
import com.dalvonor.kuaishua.tools.LogCat;

public abstract class BaseActivity extends Activity {
	// 监控HOME键
	protected HomeWatcher mHomeWatcher;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The watcher is created and started here and stopped in onDestroy; short and long presses
	    // both lead to onHomeKeyPress.
	    mHomeWatcher = new HomeWatcher(this);
	    mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
         @Override
         public void onHomePressed() {
             BaseActivity.this.onHomeKeyPress();
         }
         @Override
         public void onHomeLongPressed() {
             BaseActivity.this.onHomeKeyPress();
         }
     });
     mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
	    super.onDestroy();
	    if (mHomeWatcher != null) {
	    	mHomeWatcher.stopWatch();
	    }
	}
    
	protected void onHomeKeyPress() {
    		LogCat.e("BaseActivity", "HOME KEY PRESSED!");
    		SharedPreferences sharedPreferences = IApplication.getSharePreferences();
    		String thirdapk = sharedPreferences.getString("thirdapk", "");
    		// Only this exact stored value triggers the exit; the default empty string leaves the
    		// activity running.
    		if(thirdapk.equals("thirdapk")) {
    			// Committed to preferences before the process ends, so checkIllegalReEntry returns
    			// true after a restart.
    			IApplication.setHomeKeyPressed(true);
    			// 执行安全退出app的流程
    			LogCat.w("BaseActivity", "Exit App");
    			IApplication.getApplication().AppExit();
    			System.exit(0);
    		}
	}
	
	/**
	 * Reads the persisted flag written in onHomeKeyPress; nothing in this class clears it.
	 */
	protected boolean checkIllegalReEntry() {
		return IApplication.getHomeKeyPressed();
	}
	
    /**
     * 变量初始化
     */
    public abstract void initVars();

    /**
     * UI初始化
     */
    public abstract void initView();

    /**
     * 监听器的注册
     */
    public abstract void initListener();
}
