package com.rennenia.applib.activity;

/**
 * An activity that reports to its own analytics property
 */
public interface TrackingActivity {
    String getTrackingId();
}
