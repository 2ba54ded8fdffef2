// Stand-in for the Topwise asymmetric key record (a device service, not served): plain; its callers
// only hand it on.
package com.topwise.cloudpos.aidl.keymanager;

public class AsymmetricKey {
}
