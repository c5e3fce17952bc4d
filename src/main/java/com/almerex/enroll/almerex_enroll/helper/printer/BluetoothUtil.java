package com.almerex.enroll.almerex_enroll.helper.printer;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /**
     * Turns the default Bluetooth adapter on when it is off; a device without Bluetooth is left
     * alone.
     */
    public static void startBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            // enable() only starts turning the adapter on and returns before it is on.
            adapter.enable();
        }
    }
}
