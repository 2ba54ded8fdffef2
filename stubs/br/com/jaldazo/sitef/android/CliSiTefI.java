// Stand-in for the SiTef client's interface class (the host that loads the drivers, not served):
// plain, its log of non-critical errors.
package br.com.jaldazo.sitef.android;

import android.util.Log;

public class CliSiTefI {
    public static void logStackTrace(String message, Throwable t) {
        Log.w("CliSiTefI", message, t);
    }
}
