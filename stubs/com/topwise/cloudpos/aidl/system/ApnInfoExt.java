// Stand-in for the Topwise APN record (a device service, not served): plain, the getters its
// callers read, over the APN's columns as Android's telephony provider names them.
package com.topwise.cloudpos.aidl.system;

import android.content.ContentValues;

public class ApnInfoExt {
    private final String key;
    private final ContentValues values;

    public ApnInfoExt(String key, ContentValues values) {
        this.key = key;
        this.values = new ContentValues(values);
    }

    /** A copy of the columns, for an update. */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    private String get(String column, String def) {
        String value = values.getAsString(column);
        return value == null ? def : value;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return get("name", "");
    }

    public String getApn() {
        return get("apn", "");
    }

    public String getMcc() {
        return get("mcc", "");
    }

    public String getMnc() {
        return get("mnc", "");
    }

    public String getUser() {
        return get("user", "");
    }

    public String getPassword() {
        return get("password", "");
    }

    public String getMmsc() {
        return get("mmsc", "");
    }

    public String getAuthtype() {
        return get("authtype", "-1");
    }

    public String getPort() {
        return get("port", "");
    }

    public String getServer() {
        return get("server", "");
    }

    public String getProxy() {
        return get("proxy", "");
    }

    public String getMvno_type() {
        return get("mvno_type", "");
    }

    public String getMvno_match_data() {
        return get("mvno_match_data", "");
    }

    public String getBearer() {
        return get("bearer", "0");
    }

    public String getType() {
        return get("type", "");
    }

    public String getProtocol() {
        return get("protocol", "");
    }

    public String getRoaming_protocol() {
        return get("roaming_protocol", "");
    }

    public String getMmsport() {
        return get("mmsport", "");
    }

    public String getMmsproxy() {
        return get("mmsproxy", "");
    }
}
