// Stand-in for the Topwise system image's usage-stats record (android.app.pos, not in the SDK):
// plain, one app's usage over an interval, which libdal hands on to the device to write.
package android.app.pos;

public class CustomUsageStats {
    public final String packageName;
    public final long beginTimeStamp;
    public final long endTimeStamp;
    public final long lastTimeUsed;
    public final long totalTimeInForeground;
    public final int launchCount;

    public CustomUsageStats(String packageName, long beginTimeStamp, long endTimeStamp, long lastTimeUsed,
            long totalTimeInForeground, int launchCount) {
        this.packageName = packageName;
        this.beginTimeStamp = beginTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.lastTimeUsed = lastTimeUsed;
        this.totalTimeInForeground = totalTimeInForeground;
        this.launchCount = launchCount;
    }
}
