/*
 * Holds fixed string names and integer codes for camera settings, file fields, connection states,
 * errors and notifications, as static final fields with no methods or instance state. Each field
 * is a compile-time constant, so Java copies its value into every class that reads it; after a
 * value changes here, those classes must be recompiled before they see it. The strings use
 * prefixes: KEY_ for field names, TYPE_ for setting or item names, PARAM_ for parameter values and
 * VALUE_ for enumerated values. The integers fall into ERROR_ and OTUS_P2P_ error codes and
 * NOTIFICATION_ event codes.
 */
package com.zenlavik.fncamera;

/**
 * A class contains all the fixed string and value name/id used in this library.
 */
public class FNConstants {

    /**
     * The string status stands alone among the TYPE_ names. No other field here holds it, though
     * TYPE_GPS_STATUS, TYPE_P2P_STATUS, TYPE_RTMP_STATUS, TYPE_CARD_STATUS and
     * TYPE_DVR_LOCK_STATUS all end in the same word.
     */
    public static final String TYPE_STATUS = "status";

    /**
     * TYPE_RTSP_TRANSPORT and KEY_RTSP_TRANSPORT hold the same string. A value compared with one
     * of them also equals the other, so the two cannot be told apart by the string alone.
     */
    public static final String TYPE_RTSP_TRANSPORT = "rtsp_transport";
    public static final String KEY_RTSP_TRANSPORT = "rtsp_transport";
    /**
     * The KEY_ strings from here to KEY_ALLOW_EMPTY_PASSWORD are all lowercase with underscores.
     * KEY_ERROR_CODE further down is written in camelCase instead. If these strings are matched
     * case-sensitively, for example with String.equals, each must be copied letter for letter.
     */
    public static final String KEY_SETTINGINFOS = "settinginfos";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DESCRIPTION = "description";
    /**
     * KEY_PERMISSION holds permission, the same string as VALUE_FILE_PERMISSION. The four
     * VALUE_PERMISSION_ strings further down have names that pair them with this key.
     */
    public static final String KEY_PERMISSION = "permission";
    /**
     * The string here is the short form param, not the full word, so code or data that spells out
     * parameter will not equal it.
     */
    public static final String KEY_PARAMETER = "param";
    public static final String KEY_COUNT = "count";
    public static final String KEY_OPTIONS = "options";
    /**
     * KEY_LIMIT_LENGTH and KEY_LIMIT_CHARACTER are two separate keys. This class gives no type or
     * range for the values stored under them.
     */
    public static final String KEY_LIMIT_LENGTH = "limit_length";
    public static final String KEY_LIMIT_CHARACTER = "limit_character";
    /**
     * This key's name pairs it with TYPE_WIFI_PASSWORD, TYPE_WIFI_STATION_PASSWORD and
     * TYPE_P2P_PASSWORD further down, but nothing in this class links them.
     */
    public static final String KEY_ALLOW_EMPTY_PASSWORD = "allow_empty_password";

    /**
     * PARAM_COMPLETE and the four PARAM_RESET_ strings are five distinct strings. All four reset
     * strings share the reset_ prefix, so code that tests only for that prefix cannot tell them
     * apart.
     */
    public static final String PARAM_COMPLETE = "complete";
    public static final String PARAM_RESET_AFTER_DISCONNECT = "reset_after_disconnect";
    public static final String PARAM_RESET_AFTER_CAMERA_RESTART = "reset_after_camera_restart";
    public static final String PARAM_RESET_AFTER_CAMERA_WIFI_RESTART = "reset_after_camera_wifi_restart";
    public static final String PARAM_RESET_IMMEDIATE = "reset_immediate";

    /**
     * KEY_TOTAL holds total, which is a different string from TYPE_CAMERA_TOTAL's camera_total.
     */
    public static final String KEY_TOTAL = "total";
    public static final String KEY_ERROR_CODE = "errorCode";


    /**
     * Every TYPE_VIDEO_ string begins with video_. TYPE_SPEED_WARNING, set among them, is the one
     * string in this run without that prefix.
     */
    public static final String TYPE_VIDEO_OUTPUT_FORMAT = "video_output_format";
    public static final String TYPE_VIDEO_RESOLUTION = "video_resolution";
    public static final String TYPE_RECORDING_SETTING = "recording_setting";
    public static final String TYPE_VIDEO_FISHEYE_MODE = "video_fisheye_mode";
    public static final String TYPE_VIDEO_FPS = "video_fps";
    public static final String TYPE_VIDEO_TIMELAPSE = "video_timelapse";
    public static final String TYPE_VIDEO_CODEC = "video_codec";
    public static final String TYPE_VIDEO_AUDIO = "video_audio";
    public static final String TYPE_VIDEO_BITRATE = "video_bitrate";
    public static final String TYPE_VIDEO_CYCLIC = "video_cyclic";
    public static final String TYPE_VIDEO_QUALITY = "video_quality";
    public static final String TYPE_VIDEO_SLOWMOTION = "video_slowmotion";
    public static final String TYPE_VIDEO_LDC = "video_ldc";
    public static final String TYPE_VIDEO_PHOTO = "video_photo";
    public static final String TYPE_VIDEO_DIS = "video_dis";
    public static final String TYPE_VIDEO_HDR = "video_hdr";
    public static final String TYPE_VIDEO_STAMP = "video_stamp";
    /**
     * The date, time and driverid stamp names extend TYPE_VIDEO_STAMP's string with a suffix. The
     * same pattern appears in the photo group and against TYPE_DRIVERID further down.
     */
    public static final String TYPE_VIDEO_STAMP_DATE = "video_stamp_date";
    public static final String TYPE_VIDEO_STAMP_TIME = "video_stamp_time";
    public static final String TYPE_VIDEO_STAMP_DRIVERID = "video_stamp_driverid";
    public static final String TYPE_SPEED_WARNING = "speed_warning";
    public static final String TYPE_VIDEO_EV = "video_ev";
    public static final String TYPE_VIDEO_ISO = "video_iso";
    public static final String TYPE_VIDEO_WB = "video_wb";
    public static final String TYPE_VIDEO_WDR = "video_wdr";
    public static final String TYPE_VIDEO_SPOT_METERING = "video_spot_metering";
    public static final String TYPE_VIDEO_MOTION_DET = "video_motion_det";
    public static final String TYPE_VIDEO_FREE = "video_free";

