package com.garvovex.senz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garvovex.senz.views.MenuView;

import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import json.shared.Thermostats;
import valdalia.views.IDGraphView;

import static org.junit.Assert.fail;

/** Steps the room, room settings and program tests share; the screen is a phone's (360 x 740 dp). */
@Config(qualifiers = "w360dp-h740dp")
public abstract class RoomSteps extends AppTest {
    /** Logs in as anna and puts her new thermostat into "Home" on the alert that asks for its house. */
    protected void logInAnna() {
        launch();
        logIn("anna@example.com", "anna1234");
        waitFor(() -> view(R.id.alert_list) != null);
        clickItem((ListView) view(R.id.alert_list), 0);
        click(R.id.alert_button);
        waitFor(() -> view(R.id.alert_list) == null);
    }

    /** Swipes home to the room's house, taps the room's row and waits for the room screen. */
    protected void openRoom(String serial) {
        ViewPager swipe = (ViewPager) view(R.id.swipe);
        for (int page = 0; page < swipe.getChildCount(); page++) {
            ListView list = swipe.getChildAt(page).findViewById(R.id.house_room_list);
            for (int row = 0; row < list.getCount(); row++) {
                Thermostats t = (Thermostats) list.getItemAtPosition(row);
                if (t.getSerialNumber().equals(serial)) {
                    int house = Data.Thermostat.groups().indexOf(Data.Thermostat.group(t.getGroupId()));
                    swipe.setCurrentItem(house);
                    frames(() -> swipe.getScrollX() == house * swipe.getWidth());
                    clickItem(list, row);
                    waitFor(() -> view(R.id.thermostat_menu) != null);
                    return;
                }
            }
        }
        fail("no room " + serial + " on home");
    }

    /** Sends one touch event at (x, y) of the view through the window, as the finger does. */
    protected void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    /** Taps (x, y) of the view, then lets the window draw until the condition holds. */
    protected void tapAt(View v, float x, float y, BooleanSupplier until) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        frames(until);
    }

    /**
     * Draws the window frame after frame, as the display does, until the condition holds: the
     * round menu, pickers and swipes animate only while they are drawn.
     */
    protected void frames(BooleanSupplier until) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            root.draw(canvas);
            return until.getAsBoolean();
        });
    }

    /**
     * Taps a button of the room screen's round mode menu (0-2 programs, 3 constant, 4 off, 5 boost)
     * where it is drawn: button i sits i sixths of a turn clockwise from the selected one, at the
     * top. The menu must be at rest first; afterwards the server's echo of the change arrives.
     */
    protected void pick(int button, BooleanSupplier until) {
        MenuView menu = (MenuView) view(R.id.thermostat_menu);
        frames(() -> !menu.isDirty());
        double angle = Math.toRadians((button - menu.getSelectedButton()) * 60);
        float r = Math.min(menu.getWidth(), menu.getHeight()) * 0.3f;
        tapAt(menu, menu.getWidth() / 2f + (float) (r * Math.sin(angle)), menu.getHeight() / 2f - (float) (r * Math.cos(angle)), until);
        settle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An int field of the thermostat as the server holds it. */
    protected int serverInt(String serial, String name) {
        return server.thermostat(serial).get(name).getAsInt();
    }

    /** The bounds of the path a graph view draws, or null when it draws none. */
    protected RectF graph(int id) {
        try {
            Field f = IDGraphView.class.getDeclaredField("path");
            f.setAccessible(true);
            Path path = (Path) f.get(activity.findViewById(id));
            if (path == null)
                return null;
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            return bounds;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
