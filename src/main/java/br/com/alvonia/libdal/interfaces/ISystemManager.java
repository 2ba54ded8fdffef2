/*
 * Declares the operations a caller uses to read and change device settings, hardware state and
 * settings-menu visibility; as an interface it holds no fields or logic of its own. Many methods
 * are one-shot commands that take a boolean or a single enum option. Several come in pairs whose
 * getter returns the same type its setter takes, so a value that is read can be written back. Two
 * methods take listener objects rather than returning every result: getPosKeyEvent takes a
 * PosKeyListener, and scanBarCode takes the imported camera scan listener along with a timeout.
 * Every method declares either android.os.RemoteException or plain Exception, so callers must
 * handle a checked exception on each call.
 */
package br.com.alvonia.libdal.interfaces;

import android.app.pos.CustomUsageStats;
import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.RemoteException;

import br.com.alvonia.libdal.enums.ABOUT_DEVICE_OPTION;
import br.com.alvonia.libdal.enums.ACCESSIBILITY_OPTION;
import br.com.alvonia.libdal.enums.APPS_NOTIFICATIONS_OPTION;
import br.com.alvonia.libdal.enums.APP_INFO_ICON;
import br.com.alvonia.libdal.enums.APP_INFO_ICON_OPTION;
import br.com.alvonia.libdal.enums.AdbMode;
import br.com.alvonia.libdal.enums.BATTERY_OPTION;
import br.com.alvonia.libdal.enums.BATTERY_USAGE_OPTION;
import br.com.alvonia.libdal.enums.ButtonAction;
import br.com.alvonia.libdal.enums.CA_TYPE;
import br.com.alvonia.libdal.enums.CONNECTED_DEVICES_OPTION;
import br.com.alvonia.libdal.enums.CONNECTION_PREFERENCE_OPTION;
import br.com.alvonia.libdal.enums.DISPLAY_OPTION;
import br.com.alvonia.libdal.enums.DayDreamMode;
import br.com.alvonia.libdal.enums.ENABLE_BLUETOOTH_DEVICES;
import br.com.alvonia.libdal.enums.INTERVAL_TYPE_APP_USAGE_STATS;
import br.com.alvonia.libdal.enums.KBD_e_PowerKeyMode;
import br.com.alvonia.libdal.enums.LOCATION_OPTION;
import br.com.alvonia.libdal.enums.LongpressFunction;
import br.com.alvonia.libdal.enums.MOBILE_NETWORK_OPTION;
import br.com.alvonia.libdal.enums.NETWORK_INTERNET_OPTION;
import br.com.alvonia.libdal.enums.NETWORK_TYPE;
import br.com.alvonia.libdal.enums.NavigationButton;
import br.com.alvonia.libdal.enums.ORDER_ICON_STATUSBAR;
import br.com.alvonia.libdal.enums.POWER_TYPE;
import br.com.alvonia.libdal.enums.PRINT_DENSITY_OPTION;
import br.com.alvonia.libdal.enums.PRIVACY_OPTION;
import br.com.alvonia.libdal.enums.PhysicalKey;
import br.com.alvonia.libdal.enums.SAVED_NETWORK_OPTION;
import br.com.alvonia.libdal.enums.SCHEDULED_REBOOT_OPTION;
import br.com.alvonia.libdal.enums.SCREEN_LOCK_TYPE;
import br.com.alvonia.libdal.enums.SECURITY_OPTION;
import br.com.alvonia.libdal.enums.SIM_CARD;
import br.com.alvonia.libdal.enums.SOUND_OPTION;
import br.com.alvonia.libdal.enums.STATUS_OPTION;
import br.com.alvonia.libdal.enums.STORAGE_AND_CACHE_OPTION;
import br.com.alvonia.libdal.enums.STORAGE_OPTION;
import br.com.alvonia.libdal.enums.SYSTEM_OPTION;
import br.com.alvonia.libdal.enums.SystemConfigurationMenu;
import br.com.alvonia.libdal.enums.TETHERING_OPTION;
import br.com.alvonia.libdal.enums.WIFI_MODE;
import br.com.alvonia.libdal.enums.WIFI_OPTION;
import br.com.alvonia.libdal.enums.WifiLowRssiType;

