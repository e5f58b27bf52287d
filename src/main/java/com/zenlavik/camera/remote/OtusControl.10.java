package com.zenlavik.camera.remote;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.CommandResult;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNLog;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
	
	public CommandExecutor transport;
	public TransferManager channel;
	public SocketClient connection;
	public FNWifiManager wifiManager;
	public OnRemoteCameraListener listener;
	public TraceLogger.TraceWriter callback;
	public String host;
	public HashMap<String, String> settings;

	public boolean busy = false;
	public boolean connected = true;
	public String [] videoResolutions;
	public String [] backVideoResolutions;
	public String [] photoResolutions;
	public String [] languages;
	public String [] volumes;
	public byte [] recvBuffer;
	public byte sessionId;

	public String dualMode = "1s1s"; // "2s1s" makes fisheye mode 2 the full dewarp, else the half dewarp
	public int photoFisheyeMask = 0x38f;
	public boolean extendedFormat = false;
	public byte [] modelBytes;
	public WaitLatch activeWaiter;
	public boolean hasAudio = false;
	public boolean altRtmpProtocol = false;
	
	// Turns a setting name and its text value into the bytes the camera expects; null if unknown.
	public final byte[] encodeSetting(String req, String data) {
		NumberFormatException e;
		if(req.equals("mode")){
			if(data==null)
				return null;
			if(data.equals("video"))
				return new byte [] {0};				
			else if(data.equals("video_timelapse"))
				return new byte [] {1};
			else if(data.equals("photo"))
				return new byte [] {2};
			else if(data.equals("photo_selftimer"))
				return new byte [] {3};
		}
		else if(req.equals("video_fisheye_mode") || req.equals("photo_fisheye_mode")){
			if(data==null)
				return null;
			if(data.equals("single_fisheye"))
				return new byte [] {0};
			else if(data.equals("360_all"))
				return new byte [] {1};
			else if(data.equals(dualMode.equals("2s1s")?"full_dewarp":"half_dewarp"))
				return new byte [] {2};
			else if(data.equals("2in1"))
				return new byte [] {3};
			else if(data.equals("p360_half"))
				return new byte [] {4};
			else if(data.equals("p180_all"))
				return new byte [] {5};
			else if(data.equals("p180_one"))
				return new byte [] {6};
			else if(data.equals("normal"))
				return new byte [] {7};
			else if(data.equals("3in1"))
				return new byte [] {8};
			else if(data.equals("4in1"))
				return new byte [] {9};
			else if(data.equals("1r"))
				return new byte [] {10};
			else if(data.equals("1o"))
				return new byte [] {11};
			else if(data.equals("full_dewarp"))
				return new byte [] {12};
			else if(data.equals("180_front"))
				return new byte [] {13};
			else if(data.equals("180_back"))
				return new byte [] {14};
			else if(data.equals("car_mode"))
				return new byte [] {15};
		}
		else if(req.equals("video_resolution")) {
			if(data!=null) {
				// Expects "WIDTHxHEIGHT"; "1920x1080" becomes two 2-byte fields, width first. Any
				// other number of parts falls through to the unknown-setting log.
				String [] items = data.split("x");
				if(items.length==2) {
					try{
						byte [] buff = new byte[4];
						System.arraycopy(intToBytes(Integer.parseInt(items[0]), 2), 0, buff, 0, 2);
						System.arraycopy(intToBytes(Integer.parseInt(items[1]), 2), 0, buff, 2, 2);
						return buff;
					}
					catch(NumberFormatException ex) {
						e = ex;
					}
				}
			}
		}
		else if(req.equals("video_wdr") || req.equals("auto_record") || req.equals("video_motion_det") || 
				req.equals("video_cyclic") || req.equals("video_stamp") || req.equals("video_timelapse") || 
				req.equals("photo_wdr") || req.equals("button_sound")  || req.equals("sensor_rotate")  || req.equals("back_mirror")) {
			if(data==null)
				return null;
			if(data.equals("off"))
				return new byte [] {0};
			else if(data.equals("on"))
				return new byte [] {1};
		}	 
		else if(req.equals("video_audio")) {
			if(data==null)
				return null;
			if(data.equals("on"))
				return new byte [] {0};
			else if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("video_quality") || req.equals("video_delay_power_off") || 
				req.equals("sensor_sensitivity") || req.equals("photo_burst") || 
				req.equals("photo_quality") || req.equals("photo_selftimer")) {
			try {
				if(data!=null) {
					String orginal = data;
					// Named quality levels map to numbers, so "fine" sends 50 and "super fine"
					// sends 30; plain numbers pass through unchanged.
					if(req.equals("photo_quality")) {
						if(orginal.equals("normal")) {
							orginal = "70";
						}
						else if(orginal.equals("fine")) {
							orginal = "50";
						}
						else if(orginal.equals("super fine")) {
							orginal = "30";
						}
					}
					else if( req.equals("sensor_sensitivity")) {
						if(orginal.equals("off")) {
							orginal = "0";
						}
						else if(orginal.equals("level1")) {
							orginal = "1";
						}
						else if(orginal.equals("level2")) {
							orginal = "2";
						}
						else if(orginal.equals("level3")) {
							orginal = "3";
						}
						else if(orginal.equals("level4")) {
							orginal = "4";
						}						
					}
					// Values may carry a unit: "30 sec" becomes 30 and "2 min" becomes 120. Each
					// result must fit one byte, so the "min" form only holds up to a few minutes.
					if(orginal.equals("off"))
						return intToBytes(0, 1);
					else if(orginal.contains("sec"))
						return intToBytes(Integer.parseInt(orginal.replace("sec", "").replace(" ", "")), 1);
					else if(orginal.contains("min"))
						return intToBytes(Integer.parseInt(orginal.replace("min", "").replace(" ", ""))*60, 1);
					else
						return intToBytes(Integer.parseInt(orginal), 1);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}		
		else if(req.equals("video_loop_record_duration") || req.equals("auto_poweroff") || req.equals("auto_screen_poweroff")) {
			try {
				if(data!=null) {
					if(data.equals("off"))
						return intToBytes(0, 2);
					else if(data.contains("sec"))
						return intToBytes(Integer.parseInt(data.replace("sec", "").replace(" ", "")), 2);
					else if(data.contains("min"))
						return intToBytes(Integer.parseInt(data.replace("min", "").replace(" ", ""))*60, 2);
					else
						return intToBytes(Integer.parseInt(data), 2);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("video_time_lapse_interval")) {
			try {
				if(data!=null) {
					if(data.equals("off"))
						return intToBytes(0, 4);
					else if(data.contains("sec"))
						return intToBytes(Integer.parseInt(data.replace("sec", "").replace(" ", "")), 4);
					else if(data.contains("min"))
						return intToBytes(Integer.parseInt(data.replace("min", "").replace(" ", ""))*60, 4);
					else
						return intToBytes(Integer.parseInt(data), 4);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("video_ev") || req.equals("photo_ev")) {
			try {
				if(data!=null) {
					// Exposure is sent in tenths, so "-1.5" becomes -15 and "0.3" becomes 3 after
					// truncation.
					return new byte [] {(byte)(Float.parseFloat(data)*10)};
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("photo_resolution")) {
			// The byte sent is the index in the list the camera reported, so this list must keep
			// the camera's order; an unknown value falls through to null.
			if(photoResolutions!=null)
				for(int a=0;a<photoResolutions.length;a++) 
					if(photoResolutions[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		else if(req.equals("photo_stamp")) {
			if(data==null)
				return null;			
			if(data.equals("off"))
				return new byte [] {0};
			else if(data.equals("date/time"))
				return new byte [] {1};
			else if(data.equals("date"))
				return new byte [] {2};
		}
		else if(req.equals("language")) {
			if(languages!=null)
				for(int a=0;a<languages.length;a++) {
					if(languages[a].equals(data)) {
						return new byte [] {(byte)a};	
					}					
				}
		}
		else if(req.equals("camera_clock")) {
			if(data!=null) {
				try {
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					Calendar cal = Calendar.getInstance();
					cal.setTime(formater.parse(data));					
					byte [] buff = new byte[7];
					System.arraycopy(intToBytes(cal.get(Calendar.YEAR), 2), 0, buff, 0, 2);
					// Calendar months start at 0, so one is added to send January as 1.
					buff[2] = (byte)(cal.get(Calendar.MONTH)+1);
					buff[3] = (byte)cal.get(Calendar.DATE);
					buff[4] = (byte)cal.get(Calendar.HOUR_OF_DAY);
					buff[5] = (byte)cal.get(Calendar.MINUTE);
					buff[6] = (byte)cal.get(Calendar.SECOND);
					return buff;
				}
				catch (ParseException e1) {
					e1.printStackTrace();
				}
			}			
		}
		else if(req.equals("wifi_ssid") || req.equals("wifi_password")) {
			if(data!=null) {
				return encodeFixed(data, 16);
			}
		}
		else if( req.equals("wifi_station_ssid") || req.equals("wifi_station_password")) {
			if(data!=null) {
				// The extended format sends a one-byte length before the UTF-8 text; otherwise a
				// fixed 16-byte field is used.
				if(extendedFormat) {
					byte [] utf8 = encodeUtf8(data);
					byte [] buff = new byte[utf8.length+1];
					System.arraycopy(utf8, 0, buff, 1, utf8.length);
					buff[0] = (byte)utf8.length;
					return buff;
				}
				else {
					return encodeFixed(data, 16);
				}
			}
		}
		else if(req.equals("light_frequency")) {
			if(data==null)
				return null;
			if(data.equals("50Hz"))
				return new byte [] {50};
			else if(data.equals("60Hz"))
				return new byte [] {60};
		}
		else if(req.equals("rtmp_stream_id")) {
			if(data!=null) {
				return encodeFixed(data, 60);
			}
		}
		else if(req.equals("pip_style")) {
			if(data==null)
				return null;
			if(data.equals("1T1F"))
				return new byte [] {1,0,0,0};
			else if(data.equals("2T2F"))
				return new byte [] {1,0,1,0};			
		}

		else if(req.equals("rtmp_stream_id_youtube"))
		{
			if (data!= null){
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				// The alt protocol gives a two-byte length so keys over 255 bytes fit; the older
				// form stores the length in one byte, which wraps for longer keys. The first byte
				// picks the service: 1 for this one, 3 for facebook and 2 for easylive.
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 1;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 1;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_stream_id_facebook"))
		{
			if (data!= null){
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 3;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 3;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_stream_id_easylive"))
		{
			if (data!= null)
			{
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 2;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 2;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_enable"))
		{
			if(data==null)
				return null;
			// Only "off" is encoded; any other value falls through to the unknown log and returns
			// null.
			if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("wifi_mode"))
		{
			if(data==null)
				return null;
			if(data.equals("ap"))
				return new byte [] {1};
			else if(data.equals("station"))
				return new byte [] {2};
		}
		else if(req.equals("bonjour_discovery_name"))
		{
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+1];
				buff[0] = (byte)utf8.length;
				System.arraycopy(utf8, 0, buff, 1, utf8.length);
				return buff;
			}
		}
		else if(req.equals("p2p_enable"))
		{
			if(data==null)
				return null;
			if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("p2p_uid"))
		{
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+2];
				buff[0] = 1;
				buff[1] = (byte) utf8.length;
				System.arraycopy(utf8, 0, buff, 2, utf8.length);
				return buff;
			}
		}
		else if(req.equals("stitching_mode"))
		{
			if(data==null)
				return null;
			if(data.equals("normal"))
				return new byte [] {0};
			else if(data.equals("short"))
				return new byte [] {1};
		}
		else if (req.equals("push_notification")) {
			if (data != null) {
				// The separator is escaped because split takes a regex and a bare "|" would split
				// between every character.
				String[] PNSegments = data.split("\\|");
				if(PNSegments.length >= 3){ // expected format: {platform}|{deviceToken}|{message}|{optional json string}
					byte[] sendData, deviceToken, message, jsonString = null;
					byte platform = 0;
					String strPlatform = PNSegments[0];
					switch (strPlatform) { // {platform}: a string, can be one of ios_development, ios_product, android_google and android_baidu.
						case "ios_product":
							platform = 0;
							break;
						case "ios_development":
							platform = 1;
							break;
						case "android_google":
							platform = 2;
							break;
						case "android_baidu":
							platform = 3;
							break;
						default:
							return null;
					}

					deviceToken = encodeUtf8(PNSegments[1]); // {deviceToken}: string
					message = encodeUtf8(PNSegments[2]); // {message}: string

					boolean hasJsonString = PNSegments.length >= 4; // Check if it has json string.
					if (hasJsonString) {
						jsonString = encodeUtf8(PNSegments[3]); // {optional json string} : string
					} else {
						jsonString = new byte[0];
					}

					// Layout is platform, token length, token, message length, message, then an
					// optional json length and json. Each length takes one byte, so parts over 255
					// bytes wrap.
					sendData = new byte[deviceToken.length + message.length + 3 + (hasJsonString ? jsonString.length + 1 : 0)];
					sendData[0] = platform;
					sendData[1] = (byte)deviceToken.length;
					System.arraycopy(deviceToken, 0, sendData, 2, deviceToken.length);
					sendData[deviceToken.length + 2] = (byte)message.length;
					System.arraycopy(message, 0, sendData, deviceToken.length + 3, message.length);
					if (hasJsonString) {
						sendData[deviceToken.length + 3 + message.length] = (byte)jsonString.length;
						System.arraycopy(jsonString, 0, sendData, deviceToken.length + 4 + message.length, jsonString.length);
					}
					return sendData;
				}
			}
		}
		else if(req.equals("device_location")) {
			if(data==null)
				return null;
			if(data.equals("global"))
				return new byte [] {0};
			else if(data.equals("china"))
				return new byte [] {1};
		}
		else if(req.equals("p2p_password"))
		{
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+1];
				buff[0] = (byte) utf8.length;
				System.arraycopy(utf8, 0, buff, 1, utf8.length);
				return buff;
			}
		}
		else if(req.equals("video_fps")) {
			try {
				if(data!=null) 
					return new byte [] {(byte)Integer.parseInt(data.replaceAll(" fps", ""))};
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("back_video_resolution")) {
			if(backVideoResolutions!=null)
				for(int a=0;a<backVideoResolutions.length;a++) 
					if(backVideoResolutions[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		else if(req.equals("volume")) {
			if(volumes!=null)
				for(int a=0;a<volumes.length;a++) 
					if(volumes[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		// Reached by every unknown name and by known names whose value did not match, including
		// failed number parses.
		FNLog.c("FNOtusControl", "undefine: "+req);
		
		return null;
	}
	
	
	public class OtusCommand extends CommandResult {

		public int length;
		public byte [] systemID;
		public byte socketID;
		public byte type;
		public byte commandID;
		public byte [] payload;
		public byte [] endID;
		public byte [] bytes; 
		public byte [] tail;
		
		public OtusCommand(byte [] systemID, byte socketID, byte type, byte commandID, byte []payload, byte [] endID) {
			super(0, new Object[0]);
			
			this.systemID = systemID;
			this.socketID = socketID;
			this.type = type;
			this.commandID = commandID;
			if(payload==null)
				payload = new byte [0];
			this.payload = payload;
			this.endID = endID;
			
			// frame length without the two length bytes themselves
			length = payload.length+11;
			
			bytes = new byte [length+2];
			
			// Two length bytes lead the frame; for a 5-byte payload, length is 16 and bytes holds
			// 18.
			byte [] buff = intToBytes(length, 2);
			
			System.arraycopy(buff, 0, bytes, 0, buff.length);
			System.arraycopy(systemID, 0, bytes, 2, systemID.length);
			bytes[6] = socketID;
			bytes[7] = type;
			bytes[8] = commandID;
			if(payload.length>0)
				System.arraycopy(payload, 0, bytes, 9, payload.length);
			// The four end bytes fill the last four slots, so the payload ends at bytes.length-5;
			// with the 9-byte header this is why length is payload+11.
			System.arraycopy(endID, 0, bytes, bytes.length-4, endID.length);
		}

		public OtusCommand(byte [] bytes, int offset, int total){
			super(0, new Object[0]);
			
			this.bytes = new byte [total];
			System.arraycopy(bytes, offset, this.bytes, 0, total);			
			
			length = bytesToInt(this.bytes, 0, 2);
			
			// Rejects a declared length shorter than the fixed 11-byte frame or longer than the
			// bytes available, so the copies below never read past the buffer.
			if(length<11 || total-2<length) {
				throw new IllegalArgumentException("byte data can't translate to  otus command");	
			}
			else if(total-2>length) {
				// bytes after this frame are kept as the tail
				tail = new byte [total-2-length];
				System.arraycopy(bytes, offset+2+length, tail, 0, tail.length);
				
				// The frame is trimmed to its declared size so getParamBytes never returns bytes
				// from the following frame.
				this.bytes = new byte [length+2];
				System.arraycopy(bytes, offset, this.bytes, 0, this.bytes.length);
			}
			
			systemID = new byte [4];
			System.arraycopy(this.bytes, 2, systemID, 0, systemID.length);
			
			socketID = this.bytes[6];
			type = this.bytes[7];
			commandID = this.bytes[8];
			// Header and end bytes take 11 of the declared length; for a 20-byte length the
			// payload is 9 bytes.
			payload = new byte [length-11];
			if(length-11>0)
				System.arraycopy(this.bytes, 9, payload, 0, payload.length);
			endID = new byte [4];
			// length-2 equals bytes.length-4, the same position the building constructor writes
			// the end bytes to.
			System.arraycopy(this.bytes, length-2, endID, 0, endID.length);
		}
		

		public OtusCommand(CommandResult result) {
			super(result);
			// Frame fields are copied only from a successful OtusCommand; otherwise they stay
			// unset and toString falls back to the base text.
			if(result.errorCode==0 && result instanceof OtusCommand) {
				OtusCommand cmd = (OtusCommand)result;
				bytes = cmd.bytes;
				systemID = cmd.systemID;
				socketID = cmd.socketID;
				type = cmd.type;
				commandID = cmd.commandID;
				payload = cmd.payload;
				endID = cmd.endID;
				length = cmd.length;
			}
		}

		public OtusCommand(int errorCode, Object ... params) {
			super(errorCode, params);
		}


		@Override
		public byte[] getParamBytes() {
			return bytes;
		}
		
		@Override
		public String toString() {
			// bytes is null only for error results made from an error code, which print through
			// the base class.
			if(bytes!=null) {
				return new StringBuilder("length: ")
				.append(length)
				.append(", systemID: ")
				.append(decodeUtf8(systemID, 0, systemID.length))
				.append(", socketID: ")
				.append(0xff&socketID)
				.append(", type: ")
				.append(0xff&type)
				.append(", commandID: ")
				.append(0xff&commandID)
				.append(", endID: ")
				.append(decodeUtf8(endID, 0, endID.length))
				.append(", sourceByte: ")
				.append(Arrays.toString(bytes))
				.toString();
			}
			return super.toString();
		}
	}
}
