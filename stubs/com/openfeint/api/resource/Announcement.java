/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.api.resource;

import com.openfeint.internal.APICallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The game's announcements, none until one is posted with postOnServer. An unknown id fails. */
public class Announcement {
    public abstract static class LoadCB extends APICallback {
        public abstract void onSuccess();
    }

    public abstract static class ListCB extends APICallback {
        public abstract void onSuccess(List<Announcement> announcements);
    }

    public abstract static class MarkReadCB extends APICallback {
        public abstract void onSuccess();
    }

    private static final Map<String, Announcement> SERVER = new LinkedHashMap<String, Announcement>();

    private final String id;
    public String title;
    public String body;
    public boolean isRead;

    public Announcement(String id) {
        this.id = id;
    }

    /** What the game's maker does on the server: posts an announcement. */
    public static void postOnServer(String id, String title, String body) {
        Announcement announcement = new Announcement(id);
        announcement.title = title;
        announcement.body = body;
        synchronized (SERVER) {
            SERVER.put(id, announcement);
        }
    }

    public static void list(ListCB cb) {
        List<Announcement> announcements = new ArrayList<Announcement>();
        synchronized (SERVER) {
            for (Announcement kept : SERVER.values()) {
                Announcement announcement = new Announcement(kept.id);
                announcement.copyFrom(kept);
                announcements.add(announcement);
            }
        }
        cb.onSuccess(announcements);
    }

    public String resourceID() {
        return id;
    }

    public void load(LoadCB cb) {
        Announcement kept = kept();
        if (kept == null) {
            cb.onFailure("Unknown announcement " + id);
        } else {
            copyFrom(kept);
            cb.onSuccess();
        }
    }

    public void markRead(MarkReadCB cb) {
        Announcement kept = kept();
        if (kept == null) {
            cb.onFailure("Unknown announcement " + id);
        } else {
            kept.isRead = true;
            copyFrom(kept);
            cb.onSuccess();
        }
    }

    private Announcement kept() {
        synchronized (SERVER) {
            return SERVER.get(id);
        }
    }

    private void copyFrom(Announcement kept) {
        title = kept.title;
        body = kept.body;
        isRead = kept.isRead;
    }
}
