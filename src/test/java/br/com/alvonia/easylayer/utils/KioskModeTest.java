/*
 * Sets the ro.device.project property before KioskMode is built on a started activity, then waits
 * up to 5 seconds for its mDal field to be set. It turns kiosk mode on and then off, reading the
 * results back from Settings.System and the system properties.
 */
package br.com.alvonia.easylayer.utils;

import static br.com.alvonia.easylayer.EasylayerExample.ate;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

import com.fenvotec.sammiautopre.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Kiosk mode through libdal's system manager, on the model that has it. */
@RunWith(RobolectricTestRunner.class)
public class KioskModeTest {
    @Test
    public void kioskModeGoesOnAndOff() {
        Launcher.startDevice();
        SystemProperties.set("ro.device.project", "Z1018");
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = tela.getContentResolver();
        KioskMode kiosk = new KioskMode(tela);
        // The wait's own result is not asserted; if mDal never appears, the checks that follow
        // fail instead.
        ate(5000, () -> ReflectionHelpers.getField(kiosk, "mDal") != null);

        kiosk.setKioskMode(true, "1234", "com.shop");
        // Enabling stores the package name and password in Settings.System, and the activity's
        // task id in the lock_task property.
        assertEquals(Arrays.asList("com.shop", "1234", String.valueOf(tela.getTaskId())), Arrays.asList(
                Settings.System.getString(resolver, "KIOSK_APP_PACKAGE_NAME"), Settings.System.getString(resolver, "KIOSK_PASSWORD"),
                SystemProperties.get("persist.sys.kiosk.lock_task", "")));
        kiosk.setKioskMode(false, "1234", "com.shop");
        // Disabling empties the package name and the lock_task property; the password is not
        // checked after disabling.
        assertEquals(Arrays.asList("", ""), Arrays.asList(Settings.System.getString(resolver, "KIOSK_APP_PACKAGE_NAME"),
                SystemProperties.get("persist.sys.kiosk.lock_task", "")));
    }
}
