/*
 * Takes a new user from the login screen through account creation. The terms screen keeps its
 * start button disabled until all three boxes are ticked, and each text opened from it must
 * contain its expected phrase. The form is tried with mismatched passwords, an e-mail already in
 * use, and valid data that sends the activation e-mail. A login before confirmation must show the
 * resend-email text. After the confirmation link is opened and two thermostats are registered, a
 * login must leave the account with one house named House holding both serials, and no alert list
 * is shown.
 */
package com.garvovex.senz;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateAccountTest extends AppTest {
    @Test
    public void createsAnAccountThatLogsInOnceConfirmed() throws Exception {
        launch();
        type(R.id.login_email_input, "dora@example.com");
        click(R.id.login_create_btn);
        // The start button stays disabled until all three boxes are ticked; two ticks are checked
        // to be not enough.
        assertFalse(view(R.id.start_btn).isEnabled());
        assertTrue(opens(R.id.tac_btn).contains("terms of use of the Senz app"));
        assertTrue(opens(R.id.eula_btn).contains("without any warranty"));
        assertTrue(opens(R.id.pp_btn).contains("privacy policy of the Senz app"));
        click(R.id.tac_check);
        click(R.id.eula_check);
        assertFalse(view(R.id.start_btn).isEnabled());
        click(R.id.pp_check);
        click(R.id.start_btn);

        // The e-mail typed on the login screen is carried over into the creation form.
        assertEquals("dora@example.com", ((TextView) view(R.id.create_account_email_input)).getText().toString());
        // Each call fills the form, taps create and waits for the given alert text: first
        // mismatched passwords, then an e-mail the server already has, then valid data.
        create("dora@example.com", "dora1234", "dora4321", R.string.alert_passwords_not_equal);
        create("anna@example.com", "dora1234", "dora1234", R.string.alert_email_entered_before);
        create("dora@example.com", "dora1234", "dora1234", R.string.alert_activation_email_sent);
        // The account now exists on the server but is not yet confirmed.
        assertFalse(server.account("dora@example.com").get("Confirmed").getAsBoolean());

        // closing the alert goes back to the terms, and from there to the login screen with the new e-mail
        click(R.id.alert_ok);
        assertNotNull(view(R.id.start_btn));
        back();
        assertEquals("dora@example.com", ((TextView) view(R.id.login_email_input)).getText().toString());
        type(R.id.login_password_input, "dora1234");
        click(R.id.login_btn);
        waitForText(string(R.string.resend_email_text));
        back();
        // Opening the confirmation link confirms the account; the two register calls then tie two
        // thermostats to the e-mail before the next login.
        new URL(server.confirmationLink("dora@example.com")).openStream().close();
        server.register("dora@example.com", "DOR5001", "Hall");
        server.register("dora@example.com", "DOR5002", "Study");
        logIn("dora@example.com", "dora1234");
        // a new account starts with one house, which takes the thermostats that registered
        waitFor(() -> server.account("dora@example.com").getAsJsonArray("Unassigned").size() == 0);
        settle();
        // The array's text is passed as the assertion message, so a failure shows every house the
        // server holds.
        com.google.gson.JsonArray houses = server.account("dora@example.com").getAsJsonArray("Groups");
        assertEquals(houses.toString(), 1, houses.size());
        assertEquals("House", houses.get(0).getAsJsonObject().get("GroupName").getAsString());
        assertEquals("[\"DOR5001\",\"DOR5002\"]", houses.get(0).getAsJsonObject().get("SerialNumbers").toString());
        assertNull(view(R.id.alert_list));
    }

    private String opens(int button) {
        return opens(this, button);
    }

    /** Taps the button that opens a text (terms, EULA, privacy policy, e-mail), goes back and returns what it showed. */
    static String opens(AppTest test, int button) {
        test.click(button);
        WebView web = test.activity.findViewById(R.id.webView);
        // getLastLoadDataWithBaseURL is null when nothing was loaded into the WebView, so html is
        // then empty. Joining it with the license text lets the caller's contains check pass
        // whichever view showed the text.
        String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
        String shown = ((TextView) test.activity.findViewById(R.id.license_text)).getText() + html;
        test.back();
        return shown;
    }

    private void create(String email, String password, String confirmation, int alert) {
        type(R.id.create_account_email_input, email);
        type(R.id.create_account_password_input, password);
        type(R.id.create_account_password_confirm_input, confirmation);
        click(R.id.create_account_btn);
        waitForText(string(alert));
        // Error alerts are closed with back before the next try; the activation alert is left open
        // for the test to close with its OK button.
        if (alert != R.string.alert_activation_email_sent)
            back();
    }
}
