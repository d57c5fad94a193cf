/*
 * Runs a small script UI that shows text fetched from a web endpoint and ends the script when an
 * active network interface has tun0 or ppp0 in its name. One class carries five function bodies,
 * chosen by functionId: 0 is the top-level script, 1 the button click handler, 2 the api fetch, 3
 * isVPN and 4 the interface monitor. The top-level body binds api and isVPN in its activation
 * scope, builds the layout, routes the console into the layout's console view, wires the start
 * button to handler 1 and starts monitor 4 on a thread. A click starts another thread that runs
 * api, which posts to the endpoint and prints the reply. Nested bodies reach shared names through
 * the scope they were created with.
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
 * 网抑云热评生成
 */
public class CommentGeneratorScript extends NativeFunction implements Script {

    // Selects which compiled function body this instance runs
    private int functionId;

    /**
     * Body for functionId 0, the top-level script. Every ScriptRuntime.addInstructionCount call in
     * this class only adds to the context's instruction counter, which Rhino reports to
     * observeInstructionCount once a threshold set on the context is passed; the counts change no
     * script values. Returns the thread object that threads.start gives back for the monitor.
     */
    private static Object runScript(CommentGeneratorScript thisFn,
                                    Context context,
                                    Scriptable activation,
                                    Scriptable thisObject,
                                    Object[] args) {
        // Sets up the top-level declarations on the activation scope; it has to run before any
        // statement so the names used below resolve.
        ScriptRuntime.initScript(thisFn, thisObject, context, activation, false);

        // Defines the function statement api (id 2) on the activation before the body runs, as
        // JavaScript hoisting would; startApiThread later finds it by name through its parent
        // scope.
        OptRuntime.initFunction(new CommentGeneratorScript(activation, context, 2), FunctionNode.FUNCTION_STATEMENT, activation, context);

        // Same for isVPN (id 3), bound under that name in the activation.
        OptRuntime.initFunction(new CommentGeneratorScript(activation, context, 3), FunctionNode.FUNCTION_STATEMENT, activation, context);

        // The script's result defaults to undefined; the do/while(false) only forms a block and
        // runs once.
        Object retval = Undefined.instance;
        do {
            ScriptRuntime.addInstructionCount(context, 1);
            // Each call pairs getPropFunctionAndThis, which looks up the method, with
            // lastStoredScriptable, which supplies the object it was read from as this; the two
            // must stay adjacent because the second reads state the first left on the context.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "ui"), "statusBarColor", context, activation), ScriptRuntime.lastStoredScriptable(context), "#CD5C5C", context, activation);
            // Builds the layout from an XML object made from the markup string; the id attributes
            // console and start match the names read back as ui.console and ui.start on the
            // following lines, so renaming one affects those lookups.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "ui"), "layout", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObject(ScriptRuntime.name(context, activation, "XML"), context, activation, new Object[]{"<vertical>\n" +
                    "        <appbar bg=\"#CD5C5C\">\n" +
                    "            <toolbar title=\"网抑云热评🎼\">\n" +
                    "            </toolbar>\n" +
                    "        </appbar>\n" +
                    "        <horizontal h=\"260\">\n" +
                    "            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n" +
                    "                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n" +
                    "            </card>\n" +
                    "        </horizontal>\n" +
                    "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                    "            <button id=\"start\" text=\"生成\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#CD5C5C\"></button>\n" +
                    "        </card>\n" +
                    "    </vertical>"}), context, activation);
            // Attaches runtime.console to the layout's console view, so the clear, verbose and
            // warn calls in fetchComments print into that view.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "ui"), "console", context, activation), "setConsole", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "runtime"), "console", context, activation), context, activation);
            // A new instance with id 1 is registered as the click handler; the constructor makes
            // activation its parent scope, which is how it later finds api.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "ui"), "start", context, activation), "click", context, activation), ScriptRuntime.lastStoredScriptable(context), new CommentGeneratorScript(activation, context, 1), context, activation);
            // Starts id 4 on a separate thread so its endless polling does not block this body;
            // the thread object becomes the script's result.
            Object monitorThread = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "threads"), "start", context, activation), ScriptRuntime.lastStoredScriptable(context), new CommentGeneratorScript(activation, context, 4), context, activation);
            ScriptRuntime.addInstructionCount(context, 250);
            retval = monitorThread;
        } while (false);
        return retval;
    }

    /**
     * Body for id 1, the click handler. It reads threads and api from its parent scope, not from
     * the activation passed in, and hands api to threads.start so the request runs off the thread
     * that delivered the click. Returns undefined.
     */
    private static Object startApiThread(CommentGeneratorScript thisFn,
                                         Context context,
                                         Scriptable activation,
                                         Scriptable thisObject,
                                         Object[] args) {
        Scriptable closure = thisFn.getParentScope();
        Object retval = Undefined.instance;
        do {
            ScriptRuntime.addInstructionCount(context, 1);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, closure, "threads"), "start", context, closure), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.name(context, closure, "api"), context, closure);
            ScriptRuntime.addInstructionCount(context, 39);
        } while (false);
        return retval;
    }

    /**
     * Body for id 2, bound as api. It clears the console, shows a progress line, posts an empty
     * object to the endpoint, reads the response body as a string and prints it with warn, then
     * prints a success line. A failing request or body read throws out of this method before the
     * success line; on completion the result is undefined.
     */
    private static Object fetchComments(CommentGeneratorScript thisFn,
                                        Context context,
                                        Scriptable activation,
                                        Scriptable thisObject,
                                        Object[] args) {
        Scriptable closure = thisFn.getParentScope();
        Object r;
        Object retval = Undefined.instance;
        do {
            ScriptRuntime.addInstructionCount(context, 1);
            // Clearing first means each click leaves only the latest reply in the view.
            OptRuntime.callProp0(ScriptRuntime.name(context, closure, "console"), "clear", context, closure);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, closure, "console"), "verbose", context, closure), ScriptRuntime.lastStoredScriptable(context), "正在生成....", context, closure);
            ScriptRuntime.addInstructionCount(context, 1);
            // format=text is sent in the query string; the reply body is printed as it comes,
            // without parsing.
            String url = "https://comments-api.example/api/comments/api.php?format=text";
            ScriptRuntime.addInstructionCount(context, 1);
            // Chain: http.post(url, {}) returns a response, its body property is read, and
            // body.string() yields the text; newObjectLiteral with two empty arrays builds the
            // empty {} sent as the second argument.
            r = OptRuntime.callProp0(ScriptRuntime.getObjectProp(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, closure, "http"), "post", context, closure), ScriptRuntime.lastStoredScriptable(context), url, ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, null, context, closure), context, closure), "body", context, closure), "string", context, closure);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, closure, "console"), "warn", context, closure), ScriptRuntime.lastStoredScriptable(context), r, context, closure);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, closure, "console"), "verbose", context, closure), ScriptRuntime.lastStoredScriptable(context), "生成成功", context, closure);
            ScriptRuntime.addInstructionCount(context, 177);
        } while (false);
        return retval;
    }

    /**
     * Body for id 3, bound as isVPN. It walks the network interfaces once and returns the VPN
     * flag, calling exit when an up interface with addresses has tun0 or ppp0 in its name. Its
     * variables live in a real activation object, so niList, arry, VPN and ary are read and
     * written by name rather than kept in Java locals.
     */
    private static Object isVPN(CommentGeneratorScript thisFn,
                                Context context,
                                Scriptable activation,
                                Scriptable thisObject,
                                Object[] args) {
        Scriptable closure = thisFn.getParentScope();
        // A fresh activation holds this call's variables with the parent scope as its outer scope;
        // enterActivationFunction registers it on the context and the finally below pops it again.
        activation = ScriptRuntime.createFunctionActivation(thisFn, closure, args, false);
        ScriptRuntime.enterActivationFunction(context, activation);
        try {
            Object retval = Undefined.instance;
            do {
                ScriptRuntime.addInstructionCount(context, 1);
                try {
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.addInstructionCount(context, 1);
                    // The binding scope for niList is resolved before the right-hand side runs,
                    // matching JavaScript assignment order, and setName then stores the value
                    // there.
                    Scriptable niListBinding = ScriptRuntime.bind(context, activation, "niList");
                    Object interfaces = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "java"), "net", context, activation), "NetworkInterface", context, activation), "getNetworkInterfaces", context, activation);
                    ScriptRuntime.setName(niListBinding, interfaces, context, activation, "niList");
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.addInstructionCount(context, 85);
                    // A null interface enumeration is falsy, so the block is skipped and the
                    // function returns undefined rather than false.
                    if (ScriptRuntime.toBoolean(ScriptRuntime.name(context, activation, "niList"))) {
                        ScriptRuntime.addInstructionCount(context, 1);
                        ScriptRuntime.addInstructionCount(context, 1);
                        ScriptRuntime.addInstructionCount(context, 1);
                        Scriptable arryBinding = ScriptRuntime.bind(context, activation, "arry");
                        // Collections.list turns the enumeration into a list and toArray gives an
                        // indexable array, so the loop can use arry[ary] and arry.length.
                        Object interfaceArray = OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "java"), "util", context, activation), "Collections", context, activation), "list", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.name(context, activation, "niList"), context, activation), "toArray", context, activation);
                        ScriptRuntime.setName(arryBinding, interfaceArray, context, activation, "arry");
                        ScriptRuntime.addInstructionCount(context, 1);
                        // ary is not one of this function's declared names, so bind walks the
                        // scope chain; monitorVpn resolves the same name through the same outer
                        // scopes, so both reach the same binding.
                        ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "ary"), OptRuntime.zeroObj, context, activation, "ary");
                        ScriptRuntime.addInstructionCount(context, 213);
                        while (true) {
                            ScriptRuntime.addInstructionCount(context, 1);
                            // Loop exit: once ary reaches arry.length the current VPN value is
                            // returned; with three interfaces this happens when ary is 3. If no
                            // interface passed the up-and-addresses filter, VPN was never assigned
                            // and undefined comes back.
                            if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(context, activation, "ary"), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "arry"), "length", context, activation))) {
                                ScriptRuntime.addInstructionCount(context, 37);
                                retval = ScriptRuntime.name(context, activation, "VPN");
                                ScriptRuntime.addInstructionCount(context, 7);
                                return retval;
                            }
                            ScriptRuntime.addInstructionCount(context, 1);
                            ScriptRuntime.addInstructionCount(context, 1);
                            ScriptRuntime.addInstructionCount(context, 10);
                            // Skip interfaces that are down or have no addresses
                            if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "arry"), ScriptRuntime.name(context, activation, "ary"), context, activation), "isUp", context, activation)) || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "arry"), ScriptRuntime.name(context, activation, "ary"), context, activation), "getInterfaceAddresses", context, activation), "size", context, activation), OptRuntime.zeroObj)) {
                                ScriptRuntime.addInstructionCount(context, 1);
                                ScriptRuntime.addInstructionCount(context, 106);
                            } else {
                                ScriptRuntime.addInstructionCount(context, 1);
                                ScriptRuntime.addInstructionCount(context, 5);
                                // search returns the index of the first match or -1, and both must
                                // be -1 for a plain interface. For wlan0 both give -1 and VPN
                                // becomes false; for tun0 the first gives 0, so the else branch
                                // runs. The strings passed to search act as regular expressions;
                                // these two have no special characters.
                                if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "arry"), ScriptRuntime.name(context, activation, "ary"), context, activation), "getName", context, activation), "search", context, activation), ScriptRuntime.lastStoredScriptable(context), "tun0", context, activation), OptRuntime.minusOneObj) && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "arry"), ScriptRuntime.name(context, activation, "ary"), context, activation), "getName", context, activation), "search", context, activation), ScriptRuntime.lastStoredScriptable(context), "ppp0", context, activation), OptRuntime.minusOneObj)) {
                                    ScriptRuntime.addInstructionCount(context, 1);
                                    // Each plain interface overwrites VPN with false, so the
                                    // returned value reflects the last interface checked.
                                    ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "VPN"), Boolean.FALSE, context, activation, "VPN");
                                    ScriptRuntime.addInstructionCount(context, 23);
                                } else {
                                    ScriptRuntime.addInstructionCount(context, 1);
                                    ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "VPN"), Boolean.TRUE, context, activation, "VPN");
                                    // exit is called right after VPN is set true, so in that case
                                    // the loop's own return is reached only if exit returns.
                                    OptRuntime.callName0("exit", context, activation);
                                    ScriptRuntime.addInstructionCount(context, 162);
                                }
                                ScriptRuntime.addInstructionCount(context, 1);
                            }
                            // Post-increments the named counter ary.
                            ScriptRuntime.nameIncrDecr(activation, "ary", context, Node.POST_FLAG);
                            ScriptRuntime.addInstructionCount(context, 1);
                            ScriptRuntime.addInstructionCount(context, 15);
                        }
                    }
                    ScriptRuntime.addInstructionCount(context, 1);
                } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                    // The catch clause binds the caught error as error in a new scope, then enters
                    // and leaves it with nothing in between, so the exception is dropped and the
                    // function goes on to return undefined.
                    Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", context, activation);
                    ScriptRuntime.addInstructionCount(context, 1);
                    Scriptable withObj = ScriptRuntime.enterWith(catchScope, context, activation);
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.leaveWith(withObj);
                    ScriptRuntime.addInstructionCount(context, 41);
                }
                // Reached when niList was falsy or an error was caught; both give undefined.
                retval = Undefined.instance;
                ScriptRuntime.addInstructionCount(context, 30);
            } while (false);
            return retval;
        } finally {
            // Pops the activation pushed at the start, on normal return and on exception alike.
            ScriptRuntime.exitActivationFunction(context);
        }
    }

    // Polls the network interfaces forever and exits once a tun0/ppp0 interface is up
    private static Object monitorVpn(CommentGeneratorScript thisFn,
                                     Context context,
                                     Scriptable activation,
                                     Scriptable thisObject,
                                     Object[] args) {
        // Body for id 4, started on its own thread by the top-level body. Unlike isVPN it keeps
        // niList and arry in Java locals and only the counter ary in the scope; it records no VPN
        // flag and does not return on its own, since the loop condition is the constant true.
        Scriptable closure = thisFn.getParentScope();
        Object retval = Undefined.instance;
        do {
            ScriptRuntime.addInstructionCount(context, 1);
            ScriptRuntime.addInstructionCount(context, 1);
            ScriptRuntime.addInstructionCount(context, 23);
            while (true) {
                ScriptRuntime.addInstructionCount(context, 1);
                // toBoolean(Boolean.TRUE) is always true, so this break cannot be taken; each pass
                // rescans the interfaces with no pause in between.
                if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                    ScriptRuntime.addInstructionCount(context, 17);
                    break;
                }
                ScriptRuntime.addInstructionCount(context, 1);
                ScriptRuntime.addInstructionCount(context, 1);
                // The interface list is fetched anew each pass, so an interface that appears after
                // start-up is seen on a later pass.
                Object niList = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, closure, "java"), "net", context, closure), "NetworkInterface", context, closure), "getNetworkInterfaces", context, closure);
                ScriptRuntime.addInstructionCount(context, 1);
                ScriptRuntime.addInstructionCount(context, 45);
                if (ScriptRuntime.toBoolean(niList)) {
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.addInstructionCount(context, 1);
                    ScriptRuntime.addInstructionCount(context, 1);
                    Object interfaceList = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, closure, "java"), "util", context, closure), "Collections", context, closure), "list", context, closure), ScriptRuntime.lastStoredScriptable(context), niList, context, closure);
                    Object arry = OptRuntime.callProp0(interfaceList, "toArray", context, closure);
                    ScriptRuntime.addInstructionCount(context, 1);
                    // The counter restarts at 0 every pass; it is written through bind on closure,
                    // so it lands in the outer scope that isVPN's lookup of ary also reaches.
                    ScriptRuntime.setName(ScriptRuntime.bind(context, closure, "ary"), OptRuntime.zeroObj, context, closure, "ary");
                    ScriptRuntime.addInstructionCount(context, 150);
                    while (true) {
                        ScriptRuntime.addInstructionCount(context, 1);
                        // Leaves only the inner loop; the outer loop then fetches the interfaces
                        // again.
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(context, closure, "ary"), ScriptRuntime.getObjectProp(arry, "length", context, closure))) {
                            ScriptRuntime.addInstructionCount(context, 32);
                            ScriptRuntime.addInstructionCount(context, 1);
                            break;
                        }
                        ScriptRuntime.addInstructionCount(context, 1);
                        ScriptRuntime.addInstructionCount(context, 1);
                        ScriptRuntime.addInstructionCount(context, 10);
                        // Skip interfaces that are down or have no addresses
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(context, closure, "ary"), context, closure), "isUp", context, closure)) || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(context, closure, "ary"), context, closure), "getInterfaceAddresses", context, closure), "size", context, closure), OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(context, 1);
                            ScriptRuntime.addInstructionCount(context, 96);
                        } else {
                            ScriptRuntime.addInstructionCount(context, 1);
                            ScriptRuntime.addInstructionCount(context, 5);
                            // Same test as isVPN: ppp0 gives search result 0 for ppp0, fails the
                            // second -1 check and reaches exit; lo or wlan0 gives -1 twice and is
                            // passed over.
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(context, closure, "ary"), context, closure), "getName", context, closure), "search", context, closure), ScriptRuntime.lastStoredScriptable(context), "tun0", context, closure), OptRuntime.minusOneObj) && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(context, closure, "ary"), context, closure), "getName", context, closure), "search", context, closure), ScriptRuntime.lastStoredScriptable(context), "ppp0", context, closure), OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(context, 1);
                                ScriptRuntime.addInstructionCount(context, 10);
                            } else {
                                ScriptRuntime.addInstructionCount(context, 1);
                                // Nothing is recorded before exit; this branch depends on exit to
                                // end the script.
                                OptRuntime.callName0("exit", context, closure);
                                ScriptRuntime.addInstructionCount(context, 139);
                            }
                            ScriptRuntime.addInstructionCount(context, 1);
                        }
                        // Post-increment of the scope name ary; since it is read back by name,
                        // another thread changing ary between steps shifts which element is
                        // checked next.
                        ScriptRuntime.nameIncrDecr(closure, "ary", context, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(context, 1);
                        ScriptRuntime.addInstructionCount(context, 15);
                    }
                }
                ScriptRuntime.addInstructionCount(context, 1);
                ScriptRuntime.addInstructionCount(context, 5);
            }
            retval = Undefined.instance;
            ScriptRuntime.addInstructionCount(context, 3);
        } while (false);
        return retval;
    }

    /**
     * Instance for the top-level script, used by main; it skips initScriptFunction, which the
     * id-taking constructor performs.
     */
    public CommentGeneratorScript() {
        this.functionId = 0;
    }

    /**
     * Builds a nested function instance: id picks the body that call will run and scope becomes
     * the parent scope that body reads shared names from. Every id, unknown ones included, ends in
     * initScriptFunction, so the four init helpers differ only in name.
     */
    public CommentGeneratorScript(Scriptable scope,
                                  Context cx,
                                  int id) {
        this.functionId = id;
        switch (id) {
            default:
                this.initScript(cx, scope);
                break;
            case 1:
                this.initScript(cx, scope);
                break;
            case 2:
                this.initApi(cx, scope);
                break;
            case 3:
                this.initIsVPN(cx, scope);
                break;
            case 4:
                this.initMonitor(cx, scope);
        }
    }

    private final void initScript(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initApi(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initIsVPN(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void initMonitor(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * Hands a top-level instance and the command-line arguments to OptRuntime.main, which runs it.
     */
    public static void main(String[] args) {
        OptRuntime.main(new CommentGeneratorScript(), args);
    }

    /**
     * Dispatches on functionId. When no top-level call is active on the context, doTopCall sets
     * one up and calls back into this method, so the switch runs inside a top call. Ids outside 1
     * to 4 run the top-level body.
     */
    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        if (!ScriptRuntime.hasTopCall(cx)) return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        switch (functionId) {
            default:
                return runScript(this, cx, scope, thisObj, args);
            case 1:
                return startApiThread(this, cx, scope, thisObj, args);
            case 2:
                return fetchComments(this, cx, scope, thisObj, args);
            case 3:
                return isVPN(this, cx, scope, thisObj, args);
            case 4:
                return monitorVpn(this, cx, scope, thisObj, args);
        }
    }

    /**
     * Script entry: the scope serves as both scope and this, and null args are passed on; the
     * top-level body does not read args.
     */
    @Override
    public final Object exec(Context cx, Scriptable scope) {
        return call(cx, scope, scope, null);
    }

    /**
     * None of the five bodies takes parameters, so every id reports 0.
     */
    @Override
    public int getParamCount() {
        switch (functionId) {
            default:
                return 0;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
        }
    }

    /**
     * Counts the names getParamOrVarName gives for each id: 2 for the top level (api, isVPN), 0
     * for the click handler, 2 for api (url, r) and 3 for isVPN and the monitor. Rhino uses the
     * count and the names together when it builds an activation, so the two methods must change in
     * step.
     */
    @Override
    public int getParamAndVarCount() {
        switch (functionId) {
            default:
                return 2;
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 3;
        }
    }

    /**
     * Index 0 and any unlisted index fall to the default name, so an out-of-range index returns
     * the first name rather than failing; id 1 has no names and returns null.
     */
    @Override
    public String getParamOrVarName(int index) {
        switch (functionId) {
            default:
                switch (index) {
                    default:
                        return "api";
                    case 1:
                        return "isVPN";
                }
            case 1:
                return null;
            case 2:
                switch (index) {
                    default:
                        return "url";
                    case 1:
                        return "r";
                }
            case 3:
                switch (index) {
                    default:
                        return "niList";
                    case 1:
                        return "VPN";
                    case 2:
                        return "arry";
                }
            case 4:
                switch (index) {
                    default:
                        return "niList";
                    case 1:
                        return "VPN";
                    case 2:
                        return "arry";
                }
        }
    }

    /**
     * No declared name is const, so every id and index answers false.
     */
    @Override
    public boolean getParamOrVarConst(int index) {
        switch (functionId) {
            default:
                switch (index) {
                    default:
                        return false;
                }
            case 1:
                return false;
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
    }

    /**
     * Reports ES6 as the language version for every body.
     */
    @Override
    public int getLanguageVersion() { return Context.VERSION_ES6; }

    /**
     * Only the bodies defined as function statements carry names, api for id 2 and isVPN for id 3;
     * the others are anonymous and return the empty string.
     */
    @Override
    public String getFunctionName() {
        switch (functionId) {
            default:
                return "";
            case 1:
                return "";
            case 2:
                return "api";
            case 3:
                return "isVPN";
            case 4:
                return "";
        }
    }
}
