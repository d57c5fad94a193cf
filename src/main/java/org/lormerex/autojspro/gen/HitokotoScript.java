/*
 * Runs a JavaScript program on the Rhino runtime that draws a screen with a console view and a
 * button, fetches a quote over HTTP when the button is pressed, and keeps watching the device's
 * network interfaces. One class holds every function body, and the int id chosen at construction
 * decides which body call runs; id 0 or any unlisted id runs the top-level program. The top-level
 * body first registers the api and isVPN functions in the scope. It then wires the button to a
 * function that starts api on a new thread, and starts the polling loop on another thread.
 * Functions find each other by name through their parent scope at call time, and the
 * addInstructionCount calls only feed Rhino's instruction counting for the Context.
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

public class HitokotoScript extends NativeFunction implements Script {

    /**
     * Selects both the body that call dispatches to and the metadata the getters report: 1 starts
     * api on a thread, 2 is api, 3 is isVPN, 4 is the polling loop, and 0 is the top-level
     * program.
     */
    private int id;

    private static Object runScript(HitokotoScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // initScript declares the script's top-level names, api and isVPN as getParamOrVarName
        // reports for this id, before any statement runs.
        ScriptRuntime.initScript(script, thisObj, cx, scope, false);
        Object callResult;
        // Creates the api and isVPN function objects and defines them in scope as function
        // declarations; this happens before the click handler exists, because that handler later
        // finds api by name.
        OptRuntime.initFunction(new HitokotoScript(scope, cx, 2), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        OptRuntime.initFunction(new HitokotoScript(scope, cx, 3), FunctionNode.FUNCTION_STATEMENT, scope, cx);
        ScriptRuntime.addInstructionCount(cx, 1);
        // Each call pairs getPropFunctionAndThis with lastStoredScriptable, so the method runs
        // with the object it was read from, here ui, as its this value.
        callResult = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "statusBarColor", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "#00BFFF", cx, scope);
        // The layout is passed as a new XML object built from the markup string; the console
        // widget gets id console and the button id start, which are the names read back from ui on
        // the next two lines.
        callResult = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"), cx, scope, new Object[]{"<vertical>\n        <appbar bg=\"#00BFFF\">\n            <toolbar title=\"一言\uD83C\uDF03\">\n            </toolbar>\n        </appbar>\n        <horizontal h=\"260\">\n            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n            </card>\n        </horizontal>\n        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n            <button id=\"start\" text=\"生成\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#00BFFF\"></button>\n        </card>\n    </vertical>"}), cx, scope);
        // Hands runtime.console to the console view, so the console.clear, verbose and warn calls
        // made by api show up in that view.
        callResult = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope), "setConsole", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope), cx, scope);
        // The click handler is a fresh id 1 function; it does not fetch by itself but starts api
        // on a separate thread, so the HTTP request runs outside the click callback.
        callResult = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope), "click", cx, scope), ScriptRuntime.lastStoredScriptable(cx), new HitokotoScript(scope, cx, 1), cx, scope);
        // Starts the id 4 polling loop on its own thread right after the screen is set up; the
        // script returns the result of this call.
        callResult = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "threads"), "start", cx, scope), ScriptRuntime.lastStoredScriptable(cx), new HitokotoScript(scope, cx, 4), cx, scope);
        ScriptRuntime.addInstructionCount(cx, 250);
        return callResult;
    }

    /**
     * Click handler body: reads api from the parent scope at the moment of the click and passes it
     * to threads.start, then returns undefined, so each click starts another thread.
     */
    private static Object startApiThread(HitokotoScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable varScope;
        Object argExpr;
        varScope = script.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "threads"), "start", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, varScope, "api"), cx, varScope);
        argExpr = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return argExpr;
    }

    /**
     * Body of api: clears the console, prints a waiting message, requests the quote, parses the
     * response body as JSON into r and prints fields of r.
     */
    private static Object fetchHitokoto(HitokotoScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable varScope;
        Object r;
        Object argExpr;
        varScope = script.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.callProp0(ScriptRuntime.name(cx, varScope, "console"), "clear", cx, varScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "console"), "verbose", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), "正在生成请稍后....", cx, varScope);
        ScriptRuntime.addInstructionCount(cx, 1);
        // url is a Java local here, although getParamOrVarName lists url and r as the declared
        // names for this id.
        String url = "https://api.wrdan.com/hitokoto";
        ScriptRuntime.addInstructionCount(cx, 1);
        // http.get gets the URL and an empty object literal as its second argument; body.json() on
        // the response then becomes r.
        argExpr = OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "http"), "get", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), url, ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, null, cx, varScope), cx, varScope);
        argExpr = ScriptRuntime.getObjectProp(argExpr, "body", cx, varScope);
        argExpr = OptRuntime.callProp0(argExpr, "json", cx, varScope);
        r = argExpr;
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 127);
        // Uses loose equality, so a `ret` of 0 or "0" both count as success. Any other value, or a
        // missing `ret`, prints nothing from the payload and no success message.
        if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(r, "ret", cx, varScope), OptRuntime.zeroObj)) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // Each line joins a label with a field by JavaScript addition, so a missing text field
            // prints the label followed by undefined.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "console"), "warn", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add("一言 ：", ScriptRuntime.getObjectProp(r, "text", cx, varScope)), cx, varScope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "console"), "warn", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add("出自 ：", ScriptRuntime.getObjectProp(r, "source", cx, varScope)), cx, varScope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, varScope, "console"), "verbose", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), "生成成功", cx, varScope);
            ScriptRuntime.addInstructionCount(cx, 235);
        }
        argExpr = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 29);
        return argExpr;
    }

    // Checks the active network interfaces for tun0/ppp0 and exits the script when one is found.
    private static Object isVPN(HitokotoScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Builds an activation object that holds niList, VPN and arry as local names, with the
        // function's parent scope behind it; enterActivationFunction is paired with
        // exitActivationFunction in the finally below.
        Scriptable activation = ScriptRuntime.createFunctionActivation(script, script.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                // niList holds the Java enumeration returned by
                // NetworkInterface.getNetworkInterfaces.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "niList"), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "java"), "net", cx, activation), "NetworkInterface", cx, activation), "getNetworkInterfaces", cx, activation), cx, activation, "niList");
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 88);
                // A null enumeration converts to false, so the scan is skipped and the function
                // falls through to return undefined.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "niList"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Collections.list copies the enumeration into a list, and toArray gives an
                    // indexable array, so the loop can read length and index by ary.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "arry"), OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "java"), "util", cx, activation), "Collections", cx, activation), "list", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "niList"), cx, activation), "toArray", cx, activation), cx, activation, "arry");
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // ary is not among the names this function declares, so its binding is
                    // resolved through the scope chain rather than the activation.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ary"), OptRuntime.zeroObj, cx, activation, "ary");
                    ScriptRuntime.addInstructionCount(cx, 220);
                    while (true) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // Loop test ary < arry.length: with three interfaces, ary takes 0, 1 and
                        // 2, and at 3 the function returns VPN. If no interface passed the
                        // filters, VPN was never assigned and the result is undefined.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "ary"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "arry"), "length", cx, activation))) {
                            ScriptRuntime.addInstructionCount(cx, 37);
                            result = ScriptRuntime.name(cx, activation, "VPN");
                            ScriptRuntime.addInstructionCount(cx, 7);
                            return result;
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 10);
                        // Interfaces that are down or have no addresses are skipped without
                        // touching VPN.
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation), "isUp", cx, activation))
                                || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation), "getInterfaceAddresses", cx, activation), "size", cx, activation), OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 106);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 5);
                            // search treats its argument as a pattern and returns the match index,
                            // which is compared strictly with -1. For the name wlan0 both searches
                            // give -1, so VPN is set false. For tun0 the first search gives 0, and
                            // for a name like mytun0x it gives 2, so either one leads to the else
                            // branch.
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation), "getName", cx, activation), "search", cx, activation), ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, activation), OptRuntime.minusOneObj)
                                    && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx, activation), "getName", cx, activation), "search", cx, activation), ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, activation), OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                // A later non-matching interface overwrites VPN with false, so the
                                // returned value reflects the last up interface with addresses,
                                // unless exit ended the script earlier.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.FALSE, cx, activation, "VPN");
                                ScriptRuntime.addInstructionCount(cx, 23);
                            } else {
                                ScriptRuntime.addInstructionCount(cx, 1);
                                // VPN is set true before exit is called by name; if exit returns,
                                // the loop goes on with the next interface.
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.TRUE, cx, activation, "VPN");
                                OptRuntime.callName0("exit", cx, activation);
                                ScriptRuntime.addInstructionCount(cx, 162);
                            }
                            ScriptRuntime.addInstructionCount(cx, 1);
                        }
                        // Post-increment of ary, the loop's index.
                        ScriptRuntime.nameIncrDecr(activation, "ary", cx, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 15);
                    }
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EvaluatorException | EcmaError ex) {
                // Errors thrown inside the body, whether JavaScript exceptions, evaluator errors
                // or ECMA errors, are bound as error in a catch scope. The handler body is empty,
                // so the error is dropped and the function returns undefined.
                Scriptable catchScope = ScriptRuntime.newCatchScope(ex, null, "error", cx, activation);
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
            // Runs on normal return, on the early return inside the loop and on exceptions not
            // caught above, so the Context's activation stack stays balanced.
            ScriptRuntime.exitActivationFunction(cx);
        }
        return result;
    }

    // Polls the network interfaces forever and exits the script once a tun0 or ppp0 interface is up.
    private static Object vpnLoop(HitokotoScript script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable varScope;
        Object niList;
        Object arry;
        Object argExpr;
        // Works directly in the parent scope without an activation; niList and arry are Java
        // locals, while ary is set and incremented by name, the same name isVPN uses.
        varScope = script.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 23);
        while (true) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // The condition is the constant true, so this return is never reached; the loop ends
            // only when exit stops the script or an exception escapes.
            if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                ScriptRuntime.addInstructionCount(cx, 17);
                argExpr = Undefined.instance;
                ScriptRuntime.addInstructionCount(cx, 3);
                return argExpr;
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 1);
            argExpr = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, varScope, "java"), "net", cx, varScope);
            argExpr = ScriptRuntime.getObjectProp(argExpr, "NetworkInterface", cx, varScope);
            // The enumeration is fetched anew on every pass, so an interface that comes up after
            // the script started is seen on the next pass.
            niList = OptRuntime.callProp0(argExpr, "getNetworkInterfaces", cx, varScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 48);
            if (ScriptRuntime.toBoolean(niList)) {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                argExpr = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, varScope, "java"), "util", cx, varScope);
                argExpr = ScriptRuntime.getObjectProp(argExpr, "Collections", cx, varScope);
                argExpr = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(argExpr, "list", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), niList, cx, varScope);
                argExpr = OptRuntime.callProp0(argExpr, "toArray", cx, varScope);
                arry = argExpr;
                ScriptRuntime.addInstructionCount(cx, 1);
                // ary is reset to 0 at the start of each scan.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, varScope, "ary"), OptRuntime.zeroObj, cx, varScope, "ary");
                ScriptRuntime.addInstructionCount(cx, 157);
                while (true) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, varScope, "ary"), ScriptRuntime.getObjectProp(arry, "length", cx, varScope))) {
                        ScriptRuntime.addInstructionCount(cx, 32);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 10);
                    // Same filter as in isVPN: interfaces that are down or have no addresses are
                    // skipped.
                    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, varScope, "ary"), cx, varScope), "isUp", cx, varScope))
                            || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, varScope, "ary"), cx, varScope), "getInterfaceAddresses", cx, varScope), "size", cx, varScope), OptRuntime.zeroObj)) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 96);
                    } else {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 5);
                        // Same strict -1 test as in isVPN, but this loop records no VPN value; it
                        // only calls exit on a match.
                        if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, varScope, "ary"), cx, varScope), "getName", cx, varScope), "search", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, varScope), OptRuntime.minusOneObj)
                                && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, varScope, "ary"), cx, varScope), "getName", cx, varScope), "search", cx, varScope), ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, varScope), OptRuntime.minusOneObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 10);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            OptRuntime.callName0("exit", cx, varScope);
                            ScriptRuntime.addInstructionCount(cx, 139);
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                    }
                    // Post-increment of ary.
                    ScriptRuntime.nameIncrDecr(varScope, "ary", cx, Node.POST_FLAG);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 15);
                }
            }
            // After a scan, the outer loop starts the next pass at once, with no delay between
            // passes.
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 5);
        }
    }

    /**
     * Used by main to run the top-level program with id 0; this constructor does not call
     * initScriptFunction.
     */
    public HitokotoScript() {
        this.id = 0;
    }

    /**
     * Functions created with ids 2, 3 and 4 go through their named init methods, and any other id,
     * such as 1 for the click handler, goes through initAnonymous. Every path ends in
     * initScriptFunction with the given scope, which each body later reads back as its parent
     * scope.
     */
    public HitokotoScript(Scriptable scope, Context cx, int id) {
        this.id = id;
        switch (id) {
            case 2:
                initApi(cx, scope);
                return;
            case 3:
                initIsVPN(cx, scope);
                return;
            case 4:
                initVpnLoop(cx, scope);
                return;
        }
        initAnonymous(cx, scope);
    }

    private final void initAnonymous(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initApi(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initIsVPN(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initVpnLoop(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * OptRuntime.main runs a new id 0 instance as the top-level program with the command-line
     * arguments.
     */
    public static void main(String[] args) {
        OptRuntime.main(new HitokotoScript(), args);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // When no top-level call is active on the Context, doTopCall sets one up and calls back
        // into this method, which then reaches the dispatch below.
        if (!ScriptRuntime.hasTopCall(cx)) return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        // Ids 1 to 4 pick the function bodies; id 0 and any unlisted id fall through to the
        // top-level program.
        switch (this.id) {
            case 1:
                return startApiThread(this, cx, scope, thisObj, args);
            case 2:
                return fetchHitokoto(this, cx, scope, thisObj, args);
            case 3:
                return isVPN(this, cx, scope, thisObj, args);
            case 4:
                return vpnLoop(this, cx, scope, thisObj, args);
        }
        return runScript(this, cx, scope, thisObj, args);
    }

    @Override
    public final Object exec(Context cx, Scriptable scope) {
        // Runs the top-level program with the scope as both scope and this value, and null
        // arguments.
        return call(cx, scope, scope, null);
    }

    @Override
    public String getFunctionName() {
        // Only api (id 2) and isVPN (id 3) have names; the click handler, the polling loop and the
        // top-level program report the empty string.
        switch (this.id) {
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
    public int getLanguageVersion() {
        // Reports ES6 as the language version for every id.
        return Context.VERSION_ES6;
    }

    @Override
    public int getParamAndVarCount() {
        // The counts match getParamOrVarName: 0 for the click handler, 3 for ids 3 and 4, and 2
        // for api and the top-level program.
        switch (this.id) {
            case 1:
                break;
            case 3:
            case 4:
                return 3;
            default:
                return 2;
        }
        return 0;
    }

    @Override
    public int getParamCount() {
        // No body declares parameters, so the count is always 0.
        switch (this.id) {
            default:
                return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // No declared name is const for any id, so every path returns false.
        switch (this.id) {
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
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index) {
        // For api, indexes 0 and 1 give url and r. For ids 3 and 4, indexes 0, 1 and 2 give
        // niList, VPN and arry. The top-level program gives api and isVPN, and id 1 declares
        // nothing and gets null. An index past the count gets its id's default name, so id 2 with
        // index 5 gives url.
        switch (this.id) {
            case 1:
                break;
            case 2:
                switch (index) {
                    case 1:
                        return "r";
                    default:
                        return "url";
                }
            case 3:
                switch (index) {
                    case 1:
                        return "VPN";
                    case 2:
                        return "arry";
                    default:
                        return "niList";
                }
            case 4:
                switch (index) {
                    case 1:
                        return "VPN";
                    case 2:
                        return "arry";
                    default:
                        return "niList";
                }
            default:
                switch (index) {
                    case 1:
                        return "isVPN";
                    default:
                        return "api";
                }
        }
        return null;
    }
}
