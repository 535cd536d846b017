/*
 * Drives the order list on the search screen. Orders are loaded from GoodsInfoDBManager into
 * orderList, filtered by status into orderparseList, and that list is handed to the inner
 * OrderAdapter. initRecentTenOrders takes the last ten orders, and initOrderList looks orders up
 * by the order and reference numbers held in SearchActivity. Both then call getSuccessOrders or
 * getFailureOrders, which record the mode in isShowSuccess. The adapter holds orderparseList by
 * reference, so the filters empty and refill that same instance before notifying, and a tapped row
 * is passed to SearchActivity.initGido.
 */
package com.dalvonor.kuaishua.menu.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.tools.KuaishuaTools;

import java.util.ArrayList;
import java.util.List;

public class OrderListView implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView lv_order_list;
	OrderAdapter adapter;
	String loginPermission;
	GoodsInfoDataObject object;
	/**
	 * Replaced by the list the database returns on each load, so it is only read after a load.
	 */
	private List<GoodsInfoDataObject> orderList = new ArrayList<GoodsInfoDataObject>();
	/**
	 * The one instance the adapter displays; the filters mutate it in place rather than replacing
	 * it.
	 */
	private List<GoodsInfoDataObject> orderparseList = new ArrayList<GoodsInfoDataObject>();
	 private SharedPreferences preferences;
	  private boolean isShowSuccess=true;

	private SearchActivity searchActivity;
	private View orderListView;
	private Context mContext;

	public OrderListView(Context context, View _view,
			SearchActivity _searchActivity) {

		searchActivity = _searchActivity;
		mContext = context;
		orderListView = _view;

		initVars();
		initView();
		initListener();
	}

	public void initVars() {

	}

	private void initView() {
		lv_order_list = (ListView) orderListView
				.findViewById(R.id.lv_order_list);
		preferences = IApplication.getSharePreferences();
		loginPermission=preferences.getString("permission", "");
		adapter = new OrderAdapter(searchActivity);
		lv_order_list.setAdapter(adapter);
		lv_order_list.setOnItemClickListener(this);
		
	}

	private void initListener() {

	}
/**
 * Loads the ten most recent orders.
 *
 * @param isSuccess true: show successful orders, false: show failed orders
 */
	public void initRecentTenOrders(boolean isSuccess) {
		orderList.clear();
		// The cleared list is swapped for the database result, and the filter below then reads the
		// new one.
		orderList = GoodsInfoDBManager.getLastNotDDPGoodsInfo(10);
		if(isSuccess==true){
			getSuccessOrders();
		}
		else{
			 getFailureOrders() ;
		}
		 adapter.setListData(orderparseList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		KuaishuaTools.printLog("postion=" + position);
		// Reads from the adapter's current data, the filtered list, so the position matches the
		// row shown.
		object = adapter.getListData().get(position);
		if (object == null) {
			KuaishuaTools.printLog("object null");
		} else {
			KuaishuaTools.printLog("not null");
		}

		// The object is passed on even when null; the null check above only logs.
		searchActivity.initGido(object);
	}

	private final class ViewHolder {
		TextView text_order_type;
		TextView text_order_time;
		TextView text_price;
		TextView text_card_last_four_num;
		ImageView img_order_state;
		/**
		 * Original price size in pixels, captured once at inflate so that recycled rows can
		 * restore it.
		 */
		float defaultPriceSize;

	}

	private class OrderAdapter extends BaseAdapter {

		private List<GoodsInfoDataObject> mData = null;
		private LayoutInflater mInflater;
		/**
		 * A single holder field that is reassigned on every getView call.
		 */
		ViewHolder holder = null;

		public OrderAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mData = new ArrayList<GoodsInfoDataObject>();
		}

		public void setListData(List<GoodsInfoDataObject> list) {
			mData = list;
		}

		public List<GoodsInfoDataObject> getListData() {
			return mData;
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_item, null);
				holder.text_order_type = (TextView) convertView
						.findViewById(R.id.text_order_type);
				holder.text_order_time = (TextView) convertView
						.findViewById(R.id.text_order_time);
				holder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				holder.text_price.getPaint().setFakeBoldText(true);
				// getTextSize returns pixels, which is why the restore call below uses
				// COMPLEX_UNIT_PX.
				holder.defaultPriceSize = holder.text_price.getTextSize();
				holder.text_card_last_four_num = (TextView) convertView
						.findViewById(R.id.text_card_last_four_num);
				holder.img_order_state = (ImageView) convertView
						.findViewById(R.id.img_order_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GoodsInfoDataObject g = mData.get(position);
			holder.text_order_time
					.setText(KuaishuaTools.parseTime(g.getTime()));
			// An amount such as "1234567.89" (10 characters) drops to 14sp, while "123.45" keeps
			// the original size.
			if (g.getTotal_amount().length() > 9)
				holder.text_price.setTextSize(14);
			else
				holder.text_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPriceSize);
			holder.text_price.setText("￥" + g.getTotal_amount());
			String cardNum = g.getCard_number();
			String transaction_type=g.getTransaction_type();
			
			// "00200" maps to title_pay2, "00210" to next_revocation, and any other non-empty type
			// to title_returns2; an empty type leaves the row's previous label.
			if(!TextUtils.isEmpty(transaction_type)){
				if(transaction_type.equals("00200"))
				holder.text_order_type.setText(R.string.title_pay2);
				else if(transaction_type.equals("00210"))
				holder.text_order_type.setText(R.string.next_revocation);
				else
			    holder.text_order_type.setText(R.string.title_returns2);
			}
			if (!TextUtils.isEmpty(cardNum)) {
				// Shows the last four characters, e.g. "1234567890123456" becomes "3456".
				holder.text_card_last_four_num.setText(cardNum.substring(cardNum.length()-4,cardNum.length()));
			}
			if (!TextUtils.isEmpty(g.getOrder_status())) {
				// Status "02" shows the success icon, and a revocation status of "1" then replaces
				// the type label with title_pay_success; any other non-empty status shows the
				// failure icon.
				if (g.getOrder_status().equals("02")){
					holder.img_order_state.setImageResource(R.drawable.icon_success);
					if(g.getRevocation_status().equals("1"))
						holder.text_order_type.setText(R.string.title_pay_success);
					}
				else
					holder.img_order_state.setImageResource(R.drawable.icon_failure);

			}

			return convertView;
		}

	}
