// Stand-in for the Android platform's URLConnection.getContent(), for the JVM that hosts the app
// here: Android has no image content handlers and answers with the response stream, where the JDK
// would hand back an AWT image source.
package androidhost;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

public class StreamContent implements ContentHandlerFactory {
    /** Makes getContent() answer with the stream for the rest of this JVM's life. */
    public static void install() {
        try {
            URLConnection.setContentHandlerFactory(new StreamContent());
        } catch (Error alreadyInstalled) {
            // The JVM takes a factory once; an earlier sandbox installed it.
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimeType) {
        // mimeType is ignored, so every content type, not only images, comes back as the raw
        // stream instead of the JDK's per-type handler object.
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
