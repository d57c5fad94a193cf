/*
 * Stand-in for the phone automation host app: the launcher that loads a compiled script and acts
 * on its screen. Usage: Main <ScriptClass> [id=text | id]...
 * id=text types into input id; a bare id clicks button id and waits until the work that the click
 * started is over. With no actions given, they are read from standard input, one a line.
 */
package com.stardust.lormerex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private static final String END = new String("end of actions");

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        if (args.length == 0) {
            System.err.println("usage: Main <ScriptClass> [id=text | id]...");
            System.exit(2);
        }
        run(args, System.in, out);
    }

    /** Runs the script named by args[0] with the actions that follow it, or those read from in. */
    public static void run(String[] args, InputStream in, PrintStream out) throws Exception {
        String name = args[0].contains(".") ? args[0] : "org.lormerex.autojspro.gen." + args[0];
        ScriptRun run = new ScriptRun(Class.forName(name), out);
        BlockingQueue<String> actions = new LinkedBlockingQueue<>();
        if (args.length > 1) {
            actions.addAll(Arrays.asList(args).subList(1, args.length));
            actions.add(END);
        } else {
            Thread reader = new Thread(() -> {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                        actions.add(line.strip());
                    }
                } catch (Exception e) {
                    System.err.println(e);
                }
                actions.add(END);
            });
            reader.setDaemon(true);
            reader.start();
        }
        run.exec();
        while (!run.isStopped()) {
            String action = actions.poll(100, TimeUnit.MILLISECONDS);
            if (action == END) {
                break;
            } else if (action == null || action.isEmpty()) {
                continue;
            }
            int eq = action.indexOf('=');
            try {
                if (eq >= 0) {
                    run.type(action.substring(0, eq), action.substring(eq + 1));
                } else {
                    run.click(action);
                }
            } catch (IllegalArgumentException e) {
                System.err.println(e.getMessage());
            }
        }
        run.stop();
    }
}
