/*
 * Stand-in for the phone automation host app: the ui global. ui.layout builds the views of an XML
 * layout, prints the screen, and makes every view with an id available as ui.<id>.
 */
package com.stardust.lormerex;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class Ui extends NativeObject {

    /** An input box: getText() gives what it holds. */
    public static final class Input {
        private volatile String text;

        Input(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        void setText(String text) {
            this.text = text;
        }
    }

    /** A button: click(fn) registers the handler that a click runs. */
    public static final class Button {
        volatile Function handler;

        public void click(Function handler) {
            this.handler = handler;
        }
    }

    private final ScriptRun run;
    volatile String statusBarColor;

    Ui(ScriptRun run) {
        this.run = run;
        setParentScope(run.scope);
        setPrototype(ScriptableObject.getObjectPrototype(run.scope));
        ScriptableObject.putProperty(this, "layout", new HostFunction(run, "layout"));
        ScriptableObject.putProperty(this, "statusBarColor", new HostFunction(run, "statusBarColor"));
    }

    /**
     * Nothing is put on screen as the host app's layout would do; each recognised tag only prints
     * one line.
     */
    void layout(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            add(root);
        } catch (Exception e) {
            throw Context.throwAsScriptRuntimeEx(e);
        }
    }

    private void add(Element element) throws ReflectiveOperationException {
        String tag = element.getTagName();
        String id = element.getAttribute("id");
        Object view = null;
        switch (tag) {
            case "toolbar":
                run.print("toolbar " + element.getAttribute("title"));
                break;
            case "text":
                run.print("text " + element.getAttribute("text"));
                break;
            case "input":
                view = new Input(element.getAttribute("text"));
                run.print("input " + id + (element.hasAttribute("text")
                        ? " text=" + element.getAttribute("text") : " hint=" + element.getAttribute("hint")));
                break;
            case "button":
                view = new Button();
                run.print("button " + id + " " + element.getAttribute("text"));
                break;
            default:
                if (tag.contains(".")) {
                    view = Class.forName(tag).getConstructor().newInstance();
                }
        }
        // Toolbar and text tags make no object, so unlike the host app a toolbar or text with an
        // id cannot be reached as ui.<id>.
        if (view != null && !id.isEmpty()) {
            ScriptableObject.putProperty(this, id, Context.javaToJS(view, run.scope));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                add((Element) child);
            }
        }
    }

    Input input(String id) {
        return (Input) view(id, Input.class);
    }

    Button button(String id) {
        return (Button) view(id, Button.class);
    }

    private Object view(String id, Class<?> type) {
        Object view = get(id, this);
        if (view instanceof Wrapper) {
            view = ((Wrapper) view).unwrap();
        }
        if (!type.isInstance(view)) {
            throw new IllegalArgumentException("no " + type.getSimpleName().toLowerCase() + " with id " + id);
        }
        return view;
    }
}
