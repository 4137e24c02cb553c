// Stand-in name: OkHttp's MediaType under a shortened name; d = get.
package n;

import okhttp3.MediaType;

public final class w {
    final MediaType mediaType;

    private w(MediaType mediaType) { this.mediaType = mediaType; }

    public static w d(String value) { return new w(MediaType.get(value)); }
}
