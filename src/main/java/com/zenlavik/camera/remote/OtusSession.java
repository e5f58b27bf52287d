/*
 * Connects to a camera through an OtusControl and lets another thread take over the pending
 * connection. connect answers -7 unless RemoteCamera.isConnecting() is true. Otherwise it sets the
 * static busy flag and keeps the control in request for the whole blocking connect, so fetchResult
 * can claim it. Every non-null result passes through the trace writer.
 */
package com.zenlavik.camera.remote;

import android.content.Context;

import com.zenlavik.camera.CameraConnector;
import com.zenlavik.camera.CameraSession;
import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.util.DeviceInfo;
import com.zenlavik.util.TraceLogger;

import java.util.HashMap;

public class OtusSession extends CameraConnector {

	public static boolean busy;

	public CameraSession request;

	@Override
	public HashMap<String, Object> connect(Context context, String ip, byte[] clientIdentifier, DeviceInfo fetchThumb, boolean forceReset, int maximumRetrialCount) {
		HashMap<String, Object> errorCode;
		RequestState state = new RequestState();
		TraceLogger.TraceWriter log = TraceLogger.getInstance().createWriter("otus");
		OtusControl session = new OtusControl(context, state, log);

		if( RemoteCamera.isConnecting() == false )
		{
			errorCode = makeResult( -7 );
		}
		else
		{
			busy = true;
			request = session;
			errorCode = session.connect( ip, clientIdentifier, forceReset, maximumRetrialCount );
			// A null request means fetchResult claimed the control during connect, so its result
			// belongs to that caller and this call reports -26.
			if( request == null )
			{
				errorCode = makeResult( -26 );
			}
			else if( state.cancelled == false )
			{
				// Only a map whose errorCode equals Integer 0 keeps the control in the inherited
				// session field.
				if( errorCode.get( "errorCode" ).equals( 0 ) == true )
				{
					this.session = session;
				}
			}
			else
			{
				errorCode = null;
			}
			busy = false;
			request = null;
		}

		if( errorCode != null )
		{
			return( log.logErrorCode( errorCode ) );
		}
		else
		{
			// The request was cancelled while connecting
			session.consumeResult( maximumRetrialCount );
			return( makeResult( -2 ) );
		}
	}

	/**
	 * @return True if any instance of OtusSession is currently connecting, false otherwise.
	 */
	public static boolean isBusy()
	{
		return( busy );
	}

	@Override
	public HashMap<String, Object> fetchResult(int maximumRetrialCount)
	{
		// Copying and then clearing request lets only one caller consume the result; with nothing
		// pending the answer is -3.
		CameraSession session = request;

		if( session != null )
		{
			request = null;
			return( session.consumeResult( maximumRetrialCount ) );
		}
		return( makeResult( -3 ) );
	}
}
