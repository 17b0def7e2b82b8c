/*
 * Tests of the social login and dialog flows. Each method is called through the facade with a
 * serial after the colon, the test starts and clicks the activity that appears, and the result
 * reaches Unity tagged with that serial. A listener on bridge-communication messages records each
 * token change, and teardown logs out so every test begins disconnected.
 */
package com.talveren.giraffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.talveren.giraffe.core.NotificationBroker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookJobsTest extends UnityTestCase {
    private final List<ArrayList<Object>> tokenChanges = new ArrayList<ArrayList<Object>>();

    @Before
    public void initialize() {
        // PROTOCOL https is what gives the web page dialog at the end its https address.
        facade.invokeJava("initializeWithOptions", args("{\"PRODUCT_NAME\":\"zoo\",\"PROTOCOL\":\"https\",\"OF_FACEBOOK_APP_ID\":\"123\"}"));
        NotificationBroker.getInstance().addNotified(new NotificationBroker.Notified() {
            @Override
            public void notify(String method, ArrayList<Object> args) {
                if ("facebookTokenChange".equals(method)) {
                    tokenChanges.add(args);
                }
            }
        }, Constants.NotificationFilters.Types.TYPE_BRIDGE_COMMUNICATION);
    }

    @After
    public void logout() throws InterruptedException {
        facade.invokeJava("logoutFacebook");
        // Logout finishes later, so teardown polls hasFacebookConnected until it answers "false".
        waitFor(() -> "false".equals(facade.invokeJava("hasFacebookConnected")));
    }

    private String last() {
        return unity().get(unity().size() - 1);
    }

    @Test
    public void loginSucceedsForTheSerial() {
        facade.invokeJava("dialogFacebookAuthentication:s1");
        startedActivity();
        click("Log in");
        assertEquals("NativeUnityManager.HandleMessage: [\"s1\",[\"OnSucceed\"]]", last());
        // The first token change is the true set by this login.
        assertEquals(true, tokenChanges.get(0).get(0));
        assertEquals("true", facade.invokeJava("hasFacebookConnected"));
    }

    @Test
    public void shareWaitsForTheLogin() {
        facade.invokeJava("dialogShareOnFacebook:s2", args("Title", "Text", "Play", "http://img", "http://link"));
        startedActivity();
        int before = unity().size();
        click("Log in");
        // A share made while logged out opens the login first. Finishing the login sends Unity
        // nothing, and only the share activity that follows answers s2.
        assertEquals(before, unity().size());
        startedActivity();
        click("Send");
        assertEquals("NativeUnityManager.HandleMessage: [\"s2\",[\"OnSucceed\"]]", last());
    }

    @Test
    public void shareDialogKeepsItsListenerWhenRotated() {
        facade.invokeJava("dialogFacebookAuthentication:s1");
        startedActivity();
        click("Log in");
        facade.invokeJava("dialogShareOnFacebook:s2", args("Title", "Text", "Play", "http://img", "http://link"));
        // Recreating the activity, as a rotation does, must keep the listener, so Send still
        // answers s2.
        startedController().recreate();
        idle();
        click("Send");
        assertEquals("NativeUnityManager.HandleMessage: [\"s2\",[\"OnSucceed\"]]", last());
    }

    @Test
    public void cancelledLoginDropsTheWaitingRequest() {
        facade.invokeJava("dialogFacebookAppFriendRequest:s3", args("Join me"));
        startedActivity();
        click("Cancel");
        facade.invokeJava("dialogFacebookAuthentication:s1");
        startedActivity();
        click("Log in");
        assertEquals("NativeUnityManager.HandleMessage: [\"s1\",[\"OnSucceed\"]]", last());
        // Cancelling the login that the friend request opened drops that request: the later login
        // answers s1, and no further activity is started for s3.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelledRequestAndLogout() throws InterruptedException {
        facade.invokeJava("dialogFacebookAuthentication:s1");
        startedActivity();
        click("Log in");
        facade.invokeJava("dialogFacebookAppFriendRequest:s3", args("Join me"));
        startedActivity();
        click("Cancel");
        assertEquals("NativeUnityManager.HandleMessage: [\"s3\",[\"OnCancel\"]]", last());

        // logout runs here and again in teardown. The token change at index 1 is the false from
        // this logout, index 0 being the login's true.
        logout();
        assertEquals(false, tokenChanges.get(1).get(0));
        assertEquals("false", facade.invokeJava("hasFacebookConnected"));
    }

    @Test
    public void webPageDialogLoadsTheGamePlatformUrl() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("user", "42");
        WebViewDialog dialog = new WebViewDialog("/Gameplatform/WallEntryList", parameters);
        DialogActivity.show(activity, dialog);
        startedActivity();
        // The loaded address is the gpf host under https, with the path and the parameters as a
        // query string, user=42.
        assertEquals("https://gpf.gameplatform.example/Gameplatform/WallEntryList?user=42",
                shadowOf(dialog.getWebView()).getLastLoadedUrl());
    }
}
