// Stand-in for the Topwise magnetic-stripe track record (a device service, not served): plain, the
// setters and getters its callers use. A track the card lacks reads "".
package com.topwise.cloudpos.aidl.magcard;

public class TrackData {
    private String firstTrackData = "";
    private String secondTrackData = "";
    private String thirdTrackData = "";
    private String formatTrackData;
    private String cardno;
    private String expiryDate;
    private String serviceCode;

    public String getFirstTrackData() {
        return firstTrackData;
    }

    public void setFirstTrackData(String firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public void setSecondTrackData(String secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public String getThirdTrackData() {
        return thirdTrackData;
    }

    public void setThirdTrackData(String thirdTrackData) {
        this.thirdTrackData = thirdTrackData;
    }

    public void setFormatTrackData(String formatTrackData) {
        this.formatTrackData = formatTrackData;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getCardno() {
        return cardno;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
