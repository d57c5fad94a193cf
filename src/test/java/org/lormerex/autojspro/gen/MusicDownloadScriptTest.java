/*
 * Drives the song download screen through the launcher against the replacement API server. A
 * successful run must toast its progress and completion and leave on external storage the same
 * bytes that the server serves for the song. When the storage root is a plain file the run must
 * end in the error toast, and a download with no parse before it must fail at once.
 */
package org.lormerex.autojspro.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.stardust.lormerex.Http;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MusicDownloadScriptTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        Launch.useApiServer();
    }

    @Test
    public void downloadSavesTheParsedSongToExternalStorage() throws Exception {
        // Points external storage at the temporary folder, so the song is written under its
        // download directory.
        System.setProperty("lormerex.sdcard", sdcard.getRoot().getPath());
        String out = Launch.run("MusicDownloadScript", "id=1004", "start", "download_music");
        assertTrue(out, out.matches("(?s).*\nV 解析成功\ntoast: 开始下载歌曲\n(toast: 下载进度:\\d+%\n)+"
                + "toast: 下载已完成\ntoast: 下载目录默认为：/download/\n"));
        byte[] served;
        // Fetches the expected bytes through the same redirect that the download uses, so both
        // come from the test server.
        try (InputStream in = Http.redirect("http://music.example/1004.mp3").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        assertArrayEquals(served, Files.readAllBytes(sdcard.getRoot().toPath().resolve(Path.of("download", "网抑云.MP3"))));
    }

    /** External storage that is a plain file cannot take the download, so it fails. */
    @Test(timeout = 30000)
    public void failedDownloadToastsTheErrorAndStopsPolling() throws Exception {
        // A file as the root makes creating the download directory fail.
        System.setProperty("lormerex.sdcard", sdcard.newFile().getPath());
        String out = Launch.run("MusicDownloadScript", "id=1004", "start", "download_music");
        assertTrue(out, out.matches("(?s).*\ntoast: 开始下载歌曲\n(toast: 下载进度:\\d+%\n)*"
                + "toast: 下载错误，请检查歌曲id或者重新解析后下载\n"));
    }

    @Test
    public void downloadBeforeAnyParseToastsTheError() throws Exception {
        String out = Launch.run("MusicDownloadScript", "download_music");
        assertTrue(out, out.endsWith("button download_music 下载歌曲\ntoast: 开始下载歌曲\ntoast: 下载错误，请检查歌曲id或者重新解析后下载\n"));
    }
}