import com.topwise.cloudpos.aidl.camera.AidlCameraScanCodeListener;
import com.topwise.cloudpos.aidl.system.AppUsageBattery;

import java.util.List;

public interface ISystemManager {

    /**
     * Returns the version as a String; getEmvLibVersion, getPCIVersion, getPCDVersion and
     * getIFMVersion also return String, while imgVersionNumberGet returns an int.
     */
    String versionGet() throws RemoteException;

    /**
     * Returns a single PhysicalKey constant per call, the same enum configLongpressKeyFunction
     * takes as its key argument.
     */
    PhysicalKey scan() throws RemoteException;

    /**
     * Takes one TETHERING_OPTION per call, so switching several options needs one call for each.
     */
    void tetheringSet(TETHERING_OPTION tetheringOption, boolean enable) throws RemoteException;

    /**
     * forgetAllWiFi and removeWIFIInfo both take no arguments and return nothing, so neither
     * reports back what it affected.
     */
    void forgetAllWiFi() throws RemoteException;

    void setAirplaneMode(boolean enabled) throws RemoteException;

    /**
     *  Clear all Sdcards
     **/
    void clearSdcard() throws RemoteException;

    void clearScan() throws RemoteException;

    void statusBarEnable(boolean enable) throws RemoteException;

    void navigationButtonEnable(NavigationButton navigationButton, boolean enable) throws RemoteException;

    void locationEnable(boolean enabled) throws RemoteException;

    /**
     * Keyed by a package name String; appPermissionEnabled, setDrawOverlay, switchAppEnable and
     * blockHomeButtonEffect use the same package-then-flag argument order.
     */
    void appPowerSaveEnabled(String pkg, boolean enable) throws RemoteException;

    void daydreamEnable(boolean enable) throws RemoteException;

    void caNotificationEnable(boolean enable) throws RemoteException;

    void rescuePartyEnabled(boolean enable) throws RemoteException;

    /**
     * Displays or hides battery percentage icon on statusbar
     * @param enable
     **/
    void batteryPercentEnabled(boolean enable) throws RemoteException;

    /**
     * Unlike the void toggles around it, this returns an int, as do adbLogEnabled,
     * enableClipboardOverlay and systemReset, so callers should read the result rather than assume
     * success.
     */
    int talkbackEnable(boolean start) throws RemoteException;

    void appPermissionEnabled(String pkg, boolean enable) throws RemoteException;

    void launcherEnabled(boolean enable) throws RemoteException;

    void galleryEnabled(boolean enable) throws RemoteException;

    void appErrorDialogEnabled(boolean enable) throws RemoteException;

    void adbEnable(boolean enable) throws RemoteException;

    int adbLogEnabled(boolean enable) throws RemoteException;

    /**
     * Declares plain Exception rather than RemoteException, so a try block that catches only
     * RemoteException around this call does not compile.
     */
    void blockHomeButtonEffect(String pkg, boolean enable) throws Exception;

    /**
     * Reads the flag as a boolean; the setter factoryResetEnabled(boolean) also returns a boolean.
     */
    boolean getFactoryResetEnabled() throws RemoteException;
    
    void passwordSet(String password) throws RemoteException;

    void autoCheckCard(boolean enable) throws RemoteException;

    void autoCheckMSR(boolean enable) throws RemoteException;

    /**
     * Takes free text for the label; changeLabelSubTitleStatusAboutDevice takes the same single
     * String, and both declare plain Exception.
     */
    void changeLabelStatusAboutDevice(String text) throws Exception;

    void changeLabelSubTitleStatusAboutDevice(String text) throws Exception;

    /**
     * Like each enum-keyed visibility setter here, this takes one option constant plus a flag, so
     * hiding several entries needs one call per constant.
     */
    void setVisibleMenusStatus(STATUS_OPTION statusOption, boolean enable) throws Exception;

    void setVisibleMenusAboutDevice(ABOUT_DEVICE_OPTION aboutDeviceOption, boolean enable) throws Exception;

    void setVisibleClock(boolean enable) throws Exception;

