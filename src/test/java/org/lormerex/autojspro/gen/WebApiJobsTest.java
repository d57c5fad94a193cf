/*
 * Runs each web API job through the launcher against the replacement server and matches only the
 * tail of its output. That tail is usually a progress V line, one W result line and a success V
 * line, or the job's own toast when it fails. Exact text is checked where the test controls the
 * input, as for the translation; elsewhere any non-empty line passes.
 */
package org.lormerex.autojspro.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that get their answer from a web API, run against the replacement server. */
public class WebApiJobsTest {
    /**
     * One netdisk result: a W line holding the title, captured as group 1, then E lines for link,
     * size, file type and password.
     */
    private static final String RESOURCE = "W (.*)\nE 链接 :.+\nE 大小 ：.+\nE 文件类型 ：.+\nE 文件密码 ：.+\n";

    @BeforeClass
    public static void startServer() throws Exception {
        Launch.useApiServer();
    }

    private static void assertEndsWith(String out, String regex) {
        // (?s) lets .* span lines, and matches() needs the whole output to fit, so the regex pins
        // the output's last lines.
        assertTrue(out, Pattern.compile("(?s).*\n" + regex).matcher(out).matches());
    }

    @Test
    public void commentGeneratorPrintsAComment() throws Exception {
        assertEndsWith(Launch.run("CommentGeneratorScript", "start"), "V 正在生成\\.\\.\\.\\.\nW .+\nV 生成成功\n");
    }

    @Test
    public void diaryGeneratorPrintsAnEntry() throws Exception {
        assertEndsWith(Launch.run("DiaryGeneratorScript", "start"), "V 正在生成请稍后\\.\\.\\.\\.\nW .+\nV 生成成功\n");
    }

    @Test
    public void hitokotoPrintsTheQuoteAndItsSource() throws Exception {
        assertEndsWith(Launch.run("HitokotoScript", "start"), "W 一言 ：.+\nW 出自 ：.+\nV 生成成功\n");
    }

    @Test
    public void socialQuotePrintsAQuote() throws Exception {
        assertEndsWith(Launch.run("SocialQuoteScript", "start"), "V 正在生成\\.\\.\\.\\.\nW .+\nV 生成成功\n");
    }

    @Test
    public void translatorTranslatesTheTypedText() throws Exception {
        assertEndsWith(Launch.run("TranslatorScript", "text=hello", "start"), "V 查询中\\.\\.\\.\nW 你好\nV 翻译成功\n");
        // An & inside the typed text must come back inside the translation instead of cutting it
        // short.
        assertEndsWith(Launch.run("TranslatorScript", "text=hello&world", "start"), "V 查询中\\.\\.\\.\nW 你好&世界\nV 翻译成功\n");
    }

    @Test
    public void musicParsePrintsTheSongUrlOrToastsForAnUnknownId() throws Exception {
        assertEndsWith(Launch.run("MusicDownloadScript", "id=1004", "start"), "W http://\\S+/1004\\.mp3\nV 解析成功\n");
        // Id 99 gives no song, so parsing ends in the toast and prints no URL.
        assertEndsWith(Launch.run("MusicDownloadScript", "id=99", "start"), "V 正在解析\\.\\.\\.\\.\ntoast: 请检查歌曲id是否正确或者重新解析\n");
    }

    @Test
    public void netdiskSearchPrintsEachResourceThenTheHint() throws Exception {
        // With numb=2 and numa=1, exactly two results must come before the hint line.
        String out = Launch.run("NetdiskSearchScript", "keyword=java", "numb=2", "numa=1", "start");
        assertEndsWith(out, "button start 搜索\n" + RESOURCE + RESOURCE + "V 搜不到想要的就更换页数\n");
        Matcher titles = Pattern.compile(RESOURCE).matcher(out);
        // Every printed title must contain the keyword, ignoring case.
        while (titles.find()) {
            assertTrue(out, titles.group(1).toLowerCase().contains("java"));
        }
    }

    @Test
    public void netdiskSearchToastsWhenThePageHasFewerResources() throws Exception {
        // Asking for 3 when only two results come back ends with the toast where the hint would
        // be.
        assertEndsWith(Launch.run("NetdiskSearchScript", "keyword=java", "numb=3", "numa=1", "start"),
                "button start 搜索\n" + RESOURCE + RESOURCE + "toast: 请检查是否输入正确，或者重新搜索\n");
    }

    @Test
    public void shortLinkClipCopiesTheGeneratedLink() throws Exception {
        // The first clip comes before any link exists and must toast; after start, clip must copy
        // exactly the link that was printed.
        String out = Launch.run("ShortLinkScript", "clip", "url=https://example.com/a?b=1", "start", "clip");
        Matcher m = Pattern.compile("(?s).*\nbutton clip 复制短链接\ntoast: 请先生成链接或者重新复制\n"
                + "V 正在生成请稍后\\.\\.\\.\\.\nW (.+)\nV 生成成功\nclip: (.+)\ntoast: 复制成功\n").matcher(out);
        assertTrue(out, m.matches());
        assertEquals(m.group(1), m.group(2));
    }
}
