/*
 * Snapshots one app's usage figures into plain public fields, read once when the object is built,
 * so later changes in the system's UsageStats are not reflected here.
 */
package br.com.alvonia.libdal.interfaces;

import android.app.usage.UsageStats;

/**
 * One app's usage over the queried interval, copied from the system's UsageStats.
 */
public class APP_USAGE_STATUS {
    public String mPackageName;
    public long mBeginTimeStamp;
    public long mEndTimeStamp;
    public long mLastTimeUsed;
    /**
     * Foreground time summed over the window between the two timestamps, in milliseconds.
     */
    public long mTotalTimeInForeground;
    public int mLaunchCount;

    public APP_USAGE_STATUS(UsageStats usageStats) {
        mPackageName = usageStats.getPackageName();
        mBeginTimeStamp = usageStats.getFirstTimeStamp();
        mEndTimeStamp = usageStats.getLastTimeStamp();
        mLastTimeUsed = usageStats.getLastTimeUsed();
        mTotalTimeInForeground = usageStats.getTotalTimeInForeground();
        mLaunchCount = usageStats.getAppLaunchCount();
    }
}
