package crystal.photo.frame.fruit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share: the main looper, the network state and the ad server setting. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds (Volley answers there), at most 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 10_000);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** FileProvider keeps its roots in a static cache, which outlives a test's folders; clear it. */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A photo file: the top half red, the bottom half blue. */
    public static File writePhoto(String name, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF0000FF);
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                photo.setPixel(x, y, 0xFFFF0000);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The ad server stand-in on loopback, with the MakSekure setting pointed at it. */
    public static AdServer startAdServer() throws Exception {
        AdServer server = new AdServer(0, Paths.get("stubs/adserver"));
        server.start();
        System.setProperty("maksekure.ads.url", server.baseUrl());
        return server;
    }

    /** A loopback server that answers every request with the same JSON; the MakSekure setting points at it. */
    public static HttpServer serveJson(String json) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.setProperty("maksekure.ads.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
