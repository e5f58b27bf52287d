package com.zenlavik.camera.remote;

import static app.util.TextHelper.appendBuilderEntry;
import static app.util.TextHelper.appendBuilderValue;
import static app.util.TextHelper.newBuilderWith;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.TransferManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import java.util.HashMap;

public class OtusControl extends CameraSession implements TransferManager.Listener, SocketClient.Callback
{
	public boolean extendedFormat = false;
	public boolean rtmpEnabled = false;
	public boolean hasLed = false;
	/**
	 * This is a bit set read by the "mode" option. Bit 0 offers mode 0 and bit 1 offers mode 2.
	 */
	public int featureFlags = 3;

	/**
	 * This is a bit mask over fisheye indices 0 to 15 for video_fisheye_mode.
	 */
	public int firstLimit = 911;
	/**
	 * This is the same kind of mask, used for photo_fisheye_mode.
	 */
	public int photoFisheyeMask = 911;

	public String[] backVideoResolutions;
	public String[] photoResolutions;
	public String[] videoResolutions;
	public String[] languages;
	public String[] captureModes;

	public byte sessionId;
	public TraceLogger.TraceWriter callback;
	public boolean pipEnabled = false;
	public String[] modes;
	public String[] volumes;

	// Describes the values a setting accepts and whether it can be read or written.
	@Override
	public HashMap<String, Object> fetchOption(String type,int nearbyIndex)
	{
		// A null type gets the same -5 result as an unrecognised type, so callers see one code for
		// "no such setting".
		if (type==null)
			return makeResult(-5, new Object[0]);
		if (type.equals("status"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "readonly");
		}
		if (type.equals("mode"))
		{
			String ret="";
			// Bit 0 of featureFlags offers mode index 0 and bit 1 offers index 2. Index 1 is never
			// offered. With the default of 3, both 0 and 2 are listed.
			if ((this.featureFlags & 1)!=0)
				ret = appendBuilderValue(this,type,0,newBuilderWith(ret),";");
			if ((this.featureFlags & 2)!=0)
				ret = appendBuilderValue(this,type,2,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_fisheye_mode"))
		{
			// With PIP on, the current pip_style is read first. Any non-zero error from that read
			// is returned unchanged, so the caller gets the pip_style failure rather than a
			// fisheye list.
			if (this.pipEnabled)
			{
				HashMap<String, Object> hash = fetchValue("pip_style",nearbyIndex);
				if (!hash.get("errorCode").equals(0))
					return hash;
				// In the "2T2F" PIP style, "normal" is the only fisheye choice, and the firstLimit
				// mask is not consulted.
				if (hash.get("param").equals("2T2F"))
					return makeResult(0, "type", type, "param", "normal;", "permission", "settable");
			}

			String ret="";
			// Each set bit among the low 16 bits of firstLimit offers that bit's index. For
			// example, the default 911 (binary 1110001111) offers indices 0, 1, 2, 3, 7, 8 and 9.
			// Bits above 15 are ignored.
			for (int i = 0; i< 16; i++)
				if ((this.firstLimit & 1<<i)>0)
					ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// video_quality is recognised but answers -2 rather than the -5 used for unknown types.
		if (type.equals("video_quality"))
			return makeResult(-2, new Object[0]);
		if (type.equals("video_resolution"))
		{
			String ret="";
			// If videoResolutions is null, this branch does not return. The type then matches none
			// of the later checks and the method ends with -5.
			if (videoResolutions != null)
			{
				// Unlike photo_resolution, the raw resolution strings are joined here, not
				// indices. Empty entries are dropped, and each kept entry is followed by ";".
				for (int i=0;i<videoResolutions.length; i++)
					if (!videoResolutions[i].equals(""))
						ret += videoResolutions[i]+";";
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}
		if (type.equals("video_fps"))
		{
			// If captureModes is null, the request falls through to the final -5, the same as for
			// video_resolution.
			if (captureModes !=null)
			{
				String fps = "";
				for (String mode:captureModes)
					if (!mode.equals(""))
						fps += mode + ";";
				return makeResult(0, "type", type, "param", fps, "permission", "settable");
			}
		}
		if (type.equals("video_stamp"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_cyclic"))
		{
			String ret="";
			// When modes is set, its non-empty strings are listed as they stand. Otherwise a fixed
			// set of loop durations (0, 60, 180, 300) is built under the
			// video_loop_record_duration key rather than under video_cyclic.
			if (modes!=null){
				for(int i=0;i<modes.length;i++)
					if (!modes[i].equals(""))
						ret+= modes[i]+";";
			}
			else{
				StringBuilder builder = new StringBuilder();
				appendBuilderEntry(this,"video_loop_record_duration",0,builder,";");
				appendBuilderEntry(this,"video_loop_record_duration",60,builder,";");
				appendBuilderEntry(this,"video_loop_record_duration",180,builder,";");
				// Only the last call's return value is kept as ret, so the final step must be
				// appendBuilderValue on the same builder, or the result would lose the earlier
				// entries.
				ret = appendBuilderValue(this,"video_loop_record_duration",300,builder,";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_audio"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_wdr"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_ev"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			// The EV steps run from 20 down to -20 in this order, which is the order callers
			// receive them. The last step is added by appendBuilderValue, whose return value
			// becomes the result.
			appendBuilderEntry(this,type,20,builder,";");
			appendBuilderEntry(this,type,17,builder,";");
			appendBuilderEntry(this,type,13,builder,";");
			appendBuilderEntry(this,type,10,builder,";");
			appendBuilderEntry(this,type,7,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,-3,builder,";");
			appendBuilderEntry(this,type,-7,builder,";");
			appendBuilderEntry(this,type,-10,builder,";");
			appendBuilderEntry(this,type,-13,builder,";");
			appendBuilderEntry(this,type,-17,builder,";");
			ret = appendBuilderValue(this,type,-20,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_motion_det"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("sensor_sensitivity"))
		{
			String ret="";
			for (int i=0; i<5; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("auto_record"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_delay_power_off"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");

			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_timelapse"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			// The interval values are added under the video_time_lapse_interval key, not under
			// video_timelapse.
			String time_lapse_interval = "video_time_lapse_interval";
			appendBuilderEntry(this,time_lapse_interval,0,builder,";");
			appendBuilderEntry(this,time_lapse_interval,1,builder,";");
			appendBuilderEntry(this,time_lapse_interval,2,builder,";");
			appendBuilderEntry(this,time_lapse_interval,5,builder,";");
			appendBuilderEntry(this,time_lapse_interval,10,builder,";");
			appendBuilderEntry(this,time_lapse_interval,30,builder,";");
			ret = appendBuilderValue(this,time_lapse_interval,60,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("photo_fisheye_mode"))
		{
			// This mirrors video_fisheye_mode, but the bit mask comes from photoFisheyeMask.
			if (this.pipEnabled)
			{
				HashMap<String, Object> hash = fetchValue("pip_style",nearbyIndex);
				if (!hash.get("errorCode").equals(0))
					return hash;
				if (hash.get("param").equals("2T2F"))
					return makeResult(0, "type", type, "param", "normal;", "permission", "settable");
			}

			String ret="";
			// Only bits 0 to 15 are tested. With the default 911, indices 0, 1, 2, 3, 7, 8 and 9
			// are offered.
			for (int i = 0; i< 16; i++)
				if ((photoFisheyeMask & 1<<i)>0)
					ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_resolution"))
		{
			String ret="";
			// A null photoResolutions falls through to the final -5.
			if (photoResolutions != null)
			{
				// The index i is passed rather than the string. Skipping an empty entry leaves a
				// gap in the indices and does not renumber the later ones.
				for (int i=0; i<photoResolutions.length; i++)
					if (!photoResolutions[i].equals(""))
						ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}

		if (type.equals("photo_burst"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,1,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_quality"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,30,builder,";");
			appendBuilderEntry(this,type,50,builder,";");
			ret = appendBuilderValue(this,type,70,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_wdr"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_ev"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,20,builder,";");
			appendBuilderEntry(this,type,17,builder,";");
			appendBuilderEntry(this,type,13,builder,";");
			appendBuilderEntry(this,type,10,builder,";");
			appendBuilderEntry(this,type,7,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,-3,builder,";");
			appendBuilderEntry(this,type,-7,builder,";");
			appendBuilderEntry(this,type,-10,builder,";");
			appendBuilderEntry(this,type,-13,builder,";");
			appendBuilderEntry(this,type,-17,builder,";");
			ret = appendBuilderValue(this,type,-20,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_stamp"))
		{
			String ret="";
			for (int i=0; i<3; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_selftimer"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// The param for camera_clock is the expected date-time pattern, not a list of choices.
		if (type.equals("camera_clock"))
			return makeResult(0, "type", type, "param", "yyyy-MM-dd HH:mm:ss", "permission", "settable");

		// Both power-off settings share one list of timeout values.
		if (type.equals("auto_poweroff") || type.equals("auto_screen_poweroff"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,60,builder,";");
			appendBuilderEntry(this,type,180,builder,";");
			ret = appendBuilderValue(this,type,300,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("language"))
		{
			String ret="";
			// A null languages array falls through to the final -5. Empty entries are skipped by
			// index in the same way as photo resolutions.
			if (languages != null)
			{
				for (int i=0; i<languages.length; i++)
					if (!languages[i].equals(""))
						ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}

		if (type.equals("button_sound"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("sensor_rotate"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// An SSID allows 1 to 16 characters, drawn from letters, digits and "_-: ". A password
		// allows 8 to 16 characters, letters and digits only.
		if (type.equals("wifi_ssid"))
			return makeResult(0, "type", type, "param", "", "permission", "settable","limit_length","1-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: ");
		if (type.equals("wifi_password"))
			return makeResult(0, "type", type, "param", "", "permission", "settable","limit_length","8-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

		// The combined wifi setting uses "|" to separate the ssid and password parts in each of
		// param, limit_length and limit_character. The order of the parts must stay the same
		// across all three.
		if (type.equals("wifi"))
			return makeResult(0, "type", type, "param", "ssid|password", "permission", "settable","limit_length","1-16|8-16"
					,"limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: "+
					"|0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

		if (type.equals("battery_level"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");

		if (type.equals("card_status"))
		{
			String ret="";
			for(int i=0; i<5; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "readonly");
		}

		if (type.equals("camera_total") || type.equals("camera_free"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");

		if (type.equals("format"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("update_firmware"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("camera_reset"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("light_frequency"))
			return makeResult(0, "type", type, "param", "50Hz;60Hz;", "permission", "settable");

		// hasLed decides whether the station credentials can be read back ("settable") or only
		// written ("setonly").
		if (type.equals("wifi_station"))
			return makeResult(0, "type", type, "param", "ssid|password", "permission", (this.hasLed?"settable":"setonly"),
					"limit_length","1-32|8-32",
					"limit_character",(this.extendedFormat?"":" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~")+"|"+
							" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~",
					"allow_empty_password",true);

		// This follows the same extendedFormat rule as wifi_station. In extended format the
		// limit_character key is left out entirely instead of being sent as an empty string.
		if (type.equals("wifi_station_ssid"))
			if (this.extendedFormat)
				return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),"limit_length","1-32");
			else
				return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),"limit_length","1-32",
						"limit_character", " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~");
		// Together with the 8-32 length, allow_empty_password lets an empty password through as a
		// separate case.
		if (type.equals("wifi_station_password"))
			return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),
					"limit_length","8-32",
					"limit_character", " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~",
					"allow_empty_password",true);

		if (type.equals("rtmp_stream_id"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		if (type.equals("rtmp_enable"))
		{
			// Without RTMP support, rtmp_enable offers no choices and becomes write-only.
			if (this.rtmpEnabled)
				return makeResult(0, "type", type, "param", "off;on;", "permission", "settable");
			else
				return makeResult(0, "type", type, "param", "", "permission", "setonly");
		}

		if(type.equals("pip_style")){
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("rtmp_stream_id_youtube") || type.equals("rtmp_stream_id_facebook") || type.equals("rtmp_stream_id_easylive"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("rtmp_status"))
			return makeResult(0, "type", type, "param", "type|status", "permission", "readonly");
		if (type.equals("wifi_mode"))
			return makeResult(0, "type", type, "param", "ap;station;", "permission", "settable");
		if (type.equals("bonjour_discovery_name"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		if (type.equals("p2p_enable") || type.equals("back_mirror"))
			return makeResult(0, "type", type, "param", "off;on;", "permission", "settable");
		if (type.equals("p2p_uid"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		if (type.equals("p2p_status"))
			return makeResult(0, "type", type, "param", "type|status", "permission", "readonly");
		if (type.equals("stitching_mode"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("rtsp_transport"))
			return makeResult(0, "type", type, "param", "tcp;udp;", "permission", "readonly");
		if (type.equals("p2p_domain_otus") || type.equals("p2p_domain_otus_china"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");
		if (type.equals("push_notification"))
			return makeResult(0, "type", type, "param", "type|phone_token|phone_uuid|baidu_userid", "permission", "settable");
		if(type.equals("device_location"))
			return makeResult(0, "type", type, "param", "global;china;", "permission", "settable");
		if(type.equals("p2p_password"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly","limit_length","1-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		if(type.equals("wifi_online_playback_enable") || type.equals("wifi_download_file_enable")
				|| type.equals("p2p_online_playback_enable") || type.equals("p2p_download_file_enable"))
			return makeResult(0, "type", type, "param", "off;on;", "permission", "readonly");
		// Both the type name and a non-null backVideoResolutions are required. If the array is
		// null, this check fails and the method returns -5.
		if (type.equals("back_video_resolution") && backVideoResolutions != null){
			String ret = "";
			for (int i=0;i<backVideoResolutions.length;i++) {
				if (!backVideoResolutions[i].equals(""))
					ret = appendBuilderValue(this, type, i, newBuilderWith(ret), ";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// The same rule applies here: a null volumes array leads to the final -5 rather than an
		// empty list.
		if (type.equals("volume") && volumes!= null) {
			String ret = "";
			for (int i=0;i<volumes.length;i++) {
				if (!volumes[i].equals(""))
					ret = appendBuilderValue(this, type, i, newBuilderWith(ret), ";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// This is reached for unknown types and for the list-backed types whose array is null.
		return makeResult(-5, new Object[0]);
	}

}
