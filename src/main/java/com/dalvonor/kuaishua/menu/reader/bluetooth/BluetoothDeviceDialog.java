/*
 * Shows a device-selection dialog over a list of BluetoothDeviceContext entries. It does not call
 * back directly: each button press sends a broadcast with CardInfoReceiver.Action and a "msg"
 * extra naming the action. The views are built lazily by initView, which the first show()
 * triggers. Because of this, show(String), startConnect, endConnect, setTitle and
 * getCheckDeviceName need show() to have run first, since their fields are null until then. The
 * selected row lives in the DeviceAdapter's check index, which the submit check,
 * getCheckDeviceName and putUsedDevices all read.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.reader.bluetooth.adapter.DeviceAdapter;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;

import java.util.List;

/**
 * 蓝牙设备提示框界面
 */
public class BluetoothDeviceDialog implements View.OnClickListener{

    private Context mContext = null;
    private AlertDialog deviceDialog;
    private DeviceAdapter deviceAdapter = null;
    /**
     * Set once initView has run, so the views are inflated and the listeners attached only one
     * time across repeated show() calls.
     */
    private boolean initFlag = false;

    private ListView mDeviceLv;
    private ProgressBar mConnectPb;
    /**
     * When true, the alternate layout is used and its skip tip and skip-print views are shown and
     * made clickable.
     */
    private boolean hasCustomerItem = false;
    public Button btn_dialog_submit;
    public Button btn_dialog_refresh;
    public ImageButton ibtn_dialog_close;
    private TextView dialog_title;
    private TextView skip_tip_tv;
    private TextView skip_print_tv;
    private Handler mainHandler = null;
    private List<BluetoothDeviceContext> mDeviceContexts;

    public BluetoothDeviceDialog(Context context,List<BluetoothDeviceContext> deviceContexts,boolean hasCustomerItem) {
        this.mContext = context;
        this.mDeviceContexts = deviceContexts;
        this.hasCustomerItem = hasCustomerItem;
        // The dialog is created here and not in initView, so hide() and isShowing() work before
        // the first show(). Touches outside the dialog do not dismiss it.
        deviceDialog = new AlertDialog.Builder(mContext).create();
        deviceDialog.setCanceledOnTouchOutside(false);
    }
    
    public void initView(){
        if (!initFlag) {
            View view;
            if (hasCustomerItem) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_bluetooth_skip_view, null);
            }else{
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_bluetooth_view, null);
                
            }
            deviceDialog.setContentView(view);

            dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            mDeviceLv = (ListView) view.findViewById(R.id.devices_lv);
            mConnectPb = (ProgressBar) view.findViewById(R.id.connect_pb);
            btn_dialog_submit = (Button) view.findViewById(R.id.btn_dialog_submit);
            btn_dialog_refresh = (Button) view.findViewById(R.id.btn_dialog_refresh);
            ibtn_dialog_close = (ImageButton) view.findViewById(R.id.ibtn_dialog_close);
            if (hasCustomerItem) {
                skip_tip_tv = (TextView) view.findViewById(R.id.skip_tip_tv);
                skip_print_tv = (TextView) view.findViewById(R.id.skip_print_tv);
                skip_tip_tv.setVisibility(View.VISIBLE);
                skip_print_tv.setVisibility(View.VISIBLE);
                skip_print_tv.setOnClickListener(this);
            }

            deviceAdapter = new DeviceAdapter(mContext, mDeviceContexts);
            mDeviceLv.setAdapter(deviceAdapter);

            btn_dialog_submit.setOnClickListener(this);
            btn_dialog_refresh.setOnClickListener(this);
            ibtn_dialog_close.setOnClickListener(this);
            

            mDeviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View contentView, int position,
                        long id) {
                    // Tapping a row stores its position as the adapter's check index and redraws
                    // the list, so the chosen device moves to that row.
                    deviceAdapter.setCheckIndex(position);
                    deviceAdapter.notifyDataSetChanged();
                }
            });
            mDeviceLv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            mDeviceLv.setSelection(deviceAdapter.getCheckIndex());
            
            initFlag = true;
        }
    }

    /**
     * 显示提示框
     */
    public void show() {
        // The dialog is shown first, then its views are built if needed. endConnect then resets
        // the dialog on every show: buttons enabled, progress bar hidden and the device-list
        // title.
        deviceDialog.show();
        initView();
        endConnect();
    }
    
    public void show(String title) {
        // Unlike show(), this does not call initView, so dialog_title must already exist from an
        // earlier show().
        dialog_title.setText(title);
        deviceDialog.show();
    }

    /**
     * 隐藏提示框
     */
    public void hide() {
        if (null != deviceDialog && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (null != deviceDialog) {
            return deviceDialog.isShowing();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ibtn_dialog_close:
            // Closing sends FlagConnectNo so receivers know no device was chosen, then dismisses
            // the dialog.
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
            hide();
            break;
        case R.id.btn_dialog_refresh:
            // Refresh only broadcasts the request; new devices reach the list later through
            // updateDevices.
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_REFRESH);
            break;
        case R.id.btn_dialog_submit:
            // The connect request goes out only when the list is non-empty and a row is checked
            // (index not -1); otherwise a toast asks the user to pick a device.
            if (!deviceAdapter.isEmpty() && deviceAdapter.getCheckIndex() != -1) {
                sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.INIT_CONTROLLER);
            }else{
                Toast.makeText(mContext, "请选择一个设备!", Toast.LENGTH_LONG).show();
            }
            break;
        // This view is only wired when hasCustomerItem is true, so this case happens only with the
        // skip layout.
        case R.id.skip_print_tv:
            sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_SKIP_PRINT);
            break;

        default:
            break;
        }
    }
    
    public String getCheckDeviceName(){
        return deviceAdapter.getItem(deviceAdapter.getCheckIndex()).toString();
    }
    

    public void startConnect() {
        // Disabling submit and refresh while connecting stops a second connect or refresh from
        // being sent until endConnect turns them back on.
        btn_dialog_submit.setEnabled(false);
        btn_dialog_refresh.setEnabled(false);
        mConnectPb.setVisibility(View.VISIBLE);
        dialog_title.setText(mContext.getString(R.string.connect_wait));
    }

    public void endConnect() {
        btn_dialog_submit.setEnabled(true);
        btn_dialog_refresh.setEnabled(true);
        mConnectPb.setVisibility(View.GONE);
        dialog_title.setText(mContext.getString(R.string.device_list));
    }
    
    public void setTitle(String title) {
        dialog_title.setText(title);
    }

    public void putUsedDevices() {
        int checkIndex = deviceAdapter.getCheckIndex();
        // The index comes from the adapter but the name from mDeviceContexts. updateDevices keeps
        // the two lists the same, so they stay in step. commit() writes the name under
        // "useddevicename" synchronously.
        IApplication.getSharePreferences().edit().putString("useddevicename", mDeviceContexts.get(checkIndex).name)
                .commit();
    }
    
    public void updateDevices(List<BluetoothDeviceContext> deviceContexts){
        // The new list is given both to the dialog and to the adapter, so indexes from the adapter
        // still resolve against mDeviceContexts.
        mDeviceContexts = deviceContexts;
        deviceAdapter.setmDeviceContexts(mDeviceContexts);
    }
    
    private void sendBroadcast(String Action,String msg){
        Intent response_intent = new Intent(Action);
        // Every action shares one broadcast action string, so receivers tell the actions apart
        // only by this "msg" extra.
        response_intent.putExtra("msg", msg);
        mContext.sendBroadcast(response_intent);
    }
}