    /**
     * Takes the same STORAGE_OPTION and flag as setVisibleMenusStorage but is a separately named
     * method, so callers must choose one explicitly.
     */
    void setEnableMenusStorage(STORAGE_OPTION storageOption, boolean enable) throws Exception;

    void enableNtpService(boolean enable) throws RemoteException;

    /**
     * get battery level
     *
     */
    Float getBatteryLevel() throws RemoteException;
    /**
     * get coin battery voltage
     *
     */
    float getCoinBatteryVoltage() throws RemoteException;


    /**
     * USB Management
     *
     */

    void USBCommunicationEnable(int usbSetMode) throws RemoteException;

    /**
     * Returns the USB mode as an int, the same type USBCommunicationEnable takes, so a value read
     * here can be passed back unchanged.
     */
    int USBCommunicationStatusGet() throws RemoteException;

    void setMobileDataEnabled(boolean enabled) throws RemoteException;

    /**
     * Selects the SIM with the SIM_CARD enum, whereas getIMEI, getIMSI, getSimSerialNumber and
     * simCardEnabled take a plain int; it also returns a boolean instead of void.
     */
    boolean setPreferredNetworkType(SIM_CARD sim, NETWORK_TYPE netType) throws Exception;

    /**
     * Takes six separate int fields, year first and seconds last, rather than a single timestamp.
     */
    void setDateTime(int year, int month, int day, int hour, int minute, int seconds) throws RemoteException;

    String getSystemProperties(String key, String defaultValue) throws RemoteException;

    boolean isMobileDataEnabled() throws RemoteException;

    void setWifiEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns a String while setWifiMacAddress takes a byte array, so a value read here must be
     * converted before it can be written back; getRandomizedWifiMacAddress also returns a String.
     */
    String getWifiMacAddress() throws RemoteException;

    String getEmvLibVersion() throws RemoteException;

    String getEquipmentModel() throws RemoteException;

    void forceWifiMode(WIFI_MODE mode) throws RemoteException;
    
    void hideLauncher3(boolean enable) throws RemoteException;

    void preferredTTSEngineSet(String packageName) throws RemoteException;

    void screenLockSet(SCREEN_LOCK_TYPE type) throws RemoteException;

    void cameraDoubleTapPowerEnabled(boolean enabled) throws RemoteException;

    void daydreamActiveSet(String className) throws RemoteException;

    /**
     * Takes a path String; bootFirstAnimation takes the same single path argument.
     */
    void bootAnimationSet(String animPath) throws RemoteException;

    /**
     * Takes the schedule as a String, the same type getScheduledReboot returns, so a value read
     * there can be written back as is; the 24-hour reboot pair uses int hour and minute instead.
     */
    void scheduledRebootSet(String reboot) throws RemoteException;

    String getScheduledReboot() throws RemoteException;

    /**
     * Takes an int brightness; screenBrightnessPercentSet takes an int percent, and
     * setSmallScreenBrightness returns an int result.
     */
    void screenBrightnessSet(int brightness) throws RemoteException;

    void daydreamModeSet(DayDreamMode dayDreamMode) throws RemoteException;

    /**
     * Keyed by a free-form TAG String instead of an enum, so the compiler cannot check that the
     * value names a real menu.
     */
    void setVisibleMenusConfiguration(String TAG, boolean enable) throws RemoteException;

    void setVisibleMenusNetworkInternet(NETWORK_INTERNET_OPTION networkInternetOption, boolean enable) throws Exception;

    void setVisibleMenusConnectedDevices(CONNECTED_DEVICES_OPTION connectedDevicesOption, boolean enable) throws Exception;

    void setVisibleMenusConnectionPreference(CONNECTION_PREFERENCE_OPTION connectionPreferenceOption, boolean enable) throws Exception;

    void setVisibleMenusSound(SOUND_OPTION soundOption, boolean enable) throws Exception;

    void setVisibleMenusDisplay(DISPLAY_OPTION displayOptionOption, boolean enable) throws Exception;

    void setVisibleMenusLocation(LOCATION_OPTION locationOption, boolean enable) throws Exception;

    void setVisibleMenusSecurity(SECURITY_OPTION securityOption, boolean enable) throws Exception;

