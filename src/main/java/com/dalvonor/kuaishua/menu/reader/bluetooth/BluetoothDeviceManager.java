/*
 * Drives one Bluetooth card reader: enabling the adapter, scanning, connecting a controller, and
 * running swipe, PIN, parameter, firmware and print commands. init must run first, since it
 * fetches the adapter and registers the scan receiver. Scan results collect in a list until
 * discovery finishes, when the stored done message is broadcast. Connecting and each reader
 * command run on a new worker thread and report through a package-only broadcast. The volatile
 * mController is shared between those threads; it is set only after a successful connect and
 * cleared before disconnecting.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.dalvonor.kuaishua.receiver.FwUpgradeReceiver;
import com.dalvonor.kuaishua.tools.LogCat;
import com.newland.mtype.DeviceType;
import com.newland.mtype.ME3xController;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙刷卡器(IV型 ME30 / V型 ME31)：搜索、连接、刷卡、密码、参数、固件升级和打印。
 * 结果以 CardInfoReceiver / FwUpgradeReceiver 广播发出，耗时操作都在工作线程中进行。
 */
public class BluetoothDeviceManager {

    private static final String LOG_TAG = BluetoothDeviceManager.class.getSimpleName();
    /**
     * Prefix of magnetic-card results and of every error result from startSwipe.
     */
    private static final String MAGNETIC = "Newland_IV_MAGNETIC:";

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private List<BluetoothDeviceContext> mDiscoveredDevices = new ArrayList<BluetoothDeviceContext>();
    // 搜索结束时发出的消息，为 null 表示本管理器没有在搜索
    private String mScanDoneMsg = null;
    private String mAddress = null;
    /**
     * Volatile because worker threads read it while connect and disconnect, on other threads,
     * replace it.
     */
    private volatile BTController mController = null;
    /**
     * Kept so startSwipe can refuse to start a second swipe while one is still running.
     */
    private Thread mSwipeThread = null;
    private ProgressDialog mProgressDialog = null;

