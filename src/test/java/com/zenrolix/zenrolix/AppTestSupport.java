/*
 * Shared setup for the Robolectric tests. start() launches one local HTTP server over
 * stubs/content on the first call and reuses it for every later test in the JVM. On each call it
 * also points NetworkApi's three static base URLs and the Firebase storage bucket at local data,
 * and nulls the app's singletons through reflection so they are rebuilt for the current test.
 * waitFor pumps the main looper, where Volley and worker results arrive, and post sends form data
 * to the server directly, so start() must run first, usually in @Before.
 */
package com.zenrolix.zenrolix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;
import com.zenrolix.zenrolix.db.DatabaseManager;
import com.zenrolix.zenrolix.db.DbHelper;
import com.zenrolix.zenrolix.network.NetworkApi;
import com.zenrolix.zenrolix.util.SharedPrefManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server once, points the app at it and clears the app's singletons, which
 * would otherwise keep the previous test's context and database.
 */
public final class AppTestSupport {
    private static StandInServer server;

    private AppTestSupport() {
    }

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            // Port 0 lets the OS choose a free port, so every URL below is built from server.url()
            // after start rather than from a fixed number.
            server = new StandInServer(new File("stubs/content")).start(0);
        }
        // The URLs are reassigned on every call, not only when the server is created, because
        // tests overwrite base_URL with a closed port and the next test must not inherit it.
        NetworkApi.base_URL = server.url() + "json/";
        NetworkApi.base_srv_url = server.url();
        NetworkApi.pay_srv_url = server.url() + "pay/";
        FirebaseStorage.bucket = new File("stubs/storage");
        // With these statics null, the next getInstance calls build new objects bound to the
        // current test's application and database instead of the previous test's.
        setStatic(SharedPrefManager.class, "mInstance", null);
        setStatic(SharedPrefManager.class, "mCtx", null);
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(NetworkApi.class, "requestQueue", null);
        // Tests assert on or change these static flags, so each test starts from false.
        DbHelper.upgrade = false;
        MainActivity.deActivate = false;
        return server;
    }

    /**
     * getDeclaredField finds only fields declared on cls itself, and renaming one makes it throw
     * NoSuchFieldException; set(null, value) works because the fields are static.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (Volley and worker threads answer on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses nanoTime, which does not jump with wall-clock changes; 10_000_000_000
        // ns is 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Each round first runs everything queued on the main looper, so a result posted by a
            // background thread is delivered before the condition is checked; the 20 ms sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Posts a form to the stand-in server, as another device would; pairs of name and value. */
    public static String post(String endpoint, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException;
        // only values are URL-encoded, so ("a", "x y") becomes "a=x+y&", keeping the trailing
        // ampersand.
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint).openConnection();
        // Enabling output makes getOutputStream switch the default GET request to POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty body returns "", and
            // an error status makes getInputStream throw instead.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
