/*
 * Builds an Auto.js screen with a song-id field, a console view and two buttons, all driven by one
 * Rhino function class whose id field picks which body call runs. scriptBody (id 0 and any
 * unlisted id) declares the top-level functions api, download_music and isVPN. It wires each
 * button to a small handler (ids 1 and 2) that starts a thread running one of those functions, and
 * it starts a background thread on vpnWatchLoop (id 7). parseMusic stores the cleaned link in the
 * global name str, which downloadMusic reads, so a successful parse must come before a download.
 * downloadMusic arms an interval (id 5) that polls the Android DownloadManager through names kept
 * in a with-scope object. isVPN and vpnWatchLoop scan the network interfaces and call exit when an
 * interface that is up and has addresses has tun0 or ppp0 in its name.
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
 * Compiled Auto.js script: a song-id lookup UI, a download through the Android DownloadManager
 * with progress toasts, and a background check that exits when a VPN interface is up.
 * The id selects which script function an instance represents.
 */
public class MusicDownloadScript extends NativeFunction implements Script {
    /**
     * Chooses which body call dispatches to and what the metadata getters report: 0 is the
     * top-level script, 1 and 2 the button handlers, 3 api, 4 download_music, 5 the progress
     * poller, 6 isVPN and 7 the watch loop. It is set once, in a constructor.
     */
    private int id;

    /**
     * Holds the compiled form of " [^/]*" with the g flag and is shared by every instance. It
     * stays null until an id-3 instance is constructed, and parseMusic wraps it with wrapRegExp on
     * each call.
     */
    private static Object spacePattern;
    /**
     * Guards the one-time compile in initRegExp. Because the field is volatile, a thread that
     * reads true here also sees the spacePattern assigned before it.
     */
    private static volatile boolean regExpInitDone;

    /**
     * The delay handed to setInterval in downloadMusic, so checkDownloadProgress runs about every
     * 1500 ms until one of its branches calls clearInterval.
     */
    private static Integer downloadPollIntervalMs = 1500;
    /**
     * Multiplier that turns the downloaded fraction into a percentage in checkDownloadProgress;
     * for example 1,000,000 of 4,000,000 bytes gives 0.25 × 100 = 25.
     */
    private static Integer percentScale = 100;

    /**
     * Top-level body, reached from call when id is not 1 through 7, which includes the no-argument
     * instance. initScript runs first, so the names api, download_music and isVPN are declared in
     * scope. The three initFunction calls then bind each function statement under its
     * getFunctionName, and that binding is how the handlers and threads find these functions by
     * name later. Returns whatever threads.start returns for the watch thread.
     */
    private static Object scriptBody(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                     Object[] args) {
        ScriptRuntime.initScript(fn, thisObj, cx, scope, false);
        // Constructing the id-3 instance also compiles spacePattern through init3, so the pattern
        // exists before any click can run parseMusic.
        NativeFunction apiFn = new MusicDownloadScript(scope, cx, 3);
        OptRuntime.initFunction(apiFn, FunctionNode.FUNCTION_STATEMENT, scope, cx);
        NativeFunction downloadMusicFn = new MusicDownloadScript(scope, cx, 4);
        OptRuntime.initFunction(downloadMusicFn, FunctionNode.FUNCTION_STATEMENT, scope, cx);
        NativeFunction isVpnFn = new MusicDownloadScript(scope, cx, 6);
        OptRuntime.initFunction(isVpnFn, FunctionNode.FUNCTION_STATEMENT, scope, cx);

        // Every addInstructionCount call adds to the Context's instruction counter, which Rhino
        // compares against the observer threshold configured on that Context; the calls carry no
        // script logic.
        ScriptRuntime.addInstructionCount(cx, 1);

        // ui.statusBarColor("#3CB371");
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"),
                "statusBarColor", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "#3CB371", cx, scope);

