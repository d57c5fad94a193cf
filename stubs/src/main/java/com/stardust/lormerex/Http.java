/*
 * Stand-in for the phone automation host app: the http global, making real requests with the JDK.
 * With the system property lormerex.http.base set (e.g. http://127.0.0.1:8765), a request for
 * scheme://host[:port]/path?query goes to <base>/host/path?query instead.
 */
package com.stardust.lormerex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class Http {

    /** The answer to a request; body holds what the server sent. */
    public static final class Response {
        public final Body body;

        Response(Body body) {
            this.body = body;
        }
    }

    public static final class Body {
        private final String text;
        private final Scriptable scope;

        Body(String text, Scriptable scope) {
            this.text = text;
            this.scope = scope;
        }

        public String string() {
            return text;
        }

        /** The body parsed as JSON into a JavaScript value, as JSON.parse does. */
        public Object json() {
            Scriptable json = (Scriptable) ScriptableObject.getProperty(scope, "JSON");
            return ScriptableObject.callMethod(Context.getCurrentContext(), json, "parse", new Object[] {text});
        }
    }

    private final Scriptable scope;

    Http(Scriptable scope) {
        this.scope = scope;
    }

    public Response get(String url, Object options) throws IOException {
        // options is ignored here, so headers given in it are not sent, unlike the host's
        // http.get, which applies them.
        return send("GET", url, null);
    }

    /** Posts data as a form: each property of the object becomes one field. */
    public Response post(String url, Scriptable data) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Object id : data.getIds()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(id.toString(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(ScriptRuntime.toString(ScriptRuntime.getObjectElem(
                            data, id, Context.getCurrentContext())), StandardCharsets.UTF_8));
        }
        return send("POST", url, form.toString());
    }

    private Response send(String method, String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) redirect(url).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try (in) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Response(new Body(text, scope));
        }
    }

    /** The URL a request for this address goes to, with the lormerex.http.base setting applied. */
    public static URL redirect(String url) throws MalformedURLException {
        String base = System.getProperty("lormerex.http.base", "");
        URL original = new URL(url);
        String target = base.isEmpty() ? url : base + "/" + original.getHost() + original.getFile();
        StringBuilder encoded = new StringBuilder();
        for (byte b : target.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                encoded.append(String.format("%%%02X", c));
            } else {
                encoded.append((char) c);
            }
        }
        return new URL(encoded.toString());
    }
}
