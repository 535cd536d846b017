/*
 * Backs a Bluetooth device picker list in which each row shows a device name and a radio button,
 * and checkIndex marks the single checked row. The constructor, and setmDeviceContexts whenever
 * the list is replaced, call changeCheckIndex to preselect the device whose name matches the
 * stored "useddevicename" preference. getItem returns the device address string, not the device
 * object.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.reader.bluetooth.BluetoothDeviceContext;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<BluetoothDeviceContext> mDeviceContexts = null;
	/**
	 * -1 means no row is checked; getView compares each position against this value.
	 */
	private int checkIndex = -1;
	private boolean hasCustomerItem = false; 

	public DeviceAdapter(Context context, List<BluetoothDeviceContext> deviceContexts) {
		mContext = context;
		mDeviceContexts = deviceContexts;
		// The list must be assigned before this call, because changeCheckIndex iterates it.
		changeCheckIndex();
	}

	public int getCount() {
		return mDeviceContexts.size();
	}

	public Object getItem(int position) {
		return mDeviceContexts.get(position).address;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bluetooth_view_item, null);

			holder.devicesNameTv = (TextView) convertView.findViewById(R.id.device_name_tv);
			holder.devicesRb = (RadioButton) convertView.findViewById(R.id.device_name_rb);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			BluetoothDeviceContext deviceContext = mDeviceContexts.get(position);
			holder.devicesNameTv.setText(deviceContext.name);
			// Both branches are needed because rows are recycled, and a reused row could otherwise
			// keep a stale check.
			if(checkIndex != position)
				holder.devicesRb.setChecked(false);
			else
				holder.devicesRb.setChecked(true);

		return convertView;
	}

	public int getCheckIndex() {
		return checkIndex;
	}

	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}

	public List<BluetoothDeviceContext> getmDeviceContexts() {
		return mDeviceContexts;
	}

	public void setmDeviceContexts(List<BluetoothDeviceContext> mDeviceContexts) {
		this.mDeviceContexts = mDeviceContexts;
		// Reset first so that, if no name matches in the new list, no old index is left pointing
		// at an unrelated row.
		checkIndex=-1;
		changeCheckIndex();
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView devicesNameTv;
		RadioButton devicesRb;
	}
	
	/** Selects the device whose name was stored as the last used one. */
	 public void changeCheckIndex(){
			SharedPreferences sPreferences=IApplication.getSharePreferences();
			// With the empty default, only a device whose name is empty can match when nothing is
			// stored; the first match wins because of the break, and with no match checkIndex is
			// left unchanged.
			String useddevicename=sPreferences.getString("useddevicename", "");
			int i=0;
			for(BluetoothDeviceContext bdc:mDeviceContexts){
				if(bdc.name.equals(useddevicename)){
					setCheckIndex(i);
					break;
				}
				i++;
			}
	      
	   }
}