        // ui.layout(...);
        String layoutXml = "<vertical>\n" +
                "        <appbar bg=\"#3CB371\">\n" +
                "            <toolbar title=\"网抑云解析\uD83C\uDFBC\">\n" +
                "            </toolbar>\n" +
                "        </appbar>\n" +
                "        <horizontal h=\"260\">\n" +
                "            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n" +
                "                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n" +
                "            </card>\n" +
                "        </horizontal>\n" +
                "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                "            <input id=\"id\" hint=\"这里是歌曲id\" gravity=\"center\"></input>\n" +
                "        </card>\n" +
                "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                "            <button id=\"start\" text=\"解析\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n" +
                "        </card>\n" +
                "        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
                "            <button id=\"download_music\" text=\"下载歌曲\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n" +
                "        </card>\n" +
                "    </vertical>";
        // Each call pairs getPropFunctionAndThis, which fetches the method and stores its receiver
        // in the Context, with lastStoredScriptable, which reads that receiver back. Java
        // evaluates arguments left to right, so the receiver is taken before any nested lookup in
        // a later argument can overwrite it. The XML layout declares the ids console, id, start
        // and download_music that the ui lookups in this file name.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout",
                cx, scope), ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"), cx, scope,
                        new Object[]{layoutXml}), cx, scope);

        // ui.console.setConsole(runtime.console);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                scope, "ui"), "console", cx, scope), "setConsole", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope),
                cx, scope);

        // ui.start.click(function(){...});
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                scope, "ui"), "start", cx, scope), "click", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new MusicDownloadScript(scope, cx, 1), cx, scope);

        // ui.download_music.click(function(){...});
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                scope, "ui"), "download_music", cx, scope), "click", cx, scope),
                ScriptRuntime.lastStoredScriptable(cx),
                new MusicDownloadScript(scope, cx, 2), cx, scope);

        // threads.start(function(){...});
        Object result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope,
                "threads"), "start", cx, scope), ScriptRuntime.lastStoredScriptable(cx),
                new MusicDownloadScript(scope, cx, 7), cx, scope);
        ScriptRuntime.addInstructionCount(cx, 310);
        return result;
    }

    /**
     * Click handler for the start button (id 1). It does not call api itself: it looks api up in
     * its parent scope, passes it to threads.start and returns undefined at once, so the HTTP
     * request in parseMusic runs on the started thread, not inside the click callback.
     */
    private static Object startApiThread(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                         Object[] args) {
        // The handler was created with the top-level scope as its parent, so names resolve there
        // without an activation object; getParamAndVarCount reports no locals for id 1.
        Scriptable parentScope = fn.getParentScope();

        // threads.start(api);
        ScriptRuntime.addInstructionCount(cx, 1);
        // api is resolved at click time to the function statement bound in scriptBody and is
        // passed uncalled, so threads.start is the one that invokes it.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"),
                "start", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "api"), cx, parentScope);
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Same shape as startApiThread, for the download_music button (id 2): resolves download_music
     * by name, hands it to threads.start and returns undefined without waiting.
     */
    private static Object startDownloadThread(MusicDownloadScript fn, Context cx, Scriptable scope,
                                              Scriptable thisObj, Object[] args) {
        Scriptable parentScope = fn.getParentScope();

        // threads.start(download_music);
        ScriptRuntime.addInstructionCount(cx, 1);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "threads"),
                "start", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.name(cx, parentScope, "download_music"), cx, parentScope);
        Object result = Undefined.instance;
        ScriptRuntime.addInstructionCount(cx, 39);
        return result;
    }

    /**
     * Body of api (id 3): clears the console, builds the request URL from the text in ui.id, posts
     * an empty object, parses the reply as JSON and logs the stripped link. url, r and music are
     * activation locals because getParamOrVarName lists them for id 3. str is not listed, so bind
     * finds no holder and setName stores it on the top-level scope, where downloadMusic later
     * reads it.
     */
    private static Object parseMusic(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                     Object[] args) {
        // The activation holds the declared locals and is pushed onto the Context; the finally
        // block pops it again on every exit path.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            Object[] emptyArgs = ScriptRuntime.emptyArgs;
            ScriptRuntime.addInstructionCount(cx, 1);
            // Any JavaScriptException, EvaluatorException or EcmaError thrown in this block lands
            // in the catch below and ends in a toast instead of propagating to the thread.
            try {
                ScriptRuntime.addInstructionCount(cx, 1);

                // console.clear();
                OptRuntime.callProp0(ScriptRuntime.name(cx, activation, "console"), "clear", cx, activation);

                // console.verbose("正在解析....");
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"),
                        "verbose", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        "正在解析....", cx, activation);

                // url = "...?id=" + ui.id.getText() + "&ret=json";
                ScriptRuntime.addInstructionCount(cx, 1);
                // getText's result is joined to the fixed prefix and "&ret=json" by
                // ScriptRuntime.add, so whatever the field holds, including nothing, is
                // concatenated as text; an input of 12345 puts 12345 right after id=.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "url"),
                        ScriptRuntime.add((Object) ScriptRuntime.add("http://api.btstu.cn/wyy/api.php?id=",
                                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation,
                                        "ui"), "id", cx, activation), "getText", cx, activation)), "&ret=json"),
                        cx, activation, "url");

                // r = http.post(url, {}).body.json();
                ScriptRuntime.addInstructionCount(cx, 1);
                // The second argument to http.post is a fresh empty object literal; r receives the
                // object that body.json() parses from the response.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "r"),
                        OptRuntime.callProp0(ScriptRuntime.getObjectProp(OptRuntime.call2(
                                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "http"),
                                        "post", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                ScriptRuntime.name(cx, activation, "url"),
                                ScriptRuntime.newObjectLiteral(emptyArgs, emptyArgs, null, cx, activation), cx,
                                activation), "body", cx, activation), "json", cx, activation), cx, activation,
                        "r");

                // music = r.url;
                ScriptRuntime.addInstructionCount(cx, 1);
                // music takes the reply's url field. The next statement replaces every match of
                // spacePattern with nothing, which removes each run that starts at a space and
                // stops before the next slash, so "a b/c d" becomes "a/c". If url is missing,
                // music is undefined, replace raises a TypeError, and the catch turns that into a
                // toast.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "music"),
                        ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "r"), "url", cx,
                                activation), cx, activation, "music");

                // str = music.replace(/ [^/]*/g, "");
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "str"),
                        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                                "music"), "replace", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                ScriptRuntime.wrapRegExp(cx, activation, spacePattern), "", cx, activation), cx,
                        activation, "str");

                // console.warn(str);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"),
                        "warn", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.name(cx, activation, "str"), cx, activation);

                // console.verbose("解析成功");
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "console"),
                        "verbose", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        "解析成功", cx, activation);
                // Reached only when every step above succeeded; warn has already printed the
                // cleaned link, and verbose confirms success on the console view linked by
                // setConsole.
                ScriptRuntime.addInstructionCount(cx, 347);
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // The catch scope binds the exception to the name error and is entered as a with
                // scope so the toast call resolves names through it; leaveWith then drops it
                // before the method falls through.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable withScope = ScriptRuntime.enterWith(catchScope, cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);

                // toast("请检查歌曲id是否正确或者重新解析");
                OptRuntime.callName(new Object[]{"请检查歌曲id是否正确或者重新解析"}, "toast", cx, withScope);
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 60);
            }
            // api returns undefined whether the parse succeeded or failed.
            result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
        return result;
    }

    /**
     * Body of download_music (id 4): enqueues str as a DownloadManager request and arms the
     * polling interval. It depends on the global str from a successful parse; if no parse has run,
     * looking up str throws a ReferenceError, and the catch turns that into the download-error
     * toast. Its working names live in an object-literal with scope rather than the activation,
     * since getParamAndVarCount is 0 for id 4.
     */
    private static Object downloadMusic(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                        Object[] args) {
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            Object[] emptyArgs = ScriptRuntime.emptyArgs;
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);

                // block-scoped variables live in a with-scope object
                Object[] varNames = {"uri", "request", "downloadManager", "id", "query", "st"};
                // All six names start as undefined. Because the object already owns them, bind in
                // the later setName calls finds this object, so those assignments never reach the
                // global scope.
                Object[] varValues = {Undefined.instance, Undefined.instance, Undefined.instance,
                        Undefined.instance, Undefined.instance, Undefined.instance};
                // The id-5 poller is later created with this with-scope as its parent. After
                // leaveWith, the poller still resolves downloadManager, query, id and st through
                // it.
                Scriptable withScope = ScriptRuntime.enterWith(ScriptRuntime.newObjectLiteral(varNames, varValues,
                        null, cx, activation), cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);

                // toast("开始下载歌曲");
                OptRuntime.callName(new Object[]{"开始下载歌曲"}, "toast", cx, withScope);

                // importClass(android.os.Environment);
                OptRuntime.callName(new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                        ScriptRuntime.name(cx, withScope, "android"), "os", cx, withScope), "Environment", cx,
                        withScope)}, "importClass", cx, withScope);

                // importClass(android.net.Uri);
                OptRuntime.callName(new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                        ScriptRuntime.name(cx, withScope, "android"), "net", cx, withScope), "Uri", cx,
                        withScope)}, "importClass", cx, withScope);

                // importClass(android.app.DownloadManager);
                OptRuntime.callName(new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                        ScriptRuntime.name(cx, withScope, "android"), "app", cx, withScope), "DownloadManager", cx,
                        withScope)}, "importClass", cx, withScope);

                // uri = str;
                ScriptRuntime.addInstructionCount(cx, 1);
                // uri copies the global str, the cleaned link that parseMusic produced.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "uri"),
                        ScriptRuntime.name(cx, withScope, "str"), cx, withScope, "uri");

                // request = new DownloadManager.Request(Uri.parse(uri));
                ScriptRuntime.addInstructionCount(cx, 1);
                // Uri.parse turns the link into an android.net.Uri for the Request constructor. A
                // Java exception thrown here or at enqueue reaches the catch below wrapped as an
                // EvaluatorException.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "request"),
                        ScriptRuntime.newObject(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, withScope,
                                "DownloadManager"), "Request", cx, withScope), cx, withScope,
                                new Object[]{OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                        ScriptRuntime.name(cx, withScope, "Uri"), "parse", cx, withScope),
                                        ScriptRuntime.lastStoredScriptable(cx),
                                        ScriptRuntime.name(cx, withScope, "uri"), cx, withScope)}),
                        cx, withScope, "request");

                // request.setDestinationInExternalPublicDir("/download/", "网抑云.MP3");
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                        "request"), "setDestinationInExternalPublicDir", cx, withScope),
                        ScriptRuntime.lastStoredScriptable(cx), "/download/", "网抑云.MP3", cx, withScope);

                // request.setAllowedOverRoaming(false);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                        "request"), "setAllowedOverRoaming", cx, withScope),
                        ScriptRuntime.lastStoredScriptable(cx), Boolean.FALSE, cx, withScope);

                // request.setAllowedOverMetered(true);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                        "request"), "setAllowedOverMetered", cx, withScope),
                        ScriptRuntime.lastStoredScriptable(cx), Boolean.TRUE, cx, withScope);

                // request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                        "request"), "setNotificationVisibility", cx, withScope),
                        ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, withScope,
                                "DownloadManager"), "Request", cx, withScope), "VISIBILITY_VISIBLE_NOTIFY_COMPLETED",
                                cx, withScope), cx, withScope);

                // request.setMimeType("audio/mpeg");
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                        "request"), "setMimeType", cx, withScope), ScriptRuntime.lastStoredScriptable(cx),
                        "audio/mpeg", cx, withScope);

                // downloadManager = context.getSystemService(context.DOWNLOAD_SERVICE);
                ScriptRuntime.addInstructionCount(cx, 1);
                // At this point the request saves under one fixed file name in the public
                // /download/ directory. It is barred from roaming, allowed on metered networks,
                // shows its notification both while running and after completion, and is typed
                // audio/mpeg. The system download service is then fetched from the script's
                // context.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "downloadManager"),
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                                "context"), "getSystemService", cx, withScope),
                                ScriptRuntime.lastStoredScriptable(cx),
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, withScope, "context"),
                                        "DOWNLOAD_SERVICE", cx, withScope), cx, withScope), cx, withScope,
                        "downloadManager");

                // id = downloadManager.enqueue(request);
                ScriptRuntime.addInstructionCount(cx, 1);
                // enqueue hands the request to the system service and returns the download's
                // numeric id, which the poller filters on; the transfer itself proceeds outside
                // this thread.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "id"),
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, withScope,
                                "downloadManager"), "enqueue", cx, withScope),
                                ScriptRuntime.lastStoredScriptable(cx),
                                ScriptRuntime.name(cx, withScope, "request"), cx, withScope), cx,
                        withScope, "id");

                // query = new DownloadManager.Query();
                ScriptRuntime.addInstructionCount(cx, 1);
                // A single Query object serves every poll; the poller calls setFilterById on it
                // with the same id each time.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "query"),
                        ScriptRuntime.newObject(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, withScope,
                                "DownloadManager"), "Query", cx, withScope), cx, withScope, emptyArgs), cx,
                        withScope, "query");

                // st = setInterval(function(){...}, 1500);
                ScriptRuntime.addInstructionCount(cx, 1);
                // bindThis fixes the poller's this to this call's thisObj. st holds the interval
                // handle. The first tick comes only after the 1500 ms delay, by which time st is
                // bound, so clearInterval(st) in the poller finds it.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, withScope, "st"),
                        OptRuntime.callName(new Object[]{OptRuntime.bindThis(new MusicDownloadScript(withScope,
                                cx, 5), cx, withScope, thisObj), downloadPollIntervalMs}, "setInterval", cx,
                                withScope),
                        cx, withScope, "st");
                // leaveWith closes the enterWith above; the with object itself stays reachable as
                // the poller's parent scope.
                ScriptRuntime.leaveWith(withScope);
                ScriptRuntime.addInstructionCount(cx, 805);
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // As in parseMusic, the error is bound to error in a catch scope. Every failure up
                // to and including setInterval shows the same download-error toast, and no
                // interval exists if the failure came before setInterval.
                Scriptable catchScope = ScriptRuntime.newCatchScope(e, null, "error", cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                Scriptable catchWithScope = ScriptRuntime.enterWith(catchScope, cx, activation);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);

                // toast("下载错误，请检查歌曲id或者重新解析后下载");
                OptRuntime.callName(new Object[]{"下载错误，请检查歌曲id或者重新解析后下载"},
                        "toast", cx, catchWithScope);
                ScriptRuntime.leaveWith(catchWithScope);
                ScriptRuntime.addInstructionCount(cx, 60);
            }
            // download_music returns undefined on both paths.
            result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 30);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
        return result;
    }

    /**
     * Interval callback (id 5) that makes one poll of the download. It creates no activation:
     * cursor, bytes_downloaded, totalSize and status are Java locals, and every other name
     * resolves through the parent with-scope from downloadMusic. A missing row stops polling with
     * a toastLog. A present row may toast progress and stops polling on success or failure, while
     * any other status leaves the interval running.
     */
    private static Object checkDownloadProgress(MusicDownloadScript fn, Context cx, Scriptable scope,
                                                Scriptable thisObj, Object[] args) {
        Scriptable parentScope = fn.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        // The next statement asks the manager for rows matching id; setFilterById returns the
        // Query itself, so its result goes straight into downloadManager.query.
        ScriptRuntime.addInstructionCount(cx, 1);

        // var cursor = downloadManager.query(query.setFilterById(id));
        Object cursor = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope,
                "downloadManager"), "query", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "query"),
                        "setFilterById", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.name(cx, parentScope, "id"), cx, parentScope), cx, parentScope);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 91);
        Object result;
        // Three cases lead here: the query gave null, gave undefined, or the cursor has no first
        // row. The || short-circuits, so moveToFirst runs only on a real cursor. The cursor is
        // closed when it exists, the not-found message is toasted and logged, and
        // clearInterval(st) stops further polls; this branch alone returns toastLog's result
        // instead of undefined.
        if (cursor == null || cursor == Undefined.instance
                || !ScriptRuntime.toBoolean(OptRuntime.callProp0(cursor, "moveToFirst", cx, parentScope))) {
            if (cursor != null && cursor != Undefined.instance) {
                OptRuntime.callProp0(cursor, "close", cx, parentScope);
            }
            result = OptRuntime.callName(new Object[]{"下载任务不存在"}, "toastLog", cx, parentScope);
            OptRuntime.callName(new Object[]{ScriptRuntime.name(cx, parentScope, "st")}, "clearInterval", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 153);
        } else {
            ScriptRuntime.addInstructionCount(cx, 1);
            // Reads the downloaded byte count with getInt and the total with getLong from the
            // first row, looking up each column index from the DownloadManager column constants on
            // every poll.
            Object bytes_downloaded = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getInt", cx,
                    parentScope), ScriptRuntime.lastStoredScriptable(cx),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getColumnIndex", cx, parentScope),
                            ScriptRuntime.lastStoredScriptable(cx),
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "DownloadManager"),
                                    "COLUMN_BYTES_DOWNLOADED_SO_FAR", cx, parentScope), cx, parentScope), cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            Object totalSize = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getLong", cx, parentScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getColumnIndex", cx, parentScope),
                            ScriptRuntime.lastStoredScriptable(cx),
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "DownloadManager"),
                                    "COLUMN_TOTAL_SIZE_BYTES", cx, parentScope), cx, parentScope), cx, parentScope);

            // if (totalSize > 0) toast("下载进度:" + Math.ceil(bytes_downloaded / totalSize * 100) + "%");
            // The total size is -1 until the server has reported it.
            if (ScriptRuntime.toNumber(totalSize) > 0) {
                // Math.ceil rounds up, so a single byte of 4,000,000 already shows 1% (0.000025
                // rounds up to 1), and 3,999,999 of 4,000,000 shows 100% (99.999975 rounds up)
                // before the success status arrives.
                OptRuntime.callName(new Object[]{ScriptRuntime.add((Object) ScriptRuntime.add("下载进度:",
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, parentScope, "Math"),
                                "ceil", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                                OptRuntime.wrapDouble(ScriptRuntime.toNumber(bytes_downloaded)
                                        / ScriptRuntime.toNumber(totalSize)
                                        * ScriptRuntime.toNumber(percentScale)), cx, parentScope)), "%")}, "toast", cx, parentScope);
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            // status is read before close, since an Android Cursor cannot be read once it is
            // closed.
            Object status = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getInt", cx, parentScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(cursor, "getColumnIndex", cx, parentScope),
                            ScriptRuntime.lastStoredScriptable(cx),
                            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "DownloadManager"),
                                    "COLUMN_STATUS", cx, parentScope), cx, parentScope), cx, parentScope);
            // Closing here frees the cursor on every path through this branch; the checks below
            // use only the value copied into status.
            OptRuntime.callProp0(cursor, "close", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 262);
            // Loose equality compares the int status with the DownloadManager constant. On
            // success, two toasts report completion and the default directory, then
            // clearInterval(st) ends polling.
            if (ScriptRuntime.eq(status,
                    ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "DownloadManager"),
                            "STATUS_SUCCESSFUL", cx, parentScope))) {
                ScriptRuntime.addInstructionCount(cx, 1);
                OptRuntime.callName(new Object[]{"下载已完成"}, "toast", cx, parentScope);
                OptRuntime.callName(new Object[]{"下载目录默认为：/download/"}, "toast", cx, parentScope);
                OptRuntime.callName(new Object[]{ScriptRuntime.name(cx, parentScope, "st")}, "clearInterval", cx, parentScope);
                ScriptRuntime.addInstructionCount(cx, 363);
            } else if (ScriptRuntime.eq(status,
                    ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "DownloadManager"),
                            "STATUS_FAILED", cx, parentScope))) {
                // A failed download shows the same message as a failure inside downloadMusic and
                // also stops polling.
                OptRuntime.callName(new Object[]{"下载错误，请检查歌曲id或者重新解析后下载"}, "toast", cx, parentScope);
                OptRuntime.callName(new Object[]{ScriptRuntime.name(cx, parentScope, "st")}, "clearInterval", cx, parentScope);
            }
            // Pending, running and paused statuses match neither branch, so the interval stays
            // armed and the next tick reads the row again.
            result = Undefined.instance;
            ScriptRuntime.addInstructionCount(cx, 3);
        }
        return result;
    }

    /**
     * Body of isVPN (id 6): lists all network interfaces and walks them with ary. For an interface
     * that is up, has at least one address and has neither tun0 nor ppp0 in its name, it sets the
     * local VPN to false. A qualifying interface whose name does contain either sets VPN to true
     * and calls exit. niList, arry and VPN are activation locals, but ary is not declared, so it
     * lives on the top-level scope and is the same counter vpnWatchLoop uses.
     */
    private static Object isVPN(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                Object[] args) {
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args, false);
        ScriptRuntime.enterActivationFunction(cx, activation);
        Object result;
        try {
            ScriptRuntime.addInstructionCount(cx, 1);
            try {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);

                // niList = java.net.NetworkInterface.getNetworkInterfaces();
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "niList"),
                        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                                ScriptRuntime.name(cx, activation, "java"), "net", cx, activation),
                                "NetworkInterface", cx, activation), "getNetworkInterfaces", cx, activation),
                        cx, activation, "niList");
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 89);
                // NetworkInterface.getNetworkInterfaces can return null when no interfaces are
                // found; a falsy niList skips the walk and the function returns undefined.
                if (ScriptRuntime.toBoolean(ScriptRuntime.name(cx, activation, "niList"))) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // Collections.list copies the Enumeration into a list, so toArray gives an
                    // indexable array whose length bounds the loop.
                    ScriptRuntime.addInstructionCount(cx, 1);

                    // arry = java.util.Collections.list(niList).toArray();
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "arry"),
                            OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                                            activation, "java"), "util", cx, activation), "Collections", cx,
                                            activation),
                                    "list", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                                    ScriptRuntime.name(cx, activation, "niList"), cx, activation), "toArray", cx,
                                    activation), cx, activation, "arry");

                    // for (ary = 0; ary < arry.length; ary++)
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // The counter restarts at 0 on every call, which also resets the shared
                    // top-level ary.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "ary"), OptRuntime.zeroObj, cx,
                            activation, "ary");
                    ScriptRuntime.addInstructionCount(cx, 222);
                    while (true) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, activation, "ary"),
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "arry"), "length",
                                        cx, activation))) {
                            // Once ary reaches arry.length the walk ends and VPN is returned. If
                            // no interface qualified, VPN was never assigned and keeps the
                            // undefined value the activation gave it.
                            ScriptRuntime.addInstructionCount(cx, 37);

                            // return VPN;
                            result = ScriptRuntime.name(cx, activation, "VPN");
                            ScriptRuntime.addInstructionCount(cx, 7);
                            return result;
                        }
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // An interface that is down, or whose getInterfaceAddresses list has size
                        // 0, is passed over without touching VPN.
                        ScriptRuntime.addInstructionCount(cx, 10);

                        // skip interfaces that are down or have no addresses
                        if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(
                                ScriptRuntime.name(cx, activation, "arry"), ScriptRuntime.name(cx, activation,
                                        "ary"), cx, activation), "isUp", cx, activation))
                                || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(
                                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "arry"),
                                                ScriptRuntime.name(cx, activation, "ary"), cx, activation),
                                        "getInterfaceAddresses", cx, activation), "size", cx, activation),
                                OptRuntime.zeroObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 106);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            // search returns the index of its first match or -1, and shallowEq
                            // against -1 holds only when the name lacks that text. For wlan0 both
                            // searches give -1, so VPN becomes false; for tun0 the first search
                            // gives 0 and the else branch runs.
                            ScriptRuntime.addInstructionCount(cx, 5);

                            // name contains neither "tun0" nor "ppp0"
                            if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                    OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                            activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx,
                                            activation), "getName", cx, activation), "search", cx, activation),
                                    ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, activation),
                                    OptRuntime.minusOneObj)
                                    && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                    OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                                            activation, "arry"), ScriptRuntime.name(cx, activation, "ary"), cx,
                                            activation), "getName", cx, activation), "search", cx, activation),
                                    ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, activation),
                                    OptRuntime.minusOneObj)) {
                                ScriptRuntime.addInstructionCount(cx, 1);

                                // VPN = false;
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.FALSE,
                                        cx, activation, "VPN");
                                ScriptRuntime.addInstructionCount(cx, 23);
                            } else {
                                // VPN is set to true before exit, which is resolved by name like
                                // any other script function.
                                ScriptRuntime.addInstructionCount(cx, 1);

                                // VPN = true; exit();
                                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "VPN"), Boolean.TRUE,
                                        cx, activation, "VPN");
                                OptRuntime.callName0("exit", cx, activation);
                                ScriptRuntime.addInstructionCount(cx, 162);
                            }
                            ScriptRuntime.addInstructionCount(cx, 1);
                        }
                        // Post-increments ary by name through the activation chain; since ary is
                        // not a local, this updates the top-level value.
                        ScriptRuntime.nameIncrDecr(activation, "ary", cx, Node.POST_FLAG);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 15);
                    }
                }
                ScriptRuntime.addInstructionCount(cx, 1);
            } catch (JavaScriptException | EvaluatorException | EcmaError e) {
                // Unlike api and download_music, this catch shows nothing: a script error ends the
                // scan quietly and isVPN returns undefined.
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

    /**
     * Body of the background thread (id 7). It repeats the interface scan of isVPN inside an outer
     * loop with no ending condition of its own, starting each new pass right after the last one.
     * It keeps niList and arry as Java locals, sets no VPN flag, and calls exit when it finds an
     * interface that is up, has addresses and has tun0 or ppp0 in its name.
     */
    private static Object vpnWatchLoop(MusicDownloadScript fn, Context cx, Scriptable scope, Scriptable thisObj,
                                       Object[] args) {
        Scriptable parentScope = fn.getParentScope();
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 1);
        ScriptRuntime.addInstructionCount(cx, 23);

        // while (true): repeatedly scan the network interfaces
        while (true) {
            ScriptRuntime.addInstructionCount(cx, 1);
            // toBoolean(Boolean.TRUE) is true, so this test always passes and the return inside it
            // is not reached through this condition.
            if (!ScriptRuntime.toBoolean(Boolean.TRUE)) {
                ScriptRuntime.addInstructionCount(cx, 17);
                Object result = Undefined.instance;
                ScriptRuntime.addInstructionCount(cx, 3);
                return result;
            }
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 1);
            // The interface list is fetched fresh on every pass, so an interface that comes up
            // later is seen on the next scan.
            Object niList = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                    ScriptRuntime.name(cx, parentScope, "java"), "net", cx, parentScope), "NetworkInterface", cx, parentScope),
                    "getNetworkInterfaces", cx, parentScope);
            ScriptRuntime.addInstructionCount(cx, 1);
            ScriptRuntime.addInstructionCount(cx, 49);
            if (ScriptRuntime.toBoolean(niList)) {
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                ScriptRuntime.addInstructionCount(cx, 1);
                Object arry = OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "java"),
                                "util", cx, parentScope), "Collections", cx, parentScope),
                        "list", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), niList, cx, parentScope), "toArray", cx, parentScope);
                ScriptRuntime.addInstructionCount(cx, 1);
                // ary is bound on the top-level scope, shared with isVPN, and reset to 0 at the
                // start of each pass.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "ary"), OptRuntime.zeroObj, cx, parentScope, "ary");
                ScriptRuntime.addInstructionCount(cx, 159);
                while (true) {
                    ScriptRuntime.addInstructionCount(cx, 1);
                    if (!ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, parentScope, "ary"),
                            ScriptRuntime.getObjectProp(arry, "length", cx, parentScope))) {
                        ScriptRuntime.addInstructionCount(cx, 32);
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // break ends only the inner walk; the outer while then starts the next
                        // scan.
                        break;
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 10);
                    // Same skip rule as isVPN: an interface that is down, or has an address list
                    // of size 0, is ignored.
                    if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry,
                            ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "isUp", cx, parentScope))
                            || ScriptRuntime.eq(OptRuntime.callProp0(OptRuntime.callProp0(
                                    ScriptRuntime.getObjectElem(arry, ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope),
                                    "getInterfaceAddresses", cx, parentScope), "size", cx, parentScope),
                            OptRuntime.zeroObj)) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 96);
                    } else {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        ScriptRuntime.addInstructionCount(cx, 5);
                        // Both searches returning -1 means the name contains neither tun0 nor
                        // ppp0, and nothing happens for that interface.
                        if (ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry,
                                        ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName", cx, parentScope),
                                "search", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "tun0", cx, parentScope),
                                OptRuntime.minusOneObj)
                                && ScriptRuntime.shallowEq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                OptRuntime.callProp0(ScriptRuntime.getObjectElem(arry,
                                        ScriptRuntime.name(cx, parentScope, "ary"), cx, parentScope), "getName", cx, parentScope),
                                "search", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "ppp0", cx, parentScope),
                                OptRuntime.minusOneObj)) {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            ScriptRuntime.addInstructionCount(cx, 10);
                        } else {
                            ScriptRuntime.addInstructionCount(cx, 1);
                            // exit is resolved by name from the top-level scope, the parent of
                            // this function.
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
     * No-argument constructor used by main. Its id of 0 routes call to scriptBody, and no init
     * method runs, so initScriptFunction is not called for this instance.
     */
    public MusicDownloadScript()
    {
        this.id = 0;
    }

    /**
     * Every script-function instance is built here. Only id 3 also compiles the shared pattern,
     * and ids 0, 1 and any unlisted id fall to init1.
     */
    public MusicDownloadScript(Scriptable scope, Context cx, int id)
    {
        this.id = id;
        switch (this.id) {
        case 2:
            init2(cx, scope);
            break;
        case 3:
            init3(cx, scope);
            break;
        case 4:
            init4(cx, scope);
            break;
        case 5:
            init5(cx, scope);
            break;
        case 6:
            init6(cx, scope);
            break;
        case 7:
            init7(cx, scope);
            break;
        default:
            init1(cx, scope);
            break;
        }
    }

    /**
     * init1 through init7 all call initScriptFunction with the given scope, which sets the parent
     * scope that getParentScope returns in the bodies above.
     */
    private final void init1(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    private final void init2(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    private final void init3(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
        // Only init3 adds the pattern compile.
        initRegExp(cx);
    }

    private final void init4(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    private final void init5(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    private final void init6(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    private final void init7(final Context cx, final Scriptable scope)
    {
        this.initScriptFunction(cx, scope);
    }

    /**
     * Compiles the pattern once through the Context's RegExp proxy and records that in
     * regExpInitDone; later calls find the flag set and return at once.
     */
    private static void initRegExp(final Context cx)
    {
        if (!regExpInitDone) {
            spacePattern = ScriptRuntime.checkRegExpProxy(cx).compileRegExp(cx, " [^/]*", "g");
            regExpInitDone = true;
        }
    }

    /**
     * Runs the script as a program: OptRuntime.main executes the no-argument instance, whose id of
     * 0 sends call to scriptBody.
     */
    public static void main(final String[] argv)
    {
        OptRuntime.main(new MusicDownloadScript(), argv);
    }

    /**
     * Entry point for every instance. Without an active top call, doTopCall sets one up and calls
     * back into this method, so the switch runs only inside a top call. Ids 1 to 7 pick their
     * bodies; any other id, including 0, runs scriptBody.
     */
    @Override
    public final Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
    {
        if (!ScriptRuntime.hasTopCall(cx)) {
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        }
        switch (this.id) {
        case 1:
            return startApiThread(this, cx, scope, thisObj, args);
        case 2:
            return startDownloadThread(this, cx, scope, thisObj, args);
        case 3:
            return parseMusic(this, cx, scope, thisObj, args);
        case 4:
            return downloadMusic(this, cx, scope, thisObj, args);
        case 5:
            return checkDownloadProgress(this, cx, scope, thisObj, args);
        case 6:
            return isVPN(this, cx, scope, thisObj, args);
        case 7:
            return vpnWatchLoop(this, cx, scope, thisObj, args);
        }
        return scriptBody(this, cx, scope, thisObj, args);
    }

    /**
     * Script entry: runs the top-level body with the scope also serving as this and with null
     * args.
     */
    @Override
    public final Object exec(final Context cx, final Scriptable scope)
    {
        return this.call(cx, scope, scope, null);
    }

    /**
     * None of the functions here takes a parameter.
     */
    @Override
    public int getParamCount()
    {
        switch (this.id) {
        default:
            return 0;
        }
    }

    /**
     * Counts of declared locals that initScript and createFunctionActivation define from
     * getParamOrVarName: 3 for the script (api, download_music, isVPN), for api (url, r, music)
     * and for ids 6 and 7 (niList, arry, VPN); 4 for the poller; 0 for the two handlers and
     * download_music.
     */
    @Override
    public int getParamAndVarCount()
    {
        switch (this.id) {
        default:
            return 3;
        case 1:
            return 0;
        case 2:
            return 0;
        case 4:
            return 0;
        case 5:
            return 4;
        }
    }

    /**
     * Maps an id and index to a local name. Index 0 and any unlisted index take the default
     * branch, so ids 3, 5, 6, 7 and the script always return a name, while ids 1, 2 and 4 always
     * return null.
     */
    @Override
    public String getParamOrVarName(final int paramAndVarIndex)
    {
        String name = null;
        switch (this.id) {
        case 1:
        case 2:
        case 4:
            break;
        case 3:
            switch (paramAndVarIndex) {
            case 1:
                name = "r";
                break;
            case 2:
                name = "music";
                break;
            default:
                name = "url";
                break;
            }
            break;
        case 5:
            switch (paramAndVarIndex) {
            case 1:
                name = "bytes_downloaded";
                break;
            case 2:
                name = "totalSize";
                break;
            case 3:
                name = "status";
                break;
            default:
                name = "cursor";
                break;
            }
            break;
        case 6:
        case 7:
            switch (paramAndVarIndex) {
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
            switch (paramAndVarIndex) {
            case 1:
                name = "download_music";
                break;
            case 2:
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

    /**
     * No declared name is const, for any id or index.
     */
    @Override
    public boolean getParamOrVarConst(final int paramOrVarIndex)
    {
        switch (this.id) {
        case 1:
        case 2:
        case 4:
        case 7:
        case 3:
        case 5:
        case 6:
        default:
            switch (paramOrVarIndex) {
            default:
                return false;
            }
        }
    }

    /**
     * Reports ES6 as the language level for every instance.
     */
    @Override
    public int getLanguageVersion()
    {
        return Context.VERSION_ES6;
    }

    /**
     * The name under which initFunction binds a function statement: scriptBody defines api,
     * download_music and isVPN under these names, and the anonymous instances report the empty
     * string.
     */
    @Override
    public String getFunctionName()
    {
        switch (this.id) {
        case 1:
            return "";
        case 2:
            return "";
        case 3:
            return "api";
        case 4:
            return "download_music";
        case 5:
            return "";
        case 6:
            return "isVPN";
        case 7:
            return "";
        default:
            return "";
        }
    }
}