/**
 * Shows the successful orders (status "02"), leaving out transaction type "00600".
 */
	public void getSuccessOrders(){
		isShowSuccess=true;
		 // Removing the list from itself empties it in place, keeping the instance the adapter
		 // already holds.
		 orderparseList.removeAll(orderparseList);
		for(GoodsInfoDataObject income_u:orderList){
			// Only status "02" passes here, so a "03" order appears only in the failure view.
			if(income_u.getOrder_status().equals("02")){
				if(!income_u.getTransaction_type().equals("00600"))
					orderparseList.add(income_u);
			}
		}
		adapter.setListData(orderparseList);
		adapter.notifyDataSetChanged();
	}
/**
 * Shows the failed orders (status "03"), leaving out transaction type "00600".
 */
	public void getFailureOrders(){
		isShowSuccess=false;
		 orderparseList.removeAll(orderparseList);
		for(GoodsInfoDataObject income_u:orderList){
			// Mirrors getSuccessOrders but keeps status "03" instead of "02".
			if(income_u.getOrder_status().equals("03")){
				if(!income_u.getTransaction_type().equals("00600"))
					 orderparseList.add(income_u);
			}
		}
		 adapter.setListData(orderparseList);
		 adapter.notifyDataSetChanged();
	}
	/**
	 * Looks up orders by the order and/or reference number entered in the search screen.
	 *
	 * @param isSuccess true: show successful orders, false: show failed orders
	 */
	public void initOrderList(boolean isSuccess) {
		// If both search strings are empty, no branch below assigns, so this emptied list stays
		// and nothing is shown.
		orderList.removeAll(orderList);
		String str_order_id = searchActivity.str_order_id;
		String str_reference_id = searchActivity.str_reference_id;
		// Both numbers use the combined lookup, otherwise whichever one is present is used, and
		// the reference lookup is passed false.
		if (!TextUtils.isEmpty(str_order_id)
				&& !TextUtils.isEmpty(str_reference_id)) {
			orderList = GoodsInfoDBManager
					.getGoodsInfoByReferenceNumberAndOrderNumber(
							str_reference_id, str_order_id);
		} else if (!TextUtils.isEmpty(str_order_id)) {
			orderList = GoodsInfoDBManager
					.getGoodsInfoByOrderNumber(str_order_id);
		} else if (!TextUtils.isEmpty(str_reference_id)) {
			orderList = GoodsInfoDBManager
							.getGoodsInfoByReferenceNumber(str_reference_id,false);
		}
		if(isSuccess==true){
			getSuccessOrders();
		}
		else{
			 getFailureOrders() ;
		}
		adapter.setListData(orderparseList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tells which filter, success or failure, was applied last.
	 */
	public boolean isShowSuccess() {
		return isShowSuccess;
	}

	public void setIsShowScuccess(boolean isShowScuccess) {
		this.isShowSuccess = isShowScuccess;
	}
	
}
