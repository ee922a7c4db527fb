/*
 * Logs in with the new thermostat placed in the Cottage and checks both house pages. Before login
 * it sets states on the server: a regulation mode, a first-warming countdown and an error code.
 * The checks cover the texts, icons and icon tints these states produce on the rows, and the dot
 * indicator following each swipe.
 */
package com.garvovex.senz;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Arrays;

import valdalia.views.IDDotLineView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeSteps {
    @Test
    public void showsOnePagePerHouseWithItsRooms() {
        setServerField("LIV1001", "RegulationMode", Data.Thermostat.REG_COMFORT);
        setServerField("BAT1003", "RegulationMode", Data.Thermostat.REG_FIRST_WARMING);
        // With first warming on, 3 days left shows as the row's text instead of a temperature.
        setServerField("BAT1003", "FirstWarmingDaysleft", 3);
        setServerField("COT2001", "ErrorCode", 3);
        logInAnna(0);

        assertEquals(2, swipe().getAdapter().getCount());
        // The "!" and no room temperature come from the error code set on COT2001, the Lounge.
        assertEquals(Arrays.asList("Cottage", "Lounge", "!", "9.0°", "Hall", "Office", "20.5°"), texts(page(COTTAGE)));
        assertEquals(Arrays.asList("Home", "Living room", "21.0°", "Kitchen", "19.0°", "Bathroom", "First warming: 3 days left", "Bedroom", "Not confirmed"), texts(page(HOME)));
        ImageView offline = row(COTTAGE, "Hall").findViewById(R.id.room_boost);
        // The Hall row shows the connection-error icon in place of a boost icon.
        assertEquals(R.drawable.icon_connection_error, shadowOf(offline.getDrawable()).getCreatedFromResId());
        // Comfort mode tints the Living room's icon cherry red, while the Kitchen stays white.
        assertEquals(filter(R.color.pa_cherryRed), ((ImageView) row(HOME, "Living room").findViewById(R.id.room_boost)).getColorFilter());
        assertEquals(filter(R.color.pa_white), ((ImageView) row(HOME, "Kitchen").findViewById(R.id.room_boost)).getColorFilter());

        tap(row(COTTAGE, "Lounge").findViewById(R.id.room_alert));
        // Tapping the Lounge's alert shows the floor-sensor message for its error code.
        assertTrue(texts().contains(string(R.string.alert_floor_sensor_malfunction)));
        back();

        IDDotLineView dots = (IDDotLineView) view(R.id.dotline);
        assertEquals(2, field(dots, "dotCount"));
        assertEquals(0, field(dots, "selectedDot"));
        swipePage(1);
        // Both the pager and the selected dot move to page 1.
        assertEquals(1, swipe().getCurrentItem());
        assertEquals(1, field(dots, "selectedDot"));
        swipePage(-1);
        assertEquals(0, field(dots, "selectedDot"));
    }

    private PorterDuffColorFilter filter(int color) {
        return new PorterDuffColorFilter(activity.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }
}
