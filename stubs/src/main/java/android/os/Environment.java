/*
 * Stand-in for Android's android.os.Environment. External storage is the directory that the
 * system property lormerex.sdcard names (default: sdcard under the working directory).
 */
package android.os;

import java.io.File;

public final class Environment {
    private Environment() {
    }

    /** The public directory of this type (e.g. "download") on external storage. */
    public static File getExternalStoragePublicDirectory(String type) {
        return new File(System.getProperty("lormerex.sdcard", "sdcard"), type);
    }
}
