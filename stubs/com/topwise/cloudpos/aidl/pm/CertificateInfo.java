// Stand-in for the Topwise signing-certificate record (a device service, not served): plain, the
// getter its callers read.
package com.topwise.cloudpos.aidl.pm;

import java.security.cert.X509Certificate;

public class CertificateInfo {
    private final X509Certificate x509Certificate;

    public CertificateInfo(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }
}
