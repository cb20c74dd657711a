package com.rennero.sellquick.atslibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress overlay over an Activity. With a timeout it closes itself when the time runs out and
 * shows the timeout message as an alert toast.
 */
public class Spinner {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog hud;
    private boolean cancellable;
    private Runnable timeout;

    public Spinner(Activity activity) {
        this.activity = activity;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * Shows the overlay, or updates the one already showing, and restarts its timeout. The
     * timeout message is shown after the title given in timeoutTitle, when that is not empty.
     */
    public void hudWithTimeOut(String title, String details, int timeoutMs, final String timeoutMessage, final String timeoutTitle) {
        if (hud == null) {
            hud = new ProgressDialog(activity);
        }
        hud.setTitle(title);
        hud.setMessage(details);
        hud.setCancelable(cancellable);
        hud.show();
        handler.removeCallbacks(timeout);
        timeout = new Runnable() {
            @Override
            public void run() {
                dismissHud();
                String message = timeoutTitle == null || timeoutTitle.isEmpty() ? timeoutMessage : timeoutTitle + ": " + timeoutMessage;
                new CustomToast(activity).alertToast(message);
            }
        };
        handler.postDelayed(timeout, timeoutMs);
    }

    public boolean isShowing() {
        return hud != null && hud.isShowing();
    }

    public void dismissHud() {
        handler.removeCallbacks(timeout);
        if (hud != null) {
            hud.dismiss();
        }
    }
}
