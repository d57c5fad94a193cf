/*
 * Stand-in for Android's android.content.Context, for the script's context global: only the
 * download service that the song download asks for.
 */
package android.content;

import android.app.DownloadManager;

public class Context {
    public static final String DOWNLOAD_SERVICE = "download";

    private final DownloadManager downloadManager = new DownloadManager();

    public Object getSystemService(String name) {
        // Other names give null; Android serves many more.
        return DOWNLOAD_SERVICE.equals(name) ? downloadManager : null;
    }
}
