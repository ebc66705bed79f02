/*
 * Buses sit in a weak map and are made on first request; the activity's application is watched
 * once for destroys, which drop their entries, and a null activity gets EventBus.getDefault().
 */
package me.yokeyword.eventbusactivityscope;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small working replacement of the eventbusactivityscope library for this project:
 * one greenrobot EventBus per activity, dropped when the activity is destroyed.
 */
public class EventBusActivityScope {

    private static final Map<Activity, EventBus> BUSES = new WeakHashMap<>();
    private static Application sWatchedApplication;

    public static synchronized EventBus getDefault(Activity activity) {
        if (activity == null) {
            return EventBus.getDefault();
        }
        EventBus bus = BUSES.get(activity);
        if (bus == null) {
            bus = new EventBus();
            BUSES.put(activity, bus);
            watchDestroy(activity.getApplication());
        }
        return bus;
    }

    private static void watchDestroy(Application application) {
        if (application == null || application == sWatchedApplication) return;
        sWatchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (EventBusActivityScope.class) {
                    BUSES.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
