/*
 * Runs the comment generator in a separate JVM inside a new network namespace, where loopback is
 * renamed tun0 and brought up. It checks that the process ends by itself with status 0 and prints
 * exit last.
 */
package org.lormerex.autojspro.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class VpnGuardTest {

    /** In a network namespace whose only interface is a loopback named tun0, the watcher calls exit(). */
    @Test
    public void runEndsByItselfWhenATunInterfaceIsUp() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java binary and the class path become $0 and $1 of the sh -c script, and exec
        // replaces the shell with the JVM, so the JVM's exit status is the process's.
        Process process = new ProcessBuilder("unshare", "-n", "sh", "-c",
                "ip link set lo name tun0 && ip link set tun0 up && exec \"$0\" -cp \"$1\" com.stardust.lormerex.Main CommentGeneratorScript",
                java, System.getProperty("java.class.path"))
                .redirectErrorStream(true).start();
        // Standard input stays open, so only exit() can end the run.
        assertTrue("the run did not end", process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.exitValue());
        assertTrue(out, out.endsWith("button start 生成\nexit\n"));
    }
}
