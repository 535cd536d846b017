/*
 * Fills an already-inflated transaction receipt layout from a GoodsInfoDataObject. The constructor
 * looks up every child view once and sets which sections are visible from viewtype, which holds a
 * string resource id rather than a plain flag. After that, updateData writes the record into the
 * fields, masking the card number, phone and email; in search mode it also works out the order
 * status and sign status text. showSignView and hideSignView switch between the signature section
 * and the status rows, and signIsShown reports whether the signature section is currently on
 * screen.
 */
package com.dalvonor.kuaishua.menu.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.batch.BatchActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

public class CompleteView {
	
	private Context mContext;
	private View completeView;
	
	private TextView tv_shop;//商户名称
	private TextView tv_shop_number;//商户号
	private TextView tv_terminal_number;//终端号
	private TextView tv_transaction_type;//交易类型
	private TextView tv_card_type;//卡类型
	private TextView tv_card_number;//卡号
	private TextView tv_phone;//手机号
	private TextView tv_batch_number;//批次号
	private TextView tv_proof_number;//凭证号
	private TextView tv_authorize_number;//授权码
	private TextView tv_time;//交易时间
	private TextView tv_reference_number;//参考号
	private TextView tv_total_amount;//总计
	private TextView tv_user;//操作员
	private TextView tv_version;//版本
	private TextView tv_email;//email地址
	private TextView tv_goods_name; // 商品信息
	private TextView tv_orderID;
	private TextView tv_order_status;
	private TextView tv_sign_status;
	
	private ImageView iv_sign;//签名
	
	private LinearLayout ll_sign;//提供用来进行显示或者不显示签名数据的控制
	private LinearLayout ll_order_status;
	private LinearLayout ll_version; //版本布局
	private LinearLayout ll_sign_status; // 签名状态
	
	/**
	 * Holds R.string.title_pay or R.string.title_search; the default -1 matches neither, so
	 * initView keeps the layout's own visibility and updateData skips the status rows.
	 */
	private int viewtype =-1;
	/**
	 * 显示签名
	 */
	public void showSignView(){
		// Pay mode shows the signature area and hides both status rows; the version row's
		// background changes with the mode, item_up_sel here and item_middle_sel in hideSignView.
		ll_sign.setVisibility(LinearLayout.VISIBLE);
		ll_order_status.setVisibility(LinearLayout.GONE);
		ll_version.setBackgroundResource(R.drawable.item_up_sel);
		ll_sign_status.setVisibility(LinearLayout.GONE);
	}
	/**
	 * 不显示签名
	 */
	public void hideSignView(){
		ll_sign.setVisibility(LinearLayout.GONE);
		ll_order_status.setVisibility(LinearLayout.VISIBLE);
		ll_version.setBackgroundResource(R.drawable.item_middle_sel);
		ll_sign_status.setVisibility(LinearLayout.VISIBLE);
	}
					
	/**
	 * completeView must already be inflated, since every findViewById runs here; initVars and
	 * initListener are empty, so all setup happens in initView.
	 */
	public CompleteView(Context mContext, View completeView,int viewtype) {
		super();
		this.mContext = mContext;
		this.completeView = completeView;
		this.viewtype = viewtype;
		initVars();
		initView();
		initListener();
	}

	private void initVars() {
		
	}

