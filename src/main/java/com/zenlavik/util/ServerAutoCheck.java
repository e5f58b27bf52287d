/*
 * Decides whether the host app may use the library, and keeps the verdict as one of three hashes
 * under "apss" in the "settings" preferences. init reads the API key from the manifest meta-data
 * and derives packageHash, blockHash and accessHash. checkServer runs a chain of CloudApiClient
 * calls on a background thread, stores blockHash or accessHash, then registers the device and any
 * camera that reportDeviceInfo saved. checkAccess validates the key locally and reads the stored
 * hash. checkAccess, queryFirmware and reportDeviceInfo read fields that init sets, so init must
 * run before them.
 */
package com.zenlavik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class ServerAutoCheck
{
    public static Context appContext;

    public static String packageName, apiKey;
    public static String packageHash;
    public static String accessHash;
    public static String blockHash;

    /**
     * Opened with mode 0 (private). It holds the "apss" verdict and the "caioce" camera JSON.
     */
    public static SharedPreferences prefs;

    /**
     * Non-null while the periodic loop should keep running, and checkServer sets it to null after
     * a camera is registered.
     */
    public static Thread checkThread;
    /**
     * Set once the server chain and device registration succeed. While it is true,
     * checkServer(true) skips the chain.
     */
    public static boolean serverVerified;

    public static void init(Context context)
    {
        appContext = context;

        packageName = context.getPackageName();
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // A missing meta-data bundle throws and is caught below, and a missing entry returns
            // null, so apiKey ends up null either way and checkServer then does nothing.
            apiKey = meta.getString("com.zenlavik.sdk.API_KEY");
        }
        catch (Exception e)
        {
            apiKey = null;
        }

        // md5Hex returns null only when MD5 is unavailable. That is fatal here because all three
        // hashes depend on it.
        packageHash = IdentityUtil.md5Hex(packageName);
        if (packageHash == null)
            throw new RuntimeException("CreateMD5 fail, please fix fncamera library");

        // Each hash is the MD5 of the one before it, so blockHash = md5(packageHash) and
        // accessHash = md5(blockHash), all fixed for a given package.
        blockHash = IdentityUtil.md5Hex(packageHash);
        accessHash = IdentityUtil.md5Hex(blockHash);

        prefs = context.getSharedPreferences("settings", 0);
        // Only the first init seeds packageHash. A verdict saved earlier by checkServer survives
        // later inits.
        if (prefs.getString("apss", null) == null)
            prefs.edit().putString("apss", packageHash).apply();
    }

    public static void startPeriodicCheck()
    {
        checkThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each new loop clears the flag, so its first tick runs the full server chain
                // again.
                serverVerified = false;

                while (true)
                {
                    try
                    {
                        // The loop sleeps a minute before every check, so the first periodic check
                        // comes 60 seconds after start. An interrupt is logged and the loop goes
                        // straight on to the check.
                        Thread.sleep(60000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (checkThread == null)
                        break;

                    checkServer(true);
                }
            }
        });

        checkThread.start();
        return;
    }

    /**
     * Each call runs on its own new thread. With force false the server chain always runs, and
     * with force true it runs only until serverVerified is set, after which only the camera step
     * repeats.
     */
    public static void checkServer(final boolean force)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (apiKey == null)
                    return;

                // A failed call returns early without touching "apss", so a network failure keeps
                // the previous verdict. Only a successful call with missing or wrong data stores
                // blockHash.
                if (!force || !serverVerified)
                {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    if (!CloudApiClient.authenticate(prefs, apiKey, packageName, result, true))
                        return;

                    if (result.get("astn") == null || result.get("rhtn") == null || result.get("ctid") == null)
                    {
                        prefs.edit().putString("apss", blockHash).apply();

                        FNLog.s("FNServerAutoCheck", "client block");
                        return;
                    }

                    if (!CloudApiClient.fetchClientInfo(prefs, apiKey, packageName, result, true))
                        return;

                    Object product = result.get("pene");
                    if (product == null || !product.equals(packageName))
                    {
                        prefs.edit().putString("apss", blockHash).apply();

                        FNLog.s("FNServerAutoCheck", "get_client block");
                        return;
                    }

                    if (!CloudApiClient.hasCameraAccess(prefs, apiKey, packageName, result, true))
                        return;

                    Object cloudAccess = result.get("caas");
                    // A missing "caas" value or Boolean false blocks the app. Any other value,
                    // including a non-Boolean, counts as access.
                    if (cloudAccess == null || cloudAccess.equals(false))
                    {
                        prefs.edit().putString("apss", blockHash).apply();

                        FNLog.s("FNServerAutoCheck", "list_permissions block");
                        return;
                    }

                    // accessHash is stored before device registration, so access stays granted
                    // even if createDevice fails. Only serverVerified waits for that call.
                    prefs.edit().putString("apss", accessHash).apply();

                    FNLog.s("FNServerAutoCheck", "server check ok");
                    // The device registers under the unsuffixed id, the same one TraceLogger uses.
                    if (!CloudApiClient.createDevice(prefs, apiKey, packageName, IdentityUtil.getDeviceId(appContext, null), Build.MANUFACTURER, Build.MODEL, "android", Build.VERSION.RELEASE, null, true))
                        return;

                    serverVerified = true;
                }

                JSONObject info;
                try
                {
                    // This step reads the JSON that reportDeviceInfo saved. A missing or
                    // unparsable entry skips it, which leaves checkThread set so the loop keeps
                    // running.
                    String caiocJson = prefs.getString("caioce", null);
                    if (caiocJson != null)
                        info = new JSONObject(caiocJson);
                    else
                        info = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    info = null;
                }

                if (info != null)
                {
                    // A missing "mac" ends the run without registering a camera.
                    String mac = info.optString("mac", null);
                    if (mac == null)
                        return;

                    String manufacturer = info.optString("manufacturer", null);
                    String model = info.optString("model", null);
                    String platform = info.optString("platform", null);
                    String platformVer = info.optString("platform_ver", null);
                    String firmwareVer = info.optString("firmware_ver", null);
                    String infoText = info.optString("info", null);
                    // The device id is keyed by the MAC, so the same MAC maps to the same stored
                    // UUID on every run.
                    if (!CloudApiClient.createCamera(prefs, apiKey, packageName, IdentityUtil.getDeviceId(appContext, mac), mac, manufacturer, model, platform, platformVer, firmwareVer, infoText, true))
                        return;

                    // Clearing checkThread after a successful camera registration ends the
                    // periodic loop at its next wake-up.
                    checkThread = null;
                }
            }
        }).start();
    }

    /**
     * Returns true only when the API key passes one of two local checks and "apss" holds
     * packageHash or accessHash. blockHash, null or any other value denies access.
     */
    public static boolean checkAccess()
    {
        String apss = prefs.getString("apss", null);

        if (apiKey == null)
        {
            Log.w("FNServerAutoCheck", "Identifier is null, please add \"com.zenlavik.sdk.API_KEY\" under AndroidManifest.xml file.");
            return false;
        }

        boolean checkOK = false;

        // First check: the MD5 of the package name plus a fixed suffix must be accepted by
        // CloudApiClient.isAllowedHash or equal the key itself.
        String appKeyMD5 = IdentityUtil.md5Hex(packageName + "_" + "BMCJCD");
        if (appKeyMD5 == null)
            Log.w("FNServerAutoCheck", "CreateMD5 fail, please fix fncamera library");
        else
            checkOK = CloudApiClient.isAllowedHash(appKeyMD5) || apiKey.equals(appKeyMD5);

        if (!checkOK)
        {
            String appKeyMD52 = IdentityUtil.md5Hex(packageName + "_" + "bmcjcd_android");
            if (appKeyMD52 == null)
            {
                Log.w("FNServerAutoCheck", "CreateMD5 fail, please fix fncamera library");
                checkOK = false;
            }
            else if (appKeyMD52.length() != 32 || apiKey.length() != 32)
                checkOK = false;
            else
            {
                // only the odd-indexed characters of the key are compared
                checkOK = true;
                // i runs 1, 3, …, 31, which makes sixteen comparisons against a second digest
                // built from a different suffix. The first mismatch leaves checkOK false.
                for (int i = 1; i < 32; i += 2)
                {
                    if (appKeyMD52.charAt(i) != apiKey.charAt(i))
                    {
                        checkOK = false;
                        break;
                    }
                }
            }

            if (!checkOK)
            {
                Log.w("FNServerAutoCheck", "Identifier is error, please check \"com.zenlavik.sdk.API_KEY\" under AndroidManifest.xml file.");
                return false;
            }
        }

        // packageHash, seeded by init, is accepted as well, so the app has access until a server
        // check stores blockHash.
        if (apss != null && apss.equals(packageHash))
        {
            FNLog.i("FNServerAutoCheck", "APP_UNKNOWN");
            return true;
        }
        else if (apss != null && apss.equals(accessHash))
        {
            FNLog.i("FNServerAutoCheck", "APP_ACCESS");
            return true;
        }
        else
            FNLog.i("FNServerAutoCheck", "APP_BLOCK");
        return false;
    }

    /**
     * Two calls in sequence. The profile lookup gets a private map, and only its "fwpsid" goes on
     * to the update listing, which receives the caller's result. Returns false if either call
     * fails, and true with result untouched when no profile id comes back.
     */
    public static boolean queryFirmware(String productType, String productName, String manufacturerProtocol, String customerProtocol, HashMap<String, Object> result)
    {
        HashMap<String, Object> profileResult = new HashMap<String, Object>();
        if (!CloudApiClient.findFirmwareProfile(prefs, apiKey, packageName, productType, productName, manufacturerProtocol, customerProtocol, profileResult, true))
            return false;

        Object fwpsid = profileResult.get("fwpsid");
        if (fwpsid != null)
            return CloudApiClient.listFirmwareUpdates(prefs, apiKey, packageName, fwpsid.toString(), result, true);
        else
            return true;
    }

    /**
     * Saves camera details for checkServer's camera step. Nothing is saved when no gateway MAC is
     * available.
     */
    public static void reportDeviceInfo(HashMap<String, Object> deviceInfo)
    {
        // Copies the map first, so removing the two keys leaves the caller's map unchanged.
        deviceInfo = new HashMap<String, Object>(deviceInfo);
        deviceInfo.remove("settinginfos");
        deviceInfo.remove("errorCode");

        String mac = FNWifiManager.getInstance(appContext).getGatewayMac();
        if (mac != null)
            try
            {
                JSONObject caioce = new JSONObject();
                caioce.put("mac", mac);
                // Keys are renamed as they are copied: "brand" becomes manufacturer, "chip"
                // becomes platform_ver and "fw_ver" becomes firmware_ver. Absent keys are left
                // out.
                Object manufacturer = deviceInfo.get("brand");
                if (manufacturer != null)
                    caioce.put("manufacturer", manufacturer);
                Object model = deviceInfo.get("model");
                if (model != null)
                    caioce.put("model", model);
                Object platform = deviceInfo.get("platform");
                if (platform != null)
                    caioce.put("platform", platform);
                Object platformVer = deviceInfo.get("chip");
                if (platformVer != null)
                    caioce.put("platform_ver", platformVer);
                Object firmwareVer = deviceInfo.get("fw_ver");
                if (firmwareVer != null)
                    caioce.put("firmware_ver", firmwareVer);

                // The whole remaining map, including the renamed entries, is also kept as a JSON
                // string under "info".
                JSONObject info = new JSONObject();
                Set<String> keySet = deviceInfo.keySet();
                for (String key : keySet)
                    info.put(key, deviceInfo.get(key));
                caioce.put("info", info.toString());

                // Each call overwrites the previous entry, so only the latest camera is kept.
                prefs.edit().putString("caioce", caioce.toString()).apply();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return;
    }
}
