package com.peltaro.assistbox.util;

import android.content.Context;

/**
 * The Device detail util
 *
 */
public class DeviceDetailUtil {
    /**
     * Create a device detail record
     * @param deviceId The device id
     * @param deviceIpAddress The device IP address
     * @return true if successful, otherwise false
     */
    public static boolean createDeviceDetail(Context context, Integer deviceId, String deviceIpAddress) {
        // Not implemented yet; always reports failure
        return false;
    }
}
