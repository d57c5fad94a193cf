/*
 * Stand-in for the phone automation host app: one run of a compiled script, with the globals that
 * the host hands to it. The host app itself is not rebuilt.
 */
package com.stardust.lormerex;

import com.stardust.lormerex.core.console.Console;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public final class ScriptRun {

    /** Thrown in a script thread once the run is stopped, so that the thread ends. */
    public static final class Stopped extends RuntimeException {
        Stopped() {
            super("the script run is stopped");
        }
    }

    private final ContextFactory factory = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInstructionObserverThreshold(1000);
            WrapFactory wrapFactory = new WrapFactory();
            wrapFactory.setJavaPrimitiveWrap(false);
            cx.setWrapFactory(wrapFactory);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            if (stopped) {
                throw new Stopped();
            }
        }
    };

    private final PrintStream out;
    private final Script script;
    final Console console;
    final Ui ui;
    final Scriptable scope;
    private final List<Thread> works = new CopyOnWriteArrayList<>();
    private final Set<Integer> intervals = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastInterval = new AtomicInteger();
    private volatile boolean stopped;
    /** The clipboard: what setClip last put on it. */
    private volatile String clip;

    public ScriptRun(Class<?> scriptClass, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.script = (Script) scriptClass.getConstructor().newInstance();
        this.console = new Console(out);
        this.scope = factory.call(cx -> new ImporterTopLevel(cx));
        this.ui = new Ui(this);
        factory.call(cx -> {
            Object consoleObject = Context.javaToJS(console, scope);
            Scriptable runtime = cx.newObject(scope);
            ScriptableObject.putProperty(runtime, "console", consoleObject);
            Scriptable threads = cx.newObject(scope);
            ScriptableObject.putProperty(threads, "start", new HostFunction(this, "start"));
            Scriptable app = cx.newObject(scope);
            ScriptableObject.putProperty(app, "startActivity", new HostFunction(this, "startActivity"));
            Scriptable packages = (Scriptable) ScriptableObject.getProperty(scope, "Packages");
            ScriptableObject.putProperty(scope, "android", ScriptableObject.getProperty(packages, "android"));
            ScriptableObject.putProperty(scope, "ui", ui);
            ScriptableObject.putProperty(scope, "console", consoleObject);
            ScriptableObject.putProperty(scope, "runtime", runtime);
            ScriptableObject.putProperty(scope, "threads", threads);
            ScriptableObject.putProperty(scope, "app", app);
            ScriptableObject.putProperty(scope, "http", Context.javaToJS(new Http(scope), scope));
            ScriptableObject.putProperty(scope, "context", Context.javaToJS(new android.content.Context(), scope));
            for (String name : new String[] {"toast", "toastLog", "setClip", "sleep", "setInterval", "clearInterval", "exit"}) {
                ScriptableObject.putProperty(scope, name, new HostFunction(this, name));
            }
            return null;
        });
    }

    /** Runs the script's top-level body, as the host does when it loads the script. */
    public void exec() {
        inContext(cx -> script.exec(cx, scope));
    }

    /** Types text into the input with this id. */
    public void type(String id, String text) {
        ui.input(id).setText(text);
    }

    /** Clicks the button with this id, and waits until the threads and intervals it started are over. */
    public void click(String id) throws InterruptedException {
        Function handler = ui.button(id).handler;
        int first = works.size();
        if (handler != null) {
            inContext(cx -> handler.call(cx, scope, scope, ScriptRuntime.emptyArgs));
        }
        for (int i = first; i < works.size(); i++) {
            works.get(i).join();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Ends the run: the intervals are cancelled and every script thread stops. */
    public synchronized boolean stop() {
        if (stopped) {
            return false;
        }
        stopped = true;
        intervals.clear();
        for (Thread thread : works) {
            thread.interrupt();
        }
        return true;
    }

    void exit() {
        // Besides stopping the run, as the host's exit does, this prints exit the first time, so
        // the output shows that the script ended itself.
        if (stop()) {
            print("exit");
        }
        throw new Stopped();
    }

    void print(String line) {
        out.println(line);
    }

    void setClip(String text) {
        // The text is kept in a field and printed, not put on a system clipboard as the host's
        // setClip does.
        clip = text;
        print("clip: " + text);
    }

    void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new Stopped();
        }
    }

    Thread start(Function fn) {
        return work(fn, -1, 0);
    }

    int setInterval(Function fn, long millis) {
        int id = lastInterval.incrementAndGet();
        intervals.add(id);
        work(fn, millis, id);
        return id;
    }

    void clearInterval(int id) {
        intervals.remove(id);
    }

    /** Runs fn on a new script thread: once, or every millis until its interval is cleared. */
    private Thread work(Function fn, long millis, int interval) {
        Thread thread = new Thread(() -> inContext(cx -> {
            do {
                if (millis >= 0) {
                    sleep(millis);
                }
                if (millis >= 0 && !intervals.contains(interval)) {
                    break;
                }
                fn.call(cx, scope, scope, ScriptRuntime.emptyArgs);
            } while (millis >= 0 && intervals.contains(interval));
            return null;
        }));
        if (stopped) {
            throw new Stopped();
        }
        works.add(thread);
        thread.start();
        return thread;
    }

    /** Runs an action in a Context of this run; a script error that ends it is printed as an E line. */
    private void inContext(ContextAction<Object> action) {
        try {
            factory.call(action);
        } catch (Stopped e) {
            // the run is over
        } catch (RhinoException e) {
            console.error(e.details());
        } catch (RuntimeException e) {
            console.error(e.toString());
        }
    }
}