    public BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores discovery broadcasts while this manager is not scanning, such as those after
            // cancelDiscovery or from a scan started elsewhere.
            if (mScanDoneMsg == null)
                return;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                // An address already in the list is skipped, so each device appears once per scan.
                for (BluetoothDeviceContext d : mDiscoveredDevices) {
                    if (d.address.equals(device.getAddress()))
                        return;
                }
                // A device with no reported name is listed under its address.
                mDiscoveredDevices.add(new BluetoothDeviceContext(name != null ? name : device.getAddress(),
                        device.getAddress()));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                String msg = mScanDoneMsg;
                // Because the message is cleared before sending, a repeated finished event sends
                // nothing.
                mScanDoneMsg = null;
                showProgress(false, "");
                sendBroadcast(CardInfoReceiver.Action, msg);
            }
        }
    };

    public BluetoothDeviceManager(Context context) {
        mContext = context;
    }

    /**
     * 打开蓝牙并注册搜索广播(由使用者在退出时注销)
     */
    public void init() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable only asks the adapter to turn on, so a scan started right after may still fail
        // and report at once.
        if (mAdapter != null && !mAdapter.isEnabled())
            mAdapter.enable();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(discoveryReciever, filter);
    }

    /**
     * 搜索设备，结束时发出 doneMsg
     */
    public void scanDevice(String doneMsg) {
        // A new list for each scan leaves lists already returned by getDiscoveredDevices
        // unchanged.
        mDiscoveredDevices = new ArrayList<BluetoothDeviceContext>();
        mScanDoneMsg = doneMsg;
        // A discovery already running is reused; if there is no adapter or discovery cannot start,
        // the done message is sent at once with an empty list.
        if (mAdapter != null && (mAdapter.isDiscovering() || mAdapter.startDiscovery())) {
            showProgress(true, "正在搜索蓝牙设备...");
        } else {
            mScanDoneMsg = null;
            sendBroadcast(CardInfoReceiver.Action, doneMsg);
        }
    }

    public List<BluetoothDeviceContext> getDiscoveredDevices() {
        // Returns the live list, which the receiver keeps adding to until the scan ends.
        return mDiscoveredDevices;
    }

    public void cancelDiscovery() {
        // Cleared first because cancelling also ends discovery with a finished broadcast, and that
        // broadcast must not send the done message.
        mScanDoneMsg = null;
        if (mAdapter != null)
            mAdapter.cancelDiscovery();
    }

    /**
     * 连接所选设备，结果为 DEVICE_CONNECT_SUCCESS 或 DEVICE_CONNECT_FAILED
     */
    public void initController(String[] addresses) {
        // Only the first address is used; an empty array throws ArrayIndexOutOfBoundsException.
        mAddress = addresses[0];
        // A failed first connect reports DEVICE_CONNECT_FAILED, while connectDevice reports
        // CONNECT_FAILED for the address kept in mAddress.
        connect(CardInfoReceiver.DEVICE_CONNECT_FAILED);
    }

    /**
     * 重新连接上次的设备，结果为 DEVICE_CONNECT_SUCCESS 或 CONNECT_FAILED
     */
    public void connectDevice() {
        connect(CardInfoReceiver.CONNECT_FAILED);
    }

    private void connect(final String failedMsg) {
        cancelDiscovery();
        // Any scan is stopped, and the old controller is dropped and disconnected, before the
        // worker thread starts.
        disconnectController();
        new Thread() {
            @Override
            public void run() {
                try {
                    BTController controller = new ME3xController(mAddress);
                    controller.connect();
                    // Published only after connect returns, so isControllerAlive stays false while
                    // connecting and after a failure.
                    mController = controller;
                    sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_CONNECT_SUCCESS);
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_connect()", "" + e.getMessage());
                    sendBroadcast(CardInfoReceiver.Action, failedMsg);
                }
            }
        }.start();
    }

    public boolean isControllerAlive() {
        // True from a successful connect until disconnect or the next connect attempt, which
        // clears it first.
        return mController != null;
    }

    public void disconnect() {
        // Also drops any pending scan message, so a later finished event stays silent.
        mScanDoneMsg = null;
        disconnectController();
    }

    private void disconnectController() {
        BTController controller = mController;
        // The field is cleared before disConnect, so other threads stop using this controller and
        // the interrupted-swipe check sees null.
        mController = null;
        if (controller != null)
            controller.disConnect();
    }

    /**
     * 取消刷卡器正在等待的刷卡或密码输入
     */
    public void reset() {
        // Does nothing when no reader is connected.
        if (mController != null)
            mController.reset();
    }

    public DeviceType getPid() {
        // These getters return null when no reader is connected.
        return mController == null ? null : mController.getDeviceInfo().getDeviceType();
    }

    public String getFWVersion() {
        return mController == null ? null : mController.getDeviceInfo().getFirmwareVer();
    }

    public String getParamStr(int tag) {
        return mController == null ? null : mController.getParamStr(tag);
    }

    /**
     * 载入银联公钥标识(RID)，完成后置 BT_SWIPER_PARAM_INIT_FINISHED
     */
    public void addPublicKey() {
        setParam(0xff5f59, "A000000333");
    }

    /**
     * 载入银联 AID 列表(借记、贷记、准贷记)，完成后置 BT_SWIPER_PARAM_INIT_FINISHED
     */
    public void addAid() {
        setParam(0xff5f50, "A000000333010101,A000000333010102,A000000333010103");
    }

    private void setParam(final int tag, final String value) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // There is no null check here: with no controller, the NullPointerException is
                    // caught and logged like any other failure.
                    mController.setParamStr(tag, value);
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_setParam()", "" + e.getMessage());
                } finally {
                    // Set in finally, so the flag means the attempt has ended, not that the
                    // parameter was stored.
                    GlobalConfig.BT_SWIPER_PARAM_INIT_FINISHED = true;
                }
            }
        }.start();
    }

    /**
     * 刷卡或插卡：磁条卡发出 Newland_IV_MAGNETIC:密文磁道:ksn，IC 卡在刷卡器上输入密码后发出
     * Newland_IV_IC:卡号:输入方式:卡序号:55域:读取能力:条件码:ksn:密码:密文磁道:有效期；
     * 出错时第一个字段为 noinit / timeout / badswipe / interrupted / error
     */
    public void startSwipe() {
        // A call made while an earlier swipe is still running is ignored and sends nothing.
        if (mSwipeThread != null && mSwipeThread.isAlive())
            return;
        mSwipeThread = new Thread() {
            @Override
            public void run() {
                // Read once, so a disconnect during the swipe cannot swap the controller partway
                // through the run.
                BTController controller = mController;
                String msg;
                try {
                    if (controller == null) {
                        msg = MAGNETIC + "noinit:";
                    } else {
                        // Waits up to 30 seconds; a null result is reported as timeout, and a
                        // result with no encrypted track as badswipe.
                        SwipResult result = controller.swipCard("请刷卡或插卡", 30, TimeUnit.SECONDS);
                        if (result == null) {
                            msg = MAGNETIC + "timeout:";
                        } else if (result.getEncTrack() == null) {
                            msg = MAGNETIC + "badswipe:";
                        } else if (!result.isIcCard()) {
                            // A magnetic card gives, for example, Newland_IV_MAGNETIC:<encrypted
                            // track>:<ksn>; its PIN is entered separately through pinInput.
                            msg = MAGNETIC + result.getEncTrack() + ":" + result.getKsn();
                        } else {
                            // For an IC card the PIN is entered on this same thread, so one
                            // broadcast carries both the card fields and the PIN block.
                            PinInputEvent pin = controller.startPininput(AccountInputType.USE_ACCOUNT,
                                    result.getAccount(), 0, false, null, 60);
                            msg = "Newland_IV_IC:" + result.getAccount() + ":05:" + result.getIcSerialNo() + ":"
                                    + result.getIcData() + ":5:0:" + result.getKsn() + ":"
                                    + hex(pin.getEncrypPin()) + ":" + result.getEncTrack() + ":"
                                    + result.getValidDate();
                        }
                    }
                } catch (InterruptedException e) {
                    // reset() 取消的刷卡不再提示
                    if (mController != null)
                        return;
                    // Reached only when disconnect cleared the controller while the swipe was
                    // waiting.
                    msg = MAGNETIC + "interrupted:";
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_startSwipe()", "" + e.getMessage());
                    // Any other failure from the reader library is logged and reported as error.
                    msg = MAGNETIC + "error:";
                }
                // Each path except a reset-cancelled swipe ends in exactly one result broadcast.
                sendBroadcast(CardInfoReceiver.Action, msg);
            }
        };
        mSwipeThread.start();
    }

    /**
     * 磁条卡刷卡后在刷卡器上输入密码，发出 Newland_IV_PASS_MAGNETIC:密码:ksn
     */
    public void pinInput(final String account) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // mController is used without a check; a missing reader ends in the caught
                    // exception and a SwipeInfo message with the flag_connect_no string.
                    PinInputEvent pin = mController.startPininput(AccountInputType.USE_ACCOUNT, account, 0, false,
                            null, 60);
                    // Success gives Newland_IV_PASS_MAGNETIC:<PIN block in spaced hex>:<ksn>.
                    sendBroadcast(CardInfoReceiver.Action,
                            "Newland_IV_PASS_MAGNETIC:" + hex(pin.getEncrypPin()) + ":" + pin.getKsn());
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_pinInput()", "" + e.getMessage());
                    sendBroadcast(CardInfoReceiver.Action,
                            "SwipeInfo:" + mContext.getString(R.string.flag_connect_no));
                }
            }
        }.start();
    }

    /**
     * 用下载的固件文件升级刷卡器，结果以 FwUpgradeReceiver 发出
     */
    public void upgradeFirmware(final String nldPath) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the reader finishes or fails the update.
                    mController.updateFirmware(nldPath);
                    sendBroadcast(FwUpgradeReceiver.Action, FwUpgradeReceiver.UPGRADE_SUCCESSFUL);
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_upgradeFirmware()", "" + e.getMessage());
                    sendBroadcast(FwUpgradeReceiver.Action, FwUpgradeReceiver.UPGRADE_FAILED);
                }
            }
        }.start();
    }

    public PrinterStatus getPrinterStatus() {
        return mController == null ? null : mController.getPrinterStatus();
    }

    /**
     * 打印签购单，结果为 DEVICE_PRINT_SUCCESS 或 DEVICE_PRINT_FAILED
     */
    public void printBitMap(final int rotate, final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                try {
                    mController.printBitMap(rotate, bitmap);
                    sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_PRINT_SUCCESS);
                } catch (Exception e) {
                    LogCat.e(LOG_TAG + "_printBitMap()", "" + e.getMessage());
                    sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.DEVICE_PRINT_FAILED);
                }
            }
        }.start();
    }

    public void showProgress(boolean show, String msg) {
        if (show) {
            // One dialog is created on first use and reused; hiding before any show does nothing.
            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    // 密码块显示为以空格分隔的十六进制字节，如 "00 00 00 00 00 00 00 00"(未输入密码)
    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02X prints a negative byte as its unsigned value, so -1 becomes FF; {0x12, (byte)
            // 0xAB} gives "12 AB", and an empty array gives an empty string.
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private void sendBroadcast(String action, String msg) {
        Intent intent = new Intent(action);
        // Limiting the intent to this app's package keeps card-data broadcasts from reaching other
        // apps' receivers.
        intent.setPackage(mContext.getPackageName());
        // Every result string travels in the extra named msg.
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }
}
