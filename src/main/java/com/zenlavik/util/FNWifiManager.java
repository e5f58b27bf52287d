/*
 * Wraps the platform WifiManager to read the current station link (own IP and MAC, access point
 * BSSID and SSID, DHCP gateway), list neighbours from the kernel ARP table, add and join saved
 * networks, and drive the hotspot. One shared instance, built by getInstance from the application
 * context, holds the WifiManager that every method reads from. Integer IPv4 values from WifiInfo
 * and DhcpInfo all pass through formatIp. Hotspot calls and connect reach WifiManager methods by
 * reflection, so each yields a failure value (false, null or WIFI_AP_STATE_FAILED) or does nothing
 * when the method is missing or throws. The string-based setWifiApEnabled builds a configuration
 * and hands it to the WifiConfiguration-based overload.
 */
package com.zenlavik.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.Nullable;

import app.util.TextHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FNWifiManager {

    public static final int WIFI_STATE_DISABLING = 0;
    public static final int WIFI_STATE_DISABLED = 1;
    public static final int WIFI_STATE_ENABLING = 2;
    public static final int WIFI_STATE_ENABLED = 3;
    public static final int WIFI_STATE_UNKNOWN = 4;

    /**
     * Hotspot state codes; getWifiApState returns the raw int from the reflected call and falls
     * back to WIFI_AP_STATE_FAILED when that call cannot be made.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Security codes shared by addNetWork, both getSecurity overloads and the string-based
     * setWifiApEnabled, whose switch matches them by the literals 0, 1 and 4 rather than by these
     * names.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WPA_PSK = 1;
    public static final int SECURITY_WPA_EAP = 2;
    public static final int SECURITY_WEP = 3;
    public static final int SECURITY_WPA2_PSK = 4;

    /**
     * Lazily set by getInstance and then reused for the life of the process.
     */
    public static FNWifiManager instance;

    public Context context;
    /**
     * Fetched once in the constructor; every query and change in this class goes through this one
     * service object.
     */
    public WifiManager wifiManager;

    public FNWifiManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * Returns null for a null context instead of throwing. The lock makes the first-time creation
     * happen once even when threads race, and passing getApplicationContext means the singleton
     * holds the application context, not whatever activity or service context the first caller
     * supplied.
     */
    public static FNWifiManager getInstance(Context context) {
        if (context == null) return null;
        synchronized (FNWifiManager.class) {
            if (instance == null) {
                instance = new FNWifiManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public final String formatIp(int ip) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }


    /**
     * Returns null when there is no connection info or the platform reports no MAC; otherwise the
     * MAC in upper case so it compares equal to the ARP-table MACs, which getWifiListFromArp also
     * upper-cases.
     */
    @Nullable
    public String getMac() {
        String mac = null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
            if (mac != null) {
                mac = mac.toUpperCase();
            }
        }

        return mac;
    }

    @Nullable
    public String getIp() {
        String ip = null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            ip = formatIp(wifiInfo.getIpAddress());
        }

        return ip;
    }

    /**
     * The BSSID is the MAC of the access point the station is joined to, upper-cased to match the
     * other MAC strings in this class.
     */
    @Nullable
    public String getGatewayMac() {
        String gatewayMac = null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            gatewayMac = wifiInfo.getBSSID();
            if (gatewayMac != null) {
                gatewayMac = gatewayMac.toUpperCase();
            }
        }

        return gatewayMac;
    }

    @Nullable
    public String getGatewaySSID() {
        String gatewaySSID = null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            gatewaySSID = wifiInfo.getSSID();
            if (gatewaySSID != null) {
                // Strip the quotes and treat placeholder SSIDs as no SSID
                gatewaySSID = gatewaySSID.replace("\"", "");
                // After the quotes are removed, either of these placeholder values yields null, so
                // callers only ever see a real SSID or null.
                if (gatewaySSID.equalsIgnoreCase("<unknown ssid>") || gatewaySSID.equalsIgnoreCase("0x")) {
                    gatewaySSID = null;
                }
            }
        }

        return gatewaySSID;
    }

    @Nullable
    public String getGatewayIp() {
        String gatewayIp = null;

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // Prefers the DHCP gateway. When that is 0 but the device holds a leased address, the
            // DHCP server's address is used instead; with no lease at all the result stays null.
            if (dhcpInfo.gateway != 0) {
                gatewayIp = formatIp(dhcpInfo.gateway);
            } else if (dhcpInfo.ipAddress != 0 && dhcpInfo.serverAddress != 0){
                gatewayIp = formatIp(dhcpInfo.serverAddress);
            }
        }

        return gatewayIp;
    }

    /**
     * Maps IP to upper-case MAC for each complete ARP entry. With testIp false the map is filled
     * directly while reading; with testIp true each entry gets its own probe thread, is added only
     * if it answers within timeoutMs, and the call blocks until every probe has finished. Any read
     * error is printed and whatever was collected so far is returned.
     */
    public HashMap<String, String> getWifiListFromArp(boolean testIp, final int timeoutMs) {
        final HashMap<String, String> wifiList = new HashMap<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            final WaitLatch wl = new WaitLatch();
            final List<String> testingIpList = new ArrayList<>();
            // Stays true while lines are still being read, so a probe that finishes early and
            // briefly empties testingIpList does not signal the latch before later entries are
            // queued.
            final boolean[] reading = {true};

            while ((line = br.readLine()) != null) {

                // Columns in /proc/net/arp are IP, HW type, Flags, HW address. The header line
                // splits into "IP", "address", "HW", ..., so its index 2 is "HW" and the flag test
                // below drops it.
                String[] splitted = line.split(" +");
                if (splitted.length > 3) {

                    // Basic sanity check
                    String mac = splitted[3];
                    // Flag 0x2 marks a completed entry; incomplete ones carry a placeholder
                    // hardware address. The regex only checks six colon-separated pairs of any
                    // characters.
                    if (splitted[2].equals("0x2") && mac.matches("..:..:..:..:..:..")) {
                        mac = mac.toUpperCase();
                        splitted[3] = mac;
                        if (testIp) {
                            synchronized (testingIpList) {
                                // The IP is registered before its thread starts, so the main
                                // thread's pending check can never miss a probe that has not yet
                                // begun running.
                                testingIpList.add(splitted[0]);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        InetAddress wifiAddr = InetAddress.getByName(splitted[0]);
                                        if (wifiAddr.isReachable(timeoutMs)) {
                                            // Device is connected
                                            synchronized (wifiList) {
                                                wifiList.put(splitted[0], splitted[3]);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Unused exception
                                    }
                                    // Runs whether the probe succeeded, failed or threw. The last
                                    // probe to finish after reading has ended is the one that
                                    // releases the waiting caller.
                                    synchronized (testingIpList) {
                                        testingIpList.remove(splitted[0]);
                                        if (testingIpList.size() == 0 && !reading[0]) {
                                            wl.signalSuccess();
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            wifiList.put(splitted[0], splitted[3]);
                        }
                    }
                }
            }
            br.close();

            boolean pending;
            synchronized (testingIpList) {
                // Clearing the flag and reading the pending count under the same lock as the
                // probes leaves two outcomes: either probes are still listed and the last of them
                // will signal, or none remain and the wait is skipped.
                reading[0] = false;
                pending = testingIpList.size() > 0;
            }
            if (pending) {
                wl.await();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiList;
    }

    /**
     * Any saved network whose quoted SSID matches is removed first, so the result is a single
     * fresh entry. Returns -1 if a removal fails or securityType is not one of NONE, WEP, WPA_EAP
     * or WPA_PSK (SECURITY_WPA2_PSK lands here too); otherwise returns the id from
     * WifiManager.addNetwork, ready to pass to connect.
     */
    public int addNetWork(String SSID, String password, int securityType) {
        List<WifiConfiguration> configuredNetworks = getWifiManager().getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.SSID.equals("\"" + SSID + "\"")) {
                    if (!wifiManager.removeNetwork(wifiConfiguration.networkId)) {
                        return -1;
                    }
                    wifiManager.saveConfiguration();
                }
            }
        }
        WifiConfiguration wifiConfiguration;
        wifiConfiguration = new WifiConfiguration();
        // Saved SSIDs, WEP keys and passphrases are stored wrapped in double quotes to mark them
        // as ASCII text, which is also why the duplicate check above compares against the quoted
        // form.
        wifiConfiguration.SSID = TextHelper.concatThree("\"", SSID, "\"");
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        if (securityType == SECURITY_NONE) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else if (securityType == SECURITY_WEP) {
            wifiConfiguration.wepKeys[0] = TextHelper.concatThree("\"", password, "\"");
            wifiConfiguration.wepTxKeyIndex = 0;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        } else if (securityType == SECURITY_WPA_EAP) {
            wifiConfiguration.preSharedKey = TextHelper.concatThree("\"", password, "\"");
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else if (securityType == SECURITY_WPA_PSK) {
            wifiConfiguration.preSharedKey = TextHelper.concatThree("\"", password, "\"");
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else {
            return -1;
        }
        // saveConfiguration persists the new entry as well as the removals made earlier.
        int netId = getWifiManager().addNetwork(wifiConfiguration);
        wifiManager.saveConfiguration();
        return netId;
    }

    /**
     * Checks are ordered: WEP first, then PSK, then EAP. For example, "[WPA2-PSK-CCMP][ESS]"
     * contains PSK and yields SECURITY_WPA_PSK, while an open network with no match yields
     * SECURITY_NONE.
     */
    public int getSecurity(ScanResult sr) {
        if (sr.capabilities.contains("WEP"))
            return SECURITY_WEP;
        if (sr.capabilities.contains("PSK"))
            return SECURITY_WPA_PSK;
        if (sr.capabilities.contains("EAP"))
            return SECURITY_WPA_EAP;
        return SECURITY_NONE;
    }

    /**
     * Derives the code from the configured key management: WPA_PSK wins, 802.1X or WPA_EAP next;
     * with neither, a WEP key in slot 0 means WEP and otherwise open.
     */
    public int getSecurity(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return SECURITY_WPA_PSK;
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ||
                wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
            return SECURITY_WPA_EAP;
        return (wifiConfiguration.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * Calls the WifiManager connect(int, ActionListener) overload by reflection with a null
     * listener, so the caller gets no result; any reflection failure is only printed.
     */
    public void connect(int netId) {
        try {
            Class<?> wifiManagerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
            Method connect = getWifiManager().getClass().getDeclaredMethod("connect", int.class, wifiManagerClass);
            connect.invoke(getWifiManager(), netId, null /*listener*/);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null; an empty list stands in for a null from the platform.
     * getConfiguredNetworks below follows the same rule.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResults =  getWifiManager().getScanResults();
        if (scanResults == null) {
            scanResults = new ArrayList<>();
        }
        return scanResults;
    }

    public boolean startScan() {
        return getWifiManager().startScan();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configuredNetworks = getWifiManager().getConfiguredNetworks();
        if (configuredNetworks == null) {
            configuredNetworks = new ArrayList<>();
        }
        return configuredNetworks;
    }

    public boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return getWifiManager().setWifiEnabled(enabled);
    }

    /**
     * getMethod looks up a public method on the runtime class, including inherited ones. Any
     * failure, from lookup or from the call itself, falls through to WIFI_AP_STATE_FAILED.
     */
    public int getWifiApState() {
        try {
            Method method = getWifiManager().getClass().getMethod("getWifiApState");
            return (int) method.invoke(getWifiManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WIFI_AP_STATE_FAILED;
    }

    public boolean isWifiApEnabled() {
        try {
            Method method = getWifiManager().getClass().getMethod("isWifiApEnabled");
            return (boolean) method.invoke(getWifiManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    public WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = getWifiManager().getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration)method.invoke(getWifiManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike its neighbours, failures here are swallowed silently and reported only as false.
     */
    public boolean setWifiApConfiguration(WifiConfiguration wifiConfiguration) {
        try {
            Method method = getWifiManager().getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            return (boolean)method.invoke(getWifiManager(), wifiConfiguration);
        } catch (Exception e) {
            // Nothing to do
        }
        return false;
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enabled) {
        try {
            Method method = getWifiManager().getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

            // Station Wi-Fi is switched off before the hotspot is enabled; when disabling, station
            // Wi-Fi is left as it is.
            if (enabled && getWifiManager().isWifiEnabled()) {
                getWifiManager().setWifiEnabled(false);
            }

            // When disabling, null is passed in place of the configuration, so the argument is
            // ignored in that case.
            return (boolean) method.invoke(getWifiManager(), enabled ? wifiConfiguration : null, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts from the current hotspot configuration when it can be read, so fields left untouched
     * below keep their values; otherwise it starts from an empty one. Returns false when a case
     * needs an SSID or password that is null.
     */
    public boolean setWifiApEnabled(String ssid, String password, int securityType, boolean enabled) {
        WifiConfiguration wifiConfiguration = getWifiApConfiguration();
        if (wifiConfiguration == null) {
            wifiConfiguration = new WifiConfiguration();
        }
        switch (securityType) {
            // Open hotspot: the passphrase is cleared and the WEP keys are replaced with four
            // empty slots, so nothing from an earlier secured setup survives.
            case 0:
                if (ssid == null) return false;
                wifiConfiguration.SSID = ssid;
                wifiConfiguration.preSharedKey = null;
                wifiConfiguration.wepKeys = new String[4];
                wifiConfiguration.hiddenSSID = false;
                wifiConfiguration.allowedKeyManagement.clear();
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE, true);
                wifiConfiguration.allowedProtocols.clear();
                wifiConfiguration.allowedAuthAlgorithms.clear();
                break;
            case 1:
                if (ssid == null || password == null) return false;
                wifiConfiguration.SSID = ssid;
                wifiConfiguration.preSharedKey = password;
                wifiConfiguration.wepKeys = new String[4];
                wifiConfiguration.hiddenSSID = false;
                wifiConfiguration.allowedKeyManagement.clear();
                // WPA-PSK hotspot: key management is reset, then only WPA_PSK is set and OPEN
                // authentication is allowed, with the password used as the passphrase.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE, false);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, true);
                wifiConfiguration.allowedProtocols.clear();
                wifiConfiguration.allowedAuthAlgorithms.clear();
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN, true);
                break;
            case 4:
                if (ssid == null || password == null) return false;
                wifiConfiguration.SSID = ssid;
                wifiConfiguration.preSharedKey = password;
                wifiConfiguration.wepKeys = new String[4];
                wifiConfiguration.hiddenSSID = false;
                wifiConfiguration.allowedKeyManagement.clear();
                // The four standard key-management bits are explicitly turned off, leaving index 4
                // as the only one set.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE, false);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, false);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP, false);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X, false);
                // Key management index 4 (WPA2-PSK, hidden in the public SDK)
                wifiConfiguration.allowedKeyManagement.set(4, true);
                wifiConfiguration.allowedProtocols.clear();
                wifiConfiguration.allowedAuthAlgorithms.clear();
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN, true);
                break;
            default:
                // An unknown security code can only turn the hotspot off: with enabled true it
                // returns false, otherwise it disables with a null configuration.
                if (enabled) return false;
                return setWifiApEnabled(enabled ? wifiConfiguration : null, enabled);
        }
        // Pairwise and group ciphers are cleared for the three known cases, leaving no cipher bits
        // set on the configuration that is passed on.
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedGroupCiphers.clear();

        return setWifiApEnabled(enabled ? wifiConfiguration : null, enabled);
    }

    /**
     * Returns null unless the hotspot reports as enabled. Otherwise it scans the interfaces whose
     * display name contains wlan0, eth0 or ap0 and returns the first non-loopback address; any
     * address text containing ':' (an IPv6 form) is skipped, so the result is an IPv4 string.
     * Errors are printed and yield null.
     */
    @Nullable
    public String getWifiApGatewayIP() {
        if (isWifiApEnabled()) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface networkInterface = en.nextElement();
                    String name = networkInterface.getDisplayName();
                    if (name.contains("wlan0") || name.contains("eth0") || name.contains("ap0")) {
                        for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostName().contains(":")) {
                                return inetAddress.getHostName();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
