/*
 * Keeps shared flags and message strings behind static getters, plus a debug log wrapper.
 */
package br.com.alvonia.libdal.util;

import android.os.Build;
import android.util.Log;

public class BaseUtil {
    private static boolean isNeedPermission = true;
    private static String remoteExceptionMessage = "no permission call this method";
    private static String thresholdException = "Please set a threshold between 128 and 254 ";
    private static boolean isPrintLog = true;

    /**
     * Logging is skipped on builds whose type is "user".
     */
    public static void log(final String pTag, final String pMessage) {
        if (!Build.TYPE.equals("user")) {
            Log.d(pTag, pMessage);
        }
    }

    public static boolean isNeedPermission() {
        return isNeedPermission;
    }

    public static String getRemoteExceptionMessage() {
        return remoteExceptionMessage;
    }

    /**
     * Returns the threshold range message (128 to 254).
     */
    public static String getThresholdExceptionMessage() {
        return thresholdException;
    }
}
