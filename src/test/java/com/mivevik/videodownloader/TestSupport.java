package com.mivevik.videodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.mivevik.vda.download.services.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * What the tests share: running the main looper, waiting for background work, a small HTTP server
 * on 127.0.0.1, and a DownloadService that the intents the app starts are handed to.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MatrixCursor lastQuery;

    /**
     * The host's part: a device's media store that holds no rows, where Robolectric's own refuses
     * to delete rows it does not have. The cursor of its last query is kept in lastQuery.
     */
    static void emptyMediaStore() {
        lastQuery = null;
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return lastQuery = new MatrixCursor(new String[] {"_id"});
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /**
     * Runs code that ends the process (System.exit) and returns the exit status, with the test
     * JVM kept alive.
     */
    @SuppressWarnings("removal")
    static int exitStatusOf(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            code.run();
        } catch (SecurityException expected) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** Lets a drawer's slide run to its end, as the frames of a device would. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Serves body at /clip.mp4, the same slowly (1 KB each 50 ms) at /slow.mp4, the page at
     * /video/ID/ and nothing at any other path.
     */
    static HttpServer serve(final byte[] body, final String page) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] answer = path.startsWith("/video/") ? page.getBytes("UTF-8")
                    : path.endsWith("/clip.mp4") || path.endsWith("/slow.mp4") ? body : new byte[0];
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < answer.length; i += 1024) {
                    out.write(answer, i, Math.min(1024, answer.length - i));
                    if (path.endsWith("/slow.mp4")) {
                        out.flush();
                        Thread.sleep(50);
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        server.start();
        return server;
    }

    private static volatile int httpsPort;

    /**
     * Sends the https requests of the test JVM (the player page that VimeoUrlFetchThread asks
     * its fixed host for) to the server on 127.0.0.1, so no test goes outside.
     */
    static synchronized void routeHttpsTo(HttpServer server) {
        if (httpsPort == 0) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http://127.0.0.1:" + httpsPort + u.getFile()).openConnection();
                }
            });
        }
        httpsPort = server.getAddress().getPort();
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static final class Service {
        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();

        /** Hands every intent started for DownloadService so far to the service; returns the count. */
        int deliver() {
            int count = 0;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                    service.onStartCommand(intent, 0, ++count);
                }
            }
            return count;
        }
    }
}
