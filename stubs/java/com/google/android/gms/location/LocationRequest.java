// Stand-in for Google Play services' LocationRequest (Google Play services is not present on this
// machine): how often updates are wanted and at what priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    final long intervalMillis;
    final int priority;
    final long minUpdateIntervalMillis;

    private LocationRequest(long intervalMillis, int priority, long minUpdateIntervalMillis) {
        this.intervalMillis = intervalMillis;
        this.priority = priority;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    public static final class Builder {
        private final long intervalMillis;
        private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
        private long minUpdateIntervalMillis;

        public Builder(long intervalMillis) {
            // Unlike the Play services builder, which rejects a negative interval with
            // IllegalArgumentException, this builder does no checks.
            this.intervalMillis = intervalMillis;
            minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis, priority, minUpdateIntervalMillis);
        }
    }
}
