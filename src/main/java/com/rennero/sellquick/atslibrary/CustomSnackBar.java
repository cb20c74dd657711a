/*
 * Shows a long-duration Snackbar on the given view with a "Dismiss" action; only a click on that
 * action calls the callback with true, while timeouts or swipes call nothing.
 */
package com.rennero.sellquick.atslibrary;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class CustomSnackBar extends Activity {

    public void makeSnackBar(View layout, String text, final CompletionHandler<Boolean> callback) {
        Snackbar snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSuccess(Boolean.TRUE);
            }
        });
        snackbar.show();
    }
}
