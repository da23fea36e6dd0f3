package com.miviria.challenge.datas;

import android.bluetooth.BluetoothDevice;

/**
 * A watch found by a BLE scan: the device, its signal strength in dBm and the icon shown for its
 * model (0 for none).
 */
public class MWBleDevice {
    BluetoothDevice device;
    int rssi;
    int resId;

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public int getResId() {
        return resId;
    }
}
