/*
 * Shows styled toasts at the top of the screen. Each call inflates a fresh layout, colours its
 * text background and shows it through the single Toast held by the instance. The three public
 * variants differ only in background colour, and the message length picks the duration.
 */
package com.rennero.sellquick.atslibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Each instance has its own context and Toast.
 */
public class CustomToast {
    private TextView toastTextView;
    private View layout;
    private Context mContext;
    private GradientDrawable gradient;

    private Toast toast;

    public CustomToast(Context context) {
        mContext = context;
        toast = new Toast(mContext);
    }

    public void initialiseLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so each call replaces layout and toastTextView with new views.
        layout = inflater.inflate(R.layout.custom_toast, null);
        toastTextView = (TextView) layout.findViewById(R.id.toast_text);
        // 20 is in sp, the unit that setTextSize(float) uses.
        toastTextView.setTextSize(20);
        toastTextView.setPadding(25, 15, 25, 15);
        gradient = new GradientDrawable();
    }


    public void infoToast(String message) {
        initialiseLayout();
        // Each variant must call initialiseLayout first, because gradient and toastTextView are
        // created there.
        gradient.setColor(0xFF03A9F4);
        gradient.setCornerRadius(2);
        toastTextView.setText(message);
        toastTextView.setTextColor(0xffffffff);
        toastTextView.setBackground(gradient);
        showToast(message);
    }

    public void alertToast(String message) {
        initialiseLayout();
        gradient.setColor(0xFFFF5722);
        gradient.setCornerRadius(2);
        toastTextView.setText(message);
        toastTextView.setTextColor(0xffffffff);
        toastTextView.setBackground(gradient);
        showToast(message);
    }

    public void errorToast(String message) {
        initialiseLayout();
        toastTextView.setText(message);
        toastTextView.setTextColor(0xffffffff);
        gradient.setColor(0xFFD32F2F);
        gradient.setCornerRadius(2);
        toastTextView.setBackground(gradient);
        showToast(message);
    }

    private void showToast(String message) {
        toast.setView(layout);
        // Placed at the top of the screen, offset 30 pixels down.
        toast.setGravity(Gravity.TOP, 0, 30);
        // A message of 25 or more characters gets LENGTH_LONG and one of 24 gets LENGTH_SHORT; a
        // null message throws here.
        if (message.length() >= 25) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
