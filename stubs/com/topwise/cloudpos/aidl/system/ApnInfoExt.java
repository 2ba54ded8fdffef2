// Stand-in for the Topwise APN record (a device service, not served): plain, the getters its
// callers read.
package com.topwise.cloudpos.aidl.system;

public class ApnInfoExt {
    private String key;
    private String name;
    private String apn;
    private String mcc;
    private String mnc;
    private String user;
    private String password;
    private String mmsc;
    private String authtype;
    private String port;
    private String server;
    private String proxy;
    private String mvno_type;
    private String mvno_match_data;
    private String bearer;
    private String type;
    private String protocol;
    private String roaming_protocol;
    private String mmsport;
    private String mmsproxy;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getApn() {
        return apn;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getAuthtype() {
        return authtype;
    }

    public String getPort() {
        return port;
    }

    public String getServer() {
        return server;
    }

    public String getProxy() {
        return proxy;
    }

    public String getMvno_type() {
        return mvno_type;
    }

    public String getMvno_match_data() {
        return mvno_match_data;
    }

    public String getBearer() {
        return bearer;
    }

    public String getType() {
        return type;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRoaming_protocol() {
        return roaming_protocol;
    }

    public String getMmsport() {
        return mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }
}