    /**
     * Many photo_ names repeat a video_ suffix, such as dis, iso, wb, ev, wdr, quality,
     * spot_metering, the stamp set and free. The two strings in each pair still differ only by
     * their prefix.
     */
    public static final String TYPE_PHOTO_DIS = "photo_dis";
    public static final String TYPE_PHOTO_SCENE = "photo_scene";
    public static final String TYPE_PHOTO_ISO = "photo_iso";
    public static final String TYPE_PHOTO_WB = "photo_wb";
    public static final String TYPE_PHOTO_EXP_TIME = "photo_exp_time";
    public static final String TYPE_PHOTO_EV = "photo_ev";
    public static final String TYPE_PHOTO_TIMELAPSE = "photo_timelapse";
    public static final String TYPE_PHOTO_BURST = "photo_burst";
    public static final String TYPE_PHOTO_FISHEYE_MODE = "photo_fisheye_mode";
    public static final String TYPE_PHOTO_WDR = "photo_wdr";
    public static final String TYPE_PHOTO_SHARPNESS = "photo_sharpness";
    public static final String TYPE_PHOTO_QUALITY = "photo_quality";
    public static final String TYPE_PHOTO_SPOT_METERING = "photo_spot_metering";
    public static final String TYPE_PHOTO_STAMP = "photo_stamp";
    public static final String TYPE_PHOTO_STAMP_DATE = "photo_stamp_date";
    public static final String TYPE_PHOTO_STAMP_TIME = "photo_stamp_time";
    public static final String TYPE_PHOTO_STAMP_DRIVERID = "photo_stamp_driverid";
    public static final String TYPE_PHOTO_FREE = "photo_free";

    /**
     * The names from here to TYPE_VOLUME carry no shared prefix. They cover general device
     * settings and states, each as a single lowercase string.
     */
    public static final String TYPE_DATE_FORMAT = "date_format";
    public static final String TYPE_GPS_TIMEZONE = "gps_timezone";
    public static final String TYPE_TIMELAPSE_DURATION = "timelapse_duration";
    public static final String TYPE_BUTTON_SOUND = "button_sound";
    public static final String TYPE_POWER_VOICE = "power_voice";
    public static final String TYPE_GPS_VOICE = "gps_voice";
    public static final String TYPE_HEADLIGHT = "headlight";
    public static final String TYPE_AUTO_POWEROFF = "auto_poweroff";
    public static final String TYPE_AUTO_SCREEN_POWEROFF = "auto_screen_poweroff";
    public static final String TYPE_SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String TYPE_LIGHT_FREQUENCY = "light_frequency";
    public static final String TYPE_SENSOR_ROTATE = "sensor_rotate";
    public static final String TYPE_TV_MODE = "tv_mode";
    public static final String TYPE_VIDEO_DELAY_POWER_OFF = "video_delay_power_off";
    public static final String TYPE_POWERON_ACTION = "poweron_action";
    public static final String TYPE_APP_POWERSAVE = "app_powersave";
    public static final String TYPE_APP_SCREENSAVE = "app_screensave";
    public static final String TYPE_LDWS = "ldws";
    public static final String TYPE_FCWS = "fcws";
    public static final String TYPE_SNG = "sng";
    public static final String TYPE_FATIGUE = "fatigue";
    public static final String TYPE_SENSOR_SENSITIVITY = "sensor_sensitivity";
    public static final String TYPE_DRIVERID = "driverid";
    public static final String TYPE_HTTP_DOWNLOAD_PORT = "http_download_port";
    public static final String TYPE_HTTP_PLAYBACK_PORT = "http_playback_port";
    /**
     * TYPE_STREAM_TYPE holds stream_type, and TYPE_VIDEO_STREAM_TYPE further down holds
     * video_stream_type. The two strings are distinct even though one contains the other.
     */
    public static final String TYPE_STREAM_CHANNEL = "stream_channel";
    public static final String TYPE_STREAM_TYPE = "stream_type";
    public static final String TYPE_ADAS = "adas";
    public static final String TYPE_ADAS_GUI = "adas_gui";
    public static final String TYPE_ADAS_VALVE = "adas_value";
    public static final String TYPE_REAR_ADAS_GUI = "rear_adas_gui";
    public static final String TYPE_REAR_ADAS_VALVE = "rear_adas_value";
    /**
     * TYPE_LIVE_RESOLUTION and TYPE_LIVE_BITRATE are separate strings from TYPE_VIDEO_RESOLUTION
     * and TYPE_VIDEO_BITRATE above.
     */
    public static final String TYPE_LIVE_RESOLUTION = "live_resolution";
    public static final String TYPE_LIVE_BITRATE = "live_bitrate";
    public static final String TYPE_FILE_COVER = "file_cover";
    public static final String TYPE_CAPTURE_MODE = "capture_mode";
    public static final String TYPE_POWERON_WIFI = "poweron_wifi";
    public static final String TYPE_CARD_STATUS = "card_status";
    /**
     * TYPE_BACK_VIDEO_RESOLUTION, TYPE_BACK_MIRROR, TYPE_BACK_EV and TYPE_BACK_SENSOR_ROTATE each
     * add back_ in front of another name. For example, back_ev is TYPE_EV's ev with the prefix.
     */
    public static final String TYPE_BACK_VIDEO_RESOLUTION = "back_video_resolution";
    /**
     * check_auto_record is also the suffix of NOTIFICATION_CHECK_AUTO_RECORD, value 61, but this
     * class does not relate the string to that int.
     */
    public static final String TYPE_CHECK_AUTO_RECORD = "check_auto_record";
    public static final String TYPE_AUTO_RECORD = "auto_record";
    public static final String TYPE_COLLISION_SENSITIVITY = "collision_sensitivity";
    public static final String TYPE_RCW1 = "rcw1";
    public static final String TYPE_RCW2 = "rcw2";
    public static final String TYPE_GPS_STATUS = "gps_status";
    public static final String TYPE_BATTERY_LEVEL = "battery_level";
    public static final String TYPE_VOLUME = "volume";


