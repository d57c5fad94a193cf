/*
 * Stand-in for the phone automation host app: the console view that a layout names. It shows the
 * console that setConsole hands it.
 */
package com.stardust.lormerex.core.console;

public final class ConsoleView {
    private volatile Console console;

    public void setConsole(Console console) {
        // The console is only stored; nothing here displays it.
        this.console = console;
    }
}
