package org.evtato.mybch;

import android.app.Application;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The branded app: initializes the MyChart library for this application.
 */
public class MyBCHApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MyChartManager.initialize(this);
        } catch (Exception alreadyInitialized) {
            // the library lives once per process: a later Application of the same process (as under test) joins it
            try {
                MyChartManager.getMyChartManager().init(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
