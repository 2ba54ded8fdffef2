// Stand-in for the Topwise device service (a device, not served): a plain device that hands out
// one instance of each module. The start registers it with ServiceManager under NAME, as the OS
// does on the device.
package com.topwise.cloudpos.service;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

import com.topwise.cloudpos.aidl.AidlDeviceService;

public class DeviceService extends AidlDeviceService.Stub {
    public static final String NAME = "topwise_cloudpos_device_service";

    private final Camera camera = new Camera();
    private final SystemService system;
    private final PackageService pm;
    private final ShellMonitor shellMonitor = new ShellMonitor(this);
    private final Led led = new Led();
    private final SmallScreen smallScreen = new SmallScreen();
    private final KeyManager keyManager = new KeyManager();
    private final Pinpad pinpad = new Pinpad(keyManager);
    private final RfCard rfCard = new RfCard();
    private final IcCard icCard = new IcCard();
    private final Psam[] psams = {new Psam(), new Psam()};
    private final MagCard magCard;
    private final Printer printer = new Printer();

    public DeviceService(Context context) {
        system = new SystemService(this, context);
        pm = new PackageService(context);
        magCard = new MagCard(context);
    }

    /** The device ServiceManager serves now, or null. */
    public static DeviceService served() {
        return (DeviceService) AidlDeviceService.Stub.asInterface(ServiceManager.getService(NAME));
    }

    public SystemService system() {
        return system;
    }

    public PackageService pm() {
        return pm;
    }

    public ShellMonitor shellMonitor() {
        return shellMonitor;
    }

    public Led led() {
        return led;
    }

    public SmallScreen smallScreen() {
        return smallScreen;
    }

    public KeyManager keyManager() {
        return keyManager;
    }

    public Pinpad pinpad() {
        return pinpad;
    }

    public RfCard rfCard() {
        return rfCard;
    }

    public IcCard icCard() {
        return icCard;
    }

    /** PSAM reader 1 or 2. */
    public Psam psam(int devid) {
        return psams[devid - 1];
    }

    public MagCard magCard() {
        return magCard;
    }

    @Override
    public IBinder getSystemService() {
        return system;
    }

    @Override
    public IBinder getPM() {
        return pm;
    }

    @Override
    public IBinder getShellMonitor() {
        return shellMonitor;
    }

    @Override
    public IBinder getLed() {
        return led;
    }

    @Override
    public IBinder getSmallScreenManager() {
        return smallScreen;
    }

    @Override
    public IBinder getCameraManager() {
        return camera;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getKeyManager() {
        return keyManager;
    }

    @Override
    public IBinder getPinPad(int devid) {
        return pinpad;
    }

    @Override
    public IBinder getRFIDReader() {
        return rfCard;
    }

    @Override
    public IBinder getInsertCardReader() {
        return icCard;
    }

    @Override
    public IBinder getPSAMReader(int devid) {
        return devid == 1 || devid == 2 ? psam(devid) : null;
    }

    @Override
    public IBinder getMagCardReader() {
        return magCard;
    }
}
