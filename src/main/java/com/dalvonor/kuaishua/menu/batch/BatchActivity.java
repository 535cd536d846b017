/*
 * Shows a batch-settlement summary built from the locally stored transactions. On confirmation it
 * sends the totals to the settlement service, writes each stored transaction as a JPEG receipt on
 * external storage, and snapshots the summary screen. It then advances the batch number in shared
 * preferences and clears the store. Control runs from the confirm dialog to the SD-card and size
 * check, then bathAsyncTask, then batchHandler what 0, then AsyncLoader and
 * saveGoodsInfoDataObjectList, then saveBigView what 1, and finally batchHandler what 3, which
 * calls batchOver. Static helpers mask card, phone and email values and turn status codes into
 * display text.
 */
package com.dalvonor.kuaishua.menu.batch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.BaseActivity;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.app.ErrorDialog;
import com.dalvonor.kuaishua.app.Panel;
import com.dalvonor.kuaishua.model.BatchInfoDataObject;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.service.ServiceM017;
import com.dalvonor.kuaishua.service.request.RequestM017;
import com.dalvonor.kuaishua.service.response.ResponseM017;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.DeviceInfo;
import com.dalvonor.kuaishua.tools.KuaishuaTools;
import com.dalvonor.kuaishua.tools.LogCat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs inside an ActivityGroup: the title, the return and next buttons and the panel live in the
 * parent's layout, so getParent() must be an ActivityGroup or the cast in onCreate fails.
 */
