/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.openfeint.internal.OpenFeintInternal;

/**
 * The dashboard: a plain dialog naming its page over the game's activity. Showing it calls the
 * delegate's onDashboardAppear, closing it onDashboardDisappear.
 */
public class Dashboard {

    public static void open() {
        show("Dashboard");
    }

    public static void openLeaderboards() {
        show("Leaderboards");
    }

    public static void openLeaderboard(String leaderboardId) {
        show("Leaderboard " + leaderboardId);
    }

    public static void openAchievements() {
        show("Achievements");
    }

    public static void openAnnouncements() {
        show("Announcements");
    }

    /**
     * The dashboard is shown as a plain AlertDialog here; in the OpenFeint SDK it opens as its own
     * full-screen activity.
     */
    private static void show(String page) {
        final OpenFeintInternal of = OpenFeintInternal.getInstance();
        AlertDialog dialog = new AlertDialog.Builder(of.context)
                .setTitle("OpenFeint")
                .setMessage(page)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                of.delegate.onDashboardAppear();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                of.delegate.onDashboardDisappear();
            }
        });
        dialog.show();
    }
}