    void setVisibleMenusAccessibility(ACCESSIBILITY_OPTION accessibilityOption, boolean enable) throws Exception;

    void setVisibleMenusPrivacy(PRIVACY_OPTION privacyOption, boolean enable) throws Exception;

    void setVisibleMenusSystem(SYSTEM_OPTION systemOption, boolean enable) throws Exception;

    void setVisibleIconAppInfo(APP_INFO_ICON appInfoIconOption, boolean enable) throws Exception;

    void setVisibleOptionMobileNetwork(MOBILE_NETWORK_OPTION mobileNetworkOption, boolean enable) throws Exception;

    void setVisibleOptionBatteryUsage(BATTERY_USAGE_OPTION batteryUsageOption, boolean enable) throws Exception;

    void setVisibleOptionAppInfoIcon(APP_INFO_ICON_OPTION appInfoIconOption, boolean enable) throws Exception;

    void setVisibleMenusStorageAndCache(STORAGE_AND_CACHE_OPTION storageAndCacheOption, boolean enable) throws Exception;

    void setVisibleMenusSavedNetwork(SAVED_NETWORK_OPTION savedNetworkOption, boolean enable) throws Exception;

    void setVisibleMenusWifi(WIFI_OPTION wifiOption, boolean enable) throws Exception;

    void disableDnsCache(boolean enable) throws Exception;

    /**
     * Getter and setter exchange the density as an int, so the value returned here can be passed
     * straight to setDisplayDensityDpi.
     */
    int getDisplayDensityDpi() throws RemoteException;

    void setDisplayDensityDpi( int density) throws RemoteException;

    /**
     * set the device serial number
     * @param serialNumber
     * @throws RemoteException
     *
     */
    void setDeviceSerialNumber(String serialNumber) throws RemoteException;

    /**
     * get the device serial number
     *
     * @throws RemoteException
     *
     */
    String getDeviceSerialNumber() throws RemoteException;


    /**
     * set disable camera
     *
     * @param disabled
     * @throws RemoteException
     *
     */

    void setCameraDisabled(boolean disabled) throws RemoteException;

    /**
     * get disable camera
     *
     * @throws RemoteException
     * @param component
     * @return true if the camera is disabled
     *
     */

    boolean getCameraDisabled(ComponentName component) throws RemoteException;

    /**
     * Takes a ComponentName, while removeDeviceOwner takes a password String instead and declares
     * plain Exception.
     */
    void setDeviceOwner(ComponentName componentName) throws RemoteException;

    /**
     * Enables or disables Factory Reset
     * @param enabled
     * @throws RemoteException
     *
     */

    boolean factoryResetEnabled(boolean enabled) throws RemoteException;


    /**
     * Takes a CA_TYPE and a path, as uninstallCustomerCACertificate does; installCAcertificate,
     * spelled with different capitalisation, is a separate method that takes only the path.
     */
    void installCACertificate(CA_TYPE caType, String certPath) throws RemoteException;

    void uninstallCustomerCACertificate(CA_TYPE caType, String certPath) throws RemoteException;

    /**
     * Set the idle time (ms)
     * @param screenTimeOut
     * @throws RemoteException
     *
     */

    void screenTimeOutSet(int screenTimeOut) throws RemoteException;

    /**
     * Install a CA certificate
     * @param certPath
     * @throws RemoteException
     *
     */

    void installCAcertificate(String certPath) throws RemoteException;

    /**
     * Volume get and set both use int; the frequency and duration setters also take an int named
     * volume and have no getter in this interface.
     */
    void setPhysicalKeySoundVolume(int volume) throws RemoteException;

    int getPhysicalKeySoundVolume() throws RemoteException;

    void setPhysicalKeySoundFrequency(int volume) throws RemoteException;

    void setPhysicalKeySoundDuration(int volume) throws RemoteException;

    /**
     * Two overloads exist: this one names no package, while the next takes pkgName first; both
     * take keepData last.
     */
    void uninstallApp(boolean keepData) throws RemoteException;

    void uninstallApp(String pkgName, boolean keepData) throws RemoteException;

    /**
     * Takes the firmware package as a String and returns an int rather than void.
     */
    int updateFirmwareSP(String swPackage) throws RemoteException;