    /**
     * The run starting here mixes mode, storage, clock and reset names with the wifi, p2p and rtmp
     * groups that follow.
     */
    public static final String TYPE_MODE = "mode";
    public static final String TYPE_FORMAT = "format";
    public static final String TYPE_FORMAT_FREE_ENABLE = "format_free_enable";
    public static final String TYPE_FILE_PROTECT = "file_protect";
    public static final String TYPE_CAMERA_TIME = "camera_time";
    public static final String TYPE_CAMERA_DATE = "camera_date";
    public static final String TYPE_CAMERA_CLOCK = "camera_clock";
    public static final String TYPE_CAMERA_RESET = "camera_reset";
    public static final String TYPE_BACK_MIRROR = "back_mirror";
    /**
     * The wifi names split into the device's own settings (wifi_ssid, wifi_password, wifi_mode,
     * wifi_ip) and station-prefixed ones (wifi_station_ssid, wifi_station_password,
     * wifi_station_timeout). Picking the wrong one of each pair gives a different string.
     */
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_WIFI_ENABLE = "wifi_enable";
    public static final String TYPE_WIFI_STATION = "wifi_station";
    public static final String TYPE_WIFI_STATION_TIMEOUT = "wifi_station_timeout";
    public static final String TYPE_WIFI_RECONNECT = "wifi_reconnect";
    public static final String TYPE_WIFI_STATION_SSID = "wifi_station_ssid";
    public static final String TYPE_WIFI_STATION_PASSWORD = "wifi_station_password";
    public static final String TYPE_WIFI_IP = "wifi_ip";
    public static final String TYPE_WIFI_SSID = "wifi_ssid";
    public static final String TYPE_WIFI_PASSWORD = "wifi_password";
    public static final String TYPE_WIFI_MODE = "wifi_mode";
    /**
     * camera_total and camera_free differ from KEY_TOTAL, TYPE_VIDEO_FREE and TYPE_PHOTO_FREE.
     */
    public static final String TYPE_CAMERA_TOTAL = "camera_total";
    public static final String TYPE_CAMERA_FREE = "camera_free";
    public static final String TYPE_DUAL_STREAMS = "dual_streams";
    public static final String TYPE_STITCHIMG_MODE = "stitching_mode";
    public static final String TYPE_SOS = "sos";
    public static final String TYPE_STAMP = "stamp";
    public static final String TYPE_STAMP_ISO = "stamp_iso";
    public static final String TYPE_STAMP_GPS = "stamp_gps";
    /**
     * The se_ strings end in gsensor, onetouch and rcw, the same words as NOTIFICATION_SE_GSENSOR,
     * NOTIFICATION_SE_ONETOUCH and NOTIFICATION_SE_RCW (71 to 73). No code here ties the strings
     * to those ints.
     */
    public static final String TYPE_SE_GSENSOR = "se_gsensor";
    public static final String TYPE_SE_ONETOUCH = "se_onetouch";
    public static final String TYPE_SE_RCW = "se_rcw";
    public static final String TYPE_SE_RECSEC = "se_recsec";
    public static final String TYPE_SE_SAVEPLACE = "se_saveplace";
    public static final String TYPE_SE_OVERWRITE = "se_overwrite";
    public static final String TYPE_SE_CARD_FULL = "se_card_full";
    public static final String TYPE_PARKING_TIMELAPSE = "parking_timelapse";
    public static final String TYPE_PHOTO_RESOLUTION = "photo_resolution";
    public static final String TYPE_PHOTO_OUTPUT_FORMAT = "photo_output_format";
    public static final String TYPE_PHOTO_SELFTIMER = "photo_selftimer";
    /**
     * Four VALUE_P2P_STATUS_ strings equal the matching VALUE_RTMP_STATUS_ strings, so a raw
     * status value does not show which of the two groups it came from.
     */
    public static final String TYPE_P2P_ENABLE = "p2p_enable";
    public static final String TYPE_P2P_UID = "p2p_uid";
    public static final String TYPE_P2P_PASSWORD = "p2p_password";
    public static final String TYPE_P2P_STATUS = "p2p_status";
    /**
     * p2p_domain_otus and p2p_domain_otus_china are two different strings, and the first is a
     * prefix of the second. A startsWith test on the first would also match the second.
     */
    public static final String TYPE_P2P_DOMAIN_OTUS = "p2p_domain_otus";
    public static final String TYPE_P2P_DOMAIN_OTUS_CHINA = "p2p_domain_otus_china";
    public static final String TYPE_NIGHT_MODE = "night_mode";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_PUSH_NOTIFICATION = "push_notification";
    public static final String TYPE_UPDATE_FIRMWARE = "update_firmware";
    /**
     * The four rtmp_stream_id names extend the first one with a suffix that matches a
     * VALUE_RTMP_TYPE_ string. For example, TYPE_RTMP_STREAM_ID plus an underscore plus
     * VALUE_RTMP_TYPE_EASYLIVE gives TYPE_RTMP_STREAM_ID_EASYLIVE's string.
     */
    public static final String TYPE_RTMP_ENABLE = "rtmp_enable";
    public static final String TYPE_RTMP_STREAM_ID = "rtmp_stream_id";
    public static final String TYPE_RTMP_STREAM_ID_FACEBOOK = "rtmp_stream_id_facebook";
    public static final String TYPE_RTMP_STREAM_ID_YOUTUBE = "rtmp_stream_id_youtube";
    public static final String TYPE_RTMP_STREAM_ID_EASYLIVE = "rtmp_stream_id_easylive";
    public static final String TYPE_RTMP_STATUS = "rtmp_status";
    /**
     * The three g-sensor axes are separate names, one per axis. This class does not say what unit
     * or range their values use.
     */
    public static final String TYPE_GSENSOR_X = "gsensor_x";
    public static final String TYPE_GSENSOR_Y = "gsensor_y";
    public static final String TYPE_GSENSOR_Z = "gsensor_z";
    /**
     * zoom_max and zoom_current are independent strings. The rule that a current value must not
     * exceed the maximum is not enforced here.
     */
    public static final String TYPE_ZOOM_MAX = "zoom_max";
    public static final String TYPE_ZOOM_CURRENT = "zoom_current";
    public static final String TYPE_EV = "ev";
    public static final String TYPE_BACK_EV = "back_ev";
    public static final String TYPE_SHARPNESS = "sharpness";
    public static final String TYPE_ISO = "iso";
    public static final String TYPE_WB = "wb";
    public static final String TYPE_SPOT_METERING = "spot_metering";
    public static final String TYPE_BACK_SENSOR_ROTATE = "back_sensor_rotate";
    /**
     * dvr_lock, dvr_unlock and dvr_lock_status sit apart from each other, and
     * NOTIFICATION_DVR_LOCK (74) and NOTIFICATION_DVR_UNLOCK (75) carry matching suffixes.
     */
    public static final String TYPE_DVR_LOCK = "dvr_lock";
    public static final String TYPE_RCW_REC = "rcw_rec";
    public static final String TYPE_FISHEYE_MODE = "fisheye_mode";
    public static final String TYPE_P2P_ONLINE_PALYBACK_ENABLE = "p2p_online_playback_enable";
    public static final String TYPE_WIFI_ONLINE_PALYBACK_ENABLE = "wifi_online_playback_enable";
    public static final String TYPE_P2P_DOWNLOAD_FILE_ENABLE = "p2p_download_file_enable";
    public static final String TYPE_WIFI_DOWNLOAD_FILE_ENABLE = "wifi_download_file_enable";
    /**
     * This name holds a single string. Nothing here defines the format of its value.
     */
    public static final String TYPE_BONJOUR_DISCOVERY_NAME = "bonjour_discovery_name";
    public static final String TYPE_EMERGENCY = "emergency";
    public static final String TYPE_VIDEO_STREAM_TYPE = "video_stream_type";
    public static final String TYPE_DVR_UNLOCK = "dvr_unlock";
    public static final String TYPE_DVR_LOCK_STATUS = "dvr_lock_status";

