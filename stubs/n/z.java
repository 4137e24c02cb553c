// Stand-in name: OkHttp's call under a shortened name; b = execute. The transmitter the code
// attaches through a() is the one OkHttp makes for the call itself.
package n;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.internal.connection.Transmitter;
import okio.Timeout;

public final class z implements Call {
    private final Call call;

    public z(x client, a0 request, boolean forWebSocket, Object unused) {
        this.call = client.newCall(request.request);
    }

    public static void a(z call, Transmitter transmitter) {
    }

    public d0 b() throws IOException { return new d0(call.execute()); }

    @Override public Request request() { return call.request(); }
    @Override public okhttp3.Response execute() throws IOException { return call.execute(); }
    @Override public void enqueue(Callback callback) { call.enqueue(callback); }
    @Override public void cancel() { call.cancel(); }
    @Override public boolean isExecuted() { return call.isExecuted(); }
    @Override public boolean isCanceled() { return call.isCanceled(); }
    @Override public Timeout timeout() { return call.timeout(); }
    @Override public Call clone() { return call.clone(); }
}
