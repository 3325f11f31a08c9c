package com.jalvetra.stream.car;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvetra.stream.car.workflow.ActivityWorkflow;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric with the HR service stand-in up on this machine (the build's proxy
 * setting sends the app's hosts there). The stand-in is loaded outside Robolectric's sandbox, so every
 * test class shares one server; each test starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startService() throws Exception {
        Class<?> service = ClassLoader.getSystemClassLoader().loadClass("hrservice.HrService");
        service.getMethod("start", int.class).invoke(null, Integer.getInteger("hr.port", 18080));
        service.getMethod("reset").invoke(null);
        // SpotsDialog animates for ever; frames then come only when the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper and waits (real time, for the app's threads) until the check holds. The
     * clock moves on too, so that drawing frames (which hold back other messages) come.
     */
    protected static void waitFor(String what, Callable<Boolean> check) throws Exception {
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
        return controller.setup().get();
    }

    /** The next screen this one started, opened for real. */
    protected static Activity follow(Activity from) throws Exception {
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
        login.findViewById(R.id.btnLogin).performClick();
        Activity home = follow(login);
        assertNotNull(home);
        return (ActivityWorkflow) home;
    }
}
