/*
 * Calls each system job on the facade's system manager and checks the outcome where the emulated
 * device or Robolectric's Android shadows keep it. Results are read from system properties,
 * `Settings` tables, shadowed system services and the device's key, small-screen and camera parts.
 * Each test starts the device and gets the manager the same way; `tearDown` only clears the camera
 * folder property that one test sets.
 */
package br.com.alvonia.libdal.impl;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import br.com.alvonia.libdal.enums.AdbMode;
import br.com.alvonia.libdal.enums.INTERVAL_TYPE_APP_USAGE_STATS;
import br.com.alvonia.libdal.enums.KBD_e_PowerKeyMode;
import br.com.alvonia.libdal.enums.Module;
import br.com.alvonia.libdal.enums.NavigationButton;
import br.com.alvonia.libdal.enums.PhysicalKey;
import br.com.alvonia.libdal.enums.POWER_TYPE;
import br.com.alvonia.libdal.enums.WIFI_OPTION;
import br.com.alvonia.libdal.interfaces.APP_USAGE_STATUS;
import br.com.alvonia.libdal.interfaces.ISystemManager;

import android.app.pos.CustomUsageStats;

import com.fenvotec.sammiautopre.Launcher;
import com.google.zxing.BarcodeFormat;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCodeListener;
import com.topwise.cloudpos.service.Camera;
import com.topwise.cloudpos.service.DeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system-side jobs, each from DalLiteUser through SystemManager to the device. */
@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceService device;
    private ISystemManager system;

    @Before
    public void setUp() {
        Launcher.startDevice();
        device = DeviceService.served();
        system = DalLiteUser.getInstance(app).getSystemManager();
    }

    @After
    public void tearDown() {
        // Only `cameraScansTheCodeItSees` sets this property; clearing it keeps later tests from
        // using a temporary folder left by that test.
        System.clearProperty(Camera.FOLDER);
    }

    @Test
    public void identityIsKeptAndRead() throws Exception {
        system.setDeviceSerialNumber("ABC123");
        // The IMEI is given to Robolectric's telephony shadow for slot 1, so `getIMEI(1)` must
        // read that same slot.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(1, "356938035643809");
        SystemProperties.set("ro.sp.ifm.version", "IFM 2.0");

        assertEquals("ABC123", system.getDeviceSerialNumber());
        assertEquals("356938035643809", system.getIMEI(1));
        assertEquals("IFM 2.0", system.getIFMVersion());
        // No test here sets the project, so this is the device's default model.
        assertEquals("Z3909", system.getSystemProperties("ro.device.project", ""));
    }

    @Test
    public void powerRebootsAndKeepsItsSchedule() throws Exception {
        system.scheduledRebootSet("03:30");
        system.powerKeyModeSet(KBD_e_PowerKeyMode.POWEROFF);
        system.rebootDevice();
        system.factoryResetEnabled(false);

        assertEquals("03:30", system.getScheduledReboot());
        assertEquals(KBD_e_PowerKeyMode.POWEROFF, system.powerKeyModeGet());
        // A single `rebootDevice` call shows up as one reboot in the power manager's shadow.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
        assertFalse(system.getFactoryResetEnabled());
        // The reset is refused with -1 after factory reset was turned off.
        assertEquals(-1, system.systemReset(0));
        assertEquals(100f, system.getBatteryLevel(), 0f);
    }

    @Test
    public void posKeysReachTheListenerAndScan() throws Exception {
        List<KeyEvent> events = new ArrayList<>();
        system.getPosKeyEvent(events::add);
        system.navigationButtonEnable(NavigationButton.HOME_BUTTON, false);

        // The key goes in through the device itself, not through the listener, so this tests the
        // path from device to listener.
        device.system().pressKey(KeyEvent.KEYCODE_8);

        // One press gives two events, and the second carries the keycode 8.
        assertEquals(2, events.size());
        assertEquals(KeyEvent.KEYCODE_8, events.get(1).getKeyCode());
        // `scan` keeps returning the last key until `clearScan` resets it to NONE.
        assertEquals(PhysicalKey.KEY_8, system.scan());
        system.clearScan();
        assertEquals(PhysicalKey.NONE, system.scan());
        // Only the home button was turned off; back stays enabled.
        assertFalse(system.isHomeKeyEnabled());
        assertTrue(system.isBackKeyEnabled());
    }

    @Test
    public void kioskModeIsSetOnItsModel() throws Exception {
        // Kiosk settings are checked on this model; the other models are not tested.
        SystemProperties.set("ro.device.project", "Z1018");
        system.enableKioskMode(true, "com.shop", "1234");
        system.enableKioskPassword(POWER_TYPE.REBOOT, 4321);

        assertEquals("com.shop", Settings.System.getString(app.getContentResolver(), "KIOSK_APP_PACKAGE_NAME"));
        // The reboot password is stored as the decimal text of the number.
        assertEquals("4321", system.getSystemProperties("persist.sys.kiosk.pwd.reboot", ""));
    }

    @Test
    public void menuListsAreReadModifiedAndWritten() throws Exception {
        system.setVisibleMenusWifi(WIFI_OPTION.SAVED_NETWORKS, false);
        system.setVisibleMenusWifi(WIFI_OPTION.MESSAGE_SCANNING, false);
        system.setVisibleMenusConfiguration("wifi", false);
        system.setVisibleMenusConfiguration("bluetooth", false);
        system.setVisibleMenusConfiguration("wifi", true);

        // The Wi-Fi list holds one flag per option, each followed by "#"; the two options turned
        // off are the 0 entries.
        assertEquals("0#1#0#1#", system.getSystemProperties(SystemManager.PROP_SETTING_WIFI_SUBITEM_LIST, ""));
        // Entries are "name:flag#" in the order first set; setting "wifi" again to true updates
        // its entry in place instead of adding a second one.
        assertEquals("wifi:1#bluetooth:0#", system.getSystemProperties("persist.sys.settings.visible.items", ""));
    }

    @Test
    public void networkKeepsWifiAndApns() throws Exception {
        system.setWifiEnabled(true);
        // The MAC can only be set while Wi-Fi is on, which is why Wi-Fi is enabled first.
        assertTrue(system.setWifiMacAddress(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc}));
        ContentValues apn = new ContentValues();
        apn.put("name", "Claro");
        apn.put("apn", "claro.com.br");
        // `apnSet` is called twice with the same `ContentValues` object changed between calls, and
        // each call adds a separate entry.
        system.apnSet(apn);
        apn.put("name", "Vivo");
        apn.put("apn", "zap.vivo.com.br");
        system.apnSet(apn);
        system.apnSwitch("1");
        system.setAirplaneMode(true);

        // The six bytes read back as lowercase hex separated by colons.
        assertEquals("12:34:56:78:9a:bc", system.getWifiMacAddress());
        List<ContentValues> apns = system.apnListGet();
        assertEquals(2, apns.size());
        // The second APN stays at index 1, so the list keeps the order in which the APNs were
        // added.
        assertEquals("zap.vivo.com.br", apns.get(1).getAsString("apn"));
        assertEquals("1", system.apnGetConnectedId());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
        system.apnRestore();
        // After a restore the list is null, not empty.
        assertNull(system.apnListGet());
        system.setWifiEnabled(false);
        // With Wi-Fi off the MAC reads back as null.
        assertNull(system.getWifiMacAddress());
    }

    @Test
    public void displaySettingsGoToAndroid() throws Exception {
        system.screenBrightnessPercentSet(50);
        system.DarkThemeEnabled(true);
        system.SetTransitionAnimationScale(0.5f);

        // 50 % of the 0–255 range is 127.5, written as 127.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(UiModeManager.MODE_NIGHT_YES, ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).getNightMode());
        assertEquals(0.5f, system.GetTransitionAnimationScale(), 0f);
    }

    @Test
    public void smallScreenShowsABitmap() throws Exception {
        SystemProperties.set("ro.device.project", "Z6532");
        Bitmap bitmap = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);

        assertEquals(0, system.setBitmapForSmallScreen(bitmap));
        // The device shows the very Bitmap object passed in, not a copy.
        assertSame(bitmap, device.smallScreen().shown());
        assertEquals(0, system.setSmallScreenBrightness(40));
        assertEquals(40, system.getSmallScreenBrightness());
        system.stopSmallScreenControl();
        // Stopping control leaves nothing on the small screen.
        assertNull(device.smallScreen().shown());
    }

    @Test
    public void cameraScansTheCodeItSees() throws Exception {
        Path folder = Files.createTempDirectory("camera");
        // The camera reads its pictures from the folder named by this property, which `tearDown`
        // clears afterwards.
        System.setProperty(Camera.FOLDER, folder.toString());
        // The QR code the camera should see is put up before the scan starts.
        Launcher.mostrarCodigo(BarcodeFormat.QR_CODE, "7891234567895");
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);

        system.scanBarCode(5000, new AidlCameraScanCodeListener.Stub() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onTimeout() {
                // A timeout also fills the queue, so a failed scan shows at once as a wrong value
                // instead of a 10-second wait.
                results.add("timeout");
            }
        });

        // The poll waits up to 10 s, longer than the 5 s scan timeout, so one of the two results
        // always arrives first.
        assertEquals("7891234567895", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void appsAreSwitchedAndCleared() throws Exception {
        File file = new File(app.getFilesDir(), "user.dat");
        // One byte is written to the app's files folder so that `clearUserData` has something to
        // delete.
        Files.write(file.toPath(), new byte[] {1});
        system.switchAppEnable(app.getPackageName(), false);
        system.uninstallApp("com.shop", false);
        system.clearUserData(app.getPackageName());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(app.getPackageName()));
        // After `uninstallApp` on that package with `false`, it appears as the only entry in the
        // undeletable list.
        assertEquals(Arrays.asList("com.shop"), system.getUndeletableAppList());
        assertFalse(file.exists());
    }

    @Test
    public void adbUsbAndModulesAreKept() throws Exception {
        system.adbEnable(true);
        system.setAdbMode(AdbMode.USER_MODE);
        system.USBCommunicationEnable(1);
        system.switchModuleEnable(Module.PRINTER, false);
        system.switchDeviceEnable(false);

        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED));
        assertEquals(AdbMode.USER_MODE, system.getAdbMode());
        assertEquals(1, system.USBCommunicationStatusGet());
        assertFalse(system.isModuleEnabled(Module.PRINTER));
        // Only the printer module was switched off; another module such as MAG still reads as
        // enabled.
        assertTrue(system.isModuleEnabled(Module.MAG));
        assertFalse(system.isDeviceEnabled());
    }

    @Test
    public void usageStatsWrittenAreQueried() throws Exception {
        assertTrue(system.writeUsageStats(new CustomUsageStats("com.shop", 1000, 5000, 4000, 3000, 7)));
        assertTrue(system.writeUsageStats(new CustomUsageStats("com.old", 10, 20, 15, 5, 1)));

        // The query covers 900 to 9000; the first record's 1000 to 5000 lies inside it, the
        // second's 10 to 20 does not.
        List<APP_USAGE_STATUS> stats = system.queryAppUsageStats(INTERVAL_TYPE_APP_USAGE_STATS.INTERVAL_DAILY, 900, 9000);

        assertEquals(1, stats.size());
        assertEquals("com.shop", stats.get(0).mPackageName);
        // The fifth and sixth constructor arguments come back as foreground time and launch count.
        assertEquals(3000, stats.get(0).mTotalTimeInForeground);
        assertEquals(7, stats.get(0).mLaunchCount);
    }
}
