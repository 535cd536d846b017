/*
 * Hosts the payment terminal's menu screens as child activities embedded in a ViewFlipper, and
 * drives the card readers those screens use. onCreate builds the views and the menu map. It then
 * reads the last-used reader type from shared preferences into GlobalConfig.CURRENT_BRUSHTYPE,
 * starts that reader, and registers the card-info and timer receivers. Reader SDK callbacks are
 * turned into package-local broadcasts on CardInfoReceiver.Action. Commands sent back on that
 * action arrive in ReceiveResult, which switches, starts, stops or connects readers, including the
 * Bluetooth scan, connect, key-setup and firmware path. onPause tears every reader down and
 * onResume rebuilds the current one, while the "currentpos" preference records which screen is
 * showing.
 */
package com.dalvonor.kuaishua;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.a3650.fsk.conversion.FskCodeParams;
import com.dalvonor.kuaishua.app.DraggableView;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.HomeWatcher;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.batch.BatchActivity;
import com.dalvonor.kuaishua.menu.help.HelpActivity;
import com.dalvonor.kuaishua.menu.init.FirstActivity;
import com.dalvonor.kuaishua.menu.password.PasswordActivity;
import com.dalvonor.kuaishua.menu.pay.PayActivity;
import com.dalvonor.kuaishua.menu.reader.IIIreader.BrushIIISDKManager;
import com.dalvonor.kuaishua.menu.reader.ReaderActivity;
import com.dalvonor.kuaishua.menu.reader.bluetooth.BluetoothDeviceDialog;
import com.dalvonor.kuaishua.menu.reader.bluetooth.BluetoothDeviceManager;
import com.dalvonor.kuaishua.menu.reader.bluetooth.FwUpgradeActivity;
import com.dalvonor.kuaishua.menu.search.SearchActivity;
import com.dalvonor.kuaishua.menu.usermanager.UserActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.CompleteReceiver;
import com.dalvonor.kuaishua.receiver.ExitReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.receiver.StartTimerReceiver;
import com.dalvonor.kuaishua.receiver.TimerReceiver;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;
import com.elvotro.aishua.android.CSwiperController;
import com.elvotro.aishua.android.CardBean;
import com.newland.mtype.DeviceType;
import com.newland.nemag.INEMagReader;
import com.newland.nemag.NEMagReader;
import com.newland.nemag.NEMagReaderDelegate;

import java.util.HashMap;

/**
 * Implements the magnetic-reader delegate, the CSwiper state listener and ReceiverCallBack at
 * once, so one instance receives every reader event and every broadcast command and routes them
 * through sendBroadcast and ReceiveResult.
 */
public class MainActivity extends ActivityGroup implements DraggableView.OnDisplayToScreenListener, View.OnClickListener, NEMagReaderDelegate, CSwiperController.CSwiperStateChangedListener, ReceiverCallBack, Thread.UncaughtExceptionHandler {

    private final static String LOG_TAG = MainActivity.class.getSimpleName();
    private boolean debug = true;


    /*
     * BRUSHIII
     */
    BrushIIISDKManager brushIIISDKManager;

    /**
     * These positions index TITLE_ID and MenuClass, so each value must stay within 0..9.
     * POSITION_PAY, POSITION_OQSPAY and POSITION_RETURNS all open PayActivity, and the only
     * per-position difference the intent carries is the title resource.
     */
    public static int POSITION_MAIN = 0;
    public static int POSITION_PAY = 1;
    public static int POSITION_OQSPAY = 2;
    public static int POSITION_SEARCH = 3;
    public static int POSITION_RETURNS = 4;
    public static int POSITION_USER = 5;
    public static int POSITION_BATCH = 6;
    public static int POSITION_READER = 7;
    public static int POSITION_HELP = 8;
    public static int POSITION_PASSWORD = 9;

    /**
     * Static, so it outlives this instance within the process. dealHomeKeyPress sets it only in
     * "thirdapk" mode, checkIllegalReEntry reads it in onCreate and onResume, and nothing here
     * sets it back to false, so once set every later entry quits.
     */
    public static boolean isHomePressed = false;
    private HomeWatcher mHomeWatcher;

    /**
     * Only element 0 is used, as the LocalActivityManager id in newActivity, so every menu screen
     * is started under the same id and replaces the one before it.
     */
    private static String[] TABLE_ID = {"first", "pay", "oqspay", "search", "returns", "user", "batch", "reader",
            "help", "password", "quit"};
    /**
     * Title resource per position, passed to the child screen as the "title" extra.
     */
    private static int[] TITLE_ID = {R.string.title_first, R.string.title_pay, R.string.title_oqspay,
            R.string.title_search, R.string.title_returns, R.string.title_user, R.string.title_batch,
            R.string.title_reader, R.string.title_help, R.string.title_password};
    /**
     * Child activity class per position; newActivity reads MenuClass[pos] and TITLE_ID[pos] with
     * the same index.
     */
    private static Class<?>[] MenuClass = {FirstActivity.class, PayActivity.class, PayActivity.class,
            SearchActivity.class, PayActivity.class, UserActivity.class, BatchActivity.class, ReaderActivity.class,
            HelpActivity.class, PasswordActivity.class};

    private ImageButton ibtn_help, ibtn_reader, ibtn_pay, ibtn_oqspay, ibtn_search, ibtn_returns, ibtn_user,
            ibtn_batch, ibtn_password, ibtn_signout, ibtn_arrow_down;
    private RelativeLayout rl_menu, rl_foot;
    public RelativeLayout rl_parent;

    private Button btn_next, btn_return;
    private ViewFlipper mViewFlipper;
    private Panel panel = null;
    /**
     * Maps menu button view ids to positions for menuClickListener. initVars removes entries for
     * menus hidden by permission or merchant flags, and hides those buttons with GONE so they
     * cannot be clicked.
     */
    private HashMap<Integer, Integer> idmap = new HashMap<Integer, Integer>();


    private SharedPreferences sharedPreferences;
    private TextView tv_title, tv_operate, tv_time;
    private Context mContext;
    /**
     * Mirrored to the "currentpos" preference by buttonClick; onCreate, onKeyDown and onNewIntent
     * reload it from there rather than trusting this field.
     */
    private int currentPos = 0;
    private String currentTime = "";

    /**
     * Reader for the unencrypted type, created lazily by startBrush or by the BrushI command, and
     * released and nulled by deleteAllSwipe.
     */
    private INEMagReader reader = null;
    /**
     * Controller for the encrypted type; created by startBrush or the BrushII command, deleted by
     * deleteAllSwipe or clearSwipeAsyncTask.
     */
    private CSwiperController cswiperController = null;
    private ErrorDialog errordlg;

