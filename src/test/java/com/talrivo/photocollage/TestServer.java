package com.talrivo.photocollage;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.download.DownloadEvent;
import com.talrivo.photocollage.download.DownloadTarget;
import com.talrivo.photocollage.manager.ConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.CdnServer;

import static org.junit.Assert.assertTrue;

/**
 * The content server stand-in for the test JVM. CdnUrl and PostMan read photocollage.server once,
 * when they load, so TestMyApplication sets it, before any test's application starts, to one
 * free port of 127.0.0.1 that nothing serves: the app's requests fail there as they do on its
 * own unreachable hosts. A test class that wants the server calls start() and, in @AfterClass (or
 * @After), stop(); in between, one CdnServer over stubs/server/data (and target/opencv-native when
 * the build unpacked it) answers on that port. Tests without it see the bundled content whatever
 * ran before them. Started in @BeforeClass, it serves the app's start (MyApplication.onCreate),
 * whose config downloads then run on in the background; for a start whose downloads a test
 * follows, start() in the test, newConfigManager(), then the application's onCreate() again.
 */
public final class TestServer {
    private static final CdnServer SERVER = new CdnServer();
    private static boolean running;

    private TestServer() {
    }

    /** Sets photocollage.server to a free loopback port, once (a value given to the JVM stays). */
    static synchronized void reserve() {
        if (System.getProperty("photocollage.server") == null) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("photocollage.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Serves stubs/server/data at photocollage.server until stop(). */
    public static synchronized CdnServer start() {
        reserve();
        if (!running) {
            File nativeDir = new File("target/opencv-native");
            try {
                SERVER.start(new File("stubs/server/data"), nativeDir.isDirectory() ? nativeDir : null,
                        URI.create(System.getProperty("photocollage.server")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            running = true;
        }
        return SERVER;
    }

    /**
     * Stops serving, and lets the next test start ConfigManager afresh from the bundled config, as
     * a test without the server expects.
     */
    public static synchronized void stop() throws Exception {
        SERVER.stop();
        running = false;
        newConfigManager();
    }

    /** The requests the server got so far with this method whose path ends with the suffix. */
    public static List<CdnServer.Request> received(String method, String pathSuffix) {
        List<CdnServer.Request> found = new ArrayList<>();
        for (CdnServer.Request r : SERVER.received()) {
            if (r.method.equals(method) && r.path.endsWith(pathSuffix)) found.add(r);
        }
        return found;
    }

    /**
     * As in a new process: ConfigManager, a singleton for the JVM, forgets the files folder and the
     * lists of an earlier test; its next getInstance() starts over in that test's files/config.
     */
    public static void newConfigManager() throws Exception {
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Keeps every EventBus event posted while registered, with the percent its download target had
     * when posted (-1 for other events). Register once the test's application is up, not in
     * @BeforeClass: EventBus.getDefault(), made on first use, finds the main looper only then (made
     * earlier, it delivers MAIN events on the posting thread for the rest of the JVM).
     */
    public static final class Events {
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        public final List<Integer> percents = Collections.synchronizedList(new ArrayList<>());

        public Events register() {
            EventBus.getDefault().register(this);
            return this;
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void on(Object event) {
            synchronized (events) {
                percents.add(event instanceof DownloadEvent && ((DownloadEvent) event).target instanceof DownloadTarget
                        ? ((DownloadTarget) ((DownloadEvent) event).target).getPercent() : -1);
                events.add(event);
            }
        }

        /** The events of this class, in order. */
        public <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            synchronized (events) {
                for (Object e : events) if (type.isInstance(e)) found.add(type.cast(e));
            }
            return found;
        }

        /** The percents posted for this target, in order. */
        public List<Integer> percentsOf(Object target) {
            List<Integer> found = new ArrayList<>();
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    Object e = events.get(i);
                    if (e instanceof DownloadEvent && ((DownloadEvent) e).target == target) found.add(percents.get(i));
                }
            }
            return found;
        }
    }

    /** The cell of a home screen category strip (R.id.rvGroup) showing this name, or null. */
    public static View category(RecyclerView strip, String name) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView text = strip.getChildAt(i).findViewById(R.id.tvName);
            if (name.equals(text.getText().toString())) return strip.getChildAt(i);
        }
        return null;
    }

    /**
     * The tests' one wait: runs the main looper, its clock going on 20 ms a turn as on a device
     * (so windows get their frames), until the condition holds (at most 30 s).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
