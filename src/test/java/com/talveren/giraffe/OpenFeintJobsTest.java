/*
 * Tests of the player, score, achievement, cloud blob, announcement, dashboard and orientation
 * calls made through the facade. Most calls answer Unity on a later pass of the main looper, so
 * call() idles and then reads the JSON payload of the last Unity message. Setup initializes with
 * dashboard orientation 1 and records the local player id for use in expected messages.
 */
package com.talveren.giraffe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Announcement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class OpenFeintJobsTest extends UnityTestCase {
    private String player;

    @Before
    public void initialize() {
        facade.invokeJava("initializeWithOptions", args("{\"PRODUCT_NAME\":\"zoo\",\"OF_INITIAL_DASHBOARD_ORIENTATION\":\"1\"}"));
        // The id comes back JSON-encoded with its quotes, so it is pasted into expected JSON as is
        // and stripped of quotes where it forms part of a name.
        player = facade.invokeJava("localUserID");
    }

    /** Makes one call as Unity does and answers the last message that reached Unity. */
    private String call(String method, Object... values) {
        facade.invokeJava(method, args(values));
        idle();
        String last = unity().get(unity().size() - 1);
        // Example: "NativeUnityManager.HandleMessage: [\"X\",[true]]" gives "[\"X\",[true]]", the
        // text after the first ": ".
        return last.substring(last.indexOf(": ") + 2);
    }

    @Test
    public void initializationLogsThePlayerIn() {
        // Initialization logs the player in with status 0 and sends the profile, whose nickname is
        // "Player " followed by the id.
        assertTrue(unity().contains("NativeUnityManager.HandleMessage: [\"TriggerUserLogInEvent\",[0," + player + "]]"));
        assertTrue(unity().contains("NativeUnityManager.HandleMessage: [\"ofProfileAvailable\",[" + player
                + ",{\"ofid\":" + player + ",\"nickname\":\"Player " + player.replace("\"", "") + "\"}]]"));
        assertEquals("true", facade.invokeJava("hasUserApprovedFeint"));
        assertEquals("\"Player " + player.replace("\"", "") + "\"", facade.invokeJava("localUserName"));
        assertEquals("true", facade.invokeJava("isOnline"));
        assertEquals("\"1.0 (stand-in)\"", facade.invokeJava("openFeintReleaseVersionString"));
    }

    @Test
    public void customApprovalFlowWaitsForThePlayer() {
        // Declining sends the login event with status 1. After re-initializing with
        // OF_CUSTOM_INIT_FLOW, the player counts as not approved until userApprovedFeint(true),
        // which sends status 0.
        assertEquals("[\"TriggerUserLogInEvent\",[1," + player + "]]", call("userDeclinedFeint"));
        facade.invokeJava("initializeWithOptions", args("{\"PRODUCT_NAME\":\"zoo\",\"OF_CUSTOM_INIT_FLOW\":\"1\"}"));
        assertEquals("false", facade.invokeJava("hasUserApprovedFeint"));
        assertEquals("[\"TriggerUserLogInEvent\",[0," + player + "]]", call("userApprovedFeint", true));
    }

    @Test
    public void scoresKeepEachPlayersBest() {
        assertEquals("[\"TriggerDeferredResultEvent\",[0,true]]", call("submitHighScore", "1200", "1,200 points", "scores", "false"));
        // The notification with the display text is sent just before the deferred result, so it is
        // second from the end.
        assertTrue(unity().get(unity().size() - 2).endsWith("[\"TriggerNotificationEvent\",[\"1,200 points\",1,1]]"));
        call("submitHighScore", "900", "", "scores", "true");
        // The later, lower 900 does not replace the 1200, and the list holds one entry for the
        // player rather than two.
        assertEquals("[\"TriggerDeferredLeaderboardHighscoreCallback\",[true,1200,\"1,200 points\"]]", call("getLeaderboardHighScore", "scores"));
        assertEquals("[\"TriggerDeferredHighScoreListResultCallback\",[true,[1200]]]", call("getLeaderboardHighScores", "scores"));
        // A leaderboard with no scores answers false.
        assertEquals("[\"TriggerDeferredLeaderboardHighscoreCallback\",[false]]", call("getLeaderboardHighScore", "empty"));
        facade.invokeJava("submitScore", args("plain", 70));
        assertEquals("[\"TriggerDeferredHighScoreListResultCallback\",[true,[70]]]", call("getLeaderboardHighScores", "plain"));
        // the score has no blob
        assertEquals("[\"TriggerDownloadHighScorePayloadResultCallback\",[]]", call("DownloadHighScorePayload", "scores", "scores-1"));

        call("userDeclinedFeint");
        // Once the player has declined, submissions fail and the result carries false.
        assertEquals("[\"TriggerDeferredResultEvent\",[0,false]]", call("submitHighScore", "5", "", "scores", "true"));
    }

    @Test
    public void achievementsFromTheCatalogue() {
        Achievement.defineOnServer("3", "Climber", "Reach the top", 20);
        facade.invokeJava("updateAchievement", args("3", 40.5f, true));
        assertEquals("[\"TriggerDeferredAchievementElementCallback\",[true,\"40.5\"]]", call("getAchievementByElementIdAndField", "3", "percentComplete"));
        // "003" unlocks the achievement defined as "3", as the isUnlocked check after it shows.
        // The result event's first value here is 1, where score results use 0 and blob results use
        // 3.
        assertEquals("[\"TriggerDeferredResultEvent\",[1,true]]", call("unlockAchievement", "003"));
        assertEquals("[\"TriggerDeferredAchievementElementCallback\",[true,\"true\"]]", call("getAchievementByElementIdAndField", "3", "isUnlocked"));
        assertTrue(call("achievementProperties", "3").contains("\"title\":\"Climber\""));
        assertTrue(call("achievementList").matches("\\[\"TriggerDeferredAchievementListCallback\",\\[\\[.*\"3\".*\\]\\]\\]"));
        String icon = call("getAchievementIcon", "3");
        // The icon answer holds a file path: the substring starts after the ,[" that opens the
        // argument list and drops the closing "]], three characters. The path must name an
        // existing file.
        assertTrue(new File(icon.substring(icon.indexOf(",[\"") + 3, icon.length() - 3)).isFile());

        // Id 404 is not in the catalogue, so unlock, field lookup and icon loading all answer
        // false.
        assertEquals("[\"TriggerDeferredResultEvent\",[1,false]]", call("unlockAchievement", "404"));
        assertEquals("[\"TriggerDeferredAchievementElementCallback\",[false]]", call("getAchievementByElementIdAndField", "404", "title"));
        assertEquals("[\"TriggerAchievementIconLoadFailed\",[false]]", call("getAchievementIcon", "404"));
    }

    @Test
    public void cloudBlobsGoUpAndComeBack() throws Exception {
        File save = new File(activity.getFilesDir(), "save.txt");
        Files.write(save.toPath(), "level 9".getBytes("UTF-8"));
        assertEquals("[\"TriggerDeferredResultEvent\",[3,true]]", call("uploadBlobFromFile", "save", "file://" + save));
        File copy = new File(activity.getFilesDir(), "copy.txt");
        assertEquals("[\"TriggerDownloadCloudBlobResultCallback\",[true]]", call("downloadBlobToFile", "save", copy.getPath()));
        assertArrayEquals(Files.readAllBytes(save.toPath()), Files.readAllBytes(copy.toPath()));

        // PlayerPrefs round trip by key name. A path that does not exist and a key never uploaded
        // both fail.
        assertEquals("[\"TriggerDeferredResultEvent\",[3,true]]", call("uploadBlobFromPlayerPrefs", "prefs", new String[]{"volume"}));
        assertEquals("[\"TriggerDownloadCloudBlobResultCallback\",[true]]", call("downloadBlobToPlayerPrefs", "prefs"));

        assertEquals("[\"TriggerDeferredResultEvent\",[3,false]]", call("uploadBlobFromFile", "save", "/no/such/file"));
        assertEquals("[\"TriggerDownloadCloudBlobResultCallback\",[false]]", call("downloadBlobToPlayerPrefs", "never-saved"));
    }

    @Test
    public void announcementsAreListedAndMarkedRead() {
        Announcement.postOnServer("news", "Welcome", "New levels");
        assertTrue(call("getAnnouncementList").contains("\"news\""));
        // Field values come back as strings, so isRead reads "false" before markAnnouncementAsRead
        // and "true" after it; an unknown id answers false.
        assertEquals("[\"TriggerAnnouncementElementIdCallback\",[true,\"false\"]]", call("getAnnouncementByElementId", "news", "isRead"));
        facade.invokeJava("markAnnouncementAsRead", args("news"));
        assertEquals("[\"TriggerAnnouncementElementIdCallback\",[true,\"true\"]]", call("getAnnouncementByElementId", "news", "isRead"));
        assertEquals("[\"TriggerAnnouncementElementIdCallback\",[false]]", call("getAnnouncementByElementId", "gone", "title"));
    }

    @Test
    public void dashboardPausesTheGameWhileItShows() {
        // Each dashboard page pauses audio when shown; dismissing the dialog and idling sends the
        // resume with false.
        assertEquals("[\"PauseAudio\",[true]]", call("launchDashboard", "2"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("NativeUnityManager.HandleMessage: [\"PauseAudio\",[false]]", unity().get(unity().size() - 1));
        for (String page : new String[]{"launchLeaderboards", "launchAchievements", "launchAnnouncements"}) {
            assertEquals(page, "[\"PauseAudio\",[true]]", call(page));
        }
        assertEquals("[\"PauseAudio\",[true]]", call("launchDashboardWithLeaderboardID", "scores"));
        // Dashboard number 5 is answered as not supported, with the page name FindFriends.
        assertEquals("[\"NotSupportedAndroidMethod\",[\"launchDashboard\",\"FindFriends\"]]", call("launchDashboard", "5"));
    }

    @Test
    public void notificationsAndOrientation() {
        // In-game notifications carry 0,0 where the score notification above carried 1,1.
        assertEquals("[\"TriggerNotificationEvent\",[\"Hello\",0,0]]", call("inGameNotification", "Hello", ""));
        facade.invokeJava("setPreferenceOrientation");
        // setPreferenceOrientation applies the stored dashboard orientation: 1 from the options,
        // then 0 after setDashboardOrientation(0), then 1 again once initOpenFeint passes 1.
        assertEquals(1, activity.getRequestedOrientation());
        facade.invokeJava("setDashboardOrientation", args(0));
        facade.invokeJava("setPreferenceOrientation");
        assertEquals(0, activity.getRequestedOrientation());
        facade.invokeJava("initOpenFeint", args("zoo", "key", "secret", "of-id", 1));
        facade.invokeJava("setPreferenceOrientation");
        assertEquals(1, activity.getRequestedOrientation());
    }
}
