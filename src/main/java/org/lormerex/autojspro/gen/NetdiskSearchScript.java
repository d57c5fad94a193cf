/*
 * Builds a keyword search screen and a network-interface check as one Rhino script class whose
 * instances stand for either the top-level script or one of its four inner functions, chosen by
 * id. Running the top-level body (id 0, through exec or main) declares the functions api (id 2)
 * and isVPN (id 3) in the scope, lays out the form, points the on-screen console at the runtime
 * console, wires the button to a handler (id 1) that starts api on a thread, and starts a watcher
 * thread (id 4). call routes each invocation to the static body for its id, and the getters report
 * each function's name and variable table to the runtime. api reads the form fields, fetches JSON
 * over HTTP and prints one result entry per pass. Both interface routines enumerate network
 * interfaces and call exit when an up interface with addresses has a name containing tun0 or ppp0.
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
 * Each instance is one callable unit, and id picks both its body and the metadata the getters
 * return, so the id switches in the constructor, call, getFunctionName, getParamAndVarCount and
 * getParamOrVarName must stay in step with each other.
 */
public class NetdiskSearchScript extends NativeFunction implements Script {

    /**
     * Pause in milliseconds passed to the script's sleep after each printed entry in api; it is
     * static, so every instance shares the same value.
     */
    private static Integer sleepMillis = 1500;

    /**
     * 0 for the top-level script, 1 for the click handler, 2 for api, 3 for isVPN and 4 for the
     * interface watcher; it is set once in a constructor and read by every dispatching switch.
     */
    private int id;

