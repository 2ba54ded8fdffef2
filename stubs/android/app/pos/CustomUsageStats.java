// Stand-in for the Topwise system image's usage-stats record (android.app.pos, not in the SDK):
// plain; its callers only hand it on to the device.
package android.app.pos;

public class CustomUsageStats {
}
