package com.evrorex.echomagicmirroreffect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helpers: the feed stand-in on 127.0.0.1:8765, a clean AppState, waiting, offline. */
public class AppTestSupport {

    static final String FEED = "http://127.0.0.1:8765/";
    static final String[] ROOTS = {"stubs/feed", "src/test/resources/feed"};
    static HttpServer server;

    /** Serves stubs/feed (and the tests' feeds) with the JDK's HttpServer and points the app at it. */
    static void serveFeed() throws IOException {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (BindException alreadyServed) {
                return;
            }
            server.createContext("/", exchange -> {
                String name = exchange.getRequestURI().getPath().substring(1);
                for (String root : ROOTS) {
                    File file = new File(root, name);
                    if (file.isFile()) {
                        byte[] body = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                        exchange.close();
                        return;
                    }
                }
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            });
            server.start();
        }
    }

    /** Forgets what an earlier test left in the process-wide state. */
    static void resetState() throws Exception {
        // A feed fetch that an earlier test started may still run on AsyncTask's pool, and would
        // add its apps to this test's list.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> pool.getActiveCount() == 0);
        AppState.feedUrl = FEED + "pf1.xml";
        AppState.clipartItems = null;
        AppState.feedLoaded = false;
        AppState.adSource = 0;
        AppState.photoPath = null;
        AppState.sourceBitmap = null;
        AppState.croppedBitmap = null;
        AppState.imagePath = null;
        WelcomeActivity.interstitialAd = null;
    }

    static void setOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for work that background threads finish. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
