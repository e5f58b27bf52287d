/*
 * Runs a DNS-SD based scan for cameras on a background thread. start2 builds the instance around a
 * DNSSDBindable, stores the listener and a cleared stopped flag, then starts a thread running a
 * ScanTask that holds the instance and the timeout. execute is the stop call: it sets stopped and
 * interrupts that thread.
 */
package com.zenlavik.camera.remote;

import android.content.Context;

import com.zenlavik.camera.CameraTask;
import com.zenlavik.camera.ScanTask;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDService;

import java.util.HashMap;

public class OtusDiscovery extends CameraTask {

	public OtusDiscoveryListener listener;
	public DNSSDService service;
	public Thread thread;
	public boolean stopped;
	public DNSSD dnssd;
	
	public OtusDiscovery(Context ctx) {
		dnssd = new DNSSDBindable(ctx);
	}

	/**
	 * The thread is already running when this returns, so the caller must keep the returned object
	 * to stop the scan later.
	 */
	public static OtusDiscovery start2(final Context ctx, int timeout, OtusDiscoveryListener listener)
	{
		OtusDiscovery o = new OtusDiscovery(ctx);
		o.stopped = false;
		o.listener = listener;
		o.thread = new Thread(new ScanTask(o,timeout));
		o.thread.start();
		return o;
	}


	@Override
	public void execute() {
		// thread is cleared after the interrupt, so calling execute again only sets stopped again.
		stopped = true;
		if(thread!=null)
		{
			thread.interrupt();
			thread = null;
		}
	}


	public interface OtusDiscoveryListener
	{
		void onOtusDiscovered(HashMap<String,String> device);
		void onOtusScanComplete();
	}

}
