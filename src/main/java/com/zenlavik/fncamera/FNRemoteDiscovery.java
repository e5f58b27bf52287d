package com.zenlavik.fncamera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zenlavik.camera.CameraTask;
import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.util.BleManager;
import com.zenlavik.util.FNWifiManager;

import discovery.remote.DeviceListNotifier;
import discovery.remote.DeviceMergeTask;
import discovery.remote.DiscoveryLoop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Use this class to discover the remote cameras.<br>
 * Register an {@link OnRemoteDiscoveryListener} to start to discover.
 */
public class FNRemoteDiscovery
{

	/** Camera device support WiFi protocol */
	public final static int CONNECTION_PROTOCOL_WIFI = 0x1;

	/** Camera device support P2P protocol */
	public final static int CONNECTION_PROTOCOL_P2P = 0x2;

	/** Camera device support Bluetooth protocol */
	public final static int CONNECTION_PROTOCOL_BLE = 0x4;
	
	/**
	 * Alias key name for the device IP address. <br>
	 * The type of its value is String.
	 */
	public final static String KEY_IP = "IP";

	/**
	 * Alias name for the device MAC address.
	 * The type of its value is String.
	 */
	public final static String KEY_MAC = "MAC";

	/**
	 * Alias name for the device UID.
	 * The type of its value is String.
	 */
	public final static String KEY_UID = "UID";

	/**
	 * Alias name for the device SSID.
	 * The type of its value is String.
	 */
	public final static String KEY_SSID = "SSID";

	/**
	 * Alias name for the device Model type.
	 * The type of its value is String.
	 */
	public final static String KEY_NAME = "NAME";

	/**
	 * Alias name for the device chip type.
	 * The type of its value is String.
	 */
	public final static String KEY_TYPE = "TYPE";

	/**
	 * Alias name for the device protocol type.
	 * The type of its value is String.
	 */
	public final static String KEY_PROTOCOL = "PROTOCOL";

	/**
	 * Key with no comment; its value type is not fixed here.
	 */
	public final static String KEY_MSG = "MSG";
	
	// chip type
	/** The chip type is OTUS */
	public final static String TYPE_OTUS = "OTUS";
	
	/** The chip type is NOVATEK */
	public final static String TYPE_NOVATEK = "NOVATEK";
	
	/** The chip type is AMBA */
	public final static String TYPE_AMBA = "AMBA";
	
	/** The chip type is AIT */
	public final static String TYPE_AIT = "AIT";
	
	/** The chip type is HISILICON */
	public final static String TYPE_HISILICON = "HISILICON";
	
	/** The chip type is ICATCH */
	public final static String TYPE_ICATCH = "ICATCH";
	
	/** The chip type is JIELI */
	public final static String TYPE_JIELI = "JIELI";

	public final static String TYPE_MULTITEK = "MULTITEK";
	
	/** The chip type is UNKNOWN */
	public final static String TYPE_UNKNOWN = "UNKNOWN";
	
	/** The protocol type is WIFI */
	public final static String PROTOCOL_WIFI = "WIFI";
	
	/** The protocol type is BLE */
	public final static String PROTOCOL_BLE = "BLE";
	
	/** The protocol type is P2P */
	public final static String PROTOCOL_P2P = "P2P";
	
	/**
	 * Also the lower bound accepted by setScanPeriod.
	 */
	public static final int DEFAULT_MIN_SCAN_PERIOD = 2000;
	
	public static FNRemoteDiscovery instance;
	
	/**
	 * All discovered devices, each device information is a map keyed by the KEY_* names.
	 */
	public final ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<String, String>> pendingDevices;
	
	public CameraTask scanner;
	public Thread scanThread;
	public List<OnRemoteDiscoveryListener> listeners;
	public FNWifiManager wifiManager;
	public HashMap<String, String> deviceIndex;
	public HashMap<String, Object> deviceInfo;

	public Handler handler;

	public int scanPeriod = DEFAULT_MIN_SCAN_PERIOD;

	public String localIp;
	public String localMac;
	public String localUid;

	public Context context;

