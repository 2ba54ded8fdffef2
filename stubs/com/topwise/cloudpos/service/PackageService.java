// Stand-in for the Topwise package manager service (a device, not served): a plain device. It
// decides which package may use which function level (customer, enhanced, factory): by default only
// the app it serves holds all three, and grant changes that. It installs a package file it is
// given (read with Android's package parser) into its own table, keeps the publisher certificates
// per level, and answers install and uninstall with Android's result codes.
package com.topwise.cloudpos.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;

import com.topwise.cloudpos.aidl.pm.AidlPM;
import com.topwise.cloudpos.aidl.pm.CertificateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PackageService extends AidlPM.Stub {
    /** The function levels, lowest first; a package's signature type is its highest level + 1. */
    private static final List<String> LEVELS = Arrays.asList("customer", "enhanced", "factory");
    /** Android's install and uninstall codes the device answers with (0 is success). */
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int INSTALL_FAILED_INVALID_URI = -3;
    private static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;
    private static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private final Context context;
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final Map<String, Long> installed = new HashMap<>();
    private final Map<String, X509Certificate> keys = new HashMap<>();

    PackageService(Context context) {
        this.context = context;
        grant(context.getPackageName(), LEVELS.toArray(new String[0]));
    }

    /** The levels packageName may use from now on (none refuses it everything). */
    public void grant(String packageName, String... levels) {
        grants.put(packageName, new TreeSet<>(Arrays.asList(levels)));
    }

    /** The packages installed through this device, with their version codes. */
    public Map<String, Long> installed() {
        return installed;
    }

    @Override
    public boolean checkUseFunctionPermission(String packageName, String permission) {
        return grants.getOrDefault(packageName, Set.of()).contains(permission);
    }

    @Override
    public void enableUninstallApp(boolean enable) {
        SystemProperties.set("persist.sys.uninstall.enable", String.valueOf(enable));
    }

    @Override
    public int getAppSignature(String packageName) {
        Set<String> levels = grants.getOrDefault(packageName, Set.of());
        for (int i = LEVELS.size() - 1; i >= 0; i--) if (levels.contains(LEVELS.get(i))) return i + 1;
        return 0;
    }

    private CertificateInfo key(String level) {
        X509Certificate certificate = keys.get(level);
        return certificate == null ? null : new CertificateInfo(certificate);
    }

    /** Loads the publisher certificate (PEM or DER) for level: 0, or -1 when the file holds none. */
    private int key(String level, String keyPath) {
        try (FileInputStream in = new FileInputStream(keyPath)) {
            keys.put(level, (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public CertificateInfo getFactoryKey() {
        return key("factory");
    }

    @Override
    public CertificateInfo getEnhancedKey() {
        return key("enhanced");
    }

    @Override
    public CertificateInfo getCustomerKey() {
        return key("customer");
    }

    @Override
    public int setFactoryKey(String packageName, String keyPath) {
        return key("factory", keyPath);
    }

    @Override
    public int setEnhancedKey(String packageName, String keyPath) {
        return key("enhanced", keyPath);
    }

    @Override
    public int setCustomerKey(String packageName, String keyPath) {
        return key("customer", keyPath);
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String className) {
        SystemProperties.set("persist.sys.launcher.default", packageName + "/" + className);
        return true;
    }

    /** Installs the package file: 0, or Android's failure code. */
    @Override
    public int silentInstallKeepUserdata(String path) {
        if (path == null || !new File(path).isFile()) return INSTALL_FAILED_INVALID_URI;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) return INSTALL_FAILED_INVALID_APK;
        Long old = installed.get(info.packageName);
        if (old != null && old > info.getLongVersionCode()) return INSTALL_FAILED_VERSION_DOWNGRADE;
        installed.put(info.packageName, info.getLongVersionCode());
        return 0;
    }

    /** Starts the install (0) and puts its result in sys.app_install.result when done. */
    @Override
    public int silentInstallKeepUserdataAsync(String path) {
        Thread thread = new Thread(() ->
                SystemProperties.set("sys.app_install.result", String.valueOf(silentInstallKeepUserdata(path))));
        thread.start();
        return 0;
    }

    @Override
    public int silentUninstall(String packageName) {
        return installed.remove(packageName) == null ? DELETE_FAILED_INTERNAL_ERROR : 0;
    }

    /** Installs the new package; the key names are the publishers' and change nothing here. */
    @Override
    public int smartUpdateApp(String newPackagePath, String newKeyName, String oldKeyName, String oldParameter) {
        return silentInstallKeepUserdata(newPackagePath);
    }

    /** Takes the update package for the next boot when the file is there. */
    @Override
    public boolean systemUpdate(String path) {
        if (!new File(path).isFile()) return false;
        SystemProperties.set("persist.sys.ota.package", path);
        return true;
    }
}
