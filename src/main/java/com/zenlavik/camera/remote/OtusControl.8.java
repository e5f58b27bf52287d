package com.zenlavik.camera.remote;

import app.util.TextHelper;
import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.TransferManager;
import com.zenlavik.util.FNLog;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import java.util.HashMap;
import java.util.Locale;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    public String[] photoResolutions;
    public String[] languages;
    public String[] optionNames;
    public String[] backVideoResolutions;
    public String[] volumeLevels;
    public String dualMode = "1s1s";
    public TraceLogger.TraceWriter traceWriter;
    public int defaultCode = 911;
    public int firmwareVersion = 0;
    public boolean extendedFormat = false;

    public FNWifiManager wifiManager;

    /** Converts a raw setting value received from the camera into its text form. */
    public final String decodeValue(String type, byte[] data, int offset, boolean isReadFromFw) {
        String result = "FNOtusControl";
        String str;
        // Wi-Fi credentials read from the firmware skip all per-type decoding and come back as the
        // raw UTF-8 of every byte from offset to the end of the buffer.
        if (!isReadFromFw || !(type.equals("wifi_ssid") || type.equals("wifi_password") || type.equals("wifi_station_ssid") || type.equals("wifi_station_password"))) {
            String str2;
            if (type.equals("status")) {
                if (data[offset] == (byte) 0) {
                    return "idle";
                }
                if (data[offset] == (byte) 1) {
                    return "record";
                }
            } else if (type.equals("mode")) {
                if (data[offset] == (byte) 0) {
                    return "video";
                }
                if (data[offset] == (byte) 1) {
                    return "video";
                }
                if (data[offset] == (byte) 2) {
                    return "photo";
                }
                if (data[offset] == (byte) 3) {
                    return "photo";
                }
            } else if (type.equals("video_fisheye_mode") || type.equals("photo_fisheye_mode")) {
                if (data[offset] == (byte) 0) {
                    return "single_fisheye";
                }
                if (data[offset] == (byte) 1) {
                    return "360_all";
                }
                if (data[offset] == (byte) 2) {
                    // The name depends on the dualMode field, so that field must hold the camera's
                    // current dual mode before this type is decoded. The result is "full_dewarp"
                    // only for "2s1s".
                    return this.dualMode.equals("2s1s") ? "full_dewarp" : "half_dewarp";
                } else if (data[offset] == (byte) 3) {
                    return "2in1";
                } else {
                    if (data[offset] == (byte) 4) {
                        return "p360_half";
                    }
                    if (data[offset] == (byte) 5) {
                        return "p180_all";
                    }
                    if (data[offset] == (byte) 6) {
                        return "p180_one";
                    }
                    if (data[offset] == (byte) 7) {
                        return "normal";
                    }
                    if (data[offset] == (byte) 8) {
                        return "3in1";
                    }
                    if (data[offset] == (byte) 9) {
                        return "4in1";
                    }
                    if (data[offset] == (byte) 10) {
                        return "1r";
                    }
                    if (data[offset] == (byte) 11) {
                        return "1o";
                    }
                    if (data[offset] == (byte) 12) {
                        return "full_dewarp";
                    }
                    if (data[offset] == (byte) 13) {
                        return "180_front";
                    }
                    if (data[offset] == (byte) 14) {
                        return "180_back";
                    }
                    if (data[offset] == (byte) 15) {
                        return "car_mode";
                    }
                }
            } else if (type.equals("video_support_resolution")) {
                // The first byte is the entry count, capped by how many whole 4-byte entries
                // follow. Each entry is a 2-byte width and a 2-byte height, so two entries give a
                // string like "1920x1080;1280x720;". An empty list gives "".
                int count = Math.min(data[offset] & 255, (data.length - offset - 1) / 4);
                int i = 0;
                str2 = "";
                while (i < count) {
                    str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + (i * 4), 2)).append("x").append(bytesToInt(data, offset + 3 + (i * 4), 2)).append(";").toString();
                    i++;
                }
                return str2;
            } else if (type.equals("video_resolution")) {
                return bytesToInt(data, offset, 2) + "x" + bytesToInt(data, offset + 2, 2);
            } else {
                if (type.equals("video_quality") || type.equals("photo_quality")) {
                    if (data[offset] == (byte) 30) {
                        return "super fine";
                    }
                    if (data[offset] == (byte) 50) {
                        return "fine";
                    }
                    if (data[offset] == (byte) 70) {
                        return "normal";
                    }
                    // Quality codes other than 30, 50 and 70 are returned as the plain number read
                    // from the remaining bytes.
                    return String.valueOf(bytesToInt(data, offset, data.length - offset));
                } else if (type.equals("video_wdr") || type.equals("auto_record") || type.equals("video_motion_det") || type.equals("video_cyclic") || type.equals("video_stamp") || type.equals("video_timelapse") || type.equals("photo_wdr") || type.equals("button_sound") || type.equals("sensor_rotate") || type.equals("back_mirror")) {
                    if (data[offset] == (byte) 0) {
                        return "off";
                    }
                    if (data[offset] == (byte) 1) {
                        return "on";
                    }
                } else if (type.equals("video_audio")) {
                    if (data[offset] == (byte) 0) {
                        return "on";
                    }
                    if (data[offset] == (byte) 1) {
                        return "off";
                    }
                } else if (type.equals("video_loop_record_duration") || type.equals("video_time_lapse_interval") || type.equals("video_delay_power_off") || type.equals("photo_selftimer") || type.equals("auto_poweroff") || type.equals("auto_screen_poweroff")) {
                    // The value takes every byte from offset to the end of the buffer, so the
                    // payload length sets its width.
                    int v = bytesToInt(data, offset, data.length - offset);
                    if (v == 0) {
                        return "off";
                    }
                    // Whole minutes are shown in minutes and anything else in seconds. 300 gives
                    // "5 min", 90 gives "90 sec" and a negative value such as -60 gives "-60 sec".
                    if (v <= 0 || v % 60 != 0) {
                        return v + " sec";
                    }
                    return (v / 60) + " min";
                } else {
                    if (type.equals("photo_burst")) {
                        int v2 = bytesToInt(data, offset, data.length - offset);
                        // A burst count of 1 means a single shot and is shown as "off". Other
                        // counts are shown as the plain number.
                        if (v2 == 1) {
                            return "off";
                        }
                        return String.valueOf(v2);
                    } else if (type.equals("sensor_sensitivity")) {
                        if (data[offset] == (byte) 0) {
                            return "off";
                        }
                        if (data[offset] == (byte) 1) {
                            return "level1";
                        }
                        if (data[offset] == (byte) 2) {
                            return "level2";
                        }
                        if (data[offset] == (byte) 3) {
                            return "level3";
                        }
                        if (data[offset] == (byte) 4) {
                            return "level4";
                        }
                        return String.valueOf(bytesToInt(data, offset, data.length - offset));
                    } else if (type.equals("video_ev") || type.equals("photo_ev")) {
                        // EV is a signed byte in tenths. 5 gives "+0.5", -10 gives "-1.0" and 0
                        // gives "0.0", because only positive values get an explicit plus sign.
                        if (data[offset] > (byte) 0) {
                            return String.format(Locale.ENGLISH, "+%.1f", new Object[]{Float.valueOf(((float) data[offset]) / 10.0f)});
                        }
                        return String.format(Locale.ENGLISH, "%.1f", new Object[]{Float.valueOf(((float) data[offset]) / 10.0f)});
                    } else if (type.equals("photo_support_resolution")) {
                        // One byte per entry, each a megapixel count, so [2, 12, 8] gives
                        // "12M;8M;". The count is capped by the bytes that remain.
                        int count2 = Math.min(data[offset] & 255, data.length - offset - 1);
                        int i2 = 0;
                        str2 = "";
                        while (i2 < count2) {
                            str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + i2, 1)).append("M;").toString();
                            i2++;
                        }
                        return str2;
                    } else if (type.equals("photo_resolution")) {
                        // Indexes the photoResolutions table, which must already be filled in. If
                        // the table is null or the index is out of range, decoding falls through
                        // to the raw-text path.
                        if (this.photoResolutions != null && data[offset] < this.photoResolutions.length) {
                            return this.photoResolutions[data[offset] & 255];
                        }
                    } else if (type.equals("photo_stamp")) {
                        if (data[offset] == (byte) 0) {
                            return "off";
                        }
                        if (data[offset] == (byte) 1) {
                            return "date/time";
                        }
                        if (data[offset] == (byte) 2) {
                            return "date";
                        }
                    } else if (type.equals("system_support_language")) {
                        // Each language tag takes a fixed 16-byte slot after the count byte. Tags
                        // in the list are turned into short upper-case codes, and any other tag is
                        // kept as it was decoded.
                        int count2 = Math.min(data[offset] & 255, (data.length - offset - 1) / 16);
                        str2 = "";
                        for (int i3 = 0; i3 < count2; i3++) {
                            String lang = decodeUtf8(data, offset + 1 + (i3 * 16), 16);
                            if (lang.equalsIgnoreCase("en")) {
                                lang = "EN";
                            } else if (lang.equalsIgnoreCase("ar")) {
                                lang = "AR";
                            } else if (lang.equalsIgnoreCase("bg-BG")) {
                                lang = "BG";
                            } else if (lang.equalsIgnoreCase("ca")) {
                                lang = "CA";
                            } else if (lang.equalsIgnoreCase("cs-CZ")) {
                                lang = "CS";
                            } else if (lang.equalsIgnoreCase("da-DK")) {
                                lang = "DA";
                            } else if (lang.equalsIgnoreCase("de-DE")) {
                                lang = "DE";
                            } else if (lang.equalsIgnoreCase("es-ES")) {
                                lang = "ES";
                            } else if (lang.equalsIgnoreCase("fi-FI")) {
                                lang = "FI";
                            } else if (lang.equalsIgnoreCase("fr-FR")) {
                                lang = "FR";
                            } else if (lang.equalsIgnoreCase("he-IL")) {
                                lang = "HE";
                            } else if (lang.equalsIgnoreCase("hu-HU")) {
                                lang = "HU";
                            } else if (lang.equalsIgnoreCase("id-ID")) {
                                lang = "ID";
                            } else if (lang.equalsIgnoreCase("it-IT")) {
                                lang = "IT";
                            } else if (lang.equalsIgnoreCase("ja-JP")) {
                                lang = "JA";
                            } else if (lang.equalsIgnoreCase("ka-GE")) {
                                lang = "KA";
                            } else if (lang.equalsIgnoreCase("ko-KR")) {
                                lang = "KO";
                            } else if (lang.equalsIgnoreCase("mn-MN")) {
                                lang = "MN";
                            } else if (lang.equalsIgnoreCase("nl-NL")) {
                                lang = "NL";
                            } else if (lang.equalsIgnoreCase("pl-PL")) {
                                lang = "PL";
                            } else if (lang.equalsIgnoreCase("pt-PT")) {
                                lang = "PT";
                            } else if (lang.equalsIgnoreCase("pt-br")) {
                                lang = "BR";
                            } else if (lang.equalsIgnoreCase("ro-RO")) {
                                lang = "RO";
                            } else if (lang.equalsIgnoreCase("ru-RU")) {
                                lang = "RU";
                            } else if (lang.equalsIgnoreCase("sk-SK")) {
                                lang = "SK";
                            } else if (lang.equalsIgnoreCase("sl-SI")) {
                                lang = "SL";
                            } else if (lang.equalsIgnoreCase("sq-AL")) {
                                lang = "SQ";
                            } else if (lang.equalsIgnoreCase("sv-SE")) {
                                lang = "SV";
                            } else if (lang.equalsIgnoreCase("te-IN")) {
                                lang = "TE";
                            } else if (lang.equalsIgnoreCase("th-TH")) {
                                lang = "TH";
                            } else if (lang.equalsIgnoreCase("tr-TR")) {
                                lang = "TR";
                            } else if (lang.equalsIgnoreCase("vi-VN")) {
                                lang = "VI";
                            } else if (lang.equalsIgnoreCase("zh-tw")) {
                                lang = "TC";
                            } else if (lang.equalsIgnoreCase("zh-cn")) {
                                lang = "SC";
                            }
                            str2 = TextHelper.concatThree(str2, lang, ";");
                        }
                        return str2;
                    } else if (type.equals("language")) {
                        if (this.languages != null && data[offset] < this.languages.length) {
                            return this.languages[data[offset] & 255];
                        }
                    } else if (type.equals("camera_clock")) {
                        // The clock is seven bytes: a 2-byte year, then one byte each for month,
                        // day, hour, minute and second. It is formatted as "YYYY-MM-DD hh:mm:ss".
                        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", new Object[]{Integer.valueOf(bytesToInt(data, offset, 2)), Integer.valueOf(bytesToInt(data, offset + 2, 1)), Integer.valueOf(bytesToInt(data, offset + 3, 1)), Integer.valueOf(bytesToInt(data, offset + 4, 1)), Integer.valueOf(bytesToInt(data, offset + 5, 1)), Integer.valueOf(bytesToInt(data, offset + 6, 1))});
                    } else if (type.equals("timestamp_format")) {
                        if (data[offset] == (byte) 0) {
                            return "YYMMDD";
                        }
                        if (data[offset] == (byte) 1) {
                            return "MMDDYY";
                        }
                        if (data[offset] == (byte) 2) {
                            return "DDMMYY";
                        }
                    } else if (type.equals("battery_level")) {
                        // A 1 in the second byte makes the result "-1" whatever the level byte
                        // holds, so this payload needs at least two bytes.
                        if (data[offset + 1] == (byte) 1) {
                            return "-1";
                        }
                        if (data[offset] == (byte) 0) {
                            return "25";
                        }
                        if (data[offset] == (byte) 1) {
                            return "50";
                        }
                        if (data[offset] == (byte) 2) {
                            return "75";
                        }
                        if (data[offset] == (byte) 3) {
                            return "100";
                        }
                        if (data[offset] == (byte) 4) {
                            return "-1";
                        }
                        if (data[offset] == (byte) 5) {
                            return "0";
                        }
                        if (data[offset] == (byte) 6) {
                            return "5";
                        }
                    } else if (type.equals("card_status")) {
                        if (data[offset] == (byte) 0) {
                            return "inserted";
                        }
                        if (data[offset] == (byte) 1) {
                            return "removed";
                        }
                        if (data[offset] == (byte) 2) {
                            return "full";
                        }
                        if (data[offset] == (byte) 3) {
                            return "error";
                        }
                        if (data[offset] == (byte) 4) {
                            return "preparing";
                        }
                    } else if (type.equals("camera_total")) {
                        // Total space is a 4-byte MiB count at offset + 1. It is widened to long
                        // before the multiply, so 1024 gives "1073741824" with no int overflow.
                        return String.valueOf(((long) bytesToInt(data, offset + 1, 4)) * 1048576);
                    } else {
                        if (type.equals("camera_free")) {
                            // Free space is read from offset + 5 in the same payload layout as
                            // camera_total, again in MiB converted to bytes.
                            return String.valueOf(((long) bytesToInt(data, offset + 5, 4)) * 1048576);
                        }
                        if (type.equals("light_frequency")) {
                            return bytesToInt(data, offset, data.length - offset) + "Hz";
                        }
                        if (type.equals("dual_mode")) {
                            if (data[offset] == (byte) 0) {
                                return "1s1s";
                            }
                            if (data[offset] == (byte) 1) {
                                return "2s1s";
                            }
                            if (data[offset] == (byte) 2) {
                                return "2s2s";
                            }
                            // Unlike most types, an unknown dual mode falls back to "1s1s" and
                            // never reaches the raw-text path.
                            return "1s1s";
                        } else if (type.equals("pip_style")) {
                            if (data[offset] == (byte) 0) {
                                return "1T1F";
                            }
                            if (data[offset] == (byte) 1) {
                                return "2T2F";
                            }
                        } else if (type.equals("rtmp_status")) {
                            // Two bytes give the service and the link state, returned as
                            // "service|state", for example "youtube|connected". Unknown codes
                            // become "off" and "disconnect".
                            str = "off";
                            if (data[offset] == (byte) 1) {
                                str = "youtube";
                            } else if (data[offset] == (byte) 2) {
                                str = "easylive";
                            } else if (data[offset] == (byte) 3) {
                                str = "facebook";
                            }
                            if (data[offset + 1] == (byte) 1) {
                                str2 = "connecting";
                            } else if (data[offset + 1] == (byte) 2) {
                                str2 = "connected";
                            } else if (data[offset + 1] == (byte) 3) {
                                str2 = "reconnecting";
                            } else if (data[offset + 1] == (byte) 4) {
                                str2 = "streaming_fail";
                            } else {
                                str2 = "disconnect";
                            }
                            return String.format(Locale.ENGLISH, "%s|%s", new Object[]{str, str2});
                        } else if (type.equals("bonjour_discovery_name") || type.equals("p2p_domain_otus") || type.equals("p2p_domain_otus_china")) {
                            // The first byte is a length and the name follows it. The length is
                            // capped to the bytes present.
                            return decodeField(data, offset + 1, bytesToInt(data, offset, 1));
                        } else {
                            if (type.equals("video_support_cyclic")) {
                                int count2 = Math.min(data[offset] & 255, (data.length - offset - 1) / 2);
                                str2 = "";
                                for (int i4 = 0; i4 < count2; i4++) {
                                    // Each 2-byte entry is formatted through TextHelper with the
                                    // "video_loop_record_duration" type and followed by ";".
                                    str2 = TextHelper.appendBuilderValue(this, "video_loop_record_duration", bytesToInt(data, offset + 1 + (i4 * 2), 2), TextHelper.newBuilderWith(str2), ";");
                                }
                                return str2;
                            } else if (type.equals("wifi_mode")) {
                                if (data[offset] == (byte) 0) {
                                    return "off";
                                }
                                if (data[offset] == (byte) 1) {
                                    return "ap";
                                }
                                if (data[offset] == (byte) 2) {
                                    return "station";
                                }
                            } else if (type.equals("wifi_station_ssid") || type.equals("wifi_station_password")) {
                                // extendedFormat selects between a 1-byte length prefix and a
                                // fixed 16-byte field. It must match the payload layout the camera
                                // sends.
                                if (this.extendedFormat) {
                                    return decodeField(data, offset + 1, bytesToInt(data, offset, 1));
                                }
                                return decodeField(data, offset, 16);
                            } else if (type.equals("p2p_uid")) {
                                // The byte at offset is skipped. The length is at offset + 1 and
                                // the UID text starts at offset + 2.
                                return decodeField(data, offset + 2, bytesToInt(data, offset + 1, 1));
                            } else {
                                // The first byte selects the service and the second byte the
                                // connection state. The two are returned as "service|state", and
                                // any unknown state becomes "disconnect".
                                if (type.equals("p2p_status")) {
                                    str = "off";
                                    if (data[offset] == 1) {
                                        str = "otus";
                                    }
                                    if (data[offset + 1] == 1) {
                                        str2 = "connecting";
                                    } else if (data[offset + 1] == 2) {
                                        str2 = "connected";
                                    } else if (data[offset + 1] == 3) {
                                        str2 = "reconnecting";
                                    } else if (data[offset + 1] == 4) {
                                        str2 = "connect_fail";
                                    } else {
                                        str2 = "disconnect";
                                    }
                                    return String.format(Locale.ENGLISH, "%s|%s", new Object[]{str, str2});
                                } else if (type.equals("stitching_mode")) {
                                    if (data[offset] == (byte) 0) {
                                        return "normal";
                                    }
                                    if (data[offset] == (byte) 1) {
                                        return "short";
                                    }
                                } else if (type.equals("push_notification")) {
                                    str = null;
                                    if (data[offset] == (byte) 0) {
                                        str = "ios_product";
                                    } else {
                                        if (data[offset] == (byte) 1) {
                                            str = "ios_development";
                                        } else if (data[offset] != (byte) 2) {
                                            if (data[offset] == (byte) 3) {
                                                str = "android_baidu";
                                            }
                                        } else {
                                            str = "android_google";
                                        }
                                    }
                                    // Layout after the platform byte is three length-prefixed
                                    // UTF-8 fields, joined with "|". Lengths that fall past the
                                    // end of the buffer are read as 0, and the third field is
                                    // added only when its length byte exists.
                                    if (str != null) {
                                        // Length-prefixed fields follow the platform byte
                                        int v = offset + 1 < data.length ? bytesToInt(data, offset + 1, 1) : 0;
                                        StringBuilder builder = TextHelper.newBuilderWithTwo(str, "|");
                                        str = builder.append(decodeField(data, offset + 2, v)).toString();
                                        int v2 = offset + 2 + v < data.length ? bytesToInt(data, offset + 2 + v, 1) : 0;
                                        builder = TextHelper.newBuilderWithTwo(str, "|");
                                        int start = offset + 3 + v;
                                        str = builder.append(decodeField(data, start, v2)).toString();
                                        int end = start + v2;
                                        if (end < data.length) {
                                            int v3 = bytesToInt(data, end, 1);
                                            // This start, offset + 4 + v + v2, is end + 1, the
                                            // byte just after the third length byte. With v = 3
                                            // and v2 = 5 at offset 0, the fields start at 2, 6 and
                                            // 12, and their length bytes sit at 1, 5 and 11.
                                            str = TextHelper.newBuilderWithTwo(str, "|").append(decodeField(data, offset + 4 + v + v2, v3)).toString();
                                        }
                                        return str;
                                    }
                                } else if (type.equals("device_location")) {
                                    if (data[offset] == 0) {
                                        return "global";
                                    }
                                    if (data[offset] == 1) {
                                        return "china";
                                    }
                                } else if (type.equals("back_video_resolution")) {
                                    // Works like photo_resolution: with no table or an
                                    // out-of-range index, decoding falls through to raw text.
                                    if (this.backVideoResolutions != null && data[offset] < this.backVideoResolutions.length) {
                                        return this.backVideoResolutions[data[offset] & 255];
                                    }
                                } else if (type.equals("video_fps")) {
                                    return bytesToInt(data, offset, data.length - offset) + " fps";
                                } else {
                                    if (type.equals("volume")) {
                                        if (this.volumeLevels != null && data[offset] < this.volumeLevels.length) {
                                            return this.volumeLevels[data[offset] & 255];
                                        }
                                    } else if (type.equals("video_support_fps")) {
                                        // One byte per frame rate, so [2, 30, 60] gives "30 fps;60
                                        // fps;".
                                        int count2 = Math.min(data[offset] & 255, data.length - offset - 1);
                                        str2 = "";
                                        for (int i5 = 0; i5 < count2; i5++) {
                                            str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + i5, 1)).append(" fps;").toString();
                                        }
                                        return str2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached by unknown types and also by known types whose byte matched none of their
            // cases; both are logged as "undefine" and decoded as raw UTF-8 text of the rest of
            // the buffer.
            FNLog.log(result, "undefine: " + type);
            return decodeUtf8(data, offset, data.length - offset);
        }
        return decodeUtf8(data, offset, data.length - offset);
    }

    /**
     * Clamps the requested length to the bytes that remain, so a length prefix larger than the
     * buffer yields a shorter string. A start outside the buffer gives "".
     */
    private String decodeField(byte[] data, int start, int length) {
        if (start < 0 || start > data.length) {
            return "";
        }
        // A start equal to data.length passes the check above and decodes zero bytes, giving an
        // empty string.
        return decodeUtf8(data, start, Math.max(0, Math.min(length, data.length - start)));
    }

    /** Makes sure the camera's bonjour discovery name matches its gateway MAC and Wi-Fi SSID. */
    public final HashMap<String, Object> syncBonjourName(HashMap<String, Object> result, int index) {
        if (this.firmwareVersion < 97) {
            return makeResult(-2, new Object[0]);
        }
        Object objwifi;
        // Values already in result are used first. Only missing keys cost a request to the camera,
        // made through fetchValue.
        if (result.get("wifi_mode") != null) {
            objwifi = result.get("wifi_mode");
        } else {
            objwifi = fetchValue("wifi_mode", index).get("param");
        }
        Object ssid;
        if (result.get("wifi_ssid") != null) {
            ssid = result.get("wifi_ssid");
        } else {
            ssid = fetchValue("wifi_ssid", index).get("param");
        }
        Object bname;
        if (result.get("bonjour_discovery_name") != null) {
            bname = result.get("bonjour_discovery_name");
        } else {
            bname = fetchValue("bonjour_discovery_name", index).get("param");
        }
        // If the mode is not "ap", a value is missing or the gateway MAC is null, nothing is
        // written and the current name is returned with errorCode 0.
        if (objwifi != null && objwifi.equals("ap") && ssid != null && bname != null) {
            String gatewaymac = this.wifiManager.getGatewayMac();
            if (gatewaymac != null) {
                String name = "OtusBonjour_" + gatewaymac + "_" + ssid;
                if (!bname.equals(name)) {
                    HashMap<String, Object> nameMap = sendParamValue("bonjour_discovery_name", name, index);
                    // A failed write returns the camera's reply unchanged, so the caller sees that
                    // errorCode rather than 0.
                    if (!nameMap.get("errorCode").equals(0)) {
                        return nameMap;
                    }
                    return makeResult(0, "type", "bonjour_discovery_name", "param", name);
                }
            }
        }
        return makeResult(0, "type", "bonjour_discovery_name", "param", bname);
    }
}
