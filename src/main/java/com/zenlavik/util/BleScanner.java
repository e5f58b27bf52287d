/*
 * Scans for BLE devices and tells the listener each time a new device turns up, passing every
 * device found so far in the current round. restartScan stops any earlier scan, empties the found
 * map and starts a scan whose callback records devices by address. stopScan cancels through that
 * same callback object. The found map and the callback are guarded by this object's monitor.
 */
package com.zenlavik.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Scans for BLE devices for discovery; each restart begins a new round and every new device
 * reports the round's list so far. Without a Bluetooth adapter or permission nothing is found.
 */
public class BleScanner {
    /**
     * The shared scanner, created lazily by getInstance with the application context.
     */
    public static BleScanner instance;
    public final Context context;
    public BleDiscoveryListener listener;
    /**
     * Keyed by device address and kept in discovery order; emptied at each restart.
     */
    public final LinkedHashMap<String, DeviceInfo> found = new LinkedHashMap<>();
    /**
     * Non-null only while a started scan may be running; stopScan needs this exact object to
     * cancel it.
     */
    public ScanCallback callback;

    public BleScanner(Context context) {
        this.context = context;
    }

    public static synchronized BleScanner getInstance(Context context) {
        if (instance == null) {
            instance = new BleScanner(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(BleDiscoveryListener listener) {
        this.listener = listener;
    }

    public BluetoothLeScanner getScanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Null when there is no Bluetooth service or adapter, or the adapter is off; both
        // restartScan and stopScan then skip the scanner.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    public synchronized void restartScan() {
        // Stopping first keeps at most one callback registered.
        stopScan();
        found.clear();
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                ArrayList<DeviceInfo> devices;
                synchronized (BleScanner.this) {
                    // Further results for a known address are dropped, so each device is reported
                    // once per round.
                    if (found.containsKey(address)) {
                        return;
                    }
                    // A device with no advertised name is listed under its address.
                    String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                    found.put(address, new DeviceInfo(address, name != null ? name : address));
                    devices = new ArrayList<>(found.values());
                }
                // Called outside the lock, with a copy the listener may keep.
                if (listener != null) {
                    listener.onBleDiscovery(devices);
                }
            }
        };
        try {
            scanner.startScan(callback);
        } catch (SecurityException e) {
            // Without scan permission the callback is dropped, so stopScan will not try to cancel
            // it.
            callback = null;
        }
    }

    public synchronized void stopScan() {
        BluetoothLeScanner scanner = callback == null ? null : getScanner();
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (SecurityException e) {
            }
        }
        callback = null;
    }

    public interface BleDiscoveryListener {
        void onBleDiscovery(ArrayList<DeviceInfo> devices);
    }
}
