// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android, not served
// by any registry). AppController only keeps Trackers in a map by type, so only the type is here.
package com.google.android.gms.analytics;

public class Tracker {
}