    /**
     * pip_style has a matching event in NOTIFICATION_PIP_STYLE_CHANGED, 76, the last notification
     * code.
     */
    public static final String TYPE_PIP_ENABLE = "pip_enable";
    public static final String TYPE_PIP_STYLE = "pip_style";


    //Permission
    public static final String VALUE_PERMISSION_WRITEONLY = "setonly";
    /**
     * The permission values match as the exact strings setonly, readonly, settable and
     * multiple_settable. In the first pair, the constant name's wording and the string differ.
     */
    public static final String VALUE_PERMISSION_READONLY = "readonly";
    public static final String VALUE_PERMISSION_SETTABLE = "settable";
    public static final String VALUE_PERMISSION_MULTIPLE_SETTABLE = "multiple_settable";


    /**
     * These six names follow the permission block, apart from the setting names above. Each is a
     * plain lowercase string.
     */
    public static final String TYPE_LANGUAGE = "language";
    public static final String TYPE_DEVICE_LOCATION = "device_location";
    public static final String TYPE_PARKING_MONITOR = "parking_monitor";
    public static final String TYPE_PARKING_MONITOR_EMR = "parking_monitor_emr";
    public static final String TYPE_SPEED_LIMIT = "speed_limit";
    public static final String TYPE_CONTINUE_SHOT = "continue_shot";

