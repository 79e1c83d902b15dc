// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), which needs Play services on
// the device: the request's intervals and priority, with the fluent setters mapbox-android-core calls. In Java so that
// Kotlin callers use them as properties too.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private long maxWaitTime;
    private int priority = PRIORITY_HIGH_ACCURACY;
    private float smallestDisplacement;

    public long getInterval() { return interval; }
    public LocationRequest setInterval(long millis) { interval = millis; return this; }

    public long getFastestInterval() { return fastestInterval; }
    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }

    public long getMaxWaitTime() { return maxWaitTime; }
    public LocationRequest setMaxWaitTime(long millis) { maxWaitTime = millis; return this; }

    public int getPriority() { return priority; }
    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }

    public float getSmallestDisplacement() { return smallestDisplacement; }
    public LocationRequest setSmallestDisplacement(float meters) { smallestDisplacement = meters; return this; }
}
