package com.app.lorrera;

import com.app.lorrera.utils.ApiUrls;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.function.LongSupplier;

/**
 * The host's http and https URLs as a device's HTTP stack sends them: the JDK's client sends
 * spaces, quotes, braces and non-ASCII text in a URL raw, where a device percent-encodes them
 * (UTF-8), so this encodes them and hands the URL on to the JDK's own handler. The media host the
 * app saves resume videos under, video.example, points at the backend stand-in's files
 * ({@link ApiUrls#SERVER_PROPERTY}). And as on a device, where an answer comes over the network
 * after the screen that asked has been laid out, a request goes out once the main thread's clock
 * has moved on (Robolectric opens a screen in no time on its clock, so the loopback answer would
 * otherwise be handled before the screen's first layout).
 */
final class DeviceUrlHandler extends URLStreamHandler {
    static final String MEDIA_HOST = "video.example";

    /** A URL made before the factory, so that URLs made against it keep the JDK's handler. */
    private static final Object ORDER = new Object();
    /** Requests made and sent so far, in order. */
    private static long issued;
    private static long sent;

    private final URL jdk;
    private final int port;

    private DeviceUrlHandler(URL jdk, int port) {
        this.jdk = jdk;
        this.port = port;
    }

    /** Sets the factory, once per JVM (Robolectric creates the application for every test). */
    static void install() {
        try {
            URL http = new URL("http://localhost/");
            URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new DeviceUrlHandler(http, 80)
                    : protocol.equals("https") ? new DeviceUrlHandler(https, 443) : null);
        } catch (IOException | Error alreadySet) {
            // set by an earlier application in this JVM
        }
    }

    @Override
    protected int getDefaultPort() {
        return port;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        awaitMainThread();
        return new URL(jdk, asSent(u)).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        awaitMainThread();
        return new URL(jdk, asSent(u)).openConnection(p);
    }

    /**
     * Waits until the main thread's clock has moved on from the time of the request (at most 5 s),
     * so the answer comes after what the main thread had due then, such as the first layout of the
     * screen that asked; requests then go out one by one in the order they were made. A request
     * whose test has ended (the clock was set back for the next test) never goes out, as a request
     * of an ended process.
     */
    private static void awaitMainThread() {
        // the Robolectric sandbox of the thread that asks (each has its own clock and main thread)
        LongSupplier clock;
        try {
            ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
            Method uptime = Class.forName("android.os.SystemClock", true, sandbox).getMethod("uptimeMillis");
            Class<?> looper = Class.forName("android.os.Looper", true, sandbox);
            if (looper.getMethod("getThread").invoke(looper.getMethod("getMainLooper").invoke(null)) == Thread.currentThread()) {
                return;
            }
            clock = () -> {
                try {
                    return (Long) uptime.invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            };
        } catch (ReflectiveOperationException | RuntimeException e) {
            return; // not a thread of the app
        }
        long asked = clock.getAsLong();
        long deadline = System.currentTimeMillis() + 5000;
        long turn;
        synchronized (ORDER) {
            turn = issued++;
        }
        boolean ended = false;
        try {
            for (long now = asked; now <= asked && !ended && System.currentTimeMillis() < deadline; now = clock.getAsLong()) {
                ended = now < asked;
                Thread.sleep(2);
            }
            synchronized (ORDER) {
                while (sent != turn) {
                    ORDER.wait();
                }
            }
            Thread.sleep(ended ? 0 : 1);
            ended = ended || clock.getAsLong() < asked;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (ORDER) {
                sent++;
                ORDER.notifyAll();
            }
        }
        while (ended) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String asSent(URL u) {
        String file = encode(u.getFile());
        if (MEDIA_HOST.equals(u.getHost())) {
            return ApiUrls.serverUrl() + "/files" + file;
        }
        return u.getProtocol() + "://" + u.getAuthority() + file;
    }

    /** Percent-encodes what a device's stack does; a '%' that starts an escape stays. */
    private static String encode(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            boolean escape = c == '%' && !(i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]));
            if (escape || c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    private static boolean isHex(byte b) {
        return Character.digit(b, 16) >= 0;
    }
}
