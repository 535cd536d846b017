/*
 * Runs one card transaction held in the latest stored goods-info record (pay 00200, DDP 00600,
 * returns 00500, revocation 00210) and shows its progress and result. initVars starts
 * payAsyncTask, or InterruptTask for a record left in status 01. The worker sends the request that
 * matches transaction and brush type synchronously, copies reply fields into gido, and polls a
 * status query every five seconds while the server reports pending. Worker code touches no views:
 * it posts numbered messages to callHandler, whose main-thread cases animate, persist order status
 * and show the result. Flags such as bCancle and bDDPStop are shared between click handlers and
 * polling threads.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CompleteReceiver;
import com.dalvonor.kuaishua.receiver.ExitReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.service.ServiceM012;
import com.dalvonor.kuaishua.service.ServiceM013;
import com.dalvonor.kuaishua.service.ServiceM014;
import com.dalvonor.kuaishua.service.ServiceM016;
import com.dalvonor.kuaishua.service.ServiceM022;
import com.dalvonor.kuaishua.service.ServiceM023;
import com.dalvonor.kuaishua.service.ServiceM024;
import com.dalvonor.kuaishua.service.ServiceM025;
import com.dalvonor.kuaishua.service.ServiceM027;
import com.dalvonor.kuaishua.service.ServiceM028;
import com.dalvonor.kuaishua.service.ServiceM029;
import com.dalvonor.kuaishua.service.ServiceM045;
import com.dalvonor.kuaishua.service.ServiceM046;
import com.dalvonor.kuaishua.service.ServiceM050;
import com.dalvonor.kuaishua.service.ServiceM052;
import com.dalvonor.kuaishua.service.ServiceM053;
import com.dalvonor.kuaishua.service.ServiceM054;
import com.dalvonor.kuaishua.service.ServiceM055;
import com.dalvonor.kuaishua.service.ServiceM065;
import com.dalvonor.kuaishua.service.ServiceM066;
import com.dalvonor.kuaishua.service.ServiceM067;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.service.request.RequestM012;
import com.dalvonor.kuaishua.service.request.RequestM013;
import com.dalvonor.kuaishua.service.request.RequestM014;
import com.dalvonor.kuaishua.service.request.RequestM016;
import com.dalvonor.kuaishua.service.request.RequestM022;
import com.dalvonor.kuaishua.service.request.RequestM023;
import com.dalvonor.kuaishua.service.request.RequestM024;
import com.dalvonor.kuaishua.service.request.RequestM025;
import com.dalvonor.kuaishua.service.request.RequestM027;
import com.dalvonor.kuaishua.service.request.RequestM028;
import com.dalvonor.kuaishua.service.request.RequestM029;
import com.dalvonor.kuaishua.service.request.RequestM045;
import com.dalvonor.kuaishua.service.request.RequestM046;
import com.dalvonor.kuaishua.service.request.RequestM050;
import com.dalvonor.kuaishua.service.request.RequestM052;
import com.dalvonor.kuaishua.service.request.RequestM053;
import com.dalvonor.kuaishua.service.request.RequestM054;
import com.dalvonor.kuaishua.service.request.RequestM055;
import com.dalvonor.kuaishua.service.request.RequestM065;
import com.dalvonor.kuaishua.service.request.RequestM066;
import com.dalvonor.kuaishua.service.request.RequestM067;
import com.dalvonor.kuaishua.service.response.ResponseM012;
import com.dalvonor.kuaishua.service.response.ResponseM013;
import com.dalvonor.kuaishua.service.response.ResponseM014;
import com.dalvonor.kuaishua.service.response.ResponseM016;
import com.dalvonor.kuaishua.service.response.ResponseM022;
import com.dalvonor.kuaishua.service.response.ResponseM023;
import com.dalvonor.kuaishua.service.response.ResponseM024;
import com.dalvonor.kuaishua.service.response.ResponseM025;
import com.dalvonor.kuaishua.service.response.ResponseM027;
import com.dalvonor.kuaishua.service.response.ResponseM028;
import com.dalvonor.kuaishua.service.response.ResponseM029;
import com.dalvonor.kuaishua.service.response.ResponseM045;
import com.dalvonor.kuaishua.service.response.ResponseM046;
import com.dalvonor.kuaishua.service.response.ResponseM050;
import com.dalvonor.kuaishua.service.response.ResponseM052;
import com.dalvonor.kuaishua.service.response.ResponseM053;
import com.dalvonor.kuaishua.service.response.ResponseM054;
import com.dalvonor.kuaishua.service.response.ResponseM055;
import com.dalvonor.kuaishua.service.response.ResponseM065;
import com.dalvonor.kuaishua.service.response.ResponseM066;
import com.dalvonor.kuaishua.service.response.ResponseM067;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ReceiverCallBack so an ExitReceiver broadcast can close the screen, and
 * View.OnClickListener for its next and cancel buttons.
 */
public class NewCallActivity extends BaseActivity implements View.OnClickListener ,ReceiverCallBack {
	
	//打印调试
	private static final String LOG_TAG = NewCallActivity.class.getSimpleName();
	@SuppressWarnings("unused")
	private boolean debug = true;
	
	//上下文
	private Context mContext;
	
	//控件
	private Button btn_cancel ;
	private Button btn_next;
	private ImageView iv_call_pro;
	private ImageView iv_call_circle;
	private ImageView iv_result;
	private TextView tv_result;
	private TextView tv_phone;
	private TextView tv_title;
	private TextView tv_start_call;
	private RelativeLayout rl_progress ;
	private RelativeLayout rl_progress1 ;
	private RelativeLayout rl_result ;

	// 请求
	private RequestM012 requestM012 ;
	/**
	 * Request objects stay in these fields after each call because the retry methods and
	 * InterruptTask read the trace number and time of an earlier request from them.
	 */
	private RequestM013 requestM013 ;
	private RequestM014 requestM014 ;
	private RequestM016 requestM016 ;
	private RequestM022 requestM022 ;
	private RequestM023 requestM023 ;
	private RequestM024 requestM024 ;
	private RequestM025 requestM025 ;
	private RequestM028 requestM028 ;
	private RequestM029 requestM029 ;
	private RequestM027 requestM027 ;
	private RequestM045 requestM045 ;
	private RequestM046 requestM046 ;
	private RequestM052 requestM052 ;
	private RequestM053 requestM053 ;
	private RequestM054 requestM054 ;
	private RequestM055 requestM055 ;
	private RequestM050 requestM050 ;
	private RequestM065 requestM065 ;
	private RequestM066 requestM066 ;
	private RequestM067 requestM067 ;
	
	// 响应
	private ResponseM012 responseM012 ;
	/**
	 * Each field holds the last reply of its service and is overwritten on every call; the polling
	 * loops read the final reply after they stop.
	 */
	private ResponseM013 responseM013 ;
	private ResponseM014 responseM014 ;
	private ResponseM016 responseM016 ;
	private ResponseM022 responseM022 ;
	private ResponseM023 responseM023 ;
	private ResponseM024 responseM024 ;
	private ResponseM025 responseM025 ;
	private ResponseM052 responseM052 ;
	private ResponseM055 responseM055 ;
	/**
	 * Responses from here on start as empty objects; initResponse refreshes only the 012 to 025
	 * group, and clearData nulls only that group.
	 */
	private ResponseM053 responseM053 = new ResponseM053();
	private ResponseM054 responseM054 = new ResponseM054();
	private ResponseM029 responseM029 = new ResponseM029();
	private ResponseM050 responseM050 = new ResponseM050();
	private ResponseM067 responseM067 = new ResponseM067();
	private ResponseM028 responseM028 = new ResponseM028();
	private ResponseM066 responseM066 = new ResponseM066();
	private ResponseM046 responseM046 = new ResponseM046();
	// 数据
	private SharedPreferences sharedPreferences;
	/**
	 * Latest cropped progress-bar frame from refreshPro1Bitmap; it stays null until the first pro1
	 * tick, and onDestroy recycles it.
	 */
	private Bitmap progressBitmap;
	/**
	 * Unrotated source of the waiting ball; every frame rotates this original, so rotation never
	 * compounds on an already rotated image.
	 */
	private Bitmap circle_bitmap;
	/**
	 * Full progress-bar image that refreshPro1Bitmap crops to the current step.
	 */
	private Bitmap end_bitmap;
	/**
	 * Crop widths in pixels for the five progress steps, indexed by current_pro; bitmap_width1 is
	 * used instead when the decoded image is wider than 300 px.
	 */
	private int[] bitmap_width = new int[] { 105, 134, 162, 190, 218 };
	private int[] bitmap_width1 = new int[] { 150,188,226,265,310};
	/**
	 * Step index cycling 0 to 4, advanced by pro1Task on the timer thread and read by
	 * createProBitmap on the main thread.
	 */
	private int current_pro = 0;
	private int current_circle = 0;
	/**
	 * The transaction record every request is built from and every reply is copied into; initVars
	 * and retryOperate replace it, and clearData empties and nulls it.
	 */
	private GoodsInfoDataObject gido = new GoodsInfoDataObject();
	/**
	 * Whether the shown outcome is a success; nextBtnClick branches on it. Handler case 3 sets it
	 * true and showTextResult sets it to its flag.
	 */
	private boolean callResult = false;
	
