package com.garvovex.senz;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.senz.activity.ActMain;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real app in Robolectric against the stand-in server, which is started once and reached
 * through the senz.server setting. Each test starts from a fresh seed and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The stand-in's long-poll hold: each answer rebuilds the home screen, as a user's pages are. */
    static final int HOLD = 2000;
    protected static CloudServer server;
    protected ActivityController<ActMain> controller;
    protected ActMain activity;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = CloudServer.start(0, HOLD, null);
            System.setProperty("senz.server", server.baseUrl());
        }
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        resetApp();
    }

    /** The app's static state as a new process has it. */
    protected void resetApp() {
        Locale.setDefault(Locale.ENGLISH);
        Config.DEMO_MODE = false;
        Config.LANGUAGE = "EN";
        set(Data.Fetch.class, "authentication", new json.authenticate.AuthenticateParser());
        set(Data.Fetch.class, "thermostats", new json.thermostatGet.ThermostatGetParser());
        set(Data.Fetch.class, "energyUsageMap", new HashMap<>());
        set(Data.Fetch.class, "lastEnergyUpdate", new HashMap<>());
        set(Data.Fetch.class, "notificationOnline", false);
        set(Data.Fetch.class, "notificationCallback", null);
        set(Data.Fetch.class, "notificationParams", null);
        set(Data.Thermostat.class, "unassigned", new ArrayList<>());
        set(com.garvovex.senz.fragment.PAFragment.class, "currentFragment", null);
        com.garvovex.senz.fragment.PAFragment.showingAlert = false;
        com.garvovex.senz.fragment.PAFragment.forced = false;
        com.garvovex.senz.fragment.AlertFragment.parent = null;
        com.garvovex.senz.fragment.FrgLogin.emailSet = false;
        set(com.garvovex.senz.fragment.FrgHome.class, "transitionSerial", null);
        set(ActMain.class, "pause", false);
        set(ActMain.class, "initial", false);
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // A long-poll still under way ends at the server's hold and then stops itself.
            waitFor(() -> get(Data.Fetch.class, "notificationCallback") == null, 5000);
        }
    }

    static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the app and starts it again as a new process does: only what it saved is kept. */
    protected void restart() {
        closeApp();
        resetApp();
        launch();
    }

    /** Starts the app as the launcher does and lets its first screen settle. */
    protected void launch() {
        controller = Robolectric.buildActivity(ActMain.class).setup();
        activity = controller.get();
        settle();
    }

    /** Logs in on the login screen as a user does, and waits for the home screen. */
    protected void logIn(String email, String password) {
        type(R.id.login_email_input, email);
        type(R.id.login_password_input, password);
        click(R.id.login_btn);
        waitFor(() -> view(R.id.swipe) != null);
        settle();
    }

    /** Runs the main thread for a while, on the app's clock, so answers, fades and posts arrive. */
    protected void settle() {
        for (int i = 0; i < 10; i++)
            step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 8000))
            fail("timed out; the screen shows " + texts());
    }

    protected boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /** Waits until some visible text contains the given one. */
    protected void waitForText(String text) {
        waitFor(() -> texts().stream().anyMatch(t -> t.contains(text)));
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    protected View view(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        View v = view(id);
        if (v == null)
            fail("no visible view " + activity.getResources().getResourceEntryName(id) + "; the screen shows " + texts());
        tap(v);
    }

    /** Presses and releases a view with the finger, as a user does. */
    protected void tap(View v) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        settle();
    }

    /** Taps the row of a list at the given position, as a user does. */
    protected void clickItem(android.widget.AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Runs the action while the server can't be reached, then brings the server back on its port. */
    protected void offline(Runnable action) throws Exception {
        int port = server.port();
        server.stop();
        try {
            action.run();
        } finally {
            server = CloudServer.start(port, HOLD, null);
        }
    }

    protected void back() {
        activity.onBackPressed();
        settle();
    }

    /** The texts of all visible text views, top to bottom. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
