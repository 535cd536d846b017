/*
 * Downloads a firmware file from the URL in the launching intent, asks another part of the app by
 * broadcast to flash it onto the card reader, and shows progress for both steps. Pressing the
 * continue button starts a worker thread whose FwDownload callbacks post Messages to handler, with
 * arg1 carrying a progress increment and arg2 a State code. Once a message shows the file is ready
 * and no upgrade thread is running, the handler schedules start_upgrade after 2 seconds. The flash
 * result comes back through FwUpgradeReceiver into ReceiveResult, which posts another State code;
 * on success the screen closes after 4 seconds. The static flags outlive each instance, and
 * onDestroy broadcasts the final outcome.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.HomeWatcher;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.FwUpgradeReceiver;
import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.tools.LogCat;

public class FwUpgradeActivity extends Activity implements ReceiverCallBack, View.OnClickListener
{
	private static final String LOG_TAG=FwUpgradeActivity.class.getSimpleName();
	private Activity mContext;
	private Button btDownload;
	private Button btUpgrade;
	private Button btContinueUpgrade;
	private Button btCancel;

	private ProgressBar pb_load;
	private TextView label_download;
	private TextView label_upgrade;
	private TextView tv_progress_download;
	private LinearLayout ll_download;
	private LinearLayout ll_upgrade;
	
	/**
	 * Static, so they are shared by every instance; onDestroy clears the first two, and onCreate
	 * clears upgradeFinished.
	 */
	private static boolean fwFileIsReady=false;
	private static boolean upgradeThreadIsRunning=false;
	private static boolean upgradeFinished=false;
	/**
	 * This class only ever sets it to true; checkIllegalReEntry reads it, so once Home has been
	 * pressed any later onCreate ends at once.
	 */
	public static boolean isHomePressed = false;
	
	private HomeWatcher mHomeWatcher;

	private Thread trdDownload = null;
	private Thread trdUpgrade = null;
	private FwDownload dl = null;
	private FwUpgradeReceiver fwUpgradeReceiver=null;

	String url=null;
	String filePath=null;
	String fileName=null;
	Handler handler=null;

	/**
	 * Codes carried in Message.arg2; 8 to 11 describe the download and 98 to 101 the upgrade, and
	 * the handler tests each group in its own if chain.
	 */
	public static class State {
		public static final int S_DOWNLOAD_FAILED=9;
		public static final int S_DOWNLOAD_CANCELED=8;
		public static final int S_DOWNLOAD_SUCCESSFUL=10;
		public static final int S_DOWNLOAD_PROCESSING=11;
		public static final int S_UPGRADE_FAILED=99;
		public static final int S_UPGRADE_CANCELED=98;
		public static final int S_UPGRADE_SUCCESSFUL=100;
		public static final int S_UPGRADE_PROCESSING=101;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogCat.e(LOG_TAG+"_"+"onNewIntent()", "onNewIntent");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		// On re-entry the activity quits before any view, receiver or handler is set up, so
		// handler stays null in this instance.
		if (checkIllegalReEntry()) {
			LogCat.e(LOG_TAG+"_"+"onCreate()", "Illegal re-entry, quit!");
			cancelAndQuit();
			IApplication.getApplication().AppExit();
			Toast.makeText(FwUpgradeActivity.this, getResources().getString(R.string.firmware_halted_reentry_tips), Toast.LENGTH_SHORT).show();
		}else {
			mContext=FwUpgradeActivity.this;
			// Adding it to the application's activity list lets AppExit close it along with the
			// rest.
			IApplication.getApplication().addActivity(FwUpgradeActivity.this);		//加入栈中
			// Reset here because the flag is static: a value left true by an earlier instance
			// would make this one auto-quit.
			upgradeFinished=false;
			// Registered first so upgrade results can reach ReceiveResult; onDestroy unregisters
			// it.
			registerReceiver();
			setContentView(R.layout.firmware_upgrade_activity);
			ll_download=(LinearLayout)findViewById(R.id.ll_download);
			ll_upgrade=(LinearLayout)findViewById(R.id.ll_upgrade);
			ll_download.setVisibility(View.GONE);
			ll_upgrade.setVisibility(View.GONE);
			
			label_download=(TextView)findViewById(R.id.label_download);
			label_upgrade=(TextView)findViewById(R.id.label_upgrade);
			tv_progress_download=(TextView)findViewById(R.id.tv_progress_download);
			pb_load = (ProgressBar) findViewById(R.id.pb_load_download);

			btContinueUpgrade = (Button) findViewById(R.id.btn_continue_upgrade);
			btContinueUpgrade.setOnClickListener(this);

			btDownload = (Button) findViewById(R.id.btn_download);
			btDownload.setOnClickListener(this);
			btUpgrade = (Button) findViewById(R.id.btn_upgrade);
			btUpgrade.setOnClickListener(this);
			// Stays disabled until a S_DOWNLOAD_SUCCESSFUL message enables it.
			btUpgrade.setEnabled(false);
			btCancel = (Button) findViewById(R.id.btn_cancel);
			btCancel.setOnClickListener(this);

			btDownload.setVisibility(View.GONE);
			btUpgrade.setVisibility(View.GONE);
			
			//初始化状态显示
			label_download.setText("固件下载中");
			label_upgrade.setText("");

			//初始化下载参数
			url=FwUpgradeActivity.this.getIntent().getExtras().getString("url");
			filePath=FwUpgradeActivity.this.getIntent().getExtras().getString("filePath");
			fileName=FwUpgradeActivity.this.getIntent().getExtras().getString("fileName");

			//监控HOME键，按下时断开设备并退出。
			mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					LogCat.e(LOG_TAG+"_"+"onHomePressed()", "HOME pressed");
					isHomePressed = true;
					LogCat.e(LOG_TAG+"_"+"onHomePressed()", "Home pressed, disconnect device");
					// The device is told to disconnect, then after a 300 ms pause the workers are
					// interrupted and the activity finishes; onDestroy sends DISCONNECT_DEVICE
					// again because isHomePressed is now true.
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DISCONNECT_DEVICE);
					try {
						Thread.sleep(300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelAndQuit();
					IApplication.getApplication().AppExit();
					Toast.makeText(mContext, getResources().getString(R.string.firmware_halted), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onHomeLongPressed() {
					LogCat.e(LOG_TAG+"_"+"onHomeLongPressed()", "HOME long pressed");
					isHomePressed = true;
					LogCat.e(LOG_TAG+"_"+"onHomePressed()", "Home pressed, disconnect device");
					sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DISCONNECT_DEVICE);
					try {
						Thread.sleep(300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelAndQuit();
					IApplication.getApplication().AppExit();
					Toast.makeText(mContext, getResources().getString(R.string.firmware_halted), Toast.LENGTH_SHORT).show();
				}
			});
			mHomeWatcher.startWatch();
			
			//根据状态，变换界面内容。
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// arg1 is an increment, not a total; state-only messages come from
					// obtainMessage with arg1 at 0, so they add nothing. Example: progress 300
					// plus arg1 120 gives 420, and with max 512 the text reads the total label,
					// 512KB, a line break, the finished label, 420KB.
					int pro = pb_load.getProgress() + msg.arg1;
					int max = pb_load.getMax();
					pb_load.setProgress(pro);
					if (max > 0) {
						String total = getResources().getString(R.string.firmware_download_total);
						String finished = getResources().getString(R.string.firmware_download_has_been_finished);
						tv_progress_download.setText(total + max + "KB\n" + finished + Integer.toString(pro) + "KB");
					}
					
					// Pure progress messages have arg2 of 0, which matches none of these branches,
					// so they leave the labels as they are.
					if (msg.arg2 == State.S_DOWNLOAD_FAILED) {
						label_download.setText(getResources().getString(R.string.firmware_download_failed));
						btDownload.setText(getResources().getString(R.string.firmware_retry));
						btDownload.setEnabled(true);
						btDownload.setVisibility(View.VISIBLE);
						tv_progress_download.setVisibility(View.GONE);
						fwFileIsReady=false;
					}else if (msg.arg2 == State.S_DOWNLOAD_CANCELED) {
						label_download.setText(getResources().getString(R.string.firmware_download_canceled));
						btDownload.setText(getResources().getString(R.string.firmware_retry));
						btDownload.setEnabled(true);
						btDownload.setVisibility(View.VISIBLE);
						tv_progress_download.setVisibility(View.GONE);
						fwFileIsReady=false;
					}else if (msg.arg2 == State.S_DOWNLOAD_SUCCESSFUL) {
						label_download.setText(getResources().getString(R.string.firmware_download_successful));
						LogCat.e(LOG_TAG+"handler_handleMessage()", "固件下载成功");
						btDownload.setEnabled(false);
						btUpgrade.setEnabled(true);
						btDownload.setVisibility(View.GONE);
						tv_progress_download.setVisibility(View.VISIBLE);
						fwFileIsReady=true;
					}else if (msg.arg2 == State.S_DOWNLOAD_PROCESSING) {
						label_download.setText(getResources().getString(R.string.firmware_download_in_process));
						LogCat.e(LOG_TAG+"handler_handleMessage()", "固件下载中...");
						btDownload.setEnabled(false);
						btUpgrade.setEnabled(false);
						btDownload.setVisibility(View.GONE);
						tv_progress_download.setVisibility(View.VISIBLE);
						fwFileIsReady=false;
					}

					// Checked separately from the download chain; an upgrade code never matches a
					// download branch, so only one chain acts per message.
					if (msg.arg2 == State.S_UPGRADE_FAILED) {
						label_upgrade.setText(getResources().getString(R.string.firmware_upgrade_failed));
						btUpgrade.setText(getResources().getString(R.string.firmware_retry));
						btUpgrade.setEnabled(true);
						btUpgrade.setVisibility(View.VISIBLE);
						btCancel.setVisibility(View.VISIBLE);
					}else if (msg.arg2 == State.S_UPGRADE_CANCELED) {
						label_upgrade.setText(getResources().getString(R.string.firmware_upgrade_canceled));
						btUpgrade.setText(getResources().getString(R.string.firmware_retry));
						btUpgrade.setEnabled(true);
						btUpgrade.setVisibility(View.VISIBLE);
						btCancel.setVisibility(View.VISIBLE);
					}else if (msg.arg2 == State.S_UPGRADE_SUCCESSFUL) {
						label_upgrade.setText(getResources().getString(R.string.firmware_upgrade_successful));
						btDownload.setEnabled(false);
						btUpgrade.setEnabled(false);
						btUpgrade.setVisibility(View.GONE);
						btCancel.setVisibility(View.VISIBLE);
						upgradeFinished=true;
						Toast.makeText(mContext, getResources().getString(R.string.firmware_upgrade_successful), Toast.LENGTH_SHORT).show();
					}else if (msg.arg2 == State.S_UPGRADE_PROCESSING) {
						label_upgrade.setText(getResources().getString(R.string.firmware_upgrade_in_process));
						btDownload.setEnabled(false);
						btUpgrade.setEnabled(false);
						btUpgrade.setVisibility(View.GONE);
						btCancel.setVisibility(View.GONE);
					}
					LogCat.e(LOG_TAG+"handler_handleMessage()", "fwFileIsReady = "+fwFileIsReady+" upgradeThreadIsRunning = "+upgradeThreadIsRunning);

					// Every message that arrives while the file is ready schedules another delayed
					// start_upgrade; the upgradeThreadIsRunning check inside it lets only the
					// first one create a thread.
					if(fwFileIsReady && (upgradeThreadIsRunning==false)) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									start_upgrade();			//如果固件存在，自动触发升级行为。
								}catch(Exception e) {
									label_upgrade.setText(getResources().getString(R.string.firmware_upgrade_invoking_failed));
									btCancel.setVisibility(View.VISIBLE);
								}
							}
						}, 2000);
					}
					
					// Once the upgrade has succeeded, each later message also schedules a quit 4
					// seconds on.
					if(upgradeFinished) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									cancelAndQuit();			//退出界面
								}catch(Exception e) {}
							}
						}, 4000);
					}
				}
			};
		}
	}

	@Override
	protected void onDestroy() {
		LogCat.e(LOG_TAG+"_"+"onDestroy()", "On Destroy...");
		// Clears the static state so the next instance starts fresh, and clears the global
		// in-progress flag.
		fwFileIsReady=false;
		upgradeThreadIsRunning=false;
		GlobalConfig.FIRMWARE_UPGRADE_IN_PROGRESS=false;
		//固件升级完成后推送升级完成通知；否则推送断开设备连接或重启刷卡器的通知。
		if(upgradeFinished) {
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FW_UPGRADE_FINISHED);
		}else if(isHomePressed){
			LogCat.e(LOG_TAG+"_"+"onDestroy()", "Home pressed, disconnect device");
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DISCONNECT_DEVICE);
		}else{
			LogCat.e(LOG_TAG+"_"+"onDestroy()", "Restart swiper");
			sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.START_SWIPER);
		}
		if (mHomeWatcher!=null) {
			mHomeWatcher.stopWatch();
		}
		if (handler!=null) {
			// Drops the pending 2 s auto-upgrade and 4 s quit runnables so none of them runs after
			// the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		unregisterReceiver();
		super.onDestroy();
	}

	@Override  
	public void onClick(View v) {  
		switch (v.getId()) {
		case R.id.btn_continue_upgrade:
			continue_upgrade();
			break;
		case R.id.btn_download:
			start_download();
			break;
		case R.id.btn_upgrade:
			// Clearing the flag first lets a retry create a new thread even though the earlier
			// thread left the flag set.
			upgradeThreadIsRunning=false;
			start_upgrade();
			break;
		case R.id.btn_cancel:
			cancelAndQuit();
			break;
		}  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogCat.e(LOG_TAG+"_"+"onKeyDown()", "KEYCODE_BACK");
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogCat.e(LOG_TAG+"_"+"onKeyDown()", "KEYCODE_HOME");
		}
		return true;
	}

	/**
	 * Both panels appear only here; the button is greyed out and disabled so the download cannot
	 * be started twice from it.
	 */
	private void continue_upgrade() {
		ll_download.setVisibility(View.VISIBLE);
		ll_upgrade.setVisibility(View.VISIBLE);

		btContinueUpgrade.setEnabled(false);
		btContinueUpgrade.setTextColor(0xFF7C7C7C);
		start_download();
	}
	
	/**
	 * Each call builds a new thread and a new FwDownload in dl; the download button's retry path
	 * comes back here.
	 */
	private void start_download() {		
		trdDownload=new Thread(new Runnable() {	
			@Override
			public void run() {
				dl = new FwDownload(url); 
				int max = 0;
				try {
					// An exception while fetching the length is reported as a network failure, and
					// a length of 0 as a missing file; both post S_DOWNLOAD_FAILED.
					max = dl.getLength();
				} catch (Exception e1) {
					LogCat.e(LOG_TAG+"start_download()", "下载失败，网络不通");
					Message msg = handler.obtainMessage();
					msg.arg2 = State.S_DOWNLOAD_FAILED;
					msg.sendToTarget();
					return;
				}
				
				if (max == 0) {
					//处理下载资源不存在的情况
					LogCat.e(LOG_TAG+"start_download()", "下载失败，文件不存在");
					Message msg = handler.obtainMessage();
					msg.arg2 = State.S_DOWNLOAD_FAILED;
					msg.sendToTarget();
				} else {
					//处理下载正常的情况
					pb_load.setMax(dl.getLength());		//设置进度条的最大长度  
					pb_load.setProgress(0);
			        try{
			        	// setSize posts an increment in arg1 and setResult posts a code in arg2,
			        	// which the handler compares against the State constants.
			        	dl.down2sd(filePath,fileName,dl.new downhandler(){
							@Override
							public void setSize(int size) {
								Message msg = handler.obtainMessage();
								msg.arg1 = size;
								msg.sendToTarget();
							}

							@Override
							public void setResult(int result) {
								Message msg = handler.obtainMessage();
								msg.arg2 = result;
								msg.sendToTarget();
							}
			        	});
			        }catch(Exception e){
						LogCat.e("DowmloadActivity_start_download()", "下载失败!");
			        	Message msg = handler.obtainMessage();
						msg.arg2 = State.S_DOWNLOAD_FAILED;
						msg.sendToTarget();
			        }
				}
			}
		});
		trdDownload.start();
	}

	/**
	 * The flag is set on the calling thread before the worker starts, so a second call that
	 * arrives before the worker runs still skips.
	 */
	private void start_upgrade() {
		if (upgradeThreadIsRunning == false) {
			upgradeThreadIsRunning = true;
			LogCat.e(LOG_TAG+"start_upgrade", "A NEW UPGRADE THREAD IS CREATED! :"+trdUpgrade);
			trdUpgrade = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						do_upgrade();
					} catch (Exception e) {
						LogCat.e("dummy_upgrade()", "Upgrading Failed");
						Message msg = handler.obtainMessage();
						msg.arg2 = State.S_UPGRADE_FAILED;
						msg.sendToTarget();
					}
				}
			});
			trdUpgrade.start();
		}
	}

	private void do_upgrade() {
		// The flash is not done here: the path travels as "UPGRADE_FIRMWARE:" followed by filePath
		// and fileName joined with no separator, e.g. "/sdcard/fw/" and "a.bin" give
		// "/sdcard/fw/a.bin". The result arrives later through ReceiveResult.
		sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.UPGRADE_FIRMWARE + ":" + (filePath + fileName));
		Message msg = handler.obtainMessage();
		msg.arg2 = State.S_UPGRADE_PROCESSING;
		msg.sendToTarget();
	}
	
	/**
	 * interrupt only sets the threads' interrupt flags; finish leads to onDestroy, which sends the
	 * outcome broadcast.
	 */
	private void cancelAndQuit() {
		if (trdDownload != null) {
			try {
				trdDownload.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (trdUpgrade != null) {
			try {
				trdUpgrade.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		if(ReceiverName.equals(FwUpgradeReceiver.ReceiverName)) {
			if(msg.equals(FwUpgradeReceiver.UPGRADE_FAILED)) {
				LogCat.e(LOG_TAG+"_ReceiveResult()", "固件升级失败！！！！");
				Message newMsg = handler.obtainMessage();
				newMsg.arg2 = State.S_UPGRADE_FAILED;
				newMsg.sendToTarget();
			}else if(msg.equals(FwUpgradeReceiver.UPGRADE_SUCCESSFUL)) {
				LogCat.e(LOG_TAG+"_ReceiveResult()", "固件升级成功！！");
				Message newMsg = handler.obtainMessage();
				newMsg.arg2 = State.S_UPGRADE_SUCCESSFUL;
				newMsg.sendToTarget();
			}
		}
	}

	private void registerReceiver() {
		fwUpgradeReceiver=new FwUpgradeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FwUpgradeReceiver.Action);
		registerReceiver(fwUpgradeReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		// The null check and the reset after unregistering make a second call a no-op.
		if(fwUpgradeReceiver!=null) {
			mContext.unregisterReceiver(fwUpgradeReceiver);
			fwUpgradeReceiver=null;
		}
	}

	private void sendBroadcast(String Action, String msg) {
		Intent response_intent = new Intent(Action);
		// Limiting the broadcast to this app's package keeps other apps from receiving the
		// firmware commands.
		response_intent.setPackage(getPackageName());
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);
	}
	
	@Override
	public void onAttachedToWindow() {
		// From 4.0 on, a window's type can no longer change once it is added, and the HOME key
		// is watched by mHomeWatcher instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}

	/**
	 * The only re-entry signal is a Home press by an earlier instance.
	 */
	private boolean checkIllegalReEntry() {
		return isHomePressed;
	}
}
