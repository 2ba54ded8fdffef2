/*
 * Keeps, for each pinpad device id, the last version string passed to setCurrentBcVersion. Pairs
 * live in a map shared by every instance, and the latest pair is also written to a private
 * SharedPreferences file so it survives a restart. loadLastBcVersion puts the stored pair back
 * into the map, and saveLastBcVersion writes to disk only when the pair changes. Subclasses supply
 * the device id, and a null id means nothing is read or stored.
 */
package br.com.jaldazo.sitef.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses needs to implement {@link #getCurrentDeviceUniqueId()}.
 */
public abstract class PinPadDriverExternal implements IPinPadDriver {

    static final String sharedPreferencesName = "br.com.jaldazo.sitef.android.ppdriverext";
    /**
     * These two mirror the single pair held on disk, so saving the same pair again skips the
     * write.
     */
    static String lastDeviceId;
    static String lastBcVersion;
    /**
     * Holds every pair set in this process, while disk keeps only the latest one.
     */
    private static final Map<String, String> bcVersionCache = new HashMap<>();
    protected final PinPadCtrl pinpad;
    protected Context context;

    /**
     * Until this runs, getCurrentBcVersion returns null after a restart for any device not yet set
     * in this process.
     */
    static void loadLastBcVersion(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            lastDeviceId = prefs.getString("deviceId", null);
            lastBcVersion = prefs.getString("bcVersion", null);
            // A pair with either key missing is not loaded.
            if(lastDeviceId != null && lastBcVersion != null) {
                bcVersionCache.put(lastDeviceId, lastBcVersion);
            }
        } catch (Throwable t) {
            // Ignorar erros, nao é critico!
            CliSiTefI.logStackTrace("Erro nao critico.", t);
        }
    }

    static void saveLastBcVersion(Context context, String deviceId, String bcVersion) {
        try {
            // A null bcVersion throws here and the catch swallows it, so nothing is written.
            if(!deviceId.equals(lastDeviceId) || !bcVersion.equals(lastBcVersion)) {
                lastDeviceId = deviceId;
                lastBcVersion = bcVersion;
                SharedPreferences prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("deviceId", lastDeviceId);
                editor.putString("bcVersion", lastBcVersion);
                // apply() commits to memory at once and writes to disk in the background.
                editor.apply();
            }
        } catch (Throwable t) {
            // Ignorar erros, nao é critico!
            CliSiTefI.logStackTrace("Erro nao critico.", t);
        }
    }

    PinPadDriverExternal(Context context, PinPadCtrl pinpad) {
        this.pinpad = pinpad;
        this.context = context;
    }

    /**
     * Retorna o ID único do dispositivo (sem caracteres proibidos).
     *
     * @return ID único do dispositivo.
     */
    protected abstract String getCurrentDeviceUniqueId();

    @Override
    public PinPadDriverFeatures getFeatures() {
        return new PinPadDriverFeatures(
                AbecsSupportLevel.ABECS_SUPPORT_2_ENCRYPTED,
                false);
    }

    @Override
    public String getCurrentBcVersion() {
        String deviceId = getCurrentDeviceUniqueId();
        return deviceId != null ? bcVersionCache.get(deviceId) : null;
    }

    @Override
    public void setCurrentBcVersion(String bcVersion) {
        String deviceId = getCurrentDeviceUniqueId();
        if(deviceId != null) {
            // Disk is updated before the map; both are keyed by the same id.
            saveLastBcVersion(context, deviceId, bcVersion);
            bcVersionCache.put(deviceId, bcVersion);
        }
    }
}
