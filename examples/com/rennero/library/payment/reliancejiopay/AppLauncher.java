/*
 * Runs the app's own launch path in a Robolectric test and prints what the first screen shows. The
 * server URL is written into the private preferences named after the app name before anything
 * starts. Then the activity named by the package's launch intent is built. Every service start it
 * queued is run, and the view tree is walked depth-first, printing fields and buttons.
 */
package com.rennero.library.payment.reliancejiopay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import impl.PaymentServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric: the payment server stand-in started and its
 * URL in the app's settings, the launcher activity of the manifest opened, and the services it
 * starts run. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is already stored when the activity is built
        // and set up below.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("serverUrl", PaymentServerProcess.url()).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its layout is inflated before it is read.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // getNextStartedService removes and returns the oldest recorded startService intent, or
        // null when none is left. Services started while this loop runs are therefore picked up
        // too.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Each intent is run through RalnoRoService, whatever component it names, with flags 0
            // and start ID 1.
            Robolectric.buildService(RalnoRoService.class, service).create().startCommand(0, 1);
        }
        System.out.println("Screen: " + launcher.getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * TextInputLayout is a ViewGroup, so it is tested before the ViewGroup branch; otherwise its
     * wrapped EditText would be printed again without the layout's hint. Views of other kinds
     * print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextInputLayout) {
            // The layout shows the hint of the field it wraps.
            System.out.println("  field \"" + ((TextInputLayout) view).getHint() + "\": "
                    + ((TextInputLayout) view).getEditText().getText());
        } else if (view instanceof EditText) {
            System.out.println("  field \"" + ((EditText) view).getHint() + "\": " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  button [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
