package com.zenlavik.util;

/**
 * A camera found over BLE. Discovery stores it under "ble:" + address, and a connect to that
 * target hands it to the connector.
 */
public class DeviceInfo {
    public String address;
    /**
     * When nothing was advertised, the scanner sets this to the address.
     */
    public String name;

    public DeviceInfo(String address, String name) {
        this.address = address;
        this.name = name;
    }
}
