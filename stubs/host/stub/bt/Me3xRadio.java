package stub.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Test-side part of the stand-in for the ME30/ME31 Bluetooth reader (the reader itself is
 * com.newland.mtype.ME3xController): its radio, as a Robolectric shadow of BluetoothAdapter, to be
 * named in @Config(shadows = Me3xRadio.class). A discovery the app starts finds the reader at
 * stub.bt.address, named stub.bt.name (default: the model, stub.bt.pid, default ME31), unless
 * stub.bt.on is "false" or no address is set; then the discovery ends. Its nested Device shadow
 * (named in @Config too) gives each RFCOMM socket asked for a new socket, as Android does:
 * Robolectric's own hands out one socket to every call in a test, and once it was closed (a disconnect)
 * every later connection failed with "socket closed".
 */
@Implements(BluetoothAdapter.class)
public class Me3xRadio extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context app = RuntimeEnvironment.getApplication();
                String address = System.getProperty("stub.bt.address");
                if (address != null && !"false".equals(System.getProperty("stub.bt.on"))) {
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                            .putExtra(BluetoothDevice.EXTRA_NAME,
                                    System.getProperty("stub.bt.name", System.getProperty("stub.bt.pid", "ME31"))));
                }
                cancelDiscovery();
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
        });
        return true;
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return Shadow.newInstanceOf(BluetoothSocket.class);
        }
    }
}
