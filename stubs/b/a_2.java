// Stand-in for the SatCr driver's link interface (vendor, not served), that the host implements:
// plain, called members only. It hands the driver the open USB connection to the SAT.
package b;

import android.hardware.usb.UsbDeviceConnection;

public interface a_2 {
    UsbDeviceConnection a();
}
