// Stand-in for the Topwise per-app battery usage record (a device service, not served): plain; its
// callers only hand it on.
package com.topwise.cloudpos.aidl.system;

public class AppUsageBattery {
}
