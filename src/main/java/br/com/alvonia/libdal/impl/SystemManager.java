/*
 * Implements ISystemManager by forwarding each call to remote binder services: system, package
 * manager, shell monitor, camera scanner and small screen, or by reading and writing system
 * properties through the system service. Almost every public method first calls reBindIfNeed,
 * which probes the system proxy and re-fetches every proxy when the probe throws. It then calls
 * isAllow, which checks that the device project supports the named function and that the caller's
 * package holds the required level ("customer", "enhanced" or "factory"). The static context and
 * device service come from getInstance, and the single instance holds the proxies every method
 * shares. The settings-menu methods share one '#'-separated flag-list format, and the module
 * methods share a bitmask property.
 */
package br.com.alvonia.libdal.impl;

import android.app.pos.CustomUsageStats;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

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
import br.com.alvonia.libdal.enums.ResultCode;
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
import br.com.alvonia.libdal.interfaces.APP_USAGE_STATUS;
import br.com.alvonia.libdal.interfaces.ISystemManager;
import br.com.alvonia.libdal.interfaces.PosKeyListener;
import br.com.alvonia.libdal.util.AppUsageStatsUtil;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.CodeUtil;
import br.com.alvonia.libdal.util.HexUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCodeListener;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor;
import com.topwise.cloudpos.aidl.smallscreen.AidlSmallScreen;
import com.topwise.cloudpos.aidl.smallscreen.BitmapAlign;
import com.topwise.cloudpos.aidl.system.AidlPosKeyListener;
import com.topwise.cloudpos.aidl.system.AidlSystem;
import com.topwise.cloudpos.aidl.system.ApnInfoExt;
import com.topwise.cloudpos.aidl.system.AppUsageBattery;
import com.topwise.cloudpos.data.AidlScanParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A single instance is created through SingletonHolder. Its proxy fields are replaced in place by
 * reBind, so a caller that holds the instance picks up fresh proxies without fetching it again.
 */
public class SystemManager implements ISystemManager {
    private static final String TAG = "DAL_LIB_SystemManager";
    /**
     * Static, and overwritten by every getInstance call, so the most recent caller's context wins.
     * It supplies the package name for permission checks and systemReset, and the WifiManager used
     * by getWifiMacAddress.
     */
    private static Context mContext = null;
    /**
     * Static and replaced by reBind. The many "mDeviceService != null" guards test this reference
     * only, not the individual proxies derived from it.
     */
    private static AidlDeviceService mDeviceService = null;
    /**
     * Used only by scanBarCode, which calls it directly with no null test, so a failed bind
     * surfaces there as a NullPointerException.
     */
    AidlCameraScanCode iScanner = null;
    /**
     * Backs the four small-screen methods. Like iScanner, it is reassigned on every reBind.
     */
    private AidlSmallScreen iSmallScreen = null;
    private static final String QRCODE_STRING_PROPERTIESTRING_PREFIX = "QRCode:";
    private static final int CUSTOM_TAMPER_IMAGE_QRCODE_WIDTH = 200;                   //自定义图片中二维码的宽/高度
    private static final int CUSTOM_TAMPER_IMAGE_QRCODE_HEIGHT = 200;
    private static final String LEFT_DOUBLE_ANGLE_BRACKET = "<<";
    private static final int LEFT_DOUBLE_ANGLE_BRACKET_LEN = 2;
    private static final String RIGHT_DOUBLE_ANGLE_BRACKET = ">>";
    private static final int RIGHT_DOUBLE_ANGLE_BRACKET_LEN = 2;
    private static final int CUSTOM_TAMPER_IMAGE_PARAMETER_COUNTS = 3;

    /**
     * Written as decimal strings by enableKioskPassword, one property per POWER_TYPE it handles.
     */
    private static final String PROP_KIOSK_SHUTDOWN_PASSWORD = "persist.sys.kiosk.pwd.shutdown";
    private static final String PROP_KIOSK_REBOOT_PASSWORD = "persist.sys.kiosk.pwd.reboot";

    /**
     * Table name and keys passed to settingsPutString by enableKioskMode. Disabling kiosk mode
     * writes empty strings under both keys rather than deleting them.
     */
    private static final String SETTINGS_TABLE_SYSTEM = "system";
    private static final String SETTINGS_KIOSK_APP_PACKAGE_NAME = "KIOSK_APP_PACKAGE_NAME";
    private static final String SETTINGS_KIOSK_PASSWORD = "KIOSK_PASSWORD";
    /**
     * Holds an int bitmask in decimal text, with bit n standing for the Module whose ordinal is n.
     * switchModuleEnable and isModuleEnabled use MODULE_SWITCH_MODE as the default when the
     * property is unset.
     */
    public static final String PROP_SWITCH_MODULE_ENABLE = "persist.sys.module.switch";
    public static final int MODULE_SWITCH_MODE = 31;    //所有模块打开

    /**
     * Set to the literal "true" or "false" by physicalKeySounds.
     */
    private static final String PHYSICAL_KEY_SOUNDS_SYSTEM_PROPERTIES = "persist.sys.physicalkeysound.enable";
    /**
     * The number of attempts reBind makes. Each failed attempt sleeps one second, so a caller can
     * block for about three seconds before reBind gives up.
     */
    private static final int MAX_TRY_TIMES = 3;

    /**
     * Receives caller-supplied label text verbatim from changeLabelStatusAboutDevice.
     */
    public static final String PROP_CHANGE_LABEL_STATUS_ABOUT_DEVICE = "persist.sys.settings.title_status";

    /**
     * Each PROP_SETTING_*_LIST property stores one "1" (visible) or "0" (hidden) flag per
     * sub-item, each followed by '#', and is indexed by the option enum's getValue(). The paired
     * default marks every entry visible and sets how many entries exist before the first write.
     * For example, with the default "1#1#1#1#1#1#", hiding index 2 stores "1#1#0#1#1#1#".
     */
    public static final String PROP_SETTING_NETWORK_SUBITEM_LIST = "persist.sys.settings.network_subitem";
    public static final String SETTING_NETWORK_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#";

    public static final String PROP_SETTING_APP_SUBITEM_LIST = "persist.sys.settings.app_subitem";
    public static final String SETTING_APP_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_BATTERY_SUBITEM_LIST = "persist.sys.settings.battery_subitem";
    public static final String SETTING_BATTERY_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_DISPLAY_SUBITEM_LIST = "persist.sys.settings.display_subitem";
    public static final String SETTING_DISPLAY_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_SOUND_SUBITEM_LIST = "persist.sys.settings.sound_subitem";
    public static final String SETTING_SOUND_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#1#";

    /**
     * Controls which storage sub-items are shown. Whether they are usable is kept apart in
     * PROP_SETTING_STORAGE_FUNCTION_LIST, so the two can be set independently.
     */
    public static final String PROP_SETTING_STORAGE_SUBITEM_LIST = "persist.sys.settings.storage_subitem";
    public static final String SETTING_STORAGE_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_LOCATION_SUBITEM_LIST = "persist.sys.settings.location_subitem";
    public static final String SETTING_LOCATION_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#";

    public static final String PROP_SETTING_PRIVACY_SUBITEM_LIST = "persist.sys.settings.privacy_subitem";
    public static final String SETTING_PRIVACY_SUBITEM_LIST_DEFAULT = "1#1#";

    public static final String PROP_SETTING_PRINT_DENSITY_SUBITEM_LIST = "persist.sys.settings.print_density_subitem";
    public static final String SETTING_PRINT_DENSITY_SUBITEM_LIST_DEFAULT = "1#";

    public static final String PROP_SETTING_CONNECTED_DEVICES_SUBITEM_LIST = "persist.sys.settings.connected_devices_subitem";
    public static final String SETTING_CONNECTED_DEVICES_SUBITEM_LIST_DEFAULT = "1#1#1#";

    public static final String PROP_SETTING_SECURITY_SUBITEM_LIST = "persist.sys.settings.security_subitem";
    public static final String SETTING_SECURITY_SUBITEM_LIST_DEFAULT = "1#1#1#";

    public static final String PROP_SETTING_SCHEDULED_REBOOT_SUBITEM_LIST = "persist.sys.settings.scheduled_reboot_subitem";
    public static final String SETTING_SCHEDULED_REBOOT_SUBITEM_LIST_DEFAULT = "1#";

    public static final String PROP_SETTING_ACCESSIBILITY_OPTION_SUBITEM_LIST = "persist.sys.settings.accessibilty_subitem";
    public static final String SETTING_ACCESSIBILITY_OPTION_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_SYSTEM_SUBITEM_LIST = "persist.sys.settings.system_subitem";
    public static final String SETTING_SYSTEM_SUBITEM_LIST_DEFAULT = "1#1#1#";

    public static final String PROP_SETTING_ABOUT_SUBITEM_LIST = "persist.sys.settings.about_subitem";
    public static final String SETTING_ABOUT_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#";

    /**
     * setVisibleMenusStatus reads and writes this key through the same string literal rather than
     * this constant, so both refer to the same property.
     */
    public static final String PROP_SETTING_STATUS_SUBITEM_LIST = "persist.sys.settings.status_subitem";
    public static final String SETTING_STATUS_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_WIFI_SUBITEM_LIST = "persist.sys.settings.wifi_subitem";
    public static final String SETTING_WIFI_SUBITEM_LIST_DEFAULT = "1#1#1#1#";

    public static final String PROP_SETTING_CONNECTION_PREFERENCE_SUBITEM_LIST = "persist.sys.settings.connection_preference_subitem";
    public static final String SETTING_CONNECTION_PREFERENCE_SUBITEM_LIST_DEFAULT = "1#1#1#1#";

    /**
     * Same '#' flag format as the visibility lists, but written by setEnableMenusStorage to turn
     * storage functions on or off rather than show or hide them.
     */
    public static final String PROP_SETTING_STORAGE_FUNCTION_LIST = "persist.sys.settings.storage_function";
    public static final String SETTING_STORAGE_FUNCTION_LIST_DEFAULT = "1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_SAVED_NETWORK_SUBITEM_LIST = "persist.sys.settings.saved_network_subitem";
    public static final String SETTING_SAVED_NETWORK_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_STORAGE_AND_CACHE_SUBITEM_LIST = "persist.sys.settings.storage_cache_subitem";
    public static final String SETTING_STORAGE_AND_CACHE_SUBITEM_LIST_DEFAULT = "1#1#";

    public static final String PROP_SETTING_APPINFO_PREFERENCE_SUBITEM_LIST = "persist.sys.settings.appinfo_preference_subitem";
    public static final String SETTING_APPINFO_PREFERENCE_SUBITEM_LIST_DEFAULT = "1#1#";

    public static final String PROP_SETTING_MOBILE_NETWORK_PREFERENCE_SUBITEM_LIST = "persist.sys.settings.mobile_network_preference_subitem";
    public static final String SETTING_MOBILE_NETWORK_PREFERENCE_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#1#";

    public static final String PROP_SETTING_BATTERY_USAGE_PREFERENCE_SUBITEM_LIST = "persist.sys.settings.battery_usage_preference_subitem";
    public static final String SETTING_BATTERY_USAGE_PREFERENCE_SUBITEM_LIST_DEFAULT = "1#1#1#1#";

    public static final String PROP_SETTING_APP_INFO_ICON_OPTION_SUBITEM_LIST = "persist.sys.settings.app_info_icon_option_subitem";
    public static final String SETTING_APP_INFO_ICON_OPTION_SUBITEM_LIST_DEFAULT = "1#1#1#1#1#1#1#1#1#1#1#1#";

    /**
     * Binder proxies set by the constructor and by reBind. Every forwarding method calls them
     * directly, so they must be refreshed by reBindIfNeed before use.
     */
    AidlSystem aidlSystem;
    AidlPM aidlPm;
    AidlShellMonitor aidlShellMonitor;

    /**
     * 单例模式  *
     */
    public static class SingletonHolder {
        /**
         * Holder-class idiom: Instance is built when SingletonHolder is first touched, which
         * happens inside getInstance after mContext and mDeviceService are assigned. The first
         * caller's service therefore feeds the constructor, and later calls only update the static
         * fields.
         */
        public static SystemManager Instance = new SystemManager();
    }

