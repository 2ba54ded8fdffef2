/*
 * Mutable set of scan settings with defaults. Scanner.getDecodeParameter copies the scan mode,
 * interval, flash light timeout, single-decode timeout and auto-detect flag into the decoder's
 * DecodeParameter, and Scanner.startCodeScanner sends the flash level straight to the decoder.
 */
package br.com.alvonia.easylayer.codescanner;

public class ScanConfig {
    private String label = "Alvonia";
    private boolean landscapeEnabled = false;
    private boolean beepEnabled = true;
    /**
     * Stored as a long but cast to int when handed to the decoder, so values above
     * Integer.MAX_VALUE wrap.
     */
    private long timeout = 30000;
    private int intervalTime = 1000;
    private int flashLevel = 50;
    private int flashLightTimeout = 15000;
    /**
     * Sent to the decoder as 1 when true and 0 when false.
     */
    private boolean autoDetect = true;
    /**
     * Continuous scanning by default; the Febraban path replaces this with single scan.
     */
    private ScanMode scanMode = ScanMode.MODE_CONTINUE_SCAN_CODE;

    public boolean isAutoDetect() {
        return this.autoDetect;
    }

    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    public int getFlashLightTimeout() {
        return this.flashLightTimeout;
    }

    public void setFlashLightTimeout(int flashLightTimeout) {
        this.flashLightTimeout = flashLightTimeout;
    }

    public ScanMode getScanMode() {
        return this.scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isLandscapeEnabled() {
        return this.landscapeEnabled;
    }

    public boolean isBeepEnabled() {
        return this.beepEnabled;
    }

    public int getIntervalTime() {
        return this.intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getFlashLevel() {
        return this.flashLevel;
    }

    public void setFlashLevel(int flashLevel) {
        this.flashLevel = flashLevel;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the same field as isLandscapeEnabled, as getBeepEnabled does for isBeepEnabled.
     */
    public boolean getLandscapeEnabled() {
        return this.landscapeEnabled;
    }

    public void setLandscapeEnabled(boolean landscapeEnabled) {
        this.landscapeEnabled = landscapeEnabled;
    }

    public boolean getBeepEnabled() {
        return this.beepEnabled;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }
}