	/**
	 * Drops every known device whose IP is absent from currentDevices and posts a snapshot to the
	 * main thread only when something was removed.
	 */
	public static void removeStaleDevices(FNRemoteDiscovery finder, ArrayList<HashMap<String,String>> currentDevices){
		boolean modified = false;

		for(int l=0; l < finder.devices.size(); l++){
			boolean stale = true;
			String ip = finder.devices.get(l).get(KEY_IP);
			for(HashMap<String, String> m : currentDevices){
				String newIp = m.get(KEY_IP);
				// A known device without an IP throws here; ip.equals needs it non-null.
				if(ip.equals(newIp)) {
					stale = false;
					break;
				}
			}
			if(stale) {
				finder.devices.remove(l);
				// Steps the index back after a removal so the element that moved into slot l is
				// checked too.
				l--;
				modified = true;
			}
		}

		if(modified){
			// The listeners get a copy, so later changes to devices do not reach them during
			// delivery.
			final ArrayList<HashMap<String, String>> snapshotDevice = new ArrayList<HashMap<String,String>>(finder.devices);
			RemoteCamera.postToMain(new DeviceListNotifier(finder, snapshotDevice));
		}
	}

	public static void notifyListeners(FNRemoteDiscovery finder, ArrayList<HashMap<String,String>> foundDevices, boolean reset){
		// Merging runs on the discovery handler thread, which orders updates one after another.
		finder.handler.post(new DeviceMergeTask(finder, reset, foundDevices));
	}

	/**
	 * Register a OnRemoteDiscoveryListener to start to discover.<br>
	 * You can use {@link #unregisterListener(OnRemoteDiscoveryListener)} to unregister.
	 * @param listener A OnRemoteDiscoveryListener implementation
	 */
	public synchronized void registerListener(final OnRemoteDiscoveryListener listener)
	{
		// Registering the same listener twice is logged and ignored; null is not rejected.
		if(listener!=null&&listeners.contains(listener))
		{
			Log.e("FNRemoteDiscovery", "This listener is registered");
			return;
		}
		int listenerCount = listeners.size();
		listeners.add(listener);
		
		// Only the first listener builds the dispatcher and starts the scan thread; later ones get
		// the current list right away.
		if(listenerCount==0&&listeners.size()!=0)
		{
			dispatcher = new OnRemoteDiscoveryListener()
			{
				@Override
				public void onDeviceListUpdated(ArrayList<HashMap<String, String>> deviceList)
				{
					// Iterates by index on the synchronized list so each get is locked.
					for(int listenerIndex = 0;listenerIndex<listeners.size();listenerIndex++)
					{
						listeners.get(listenerIndex).onDeviceListUpdated(deviceList);
					}
				}
			};

			scanThread = new Thread(new DiscoveryLoop(this));
			scanThread.start();
		}
		else if(listener!=null)
		{
		    // Locks devices so the snapshot is taken while no reset or merge changes it.
		    synchronized (devices) {

				if(devices.size()!=0)
				{
					final ArrayList<HashMap<String, String>> snapshotDevice = new ArrayList<HashMap<String,String>>(this.devices);
					RemoteCamera.postToMain(new Runnable() {
						@Override
						public void run() {
							listener.onDeviceListUpdated(snapshotDevice);
						}
					});
				}
			}
		}

	}

	public static FNRemoteDiscovery getInstance(Context ctx)
	{
		synchronized (FNRemoteDiscovery.class) {
			if(instance==null)
			{
				// Keeps the application context, so no Activity is held by the singleton.
				instance = new FNRemoteDiscovery(ctx.getApplicationContext());
			}
		}
		return instance;
	}

	public FNRemoteDiscovery(Context ctx)
	{
		this.context = ctx;
		listeners = Collections.synchronizedList(new ArrayList<OnRemoteDiscoveryListener>());
		wifiManager = FNWifiManager.getInstance(ctx);
		pendingDevices = new ArrayList<>();
		deviceInfo = new HashMap<>();
		HandlerThread worker = new HandlerThread("discovery listener");
		worker.start();
		// All merge work is queued on this worker thread.
		handler = new Handler(worker.getLooper(), null);
	}