    private static Object scriptBody(NetdiskSearchScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Declares the script's top-level names (api and isVPN, as listed by getParamOrVarName) in
        // scope before either of them is assigned.
        ScriptRuntime.initScript(script, thisObj, cx, scope, false);
        // Creating an instance with id 2 builds the api function object, and initFunction as a
        // function statement binds it in scope under its getFunctionName; the next line does the
        // same for isVPN with id 3.
        OptRuntime.initFunction(new NetdiskSearchScript(scope, cx, 2), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        OptRuntime.initFunction(new NetdiskSearchScript(scope, cx, 3), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        // addInstructionCount only adds to the context's instruction counter, which lets a Context
        // that observes instruction counts interrupt the script once its threshold is passed; the
        // counts do not change any result.
        ScriptRuntime.addInstructionCount(cx, 1);
        // getPropFunctionAndThis stores the receiver it found and lastStoredScriptable reads it
        // back, so nothing that looks up another method may be evaluated between the two; Java's
        // left-to-right argument order keeps them paired here and in every later call of this
        // shape.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "statusBarColor", cx, scope),
            ScriptRuntime.lastStoredScriptable(cx), "#00BFFF", cx, scope);
        // The layout is passed as an XML object built from the markup string; the ids it declares
        // (console, keyword, numb, numa, start) are the ui properties read later in this body and
        // in api, so renaming one here breaks those lookups.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx, scope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"), cx, scope, new Object[]{"<vertical>\n        <appbar bg=\"#00BFFF\">\n            <toolbar title=\"网盘资源\">\n            </toolbar>\n        </appbar>\n        <horizontal h=\"260\">\n            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n            </card>\n        </horizontal>\n        <vertical margin=\"10 8\">\n            <card >\n                <horizontal gravity=\"center\">\n                    <text text=\"关键字 ：\" color = \"#000000\"></text>\n                    <input id=\"keyword\" hint=\"关键字\" gravity=\"center\" w=\"100\" ></input>\n                    <text text=\"几条数据 :\" color = \"#000000\"></text>\n                    <input id=\"numb\" text=\"1\" w=\"30\" gravity=\"center\" ></input>\n                    <text text=\"第几页 :\" color = \"#000000\"></text>\n                    <input id=\"numa\" text=\"1\" w=\"30\" gravity=\"center\" ></input>\n                </horizontal>\n            </card>\n        </vertical>\n        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n            <button id=\"start\" text=\"搜索\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#00BFFF\"></button>\n        </card>\n    </vertical>"}),
            cx, scope);
        // Runs after the layout call that declares the console view, and routes the runtime
        // console's output into that embedded view.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope), "setConsole", cx, scope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope), cx, scope);
        // Registers a fresh id 1 instance as the button's click callback.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope), "click", cx, scope),
            ScriptRuntime.lastStoredScriptable(cx),
            new NetdiskSearchScript(scope, cx, 1), cx, scope);
        // Starts the id 4 watcher on its own thread right after setup; whatever threads.start
        // returns becomes the script's result.
        Object result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "threads"), "start", cx, scope),
            ScriptRuntime.lastStoredScriptable(cx),
            new NetdiskSearchScript(scope, cx, 4), cx, scope);
        ScriptRuntime.addInstructionCount(cx, 250);
        return result;
    }

    /**
     * Click handler: rather than running the search inside the callback, it hands the api
     * function, resolved by name, to threads.start, so the HTTP requests and sleeps run on a
     * separate thread; it always returns undefined.
     */
    private static Object lambdaStartApi(NetdiskSearchScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Names resolve from the scope the function was created in, not from the scope argument of
        // this call.
        Scriptable parentScope = script.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"), "start", cx, parentScope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.name(cx, parentScope, "api"), cx, parentScope);
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Body of api: it reads the form on each pass, requests the page, and prints fields of entry i
     * of data.result, one entry per pass, stopping once i is no longer below the numb field; a
     * script error inside the loop ends it and shows a toast instead of propagating.
     */
    private static Object searchResources(NetdiskSearchScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // A fresh activation holds the declared locals i, url and r; it is entered here and left
        // in the finally block, so the context's activation stack is restored even when a Java
        // exception escapes.
        Scriptable activation = ScriptRuntime.createFunctionActivation(script, script.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            Object[] emptyArgs = ScriptRuntime.emptyArgs;
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                OptRuntime.callProp0(ScriptRuntime.name(cx, activation, "console"), "clear", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                // i starts at 0 and doubles as the index into data.result.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), OptRuntime.zeroObj, cx, activation, "i");
                ScriptRuntime.addInstructionCount(cx, 75);
                while (true) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // cmp_LT compares the number i with the numb field's text under JavaScript
                    // relational rules, so with the field holding 3 the passes run for i = 0, 1
                    // and 2.
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "i"),
                        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "ui"), "numb", cx, activation),
                            "getText", cx, activation))) {
                        ScriptRuntime.addInstructionCount(cx, 42);
                        // Prints a fixed hint once the loop finishes normally; it is not reached
                        // when an error ends the loop.
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "verbose", cx, activation),
                            ScriptRuntime.lastStoredScriptable(cx),
                            "\u641c\u4e0d\u5230\u60f3\u8981\u7684\u5c31\u66f4\u6362\u9875\u6570", cx, activation);
                        ScriptRuntime.addInstructionCount(cx, 28);
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // url is rebuilt on every pass from the current fields: the keyword goes
                    // through encodeURIComponent, page takes numa and pageSize takes numb, so
                    // keyword abc with numa 2 and numb 5 gives the query
                    // key=abc&page=2&pageSize=5.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "url"),
                        ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("https://byg0.com/resource?key=",
                            OptRuntime.callName(new Object[]{OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "ui"), "keyword", cx, activation),
                                "getText", cx, activation)}, "encodeURIComponent", cx, activation)), "&page="),
                            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "ui"), "numa", cx, activation),
                                "getText", cx, activation), cx),
                            "&pageSize="),
                            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "ui"), "numb", cx, activation),
                                "getText", cx, activation), cx),
                        cx, activation, "url");
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Fetches the URL with an empty options object and parses the body as JSON
                    // into r; the same page is requested again on each pass, and each pass reads
                    // only the entry at index i.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "r"),
                        OptRuntime.callProp0(ScriptRuntime.getObjectProp(OptRuntime.call2(
                                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "http"), "get", cx, activation),
                                ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "url"),
                                ScriptRuntime.newObjectLiteral(emptyArgs, emptyArgs, null, cx, activation), cx, activation),
                            "body", cx, activation), "json", cx, activation),
                        cx, activation, "r");
                    // Reads r.data.result[i].title; if result has fewer than i + 1 entries the
                    // element lookup yields undefined, reading title from it throws an EcmaError,
                    // and control moves to the catch block below.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "warn", cx, activation),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                ScriptRuntime.name(cx, activation, "r"), "data", cx, activation), "result", cx, activation),
                            ScriptRuntime.name(cx, activation, "i"), cx, activation), "title", cx, activation),
                        cx, activation);
                    // The url, size, categoryName and password fields of the same entry follow,
                    // each prefixed with a label string and printed at error level.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "error", cx, activation),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.add("\u94fe\u63a5 :",
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                    ScriptRuntime.name(cx, activation, "r"), "data", cx, activation), "result", cx, activation),
                                ScriptRuntime.name(cx, activation, "i"), cx, activation), "url", cx, activation)),
                        cx, activation);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "error", cx, activation),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.add("\u5927\u5c0f \uff1a",
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                    ScriptRuntime.name(cx, activation, "r"), "data", cx, activation), "result", cx, activation),
                                ScriptRuntime.name(cx, activation, "i"), cx, activation), "size", cx, activation)),
                        cx, activation);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "error", cx, activation),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.add("\u6587\u4ef6\u7c7b\u578b \uff1a",
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                    ScriptRuntime.name(cx, activation, "r"), "data", cx, activation), "result", cx, activation),
                                ScriptRuntime.name(cx, activation, "i"), cx, activation), "categoryName", cx, activation)),
                        cx, activation);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"), "error", cx, activation),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.add("\u6587\u4ef6\u5bc6\u7801 \uff1a",
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                    ScriptRuntime.name(cx, activation, "r"), "data", cx, activation), "result", cx, activation),
                                ScriptRuntime.name(cx, activation, "i"), cx, activation), "password", cx, activation)),
                        cx, activation);
                    // Waits sleepMillis (1500 ms) before the next pass, so with numb 5 a full run
                    // spends about 7.5 seconds sleeping.
                    OptRuntime.callName(new Object[]{sleepMillis}, "sleep", cx, activation);
                    ScriptRuntime.addInstructionCount(cx, 566);
                    // i++
                    ScriptRuntime.nameIncrDecr(activation, "i", cx, Node.POST_FLAG);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 14);
                }
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // The caught exception is bound to the name error in a new scope, which is then
                // entered as a with-scope so names in the handler resolve through it before the
                // activation.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                // Shows a fixed toast message; the caught error itself is not printed.
                OptRuntime.callName(new Object[]{"\u8bf7\u68c0\u67e5\u662f\u5426\u8f93\u5165\u6b63\u786e\uff0c\u6216\u8005\u91cd\u65b0\u641c\u7d22"},
                    "toast", cx, withScope);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 60);
            }
            // api returns undefined whether the loop ended normally or through the catch block.
            result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
        return result;
    }

    // Looks for an active tun0 or ppp0 interface and exits the script when one is found.
    private static Object isVpn(NetdiskSearchScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Same activation pattern as api, holding niList, VPN and arry; the counter ary is not
        // among these declared names, so bind does not find it in the activation and its
        // assignment lands in an outer scope.
        Scriptable activation = ScriptRuntime.createFunctionActivation(script, script.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "niList"),
                    OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                            ScriptRuntime.name(cx, activation, "java"), "net", cx, activation), "NetworkInterface", cx, activation),
                        "getNetworkInterfaces", cx, activation),
                    cx, activation, "niList");
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 89);
                // When the enumeration is falsy the whole check is skipped and the function
                // returns undefined.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "niList"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Collections.list copies the enumeration into a list and toArray turns that
                    // list into an array, so it can be indexed by ary and its length read.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "arry"),
                        OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                    ScriptRuntime.name(cx, activation, "java"), "util", cx, activation), "Collections", cx, activation),
                                "list", cx, activation),
                            ScriptRuntime.lastStoredScriptable(cx),
                            ScriptRuntime.name(cx, activation, "niList"), cx, activation), "toArray", cx, activation),
                        cx, activation, "arry");
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ary"), OptRuntime.zeroObj, cx, activation, "ary");
                    ScriptRuntime.addInstructionCount(cx, 222);
                    while (true) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // Once ary reaches arry.length the function returns VPN, which holds the
                        // verdict for the last interface that was up and had addresses, or stays
                        // unassigned if there was none.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "ary"),
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "arry"), "length", cx, activation))) {
                            ScriptRuntime.addInstructionCount(cx, 37);
                            result = ScriptRuntime.name(cx, activation, "VPN");
                            ScriptRuntime.addInstructionCount(cx, 7);
                            return result;
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 10);
                        // Interfaces that are down or report no interface addresses are skipped
                        // without changing VPN.
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"),
                                ScriptRuntime.name(cx, activation, "ary"), cx, activation), "isUp", cx, activation))
                            || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"),
                                    ScriptRuntime.name(cx, activation, "ary"), cx, activation), "getInterfaceAddresses", cx, activation),
                                "size", cx, activation), OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 106);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 5);
                            // search returns -1 when the pattern is absent, so this branch means
                            // the name contains neither tun0 nor ppp0, as with wlan0; a name such
                            // as tun0 or ppp0 takes the else branch.
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation),
                                        "getName", cx, activation), "search", cx, activation),
                                    ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, activation),
                                OptRuntime.minusOneObj)
                                && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation),
                                        "getName", cx, activation), "search", cx, activation),
                                    ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, activation),
                                OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.FALSE, cx, activation, "VPN");
                                ScriptRuntime.addInstructionCount(cx, 23);
                            } else {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                // VPN is set to true and exit is called, so the script is asked to
                                // stop at the first matching interface.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.TRUE, cx, activation, "VPN");
                                OptRuntime.callName0("exit", cx, activation);
                                ScriptRuntime.addInstructionCount(cx, 162);
                            }
                            ScriptRuntime.addInstructionCount(cx, 1);
                        }
                        ScriptRuntime.nameIncrDecr(activation, "ary", cx, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 15);
                    }
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // Errors raised by the interface checks are caught and discarded, and the function
                // then returns undefined.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 41);
            }
            result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
        return result;
    }

    // Background loop that keeps checking the network interfaces and exits when a tun0 or ppp0 interface is up.
    private static Object watchVpn(NetdiskSearchScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Names resolve from the creating scope and no activation is made, so niList and arry are
        // Java locals while the counter ary is set by name in that outer scope.
        Scriptable parentScope = script.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 23);
        while (true) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // The loop condition is the constant true, so the loop ends only through exit or an
            // exception, and this body catches none.
            if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                ScriptRuntime.addInstructionCount(cx, 17);
                Object endResult = Undefined.instance;
                ScriptRuntime.addInstructionCount(cx, 3);
                return endResult;
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 1);
            Object niList = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                    ScriptRuntime.name(cx, parentScope, "java"), "net", cx, parentScope), "NetworkInterface", cx, parentScope),
                "getNetworkInterfaces", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 49);
            // When the enumeration is falsy the pass does nothing and the outer loop begins the
            // next one.
            if (ScriptRuntime.toBoolean(niList)) {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                Object arry = OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                            ScriptRuntime.name(cx, parentScope, "java"), "util", cx, parentScope), "Collections", cx, parentScope),
                        "list", cx, parentScope),
                    ScriptRuntime.lastStoredScriptable(cx), niList, cx, parentScope), "toArray", cx, parentScope);
                ScriptRuntime.addInstructionCount(cx, 1);
                // ary is reset to 0 at the start of each pass over the freshly enumerated array.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "ary"), OptRuntime.zeroObj, cx, parentScope, "ary");
                ScriptRuntime.addInstructionCount(cx, 159);
                while (true) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Leaving this inner loop begins another enumeration at once.
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, parentScope, "ary"),
                        ScriptRuntime.getObjectProp(arry, "length", cx, parentScope))) {
                        ScriptRuntime.addInstructionCount(cx, 32);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 10);
                    // Same skip rule as isVpn: interfaces that are down or have no addresses are
                    // ignored.
                    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry,
                            ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "isUp", cx, parentScope))
                        || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry,
                                ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getInterfaceAddresses", cx, parentScope),
                            "size", cx, parentScope), OptRuntime.zeroObj)) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 96);
                    } else {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 5);
                        // Uses the same name test as isVPN.
                        if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(
                                    ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName",
                                    cx, parentScope), "search", cx, parentScope),
                                ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, parentScope),
                            OptRuntime.minusOneObj)
                            && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(
                                    ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName",
                                    cx, parentScope), "search", cx, parentScope),
                                ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, parentScope),
                            OptRuntime.minusOneObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 10);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            // Unlike isVpn, no flag is stored; a matching interface leads straight
                            // to exit.
                            OptRuntime.callName0("exit", cx, parentScope);
                            ScriptRuntime.addInstructionCount(cx, 139);
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                    }
                    ScriptRuntime.nameIncrDecr(parentScope, "ary", cx, Node.POST_FLAG);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 15);
                }
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 5);
        }
    }

    /**
     * Builds the top-level script instance (id 0); unlike the other constructor it attaches no
     * parent scope or prototype.
     */
    public NetdiskSearchScript() {
        id = 0;
    }

    /**
     * Builds one of the inner functions and attaches it to scope; ids 2, 3 and 4 select their
     * named helper and every other id, including 1, goes to initClickHandler, though each helper
     * performs the same single step.
     */
    public NetdiskSearchScript(Scriptable scope, Context cx, int id) {
        this.id = id;
        switch (id) {
            case 2:
                initApi(cx, scope);
                break;
            case 3:
                initIsVpn(cx, scope);
                break;
            case 4:
                initVpnWatcher(cx, scope);
                break;
            default:
                initClickHandler(cx, scope);
                break;
        }
    }

    /**
     * initScriptFunction sets the function's prototype and parent scope, which the bodies rely on
     * when they call getParentScope to resolve names.
     */
    private final void initClickHandler(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initApi(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initIsVpn(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initVpnWatcher(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * Runs the top-level script through the Rhino runtime with the command-line arguments.
     */
    public static void main(String[] args) {
        OptRuntime.main(new NetdiskSearchScript(), args);
    }

    /**
     * Every entry passes through here: without an active top-level call, doTopCall sets one up and
     * calls back into this method, which then takes the id switch mapping 1 to the click handler,
     * 2 to api, 3 to isVPN, 4 to the watcher and anything else to the script body.
     */
    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Object result;
        if (!ScriptRuntime.hasTopCall(cx)) {
            result = ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        } else {
            switch (id) {
                case 1:
                    result = lambdaStartApi(this, cx, scope, thisObj, args);
                    break;
                case 2:
                    result = searchResources(this, cx, scope, thisObj, args);
                    break;
                case 3:
                    result = isVpn(this, cx, scope, thisObj, args);
                    break;
                case 4:
                    result = watchVpn(this, cx, scope, thisObj, args);
                    break;
                default:
                    result = scriptBody(this, cx, scope, thisObj, args);
                    break;
            }
        }
        return result;
    }

    /**
     * Runs the script body with the scope as this and null arguments; the top-level body never
     * reads its arguments.
     */
    @Override
    public final Object exec(Context cx, Scriptable scope) {
        return call(cx, scope, scope, null);
    }

    /**
     * Only api (2) and isVPN (3) have names, and these are the names the function-statement
     * declarations in the script body bind in scope; the click handler, watcher and script body
     * report the empty string.
     */
    @Override
    public String getFunctionName() {
        String name;
        switch (id) {
            case 1:
                name = "";
                break;
            case 2:
                name = "api";
                break;
            case 3:
                name = "isVPN";
                break;
            case 4:
                name = "";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    @Override
    public int getLanguageVersion() {
        // Every id reports the ES6 language level to the runtime.
        return Context.VERSION_ES6;
    }

    /**
     * Slot counts are 3 for api, isVPN and the watcher, 0 for the click handler and 2 for the
     * top-level script (api and isVPN); they must agree with the names getParamOrVarName returns
     * for indexes 0 up to the count minus one.
     */
    @Override
    public int getParamAndVarCount() {
        int count = 3;
        switch (id) {
            case 1:
                count = 0;
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                count = 2;
                break;
        }
        return count;
    }

    /**
     * No function here takes parameters, so every id reports 0 and all the slots counted above are
     * variables.
     */
    @Override
    public int getParamCount() {
        switch (id) {
            default:
                return 0;
        }
    }

    /**
     * Every branch returns false, so no slot is treated as const.
     */
    @Override
    public boolean getParamOrVarConst(int index) {
        switch (id) {
            case 1:
                break;
            case 2:
                switch (index) {
                    default:
                        return false;
                }
            case 3:
                switch (index) {
                    default:
                        return false;
                }
            case 4:
                switch (index) {
                    default:
                        return false;
                }
            default:
                switch (index) {
                    default:
                        return false;
                }
        }
        return false;
    }

    /**
     * Index 0 falls to each default case, so the order is i, url, r for api; niList, VPN, arry for
     * isVPN and the watcher; and api, isVPN for the top-level script. The click handler has no
     * slots and returns null.
     */
    @Override
    public String getParamOrVarName(int index) {
        String name;
        switch (id) {
            case 1:
                name = null;
                break;
            case 2:
                switch (index) {
                    case 1:
                        name = "url";
                        break;
                    case 2:
                        name = "r";
                        break;
                    default:
                        name = "i";
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 1:
                        name = "VPN";
                        break;
                    case 2:
                        name = "arry";
                        break;
                    default:
                        name = "niList";
                        break;
                }
                break;
            case 4:
                switch (index) {
                    case 1:
                        name = "VPN";
                        break;
                    case 2:
                        name = "arry";
                        break;
                    default:
                        name = "niList";
                        break;
                }
                break;
            default:
                switch (index) {
                    case 1:
                        name = "isVPN";
                        break;
                    default:
                        name = "api";
                        break;
                }
                break;
        }
        return name;
    }
}
