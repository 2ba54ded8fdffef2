// Stand-in for the Topwise system service (a device, not served): a plain device. What Android does
// itself (settings, Wi-Fi, night mode, reboot, toasts, usage stats, telephony ids) goes to Android,
// which Robolectric keeps; every other setting it is told is kept as a persist.sys.* system property,
// so a later read (SystemPropertiesGet, the libdal getters) sees it. The run presses the POS keys
// with pressKey.
package com.topwise.cloudpos.service;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.app.pos.CustomUsageStats;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.topwise.cloudpos.aidl.system.AidlPosKeyListener;
import com.topwise.cloudpos.aidl.system.AidlSystem;
import com.topwise.cloudpos.aidl.system.ApnInfoExt;
import com.topwise.cloudpos.aidl.system.AppUsageBattery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class SystemService extends AidlSystem.Stub {
    /** The model this device reports in ro.device.project until told another. */
    public static final String MODEL = "Z3909";
    /** System property (of the JVM) giving the battery level in percent the device reads (default 100). */
    public static final String BATTERY = "topwise.battery";
    /** The nominal voltage of the clock's coin cell. */
    private static final float COIN_CELL_VOLTS = 3.0f;

    private final DeviceService device;
    private final Context context;
    private final Map<String, ApnInfoExt> apns = new LinkedHashMap<>();
    private final Set<String> undeletable = new TreeSet<>();
    private final Map<String, String> certificates = new HashMap<>();
    private final List<CustomUsageStats> usage = new ArrayList<>();
    private final String randomMac;
    private int apnIds;
    private String connectedApn = "";
    private int lastKey = KeyEvent.KEYCODE_UNKNOWN;
    private AidlPosKeyListener keyListener;

    SystemService(DeviceService device, Context context) {
        this.device = device;
        this.context = context;
        if (SystemProperties.get("ro.device.project").isEmpty()) SystemProperties.set("ro.device.project", MODEL);
        byte[] mac = new byte[6];
        new Random().nextBytes(mac);
        mac[0] = (byte) ((mac[0] & 0xFC) | 0x02);
        randomMac = mac(mac);
    }

    /** The run presses a POS key: the listener gets its down and up events, and scan sees it. */
    public void pressKey(int keyCode) throws RemoteException {
        lastKey = keyCode;
        if (keyListener == null) return;
        keyListener.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        keyListener.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The CA certificates installed, file name to type. */
    public Map<String, String> certificates() {
        return certificates;
    }

    private static void keep(String name, Object value) {
        SystemProperties.set("persist.sys." + name, String.valueOf(value));
    }

    private static String kept(String name, String def) {
        return SystemProperties.get("persist.sys." + name, def);
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    private static int bit(boolean on) {
        return on ? 1 : 0;
    }

    private static String mac(byte[] mac) {
        StringBuilder text = new StringBuilder();
        for (byte b : mac) text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
        return text.toString();
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private SubscriptionInfo subscription(int slot) {
        return ((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .getActiveSubscriptionInfoForSimSlotIndex(slot);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public String SystemPropertiesGet(String key, String def) {
        return SystemProperties.get(key, def);
    }

    @Override
    public void SystemPropertiesSet(String key, String value) {
        SystemProperties.set(key, value);
    }

    /** A device that is no longer the one served (the service restarted) answers as a dead binder. */
    @Override
    public void checkBindTopUsdkService() throws RemoteException {
        if (DeviceService.served() != device) throw new DeadObjectException();
    }

    @Override
    public void adbEnable(boolean enable) {
        Settings.Global.putInt(resolver(), Settings.Global.ADB_ENABLED, bit(enable));
    }

    @Override
    public int adbLogEnabled(boolean enable) {
        keep("adb.log", enable);
        return 0;
    }

    @Override
    public String apnGetConnectedId() {
        return connectedApn;
    }

    /** Back to the carrier's list: the SIM-less device has none, so every APN set is dropped. */
    @Override
    public void apnRestore() {
        apns.clear();
        connectedApn = "";
    }

    @Override
    public void apnSet(ContentValues values) {
        String id = String.valueOf(++apnIds);
        apns.put(id, new ApnInfoExt(id, values));
        connectedApn = id;
    }

    @Override
    public int apnUpdate(String id, ContentValues values) {
        ApnInfoExt old = apns.get(id);
        if (old == null) return 0;
        ContentValues merged = old.toContentValues();
        merged.putAll(values);
        apns.put(id, new ApnInfoExt(id, merged));
        return 1;
    }

    @Override
    public boolean deleteAPN(String id) {
        if (id.equals(connectedApn)) connectedApn = "";
        return apns.remove(id) != null;
    }

    @Override
    public boolean selectAPN(String id) {
        if (!apns.containsKey(id)) return false;
        connectedApn = id;
        return true;
    }

    @Override
    public List<ApnInfoExt> getAPNListExt() {
        return new ArrayList<>(apns.values());
    }

    @Override
    public void appErrorDialogEnabled(boolean enable) {
        keep("app.error_dialog", enable);
    }

    @Override
    public void appPermissionEnabled(String packageName, boolean enable) {
        keep("app.permission." + packageName, enable);
    }

    @Override
    public void autoCheckCard(boolean enable) {
        keep("auto_check.card", enable);
    }

    @Override
    public void autoCheckMSR(boolean enable) {
        keep("auto_check.msr", enable);
    }

    @Override
    public void autoTimeZoneEnable(boolean enable) {
        Settings.Global.putInt(resolver(), Settings.Global.AUTO_TIME_ZONE, bit(enable));
    }

    @Override
    public void batteryPercentEnabled(boolean enable) {
        Settings.System.putInt(resolver(), "status_bar_show_battery_percent", bit(enable));
    }

    @Override
    public void blockHomeButtonEffect(String packageName, boolean enable) {
        keep("home_block." + packageName, enable);
    }

    @Override
    public void bootAnimationSet(String path) {
        keep("boot.animation", path);
    }

    @Override
    public void caNotificationEnable(boolean enable) {
        keep("ca.notification", enable);
    }

    /** Nothing hangs on the OTG port of this device. */
    @Override
    public boolean checkOTGPulledDown() {
        // This stub gives a fixed false. The real service reports the state of the OTG port.
        return false;
    }

    @Override
    public boolean checkPrinterExists() throws RemoteException {
        return device.getPrinter() != null;
    }

    /** The device has no fault: every status word masked is clear. */
    @Override
    public boolean checkStatus(int[] status, int[] mask) {
        for (int i = 0; i < status.length && i < mask.length; i++) status[i] = 0;
        return true;
    }

    @Override
    public boolean checkWifiMacAddress() {
        return !kept("wifi.factory_mac", "").isEmpty();
    }

    @Override
    public void clearLastPressPhysicalKey() {
        lastKey = KeyEvent.KEYCODE_UNKNOWN;
    }

    @Override
    public void clearSdcard() {
        delete(android.os.Environment.getExternalStorageDirectory(), false);
    }

    private static void delete(File folder, boolean self) {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) delete(file, true);
        if (self) folder.delete();
    }

    /** Only this app's data is the device's to clear here: its files and cache. */
    @Override
    public void clearUserData(String[] packageNames) {
        for (String name : packageNames) {
            if (!name.equals(context.getPackageName())) continue;
            delete(context.getFilesDir(), false);
            delete(context.getCacheDir(), false);
        }
    }

    @Override
    public int configLongpressPhysicalKeyAction(int keyCode, int function) {
        keep("longpress." + keyCode, function);
        return 0;
    }

    @Override
    public void configureGlobalProxy(String host, int port) {
        Settings.Global.putString(resolver(), Settings.Global.HTTP_PROXY, host + ":" + port);
    }

    @Override
    public void darkThemeEnabled(boolean enable) {
        ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setNightMode(enable ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
    }

    @Override
    public void daydreamActiveSet(String component) {
        Settings.Secure.putString(resolver(), "screensaver_components", component);
    }

    @Override
    public void daydreamEnable(boolean enable) {
        Settings.Secure.putInt(resolver(), "screensaver_enabled", bit(enable));
    }

    @Override
    public void daydreamModeSet(int mode) {
        keep("daydream.mode", mode);
    }

    @Override
    public void doubleTapButtonActionSet(int button, int action) {
        keep("double_tap." + button, action);
    }

    @Override
    public void longTapButtonActionSet(int button, int action) {
        keep("long_tap." + button, action);
    }

    /** The navigation-key calls take whether the key is disabled. */
    @Override
    public boolean enableBackButton(boolean disable) {
        keep("key.back", !disable);
        return true;
    }

    @Override
    public boolean enableHomeButton(boolean disable) {
        keep("key.home", !disable);
        return true;
    }

    @Override
    public void enableRecentAppButton(boolean disable) {
        keep("key.menu", !disable);
    }

    @Override
    public void enableBluetoothDevices(String types) {
        keep("bt.devices", types);
    }

    @Override
    public void enableDropDownMenu(boolean disable) {
        keep("statusbar.expand", !disable);
    }

    @Override
    public void enableOtgExtvbus(boolean enable) {
        keep("otg.extvbus", enable);
    }

    @Override
    public int enablePhysicalKeyboardBacklight(boolean enable) {
        keep("key.backlight", enable);
        return 0;
    }

    @Override
    public int enablePressPhysicalKeySound(boolean enable) {
        keep("physicalkeysound.enable", enable);
        return 0;
    }

    @Override
    public void enableStorageFullNotification(boolean enable) {
        keep("storage.full_notification", enable);
    }

    @Override
    public void enableUninstallApp(String packageName, boolean enable) {
        if (enable) undeletable.remove(packageName);
        else undeletable.add(packageName);
    }

    @Override
    public void enableWifi(boolean enable) {
        wifi().setWifiEnabled(enable);
    }

    /**
     * Through Android's package manager; the system apps of the device's image (camera, gallery,
     * launcher), which Robolectric's does not hold, have their switch kept as a property.
     */
    @Override
    public void enabledApp(String packageName, boolean enable) {
        try {
            context.getPackageManager().setApplicationEnabledSetting(packageName, enable
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (IllegalArgumentException unknown) {
            keep("app.enabled." + packageName, enable);
        }
    }

    @Override
    public void enabledAppPowerSave(String packageName, boolean enable) {
        keep("power_save." + packageName, enable);
    }

    @Override
    public void enabledCameraDoubleTapPower(boolean enable) {
        Settings.Secure.putInt(resolver(), "camera_double_tap_power_gesture_disabled", bit(!enable));
    }

    @Override
    public void enabledDonotDisturbMode(boolean enable) {
        Settings.Global.putInt(resolver(), "zen_mode", bit(enable));
    }

    @Override
    public void enabledRescueParty(boolean enable) {
        keep("disable_rescue", !enable);
    }

    @Override
    public void factoryTestAppEnable(boolean enable) {
        keep("disable.fttestapp", !enable);
    }

    @Override
    public void fileManagerEnable(boolean enable) {
        keep("file_manager", enable);
    }

    @Override
    public void forgetAllWiFi() {
        List<WifiConfiguration> networks = wifi().getConfiguredNetworks();
        if (networks != null) for (WifiConfiguration network : networks) wifi().removeNetwork(network.networkId);
    }

    @Override
    public void removeAllWIFIInfo() {
        forgetAllWiFi();
    }

    @Override
    public String get24HourRebootTime() {
        return kept("reboot.time", "");
    }

    @Override
    public void set24HourRebootTime(int hour, int minute) {
        keep("reboot.time", String.format("%02d:%02d", hour, minute));
    }

    @Override
    public float getBatteryLevel() {
        // This stub reads the level from a JVM system property (default 100), not from a battery,
        // unlike a real terminal, which reports its battery's charge.
        return Float.parseFloat(System.getProperty(BATTERY, "100"));
    }

    /** The device keeps no per-app power accounting. */
    @Override
    public float getBatteryUsage(String packageName) {
        // This stub gives a fixed 0 for every package, whereas the real service reports the
        // package's share of battery use.
        return 0f;
    }

    @Override
    public List<AppUsageBattery> getBatteryUsageOfEachApp() {
        return new ArrayList<>();
    }

    @Override
    public boolean getCameraDisabled(ComponentName component) {
        return Boolean.parseBoolean(kept("camera.disable", "false"));
    }

    @Override
    public void setCameraDisabled(boolean disabled) {
        keep("camera.disable", disabled);
    }

    @Override
    public float getCoinBatteryVoltage() {
        // This stub gives the fixed nominal 3.0 V. A real terminal reports the measured voltage of
        // its clock's coin cell.
        return COIN_CELL_VOLTS;
    }

    @Override
    public String getCustomerSN() {
        return kept("customer.sn", "");
    }

    @Override
    public int setCustomerSN(String sn) {
        keep("customer.sn", sn);
        return 0;
    }

    @Override
    public void setDeviceSerialNumber(String sn) {
        keep("device.sn", sn);
    }

    @Override
    public int getDisplayDensityDpi() {
        String forced = Settings.Secure.getString(resolver(), "display_density_forced");
        return forced == null ? context.getResources().getDisplayMetrics().densityDpi : Integer.parseInt(forced);
    }

    @Override
    public void setDisplayDensityDpi(int dpi) {
        Settings.Secure.putInt(resolver(), "display_density_forced", dpi);
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getEmvLibVersion() {
        return SystemProperties.get("ro.sp.emv.version", "stand-in");
    }

    @Override
    public String getIFMVersion() {
        return SystemProperties.get("ro.sp.ifm.version", "stand-in");
    }

    @Override
    public String getPCDVersion() {
        return SystemProperties.get("ro.sp.pcd.version", "stand-in");
    }

    @Override
    public String getPCIVersion() {
        return SystemProperties.get("ro.sp.pci.version", "stand-in");
    }

    @Override
    public String getICCIDExt(int slot) {
        SubscriptionInfo info = subscription(slot);
        return info == null ? null : info.getIccId();
    }

    @Override
    public String getIMEIExt(int slot) {
        return telephony().getImei(slot);
    }

    @Override
    public String getIMSIExt(int slot) {
        SubscriptionInfo info = subscription(slot);
        return info == null ? null : telephony().createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
    }

    @Override
    public int getLastPressPhysicalKey() {
        return lastKey;
    }

    @Override
    public boolean getPressPhysicalKeySound() {
        return Boolean.parseBoolean(kept("physicalkeysound.enable", "true"));
    }

    @Override
    public void setPhysicalKeySoundDuration(int duration) {
        keep("physicalkeysound.duration", duration);
    }

    @Override
    public void setPhysicalKeySoundFrequency(int freq) {
        keep("physicalkeysound.frequency", freq);
    }

    /** The CPU line of /proc/stat, or empty where there is none. */
    @Override
    public String getProcStat() {
        try {
            return Files.readAllLines(Paths.get("/proc/stat")).get(0);
        } catch (IOException | IndexOutOfBoundsException e) {
            return "";
        }
    }

    @Override
    public String getRandomizedWifiMacAddress() {
        return randomMac;
    }

    @Override
    public float getTransitionAnimationScale() {
        return Settings.Global.getFloat(resolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);
    }

    @Override
    public void setTransitionAnimationScale(float scale) {
        Settings.Global.putFloat(resolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, scale);
    }

    @Override
    public List<String> getUndeletableAppList() {
        return new ArrayList<>(undeletable);
    }

    @Override
    public void hideLauncher3(boolean enable) {
        keep("launcher3.hide", enable);
    }

    /** Answers "code;message": 0 installed, 1 no such file, 2 not a certificate. */
    @Override
    public String installCACertificate(int type, String fileName) {
        if (!new File(fileName).isFile()) return "1;Certificate file not found: " + fileName;
        try (FileInputStream in = new FileInputStream(fileName)) {
            CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (Exception e) {
            return "2;Not a certificate: " + fileName;
        }
        certificates.put(fileName, String.valueOf(type));
        return "0;Certificate installed";
    }

    @Override
    public void uninstallCustomerCACertificate(int type, String fileName) {
        certificates.remove(fileName, String.valueOf(type));
    }

    @Override
    public boolean isAppForeground(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && (packageName.equals(process.processName)
                    || process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName))) return true;
        }
        return false;
    }

    @Override
    public boolean isBackKeyEnabled() {
        return Boolean.parseBoolean(kept("key.back", "true"));
    }

    @Override
    public boolean isHomeKeyEnabled() {
        return Boolean.parseBoolean(kept("key.home", "true"));
    }

    @Override
    public boolean isMenuKeyEnabled() {
        return Boolean.parseBoolean(kept("key.menu", "true"));
    }

    @Override
    public boolean isMobileDataEnabled() {
        return Settings.Global.getInt(resolver(), "mobile_data", 1) == 1;
    }

    @Override
    public void setMobileDataEnabled(boolean enable) {
        Settings.Global.putInt(resolver(), "mobile_data", bit(enable));
    }

    @Override
    public void locationEnable(boolean enable) {
        Settings.Secure.putInt(resolver(), Settings.Secure.LOCATION_MODE,
                enable ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    @Override
    public void orderIconsOfStatusBar(int[] order) {
        keep("statusbar.icons", Arrays.toString(order));
    }

    @Override
    public void passwordSet(String password) {
        keep("lock.password", password);
    }

    @Override
    public void preferredTTSEngineSet(String engine) {
        Settings.Secure.putString(resolver(), "tts_default_synth", engine);
    }

    /** What Android's usage stats hold, with the records written here that fall in the interval. */
    @Override
    public List<UsageStats> queryAppUsageStats(int intervalType, long begin, long end) {
        List<UsageStats> stats = new ArrayList<>(
                ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(intervalType, begin, end));
        for (CustomUsageStats written : usage) {
            if (written.endTimeStamp < begin || written.beginTimeStamp > end) continue;
            UsageStats record = new UsageStats();
            record.mPackageName = written.packageName;
            record.mBeginTimeStamp = written.beginTimeStamp;
            record.mEndTimeStamp = written.endTimeStamp;
            record.mLastTimeUsed = written.lastTimeUsed;
            record.mTotalTimeInForeground = written.totalTimeInForeground;
            record.mAppLaunchCount = written.launchCount;
            stats.add(record);
        }
        return stats;
    }

    @Override
    public boolean writeUsageStats(CustomUsageStats usageStats) {
        return usageStats != null && usage.add(usageStats);
    }

    @Override
    public int radioPowerEnabled(int slot, boolean enable) {
        keep("radio.power." + slot, enable);
        return 0;
    }

    @Override
    public void reboot() {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
    }

    @Override
    public void rebootModem() {
        // This stub only counts modem reboots in a persist.sys property, unlike the real service,
        // which restarts the modem.
        keep("modem.reboots", Integer.parseInt(kept("modem.reboots", "0")) + 1);
    }

    /** As Android's shutdown does, through sys.powerctl. */
    @Override
    public void shutDownDevice() {
        SystemProperties.set("sys.powerctl", "shutdown");
    }

    /** Reboots into recovery when factory reset is allowed (the shell monitor's switch), else -1. */
    @Override
    public int systemReset(String packageName, int type) {
        if (!device.shellMonitor().canRecovery()) return -1;
        SystemProperties.set("sys.powerctl", "reboot,recovery");
        return 0;
    }

    @Override
    public void removeDeviceOwner(String packageName) {
        if (kept("device_owner", "").startsWith(packageName + "/")) keep("device_owner", "");
    }

    @Override
    public void setDeviceOwner(String packageName, String className) {
        keep("device_owner", packageName + "/" + className);
    }

    @Override
    public void roamingEnabled(boolean enable) {
        Settings.Global.putInt(resolver(), Settings.Global.DATA_ROAMING, bit(enable));
    }

    @Override
    public void screenBrightnessPercentSet(int percent) {
        screenBrightnessSet(percent * 255 / 100);
    }

    @Override
    public void screenBrightnessSet(int brightness) {
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    @Override
    public void screenTimeOutSet(int time) {
        Settings.System.putInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    @Override
    public void setAdbMode(int mode) {
        keep("alvonia.adb_mode", mode);
    }

    @Override
    public int setPrivateAdbKey(String key) {
        if (key == null || key.isEmpty()) return -1;
        keep("adb.key", key);
        return 0;
    }

    @Override
    public void setAirplaneMode(boolean enable) {
        Settings.Global.putInt(resolver(), Settings.Global.AIRPLANE_MODE_ON, bit(enable));
    }

    @Override
    public void setBootLogo(String path) {
        keep("boot.logo", path);
    }

    @Override
    public void setCleanKeyBehavior(boolean enable) {
        keep("key.clean_behavior", enable);
    }

    @Override
    public void setClipboardOverlayEnable(boolean enable) {
        keep("clipboard.overlay", enable);
    }

    @Override
    public void setDefaultLanguage(String language) {
        keep("locale", language);
    }

    @Override
    public void setDrawOverlay(String packageName, boolean enable) {
        keep("overlay." + packageName, enable);
    }

    @Override
    public void setLockScreenCameraVisibility(boolean visible) {
        keep("lockscreen.camera", visible);
    }

    @Override
    public void setOTGMode(int mode) {
        keep("otg.mode", mode);
    }

    @Override
    public void setPosKeyListener(AidlPosKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean setPreferredNetworkType(int slot, int type) {
        keep("network.type." + slot, type);
        return true;
    }

    @Override
    public void setProvidedTime(int type) {
        Settings.Global.putInt(resolver(), Settings.Global.AUTO_TIME, bit(type != 2));
        keep("time.provider", type);
    }

    @Override
    public void setScreenLock(int type) {
        keep("screen_lock", type);
    }

    @Override
    public boolean setTamperScreen(String fileName) {
        if (!new File(fileName).isFile()) return false;
        keep("tamper.screen", fileName);
        return true;
    }

    @Override
    public void setTethering(int type, boolean enable) {
        keep("tethering." + type, enable);
    }

    @Override
    public void setTimeZone(String timeZone) {
        keep("timezone", timeZone);
    }

    /** Takes "yyyy-MM-dd HH:mm:ss" or "yyyyMMddHHmmss" and sets Android's clock. */
    @Override
    public void updateSysTime(String time) throws RemoteException {
        String pattern = time.contains("-") ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
        try {
            SystemClock.setCurrentTimeMillis(new SimpleDateFormat(pattern).parse(time).getTime());
        } catch (ParseException e) {
            throw new RemoteException("bad time: " + time);
        }
    }

    @Override
    public void setVisibleClock(boolean visible) {
        keep("statusbar.clock", visible);
    }

    @Override
    public void showClockInStatusbarRight(boolean show) {
        keep("statusbar.clock_right", show);
    }

    @Override
    public boolean setWifiMacAddress(byte[] mac) {
        if (mac == null || mac.length != 6) return false;
        keep("wifi.factory_mac", mac(mac));
        return true;
    }

    @Override
    public void settingsPutString(String table, String name, String value) {
        if ("system".equals(table)) Settings.System.putString(resolver(), name, value);
        else if ("secure".equals(table)) Settings.Secure.putString(resolver(), name, value);
        else Settings.Global.putString(resolver(), name, value);
    }

    @Override
    public void showToast(String message, boolean longTime) {
        Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public int simCardEnabled(int slot, boolean enable) {
        keep("sim.enable." + slot, enable);
        return 0;
    }

    @Override
    public void startKioskLockTaskMode(int userId) {
        keep("kiosk.lock_task", userId);
    }

    @Override
    public void stopSystemLockTaskMode() {
        keep("kiosk.lock_task", "");
    }

    @Override
    public void switchDeviceEnable(boolean enable) {
        keep("device.enable", enable);
    }

    @Override
    public void systemConfigurationMenuVisibilitySet(int menu, boolean visible) {
        keep("qs.menu." + menu, visible);
    }

    @Override
    public int talkbackEnable(boolean enable) {
        Settings.Secure.putInt(resolver(), Settings.Secure.ACCESSIBILITY_ENABLED, bit(enable));
        return 0;
    }

    /** Takes the firmware file (0) or answers -1 when there is none. */
    @Override
    public int updateFirmwareSP(String fileName) {
        if (!new File(fileName).isFile()) return -1;
        keep("sp.firmware", fileName);
        return 0;
    }

    @Override
    public void useOfSDCards(boolean enable) {
        keep("sdcard.enable", enable);
    }

    @Override
    public void ussdMessagesEnabled(boolean enable) {
        keep("ussd.enable", enable);
    }

    @Override
    public void writeCustomLog(String tag, String text, String extra) {
        Log.i(tag, extra == null || extra.isEmpty() ? text : text + " " + extra);
    }
}
