package com.talveren.giraffe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.core.NotificationBroker;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game activity and one UnityJavaFacade as Unity does, and reads back what reached
 * Unity; the plug-in's singletons are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestCase {
    protected BaseActivity activity;
    protected UnityJavaFacade facade;

    @Before
    public void startUnity() {
        // setup runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        facade = new UnityJavaFacade();
    }

    @After
    public void stopUnity() {
        // The singletons are static and would carry one test's state into the next.
        facade.reset();
        BridgeManager.resetInstance();
        NotificationBroker.getInstance().removeAllNotified();
    }

    /** Runs what the main looper holds, then starts the activity the game activity asked for, as Android would. */
    protected Activity startedActivity() {
        return startedController().get();
    }

    /** The same, with the controller that pauses, resumes or re-creates that activity as Android would. */
    protected ActivityController<DialogActivity> startedController() {
        idle();
        // Takes the intent off the queue, so each call gets the next activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DialogActivity> started = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        // Runs what the new activity posted while it was set up.
        idle();
        return started;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work has brought the state asked for, 10 s at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s.
        for (int round = 0; round < 500 && !done.getAsBoolean(); round++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop, so a last-round success still passes.
        assertTrue("waited in vain", done.getAsBoolean());
    }

    /** Waits for a message to Unity after the first ones counted. */
    protected void waitForUnity(int counted) throws InterruptedException {
        waitFor(() -> unity().size() > counted);
    }

    protected static boolean shows(String text) {
        return withText(front(), text) != null;
    }

    /** The window in front: the last dialog still showing. */
    protected static View front() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        int i = dialogs.size() - 1;
        // Stops at 0, so the first dialog is returned even when none is showing; an empty list
        // throws.
        while (i > 0 && !dialogs.get(i).isShowing()) {
            i--;
        }
        return dialogs.get(i).getWindow().getDecorView();
    }

    /** A view in front by its id name. */
    protected View view(String id) {
        // An id name that is not defined gives 0 from getIdentifier.
        return front().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The player's finger on what shows this text in front. */
    protected static void click(String text) {
        View view = withText(front(), text);
        // Climbs from the text to the nearest clickable parent, such as a row with that label; a
        // view with no clickable parent ends in an exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View withText(View view, String text) {
        // Depth-first, so the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every message that reached Unity, as "gameObject.method: message". */
    protected List<String> unity() {
        List<String> messages = new ArrayList<String>();
        // Whatever reaches Unity is read back from the log under the tag "Unity", in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static ArrayList<Object> args(Object... values) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }
}
