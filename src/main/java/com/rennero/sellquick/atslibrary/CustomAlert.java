/*
 * Shows a configurable alert dialog with a heading, optional info text, an optional text field and
 * zero, one or two buttons, and reports the user's choice to a CompletionHandler. Builder collects
 * the options, and show() swaps out any fragment tagged "dialog" for a fresh alert made by
 * newInstance. Settings travel in the fragment arguments and are read back in onCreate, so they
 * survive recreation, while the handler lives in an instance field with the static field as
 * fallback. Button clicks dismiss the dialog and then send "cancelClicked", "okClicked" or the
 * typed text; a cancel by back press sends nothing.
 */
package com.rennero.sellquick.atslibrary;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlert extends DialogFragment {

    /**
     * Static and replaced by every newInstance call; an alert that Android recreates answers
     * through it. Each alert's buttons call its own completionHandler.
     */
    public static CompletionHandler<String> handler;
    /**
     * Set directly by newInstance and not kept in the arguments, so after Android recreates the
     * fragment it is null until onCreate copies the static handler.
     */
    private CompletionHandler<String> completionHandler;
    /**
     * Filled from the arguments in onCreate; the view code reads only these copies.
     */
    private String posButtonText, negButtonText, dialogHeading, dialogInfo, editTextHint, editTextData;
    private EditText editText;
    private int numberOfButtons;
    private Boolean withEditText;
    /**
     * When true, cancelling the dialog also finishes the hosting activity.
     */
    private boolean closeApplicationOnBackPressed;
    /**
     * When true, onCreateView makes the dialog non-cancelable, so back presses and outside touches
     * neither close it nor reach onCancel.
     */
    private boolean disableBackButton;

    /**
     * Creates the dialog and stores its settings in the fragment arguments.
     * A null handler is replaced by one that does nothing.
     */
    static CustomAlert newInstance(final CompletionHandler<String> completionHandler, String dialogHeading, String dialogInfo, int numberOfButtons, String posButtonText, String negButtonText, boolean withEditText, String editTexthint, Boolean closeApplicationOnBackPressed, Boolean disableBackButton, String editTextData) {
        CustomAlert customAlert = new CustomAlert();
        // The static field is written first, so an alert recreated later picks up the most
        // recently supplied handler.
        handler = completionHandler == null ? new CompletionHandler<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        } : completionHandler;


        // These keys must match the ones read in onCreate; a mismatch silently yields null
        // strings, false flags or the two-button default.
        Bundle args = new Bundle();
        args.putString("setDialogHeading", dialogHeading);
        args.putString("setDialogInfo", dialogInfo);
        args.putInt("numberOfButtons", numberOfButtons);
        args.putString("posButtonText", posButtonText);
        args.putString("negButtonText", negButtonText);
        args.putBoolean("withEditText", withEditText);
        args.putString("editTextHint", editTexthint);
        // putBoolean unboxes these Boolean parameters, so passing a null Boolean throws
        // NullPointerException here.
        args.putBoolean("closeApplicationOnBackPressed", closeApplicationOnBackPressed);
        args.putBoolean("disableBackButton", disableBackButton);
        args.putString("editTextData", editTextData);

        customAlert.setArguments(args);
        customAlert.completionHandler = handler;

        return customAlert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null only when the fragment was recreated instead of built by newInstance.
        if (completionHandler == null)
            completionHandler = handler;
        dialogHeading = getArguments().getString("setDialogHeading");
        dialogInfo = getArguments().getString("setDialogInfo");
        // The default of 2 applies only when the key is absent; newInstance always stores it, so a
        // Builder whose button count was never set passes 0.
        numberOfButtons = getArguments().getInt("numberOfButtons", 2);
        posButtonText = getArguments().getString("posButtonText");
        negButtonText = getArguments().getString("negButtonText");
        withEditText = getArguments().getBoolean("withEditText");
        editTextHint = getArguments().getString("editTextHint");
        editTextData = getArguments().getString("editTextData");
        closeApplicationOnBackPressed = getArguments().getBoolean("closeApplicationOnBackPressed");
        disableBackButton = getArguments().getBoolean("disableBackButton");
        // The style has to be set before the dialog is created, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (disableBackButton)
            setCancelable(false);
        final View view = inflater.inflate(R.layout.custom_alert, container, false);
        // These locals shadow the heading and info fields, which is why this.dialogInfo is used
        // below to reach the stored text.
        String retrivedDialogHeading = dialogHeading;
        View dialogHeading = view.findViewById(R.id.dialog_heading);
        ((TextView) dialogHeading).setText(retrivedDialogHeading);
        View dialogInfo = view.findViewById(R.id.dialog_info);
        ((TextView) dialogInfo).setText(this.dialogInfo);
        editText = (EditText) view.findViewById(R.id.edit_text_field);
        // Must come after the findViewById above, because initializeEditText works on editText.
        initializeEditText();
        // When the info text is empty, the info view is hidden and the heading gets extra bottom
        // padding.
        if (((TextView) dialogInfo).getText().equals("")) {
            dialogHeading.setPadding(10, 10, 10, 20);
            dialogInfo.setVisibility(View.GONE);
        }
        initializeButtons(view);

        return view;
    }

    /**
     * The button count picks the layout: 0 hides the whole button row, 1 hides only the negative
     * button, and any other value, such as 3 or -1, shows both buttons with the negative text.
     */
    private void initializeButtons(View view) {
        View pbt = view.findViewById(R.id.dialog_ok);
        ((Button) pbt).setText(posButtonText);
        View nbt = view.findViewById(R.id.dialog_cancel);
        if (numberOfButtons == 0) {
            LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.GONE);

        } else if (numberOfButtons == 1) {
            nbt.setVisibility(View.GONE);
        } else {
            ((Button) nbt).setText(negButtonText);
            nbt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The negative button reports the fixed string "cancelClicked" after
                    // dismissing the dialog.
                    completionHandler.onSuccess("cancelClicked");
                }
            });
        }
        // The positive listener is attached even when the count is 0 and the row is hidden.
        pbt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getPositiveButtonListener();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on a back press or an outside touch; the handler gets no call, and when the flag is
        // set the host activity is finished.
        if (closeApplicationOnBackPressed)
            getActivity().finish();
    }

    private void getPositiveButtonListener() {
        // With a text field, empty input leaves the dialog open and calls nothing; any non-empty
        // text, even only spaces, is passed on as the result.
        if (withEditText) {
            if (!TextUtils.isEmpty(editText.getText())) {
                dismiss();
                completionHandler.onSuccess((editText).getText().toString());
            }
        } else {
            dismiss();
            // Without a text field, the result is the fixed string "okClicked".
            completionHandler.onSuccess("okClicked");
        }
    }


    private void initializeEditText() {
        if (withEditText) {
            editText.setVisibility(View.VISIBLE);
            // Full width with weight 1, so the field stretches across its LinearLayout parent.
            LinearLayout.LayoutParams edittext = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            editText.setLayoutParams(edittext);
            editText.setHint(editTextHint);
            // editTextData pre-fills the field; the hint shows only while the field is empty.
            editText.setText(editTextData);
        } else {
            editText.setVisibility(View.GONE);
        }
    }


    /**
     * Collects options for newInstance; any option left unset stays null for strings, 0 for the
     * button count and false for the flags.
     */
    public static class Builder {

        private CompletionHandler<String> handler;
        private String heading, dialogInfo, posButtonText, negButtonText, editTextHint, editTextData;
        private int numberOfButtons;
        private Context mContext;
        private boolean withEditText = false;
        /**
         * Boxed to match newInstance's Boolean parameters; a setter given null makes show() fail
         * when newInstance unboxes it.
         */
        private Boolean closeApplicationOnBackPressed = false, disableBackButton = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCompletionHandler(CompletionHandler<String> completionHandler) {
            this.handler = completionHandler;
            return this;
        }

        public Builder setDialogHeading(String dialogHeading) {
            this.heading = dialogHeading;
            return this;
        }

        public Builder setDialogInfo(String dialogInfo) {
            this.dialogInfo = dialogInfo;
            return this;
        }

        public Builder setPositiveButtonText(String posButton) {
            this.posButtonText = posButton;
            return this;
        }

        public Builder setNegativeButtonText(String negButton) {
            this.negButtonText = negButton;
            return this;
        }

        public Builder setNumberOfButtons(int numberOfButtons) {
            this.numberOfButtons = numberOfButtons;
            return this;
        }

        public Builder setWithEditText(Boolean withEditText) {
            this.withEditText = withEditText;
            return this;
        }

        public Builder setEditTextHint(String editTexthint) {
            this.editTextHint = editTexthint;
            return this;
        }

        public Builder setEditTextData(String editTextData) {
            this.editTextData = editTextData;
            return this;
        }

        public Builder setCloseApplicationOnBackPressed(Boolean closeApplicationOnBackPressed) {
            this.closeApplicationOnBackPressed = closeApplicationOnBackPressed;
            return this;
        }

        public Builder setDisableBackButton(Boolean disableBackButton) {
            this.disableBackButton = disableBackButton;
            return this;
        }

        public CustomAlert show() {
            // The context must be an Activity, otherwise this cast throws ClassCastException.
            Activity activity = (Activity) mContext;
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            // Any fragment already tagged "dialog" is removed in the same transaction, so only the
            // newest alert stays.
            Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");

            if (prev != null) {
                ft.remove(prev);
            }

            // Adding to the back stack lets a back press pop this transaction.
            ft.addToBackStack(null);
            CustomAlert customAlert = newInstance(handler, heading, dialogInfo, numberOfButtons, posButtonText, negButtonText, withEditText, editTextHint, closeApplicationOnBackPressed, disableBackButton, editTextData);

            ft.add(customAlert, "dialog");
            // Commits even after the activity has saved its state; such a commit can be lost if
            // the activity is later restored.
            ft.commitAllowingStateLoss();
            // Returned before the transaction runs, so the dialog's views do not exist yet.
            return customAlert;
        }
    }
}
