/*
 * Answers whether a given device model supports a named feature by looking the feature name up in
 * a static table and scanning the model codes stored for it. init fills the shared, public static
 * methodMap with feature-name keys, each mapped to a comma-separated list of model codes.
 * isSupport splits that list and compares each code to the device string by exact, case-sensitive
 * equality. init must run before isSupport, because the map starts empty and every lookup then
 * returns false. noSupportRemoteExceptionMessage returns a fixed text kept alongside the table.
 */
package br.com.alvonia.libdal.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no instance fields and only static members, so all state lives in the class itself and
 * is shared by every caller.
 */
public class MethodUtil {

    /**
     * Fixed text returned by the accessor of the same name; Java keeps field and method names in
     * separate namespaces, so the shared name compiles. Nothing in this class assigns it after
     * initialisation.
     */
    private static String noSupportRemoteExceptionMessage = "This device does not support this feature";

    // Method name -> comma-separated list of device models that support it
    public static Map<String, String> methodMap = new HashMap<String, String>();

    /**
     * Fills methodMap with plain put calls in source order. Each key is a feature name that
     * isSupport matches by exact string equality. Each value is a comma-separated list with no
     * spaces, because isSupport does not trim the pieces it splits out. Calling init again repeats
     * the same puts, and HashMap.put replaces an existing value. A second call therefore resets
     * these keys to the lists below and keeps any extra keys other code added.
     */
    public static void init(){
        // Shows the value format: this list splits into seven codes, Z3909, Z3326, P2606, Z6519,
        // Z6520, Z6532 and Z1018. A device string must equal one of them exactly to be supported.
        methodMap.put("buzzer", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        // Same six codes as the line above but without Z1018. So isSupport("Z1018", "readCard")
        // returns false while isSupport("Z1018", "buzzer") returns true.
        methodMap.put("readCard", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getCardSNFunction", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("readContactlessInfo", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m0CardKeyAuth", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m1CardKeyAuth", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m1CardReadBlockData", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m1CardWriteBlockData", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m1CardValueOperation", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("ultralightCardValueOperation", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("NFCTagReadBlock", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("NFCTagWriteBlock", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("m0GetSignData", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("CLSendAPDU", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getMifareType", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("closeCL", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("reset", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getDateTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setDateTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("timeZoneSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("autoTimeZoneEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setProvidedTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("genereateRandomNum", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getSPID", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getSPBuildTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getCustomerSN", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setCustomerSN", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getDevicesVersion", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getTamper", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("enableTamper", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("erasePED", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("checkKeyExist", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("checkKeyExistTR31", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getKeysName", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getKeysNameTR31", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getKeyKCV", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getKeyKCVTR31", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getKSN", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("updateKeyWithAlgorithm", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("increaseKSN", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("dataEnDecryptForIPEK", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("dataEnDecryptEx", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("startPinInput", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("generatePINPrepareData", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("startPinInputForIPEK", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("genKBPKKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("loadKeyByTr31Mode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("eccKeyGen", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("eccSign", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("eccVerify", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("eccKeyExchange", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // These two entries list only Z6519, Z6520 and Z6532, so Z3909, Z3326, P2606 and Z1018 get
        // false here.
        methodMap.put("enablePinBlindMode", "Z6519,Z6520,Z6532");
        methodMap.put("getPinBlindModeStatus", "Z6519,Z6520,Z6532");
        methodMap.put("led", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("cardReaderDetect", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("silentInstallKeepUserdata", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("systemUpdate", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("silentUninstall", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setDefaultLauncher", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setFactoryKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setEnhancedKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setCustomerKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getFactoryKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getEnhancedKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getCustomerKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getFactoryKeyName", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getEnhancedKeyName", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getCustomerKeyName", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getAppSignature", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // From here to setGrayLevel the lists include Z1018 but not Z6520, and Z1018 appears
        // before Z6532. Order inside a list has no effect, because isSupport scans the pieces
        // until one matches. Thus isSupport("Z6520", "printInit") compares six codes, finds none
        // equal and returns false.
        methodMap.put("printInit", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("printFinish", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("printImageBase", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("printBarCodeBase", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("clearPrintDataCache", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("PrintPaperGap", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("getPrinterStatus", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("getClearPrinterMileage", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        methodMap.put("setGrayLevel", "Z3909,Z3326,P2606,Z6519,Z1018,Z6532");
        // These four keys allow Z1018 alone. Splitting a list that has no comma yields a
        // one-element array, so only the exact string Z1018 matches.
        methodMap.put("isPosPrinterCoverOpen", "Z1018");
        methodMap.put("cuttingPaper", "Z1018");
        methodMap.put("setPrintLedState", "Z1018");
        methodMap.put("getPosPrintPaperState", "Z1018");
        methodMap.put("iccDetect", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("openCloseCardReader", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("resetEMV", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("scSendAPDU", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("versionGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("navigationButtonEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("apnListGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("apnRestore", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("apnRestoreId", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("apnSwitch", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("apnSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("screenBrightnessSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("locationEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("screenTimeOutSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("statusBarEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("bootAnimationSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("doubleTapButtonActionSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("longTapButtonActionSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("fileManagerEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("systemConfigurationMenuVisibilitySet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("clearUserData", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("passwordSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("daydreamEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("daydreamActiveSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("daydreamModeSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("preferredTTSEngineSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getDeviceSerialNumber", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setDeviceSerialNumber", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("adbEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("factoryTestAppEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("systemReset", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("checkStatus", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("ussdMessagesEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("appErrorDialogEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("batteryPercentEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // setDateTime was already put earlier with this same list. put on an existing key replaces
        // the value, so the map holds one setDateTime entry and its contents stay the same.
        methodMap.put("setDateTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("factoryResetEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getFactoryResetEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setAirplaneMode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getDisplayDensityDpi", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setDisplayDensityDpi", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setWifiEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getSimSerialNumber", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("isMobileDataEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setMobileDataEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getIMSI", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("rebootDevice", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("shutdownDevice", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("set24HourRebootTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("get24HourRebootTime", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setCameraDisabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getCameraDisabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setTamperScreen", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("galleryEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("lockScreenCameraVisibility", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("rescuePartyEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("cameraDoubleTapPowerEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("forgetAllWiFi", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getBatteryLevel", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("uninstallApp", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("launcherEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("hideLauncher3", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("tetheringSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // Unlike the neighbouring keys, this list also includes Z1018.
        methodMap.put("screenLockSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("appPowerSaveEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getIMEI", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("scheduledRebootSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getScheduledReboot", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("installCAcertificate", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("autoCheckCard", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("bootFirstAnimation", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // A three-code list of Z3909, Z3326 and P2606; Z6519, Z6520, Z6532 and Z1018 get false for
        // this key.
        methodMap.put("getPosKeyEvent", "Z3909,Z3326,P2606");
        methodMap.put("setPrivateAdbKey", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("adbLogEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("apnUpdate", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("rebootModem", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("updateFirmwareSP", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("cameraEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("caNotificationEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // Keys are compared case-sensitively, so installCACertificate here and
        // installCAcertificate above are separate entries. A lookup must use the exact spelling to
        // reach either list.
        methodMap.put("installCACertificate", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("uninstallCustomerCACertificate", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("talkbackEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("enableBacklight", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("configLongpressKeyFunction", "Z3909,Z3326,P2606");
        methodMap.put("enableSound", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("scan", "Z3909,Z3326,P2606");
        methodMap.put("getProcStat", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setCleanKeyBehavior", "Z3909,Z3326,P2606");
        methodMap.put("scanBarCode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("clearScan", "Z3909,Z3326,P2606");
        methodMap.put("setPhysicalKeySoundFrequency", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setPhysicalKeySoundDuration", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setAdbMode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("powerKeyModeSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("powerKeyModeGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("imgVersionNumberGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("appPermissionEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getWifiMacAddress", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("enableBluetoothFileTransfer", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("configCancelButtonBehavior", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("configClearButtonBehavior", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("enabledDonotDisturbMode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getBatteryUsage", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("showClockInStatusbarRight", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setPhysicalKeySoundVolume", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getPhysicalKeySoundVolume", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("removeWIFIInfo", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("clearSdcard", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("apnGetConnectedId", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setWifiLowRssiThreshold", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getAdbMode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("simCardEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // These two keys allow only Z1018, so a device must pass exactly that string.
        methodMap.put("getEquipmentModel", "Z1018");
        methodMap.put("getProcessID", "Z1018");
        methodMap.put("forceWifiMode", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setDrawOverlay", "Z3909,Z3326,P2606");
        // This list holds Z1018, Z6519, Z6520 and Z6532 but none of Z3909, Z3326 or P2606. It is
        // one of the few lists that drops those three codes.
        methodMap.put("enableClipboardOverlay", "Z1018,Z6519,Z6520,Z6532");
        methodMap.put("writeCustomerLog", "Z3909,Z3326,P2606");
        methodMap.put("configureGlobalProxy", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("enableNtpService", "Z3909,Z3326,P2606");
        methodMap.put("smartUpdateApp", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("setPrintThreshold", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        // Key casing matters here too: a lookup for getTransitionAnimationScale with a lower-case
        // g finds no entry and returns false.
        methodMap.put("GetTransitionAnimationScale", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("SetTransitionAnimationScale", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("screenBrightnessPercentSet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getPrinterGrayExt", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setPrinterGrayExt", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setDeviceOwner", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("DarkThemeEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getRandomizedWifiMacAddress", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532,Z1018");
        methodMap.put("getPressPhysicalKeySound", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getPCIVersion", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getIFMVersion", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getPCDVersion", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getEmvLibVersion", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setShowWifiPasswordCheckbox", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("RoamingEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setAirplaneModeVisibility", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setVisibleMenusConfiguration", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // Only Z6519, Z6520 and Z6532 are listed for this key.
        methodMap.put("getCoinBatteryVoltage", "Z6519,Z6520,Z6532");
        methodMap.put("enableBrightnessReduction", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("USBCommunicationEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("USBCommunicationStatusGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("SecondarySignatureEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("SecondarySignatureStatusGet", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("removeDeviceOwner", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("UpButtonConfig", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("DownButtonConfig", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("setPreferredNetworkType", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("isAppForeground", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("useOfSDCards", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("blockHomeButtonEffect", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("switchAppEnable", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getBatteryUsageOfEachApp", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("orderIconsOfStatusBar", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("isMenuKeyEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("isBackKeyEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("isHomeKeyEnabled", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        // These four keys list Z6532 alone, so every other code, including Z6519 and Z6520, gets
        // false.
        methodMap.put("setBitmapForSmallScreen", "Z6532");
        methodMap.put("stopSmallScreenControl", "Z6532");
        methodMap.put("setSmallScreenBrightness", "Z6532");
        methodMap.put("getSmallScreenBrightness", "Z6532");
        // From here to enableStorageFullNotification each key uses the three-code list Z3909,
        // Z3326 and P2606. The other models return false for all of them.
        methodMap.put("setVisibleMenusNetworkInternet", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusAppsNotifications", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusBattery", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusDisplay", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusSound", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusStorage", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusLocation", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusPrivacy", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusPrintDensity", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusConnectedDevices", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusSecurity", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusScheduledReboot", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusAccessibility", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusSystem", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusAboutDevice", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusStatus", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusWifi", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusConnectionPreference", "Z3909,Z3326,P2606");
        methodMap.put("setEnableMenusStorage", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusSavedNetwork", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleMenusStorageAndCache", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleClock", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleIconAppInfo", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleOptionMobileNetwork", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleOptionBatteryUsage", "Z3909,Z3326,P2606");
        methodMap.put("setVisibleOptionAppInfoIcon", "Z3909,Z3326,P2606");
        methodMap.put("changeLabelStatusAboutDevice", "Z3909,Z3326,P2606");
        methodMap.put("SetDefaultLanguage", "Z3909,Z3326,P2606");
        methodMap.put("queryAppUsageStats", "Z3909,Z3326,P2606");
        methodMap.put("getUndeletableAppList", "Z3909,Z3326,P2606");
        methodMap.put("switchModuleEnable", "Z3909,Z3326,P2606");
        methodMap.put("isModuleEnabled", "Z3909,Z3326,P2606");
        methodMap.put("switchDeviceEnable", "Z3909,Z3326,P2606");
        methodMap.put("isDeviceEnabled", "Z3909,Z3326,P2606");
        methodMap.put("enableStorageFullNotification", "Z3909,Z3326,P2606");
        // This key returns to the six-code list without Z1018.
        methodMap.put("setRadioPower", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("getTamperStatusCode", "Z3909,Z3326,P2606");
        methodMap.put("changeLabelSubTitleStatusAboutDevice", "Z3909,Z3326,P2606");
        methodMap.put("disableDnsCache", "Z3909,Z3326,P2606");
        methodMap.put("autoCheckMSR", "Z3909,Z3326,P2606,Z6519,Z6520,Z6532");
        methodMap.put("writeUsageStats", "Z3909,Z3326,P2606");
        methodMap.put("physicalKeySounds", "Z3909,Z3326,P2606");
        methodMap.put("setWifiMacAddress", "Z3909,Z3326,P2606");
        methodMap.put("checkWifiMacAddress", "Z3909,Z3326,P2606");
        methodMap.put("enableBluetoothDevices", "Z3909,Z3326,P2606");
        // Two keys that allow only Z1018; other models get false.
        methodMap.put("enableKioskMode", "Z1018");
        methodMap.put("enableKioskPassword", "Z1018");
        methodMap.put("enableOtgExtvbus", "Z3909,Z3326,P2606");
        methodMap.put("checkOTGPulledDown", "Z3909,Z3326,P2606");
        methodMap.put("getAdbModeStatus", "Z3909,Z3326,P2606");
        methodMap.put("isCITEnabled", "Z3909,Z3326,P2606");
        methodMap.put("checkPrinterExists", "Z1018");
        // Last entry put. Any feature name not put by this method has no entry, and isSupport
        // returns false for it.
        methodMap.put("startKioskLockTaskMode", "Z1018");
    }

    /**
     * Returns true only when methodName has an entry and one of its comma-separated codes equals
     * device exactly. Worked example after init: isSupport("Z1018", "cuttingPaper") finds "Z1018",
     * splits it into one piece, matches it and returns true. isSupport("Z3909", "cuttingPaper")
     * finds the same list, compares its one piece and returns false. device must not be null when
     * methodName has an entry, because device.equals is called on it.
     */
    public static boolean isSupport(String device, String methodName) {
        // HashMap.get returns null for a name never put, which covers every name if init has not
        // run. It also accepts a null methodName, which finds nothing unless a null key was put.
        String supported = methodMap.get(methodName);
        // A missing entry skips the scan and falls through to false, so an unknown feature name
        // and an unsupported model give the same answer.
        if (supported != null) {
            // String.split treats its argument as a regular expression, but a comma has no special
            // meaning there, so this splits at each comma. The pieces are not trimmed, so a space
            // inside a list would leave that code unmatched.
            String[] models = supported.split(",");
            // Linear scan over the split pieces. The split and comparisons are repeated on every
            // call, since nothing is cached between calls.
            for (int i = 0; i < models.length; i++) {
                String support = models[i];
                // Exact, case-sensitive comparison: "z1018" or "Z1018 " does not match "Z1018".
                // Calling equals on device rather than on support is what makes a null device
                // throw NullPointerException here.
                if (device.equals(support)) {
                    // Returns on the first match, so codes later in the list are not examined.
                    return true;
                }
            }
        }
        // Reached when the name has no entry or when no code in its list matched.
        return false;
    }

    /**
     * Returns the private field's text unchanged.
     */
    public static String noSupportRemoteExceptionMessage() {
        return noSupportRemoteExceptionMessage;
    }
}
