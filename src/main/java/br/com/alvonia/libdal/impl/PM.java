package br.com.alvonia.libdal.impl;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import br.com.alvonia.libdal.enums.PM_e_TypeCrt;
import br.com.alvonia.libdal.interfaces.IPM;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.pm.CertificateInfo;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;

/**
 * PM 包管理（安装、卸载、升级等）和 密钥管理（导入密钥、获取密钥、应用签名校验）
 */
public class PM implements IPM {
    private static final String TAG = "DAL_LIB_PM";
    boolean result = false;
    private static Context mContext;
    private static AidlDeviceService mDeviceService;
    CountDownLatch countDownLatch;
    AidlPM aidlPm;
    AidlSystem aidlSystem;
    /**
     * Number of bind attempts made by reBind.
     */
    private static final int MAX_TRY_TIMES = 3;
    private static final int RETURN_FAIL =  -1;

    /**
     * 成功
     */
    private static final int ALVONIA_INSTALL_OK = 0;
    /**
     * can't install: invalid APK or invalid version of the APK
     */
    private static final int ALVONIA_INSTALL_FAILED_INVALID_APK = 12112;
    /**
     * can't install: the URI to the APK is not be valid
     */
    private static final int ALVONIA_INSTALL_FAILED_INVALID_URI = 12113;
    /**
     * can't install: if the uid of a shared package is different
     */
    private static final int ALVONIA_INSTALL_FAILED_UID_CHANGED = 12124;
    /**
     * can't install: when verification of the APK failed
     */
    private static final int ALVONIA_INSTALL_FAILED_VERIFICATION_FAILURE = 12123;
    /**
     * can't install: when verification of the APK timed out
     */
    private static final int ALVONIA_INSTALL_FAILED_VERIFICATION_TIMEOUT = 12122;
    /**
     * can't install: if already exists an APK with a different sharedUserId
     */
    private static final int ALVONIA_INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = 12132;
    /**
     * can't install: if an upgrade is attempted with an APK which was signed with
     * different keys than original installation
     */
    private static final int ALVONIA_INSTALL_FAILED_UPDATE_INCOMPATIBLE = 12131;
    /**
     * can't install: when a requested shared user does not exist
     */
    private static final int ALVONIA_INSTALL_FAILED_NO_SHARED_USER = 12130;
    /**
     * can't install: when a package with the same name is already installed
     */
    private static final int ALVONIA_INSTALL_FAILED_DUPLICATE_PACKAGE = 12110;
    /**
     * can't install: When the package's permissions have the same name as a permission tree already installed
     */
    private static final int ALVONIA_INSTALL_FAILED_DUPLICATE_PERMISSION = 12111;
    /**
     * can't install: when a content provider conflicts with one already installed
     */
    private static final int ALVONIA_INSTALL_FAILED_CONFLICTING_PROVIDER = 12137;
    /**
     * can't install: when the package requires a newer SDK
     */
    private static final int ALVONIA_INSTALL_FAILED_NEWER_SDK = 12138;
    /**
     * can't install: when the package is test-only
     */
    private static final int ALVONIA_INSTALL_FAILED_TEST_ONLY = 12139;
    /**
     * can't install: when a required shared library is missing
     */
    private static final int ALVONIA_INSTALL_FAILED_MISSING_SHARED_LIBRARY = 12133;
    /**
     * can't install: Either the file system on the device is corrupt, or a pre-existing version of the pacakge will not optimize
     */
    private static final int ALVONIA_INSTALL_FAILED_DEXOPT = 12135;
    /**
     * can't install: if it cannot remove an existing package and/or system package
     */
    private static final int ALVONIA_INSTALL_FAILED_REPLACE_COULDNT_DELETE = 12134;
    /**
     * can't install: when the device SDK is older than the package requires
     */
    private static final int ALVONIA_INSTALL_FAILED_OLDER_SDK = 12136;
    /**
     * can't install: container error
     */
    private static final int ALVONIA_INSTALL_FAILED_CONTAINER_ERROR = 12142;
    /**
     * can't install: if a feature has been required, but not afford in the current environment
     */
    private static final int ALVONIA_INSTALL_FAILED_MISSING_FEATURE = 12141;
    /**
     * can't install: when the new version is lower than the installed one
     */
    private static final int ALVONIA_INSTALL_FAILED_VERSION_DOWNGRADE = 12143;
    /**
     * can't install: when the CPU ABI is not supported
     */
    private static final int ALVONIA_INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = 12140;
    /**
     * can't install:when lack of storage
     */
    private static final int ALVONIA_INSTALL_FAILED_INSUFFICIENT_STORAGE = 12121;
    /**
     * can't install: When the reason does not met, or it can not be categorized into other reasons.
     */
    private static final int ALVONIA_INSTALL_FAILED_OTHER_ERRORS = 12100;
    /**
     * can't install: When the apk do not contain expected certificates.
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_NO_CERTIFICATES = 12125;
    /**
     * can't install: when the signatures are wrong.
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = 12126;
    /**
     * can't install: certificate encoding is not properly encoded in apk
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = 12127;
    /**
     * can't install: there's anything wrong in the manifest file.
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = 12128;
    /**
     * can't install: when the "AndroidManifest.xml" file is empty
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_EMPTY = 12129;
    /**
     * can't install: when the sharedUserId in the manifest is invalid
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = 12145;
    /**
     * can't install:Unexpected exception occured while parsing the APK file
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = 12144;
    /**
     * can't install: internal error
     */
    private static final int ALVONIA_INSTALL_FAILED_INTERNAL_ERROR = 12154;
    /**
     * can't install: when installation is blocked by a user restriction
     */
    private static final int ALVONIA_INSTALL_FAILED_USER_RESTRICTED = 12146;
    /**
     * can't install:the expected abis is different from the apk's.
     */
    private static final int ALVONIA_INSTALL_FAILED_NO_MATCHING_ABIS = 12147;
    /**
     * can't install: when the installation was aborted
     */
    private static final int ALVONIA_INSTALL_FAILED_ABORTED = 12108;
    /**
     * can't install: when the package already exists
     */
    private static final int ALVONIA_INSTALL_FAILED_ALREADY_EXISTS = 12109;
    /**
     * can't install: when the install location is invalid
     */
    private static final int ALVONIA_INSTALL_FAILED_INVALID_INSTALL_LOCATION  = 12114;
    /**
     * can't install: when the storage media is unavailable
     */
    private static final int ALVONIA_INSTALL_FAILED_MEDIA_UNAVAILABLE = 12115;
    /**
     * can't install: when the package changed from what was expected
     */
    private static final int ALVONIA_INSTALL_FAILED_PACKAGE_CHANGED = 12116;
    /**
     * can't install: unknow sources
     */
    private static final int ALVONIA_INSTALL_FAILED_UNKNOWN_SOURCES = 12117;
    /**
     * can't install: if app download is done but package is invalid archive
     */
    private static final int ALVONIA_INSTALL_FAILED_FAILED_NOT_APK = 12118;
    /**
     * can't install: if parser is unable to retrieve AndroidManifest.xml
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_MANIFEST = 12119;

    /**
     * can't install: when the package name is invalid
     */
    private static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = 12120;
    /**
     * 未取得安装结果时使用的结果码（等待超时或读取出错）
     */
    private static final int INSTALL_RESULT_CODE_OTHER_ERROR = -10000;
    /**
     * Function-permission keys that isAllow passes to checkUseFunctionPermission.
     */
    private static final String ENHANCED = "enhanced";
    private static final String FACTORY = "factory";
    private static final String CUSTOMER = "customer";