	public final void reset() {


            // Runs under the devices lock, so a concurrent register never sees a half-cleared
            // list.
            synchronized (devices) {

            pendingDevices.clear();
            devices.clear();
            if(scanThread !=null){
                // The old scan thread is only dropped, not interrupted.
                scanThread = null;
            }
			if(scanner!=null)
			{
				scanner.execute();
				scanner = null;
			}

			// BLE is torn down only when it was enabled in protocols.
			if((protocols&CONNECTION_PROTOCOL_BLE)==CONNECTION_PROTOCOL_BLE) {
				BleManager.getInstance(context).onDestroy();
			}
        }
	}
	
	public Object getDeviceInfo(String deviceName)
	{
		return deviceInfo.get(deviceName);
	}
	
	/**
	 * Blocks the caller for timeoutMs and returns the last list delivered in that time, or an
	 * empty list.
	 */
	public ArrayList<HashMap<String,String>> scanAllDevice(int timeoutMs) {

		final ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();

		OnRemoteDiscoveryListener listener = new OnRemoteDiscoveryListener() {
			@Override
			public void onDeviceListUpdated(ArrayList<HashMap<String, String>> devices) {
				// Each update replaces the whole list, so only the latest one is kept.
				data.clear();
				data.addAll(devices);
			}
		};

		registerListener(listener);

		try {
			// An interrupt ends the wait early, and whatever list was gathered is still returned.
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		unregisterListener(listener);

		return new ArrayList<>(data);

	}

	/**
	 * Unregister a OnRemoteDiscoveryListener.<br>
	 * If there are not listener register, SDK will stop to discover.
	 * @param listener A OnRemoteDiscoveryListener implementation which is registered
	 */
	public synchronized void unregisterListener(OnRemoteDiscoveryListener listener)
	{
		int listenerCount = listeners.size();
		if(listeners.remove(listener)==false)
		{
			Log.e("FNRemoteDiscovery", "This listener is not registered");
			return;
		}
		// Discovery resets only when the last listener is removed.
		if(listenerCount!=0&&listeners.size()==0)
		{
			reset();
		}
	}
	
	public OnRemoteDiscoveryListener dispatcher;
	public int protocols = CONNECTION_PROTOCOL_WIFI|CONNECTION_PROTOCOL_P2P;
	
	/**
	 * Set the protocols of SDK used for device. {@link #CONNECTION_PROTOCOL_BLE}, {@link #CONNECTION_PROTOCOL_P2P}, {@link #CONNECTION_PROTOCOL_WIFI}.<br>
	 * It could be the combination of flags, such as CONNECTION_PROTOCOL_BLE | CONNECTION_PROTOCOL_P2P | CONNECTION_PROTOCOL_WIFI.<br>
	 * Only takes effect while no listener is registered.
	 * @param protocols Protocol flags
	 */
	public void setConnectionProtocol(int protocols)
	{
		// Ignored while any listener is registered, so the active scan keeps its protocols.
		if(listeners.size()==0)
		{
			this.protocols = protocols;
		}
	}
	
	/**
	 * Set the interval of discovery.<br>
	 * If the interval being set is less than {@link #DEFAULT_MIN_SCAN_PERIOD} (2000ms), it will have no impact.
	 * @param ms The interval in millisecond
	 */
	public void setScanPeriod(int ms)
	{
		// Values below 2000 ms are ignored, and the previous period stays.
		if(ms>=DEFAULT_MIN_SCAN_PERIOD)
		{
			this.scanPeriod =  ms;
		}
	}

	public void setOtusP2pUids(FNOtusP2pInfo... otusP2PUIDs)
	{
	}
	
	
	/**
	 * Convenience method which calls {@link #startOtusP2pServer(String[], OnOtusP2pListener)} internally.
	 * @param otusP2PUID A Otus P2P UID
	 * @param p2pListener callback for p2p result
	 */
	public void startOtusP2pServer(String otusP2PUID, OnOtusP2pListener p2pListener)
	{
		String[] otusP2PUIDs = {otusP2PUID};
		startOtusP2pServer(otusP2PUIDs, p2pListener);
	}
	
	public void startOtusP2pServer(String[] otusP2PUIDs, OnOtusP2pListener onOtusP2pListener)
	{

	}
	
	public void stopOtusP2pServer()
	{
	}
}
