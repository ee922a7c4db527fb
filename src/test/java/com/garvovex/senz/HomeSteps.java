package com.garvovex.senz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import valdalia.views.IDSwipeView;

import static org.robolectric.Shadows.shadowOf;

/** Steps on the home screen shared by the house tests. */
abstract class HomeSteps extends AppTest {
    static final int HOME = 1, COTTAGE = 2;

    /** Logs anna in and puts her new thermostat NEW3001 into the house of the given row (0 Cottage, 1 Home). */
    protected void logInAnna(int houseRow) {
        launch();
        logIn("anna@example.com", "anna1234");
        waitFor(() -> view(R.id.alert_list) != null);
        clickItem((ListView) view(R.id.alert_list), houseRow);
        click(R.id.alert_button);
        waitFor(() -> view(R.id.alert_list) == null && rooms(houseRow == 0 ? COTTAGE : HOME).contains("Office"));
    }

    protected IDSwipeView swipe() {
        return (IDSwipeView) view(R.id.swipe);
    }

    /** The swipe page of a house: its name, its rooms and its buttons. */
    protected View page(int groupId) {
        return (View) swipe().findViewWithTag(groupId + "Group").getParent().getParent();
    }

    protected ListView roomList(int groupId) {
        return swipe().findViewWithTag(groupId + "Group");
    }

    /** The rooms listed on a house's page, also those scrolled out of sight. */
    protected List<String> rooms(int groupId) {
        List<String> out = new ArrayList<>();
        ListView list = roomList(groupId);
        for (int i = 0; list != null && i < list.getCount(); i++)
            out.add(((json.shared.Thermostats) list.getItemAtPosition(i)).getRoom());
        return out;
    }

    /** The row of a room on home, scrolled into sight. */
    protected View row(int groupId, String room) {
        ListView list = roomList(groupId);
        int position = rooms(groupId).indexOf(room);
        if (position < 0)
            throw new AssertionError("no room " + room + " in " + rooms(groupId));
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void tapRoom(int groupId, String room) {
        row(groupId, room);
        clickItem(roomList(groupId), rooms(groupId).indexOf(room));
    }

    /** The visible texts of a row or page. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Drags the houses sideways with the finger, one page to the right (-1 to the left). Every
     * answer the app gets rebuilds the pages and puts back the page shown before, and with the
     * stand-in's short hold the live updates answer several times a second; so the stand-in
     * answers nothing while the finger moves, and the user swipes again if an answer already on
     * its way came in between.
     */
    protected void swipePage(int direction) {
        int target = swipe().getCurrentItem() + direction;
        for (int i = 0; i < 3 && swipe().getCurrentItem() != target; i++)
            synchronized (field(server, "store")) {
                settle();
                drag(direction);
            }
    }

    private void drag(int direction) {
        View v = swipe();
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() * (direction > 0 ? 0.95f : 0.05f), to = v.getWidth() * (direction > 0 ? 0.05f : 0.95f);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 6; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, from + (to - from) * i / 6, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, to, y, 0));
        // The pager scrolls on while the screen draws its frames, which Robolectric does not draw.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.computeScroll();
        }
        settle();
    }

    /** A house button (house_switch_btn, house_holiday_btn, house_energy_btn) of the shown page. */
    protected void tapHouseButton(int groupId, int id) {
        tap(page(groupId).findViewById(id));
    }

    /**
     * Draws the window once, as the screen does for every frame; Robolectric draws nothing by
     * itself, and some views (the segment tabs) set themselves up while they draw.
     */
    protected void drawFrame() {
        View w = activity.getWindow().getDecorView();
        w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    protected int serverInt(String serial, String field) {
        return server.thermostat(serial).get(field).getAsInt();
    }

    /** Sets a field of a thermostat as the stand-in stores it, e.g. a state only a device reports. */
    protected static void setServerField(String serial, String field, Object value) {
        JsonObject state = (JsonObject) field(device(serial), "state");
        if (value instanceof Number)
            state.addProperty(field, (Number) value);
        else
            state.addProperty(field, (Boolean) value);
    }

    protected static Object device(String serial) {
        return ((Map<?, ?>) field(field(server, "store"), "devices")).get(serial);
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the stand-in as a second client would send it; answers its JSON. */
    protected static JsonObject http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
