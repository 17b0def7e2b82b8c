/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.openfeint.internal.APICallback;
import com.openfeint.internal.resource.BooleanResourceProperty;
import com.openfeint.internal.resource.DateResourceProperty;
import com.openfeint.internal.resource.FloatResourceProperty;
import com.openfeint.internal.resource.IntResourceProperty;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.StringResourceProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's achievements, empty until the game's maker defines them with defineOnServer, and
 * this device's progress on them. An unknown id fails.
 */
public class Achievement {
    public abstract static class LoadCB extends APICallback {
        public abstract void onSuccess();
    }

    public abstract static class ListCB extends APICallback {
        public abstract void onSuccess(List<Achievement> achievements);
    }

    public abstract static class UnlockCB extends APICallback {
        public abstract void onSuccess(boolean newUnlock);
    }

    public abstract static class UpdateProgressionCB extends APICallback {
        public abstract void onSuccess(boolean complete);
    }

    public abstract static class DownloadIconCB extends APICallback {
        public abstract void onSuccess(Bitmap icon);
    }

    private static final Map<String, Achievement> SERVER = new LinkedHashMap<String, Achievement>();
    private static final ResourceClass RESOURCE_CLASS = new ResourceClass();

    static {
        RESOURCE_CLASS.mProperties.put("title", new StringResourceProperty("title"));
        RESOURCE_CLASS.mProperties.put("description", new StringResourceProperty("description"));
        RESOURCE_CLASS.mProperties.put("gamerscore", new IntResourceProperty("gamerscore"));
        RESOURCE_CLASS.mProperties.put("icon_url", new StringResourceProperty("iconUrl"));
        RESOURCE_CLASS.mProperties.put("is_unlocked", new BooleanResourceProperty("isUnlocked"));
        RESOURCE_CLASS.mProperties.put("percent_complete", new FloatResourceProperty("percentComplete"));
        RESOURCE_CLASS.mProperties.put("unlocked_at", new DateResourceProperty("unlockDate"));
    }

    private final String id;
    public String title;
    public String description;
    public int gamerscore;
    public String iconUrl;
    public boolean isUnlocked;
    public float percentComplete;
    public Date unlockDate;

    public Achievement(String id) {
        this.id = id;
    }

    /** What the game's maker does on the server: adds an achievement to the catalogue. */
    public static void defineOnServer(String id, String title, String description, int gamerscore) {
        Achievement achievement = new Achievement(id);
        achievement.title = title;
        achievement.description = description;
        achievement.gamerscore = gamerscore;
        achievement.iconUrl = "/achievements/" + id + ".png";
        synchronized (SERVER) {
            SERVER.put(id, achievement);
        }
    }

    public static ResourceClass getResourceClass() {
        return RESOURCE_CLASS;
    }

    public static void list(ListCB cb) {
        List<Achievement> achievements = new ArrayList<Achievement>();
        synchronized (SERVER) {
            for (String id : SERVER.keySet()) {
                Achievement achievement = new Achievement(id);
                achievement.copyFrom(SERVER.get(id));
                achievements.add(achievement);
            }
        }
        cb.onSuccess(achievements);
    }

    public String resourceID() {
        return id;
    }

    public void load(LoadCB cb) {
        Achievement kept = kept();
        if (kept == null) {
            cb.onFailure("Unknown achievement " + id);
        } else {
            copyFrom(kept);
            cb.onSuccess();
        }
    }

    public void unlock(UnlockCB cb) {
        Achievement kept = kept();
        if (kept == null) {
            cb.onFailure("Unknown achievement " + id);
            return;
        }
        boolean newUnlock = !kept.isUnlocked;
        kept.complete();
        copyFrom(kept);
        cb.onSuccess(newUnlock);
    }

    public void updateProgression(Float percentComplete, UpdateProgressionCB cb) {
        Achievement kept = kept();
        if (kept == null || percentComplete == null) {
            cb.onFailure("Unknown achievement " + id + " or no progress");
            return;
        }
        kept.percentComplete = Math.max(kept.percentComplete, Math.min(percentComplete, 100f));
        if (kept.percentComplete >= 100f) {
            kept.complete();
        }
        copyFrom(kept);
        cb.onSuccess(kept.isUnlocked);
    }

    /** A plain placeholder icon: one solid square. */
    public void downloadIcon(DownloadIconCB cb) {
        if (kept() == null) {
            cb.onFailure("Unknown achievement " + id);
            return;
        }
        // Unlike OpenFeint, which downloads the achievement's icon from its server, this stub
        // fetches nothing and gives every known achievement the same 64 by 64 single-colour
        // bitmap, whatever iconUrl says.
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(255, 200, 0));
        cb.onSuccess(icon);
    }

    private Achievement kept() {
        synchronized (SERVER) {
            return SERVER.get(id);
        }
    }

    private void complete() {
        if (!isUnlocked) {
            isUnlocked = true;
            percentComplete = 100f;
            unlockDate = new Date();
        }
    }

    private void copyFrom(Achievement kept) {
        title = kept.title;
        description = kept.description;
        gamerscore = kept.gamerscore;
        iconUrl = kept.iconUrl;
        isUnlocked = kept.isUnlocked;
        percentComplete = kept.percentComplete;
        unlockDate = kept.unlockDate;
    }
}