    /***********system sources: pm code for uninstall ******************/
    /**
     * 成功
     */
    private static final int ALVONIA_DELETE_OK = 0;

    /**
     * can't uninstall: When failed the operation due to policies enforced by the device owner.
     */
    private static final int ALVONIA_DELETE_FAILED_OWNER_BLOCKED = 12151;
    /**
     * can't uninstall: When failed by DevicePolicyManager
     */
    private static final int ALVONIA_DELETE_FAILED_DEVICE_POLICY_MANAGER = 12149;
    /**
     * can't uninstall: When failed by user restriction.
     */
    private static final int ALVONIA_DELETE_FAILED_USER_RESTRICTED = 12150;
    /**
     * can't uninstall: When other reason is not applicable.
     */
    private static final int ALVONIA_DELETE_FAILED_OTHER_ERRORS = 12100;
    /**
     * can't uninstall: when the package is used as a shared library
     */
    private static final int ALVONIA_DELETE_FAILED_USED_SHARED_LIBRARY = 12153;
    /**
     * can't uninstall: internal error
     */
    private static final int ALVONIA_DELETE_FAILED_INTERNAL_ERROR = 12148;
    /**
     * can't uninstall: when the uninstall was aborted
     */
    private static final int ALVONIA_DELETE_FAILED_ABORTED = 12152;


