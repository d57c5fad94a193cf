/*
 * Types a number into userid, clicks start and checks that the launcher finally prints a VIEW
 * activity whose mqq chat link ends with that number.
 */
package org.lormerex.autojspro.gen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QqChatScriptTest {

    @Test
    public void startOpensTheChatWithTheTypedNumber() throws Exception {
        String out = Launch.run("QqChatScript", "userid=12345", "start");
        assertTrue(out, out.contains("button start 前往\n"));
        assertTrue(out, out.endsWith("activity: android.intent.action.VIEW "
                + "mqq://im/chat?chat_type=wpa&version=1&src_type=web&uin=12345\n"));
    }
}
