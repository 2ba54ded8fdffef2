/*
 * Checks libdal's info, package manager, clock, LED and buzzer calls under Robolectric against a
 * device service that Launcher.startDevice starts afresh before each test. Effects are read back
 * through the DeviceService handle, Android global settings, system properties and Robolectric
 * shadows. Some tests change the caller's grant or the device project property to show calls
 * refused with RemoteException and their messages. The last test shows the library binding to a
 * restarted service.
 */
package br.com.alvonia.libdal.impl;

import android.app.Application;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;

import br.com.alvonia.libdal.enums.CA_TYPE;
import br.com.alvonia.libdal.enums.PM_e_TypeCrt;
import br.com.alvonia.libdal.interfaces.IInfo;
import br.com.alvonia.libdal.interfaces.IPM;

import com.fenvotec.sammiautopre.Launcher;
import com.fenvotec.sammiautopre.Speaker;
import com.topwise.cloudpos.service.DeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Info, PM, Clock, LED and buzzer jobs, and the gates every call passes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /** A package file: the app's own, as the build links it. */
    private static final String APK = "target/resources.ap_";
    /**
     * Used both as the customer key and as the CA certificate to install.
     */
    private static final String CERTIFICATE = "src/test/resources/br/com/alvonia/libdal/customer.pem";

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceService device;
    private DalLiteUser dal;

    @Before
    public void setUp() {
        Launcher.startDevice();
        device = DeviceService.served();
        dal = DalLiteUser.getInstance(app);
    }

    @Test
    public void infoReadsTheSecureProcessor() throws Exception {
        byte[] id = new byte[16];
        byte[] version = new byte[8];
        int[] length = new int[1];
        // Set before the reads so the final getCustomerSN shows that the serial was kept.
        dal.getINFO().setCustomerSN("C-42");

        assertEquals(0, dal.getINFO().getSPID(id, length));
        // Decoded over the whole array, so the 16-byte ID fills it exactly; the version below is
        // trimmed to the returned length instead.
        assertEquals("STANDIN-SP-00001", new String(id));
        assertEquals(0, dal.getINFO().getDevicesVersion(version, length));
        assertEquals("V0001", new String(version, 0, length[0]));
        assertEquals("C-42", dal.getINFO().getCustomerSN());
    }

    @Test
    public void tamperIsReportedAndReArmed() throws Exception {
        IInfo info = dal.getINFO();
        byte[] tamper = new byte[2];
        int[] length = new int[1];
        device.shellMonitor().tamper(1, 0x00013003);

        assertEquals(0, info.getTamper(tamper, length));
        assertArrayEquals(new byte[] {1, (byte) 0xA8}, tamper);
        assertEquals(2, length[0]);
        // The four status bytes are the tamper value 0x00013003 taken low byte first.
        assertArrayEquals(new byte[] {3, 0x30, 1, 0}, dal.getSystemManager().getTamperStatusCode());
        // Starts at 9 so the assertion shows enableTamper wrote 0.
        byte[] result = {9};
        assertEquals(0, info.enableTamper(result, new int[1]));
        assertEquals(0, result[0]);
        // Re-arming also leaves ADB enabled in global settings.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED));
        assertEquals(0, info.getTamper(tamper, length));
        assertEquals(0, tamper[0]);
        assertEquals(1, length[0]);
        // A refused tamper check reads 2, with no dry-ice flags.
        device.shellMonitor().tamper(1, 0x00013003);
        // With the check refused, getTamper still returns 0, reporting 2 in a single byte.
        device.shellMonitor().refuse(0xA113);
        assertEquals(0, info.getTamper(tamper, length));
        assertEquals(2, tamper[0]);
        assertEquals(1, length[0]);
    }

    @Test
    public void pmInstallsBothWaysAndUninstalls() throws Exception {
        IPM pm = dal.getPM();
        assertEquals(0, pm.silentInstallKeepUserdata(APK));
        SystemProperties.set("ro.device.project", "P2606");
        // The same package installs both under the default project and under P2606.
        assertEquals(0, pm.silentInstallKeepUserdata(APK));
        // A missing file gives 12113, and a file that exists but is not a package gives 12112.
        assertEquals(12113, pm.silentInstallKeepUserdata("target/none.apk"));
        assertEquals(12112, pm.silentInstallKeepUserdata("pom.xml"));

        // Only the app's package is recorded, so the two installs share a single entry.
        assertEquals(Collections.singleton(app.getPackageName()), device.pm().installed().keySet());
        assertEquals(0, pm.silentUninstall(app.getPackageName()));
        // Uninstalling a package already removed gives 12148.
        assertEquals(12148, pm.silentUninstall(app.getPackageName()));
    }

    @Test
    public void pmKeepsKeysAndCertificates() throws Exception {
        IPM pm = dal.getPM();
        assertEquals(0, pm.setCustomerKey(CERTIFICATE));
        dal.getSystemManager().installCACertificate(CA_TYPE.TYPE_USER_CA, CERTIFICATE);

        assertEquals("CN=Alvonia Customer,O=Alvonia", pm.getCustomerKeyName());
        assertEquals(PM_e_TypeCrt.FACTORY, pm.getAppSignature(app.getPackageName()));
        assertEquals("Certificate installed", ShadowToast.getTextOfLatestToast());
        assertEquals("2", device.system().certificates().get(CERTIFICATE));
        RemoteException notCertificate = assertThrows(RemoteException.class,
                () -> dal.getSystemManager().installCACertificate(CA_TYPE.TYPE_USER_CA, APK));
        assertTrue(notCertificate.getMessage().startsWith("Not a certificate"));
    }

    @Test
    public void clockSetsAndroidsTimeAndZone() throws Exception {
        dal.getCLOCK().setDateTime("20300102030405".getBytes());
        dal.getCLOCK().timeZoneSet(TimeZone.getTimeZone("America/Sao_Paulo"));

        // SimpleDateFormat parses in the JVM's default zone, so the clock matches that reading,
        // taken before the zone was changed.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20300102030405").getTime(), ShadowSystem.currentTimeMillis());
        assertEquals("America/Sao_Paulo", SystemProperties.get("persist.sys.timezone"));
    }

    @Test
    public void ledLightsAndBuzzerPlays() throws Exception {
        assertEquals(0, dal.getLED().led(true, false, true, false));
        // The first argument lights red and the third yellow, and they are listed yellow first;
        // the last test shows that the fourth lights blue.
        assertEquals(Arrays.asList("yellow", "red"), device.led().lit());

        assertEquals(0, dal.getAUDIO().buzzer(1000, 200));
        // The buzzer plays off the test thread, so this polls for up to 100 × 20 ms = 2 s until a
        // tone is recorded.
        for (int i = 0; i < 100 && Speaker.played().isEmpty(); i++) Thread.sleep(20);
        assertEquals(Collections.singletonList("1000 Hz for 200 ms"), Speaker.played());
    }

    @Test
    public void aModelWithoutTheCallIsRefused() {
        RemoteException refused = assertThrows(RemoteException.class, () -> dal.getSystemManager().getSmallScreenBrightness());
        assertEquals("This device does not support this feature", refused.getMessage());
    }

    @Test
    public void aLevelNotGrantedIsRefused() throws Exception {
        // Only the "customer" level is granted, so setCustomerSN is refused and the serial is
        // never set.
        device.pm().grant(app.getPackageName(), "customer");

        RemoteException refused = assertThrows(RemoteException.class, () -> dal.getINFO().setCustomerSN("C-1"));
        assertEquals("no permission call this method", refused.getMessage());
        assertEquals("", dal.getINFO().getCustomerSN());
    }

    @Test
    public void aRestartedServiceIsBoundAgain() throws Exception {
        dal.getLED().led(false, false, false, true);
        // device still points at the old service, so it keeps the blue lit before the restart,
        // while the same dal now lights red only on the restarted one.
        Launcher.startDevice();
        DeviceService restarted = DeviceService.served();

        dal.getLED().led(true, false, false, false);

        assertEquals(Collections.singletonList("blue"), device.led().lit());
        assertEquals(Collections.singletonList("red"), restarted.led().lit());
    }
}
