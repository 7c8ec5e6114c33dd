/*
 * Starts Instabug once when the app process is created, with its intro dialog, overflow menu item
 * and tutorial turned off.
 */
package net.ixlalor.feedback;

import android.app.Application;

import com.instabug.library.Instabug;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Instabug.initialize(this)
                .setShowIntroDialog(false)
                .setEnableOverflowMenuItem(false)
                .setShowTutorial(false);
    }
}
