/*
 * Lets the user choose which card-reader type is active, from a radio group shown inside a parent
 * ActivityGroup whose title bar and panel it borrows. On open, the radio matching
 * GlobalConfig.CURRENT_BRUSHTYPE is checked and the forced-init checkbox is cleared. Leaving, via
 * the back key or the return button, goes through readerReturn, which maps the checked radio to a
 * type id, broadcasts it for four of the five types, saves it to shared preferences under
 * "brushlastuse", updates GlobalConfig and returns to the main view.
 */
package com.dalvonor.kuaishua.menu.reader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.tools.LogCat;

@SuppressWarnings("deprecation")
public class ReaderActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;

    private Panel panel = null;

    private ActivityGroup parent;

    private RadioGroup radiogroup;

    private Button btn_return;

    private Button btn_next;
    
    private Activity mContext;
    
    private ErrorDialog errordlg;

    private CheckBox cb_init;
    
    SharedPreferences sharedPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectreader);

        IApplication.getApplication().addActivity(this);
        
        mContext = this;
        // The activity must be hosted in an ActivityGroup; initView looks up the title bar and
        // panel through this parent, so any other host breaks it.
        parent = (ActivityGroup) getParent();

        // Order matters: initListener and initVars use the views and preferences that initView
        // sets up.
        initView();
        initListener();
        initVars();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because true is returned for all codes; back saves the choice
        // through readerReturn instead of finishing normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            readerReturn();
        }

        return true;
    }

    @Override
    public void initView() {
        // The title, buttons and panel live in the parent's layout, while the radio group and
        // checkbox come from this activity's own layout.
        tv_title = (TextView) parent.findViewById(R.id.tv_title);
        btn_return = (Button) parent.findViewById(R.id.btn_return);
        btn_next = (Button) parent.findViewById(R.id.btn_next);
        panel = (Panel)parent.findViewById(R.id.panel);
        
        radiogroup = (RadioGroup)findViewById(R.id.radioGroup_reader);
        cb_init = (CheckBox) findViewById(R.id.checkBox_init);

        btn_return.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE);

        errordlg = new ErrorDialog(this);
        sharedPreferences = IApplication.getSharePreferences();
    }

    @Override
    public void initListener() {
        btn_return.setOnClickListener(this);
    }

    @Override
    public void initVars() {
        // The title string resource id comes from the intent extra "title", defaulting to
        // R.string.title_first.
        String title = getResources().getString(
                getIntent().getIntExtra("title", R.string.title_first));

        tv_title.setText(title);

        // 刷卡器类型选择
        if(GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
            // If CURRENT_BRUSHTYPE matches none of the five types, no radio is checked here.
            radiogroup.check(R.id.radio_one);
        } else if(GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT) {
            radiogroup.check(R.id.radio_two);
        } else if(GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
            radiogroup.check(R.id.radio_three);
        } else if(GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR) {
            radiogroup.check(R.id.radio_four);
        } else if(GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
            radiogroup.check(R.id.radio_five);
        }
        
        // The checkbox is reset on every open, so the forced-init flag in GlobalConfig is cleared
        // until the user ticks it again and returns.
        cb_init.setChecked(false);
        GlobalConfig.BT_SWIPER_FORCED_INIT = cb_init.isChecked();
        LogCat.e("ReaderActivity_initVars()", "GlobalConfig.BT_SWIPER_FORCED_INIT = " + cb_init.isChecked());
    }

    @Override
    public void onClick(View v) {
        // Any click closes the panel before the click is dispatched.
        panel.setOpen(false, false);
        
        switch (v.getId()) {
        case R.id.btn_return:
            readerReturn();
            break;

        default:
            break;
        }
    }

    public void readerReturn() {
        // With no radio checked the id is -1, no branch matches, no broadcast is sent and bruchid
        // stays BRUCH_UNENCRYPT.
        int radioButtonId = radiogroup.getCheckedRadioButtonId();
        int bruchid = GoodsInfoDataObject.BRUCH_UNENCRYPT;

        if (radioButtonId == R.id.radio_one) {
            bruchid = GoodsInfoDataObject.BRUCH_UNENCRYPT;
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushI);
        } else if(radioButtonId == R.id.radio_two) {
            bruchid = GoodsInfoDataObject.BRUCH_ENCRYPT;
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushII);
        } else if(radioButtonId == R.id.radio_three) {
            // This type is only stored; no broadcast is sent for it.
            bruchid = GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD;
        } else if(radioButtonId == R.id.radio_four) {
            bruchid = GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR;
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushIV);
        } else if(radioButtonId == R.id.radio_five) {
            bruchid = GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE;
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.BrushV);
        }

        // The type id is stored as a decimal string, and commit writes it synchronously before the
        // globals change.
        sharedPreferences.edit().putString("brushlastuse", String.valueOf(bruchid)).commit();
        GlobalConfig.CURRENT_BRUSHTYPE = bruchid;
        GlobalConfig.BT_SWIPER_FORCED_INIT = cb_init.isChecked();
        LogCat.e("ReaderActivity_readerReturn()", "GlobalConfig.BT_SWIPER_FORCED_INIT = " + cb_init.isChecked());
        IApplication.returnMainView(mContext);
    }
    
    /**
     * Sends a broadcast with the given action, carrying the reader tag under the extra "msg".
     */
    private void sendBroadcast(String Action, String msg){
        Intent response_intent = new Intent(Action);
        response_intent.putExtra("msg", msg);
        
        mContext.sendBroadcast(response_intent);
    }
}