    /**
     * The VALUE_FILE_ strings are short, generic words such as path, date, name and size.
     * permission is equal to KEY_PERMISSION, so a check on that word alone cannot tell a file
     * field from a setting key.
     */
    public static final String VALUE_FILE_PATH = "path";
    public static final String VALUE_FILE_DATE = "date";
    public static final String VALUE_FILE_PERMISSION = "permission";
    public static final String VALUE_FILE_DURATION = "duration";
    public static final String VALUE_FILE_RESOLUTION = "resolution";
    public static final String VALUE_FILE_NAME = "name";
    public static final String VALUE_FILE_SIZE = "size";
    public static final String VALUE_FILE_FRAMERATE = "framerate";
    /**
     * connect_fail belongs only to the P2P group, while connecting, reconnecting, connected and
     * disconnect also appear as RTMP values.
     */
    public static final String VALUE_P2P_STATUS_CONNECTING = "connecting";
    public static final String VALUE_P2P_STATUS_RECONNECTING = "reconnecting";
    public static final String VALUE_P2P_STATUS_CONNECTED = "connected";
    public static final String VALUE_P2P_STATUS_CONNECT_FAIL = "connect_fail";
    public static final String VALUE_P2P_STATUS_DISCONNECT = "disconnect";
    public static final String VALUE_RTMP_STATUS_CONNECTING = "connecting";
    public static final String VALUE_RTMP_STATUS_RECONNECTING = "reconnecting";
    public static final String VALUE_RTMP_STATUS_CONNECTED = "connected";
    public static final String VALUE_RTMP_STATUS_DISCONNECT = "disconnect";

    /**
     * streaming_fail belongs only to the RTMP group and has no P2P counterpart.
     */
    public static final String VALUE_RTMP_STATUS_STREAMING_FAIL = "streaming_fail";
    /**
     * VALUE_P2P_TYPE_OFF and VALUE_RTMP_TYPE_OFF both hold off, so a value equal to one equals the
     * other.
     */
    public static final String VALUE_P2P_TYPE_OTUS = "otus";
    public static final String VALUE_P2P_TYPE_OFF = "off";
    public static final String VALUE_RTMP_TYPE_OFF = "off";

    /**
     * These three RTMP type strings are the same suffixes used by the TYPE_RTMP_STREAM_ID_ names
     * above.
     */
    public static final String VALUE_RTMP_TYPE_YOUTUBE = "youtube";
    public static final String VALUE_RTMP_TYPE_FACEBOOK = "facebook";
    public static final String VALUE_RTMP_TYPE_EASYLIVE = "easylive";
    /**
     * The four push notification type strings split into two per platform prefix, android_ and
     * ios_.
     */
    public static final String VALUE_PUSH_NOTIFICATION_TYPE_ANDROID_BAIDU = "android_baidu";
    public static final String VALUE_PUSH_NOTIFICATION_TYPE_ANDROID_GOOGLE = "android_google";
    public static final String VALUE_PUSH_NOTIFICATION_TYPE_IOS_DEVELOPMENT = "ios_development";
    public static final String VALUE_PUSH_NOTIFICATION_TYPE_IOS_PRODUCT = "ios_product";


    /**
     * gps is a different string from gps_status, gps_voice, gps_timezone and stamp_gps.
     */
    public static final String TYPE_GPS = "gps";

    /**
     * The ERROR_ codes run one apart from -1 to -36 with no gaps, in source order. A new code
     * placed after ERROR_EMR_RECORDING would keep the run unbroken only as -37.
     */
    public static final int ERROR_UNDEFINED = -1;
    public static final int ERROR_NOT_SUPPORT = -2;
    public static final int ERROR_INVALID_TOKEN = -3;
    public static final int ERROR_COMMAND_TIMEOUT = -4;
    public static final int ERROR_SEND_COMMAND_ERROR = -5;
    public static final int ERROR_RECEIVED_COMMAND_ERROR = -6;
    public static final int ERROR_SESSION_START_FAIL = -7;
    public static final int ERROR_REACH_MAX_CLIENT = -8;
    public static final int ERROR_NO_MORE_SPACE = -9;
    public static final int ERROR_FILE_READ_ONLY = -10;
    public static final int ERROR_FILE_ERROR = -11;
    public static final int ERROR_INVALID_PATH = -12;
    public static final int ERROR_SYSTEM_BUSY = -13;
    public static final int ERROR_CARD_ERROR = -14;
    public static final int ERROR_CARD_REMOVED = -15;
    public static final int ERROR_FW_ERROR = -16;
    public static final int ERROR_HDMI_INSERTED = -17;
    public static final int ERROR_CONFIG_FILE_NOT_EXIST = -18;
    public static final int ERROR_DIR_EXIST = -19;
    public static final int ERROR_FOLDER_FULL = -20;
    public static final int ERROR_PERMISSION_DENIED = -21;
    public static final int ERROR_AUTHENTICATION_FAILED = -22;
    public static final int ERROR_DELETE_FAILED = -23;
    public static final int ERROR_BATTERY_LOW = -24;
    public static final int ERROR_PIV_NOT_ALLOWED = -25;
    public static final int ERROR_FORCE_STOP = -26;
    public static final int ERROR_READY_FOR_REBOOT = -27;
    public static final int ERROR_FILE_DOWNLOADING = -28;
    public static final int ERROR_MODE_ERROR = -29;
    public static final int ERROR_RECORDING_OPERATION = -30;
    public static final int ERROR_WIFI_DISABLED = -31;
    public static final int ERROR_RTMP_IS_ON = -32;
    public static final int ERROR_P2P_IS_ON = -33;
    public static final int ERROR_REJECT_DEVICE_IN_MENU_MODE = -34;
    public static final int ERROR_WIFI_IP_ERROR = -35;
    public static final int ERROR_EMR_RECORDING = -36;

