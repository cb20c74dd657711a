/*
 * Collects what the reader SDK passes to a host app's callbacks into lists that tests assert on,
 * and drives Robolectric's main looper so callbacks the SDK posts there get delivered. The two
 * handlers append to shared lists in arrival order. waitFor polls for an asynchronous result.
 * last() reads the newest response once pending work has run.
 */
package com.valnetia.roamreaderunifiedapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the reader SDK hands a host app's callbacks, kept for the reader tests.
 */
abstract class ReaderTestBase {

    /**
     * Each Map passed to onResponse, oldest first; last() reads the tail and tests index it
     * directly to pick one answer.
     */
    final List<Map> responses = new ArrayList<>();
    final List<ProgressMessage> progress = new ArrayList<>();
    /**
     * Status events as plain strings ("connected", "disconnected", "error " plus the message), so
     * tests can check them with contains.
     */
    final List<String> status = new ArrayList<>();
    final DeviceResponseHandler handler = new DeviceResponseHandler() {
        @Override
        public void onResponse(Map data) {
            responses.add(data);
        }

        @Override
        public void onProgress(ProgressMessage message, String details) {
            progress.add(message);
        }
    };
    final DeviceStatusHandler statusHandler = new DeviceStatusHandler() {
        @Override
        public void onConnected() {
            status.add("connected");
        }

        @Override
        public void onDisconnected() {
            status.add("disconnected");
        }

        @Override
        public void onError(String message) {
            status.add("error " + message);
        }
    };

    /**
     * Polls for at most ten seconds from entry, idling the main looper before each 10 ms sleep so
     * posted callbacks run between checks; the test fails with "timed out" if the condition is
     * still false afterwards.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more here, so a condition that turned true during the last
        // sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Idles first so responses posted to the main looper are counted; with no response yet, size()
     * - 1 is -1 and get throws IndexOutOfBoundsException.
     */
    Map last() {
        shadowOf(Looper.getMainLooper()).idle();
        return responses.get(responses.size() - 1);
    }
}