    String getPCIVersion() throws RemoteException;
    String getPCDVersion() throws RemoteException;

    /**
     * Returns a boolean, while physicalKeySounds sets the sound with a boolean but declares plain
     * Exception.
     */
    boolean getPressPhysicalKeySound() throws RemoteException;

    /**
     * Returns nothing, so key events can reach the caller only through the listener's
     * dispatchKeyEvent, which receives an Android KeyEvent.
     */
    void getPosKeyEvent(PosKeyListener posKeyListener) throws RemoteException;

    void physicalKeySounds(boolean enableSound) throws Exception;

    /**
     * Reset the system
     *
     * @throws RemoteException
     *
     */

    int systemReset(int systemReset) throws RemoteException;

    /**
     * enable the widget of the outside application, especially the IME layer at present
     *
     * @param enabled
     * @throws RemoteException
     *
     */
    int enableClipboardOverlay(boolean enabled) throws RemoteException;

    /**
     * Takes the target file path and the text to write as two separate Strings.
     */
    void writeCustomerLog(String filePath, String contentLog) throws RemoteException;

    /**
     * Takes an image path and returns a boolean, while getTamperStatusCode returns raw bytes and
     * declares plain Exception.
     */
    boolean setTamperScreen(String pathImage) throws RemoteException;

    void rebootModem() throws RemoteException;//Permite reiniciar o modem(3G,ETHERNET,WIFI)

    /**
     * rebootDevice and shutdownDevice both return a boolean, unlike rebootModem, which returns
     * void.
     */
    boolean rebootDevice() throws RemoteException;

    void setShowWifiPasswordCheckbox(boolean show) throws RemoteException;

    void enabledDonotDisturbMode(boolean donotDisturb) throws RemoteException;

    int imgVersionNumberGet() throws RemoteException;

    void enableSound(boolean enable) throws RemoteException;

    void lockScreenCameraVisibility(boolean showCamera) throws RemoteException;

    /**
     * longTapButtonActionSet and doubleTapButtonActionSet take the same NavigationButton and
     * ButtonAction pair, one action per button per call.
     */
    void longTapButtonActionSet(NavigationButton navigationButton, ButtonAction buttonAction) throws RemoteException;

    boolean shutdownDevice() throws RemoteException;

    void doubleTapButtonActionSet(NavigationButton navigationButton, ButtonAction buttonAction) throws RemoteException;

    void ussdMessagesEnabled(boolean ussdEnable) throws RemoteException;


    /**
     * Getter and setter both use float, so a scale read here can be written back unchanged.
     */
    float GetTransitionAnimationScale() throws RemoteException;

    void SetTransitionAnimationScale(float scale) throws RemoteException;

    /**
     * Get and set use the same KBD_e_PowerKeyMode enum, so a mode read here can later be passed
     * back to powerKeyModeSet.
     */
    KBD_e_PowerKeyMode powerKeyModeGet() throws RemoteException;

    void powerKeyModeSet(KBD_e_PowerKeyMode powerKeyMode) throws RemoteException;

    void factoryTestAppEnable(boolean factoryTestApp) throws RemoteException;

    /**
     * Returns an int level; setSmallScreenBrightness takes an int and also returns an int, and
     * both declare plain Exception.
     */
    int getSmallScreenBrightness() throws Exception;

    boolean isDeviceEnabled() throws Exception;

    void switchDeviceEnable(boolean enable) throws Exception;

    /**
     * Takes an activate flag plus action and package Strings; startKioskLockTaskMode and
     * enableKioskPassword take int values, not booleans, for their disable options.
     */
    void enableKioskMode(boolean activate, String action, String packageName) throws Exception;

    byte[] getTamperStatusCode() throws Exception;

    /**
     * Selects the SIM by an int index; getIMSI and getSimSerialNumber take the same int.
     */
    String getIMEI(int sim) throws RemoteException;

    String getIMSI(int sim) throws RemoteException;

    String getSimSerialNumber(int sim) throws RemoteException;

    String getIFMVersion() throws RemoteException;

    String getProcessID() throws RemoteException;

    String getProcStat() throws RemoteException;

