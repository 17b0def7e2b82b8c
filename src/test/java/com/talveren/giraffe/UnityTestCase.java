package com.talveren.giraffe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.core.NotificationBroker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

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
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        facade = new UnityJavaFacade();
    }

    @After
    public void stopUnity() {
        facade.reset();
        BridgeManager.resetInstance();
        NotificationBroker.getInstance().removeAllNotified();
    }

    /** Runs what the main looper holds, then starts the activity the game activity asked for, as Android would. */
    protected Activity startedActivity() {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        idle();
        return started;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player's finger on a button of the dialog in front. */
    protected static void click(String text) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static View withText(View view, String text) {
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
