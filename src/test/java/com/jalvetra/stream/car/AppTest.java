/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test the HR service is
 * started from the system class loader and reset to its seed, choreographer frames are paused, and
 * Media is registered as the media store. Tests then drive screens with open, tap and follow, poll
 * with waitFor, and read or change the service's tables by reflection. offline, answering and
 * onDevice change the proxy port or the default ProxySelector only while their steps run and put
 * it back in finally, so later steps reach the service again.
 */
package com.jalvetra.stream.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.stream.car.workflow.ActivityWorkflow;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric with the HR service stand-in up on this machine (the build's proxy
 * setting sends the app's hosts there). The stand-in is loaded outside Robolectric's sandbox, so every
 * test class shares one server; each test starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * start runs before reset on every test; because one server serves the whole JVM, reset is
     * what gives each test the seed data whatever earlier tests changed. The port comes from the
     * hr.port system property, or 18080 when it is not set.
     */
    @Before
    public void startService() throws Exception {
        service().getMethod("start", int.class).invoke(null, Integer.getInteger("hr.port", 18080));
        service().getMethod("reset").invoke(null);
        // SpotsDialog animates for ever; frames then come only when the clock moves.
        ShadowChoreographer.setPaused(true);
        // The map is static and outlives tests, so it is cleared before the provider is
        // registered; this also restarts Uri numbering at media/0.
        Media.files.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store. Android asks it to scan a camera's file:// output before the camera
     * starts (the app targets below R) and puts the content Uri it gives in the intent; album picks are
     * queried for their picture's path.
     */
    public static class Media extends ContentProvider {
        static final Map<Uri, String> files = new HashMap<>();

        /** Stores the picture at this path and returns its content Uri. */
        static Uri add(String path) {
            // The last segment is the map's size before the put, so the first picture of a test
            // gets .../media/0 and the second .../media/1; nothing is removed within a test, so
            // Uris never repeat.
            Uri uri = Uri.parse("content://media/external/images/media/" + files.size());
            files.put(uri, path);
            return uri;
        }

        /** The file the camera of this intent is to write. */
        static File output(Intent camera) {
            // Precondition: the intent's EXTRA_OUTPUT Uri was handed out by add, through call; an
            // unknown Uri gives a null path and new File throws NullPointerException.
            return new File(files.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        }

        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The scan request: the path comes in as the call's argument, is stored, and its new
            // content Uri goes back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(path));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            if (!files.containsKey(u)) {
                return null;
            }
            // The caller's projection becomes the columns and the path the only value of the only
            // row, so the projection must name exactly one column; MatrixCursor.addRow throws
            // IllegalArgumentException when the lengths differ.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{files.get(u)});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Class<?> service() throws Exception {
        // The system class loader sits outside Robolectric's sandbox loader, so every test class
        // sees the same HrService class and its static state; callers reach it only by reflection.
        return ClassLoader.getSystemClassLoader().loadClass("hrservice.HrService");
    }

    /** The stand-in's table itself (changes to it reach the service). */
    @SuppressWarnings("unchecked")
    protected static List<Object> table(String name) throws Exception {
        return (List<Object>) service().getMethod("table", String.class).invoke(null, name);
    }

    /**
     * Runs the main looper and waits (real time, for the app's threads) until the check holds. The
     * clock moves on too, so that drawing frames (which hold back other messages) come.
     */
    protected static void waitFor(String what, Callable<Boolean> check) throws Exception {
        // The deadline is 15 s of real time. Each round advances the main looper's clock by 50 ms,
        // checks, then sleeps 50 ms so the app's own threads move on, so about 150 rounds at most
        // run before the test fails. A null answer from the check counts as not yet.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(check.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts a screen as the app does, with its intent. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // setup takes the screen through create, start, resume and visible, so its views exist and
        // can be clicked when it is returned.
        return controller.setup().get();
    }

    /** The next screen this one started, opened for real. */
    protected static Activity follow(Activity from) throws Exception {
        // Each getNextStartedActivity call removes the intent it returns, so intents with no
        // component are consumed and polling moves on to the next one. The array cell carries the
        // match out of the lambda, and the screen is opened with that same intent so its extras
        // arrive.
        final Intent[] next = new Intent[1];
        // Permission requests start no screen of the app's: pass them by.
        waitFor("a screen to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return open(screen, next[0]);
    }

    /** Signs in through the sign-in screen and returns the home it opens. */
    protected static ActivityWorkflow signIn(String user, String password) throws Exception {
        ActivityLogin login = open(ActivityLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.enterUsername)).setText(user);
        ((EditText) login.findViewById(R.id.enterPassword)).setText(password);
        Activity home = tap(login, R.id.btnLogin);
        assertNotNull(home);
        // The cast throws ClassCastException when the login click opened any screen other than the
        // home screen.
        return (ActivityWorkflow) home;
    }

    /** Clicks the view and opens the screen it starts. */
    protected static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return follow(from);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the ViewDialog2 on top, or "" when the dialog on top is another kind. */
    protected static String dialogText() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Fails when a text of the dialog on top, laid out, has no room for all of its lines (text is measured
     * for real only under NATIVE graphics).
     */
    protected static void assertDialogShowsAllText() {
        // One 50 ms idle first lets pending layout passes run, so the heights compared are real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertShowsAllText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void assertShowsAllText(View v) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Room is the view's height less its total top and bottom padding; the layout's height
            // is what all lines need. A 100 px view with 8 px above and below holds at most 84 px
            // of lines.
            assertTrue("cut off: " + t.getText(),
                    t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom() >= t.getLayout().getHeight());
        }
        // The instanceof test in the loop condition gives plain views zero rounds, so the walk
        // visits every descendant depth first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertShowsAllText(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Presses a button of the dialog on top (a ViewDialog2's btn_positive, btn_negative, ...). */
    protected static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Lays the list out on a tall screen and returns its row at position i. */
    protected static View row(RecyclerView list, int i) {
        // An exact 1080 x 9000 px measure and layout binds a holder for every row that fits in
        // that height; a position past it has no holder, so the lookup returns null and reading
        // itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Pulls the list down as a finger does: its refresh listener runs. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private, so it is read by reflection; calling onRefresh directly skips the
        // gesture and the spinner, and throws NullPointerException when no listener was set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs the steps while the HR service cannot be reached: the proxy setting points at a closed port. */
    protected static <T> T offline(Callable<T> steps) throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // that port with nothing listening, so the app's connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        return through(port, steps);
    }

    /**
     * Runs the steps with another server in the HR service's place, reached through the proxy setting:
     * it answers every call with this body, or drops it (body null).
     */
    protected static <T> T answering(String body, Callable<T> steps) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            if (body == null) {
                throw new IOException("dropped");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of 0 means chunked output, so an empty body is announced as
            // -1, no body at all; any other body goes with its byte count, 1 for a single quote
            // character.
            x.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        other.start();
        try {
            return through(other.getAddress().getPort(), steps);
        } finally {
            other.stop(0);
        }
    }

    private static <T> T through(int port, Callable<T> steps) throws Exception {
        // The old value is kept so finally can put it back; only connections made while the steps
        // run go to the given port.
        String service = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            return steps.call();
        } finally {
            System.setProperty("http.proxyPort", service);
        }
    }

    /** Runs the steps as on a device, which refuses network on the main thread. */
    protected static <T> T onDevice(Callable<T> steps) throws Exception {
        ProxySelector device = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                // A connection opened on the main looper's thread now fails as on a device; every
                // other call is left to the saved selector, so routing stays as before.
                if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                return device.select(uri);
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
                device.connectFailed(uri, address, e);
            }
        });
        try {
            return steps.call();
        } finally {
            ProxySelector.setDefault(device);
        }
    }

    /** Live Volley dispatcher threads, five to a started request queue. */
    protected static long volleyThreads() {
        // The match is on the exact class name, so threads of other classes never count, and a
        // stopped queue's threads drop out once they are no longer alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getClass().getName()
                .matches("com\\.android\\.volley\\.(Network|Cache)Dispatcher")).count();
    }

    /** The picture loads that failed so far (the forms log each one). */
    protected static long failedLoads() {
        // The count is cumulative over the test, which is why callers compare it with a value read
        // beforehand.
        return ShadowLog.getLogsForTag("sizeOf Picasso").stream().filter(l -> l.msg.equals("onBitmapFailed")).count();
    }

    /**
     * Picks a file that is no picture from the album through this attach button, and checks that the
     * form tries it once more, resized, and then leaves it.
     */
    protected static void pickNoPicture(Activity form, View attach) throws Exception {
        pickNoPicture(form, attach, 2);
    }

    /** The same, for a form that tries the file this many times. */
    protected static void pickNoPicture(Activity form, View attach, int tries) throws Exception {
        long before = failedLoads();
        attach.performClick();
        // The negative button of the choice dialog that the click shows starts the album pick
        // whose intent is taken next.
        press(R.id.btn_negative);
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("album", ".jpg");
        // Text bytes in a .jpg file: the name looks like a picture, but no decoder can read it.
        Files.write(file.toPath(), "not a picture".getBytes());
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Media.add(file.getPath())));
        // Waits for exactly the expected number of new failures, then lets one more real second
        // pass and needs the count unchanged, so a form that keeps retrying fails here. With 3
        // failures before and 2 tries, the wait ends at 5 and the assertion still needs 5.
        waitFor("the loads to fail", () -> failedLoads() == before + tries);
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(before + tries, failedLoads());
    }

    /** A 40x30 picture of one colour. */
    protected static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The same picture as a PNG file's bytes. */
    protected static byte[] png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes gives the same pixels back; the quality
        // argument has no effect on PNG.
        picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture an image view shows. */
    protected static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
