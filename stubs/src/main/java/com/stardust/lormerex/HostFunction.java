/*
 * Stand-in for the phone automation host app: the host's global functions (toast, toastLog,
 * setClip, sleep, setInterval, clearInterval, exit, threads.start, app.startActivity, ui.layout,
 * ui.statusBarColor). The name picks the body.
 */
package com.stardust.lormerex;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

final class HostFunction extends BaseFunction {
    private final ScriptRun run;
    private final String name;

    HostFunction(ScriptRun run, String name) {
        this.run = run;
        this.name = name;
        ScriptRuntime.setFunctionProtoAndParent(this, run.scope);
    }

    @Override
    public String getFunctionName() {
        return name;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Object first = args.length > 0 ? args[0] : Undefined.instance;
        switch (name) {
            case "toast":
                // The toast is only printed as a line; nothing appears on a screen the way a host
                // toast does.
                run.print("toast: " + Context.toString(first));
                break;
            case "toastLog":
                run.print("toast: " + Context.toString(first));
                run.console.log(first);
                break;
            case "setClip":
                run.setClip(Context.toString(first));
                break;
            case "sleep":
                run.sleep((long) Context.toNumber(first));
                break;
            case "setInterval":
                return run.setInterval((Function) first, (long) ScriptRuntime.toNumber(args, 1));
            case "clearInterval":
                run.clearInterval(ScriptRuntime.toInt32(first));
                break;
            case "exit":
                run.exit();
                break;
            case "start":
                return Context.javaToJS(run.start((Function) first), scope);
            case "startActivity":
                // Nothing is launched: the action and data are only printed, whereas the host's
                // app.startActivity starts a matching Android activity.
                run.print("activity: " + ScriptableObject.getProperty((Scriptable) first, "action")
                        + " " + ScriptableObject.getProperty((Scriptable) first, "data"));
                break;
            case "layout":
                run.ui.layout(Context.toString(first));
                break;
            case "statusBarColor":
                run.ui.statusBarColor = Context.toString(first);
                break;
            default:
                throw new IllegalStateException(name);
        }
        return Undefined.instance;
    }
}