    /**
     * Later calls with a different service do not rebuild the proxies. Those are refreshed only
     * when reBindIfNeed detects a failed probe.
     */
    public static SystemManager getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    /**
     * 加载服务 **
     */
    private SystemManager() {
        // Derives every proxy from the static mDeviceService. If that is still null, the
        // NullPointerException is caught and every proxy not yet assigned stays null. The first
        // reBindIfNeed then fails its probe and rebinds.
        try {
            aidlSystem = AidlSystem.Stub.asInterface((mDeviceService.getSystemService()));
            aidlPm = AidlPM.Stub.asInterface((mDeviceService.getPM()));
            aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
            iScanner = AidlCameraScanCode.Stub.asInterface((mDeviceService.getCameraManager()));
            iSmallScreen = AidlSmallScreen.Stub.asInterface((mDeviceService.getSmallScreenManager()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries up to MAX_TRY_TIMES to fetch a fresh device service from DalLiteUser and re-derive all
     * five proxies. Any exception mid-way leaves the proxies assigned so far and retries after one
     * second. After the last failure it returns silently, and the following call then fails on the
     * stale proxy.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < MAX_TRY_TIMES) {
            try {
                // mDeviceService is replaced before the sub-services are read, so later null
                // checks in the forwarding methods see the new reference even if a sub-service
                // lookup then throws.
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface((mDeviceService.getSystemService()));
                aidlPm = AidlPM.Stub.asInterface((mDeviceService.getPM()));
                aidlShellMonitor = AidlShellMonitor.Stub.asInterface(mDeviceService.getShellMonitor());
                iScanner = AidlCameraScanCode.Stub.asInterface((mDeviceService.getCameraManager()));
                iSmallScreen = AidlSmallScreen.Stub.asInterface((mDeviceService.getSmallScreenManager()));
                BaseUtil.log(TAG, "reBindIfneed return");
                // Leaves the loop only after all five proxies are assigned without an exception.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
                tryTimes = tryTimes + 1;
                BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
                try {
                    // Blocks the calling thread. An interrupt cuts this sleep short and is only
                    // logged, so the loop keeps counting attempts.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true, meaning "rebind", when the probe throws anything, including a
     * NullPointerException from a null aidlSystem. It returns false only when the remote call
     * completes.
     */
    private boolean checkIfNeed() {
        try {
            // A cheap remote call whose only role here is to prove the system proxy is alive.
            aidlSystem.checkBindTopUsdkService();
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
            return true;
        }
        return false;
    }

    /**
     * Called first in almost every public method, so each call pays one extra remote round trip
     * for the probe, plus up to the reBind delay when the probe fails.
     */
    private void reBindIfNeed() {
        if (checkIfNeed())
            reBind();
    }

    /**
     * 获取版本号信息 **
     * @return 版本
     */
    @Override
    public String versionGet() throws RemoteException {
        // The version is read from the local Build.DISPLAY and needs no remote call, but isAllow
        // still runs and can throw before the value is returned.
        reBindIfNeed();
        String project = Build.DISPLAY;
        isAllow("versionGet", "customer");
        return project;
    }

    /**
     * 设置导航栏 **
     * @param button：功能键      enable：使能
     */
    @Override
    public void navigationButtonEnable(NavigationButton button, boolean enable) throws RemoteException {
        // The service flag is passed as the negation of enable, so enable=true sends false to
        // enableHomeButton, enableBackButton or enableRecentAppButton. Any other NavigationButton
        // value does nothing.
        reBindIfNeed();
        isAllow("navigationButtonEnable", "customer");
        if (mDeviceService != null) {
            if (NavigationButton.HOME_BUTTON == button) {
                BaseUtil.log(TAG, "navigationButtonEnable enableHomeButton== " + aidlSystem.enableHomeButton(!enable));
            } else if (NavigationButton.BACK_BUTTON == button) {
                BaseUtil.log(TAG, "navigationButtonEnable enableRecentAppButton== " + aidlSystem.enableBackButton(!enable));
            } else if (NavigationButton.MENU_BUTTON == button) {
                aidlSystem.enableRecentAppButton(!enable);
                BaseUtil.log(TAG, "navigationButtonEnable enableHomeButton== ");
            }
        }
    }

    /**获取ApnList
     * @return  APN数据
     */
    @Override
    public List<ContentValues> apnListGet() throws RemoteException {
        // Filters and maps the service's APN list into ContentValues rows. An empty service list
        // returns null. A list whose entries are all filtered out returns an empty list instead.
        reBindIfNeed();
        isAllow("apnListGet", "customer");
        // Stays null until the service list is known to be non-empty, which is why the empty case
        // returns null rather than an empty list.
        List<ContentValues> apnList = null;
        if (mDeviceService != null) {
            List<ApnInfoExt> mList = aidlSystem.getAPNListExt();
            // A null list from the service is not guarded here, and calling size() on it would
            // throw.
            if (mList.size() == 0) {
                BaseUtil.log(TAG, "APNList null === ");
                return null;
            }
            apnList = new ArrayList<>();
            for (ApnInfoExt apn : mList) {
                BaseUtil.log(TAG, "type==" + apn.getType());
                // Drops APNs of type "ia" or "cmmail" and any entry whose apn name is null or
                // empty, before the project-specific ims rule runs.
                if (!"ia".equals(apn.getType())
                        && !"cmmail".equals(apn.getType())
                        && (apn.getApn() != null && !"".equals(apn.getApn()))) {
                    // Calls getDeviceProject, a remote property read, up to four times for each
                    // APN that passes the first filter. On the listed projects, ims entries are
                    // kept.
                    if ("Z1018".equals(getDeviceProject()) || "Z6519".equals(getDeviceProject()) || "Z6520".equals(getDeviceProject()) || "Z6532".equals(getDeviceProject())) {
                        // 这些机型保留 ims 类型的 APN
                    } else {
                        if ( "ims".equals(apn.getType())) {
                            continue;
                        }
                    }
                    ContentValues apnAttributionItem = new ContentValues();
                    // Integer.valueOf throws NumberFormatException for a non-numeric key, and that
                    // aborts the whole list rather than skipping the entry. The same holds for
                    // authtype and bearer.
                    apnAttributionItem.put("id", Integer.valueOf(apn.getKey()));
                    apnAttributionItem.put("name", apn.getName());
                    apnAttributionItem.put("apn", apn.getApn());
                    apnAttributionItem.put("mcc", apn.getMcc());
                    apnAttributionItem.put("mnc", apn.getMnc());
                    // "numeric" is plain string concatenation of mcc and mnc, so mcc "123" with
                    // mnc "45" gives "12345".
                    apnAttributionItem.put("numeric", apn.getMcc() + apn.getMnc());
                    apnAttributionItem.put("user", apn.getUser());
                    apnAttributionItem.put("password", apn.getPassword());
                    apnAttributionItem.put("mmsc", apn.getMmsc());
                    apnAttributionItem.put("authtype", Integer.valueOf(apn.getAuthtype()));
                    apnAttributionItem.put("port", apn.getPort());
                    apnAttributionItem.put("server", apn.getServer());
                    apnAttributionItem.put("proxy", apn.getProxy());
                    apnAttributionItem.put("mvno_type", apn.getMvno_type());
                    apnAttributionItem.put("mvno_match_data", apn.getMvno_match_data());
                    apnAttributionItem.put("bearer", Integer.valueOf(apn.getBearer()));
                    apnAttributionItem.put("type", apn.getType());
                    apnAttributionItem.put("protocol", apn.getProtocol());
                    apnAttributionItem.put("roaming_protocol", apn.getRoaming_protocol());
                    apnAttributionItem.put("mmsport", apn.getMmsport());
                    apnAttributionItem.put("mmsproxy", apn.getMmsproxy());
                    BaseUtil.log(TAG, "APNList  === Id=[" + apn.getKey() + "],Name=[" + apn.getName() + "]");
                    apnList.add(apnAttributionItem);
                }
            }
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            throw new RemoteException("AidlDeviceService  is null");
        }
        // Only reached with a non-null list. The null-service branch throws, and the empty-source
        // branch returned earlier.
        BaseUtil.log(TAG, "APNList size === " + apnList.size());
        return apnList;
    }

    /**还原Apn**/
    @Override
    public void apnRestore() throws RemoteException {
        // Unlike apnListGet, a null service here is only logged, so the caller cannot tell that
        // nothing was restored.
        reBindIfNeed();
        isAllow("apnRestore", "customer");
        if (mDeviceService != null) {
            //兼容接入型式，调用Service 接口
            aidlSystem.apnRestore();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**恢复 ApnId
     * @param id
     * @return 恢复结果
     */
    @Override
    public int apnRestoreId(String id) throws RemoteException {
        // Deletes the APN with this id through deleteAPN, and maps the boolean result to
        // ResultCode SUCCESS or Fail values. There is no null-service guard.
        reBindIfNeed();
        isAllow("apnRestoreId", "customer");
        boolean result = aidlSystem.deleteAPN(id);
        int subResult = ResultCode.Fail.getValue();
        if (result) {
            subResult = ResultCode.SUCCESS.getValue();
        }
        return subResult;
    }

    /**
     * 切换 APN
     * @param id
     */
    @Override
    public void apnSwitch(String id) throws RemoteException {
        // selectAPN's result is only written to the log, so the caller cannot learn whether the
        // switch took effect.
        reBindIfNeed();
        isAllow("apnSwitch", "customer");
        if (mDeviceService != null) {
            //兼容接入型式，调用Service 接口
            BaseUtil.log(TAG, " apnSwitch === " + aidlSystem.selectAPN(id));
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**Apn 设置
     * @param contentValues
     */
    @Override
    public void apnSet(ContentValues contentValues) throws RemoteException {
        // The ContentValues are passed through unchanged. Their keys are interpreted by the
        // service, not checked here.
        reBindIfNeed();
        isAllow("apnSet", "customer");
        if (mDeviceService != null) {
            //兼容接入型式，调用Service 接口
            aidlSystem.apnSet(contentValues);
            BaseUtil.log(TAG, " apnSet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 屏幕亮度设置--
     * @param percent
     */
    @Override
    public void screenBrightnessSet(int percent) throws RemoteException {
        // The value goes to the service unchanged. The separate screenBrightnessPercentSet below
        // takes a 0–100 percentage.
        reBindIfNeed();
        isAllow("screenBrightnessSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.screenBrightnessSet(percent);
            BaseUtil.log(TAG, " screenBrightnessSet === " + percent);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 屏幕百分比亮度设置----
     * @param percent 0-100
     */
    @Override
    public void screenBrightnessPercentSet(int percent) throws RemoteException {
        // No range check is made here, so values outside 0–100 reach the service as given.
        reBindIfNeed();
        isAllow("screenBrightnessPercentSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.screenBrightnessPercentSet(percent);
            BaseUtil.log(TAG, " screenBrightnessPercentSet = " + percent);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null");
        }
    }

    /**
     * 是否允许使用定位服务-- **
     * @param enabled ：true 允许  false 不允许
     */
    @Override
    public void locationEnable(boolean enabled) throws RemoteException {
        // Like most setters in this class, it runs the call only while mDeviceService is non-null
        // and otherwise returns after a log line.
        reBindIfNeed();
        isAllow("locationEnable", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.locationEnable(enabled);
            BaseUtil.log(TAG, " locationEnable === " + enabled);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 亮屏时长--
     * @param time：时长
     */
    @Override
    public void screenTimeOutSet(int time) throws RemoteException {
        // time is forwarded as is. Its unit and valid range are decided by the service.
        reBindIfNeed();
        isAllow("screenTimeOutSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.screenTimeOutSet(time);
            BaseUtil.log(TAG, " screenTimeOutSet === " + time);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 状态栏使能--
     * @param enable：
     */
    @Override
    public void statusBarEnable(boolean enable) throws RemoteException {
        // As in navigationButtonEnable, the flag is inverted: enable=true calls
        // enableDropDownMenu(false).
        reBindIfNeed();
        isAllow("statusBarEnable", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enableDropDownMenu(!enable);
            BaseUtil.log(TAG, " statusBarEnable === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设备第二次启动动画--
     * @param path：图片路径
     */
    @Override
    public void bootAnimationSet(String path) throws RemoteException {
        // Requires the "enhanced" permission level rather than "customer".
        reBindIfNeed();
        isAllow("bootAnimationSet", "enhanced");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.bootAnimationSet(path);
            BaseUtil.log(TAG, " bootAnimationSet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 双击导航按钮动作设置--
     * @param button
     * @param buttonAction
     */
    @Override
    public void doubleTapButtonActionSet(NavigationButton button, ButtonAction buttonAction) throws RemoteException {
        // Both enums are reduced to their getValue() ints, so the service's numbering must match
        // the enums' values.
        reBindIfNeed();
        isAllow("doubleTapButtonActionSet", "enhanced");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.doubleTapButtonActionSet(button.getValue(), buttonAction.getValue());
            BaseUtil.log(TAG, " doubleTapButtonActionSet === " + button.getValue() + buttonAction.getValue());
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 长按导航按钮动作设置
     * @param button
     * @param buttonAction
     */
    @Override
    public void longTapButtonActionSet(NavigationButton button, ButtonAction buttonAction) throws RemoteException {
        // Same enum-to-int mapping as doubleTapButtonActionSet, sent to the long-press handler.
        reBindIfNeed();
        isAllow("longTapButtonActionSet", "enhanced");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.longTapButtonActionSet(button.getValue(), buttonAction.getValue());
            BaseUtil.log(TAG, " longTapButtonActionSet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置文件管理系统是否使用
     * @param enable
     */
    @Override
    public void fileManagerEnable(boolean enable) throws RemoteException {
        // Gated at "enhanced". The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("fileManagerEnable", "enhanced");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.fileManagerEnable(enable);
            BaseUtil.log(TAG, " fileManagerEnable === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置快速配置菜单可见性
     * @param menu
     * @param visible
     */
    @Override
    public void systemConfigurationMenuVisibilitySet(SystemConfigurationMenu menu, boolean visible) throws RemoteException {
        // The media-volume entry also writes "true" or "false" to persist.sys.qs.show_sound before
        // the service call. Every other menu value goes only to the service.
        reBindIfNeed();
        isAllow("systemConfigurationMenuVisibilitySet", "enhanced");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            if (menu.getValue() == SystemConfigurationMenu.MEDIA_VOLUME_BAR.getValue()) {
                aidlSystem.SystemPropertiesSet("persist.sys.qs.show_sound", String.valueOf(visible));
                aidlSystem.systemConfigurationMenuVisibilitySet(menu.getValue(), visible);
            } else {
                aidlSystem.systemConfigurationMenuVisibilitySet(menu.getValue(), visible);
            }
            BaseUtil.log("qwer", "systemConfigurationMenuVisibilitySet: " + menu.getValue() + visible);
            BaseUtil.log(TAG, " systemConfigurationMenuVisibilitySet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 清理对应包名的用户数据
     * @param pkgs
     */
    @Override
    public void clearUserData(String... pkgs) throws RemoteException {
        // The varargs array goes to the service as is, so calling with no packages sends an empty
        // array.
        reBindIfNeed();
        isAllow("clearUserData", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.clearUserData(pkgs);
            BaseUtil.log(TAG, " clearUserData === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置密码
     * @param password
     */
    @Override
    public void passwordSet(String password) throws RemoteException {
        // The password string is forwarded as given, with no format check on this side.
        reBindIfNeed();
        isAllow("passwordSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.passwordSet(password);
            BaseUtil.log(TAG, " passwordSet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 屏保设置
     * @param enable
     */
    @Override
    public void daydreamEnable(boolean enable) throws RemoteException {
        //兼容接入型式，调用Service 接口
        reBindIfNeed();
        // Here the rebind and permission check come after the existing comment but still run
        // before the null check, the same order as elsewhere.
        isAllow("daydreamEnable", "customer");
        if (mDeviceService != null) {
            aidlSystem.daydreamEnable(enable);
            BaseUtil.log(TAG, " daydreamEnable === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置激活屏保
     * @param componet
     */
    @Override
    public void daydreamActiveSet(String componet) throws RemoteException {
        // The component string is forwarded verbatim. Its expected format is parsed by the
        // service.
        reBindIfNeed();
        isAllow("daydreamActiveSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.daydreamActiveSet(componet);
            BaseUtil.log(TAG, " daydreamActiveSet === " + componet);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置屏保启动模式
     * @param mode
     */
    @Override
    public void daydreamModeSet(DayDreamMode mode) throws RemoteException {
        // Only the mode's getValue() crosses the binder.
        reBindIfNeed();
        isAllow("daydreamModeSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.daydreamModeSet(mode.getValue());
            BaseUtil.log(TAG, " daydreamModeSet === " + mode.getValue());
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设置首选的TTS 引擎
     * @param engine
     */
    @Override
    public void preferredTTSEngineSet(String engine) throws RemoteException {
        // The engine name is not checked against installed engines on this side.
        reBindIfNeed();
        isAllow("preferredTTSEngineSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.preferredTTSEngineSet(engine);
            BaseUtil.log(TAG, " preferredTTSEngineSet === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 设备序列号获取
     */
    @Override
    public String getDeviceSerialNumber() throws RemoteException {
        // Reads the serial from the persist.sys.device.sn property through the service, returning
        // "unknown" when unset. There is no null-service guard.
        reBindIfNeed();
        isAllow("getDeviceSerialNumber", "customer");
        return aidlSystem.SystemPropertiesGet("persist.sys.device.sn", "unknown");
    }

    /**
     * 设备序列号设置
     */
    @Override
    public void setDeviceSerialNumber(String serialNumber) throws RemoteException {
        // Requires the "factory" level, the strictest level used in this class.
        reBindIfNeed();
        isAllow("setDeviceSerialNumber", "factory");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setDeviceSerialNumber(serialNumber);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**OTG ADB 使能**/
    @Override
    public void adbEnable(boolean enable) throws RemoteException {
        // After the service call, the choice is also recorded in persist.sys.set.adb_enable as
        // "true" or "false". If the service call throws, that property is not written.
        reBindIfNeed();
        isAllow("adbEnable", "factory");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.adbEnable(enable);
            aidlSystem.SystemPropertiesSet("persist.sys.set.adb_enable", enable ? "true":"false");
            BaseUtil.log(TAG, " adbEnable === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 总测试器软件使能
     * @param enable
     */
    @Override
    public void factoryTestAppEnable(boolean enable) throws RemoteException {
        // Gated at "factory". isCITEnabled later reads a disable property rather than querying the
        // service.
        reBindIfNeed();
        isAllow("factoryTestAppEnable", "factory");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.factoryTestAppEnable(enable);
            BaseUtil.log(TAG, " factoryTestAppEnable === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 恢复出厂设置
     * @param type
     */
    @Override
    public int systemReset(int type) throws RemoteException {
        // Passes this app's package name from mContext along with type. getInstance must have
        // supplied a context before this is called.
        reBindIfNeed();
        isAllow("systemReset", "factory");
        //兼容接入型式，调用Service 接口
        int value = aidlSystem.systemReset(mContext.getPackageName(), type);
        BaseUtil.log(TAG, " systemReset === " + value);
        return value;
    }

    /** 检查状态 */
    @Override
    public boolean checkStatus(int[] status, int[] mask) throws RemoteException {
        // Both arrays go to the service as given. How status and mask are compared is decided
        // there.
        reBindIfNeed();
        isAllow("checkStatus", "customer");
        boolean result = aidlSystem.checkStatus(status, mask);
        BaseUtil.log(TAG, " checkStatus === " + result);
        return result;
    }

    /**
     * 禁用USSD功能
     * @param enable ：false 禁用  ture 启用
     */
    @Override
    public void ussdMessagesEnabled(boolean enable) throws RemoteException {
        // Forwards the flag unchanged. Its meaning follows the javadoc above: false disables USSD.
        reBindIfNeed();
        isAllow("ussdMessagesEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.ussdMessagesEnabled(enable);
            BaseUtil.log(TAG, " ussdMessagesEnabled === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 隐藏App应用异常弹窗
     * @param enable
     */
    @Override
    public void appErrorDialogEnabled(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged to the service.
        reBindIfNeed();
        isAllow("appErrorDialogEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.appErrorDialogEnabled(enable);
            BaseUtil.log(TAG, " appErrorDialogEnabled === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**
     * 状态栏显示电池百分比
     * @param enable
     */
    @Override
    public void batteryPercentEnabled(boolean enable) throws RemoteException {
        // Forwarded unchanged. No local state records the choice.
        reBindIfNeed();
        isAllow("batteryPercentEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.batteryPercentEnabled(enable);
            BaseUtil.log(TAG, " batteryPercentEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /**参数设置  *
     * 设置 yyyy-MM-dd HH:mm:ss
     * @param year:年
     * @param month：月
     * @param day
     * @param hourOfDay
     * @param minute
     * @param second
     * @throws RemoteException
     */
    @Override
    public void setDateTime(int year, int month, int day, int hourOfDay, int minute, int second) throws RemoteException {
        // Builds a local Calendar from the six fields and sends it to the service as a "yyyy-MM-dd
        // HH:mm:ss" string.
        reBindIfNeed();
        isAllow("setDateTime", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, so month 1 becomes index 0. Calendar is lenient, so
            // out-of-range fields roll over: month 13 lands in the first month of the next year,
            // and second 60 in the next minute.
            c.set(year, month - 1, day, hourOfDay, minute, second);
            SimpleDateFormat def = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Formatting, parsing and formatting again yields the same string. A
                // ParseException is only printed, and in that case no time is sent.
                Date date = def.parse(def.format(c.getTime()));
                aidlSystem.updateSysTime(def.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /** 设置是否允许恢复出厂设置 **/
    @Override
    public boolean factoryResetEnabled(boolean enable) throws RemoteException {
        // Uses the shell-monitor proxy, not the system proxy, and returns its result. A null
        // service yields false.
        reBindIfNeed();
        isAllow("factoryResetEnabled", "customer");
        if (mDeviceService != null) {
            return aidlShellMonitor.recoveryEnabled(enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    /** 查询是否允许恢复出厂设置 **/
    @Override
    public boolean getFactoryResetEnabled() throws RemoteException {
        // Also answered by the shell monitor. A null service is reported as false, meaning "not
        // allowed".
        reBindIfNeed();
        isAllow("getFactoryResetEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            return aidlShellMonitor.canRecovery();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    /**飞行模式设置  *
     * @param enable
     */
    @Override
    public void setAirplaneMode(boolean enable) throws RemoteException {
        // Forwarded unchanged. No state is kept on this side.
        reBindIfNeed();
        isAllow("setAirplaneMode", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setAirplaneMode(enable);
            BaseUtil.log(TAG, " setAirplaneMode === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");

        }
    }

    /** 查询设置系统的显示密度默认大小。**/
    @Override
    public int getDisplayDensityDpi() throws RemoteException {
        // Returns 0 when the service is null, a value no real density has, so callers can treat 0
        // as "unknown".
        reBindIfNeed();
        isAllow("getDisplayDensityDpi", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            int density = aidlSystem.getDisplayDensityDpi();
            BaseUtil.log(TAG, " getDisplayDensityDpi === " + density);
            return density;
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return 0;
    }

    /** 设置系统的显示密度默认大小。**/
    @Override
    public void setDisplayDensityDpi(int density) throws RemoteException {
        // The density is forwarded without a range check.
        reBindIfNeed();
        isAllow("setDisplayDensityDpi", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setDisplayDensityDpi(density);
            BaseUtil.log(TAG, " setDisplayDensityDpi === " + density);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /** 设置wifi状态 **/
    @Override
    public void setWifiEnabled(boolean enable) throws RemoteException {
        // Maps to the service's enableWifi. forceWifiMode also uses this call for its always-on
        // and always-off modes.
        reBindIfNeed();
        isAllow("setWifiEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enableWifi(enable);
            BaseUtil.log(TAG, " setWifiEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /** 查询Android设备对应卡槽SIM卡的序列号**/
    @Override
    public String getSimSerialNumber(int sim) throws RemoteException {
        // Returns the ICCID for the given slot, or null when the service is absent.
        reBindIfNeed();
        isAllow("getSimSerialNumber", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getICCIDExt(sim);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return null;
    }

    /** 查询数据连接是否可用    **/
    @Override
    public boolean isMobileDataEnabled() throws RemoteException {
        // Reports false both when data is off and when the service is null.
        reBindIfNeed();
        isAllow("isMobileDataEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            boolean enabled = aidlSystem.isMobileDataEnabled();
            BaseUtil.log(TAG, " isMobileDataEnabled === " + enabled);
            return enabled;
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    /** 设置当前状态是否启用数据连接    **/
    @Override
    public void setMobileDataEnabled(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("setMobileDataEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setMobileDataEnabled(enable);
            BaseUtil.log(TAG, " setMobileDataEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    /** 获取对应卡槽的IMSI **/
    @Override
    public String getIMSI(int sim) throws RemoteException {
        // Returns null when the service is null. The slot index is not range-checked here.
        reBindIfNeed();
        isAllow("getIMSI", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getIMSIExt(sim);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return null;
    }

    /** 重启设备    **/
    @Override
    public boolean rebootDevice() throws RemoteException {
        // Returns true once the reboot request has been sent, not when the reboot happens.
        reBindIfNeed();
        isAllow("rebootDevice", "customer");
        if (mDeviceService != null) {
            aidlSystem.reboot();
            BaseUtil.log(TAG, " rebootDevice === ");
            return true;
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    /** 关闭设备    **/
    @Override
    public boolean shutdownDevice() throws RemoteException {
        // Like rebootDevice, true only means the request reached the service.
        reBindIfNeed();
        isAllow("shutdownDevice", "customer");
        if (mDeviceService != null) {
            aidlSystem.shutDownDevice();
            BaseUtil.log(TAG, " shutDownDevice === ");
            return true;
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    /** 定时重启设备    **/
    @Override
    public void set24HourRebootTime(int hour, int minute) throws RemoteException {
        // Takes hour and minute as ints. scheduledRebootSet parses an "HH:mm" string into the same
        // call.
        reBindIfNeed();
        isAllow("set24HourRebootTime", "customer");
        if (mDeviceService != null) {
            aidlSystem.set24HourRebootTime(hour, minute);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public String get24HourRebootTime() throws RemoteException {
        // Returns the service's string as is. getScheduledReboot reads the same value under a
        // different permission key.
        reBindIfNeed();
        isAllow("get24HourRebootTime", "customer");
        if (mDeviceService != null) {
            return aidlSystem.get24HourRebootTime();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return null;
    }

    @Override
    public void setCameraDisabled(boolean disabled) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("setCameraDisabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setCameraDisabled(disabled);
            BaseUtil.log(TAG, " setCameraDisabled === " + disabled);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public boolean getCameraDisabled(ComponentName component) throws RemoteException {
        // The component is forwarded to the service, which decides whether the camera is disabled
        // for it.
        reBindIfNeed();
        isAllow("getCameraDisabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            boolean disabled = aidlSystem.getCameraDisabled(component);
            BaseUtil.log(TAG, " getCameraDisabled === " + disabled);
            return disabled;
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    @Override
    public boolean setTamperScreen(String fileName) throws RemoteException {
        // A sentinel filename selects QR-code mode locally. Any other name is handed to the
        // service, whose boolean becomes the result.
        reBindIfNeed();
        isAllow("setTamperScreen", "customer");
        BaseUtil.log(TAG, " setTamperScreen === fileName=[" + fileName + "]");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            // In QR-code mode only persist.sys.tamper.screen is set to "QRCODE", the service's
            // setTamperScreen is skipped, and true is returned without confirmation.
            if ("$QRCODE".equals(fileName)) {     //防拆图片为$QRCODE，则使用二维码。
                BaseUtil.log(TAG, " setTamperScreen === isQrcodeTamperScreen fileName=[" + fileName + "]");
                aidlSystem.SystemPropertiesSet("persist.sys.tamper.screen", "QRCODE");
                return true;
            } else {
                return aidlSystem.setTamperScreen(fileName);
            }
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return false;
    }

    @Override
    public void galleryEnabled(boolean enable) throws RemoteException {
        // Enables or disables a fixed package through enabledApp. switchAppEnable does the same
        // for any package name.
        reBindIfNeed();
        isAllow("galleryEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enabledApp("com.android.gallery3d", enable);
            BaseUtil.log(TAG, " GalleryEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void lockScreenCameraVisibility(boolean visible) throws RemoteException {
        // The visibility flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("lockScreenCameraVisibility", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setLockScreenCameraVisibility(visible);
            BaseUtil.log(TAG, " lockScreenCameraVisibility === " + visible);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void rescuePartyEnabled(boolean enable) throws RemoteException {
        // Forwarded unchanged. Its effect is decided entirely by the service.
        reBindIfNeed();
        isAllow("rescuePartyEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enabledRescueParty(enable);
            BaseUtil.log(TAG, " RescuePartyEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void cameraDoubleTapPowerEnabled(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("cameraDoubleTapPowerEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enabledCameraDoubleTapPower(enable);
            BaseUtil.log(TAG, " CameraDoubleTapPowerEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void forgetAllWiFi() throws RemoteException {
        // removeWIFIInfo calls the service's removeAllWIFIInfo, a separate remote method.
        reBindIfNeed();
        isAllow("forgetAllWiFi", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.forgetAllWiFi();
            BaseUtil.log(TAG, " ForgetAllWiFi === ");
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public Float getBatteryLevel() throws RemoteException {
        // The primitive float is boxed so that the null-service case can return null instead of a
        // number.
        reBindIfNeed();
        isAllow("getBatteryLevel", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            float v = aidlSystem.getBatteryLevel();
            BaseUtil.log(TAG, "GetBatteryLevel batteryLevel is " + v);
            return new Float(v);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
        return null;
    }

    @Override
    public void uninstallApp(boolean enable) throws RemoteException {
        //兼容接入型式，调用Service 接口
        reBindIfNeed();
        isAllow("uninstallApp", "customer");
        if (mDeviceService != null) {
            // This overload goes through the package-manager proxy for a global switch. The String
            // overload below calls aidlSystem for one package, and both share the "uninstallApp"
            // permission key.
            aidlPm.enableUninstallApp(enable);
            BaseUtil.log(TAG, " UninstallApp enable is " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void launcherEnabled(boolean enable) throws RemoteException {
        // Enables or disables a fixed launcher package through enabledApp. hideLauncher3 is a
        // separate service call.
        reBindIfNeed();
        isAllow("launcherEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enabledApp("com.android.launcher3", enable);
            BaseUtil.log(TAG, " LauncherEnabled enable is " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void tetheringSet(TETHERING_OPTION type, boolean enable) throws RemoteException {
        // The TETHERING_OPTION is reduced to its int value before crossing the binder.
        reBindIfNeed();
        isAllow("tetheringSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setTethering(type.getValue(), enable);
            BaseUtil.log(TAG, " TetheringSet ===" + "type :  " + type.getValue() + "    enable : " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void screenLockSet(SCREEN_LOCK_TYPE type) throws RemoteException {
        // Only the lock type's int value is sent.
        reBindIfNeed();
        isAllow("screenLockSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.setScreenLock(type.getValue());
            BaseUtil.log(TAG, " ScreenLockSet  type=== " + type.getValue());
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void appPowerSaveEnabled(String packageName, boolean enable) throws RemoteException {
        //兼容接入型式，调用Service 接口
        reBindIfNeed();
        // The package name is not validated here. An empty name reaches the service as is.
        isAllow("appPowerSaveEnabled", "customer");
        if (mDeviceService != null) {
            aidlSystem.enabledAppPowerSave(packageName, enable);
            BaseUtil.log(TAG, " appPowerSaveEnabled  === " + "    package name :  " + packageName + "      enable : " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public String getIMEI(int slotId) throws RemoteException {
        // No null-service guard: it calls the proxy directly after the permission check.
        reBindIfNeed();
        isAllow("getIMEI", "customer");
        //兼容接入型式，调用Service 接口
        return aidlSystem.getIMEIExt(slotId);
    }

    @Override
    public void scheduledRebootSet(String timeStr) throws RemoteException {
        // Accepts "HH:mm" text, so "03:30" becomes hour 3, minute 30. A null string does nothing,
        // a string that does not split into exactly two parts is logged and ignored, and
        // non-numeric parts throw NumberFormatException.
        reBindIfNeed();
        isAllow("scheduledRebootSet", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            if (timeStr != null) {
                // split(":") on "3:30:00" gives three parts and is rejected. Trailing empty parts
                // are dropped, so "3:" gives one part and is rejected as well.
                String[] timeArr = timeStr.split(":");
                if (timeArr.length != 2 || timeArr[0] == null || timeArr[1] == null) {
                    Log.i(TAG, "scheduledRebootSet: format error");
                    return;
                }
                // Values are not range-checked, so "25:99" is passed to the service as hour 25,
                // minute 99.
                int hour = Integer.parseInt(timeArr[0]);
                int minute = Integer.parseInt(timeArr[1]);
                aidlSystem.set24HourRebootTime(hour, minute);
            }
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public String getScheduledReboot() throws RemoteException {
        // Returns the same string as get24HourRebootTime.
        reBindIfNeed();
        isAllow("getScheduledReboot", "customer");
        if (mDeviceService != null) {
            return aidlSystem.get24HourRebootTime();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }
    }

    @Override
    public void installCAcertificate(String fileName) throws RemoteException {
        // Delegates with the system CA type, so the support and permission check runs under
        // "installCACertificate" at the "enhanced" level, not under this method's own name.
        installCACertificate(CA_TYPE.TYPE_SYSTEM_CA, fileName);
    }

    @Override
    public void autoCheckCard(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("autoCheckCard", "customer");
        aidlSystem.autoCheckCard(enable);
    }

    @Override
    public void bootFirstAnimation(String filePath) throws RemoteException {
        // The path goes to the service's setBootLogo, a different call from bootAnimationSet.
        reBindIfNeed();
        isAllow("bootFirstAnimation", "customer");
        aidlSystem.setBootLogo(filePath);
    }

    @Override
    public void getPosKeyEvent(PosKeyListener iListener) throws RemoteException {
        // Each call registers a new binder stub with the service. The user's listener is invoked
        // from that stub on a binder thread, not the caller's thread.
        reBindIfNeed();
        isAllow("getPosKeyEvent", "customer");
        // The anonymous stub keeps iListener reachable for as long as the service holds the
        // registration.
        aidlSystem.setPosKeyListener(new AidlPosKeyListener.Stub() {
            @Override
            public void dispatchKeyEvent(KeyEvent event) throws RemoteException {
                iListener.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    public int setPrivateAdbKey(String key) throws RemoteException {
        // Returns the service's int code unchanged after logging it.
        reBindIfNeed();
        isAllow("setPrivateAdbKey", "customer");
        int result = aidlSystem.setPrivateAdbKey(key);
        BaseUtil.log(TAG, " result === " + result);
        return result;
    }

    @Override
    public int adbLogEnabled(boolean enabled) throws RemoteException {
        // Gated at "enhanced". The service's result code is passed back.
        reBindIfNeed();
        isAllow("adbLogEnabled", "enhanced");
        int result = aidlSystem.adbLogEnabled(enabled);
        BaseUtil.log(TAG, " result === " + result);
        return result;
    }

    @Override
    public int apnUpdate(String apnId, ContentValues contentValues) throws RemoteException {
        // Returns the service's result for updating apnId with the given values.
        reBindIfNeed();
        isAllow("apnUpdate", "customer");
        int result = aidlSystem.apnUpdate(apnId, contentValues);
        BaseUtil.log(TAG, " result === " + result);
        return result;
    }

    @Override
    public void rebootModem() throws RemoteException {
        // No result is reported. The call returns once the request is sent.
        reBindIfNeed();
        isAllow("rebootModem", "customer");
        aidlSystem.rebootModem();
    }

    @Override
    public int updateFirmwareSP(String fileName) throws RemoteException {
        // Requires "factory". The service's int result is passed through unchanged.
        reBindIfNeed();
        isAllow("updateFirmwareSP", "factory");
        int result = aidlSystem.updateFirmwareSP(fileName);
        BaseUtil.log(TAG, " result === " + result);
        return result;
    }

    @Override
    public void cameraEnabled(boolean enable) throws RemoteException {
        // Uses enabledApp on a fixed camera package, separate from setCameraDisabled's policy
        // call.
        reBindIfNeed();
        isAllow("cameraEnabled", "customer");
        //兼容接入型式，调用Service 接口
        if (mDeviceService != null) {
            aidlSystem.enabledApp("com.mediatek.camera", enable);
            BaseUtil.log(TAG, " cameraEnabled === " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    //判断权限
    private boolean checkPermission(String permission) throws RemoteException {
        // Only when BaseUtil says permissions are in force does it ask the package-manager proxy
        // whether this app may use functions at the given level. Otherwise every level is granted.
        if (BaseUtil.isNeedPermission()) {
            if (!aidlPm.checkUseFunctionPermission(mContext.getPackageName(), permission)) {
                BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return true;
    }

    /**
     * Every gated method passes its own name and required level. An unsupported function and a
     * missing permission both surface as RemoteException, each with its own message.
     */
    private void isAllow(String functionName, String permission) throws RemoteException {
        // Support is checked first, so an unsupported function fails even for a fully privileged
        // caller.
        if (!MethodUtil.isSupport(getDeviceProject(), functionName))
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        // Reached only for supported functions. It costs one more remote call when permissions are
        // enforced.
        if (!checkPermission(permission))
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
    }

    //获取产品型号
    private String getDeviceProject() throws RemoteException {
        // Reads ro.device.project through the service, falling back to "Z3909" when unset. It is
        // called on every isAllow, and in apnListGet and getProcessID.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    @Override
    public void caNotificationEnable(boolean enable) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("caNotificationEnable", "customer");
        aidlSystem.caNotificationEnable(enable);
    }

    @Override
    public void installCACertificate(CA_TYPE caType, String fileName) throws RemoteException {
        // The service answers with a "code;message" string. The code decides whether the message
        // is shown as a toast, thrown, or both.
        reBindIfNeed();
        isAllow("installCACertificate", "enhanced");
        String msg = aidlSystem.installCACertificate(caType.getValue(), fileName);
        // Exactly two parts are required: a message containing ';' or an empty one ("0;" splits to
        // one part) is treated as bad data and throws.
        String[] message = msg.split(";");
        if (message.length != 2) {
            throw new RemoteException("Data error");
        }
        // Codes outside 0–5 fall through the switch without any action, so the call returns
        // normally.
        switch (message[0]) {
            case "0":
                aidlSystem.showToast(message[1], false);
                break;
            // Codes 1 to 4 show the toast and then fall into case 5, so the caller also gets a
            // RemoteException carrying the same message.
            case "1":
            case "2":
            case "3":
            case "4":
                aidlSystem.showToast(message[1], false);
                // 提示后继续抛出异常
            case "5":
                // Code 5 throws without a toast.
                throw new RemoteException(message[1]);
        }
    }

    @Override
    public void uninstallCustomerCACertificate(CA_TYPE caType, String fileName) throws RemoteException {
        // The service's outcome is not returned, so removal failures are invisible here unless the
        // call throws.
        reBindIfNeed();
        isAllow("uninstallCustomerCACertificate", "enhanced");
        aidlSystem.uninstallCustomerCACertificate(caType.getValue(), fileName);
    }

    @Override
    public int talkbackEnable(boolean enable) throws RemoteException {
        // A service result of 0 maps to ResultCode SUCCESS. Any other value maps to Fail, which
        // hides the specific code.
        reBindIfNeed();
        isAllow("talkbackEnable", "customer");
        BaseUtil.log(TAG, "talkbackEnable RemoteException=== ");
        int ret = aidlSystem.talkbackEnable(enable);
        if (ret == 0) {
            return ResultCode.SUCCESS.getValue();
        } else {
            return ResultCode.Fail.getValue();
        }
    }

    @Override
    public void enableBacklight(boolean enable) throws RemoteException {
        // The service's int result is only logged and not returned to the caller.
        reBindIfNeed();
        isAllow("enableBacklight", "customer");
        BaseUtil.log(TAG, "enableBacklight RemoteException=== ");
        int result = aidlSystem.enablePhysicalKeyboardBacklight(enable);
        BaseUtil.log(TAG, "enableBacklight result is " + result);
    }

    @Override
    public int configLongpressKeyFunction(PhysicalKey physicalKey, LongpressFunction longFun) throws RemoteException {
        // Converts both enums to the service's key code and function type ints, then returns the
        // service's result unchanged.
        reBindIfNeed();
        isAllow("configLongpressKeyFunction", "customer");
        BaseUtil.log(TAG, "configLongpressKeyFunction RemoteException=== ");
        int result = aidlSystem.configLongpressPhysicalKeyAction(physicalKey.getKeyCode(), longFun.getFunctionType());
        BaseUtil.log(TAG, "configLongpressKeyFunction result is " + result);
        return result;
    }


    @Override
    public void enableSound(boolean enable) throws RemoteException {
        // As with enableBacklight, the result is logged but not returned.
        reBindIfNeed();
        isAllow("enableSound", "customer");
        BaseUtil.log(TAG, "enableSound RemoteException=== ");
        int result = aidlSystem.enablePressPhysicalKeySound(enable);
        BaseUtil.log(TAG, "enableSound result is " + result);
    }

    @Override
    public PhysicalKey scan() throws RemoteException {
        // Asks the service for the most recently pressed physical key and maps its Android key
        // code to PhysicalKey. It does not wait for a press, and clearScan resets the stored key.
        reBindIfNeed();
        isAllow("scan", "customer");
        BaseUtil.log(TAG, "scan RemoteException=== ");
        int keyCode = aidlSystem.getLastPressPhysicalKey();
        BaseUtil.log(TAG, "scan keyCode is " + keyCode);
        // Only digits, up, down, enter, delete, back and home are mapped. Any other code,
        // including when no key has been recorded, returns PhysicalKey.NONE.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                return PhysicalKey.KEY_0;
            case KeyEvent.KEYCODE_1:
                return PhysicalKey.KEY_1;
            case KeyEvent.KEYCODE_2:
                return PhysicalKey.KEY_2;
            case KeyEvent.KEYCODE_3:
                return PhysicalKey.KEY_3;
            case KeyEvent.KEYCODE_4:
                return PhysicalKey.KEY_4;
            case KeyEvent.KEYCODE_5:
                return PhysicalKey.KEY_5;
            case KeyEvent.KEYCODE_6:
                return PhysicalKey.KEY_6;
            case KeyEvent.KEYCODE_7:
                return PhysicalKey.KEY_7;
            case KeyEvent.KEYCODE_8:
                return PhysicalKey.KEY_8;
            case KeyEvent.KEYCODE_9:
                return PhysicalKey.KEY_9;
            case KeyEvent.KEYCODE_DPAD_UP:
                return PhysicalKey.KEY_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return PhysicalKey.KEY_DOWN;
            case KeyEvent.KEYCODE_ENTER:
                return PhysicalKey.KEY_ENTER;
            case KeyEvent.KEYCODE_DEL:
                return PhysicalKey.KEY_CLEAR;
            case KeyEvent.KEYCODE_BACK:
                return PhysicalKey.KEY_CANCEL;
            case KeyEvent.KEYCODE_HOME:
                return PhysicalKey.KEY_HOME;
            default:
                BaseUtil.log(TAG, "scan return NONE");
                return PhysicalKey.NONE;
        }
    }

    @Override
    public String getProcStat() throws RemoteException {
        // Returns the service's string as is. It is not parsed here.
        reBindIfNeed();
        isAllow("getProcStat", "customer");
        return aidlSystem.getProcStat();
    }

    @Override
    public void setCleanKeyBehavior(boolean enable) throws RemoteException {
        // Forwarded unchanged.
        reBindIfNeed();
        isAllow("setCleanKeyBehavior", "customer");
        aidlSystem.setCleanKeyBehavior(enable);
    }

    @Override
    public int scanBarCode(int timeout, final AidlCameraScanCodeListener aidlCameraScanCodeListener) throws RemoteException {
        // Starts an asynchronous camera scan and returns SUCCESS at once. The outcome reaches the
        // caller's listener later.
        reBindIfNeed();
        isAllow("scanBarCode", "customer");
        Bundle scanCode = new Bundle();
        // Only the timeout comes from the caller. The other scan parameters are fixed, and the
        // whole object travels as a Serializable under the "scanCode" key.
        AidlScanParam mAidlScanParam = new AidlScanParam(0, timeout, "", "", "");
        scanCode.putSerializable("scanCode", mAidlScanParam);
        // The wrapper calls stopScan before forwarding each terminal callback, so the camera is
        // released whichever way the scan ends and before the caller's code runs.
        iScanner.scanCode(scanCode, new AidlCameraScanCodeListener.Stub() {

            @Override
            public void onResult(String result) throws RemoteException {
                iScanner.stopScan();
                aidlCameraScanCodeListener.onResult(result);
            }

            @Override
            public void onCancel() throws RemoteException {
                iScanner.stopScan();
                aidlCameraScanCodeListener.onCancel();
            }

            @Override
            public void onError(int i) throws RemoteException {
                iScanner.stopScan();
                aidlCameraScanCodeListener.onError(i);
            }

            @Override
            public void onTimeout() throws RemoteException {
                iScanner.stopScan();
                aidlCameraScanCodeListener.onTimeout();
            }
        });
        // This value only means the request was sent. Failures come through onError or as
        // exceptions thrown by scanCode.
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public void clearScan() throws RemoteException {
        // Resets the key that scan() reports, so a later scan returns NONE until a new key is
        // pressed.
        reBindIfNeed();
        isAllow("clearScan", "customer");
        aidlSystem.clearLastPressPhysicalKey();
    }

    @Override
    public void setPhysicalKeySoundFrequency(int freq) throws RemoteException {
        // The frequency is forwarded without a range check.
        reBindIfNeed();
        isAllow("setPhysicalKeySoundFrequency", "customer");
        aidlSystem.setPhysicalKeySoundFrequency(freq);
    }

    @Override
    public void setPhysicalKeySoundDuration(int duration) throws RemoteException {
        // The duration is forwarded without a range check.
        reBindIfNeed();
        isAllow("setPhysicalKeySoundDuration", "customer");
        aidlSystem.setPhysicalKeySoundDuration(duration);
    }

    @Override
    public void setAdbMode(AdbMode mode) throws RemoteException {
        // Sends the mode's type int. getAdbMode reads the result back from a property instead of
        // asking the service.
        reBindIfNeed();
        isAllow("setAdbMode", "customer");
        aidlSystem.setAdbMode(mode.getType());
    }

    @Override
    public AdbMode getAdbMode() throws RemoteException {
        // Only the stored "0" counts as TEST_MODE, and the default is also "0", so an unset
        // property reports TEST_MODE. Every other value reports USER_MODE.
        reBindIfNeed();
        isAllow("getAdbMode", "customer");
        String type = aidlSystem.SystemPropertiesGet("persist.sys.alvonia.adb_mode", "0");
        if (type.equals("0")) {
            return AdbMode.TEST_MODE;
        }
        return AdbMode.USER_MODE;
    }

    @Override
    public void powerKeyModeSet(KBD_e_PowerKeyMode powerKeyMode) throws RemoteException {
        // Stores the mode's type as decimal text. powerKeyModeGet converts it back.
        reBindIfNeed();
        isAllow("powerKeyModeSet", "customer");
        String value = String.valueOf(powerKeyMode.getType());
        aidlSystem.SystemPropertiesSet("persist.sys.powerkey.mode", value);
    }

    @Override
    public KBD_e_PowerKeyMode powerKeyModeGet() throws RemoteException {
        // An unset property gives "", which yields NONE without parsing.
        reBindIfNeed();
        isAllow("powerKeyModeGet", "customer");
        String mode = aidlSystem.SystemPropertiesGet("persist.sys.powerkey.mode", "");
        if (!TextUtils.isEmpty(mode)) {
            // A non-numeric stored value throws NumberFormatException. A number that matches
            // neither RESET nor POWEROFF falls through to NONE.
            int value = Integer.valueOf(mode);
            if (value == KBD_e_PowerKeyMode.RESET.getType()) {
                return KBD_e_PowerKeyMode.RESET;
            }
            if (value == KBD_e_PowerKeyMode.POWEROFF.getType()) {
                return KBD_e_PowerKeyMode.POWEROFF;
            }
        }
        return KBD_e_PowerKeyMode.NONE;
    }

    @Override
    public int imgVersionNumberGet() throws RemoteException {
        // Extracts an integer from the build display string. The second-to-last '_' segment must
        // contain '.'. After removing every "V" and ".", the digits are parsed.
        reBindIfNeed();
        isAllow("imgVersionNumberGet", "customer");
        String project = Build.DISPLAY;
        if (project != null && project.length() > 0) {
            // For "AB_V1.2.3_XYZ", the parts are "AB", "V1.2.3" and "XYZ", so the segment used is
            // "V1.2.3".
            String subStr[] = project.split("_");
            if (subStr != null && subStr.length != 0 && subStr.length > 1) {
                // At least two segments are guaranteed by the test above, so length - 2 is a valid
                // index.
                String subSubStr = subStr[subStr.length - 2];
                try {
                    if (!TextUtils.isEmpty(subSubStr) && subSubStr.contains(".")) {
                        // "V1.2.3" becomes "123", which is returned as 123. Every 'V' is stripped,
                        // not just a leading one.
                        String genStr = subSubStr.replace("V", "").replace(".", "");
                        // isNumeric also accepts the empty string, so a segment such as "V."
                        // yields "". parseInt then throws, and the catch below turns that into 0.
                        if (isNumeric(genStr)) {
                            return Integer.parseInt(genStr);
                        }
                        return -1;
                    }
                    // A segment without '.' returns 0, unlike the non-numeric case, which returns
                    // -1.
                    return 0;
                } catch (Exception e) {
                    // 解析失败时返回 0
                }
                // Reached after any exception in the parse above, such as an empty digit string or
                // an int overflow.
                return 0;
            }
            // A display string with no '_' gives a single segment and returns -1.
            return -1;
        }
        return -1;
    }

    @Override
    public void enableBluetoothFileTransfer(boolean enable) throws RemoteException {
        // Stored as "true" or "false". Nothing here reads it back.
        reBindIfNeed();
        isAllow("enableBluetoothFileTransfer", "enhanced");
        aidlSystem.SystemPropertiesSet("persist.sys.bt.transfer_file", enable ? "true" : "false");
    }

    @Override
    public void appPermissionEnabled(String packageName, boolean enable) throws RemoteException {
        // Forwarded unchanged, for the named package.
        reBindIfNeed();
        isAllow("appPermissionEnabled", "customer");
        aidlSystem.appPermissionEnabled(packageName, enable);
    }

    @Override
    public String getWifiMacAddress() throws RemoteException {
        // Reads the factory MAC from a property, but only while the local WifiManager reports
        // WIFI_STATE_ENABLED. In any other state, including enabling, it returns null.
        reBindIfNeed();
        isAllow("getWifiMacAddress", "customer");
        String macAddress = null;
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifi.getWifiState();
        // The state comes from this process's WifiManager, not from the remote service, so the
        // result depends on mContext being valid.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            macAddress = aidlSystem.SystemPropertiesGet("persist.sys.wifi.factory_mac", "");
            return macAddress;
        }
        return macAddress;
    }

    @Override
    public void setDeviceOwner(ComponentName cp) throws RemoteException {
        // The component is split into package and class names before crossing the binder.
        reBindIfNeed();
        isAllow("setDeviceOwner", "customer");
        aidlSystem.setDeviceOwner(cp.getPackageName(), cp.getClassName());
    }

    @Override
    public void DarkThemeEnabled(boolean enable) throws RemoteException {
        // Forwarded to the service's darkThemeEnabled.
        reBindIfNeed();
        isAllow("DarkThemeEnabled", "customer");
        aidlSystem.darkThemeEnabled(enable);
    }

    @Override
    public String getRandomizedWifiMacAddress() throws RemoteException {
        // Asked of the service, unlike getWifiMacAddress, which reads a property locally.
        reBindIfNeed();
        isAllow("getRandomizedWifiMacAddress", "customer");
        return aidlSystem.getRandomizedWifiMacAddress();
    }

    /**
     * 判断字符串是否是数字
     */
    public boolean isNumeric(String str) {
        // "[0-9]*" matches the whole string, including the empty string, so "" counts as numeric.
        // imgVersionNumberGet relies on its try/catch for that case.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void configCancelButtonBehavior(boolean enable) throws RemoteException {
        // Stores "true" or "false". Nothing here reads it back.
        reBindIfNeed();
        isAllow("configCancelButtonBehavior", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.config_cancel_button_behavior_home", enable ? "true" : "false");

    }

    @Override
    public void configClearButtonBehavior(boolean enable) throws RemoteException {
        // Same storage as configCancelButtonBehavior, under its own property.
        reBindIfNeed();
        isAllow("configClearButtonBehavior", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.config_clear_button_behavior_back", enable ? "true" : "false");
    }

    @Override
    public void enabledDonotDisturbMode(boolean donotDisturb) throws RemoteException {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("enabledDonotDisturbMode", "customer");
        aidlSystem.enabledDonotDisturbMode(donotDisturb);
    }

    @Override
    public float getBatteryUsage(String packageName) throws RemoteException {
        // Returns the service's float for the package without conversion.
        reBindIfNeed();
        isAllow("getBatteryUsage", "customer");
        return aidlSystem.getBatteryUsage(packageName);
    }

    @Override
    public void showClockInStatusbarRight(boolean flag) throws RemoteException {
        // Forwarded unchanged.
        reBindIfNeed();
        isAllow("showClockInStatusbarRight", "customer");
        aidlSystem.showClockInStatusbarRight(flag);
    }

    @Override
    public void setPhysicalKeySoundVolume(int volume) throws RemoteException {
        // Writes a volume property that getPhysicalKeySoundVolume reads back.
        reBindIfNeed();
        isAllow("setPhysicalKeySoundVolume", "customer");
        BaseUtil.log(TAG, "setPhysicalKeySoundVolume volume is " + volume);
        // Values outside 0–100 are dropped silently. The property keeps its old value and the
        // caller gets no error.
        if (volume >= 0 && volume <= 100) {
            aidlSystem.SystemPropertiesSet("persist.sys.physicalkeysound.volume", String.valueOf(volume));
        }
    }

    @Override
    public int getPhysicalKeySoundVolume() throws RemoteException {
        // Defaults to 30 when unset. A non-numeric stored value throws NumberFormatException.
        reBindIfNeed();
        isAllow("getPhysicalKeySoundVolume", "customer");
        String volume = aidlSystem.SystemPropertiesGet("persist.sys.physicalkeysound.volume", "30");
        BaseUtil.log(TAG, "getPhysicalKeySoundVolume volume is " + volume);
        return Integer.parseInt(volume);
    }

    @Override
    public void removeWIFIInfo() throws RemoteException {
        // Calls removeAllWIFIInfo, distinct from forgetAllWiFi.
        reBindIfNeed();
        isAllow("removeWIFIInfo", "customer");
        BaseUtil.log(TAG, "removeAllWIFIInfo");
        aidlSystem.removeAllWIFIInfo();
    }

    @Override
    public void clearSdcard() throws RemoteException {
        // Forwarded without arguments.
        reBindIfNeed();
        isAllow("clearSdcard", "customer");
        BaseUtil.log(TAG, "clearSdcard");
        aidlSystem.clearSdcard();
    }

    @Override
    public String apnGetConnectedId() throws RemoteException {
        // Returns the service's id string, in the same id form that apnSwitch and apnUpdate take.
        reBindIfNeed();
        isAllow("apnGetConnectedId", "customer");
        BaseUtil.log(TAG, "apnGetConnectedId");
        return aidlSystem.apnGetConnectedId();
    }

    @Override
    public boolean setWifiLowRssiThreshold(WifiLowRssiType type, int rssi) throws RemoteException {
        // Returns false and writes nothing when rssi is outside the band's window. Otherwise it
        // stores the threshold per band and returns true.
        reBindIfNeed();
        isAllow("setWifiLowRssiThreshold", "customer");
        BaseUtil.log(TAG, "setWifiLowRssiThreshold threshold=" + rssi);

        // 2.4 GHz accepts −80 to −60 inclusive, so −70 is stored and −85 is rejected. The 5 and 6
        // GHz bands accept −77 to −57. A type matching none of the branches writes nothing yet
        // returns true.
        if (type == WifiLowRssiType.WIFI_24GHZ) {
            if (rssi < -80 || rssi > -60) {//设置阈值范围 [-80，-60]
                return false;
            }
            aidlSystem.SystemPropertiesSet("persist.sys.24ghz.low_score", String.valueOf(rssi));
        } else if (type == WifiLowRssiType.WIFI_5GHZ) {
            if (rssi < -77 || rssi > -57) {//设置阈值范围 [-77，-57]
                return false;
            }
            aidlSystem.SystemPropertiesSet("persist.sys.5ghz.low_score", String.valueOf(rssi));
        } else if (type == WifiLowRssiType.WIFI_6GHZ) {
            if (rssi < -77 || rssi > -57) {//设置阈值范围 [-77，-57]
                return false;
            }
            aidlSystem.SystemPropertiesSet("persist.sys.6ghz.low_score", String.valueOf(rssi));
        }
        return true;
    }

    @Override
    public int simCardEnabled(int slotId, boolean enable) throws RemoteException {
        // Returns the service's int result for the slot unchanged.
        reBindIfNeed();
        isAllow("simCardEnabled", "customer");
        BaseUtil.log(TAG, "apnGetConnectedId");
        return aidlSystem.simCardEnabled(slotId, enable);
    }

    @Override
    public String getEquipmentModel() throws RemoteException {
        // Answered by the service's getModel, not by a local Build field.
        reBindIfNeed();
        isAllow("getEquipmentModel", "customer");
        BaseUtil.log(TAG, "getEquipmentModel");
        return aidlSystem.getModel();
    }

    @Override
    public String getProcessID() throws RemoteException {
        // On project "Z1018", a fixed chip name is returned without reading ro.hardware. Elsewhere
        // the property is read, with the same value as fallback.
        reBindIfNeed();
        isAllow("getProcessID", "customer");
        BaseUtil.log(TAG, "getProcessID");
        if ("Z1018".equals(getDeviceProject())) {
            return "mt8768";
        }
        return aidlSystem.SystemPropertiesGet("ro.hardware", "mt8768");
    }

    @Override
    public void uninstallApp(String pkgName, boolean enable) throws RemoteException {
        // Per-package variant. It calls aidlSystem rather than the package-manager proxy used by
        // uninstallApp(boolean).
        reBindIfNeed();
        isAllow("uninstallApp", "customer");
        BaseUtil.log(TAG, "uninstallApp packageName=" + pkgName + ",enable=" + enable);
        // A null or empty package name is ignored silently.
        if (!TextUtils.isEmpty(pkgName)) {
            aidlSystem.enableUninstallApp(pkgName, enable);
        }
    }

    @Override
    public void forceWifiMode(WIFI_MODE mode) throws RemoteException {
        // Records the forced mode and, for always-on or always-off, switches Wi-Fi at once.
        reBindIfNeed();
        isAllow("forceWifiMode", "customer");
        BaseUtil.log(TAG, "forceWifiMode mode is " + mode.getType());
        // Any mode type other than the three known ones writes nothing.
        if (mode.getType() == WIFI_MODE.DEFAULT.getType()
                || mode.getType() == WIFI_MODE.ALWAYS_ON.getType()
                || mode.getType() == WIFI_MODE.ALWAYS_OFF.getType()) {
            aidlSystem.SystemPropertiesSet("persist.sys.force.wifimode", String.valueOf(mode.getType()));
            // DEFAULT only stores the mode and leaves the current Wi-Fi state alone.
            if (mode.getType() == WIFI_MODE.ALWAYS_ON.getType()) {
                aidlSystem.enableWifi(true);
            } else if (mode.getType() == WIFI_MODE.ALWAYS_OFF.getType()) {
                aidlSystem.enableWifi(false);
            }
        }
    }

    @Override
    public void setDrawOverlay(String pkgName, boolean enable) throws RemoteException {
        // Ignores a null or empty package name. Otherwise it forwards the overlay flag for that
        // package.
        reBindIfNeed();
        isAllow("setDrawOverlay", "customer");
        BaseUtil.log(TAG, "setDrawOverlay packageName=" + pkgName + ",enable=" + enable);
        if (!TextUtils.isEmpty(pkgName)) {
            aidlSystem.setDrawOverlay(pkgName, enable);
        }
    }

    @Override
    public int enableClipboardOverlay(boolean enable) throws RemoteException {
        // Catches every exception from the service call, RemoteException included, and reports it
        // as ResultCode Fail instead of throwing.
        reBindIfNeed();
        isAllow("enableClipboardOverlay", "customer");
        try {
            aidlSystem.setClipboardOverlayEnable(enable);
        } catch (Exception e) {
            e.printStackTrace();
            return ResultCode.Fail.getValue();
        }
        return ResultCode.SUCCESS.getValue();
    }

    @Override
    public void writeCustomerLog(String tag, String contentLog) throws RemoteException {
        // The third argument sent to writeCustomLog is always an empty string.
        reBindIfNeed();
        isAllow("writeCustomerLog", "customer");
        aidlSystem.writeCustomLog(tag, contentLog, "");
    }

    @Override
    public void configureGlobalProxy(String proxyHost, int proxyPort) throws RemoteException {
        // Host and port are forwarded without validation.
        reBindIfNeed();
        isAllow("configureGlobalProxy", "customer");
        aidlSystem.configureGlobalProxy(proxyHost, proxyPort);
    }

    @Override
    public void enableNtpService(boolean enable) throws RemoteException {
        // Stores "true" or "false". Nothing here reads it back.
        reBindIfNeed();
        isAllow("enableNtpService", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.support.ntp", enable ? "true" : "false");
    }

    @Override
    public String getPCIVersion() throws RemoteException {
        // Returns null when mDeviceService is null, as do the three version getters below.
        reBindIfNeed();
        isAllow("getPCIVersion", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getPCIVersion();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }
    }

    @Override
    public String getIFMVersion() throws RemoteException {
        // Null means the service was absent, not that the version is empty.
        reBindIfNeed();
        isAllow("getIFMVersion", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getIFMVersion();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }

    }

    @Override
    public String getPCDVersion() throws RemoteException {
        // Same shape as getPCIVersion and getIFMVersion.
        reBindIfNeed();
        isAllow("getPCDVersion", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getPCDVersion();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }
    }

    @Override
    public String getEmvLibVersion() throws RemoteException {
        // Returns null when the device service is absent.
        reBindIfNeed();
        isAllow("getEmvLibVersion", "customer");
        if (mDeviceService != null) {
            return aidlSystem.getEmvLibVersion();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }

    }

    @Override
    public String getSystemProperties(String preference, String value) throws RemoteException {
        // Runs no isAllow, so any property can be read on every project without a support or
        // permission check. value is the fallback when the property is unset.
        reBindIfNeed();
        if (mDeviceService != null) {
            return aidlSystem.SystemPropertiesGet(preference, value);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }

    }

    @Override
    public float GetTransitionAnimationScale() throws RemoteException {
        // Returns the service's scale as is.
        reBindIfNeed();
        isAllow("GetTransitionAnimationScale", "customer");
        return aidlSystem.getTransitionAnimationScale();
    }

    @Override
    public void SetTransitionAnimationScale(float scale) throws RemoteException {
        // The scale is forwarded without a range check.
        reBindIfNeed();
        isAllow("SetTransitionAnimationScale", "customer");
        aidlSystem.setTransitionAnimationScale(scale);
    }

    @Override
    public boolean getPressPhysicalKeySound() throws RemoteException {
        // Returns the service's answer. It is separate from the physicalKeySounds property.
        reBindIfNeed();
        isAllow("getPressPhysicalKeySound", "customer");
        return aidlSystem.getPressPhysicalKeySound();
    }

    @Override
    public void setShowWifiPasswordCheckbox(boolean enable) throws RemoteException {
        // Stores String.valueOf(enable), so exactly "true" or "false".
        reBindIfNeed();
        isAllow("setShowWifiPasswordCheckbox", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.wifi.show_password", String.valueOf(enable));
    }

    @Override
    public void RoamingEnabled(boolean enable) throws Exception {
        // Declared to throw Exception, but the calls it makes throw RemoteException.
        reBindIfNeed();
        isAllow("RoamingEnabled", "customer");
        aidlSystem.roamingEnabled(enable);
    }

    @Override
    public void setAirplaneModeVisibility(boolean enable) throws RemoteException {
        // Stores "true" or "false" only. The airplane mode itself is set by setAirplaneMode.
        reBindIfNeed();
        isAllow("setAirplaneModeVisibility", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.airplane.mode", String.valueOf(enable));
    }

    @Override
    public void setVisibleMenusConfiguration(String name, boolean enable) throws RemoteException {
        // The value written comes from CodeUtil.exchange, which is given the system proxy, the
        // menu name and the flag. It replaces the whole property.
        reBindIfNeed();
        isAllow("setVisibleMenusConfiguration", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.settings.visible.items", CodeUtil.exchange(aidlSystem, name, enable));
    }

    @Override
    public float getCoinBatteryVoltage() throws RemoteException {
        // Returns the service's float reading as is.
        reBindIfNeed();
        isAllow("getCoinBatteryVoltage", "customer");
        return aidlSystem.getCoinBatteryVoltage();
    }

    @Override
    public void enableBrightnessReduction(boolean enable) throws RemoteException {
        // Stores "true" or "false".
        reBindIfNeed();
        isAllow("enableBrightnessReduction", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.screen.dim.one.minute",  String.valueOf(enable));
    }

    @Override
    public void USBCommunicationEnable(int mode) throws RemoteException {
        // Applies one of five USB communication modes through several property writes and an OTG
        // mode call, and always records the requested mode in persist.sys.usb.mode.
        reBindIfNeed();
        isAllow("USBCommunicationEnable", "enhanced");

        switch (mode) {
            // Mode 0 sets the modifiable flag to "true" before writing the adb config, and it is
            // the only mode that sets that flag back to "true" after a lock.
            case 0:
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config.modifiable", "true");
                aidlSystem.SystemPropertiesSet("sys.usb.config", "adb");
                aidlSystem.SystemPropertiesSet("sys.usb.state", "adb");
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config", "adb");
                aidlSystem.SystemPropertiesSet("persist.sys.otg.mode", "1");
                aidlSystem.setOTGMode(1);
                break;

            // Mode 1 clears the USB config, sets OTG mode 0, and only then sets the modifiable
            // flag to "false", as its last write.
            case 1:
                aidlSystem.SystemPropertiesSet("sys.usb.config", "none");
                aidlSystem.SystemPropertiesSet("sys.usb.state", "none");
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config", "none");
                aidlSystem.SystemPropertiesSet("persist.sys.otg.mode", "0");
                aidlSystem.setOTGMode(0);
                // 锁定USB配置，不允许再修改
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config.modifiable", "false");
                break;

            // Modes 2 to 4 share one branch: no USB config, OTG mode 1, then the lock. They differ
            // only in the number stored afterwards.
            case 2:
            case 3:
            case 4:
                aidlSystem.SystemPropertiesSet("sys.usb.config", "none");
                aidlSystem.SystemPropertiesSet("sys.usb.state", "none");
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config", "none");
                aidlSystem.SystemPropertiesSet("persist.sys.otg.mode", "1");
                aidlSystem.setOTGMode(1);
                // 锁定USB配置，不允许再修改
                aidlSystem.SystemPropertiesSet("persist.sys.usb.config.modifiable", "false");
                break;

            // An unknown mode changes no USB property, yet its number is still stored below.
            default:
                break;
        }
        // USBCommunicationStatusGet reads this value back, so it reports the last requested mode,
        // even one the switch did not handle.
        aidlSystem.SystemPropertiesSet("persist.sys.usb.mode", String.valueOf(mode));
    }

    @Override
    public int USBCommunicationStatusGet() throws RemoteException {
        // Returns 0 when unset. A non-numeric stored value throws NumberFormatException.
        reBindIfNeed();
        isAllow("USBCommunicationStatusGet", "enhanced");
        return Integer.parseInt(aidlSystem.SystemPropertiesGet("persist.sys.usb.mode", "0"));
    }

    @Override
    public void SecondarySignatureEnable(boolean enable) throws Exception {
        // Writes persist.sys.verify only on builds whose ro.build.type is "userdebug". On other
        // builds the call returns without effect or error.
        reBindIfNeed();
        isAllow("SecondarySignatureEnable", "customer");
        String buildType = aidlSystem.SystemPropertiesGet("ro.build.type", "user");
        // The fallback "user" means an unset build type also skips the write.
        if (buildType.equals("userdebug")) {
            aidlSystem.SystemPropertiesSet("persist.sys.verify", String.valueOf(enable));
        }
    }

    @Override
    public boolean SecondarySignatureStatusGet() throws Exception {
        // Only the exact string "true" reports enabled. An unset property ("") reports false.
        reBindIfNeed();
        isAllow("SecondarySignatureStatusGet", "customer");
        String status = aidlSystem.SystemPropertiesGet("persist.sys.verify", "");
        if ("true".equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeDeviceOwner(String packageName) throws Exception {
        // The package name is forwarded unchanged.
        reBindIfNeed();
        isAllow("removeDeviceOwner", "customer");
        aidlSystem.removeDeviceOwner(packageName);
    }

    @Override
    public void UpButtonConfig(boolean enable) throws Exception {
        // Stores "true" or "false" under the up-key property. DownButtonConfig below does the same
        // for the down key.
        reBindIfNeed();
        isAllow("UpButtonConfig", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.key.change_up_key_behavior", String.valueOf(enable));
    }

    @Override
    public void DownButtonConfig(boolean enable) throws Exception {
        // Same form as UpButtonConfig, under the down-key property.
        reBindIfNeed();
        isAllow("DownButtonConfig", "customer");
        aidlSystem.SystemPropertiesSet("persist.sys.key.change_down_key_behavior", String.valueOf(enable));
    }

    @Override
    public boolean setPreferredNetworkType(SIM_CARD slotId, NETWORK_TYPE type) throws Exception {
        // Both enums are reduced to ints, slot id and network type, and the service's boolean is
        // returned.
        reBindIfNeed();
        isAllow("setPreferredNetworkType", "enhanced");
        return aidlSystem.setPreferredNetworkType(slotId.getSlotId(), type.getType());
    }

    @Override
    public boolean isAppForeground(String packageName) throws Exception {
        // Answered by the service, not from this process's own task list.
        reBindIfNeed();
        isAllow("isAppForeground", "customer");
        return aidlSystem.isAppForeground(packageName);
    }

    @Override
    public void useOfSDCards(boolean enable) throws Exception {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("useOfSDCards", "customer");
        aidlSystem.useOfSDCards(enable);
    }

    @Override
    public void blockHomeButtonEffect(String packageName, boolean enable) throws Exception {
        // Applies to the named package only.
        reBindIfNeed();
        isAllow("blockHomeButtonEffect", "customer");
        aidlSystem.blockHomeButtonEffect(packageName, enable);
    }

    @Override
    public int setBitmapForSmallScreen(Bitmap bitmap) throws Exception {
        // The bitmap is always centred, and the service's int result is returned.
        reBindIfNeed();
        isAllow("setBitmapForSmallScreen", "customer");
        return iSmallScreen.displayBitmap(bitmap, BitmapAlign.BITMAP_ALIGN_CENTER);
    }

    @Override
    public int stopSmallScreenControl() throws Exception {
        // Returns the service's result unchanged.
        reBindIfNeed();
        isAllow("stopSmallScreenControl", "customer");
        return iSmallScreen.stopAppControl();
    }

    @Override
    public int setSmallScreenBrightness(int brightness) throws Exception {
        // Out-of-range brightness is only logged, and the value still goes to the service below.
        reBindIfNeed();
        isAllow("setSmallScreenBrightness", "customer");
        if (brightness < 0 || brightness > 100) {
            BaseUtil.log(TAG, "brightness=" + brightness);
        }
        return iSmallScreen.setSmallScreenBrightness(brightness);
    }

    @Override
    public int getSmallScreenBrightness() throws Exception {
        // Returns the service's value unchanged.
        reBindIfNeed();
        isAllow("getSmallScreenBrightness", "customer");
        return iSmallScreen.getSmallScreenBrightness();
    }

    @Override
    public void setVisibleMenusNetworkInternet(NETWORK_INTERNET_OPTION type, boolean visible) throws Exception {
        // Read-modify-write of the network flag list: the current string is read, or the
        // all-visible default, the flag for this option is set, and the whole list is written
        // back.
        reBindIfNeed();
        isAllow("setVisibleMenusNetworkInternet", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_NETWORK_SUBITEM_LIST, SETTING_NETWORK_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        // String.split drops trailing empty strings, so the final '#' in "1#1#" yields two
        // entries, not three. An empty stored string yields one empty entry.
        String[] menusStr = propString.split("#");
        // An option index at or beyond the list length is ignored, and the unchanged list is still
        // written back.
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        // Every entry, the last one included, is followed by '#', which keeps the format the
        // defaults use.
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        // Writing the list back also stores the default when the property was previously unset.
        aidlSystem.SystemPropertiesSet(PROP_SETTING_NETWORK_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusAppsNotifications(APPS_NOTIFICATIONS_OPTION type, boolean visible) throws Exception {
        // Same read-modify-write as setVisibleMenusNetworkInternet, applied to the apps and
        // notifications list.
        reBindIfNeed();
        isAllow("setVisibleMenusAppsNotifications", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_APP_SUBITEM_LIST, SETTING_APP_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_APP_SUBITEM_LIST, result.toString());

    }

    @Override
    public void setVisibleMenusBattery(BATTERY_OPTION type, boolean visible) throws Exception {
        // Same list update, on the battery sub-item property.
        reBindIfNeed();
        isAllow("setVisibleMenusBattery", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_BATTERY_SUBITEM_LIST, SETTING_BATTERY_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_BATTERY_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusDisplay(DISPLAY_OPTION type, boolean visible) throws Exception {
        // Same list update, on the display sub-item property.
        reBindIfNeed();
        isAllow("setVisibleMenusDisplay", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_DISPLAY_SUBITEM_LIST, SETTING_DISPLAY_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_DISPLAY_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusSound(SOUND_OPTION type, boolean visible) throws Exception {
        // Same list update, on the sound sub-item property.
        reBindIfNeed();
        isAllow("setVisibleMenusSound", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_SOUND_SUBITEM_LIST, SETTING_SOUND_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_SOUND_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusStorage(STORAGE_OPTION type, boolean visible) throws Exception {
        // Updates visibility only. The storage enable flags live in the separate list used by
        // setEnableMenusStorage.
        reBindIfNeed();
        isAllow("setVisibleMenusStorage", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_STORAGE_SUBITEM_LIST, SETTING_STORAGE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_STORAGE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusLocation(LOCATION_OPTION type, boolean visible) throws Exception {
        // Same list update, on the location sub-item property.
        reBindIfNeed();
        isAllow("setVisibleMenusLocation", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_LOCATION_SUBITEM_LIST, SETTING_LOCATION_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_LOCATION_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusPrivacy(PRIVACY_OPTION type, boolean visible) throws Exception {
        // Same list update, on the privacy list, whose default has two entries.
        reBindIfNeed();
        isAllow("setVisibleMenusPrivacy", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_PRIVACY_SUBITEM_LIST, SETTING_PRIVACY_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_PRIVACY_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusPrintDensity(PRINT_DENSITY_OPTION type, boolean visible) throws Exception {
        // The print density default has a single entry, so only index 0 can change. Higher indexes
        // rewrite the list unchanged.
        reBindIfNeed();
        isAllow("setVisibleMenusPrintDensity", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_PRINT_DENSITY_SUBITEM_LIST, SETTING_PRINT_DENSITY_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_PRINT_DENSITY_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusConnectedDevices(CONNECTED_DEVICES_OPTION type, boolean visible) throws Exception {
        // Same list update, on the connected-devices list.
        reBindIfNeed();
        isAllow("setVisibleMenusConnectedDevices", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_CONNECTED_DEVICES_SUBITEM_LIST, SETTING_CONNECTED_DEVICES_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_CONNECTED_DEVICES_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusSecurity(SECURITY_OPTION type, boolean visible) throws Exception {
        // Same list update, on the security list.
        reBindIfNeed();
        isAllow("setVisibleMenusSecurity", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_SECURITY_SUBITEM_LIST, SETTING_SECURITY_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_SECURITY_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusScheduledReboot(SCHEDULED_REBOOT_OPTION type, boolean visible) throws Exception {
        // Single-entry default, so, as with print density, only index 0 can change.
        reBindIfNeed();
        isAllow("setVisibleMenusScheduledReboot", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_SCHEDULED_REBOOT_SUBITEM_LIST, SETTING_SCHEDULED_REBOOT_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_SCHEDULED_REBOOT_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusAccessibility(ACCESSIBILITY_OPTION type, boolean visible) throws Exception {
        // Same list update on the accessibility list, which has the longest default.
        reBindIfNeed();
        isAllow("setVisibleMenusAccessibility", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_ACCESSIBILITY_OPTION_SUBITEM_LIST, SETTING_ACCESSIBILITY_OPTION_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_ACCESSIBILITY_OPTION_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusSystem(SYSTEM_OPTION type, boolean visible) throws Exception {
        // Same list update, on the system sub-item list.
        reBindIfNeed();
        isAllow("setVisibleMenusSystem", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_SYSTEM_SUBITEM_LIST, SETTING_SYSTEM_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_SYSTEM_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusAboutDevice(ABOUT_DEVICE_OPTION type, boolean visible) throws Exception {
        // Same list update, on the about-device list.
        reBindIfNeed();
        isAllow("setVisibleMenusAboutDevice", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_ABOUT_SUBITEM_LIST, SETTING_ABOUT_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_ABOUT_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusStatus(STATUS_OPTION type, boolean visible) throws Exception {
        reBindIfNeed();
        // Uses the status_subitem key as a literal, the same key as
        // PROP_SETTING_STATUS_SUBITEM_LIST, so both name one property.
        isAllow("setVisibleMenusStatus", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet("persist.sys.settings.status_subitem", SETTING_STATUS_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet("persist.sys.settings.status_subitem", result.toString());
    }

    @Override
    public void setVisibleMenusWifi(WIFI_OPTION type, boolean visible) throws Exception {
        // Same list update, on the Wi-Fi sub-item list.
        reBindIfNeed();
        isAllow("setVisibleMenusWifi", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_WIFI_SUBITEM_LIST, SETTING_WIFI_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_WIFI_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusConnectionPreference(CONNECTION_PREFERENCE_OPTION type, boolean visible) throws Exception {
        // Same list update, on the connection-preference list.
        reBindIfNeed();
        isAllow("setVisibleMenusConnectionPreference", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_CONNECTION_PREFERENCE_SUBITEM_LIST, SETTING_CONNECTION_PREFERENCE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_CONNECTION_PREFERENCE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setEnableMenusStorage(STORAGE_OPTION type, boolean isEnable) throws Exception {
        // Same format, but writes the storage function list, so a "0" here turns an item off
        // rather than hiding it.
        reBindIfNeed();
        isAllow("setEnableMenusStorage", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",isEnable=" + isEnable);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_STORAGE_FUNCTION_LIST, SETTING_STORAGE_FUNCTION_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = isEnable ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_STORAGE_FUNCTION_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusSavedNetwork(SAVED_NETWORK_OPTION type, boolean visible) throws Exception {
        // Same list update, on the saved-network list.
        reBindIfNeed();
        isAllow("setVisibleMenusSavedNetwork", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_SAVED_NETWORK_SUBITEM_LIST, SETTING_SAVED_NETWORK_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_SAVED_NETWORK_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleMenusStorageAndCache(STORAGE_AND_CACHE_OPTION type, boolean visible) throws Exception {
        // Same list update, on the storage-and-cache list, with two entries by default.
        reBindIfNeed();
        isAllow("setVisibleMenusStorageAndCache", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_STORAGE_AND_CACHE_SUBITEM_LIST, SETTING_STORAGE_AND_CACHE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_STORAGE_AND_CACHE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleClock(boolean visible) throws Exception {
        // Goes to the service directly, not through a flag list.
        reBindIfNeed();
        isAllow("setVisibleClock", "enhanced");
        BaseUtil.log(TAG, "setVisibleClock, visible=" + visible);
        aidlSystem.setVisibleClock(visible);
    }

    @Override
    public void setVisibleIconAppInfo(APP_INFO_ICON type, boolean visible) throws Exception {
        // Same list update, on the app-info list. It takes APP_INFO_ICON, whose values index this
        // two-entry list.
        reBindIfNeed();
        isAllow("setVisibleIconAppInfo", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_APPINFO_PREFERENCE_SUBITEM_LIST, SETTING_APPINFO_PREFERENCE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_APPINFO_PREFERENCE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleOptionMobileNetwork(MOBILE_NETWORK_OPTION type, boolean visible) throws Exception {
        // Same list update, on the mobile-network list.
        reBindIfNeed();
        isAllow("setVisibleOptionMobileNetwork", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_MOBILE_NETWORK_PREFERENCE_SUBITEM_LIST, SETTING_MOBILE_NETWORK_PREFERENCE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_MOBILE_NETWORK_PREFERENCE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleOptionBatteryUsage(BATTERY_USAGE_OPTION type, boolean visible) throws Exception {
        // Same list update, on the battery-usage list.
        reBindIfNeed();
        isAllow("setVisibleOptionBatteryUsage", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_BATTERY_USAGE_PREFERENCE_SUBITEM_LIST, SETTING_BATTERY_USAGE_PREFERENCE_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_BATTERY_USAGE_PREFERENCE_SUBITEM_LIST, result.toString());
    }

    @Override
    public void setVisibleOptionAppInfoIcon(APP_INFO_ICON_OPTION type, boolean visible) throws Exception {
        // Uses APP_INFO_ICON_OPTION on its own property, separate from the list
        // setVisibleIconAppInfo edits.
        reBindIfNeed();
        isAllow("setVisibleOptionAppInfoIcon", "enhanced");
        BaseUtil.log(TAG, "type=" + type.getValue() + ",visible=" + visible);
        String propString = aidlSystem.SystemPropertiesGet(PROP_SETTING_APP_INFO_ICON_OPTION_SUBITEM_LIST, SETTING_APP_INFO_ICON_OPTION_SUBITEM_LIST_DEFAULT);
        BaseUtil.log(TAG, "propString=[" + propString + "]");
        String[] menusStr = propString.split("#");
        if (type.getValue() < menusStr.length) {
            menusStr[type.getValue()] = visible ? "1" : "0";
        }
        StringBuilder result = new StringBuilder();
        for (String str : menusStr) {
            result.append(str).append("#");
        }
        BaseUtil.log(TAG, "result=[" + result.toString() + "]");
        aidlSystem.SystemPropertiesSet(PROP_SETTING_APP_INFO_ICON_OPTION_SUBITEM_LIST, result.toString());
    }

    @Override
    public void changeLabelStatusAboutDevice(String text) throws Exception {
        // The text is stored verbatim, and a null would go to the service as is.
        reBindIfNeed();
        isAllow("changeLabelStatusAboutDevice", "enhanced");
        aidlSystem.SystemPropertiesSet(PROP_CHANGE_LABEL_STATUS_ABOUT_DEVICE, text);
    }

    @Override
    public void SetDefaultLanguage(String language) throws Exception {
        // The language string is forwarded without validation.
        reBindIfNeed();
        isAllow("SetDefaultLanguage", "customer");
        aidlSystem.setDefaultLanguage(language);
    }

    @Override
    public List<APP_USAGE_STATUS> queryAppUsageStats(INTERVAL_TYPE_APP_USAGE_STATS type, long begin, long end) throws Exception {
        // The service's raw usage data for the interval is converted to APP_USAGE_STATUS entries
        // by AppUsageStatsUtil.
        reBindIfNeed();
        isAllow("queryAppUsageStats", "enhanced");
        return AppUsageStatsUtil.getQueryAppUsageStats(aidlSystem.queryAppUsageStats(type.getValue(), begin, end));
    }

    @Override
    public void hideLauncher3(boolean enable) throws RemoteException {
        // A separate service call from launcherEnabled, which disables the launcher package.
        reBindIfNeed();
        isAllow("hideLauncher3", "customer");
        if (mDeviceService != null) {
            aidlSystem.hideLauncher3(enable);
            BaseUtil.log(TAG, " hideLauncher3 enable is " + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public void switchAppEnable(String packageName, boolean enable) throws Exception {
        // General form of galleryEnabled and launcherEnabled, for any package name.
        reBindIfNeed();
        isAllow("switchAppEnable", "enhanced");
        if (mDeviceService != null) {
            aidlSystem.enabledApp(packageName, enable);
            BaseUtil.log(TAG, " switchAppEnable packageName=" + packageName + ",enable=" + enable);
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
        }
    }

    @Override
    public List<String> getUndeletableAppList() throws Exception {
        // Returns null, not an empty list, when the device service is absent.
        reBindIfNeed();
        isAllow("getUndeletableAppList", "enhanced");
        List<String> pkgList = null;
        if (mDeviceService != null) {
            pkgList = aidlSystem.getUndeletableAppList();
        }
        return pkgList;
    }

    @Override
    public List<AppUsageBattery> getBatteryUsageOfEachApp() throws Exception {
        // Returns the service's list, or null when the service is null.
        reBindIfNeed();
        isAllow("getBatteryUsageOfEachApp", "enhanced");
        if (mDeviceService != null) {
            return aidlSystem.getBatteryUsageOfEachApp();
        } else {
            BaseUtil.log(TAG, "AidlDeviceService null === ");
            return null;
        }
    }

    @Override
    public void switchModuleEnable(br.com.alvonia.libdal.enums.Module module, boolean enable) throws Exception {
        // Sets or clears bit module.ordinal() in the stored bitmask, starting from
        // MODULE_SWITCH_MODE when the property is unset.
        reBindIfNeed();
        isAllow("switchModuleEnable", "enhanced");
        // A non-numeric stored value throws NumberFormatException before anything is written.
        String propString = aidlSystem.SystemPropertiesGet(PROP_SWITCH_MODULE_ENABLE, String.valueOf(MODULE_SWITCH_MODE));
        int moduleSwitchMode = Integer.parseInt(propString);
        BaseUtil.log(TAG, "switchModuleEnable : module_switch_mode=[" + moduleSwitchMode + "]");
        if (enable) {
            // Shift binds tighter than '|', so this ORs in 1 << ordinal. Enabling the ordinal-2
            // module on 27 gives 27 | 4 = 31.
            moduleSwitchMode = moduleSwitchMode | 1 << module.ordinal();
        } else {
            // Clears only that bit: disabling ordinal 2 on 31 gives 31 & ~4 = 27. Ordinals of 32
            // or more wrap, because Java int shifts use the low five bits.
            moduleSwitchMode = moduleSwitchMode & (~(1 << module.ordinal()));
        }
        BaseUtil.log(TAG, "switchModuleEnable : newModule=[" + moduleSwitchMode + "]");
        aidlSystem.SystemPropertiesSet(PROP_SWITCH_MODULE_ENABLE, String.valueOf(moduleSwitchMode));
    }

    @Override
    public boolean isModuleEnabled(br.com.alvonia.libdal.enums.Module module) throws Exception {
        // Reads the same bitmask as switchModuleEnable, with the same default.
        reBindIfNeed();
        isAllow("isModuleEnabled", "customer");
        String propString = aidlSystem.SystemPropertiesGet(PROP_SWITCH_MODULE_ENABLE, String.valueOf(MODULE_SWITCH_MODE));
        int moduleSwitchMode = Integer.parseInt(propString);
        BaseUtil.log(TAG, "isModuleEnabled : module_switch_mode=[" + moduleSwitchMode + "]");
        // '<<' binds tighter than '&', so this tests only the module's bit. With 27 stored,
        // ordinal 2 reports false and ordinal 0 reports true.
        return ((moduleSwitchMode & 1 << module.ordinal()) != 0);
    }

    @Override
    public void switchDeviceEnable(boolean enable) throws RemoteException {
        // Changes the device state through the service. isDeviceEnabled reads it back from a
        // property.
        reBindIfNeed();
        isAllow("switchDeviceEnable", "enhanced");
        BaseUtil.log(TAG, "switchDeviceEnable enable: " + enable);
        aidlSystem.switchDeviceEnable(enable);
    }

    @Override
    public boolean isDeviceEnabled() throws RemoteException {
        // Only the exact string "true" counts, and an unset property defaults to "true", so a
        // device never switched reports enabled.
        reBindIfNeed();
        isAllow("isDeviceEnabled", "customer");
        BaseUtil.log(TAG, "isDeviceEnabled");
        return "true".equals(aidlSystem.SystemPropertiesGet("persist.sys.device.enable", "true"));
    }

    @Override
    public void enableStorageFullNotification(boolean enable) throws Exception {
        // The flag is forwarded unchanged.
        reBindIfNeed();
        isAllow("enableStorageFullNotification", "customer");
        aidlSystem.enableStorageFullNotification(enable);
    }

    @Override
    public int setRadioPower(int slotId, boolean power) throws Exception {
        // Forwards to the service's radioPowerEnabled and returns its result unchanged.
        reBindIfNeed();
        isAllow("setRadioPower", "customer");
        BaseUtil.log(TAG, "setRadioPower");
        return aidlSystem.radioPowerEnabled(slotId, power);
    }

    @Override
    public byte[] getTamperStatusCode() throws Exception {
        // Returns the 4-byte code stored as hex in a property, or four zero bytes when the
        // property is empty or does not decode to exactly four bytes.
        reBindIfNeed();
        isAllow("getTamperStatusCode", "customer");
        BaseUtil.log(TAG, "getTamperStatusCode");

        // The hex text is decoded by HexUtil. A result of any length other than four is treated as
        // missing.
        String tampercodehex = aidlSystem.SystemPropertiesGet("persist.sys.tamper.code", "");
        if (!TextUtils.isEmpty(tampercodehex)) {
            byte[] tampercode = HexUtil.hexStringToByte(tampercodehex);
            // For example, eight hex digits decode to four bytes and are returned, while six
            // digits give three bytes and fall back.
            if (tampercode != null && tampercode.length == 4) {
                BaseUtil.log(TAG, "getTamperStatusCode SystemPropertiesGet tampercode=[" + HexUtil.bytesToHexString(tampercode) + "]");
                return tampercode;
            }
        }
        // A new array's bytes are already zero, so the loop below only restates that. The fallback
        // cannot be told apart from a stored all-zero code.
        byte[] failtampercode = new byte[4];
        for (int i = 0; i < 4; i++) {
            failtampercode[i] = (byte) 0x00;
        }
        BaseUtil.log(TAG, "getTamperStatusCode tampercode=[" + HexUtil.bytesToHexString(failtampercode) + "]");
        return failtampercode;
    }

    @Override
    public void changeLabelSubTitleStatusAboutDevice(String text) throws Exception {
        // Sets the about-device subtitle property verbatim, alongside the title set by
        // changeLabelStatusAboutDevice.
        reBindIfNeed();
        isAllow("changeLabelSubTitleStatusAboutDevice", "enhanced");
        aidlSystem.SystemPropertiesSet("persist.sys.settings.summary_status", text);
    }

    @Override
    public int orderIconsOfStatusBar(List<ORDER_ICON_STATUSBAR> iconsStatusBar) throws Exception {
        // Sends the icon order as 1-based positions: each enum's ordinal plus one, in list order,
        // so [third, first] becomes [3, 1].
        reBindIfNeed();
        isAllow("orderIconsOfStatusBar", "enhanced");
        BaseUtil.log(TAG, "orderIconsOfStatusBar");
        // A null list throws here. An empty list sends an empty array. Duplicate enums are sent as
        // duplicates.
        List<Integer> list = iconsStatusBar.stream().map(order_icon_statusbar -> order_icon_statusbar.ordinal()).collect(Collectors.toList());
        int[] intArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            intArray[i] = list.get(i) + 1;
        }
        aidlSystem.orderIconsOfStatusBar(intArray);
        // Always returns 0. Service-side failures only surface as exceptions.
        return 0;
    }

    @Override
    public boolean isMenuKeyEnabled() throws Exception{
        reBindIfNeed();
        isAllow("isMenuKeyEnabled", "customer");
        // Asked of the service each time. No state is cached here.
        return aidlSystem.isMenuKeyEnabled();
    }

    @Override
    public boolean isBackKeyEnabled() throws Exception{
        reBindIfNeed();
        isAllow("isMenuKeyEnabled", "customer");
        // Answered by the service's isBackKeyEnabled.
        return aidlSystem.isBackKeyEnabled();
    }

    @Override
    public boolean isHomeKeyEnabled() throws Exception{
        reBindIfNeed();
        isAllow("isMenuKeyEnabled", "customer");
        // Answered by the service's isHomeKeyEnabled.
        return aidlSystem.isHomeKeyEnabled();
    }

    @Override
    public void disableDnsCache(boolean enable) throws Exception{
        reBindIfNeed();
        isAllow("disableDnsCache", "customer");
        // Stores "true" or "false".
        aidlSystem.SystemPropertiesSet("persist.sys.disable.dns_cache",  String.valueOf(enable));
    }

    @Override
    public void autoCheckMSR(boolean enable) throws RemoteException {
        reBindIfNeed();
        isAllow("autoCheckMSR", "customer");
        // The flag is forwarded unchanged.
        aidlSystem.autoCheckMSR(enable);
    }

    @Override
    public boolean writeUsageStats(CustomUsageStats usageStats) throws Exception {
        reBindIfNeed();
        isAllow("writeUsageStats", "enhanced");
        // Gated at "enhanced". The service's boolean is returned.
        return aidlSystem.writeUsageStats(usageStats);
    }

    @Override
    public void physicalKeySounds(boolean enable) throws Exception {
        reBindIfNeed();
        isAllow("physicalKeySounds", "enhanced");
        // Stores "true" or "false" in the property named by PHYSICAL_KEY_SOUNDS_SYSTEM_PROPERTIES.
        aidlSystem.SystemPropertiesSet(PHYSICAL_KEY_SOUNDS_SYSTEM_PROPERTIES, enable? "true": "false");
    }

    @Override
    public boolean setWifiMacAddress(byte[] macArr) throws Exception {
        reBindIfNeed();
        isAllow("setWifiMacAddress", "customer");
        // The byte array goes to the service unchanged. Its length is not checked here.
        return aidlSystem.setWifiMacAddress(macArr);
    }

    @Override
    public boolean checkWifiMacAddress() throws Exception {
        reBindIfNeed();
        isAllow("checkWifiMacAddress", "customer");
        // Returns the service's check result directly.
        return aidlSystem.checkWifiMacAddress();
    }

    @Override
    public int enableBluetoothDevices(List<ENABLE_BLUETOOTH_DEVICES> deviceTypes) throws Exception {
        reBindIfNeed();
        isAllow("enableBluetoothDevices", "enhanced");
        // Builds a '#'-terminated list of type tokens, so [PRINTER, HEADSET] becomes
        // "printer#headset#". An empty list sends "".
        StringBuilder enableBtDeviceType = new StringBuilder();
        for (int i = 0; i < deviceTypes.size(); i++) {
            // Each element maps to one token. Duplicates are repeated, and ALL with BLOCK_ALL
            // sends both tokens for the service to resolve.
            switch (deviceTypes.get(i)) {
                case ALL:
                    enableBtDeviceType.append("all").append("#");
                    break;
                case PRINTER:
                    enableBtDeviceType.append("printer").append("#");
                    break;
                case HEADSET:
                    enableBtDeviceType.append("headset").append("#");
                    break;
                case BLOCK_ALL:
                    enableBtDeviceType.append("block").append("#");
                    break;
            }
        }
        Log.i(TAG, "enableBluetoothDevices: enableBtDeviceType=" + enableBtDeviceType);
        aidlSystem.enableBluetoothDevices(enableBtDeviceType.toString());
        // Always 0. The service call returns no status.
        return 0;
    }

    @Override
    public void enableKioskMode(boolean enable, String packageName, String password) throws Exception {
        // Enabling records the kiosk package and password in the system settings table. Disabling
        // blanks both and stops lock-task mode. Starting lock-task mode is a separate call,
        // startKioskLockTaskMode.
        reBindIfNeed();
        isAllow("enableKioskMode", "customer");
        if(enable) {
            // Nothing is written when mContext is null, even though the writes go through the
            // remote service.
            if (mContext != null) {
                aidlSystem.settingsPutString(SETTINGS_TABLE_SYSTEM, SETTINGS_KIOSK_APP_PACKAGE_NAME, packageName);
                aidlSystem.settingsPutString(SETTINGS_TABLE_SYSTEM, SETTINGS_KIOSK_PASSWORD, password);
            }
        } else {
            // Empty strings overwrite both keys, so readers see "" rather than a missing value.
            aidlSystem.settingsPutString(SETTINGS_TABLE_SYSTEM, SETTINGS_KIOSK_APP_PACKAGE_NAME, "");
            aidlSystem.settingsPutString(SETTINGS_TABLE_SYSTEM, SETTINGS_KIOSK_PASSWORD, "");
            // Runs after the settings are cleared.
            aidlSystem.stopSystemLockTaskMode();
        }
    }

    @Override
    public void enableKioskPassword(POWER_TYPE type, int password) throws Exception {
        // The int password is stored in decimal, so 1234 becomes "1234". Only SHUTDOWN and REBOOT
        // are stored. Any other type is ignored.
        reBindIfNeed();
        isAllow("enableKioskPassword", "customer");
        if (type.equals(POWER_TYPE.SHUTDOWN)) {
            aidlSystem.SystemPropertiesSet(PROP_KIOSK_SHUTDOWN_PASSWORD, String.valueOf(password));
        } else if (type.equals(POWER_TYPE.REBOOT)) {
            aidlSystem.SystemPropertiesSet(PROP_KIOSK_REBOOT_PASSWORD, String.valueOf(password));
        }
    }

    @Override
    public void enableOtgExtvbus(boolean enable) throws Exception {
        // Forwarded unchanged.
        reBindIfNeed();
        isAllow("enableOtgExtvbus", "customer");
        aidlSystem.enableOtgExtvbus(enable);
    }

    @Override
    public boolean checkOTGPulledDown() throws Exception {
        // Returns the service's answer directly.
        reBindIfNeed();
        isAllow("checkOTGPulledDown", "customer");
        return aidlSystem.checkOTGPulledDown();
    }

    @Override
    public boolean getAdbModeStatus() throws Exception {
        // Reads the same adb_mode property as getAdbMode. "0", which is also the default, gives
        // true, matching getAdbMode's TEST_MODE.
        reBindIfNeed();
        isAllow("getAdbModeStatus", "customer");
        String adbMode = aidlSystem.SystemPropertiesGet("persist.sys.alvonia.adb_mode", "0");
        BaseUtil.log(TAG,"getAdbModeStatus adbMode=" +adbMode);
        // Any other value, including values that are not numbers, returns false.
        if(adbMode.equals("0")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCITEnabled() throws Exception {
        // Returns false only when the disable property is exactly "true". An unset property
        // defaults to "false", so it reports enabled.
        reBindIfNeed();
        isAllow("isCITEnabled", "customer");
        String isDisable = aidlSystem.SystemPropertiesGet("persist.sys.disable.fttestapp", "false");
        BaseUtil.log(TAG,"isCITEnabled isDisable="+isDisable);
        if(isDisable.equals("true"))
            return false;
        return true;
    }

    @Override
    public boolean checkPrinterExists() throws Exception {
        // Returns the service's answer. Nothing is cached.
        reBindIfNeed();
        isAllow("checkPrinterExists","customer");
        return aidlSystem.checkPrinterExists();
    }

    @Override
    public void startKioskLockTaskMode(int userId) throws Exception{
        // Starts lock-task mode for the given user. enableKioskMode(false) is the call that stops
        // it.
        reBindIfNeed();
        isAllow("startKioskLockTaskMode", "customer");
        aidlSystem.startKioskLockTaskMode(userId);
    }

}
