/*
 * Stand-in for the phone automation host app: the script console (the console and runtime.console
 * globals). Each line is printed with its level: V verbose, L log, W warn, E error.
 */
package com.stardust.lormerex.core.console;

import java.io.PrintStream;
import org.mozilla.javascript.Context;

public final class Console {
    private final PrintStream out;

    public Console(PrintStream out) {
        this.out = out;
    }

    /** Clears the console view; the lines already printed stay in the launcher's output. */
    public void clear() {
    }

    public void verbose(Object text) {
        out.println("V " + Context.toString(text));
    }

    public void log(Object text) {
        out.println("L " + Context.toString(text));
    }

    public void warn(Object text) {
        out.println("W " + Context.toString(text));
    }

    public void error(Object text) {
        out.println("E " + Context.toString(text));
    }
}
