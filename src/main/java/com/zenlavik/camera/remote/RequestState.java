/*
 * Per-request state: a new SocketClient and a cancelled flag that OtusSession.connect checks after
 * connecting.
 */
package com.zenlavik.camera.remote;

import com.zenlavik.util.SocketClient;

public class RequestState {

	public SocketClient sessionData = new SocketClient();
	public boolean cancelled = false;

}
