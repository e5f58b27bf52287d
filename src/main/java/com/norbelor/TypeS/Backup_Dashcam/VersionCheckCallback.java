/*
 * Handles the HTTP reply of the firmware version query for retrycmd. A failure re-triggers the
 * version check, first reconnecting once while still on the dash cam's Wi-Fi. A reply yields
 * version, checksum and URL; a newer version with a matching local file stops after queuing
 * ReconnectTask, otherwise the download folder is cleared and downloaded afresh, and an older or
 * equal version queues RemoveNetworkAndRetryTask.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckCallback implements Callback {
    public final retrycmd outer;
    public VersionCheckCallback(retrycmd outer) {
        this.outer = outer;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // 仍連著行車記錄器 Wi-Fi 時重新嘗試連線
        if (SystemSettingActivity.SystemSettingActivity_obj.getCurrentWifiSSID().contains(SystemSettingActivity.SystemSettingActivity_obj.dashCamWifiSSID)
                && (!SystemSettingActivity.SystemSettingActivity_obj.getCurrentWifiIP().equals("0.0.0.0"))) {
            // timeout_flag at 100 marks a reconnect already started, so connect_try() runs only
            // once until the flag changes elsewhere; every branch ends with
            // touch_trigger(check_version).
            if (this.outer.timeout_flag.get() != 100) {
                this.outer.connect_try();
                this.outer.start_timstamp = System.currentTimeMillis();
                this.outer.timeout_flag.set(100);
                this.outer.touch_trigger(retrycmd.check_version);
            } else {
                this.outer.touch_trigger(retrycmd.check_version);
            }
        } else {
            this.outer.touch_trigger(retrycmd.check_version);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String text = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONObject product = jsonObject.getJSONObject("productmodel");
            this.outer.savedText1 = product.getString("version");
            this.outer.commandPayload = product.getString("file_checksum");
            this.outer.savedText2 = product.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors go through onFailure, so a malformed reply gets the same retry handling
            // as a network error.
            onFailure(call, new IOException(e));
            return;
        }
        // 取得目前機器 firmware 的版本號，此為數字，只是包含.符號
        String current = this.outer.systemSettingActivity.fw_ver;
        // Dots are stripped before parsing, e.g. fw_ver "1.0.5" becomes 105; the server version is
        // parsed unchanged, so "106" counts as newer.
        current = current.replace(".", "");

        final int int_current_ver = Integer.parseInt(current);
        // 取得後端的版本號
        int int_latest_ver = Integer.parseInt(this.outer.savedText1);

        // 後端有較新的版本
        if (int_latest_ver > int_current_ver) {
            System.out.println("cccccccccccccc  " + this.outer.savedText2);
            System.out.println("cccccccccccccc  " + this.outer.savedText2.indexOf("WINPLUS"));
            System.out.println("cccccccccccccc  " + this.outer.savedText2.indexOf(".tar"));
            // Takes the URL from "WINPLUS" up to the first ".tar" and appends ".tar.gz", e.g.
            // ".../WINPLUS_106.tar.gz" gives "WINPLUS_106.tar.gz".
            this.outer.otaFileName = this.outer.savedText2.substring(this.outer.savedText2.indexOf("WINPLUS"), this.outer.savedText2.indexOf(".tar"))
                    + ".tar.gz";
            File upgrade_file = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/" + this.outer.otaFileName);
            if (upgrade_file.exists()) {//已下載過
                this.outer.upgrade_flag = 2;
                FileInputStream fis = null;
                byte[] buffer = new byte[1024];
                int len;
                String md5 = null;
                try {
                    fis = new FileInputStream(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/" + this.outer.otaFileName);
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    len = 0;
                    while (len != -1) {
                        len = fis.read(buffer);
                        if (len > 0) {
                            digest.update(buffer, 0, len);
                        }
                    }
                    byte[] digestsup = digest.digest();
                    md5 = new String();
                    for (int j = 0; j < digestsup.length; j++) {
                        // Adding 256 forces three hex digits and substring(1) drops the leading 1,
                        // giving a zero-padded pair: byte 0x0A gives 266, "10a", then "0a".
                        md5 = md5 + Integer.toString((digestsup[j] & 0xFF) + 256, 16).substring(1);
                    }
                } catch (Exception e11) {
                    // On a read or digest error md5 stays null, so the comparison below fails and
                    // the file is downloaded again.
                    System.out.println("kkkkk");
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e2) {
                    }
                }
                // Queued before the checksum comparison, so the Wi-Fi teardown is scheduled
                // whether or not the file matches.
                this.outer.systemSettingActivity.runOnUiThread(new ReconnectTask(this));
                // The comparison ignores case; on a match the existing file is kept and no
                // download starts.
                if (md5 != null && this.outer.commandPayload.equalsIgnoreCase(md5.toUpperCase())) {
                    return;
                }
            }

            // Every entry in the download folder is deleted; list() gives null when the path is
            // not a readable directory.
            String[] listFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/").list();
            if (listFile != null) {
                for (String name : listFile) {
                    File file = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/" + name);
                    file.delete();
                }
            }

            this.outer.savedText2.indexOf("WINPLUS");
            DownloadUtil.get().download(this.outer.otaFileName, this.outer.savedText2, "download", new DownloadListener(this));
        } else {
            // No newer version: the flag goes to 1 and the network is forgotten on the UI thread.
            this.outer.systemSettingActivity.runOnUiThread(new RemoveNetworkAndRetryTask(this));
            System.out.println("gggggggggggg");
        }

    }
}
