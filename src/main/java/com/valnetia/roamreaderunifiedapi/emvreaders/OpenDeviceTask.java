/*
 * Opens the Landi device off the UI thread and reports the outcome. doInBackground returns the
 * integer code from reader.openDevice, and onPostExecute turns it into an OpenDeviceResult, stores
 * it in reader.deviceStatus and posts opened or error to the reader's current device status
 * handler.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.os.AsyncTask;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

final class OpenDeviceTask extends AsyncTask<Void, Void, Integer> {

    private LandiReader reader = null;

    OpenDeviceTask(LandiReader bbposLceReader) {
        this.reader = bbposLceReader;
    }

    @Override
    protected final Integer doInBackground(Void[] params) {
        // Runs on a background thread, so the opening call does not block the UI.
        return reader.openDevice();
    }

    @Override
    protected final void onPostExecute(Integer integer) {

        String errorMessage = null;
        boolean isReaderOpened = false;

        // Convert response to OpenDeviceResult enum value
        reader.deviceStatus = OpenDeviceResult.fromCode(integer);

        // Log response
        LogUtils.write("LandiReader", "OpenDeviceTask:onPostExecute::deviceStatus::" + reader.deviceStatus.toString());

        // A status not listed leaves isReaderOpened false and errorMessage null, so the handler
        // sees a failure with no message.
        switch (reader.deviceStatus) {
            case OPEN_DEVICE_SUCCESS:
                // No Error
                isReaderOpened = true;
                break;

            // Error
            case OPEN_DEVICE_AUDIO_RECORDFAILED:
            case OPEN_DEVICE_FAILED_2:
            case OPEN_DEVICE_FAILED_3:
            case OPEN_DEVICE_FAILED:
            case OPEN_DEVICE_AUDIO_TRACK_FAILED:
            case OPEN_DEVICE_SHAKE_FAILED:
                errorMessage = "Landi OpenDevice Error::" + reader.deviceStatus.toString();
                break;
        }

        // Post response on UI thread
        reader.postDeviceStatusOnUiThread(reader.currentDeviceStatusHandler, isReaderOpened, errorMessage);
    }
}
