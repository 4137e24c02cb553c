// Stand-in name: OkHttp's Request under a shortened name; a is its Builder (g = url, a =
// addHeader, e = method, b = build).
package n;

import okhttp3.Request;

public final class a0 {
    final Request request;

    private a0(Request request) { this.request = request; }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        public a g(String url) { builder.url(url); return this; }

        public a a(String name, String value) { builder.addHeader(name, value); return this; }

        public a e(String method, c0 body) { builder.method(method, body != null ? body.body : null); return this; }

        public a0 b() { return new a0(builder.build()); }
    }
}
