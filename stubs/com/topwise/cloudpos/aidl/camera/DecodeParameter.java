// Stand-in for the Topwise camera decoder's parameters (a device service, not served): plain,
// the setters its callers chain and the getters the stand-in camera reads.
package com.topwise.cloudpos.aidl.camera;

import java.util.List;

public class DecodeParameter {
    private DecodeMode decodeMode = DecodeMode.MODE_DEFAULT;
    private int decodeIntervalTime;
    private int flashLightTimeout;
    private int decodeSingleTimeout;
    private List<String> supportCodeTypeList;
    private List<String> noSupportCodeTypeList;
    private int autoDetect;

    public DecodeParameter setDecodeMode(DecodeMode decodeMode) {
        this.decodeMode = decodeMode;
        return this;
    }

    public DecodeParameter setDecodeIntervalTime(int decodeIntervalTime) {
        this.decodeIntervalTime = decodeIntervalTime;
        return this;
    }

    public DecodeParameter setFlashLightTimeout(int flashLightTimeout) {
        this.flashLightTimeout = flashLightTimeout;
        return this;
    }

    public DecodeParameter setDecodeSingleTimeout(int decodeSingleTimeout) {
        this.decodeSingleTimeout = decodeSingleTimeout;
        return this;
    }

    public DecodeParameter setSupportCodeTypeList(List<String> supportCodeTypeList) {
        this.supportCodeTypeList = supportCodeTypeList;
        return this;
    }

    public DecodeParameter setNoSupportCodeTypeList(List<String> noSupportCodeTypeList) {
        this.noSupportCodeTypeList = noSupportCodeTypeList;
        return this;
    }

    public DecodeParameter setAutoDetect(int autoDetect) {
        this.autoDetect = autoDetect;
        return this;
    }

    public DecodeMode getDecodeMode() {
        return decodeMode;
    }

    public int getDecodeIntervalTime() {
        return decodeIntervalTime;
    }

    public int getDecodeSingleTimeout() {
        return decodeSingleTimeout;
    }

    public List<String> getSupportCodeTypeList() {
        return supportCodeTypeList;
    }
}
