/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;
import com.openfeint.internal.APICallback;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.StringResourceProperty;

public class Score {
    public abstract static class SubmitToCB extends APICallback {
        public abstract void onSuccess(boolean newHighScore);
    }

    public abstract static class DownloadBlobCB extends APICallback {
        public abstract void onSuccess();
    }

    private static final ResourceClass RESOURCE_CLASS = new ResourceClass();

    static {
        RESOURCE_CLASS.mProperties.put("blob_url", new StringResourceProperty("blobUrl"));
    }

    public long score;
    public String displayText;
    public User user;
    public int rank;
    public String leaderboardId;
    /** Where the score's blob is kept; null for a score without one. */
    public String blobUrl;

    public Score(long score) {
        this.score = score;
    }

    public static ResourceClass getResourceClass() {
        return RESOURCE_CLASS;
    }

    /** Keeps the player's best score on the leaderboard; without a player logged in it fails. */
    public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
        if (OpenFeint.getCurrentUser() == null) {
            cb.onFailure("No player is logged in.");
            return;
        }
        user = OpenFeint.getCurrentUser();
        leaderboardId = leaderboard.resourceID();
        if (displayText == null) {
            displayText = String.valueOf(score);
        }
        cb.onSuccess(leaderboard.keep(this));
    }

    public void downloadBlob(DownloadBlobCB cb) {
        if (blobUrl == null) {
            cb.onFailure("The score has no blob.");
        } else {
            cb.onSuccess();
        }
    }
}
