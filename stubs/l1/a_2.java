// Stand-in for the SAT drivers' Base64 helper (vendor, not served): plain, called members only; it
// hands on to the SDK's Base64.
package l1;

import android.util.Base64;

public class a_2 {
    public static byte[] a(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
