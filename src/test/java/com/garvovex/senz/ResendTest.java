/*
 * Opens anna's unconfirmed Bedroom thermostat on the second home page. It checks that dismissing
 * the alert sends nothing, and that the alert's button sends exactly one confirmation mail to her
 * address.
 */
package com.garvovex.senz;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ResendTest extends HomeSteps {
    @Test
    public void resendsTheConfirmationOfAnUnconfirmedThermostat() {
        logInAnna(0);
        swipePage(1);
        tapRoom(HOME, "Bedroom");
        assertTrue(texts().contains(string(R.string.not_confirmed_text)));
        click(R.id.alert_ok);
        // OK closes the alert together with its resend button.
        assertNull(view(R.id.alert_button));
        assertTrue(server.mails().isEmpty());

        tapRoom(HOME, "Bedroom");
        click(R.id.alert_button);
        waitForText(string(R.string.alert_activation_email_sent));
        List<JsonObject> mails = server.mails();
        // A single tap must send exactly one mail.
        assertEquals(1, mails.size());
        assertEquals("anna@example.com", mails.get(0).get("To").getAsString());
        assertEquals("Confirm your thermostat BED1004", mails.get(0).get("Subject").getAsString());
    }
}