    void setCleanKeyBehavior(boolean enable) throws RemoteException;

    void setAirplaneModeVisibility(boolean visibility) throws RemoteException;

    void enableStorageFullNotification(boolean enable) throws Exception;

    List<String> getUndeletableAppList() throws Exception;

    int setSmallScreenBrightness(int value) throws Exception;

    void SetDefaultLanguage(String lang) throws Exception;

    /**
     * getAdbMode and setAdbMode use the AdbMode enum, while adbEnable takes a boolean,
     * getAdbModeStatus returns one, and setPrivateAdbKey takes a String and returns an int.
     */
    AdbMode getAdbMode() throws RemoteException;

    void setAdbMode(AdbMode adbMode) throws RemoteException;

    int setPrivateAdbKey(String base64Key) throws RemoteException;

    /**
     * Returns the time as one String while set24HourRebootTime takes separate int hour and minute,
     * so a value read here must be parsed before it can be written back.
     */
    String get24HourRebootTime() throws RemoteException;

    void set24HourRebootTime(int hour, int minute) throws RemoteException;

    /**
     * Takes an int SIM index and a flag and returns an int; setRadioPower has the same shape but
     * declares plain Exception.
     */
    int simCardEnabled(int simIndex, boolean status) throws RemoteException;

    void systemConfigurationMenuVisibilitySet(SystemConfigurationMenu systemConfigurationMenu, boolean show) throws RemoteException;

    void removeWIFIInfo() throws RemoteException;

    void removeDeviceOwner(String removeDeviceOwnerPassword) throws Exception;

    /**
     * Returns a List of AppUsageBattery, whereas getBatteryUsage returns a single float for one
     * package name.
     */
    List<AppUsageBattery> getBatteryUsageOfEachApp() throws Exception;

    boolean getAdbModeStatus() throws Exception;

    boolean checkOTGPulledDown() throws Exception;

    void configCancelButtonBehavior(boolean argument) throws RemoteException;

    /**
     * APP_USAGE_STATUS is not imported, so it resolves from this same package; intervalType is an
     * enum, and begin and end are passed as long values.
     */
    List<APP_USAGE_STATUS> queryAppUsageStats(INTERVAL_TYPE_APP_USAGE_STATS intervalType, long begin, long end) throws Exception;

    boolean writeUsageStats(CustomUsageStats usageStats) throws Exception;

    void DarkThemeEnabled(boolean enable) throws RemoteException;

    int setRadioPower(int index, boolean power) throws Exception;

    void enableBluetoothFileTransfer(boolean availableBySystemUI) throws RemoteException;

    void configClearButtonBehavior(boolean deviceDefaultBehaviour) throws RemoteException;

    void enableBrightnessReduction(boolean dynamicallyReduceBrightness) throws RemoteException;

    /**
     * Takes an Android Bitmap and returns an int; stopSmallScreenControl takes nothing and also
     * returns an int.
     */
    int setBitmapForSmallScreen(Bitmap bmp) throws Exception;

    int stopSmallScreenControl() throws Exception;

    /**
     * This method and enableBluetoothDevices each take a List of enum constants and return an int,
     * so one call can pass several options, unlike the single-option visibility setters.
     */
    int orderIconsOfStatusBar(List<ORDER_ICON_STATUSBAR> iconsStatusBar) throws Exception;

    int enableBluetoothDevices(List<ENABLE_BLUETOOTH_DEVICES> enableBluetoothDevices) throws Exception;

    void startKioskLockTaskMode(int disableBackButton) throws Exception;

    void enableKioskPassword(POWER_TYPE enableKioskPassword, int disablePowerButton) throws Exception;

    /**
     * Enables or disables the OTG external VBUS
     * @param enable true to enable the OTG external VBUS
     */
    void enableOtgExtvbus(boolean enable) throws Exception;

    void DownButtonConfig(boolean enable) throws Exception;

    void UpButtonConfig(boolean enable) throws Exception;

    void RoamingEnabled(boolean enable) throws Exception;

    void SecondarySignatureEnable(boolean enable) throws Exception;

    boolean SecondarySignatureStatusGet() throws Exception;