    /**
     * -2147483648 is Integer.MIN_VALUE. The OTUS_P2P_ codes count up from it, so
     * OTUS_P2P_EXCEED_MAX_SERVICE is MIN_VALUE plus 1 and OTUS_P2P_ALREADY_START is MIN_VALUE plus
     * 47. None of them overlaps the ERROR_ or GATT ranges.
     */
    public static final int OTUS_P2P_NOT_INITIALIZED = -2147483648;
    public static final int OTUS_P2P_EXCEED_MAX_SERVICE = -2147483647;
    public static final int OTUS_P2P_BIND_LOCAL_SERVICE = -2147483646;
    public static final int OTUS_P2P_LISTEN_LOCAL_SERVICE = -2147483645;
    public static final int OTUS_P2P_FAIL_CREATE_THREAD = -2147483644;
    public static final int OTUS_P2P_DISCONNECTED = -2147483642;
    public static final int OTUS_P2P_ALREADY_INITIALIZED = -2147483641;
    public static final int OTUS_P2P_INVALID_SID = -2147483640;
    public static final int OTUS_P2P_UID_UNLICENSE = -2147483639;
    /**
     * This line is out of numeric order. -2147483643 fills the gap between
     * OTUS_P2P_FAIL_CREATE_THREAD (-2147483644) and OTUS_P2P_DISCONNECTED (-2147483642), so any
     * new value must be checked against the whole list, not just its neighbours.
     */
    public static final int OTUS_P2P_ALREADY_CONNECTED = -2147483643;
    /**
     * The block starting here uses MIN_VALUE plus 32 to plus 47. ALREADY_START (plus 47) and
     * UID_EXPIRED (plus 48) are listed before the values that count down from plus 46.
     */
    public static final int OTUS_P2P_ALREADY_START = -2147483601;
    public static final int OTUS_P2P_UID_EXPIRED = -2147483600;
    public static final int OTUS_P2P_DECRYPT_FAILED = -2147483602;
    public static final int OTUS_P2P_ENCRYPT_FAILED = -2147483603;
    public static final int OTUS_P2P_EXPIRED = -2147483604;
    public static final int OTUS_P2P_INVALID_OPT = -2147483605;
    public static final int OTUS_P2P_INVALID_OPTNAME = -2147483606;
    public static final int OTUS_P2P_SDK_INCOMPATIBLE = -2147483607;
    public static final int OTUS_P2P_INVALID_PORTMAPPING_INDEX = -2147483608;
    public static final int OTUS_P2P_SERVICE_PROTOCOL_NOT_SUPPORT = -2147483609;
    public static final int OTUS_P2P_FAIL_STOP_THREAD = -2147483610;
    public static final int OTUS_P2P_FAIL_GET_DNSIP = -2147483611;
    public static final int OTUS_P2P_SETCALLBACK_NULL = -2147483612;
    public static final int OTUS_P2P_FAIL_CREATE_MUTEX = -2147483613;
    public static final int OTUS_P2P_FAIL_RESOLVE_HOSTNAME = -2147483614;
    public static final int OTUS_P2P_SYSTEM_RESOURCE_LACK = -2147483615;
    public static final int OTUS_P2P_INVALID_ARG = -2147483616;
    /**
     * The codes from here down are not sorted. They cover MIN_VALUE plus 16 to plus 25, each used
     * once.
     */
    public static final int OTUS_P2P_DEVICE_NOT_ONLINE = -2147483629;
    public static final int OTUS_P2P_DEVICE_NOT_LISTENING = -2147483628;
    public static final int OTUS_P2P_CLIENT_NOT_SUPPORT = -2147483623;
    public static final int OTUS_P2P_UID_NOT_SUPPORT_P2P = -2147483630;
    public static final int OTUS_P2P_UID_NOT_SUPPORT_RELAY = -2147483631;
    public static final int OTUS_P2P_BIND_UID_NO_PERMISSION = -2147483632;
    public static final int OTUS_P2P_FAILED_SETUP_CONNECTION = -2147483626;
    public static final int OTUS_P2P_NETWORK_UNREACHABLE = -2147483627;
    public static final int OTUS_P2P_EXCEED_MAX_SESSION = -2147483624;
    /**
     * OTUS_P2P_AUTH_ERROR is 0x10000008, which is 268435464, and OTUS_P2P_NEED_AUTH is 268435463.
     * These two are positive, so a test such as code < 0 does not catch them, unlike every other
     * OTUS_P2P_ code.
     */
    public static final int OTUS_P2P_AUTH_ERROR = 0x10000008;
    public static final int OTUS_P2P_NEED_AUTH = 0x10000007;
    public static final int OTUS_P2P_LOGIN_FAILED = -2147483625;
    /**
     * As a Java int, 0xFFFFFF9C is -100, since the value is read as two's complement. The GATT
     * codes run down from here to 0xFFFFFF77, which is -137, for 38 distinct values below every
     * ERROR_ code.
     */
    public static final int ERROR_GATT_INVALID_HANDLE = 0xFFFFFF9C;
    public static final int ERROR_GATT_READ_NOT_PERMIT = 0xFFFFFF9B;
    public static final int ERROR_GATT_WRITE_NOT_PERMIT = 0xFFFFFF9A;
    public static final int ERROR_GATT_INVALID_PDU = 0xFFFFFF99;
    public static final int ERROR_GATT_INSUF_AUTHENTICATION = 0xFFFFFF98;
    public static final int ERROR_GATT_REQ_NOT_SUPPORTED = 0xFFFFFF97;
    public static final int ERROR_GATT_INVALID_OFFSET = 0xFFFFFF96;
    public static final int ERROR_GATT_INSUF_AUTHORIZATION = 0xFFFFFF95;
    public static final int ERROR_GATT_PREPARE_Q_FULL = 0xFFFFFF94;
    public static final int ERROR_GATT_NOT_FOUND = 0xFFFFFF93;
    public static final int ERROR_GATT_NOT_LONG = 0xFFFFFF92;
    public static final int ERROR_GATT_INSUF_KEY_SIZE = 0xFFFFFF91;
    public static final int ERROR_GATT_INVALID_ATTR_LEN = 0xFFFFFF90;
    public static final int ERROR_GATT_ERR_UNLIKELY = 0xFFFFFF8F;
    public static final int ERROR_GATT_INSUF_ENCRYPTION = 0xFFFFFF8E;
    public static final int ERROR_GATT_INSUF_RESOURCE = 0xFFFFFF8C;
    /**
     * 0xFFFFFF8D (-115) is listed after 0xFFFFFF8C (-116), so source order is not numeric order
     * here.
     */
    public static final int ERROR_GATT_UNSUPPORT_GRP_TYPE = 0xFFFFFF8D;
    /**
     * The five lines from here hold -121, -120, -117, -118 and -119, listed out of order. The
     * descending run picks up again at ERROR_GATT_ERROR, -122.
     */
    public static final int ERROR_GATT_BUSY = 0xFFFFFF87;
    public static final int ERROR_GATT_DB_FULL = 0xFFFFFF88;
    public static final int ERROR_GATT_NO_RESOURCES = 0xFFFFFF8B;
    public static final int ERROR_GATT_INTERNAL_ERROR = 0xFFFFFF8A;
    public static final int ERROR_GATT_WRONG_STATE = 0xFFFFFF89;
    public static final int ERROR_GATT_ERROR = 0xFFFFFF86;
    public static final int ERROR_GATT_CMD_STARTED = 0xFFFFFF85;
    public static final int ERROR_GATT_ILLEGAL_PARAMETER = 0xFFFFFF84;
    public static final int ERROR_GATT_PENDING = 0xFFFFFF83;
    public static final int ERROR_GATT_AUTH_FAIL = 0xFFFFFF82;
    public static final int ERROR_GATT_MORE = 0xFFFFFF81;
    public static final int ERROR_GATT_INVALID_CFG = 0xFFFFFF80;
    public static final int ERROR_GATT_SERVICE_STARTED = 0xFFFFFF7F;
    public static final int ERROR_GATT_ENCRYPED_NO_MITM = 0xFFFFFF7E;
    public static final int ERROR_GATT_NOT_ENCRYPTED = 0xFFFFFF7D;
    public static final int ERROR_GATT_CONGESTED = 0xFFFFFF7C;
    public static final int ERROR_GATT_CCC_CFG_ERR = 0xFFFFFF7B;
    public static final int ERROR_GATT_PRC_IN_PROGRESS = 0xFFFFFF7A;
    public static final int ERROR_GATT_OUT_OF_RANGE = 0xFFFFFF79;
    public static final int ERROR_GATT_KEYNOTFOUND = 0xFFFFFF78;
    /**
     * 0xFFFFFF77 is -137, the lowest GATT code.
     */
    public static final int ERROR_GATT_DECRYPTFAILURE = 0xFFFFFF77;


