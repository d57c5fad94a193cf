/*
 * Builds an Android translation screen as JavaScript running on Rhino's runtime, with one class
 * standing for three functions that functionId tells apart. Executing the script (id 0) defines
 * api in the scope, colours the status bar, inflates a layout with a console, a text input and a
 * start button, binds the console and registers a click handler (id 1). A click starts api (id 2)
 * on a new thread, and api clears the console, posts the encoded input to the translation service
 * and prints the response body. The handler finds api by name, so runScript has to define it
 * before the button is used.
 */
package org.lormerex.autojspro.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Extends NativeFunction so each instance is callable from JavaScript, and implements Script so
 * the id-0 instance can be executed as the whole program.
 */
public class TranslatorScript
    extends NativeFunction
    implements Script
{


// api: posts the input text to the translation service and prints the reply
    private static Object runApi(TranslatorScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = execObj.getParentScope();
// Names are resolved in the parent scope set at construction, which is the script's top-level
// scope, so console, ui and http come from there.
Object result;
Object url;
Object body;
ScriptRuntime.addInstructionCount(cx, 1

    );
// Clearing the console before printing the progress message means each click starts with an empty
// console, leaving only the current query's lines.
OptRuntime.callProp0( ScriptRuntime.name(cx, scope, "console"), "clear", cx,  scope);


OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "console"), "verbose", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), "查询中...", cx,  scope);


ScriptRuntime.addInstructionCount(cx, 1

    );
// The field text is encoded after the msg= prefix, so that its own query characters stay inside the
// msg parameter. Empty input ends in msg= with nothing after it.
url = ScriptRuntime.add("http://api.wpbom.com/api/trans.php?msg=", OptRuntime.callName(new Object[]{OptRuntime.callProp0( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "text", cx, scope), "getText", cx,  scope)}, "encodeURIComponent", cx, scope));

ScriptRuntime.addInstructionCount(cx, 1

    );
// http.post is given the URL and an empty object literal as its second argument;
// lastStoredScriptable supplies http as this. Only the body property of the response is kept.
body = ScriptRuntime.getObjectProp(OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "http"), "post", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), url, ScriptRuntime.newObjectLiteral( ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, null, cx,  scope), cx,  scope), "body", cx, scope);
// Calling string on the body turns it into the reply text, which goes to console.warn unchanged,
// so the service's text is shown exactly as it arrives.
Object r=OptRuntime.callProp0( body, "string", cx,  scope);


OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "console"), "warn", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), r, cx,  scope);


// The success message is printed once string has returned, whatever the reply's content is.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "console"), "verbose", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), "翻译成功", cx,  scope);


result = Undefined.instance;
// Adds to the Context's instruction count, which Rhino checks against an instruction observer
// threshold when one is set.
ScriptRuntime.addInstructionCount(cx, 201

    );
return result;

    }

// anonymous: click handler that runs api on a new thread
    private static Object runAnonymous(TranslatorScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = execObj.getParentScope();
Object result;

ScriptRuntime.addInstructionCount(cx, 1

    );
// api is looked up by name at click time and passed to threads.start, so the HTTP request runs on
// a new thread instead of inside the click callback.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "threads"), "start", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "api"), cx,  scope);


result = Undefined.instance;
ScriptRuntime.addInstructionCount(cx, 39

    );
return result;

    }

// script body: builds the UI and registers the click handler
    private static Object runScript(TranslatorScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = varScope;
Object result;
Object startButton;
// initScript has to run first so the script's top-level bindings exist before api is defined and
// the UI is built.
ScriptRuntime.initScript(execObj, thisObj, cx, scope, false);
// Id 2 builds the api body. initFunction with FUNCTION_STATEMENT then defines it in the scope under
// its function name, which the click handler relies on.
TranslatorScript api = new TranslatorScript(scope, cx, 2);
OptRuntime.initFunction(api, FunctionNode.FUNCTION_STATEMENT, scope, cx);

ScriptRuntime.addInstructionCount(cx, 1

    );
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "statusBarColor", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), "#D8BFD8", cx,  scope);


OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObject( ScriptRuntime.name(cx, scope, "XML"), cx,  scope,new Object[]{"<vertical>\n" +
"        <appbar bg=\"#D8BFD8\">\n" +
"            <toolbar title=\"英汉互译\uD83C\uDF93\">\n" +
"            </toolbar>\n" +
"        </appbar>\n" +
"        <horizontal h=\"260\">\n" +
"            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n" +
"                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n" +
"            </card>\n" +
"        </horizontal>\n" +
"        <card margin=\"5\">\n" +
"            <input h=\"auto\" hint=\"这里输入你要翻译的内容哦\" id=\"text\"></input>\n" +
"        </card>\n" +
"        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
"            <button id=\"start\" text=\"翻译\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#D8BFD8\"></button>\n" +
"        </card>\n" +
"    </vertical>"}), cx,  scope);


// Attaches runtime.console to the layout's console view so that the clear, verbose and warn output
// of api appears inside the card.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope), "setConsole", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope), cx,  scope);


startButton = ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope);

// A new id-1 instance becomes the click handler, and its parent scope is this scope, which is how
// runAnonymous resolves threads and api later. Whatever click returns becomes the script's result.
result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(startButton, "click", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), new TranslatorScript(scope, cx, 1), cx,  scope);


ScriptRuntime.addInstructionCount(cx, 199

    );
return result;

    }

    /**
     * Id-0 instance, used by main and exec to run the script body; it gets no parent scope here.
     */
    public TranslatorScript()
    {
        functionId = 0;
    }

    /**
     * Only id 2 goes through initApi and every other id through initAnonymous; both call
     * initScriptFunction with the given scope.
     */
    public TranslatorScript(Scriptable scope, Context cx, int i)
    {
        functionId = i;
        switch (i) {
            case 2:
                initApi(cx, scope);
                break;
            default:
                initAnonymous(cx, scope);
                break;
        }
    }

    private final void initAnonymous(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initApi(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    public static void main(String [] args){
        // OptRuntime.main runs the id-0 script with the command-line arguments.
        OptRuntime.main(new TranslatorScript(), args);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Without an active top call, doTopCall sets one up and calls back into this method, which
        // then reaches the switch.
        if (!ScriptRuntime.hasTopCall(cx)) {
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false
            );
        }
        switch (functionId) {
            case 2: 
                return runApi(this, cx, scope, thisObj, args);
            case 1: 
                return runAnonymous(this, cx, scope, thisObj, args);
            default: 
                return runScript(this, cx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context cx, Scriptable scope)
    {
        // Running the script passes the scope as both scope and this, with null args, which leads
        // to runScript for an id-0 instance.
        return call(cx, scope, scope, null);
    }

    @Override
    public int getParamCount(){
        return 0;
    }

    /**
     * Returns false for every id and position, so no parameter or variable is reported as const.
     */
    @Override
    public boolean getParamOrVarConst(int pos){
        switch (functionId) {
            case 2: 
                switch(pos){
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    @Override
    public int getParamAndVarCount(){
        // api reports two names (url and r), the script body reports one (api) and the handler
        // none; these counts bound the positions read by getParamOrVarName.
        switch (functionId) {
            case 2: 
                return 2;
            case 1: 
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public String getParamOrVarName(int pos){
        // For api, position 0 gives url, 1 gives r and any other position falls back to url; the
        // handler gives null and the script body gives api.
        switch (functionId) {
            case 2: 
                switch(pos){
                    case 0:
                        return "url";
                    case 1:
                        return "r";
                    default:
                        return "url";
                }
            case 1: 
                return null;
            default:
                return "api";
        }
    }

    @Override
    public int getLanguageVersion(){
        return Context.VERSION_ES6;
    }

    @Override
    public String getFunctionName(){
        // Only api has a name; the handler and the script body both return an empty string.
        switch (functionId) {
            case 2: 
                return "api";
            case 1: 
                return "";
            default:
                return "";
        }
    }

    // 0 = script body, 1 = click handler, 2 = api
    private int functionId;

}
