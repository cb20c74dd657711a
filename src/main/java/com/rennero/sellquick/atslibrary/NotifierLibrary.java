/*
 * Gives out one CustomToast and one CustomSnackBar per instance, each made on first request and
 * reused afterwards; the toast uses the context passed to the constructor.
 */
package com.rennero.sellquick.atslibrary;

import android.content.Context;

public class NotifierLibrary {

    private Context mContext;
    private CustomToast toast;
    private CustomSnackBar snackbar;

    public NotifierLibrary(Context context){
        mContext = context;
    }

    /**
     * One CustomToast per library, created on first use.
     */
    public CustomToast customToast(){
        if(toast == null){
            toast = new CustomToast(mContext);
        }
        return toast;
    }

    public CustomSnackBar customSnackBar(){
        if(snackbar == null){
            // The snackbar helper is created with new, not started as an activity.
            snackbar = new CustomSnackBar();
        }
        return snackbar;
    }
}
