/*
 * Builds a small Android screen for typing a QQ number and opening a chat with it, run as
 * JavaScript on Rhino's runtime, where one class stands for three functions told apart by
 * functionId. Executing the script (id 0) defines QQ in the scope, colours the status bar,
 * inflates an XML layout with a console, a userid input and a start button, then binds the console
 * and registers a click handler (id 1). A click starts QQ (id 2) through threads.start, and QQ
 * hands app.startActivity a VIEW intent whose data is an mqq chat URL carrying the typed number.
 * The handler finds QQ by name, so runScript must define it before any click.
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
public class QqChatScript
    extends NativeFunction
    implements Script
{


// QQ: opens a chat with the entered QQ number
    private static Object runQq(QqChatScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = execObj.getParentScope();
// Names are resolved in the parent scope set at construction rather than in varScope, so ui and
// app come from the script's top-level scope.
Object result;
Object qq;
ScriptRuntime.addInstructionCount(cx, 1

    );

ScriptRuntime.addInstructionCount(cx, 1

    );
// The userid input's getText result is not checked, so an empty field yields a URL that ends in
// uin= with nothing after it.
qq = OptRuntime.callProp0(ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "userid", cx, scope), "getText", cx,  scope);


// ScriptRuntime.add concatenates the prefix and qq, e.g. input 12345 gives a URL ending in
// uin=12345. lastStoredScriptable supplies app as this for startActivity, so it has to be read
// right after getPropFunctionAndThis.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "app"), "startActivity", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[]{"action", "data"}, new Object[]{"android.intent.action.VIEW", ScriptRuntime.add("mqq://im/chat?chat_type=wpa&version=1&src_type=web&uin=", qq)}, null, cx,  scope), cx,  scope);


result = Undefined.instance;
// Adds to the Context's instruction count, which Rhino checks against an instruction observer
// threshold when one is set.
ScriptRuntime.addInstructionCount(cx, 104

    );
return result;

    }

// anonymous: click handler that runs QQ on a new thread
    private static Object runAnonymous(QqChatScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = execObj.getParentScope();
Object result;

ScriptRuntime.addInstructionCount(cx, 1

    );
// QQ is looked up by name each time the button is clicked and handed to threads.start, so it runs
// on a new thread instead of inside the click callback.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "threads"), "start", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "QQ"), cx,  scope);


result = Undefined.instance;
ScriptRuntime.addInstructionCount(cx, 39

    );
return result;

    }

// script body: builds the UI and registers the click handler
    private static Object runScript(QqChatScript execObj, Context cx,
                                          Scriptable varScope, Scriptable thisObj,
                                          Object[] args)
    {Scriptable scope = varScope;
Object result;
Object startButton;
// initScript has to run before anything else so that the script's top-level bindings exist in the
// scope.
ScriptRuntime.initScript(execObj, thisObj, cx, scope, false);
// Id 2 builds the QQ body. initFunction with FUNCTION_STATEMENT then defines it in the scope under
// its function name.
QqChatScript qq = new QqChatScript(scope, cx, 2);
OptRuntime.initFunction(qq, FunctionNode.FUNCTION_STATEMENT, scope, cx);

ScriptRuntime.addInstructionCount(cx, 1

    );
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "statusBarColor", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), "#3CB371", cx,  scope);


OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObject( ScriptRuntime.name(cx, scope, "XML"), cx,  scope,new Object[]{"<vertical>\n" +
"        <appbar bg=\"#3CB371\">\n" +
"            <toolbar title=\"QQ强制对话\uD83D\uDC27\">\n" +
"            </toolbar>\n" +
"        </appbar>\n" +
"        <horizontal h=\"260\">\n" +
"            <card w=\"*\" h=\"auto\" margin=\"10 8\" cardCornerRadius=\"10dp\" cardElevation=\"10dp\" gravity=\"center\">\n" +
"                <com.stardust.lormerex.core.console.ConsoleView id=\"console\" h=\"285\" w=\"*\" bg=\"#ffffff\" />\n" +
"            </card>\n" +
"        </horizontal>\n" +
"        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
"            <input id=\"userid\" hint=\"这里输入对方QQ哦\" ></input>\n" +
"        </card>\n" +
"        <card cardCornerRadius=\"10dp\" cardElevation=\"10dp\" margin=\"10 8\">\n" +
"            <button id=\"start\" text=\"前往\" style=\"Widget.AppCompat.Button.Borderless\" bg=\"#3CB371\"></button>\n" +
"        </card>\n" +
"    </vertical>"}), cx,  scope);


// Attaches runtime.console to the layout's console view so that console output shows up inside the
// card.
OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "console", cx, scope), "setConsole", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "runtime"), "console", cx, scope), cx,  scope);


startButton = ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, scope, "ui"), "start", cx, scope);

// A new id-1 instance becomes the click handler, and its parent scope is this scope, which lets
// runAnonymous resolve threads and QQ. Whatever click returns becomes the script's result.
result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(startButton, "click", cx,  scope), ScriptRuntime.lastStoredScriptable(cx), new QqChatScript(scope, cx, 1), cx,  scope);


ScriptRuntime.addInstructionCount(cx, 199

    );
return result;

    }

    /**
     * Id-0 instance, used by main and exec to run the script body; it gets no parent scope here.
     */
    public QqChatScript()
    {
        functionId = 0;
    }

    /**
     * Any id other than 2 goes through initAnonymous; both paths call initScriptFunction with the
     * given scope.
     */
    public QqChatScript(Scriptable scope, Context cx, int i)
    {
        functionId = i;
        switch (i) {
            case 2:
                initQq(cx, scope);
                break;
            default:
                initAnonymous(cx, scope);
                break;
        }
    }

    private final void initQq(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initAnonymous(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    public static void main(String [] args){
        OptRuntime.main(new QqChatScript(), args);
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
                return runQq(this, cx, scope, thisObj, args);
            case 1: 
                return runAnonymous(this, cx, scope, thisObj, args);
            default: 
                return runScript(this, cx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context cx, Scriptable scope)
    {
        return call(cx, scope, scope, null);
    }

    @Override
    public int getParamCount(){
        return 0;
    }

    @Override
    public boolean getParamOrVarConst(int pos){
        switch (functionId) {
            default:
                return false;
        }
    }

    /**
     * QQ's local qq and the script body's top-level name QQ each count as one entry; the handler
     * has none, matching getParamOrVarName.
     */
    @Override
    public int getParamAndVarCount(){
        switch (functionId) {
            case 1: 
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public String getParamOrVarName(int pos){
        switch (functionId) {
            case 2: 
                return "qq";
            case 1: 
                return null;
            default:
                return "QQ";
        }
    }

    @Override
    public int getLanguageVersion(){
        return Context.VERSION_ES6;
    }

    @Override
    public String getFunctionName(){
        switch (functionId) {
            case 2: 
                return "QQ";
            case 1: 
                return "";
            default:
                return "";
        }
    }

    // 0 = script body, 1 = click handler, 2 = QQ
    private int functionId;

}
