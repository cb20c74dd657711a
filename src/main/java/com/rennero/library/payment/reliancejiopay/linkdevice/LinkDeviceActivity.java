/*
 * Collects merchant ID, terminal ID, activation token and, for device updates, a device ID, then
 * stores them in shared preferences and runs a chain of requests to a started and bound payment
 * service over Messenger. onCreate starts and binds the service and reads the request type from
 * the launching intent, which decides whether the device ID field is hidden or required.
 * configureMerchant validates and saves the input, then sends the merchant profile request. Each
 * reply arrives in ActivityHandler, which reads the static nextAction to choose the following
 * step: merchant validation, then device mapping and attachment for device updates only, then
 * finishing. requestType and nextAction are static so the static handler can read and advance
 * them.
 */
package com.rennero.library.payment.reliancejiopay.linkdevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rennero.library.payment.reliancejiopay.Constants;
import com.rennero.library.payment.reliancejiopay.PaymentConstants;
import com.rennero.library.payment.reliancejiopay.RalnoRoService;
import com.rennero.library.payment.reliancejiopay.MainActivity;
import com.rennero.library.payment.reliancejiopay.R;
import com.rennero.sellquick.atslibrary.CustomToast;
import com.rennero.sellquick.atslibrary.Spinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkDeviceActivity extends AppCompatActivity {

    /**
     * Timeout in milliseconds for each spinner step: 120_000 ms gives every service request two
     * minutes before the timeout message appears.
     */
    private static final int REQUEST_TIME_OUT = 120_000;
    private static final String PLEASE_WAIT = "Please wait";
    /**
     * Holds the most recently created instance; onDestroy clears it only while it still points at
     * that instance, so destroying an older instance does not null a newer one.
     */
    public static LinkDeviceActivity connectorInstance;

    /**
     * "" means no request type was given; saveMerchantDetails can promote it to a device update.
     */
    static String requestType = "";
    /**
     * Names the step whose success reply is awaited; ActivityHandler uses it to choose the next
     * request and then advances it.
     */
    static String nextAction;
    /**
     * Maps each input to the layout that shows its error text; lookups rely on
     * initializeTextFields having filled it.
     */
    private Map<EditText, TextInputLayout> inputMap = new HashMap<>();
    private EditText activationToken;
    private EditText merchantId;
    private EditText terminalId;
    private EditText deviceId;
    private CustomToast toast;
    /**
     * Sent as replyTo on every outgoing message, so the service's replies reach ActivityHandler.
     */
    private Messenger activityHandler = new Messenger(new ActivityHandler(this));

    private Messenger mBoundServiceMessenger;
    private boolean mServiceConnected = false;
    private Spinner spinner;

    /**
     * Keeps the service messenger and the connected flag in step; while the flag is false,
     * makeTransaction sends nothing.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBoundServiceMessenger = null;
            mServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBoundServiceMessenger = new Messenger(service);
            mServiceConnected = true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop_service:
                stopPaymentService();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void stopPaymentService() {
        Intent intent = new Intent(this, RalnoRoService.class);
        stopService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_device);

        // The request type must be read before the fields are set up, because the device ID field
        // is hidden and given its watcher and hint tag according to it. Without a "requestType"
        // extra the request is unspecified ("").
        startPayService();
        identifyRequestType();
        initializeTextFields();
        // Keys that were never saved give "", so the fields start blank on a first run.
        fillFieldsWithPreviousValues();
        setDeviceIdListener();
        attachService();
        connectorInstance = this;
    }

    private void initializeTextFields() {
        activationToken = (EditText) findViewById(R.id.activation_token);
        merchantId = (EditText) findViewById(R.id.merchant_id);
        terminalId = (EditText) findViewById(R.id.terminal_id);
        deviceId = (EditText) findViewById(R.id.device_id);

        TextInputLayout merchantIdLayout = (TextInputLayout) findViewById(R.id.merchant_id_layout);
        TextInputLayout terminalIdLayout = (TextInputLayout) findViewById(R.id.terminal_id_layout);
        TextInputLayout activationTokenLayout = (TextInputLayout) findViewById(R.id.activation_token_layout);
        TextInputLayout deviceIdLayout = (TextInputLayout) findViewById(R.id.device_id_layout);

        inputMap.put(merchantId, merchantIdLayout);
        inputMap.put(terminalId, terminalIdLayout);
        inputMap.put(activationToken, activationTokenLayout);
        inputMap.put(deviceId, deviceIdLayout);

        prepareField(activationToken, getString(R.string.activation_token_hint));
        prepareField(merchantId, getString(R.string.merchant_id_hint));
        prepareField(terminalId, getString(R.string.terminal_id_hint));

        // In a wallet update the device ID is hidden but still filled from preferences; it is not
        // required, because only a device update adds it to the required list.
        if (Constants.WALLET_UPDATE.equals(requestType)) {
            deviceIdLayout.setVisibility(View.INVISIBLE);
            deviceId.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The tag holds the hint text, which updateErrorField uses to build "<hint> cannot be empty".
     */
    private void prepareField(EditText field, String tag) {
        TextWatcher errorMessageWatcher = getTextWatcher();
        field.setTag(tag);
        field.addTextChangedListener(errorMessageWatcher);
    }

    private void fillFieldsWithPreviousValues() {
        SharedPreferences sharedPrefs = getSharedPrefs();
        updateTextFieldWithPreferenceValue(merchantId, sharedPrefs, "mid");
        updateTextFieldWithPreferenceValue(terminalId, sharedPrefs, "tid");
        updateTextFieldWithPreferenceValue(activationToken, sharedPrefs, "token");
        updateTextFieldWithPreferenceValue(deviceId, sharedPrefs, "deviceId");
    }

    private void updateTextFieldWithPreferenceValue(EditText textField, SharedPreferences sharedPrefs, String preferenceKey) {
        textField.setText(sharedPrefs.getString(preferenceKey, ""));
    }

    private void identifyRequestType() {
        Bundle extras = getIntent().getExtras();
        // Reset on every create because the static value would otherwise carry over from an
        // earlier launch.
        requestType = "";
        if (extras != null && extras.containsKey(Constants.KEYS.REQUEST_TYPE)) {
            requestType = extras.getString(Constants.KEYS.REQUEST_TYPE);
        }
    }

    /**
     * Only a device update gives the device ID a tag and a watcher; in other modes its errors are
     * never set, so it needs neither.
     */
    private void setDeviceIdListener() {
        if (isDeviceUpdateRequest()) {
            prepareField(deviceId, getString(R.string.device_id_hint));
        }
    }

    @NonNull
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any edit to a watched field rechecks all four fields, and errors are cleared only
            // where text is now present, so an empty field keeps its message until it is filled.
            @Override
            public void afterTextChanged(Editable s) {
                clearErrorFor(merchantId);
                clearErrorFor(terminalId);
                clearErrorFor(activationToken);
                clearErrorFor(deviceId);
            }

            private void clearErrorFor(EditText requiredField) {
                if (!TextUtils.isEmpty(requiredField.getText())) {
                    inputMap.get(requiredField).setError(null);
                }
            }
        };
    }

    /**
     * Called from the layout with the clicked view; a token update clears only the token and keeps
     * the stored merchant, terminal and device values on screen.
     */
    public void clearMerchantDetails(View view) {
        if (!Constants.TOKEN_UPDATE.equals(requestType)) {
            merchantId.setText("");
            terminalId.setText("");
            deviceId.setText("");
        }
        activationToken.setText("");
    }

    /**
     * Called from the layout; when input is missing, nothing is saved or sent and only the error
     * texts are shown.
     */
    public void configureMerchant(View view) {
        if (hasRequiredDetails()) {
            saveMerchantDetails();
        } else {
            indicateMandatoryFields();
        }
    }

    /**
     * The device ID counts only in a device update; for example, a wallet update with an empty
     * device ID still passes.
     */
    private boolean hasRequiredDetails() {
        List<EditText> requiredFields = new ArrayList<>();
        requiredFields.add(merchantId);
        requiredFields.add(terminalId);
        requiredFields.add(activationToken);
        if (isDeviceUpdateRequest()) {
            requiredFields.add(deviceId);
        }
        return hasNoEmptyTextFields(requiredFields);
    }

    /**
     * Stops at the first empty field, and returns true for an empty list.
     */
    private boolean hasNoEmptyTextFields(List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A private preferences file named after the app name string; it is read by
     * fillFieldsWithPreviousValues and by the token refresh in setupDevice and attachDevice.
     */
    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private void saveMerchantDetails() {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        // A token update writes only the token; other modes write all four values, including an
        // empty device ID.
        if (isTokenUpdateRequest()) {
            editor.putString("token", getTextFrom(activationToken)).apply();
        } else {
            editor.putString("token", getTextFrom(activationToken));
            editor.putString("mid", getTextFrom(merchantId));
            editor.putString("tid", getTextFrom(terminalId));
            editor.putString("deviceId", getTextFrom(deviceId));
        }

        editor.apply();

        // With no request type, a non-empty device ID turns the run into a device update. For
        // example, a launch without the extra and a device ID of "X" becomes DEVICE_UPDATE, so the
        // handler goes on to map and attach the device after merchant validation.
        if (requestType.equals("") && !TextUtils.isEmpty(getTextFrom(deviceId))) {
            requestType = Constants.DEVICE_UPDATE;
        }

        fetchMerchantDetailsFromServer();
    }

    private void fetchMerchantDetailsFromServer() {
        // Set before the request is sent, so the reply is read as the merchant step; a new
        // cancellable spinner is created on each attempt.
        nextAction = Constants.MERCHANT_UPDATE;
        spinner = new Spinner(this);
        spinner.setCancellable(true);
        showTimeoutSpinner("Validating Merchant information");
        updateMerchantDetails();
    }

    private void showTimeoutSpinner(String details) {
        spinner.hudWithTimeOut(PLEASE_WAIT, details, REQUEST_TIME_OUT, getString(R.string.timeout_message), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectorInstance == this) {
            connectorInstance = null;
        }
    }

    /**
     * Static so ActivityHandler can call it without an activity reference.
     */
    static boolean isTokenUpdateRequest() {
        return Constants.TOKEN_UPDATE.equals(requestType);
    }

    static boolean isDeviceUpdateRequest() {
        return Constants.DEVICE_UPDATE.equals(requestType);
    }

    @NonNull
    private String getTextFrom(EditText editText) {
        return editText.getText().toString();
    }

    private void indicateMandatoryFields() {
        if (isDeviceUpdateRequest()) {
            updateErrorFields(merchantId, terminalId, activationToken, deviceId);
        } else {
            updateErrorFields(merchantId, terminalId, activationToken);
        }
    }

    private void updateErrorFields(EditText... fields) {
        for (EditText field : fields) {
            updateErrorField(field);
        }
    }

    private void updateErrorField(EditText requiredField) {
        TextInputLayout inputLayout = inputMap.get(requiredField);
        if (TextUtils.isEmpty(requiredField.getText())) {
            inputLayout.setError(requiredField.getTag() + " cannot be empty");
        }
    }

    public void startPayService() {
        Intent intent = new Intent(this, RalnoRoService.class);
        startService(intent);
    }

    /**
     * The message's what becomes the command code, and replyTo carries this activity's messenger.
     * Binding completes asynchronously, so before onServiceConnected nothing is sent and no reply
     * will come. A RemoteException is only printed.
     */
    private void makeTransaction(int commandType) {
        if (mServiceConnected) {
            try {

                Message msg = Message.obtain(null, 101, 0, 0);
                msg.what = commandType;
                msg.replyTo = activityHandler;
                mBoundServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then supplies
     * the messenger that makeTransaction needs.
     */
    public void attachService() {
        Intent intent = new Intent(this, RalnoRoService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding happens only if a connection was actually made; onRestart binds again.
        if (mServiceConnected) {
            unbindService(mServiceConnection);
            mServiceConnected = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        attachService();
    }

    /**
     * Reloads the saved token into its field before sending the map-device command, and updates
     * the spinner text only while the spinner is showing.
     */
    public void setupDevice() {
        updateTextFieldWithPreferenceValue(activationToken, getSharedPrefs(), "token");
        updateSpinnerMessage("Validating device mapping");
        makeTransaction(Constants.RequestCodes.MAP_DEVICE);
    }

    /**
     * Calls hudWithTimeOut again with the new details, which restarts the timed display; the
     * isShowing check keeps a dismissed spinner from reopening.
     */
    private void updateSpinnerMessage(String details) {
        if (spinner.isShowing()) {
            showTimeoutSpinner(details);
        }
    }

    public void updateMerchantDetails() {
        makeTransaction(Constants.RequestCodes.MERCHANT_PROFILE);
    }

    public void attachDevice() {
        updateTextFieldWithPreferenceValue(activationToken, getSharedPrefs(), "token");
        updateSpinnerMessage("Connecting to device");
        makeTransaction(Constants.RequestCodes.ATTACH_DEVICE);
    }

    private void closeSpinner() {
        if (spinner.isShowing()) {
            spinner.dismissHud();
        }
    }

    /**
     * Shows the success message, closes the spinner and ends the activity; this is the final step
     * of each successful chain.
     */
    private void completeActivity() {
        showMessage("Payment Configured Successfully");
        closeSpinner();
        finish();
    }

    /**
     * Null messages, such as a failure reply without a response message, are skipped.
     */
    private void showMessage(String message) {
        if (message != null) {
            getNullSafeToaster().alertToast(message);
        }
    }

    /**
     * Created once from the application context and reused for later messages.
     */
    private CustomToast getNullSafeToaster() {
        if (toast == null) {
            toast = new CustomToast(getApplicationContext());
        }
        return toast;
    }

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<LinkDeviceActivity> activity;

        public ActivityHandler(LinkDeviceActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only replies with what 101 are handled. If the bundle's status is true, the chain
            // advances. If it is false, the response message is shown, the spinner closes and
            // nextAction stays at the failed step until configureMerchant resets it.
            switch (msg.what) {
                case 101:
                    final Bundle data = msg.getData();
                    boolean status = data.getBoolean(PaymentConstants.ResponseKeys.STATUS);
                    if (status) {
                        initiateNextAction();
                    } else {
                        activity.get().showMessage(data.getString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE));
                        activity.get().closeSpinner();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * For a device update, merchant success sets ADD_DEVICE and sends MAP_DEVICE, that success
         * sets CONNECT_TO_DEVICE and sends ATTACH_DEVICE, and that success completes. In other
         * modes, merchant success sets "" and completes; a later reply then reaches the default
         * branch and does nothing.
         */
        private void initiateNextAction() {
            switch (nextAction) {
                case Constants.MERCHANT_UPDATE:
                    if (isDeviceUpdateRequest()) {
                        nextAction = Constants.ADD_DEVICE;
                        activity.get().setupDevice();
                    } else {
                        nextAction = "";
                        activity.get().completeActivity();
                    }
                    break;
                case Constants.ADD_DEVICE:
                    nextAction = Constants.CONNECT_TO_DEVICE;
                    activity.get().attachDevice();
                    break;
                case Constants.CONNECT_TO_DEVICE:
                    activity.get().completeActivity();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from the layout; it opens MainActivity on top of this screen without stopping or
     * unbinding the service.
     */
    public void showTestActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
