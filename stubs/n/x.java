// Stand-in name: OkHttp's OkHttpClient under a shortened name; a is its Builder.
package n;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class x extends OkHttpClient {
    public x(a builder) {
        super(builder.builder);
    }

    public static class a {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a a(long timeout, TimeUnit unit) { builder.connectTimeout(timeout, unit); return this; }

        public a z(long timeout, TimeUnit unit) { builder.readTimeout(timeout, unit); return this; }

        public a B(long timeout, TimeUnit unit) { builder.writeTimeout(timeout, unit); return this; }

        public a A(SSLSocketFactory factory, X509TrustManager trustManager) { builder.sslSocketFactory(factory, trustManager); return this; }
    }
}