	private void initView() {
		tv_shop=(TextView)completeView.findViewById(R.id.tv_shop);
		tv_shop_number=(TextView)completeView.findViewById(R.id.tv_show_number);
		tv_terminal_number=(TextView)completeView.findViewById(R.id.tv_terminal_number);
		tv_transaction_type=(TextView)completeView.findViewById(R.id.tv_transaction_type);
		tv_card_type=(TextView)completeView.findViewById(R.id.tv_card_type);
		tv_card_number=(TextView)completeView.findViewById(R.id.tv_card_number);
		tv_phone=(TextView)completeView.findViewById(R.id.tv_phone);
		tv_batch_number=(TextView)completeView.findViewById(R.id.tv_batch_number);
		tv_proof_number=(TextView)completeView.findViewById(R.id.tv_proof_number);
		tv_authorize_number=(TextView)completeView.findViewById(R.id.tv_authorize_number);
		tv_time=(TextView)completeView.findViewById(R.id.tv_time);
		tv_reference_number=(TextView)completeView.findViewById(R.id.tv_reference_number);
		tv_total_amount=(TextView)completeView.findViewById(R.id.tv_total_amount);
		tv_user=(TextView)completeView.findViewById(R.id.tv_user);
		tv_version=(TextView)completeView.findViewById(R.id.tv_version);
		tv_email=(TextView)completeView.findViewById(R.id.tv_email);
		tv_goods_name=(TextView)completeView.findViewById(R.id.tv_order_info);
		tv_orderID=(TextView)completeView.findViewById(R.id.tv_orderID);
		tv_order_status=(TextView)completeView.findViewById(R.id.tv_order_status);
		tv_sign_status=(TextView)completeView.findViewById(R.id.tv_sign_status);
		
		iv_sign=(ImageView)completeView.findViewById(R.id.iv_sign);
		
		ll_sign=(LinearLayout)completeView.findViewById(R.id.ll_sign);
		ll_order_status = (LinearLayout)completeView.findViewById(R.id.ll_order_status);
		ll_sign_status = (LinearLayout)completeView.findViewById(R.id.ll_sign_status);
		ll_version = (LinearLayout)completeView.findViewById(R.id.ll_version);
		
		// The title_search branch repeats the steps of hideSignView inline; any other viewtype
		// leaves visibility as it was inflated.
		if(viewtype==R.string.title_pay){
			showSignView();
		}else if(viewtype==R.string.title_search){
			ll_sign.setVisibility(LinearLayout.GONE);
			ll_order_status.setVisibility(LinearLayout.VISIBLE);
			
			ll_version.setBackgroundResource(R.drawable.item_middle_sel);
			ll_sign_status.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	
	private void initListener() {
		
	}
	
	/**
	 * Call only after construction; gido and its transaction type must be non-null, because equals
	 * is called on it directly.
	 */
	public void updateData(GoodsInfoDataObject gido){
		tv_shop.setText(gido.getShop());
		tv_shop_number.setText(gido.getShop_number());
		tv_terminal_number.setText(gido.getTerminal_number());
		String transaction_type = gido.getTransaction_type();
		//友好化显示交易类型
		if (transaction_type.equals("00200")){
			tv_transaction_type.setText("消费");
       }else if(transaction_type.equals("00500")){
       	tv_transaction_type.setText("退货");
       }else{
       	tv_transaction_type.setText("撤销");
       }
		tv_card_type.setText(gido.getCard_type()+"");
		
		//交易卡号中间位隐藏
		String cardNum = gido.getCard_number();
		String phoneNum = gido.getPhone();
		try {
			//掩码规则：展示前6位+后4位
			if (!TextUtils.isEmpty(cardNum)) {
				String new_card_num = BatchActivity.transCardNumCenterToStar(
						cardNum, 6, 4);
				tv_card_number.setText(new_card_num);
			}
		} catch (Exception e) {
			tv_phone.setText(phoneNum);
		}
		
		try {
			// Keeps the first three characters and everything from index 7 on, e.g. 13812345678
			// becomes 138****5678; a null number or one shorter than seven characters throws, and
			// the catch shows the raw value.
			String phone=new StringBuilder(phoneNum.substring(0,3)).append("****")
					.append(phoneNum.substring(7,phoneNum.length())).toString();
			tv_phone.setText(phone);
		} catch (Exception e) {
			tv_phone.setText(phoneNum);
		}
		
		tv_batch_number.setText(gido.getBatch_number());
		tv_proof_number.setText(gido.getProof_number());
		tv_authorize_number.setText(gido.getAuthorize_number());
		tv_time.setText(KuaishuaTools.parseTime(gido.getTime()));
		tv_reference_number.setText(gido.getReference_number());
		// The yuan sign is prepended to the stored amount as-is, with no number formatting.
		tv_total_amount.setText("￥"+gido.getTotal_amount());
		tv_user.setText(gido.getUser());
		tv_version.setText(KuaishuaTools.getCurrentVersionName());
		tv_email.setText(BatchActivity.transEmailCenterFourbitToStar(gido.getCustomerEmail()));
		tv_goods_name.setText(gido.getGoods_info());
		tv_orderID.setText(gido.getOrder_number());
		// Only search mode fills the status rows; in pay mode they are hidden by showSignView.
		if (viewtype == R.string.title_search) {
			String order_status = "";
			// The label is built from the type text set above, e.g. 消费 plus 成功 gives 消费成功, so this
			// must run after the transaction type field is filled.
			if (gido.getOrder_status().equals("02")) {// 成功
				order_status = tv_transaction_type.getText().toString()+ "成功";
			} else { // 失败
				order_status = tv_transaction_type.getText().toString()+ "失败";
			}
			 // 友好化显示交易类型
			if(transaction_type.equals("00200")){
				if(gido.getRevocation_status().equals("1")){
					order_status = "消费已撤销";
				}
				String status = gido.getReturns_status();
				if (!TextUtils.isEmpty(status) && gido.getReturns_status().equals("1")){
					order_status = "消费已退货";
				}
			}
			tv_order_status.setText(order_status);
			// 0 未签名，1 已签名
			if (gido.getSign_status().equals("1")) {
				tv_sign_status.setText("已签名");
			} else {
				tv_sign_status.setText("未签名");
			}
		}
	}


	public boolean signIsShown(){
		// isShown is true only when ll_sign and all its ancestors are visible and attached to a
		// window, not just when showSignView was called.
		return ll_sign.isShown();
	}
		
}
