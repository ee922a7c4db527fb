/*
 * Checks the house switch button. On the cottage, it turns the thermostats off and back on,
 * tracked by their server regulation modes and the house view's alpha. On a house with an
 * unconfirmed room, it shows an alert and leaves the modes as they were.
 */
package com.garvovex.senz;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchHouseTest extends HomeSteps {
    @Test
    public void switchesAWholeHouseOffAndOn() {
        setServerField("COT2001", "LastPrimaryModeIsAuto", false);
        setServerField("COT2002", "FrostProtectionIsEnabled", false);
        logInAnna(0);

        tapHouseButton(COTTAGE, R.id.house_switch_btn);
        waitFor(() -> modes().equals("6 5 6"));
        waitFor(() -> page(COTTAGE).findViewById(R.id.house_view).getAlpha() == 0.3f);

        tapHouseButton(COTTAGE, R.id.house_switch_btn);
        waitFor(() -> modes().equals("3 1 1"));
        waitFor(() -> page(COTTAGE).findViewById(R.id.house_view).getAlpha() == 1f);

        // A house with an unconfirmed room (Bedroom) is not switched
        swipePage(1);
        tapHouseButton(HOME, R.id.house_switch_btn);
        assertTrue(texts().toString(), texts().contains(string(R.string.alert_group_off_text) + " " + string(R.string.alert_move_or_change)));
        settle();
        assertEquals(Data.Thermostat.REG_AUTO, serverInt("LIV1001", "RegulationMode"));
        assertEquals(Data.Thermostat.REG_MANUAL, serverInt("KIT1002", "RegulationMode"));
    }

    /**
     * Joins the three thermostats' RegulationMode values with single spaces, so the waits above
     * compare against strings such as "6 5 6" after the first tap and "3 1 1" after the second.
     */
    private String modes() {
        return serverInt("COT2001", "RegulationMode") + " " + serverInt("COT2002", "RegulationMode") + " " + serverInt("NEW3001", "RegulationMode");
    }
}
