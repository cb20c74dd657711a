/*
 * Drives NotifierLibrary's toast and snack bar, CustomAlert and Spinner inside a Robolectric
 * activity the way a screen would, then reads back the views they inflate. Every callback goes
 * into one shared results list through recorder(), so a test can assert the exact order of
 * successes and failures. Dialog and timer work is posted to the main looper, so tests idle that
 * looper before they inspect views, or advance it to move time forward.
 */
package com.rennero.sellquick.atslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifierLibraryTest {

    private Activity activity;
    /**
     * Shared by every handler that recorder() builds. JUnit 4 creates a new test instance for each
     * test, so each test starts with this list empty.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Builds a handler that appends either the success value or the throwable to results. One
     * ordered list can then be compared in full, and a failure shows up as a Throwable entry
     * instead of an error thrown from the test.
     */
    private <T> CompletionHandler<T> recorder() {
        return new CompletionHandler<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                results.add(throwable);
            }
        };
    }

    @Before
    public void setUp() {
        // Takes the activity through create, start and resume so dialogs and toasts have a live
        // window. AppTheme is then set on it, so views the library inflates from this context get
        // the app's theme.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * Reads the text view inside the custom view of the most recent toast. A toast must already
     * have been shown in the current test.
     */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void toastShowsItsTextAtTheTopLongerForLongMessages() {
        NotifierLibrary library = new NotifierLibrary(activity);
        // A five-character message such as "Saved" is expected at the top with a 30-pixel offset
        // and LENGTH_SHORT. The longer error message after it is expected as LENGTH_LONG.
        library.customToast().alertToast("Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", toastText());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(30, toast.getYOffset());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());

        library.customToast().errorToast("A message of twenty-five chars");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * Shows an alert wired to the recorder with fixed texts; only the button count and the edit
     * text vary. The main looper is idled so the show is carried out and getDialog() has a window
     * before the caller reads it.
     */
    private CustomAlert showAlert(int buttons, boolean withEditText) {
        CustomAlert alert = new CustomAlert.Builder(activity)
                .setCompletionHandler(this.<String>recorder())
                .setDialogHeading("Heading").setDialogInfo("Info")
                .setNumberOfButtons(buttons).setPositiveButtonText("OK").setNegativeButtonText("Cancel")
                .setWithEditText(withEditText).setEditTextHint("Name")
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        return alert;
    }

    @Test
    public void alertHandsOnTheButtonOrTheText() {
        CustomAlert processing = showAlert(0, false);
        CustomAlert alert = showAlert(2, false);
        // The newest alert replaces the earlier one.
        assertFalse(processing.isAdded());
        View dialog = alert.getDialog().getWindow().getDecorView();
        assertEquals("Heading", ((TextView) dialog.findViewById(R.id.dialog_heading)).getText().toString());
        // OK on a two-button alert records "okClicked", the first of the results checked further
        // down.
        dialog.findViewById(R.id.dialog_ok).performClick();

        alert = showAlert(2, false);
        alert.getDialog().getWindow().getDecorView().findViewById(R.id.dialog_cancel).performClick();

        // With one button and an edit text, Cancel is hidden. Pressing OK while the field is empty
        // adds nothing, so the count stays at the two earlier results. Only after "Bob" is typed
        // does OK deliver the text.
        alert = showAlert(1, true);
        dialog = alert.getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(2, results.size());
        ((EditText) dialog.findViewById(R.id.edit_text_field)).setText("Bob");
        dialog.findViewById(R.id.dialog_ok).performClick();

        assertEquals(List.of("okClicked", "cancelClicked", "Bob"), results);

        // With another screen's alert open too, the earlier alert still answers its own caller.
        alert = showAlert(2, false);
        // The second activity's alert has a null handler, so any new entry in results can only
        // come from the first alert. The fourth "okClicked" proves its OK still reached the
        // recorder.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        other.setTheme(R.style.AppTheme);
        new CustomAlert.Builder(other).setCompletionHandler(null).setNumberOfButtons(2).show();
        shadowOf(Looper.getMainLooper()).idle();
        alert.getDialog().getWindow().getDecorView().findViewById(R.id.dialog_ok).performClick();
        assertEquals(List.of("okClicked", "cancelClicked", "Bob", "okClicked"), results);
    }

    @Test
    public void snackBarDismissCallsBackTrue() {
        // The snack bar needs a parent view, so a bare FrameLayout is made the content view and
        // passed as the anchor. After idling, the snack bar's text and action are found in the
        // activity by the design library ids.
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        new NotifierLibrary(activity).customSnackBar().makeSnackBar(content, "Paid", this.<Boolean>recorder());
        shadowOf(Looper.getMainLooper()).idle();
        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Paid", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Clicking the action is expected to deliver TRUE exactly once through the Boolean
        // recorder.
        action.performClick();
        assertEquals(List.of(Boolean.TRUE), results);
    }

    @Test
    public void spinnerClosesAndShowsTheTimeoutMessageAfterItsTime() {
        Spinner spinner = new Spinner(activity);
        spinner.setCancellable(true);
        // 120_000 is in milliseconds. The spinner is still up after 119 s of idle time and gone
        // after one more second, 120 s in all, and the "Timed out" text then appears as a toast.
        spinner.hudWithTimeOut("Please wait", "Working", 120_000, "Timed out", "");
        assertTrue(spinner.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(spinner.isShowing());
        assertEquals("Timed out", toastText());
    }
}
