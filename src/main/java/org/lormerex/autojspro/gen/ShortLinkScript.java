/*
 * Runs a small Auto.js screen that turns a long link into a short one through a remote HTTP
 * endpoint and copies the result to the clipboard, while a background loop ends the app whenever a
 * tunnel interface is up. One class holds every script function, and the id field picks which body
 * call() runs, with 0 being the top-level script. runScript registers the named functions api,
 * clip and isVPN, builds the UI and wires the two buttons to handlers 1 and 2. Those handlers look
 * up api or clip by name and run them on new threads. api stores the response in the script name
 * r, which clip later reads, so generating must happen before copying.
 */
package org.lormerex.autojspro.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.optimizer.OptRuntime;

// Each instance stands for one compiled script function, chosen by id (0 is the top-level script).
public class ShortLinkScript extends NativeFunction implements Script {
    /**
     * Selects the body that call() runs and the metadata the getters report: 0 is the top level, 1
     * and 2 are click handlers, 3 to 5 are api, clip and isVPN, and 6 is the interface watcher.
     */
    private int id;

    /**
     * Top-level body. It runs once per exec and leaves the screen built, the handlers attached and
     * the watcher thread running.
     */
    private static Object runScript(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        // Declares the script's top-level names in scope before any of them is read. The flag
        // false marks the script as non-eval code.
        ScriptRuntime.initScript(self, thisObj, cx, scope, false);
        // The three named functions are bound in scope before the buttons are wired. The click
        // handlers resolve api and clip by name only when they fire, so these bindings must
        // already exist then.
        OptRuntime.initFunction(new ShortLinkScript(scope, cx, 3), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        OptRuntime.initFunction(new ShortLinkScript(scope, cx, 4), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        OptRuntime.initFunction(new ShortLinkScript(scope, cx, 5), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        Object result = Undefined.instance;
        // Each addInstructionCount call adds to the context's instruction counter, so a Rhino
        // instruction observer, if one is set, can interrupt long runs. The numbers are cost
        // estimates and do not affect results.
        ScriptRuntime.addInstructionCount(cx, 1);
        // getPropFunctionAndThis stores the receiver, here ui, and lastStoredScriptable reads it
        // back as this. The two calls must stay adjacent, because another lookup in between would
        // replace the stored receiver.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "statusBarColor", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                "#3CB371",
                cx,
                scope);
        // The layout string is passed to the script's XML constructor, and the result goes to
        // ui.layout. The ids console, url, start and clip that it declares are the ui properties
        // the later lines and functions read.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                (ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"),
                       cx,
                       scope,
                       new Object[]
                           {
                               "<vertical>\n" +
                               "        <appbar bg=\"#3CB371\">\n" +
                               "            <toolbar title=\"短链生成\uD83D\uDD17\">\n" +
                               "            </toolbar>\n" +
                               "        </appbar>\n" +
                               "        <horizontal h=\"260\">\n" +
                               "            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n" +
                               "                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n" +
                               "            </card>\n" +
                               "        </horizontal>\n" +
                               "        <horizontal margin=\"10\">\n" +
                               "            <text text=\"链接：\" color=\"#000000\"></text>\n" +
                               "            <input id=\"url\" w=\"*\" hint=\"这里输入长链接\" gravity=\"center\"></input>\n" +
                               "        </horizontal>\n" +
                               "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                               "            <button id=\"start\" text=\"生成短链接\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n" +
                               "        </card>\n" +
                               "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                               "            <button id=\"clip\" text=\"复制短链接\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n" +
                               "        </card>\n" +
                               "    </vertical>"
                           }
                       )
                ),
                cx,
                scope);
        // Must come after ui.layout, since ui.console only exists once the layout is inflated. It
        // routes runtime.console output into the card on screen, which is where api's messages
        // appear.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope), "setConsole", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope),
                cx,
                scope);
        // Handler id 1 is attached to the start button. Each click resolves api afresh and starts
        // it on its own thread.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope), "click", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new ShortLinkScript(scope, cx, 1),
                cx,
                scope);
        // Handler id 2 is attached to the copy button and runs clip on a thread in the same way.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "clip", cx, scope), "click", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new ShortLinkScript(scope, cx, 2),
                cx,
                scope);
        // Starts function id 6 on a separate thread so its endless loop does not block the script.
        // Whatever threads.start returns becomes the script's result.
        result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "threads"), "start", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new ShortLinkScript(scope, cx, 6),
                cx,
                scope);
        // The larger count here is only the cost estimate for the whole body.
        ScriptRuntime.addInstructionCount(cx, 309);
        return result;
    }

    /**
     * Click handler id 1. It does no network work itself; it looks up api in its parent scope at
     * click time and hands it to threads.start, so the request runs off the calling thread. It
     * returns undefined.
     */
    private static Object startApi(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        Scriptable parentScope = self.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"), "start", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "api"),
                cx,
                parentScope);
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Click handler id 2, built like startApi but starting the function named clip instead of api.
     */
    private static Object startClip(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        Object result = Undefined.instance;
        Scriptable parentScope = self.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"), "start", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "clip"),
                cx,
                parentScope);
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Runs on a worker thread started by startApi. It reads the input box, fetches the short link
     * and publishes the response text as r. Nothing is returned, and any HTTP or network error
     * propagates to the thread rather than being caught here.
     */
    private static Object api(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        Scriptable parentScope = self.getParentScope();
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "console"), "verbose", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                "正在生成请稍后....",
                cx,
                parentScope);
        // For an input of a b?x=1, encodeURIComponent yields a%20b%3Fx%3D1, which is appended
        // after the url= of the endpoint.
        ScriptRuntime.addInstructionCount(cx, 1);
        // The entered link is encoded so that its own query characters stay inside the url parameter.
        Object url = ScriptRuntime.add("http://api.wpbom.com/api/short.php?url=",
                OptRuntime.callName(new Object[]{OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "ui"), "url", cx, parentScope), "getText", cx, parentScope)},
                        "encodeURIComponent", cx, parentScope));
        // http.get is given the built address and an empty options object. The response body is
        // read as a string, and bind plus setName store it as r in the scope chain where clip will
        // find it. The whole response text is kept as the link without any parsing or status
        // check.
        ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "r"),
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "http"), "get", cx, parentScope),
                        ScriptRuntime.lastStoredScriptable(cx),
                        url,
                        ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, null, cx, parentScope),
                        cx,
                        parentScope),
                        "body", cx, parentScope),
                        "string", cx, parentScope),
                cx, parentScope, "r");
        // The raw response is printed as a warning so that the generated link shows on the console
        // view, between the two verbose status lines.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "console"), "warn", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "r"),
                cx,
                parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "console"), "verbose", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                "生成成功",
                cx,
                parentScope);
        ScriptRuntime.addInstructionCount(cx, 195);
        return result;
    }

    /**
     * Copies the last generated link. It runs in its own activation scope whose parent is the
     * defining scope, which is how the name r written by api is reached. It returns undefined in
     * every path.
     */
    private static Object clip(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        // The activation holds this call's arguments and local names. It must be entered before
        // any name lookup and exited in the finally block below.
        Scriptable locals = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), argsObj, false);
        ScriptRuntime.enterActivationFunction(cx, locals);
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 32);
                // If r is empty, or another falsy value, nothing is copied and no message is
                // shown. If api has never bound r, the lookup throws a ReferenceError, which the
                // catch below turns into a hint message.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, locals, "r"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    OptRuntime.callName(new Object[]{ScriptRuntime.name(cx, locals, "r")}, "setClip", cx, locals);
                    OptRuntime.callName(new Object[]{"复制成功"}, "toast", cx, locals);
                    ScriptRuntime.addInstructionCount(cx, 101);
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EcmaError | EvaluatorException e) {
                // Binds the caught error as e in a new catch scope, mirroring a script catch (e).
                // The with scope is entered and left around the toast so that the lookup sees that
                // binding first.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "e", cx, locals);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, locals);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                OptRuntime.callName(new Object[]{"请先生成链接或者重新复制"}, "toast", cx, withScope);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 60);
            }
            final Object result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
            return result;
        } finally {
            // Runs on return and on any exception the catch does not handle, so the context never
            // keeps a stale activation.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Walks the network interfaces once. An interface counts only if it is up and has at least one
     * address. Each such interface whose name contains tun0 or ppp0 sets VPN to true and calls
     * exit; any other sets VPN to false. The declared local VPN is returned, or undefined when no
     * interface qualified. Script errors in the scan are swallowed and the function returns
     * undefined.
     */
    private static Object isVPN(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        Scriptable locals = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), argsObj, false);
        ScriptRuntime.enterActivationFunction(cx, locals);
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                // Stores the java.net.NetworkInterface.getNetworkInterfaces() enumeration as
                // niList. When it is falsy, the block below is skipped and the function falls
                // through to return undefined.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, locals, "niList"),
                        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, locals, "java"), "net", cx, locals), "NetworkInterface", cx, locals),
                                "getNetworkInterfaces", cx, locals),
                        cx, locals, "niList");
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 89);
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, locals, "niList"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Collections.list copies the enumeration into a list, and toArray gives an
                    // array with a length and numeric indexes for the loop below.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, locals, "arry"),
                            OptRuntime.callProp0(
                                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, locals, "java"), "util", cx, locals), "Collections", cx, locals), "list", cx, locals),
                                            ScriptRuntime.lastStoredScriptable(cx),
                                            ScriptRuntime.name(cx, locals, "niList"),
                                            cx,
                                            locals),
                                    "toArray", cx, locals),
                            cx, locals, "arry");
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // ary is the loop index. Unlike niList, VPN and arry, it is not one of this
                    // function's declared local names, so bind resolves it through the scope
                    // chain.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, locals, "ary"), OptRuntime.zeroObj, cx, locals, "ary");
                    ScriptRuntime.addInstructionCount(cx, 222);
                    while (true) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // The loop runs while ary is less than arry.length. With three interfaces
                        // it visits indexes 0, 1 and 2 and stops when ary reaches 3.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, locals, "ary"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, locals, "arry"), "length", cx, locals))) {
                            break;
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 10);
                        // A down interface, or one whose getInterfaceAddresses().size() equals 0,
                        // is skipped without touching VPN. The second call runs only when the
                        // interface is up, because of the short-circuit.
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, locals, "arry"), ScriptRuntime.name(cx, locals, "ary"), cx, locals), "isUp", cx, locals))
                                || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, locals, "arry"), ScriptRuntime.name(cx, locals, "ary"), cx, locals), "getInterfaceAddresses", cx, locals), "size", cx, locals), OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 106);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 5);
                            // String search returns -1 when the pattern is absent, so the test
                            // holds only if the name contains neither tun0 nor ppp0. For wlan0
                            // both searches give -1 and VPN becomes false. For tun0 the first
                            // search gives 0, so the else branch runs.
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, locals, "arry"), ScriptRuntime.name(cx, locals, "ary"), cx, locals), "getName", cx, locals), "search", cx, locals),
                                    ScriptRuntime.lastStoredScriptable(cx),
                                    "tun0",
                                    cx,
                                    locals),
                                    OptRuntime.minusOneObj)
                                    && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, locals, "arry"), ScriptRuntime.name(cx, locals, "ary"), cx, locals), "getName", cx, locals), "search", cx, locals),
                                            ScriptRuntime.lastStoredScriptable(cx),
                                            "ppp0",
                                            cx,
                                            locals),
                                            OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                // VPN is overwritten for each qualifying interface, so the value
                                // that survives the loop comes from the last one checked.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, locals, "VPN"), Boolean.FALSE, cx, locals, "VPN");
                                ScriptRuntime.addInstructionCount(cx, 23);
                            } else {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, locals, "VPN"), Boolean.TRUE, cx, locals, "VPN");
                                // Stops the script as soon as a matching interface is found. The
                                // loop does not continue past this point in a normal run.
                                OptRuntime.callName0("exit", cx, locals);
                                ScriptRuntime.addInstructionCount(cx, 162);
                            }
                            ScriptRuntime.addInstructionCount(cx, 1);
                        }
                        // A post-increment of ary, advancing to the next interface.
                        ScriptRuntime.nameIncrDecr(locals, "ary", cx, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 15);
                    }
                    ScriptRuntime.addInstructionCount(cx, 37);
                    // This is reached only after the whole array has been scanned. The return
                    // skips the catch path's undefined result.
                    final Object result = ScriptRuntime.name(cx, locals, "VPN");
                    ScriptRuntime.addInstructionCount(cx, 7);
                    return result;
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EcmaError | EvaluatorException e) {
                // The error is bound as error, but the handler does nothing with it, so any
                // failure in the scan ends the call with an undefined result.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, locals);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, locals);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 41);
            }
            final Object result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
            return result;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Thread body started by runScript. It repeats the same interface scan as isVPN with no pause
     * between passes. It calls exit as soon as an up interface with addresses has a name
     * containing tun0 or ppp0, and the loop only ends through that exit or a thrown exception.
     */
    private static Object vpnWatcher(ShortLinkScript self, Context cx, Scriptable scope, Scriptable thisObj, Object[] argsObj) {
        Object niList;
        Object arry;
        Scriptable parentScope = self.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 23);
        while (true) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // The condition is the constant true, so this break never runs.
            if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                ScriptRuntime.addInstructionCount(cx, 17);
                break;
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 1);
            // The interface list is fetched again on each pass, so an interface that comes up
            // after start is seen on a later pass. niList and arry are Java locals here rather
            // than script names.
            niList = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "java"), "net", cx, parentScope), "NetworkInterface", cx, parentScope), "getNetworkInterfaces", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 49);
            if (ScriptRuntime.toBoolean(niList)) {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                arry = OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "java"), "util", cx, parentScope), "Collections", cx, parentScope), "list", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), niList, cx, parentScope), "toArray", cx, parentScope);
                ScriptRuntime.addInstructionCount(cx, 1);
                // Unlike the Java locals, ary is bound through parentScope, so it is a
                // script-visible name reset to 0 at the start of each pass.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "ary"), OptRuntime.zeroObj, cx, parentScope, "ary");
                ScriptRuntime.addInstructionCount(cx, 159);
                while (true) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, parentScope, "ary"), ScriptRuntime.getObjectProp(arry, "length", cx, parentScope))) {
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 10);
                    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "isUp", cx, parentScope))
                            || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getInterfaceAddresses", cx, parentScope), "size", cx, parentScope), OptRuntime.zeroObj)) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 96);
                    } else {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 5);
                        if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName", cx, parentScope), "search", cx, parentScope),
                                ScriptRuntime.lastStoredScriptable(cx),
                                "tun0",
                                cx,
                                parentScope),
                                OptRuntime.minusOneObj)
                                && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName", cx, parentScope), "search", cx, parentScope),
                                        ScriptRuntime.lastStoredScriptable(cx),
                                        "ppp0",
                                        cx,
                                        parentScope),
                                        OptRuntime.minusOneObj)) {
                            // Interfaces whose names contain neither tun0 nor ppp0 cause no
                            // action; unlike isVPN, no VPN flag is recorded.
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 10);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            // Ends the script for a matching interface. This is the loop's only
                            // way out short of an exception.
                            OptRuntime.callName0("exit", cx, parentScope);
                            ScriptRuntime.addInstructionCount(cx, 139);
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                    }
                    // Post-increments the script name ary, moving to the next array element on
                    // each iteration, whether or not the interface was skipped.
                    ScriptRuntime.nameIncrDecr(parentScope, "ary", cx, Node.POST_FLAG);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 15);
                }
                ScriptRuntime.addInstructionCount(cx, 32);
                ScriptRuntime.addInstructionCount(cx, 1);
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 5);
        }
        final Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 3);
        return result;
    }

    /**
     * Used for the top-level script by main. id 0 makes call() fall through to runScript.
     */
    public ShortLinkScript() {
        this.id = 0;
    }

    /**
     * Creates a function object for one body, with scope as its parent scope, which the bodies
     * later read through getParentScope.
     */
    public ShortLinkScript(Scriptable scope, Context cx, int id) {
        this.id = id;
        // id 1, and any id not listed, takes the default branch. Every branch ends up in the same
        // initScriptFunction call.
        switch (id) {
           case 2: { this.initFunction2(cx, scope); return; }
           case 3: { this.initFunction3(cx, scope); return; }
           case 4: { this.initFunction4(cx, scope); return; }
           case 5: { this.initFunction5(cx, scope); return; }
           case 6: { this.initFunction6(cx, scope); return; }
           default: { this.initFunction1(cx, scope); return; }
        }
    }

    /**
     * Each initFunctionN body is identical: initScriptFunction attaches the function to scope and
     * sets up its prototype and parent links.
     */
    private final void initFunction1(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initFunction2(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initFunction3(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initFunction4(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initFunction5(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initFunction6(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * Runs the top-level script from the command line through Rhino's OptRuntime.main, which sets
     * up a context and global scope.
     */
    public static void main(String[] args) { OptRuntime.main(new ShortLinkScript(), args); }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // When no top-level call is active, doTopCall sets one up and calls back into this method,
        // which then takes the dispatch below.
        if (!ScriptRuntime.hasTopCall(cx)) return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        switch (id) {
           case 1: return startApi(this, cx, scope, thisObj, args);
           case 2: return startClip(this, cx, scope, thisObj, args);
           case 3: return api(this, cx, scope, thisObj, args);
           case 4: return clip(this, cx, scope, thisObj, args);
           case 5: return isVPN(this, cx, scope, thisObj, args);
           case 6: return vpnWatcher(this, cx, scope, thisObj, args);
        }
        // Reached for id 0 and for any id outside 1 to 6.
        return runScript(this, cx, scope, thisObj, args);
    }

    /**
     * exec runs the top level with the given scope as both scope and this, passing null arguments.
     */
    @Override
    public final Object exec(Context cx, Scriptable scope) { return call(cx, scope, scope, null); }
    @Override
    public String getFunctionName() {
        // Only ids 3, 4 and 5 have names; the top level, the two click handlers and the watcher
        // report an empty name.
        switch (id) {
            default: return "";
            case 3: return "api";
            case 4: return "clip";
            case 5: return "isVPN";
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // Every branch returns false, so no parameter or variable of any body is reported as
        // const.
        switch (id) {
          case 1: {
          switch (index) {
              default: return false;
          }
          }
          case 2: {
          switch (index) {
              default: return false;
          }
          }
          case 3: {
          switch (index) {
              default: return false;
          }
          }
          case 4: {
          switch (index) {
              default: return false;
          }
          }
          case 5: {
          switch (index) {
              default: return false;
          }
          }
          case 6: {
          switch (index) {
              default: return false;
          }
          }
        }
    switch (index) {
      default: return false;
    }
  }
    @Override
    public int getLanguageVersion() { return Context.VERSION_ES6; }
    @Override
    public int getParamAndVarCount() {
        // The default of 3 covers ids 0, 5 and 6. The ids 1, 2 and 4 report none, and id 3 reports
        // one, the url named below.
        switch (id) {
            default: return 3;
            case 1: return 0;
            case 2: return 0;
            case 3: return 1;
            case 4: return 0;
        }
    }

    @Override
    public int getParamCount() {
        // No body declares parameters, so every id reports 0, and clip's argsObj only fills its
        // activation's arguments object.
        switch (id) {
            default: return 0;
        }
    }

    @Override
    public String getParamOrVarName(int index) {
        // For ids 5 and 6, index 0 and any other unlisted index map to niList, with 1 mapping to
        // VPN and 2 to arry. For ids 1, 2 and 4 every index gives null.
        switch (id) {
            case 1: return null;
            case 2: return null;
            case 3: return "url";
            case 4: return null;
            case 5: {
            switch (index) {
            case 1: return "VPN";
            case 2: return "arry";
            default: return "niList";
            }
            }
            case 6: {
            switch (index) {
            case 1: return "VPN";
            case 2: return "arry";
            default: return "niList";
            }
            }
        }
        // Reached for id 0, whose declared names are the three function statements: index 0 is
        // api, 1 is clip and 2 is isVPN, matching the count of 3 above.
        switch (index) {
        case 1: return "clip";
        case 2: return "isVPN";
        default: return "api";
        }
        }

}