	//服务
	private ServiceM012 serviceM012;
	private ServiceM013 serviceM013;
	private ServiceM014 serviceM014;
	private ServiceM016 serviceM016;
	private ServiceM022 serviceM022;
	private ServiceM023 serviceM023;
	private ServiceM024 serviceM024;
	private ServiceM025 serviceM025;
	private ServiceM028 serviceM028;
	private ServiceM029 serviceM029;
	private ServiceM027 serviceM027;
	private ServiceM045 serviceM045;
	private ServiceM046 serviceM046;
	private ServiceM052 serviceM052;
	private ServiceM053 serviceM053;
	private ServiceM054 serviceM054;
	private ServiceM055 serviceM055;
	private ServiceM050 serviceM050;
	private ServiceM065 serviceM065;
	private ServiceM066 serviceM066;
	private ServiceM067 serviceM067;
	
	/**
	 * Registered in initListener and unregistered in onDestroy; its callback is ReceiveResult.
	 */
	private ExitReceiver exitReceiver;
	
    // 这里捕为捕获返回键
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key code, not only back, so no key press gets default handling while a
		// transaction runs.
		return true;
	}
	
	/**
	 * Created during activity construction on the main thread, so every case below runs there;
	 * workers and timers change views and persist results through it.
	 */
	Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);
		}
		// Message codes: 0 and 1 advance the two animations, 2 switches to the waiting view, 3
		// records success, 4 persists gido and re-enables the cancel button, 5 shows a network
		// toast, 6 records failure with msg.obj as its text.
		private void dialogManagerReciveMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshPro1Bitmap();
				break;
			case 1:
				refreshPro2Bitmap();
				break;
			case 2:
				showPro2View();
				break;
			case 3:	
				// A card number typed on the keyboard, kept in preferences, overrides the record's
				// number only when non-empty.
				String card_number = sharedPreferences.getString("keyboardcardnumber", "");
				if (!TextUtils.isEmpty(card_number)) {
					gido.setCard_number(card_number);
				}
				// Success writes status 02; for revocation and returns saveData also updates the
				// related records.
				saveData("02");
				callResult = true;
				// Leaves the screen at once: with callResult true, nextBtnClick opens the sign or
				// complete screen without showing a result panel.
				nextBtnClick();
				break;
			case 4:
				// Persists whatever fields the last reply copied into gido, so a pending
				// transaction is saved before polling starts.
				GoodsInfoDBManager.updateGoodsInfo(gido);
				// For DDP the button is relabelled; whatever the label, unless it reads
				// payagain_operate, onClick routes it to cancelBtnClick and then the stop dialog.
				if(gido.getTransaction_type().equals("00600")){
					btn_cancel.setText(R.string.cancel_ddpoperate);
				}
				// Undoes the disabled look that showPro1View, showPro2View and showCancleView
				// apply.
				btn_cancel.setClickable(true);
				btn_cancel.setBackgroundResource(R.drawable.button_state_title);
				btn_cancel.setTextColor(getResources().getColor(R.color.button_color));
				break;
			case 5:
				// Raised by the polling loops on a prefixed error code; polling continues after
				// it.
				Toast.makeText(mContext, "网络连接失败，请稍后...", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				String card_number1 = sharedPreferences.getString("keyboardcardnumber", "");
				if (!TextUtils.isEmpty(card_number1)) {
					gido.setCard_number(card_number1);
				}
				// The text may still start with error_prefix_99bill_; showTextResult strips it
				// before display.
				String strError = (String) msg.obj;
				LogCat.e(LOG_TAG + "_callHandler case 6:", "strError = " + strError);
				// A user-cancelled DDP query is stored as status 01, the status payAsyncTask
				// writes before sending, so initVars would resume it with InterruptTask while it
				// is still the latest record; every other failure is stored as 03.
				if (bCancle && gido.getTransaction_type().equals("00600")) {
					bCancle = false;
					saveData("01");
				}else {
					bCancle = false;
					saveData("03");
				}
				// A prefixed (transport) error on DDP also ends as 01: saveData runs a second time
				// and overwrites the 03 just written, with a fresh time and an emptied card type.
				if(gido.getTransaction_type().equals("00600") && 
						strError.indexOf("error_prefix_99bill_") == 0){
					strError = strError.replace("error_prefix_99bill_", "");
					bCancle = false;
					saveData("01");
				}
				// Shows the failure panel; showTextResult also posts message 4, which writes gido
				// once more.
				showTextResult(false, strError);
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		IApplication.getApplication().addActivity(this);
		mContext = this;
		//控件
		initView() ;
		//控件监听
		initListener();
		//数据变量
		if(IApplication.getSharePreferences().getString("callactivity", "old")
				.equals("old")){
			// The callactivity preference acts as a one-run token: a missing value or "old" closes
			// the screen, and only another value lets initVars start a transaction.
			finish();
		}else{
			initVars() ;
		}
		LogCat.e(LOG_TAG + "_onCreate()", "onCreate打开");
	}

	@Override
	public void initView(){
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_call_pro = (ImageView) findViewById(R.id.call_pro);
		iv_call_circle = (ImageView) findViewById(R.id.call_circle);
		rl_progress = (RelativeLayout)findViewById(R.id.rl_progress);
		rl_progress1 = (RelativeLayout)findViewById(R.id.rl_progress1);
		rl_result = (RelativeLayout)findViewById(R.id.rl_result);
		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.getPaint().setFakeBoldText(true);
        tv_start_call = (TextView) findViewById(R.id.tv_start_call);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.getPaint().setFakeBoldText(true);
        rl_progress.setVisibility(View.VISIBLE);
        // Both images are decoded once and reused by every animation frame; onDestroy recycles
        // them.
        end_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.call_pro_end);
		circle_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waiting_piece);
		// Daemon timers tick from the start, pro1 every 1000 ms and pro2 every 800 ms, but their
		// tasks post frames only while bPro1 or bPro2 is true, so the show methods choose which
		// animation runs.
		pro1Timer = new Timer(true);
		pro1Timer.schedule(pro1Task, 0, 1000);
		pro2Timer = new Timer(true);
		pro2Timer.schedule(pro2Task, 0, 800);
	}
	
	@Override
	public void initListener(){
		// Runs before the callactivity check, so the receiver is registered on every path that
		// reaches onDestroy, which unregisters it without checking.
		registerReceiver();
		btn_next.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	@Override
	public void initVars(){
		// Fresh response objects for 012 to 025 are in place before any task reads them.
		initResponse();
		// Consumes the run token at once, so a re-creation or new intent without a new value does
		// not start a second transaction.
		IApplication.getSharePreferences().edit().putString("callactivity", "old").commit();
		btn_next.setVisibility(View.GONE);
		btn_next.getPaint().setFakeBoldText(true);
		btn_cancel.getPaint().setFakeBoldText(true);
		// Loads the most recent stored record; with no record get(0) throws, so one must exist
		// before this screen starts.
		gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
		String phone = gido.getPhone();
		// Masks the middle digits: 12345678901 shows as 123****8901 (indices 0 to 2, then from
		// index 7 on); a number of 7 digits or fewer leaves the text as laid out.
		if (phone.length() > 7) {
			tv_phone.setText("手机号码" + phone.substring(0, 3)+ "****"+ phone.substring(7, phone.length()));
		}
		// parseBoolean accepts only "true" in any case, so a missing or other value means false; a
		// non-empty PIN also forces false, which skips the calling view and goes straight to the
		// waiting view.
		boolean bpwd = Boolean.parseBoolean(gido.getHaspwd());
		if(!TextUtils.isEmpty(gido.getPin())){
			bpwd = false;
		}
		if(bpwd){
			showPro1View();
		}else{
			showPro2View();
		}
		// Only the four known types set a title; any other type keeps the layout's title.
		if (gido.getTransaction_type().equals("00200") || gido.getTransaction_type().equals("00600")) {
			tv_title.setText(R.string.title_pay);
		} else if (gido.getTransaction_type().equals("00500")) {
			tv_title.setText(R.string.title_returns);
		} else if (gido.getTransaction_type().equals("00210")) {
			tv_title.setText(R.string.title_revocation);
		}
		// Status 01 is written by payAsyncTask before sending, so a record still at 01 stopped
		// before any result was stored; InterruptTask then resumes polling instead of sending the
		// transaction again.
		if(gido.getOrder_status().equals("01")){
			new InterruptTask().execute();
		}else{
			new payAsyncTask().execute();
		}
		// Assigned after the tasks start; the handler cases that read it run later on this same
		// main thread, after initVars returns.
		sharedPreferences = IApplication.getSharePreferences();
	}
	
	/**
	 * 创建进度条
	 * 
	 * @param bitmap 实例化的图片
	 * @return 裁剪后的图片
	 * @throws Exception
	 */
	private Bitmap createProBitmap(Bitmap bitmap) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.bottom = height;
		src.right = bitmap_width[current_pro];
		if(width > 300){
			src.right = bitmap_width1[current_pro];
		}
		// createBitmap takes x, y, width and height; both offsets are 0, so right and bottom act
		// as width and height. Example: a 250 px image at current_pro 2 gives a 162 px wide frame,
		// a 320 px image gives 226 px. A crop wider than the image throws, and refreshPro1Bitmap
		// catches it.
		return Bitmap.createBitmap(bitmap, src.top, src.left, src.right,src.bottom);
	}

	/**
	 * 创建转动的进度球
	 * 
	 * @param bitmap 实例化的图片
	 * @return 旋转后的图片
	 * @throws Exception
	 */
	private Bitmap createCircleBitmap(Bitmap bitmap) throws Exception {
		Matrix matrix = new Matrix();
		// The angle grows by 90 each frame (90, 180, 270, 360 and on) and is applied to the
		// unrotated source, so the ball steps a quarter turn each tick.
		rotate = rotate + 90;
		matrix.setRotate(rotate);
		// A null source is returned unchanged, and setImageBitmap then clears the view.
		if(bitmap != null){
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Runs on the timer thread; it only moves current_pro through 0, 1, 2, 3, 4, 0 and asks the
	 * main thread to redraw, because views may only change there.
	 */
	TimerTask pro1Task = new TimerTask() {
		public void run() {
			if (bPro1) {
				if (current_pro == 4) {
					current_pro = 0;
				} else {
					current_pro++;
				}
				callHandler.sendEmptyMessage(0);
			}
		}
	};
	private Timer pro1Timer;
	/**
	 * Same pattern for the waiting ball every 800 ms; current_circle cycles 0 to 7 while the drawn
	 * angle comes from rotate.
	 */
	TimerTask pro2Task = new TimerTask() {
		public void run() {
			if (bPro2) {
				if (current_circle == 7) {
					current_circle = 0;
				} else {
					current_circle++;
				}
				callHandler.sendEmptyMessage(1);
			}
		}
	};
	private Timer pro2Timer;
	/**
	 * Cumulative rotation in degrees, changed only by createCircleBitmap on the main thread.
	 */
	private int rotate = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			nextBtnClick();
			break;
		case R.id.btn_cancel:
			// The cancel button doubles as the retry button: showTextResult labels it
			// payagain_operate after a failure, and the label, not a flag, picks the branch.
			if (btn_cancel.getText().toString().equals(getString(R.string.payagain_operate))) {
				// Brings back the calling view before the retry task starts, since the result
				// panel is showing.
				showPro1View();
			    retryOperate();
			} else {
				cancelBtnClick();
			}
			break;
		}
	}
	
	/**
	 * One-shot flag: a prefixed error sets it false so the next failure panel hides the retry
	 * button, and showTextResult then sets it back to true.
	 */
	private boolean btnCancleisShow = true;
	private void nextBtnClick() {
		if (callResult) {
			// Resets the stored main-screen position and the upload flag before moving on.
			sharedPreferences.edit().putInt("currentpos", MainActivity.POSITION_MAIN).commit();
			sharedPreferences.edit().putBoolean("upload", false).commit();
			Intent intent;
			// DDP finishes on the complete screen; every other type goes to the sign screen.
			if ("00600".equals(gido.getTransaction_type())) {
				intent = new Intent(this, CompleteActivity.class);
			} else {
				intent = new Intent(this, SignActivity.class);
			}
			IApplication.setHomeKeyPressed(false) ;
			startActivity(intent);
		} else {
			// When the thirdapk preference holds "thirdapk", KuaishuaTools.backToCaller receives
			// the record and the shown result text instead of the main screen opening.
			if(sharedPreferences.getString("thirdapk", "").equals("thirdapk")){
				KuaishuaTools.backToCaller(this, gido, tv_result.getText().toString());
			}else{
				// Chooses the tab to return to: revocation goes to search, returns to returns, pay
				// and DDP to the stored position (main by default), anything else to pay.
				int currentpos = MainActivity.POSITION_PAY;
				String transationtype = gido.getTransaction_type();
				if (transationtype.equals("00210")) {
					currentpos = MainActivity.POSITION_SEARCH;
				} else if (transationtype.equals("00200") || transationtype.equals("00600")) {
					currentpos = sharedPreferences.getInt("currentpos", MainActivity.POSITION_MAIN);
				} else if (transationtype.equals("00500")) {
					currentpos = MainActivity.POSITION_RETURNS;
				}
				sharedPreferences.edit().putInt("currentpos", currentpos).commit();
				MainActivity.isHomePressed = false;
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				// Tells CompleteReceiver listeners to reset their views.
				sendBroadcast(CompleteReceiver.Action, CompleteReceiver.InitView);
			}
		}
		// Runs on every path and nulls gido, so code here that reads gido after this call would
		// meet null.
		clearData() ;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogCat.e(LOG_TAG + "_onResume()", "onNewInent打开");
		setIntent(intent);
		// A new intent starts another transaction only when the run token has been set again;
		// otherwise the current screen stays as it is.
		if(!IApplication.getSharePreferences().getString("callactivity", "old")
				.equals("old")){
			initVars();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogCat.e(LOG_TAG + "_onResume()", "On Resume ... ");
	}
	
	/**
	 * 保存订单状态
	 * 
	 * @param status 订单状态
	 */
	private void saveData(String status){
		boolean bStatus = false;
		// Success keeps the reply's time and card type; only the status changes.
		if ("02".equals(status)) {
			gido.setOrder_status("02");
			bStatus = true;
		} else if ("03".equals(status)) {
			// Failure stamps the current local time as yyyyMMddHHmmss, a 14-digit string.
			gido.setTime(new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(System.currentTimeMillis())));
			gido.setOrder_status("03");
		} else if ("01".equals(status)) {
			// Interrupted stamps the time too and empties the card type.
			gido.setTime(new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(System.currentTimeMillis())));
			gido.setCard_type("");
			gido.setOrder_status("01");
		}
		// The record is written for any status; an unknown status writes it unchanged.
		GoodsInfoDBManager.updateGoodsInfo(gido);
		// A successful revocation also goes through updateGoodsInfoByReference with the same
		// record.
		if (gido.getTransaction_type().equals("00210") && bStatus) {
			GoodsInfoDBManager.updateGoodsInfoByReference(gido);
		}
		// A successful return passes the returns_reference preference to the returns-specific
		// update.
		if (gido.getTransaction_type().equals("00500") && bStatus) {
			GoodsInfoDBManager.updateGoodsInfoByReferenceForReturns(sharedPreferences.getString("returns_reference", ""));
		}
	}
	
	private void cancelBtnClick(){
		if (gido.getTransaction_type().equals("00600")) {
			ddpCancelBtnClick();
		} else {
			// For non-DDP types the flag does the work: dealM016 checks bCancle after each poll
			// and asks the server to cancel through dealM025.
			showCancleView();
			bCancle = true;
		}
	}
	
	/**
	 * While true, dealM055 skips its query but keeps sleeping and looping, so the dialog pauses
	 * polling rather than ending it.
	 */
	private boolean bDDPStop = false;
	private void ddpCancelBtnClick(){
		// Pauses polling before the dialog shows, so no result arrives while the user decides.
		bDDPStop = true;
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage(getString(R.string.dlg_ddptip))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("中止查询",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Stop: polling resumes with bCancle set, and the next pass of
								// dealM055 posts the DDP cancel message and returns.
								bDDPStop = false;
								bCancle = true;
								showCancleView();
							}
						}).setNegativeButton("继续查询", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Continue: restores the clickable look and lets polling resume.
						btn_cancel.setClickable(true);
						btn_cancel.setBackgroundResource(R.drawable.button_state_title);
						btn_cancel.setTextColor(getResources().getColor(R.color.button_color));
						bDDPStop = false;
					}
				}).show();
	}
	
	private void cancleFailed() {
		bCancle = false;
	}
	
	//发送广播
	private void sendBroadcast(String Action, String msg) {
		// Wraps msg in the "msg" extra of an intent for the given action.
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}
	
	/**
	 * 消费接口(分开审核)
	 * 
	 */
	private String payUnEncryptResult() {
		// Runs on the payAsyncTask worker thread; the service call blocks until the server answers
		// or fails.
		requestM012 = InitRequest.initM012(gido);
		gido.setTime(requestM012.getTermTxnTime());//初始化每次请求时候使用的交易时间
		LogCat.e("payResult1", "" + gido.getTime());
		serviceM012 = new ServiceM012(requestM012);
		responseM012 = serviceM012.handle();
		LogCat.e("*****responseM012*****", "" + responseM012.getErrorCode());
		// Reply fields are copied only when present, so an empty reply leaves the values already
		// in gido.
		if(!TextUtils.isEmpty(responseM012.getIdTxn())){
			gido.setAuthorize_number(responseM012.getAuthCode());
			gido.setReference_number(responseM012.getIdTxn());
			gido.setCard_type(responseM012.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM012.getBalanceAccountId())){
			gido.setBalanceAccountID(responseM012.getBalanceAccountId());
		}
		if(!TextUtils.isEmpty(responseM012.getBalanceAccountName())){
			gido.setBalanceAccountName(responseM012.getBalanceAccountName());
		}
		if(!TextUtils.isEmpty(responseM012.getTxnTime())){
			gido.setTime(responseM012.getTxnTime());
		}
		// A code starting with error_prefix_99bill_ marks a local or transport failure: it is
		// returned to onPostExecute, which posts message 6, and the retry button is hidden for
		// that failure.
		if(responseM012.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM012.getErrorCode();
		}
		String resultCode = responseM012.getResponseCode();
		String msg = responseM012.getResponseMsg();
		// dealSystemError returns true when the outcome is decided and already posted (00 success,
		// any other code failure) and false only for C0, the pending code, which saves progress
		// with message 4 and then polls dealM016. Example: code 51 posts message 6 with msg and
		// this method returns null.
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			// null tells onPostExecute there is nothing to report; the result travels by handler
			// messages.
			return null;
		}
	}
	
	/**
	 * DDP代扣异步接口签名数据（未加密）
	 * 
	 */
	private String ddppayUnEncryptResult() {
		// Same flow for DDP with its own codes: 01001 success, 01003 pending (then dealM055
		// polls), anything else failure.
		requestM052 = InitRequest.initM052(gido);
		gido.setTime(requestM052.getTermTxnTime());//初始化每次请求时候使用的交易时间
		LogCat.e("payResult1", "" + gido.getTime());
		serviceM052 = new ServiceM052(requestM052);
		responseM052 = serviceM052.handle();
		LogCat.e("*****responseM052*****", "" + responseM052.getErrorCode());
		// Request id and sequence number are kept in gido, from which initM055 later builds the
		// status query.
		if(!TextUtils.isEmpty(responseM052.getRequestId())){
			gido.setDDPRequestId(responseM052.getRequestId());
		}
		if(!TextUtils.isEmpty(responseM052.getSequenceNo())){
			gido.setDDPSequenceNo(responseM052.getSequenceNo());
		}
		if(!TextUtils.isEmpty(responseM052.getIssuer())){
			gido.setCard_type(responseM052.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM052.getRemark())){
			gido.setDDPRemark(responseM052.getRemark());
		}
		if(!TextUtils.isEmpty(responseM052.getTxnTime())){
			gido.setTime(responseM052.getTxnTime());
		}
		if(responseM052.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM052.getErrorCode();
		}
		String resultCode = responseM052.getResponseCode();
		String msg = responseM052.getResponseMsg();
		if(dealDDPSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM055();
			return null;
		}
	}
	
	/**
	 * DDP代扣异步接口签名数据（加密刷卡）
	 * 
	 */
	private String ddppayEncryptResult() {
		requestM053 = InitRequest.initM053(gido);
		gido.setTime(requestM053.getTermTxnTime());//初始化每次请求时候使用的交易时间
		LogCat.e("payResult1", "" + gido.getTime());
		serviceM053 = new ServiceM053(requestM053);
		responseM053 = serviceM053.handle();
		LogCat.e("*****responseM053*****", "" + responseM053.getErrorCode());
		if(!TextUtils.isEmpty(responseM053.getRequestId())){
			gido.setDDPRequestId(responseM053.getRequestId());
		}
		if(!TextUtils.isEmpty(responseM053.getSequenceNo())){
			gido.setDDPSequenceNo(responseM053.getSequenceNo());
		}
		if(!TextUtils.isEmpty(responseM053.getIssuer())){
			gido.setCard_type(responseM053.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM053.getRemark())){
			gido.setDDPRemark(responseM053.getRemark());
		}
		// This variant also returns the card number, which replaces the one in gido when present.
		if(!TextUtils.isEmpty(responseM053.getPan())){
			gido.setCard_number(responseM053.getPan());
		}
		if(!TextUtils.isEmpty(responseM053.getTxnTime())){
			gido.setTime(responseM053.getTxnTime());
		}
		if(responseM053.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM053.getErrorCode();
		}
		String resultCode = responseM053.getResponseCode();
		String msg = responseM053.getResponseMsg();
		if(dealDDPSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM055();
			return null;
		}
	}
	
	/**
	 * DDP代扣异步接口签名数据（加密键盘输密码密文）
	 * 
	 */
	private String ddppayEncryptKeyboardResult() {
		// Keyboard-PIN variant of the DDP request; its reply is handled as in ddppayEncryptResult.
		requestM054 = InitRequest.initM054(gido);
		gido.setTime(requestM054.getTermTxnTime());//初始化每次请求时候使用的交易时间
		LogCat.e("payResult1", "" + gido.getTime());
		serviceM054 = new ServiceM054(requestM054);
		responseM054 = serviceM054.handle();
		LogCat.e("*****responseM054*****", "" + responseM054.getErrorCode());
		if(!TextUtils.isEmpty(responseM054.getRequestId())){
			gido.setDDPRequestId(responseM054.getRequestId());
		}
		if(!TextUtils.isEmpty(responseM054.getSequenceNo())){
			gido.setDDPSequenceNo(responseM054.getSequenceNo());
		}
		if(!TextUtils.isEmpty(responseM054.getIssuer())){
			gido.setCard_type(responseM054.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM054.getRemark())){
			gido.setDDPRemark(responseM054.getRemark());
		}
		if(!TextUtils.isEmpty(responseM054.getPan())){
			gido.setCard_number(responseM054.getPan());
		}
		if(!TextUtils.isEmpty(responseM054.getTxnTime())){
			gido.setTime(responseM054.getTxnTime());
		}
		if(responseM054.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM054.getErrorCode();
		}
		String resultCode = responseM054.getResponseCode();
		String msg = responseM054.getResponseMsg();
		if(dealDDPSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM055();
			return null;
		}
	}
	
	
	/**
	 * 消费重试接口
	 */
	private String retryPayResult(){
		// This reuses the terminal trace number and time of the original request. That is the
		// plain request when InterruptTask rebuilt it for a resumed run, whatever the brush type;
		// otherwise it is the first attempt's request for the brush type.
		if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT || requestM012 != null) {
			requestM022 = InitRequest.initM022(gido,requestM012.getTermTraceNO(),requestM012.getTermTxnTime());
		} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
			requestM022 = InitRequest.initM022(gido,requestM027.getTermTraceNO(),requestM027.getTermTxnTime());
		} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			requestM022 = InitRequest.initM022(gido,requestM045.getTermTraceNO(),requestM045.getTermTxnTime());
		} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR || gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
			requestM022 = InitRequest.initM022(gido,requestM065.getTermTraceNO(),requestM065.getTermTxnTime());
		}
		// The retry puts the original request's time into gido, so the record keeps the first
		// attempt's time unless the reply sends a new one.
		gido.setTime(requestM022.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM022 = new ServiceM022(requestM022);
		responseM022 = serviceM022.handle();
		LogCat.e("*****responseM022*****",responseM022.getErrorCode()+ "");
		// The prefix check comes before copying reply fields, so a transport failure applies no
		// reply data.
		if(responseM022.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM022.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM022.getIdTxn())){
			gido.setAuthorize_number(responseM022.getAuthCode());
			gido.setReference_number(responseM022.getIdTxn());
		}
		if(!TextUtils.isEmpty(responseM022.getTxnTime())){
			gido.setTime(responseM022.getTxnTime());
		}
		// Card type is taken even when the reply leaves it empty, unlike the other fields here.
		gido.setCard_type(responseM022.getIssuer());
		String resultCode = responseM022.getResponseCode();
		String msg = responseM022.getResponseMsg();
		
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
		
	}
	/**
	 * 撤销签名数据
	 */
	private String revocationUnEncryptResult(){
		// Revocation follows the pay pattern but checks the error prefix before copying any reply
		// field.
		requestM013 = InitRequest.initM013(gido);
		gido.setTime(requestM013.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM013 = new ServiceM013(requestM013);
		responseM013 = serviceM013.handle();
		LogCat.e("*****responseM013*****",responseM013.getErrorCode()+ "");
		if(responseM013.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM013.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM013.getIdTxn())){
			gido.setAuthorize_number(responseM013.getAuthCode());
			gido.setReference_number(responseM013.getIdTxn());
		}
		// Issuer is copied even when empty, clearing any earlier card type.
		gido.setCard_type(responseM013.getIssuer());
		if(!TextUtils.isEmpty(responseM013.getTxnTime())){
			gido.setTime(responseM013.getTxnTime());
		}
		String resultCode = responseM013.getResponseCode();
		String msg = responseM013.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			if(!TextUtils.isEmpty(responseM013.getTxnTime())){
				gido.setTime(responseM013.getTxnTime());
			}
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 撤销（加密刷卡）
	 * 
	 */
	private String revocationEncryptResult() {
		// Encrypted-swipe revocation; the request stays in requestM028 for retryRevocationResult.
		requestM028 = InitRequest.initM028(gido);
		gido.setTime(requestM028.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM028 = new ServiceM028(requestM028);
		responseM028 = serviceM028.handle();
		if(responseM028.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM028.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM028.getIdTxn())){
			gido.setAuthorize_number(responseM028.getAuthCode());
			gido.setReference_number(responseM028.getIdTxn());
		}
		gido.setCard_type(responseM028.getIssuer());
		if(!TextUtils.isEmpty(responseM028.getTxnTime())){
			gido.setTime(responseM028.getTxnTime());
		}
		String resultCode = responseM028.getResponseCode();
		String msg = responseM028.getResponseMsg();
		
		if(dealSystemError(resultCode, msg)){
			if(!TextUtils.isEmpty(responseM028.getTxnTime())){
				gido.setTime(responseM028.getTxnTime());
			}
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 撤销签名数据（加密键盘输密码密文）
	 */
	private String revocationEncryptKeyboardResult(){
		// Keyboard-PIN revocation; the request stays in requestM046 for retryRevocationResult.
		requestM046 = InitRequest.initM046(gido);
		gido.setTime(requestM046.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM046 = new ServiceM046(requestM046);
		responseM046 = serviceM046.handle();
		if(responseM046.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM046.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM046.getIdTxn())){
			gido.setAuthorize_number(responseM046.getAuthCode());
			gido.setReference_number(responseM046.getIdTxn());
		}
		gido.setCard_type(responseM046.getIssuer());
		if(!TextUtils.isEmpty(responseM046.getTxnTime())){
			gido.setTime(responseM046.getTxnTime());
		}

		String resultCode = responseM046.getResponseCode();
		String msg = responseM046.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			if(!TextUtils.isEmpty(responseM046.getTxnTime())){
				gido.setTime(responseM046.getTxnTime());
			}
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 蓝牙刷卡器配合NewLand消费撤销签名数据
	 */
	private String revocationNewLandResult(){
		// Bluetooth revocation used by both Bluetooth brush types; the request stays in
		// requestM066.
		requestM066 = InitRequest.initM066(gido);
		gido.setTime(requestM066.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM066 = new ServiceM066(requestM066);
		responseM066 = serviceM066.handle();
		if(responseM066.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM066.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM066.getIdTxn())){
			gido.setAuthorize_number(responseM066.getAuthCode());
			gido.setReference_number(responseM066.getIdTxn());
		}
		gido.setCard_type(responseM066.getIssuer());
		if(!TextUtils.isEmpty(responseM066.getTxnTime())){
			gido.setTime(responseM066.getTxnTime());
		}

		String resultCode = responseM066.getResponseCode();
		String msg = responseM066.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			if(!TextUtils.isEmpty(responseM066.getTxnTime())){
				gido.setTime(responseM066.getTxnTime());
			}
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 撤销重试接口
	 */
	private String retryRevocationResult(){
		// As in retryPayResult, a resumed run reads the plain request that InterruptTask rebuilt.
		if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT || requestM013 != null) {
			requestM023 = InitRequest.initM023(gido,requestM013.getTermTraceNO(),requestM013.getTermTxnTime());
		} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
			requestM023 = InitRequest.initM023(gido,requestM028.getTermTraceNO(),requestM028.getTermTxnTime());
		} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			requestM023 = InitRequest.initM023(gido,requestM046.getTermTraceNO(),requestM046.getTermTxnTime());
		} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR || gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
			requestM023 = InitRequest.initM023(gido,requestM066.getTermTraceNO(),requestM066.getTermTxnTime());
		}
		gido.setTime(requestM023.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM023 = new ServiceM023(requestM023);
		responseM023 = serviceM023.handle();
		LogCat.e("*****responseM023*****",responseM023.getErrorCode()+ "");
		if(responseM023.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM023.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM023.getIdTxn())){
			gido.setAuthorize_number(responseM023.getAuthCode());
			gido.setReference_number(responseM023.getIdTxn());
		}
		// Unlike retryPayResult, the card type is kept when the reply has none.
		if(!TextUtils.isEmpty(responseM023.getIssuer())){
			gido.setCard_type(responseM023.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM023.getTxnTime())){
			gido.setTime(responseM023.getTxnTime());
		}
		String resultCode = responseM023.getResponseCode();
		String msg = responseM023.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 退货签名数据
	 */
	private String  returnsUnEncryptResult(){
		requestM014 = InitRequest.initM014(gido);
		gido.setTime(requestM014.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM014 = new ServiceM014(requestM014);
		responseM014 = serviceM014.handle();
		LogCat.e("*****responseM014*****",responseM014.getErrorCode()+ "");
		// Returns treat the prefix found anywhere in the error code as a transport failure, while
		// pay and revocation require it at the start.
		if(responseM014.getErrorCode().indexOf("error_prefix_99bill_") != -1){
			btnCancleisShow = false;
			return responseM014.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM014.getIdTxn())){
			gido.setAuthorize_number(responseM014.getAuthCode());
			gido.setReference_number(responseM014.getIdTxn());
		}
		// Returns replies may carry the product name and order id, which replace the record's
		// goods info and order number.
		if(!TextUtils.isEmpty(responseM014.getProductName())){
			gido.setGoods_info(responseM014.getProductName());
		}
		if(!TextUtils.isEmpty(responseM014.getIssuer())){
			gido.setCard_type(responseM014.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM014.getTxnTime())){
			gido.setTime(responseM014.getTxnTime());
		}
		if(!TextUtils.isEmpty(responseM014.getOrderId())){
			gido.setOrder_number(responseM014.getOrderId());
		}
		String resultCode = responseM014.getResponseCode();
		String msg = responseM014.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}

	/**
	 * 退货接口（加密刷卡）
	 * 
	 */
	private String returnsEncryptResult() {
		// Encrypted-swipe return; the request stays in requestM029 for retryReturnsResult.
		requestM029 = InitRequest.initM029(gido);
		gido.setTime(requestM029.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM029 = new ServiceM029(requestM029);
		responseM029 = serviceM029.handle();
		if(responseM029.getErrorCode().indexOf("error_prefix_99bill_") != -1){
			btnCancleisShow = false;
			return responseM029.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM029.getIdTxn())){
			gido.setAuthorize_number(responseM029.getAuthCode());
			gido.setReference_number(responseM029.getIdTxn());
		}
		if(!TextUtils.isEmpty(responseM029.getProductName())){
			gido.setGoods_info(responseM029.getProductName());
		}
		if(!TextUtils.isEmpty(responseM029.getIssuer())){
			gido.setCard_type(responseM029.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM029.getTxnTime())){
			gido.setTime(responseM029.getTxnTime());
		}
		if(!TextUtils.isEmpty(responseM029.getOrderId())){
			gido.setOrder_number(responseM029.getOrderId());
		}
		String resultCode = responseM029.getResponseCode();
		String msg = responseM029.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 蓝牙刷卡器配合NewLand退货
	 */
	private String returnsNewLandResult(){
		// Bluetooth return used by both Bluetooth brush types; the request stays in requestM067.
		requestM067 = InitRequest.initM067(gido);
		gido.setTime(requestM067.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM067 = new ServiceM067(requestM067);
		responseM067 = serviceM067.handle();
		if(responseM067.getErrorCode().indexOf("error_prefix_99bill_") != -1){
			btnCancleisShow = false;
			return responseM067.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM067.getIdTxn())){
			gido.setAuthorize_number(responseM067.getAuthCode());
			gido.setReference_number(responseM067.getIdTxn());
		}
		if(!TextUtils.isEmpty(responseM067.getProductName())){
			gido.setGoods_info(responseM067.getProductName());
		}
		if(!TextUtils.isEmpty(responseM067.getIssuer())){
			gido.setCard_type(responseM067.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM067.getTxnTime())){
			gido.setTime(responseM067.getTxnTime());
		}
		if(!TextUtils.isEmpty(responseM067.getOrderId())){
			gido.setOrder_number(responseM067.getOrderId());
		}
		String resultCode = responseM067.getResponseCode();
		String msg = responseM067.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 退货接口（加密键盘部分）
	 * 
	 */
	private String returnsEncryptKeyboardResult() {
		// Keyboard-PIN return; the request stays in requestM050 for retryReturnsResult.
		requestM050 = InitRequest.initM050(gido);
		gido.setTime(requestM050.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM050 = new ServiceM050(requestM050);
		responseM050 = serviceM050.handle();
		if(responseM050.getErrorCode().indexOf("error_prefix_99bill_") != -1){
			btnCancleisShow = false;
			return responseM050.getErrorCode();
		}
		if(!TextUtils.isEmpty(responseM050.getIdTxn())){
			gido.setAuthorize_number(responseM050.getAuthCode());
			gido.setReference_number(responseM050.getIdTxn());
		}
		if(!TextUtils.isEmpty(responseM050.getProductName())){
			gido.setGoods_info(responseM050.getProductName());
		}
		if(!TextUtils.isEmpty(responseM050.getIssuer())){
			gido.setCard_type(responseM050.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM050.getTxnTime())){
			gido.setTime(responseM050.getTxnTime());
		}
		if(!TextUtils.isEmpty(responseM050.getOrderId())){
			gido.setOrder_number(responseM050.getOrderId());
		}
		String resultCode = responseM050.getResponseCode();
		String msg = responseM050.getResponseMsg();

		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 退货异步接口2
	 * 
	 * @return 错误码，无错误时为null
	 */
	private String retryReturnsResult(){
		// As in retryPayResult, a resumed run reads the plain request that InterruptTask rebuilt.
		if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT || requestM014 != null) {
			requestM024 = InitRequest.initM024(gido,requestM014.getTermTraceNO(),requestM014.getTermTxnTime());
		} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
			requestM024 = InitRequest.initM024(gido,requestM029.getTermTraceNO(),requestM029.getTermTxnTime());
		} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
			requestM024 = InitRequest.initM024(gido,requestM050.getTermTraceNO(),requestM050.getTermTxnTime());
		} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR || gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE) {
			requestM024 = InitRequest.initM024(gido,requestM067.getTermTraceNO(),requestM067.getTermTxnTime());
		}
		gido.setTime(requestM024.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM024 = new ServiceM024(requestM024);
		responseM024 = serviceM024.handle();
		LogCat.e("*****responseM024*****",responseM024.getErrorCode()+ "");
		// The retry accepts the prefix only at the start, unlike the first returns request.
		if(responseM024.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM024.getErrorCode();
		} 
		if(!TextUtils.isEmpty(responseM024.getIdTxn())){
			gido.setAuthorize_number(responseM024.getAuthCode());
			gido.setReference_number(responseM024.getIdTxn());
		}
		if(!TextUtils.isEmpty(responseM024.getProductName())){
			gido.setGoods_info(responseM024.getProductName());
		}
		if(!TextUtils.isEmpty(responseM024.getTxnTime())){
			gido.setTime(responseM024.getTxnTime());
		}
		// Card type is overwritten even when the reply has no issuer.
		gido.setCard_type(responseM024.getIssuer());
		
		String resultCode = responseM024.getResponseCode();
		String msg = responseM024.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
    /**
     * 处理DDP代扣系统错误
     * 
     * @param resultCode
     * @param msg
     */
    private boolean dealDDPSystemError(String resultCode,String msg) {
    	// Example: 01001 posts message 3 and returns true; 01003 returns false so the caller
    	// polls; any other code posts message 6 with msg and returns true.
    	boolean flag = true;
		if (resultCode.equals("01001")) {
			callHandler.sendEmptyMessage(3);
		} else if(resultCode.equals("01003")){
			flag = false;
		}else {
			sendMsg(6, msg);
		}	
		return flag;
	}
    
    /**
     * 处理系统错误
     * 
     * @param resultCode
     * @param msg
     */
    private boolean dealSystemError(String resultCode,String msg) {
    	// true means the result is final and already posted to the handler; false, only for C0,
    	// means the caller must poll.
    	boolean flag = true;
		if (resultCode.equals("00")) {
			callHandler.sendEmptyMessage(3);
		} else if(resultCode.equals("C0")){
			flag = false;
		}else {
			sendMsg(6, msg);
		}	
		return flag;
	}

    
	/**
     * DDP代扣结果查询异步接口
     */
    private boolean dealM055() {
    	// Drops any earlier query request so polling starts from the current gido.
    	if (requestM055 != null) {
			requestM055.clear();
		}
    	requestM055 = InitRequest.initM055(gido);
    	serviceM055 = new ServiceM055(requestM055);
		// Starts as pending so the loop keeps running even when the first pass is skipped because
		// bDDPStop is set.
		String responseflag = "01003";
		while(true){
			if (!bDDPStop) {
				try {
					// DDP cancel is handled locally: no server call, only the cancel message,
					// which handler case 6 stores as status 01.
					if (bCancle) {
						sendMsg(6, getString(R.string.cancle_ddppay));
						return true;//返回true 主体更新界面
					}
					
					responseM055 = serviceM055.handle();
					responseflag = responseM055.getResponseCode();
					// A prefixed error only raises the toast (message 5); whether the loop goes on
					// depends on the response code just read.
					if(responseM055.getErrorCode().indexOf("error_prefix_99bill_") == 0){
						sendMsg(5, responseM055.getErrorCode().replace("error_prefix_99bill_", ""));
				    }
					// While pending, the waiting view is requested unless bPro2 says it already
					// shows.
					if ("01003".equals(responseflag)) {
						if(!bPro2){
							callHandler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					// Any exception rebuilds the request and service, reloading the latest record
					// if clearData has nulled gido meanwhile; responseflag keeps its last value,
					// so a pending query keeps polling.
					if (requestM055 != null) {
						requestM055.clear();
					}
					if (gido == null) {
						gido = GoodsInfoDBManager
								.getLastGoodsInfo(1).get(0);
					}
					requestM055 = InitRequest.initM055(gido);
					serviceM055 = new ServiceM055(requestM055);
				}
			}
				
			try {
				// Five seconds between queries; the sleep also follows the final answer, so a
				// result shows about five seconds after it arrives.
				Thread.sleep(5000);
			} catch(InterruptedException e) {
				
			}
			// Stops on any code other than 01003 or empty; a null code also stops, because
			// equals(null) is false.
			if(!isDDPDealing(responseflag)){
				break;
			}
		}
		LogCat.e("**responseM055**",responseM055.getResponseCode() + responseM055.getResponseMsg() );
		// On 01001 the final record fields come from this query, each only when present, and
		// message 3 completes; any other final code is shown as failure with its message.
		if("01001".equals(responseM055.getResponseCode())){
			if(!TextUtils.isEmpty(responseM055.getMerchantId())){
				gido.setShop_number(responseM055.getMerchantId());
			}
			if(!TextUtils.isEmpty(responseM055.getMerchantName())){
				gido.setShop(responseM055.getMerchantName());
			}
			if(!TextUtils.isEmpty(responseM055.getTxnTime())){
				gido.setTime(responseM055.getTxnTime());
			}
			if(!TextUtils.isEmpty(responseM055.getPan())){
				gido.setCard_number(responseM055.getPan());
			}
			if(!TextUtils.isEmpty(responseM055.getHolderName())){
				gido.setCustomerName(responseM055.getHolderName());
			}
			if(!TextUtils.isEmpty(responseM055.getRemark())){
				gido.setDDPRemark(responseM055.getRemark());
			}
			if(!TextUtils.isEmpty(responseM055.getTermId())){
				gido.setTerminal_number(responseM055.getTermId());
			}
			if(!TextUtils.isEmpty(responseM055.getOrderId())){
				gido.setOrder_number(responseM055.getOrderId());
			}
			if(!TextUtils.isEmpty(responseM055.getRequestId())){
				gido.setDDPRequestId(responseM055.getRequestId());
			}
			if(!TextUtils.isEmpty(responseM055.getTermOperId())){
				gido.setUser(responseM055.getTermOperId());
			}
			if(!TextUtils.isEmpty(responseM055.getProductName())){
				gido.setGoods_info(responseM055.getProductName());
			}
			callHandler.sendEmptyMessage(3);
		}else{
			sendMsg(6, responseM055.getResponseMsg());
		}
		return true;
    }
	
    /**
     * 处理M016交易状态查询接口返回结果
     * 
     * @return
     */
    private boolean dealM016() {
    	if (requestM016 != null) {
			requestM016.clear();
		}
		requestM016 = InitRequest.initM016(gido);
		serviceM016 = new ServiceM016(requestM016);
		// Starts as pending, so an exception on the first query keeps the loop going.
		String txnflag = "P";
		while(true){
			try {
				responseM016 = serviceM016.handle();
				// Only 00 and 96 answers are read as a status; any other response code ends
				// polling at once and is reported below as failure.
				if ("00".equals(responseM016.getResponseCode())||"96".equals(responseM016.getResponseCode())) {
					if(responseM016.getErrorCode().indexOf("error_prefix_99bill_") == 0){
						 sendMsg(5, responseM016.getErrorCode().replace("error_prefix_99bill_", ""));
				    }
					txnflag = responseM016.getTxnFlag();
					if("P".equals(txnflag)){
						if(!bPro2){
							callHandler.sendEmptyMessage(2);
						}
					}
					// Cancel is checked only after a 00 or 96 answer: if the server agrees, the
					// cancel text goes to message 6 and polling ends; otherwise bCancle is cleared
					// and polling continues.
					if (bCancle) {
						boolean flag = dealM025();
						if (flag) {
							sendMsg(6, getString(R.string.cancle_pay));
							return true;
						}else{
							bCancle = false;
						}
					}
				} else {
					 break;//异常返回 直接退出
				}
			} catch (Exception e) {
				// Any exception rebuilds request and service from gido, reloading the latest
				// record if it was nulled; txnflag keeps its last value.
				if (requestM016 != null) {
					requestM016.clear();
				}
				if (gido == null) {
					gido = GoodsInfoDBManager
							.getLastGoodsInfo(1).get(0);
				}
				requestM016 = InitRequest.initM016(gido);
				serviceM016 = new ServiceM016(requestM016);

			}
			try {
				// Example: answers P, P, S take three queries and three five-second sleeps, so the
				// result shows about 15 s after the first query plus network time.
				Thread.sleep(5000);
			} catch(InterruptedException e) {
			}
			if(!isDealing(txnflag)){
				break;
			}
		}
		
		LogCat.e("**responseM016**",responseM016.getErrorCode() + responseM016.getErrorMsg() );
		// Success needs both code 00 and flag S; 00 with another final flag fails with the error
		// message, and 96 or another code fails with the first non-empty of response message,
		// error message and error code.
		if ("00".equals(responseM016.getResponseCode())) {
			if ("S".equals(responseM016.getTxnFlag())) {
				if(!TextUtils.isEmpty(responseM016.getAuthCode())){
					gido.setAuthorize_number(responseM016.getAuthCode());
				}
				if(!TextUtils.isEmpty(responseM016.getIdTxn())){
					gido.setReference_number(responseM016.getIdTxn());
				}
				if(!TextUtils.isEmpty(responseM016.getTxnTime())){
					gido.setTime(responseM016.getTxnTime());
				}
				if(!TextUtils.isEmpty(responseM016.getIssuer())){
					gido.setCard_type(responseM016.getIssuer());
				}
				callHandler.sendEmptyMessage(3);
			} else {
				sendMsg(6, responseM016.getErrorMsg());
			}
		} else {
			if(!TextUtils.isEmpty(responseM016.getResponseMsg())){
				sendMsg(6, responseM016.getResponseMsg());
			}else if(!TextUtils.isEmpty(responseM016.getErrorMsg())){
				sendMsg(6, responseM016.getErrorMsg());
			}else{
				sendMsg(6, responseM016.getErrorCode());
			}
			
		}
    	return true;
    }
	
    
    /**
     * 取消查询
     * 
     * @return 取消查询M025交易接口返回的结果
     */
    private boolean dealM025() {
    	// Runs on the polling thread and blocks; true only when the server answers 00.
    	requestM025 = InitRequest.initM025(gido);
    	serviceM025 = new ServiceM025(requestM025);
		responseM025 = serviceM025.handle();
		LogCat.e("****responseM025****", responseM025.getErrorCode() + "");
		return "00".equals(responseM025.getResponseCode());
    }
    
    /**
     * 根据交易标志判断是否处理中
     * 
     * @param flag
     * @return
     */
	private boolean isDealing(String flag) {
		// Null counts as finished, because equals(null) is false for every literal here.
		return "P".equals(flag) || "C".equals(flag) || "I".equals(flag)|| "".equals(flag);
	}
	
	private boolean isDDPDealing(String flag) {
		// DDP counterpart: only 01003 and empty keep polling.
		return "01003".equals(flag)|| "".equals(flag);
	}
	
    /**
     * 清除数据
     * 
     */
	public void clearData() {
		// Each service that exists is cleared and nulled, so a second call, as from onDestroy
		// after nextBtnClick, finds them null and skips them.
		if (serviceM012 != null) {
			serviceM012.clear();
			serviceM012 = null;
		}
		if (serviceM027 != null) {
			serviceM027.clear();
			serviceM027 = null;
		}
		if (serviceM016 != null) {
			serviceM016.clear();
			serviceM016 = null;
		}
		if (serviceM022 != null) {
			serviceM022.clear();
			serviceM022 = null;
		}
		if (serviceM014 != null) {
			serviceM014.clear();
			serviceM014 = null;
		}
		if (serviceM029 != null) {
			serviceM029.clear();
			serviceM029 = null;
		}
		if (serviceM050 != null) {
			serviceM050.clear();
			serviceM050 = null;
		}
		if (serviceM025 != null) {
			serviceM025.clear();
			serviceM025 = null;
		}
		if (serviceM024 != null) {
			serviceM024.clear();
			serviceM024 = null;
		}
		if (serviceM013 != null) {
			serviceM013.clear();
			serviceM013 = null;
		}
		if (serviceM028 != null) {
			serviceM028.clear();
			serviceM028 = null;
		}
		if (serviceM046 != null) {
			serviceM046.clear();
			serviceM046 = null;
		}
		if (serviceM023 != null) {
			serviceM023.clear();
			serviceM023 = null;
		}
		// Only the 012 to 025 requests and responses are nulled; the other request and response
		// fields keep their values.
		requestM012 = null;
		requestM013 = null;
		requestM014 = null;
		requestM016 = null;
		requestM022 = null;
		requestM023 = null;
		requestM024 = null;
		requestM025 = null;
		responseM012 = null;
		responseM013 = null;
		responseM014 = null;
		responseM016 = null;
		responseM022 = null;
		responseM023 = null;
		responseM024 = null;
		responseM025 = null;
		// The record object is emptied before the field is dropped.
		if (gido != null) {
			gido.clear();
			gido = null;
		}
	}

	private void initResponse() {
		// Gives each 012 to 025 response a fresh empty object before a transaction starts.
		responseM012 = new ResponseM012();
		responseM013 = new ResponseM013();
		responseM014 = new ResponseM014();
		responseM016 = new ResponseM016();
		responseM022 = new ResponseM022();
		responseM023 = new ResponseM023();
		responseM024 = new ResponseM024();
		responseM025 = new ResponseM025();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters without checking; initListener registered the receiver in onCreate.
		unregisterReceiver();
		// Cancelled timers post no more ticks to the destroyed screen.
		pro1Timer.cancel();
		pro2Timer.cancel();
		// Exceptions during cleanup are ignored; finally drops the bitmap references whatever
		// happened.
		try{
			clearData();
			progressBitmap.recycle();
			end_bitmap.recycle();
			circle_bitmap.recycle();
			System.gc();
		}catch (Exception e) {
		}finally{
			progressBitmap = null;
			circle_bitmap = null;
			end_bitmap = null;
		}
	}
	
	private void refreshPro1Bitmap(){
		try {
			// Each tick replaces the shown frame with a new crop; a failed crop is logged and the
			// old frame stays.
			progressBitmap = createProBitmap(end_bitmap);
			iv_call_pro.setImageBitmap(progressBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshPro2Bitmap(){
		try {
			// Each tick shows a new rotated copy of the source; a failure is logged and the old
			// frame stays.
			Bitmap bitmap = createCircleBitmap(circle_bitmap);
			iv_call_circle.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gates pro1Task; true only while the calling view shows.
	 */
	private boolean bPro1 = false;
	/**
	 * Gates pro2Task and tells the polling loops that the waiting view already shows.
	 */
	private boolean bPro2 = false;
	/**
	 * Cancel request set on the main thread and read by the polling loops on the worker thread;
	 * handler case 6 clears it.
	 */
	private boolean bCancle = false;
	
	/**
	 * 数据处理中1
	 */
	private void showPro1View(){
		// Turns on the calling animation and hides the waiting and result panels.
		bPro1 = true;
		tv_start_call.setVisibility(View.VISIBLE);
        tv_start_call.setText(R.string.start_call);
        tv_phone.setVisibility(View.VISIBLE);
        rl_progress.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE);
        hidePro2View();
		hideResultView();
		btn_cancel.setText(R.string.cancel_operate);
		// The cancel button stays disabled until handler message 4 makes it clickable.
		btn_cancel.setClickable(false);
		btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
		btn_cancel.setVisibility(View.VISIBLE);
	}
	
	private void hidePro1View(){
		bPro1 = false;
		rl_progress.setVisibility(View.GONE);
	}
	
	/**
	 * 数据处理中2
	 */
	private void showPro2View(){
		LogCat.e("showPro2View", "showPro2View");
		bPro2 = true;
		tv_start_call.setVisibility(View.VISIBLE);
		tv_start_call.setText(getString(R.string.pay_waiting));
        tv_phone.setVisibility(View.GONE);
        rl_progress1.setVisibility(View.VISIBLE);
		// For DDP the cancel button shows but is disabled again; for other types it is hidden, and
		// message 4 changes its clickability but not its visibility.
		if(gido.getTransaction_type().equals("00600")){
			btn_cancel.setText(R.string.cancel_operate);
			btn_cancel.setClickable(false);
			btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		btn_next.setVisibility(View.GONE);
		hidePro1View();
		hideResultView();
	}
	
	private void hidePro2View(){
		bPro2 = false;
		rl_progress1.setVisibility(View.GONE);
	}
	
	private void showCancleView(){
		// Shows that a cancel is under way and disables the button so it cannot be pressed twice.
		if(gido.getTransaction_type().equals("00600")){
			tv_start_call.setText(R.string.cancle_ddp);
		}else{
			tv_start_call.setText(R.string.cancle_call);
		}
		tv_start_call.setVisibility(View.VISIBLE);
        tv_phone.setVisibility(View.GONE);
		btn_cancel.setClickable(false);
		btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
		btn_cancel.setTextColor(getResources().getColor(R.color.button_color));
	}
	
	/**
	 * 显示结果
	 * @param strid
	 * @param drawid
	 */
	private void showResultView(int strid, int drawid){
		// Stops both animations; strid labels the next button and drawid picks the result icon.
		bPro1 = false;
		bPro2 = false;
		tv_start_call.setVisibility(View.GONE);
        tv_phone.setVisibility(View.GONE);
        rl_result.setVisibility(View.VISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		btn_next.setText(strid);
		iv_result.setBackgroundResource(drawid);
		hidePro1View();
        hidePro2View();
	}
	
	private void hideResultView(){
		rl_result.setVisibility(View.GONE);
	}
	
	private void showTextResult(boolean flag,String str){
		// Example: "error_prefix_99bill_Read timed out" for a pay becomes "消费失败\n网络读取超时".
		String s = str.replace("error_prefix_99bill_", "");
		if(s.contains("Read timed out")){
			s = "网络读取超时";
		}
		String result = "成功" +"\n"+ s;
		if(!flag){
			showResultView(R.string.check_operate, R.drawable.payfailed);
			// After a failure the cancel button becomes the retry button that onClick recognises
			// by this label.
			btn_cancel.setText(R.string.payagain_operate);
			// A non-empty PIN or a transport failure hides retry; the one-shot flag is reset for
			// the next failure.
			if(!TextUtils.isEmpty(gido.getPin())){
				btnCancleisShow = false;
			}
			if(btnCancleisShow){
				btn_cancel.setVisibility(View.VISIBLE);
			}else{
				btnCancleisShow = true;
				btn_cancel.setVisibility(View.GONE);
			}
			// Message 4 saves gido and makes the button clickable; for DDP it also relabels it
			// cancel_ddpoperate, so a DDP failure's button opens the stop dialog rather than
			// retry.
			callHandler.sendEmptyMessage(4);
			result = "失败" +"\n"+ s;
		}else{
			showResultView(R.string.next_operate, R.drawable.paysuccess);
			btn_cancel.setVisibility(View.GONE);
		}
		// Without a true haspwd value the button is hidden in every case.
		if(!Boolean.valueOf(gido.getHaspwd())){
			btn_cancel.setVisibility(View.GONE);
		}
		result = returnTypeResult(result);
		// callResult mirrors flag, so the next button later takes the success or failure path.
		callResult = flag;
		// A user cancel replaces the whole text with the cancel string and hides retry.
		if(s.equals(getString(R.string.cancle_pay))){
			result = getString(R.string.cancle_pay);
			btn_cancel.setVisibility(View.GONE);
		}
		tv_result.setText(result);
	}
	
	/**
	 * 根据类型返回结果
	 * 
	 * @param str
	 * @return
	 */
	private String returnTypeResult(String str) {
		// Any other transaction type returns an empty string, so no text is shown.
		String result = "";
		if (gido.getTransaction_type().equals("00200")) {
			result = "消费" + str;
		} else if (gido.getTransaction_type().equals("00210")) {
			result = "撤销" + str;
		} else if (gido.getTransaction_type().equals("00500")) {
			result = "退货" + str;
		}else if (gido.getTransaction_type().equals("00600")) {
			result = "DDP代扣" + str;
		} 
		return result;
	}
	
	
	private void retryOperate(){
		// Inserts the current record as a new row and reloads the latest one, so the retry works
		// on a fresh row while the earlier row keeps the failure status saved for it.
		GoodsInfoDBManager.insert(gido);
		gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
		new retryPayAsyncTask().execute();
	}
	
	/**
	 * 日志中只显示卡号后四位
	 */
	private static String maskCardNumber(String cardNumber) {
		// Example: "1234567890" logs as "****7890"; null or up to four characters logs only
		// "****", so no digit of a short number appears.
		if (cardNumber == null || cardNumber.length() <= 4) {
			return "****";
		}
		return "****" + cardNumber.substring(cardNumber.length() - 4);
	}
	
	
	//中断查询
	public class InterruptTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Rebuilds the original request with the record's stored time so the retry methods
			// find a non-null request to take trace number and time from; for 00200 this happens
			// for every brush type.
			if(gido.getTransaction_type().equals("00200")){
				requestM012 = InitRequest.initM012(gido);
				requestM012.setTermTxnTime(gido.getTime());
			} else if (gido.getTransaction_type().equals(
					"00500")) {
				requestM014 = InitRequest.initM014(gido);
				requestM014.setTermTxnTime(gido.getTime());
			} else if (gido.getTransaction_type().equals(
					"00210")) {
				requestM013 = InitRequest.initM013(gido);
				requestM013.setTermTxnTime(gido.getTime());
			}
			
			// Resumes only the status polling, not the transaction: DDP first saves and re-enables
			// the button with message 4 and polls dealM055, other types poll dealM016.
			if(gido.getTransaction_type().equals("00600")){
				callHandler.sendEmptyMessage(4);
				dealM055();
			}else{
				dealM016();
			}
			// Always null, so onPostExecute reports nothing; outcomes arrive as handler messages.
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				sendMsg(6, result.replace("error_prefix_99bill_", ""));
			}
		}
	}
		
	public class payAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogCat.e(LOG_TAG + "_payAsyncTask_onPreExecute", "1_CardNumber = " + maskCardNumber(gido.getCard_number()));
			// Runs on the main thread before the worker starts: status 01 is saved first, so if
			// the process stops mid-request the next open finds 01 and resumes with InterruptTask.
			gido.setOrder_status("01");//初始化为中断状态
			GoodsInfoDBManager.updateGoodsInfo(gido);
			LogCat.e(LOG_TAG + "_payAsyncTask_onPreExecute", "2_CardNumber = " + maskCardNumber(gido.getCard_number()));
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Dispatches on transaction type, then brush type; both Bluetooth types use the same
			// request.
			if (gido.getTransaction_type().equals("00200")) {
				if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
					result = payUnEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
					result = payEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
					result = payEncryptKeyboardResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR){
					LogCat.e(LOG_TAG + "_payAsyncTask_doInBackground", "CardNumber = " + maskCardNumber(gido.getCard_number()));
					result = payBluetoothNewLandResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE){
					LogCat.e(LOG_TAG + "_payAsyncTask_doInBackground", "CardNumber = " + maskCardNumber(gido.getCard_number()));
					result = payBluetoothNewLandResult();
				} 
			} else if(gido.getTransaction_type().equals("00600")){
				if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
					result = ddppayUnEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
					result = ddppayEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
					result = ddppayEncryptKeyboardResult();
				} 
			} else if (gido.getTransaction_type().equals(
					"00500")) {
				if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
					result = returnsUnEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
					result = returnsEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
					result = returnsEncryptKeyboardResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR){
					result = returnsNewLandResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE){
					result = returnsNewLandResult();
				}
			} else if (gido.getTransaction_type().equals(
					"00210")) {
				if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_UNENCRYPT) {
					result = revocationUnEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT) {
					result = revocationEncryptResult();
				} else if (gido.getBrushType() == GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD) {
					result = revocationEncryptKeyboardResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR){
					result = revocationNewLandResult();
				} else if(gido.getBrushType() == GoodsInfoDataObject.BRUCH_BLUETOOTH_FIVE){
					result = revocationNewLandResult();
				}
			} 
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// A non-null result is a prefixed error code passed on unstripped, so handler case 6
			// can spot a DDP transport failure and store status 01.
			if(result != null){
				sendMsg(6, result);
			}
		}
	}
	
	public class retryPayAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The retry row is marked 01 before sending, as in payAsyncTask.
			gido.setOrder_status("01");
			GoodsInfoDBManager.updateGoodsInfo(gido);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Only pay, returns and revocation have retry requests; for DDP nothing is sent.
			if (gido.getTransaction_type().equals("00200")) {
				result = retryPayResult();
			} else if (gido.getTransaction_type().equals("00500")) {
				result = retryReturnsResult();
			} else if (gido.getTransaction_type().equals("00210")) {
				result = retryRevocationResult();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				// The prefix is stripped before posting, so handler case 6 treats the error as an
				// ordinary failure.
				sendMsg(6, result.replace("error_prefix_99bill_", ""));
			}
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param what 消息类型
	 * @param obj
	 *            消息内容
	 */
	private void sendMsg(int what, String obj) {
		// Hands a result from any thread to callHandler, which handles messages on the main thread
		// in arrival order.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		callHandler.sendMessage(msg);
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		// The receiver gets this activity as callback, so an exit broadcast reaches ReceiveResult.
		exitReceiver = new ExitReceiver(this);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ExitReceiver.Action);
		registerReceiver(exitReceiver, filter2);
	}

	/**
	 * 取消注册广播接收器
	 */
	private void unregisterReceiver() {
		unregisterReceiver(exitReceiver);
	}
	
	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		// 当APP退出的时候执行此处代码
		if (ReceiverName.equals(ExitReceiver.ReceiverName)) {
			// Closes the screen only for ExitReceiver's own name.
			finish();
		}
	}
	
	/**
	 * 消费接口(加密刷卡)
	 * 
	 */
	private ResponseM027 responseM027 = new ResponseM027();   
	/**
	 * Encrypted-swipe pay with the reply handling of payUnEncryptResult; the request stays in
	 * requestM027 for retryPayResult.
	 */
	private String payEncryptResult() {
		requestM027 = InitRequest.initM027(gido);
		gido.setTime(requestM027.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM027 = new ServiceM027(requestM027);
		responseM027 = serviceM027.handle();
		if(!TextUtils.isEmpty(responseM027.getIdTxn())){
			gido.setAuthorize_number(responseM027.getAuthCode());
			gido.setReference_number(responseM027.getIdTxn());
			gido.setCard_type(responseM027.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM027.getBalanceAccountId())){
			gido.setBalanceAccountID(responseM027.getBalanceAccountId());
		}
		if(!TextUtils.isEmpty(responseM027.getBalanceAccountName())){
			gido.setBalanceAccountName(responseM027.getBalanceAccountName());
		}
		if(!TextUtils.isEmpty(responseM027.getTxnTime())){
			gido.setTime(responseM027.getTxnTime());
		}
		if(responseM027.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM027.getErrorCode();
		}
		String resultCode = responseM027.getResponseCode();
		String msg = responseM027.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
    /**
     * 消费异步接口加密键盘输入密码处理
     * 
     * @return
     */
    private ResponseM045 responseM045 = new ResponseM045();
	/**
	 * Keyboard-PIN pay; the request stays in requestM045 for retryPayResult.
	 */
	private String payEncryptKeyboardResult() {
		requestM045 = InitRequest.initM045(gido);
		gido.setTime(requestM045.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM045 = new ServiceM045(requestM045);
		responseM045 = serviceM045.handle();
		if(!TextUtils.isEmpty(responseM045.getIdTxn())){
			gido.setAuthorize_number(responseM045.getAuthCode());
			gido.setReference_number(responseM045.getIdTxn());
			gido.setCard_type(responseM045.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM045.getBalanceAccountId())){
			gido.setBalanceAccountID(responseM045.getBalanceAccountId());
		}
		if(!TextUtils.isEmpty(responseM045.getBalanceAccountName())){
			gido.setBalanceAccountName(responseM045.getBalanceAccountName());
		}
		if(!TextUtils.isEmpty(responseM045.getTxnTime())){
			gido.setTime(responseM045.getTxnTime());
		}
		if(responseM045.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM045.getErrorCode();
		}
		String resultCode = responseM045.getResponseCode();
		String msg = responseM045.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
	
	/**
	 * 消费接口配合NewLand(蓝牙刷卡器)
	 * 
	 */
	private ResponseM065 responseM065 = new ResponseM065();   
	/**
	 * Bluetooth pay used by both Bluetooth brush types; the request stays in requestM065 for
	 * retryPayResult.
	 */
	private String payBluetoothNewLandResult() {
		requestM065 = InitRequest.initM065(gido);
		gido.setTime(requestM065.getTermTxnTime());//初始化每次请求时候使用的交易时间
		serviceM065 = new ServiceM065(requestM065);
		responseM065 = serviceM065.handle();
		if(!TextUtils.isEmpty(responseM065.getIdTxn())){
			gido.setAuthorize_number(responseM065.getAuthCode());
			gido.setReference_number(responseM065.getIdTxn());
			gido.setCard_type(responseM065.getIssuer());
		}
		if(!TextUtils.isEmpty(responseM065.getBalanceAccountId())){
			gido.setBalanceAccountID(responseM065.getBalanceAccountId());
		}
		if(!TextUtils.isEmpty(responseM065.getBalanceAccountName())){
			gido.setBalanceAccountName(responseM065.getBalanceAccountName());
		}
		if(!TextUtils.isEmpty(responseM065.getTxnTime())){
			gido.setTime(responseM065.getTxnTime());
		}
		if(responseM065.getErrorCode().indexOf("error_prefix_99bill_") == 0){
			btnCancleisShow = false;
			return responseM065.getErrorCode();
		}
		String resultCode = responseM065.getResponseCode();
		String msg = responseM065.getResponseMsg();
		if(dealSystemError(resultCode, msg)){
			return null;
		}else{
			callHandler.sendEmptyMessage(4);
			dealM016();
			return null;
		}
	}
    
}
