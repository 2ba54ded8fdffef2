// Stand-in for the Topwise system service's AIDL interface (a device service, not served): plain,
// called members only.
package com.topwise.cloudpos.aidl.system;

import android.app.pos.CustomUsageStats;
import android.app.usage.UsageStats;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlSystem extends IInterface {
    String SystemPropertiesGet(String key, String def) throws RemoteException;

    void SystemPropertiesSet(String key, String value) throws RemoteException;

    void checkBindTopUsdkService() throws RemoteException;

    void adbEnable(boolean enable) throws RemoteException;

    int adbLogEnabled(boolean enable) throws RemoteException;

    String apnGetConnectedId() throws RemoteException;

    void apnRestore() throws RemoteException;

    void apnSet(ContentValues values) throws RemoteException;

    int apnUpdate(String id, ContentValues values) throws RemoteException;

    boolean deleteAPN(String id) throws RemoteException;

    boolean selectAPN(String id) throws RemoteException;

    List<ApnInfoExt> getAPNListExt() throws RemoteException;

    void appErrorDialogEnabled(boolean enable) throws RemoteException;

    void appPermissionEnabled(String packageName, boolean enable) throws RemoteException;

    void autoCheckCard(boolean enable) throws RemoteException;

    void autoCheckMSR(boolean enable) throws RemoteException;

    void autoTimeZoneEnable(boolean enable) throws RemoteException;

    void batteryPercentEnabled(boolean enable) throws RemoteException;

    void blockHomeButtonEffect(String packageName, boolean enable) throws RemoteException;

    void bootAnimationSet(String path) throws RemoteException;

    void caNotificationEnable(boolean enable) throws RemoteException;

    boolean checkOTGPulledDown() throws RemoteException;

    boolean checkPrinterExists() throws RemoteException;

    boolean checkStatus(int[] status, int[] mask) throws RemoteException;

    boolean checkWifiMacAddress() throws RemoteException;

    void clearLastPressPhysicalKey() throws RemoteException;

    void clearSdcard() throws RemoteException;

    void clearUserData(String[] packageNames) throws RemoteException;

    int configLongpressPhysicalKeyAction(int keyCode, int function) throws RemoteException;

    void configureGlobalProxy(String host, int port) throws RemoteException;

    void darkThemeEnabled(boolean enable) throws RemoteException;

    void daydreamActiveSet(String component) throws RemoteException;

    void daydreamEnable(boolean enable) throws RemoteException;

    void daydreamModeSet(int mode) throws RemoteException;

    void doubleTapButtonActionSet(int button, int action) throws RemoteException;

    void longTapButtonActionSet(int button, int action) throws RemoteException;

    boolean enableBackButton(boolean enable) throws RemoteException;

    boolean enableHomeButton(boolean enable) throws RemoteException;

    void enableRecentAppButton(boolean enable) throws RemoteException;

    void enableBluetoothDevices(String types) throws RemoteException;

    void enableDropDownMenu(boolean enable) throws RemoteException;

    void enableOtgExtvbus(boolean enable) throws RemoteException;

    int enablePhysicalKeyboardBacklight(boolean enable) throws RemoteException;

    int enablePressPhysicalKeySound(boolean enable) throws RemoteException;

    void enableStorageFullNotification(boolean enable) throws RemoteException;

    void enableUninstallApp(String packageName, boolean enable) throws RemoteException;

    void enableWifi(boolean enable) throws RemoteException;

    void enabledApp(String packageName, boolean enable) throws RemoteException;

    void enabledAppPowerSave(String packageName, boolean enable) throws RemoteException;

    void enabledCameraDoubleTapPower(boolean enable) throws RemoteException;

    void enabledDonotDisturbMode(boolean enable) throws RemoteException;

    void enabledRescueParty(boolean enable) throws RemoteException;

    void factoryTestAppEnable(boolean enable) throws RemoteException;

    void fileManagerEnable(boolean enable) throws RemoteException;

    void forgetAllWiFi() throws RemoteException;

    void removeAllWIFIInfo() throws RemoteException;

    String get24HourRebootTime() throws RemoteException;

    void set24HourRebootTime(int hour, int minute) throws RemoteException;

    float getBatteryLevel() throws RemoteException;

    float getBatteryUsage(String packageName) throws RemoteException;

    List<AppUsageBattery> getBatteryUsageOfEachApp() throws RemoteException;

    boolean getCameraDisabled(ComponentName component) throws RemoteException;

    void setCameraDisabled(boolean disabled) throws RemoteException;

    float getCoinBatteryVoltage() throws RemoteException;

    String getCustomerSN() throws RemoteException;

    int setCustomerSN(String sn) throws RemoteException;

    void setDeviceSerialNumber(String sn) throws RemoteException;

    int getDisplayDensityDpi() throws RemoteException;

    void setDisplayDensityDpi(int dpi) throws RemoteException;

    String getModel() throws RemoteException;

    String getEmvLibVersion() throws RemoteException;

    String getIFMVersion() throws RemoteException;

    String getPCDVersion() throws RemoteException;

    String getPCIVersion() throws RemoteException;

    String getICCIDExt(int slot) throws RemoteException;

    String getIMEIExt(int slot) throws RemoteException;

    String getIMSIExt(int slot) throws RemoteException;

    int getLastPressPhysicalKey() throws RemoteException;

    boolean getPressPhysicalKeySound() throws RemoteException;

    void setPhysicalKeySoundDuration(int duration) throws RemoteException;

    void setPhysicalKeySoundFrequency(int freq) throws RemoteException;

    String getProcStat() throws RemoteException;

    String getRandomizedWifiMacAddress() throws RemoteException;

    float getTransitionAnimationScale() throws RemoteException;

    void setTransitionAnimationScale(float scale) throws RemoteException;

    List<String> getUndeletableAppList() throws RemoteException;

    void hideLauncher3(boolean enable) throws RemoteException;

    String installCACertificate(int type, String fileName) throws RemoteException;

    void uninstallCustomerCACertificate(int type, String fileName) throws RemoteException;

    boolean isAppForeground(String packageName) throws RemoteException;

    boolean isBackKeyEnabled() throws RemoteException;

    boolean isHomeKeyEnabled() throws RemoteException;

    boolean isMenuKeyEnabled() throws RemoteException;

    boolean isMobileDataEnabled() throws RemoteException;

    void setMobileDataEnabled(boolean enable) throws RemoteException;

    void locationEnable(boolean enable) throws RemoteException;

    void orderIconsOfStatusBar(int[] order) throws RemoteException;

    void passwordSet(String password) throws RemoteException;

    void preferredTTSEngineSet(String engine) throws RemoteException;

    List<UsageStats> queryAppUsageStats(int intervalType, long begin, long end)
            throws RemoteException;

    boolean writeUsageStats(CustomUsageStats usageStats) throws RemoteException;

    int radioPowerEnabled(int slot, boolean enable) throws RemoteException;

    void reboot() throws RemoteException;

    void rebootModem() throws RemoteException;

    void shutDownDevice() throws RemoteException;

    int systemReset(String packageName, int type) throws RemoteException;

    void removeDeviceOwner(String packageName) throws RemoteException;

    void setDeviceOwner(String packageName, String className) throws RemoteException;

    void roamingEnabled(boolean enable) throws RemoteException;

    void screenBrightnessPercentSet(int percent) throws RemoteException;

    void screenBrightnessSet(int brightness) throws RemoteException;

    void screenTimeOutSet(int time) throws RemoteException;

    void setAdbMode(int mode) throws RemoteException;

    int setPrivateAdbKey(String key) throws RemoteException;

    void setAirplaneMode(boolean enable) throws RemoteException;

    void setBootLogo(String path) throws RemoteException;

    void setCleanKeyBehavior(boolean enable) throws RemoteException;

    void setClipboardOverlayEnable(boolean enable) throws RemoteException;

    void setDefaultLanguage(String language) throws RemoteException;

    void setDrawOverlay(String packageName, boolean enable) throws RemoteException;

    void setLockScreenCameraVisibility(boolean visible) throws RemoteException;

    void setOTGMode(int mode) throws RemoteException;

    void setPosKeyListener(AidlPosKeyListener listener) throws RemoteException;

    boolean setPreferredNetworkType(int slot, int type) throws RemoteException;

    void setProvidedTime(int type) throws RemoteException;

    void setScreenLock(int type) throws RemoteException;

    boolean setTamperScreen(String fileName) throws RemoteException;

    void setTethering(int type, boolean enable) throws RemoteException;

    void setTimeZone(String timeZone) throws RemoteException;

    void updateSysTime(String time) throws RemoteException;

    void setVisibleClock(boolean visible) throws RemoteException;

    void showClockInStatusbarRight(boolean show) throws RemoteException;

    boolean setWifiMacAddress(byte[] mac) throws RemoteException;

    void settingsPutString(String table, String name, String value) throws RemoteException;

    void showToast(String message, boolean longTime) throws RemoteException;

    int simCardEnabled(int slot, boolean enable) throws RemoteException;

    void startKioskLockTaskMode(int userId) throws RemoteException;

    void stopSystemLockTaskMode() throws RemoteException;

    void switchDeviceEnable(boolean enable) throws RemoteException;

    void systemConfigurationMenuVisibilitySet(int menu, boolean visible) throws RemoteException;

    int talkbackEnable(boolean enable) throws RemoteException;

    int updateFirmwareSP(String fileName) throws RemoteException;

    void useOfSDCards(boolean enable) throws RemoteException;

    void ussdMessagesEnabled(boolean enable) throws RemoteException;

    void writeCustomLog(String tag, String text, String extra) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so a transaction from another
     * process is never turned into a call on any of the methods above; only an implementation
     * living in the same process can be reached through it.
     */
    abstract class Stub extends Binder implements AidlSystem {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface hands back the object that attachInterface registered only when the
         * binder lives in this process; for a remote binder it gives null, so this method gives
         * null too, where an AIDL-generated Stub would wrap the binder in a Proxy.
         */
        public static AidlSystem asInterface(IBinder obj) {
            return obj == null ? null : (AidlSystem) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
