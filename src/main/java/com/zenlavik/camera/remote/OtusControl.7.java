package com.zenlavik.camera.remote;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.CommandResult;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
	public String host;
	public SocketClient connection;
	public TransferManager channel1;
	public TransferManager channel2;
	public CommandExecutor transport;
	public OnRemoteCameraListener listener;
	public boolean busy = false;
	public boolean connected3 = true;

	public boolean connected = false;
	public boolean busy2 = false;
	public int firmwareVersion = 0;
	public byte sessionId;
	public byte[] recvBuffer;
	public byte[] modelBytes;
	public WaitLatch pendingRequest;
	public WaitLatch burstWait;
	public WaitLatch recordTimer;
	public TraceLogger.TraceWriter callback;
	public HashMap<String, String> settings;
	public boolean hasAudio;
	public String[] languages, photoResolutions, videoResolutions, captureModes, backVideoResolutions;
	
	@Override
	public void setOption(String mask, int timeout) {
		channel2.cancelTransfers(null, null, mask, true, false);
	}
	
	@Override
	public void handleNotification(int event) {
		// Events 34 and 59 release a waiting record timer; other events are ignored.
		if (event == 34 || event == 59) {
			WaitLatch timer = recordTimer;
			if (timer != null) {
				timer.signalSuccess();
			}
		}
	}

	public final OtusCommand sendRequest(int direction, int category, byte[] data, int sequence, int method, int timeout) {
		byte sessionId = this.sessionId;
		byte[] recvBuffer = this.recvBuffer;
		byte[] modelBytes = this.modelBytes;
		if (busy) {
			return new OtusCommand(-26, new Object[0]);
		}
		// A sessionId of -1 or a missing receive buffer or model bytes means no session is set up,
		// reported as -3 without touching the socket.
		if (sessionId == -1 || recvBuffer == null || modelBytes == null) {
			return new OtusCommand(-3, new Object[0]);
		}
		// Another request is pending: wait for it, then retry
		WaitLatch pending = this.pendingRequest;
		if (pending != null) {
			// A timeout of -1 means the 15000 ms default, here and in every wait below.
			pending.waitFor(timeout == -1 ? 15000L : timeout);
			if (!pending.isSuccess()) {
				return new OtusCommand(-3, new Object[0]);
			}
			// Retries only after the pending request latch reports success; each retry re-reads
			// the session fields, so a reconnect between attempts is picked up.
			return sendRequest(direction, category, data, sequence, method, timeout);
		}
		String metadata = String.format(Locale.ENGLISH, "%s,%s", sequence, method);

		OtusCommand request = new OtusCommand(recvBuffer, sessionId, (byte) direction, (byte) category, data, modelBytes);
		callback.logRequest(request.toString());
		CommandResult response = transport.send(connection, request, timeout == -1 ? 15000 : timeout, metadata);
		// A request that started while this one was in flight is waited for again; a non-zero
		// transport error is then treated as stale and the whole request is resent.
		WaitLatch pendingAfter = this.pendingRequest;
		if (pendingAfter != null) {
			pendingAfter.waitFor(timeout == -1 ? 15000L : timeout);
			if (!pendingAfter.isSuccess()) {
				return new OtusCommand(-3, new Object[0]);
			}
			if (response.errorCode != 0) {
				return sendRequest(direction, category, data, sequence, method, timeout);
			}
		}
		// Busy is checked again after the round trip because it can be set while the send was
		// blocking; the reply is then dropped and -26 returned.
		if (this.busy) {
			return new OtusCommand(-26, new Object[0]);
		}
		return new OtusCommand(response);
	}

	public final OtusCommand sendCommand(int command, byte[] params, int timeout, int timeout2) {
		return sendRequest(0, command, params, 1, timeout, timeout2);
	}

	public HashMap<String, Object> startRecording(int timeout) {
		byte[] params = new byte[] { 0x01 };
		OtusCommand response = sendCommand(2, params, 2, timeout);
		if (response.errorCode == 0) {
			return makeResult(statusToErrorCode(response.payload[0]));
		}
		return response.toMap();
	}

	public HashMap<String, Object> stopRecording(int timeout) {
		byte[] params = new byte[] { 0x00 };
		OtusCommand response = sendCommand(2, params, 2, timeout);
		if (response.errorCode == 0) {
			int errorCode = statusToErrorCode(response.payload[0]);
			if (errorCode == 0) {
				dispatchNotification(34, null);
			}
			return makeResult(errorCode);
		}
		return response.toMap();
	}
	
	@Override
	public HashMap<String, Object> queryStorage(int timeout) {
		OtusCommand response = sendCommand(24, null, 6, timeout);
		if (response.errorCode == 0) {
			byte[]payload = response.payload;
			int errorCode = statusToErrorCode(payload[0]);
			if (errorCode == 0) {
				// Byte 0 is the status and byte 1 is skipped; the value is read from byte 2 to the
				// end of the payload.
				return makeResult(0, "param", String.valueOf(bytesToInt(payload, 2, payload.length - 2)));
			}
			return makeResult(errorCode);
		}
		return response.toMap();
	}

	@Override
	public HashMap<String, Object> fetchSetting(String path, int timeout) {
		if (path == null) {
			return makeResult(-5);
		}
		File file = new File(path);
		String dir = file.getParentFile().getName();
		// Files under the vrecord folder are sent with an empty directory name.
		if (dir.equals("/vrecord/".replace("/", ""))) {
			dir = "";
		}
		String name = file.getName();
		// The request is two fixed 64-byte fields, the directory then the file name, 128 bytes in
		// all.
		byte[] params = new byte[128];
		System.arraycopy(encodeFixed(dir, 64), 0, params, 0, 64);
		System.arraycopy(encodeFixed(name, 64), 0, params, 64, 64);
		OtusCommand response = sendCommand(71, params, 39, timeout);
		if (response.errorCode == 0) {
			return makeResult(statusToErrorCode(response.payload[0]));
		}
		return response.toMap();
	}

	public final String sendEncrypted(String param, byte[] data, int timeout) {
		return parseValue(param, data, timeout, false);
	}

	@Override
	public HashMap<String, Object> queryBattery(int timeout) {

		// A non-null burstWait means a burst capture is already running; a second one is refused
		// with -13.
		if (this.burstWait != null) {
			return makeResult(-13);
		}

		HashMap<String, Object> result = fetchValue("photo_burst", timeout);
		if (result.get("errorCode").equals(0)) {
			Object paramObject = result.get("param");
			if (paramObject != null && !paramObject.equals("off")) {
				try {
					int photoBurst = Integer.parseInt(paramObject.toString());
					if (photoBurst > 0) {
						// A positive burst count arms burstWait so the capture below blocks until
						// a later signal ends the burst.
						this.burstWait = new WaitLatch();
					}
				} catch (NumberFormatException e) {
				}
			}
		} else if (!result.get("errorCode").equals(-2)) {
			return result;
		}

		int selfTimerTime = 0;
		result = fetchValue("photo_selftimer", timeout);
		if (result.get("errorCode").equals(0)) {
			Object paramObject = result.get("param");
			if (paramObject != null && !paramObject.equals("off")) {
				byte[] data = encodeSetting("photo_selftimer", paramObject.toString());
				if (data != null) {
					// The encoded self-timer value is read as seconds and turned into ms, e.g. a
					// value of 10 adds 10000 ms to the wait.
					selfTimerTime = bytesToInt(data, 0, data.length) * 1000;
				}
			}
		} else if (!result.get("errorCode").equals(-2)) {
			return result;
		}

		OtusCommand response = sendCommand(40, null, 22, timeout);
		if (response.errorCode == 0) {
			int errorCode = statusToErrorCode(response.payload[0]);
			if (errorCode == 0) {
				while (true) {
					if (this.burstWait != null) {
						// The first wait also allows for the self-timer delay; later rounds use
						// only the plain timeout because selfTimerTime is reset to 0.
						this.burstWait.waitFor(selfTimerTime + (timeout == -1 ? 15000 : timeout));
						if (this.burstWait.isTimedOut()) {
							errorCode = -4;
							break;
						}
						// A latch that finished neither by success nor by timeout starts a fresh
						// wait round for the rest of the burst.
						if (this.burstWait.isSuccess()) {
							break;
						}
						this.burstWait = new WaitLatch();
						selfTimerTime = 0;
						continue;
					}
					break;
				}
			} else if (errorCode == -4) {
				// A -4 status is refined to -15 when the card status reads "removed".
				result = fetchValue("card_status", timeout);
				if (result.get("errorCode").equals(0) && result.get("param").equals("removed")) {
					errorCode = -15;
				}
			}
			// burstWait is cleared on every exit after the capture command so the next call is not
			// refused with -13.
			this.burstWait = null;
			return makeResult(errorCode);
		}
		this.burstWait = null;
		return response.toMap();
	}

	@Override
	public HashMap<String, Object> fetchStatus(String param, int timeout) {
		if (param == null) {
			return makeResult(-5);
		}
		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryFirmware(int timeout) {
		return makeResult(-2);
	}

	@Override
	public HashMap<String, Object> queryTime(int timeout) {
		// Sent only when firmwareVersion is 106 or higher; older firmware gets -2.
		if (firmwareVersion >= 106) {
			OtusCommand response = sendCommand(105, null, 63, timeout);
			if (response.errorCode == 0) {
				return makeResult(statusToErrorCode(response.payload[0]));
			}
			return response.toMap();
		}
		return makeResult(-2);
	}

	@Override
	public HashMap<String, Object> queryZoom(int timeout) {
		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryResolution(int timeout) {

		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryExposure(int timeout) {

		return makeResult(0);
	}

	@Override
	public void setParam(String param, int timeout) {
	
	}
}
