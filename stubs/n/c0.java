// Stand-in name: OkHttp's RequestBody under a shortened name; a_4 is its companion, whose a =
// create.
package n;

import okhttp3.RequestBody;

public final class c0 {
    public static final a a_4 = new a();

    final RequestBody body;

    private c0(RequestBody body) { this.body = body; }

    public static final class a {
        public c0 a(String content, w mediaType) { return new c0(RequestBody.create(content, mediaType.mediaType)); }
    }
}
