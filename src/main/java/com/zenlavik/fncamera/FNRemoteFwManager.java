package com.zenlavik.fncamera;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.zenlavik.util.ServerAutoCheck;

import java.util.HashMap;

/**
 * Manage the Firmware Version
 */
public class FNRemoteFwManager {
	
	public static FNRemoteFwManager instance;
	
	/**
	 * Get a instance of this class.
	 * @return An instance of {@link FNRemoteFwManager}
	 */
	public static FNRemoteFwManager getInstance()
	{
		synchronized (FNRemoteFwManager.class) {
			if(instance==null)
			{
				instance = new FNRemoteFwManager();
			}
		}
		return instance;
	}
	
	/**
	 * Check the firmware update information.<br>
	 * This method must not be called on the main thread.
	 * @param modelName the model name
	 * @param currentFwVer the current firmware version
	 * @param mode mode
	 * @param menu menu
	 * @return the firmware information, or null if there is none.
	 */
	public HashMap<String, Object> getFwUpdateInfo(String modelName, String currentFwVer, String mode, String menu)
	{
		// Throws on the main thread before any network work starts.
		if(Looper.getMainLooper()==Looper.myLooper())
		{
			throw new NetworkOnMainThreadException();
		}
		HashMap<String, Object> results = new HashMap<String, Object>();
		boolean hasMoreVersion = ServerAutoCheck.queryFirmware(modelName, currentFwVer, mode, menu, results);
		if(!hasMoreVersion)
		{
			// Returns null, not an empty map, when queryFirmware reports no newer version.
			results = null;
		}
		return results;
	}
}
