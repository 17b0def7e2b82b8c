package com.talveren.giraffe;

import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.core.NotificationBroker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
