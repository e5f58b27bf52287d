package com.zenlavik.fncamera;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A listener for discovery devices.
 */
public interface OnRemoteDiscoveryListener
{
	/**
	 * It is called by {@link FNRemoteDiscovery}, when the discovered devices have been updated.
	 * @param devices List of discovered devices
	 */
	public void onDeviceListUpdated(ArrayList<HashMap<String, String>> devices);
}
