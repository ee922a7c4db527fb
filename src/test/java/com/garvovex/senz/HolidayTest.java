/*
 * Plans a holiday for the Cottage house through its alert and checks the stored dates and
 * temperature on every Cottage thermostat. It then ends the holiday and checks that the regulation
 * mode set before is untouched. Last, it opens the holiday alert for Home, which holds an
 * unconfirmed room and so gets a list of rooms instead of a plan.
 */
package com.garvovex.senz;

import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;

import valdalia.views.IDSwitchView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HolidayTest extends HomeSteps {
    /**
     * The Cottage's thermostats once logInAnna(0) has put the new thermostat into it.
     */
    static final String[] COTTAGE_SERIALS = {"COT2001", "COT2002", "NEW3001"};

    @Test
    public void plansAndEndsAHolidayForAHouse() {
        setServerField("COT2001", "RegulationMode", Data.Thermostat.REG_AUTO);
        logInAnna(0);
        // "Today" uses the thermostat's UTC offset, so the picked dates match the days the app
        // computes.
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(server.thermostat("COT2001").get("UTCOffsetSec").getAsInt()));
        LocalDate from = today.plusDays(2), to = today.plusDays(5);

        tapHouseButton(COTTAGE, R.id.house_holiday_btn);
        tap(view(R.id.alert_holiday_switch));
        click(R.id.alert_holiday_from_btn);
        ((DatePicker) view(R.id.alert_holiday_from_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        click(R.id.alert_holiday_to_btn);
        ((DatePicker) view(R.id.alert_holiday_to_picker)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        click(R.id.alert_holiday_temp_btn);
        ((NumberPicker) view(R.id.alert_holiday_temp_picker)).setValue(34);
        click(R.id.alert_ok);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy '00:00:00'");
        for (String serial : COTTAGE_SERIALS)
            waitFor(() -> server.thermostat(serial).get("VacationEnabled").getAsBoolean()
                    && server.thermostat(serial).get("VacationBeginDay").getAsString().equals(from.format(day))
                    && server.thermostat(serial).get("VacationEndDay").getAsString().equals(to.plusDays(1).format(day))
                    && serverInt(serial, "VacationTemperature") == 1700);
        // The house button switches to the planned-holiday icon once the app has seen the change.
        waitFor(() -> shadowOf(((ImageView) page(COTTAGE).findViewById(R.id.house_holiday_btn)).getDrawable()).getCreatedFromResId() == R.drawable.btn_holiday_planed);

        tapHouseButton(COTTAGE, R.id.house_holiday_btn);
        assertTrue(((IDSwitchView) view(R.id.alert_holiday_switch)).isChecked());
        assertEquals("17.0°", text(R.id.alert_holiday_temp));
        tap(view(R.id.alert_holiday_switch));
        click(R.id.alert_ok);
        for (String serial : COTTAGE_SERIALS)
            waitFor(() -> !server.thermostat(serial).get("VacationEnabled").getAsBoolean());
        // Ending the holiday leaves the auto mode set before it in place.
        assertEquals(Data.Thermostat.REG_AUTO, serverInt("COT2001", "RegulationMode"));

        // Not for a house with an unconfirmed room
        swipePage(1);
        tapHouseButton(HOME, R.id.house_holiday_btn);
        // and the list stays while the next live update comes in
        Object sent = get(Data.Fetch.class, "notificationTime");
        // Waits for one more live update, so the room list is seen to survive it.
        waitFor(() -> !get(Data.Fetch.class, "notificationTime").equals(sent));
        // Bedroom is the unconfirmed room of Home.
        assertEquals("•   Bedroom", text(R.id.alert_items));
        assertTrue(texts().contains(string(R.string.alert_holiday_text) + " " + string(R.string.alert_move_or_change)));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
