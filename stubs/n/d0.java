// Stand-in name: OkHttp's Response under a shortened name; F = header, a = body, whose b() gives
// the source and o0() its byte stream.
package n;

import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class d0 {
    private final Response response;

    d0(Response response) { this.response = response; }

    public String F(String name, String defaultValue) { return response.header(name, defaultValue); }

    public Body a() { return response.body() != null ? new Body(response.body()) : null; }

    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) { this.body = body; }

        public Body b() { return this; }

        public InputStream o0() { return body.byteStream(); }
    }
}