    /**
     * The NOTIFICATION_ codes run one apart from 0 to 76 with no gaps. 0 is
     * NOTIFICATION_UNDEFINED, so code that reads 0 can take it as unset.
     */
    public static final int NOTIFICATION_UNDEFINED = 0;
    public static final int NOTIFICATION_NEW_MW_STATE_PREVIEW = 1;
    /**
     * public final static and public static final mean the same thing in Java. The mixed modifier
     * order in this group changes nothing.
     */
    public final static int NOTIFICATION_SESSION_DISCON_MANUAL_OP = 2;
    public final static int NOTIFICATION_RES_HDMI_INSERT = 3;
    public final static int NOTIFICATION_STORAGE_RUNOUT = 4;
    public final static int NOTIFICATION_STORAGE_IO_ERROR = 5;
    public final static int NOTIFICATION_MEMORY_RUNOUT = 6;
    public final static int NOTIFICATION_REACH_INDEX_LIMIT = 7;
    public final static int NOTIFICATION_REACH_FILE_LIMIT = 8;
    public final static int NOTIFICATION_CARD_REMOVED = 9;
    public final static int NOTIFICATION_CANNOT_ISSUE_PIV = 10;
    public final static int NOTIFICATION_BOSS_BOOT_READY = 11;
    public final static int NOTIFICATION_BOSS_NET_RECONNECTED = 12;
    public final static int NOTIFICATION_FW_UPGRADE_COMPLETE = 13;
    public final static int NOTIFICATION_GET_FILE_COMPLETE = 14;                     // getFile complete
    public final static int NOTIFICATION_PUT_FILE_COMPLETE = 15;                     // putFile complete
    public final static int NOTIFICATION_PUT_FILE_FAIL = 16;                         // putFile fail
    public final static int NOTIFICATION_DISCONNECT_HDMI = 17;
    public final static int NOTIFICATION_DISCONNECT_SHUTDOWN = 18;
    public final static int NOTIFICATION_STARTING_VIDEO_RECORD = 19;
    public final static int NOTIFICATION_VIDEO_RECORD_COMPLETE = 20;
    public final static int NOTIFICATION_PHOTO_TAKEN = 21;
    public final static int NOTIFICATION_CONTINUE_CAPTURE_START = 22;
    public final static int NOTIFICATION_CONTINUE_CAPTURE_STOP = 23;
    public final static int NOTIFICATION_CONTINUE_BURST_START = 24;
    public final static int NOTIFICATION_CONTINUE_BURST_COMPLETE = 25;
    public final static int NOTIFICATION_LOW_BATTERY_WARNING = 26;
    public final static int NOTIFICATION_LOW_STORAGE_WARNING = 27;
    public final static int NOTIFICATION_TIMELAPSE_VIDEO_STATUS = 28;
    public final static int NOTIFICATION_TIMELAPSE_PHOTO_STATUS = 29;
    public final static int NOTIFICATION_CAMERA_CONNECT_TO_PC = 30;
    public final static int NOTIFICATION_LOG_UPDATED = 31;
    public final static int NOTIFICATION_POWER_MODE_CHANGE = 32;
    public final static int NOTIFICATION_VF_START = 33;
    public final static int NOTIFICATION_VF_STOP = 34;
    public final static int NOTIFICATION_AUTO_FILE_DELETE = 35;
    public final static int NOTIFICATION_LOW_SPEED_CARD = 36;
    public final static int NOTIFICATION_QUERY_SESSION_HOLDER = 37;
    public final static int NOTIFICATION_MIC_ON = 38;
    public final static int NOTIFICATION_MIC_OFF = 39;
    public final static int NOTIFICATION_POWER_OFF = 40;
    public final static int NOTIFICATION_REMOVE_BY_USER = 41;
    public final static int NOTIFICATION_FILE_PROTECT_OFF = 42;
    public final static int NOTIFICATION_FILE_PROTECT_ON = 43;
    public final static int NOTIFICATION_AUTO_FILE_CYCLIC = 44;
    public final static int NOTIFICATION_CHANGE_PHOTO_MODE = 45;
    public final static int NOTIFICATION_CHANGE_VIDEO_MODE = 46;
    public final static int NOTIFICATION_CHANGE_PLAYBACK_MODE = 47;
    public final static int NOTIFICATION_CHANGE_PARKING_MONITOR_ON = 48;
    public final static int NOTIFICATION_CHANGE_PARKING_MONITOR_OFF = 49;
    /**
     * Heartbeat (50) and disconnect (51) are separate from NOTIFICATION_SESSION_DISCON_MANUAL_OP
     * (2), NOTIFICATION_DISCONNECT_HDMI (17) and NOTIFICATION_DISCONNECT_SHUTDOWN (18).
     */
    public final static int NOTIFICATION_HEARTBEAT = 50;
    public final static int NOTIFICATION_DISCONNECT = 51;
    public final static int NOTIFICATION_LIVEVIEW_RESET = 52;
    public final static int NOTIFICATION_CARD_INSERTED = 53;
    public final static int NOTIFICATION_CARD_ERROR = 54;
    public final static int NOTIFICATION_BATTERY_LEVEL_CHANGED = 55;
    public final static int NOTIFICATION_PHOTO_SELFTIMER_COUNT = 56;
    public final static int NOTIFICATION_CAR_GO_FORWARD = 57;
    public final static int NOTIFICATION_CAR_GO_BACKWARD = 58;
    public final static int NOTIFICATION_VF_STOP_WITH_ACTION_COMPLETE = 59;
    public final static int NOTIFICATION_RECORD_FAIL = 60;
    public final static int NOTIFICATION_CHECK_AUTO_RECORD = 61;
    public final static int NOTIFICATION_REMIND_TO_STOP_DOWNLOAD_IN_LIVE_STREAMING = 62;
    public static final int NOTIFICATION_EVENT_FOLDER_FULL = 63;
    public static final int NOTIFICATION_WIFI_ON = 64;
    public static final int NOTIFICATION_WIFI_OFF = 65;
    /**
     * 66 and 67 are separate codes. The name of 67 matches KEY_SETTINGINFOS, but this class does
     * not say how a receiver should treat one versus the other.
     */
    public static final int NOTIFICATION_REFRESH_SETTING_LIST = 66;
    public static final int NOTIFICATION_SETTINGINFOS_CHANGED = 67;

    /**
     * Codes 68 to 70 match TYPE_EMERGENCY and TYPE_PARKING_MONITOR_EMR by name only. They follow
     * straight on from 67.
     */
    public static final int NOTIFICATION_EMERGENCY_STARTED = 68;
    public static final int NOTIFICATION_EMERGENCY_STOPPED = 69;
    public static final int NOTIFICATION_EMERGENCY_RECORDING = 70;
    public static final int NOTIFICATION_SE_GSENSOR = 71;
    public static final int NOTIFICATION_SE_ONETOUCH = 72;
    public static final int NOTIFICATION_SE_RCW = 73;
    public static final int NOTIFICATION_DVR_LOCK = 74;
    public static final int NOTIFICATION_DVR_UNLOCK = 75;
    /**
     * 76 is the highest code, so the next new notification would be 77 to keep the run without
     * gaps.
     */
    public static final int NOTIFICATION_PIP_STYLE_CHANGED = 76;


}