    /**
     * Returns an id String of the same type that apnSwitch, apnRestoreId and apnUpdate take, so it
     * can be passed straight to them.
     */
    String apnGetConnectedId() throws RemoteException;

    /**
     * Each entry is an Android ContentValues key-value set, the same type apnSet and apnUpdate
     * take for writing.
     */
    List<ContentValues> apnListGet() throws RemoteException;

    void apnRestore() throws RemoteException;

    int apnRestoreId(String apnId) throws RemoteException;

    void apnSet(ContentValues apnValues) throws RemoteException;

    void apnSwitch(String apnId) throws RemoteException;

    int apnUpdate(String apnId, ContentValues apnValues) throws RemoteException;

    void bootFirstAnimation(String animPath) throws RemoteException;

    void cameraEnabled(boolean enabled) throws RemoteException;

    boolean checkPrinterExists() throws Exception;

    /**
     * Both arrays are supplied by the caller; because Java passes array references, any values the
     * method stores in output are visible to the caller afterwards, alongside the boolean result.
     */
    boolean checkStatus(int[] input, int[] output) throws RemoteException;

    boolean checkWifiMacAddress() throws Exception;

    /**
     * Varargs, so callers may pass no names, several names, or a String array; all of these arrive
     * as one String[].
     */
    void clearUserData(String... pkgNames) throws RemoteException;

    /**
     * Takes one PhysicalKey and one LongpressFunction per call and returns an int.
     */
    int configLongpressKeyFunction(PhysicalKey physicalKey, LongpressFunction longpressFunction) throws RemoteException;

    void configureGlobalProxy(String host, int port) throws RemoteException;

    void enableBacklight(boolean enable) throws RemoteException;

    void fileManagerEnable(boolean enable) throws RemoteException;

    float getBatteryUsage(String pkg) throws RemoteException;

    String getRandomizedWifiMacAddress() throws RemoteException;

    boolean isAppForeground(String pkg) throws Exception;

    boolean isBackKeyEnabled() throws Exception;

    boolean isCITEnabled() throws Exception;

    boolean isHomeKeyEnabled() throws Exception;

    boolean isMenuKeyEnabled() throws Exception;

    /**
     * isModuleEnabled and switchModuleEnable both write the Module enum with its full package name
     * instead of importing it.
     */
    boolean isModuleEnabled(br.com.alvonia.libdal.enums.Module module) throws Exception;

    /**
     * Takes an int timeout and the imported camera scan listener and returns an int, so scan
     * results can reach the caller only through that listener or the int.
     */
    int scanBarCode(int timeout, AidlCameraScanCodeListener listener) throws RemoteException;

    void screenBrightnessPercentSet(int brightnessPercent) throws RemoteException;

    void setDrawOverlay(String pkg, boolean enable) throws RemoteException;

    void setVisibleMenusAppsNotifications(APPS_NOTIFICATIONS_OPTION appsNotificationsOption, boolean enable) throws Exception;

    void setVisibleMenusBattery(BATTERY_OPTION batteryOption, boolean enable) throws Exception;

    void setVisibleMenusPrintDensity(PRINT_DENSITY_OPTION printDensityOption, boolean enable) throws Exception;

    void setVisibleMenusScheduledReboot(SCHEDULED_REBOOT_OPTION scheduledRebootOption, boolean enable) throws Exception;

    void setVisibleMenusStorage(STORAGE_OPTION storageOption, boolean enable) throws Exception;

    boolean setWifiLowRssiThreshold(WifiLowRssiType wifiLowRssiType, int threshold) throws RemoteException;

    /**
     * Takes the address as a byte array, while getWifiMacAddress returns a String and
     * checkWifiMacAddress takes no argument and returns a boolean.
     */
    boolean setWifiMacAddress(byte[] macAddress) throws Exception;

    void showClockInStatusbarRight(boolean show) throws RemoteException;

    void switchAppEnable(String pkg, boolean enable) throws Exception;

    void switchModuleEnable(br.com.alvonia.libdal.enums.Module module, boolean enable) throws Exception;

    /**
     * Takes only a flag and declares plain Exception; clearSdcard is a separate method that takes
     * no arguments.
     */
    void useOfSDCards(boolean enable) throws Exception;
}