    private AlertDialog quitDlg;

    /**
     * Created only by the OPEN_BLUETOOTH command; set back to null on DISCONNECT_DEVICE or on a
     * home press in "thirdapk" mode, after which the next OPEN_BLUETOOTH builds a fresh one.
     */
    private BluetoothDeviceManager mBluetoothDeviceManager = null;
    private BluetoothDeviceDialog mBluetoothDeviceDialog = null;
    /*
     * receiver
     */
    private CardInfoReceiver cardinfoReceiver;
    private TimerReceiver timerReceiver;

    boolean thrun = false;

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * there. The codes are 1 (reader plugged in), 2 (start reader) and 3 (clear readers).
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogManagerReciveMessage(msg);
            super.handleMessage(msg);
        }

        private void dialogManagerReciveMessage(Message msg) {

            switch (msg.what) {
                // Posted by onDevicePlugged. The one-second sleep runs on the handler's thread
                // before swiping restarts on whichever reader exists.
                case 1: // 插入刷卡器
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (reader != null) {
                        reader.startSwipeCard();
                    }

                    // The idle check keeps a controller that is already swiping or decoding from
                    // being started a second time.
                    if (cswiperController != null
                            && cswiperController.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE) {
                        cswiperController.startCSwiper();
                    }

                    break;
                case 2: // 启动刷卡器
                    LogCat.e(LOG_TAG + "_mainHandler", "2");
                    startSwipe();
                    break;
                case 3: // 清理刷卡环境
                    clearSwipe();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True only while clearSwipeAsyncTask is deleting the controller in the background;
     * deleteAllSwipe leaves the controller alone while it is set, so the two paths do not both
     * delete it.
     */
    public boolean blclear = false;

    /**
     * Deletes the CSwiper controller off the main thread, raising blclear for the duration and
     * lowering it in onPostExecute, which runs on the main thread.
     */
    public class clearSwipeAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (cswiperController != null) {
                blclear = true;
                cswiperController.deleteCSwiper();
                cswiperController = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            blclear = false;
        }

    }

    /**
     * Shared by the menu buttons. An empty batch table turns the batch button into an error dialog
     * instead of navigation. Every other click switches screens and broadcasts DISCONNECT_DEVICE,
     * so ReceiveResult drops any Bluetooth connection on each menu change.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideSoftInput();
            if (v == ibtn_batch && batchClick()) {
                errordlg = new ErrorDialog(mContext);
                errordlg.show(R.string.dlg_title, R.string.empty_batch);
            } else {
                buttonClick(idmap.get(v.getId()));
                sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DISCONNECT_DEVICE);

            }

        }

    };

    /**
     * Order matters: initView must run before initListener and initVars, which use the view
     * fields. initVars assigns sharedPreferences, which the currentpos read right after it needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A home press in "thirdapk" mode leaves isHomePressed set, so any later creation exits
        // the whole app instead of showing the menu.
        if (checkIllegalReEntry()) {
            LogCat.e(LOG_TAG + "_onCreate()", "Illegal re-entry, quit!");
            Toast.makeText(this, "请从主界面进入快刷", Toast.LENGTH_SHORT).show();
            finish();
            IApplication.getApplication().AppExit();
            return;
        }
        IApplication.getApplication().addActivity(this);

        // With no stored username the activity signs out and returns before any view, receiver or
        // reader is set up.
        if ("".equals(IApplication.getSharePreferences().getString("username", "")))

        {
            signOut();
            return;
        }
        // The same handler serves short and long presses of home.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                dealHomeKeyPress();
            }

            @Override
            public void onHomeLongPressed() {
                dealHomeKeyPress();
            }
        });
        mHomeWatcher.startWatch();

        // The theme has to be set before setContentView inflates the layout for it to take effect.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.main);
        mContext = this;

        initView();
        initListener();
        initVars();
        initQuitDlg();
        currentPos = sharedPreferences.getInt("currentpos", POSITION_MAIN);
        // Restores the screen shown last time; for a non-main screen the InitView broadcast tells
        // the restored child to refresh its view.
        buttonClick(currentPos);
        if (currentPos != POSITION_MAIN) {
            sendBroadcast(CompleteReceiver.Action, CompleteReceiver.InitView);
        }

        // The warning appears once per login: the "loginactivity" flag is flipped from "new" to
        // "old" after the toast, so later starts skip it even if storage stays low.
        if (KuaishuaTools.isStorageLow() && sharedPreferences.getString("loginactivity", "old").equals("new")){
            KuaishuaTools.displayToast(this, getString(R.string.not_enough_size), Toast.LENGTH_LONG);
            sharedPreferences.edit().putString("loginactivity", "old").commit();
        }

        // This runs after the full setup, so an inactive install still builds the views, registers
        // receivers and starts a reader before signing out.
        if (!IApplication.isActivation()) {
            signOut();
        }

    }

    /**
     * In "thirdapk" mode a home press marks the session as left, stops discovery, resets and
     * disconnects the Bluetooth reader and exits the app. In every mode the open dialogs are
     * hidden, not dismissed.
     */
    private void dealHomeKeyPress() {
        if (IApplication.getSharePreferences().getString("thirdapk", "").equals("thirdapk")) {
            isHomePressed = true;
            if (mBluetoothDeviceManager != null)
                mBluetoothDeviceManager.cancelDiscovery();
            if (mBluetoothDeviceManager != null) {
                mBluetoothDeviceManager.reset();
                mBluetoothDeviceManager.disconnect();
                mBluetoothDeviceManager = null;
            }
            IApplication.getApplication().AppExit();

        }
        if (errordlg != null)
            errordlg.hide();
        if (quitDlg != null)
            quitDlg.hide();
        if (mBluetoothDeviceDialog != null)
            mBluetoothDeviceDialog.hide();
    }

    /**
     * Builds the keyboard-reader SDK manager once; later calls reuse it until deleteAllSwipe nulls
     * it. Debug output follows the LogCat.debug switch.
     */
    private void initBrushIIISDK() {
        if (brushIIISDKManager == null) {
            brushIIISDKManager = new BrushIIISDKManager(this);
            brushIIISDKManager.setRandom(true);
            brushIIISDKManager.setDebug(LogCat.debug);
        }
    }

    /**
     * Only in "thirdapk" mode does a new intent rebuild the screen, from the position stored in
     * preferences.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogCat.e(LOG_TAG + "_onNewIntent()", "onNewIntent");
        if (IApplication.getSharePreferences().getString("thirdapk", "")
                .equals("thirdapk")) {
            currentPos = sharedPreferences.getInt("currentpos", POSITION_MAIN);
            buttonClick(currentPos);

        }
    }

    /**
     * setPackage limits delivery to receivers in this app; the text travels in the "msg" extra,
     * and receivers are expected to read it from there.
     */
    private void sendBroadcast(String Action, String msg) {
        Intent response_intent = new Intent(Action);
        response_intent.setPackage(getPackageName());
        response_intent.putExtra("msg", msg);
        sendBroadcast(response_intent);
    }

    /**
     * For example, permission "2" with OQS unsupported ends with returns, user and oqspay hidden
     * and the footer reading "柜员: " plus the username. Pay stays visible only when manual ordering
     * is supported and the merchant is not a DDP merchant.
     */
    private void initVars() {
        idmap.put(R.id.menu_pay, POSITION_PAY);
        idmap.put(R.id.menu_oqspay, POSITION_OQSPAY);
        idmap.put(R.id.menu_search, POSITION_SEARCH);
        idmap.put(R.id.menu_returns, POSITION_RETURNS);
        idmap.put(R.id.menu_user, POSITION_USER);
        idmap.put(R.id.menu_batch, POSITION_BATCH);
        idmap.put(R.id.menu_reader, POSITION_READER);
        idmap.put(R.id.menu_help, POSITION_HELP);
        idmap.put(R.id.menu_password, POSITION_PASSWORD);
        sharedPreferences = IApplication.getSharePreferences();
        String permission = sharedPreferences.getString("permission", "0");
        String username = sharedPreferences.getString("username", "");
        sharedPreferences.getString("merchantId", "");
        tv_operate.setText("系统管理员: " + username);
        // Permission "1" removes pay, oqspay and user; "2" removes returns and user; "0" removes
        // only password, and only when cloud is supported. Any other value keeps every menu and
        // the administrator label.
        if (permission.equals("1")) {
            idmap.remove(R.id.menu_pay);
            idmap.remove(R.id.menu_oqspay);
            idmap.remove(R.id.menu_user);
            ibtn_pay.setVisibility(View.GONE);
            ibtn_oqspay.setVisibility(View.GONE);
            ibtn_user.setVisibility(View.GONE);
            tv_operate.setText("操作员: " + username);
        } else if (permission.equals("2")) {
            idmap.remove(R.id.menu_returns);
            idmap.remove(R.id.menu_user);
            ibtn_returns.setVisibility(View.GONE);
            ibtn_user.setVisibility(View.GONE);
            tv_operate.setText("柜员: " + username);
        } else if (permission.equals("0")) {
            if (IApplication.isSupportCloud()) {
                idmap.remove(R.id.menu_password);
                ibtn_password.setVisibility(View.GONE);
                tv_operate.setText("系统管理员: " + username);
            }
        }

        if (!IApplication.isSupportOrderManual()) {
            idmap.remove(R.id.menu_pay);
            ibtn_pay.setVisibility(View.GONE);
        } else {
            if (IApplication.isSupportDDPMerchant()) {
                idmap.remove(R.id.menu_pay);
                ibtn_pay.setVisibility(View.GONE);
            }
        }
        if (!IApplication.isSupportOQSMerchant()) {
            idmap.remove(R.id.menu_oqspay);
            ibtn_oqspay.setVisibility(View.GONE);
        }
        if (IApplication.isSupportPEOQSMerchant()) {
            idmap.remove(R.id.menu_search);
            ibtn_search.setVisibility(View.GONE);
            idmap.remove(R.id.menu_returns);
            ibtn_returns.setVisibility(View.GONE);
        }

        // The brush type has to be loaded before startBrush, which picks the reader from
        // GlobalConfig.CURRENT_BRUSHTYPE.
        readBrushTypeFromSP();// 从SP读取当前选用的刷卡器
        startBrush();

        // Receivers are registered only here, so early returns in onCreate leave them null, which
        // the null checks in unregisterReceiver allow for.
        registerReceiver(); // 注册receiver
    }

    /**
     * Refreshes only the footer label from the stored permission; unlike initVars it leaves idmap,
     * the buttons, the readers and the receivers untouched.
     */
    private void initVars2() {
        sharedPreferences = IApplication.getSharePreferences();
        String permission = sharedPreferences.getString("permission", "0");
        String username = sharedPreferences.getString("username", "");
        sharedPreferences.getString("merchantId", "");
        tv_operate.setText("系统管理员: " + username);

        if (permission.equals("1")) {

            tv_operate.setText("操作员: " + username);
        } else if (permission.equals("2")) {

            tv_operate.setText("柜员: " + username);
        } else if (permission.equals("0")) {
            if (IApplication.isSupportCloud()) {

                tv_operate.setText("系统管理员: " + username);
            }
        }

    }

    /********************* 刷卡相关 ***********************************/

    /**
     * 开始刷卡
     */
    public void startBrush() {

        // Creates the reader for the current type only if it is missing, so repeated calls from
        // onResume or message 2 reuse an existing instance. The Bluetooth types create nothing
        // here; they are driven through ReceiveResult.
        LogCat.e(LOG_TAG + "_startBrush()", "in startBrush()");

        if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_UNENCRYPT) { // 非加密刷卡器
            if (reader == null) {
                reader = new NEMagReader(this, this);
            }
        } else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT) { // 加密刷卡器
            if (cswiperController == null) {
                cswiperController = new CSwiperController(this, this);
                cswiperController.setDetectDeviceChange(true);
                // The controller is connected with the COM_F2F communication type and watches for
                // plug and unplug through setDetectDeviceChange.
                cswiperController.startConnect(FskCodeParams.CommType.COM_F2F);
            }
        } else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
            initBrushIIISDK();
        }
        // Starts swiping on every reader instance that exists. Exceptions from the SDKs are
        // swallowed, so a failed start shows up only through the reader callbacks.
        try {
            if (reader != null) {
                reader.startSwipeCard();
            }

            if (cswiperController != null
                    && cswiperController.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE) {
                cswiperController.startCSwiper();

            }
        } catch (Exception e) {

        }

    }

    /**
     * 清空所有刷卡
     */
    public void deleteAllSwipe() {
        // Releases each reader kind and nulls its field, so the next startBrush builds a new
        // instance.
        if (reader != null) {
            reader.removeReader();
            reader = null;
        }

        // While clearSwipeAsyncTask runs, blclear is true and the controller is left for that task
        // to delete.
        if (cswiperController != null && !blclear) {
            cswiperController.deleteCSwiper();
            cswiperController = null;
        } else {
            LogCat.e(LOG_TAG + "_deleteAllSwipe()", "1111 throw clearSwipeAsyncTask");
        }

        if (brushIIISDKManager != null) {
            brushIIISDKManager.exit();
            brushIIISDKManager = null;
        }
    }

    /**
     * 检查菜单批量按钮，批量记录为空时返回 true
     */
    private boolean batchClick() {
        // Returns true when the goods table has no rows, which menuClickListener treats as
        // "nothing to batch".
        int count = GoodsInfoDBManager.getCount();
        if (count == 0) {
            return true;
        }
        return false;
    }

    /******************** End 刷卡相关 *********************************/

    private void initListener() {

        ibtn_help.setOnClickListener(menuClickListener);
        ibtn_reader.setOnClickListener(menuClickListener);
        ibtn_pay.setOnClickListener(menuClickListener);
        ibtn_oqspay.setOnClickListener(menuClickListener);
        ibtn_search.setOnClickListener(menuClickListener);
        ibtn_returns.setOnClickListener(menuClickListener);
        ibtn_user.setOnClickListener(menuClickListener);
        ibtn_batch.setOnClickListener(menuClickListener);
        ibtn_password.setOnClickListener(menuClickListener);
        ibtn_signout.setOnClickListener(this);
    }

    private void initView() {

        // The panel starts open, which is the main-screen layout that buttonClick(0) also sets.
        panel = (Panel) findViewById(R.id.panel);
        panel.setOpen(true, false);

        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.getPaint().setFakeBoldText(true);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        ibtn_arrow_down = (ImageButton) findViewById(R.id.menu_arrow_down);

        rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_menu.setBackgroundResource(R.drawable.menu_bg2);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.getPaint().setFakeBoldText(true);

        ibtn_help = (ImageButton) findViewById(R.id.menu_help);
        ibtn_reader = (ImageButton) findViewById(R.id.menu_reader);
        ibtn_pay = (ImageButton) findViewById(R.id.menu_pay);
        ibtn_oqspay = (ImageButton) findViewById(R.id.menu_oqspay);
        ibtn_search = (ImageButton) findViewById(R.id.menu_search);
        ibtn_returns = (ImageButton) findViewById(R.id.menu_returns);
        ibtn_user = (ImageButton) findViewById(R.id.menu_user);
        ibtn_batch = (ImageButton) findViewById(R.id.menu_batch);
        ibtn_password = (ImageButton) findViewById(R.id.menu_password);
        ibtn_signout = (ImageButton) findViewById(R.id.menu_signout);

        rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
        mViewFlipper = (ViewFlipper) findViewById(R.id.vf_menu);
        mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_left_in);
        mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_left_out);

        // The footer stays hidden on the main screen; buttonClick shows it for other screens
        // outside "thirdapk" mode.
        rl_foot.setVisibility(View.GONE);
        tv_operate = (TextView) findViewById(R.id.tv_foot_operate);
        tv_time = (TextView) findViewById(R.id.tv_foot_time);

    }

    /**
     * Only back is acted on: off the main screen it goes to the embedded child activity, and on
     * the main screen it opens the quit dialog. Returning true for every key means no key event
     * reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentPos = sharedPreferences.getInt("currentpos", POSITION_MAIN);
            if (currentPos != POSITION_MAIN) {
                getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
            } else {
                dialogShow();
            }
        }
        return true;
    }

    @Override
    public void onDisplayToScreen(int currentViewIndex) {

    }

    /**
     * Only the sign-out button uses this listener; the menu buttons use menuClickListener.
     */
    @Override
    public void onClick(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.menu_signout:
                dialogShow();
                break;
        }
    }


    /**
     * Tears down the flipper content, applies the main or sub-screen chrome, starts the child for
     * the index and persists the index. For example, index 3 collapses the panel, switches to
     * menu_bg and opens SearchActivity with title_search.
     */
    private void buttonClick(int index) {
        currentPos = index;
        mViewFlipper.removeAllViews();
        rl_parent.setBackgroundResource(R.drawable.bg);
        if (index == 0) {
            btn_return.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            ibtn_arrow_down.setVisibility(View.GONE);
            rl_menu.setBackgroundResource(R.drawable.menu_bg2);
            panel.setOpen(true, false);
        } else {

            // The footer and the arrow appear only outside "thirdapk" mode, while the panel
            // collapse and background change apply in both modes.
            if (!IApplication.getSharePreferences().getString("thirdapk", "").equals("thirdapk")) {
                rl_foot.setVisibility(View.VISIBLE);
                ibtn_arrow_down.setVisibility(View.VISIBLE);
            }
            rl_menu.setBackgroundResource(R.drawable.menu_bg);
            ibtn_arrow_down.setBackgroundResource(R.drawable.menu_arrow_down);
            panel.setOpen(false, false);
        }
        newActivity(currentPos);
        // commit() writes synchronously, so onKeyDown and onNewIntent reading "currentpos"
        // afterwards see this index.
        sharedPreferences.edit().putInt("currentpos", currentPos).commit();
        hideSoftInput();
        // GPS and client info are refreshed on every navigation, including restores from onCreate
        // and onNewIntent.
        InitRequest.initGps(this);
        InitRequest.initClientInfo(this);
    }

    /*
     * 创建新页面
     */
    private void newActivity(int pos) {
        // FLAG_ACTIVITY_CLEAR_TOP together with the single shared id makes the
        // LocalActivityManager start the requested class in place of the previous child. Its decor
        // view is then added to the flipper that buttonClick just emptied.
        LogCat.e(LOG_TAG + "_newActivity()", "pos = " + pos);
        Intent intent = new Intent(this, MenuClass[pos]);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", TITLE_ID[pos]);
        View view = getLocalActivityManager().startActivity(TABLE_ID[0], intent).getDecorView();
        mViewFlipper.addView(view);
    }

    private void initQuitDlg() {
    }

    /*
     * 退出对话框
     */
    public void dialogShow() {
        // The custom layout is set after show(), because the AlertDialog installs its own content
        // when first shown and would replace a layout set earlier.
        quitDlg = new AlertDialog.Builder(mContext).create();
        quitDlg.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
        quitDlg.setContentView(view);

        ImageButton ibtn_dialog_close = (ImageButton) view.findViewById(R.id.ibtn_dialog_close);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        Button btn_dialog_submit = (Button) view.findViewById(R.id.btn_dialog_submit);

        dialog_title.setText(R.string.dlg_title);
        dialog_content.setText(R.string.isquit);

        ibtn_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field after dismissal lets onDestroy and dealHomeKeyPress skip a
                // dialog that is already gone.
                quitDlg.dismiss();
                quitDlg = null;
            }
        });

        btn_dialog_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // signOut runs before the dismissal; it finishes the activity, and then the dialog
                // is closed.
                signOut();
                quitDlg.dismiss();
                quitDlg = null;
            }
        });
    }

    /**
     * Broadcasts the app-wide exit, resets the stored position to the main screen and clears
     * "needjump", then either launches the external intent in "thirdapk" mode or returns to
     * LoginActivity. Both paths finish this activity.
     */
    private void signOut() {
        sendBroadcast(ExitReceiver.Action, "");
        IApplication.getSharePreferences().edit().putInt("currentpos", POSITION_MAIN)
                .putBoolean("needjump", false).commit();
        // The read-back uses true as its default, so the log shows the value just committed.
        LogCat.e(LOG_TAG + "_signOut", "GlobalConfig.NEEDJUMP = "
                + IApplication.getSharePreferences().getBoolean("needjump", true));
        if (IApplication.getSharePreferences().getString("thirdapk", "").equals("thirdapk")) {

            try {
                // A failure to launch the external intent is ignored, and the activity still
                // finishes.
                startActivity(KuaishuaTools.createIntent(null));
            } catch (Exception e) {

            }
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /*********************************
     * 工具类
     ***********************************/

    public void hideSoftInput() {
        // Uses the flipper's window token; mContext and mViewFlipper must already be set, which
        // holds once onCreate has passed initView.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewFlipper.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // clearSwipe releases every reader before the receivers go away.
        clearSwipe();
        unregisterReceiver();
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();
        if (errordlg != null)
            errordlg.hide();
        if (quitDlg != null)
            quitDlg.dismiss();
        LogCat.e(LOG_TAG, "MainActivity onDestroy()");
        super.onDestroy();

    }

    @Override
    public void onCardData(String data) {

        // Receives plain track data from the unencrypted reader.
        LogCat.e(LOG_TAG + "_onCardData()", "返回二磁道明文");

        // 发送广播
        sendBroadcast(CardInfoReceiver.Action, data.replace("?", "").replace(";", ""));
    }

    @Override
    public void onDevicePlugged() {

        LogCat.e(LOG_TAG + "_onDevicePlugged()", "刷卡器刚刚插入");
        // Message 1 restarts swiping after a one-second delay on the main thread; the FlagConnect
        // broadcast tells listeners a reader is present.
        mainHandler.sendEmptyMessage(1);
        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
    }

    @Override
    public void onDeviceUnplugged() {

        LogCat.e(LOG_TAG + "_onDeviceUnplugged()", "刷卡器刚拔出");
        // Stops the controller only when it is not idle.
        if (cswiperController != null
                && cswiperController.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
            cswiperController.stopCSwiper();
        }
        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
    }

    @Override
    public void onInterrupted() {

        LogCat.e(LOG_TAG + "_onInterrupted()", "刷卡中断，比如拔出刷卡器后");
    }

    @Override
    public void onNoDeviceDetected() {

        // The same FlagConnectNo notice is sent for no device, an unplugged device and waiting for
        // a device.
        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
        LogCat.e(LOG_TAG + "_onNoDeviceDetected()", "未检测到刷卡设备，可以提示插入刷卡器");
    }

    @Override
    public void onSwipeError() {

        LogCat.e(LOG_TAG + "_onSwipeError()", "刷卡解码错误，可以提示正确的刷卡动作");
        sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_BadSwipe));
    }

    @Override
    public void onWaitingForDevice() {

        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
        LogCat.e(LOG_TAG + "_onWaitingForDevice()", "正等待插入刷卡设备，可以提示插入刷卡器");
    }

    @Override
    public void onWaitingForSwipe() {

        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
        LogCat.e(LOG_TAG + "_onWaitingForSwipe()", "正等待刷卡，可以提示用户开始刷卡");
    }

    /**
     * Static counter that only numbers StartSwipe and StopSwipe commands in the log.
     */
    static int i = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: every reader is destroyed here, so onResume rebuilds the current
        // one from scratch.
        clearSwipe();
    }

    /*
     * 检查非法重新进入后再启动刷卡
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The same re-entry guard as onCreate, so returning to the task after a "thirdapk" home
        // press also exits.
        if (checkIllegalReEntry()) {
            LogCat.e(LOG_TAG + "_onRusume()", "Illegal re-entry, quit!");
            Toast.makeText(this, "请从主界面进入快刷", Toast.LENGTH_SHORT).show();
            finish();
            IApplication.getApplication().AppExit();
            return;
        }

        LogCat.e(LOG_TAG + "_onRusume()", "to start brush...");

        // The type is reloaded because a command from another screen may have changed
        // "brushlastuse" while this activity was paused.
        readBrushTypeFromSP();
        startBrush();

        // Asks the timer side to start; its ticks come back through TimerReceiver into the footer
        // clock.
        sendBroadcast(StartTimerReceiver.Action, "");

    }

    private void registerReceiver() {
        // Both receivers are bound with this activity as their callback and registered on
        // mContext, which is this activity.
        cardinfoReceiver = new CardInfoReceiver(this);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(CardInfoReceiver.Action);
        mContext.registerReceiver(cardinfoReceiver, filter1);
        timerReceiver = new TimerReceiver(this);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(TimerReceiver.Action);
        mContext.registerReceiver(timerReceiver, filter2);
    }

    private void unregisterReceiver() {
        if (cardinfoReceiver != null) {
            // Each receiver is unregistered only if registerReceiver created it.
            mContext.unregisterReceiver(cardinfoReceiver);
        }
        if (timerReceiver != null) {
            mContext.unregisterReceiver(timerReceiver);
        }
        if (mBluetoothDeviceManager != null) {
            // The Bluetooth manager's discovery receiver is unregistered from this activity as
            // well, if a manager still exists.
            unregisterReceiver(mBluetoothDeviceManager.discoveryReciever);
        }
    }

    @Override
    public void onCardSwipeDetected() {
        LogCat.e("onCardSwipeDetected", "in onCardSwipeDetected()");
        // Tells the listening screen that card data is being read; "SwipeInfo:" prefixes status
        // text for display.
        sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_ReadingCardData));
    }

    @Override
    public void onDecodeCompleted(String formatID, String ksn, String encTracks, String maskedPAN, String expiryDate,
            String cardHolderName, String serviceCode, String trackksn, String pinblock, String encPAN) {

        LogCat.e(LOG_TAG + "_onDecodeCompleted()", "CardSwipe in onDecodeCompleted(),maskedPAN:" + maskedPAN);

        // 发送广播
        sendBroadcast(CardInfoReceiver.Action, "DecodeNumber:" + maskedPAN + ";" + ksn + ";" + encTracks);
    }

    @Override
    public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
        LogCat.e("CardSwipe", "in onDecodeError(),decodeResult:" + decodeResult);

        // Swipe failure, CRC and communication errors each get their own message; any other result
        // falls through to the unknown-error text.
        if (decodeResult == CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
            LogCat.e("CardSwipe", getString(R.string.kuaishua_BadSwipe));
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_BadSwipe));
        } else if (decodeResult == CSwiperController.DecodeResult.DECODE_CRC_ERROR) {
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_CRCError));
        } else if (decodeResult == CSwiperController.DecodeResult.DECODE_COMM_ERROR) {
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_CommunicationError));
        } else {
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_UnknownDecodeError));
        }
    }

    @Override
    public void onDecodingStart() {
        LogCat.e(LOG_TAG + "_onDecoding()", "StartCardSwipe in onDecodingStart()");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

        LogCat.e(LOG_TAG + "_onError()", "in onError(),arg0:" + errorMessage);

        // Matches the SDK's exact English messages; any other text is forwarded unchanged after
        // "SwipeInfo:".
        if (errorMessage.equals("SD card is not available.")) {
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_no_sdcard));
        } else if (errorMessage.equals("Failed to create audio recorder.")) {
            sendBroadcast(CardInfoReceiver.Action,
                    "SwipeInfo:" + getString(R.string.kuaishua_create_audio_recorder_fail));
        } else {
            sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + errorMessage);
        }

    }

    @Override
    public void onGetKSN(byte[] ksn, byte[] version) {
    }

    @Override
    public void onTimeout() {
        LogCat.e(LOG_TAG + "_onTimeout()", "CardSwipe11111 in onTimeout()");

        sendBroadcast(CardInfoReceiver.Action, "SwipeInfo:" + getString(R.string.kuaishua_Timeout));
    }

    @Override
    public void onWaitingForCardSwipe() {
        LogCat.e(LOG_TAG + "_onWaitingForCardSwipe()", "正等待刷卡，可以提示用户开始刷卡");
        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
    }

    @Override
    public void onDeviceStop() {
    }

    @Override
    public void onGetCardNo(String cardNo) {
    }

    @Override
    public void onDecodeCompleted(CardBean cardBean) {
    }

    @Override
    public void ReceiveResult(String msg, String ReceiverName) {

        // Dispatches on the receiver's name first, then on the command string; commands not listed
        // here are ignored.
        if (ReceiverName.equals(CardInfoReceiver.ReceiverName)) {
            if (msg.equals(CardInfoReceiver.StartSwipe)) {
                LogCat.e(LOG_TAG + "_ReceiveResult()", i + "  CardInfoReceiver.StartSwipe");
                startSwipe();
                i++;

            } else if (msg.equals(CardInfoReceiver.StopSwipe)) {
                LogCat.e(LOG_TAG + "_ReceiveResult()", i + "  CardInfoReceiver.StopSwipe");
                clearSwipe();
                i++;

            }
            /*********************************** 刷卡io相关 start **************************/
            else if (msg.equals(CardInfoReceiver.BrushI)) {
                clearSwipe();
                reader = new NEMagReader(this, this);
                reader.startSwipeCard();
                sharedPreferences.edit()
                        .putString("brushlastuse", String.valueOf(GoodsInfoDataObject.BRUCH_UNENCRYPT)).commit();
                GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_UNENCRYPT;
            } else if (msg.equals(CardInfoReceiver.BrushII)) {
                clearSwipe();
                cswiperController = new CSwiperController(this, this);
                cswiperController.setDetectDeviceChange(true);
                cswiperController.startConnect(FskCodeParams.CommType.COM_F2F);
                cswiperController.startCSwiper();
                sharedPreferences.edit()
                        .putString("brushlastuse", String.valueOf(GoodsInfoDataObject.BRUCH_ENCRYPT)).commit();
                GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_ENCRYPT;
            } else if (msg.equals(CardInfoReceiver.BrushIII)) {
                clearSwipe();
                // The card-number request starts first, and the 1.5-second sleep runs on the main
                // thread before the choice is persisted.
                startBrushIII();
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                }
                sharedPreferences.edit()
                        .putString("brushlastuse", String.valueOf(GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD))
                        .commit();
                GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD;
            } else if (msg.equals(CardInfoReceiver.BrushIII_PASSWORD)) {
                if (brushIIISDKManager != null)
                    brushIIISDKManager.getPinPresent();
            } else if (msg.equals(CardInfoReceiver.OPEN_BLUETOOTH)) {
                // The manager is created once per connection; the scan reports with SCAN_COMPLETE,
                // which comes back into this method. Nothing is done while the payment screen
                // reports a home press.
                if (!PayActivity.homeKeyPress && mBluetoothDeviceManager == null) {
                    mBluetoothDeviceManager = new BluetoothDeviceManager(this);
                    mBluetoothDeviceManager.init();
                    mBluetoothDeviceManager.scanDevice(CardInfoReceiver.SCAN_COMPLETE);
                }
            } else if (msg.equals(CardInfoReceiver.SCAN_COMPLETE)) {
                if (!PayActivity.homeKeyPress) {
                    // The first scan result creates the device dialog; later ones refresh its
                    // list, and the dialog is shown either way.
                    if (mBluetoothDeviceDialog == null && mBluetoothDeviceManager != null) {
                        mBluetoothDeviceDialog = new BluetoothDeviceDialog(mContext,
                                mBluetoothDeviceManager.getDiscoveredDevices(), false);
                    } else if (mBluetoothDeviceManager != null) {
                        mBluetoothDeviceDialog.updateDevices(mBluetoothDeviceManager.getDiscoveredDevices());
                    }
                    if (mBluetoothDeviceDialog != null)
                        mBluetoothDeviceDialog.show();
                }
            } else if (msg.equals(CardInfoReceiver.CONNECT_DEVICE)) {
                if (mBluetoothDeviceManager != null)
                    mBluetoothDeviceManager.connectDevice();
            } else if (msg.equals(CardInfoReceiver.DEVICE_CONNECT_SUCCESS)) {
                connectDevice(true);
            } else if (msg.equals(CardInfoReceiver.DEVICE_CONNECT_FAILED)) {
                connectDevice(false);
            } else if (msg.equals(CardInfoReceiver.START_SWIPER)) {
                if (mBluetoothDeviceManager != null)
                    mBluetoothDeviceManager.startSwipe();
            } else if (msg.equals(CardInfoReceiver.INIT_CONTROLLER)) {
                // The device ticked in the dialog becomes both the controller's target and
                // GlobalConfig.DEVICE_ADDRESS.
                if (mBluetoothDeviceManager != null && mBluetoothDeviceManager.getDiscoveredDevices().size() > 0) {
                    mBluetoothDeviceDialog.startConnect();
                    mBluetoothDeviceManager.initController(new String[]{mBluetoothDeviceDialog.getCheckDeviceName()});
                    GlobalConfig.DEVICE_ADDRESS = mBluetoothDeviceDialog.getCheckDeviceName();
                }
            } else if (msg.equals(CardInfoReceiver.DEVICE_REFRESH)) {
                if (mBluetoothDeviceManager != null)
                    mBluetoothDeviceManager.scanDevice(CardInfoReceiver.SCAN_COMPLETE);
            } else if (msg.equals(CardInfoReceiver.DISCONNECT_DEVICE)) {
                if (mBluetoothDeviceManager != null) {
                    mBluetoothDeviceManager.disconnect();
                    mBluetoothDeviceManager = null;
                }
            } else if (msg.equals(CardInfoReceiver.PIN_INPUT)) {
                if (mBluetoothDeviceManager != null) {
                    Toast.makeText(mContext, getString(R.string.input_password_in_swiper), Toast.LENGTH_SHORT).show();
                    mBluetoothDeviceManager.pinInput("");
                }
            } else if (msg.equals(CardInfoReceiver.DEVICE_RESET)) {
                if (mBluetoothDeviceManager != null)
                    mBluetoothDeviceManager.reset();
            } else if (msg.equals(CardInfoReceiver.DEVICE_RESET_AND_SWIPE)) {
                if (mBluetoothDeviceManager != null) {
                    mBluetoothDeviceManager.reset();
                }
            } else if (msg.indexOf(CardInfoReceiver.UPGRADE_FIRMWARE) != -1) {
                String NLDPathString = msg.split(":")[1];
                LogCat.e(LOG_TAG, "NLDPathString = " + NLDPathString);
                if (mBluetoothDeviceManager != null)
                    mBluetoothDeviceManager.upgradeFirmware(NLDPathString);
            } else if (msg.equals(CardInfoReceiver.DEVICE_SCAN_DIMISS)) {
                // Closing the scan hides the progress indicator, stops discovery and hides the
                // dialog.
                if (mBluetoothDeviceManager != null) {
                    mBluetoothDeviceManager.showProgress(false, "");
                    mBluetoothDeviceManager.cancelDiscovery();
                    if (mBluetoothDeviceDialog != null)
                        mBluetoothDeviceDialog.hide();
                }
            }
            /*********************************** 刷卡io相关 end **************************/

        } else if (ReceiverName.equals(TimerReceiver.ReceiverName)) {
            // Timer ticks carry the ready-formatted time text for the footer.
            tv_time.setText(msg);
        }
    }

    /**************************** BRUSHIII ********************************************** */
    public void startBrushIII() {
        // Ensures the SDK manager exists, then asks it for the card number.
        initBrushIIISDK();
        if (brushIIISDKManager != null)
            brushIIISDKManager.getCardNoPresent();
    }

    /**************************** End 刷卡相关 ********************************************** */

    /**
     * 启动刷卡器
     */
    public void startSwipe() {
        startBrush();
    }

    /**
     * 清除刷卡环境
     */
    public void clearSwipe() {
        // Each active reader is stopped first, and deleteAllSwipe then releases them and nulls
        // every field.
        if (reader != null)
            if (reader.isWaitingSwipe())
                reader.stopSwipeCard();

        if (cswiperController != null
                && cswiperController.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
            cswiperController.stopCSwiper();
        }

        if (brushIIISDKManager != null) {
            brushIIISDKManager.reset();
        }

        deleteAllSwipe();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Broadcasts the exit, logs the throwable through LogCat and ends the application.
        sendBroadcast(ExitReceiver.Action, "");
        LogCat.getInstance().log(e);
        IApplication.getApplication().AppExit();
    }

    private void connectDevice(final boolean flag) {
        // Runs on the main thread, so the dialog and toast calls are allowed even when the connect
        // result arrives from a background thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mBluetoothDeviceDialog.endConnect();
                    if (flag) {
                        // hasFlag 为 false 表示连接的设备与当前选用的蓝牙刷卡器类型一致
                        boolean hasFlag = true;
                        int i = 0;
                        String toast = null;
                        // A device counts as matching only if the selected type is the five-series
                        // and the device is ME31, or the four-series and the device is ME30. Any
                        // other brush type leaves hasFlag true and is handled as a mismatch.
                        if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
                            if (DeviceType.ME31 == mBluetoothDeviceManager.getPid()) {
                                hasFlag = false;
                            }
                        } else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR) {
                            if (DeviceType.ME30 == mBluetoothDeviceManager.getPid()) {
                                hasFlag = false;
                            }
                        }
                        if (!hasFlag) {
                            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
                            mBluetoothDeviceDialog.hide();
                            mBluetoothDeviceDialog.putUsedDevices(); // 更新设备信息
                            // upgrade_publicKey_Aid leaves BT_SWIPER_PARAM_INIT_FINISHED true when
                            // both values are present or when it throws; otherwise this loop polls
                            // every 500 ms until the flag is set true.
                            upgrade_publicKey_Aid(); // add public_key and aid_key
                            while (!GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED) {
                                LogCat.e(LOG_TAG + "_connectDevice()", "等待初始化完成");
                                Thread.sleep(500);
                            }
                            LogCat.e(LOG_TAG + "_connectDevice()", "初始化完成，可以进行后续操作");

                            // When the versions differ, the upgrade screen takes over and swiping
                            // is not started.
                            if (isFirmwareNeedUpgrade()) { // 决定是否对固件进行更新
                                doFirmUpdgrade();
                                return;
                            }

                            // After one second the START_SWIPER broadcast loops back into
                            // ReceiveResult, which calls startSwipe on the manager.
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.START_SWIPER);
                                }
                            }, 1000);
                            return;
                        }
                        // A wrong device type keeps the dialog open with the "useless connect"
                        // title, shows the reconnect toast and drops the connection.
                        mBluetoothDeviceDialog.setTitle(getString(R.string.useless_connect));
                        if (i == 0)
                            toast = getString(R.string.re_connect);
                        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                        mBluetoothDeviceManager.disconnect();
                    } else {
                        mBluetoothDeviceDialog.setTitle(getString(R.string.useless_connect));
                        Toast.makeText(mContext, getString(R.string.re_connect), Toast.LENGTH_LONG).show();
                        sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
                    }
                } catch (Exception e) {
                    // Any failure, such as a null dialog or manager, is logged, and the dialog, if
                    // present, is retitled to ask for a reconnect.
                    LogCat.e(LOG_TAG, e.getMessage());
                    if (mBluetoothDeviceDialog != null) {
                        mBluetoothDeviceDialog.setTitle(getString(R.string.re_connect));
                    }
                }
            }
        });

    }

    // add public_key and aid_key
    private void upgrade_publicKey_Aid() {
        try {
            // The flag starts true and is lowered only when a value has to be added, so
            // connectDevice's wait loop passes at once if both are present.
            GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED = true;

            // A null or "NO" answer for either parameter means the device lacks it.
            String public_key = mBluetoothDeviceManager.getParamStr(0xff5f59);
            String aid = mBluetoothDeviceManager.getParamStr(0xff5f50);

            LogCat.e(LOG_TAG, "BEFORE...");
            LogCat.e(LOG_TAG + "_connectDevice()", "public_key = " + public_key);
            LogCat.e(LOG_TAG + "_connectDevice()", "aid = " + aid);

            // A forced init discards both values read, so both get re-added; the flag is consumed
            // so that the next connection reads normally again.
            if (GlobalConfig.BT_SWIPER_FORCED_INIT) {
                public_key = null;
                aid = null;
                GlobalConfig.BT_SWIPER_FORCED_INIT = false;
            }

            if (public_key == null || "NO".equals(public_key)) {
                GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED = false;
                mBluetoothDeviceManager.addPublicKey();
                // Each add is followed by a 200 ms pause before the next device command.
                Thread.sleep(200);
            }

            if (aid == null || "NO".equals(aid)) {
                GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED = false;
                mBluetoothDeviceManager.addAid();
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the flag is forced true so that connectDevice does not wait for
            // parameters that will not be written.
            GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED = true;
        }
    }


    private void doFirmUpdgrade() {
        // Marks the upgrade as in progress and clears FwUpgradeActivity's home flag before launch.
        // The bundle carries the download url, folder and file name for the four- or five-series;
        // any other type sends an empty bundle.
        GlobalConfig.FIRMWARE_UPGRADE_IN_PROGRESS = true; // 进入固件更新状态
        Intent intent = new Intent();
        // 内部跳转配置
        FwUpgradeActivity.isHomePressed = false;
        intent.setClass(MainActivity.this, FwUpgradeActivity.class);
        Bundle bundle = new Bundle();
        if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR) { // T4 固件
            bundle.putString("url", GlobalConfig.FIRMWARE_DOWNLOAD_URL_T4);
            bundle.putString("filePath", GlobalConfig.FIRMWARE_DOWNLOAD_PATH);
            bundle.putString("fileName", GlobalConfig.FIRMWARE_DOWNLOAD_FILENAME_T4);
        } else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
            bundle.putString("url", GlobalConfig.FIRMWARE_DOWNLOAD_URL_T5);
            bundle.putString("filePath", GlobalConfig.FIRMWARE_DOWNLOAD_PATH);
            bundle.putString("fileName", GlobalConfig.FIRMWARE_DOWNLOAD_FILENAME_T5);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 检查固件是否需要升级
     *
     * @return true则说明需要更新固件
     */
    private boolean isFirmwareNeedUpgrade() {
        // Returns true whenever the trimmed versions differ, not only when the server is newer.
        // "1.0.2" against "1.0.3" upgrades, "1.0.4" against "1.0.3" also upgrades, and "1.0.3 "
        // against "1.0.3" does not.
        boolean needUpgrade = false;
        LogCat.e(LOG_TAG + "_isFirmwareNeedUpgrade()", "FIRMWARE_SKIP_UPGRADING = "
                + GlobalConfig.FIRMWARE_SKIP_UPGRADING);
        // The skip switch returns false before the device is queried.
        if (GlobalConfig.FIRMWARE_SKIP_UPGRADING) {
            LogCat.e(LOG_TAG + "_isFirmwareNeedUpgrade()", "Upgrading Skipped !!");
            return needUpgrade;
        }

        String fwVersionLocal = null;
        String fwVersionServer = null;
        fwVersionLocal = mBluetoothDeviceManager.getFWVersion();
        if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR)
            fwVersionServer = GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T4;
        else if (GlobalConfig.CURRENT_BRUSHTYPE == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE)
            fwVersionServer = GlobalConfig.FIRMWARE_VERSION_ON_SERVER_T5;

        LogCat.e(LOG_TAG + "_isFirmwareNeedUpgrade()", "fwVersionLocal:" + fwVersionLocal + "  fwVersionServer:"
                + fwVersionServer);
        // An empty version on either side, including brush types with no server version, yields
        // false.
        if (!TextUtils.isEmpty(fwVersionLocal) && !TextUtils.isEmpty(fwVersionServer)
                && !fwVersionLocal.trim().equals(fwVersionServer.trim())) {
            needUpgrade = true;
        }

        return needUpgrade;
    }

    /**
     * 从SP读取当前选用的刷卡器，更新到GlobalConfig中
     */
    private void readBrushTypeFromSP() {
        // 刷卡器
        String strBrushLastUse = sharedPreferences.getString("brushlastuse", "1");
        // The preference holds String.valueOf of a GoodsInfoDataObject constant written by
        // ReceiveResult, with "1" when unset; a non-numeric value would make Integer.valueOf throw
        // NumberFormatException.
        GlobalConfig.CURRENT_BRUSHTYPE = Integer.valueOf(strBrushLastUse);
        LogCat.e(LOG_TAG + "_readBrushTypeFromSP", "GlobalConfig.CURRENT_BRUSHTYPE ="
                + GlobalConfig.CURRENT_BRUSHTYPE);
    }

    /**
     * 检查非法重新进入，按过 Home 键后返回 true
     */
    private boolean checkIllegalReEntry() {
        // True only after a home press in "thirdapk" mode has set the static flag.
        return isHomePressed;
    }


}
