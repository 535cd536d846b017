/*
 * Runs the payment-call screen for the most recently stored goods-info record. onCreate loads that
 * record, starts two animation threads and runs proAsyncTask, which sends an M012 request and,
 * unless the response code is "00", keeps polling M016 while the returned flag is P, C or I. The
 * worker threads and the task never touch views directly: they post CASE_* messages to
 * callHandler, which switches the layout between waiting, spinner, result and retry states. The
 * volatile bThread stops both threads, while bProgress and bCirclePro pick which animation
 * advances. The button clicks save the record's status and move to SignActivity or MainActivity.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.receiver.CompleteReceiver;
import com.dalvonor.kuaishua.service.ServiceM012;
import com.dalvonor.kuaishua.service.ServiceM016;
import com.dalvonor.kuaishua.service.request.RequestM012;
import com.dalvonor.kuaishua.service.request.RequestM016;
import com.dalvonor.kuaishua.service.response.ResponseM012;
import com.dalvonor.kuaishua.service.response.ResponseM016;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.DeviceInfo;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import java.text.SimpleDateFormat;

public class CallActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_cancel,btn_next;
	private ImageView iv_call_pro,iv_call_circle,iv_call_start,iv_result;
	private RelativeLayout rl_progress,rl_progress1,rl_result;
	private TextView tv_start_call,tv_phone,tv_result,tv_title;
	private Context mContext;
	private proThread proThread;
	/**
	 * Crop widths in pixels for the five progress-bar frames, indexed by current_pro, which
	 * proThread cycles through 0 to 4.
	 */
	private int[] bitmap_width ={ 105, 134, 162, 190, 218 };// 进度条坐标
	private int[] bitmap_circle = { 45, 90, 135, 180, 225, 270, 315, 0 };// 旋转角度
	private Bitmap progressBitmap,end_bitmap,circle_bitmap;
	/**
	 * Both counters are advanced on worker threads and read on the UI thread when callHandler
	 * builds a frame; current_circle wraps 0 to 7.
	 */
	private int current_pro = 0, current_circle = 0;// 进度条坐标位置
	private circleThread circleThread;
	private volatile boolean bThread = true;// 控制两个动画线程
	private GoodsInfoDataObject gido = new GoodsInfoDataObject();
	/**
	 * Lets the communication-failure layout in CASE_CANCEL appear once; after that, CASE_CANCEL
	 * only re-enables the cancel button.
	 */
	private boolean retryTest = true;
	/**
	 * While true, CASE_PAY opens the waiting view instead of clicking cancel, and cancleCallAction
	 * reports success.
	 */
	private boolean cancelTest = true;
	/**
	 * Picks the branch of nextBtnClick: true saves status "02" and opens SignActivity, false saves
	 * "03" and returns to MainActivity.
	 */
	private boolean callResult = false;//交易结果
	private SharedPreferences  sharedPreferences;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	
	/**
	 * 启动交易结果界面
	 */
	private void showPayView() {
		// Example: an order number of "2" makes payAction false and shows the failure layout; any
		// other value, or none, shows success.
		if(payAction()){//支付成功
			rl_result.setVisibility(View.VISIBLE);
			tv_start_call.setVisibility(View.GONE);
			iv_result.setVisibility(View.VISIBLE);
			tv_result.setVisibility(View.VISIBLE);
			rl_progress1.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.next_operate);
			iv_result.setBackgroundResource(R.drawable.paysuccess);
			// Transaction types other than these three leave tv_result with its previous text.
			if(gido.getTransaction_type().equals("00200")){
				tv_result.setText(R.string.pay_success);//支付成功
			}else if(gido.getTransaction_type().equals("00210")){
				tv_result.setText(R.string.revocation_success);//撤销成功
			}else if(gido.getTransaction_type().equals("00500")){
				tv_result.setText(R.string.returns_success);//退货成功
			}
			callResult = true;
			circleThread.bCirclePro = false;
		}else{//支付失败
			rl_result.setVisibility(View.VISIBLE);
			tv_start_call.setVisibility(View.GONE);
			iv_result.setVisibility(View.VISIBLE);
			rl_progress1.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.check_operate);
			iv_result.setBackgroundResource(R.drawable.payfailed);
			if(gido.getTransaction_type().equals("00200")){
				tv_result.setText(R.string.pay_failure);
			}else if(gido.getTransaction_type().equals("00210")){
				tv_result.setText(R.string.revocation_failure);
			}else if(gido.getTransaction_type().equals("00500")){
				tv_result.setText(R.string.returns_failure);
			}
			circleThread.bCirclePro = false;
			callResult = false;
		}
	}
	
	/**
	 * 判断交易成功与否
	 */
	private boolean payAction(){
		// Success is the default: a null or empty order number, or any value but "2", returns
		// true.
		if(TextUtils.isEmpty(gido.getOrder_number())){
			return true;
		}
		if(!gido.getOrder_number().equals("2")){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 启动等待回调交易结果界面
	 */
	private void startPayView() {
		tv_start_call.setText(R.string.pay_waiting);//等待支付交易结果
		tv_phone.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
		rl_progress1.setVisibility(View.VISIBLE);
		rl_result.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);
		btn_cancel.setVisibility(View.GONE);
		// Hands the animation over from the progress bar to the rotating circle.
		proThread.bProgress = false;
		circleThread.bCirclePro = true;
	}
	
	/**
	 * 初始化支付布局
	 */
	private void initPayView() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		mContext = this;
		initView();
		initListener();
		initVars();
		// The order matters: initVars sets gido, sharedPreferences and device, which initM012
		// reads inside the task.
		new proAsyncTask().execute();
	}
	
	@Override
	public void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_call_pro = (ImageView) findViewById(R.id.call_pro);
		iv_call_circle = (ImageView) findViewById(R.id.call_circle);
		iv_call_start = (ImageView) findViewById(R.id.call_pro_start);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_progress1 = (RelativeLayout) findViewById(R.id.rl_progress1);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.getPaint().setFakeBoldText(true);
		tv_start_call = (TextView) findViewById(R.id.tv_start_call);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		rl_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		btn_next.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void initVars() {
		end_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.call_pro_end);
		circle_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waiting_piece);
		// The cancel button stays locked until CASE_CANCEL or the retry path unlocks it.
		btn_cancel.setClickable(false);
		btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
		btn_next.setVisibility(View.GONE);
		btn_next.getPaint().setFakeBoldText(true);
		btn_cancel.getPaint().setFakeBoldText(true);
		proThread = new proThread();
		circleThread = new circleThread();
		// The threads start with both flags false, so they loop idle until the code below or a
		// later message sets a flag.
		proThread.start();// 进度条线程
		circleThread.start();// 旋转条线程
		// Takes the first entry of the list; an empty list makes get(0) throw and onCreate stops
		// here.
		gido = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
		boolean bpwd = Boolean.parseBoolean(gido.getHaspwd());
		// parseBoolean accepts "true" in any case; anything else, null included, skips the
		// progress animation and posts CASE_PAY at once.
		if(bpwd){
			proThread.bProgress = true;
		}else{
			callHandler.sendEmptyMessage(CASE_PAY);
		}
		String phone = gido.getPhone();
		//手机+011(3)+****+****(8~11)
		if(phone.length()>7){
			// Masks the middle digits, e.g. "12345678901" becomes "手机号码123****8901"; numbers of
			// seven characters or fewer leave tv_phone unchanged.
			tv_phone.setText("手机号码"+phone.substring(0, 3)+"****"+phone.substring(7, phone.length()));
		}
		if(gido.getTransaction_type().equals("00200")){
			tv_title.setText(R.string.title_pay);
		}else if(gido.getTransaction_type().equals("00500")){
			tv_title.setText(R.string.title_returns);
		}else if(gido.getTransaction_type().equals("00210")){
			tv_title.setText(R.string.title_revocation);
		}
		sharedPreferences= IApplication.getSharePreferences();
		device = KuaishuaTools.getDevice(this);
	}
	
	private static final int CASE_PROGRESS = 0;
	private static final int CASE_CIRCLE = 1;
	private static final int CASE_PAY = 2;
	private static final int CASE_END = 3;
	private static final int CASE_CANCEL = 4;
	
	/**
	 * Created during field initialisation on the main thread, so every message is handled on the
	 * UI thread, where the views may be changed.
	 */
	Handler callHandler = new Handler(){
		public void handleMessage(Message msg){
			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);
		}
		private void dialogManagerReciveMessage(Message msg){
			switch (msg.what) {
			case CASE_PROGRESS:
				try {
					// Crops a new frame each tick and drops the field reference once the ImageView
					// holds it.
					progressBitmap = createProBitmap(end_bitmap);
					iv_call_pro.setImageBitmap(progressBitmap);
					progressBitmap = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CASE_CIRCLE:
				try {
					Bitmap bitmap = createCircleBitmap(circle_bitmap);
					iv_call_circle.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CASE_PAY:
				// The task posts CASE_PAY once for every M016 poll that returns "P", so
				// startPayView may run repeatedly.
				if(!cancelTest){
					btn_cancel.performClick();
				}else{
					startPayView();
				}
				Log.e("开始消费","开始消费");
				break;
			case CASE_END:
				showPayView();
				break;
			case CASE_CANCEL:
				// Only order number "3" on the first CASE_CANCEL turns the screen into a
				// communication failure with a retry label on the cancel button; onClick reads
				// that label to detect the retry.
				if(!TextUtils.isEmpty(gido.getOrder_number())
						&& gido.getOrder_number().equals("3")&& retryTest){
					proThread.bProgress = false;
					retryTest = false;
					tv_start_call.setVisibility(View.GONE);
					tv_phone.setVisibility(View.GONE);
					rl_progress.setVisibility(View.GONE);
					iv_result.setBackgroundResource(R.drawable.payfailed);
					rl_result.setVisibility(View.VISIBLE);
					tv_result.setText(R.string.call_failed);//通信失败
					btn_next.setVisibility(View.VISIBLE);
					btn_next.setText(R.string.check_operate);
					btn_cancel.setText(R.string.payagain_operate);
					btn_cancel.setClickable(true);
					btn_cancel.setBackgroundResource(R.drawable.button_state_title);
					btn_cancel.setTextColor(mContext.getResources().getColor(R.color.button_color));
					callResult = false;
				}else{
					// Any other case just unlocks the cancel button so the user can cancel while
					// the request is pending.
					btn_cancel.setClickable(true);
					btn_cancel.setBackgroundResource(R.drawable.button_state_title);
					btn_cancel.setTextColor(mContext.getResources().getColor(R.color.button_color));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Grows by 90 on every circle frame, so the piece cycles through four orientations.
	 */
	private int rotate = 0;

	/**
	 * Keeps the full height and the left part of the source up to bitmap_width[current_pro], e.g.
	 * current_pro 2 gives a 162-pixel-wide strip; createBitmap throws if that width exceeds the
	 * source, and the handler catches it.
	 */
	private Bitmap createProBitmap(Bitmap Src) throws Exception {
		Src.getWidth();
		int h = Src.getHeight();
		// 剪切后图像的宽和高=范围坐标
		Rect rect=new Rect();
		rect.left=0;
		rect.top=0;
		rect.bottom=h;
		rect.right=bitmap_width[current_pro];
		// 剪切图像返回剪切后的位图
		return Bitmap.createBitmap(Src, rect.top, rect.left, rect.right, rect.bottom);
	}

	/**
	 * Rotates the whole source by the running total; the third call, for example, uses 270
	 * degrees, and filtering is on for smoother edges.
	 */
	private Bitmap createCircleBitmap(Bitmap Src) throws Exception {
		Matrix matrix = new Matrix();
		rotate += 90;
		matrix.setRotate(rotate);
		return Bitmap.createBitmap(Src, 0, 0, Src.getWidth()
				, Src.getHeight(), matrix, true);
	}
	
	/**
	 * While bCirclePro is set, advances current_circle and posts CASE_CIRCLE every 500 ms; it
	 * exits once bThread is false.
	 */
	class circleThread extends Thread {
		volatile boolean bCirclePro = false;// 是否启用圆圈循环
		@Override
		public void run() {
			int time = 0;
			while (bThread) {
				if(bCirclePro){
					if (current_circle == 7) {
						current_circle = 0;
					} else {
						current_circle++;
					}
					time+=500;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					callHandler.sendEmptyMessage(CASE_CIRCLE);
				}
			}
		}
	}
	
	/**
	 * Sleeps 500 ms first and then, only if bProgress is set, advances current_pro from 4 back to
	 * 0 and posts CASE_PROGRESS.
	 */
	class proThread extends Thread {
		volatile boolean bProgress = false;// 是否启动进度条

		@Override
		public void run() {
			while (bThread) {
				try {
					time+=500;
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				if (bProgress) {
					if (current_pro == 4) {
						current_pro = 0;
					} else {
						current_pro++;
					}
					callHandler.sendEmptyMessage(CASE_PROGRESS);
				}
			}
		}
	}

	/**
	 * Runs the network calls off the UI thread and reports back through callHandler; the result
	 * string is non-null only when M012 returned an error code.
	 */
	public class proAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// 首先发送M012
			requestM012 = initM012();
			serviceM012 = new ServiceM012(requestM012);
			responseM012 = serviceM012.handle();
			// indexOf needs a non-null error code; a code containing "error" is returned, and
			// onPostExecute then ignores it.
			if (responseM012.getErrorCode().indexOf("error") != -1) {
				return responseM012.getErrorCode();
			} else {
				if (responseM012.getResponseCode().equals("00")) { // 交易成功
					callHandler.sendEmptyMessage(CASE_END);
					// CASE_END is posted before the record is saved; showPayView then decides
					// success from the order number, not from this response.
					saveData("02");
				} else { // 交易失败或者处理中

					Log.e("****responseM012*****", "" + responseM012.getResponseMsg());
					// Unlocks the cancel button before polling, so the user can act while the M016
					// loop runs.
					callHandler.sendEmptyMessage(CASE_CANCEL);
					
					// 循环查询M016直到交易不再处理中
					requestM016 = initM016();
					serviceM016 = new ServiceM016(requestM016);
					String txnFlag;
					// Each pass calls the service again without waiting, until isDealing rejects
					// the latest flag.
					do {
						responseM016 = serviceM016.handle();
						txnFlag = responseM016.getTxnFlag();
						if ("P".equals(txnFlag)) {
							callHandler.sendEmptyMessage(CASE_PAY);
						}
					} while (isDealing(txnFlag));
					
					Log.e("****responseM016*****",responseM016.getResponseCode() + responseM016.getResponseMsg());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				// Only a last M016 response with code "00" and flag "S" posts CASE_END; on the
				// M012-success path, responseM016 is still the object from the field initialiser
				// or an earlier run.
				if("00".equals(responseM016.getResponseCode())){
					if("S".equals(responseM016.getTxnFlag())){
						callHandler.sendEmptyMessage(CASE_END);
					}
				}else{
					Log.e("***responseM016.getResponseMsg()****", "" + responseM016.getResponseMsg());
				}
			}
		}
	}

	private RequestM012 requestM012;
	private RequestM016 requestM016;
	private ServiceM012 serviceM012;
	private ServiceM016 serviceM016;
	/**
	 * Initialised so onPostExecute reads an object even when no M016 call was made.
	 */
	private ResponseM012 responseM012 = new ResponseM012();
	private ResponseM016 responseM016 = new ResponseM016();
	private DeviceInfo device;
	/**
	 * Incremented by proThread every 500 ms and reset to 0 on retry and in callAgain.
	 */
	private int time = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next://誊写签购单、重新支付
			nextBtnClick();
			break;
		case R.id.btn_cancel:
			Log.e("", "点击取消*********");
			// The cancel button's label holds the state. Showing payagain_operate means retry,
			// which restores the waiting layout, locks the button again and sends the request anew.
			if(btn_cancel.getText().toString().equals(getString(R.string.payagain_operate))){
				proThread.bProgress = true;
				time = 0;
				tv_start_call.setVisibility(View.VISIBLE);
				tv_phone.setVisibility(View.VISIBLE);
				rl_progress.setVisibility(View.VISIBLE);
				rl_result.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				btn_cancel.setText(R.string.cancel_operate);
				btn_cancel.setClickable(false);
				btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
				// A fresh task instance is needed because an AsyncTask can be executed only once.
				new proAsyncTask().execute();
				return;
			}
			// After cancelBtnClick the case falls through to default, which only breaks.
			cancelBtnClick();
		default:
			break;
		}
	}

	/**
	 * 下一步按钮的点击函数
	 */
	private void nextBtnClick() {
		if(callResult){
			saveData("02");
			sharedPreferences.edit().putInt("currentpos", MainActivity.POSITION_MAIN).commit();
			Intent intent = new Intent(this,SignActivity.class);
			startActivity(intent);
		}else{
			saveData("03");
			int type=1;
			String transtype = gido.getTransaction_type();
			// Maps the transaction type to the saved position, e.g. "00210" stores 2; an unknown
			// type keeps 1.
			if(transtype.equals("00210")){
				type=2;
			}else if(transtype.equals("00200")){
				type=1;
			}else if(transtype.equals("00500")){
				type=3;
			}
			sharedPreferences.edit().putInt("currentpos", type).commit();
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			this.sendBroadcast(CompleteReceiver.Action, CompleteReceiver.InitView);
		}
		// Runs on both branches, after the next screen is started.
		finishActivity();
	}
	
	/**
	 * 保存数据
	 */
	private void saveData(String order_status){
		// Stamps the record with fixed authorisation and card values, the current time as
		// yyyyMMddHHmmss and the given status before updating it.
		gido.setAuthorize_number("123456");
		gido.setTime(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));
		gido.setCard_type("招商银行");
		gido.setOrder_status(order_status);
		GoodsInfoDBManager.updateGoodsInfo(gido);
		// A successful "00210" transaction also updates the matching record through
		// updateGoodsInfoByReference.
		if(gido.getTransaction_type().equals("00210")&&order_status.equals("02")){
			GoodsInfoDBManager.updateGoodsInfoByReference(gido);
		}
	}

	/**
	 * 取消按钮的点击函数
	 */
	private void cancelBtnClick() {
		// Locks the cancel button first, so it cannot be pressed again while the result is shown.
		cancleView();
		if (cancleCallAction()) {
			Log.e("开始消费","*****");
			tv_start_call.setVisibility(View.GONE);
			iv_result.setBackgroundResource(R.drawable.payfailed);
			rl_result.setVisibility(View.VISIBLE);
			tv_result.setText(R.string.cancle_pay);
			btn_next.setVisibility(View.VISIBLE);
			btn_next.setText(R.string.next_operate);
			btn_cancel.setVisibility(View.GONE);
			rl_progress.setVisibility(View.GONE);
			rl_progress1.setVisibility(View.GONE);
			proThread.bProgress = false;
			circleThread.bCirclePro = false;
			callResult = false;
		}else{
			tv_start_call.setVisibility(View.VISIBLE);
			tv_start_call.setText(R.string.cancle_call_failed);
		}
	}

	/**
	 * 取消按钮点击事件通信判断
	 */
	private boolean cancleCallAction(){
		// Cancelling fails only when the order number is "1" and cancelTest is false; every other
		// case returns true.
		if(gido.getOrder_number() == null){
			return true;
		}
		if(!gido.getOrder_number().equals("1")){
			return true;
		}
		if(cancelTest){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 通信失败的、重新支付按钮点击事件
	 */
	private void callAgain(){
		time = 0;
		// Throws if the order number is null; hides the cancel button only for order number "1".
		if(gido.getOrder_number().equals("1")){
			btn_cancel.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 点击取消时的布局
	 */
	private void cancleView(){
		tv_start_call.setText(R.string.cancle_call);
		tv_phone.setVisibility(View.GONE);
		btn_cancel.setBackgroundResource(R.drawable.title_button_nopoint);
		btn_cancel.setTextColor(mContext.getResources().getColor(R.color.button_color));
		btn_cancel.setClickable(false);
	}

	/**
	 * 关闭activity
	 */
	private void finishActivity() {
		// Clears bThread before finish so both animation loops end after their current sleep.
		bThread = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the bitmap references and clears bThread so the animation threads stop.
		bThread = false;
		progressBitmap = null;
		circle_bitmap = null;
	}
	
	private void sendBroadcast(String Action, String msg) {
		Log.e("发广播", "******");
		// Wraps the action into an Intent carrying msg as the "msg" extra and sends it through
		// Context.sendBroadcast.
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}

	private boolean isDealing(String flag) {
		// Polling continues only for P, C or I; any other flag, null included, ends the loop.
		if ("P".equals(flag) || "C".equals(flag) || "I".equals(flag)) {
			return true;
		} else {
			return false;
		}
	}

	private RequestM012 initM012() {
		RequestM012 requestM012 = new RequestM012();
		requestM012.setDevice(device);
		// Missing merchantId or termId preferences are sent as empty strings.
		requestM012.setMerchantId(sharedPreferences.getString("merchantId", ""));
		requestM012.setTermId(sharedPreferences.getString("termId", ""));
		requestM012.setTermTraceNO("023456");
		requestM012.setTermBatchNo(gido.getBatch_number());
		requestM012.setTermOperId(gido.getUser());
		requestM012.setTermTxnTime(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));
		requestM012.setPan(gido.getCard_number());
		requestM012.setPhoneNo(gido.getPhone());
		// Boolean.valueOf treats null or any text other than "true" as false, giving HasPin "0".
		if(Boolean.valueOf(gido.getHaspwd())){
			requestM012.setHasPin("1");
		}else{
			requestM012.setHasPin("0");
		}
		requestM012.setTrack2(gido.getTrack2());
		requestM012.setTrack3("");
		requestM012.setLongitude("0");
		requestM012.setLatitude("0");
		requestM012.setSrvCode("14");
		requestM012.setOrderId(gido.getOrder_number());
		requestM012.setAmt("10000");
		requestM012.setProductName(gido.getGoods_info());
		requestM012.setTotal("1");
		return requestM012;
	}

	private RequestM016 initM016() {
		RequestM016 requestM016 = new RequestM016();
		requestM016.setDevice(device);
		requestM016.setTermId(sharedPreferences.getString("termId", ""));
		// Copies trace number, batch, operator, time and amount from the M012 request so the query
		// names the same transaction; requestM012 must be built first, as doInBackground does.
		requestM016.setTermTraceNO(requestM012.getTermTraceNO());
		requestM016.setTermBatchNo(requestM012.getTermBatchNo());
		requestM016.setTermOperId(requestM012.getTermOperId());
		requestM016.setTermTxnTime(requestM012.getTermTxnTime());
		requestM016.setAmt(requestM012.getAmt());
		requestM016.setMerchantId(sharedPreferences.getString("merchantId", ""));
		return requestM016;
	}

}