    /**
     * Holder class that delays creating PM until Instance is first read. JVM class initialization
     * makes that creation happen once, even with concurrent callers.
     */
    public static class SingletonHolder {
        public static PM Instance = new PM();
    }

    /**
     * Runs once, on the first read of SingletonHolder.Instance. mDeviceService must already be
     * set, and getInstance sets it before touching the holder. A failed call, or a null service,
     * leaves aidlSystem or aidlPm null. checkIfNeed then fails on the null field and
     * triggers reBind.
     */
    private PM() {
        try {
            aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
            aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取PM类的实例，通过这个实例调用接口
     *
     * @return 返回PM类
     */
    public static PM getInstance(Context context, AidlDeviceService deviceService) {
        BaseUtil.log(TAG, "getInstance ==");
        // Both statics are overwritten on every call, but the singleton is built only once. A
        // later call changes the context used for package names. It does not rebind aidlPm and
        // aidlSystem, and reBind fetches its own service, so a later deviceService is not used for
        // binding.
        mContext = context;
        mDeviceService = deviceService;
        return SingletonHolder.Instance;
    }

    /**
     * Tries up to MAX_TRY_TIMES (3) times and sleeps 1 s after each failure, so it blocks for
     * about 3 s at most. It never throws. After three failures the fields keep whatever the last
     * attempt assigned, and the caller's remote calls run against them.
     */
    private void reBind() {
        BaseUtil.log(TAG, "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < MAX_TRY_TIMES) {
            try {
                mDeviceService = AidlDeviceService.Stub.asInterface(DalLiteUser.getService(DalLiteUser.ACTION_DEVICE_SERVICE));
                aidlSystem = AidlSystem.Stub.asInterface(mDeviceService.getSystemService());
                aidlPm = AidlPM.Stub.asInterface(mDeviceService.getPM());
                BaseUtil.log(TAG, "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.log(TAG, "reBindIfneed e is " + e);
                tryTimes++;
                BaseUtil.log(TAG, "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses checkBindTopUsdkService as a probe. Any exception, including a dead binder or a null
     * aidlSystem, means a rebind is needed. A normal return keeps the current binding.
     */
    private boolean checkIfNeed() {
        boolean checkIfNeed = false;
        try {
            aidlSystem.checkBindTopUsdkService();
        } catch (Exception e) {
            e.printStackTrace();
            checkIfNeed = true;
            BaseUtil.log(TAG, "checkIfNeed e is " + e);
        }
        return checkIfNeed;
    }

    /**
     * Called first in every public method because isAllow and the remote call that follows both go
     * through aidlSystem and aidlPm.
     */
    private void reBindIfNeed() {
        boolean checkIfNeed = checkIfNeed();
        if (checkIfNeed) {
            reBind();
        }
    }

    /**
     * 根据应用路径静默安装应用，保留用户数据
     * 返回 Alvonia 定义的结果码，0 表示成功
     * 该机型不支持或无权限时抛出 RemoteException
     */
    @Override
    public int silentInstallKeepUserdata(final String appPath) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "appPath=" + appPath);
        isAllow("silentInstallKeepUserdata", ENHANCED);
        int installResultCode = INSTALL_RESULT_CODE_OTHER_ERROR;
        int alvoniaInstallResultCode = ALVONIA_INSTALL_OK;
        //for Z3909 Z3326 Z6519 Z6532 Z6520 used silentInstallKeepUserdataAsync
        if ("Z3909".equals(getDeviceProject()) || "Z3326".equals(getDeviceProject()) || "Z6519".equals(getDeviceProject())
                || "Z6532".equals(getDeviceProject()) || "Z6520".equals(getDeviceProject()) || "Z3326".equals(getDeviceProject())) {
            // Clears the result property before the install starts. Otherwise the poll below could
            // read a code left by an earlier install. An empty value means the result is still
            // pending.
            aidlSystem.SystemPropertiesSet("sys.app_install.result", "");
            // The async call only reports whether the install was started. 0 means started and
            // leads into the wait; any other value skips the wait and is mapped as the final
            // result.
            installResultCode = aidlPm.silentInstallKeepUserdataAsync(appPath);
            if (installResultCode == 0) {
                int waitCount = 0;
                do {
                    // Reset on every pass so that leaving the loop by timeout or exception returns
                    // INSTALL_RESULT_CODE_OTHER_ERROR. The mapper turns that into 12100.
                    installResultCode = INSTALL_RESULT_CODE_OTHER_ERROR;
                    try {
                        // The binding is rechecked on every poll because the wait can be long and
                        // the service may be lost meanwhile.
                        reBindIfNeed();
                        // The empty default makes an unset property read the same as a pending
                        // result.
                        String resultCodeString = aidlSystem.SystemPropertiesGet("sys.app_install.result", "");
                        BaseUtil.log(TAG, "resultCodeString=[" + resultCodeString + "]");
                        if (!TextUtils.isEmpty(resultCodeString)) {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below handles like a timeout.
                            installResultCode = Integer.parseInt(resultCodeString);
                            break;
                        }
                        // The sleep comes after the read, so the first check runs at once.
                        Thread.sleep(100);
                        waitCount += 1;
                        // 300000 polls at 100 ms each allow about 30000 seconds, roughly 8.3
                        // hours, before the wait gives up.
                        if (waitCount >= 300000) {
                            BaseUtil.log(TAG, "silentInstallKeepUserdata timeout!");
                            break;
                        }
                    } catch (Exception e) {
                        BaseUtil.log(TAG, "silentInstallKeepUserdata install ee=" + e);
                        break;
                    }
                } while (true);
            }
        } else {
            // Other models install synchronously, and the returned code is already the final
            // result.
            installResultCode = aidlPm.silentInstallKeepUserdata(appPath);
        }

        BaseUtil.log(TAG, "system installResultCode=" + installResultCode);

        // 0 is returned unchanged. Any other code, including INSTALL_RESULT_CODE_OTHER_ERROR, goes
        // through the mapper.
        if (installResultCode != ALVONIA_INSTALL_OK) {
            alvoniaInstallResultCode = changeSystemInstallFailedCodeToAlvoniaInstallFailedCode(installResultCode);
        }

        BaseUtil.log(TAG, "change to alvonia installResultCode=" + alvoniaInstallResultCode);
        return alvoniaInstallResultCode;
    }

    /*
     * 系统升级
     * 非 Z1018 机型电量低于 25% 时不允许升级，抛出 RemoteException
     */
    @Override
    public boolean systemUpdate(String packagePath) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "systemUpdate=packagePath ==" + packagePath);
        isAllow("systemUpdate", ENHANCED);

        // Z1018 skips the battery check. On other models a level of exactly 25 is allowed, while
        // 24.9 throws before the update is requested.
        if (!"Z1018".equals(getDeviceProject())) {
            Float batteryLevel = aidlSystem.getBatteryLevel();
            BaseUtil.log(TAG, "systemUpdate=batteryLevel ==" + batteryLevel);
            if (batteryLevel < 25) {
                BaseUtil.log(TAG, "system update is not allowed if the battery level is less than 25%");
                throw new RemoteException(
                        "system update is not allowed if the battery level is less than 25%");
            }
        }

        // The service's boolean is returned as is; no code mapping applies here.
        return aidlPm.systemUpdate(packagePath);
    }

    /**
     * 静默卸载
     * 根据包名packageName，卸载apk
     */
    @Override
    public int silentUninstall(String packageName) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "silentUninstall=packageName ==" + packageName);
        isAllow("silentUninstall", ENHANCED);

        int uninstallResultCode = aidlPm.silentUninstall(packageName);
        BaseUtil.log(TAG, "system uninstallResultCode=" + uninstallResultCode);

        int alvoniaUninstallCode = ALVONIA_DELETE_OK;
        // 0 passes through as success; only nonzero codes are translated.
        if (uninstallResultCode != 0) {
            alvoniaUninstallCode = changeSystemUninstallFailedCodeToAlvoniaUninstallFailedCode(uninstallResultCode);
        }

        BaseUtil.log(TAG, "change to alvonia uninstallResultCode=" + alvoniaUninstallCode);
        return alvoniaUninstallCode;
    }

    /*
     * 设置默认launcher
     */
    @Override
    public boolean setDefaultLauncher(String packageName, String className) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "setDefaultLauncher=packageName ==" + packageName + "className=" + className);
        isAllow("setDefaultLauncher", ENHANCED);
        return aidlPm.setDefaultLauncher(packageName, className);
    }

    /**
     * 写入密钥
     */
    @Override
    public int setFactoryKey(String keyPath) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "setFactoryKey keyPath ==" + keyPath);
        isAllow("setFactoryKey", FACTORY);
        // The key is set under this app's package name from mContext, so getInstance must have
        // been given a context.
        return aidlPm.setFactoryKey(mContext.getPackageName(), keyPath);
    }

    /**
     * 写入密钥
     */
    @Override
    public int setEnhancedKey(String keyPath) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "setEnhancedKey keyPath ==" + keyPath);
        isAllow("setEnhancedKey", FACTORY);
        return aidlPm.setEnhancedKey(mContext.getPackageName(), keyPath);
    }

    @Override
    public int setCustomerKey(String keyPath) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "setEnhancedKey keyPath ==" + keyPath);
        isAllow("setCustomerKey", FACTORY);
        return aidlPm.setCustomerKey(mContext.getPackageName(), keyPath);
    }

    /**
     * 获取密钥信息，返回X509数字证书
     *
     * @return X509Certificate
     * @throws RemoteException
     */
    @Override
    public X509Certificate getFactoryKey() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getFactoryKey");
        isAllow("getFactoryKey", FACTORY);
        CertificateInfo cerInfo = aidlPm.getFactoryKey();
        X509Certificate x509certificate = null;
        // A null CertificateInfo is logged and returned to the caller as null, not as an
        // exception.
        if (cerInfo != null) {
            x509certificate = cerInfo.getX509Certificate();
        } else {
            BaseUtil.log(TAG, "getFactoryKey cerInfo is null");
        }
        return x509certificate;
    }

    /**
     * 获取密钥信息，返回X509数字证书
     *
     * @return X509Certificate
     * @throws RemoteException
     */
    @Override
    public X509Certificate getEnhancedKey() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getEnhancedKey");
        isAllow("getEnhancedKey", FACTORY);
        CertificateInfo cerInfo = aidlPm.getEnhancedKey();
        X509Certificate x509certificate = null;
        if (cerInfo != null) {
            x509certificate = cerInfo.getX509Certificate();
        } else {
            BaseUtil.log(TAG, "getEnhancedKey cerInfo is null");
        }
        return x509certificate;
    }

    @Override
    public X509Certificate getCustomerKey() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getCustomerKey");
        isAllow("getCustomerKey", FACTORY);
        CertificateInfo cerInfo = aidlPm.getCustomerKey();
        X509Certificate x509certificate = null;
        if (cerInfo != null) {
            x509certificate = cerInfo.getX509Certificate();
        } else {
            BaseUtil.log(TAG, "getCustomerKey cerInfo is null");
        }
        return x509certificate;
    }

    /**
     * 获取factory发布器名称
     *
     * @return String ,返回密钥发布器名称
     */
    @Override
    public String getFactoryKeyName() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getFactoryKeyName");
        isAllow("getFactoryKeyName", FACTORY);
        String name = null;
        // Goes through getFactoryKey, so the rebind and permission checks run a second time.
        // Returns null when no certificate is available.
        X509Certificate certificate = getFactoryKey();
        if (certificate != null) {
            // getName() yields the subject in its RFC 2253 string form.
            name = certificate.getSubjectX500Principal().getName();
            BaseUtil.log(TAG, "getFactoryKeyName name=[" + name + "]");
        }
        return name;
    }

    /**
     * 获取enhanced发布器名称
     *
     * @return String ,返回密钥发布器名称
     */
    @Override
    public String getEnhancedKeyName() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getEnhancedKeyName");
        isAllow("getEnhancedKeyName", FACTORY);
        String name = null;
        // Same flow as getFactoryKeyName, through getEnhancedKey; null when no certificate is
        // available.
        X509Certificate certificate = getEnhancedKey();
        if (certificate != null) {
            name = certificate.getSubjectX500Principal().getName();
            BaseUtil.log(TAG, "getEnhancedKeyName name=[" + name + "]");
        }
        return name;
    }

    @Override
    public String getCustomerKeyName() throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getCustomerKeyName");
        isAllow("getCustomerKeyName", FACTORY);
        String name = null;
        // Same flow as getFactoryKeyName, through getCustomerKey; null when no certificate is
        // available.
        X509Certificate certificate = getCustomerKey();
        if (certificate != null) {
            name = certificate.getSubjectX500Principal().getName();
            BaseUtil.log(TAG, "getCustomerKeyName name=[" + name + "]");
        }
        return name;
    }

    /**
     * 获取应用的签名类型，无法识别时返回 UNKNOWN
     */
    @Override
    public PM_e_TypeCrt getAppSignature(String packageName) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "getAppSignature packageName=[" + packageName + "]");
        isAllow("getAppSignature", CUSTOMER);

        int type = aidlPm.getAppSignature(packageName);

        BaseUtil.log(TAG, "getAppSignature type=[" + type + "]");

        // Matches the service's integer against each enum's type value. Anything else, including a
        // type the service adds later, returns UNKNOWN.
        if (type == PM_e_TypeCrt.CUSTOMER.getType()) {
            return PM_e_TypeCrt.CUSTOMER;
        } else if (type == PM_e_TypeCrt.ENHANCED.getType()) {
            return PM_e_TypeCrt.ENHANCED;
        } else if (type == PM_e_TypeCrt.FACTORY.getType()) {
            return PM_e_TypeCrt.FACTORY;
        } else if (type == PM_e_TypeCrt.SYSTEM.getType()) {
            return PM_e_TypeCrt.SYSTEM;
        } else {
            return PM_e_TypeCrt.UNKNOWN;
        }
    }

    /**
     * 更新应用，直接返回服务端的结果码
     *
     * @param newPackagePath 更新包路径
     */
    @Override
    public int smartUpdateApp(String newPackagePath, String newKeyName, String oldKeyName, String oldParameter) throws RemoteException {
        reBindIfNeed();
        BaseUtil.log(TAG, "smartUpdateApp keyPath ==" + newPackagePath + newKeyName + oldKeyName + oldParameter);
        isAllow("smartUpdateApp", CUSTOMER);
        // The service result is returned unchanged, without the code translation that
        // silentInstallKeepUserdata applies.
        return aidlPm.smartUpdateApp(newPackagePath, newKeyName, oldKeyName, oldParameter);
    }

    /**
     * Device support is checked before permission, so an unsupported model gets the not-supported
     * message even when the caller also lacks permission. Both failures reach the caller as
     * RemoteException, never as a return value.
     */
    private void isAllow(String function, String permission) throws RemoteException {
        String deviceName = getDeviceProject();
        if (!MethodUtil.isSupport(deviceName, function)) {
            throw new RemoteException(MethodUtil.noSupportRemoteExceptionMessage());
        }

        if (!checkPermission(permission)) {
            throw new RemoteException(BaseUtil.getRemoteExceptionMessage());
        }
    }

    private String getDeviceProject() throws RemoteException {
        // When the property is absent the device counts as Z3909. That also selects the
        // asynchronous install path and decides every MethodUtil.isSupport check.
        return aidlSystem.SystemPropertiesGet("ro.device.project", "Z3909");
    }

    /**
     * When BaseUtil.isNeedPermission() is false, every function key is allowed without asking the
     * service.
     */
    private boolean checkPermission(String funKey) throws RemoteException {
        if (BaseUtil.isNeedPermission()) {
            // Permission is checked for this app's own package name, taken from the context given
            // to getInstance.
            if (!aidlPm.checkUseFunctionPermission(mContext.getPackageName(), funKey)) {
                BaseUtil.log(TAG, "no Permission");
                return false;
            }
        }
        return true;
    }

    /**************************** change *******************************************************/
    /**
     * @param installResultCode 系统返回值
     * @return Dal 自定义的返回值 <br>
     * the enum show as below：
     * public static final int ALVONIA_INSTALL_OK = 0;
     * public static final int ALVONIA_INSTALL_FAILED_INVALID_APK = 12112;
     * public static final int ALVONIA_INSTALL_FAILED_INVALID_URI = 12113;
     * public static final int ALVONIA_INSTALL_FAILED_UID_CHANGED = 12124;
     * public static final int ALVONIA_INSTALL_FAILED_VERIFICATION_FAILURE = 12123;
     * public static final int ALVONIA_INSTALL_FAILED_VERIFICATION_TIMEOUT = 12122;
     * public static final int ALVONIA_INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = 12132;
     * public static final int ALVONIA_INSTALL_FAILED_UPDATE_INCOMPATIBLE = 12131;
     * public static final int ALVONIA_INSTALL_FAILED_NO_SHARED_USER = 12130;
     * public static final int ALVONIA_INSTALL_FAILED_DUPLICATE_PACKAGE = 12110;
     * public static final int ALVONIA_INSTALL_FAILED_DUPLICATE_PERMISSION = 12111;
     * public static final int ALVONIA_INSTALL_FAILED_CONFLICTING_PROVIDER = 12137;
     * public static final int ALVONIA_INSTALL_FAILED_NEWER_SDK = 12138;
     * public static final int ALVONIA_INSTALL_FAILED_TEST_ONLY = 12139;
     * public static final int ALVONIA_INSTALL_FAILED_MISSING_SHARED_LIBRARY = 12133;
     * public static final int ALVONIA_INSTALL_FAILED_DEXOPT = 12135;
     * public static final int ALVONIA_INSTALL_FAILED_REPLACE_COULDNT_DELETE = 12134;
     * public static final int ALVONIA_INSTALL_FAILED_OLDER_SDK = 12136;
     * public static final int ALVONIA_INSTALL_FAILED_MISSING_FEATURE = 12141;
     * public static final int ALVONIA_INSTALL_FAILED_CONTAINER_ERROR = 12142;
     * public static final int ALVONIA_INSTALL_FAILED_VERSION_DOWNGRADE = 12143;
     * public static final int ALVONIA_INSTALL_FAILED_INSUFFICIENT_STORAGE = 12121;
     * public static final int ALVONIA_INSTALL_FAILED_OTHER_ERRORS = 12100;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_NO_CERTIFICATES = 12125;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = 12126;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = 12127;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = 12128;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_EMPTY = 12129;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = 12145;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = 12144;
     * public static final int ALVONIA_INSTALL_FAILED_INTERNAL_ERROR = 12154;
     * public static final int ALVONIA_INSTALL_FAILED_USER_RESTRICTED = 12146;
     * public static final int ALVONIA_INSTALL_FAILED_NO_MATCHING_ABIS = 12147;
     * public static final int ALVONIA_INSTALL_FAILED_ABORTED = 12108;
     * public static final int ALVONIA_INSTALL_FAILED_ALREADY_EXISTS = 12109;
     * public static final int ALVONIA_INSTALL_FAILED_INVALID_INSTALL_LOCATION  = 12114;
     * public static final int ALVONIA_INSTALL_FAILED_MEDIA_UNAVAILABLE = 12115;
     * public static final int ALVONIA_INSTALL_FAILED_PACKAGE_CHANGED = 12116;
     * public static final int ALVONIA_INSTALL_FAILED_UNKNOWN_SOURCES = 12117;
     * public static final int ALVONIA_INSTALL_FAILED_FAILED_NOT_APK = 12118;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_MANIFEST = 12119;
     * public static final int ALVONIA_INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = 12120;
     */
    private int changeSystemInstallFailedCodeToAlvoniaInstallFailedCode(int installResultCode) {
        // Maps service install codes to Alvonia codes case by case. Any unlisted value, such as
        // -10000 from an unfinished wait, becomes ALVONIA_INSTALL_FAILED_OTHER_ERRORS (12100).
        switch (installResultCode) {
            case -23:
                return ALVONIA_INSTALL_FAILED_PACKAGE_CHANGED;
            case -20:
                return ALVONIA_INSTALL_FAILED_MEDIA_UNAVAILABLE;
            case -2:
                return ALVONIA_INSTALL_FAILED_INVALID_APK;
            case -3:
                return ALVONIA_INSTALL_FAILED_INVALID_URI;
            case -24:
                return ALVONIA_INSTALL_FAILED_UID_CHANGED;
            case -22:
                return ALVONIA_INSTALL_FAILED_VERIFICATION_FAILURE;
            case -21:
                return ALVONIA_INSTALL_FAILED_VERIFICATION_TIMEOUT;
            case -8:
                return ALVONIA_INSTALL_FAILED_SHARED_USER_INCOMPATIBLE;
            case -7:
                return ALVONIA_INSTALL_FAILED_UPDATE_INCOMPATIBLE;
            case -6:
                return ALVONIA_INSTALL_FAILED_NO_SHARED_USER;
            case -5:
                return ALVONIA_INSTALL_FAILED_DUPLICATE_PACKAGE;
            case -112:
                return ALVONIA_INSTALL_FAILED_DUPLICATE_PERMISSION;
            case -13:
                return ALVONIA_INSTALL_FAILED_CONFLICTING_PROVIDER;
            case -14:
                return ALVONIA_INSTALL_FAILED_NEWER_SDK;
            case -15:
                return ALVONIA_INSTALL_FAILED_TEST_ONLY;
            case -9:
                return ALVONIA_INSTALL_FAILED_MISSING_SHARED_LIBRARY;
            case -11:
                return ALVONIA_INSTALL_FAILED_DEXOPT;
            case -10:
                return ALVONIA_INSTALL_FAILED_REPLACE_COULDNT_DELETE;
            case -12:
                return ALVONIA_INSTALL_FAILED_OLDER_SDK;
            case -17:
                return ALVONIA_INSTALL_FAILED_MISSING_FEATURE;
            case -18:
                return ALVONIA_INSTALL_FAILED_CONTAINER_ERROR;
            case -25:
                return ALVONIA_INSTALL_FAILED_VERSION_DOWNGRADE;
            case -113:
                return ALVONIA_INSTALL_FAILED_NO_MATCHING_ABIS;
            case -110:
                return ALVONIA_INSTALL_FAILED_INTERNAL_ERROR;
            case -4:
                return ALVONIA_INSTALL_FAILED_INSUFFICIENT_STORAGE;
            case -111:
                return ALVONIA_INSTALL_FAILED_USER_RESTRICTED;
            case -100:
                return ALVONIA_INSTALL_FAILED_FAILED_NOT_APK;
            case -16:
                return ALVONIA_INSTALL_FAILED_CPU_ABI_INCOMPATIBLE;
            case -107:
                return ALVONIA_INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID;
            case -115:
                return ALVONIA_INSTALL_FAILED_ABORTED;
            case -1:
                return ALVONIA_INSTALL_FAILED_ALREADY_EXISTS;
            case -19:
                return ALVONIA_INSTALL_FAILED_INVALID_INSTALL_LOCATION;
            case -101:
                return ALVONIA_INSTALL_PARSE_FAILED_BAD_MANIFEST;
            case -106:
                return ALVONIA_INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME;
            case -103:
                return ALVONIA_INSTALL_PARSE_FAILED_NO_CERTIFICATES;
            case -104:
                return ALVONIA_INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES;
            case -105:
                return ALVONIA_INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING;
            case -108:
                return ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_MALFORMED;
            case -109:
                return ALVONIA_INSTALL_PARSE_FAILED_MANIFEST_EMPTY;
            case -102:
                return ALVONIA_INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION;
            default:
                return ALVONIA_INSTALL_FAILED_OTHER_ERRORS;
        }
    }

    /**
     * Change alvonia uninstall code according to system uninstall code.
     * <p>param int systemUninstallCode: system uninstall code value</p>
     * <p>returns:
     * return ALVONIA_DELETE_FAILED_ABORTED = 12152;
     * return ALVONIA_DELETE_FAILED_DEVICE_POLICY_MANAGER = 12149;
     * return ALVONIA_DELETE_FAILED_INTERNAL_ERROR = 12148;
     * return ALVONIA_DELETE_FAILED_OTHER_ERRORS = 12100;
     * return ALVONIA_DELETE_FAILED_OWNER_BLOCKED = 12151;
     * return ALVONIA_DELETE_FAILED_USED_SHARED_LIBRARY = 12153;
     * return ALVONIA_DELETE_FAILED_USER_RESTRICTED = 12150;
     * </p>
     */
    private int changeSystemUninstallFailedCodeToAlvoniaUninstallFailedCode(int systemUninstallCode) {
        // Any code outside -1 to -6 becomes ALVONIA_DELETE_FAILED_OTHER_ERRORS. That value, 12100,
        // is the same as the install "other errors" code, so callers cannot tell the two apart by
        // number.
        switch (systemUninstallCode) {
            case -1:
                return ALVONIA_DELETE_FAILED_INTERNAL_ERROR;
            case -2:
                return ALVONIA_DELETE_FAILED_DEVICE_POLICY_MANAGER;
            case -3:
                return ALVONIA_DELETE_FAILED_USER_RESTRICTED;
            case -4:
                return ALVONIA_DELETE_FAILED_OWNER_BLOCKED;
            case -5:
                return ALVONIA_DELETE_FAILED_ABORTED;
            case -6:
                return ALVONIA_DELETE_FAILED_USED_SHARED_LIBRARY;
            default:
                return ALVONIA_DELETE_FAILED_OTHER_ERRORS;
        }
    }

}
