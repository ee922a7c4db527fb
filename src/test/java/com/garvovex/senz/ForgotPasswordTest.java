/*
 * Runs the forgot-password screen against the test server. It checks three things: the login
 * address carries over, a bad or unknown address sends nothing, and a known address gets one mail
 * with its password.
 */
package com.garvovex.senz;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTest {
    @Test
    public void mailsThePasswordOfAKnownAccount() {
        launch();
        type(R.id.login_email_input, "carla@example");
        click(R.id.login_forgot_btn);
        // The address typed on the login screen is carried over to this screen.
        assertEquals("carla@example", ((TextView) view(R.id.forgot_password_email_input)).getText().toString());
        click(R.id.forgot_password_btn);
        // An address without a top-level domain is rejected before any mail goes out.
        waitForText(string(R.string.alert_invalid_email));
        back();
        type(R.id.forgot_password_email_input, "nobody@example.net");
        click(R.id.forgot_password_btn);
        waitForText(string(R.string.alert_unknown_error));
        back();
        // Neither failed attempt sent a mail.
        assertTrue(server.mails().isEmpty());

        type(R.id.forgot_password_email_input, "carla@example.net");
        click(R.id.forgot_password_btn);
        waitForText(string(R.string.alert_forgot_password_sent));
        assertEquals(1, server.mails().size());
        assertEquals("carla@example.net", server.mails().get(0).get("To").getAsString());
        // The single mail goes to the account's address, and its text contains that account's
        // password.
        assertTrue(server.mails().get(0).get("Text").getAsString().contains("carla123"));
    }
}
