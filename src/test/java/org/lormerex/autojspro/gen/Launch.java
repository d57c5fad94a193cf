/*
 * Runs the launcher inside the test JVM with empty standard input and returns everything it
 * printed as UTF-8 text. It also starts the replacement API server at most once per JVM and points
 * the lormerex.http.base property at that server's port, so the scripts' web requests reach it.
 */
package org.lormerex.autojspro.gen;

import com.stardust.lormerex.Main;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import stubs.ApiServer;

/** Runs the launcher in this JVM and gives back what it printed. */
final class Launch {
    private static HttpServer server;

    private Launch() {
    }

    static String run(String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With only a script name in args the launcher reads actions from this stream, and an
        // empty stream ends that list at once.
        Main.run(args, InputStream.nullInputStream(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Starts the replacement web APIs once, and sends the scripts' requests to them. */
    static synchronized void useApiServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("lormerex.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }
}
