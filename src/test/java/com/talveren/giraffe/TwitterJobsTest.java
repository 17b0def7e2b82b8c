/*
 * Drives the plug-in's Twitter features through UnityJavaFacade the way Unity calls them, against
 * a local TwitterServer that records friends and posts. Each call names a method and a serial, as
 * in "dialogShareOnTwitter:t2", and the test reads the NativeUnityManager.HandleMessage line that
 * carries that serial with OnSucceed or OnError. Most tests sign in first, open a dialog with
 * startedActivity or startedController, and act on its views as the player would.
 */
package com.talveren.giraffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.twitter.standin.TwitterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class TwitterJobsTest extends UnityTestCase {
    /**
     * Static so it outlives the per-test instances JUnit makes: alice and bob are added only
     * before the first test of the run, not before each one.
     */
    private static boolean friendsAdded;

    @Before
    public void initialize() throws Exception {
        TwitterServer.start();
        if (!friendsAdded) {
            TwitterServer.addFriend("alice", "Alice");
            TwitterServer.addFriend("bob", "Bob");
            friendsAdded = true;
        }
        facade.invokeJava("initializeWithOptions", args("{\"PRODUCT_NAME\":\"zoo\",\"TWITTER_CONSUMER_KEY\":\"ck\",\"TWITTER_CONSUMER_SECRET\":\"cs\"}"));
    }

    @After
    public void logout() {
        // Ends any session after each test, since JUnit does not fix the order of tests and
        // shareWithoutSessionFails needs none.
        facade.invokeJava("logoutTwitter");
    }

    private String last() {
        return unity().get(unity().size() - 1);
    }

    private String lastPost() throws Exception {
        List<String> posts = TwitterServer.posts();
        return posts.get(posts.size() - 1);
    }

    /** The player agrees on the sign-in page: its browser follows the page to the callback. */
    private void signIn(String serial) throws Exception {
        facade.invokeJava("dialogTwitterAuthentication:" + serial);
        agree(startedActivity());
    }

    private void agree(Activity dialogActivity) throws Exception {
        // The sign-in page lives in the WebViewDialog fragment tagged dialogActivity0 inside the
        // started dialog activity.
        WebView page = ((WebViewDialog) ((FragmentActivity) dialogActivity).getSupportFragmentManager().findFragmentByTag("dialogActivity0")).getWebView();
        // The page's first URL is loaded in the background, so the looper runs until one shows up.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the test can read the 302 and its Location itself, as the
        // page's browser would before handing it on.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Counted before the hand-off so that waitForUnity only accepts a message it caused.
        int counted = unity().size();
        // True means the plug-in's WebViewClient takes the callback URL itself instead of letting
        // the page load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location")));
        waitForUnity(counted);
    }

    /** The player taps Tweet; the post goes out in the background and its answer reaches Unity. */
    private void tweet() throws InterruptedException {
        // Counted before the tap, so the wait ends only on the answer to this post.
        int counted = unity().size();
        click("Tweet");
        waitForUnity(counted);
    }

    private void pickFriend(String name) throws InterruptedException {
        view("icnFollowers").performClick();
        // The friend names arrive in the background; clicking before they show would find no view.
        waitFor(() -> shows(name));
        click(name);
    }

    @Test
    public void loginThenLogout() throws Exception {
        signIn("t1");
        // The serial t1 given to the call comes back in the message that reaches Unity.
        assertEquals("NativeUnityManager.HandleMessage: [\"t1\",[\"OnSucceed\"]]", last());
        assertEquals("true", facade.invokeJava("hasTwitterConnected"));

        facade.invokeJava("logoutTwitter");
        assertEquals("false", facade.invokeJava("hasTwitterConnected"));
    }

    @Test
    public void signInPageIsMadeAgainWhenRotated() throws Exception {
        facade.invokeJava("dialogTwitterAuthentication:t1");
        ActivityController<DialogActivity> dialogActivity = startedController();
        // Rotation before agreeing: agree must find the sign-in page in the new activity, with its
        // page loaded again.
        dialogActivity.recreate();
        agree(dialogActivity.get());
        assertEquals("NativeUnityManager.HandleMessage: [\"t1\",[\"OnSucceed\"]]", last());
    }

    @Test
    public void sharePostsTheTypedText() throws Exception {
        signIn("t1");
        // The arguments are title, about, default text and two empty strings; the typed text
        // replaces the default.
        facade.invokeJava("dialogShareOnTwitter:t2", args("Title", "About", "Default", "", ""));
        startedActivity();
        ((TextView) view("postField")).setText("Typed by the player");
        tweet();
        assertEquals("NativeUnityManager.HandleMessage: [\"t2\",[\"OnSucceed\"]]", last());
        // The server records each post with the account's handle in front, here @player.
        assertEquals("@player: Typed by the player", lastPost());
    }

    @Test
    public void typedTextStaysWhenTheDialogResumesOrIsRotated() throws Exception {
        signIn("t1");
        facade.invokeJava("dialogShareOnTwitter:t2", args("Title", "About", "Default", "", ""));
        ActivityController<DialogActivity> dialogActivity = startedController();
        ((TextView) view("postField")).setText("Typed by the player");
        dialogActivity.pause().resume();
        // idle lets the pause and resume callbacks finish before the field is read.
        idle();
        assertEquals("Typed by the player", ((TextView) view("postField")).getText().toString());

        dialogActivity.recreate();
        idle();
        tweet();
        assertEquals("NativeUnityManager.HandleMessage: [\"t2\",[\"OnSucceed\"]]", last());
        assertEquals("@player: Typed by the player", lastPost());
    }

    @Test
    public void locationWithNoAddressLeavesThePostText() throws Exception {
        signIn("t1");
        facade.invokeJava("dialogShareOnTwitter:t2", args("Title", "About", "Hello", "", ""));
        startedActivity();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same last position, so whichever one the dialog asks answers
        // with it.
        for (String provider : locations.getAllProviders()) {
            Location here = new Location(provider);
            here.setLatitude(48.85);
            here.setLongitude(2.35);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        view("icnLocalization").performClick();
        // No address is found for that point, so the post text stays "Hello".
        assertEquals("Hello", ((TextView) view("postField")).getText().toString());
    }

    @Test
    public void counterAndMentionsFollowThePostText() throws Exception {
        signIn("t1");
        facade.invokeJava("dialogShareOnTwitter:t2", args("Title", "About", "Hello", "", ""));
        startedActivity();
        TextView text = (TextView) view("postField");
        TextView counter = (TextView) view("txtCharactersLeft");
        // 140 characters minus the 5 of "Hello" leaves 135.
        assertEquals("135", counter.getText().toString());

        pickFriend("Alice");
        assertEquals("Hello @alice", text.getText().toString());
        // Picking Alice appends " @alice", 7 characters, so the 12 characters now used leave 128.
        assertEquals("128", counter.getText().toString());
        assertEquals(Color.rgb(143, 170, 251), ((TextView) view("tv_subtitle")).getCurrentTextColor());

        // A second tap on Alice takes the mention out again and resets her title colour.
        click("Alice");
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.rgb(31, 31, 31), ((TextView) view("tv_title")).getCurrentTextColor());
    }

    @Test
    public void findFriendsSendsTheInvitationToThoseAsked() throws Exception {
        signIn("t1");
        facade.invokeJava("dialogFindFriendsFromTwitterWithDefaultInvitationText:t3", args("Join me"));
        // The dialog is rotated before any friend is picked, so the list must work in the
        // re-created activity.
        startedController().recreate();
        idle();
        pickFriend("Bob");
        click("Close");
        tweet();
        assertEquals("NativeUnityManager.HandleMessage: [\"t3\",[\"OnSucceed\"]]", last());
        // The invitation is recorded as sent from @player to @bob, with his mention added after
        // the default text.
        assertEquals("@player -> @bob: Join me @bob", lastPost());

        // A second invitation with no one picked is answered with OnError.
        facade.invokeJava("dialogFindFriendsFromTwitterWithDefaultInvitationText:t4", args("Join me"));
        startedActivity();
        tweet();
        assertEquals("NativeUnityManager.HandleMessage: [\"t4\",[\"OnError\"]]", last());
    }

    @Test
    public void shareWithoutSessionFails() throws Exception {
        facade.invokeJava("dialogShareOnTwitter:t5", args("Title", "About", "Hello", "", ""));
        startedActivity();
        // Without signIn the dialog answers OnError as soon as it starts, before any tap.
        assertEquals("NativeUnityManager.HandleMessage: [\"t5\",[\"OnError\"]]", last());
    }
}
