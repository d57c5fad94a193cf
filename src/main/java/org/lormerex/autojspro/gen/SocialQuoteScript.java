/*
 * Builds a small screen that fetches a line of text from a web endpoint when a button is pressed,
 * while a background thread watches for VPN-style network interfaces. Each instance is one
 * callable chosen by functionId: 0 runs the top-level script, 1 is the button click handler, 2 is
 * api, 3 is isVPN and 4 is the watcher thread body, and call dispatches on it. runScript first
 * declares api and isVPN in the scope, then builds the layout, wires the click handler and starts
 * the watcher thread. The click handler starts api on another thread, and api writes progress and
 * the fetched text to the on-screen console. Nested functions resolve globals such as ui, threads,
 * http, console and java through their parent scope.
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

/**
 * The same class serves as the script and as each nested function, so the per-id metadata getters
 * below must stay in step with the dispatch in call.
 */
public class SocialQuoteScript extends NativeFunction implements Script {
    /**
     * Selects which body call runs and which metadata the getters report: 0 for the script itself,
     * 1 to 4 for nested functions. It is set once, in a constructor.
     */
    private int functionId;

    /**
     * Body of the top-level script, used for id 0 and any id outside 1..4. It returns whatever
     * threads.start returns for the watcher thread, which becomes the script's completion value.
     */
    private static Object runScript(SocialQuoteScript script,
            Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Sets up the script's top-level declarations in scope before any statement runs; false
        // marks this as not an eval script.
        ScriptRuntime.initScript(script, thisObj, cx, scope, false);
        // FUNCTION_STATEMENT registers api (id 2) and isVPN (id 3) as declared functions in scope before any
        // statement runs, so later name lookups find them.
        OptRuntime.initFunction(new SocialQuoteScript(scope, cx, 2),
                FunctionNode.FUNCTION_STATEMENT, scope, cx);
        OptRuntime.initFunction(new SocialQuoteScript(scope, cx, 3),
                FunctionNode.FUNCTION_STATEMENT, scope, cx);
        // Adds to the context's instruction counter, which Rhino uses to call its instruction
        // observer when a threshold is set. These calls recur throughout and do not change any
        // result.
        ScriptRuntime.addInstructionCount(cx, 1);
        // Each method call follows one pattern: getPropFunctionAndThis looks up the function and
        // stores the receiver, and lastStoredScriptable must be read right after, before another
        // lookup overwrites it. Java's left-to-right argument order guarantees that order here.
        OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"),
                        "statusBarColor", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx), "#3CB371", cx, scope);
        // The layout is passed as a new XML object built from the markup string; the ids console
        // and start in it become ui.console and ui.start, which are used below.
        OptRuntime
                .call1(ScriptRuntime
                        .getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout",
                                cx, scope),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"), cx, scope,
                                new Object[] { "<vertical>\n"
                                        + "        <appbar bg=\"#3CB371\">\n"
                                        + "            <toolbar title=\"\u793e\u4f1a\u8bed\u5f55\u751f\u6210\ud83e\udd14\">\n"
                                        + "            </toolbar>\n"
                                        + "        </appbar>\n"
                                        + "        <horizontal h=\"260\">\n"
                                        + "            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n"
                                        + "                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n"
                                        + "            </card>\n"
                                        + "        </horizontal>\n"
                                        + "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n"
                                        + "            <button id=\"start\" text=\"\u751f\u6210\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n"
                                        + "        </card>\n" + "    </vertical>" }),
                        cx, scope);
        // Links the console view to runtime.console, so the console calls made by api show up
        // inside the card. This must run after ui.layout, because the view exists only after that.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope),
                "setConsole", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "runtime"), "console",
                        cx, scope),
                cx, scope);
        // Registers a fresh id-1 function as the start button's click handler; its parent scope is
        // this scope, which is how it later finds threads and api.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope), "click", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new SocialQuoteScript(scope, cx, 1), cx, scope);
        // Launches the id-4 watcher on its own thread, so its endless polling loop does not block
        // the UI set up above.
        Object threadResult = OptRuntime
                .call1(
                        ScriptRuntime.getPropFunctionAndThis(
                                ScriptRuntime.name(cx, scope, "threads"), "start", cx, scope),
                        ScriptRuntime.lastStoredScriptable(cx),
                        new SocialQuoteScript(scope, cx, 4), cx, scope);
        ScriptRuntime.addInstructionCount(cx, 250);
        return threadResult;
    }

    /**
     * Click handler (id 1): looks up api by name in the parent scope and hands it to
     * threads.start, so the network request runs off the thread that delivered the click. It
     * returns undefined.
     */
    private static Object startApiThread(SocialQuoteScript function, Context cx,
            Scriptable scope, Scriptable thisObj, Object[] args) {
        // Nested functions that create no activation resolve every name through the scope they
        // were created in, not through the scope argument passed to call.
        Scriptable parentScope = function.getParentScope();
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"),
                        "start", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "api"), cx, parentScope);
        result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Body of api (id 2): clears the console, prints a progress line, posts to the endpoint, then
     * prints the response text as a warning followed by a success line. Any exception from the
     * post propagates to the caller, which here is the thread started by the click handler.
     */
    private static Object fetchQuote(SocialQuoteScript function, Context cx,
            Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable parentScope = function.getParentScope();
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "console"), "clear", cx,
                parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.name(cx, parentScope, "console"), "verbose", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), "\u6b63\u5728\u751f\u6210....", cx,
                parentScope);
        ScriptRuntime.addInstructionCount(cx, 1);
        // Kept in a Java local. getParamOrVarName reports url for id 2, but no activation is
        // created, so script code cannot see it.
        String url = "https://api.oick.cn/yulu/api.php";
        ScriptRuntime.addInstructionCount(cx, 1);
        // Equivalent to http.post(url, {}).body.string(). The empty object literal is the options
        // argument, and the innermost call runs first, so body and string are read from the
        // response it returns.
        Object quote = OptRuntime.callProp0(
                ScriptRuntime
                        .getObjectProp(
                                OptRuntime.call2(
                                        ScriptRuntime
                                                .getPropFunctionAndThis(
                                                        ScriptRuntime.name(cx, parentScope, "http"),
                                                        "post", cx, parentScope),
                                        ScriptRuntime.lastStoredScriptable(cx), url,
                                        ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs,
                                                ScriptRuntime.emptyArgs, null, cx, parentScope),
                                        cx, parentScope),
                                "body", cx, parentScope),
                "string", cx, parentScope);
        // Prints the fetched text; it runs only after the post above has returned.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.name(cx, parentScope, "console"), "warn", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), quote, cx, parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.name(cx, parentScope, "console"), "verbose", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), "\u751f\u6210\u6210\u529f", cx, parentScope);
        result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 177);
        return result;
    }

    // Sets VPN to true and exits when an active interface named tun0 or ppp0 is found.
    private static Object checkVpn(SocialQuoteScript function,
            Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Unlike the other bodies, isVPN gets its own activation, so niList, VPN and arry live
        // there as declared locals. The enter below and the exit in finally must stay paired.
        Scriptable activation = ScriptRuntime.createFunctionActivation(
                function, function.getParentScope(), args,
                false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                // niList holds the java.util.Enumeration returned by
                // NetworkInterface.getNetworkInterfaces, reached through the java package object.
                ScriptRuntime.setName(
                        ScriptRuntime.bind(cx, activation, "niList"),
                        OptRuntime.callProp0(
                                ScriptRuntime.getObjectProp(
                                        ScriptRuntime.getObjectProp(
                                                ScriptRuntime.name(cx, activation, "java"), "net",
                                                cx, activation),
                                        "NetworkInterface", cx, activation),
                                "getNetworkInterfaces", cx, activation),
                        cx, activation, "niList");
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 85);
                // If niList is falsy, the whole scan is skipped and the function falls through to
                // return undefined.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "niList"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Collections.list copies the enumeration into a list, and toArray turns that
                    // into an indexable Java array, so the loop can use length and [ary].
                    ScriptRuntime.setName(
                            ScriptRuntime
                                    .bind(cx, activation, "arry"),
                            OptRuntime.callProp0(
                                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                            ScriptRuntime.getObjectProp(
                                                    ScriptRuntime.getObjectProp(
                                                            ScriptRuntime.name(cx, activation,
                                                                    "java"),
                                                            "util", cx, activation),
                                                    "Collections", cx, activation),
                                            "list", cx, activation),
                                            ScriptRuntime.lastStoredScriptable(cx),
                                            ScriptRuntime.name(cx, activation, "niList"), cx,
                                            activation),
                                    "toArray", cx, activation),
                            cx, activation, "arry");
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // ary is the loop index and starts at 0. It is not among the names declared
                    // for id 3, so it is resolved through the scope chain rather than the
                    // activation.
                    ScriptRuntime.setName(
                            ScriptRuntime.bind(cx, activation, "ary"),
                            OptRuntime.zeroObj, cx, activation, "ary");
                    ScriptRuntime.addInstructionCount(cx, 213);
                    for (;;) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // The loop runs while ary < arry.length; with three interfaces it visits
                        // indexes 0, 1 and 2, then breaks.
                        if (ScriptRuntime.cmp_LT(
                                ScriptRuntime.name(cx, activation, "ary"), ScriptRuntime
                                        .getObjectProp(ScriptRuntime.name(cx, activation, "arry"),
                                                "length", cx, activation))) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 10);
                            // An interface that is down, or whose getInterfaceAddresses().size()
                            // equals 0, is skipped without touching VPN.
                            if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(
                                    ScriptRuntime.getObjectElem(
                                            ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime
                                                    .name(cx, activation, "ary"), cx, activation),
                                    "isUp", cx, activation))
                                    || ScriptRuntime.eq(OptRuntime.callProp0(
                                            OptRuntime.callProp0(
                                                    ScriptRuntime.getObjectElem(
                                                            ScriptRuntime.name(cx, activation,
                                                                    "arry"),
                                                            ScriptRuntime.name(cx, activation,
                                                                    "ary"),
                                                            cx, activation),
                                                    "getInterfaceAddresses", cx, activation),
                                            "size", cx, activation), OptRuntime.zeroObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                ScriptRuntime.addInstructionCount(cx, 106);
                            } else {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                ScriptRuntime.addInstructionCount(cx, 5);
                                // String search returns -1 when the text is absent, so both
                                // results being -1 means the name contains neither tun0 nor ppp0.
                                // For example, wlan0 gives -1 and -1, so VPN becomes false; tun0
                                // gives 0, so the else branch runs.
                                if (ScriptRuntime.shallowEq(
                                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                                OptRuntime.callProp0(
                                                        ScriptRuntime.getObjectElem(ScriptRuntime
                                                                .name(cx, activation, "arry"),
                                                                ScriptRuntime.name(cx, activation,
                                                                        "ary"),
                                                                cx, activation),
                                                        "getName", cx, activation),
                                                "search", cx, activation),
                                                ScriptRuntime.lastStoredScriptable(cx), "tun0", cx,
                                                activation),
                                        OptRuntime.minusOneObj)
                                        && ScriptRuntime.shallowEq(
                                                OptRuntime.call1(
                                                        ScriptRuntime.getPropFunctionAndThis(
                                                                OptRuntime
                                                                        .callProp0(
                                                                                ScriptRuntime
                                                                                        .getObjectElem(
                                                                                                ScriptRuntime
                                                                                                        .name(cx,
                                                                                                                activation,
                                                                                                                "arry"),
                                                                                                ScriptRuntime
                                                                                                        .name(cx,
                                                                                                                activation,
                                                                                                                "ary"),
                                                                                                cx,
                                                                                                activation),
                                                                                "getName", cx,
                                                                                activation),
                                                                "search", cx, activation),
                                                        ScriptRuntime.lastStoredScriptable(cx),
                                                        "ppp0", cx, activation),
                                                OptRuntime.minusOneObj)) {
                                    ScriptRuntime.addInstructionCount(cx, 1);
                                    // VPN is rewritten for each interface that passes the filter,
                                    // so without an exit it ends up reflecting the last such
                                    // interface checked.
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"),
                                            Boolean.FALSE, cx, activation, "VPN");
                                    ScriptRuntime.addInstructionCount(cx, 23);
                                } else {
                                    ScriptRuntime.addInstructionCount(cx, 1);
                                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"),
                                            Boolean.TRUE, cx, activation, "VPN");
                                    // Calls the global exit only after VPN has been set to true.
                                    OptRuntime.callName0("exit", cx, activation);
                                    ScriptRuntime.addInstructionCount(cx, 162);
                                }
                                ScriptRuntime.addInstructionCount(cx, 1);
                            }
                            // A postfix ary++, and its result is discarded.
                            ScriptRuntime.nameIncrDecr(activation, "ary", cx, Node.POST_FLAG);
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 15);
                            continue;
                        }
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 37);
                    // Returns VPN. If no interface passed the up-and-addressed filter, VPN was
                    // never assigned, and the declared local reads as undefined.
                    Object vpn = ScriptRuntime.name(cx, activation, "VPN");
                    ScriptRuntime.addInstructionCount(cx, 7);
                    return vpn;
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // Script errors thrown in the try are bound to error in a catch scope and then
                // ignored, so the function falls through to return undefined. Other Java
                // exceptions are not caught here.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 41);
            }
            Object result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
            return result;
        } finally {
            // Pops the activation on every exit path, including exceptions and the early return,
            // so the context's activation stack stays balanced.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    // Keeps polling the network interfaces and exits once an active tun0 or ppp0 interface shows up.
    private static Object monitorNetwork(SocialQuoteScript function, Context cx,
            Scriptable scope, Scriptable thisObj, Object[] args) {
        // Watcher body (id 4). It creates no activation, so interfaces and interfaceArray are Java
        // locals, while ary is bound through the parent scope and shares that name with other code
        // that uses ary there.
        Scriptable parentScope = function.getParentScope();
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 23);
        for (;;) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // The condition is the constant true, so the outer loop keeps going until exit is
            // called or an exception is thrown.
            if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                ScriptRuntime.addInstructionCount(cx, 17);
                break;
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 1);
            // Re-reads the interface list on each pass, so an interface that comes up later is
            // seen on a later pass; there is no pause between passes.
            Object interfaces = OptRuntime.callProp0(ScriptRuntime
                    .getObjectProp(ScriptRuntime.getObjectProp(
                            ScriptRuntime.name(cx, parentScope, "java"), "net", cx, parentScope),
                            "NetworkInterface", cx, parentScope),
                    "getNetworkInterfaces", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 45);
            // As in isVPN, a falsy enumeration skips the scan for this pass.
            if (ScriptRuntime.toBoolean(interfaces)) {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                Object interfaceArray = OptRuntime
                        .callProp0(
                                OptRuntime.call1(
                                        ScriptRuntime.getPropFunctionAndThis(
                                                ScriptRuntime.getObjectProp(
                                                        ScriptRuntime.getObjectProp(ScriptRuntime
                                                                .name(cx, parentScope, "java"),
                                                                "util", cx, parentScope),
                                                        "Collections", cx, parentScope),
                                                "list", cx, parentScope),
                                        ScriptRuntime.lastStoredScriptable(cx), interfaces, cx,
                                        parentScope),
                                "toArray", cx, parentScope);
                ScriptRuntime.addInstructionCount(cx, 1);
                // Reset to 0 at the start of each pass, because ary lives in the parent scope and
                // keeps its value between passes.
                ScriptRuntime.setName(
                        ScriptRuntime.bind(cx, parentScope, "ary"),
                        OptRuntime.zeroObj, cx, parentScope, "ary");
                ScriptRuntime.addInstructionCount(cx, 150);
                for (;;) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    if (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, parentScope, "ary"),
                            ScriptRuntime.getObjectProp(interfaceArray, "length", cx, parentScope))) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 10);
                        // Uses the same filter as isVPN: interfaces that are down or have zero
                        // addresses are passed over.
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(
                                ScriptRuntime.getObjectElem(interfaceArray,
                                        ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope),
                                "isUp", cx, parentScope))
                                || ScriptRuntime.eq(OptRuntime
                                        .callProp0(OptRuntime.callProp0(
                                                ScriptRuntime.getObjectElem(interfaceArray, ScriptRuntime
                                                        .name(cx, parentScope, "ary"), cx,
                                                        parentScope),
                                                "getInterfaceAddresses", cx, parentScope), "size",
                                                cx, parentScope), OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 96);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 5);
                            // Unlike isVPN, this writes no VPN flag; a name containing tun0 or
                            // ppp0 leads straight to exit. For example, ppp0 gives a search result
                            // of 0 for ppp0.
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime
                                    .getPropFunctionAndThis(OptRuntime
                                            .callProp0(ScriptRuntime
                                                    .getObjectElem(interfaceArray, ScriptRuntime.name(cx,
                                                            parentScope, "ary"), cx, parentScope),
                                                    "getName", cx, parentScope), "search", cx,
                                            parentScope), ScriptRuntime.lastStoredScriptable(cx),
                                    "tun0", cx, parentScope), OptRuntime.minusOneObj)
                                    && ScriptRuntime.shallowEq(OptRuntime.call1(
                                            ScriptRuntime.getPropFunctionAndThis(
                                                    OptRuntime.callProp0(
                                                            ScriptRuntime.getObjectElem(interfaceArray,
                                                                    ScriptRuntime.name(cx,
                                                                            parentScope, "ary"),
                                                                    cx, parentScope),
                                                            "getName", cx, parentScope),
                                                    "search", cx, parentScope),
                                            ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx,
                                            parentScope), OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                ScriptRuntime.addInstructionCount(cx, 10);
                            } else {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                OptRuntime.callName0("exit", cx, parentScope);
                                ScriptRuntime.addInstructionCount(cx, 139);
                            }
                            ScriptRuntime.addInstructionCount(cx, 1);
                        }
                        // Postfix increment of ary through its scope lookup, which advances to the
                        // next array index.
                        ScriptRuntime.nameIncrDecr(parentScope, "ary", cx, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 15);
                        continue;
                    }
                    break;
                }
                ScriptRuntime.addInstructionCount(cx, 32);
                ScriptRuntime.addInstructionCount(cx, 1);
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 5);
        }
        result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 3);
        return result;
    }

    /**
     * No-argument constructor used by main. functionId 0 makes call run the top-level script, and
     * unlike the other constructor it skips initScriptFunction.
     */
    public SocialQuoteScript() {
        functionId = 0;
    }

    /**
     * Creates the function object for fnIndex and attaches it to scope. Ids 0 and 1 both fall to
     * the default case and get the same initialization.
     */
    public SocialQuoteScript(Scriptable scope, Context cx, int fnIndex) {
        functionId = fnIndex;
        switch (fnIndex) {
        case 2:
            initFetchQuote(cx, scope);
            break;
        case 3:
            initCheckVpn(cx, scope);
            break;
        case 4:
            initMonitorNetwork(cx, scope);
            break;
        default:
            initMain(cx, scope);
            break;
        }
    }

    private final void initMain(Context cx, Scriptable scope) {
        // Sets this function object's parent scope and prototype from scope; the nested bodies
        // depend on that parent scope for their name lookups.
        initScriptFunction(cx, scope);
    }

    private final void initFetchQuote(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initCheckVpn(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initMonitorNetwork(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * Command-line entry: hands a top-level instance and the program arguments to Rhino's runner.
     */
    public static void main(String[] args) {
        OptRuntime.main(new SocialQuoteScript(), args);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // With no top-level call active, doTopCall sets one up and calls back into this method,
        // which then reaches the switch.
        if (!ScriptRuntime.hasTopCall(cx)) {
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        }
        // Ids 1 to 4 select nested bodies; 0 or any other value runs the top-level script.
        switch (functionId) {
        case 1:
            return startApiThread(this, cx, scope, thisObj, args);
        case 2:
            return fetchQuote(this, cx, scope, thisObj, args);
        case 3:
            return checkVpn(this, cx, scope, thisObj, args);
        case 4:
            return monitorNetwork(this, cx, scope, thisObj, args);
        default:
            return runScript(this, cx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context cx, Scriptable scope) {
        // Running as a script passes scope both as the scope and as this, with null arguments.
        return call(cx, scope, scope, null);
    }

    @Override
    public String getFunctionName() {
        // api and isVPN report their declared names, while the click handler, the watcher and the
        // script report the empty string.
        switch (functionId) {
        case 1:
            return "";
        case 2:
            return "api";
        case 3:
            return "isVPN";
        case 4:
            return "";
        }
        return "";
    }

    @Override
    public int getParamAndVarCount() {
        // Counts per id: 0 for the click handler, 3 for isVPN and the watcher (niList, VPN, arry),
        // and 2 each for the script and api. These must match the names getParamOrVarName returns.
        switch (functionId) {
        case 1:
            return 0;
        case 3:
            return 3;
        case 4:
            return 3;
        }
        return 2;
    }

    @Override
    public int getParamCount() {
        // No function declares parameters, so every id reports 0.
        switch (functionId) {
        }
        return 0;
    }

    @Override
    public int getLanguageVersion() {
        // Script code runs with ES6 semantics for all of these functions.
        return Context.VERSION_ES6;
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // No declared name is const for any id, so every path returns false.
        switch (functionId) {
        case 2:
            switch (index) {
            }
            return false;
        case 3:
            switch (index) {
            }
            return false;
        case 4:
            switch (index) {
            }
            return false;
        case 1:
            break;
        }
        switch (index) {
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index) {
        // In each group, index 0 falls through to the group's last return: url for api, niList for
        // isVPN and the watcher, and api for the script, whose index 1 is isVPN. Id 1 has no names
        // and returns null.
        switch (functionId) {
        case 2:
            switch (index) {
            case 1:
                return "r";
            }
            return "url";
        case 3:
            switch (index) {
            case 1:
                return "VPN";
            case 2:
                return "arry";
            }
            return "niList";
        case 4:
            switch (index) {
            case 1:
                return "VPN";
            case 2:
                return "arry";
            }
            return "niList";
        case 1:
            return null;
        }
        switch (index) {
        case 1:
            return "isVPN";
        }
        return "api";
    }
}
