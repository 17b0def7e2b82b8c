/*
 * Stand-in for the OpenFeint SDK (a game server with its dashboard), which is not rebuilt here: it
 * keeps everything in memory for one device and answers at once.
 */
package com.openfeint.internal;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class Util {

    public static void saveFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static byte[] readWholeFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Applies the settings' RequestedOrientation to the activity. */
    public static void setOrientation(Activity activity) {
        Object orientation = OpenFeintInternal.getInstance().getSettings().get("RequestedOrientation");
        if (orientation != null) {
            activity.setRequestedOrientation((Integer) orientation);
        }
    }
}
