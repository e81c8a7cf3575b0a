package com.telveno.video.utlities;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.R;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application{

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public GoogleAnalyticsApp() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker per name; later calls
     * return the cached one.
     */
    synchronized public Tracker getTracker(TrackerName trackerId){
        if(!mTrackers.containsKey(trackerId)){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;

            // Only APP_TRACKER uses the property id; every other name not GLOBAL_TRACKER gets the
            // ecommerce configuration.
            if(trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker(PROPERTY_ID);
            else if(trackerId == TrackerName.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.global_tracker);
            else
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);


            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