public class BatchActivity extends BaseActivity implements 
		View.OnClickListener
{
	/**
	 * JPEG quality on Bitmap.compress's 0–100 scale, shared by savePic and savePic2.
	 */
	private static final int	QUALITY					= 70;
	private ActivityGroup		parent					= null;
	private Panel				panel					= null;
	private TextView			tv_terminal_num			= null;
	private TextView			tv_batch_num			= null;
	private TextView			tv_shop_name			= null;
	private TextView			tv_shop_num				= null;
	private TextView			tv_pay_num				= null;
	private TextView			tv_pay_amount			= null;
	private TextView			tv_revocation_num		= null;
	private TextView			tv_revocation_amount	= null;
	private TextView			tv_returns_num			= null;
	private TextView			tv_returns_amount		= null;
	private TextView			tv_debit_num			= null;
	private TextView			tv_debit_amount			= null;
	private TextView			tv_credit_num			= null;
	private TextView			tv_credit_amount		= null;
	private TextView			tv_total_amount			= null;

	/**
	 * Placeholders only; updateData replaces all three with fresh query results each time it runs.
	 */
	BatchInfoDataObject			bido_pay				= new BatchInfoDataObject();
	BatchInfoDataObject			bido_returns			= new BatchInfoDataObject();
	BatchInfoDataObject			bido_revocation			= new BatchInfoDataObject();
	private ProgressDialog		progressDlg;
	/** 返回Button */
	private Button				btn_return				= null;
	/** 下一步Button */
	private Button				btn_next				= null;
	/** 标题TextView */
	private TextView			tv_title				= null;
	/**
	 * Built by the bathAsyncTask constructor on the UI thread and read later by doInBackground on
	 * the worker thread.
	 */
	private RequestM017			requestM017;
	private ServiceM017			serviceM017;
	private ResponseM017		responseM017			= new ResponseM017();
	private SharedPreferences	sharedPreferences;
	private DeviceInfo			device;
	/**
	 * Created once in initConfirmDlg; showConfirmDlg installs a newly inflated layout on every
	 * show.
	 */
	private AlertDialog			confirmDlg;
	private Context				mContext;
	private Activity			mActivity;
	private ErrorDialog			errordlg;
	/**
	 * Root of the summary layout, rendered to a timestamped JPEG after the per-transaction
	 * receipts are written.
	 */
	private View				bigView;

	/**
	 * Consumes every key by returning true, so no key reaches default handling; Back goes to the
	 * main view instead of finishing this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnBtnClick();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch);
		IApplication.getApplication().addActivity(this);
		bigView = findViewById(R.id.batch_rl_big);
		mContext = this;
		mActivity = this;
		// parent must be set before initView, which looks up the shared title-bar views through
		// it; initVars then writes into the views that initView found.
		parent = (ActivityGroup) getParent();
		initView();
		initListener();
		initVars();
	}

	@Override
	public void initView()
	{
		// These four views belong to the parent ActivityGroup's layout; the rest come from this
		// activity's own layout.
		tv_title = (TextView) parent.findViewById(R.id.tv_title);
		btn_return = (Button) parent.findViewById(R.id.btn_return);
		btn_next = (Button) parent.findViewById(R.id.btn_next);
		panel = (Panel) parent.findViewById(R.id.panel);

		btn_next.setVisibility(View.VISIBLE);
		btn_return.setVisibility(View.VISIBLE);

		tv_terminal_num = (TextView) findViewById(R.id.tv_terminal_num);
		tv_batch_num = (TextView) findViewById(R.id.tv_batch_num);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_num = (TextView) findViewById(R.id.tv_shop_num);
		tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
		tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
		tv_revocation_num = (TextView) findViewById(R.id.tv_revocation_num);
		tv_revocation_amount = (TextView) findViewById(R.id.tv_revocation_amount);
		tv_returns_num = (TextView) findViewById(R.id.tv_returns_num);
		tv_returns_amount = (TextView) findViewById(R.id.tv_returns_amount);
		tv_debit_num = (TextView) findViewById(R.id.tv_debit_num);
		tv_debit_amount = (TextView) findViewById(R.id.tv_debit_amount);
		tv_credit_num = (TextView) findViewById(R.id.tv_credit_num);
		tv_credit_amount = (TextView) findViewById(R.id.tv_credit_amount);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);

		errordlg = new ErrorDialog(this);
		progressDlg = new ProgressDialog(this);

		initConfirmDlg();
	}

	@Override
	public void initListener()
	{
		btn_return.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void initVars()
	{
		// The title string resource id arrives as the intent extra "title", falling back to
		// R.string.title_first.
		String title = getResources().getString(getIntent().getIntExtra("title", R.string.title_first));
		sharedPreferences = IApplication.getSharePreferences();
		tv_title.setText(title);
		btn_next.setText(R.string.dlg_ok);
		btn_return.setText(R.string.return_operate);

		tv_terminal_num.setText(sharedPreferences.getString("termId", ""));
		// Defaults to six zeros, the width that createBatch pads to when the number is advanced.
		tv_batch_num.setText(sharedPreferences.getString("batch_number", "000000"));
		tv_shop_name.setText(sharedPreferences.getString("merName", ""));
		tv_shop_num.setText(sharedPreferences.getString("merchantId", ""));

		device = KuaishuaTools.getDevice(this);

		updateData();
	}

	/**
	 * Left-pads with zeros to six characters, e.g. "42" becomes "000042". Strings of six or more
	 * characters, or empty ones, come back unchanged, so "1000000" stays seven digits.
	 */
	private String createBatch(String batch)
	{
		if (batch.length() == 1)
		{
			batch = "00000" + batch;
		}
		else if (batch.length() == 2)
		{
			batch = "0000" + batch;
		}
		else if (batch.length() == 3)
		{
			batch = "000" + batch;
		}
		else if (batch.length() == 4)
		{
			batch = "00" + batch;
		}
		else if (batch.length() == 5)
		{
			batch = "0" + batch;
		}

		return batch;
	}

	/**
	 * Queries the three transaction types and fills every count and amount view. Debit is pay
	 * alone, credit is returns plus revocation, and net is pay minus both. Example: pay 100.00,
	 * revocation 20.00 and returns 5.50 show credit "-25.50" and net "74.50".
	 */
	private void updateData()
	{
		DecimalFormat df = new DecimalFormat("#0.00");
		bido_pay = GoodsInfoDBManager.getTransactionMoney("00200");
		bido_revocation = GoodsInfoDBManager.getTransactionMoney("00210");
		bido_returns = GoodsInfoDBManager.getTransactionMoney("00500");
		double pay_amount = bido_pay.getAmount();

		tv_pay_num.setText("" + bido_pay.getCount());
		tv_pay_amount.setText(df.format(pay_amount));

		double revocation_amount = bido_revocation.getAmount();
		tv_revocation_num.setText("" + bido_revocation.getCount());
		// Revocation, returns and credit amounts are shown negated by prefixing "-"; a zero amount
		// would read "-0.00", so it is reset to "0.00".
		String revocation = "-" + df.format(revocation_amount);
		if (revocation.equals("-0.00"))
		{
			revocation = "0.00";
		}
		tv_revocation_amount.setText(revocation);

		double returns_amount = bido_returns.getAmount();
		tv_returns_num.setText("" + bido_returns.getCount());
		String returns = "-" + df.format(returns_amount);
		if (returns.equals("-0.00"))
		{
			returns = "0.00";
		}
		tv_returns_amount.setText(returns);

		// 借记总笔数、借记总金额、贷记总笔数、贷记总金额
		tv_debit_num.setText("" + bido_pay.getCount());
		tv_debit_amount.setText(df.format(pay_amount));

		double credit_amount = bido_returns.getAmount() + bido_revocation.getAmount();
		tv_credit_num.setText("" + (bido_returns.getCount() + bido_revocation.getCount()));
		String credit = "-" + df.format(credit_amount);
		if (credit.equals("-0.00"))
		{
			credit = "0.00";
		}
		tv_credit_amount.setText(credit);

		// 净额
		double total_amount = bido_pay.getAmount() - bido_returns.getAmount() - bido_revocation.getAmount();
		String total = df.format(total_amount);
		// The net can be genuinely negative; only a value that formats to "-0.00" loses its sign.
		if (total.equals("-0.00"))
		{
			total = "0.00";
		}
		tv_total_amount.setText(total);
	}

	@Override
	public void onClick(View view)
	{
		// The shared panel is closed before any button action runs.
		panel.setOpen(false, false);
		switch (view.getId())
		{
		case R.id.btn_next:
			nextBtnCLick();
			break;
		case R.id.btn_return:
			returnBtnClick();
			break;
		default:
			break;
		}
	}

	/** 返回操作 */
	private void returnBtnClick()
	{
		IApplication.returnMainView(mActivity);
	}

	/** 下一步操作 */
	private void nextBtnCLick()
	{
		showConfirmDlg();
	}

	@Override
	protected void onDestroy()
	{
		LogCat.e("", "BatchActivity关闭");
		super.onDestroy();
	}

	private void initConfirmDlg()
	{
		confirmDlg = new AlertDialog.Builder(mContext).create();
	}

	public void showConfirmDlg()
	{
		// The layout is inflated and attached after show() on every call, so the close and submit
		// listeners are bound to fresh views each time.
		confirmDlg.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
		confirmDlg.setContentView(view);
		ImageButton ibtn_dialog_close = (ImageButton) view.findViewById(R.id.ibtn_dialog_close);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		Button btn_dialog_submit = (Button) view.findViewById(R.id.btn_dialog_submit);
		dialog_title.setText(R.string.dlg_title);
		dialog_content.setText(R.string.batch_title);
		ibtn_dialog_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmDlg.dismiss();
			}
		});
		btn_dialog_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmDlg.dismiss();
				// Without an SD card, a toast appears through saveBigView what 2. Otherwise
				// getBatchSize for the stored record count decides: -1 starts settlement, and any
				// other value is shown through batchHandler what 4 in the not_enough_batch_size
				// message.
				if(KuaishuaTools.isSDCardAvailable())
				{
					long size = 	KuaishuaTools.getBatchSize(GoodsInfoDBManager.getCount());
					if(size== -1){
						new bathAsyncTask().execute();
						

					}else{
						sendMsg(4, String.valueOf(size));
					}
					
					
				}
				else
				{
					saveBigView.sendEmptyMessage(2);
				}

			}
		});
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread; the
	 * background receipt writer posts what 1 here instead of drawing bigView itself.
	 */
	Handler saveBigView = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				try
				{
					savePic2(bigView, getFileName());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 2:
				KuaishuaTools.displayToast(BatchActivity.this, getString(R.string.liu_batch_no_sdcard), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Advances the stored batch number, e.g. "000041" becomes 42 and is stored as "000042". A
	 * non-numeric stored value makes Integer.valueOf throw. The preference is committed before the
	 * store is cleared, and updateData then redraws the summary as all zeros before returning to
	 * the main view.
	 */
	private void batchOver()
	{
		String batch = sharedPreferences.getString("batch_number", "000000");
		int batch_number = Integer.valueOf(batch) + 1;
		sharedPreferences.edit().putString("batch_number", createBatch(batch_number + "")).commit();
		GoodsInfoDBManager.clearDBdata();
		updateData();
		IApplication.returnMainView(mActivity);
	}

	/**
	 * Message codes: 0 starts AsyncLoader, 1 shows msg.obj as an error, 3 finishes the batch, and
	 * 4 shows the size toast. Codes 1 and 4 cast msg.obj to String, which sendMsg always supplies.
	 */
	Handler batchHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dialogManagerReciveMessage(msg);
			super.handleMessage(msg);
		}

		private void dialogManagerReciveMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				new AsyncLoader("").execute();
				break;
			case 1:
				errordlg.show(R.string.dlg_title, (String) msg.obj);
				break;
			case 3:
				batchOver();
				break;
			case 4:
				KuaishuaTools.displayToast(BatchActivity.this, getString(R.string.not_enough_batch_size,(String)msg.obj), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The constructor runs on the calling UI thread and copies values from the displayed views, so
	 * updateData must already have filled them. Amounts lose the decimal point and the sign, e.g.
	 * "12.50" becomes "1250" and returns "-5.50" becomes "550". Refund fields take the returns
	 * view only, not revocation.
	 */
	public class bathAsyncTask extends AsyncTask<String, String, String>
	{

		public bathAsyncTask()
		{
			requestM017 = new RequestM017();
			requestM017.setDevice(device);
			requestM017.setMerchantId(tv_shop_num.getText().toString());
			requestM017.setTermId(sharedPreferences.getString("termId", ""));
			requestM017.setTermOperId(sharedPreferences.getString("username", ""));
			requestM017.setSalesCount(tv_pay_num.getText().toString());
			requestM017.setSalesTotal(tv_pay_amount.getText().toString().replace(".", ""));
			requestM017.setRefundCount(tv_returns_num.getText().toString());
			requestM017.setRefundTotal(tv_returns_amount.getText().toString().replace(".", "").replace("-", ""));
			requestM017.setTermBatchNo(tv_batch_num.getText().toString());
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDlg.setMessage("正在批结，请等待。。。");
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			serviceM017 = new ServiceM017(requestM017);
			responseM017 = serviceM017.handle();
			
			// Returns the error code if it starts with the error prefix, otherwise the response
			// message when the response code is not "00", otherwise null to signal success.
			return responseM017.getErrorCode().indexOf("error_prefix_99bill_")==0?responseM017.getErrorCode():!responseM017.getResponseCode().equals("00")?responseM017.getResponseMsg():null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// On success the progress dialog stays up while AsyncLoader writes the receipts, and
			// AsyncLoader hides it. On failure the prefix is stripped before the text reaches the
			// error dialog.
			if (result == null)
			{
				batchHandler.sendEmptyMessage(0);
			}
			else
			{
				progressDlg.hide();
				sendMsg(1, result.replace("error_prefix_99bill_", ""));
			}
		}

	}

	public View getResultInfo()
	{
		// Each call inflates a new layout with no parent.
		return LayoutInflater.from(this).inflate(R.layout.batch_info, null);
	}

	/**
	 * Fills the reused bpv with one labelled row per field, draws it and saves it as a JPEG.
	 * Labels are taken from listKey in a fixed order, and index advances once per labelled row: 19
	 * in every case, because the order number always yields at least one line. A failure while
	 * filling or drawing is caught, and the save step still writes whatever bitmap bpv holds.
	 */
	public void saveBatchView(BatchPaintView bpv, GoodsInfoDataObject gido,String fileName)
	{
		KuaishuaTools.printLog("saveBatchView");
		 String[] listKey = getResources().getStringArray(R.array.liu_arr_newpay_list_key);
		bpv.clearListData();

		try
		{
			int index = 0;
			// An empty balance-account name or ID falls back to the shop name or shop number, so
			// these rows are always present and later labels don't shift.
			if (!TextUtils.isEmpty(gido.getBalanceAccountName()))
			{
				bpv.addListData(listKey[index++], gido.getBalanceAccountName());
			}
			else
			{
				bpv.addListData(listKey[index++], gido.getShop());
			}
			if (!TextUtils.isEmpty(gido.getBalanceAccountID()))
			{
				bpv.addListData(listKey[index++], gido.getBalanceAccountID());
			}
			else
			{
				bpv.addListData(listKey[index++], gido.getShop_number());
			}

			bpv.addListData(listKey[index++], gido.getTerminal_number());// 终端号

			// 卡类型：
			bpv.addListData(listKey[index++], gido.getCard_type());

			// 卡号：
			bpv.addListData(listKey[index++], transCardNumCenterToStar(gido.getCard_number(), 6, 4));

			// 交易类型
			bpv.addListData(listKey[index++], transTransactionType(this, gido.getTransaction_type()));

			// 订单状态：
			bpv.addListData(listKey[index++], transOrderStatus(this, gido.getOrder_status()));

			// 交易时间：
			bpv.addListData(listKey[index++], KuaishuaTools.parseTime(gido.getTime()));

			// 批次号：
			bpv.addListData(listKey[index++], gido.getBatch_number());

			// 凭证号
			bpv.addListData(listKey[index++], gido.getProof_number());

			// 授权码
			bpv.addListData(listKey[index++], gido.getAuthorize_number());

			// 网关参考号
			bpv.addListData(listKey[index++], gido.getReference_number());

			// 交易总金额：
			bpv.addListData(listKey[index++], "￥" + gido.getTotal_amount());

			// 订单号按18位分行显示
			List<String> orderNos = new ArrayList<String>();
			// 订单号
			String orderNo = gido.getOrder_number();
			splitOrderNo(orderNos, orderNo);

			for (int i = 0; i < orderNos.size(); i++)
			{
				if (i == 0)
				{
					// Only the first order-number line consumes a label; continuation lines get an
					// empty label so the remaining labels stay aligned.
					bpv.addListData(listKey[index++], orderNos.get(i));
				}
				else
				{
					bpv.addListData("", orderNos.get(i));
				}
			}

			// 商品详情
			bpv.addListData(listKey[index++], gido.getGoods_info());

			// 手机号：
			bpv.addListData(listKey[index++], transPhoneCenterFourbitToStar(gido.getPhone()));

			// 邮件地址
			bpv.addListData(listKey[index++], transEmailCenterFourbitToStar(gido.getCustomerEmail()));

			// 收银员
			bpv.addListData(listKey[index++], gido.getUser());

			// 客户端版本号
			bpv.addListData(listKey[index++], KuaishuaTools.getCurrentVersionName());

			// Each order-number line after the first adds one row height, e.g. a 40-character
			// number gives three lines and VIEW_HEIGHT plus two PER_ROWHEIGHT.
			int height = BatchPaintView.VIEW_HEIGHT;
			if (orderNos.size() > 1)
			{
				height += (orderNos.size() - 1) * BatchPaintView.PER_ROWHEIGHT;
			}
			bpv.draw(BatchPaintView.VIEW_WIDTH, height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			savePic(bpv, fileName);
			Thread.sleep(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/** 将订单号按每18位拆分加入列表 */
	public static void splitOrderNo(List<String> list, String str)
	{
		if (str.length() > 18)
		{
			String t1 = str.substring(0, 18);
			list.add(t1);
			String t2 = str.substring(18, str.length());
			splitOrderNo(list, t2);
		}
		else
		{

			list.add(str);
		}
	}

	/**
	 * Masks characters 4 to 7 only when there are exactly 11 characters, e.g. "13812345678"
	 * becomes "138****5678". Other lengths, null and empty are returned unchanged.
	 */
	public static String transPhoneCenterFourbitToStar(String str)
	{
		if (str == null || str.length() <= 0)
		{
			return str;
		}
		if (str.length() == 11)
		{
			String res = str.substring(0, 3);
			res += "****";
			res += str.substring(7);
			str = res;
		}
		return str;
	}

	public static String transEmailCenterFourbitToStar(String email)
	{
		if (email.indexOf("@") != -1)
		{
			String frontstr = email.substring(0, email.lastIndexOf("@"));
			String endstr = email.substring(email.lastIndexOf("@"), email.length());
			if (frontstr.length() > 3)
			{
				String tempstr = "";
				for (int i = 0; i < frontstr.length() - 3; i++)
				{
					tempstr += "*";
				}
				frontstr = email.substring(0, 2) + tempstr + email.substring(frontstr.length() - 1, frontstr.length());
			}
			email = frontstr + endstr;
		}
		return email;
	}

	/**
	 * 将银行卡中间位数转换为X，便于界面显示
	 * 
	 * @param str
	 */
	public static String transCardNumCenterToStar(String str, int preLen, int tailLen)
	{
		String res = "";
		int strLen = 0;
		int strStar = 0;
		if (TextUtils.isEmpty(str))
		{
			return str;
		}

		strLen = str.length();
		if (strLen > 10)
		{
			strStar = strLen - (preLen + tailLen);
			res += str.substring(0, preLen);
			for (int i = 0; i < strStar; i++)
			{
				res += "X";
			}
			res += str.substring(str.length() - tailLen);
			res = addCardNumCenterStrike(res);
		}
		else
		{
			res = addCardNumCenterStrike(str);
		}

		return res;
	}

	/**
	 * 添加卡号的中划线
	 */
	public static String addCardNumCenterStrike(String str)
	{
		String res = "";
		if (TextUtils.isEmpty(str))
		{
			return str;
		}
		int index = 0;
		int perLen = 4;
		int strLen = str.length();
		while (index < strLen - perLen)
		{
			res += str.substring(index, index + perLen) + "-";
			index += perLen;
		}
		res += str.substring(index);

		return res;
	}

	/**
	 * 根据交易状态显示不同的文本信息
	 * 
	 * @param context
	 * @param status
	 * @return
	 */
	public static String transOrderStatus(Context context, String status)
	{
		if (status != null && status.length() > 0)
		{
			if (status.equals("01"))
			{
				status = context.getString(R.string.liu_order_state_dealing);
			}
			else if (status.equals("02"))
			{
				status = context.getString(R.string.liu_order_state_success);
			}
			else if (status.equals("03"))
			{
				status = context.getString(R.string.liu_order_state_failed);
			}
		}
		else
		{
			status = context.getString(R.string.liu_no);
		}
		return status;
	}

	/**
	 * Same pattern for sign status: "0" and "1" are mapped, other codes pass through, and null or
	 * empty becomes liu_no.
	 */
	public static String transSignStatus(Context context, String status)
	{
		if (status != null && status.length() > 0)
		{
			if (status.equals("0"))
			{
				status = context.getString(R.string.liu_no_sign);
			}
			else if (status.equals("1"))
			{
				status = context.getString(R.string.liu_have_sign);
			}
		}
		else
		{
			status = context.getString(R.string.liu_no);
		}
		return status;
	}

	/**
	 * Labels the same three type codes that updateData totals; other codes pass through unchanged.
	 */
	public static String transTransactionType(Context context, String status)
	{
		if (status != null && status.length() > 0)
		{
			if (status.equals("00200"))
			{
				status = context.getString(R.string.liu_transaction_type_pay);
			}
			else if (status.equals("00500"))
			{
				status = context.getString(R.string.liu_transaction_type_returns);
			}
			else if (status.equals("00210"))
			{
				status = context.getString(R.string.liu_transaction_type_revocation);
			}
		}
		else
		{
			status = context.getString(R.string.liu_no);
		}
		return status;
	}

	/**
	 * 将交易信息填入布局并保存为图片
	 * 
	 * @param gido
	 * @param fileName
	 */
	public void saveBatchView2(GoodsInfoDataObject gido, String fileName)
	{
		View view = getResultInfo();
		TextView tv_shop = (TextView) view.findViewById(R.id.tv_shop);
		TextView tv_card_type = (TextView) view.findViewById(R.id.tv_card_type);
		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

		TextView tv_show_number = (TextView) view.findViewById(R.id.tv_show_number);
		TextView tv_terminal_number = (TextView) view.findViewById(R.id.tv_terminal_number);
		TextView tv_transaction_type = (TextView) view.findViewById(R.id.tv_transaction_type);
		TextView tv_card_number = (TextView) view.findViewById(R.id.tv_card_number);
		TextView tv_batch_number = (TextView) view.findViewById(R.id.tv_batch_number);
		TextView tv_proof_number = (TextView) view.findViewById(R.id.tv_proof_number);
		TextView tv_authorize_number = (TextView) view.findViewById(R.id.tv_authorize_number);
		TextView tv_reference_number = (TextView) view.findViewById(R.id.tv_reference_number);
		TextView tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
		TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
		TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_version.setText(KuaishuaTools.getCurrentVersionName());
		TextView tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
		TextView tv_sign_status = (TextView) view.findViewById(R.id.tv_sign_status);

		tv_shop.setText(gido.getShop());
		tv_card_type.setText(gido.getCard_type());
		tv_phone.setText(gido.getPhone());

		tv_time.setText(gido.getTime());

		tv_show_number.setText(gido.getShop_number());
		tv_terminal_number.setText(gido.getTerminal_number());
		tv_transaction_type.setText(gido.getTransaction_type());
		tv_card_number.setText(gido.getCard_number());
		tv_user.setText(gido.getUser());
		tv_batch_number.setText(gido.getBatch_number());
		tv_authorize_number.setText(gido.getAuthorize_number());
		tv_total_amount.setText(gido.getTotal_amount());

		tv_reference_number.setText(gido.getReference_number());
		tv_proof_number.setText(gido.getProof_number());

		tv_order_status.setText(gido.getOrder_status());
		tv_sign_status.setText(gido.getSign_status());

		try
		{
			savePic2(view, fileName);
			Thread.sleep(500);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Builds a path under a kuaishua folder on external storage, named by the current time to the
	 * millisecond, and creates the folder. Two calls within the same millisecond return the same
	 * path.
	 */
	public String getFileName()
	{
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
		String path = Environment.getExternalStorageDirectory() + "/kuaishua/" + currentTime + ".jpg";
		File file = new File(path);
		file.getParentFile().mkdirs();
		return path;
	}

	/**
	 * Uses batch_proof.jpg, or just batch.jpg when the proof number is empty, under a fixed
	 * /sdcard/kuaishua folder.
	 */
	public String getFileName2(String strBatch, String strProof)
	{
		String path = "";
		if (strProof != null && strProof.length() > 0)
		{
			path = "/sdcard/kuaishua/" + strBatch + "_" + strProof + ".jpg";
		}
		else
		{
			path = "/sdcard/kuaishua/" + strBatch + ".jpg";
		}

		File file = new File(path);
		file.getParentFile().mkdirs();
		return path;

	}

	/** 保存图片 */
	private void savePic(BatchPaintView bpv, String strFileName) throws Exception
	{
		FileOutputStream fos = null;
		Bitmap bitmap = bpv.getBitmap();
		try
		{
			fos = new FileOutputStream(strFileName);

			if (null != fos)
			{
				LogCat.e("save_pic", "保存图片");
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
				fos.flush();
				fos.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/** 保存图片 */
	private void savePic2(View view, String strFileName) throws Exception
	{
		FileOutputStream fos = null;

		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), 
		view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		try
		{
			fos = new FileOutputStream(strFileName);

			if (null != fos)
			{
				LogCat.e("save_pic", "保存图片");
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
				fos.flush();
				fos.close();
				bitmap.recycle();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			view.destroyDrawingCache();
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/**
	 * After the receipts are written, the snapshot message reaches the UI thread before
	 * onPostExecute's result, so bigView is captured before batchOver (what 3) clears the store
	 * and zeroes the summary.
	 */
	class AsyncLoader extends AsyncTask<Integer, Integer, Integer>
	{

		public AsyncLoader(String fileName)
		{
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			saveGoodsInfoDataObjectList();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Hides the progress dialog that bathAsyncTask left showing on success.
			progressDlg.hide();
			Toast.makeText(BatchActivity.this, "批结完成", Toast.LENGTH_LONG).show();
			batchHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 当有批结数据的时候保存
	 */
	private void saveGoodsInfoDataObjectList()
	{
		BatchPaintView bpv = new BatchPaintView(this);
		List<GoodsInfoDataObject> gidos_List = GoodsInfoDBManager.getLastGoodsInfo(GoodsInfoDBManager.getCount());
		KuaishuaTools.printLog("saveGoodsInfoDataObjectList gidos_List.size()=" + gidos_List.size());
		for (GoodsInfoDataObject gido : gidos_List)
		{
			try
			{
				if (!"00600".equals(gido.getTransaction_type()))
				{
					saveBatchView(bpv, gido,getFileName());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Frees the shared bitmap once every record is written, then asks the UI thread to
		// snapshot the summary.
		bpv.clearBitmap();
		saveBigView.sendEmptyMessage(1);
	}

	/**
	 * Can be called from either thread; the message is handled on batchHandler's UI thread.
	 */
	private void sendMsg(int what, String obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		batchHandler.sendMessage(msg);
	}

	@Override
	protected void onHomeKeyPress()
	{
		super.onHomeKeyPress();
		// Only the dialogs are closed; a settlement already running in bathAsyncTask or
		// AsyncLoader keeps going.
		progressDlg.dismiss();
		if (confirmDlg != null)
		{
			confirmDlg.dismiss();
		}
		
	}
}
