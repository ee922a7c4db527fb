/*
 * Exercises the login screen. One test shows that the remember toggle keeps the email and password
 * across a restart, and that turning it off clears them. Another runs every error alert through
 * the mistake helper, including one made with the server unreachable. A third checks that an
 * unconfirmed account gets its confirmation mail only after the alert's button is tapped.
 */
package com.garvovex.senz;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void logsInWithEmailAndPasswordAndRemembersThem() {
        launch();
        // Turns remembering on before the first login so that both fields are filled after the
        // restart.
        click(R.id.login_remember_text);
        logIn("carla@example.net", "carla123");
        assertTrue(texts().toString(), texts().containsAll(List.of("Flat", "Studio")));

        click(R.id.topbar_left_btn);
        click(R.id.settings_log_out);
        restart();
        assertEquals("carla@example.net", text(R.id.login_email_input));
        assertEquals("carla123", text(R.id.login_password_input));
        click(R.id.login_btn);
        waitFor(() -> view(R.id.swipe) != null);
        assertTrue(texts().toString(), texts().contains("Studio"));

        // without "remember me" the next start asks again
        click(R.id.topbar_left_btn);
        click(R.id.settings_log_out);
        // Tapping the toggle again turns remembering off, so the next start shows empty fields.
        click(R.id.login_remember_text);
        restart();
        assertEquals("", text(R.id.login_email_input));
        assertEquals("", text(R.id.login_password_input));
    }

    @Test
    public void answersEveryLoginError() throws Exception {
        launch();
        mistake("carla@example", "carla123", R.string.alert_invalid_email);
        // An empty password gets the same alert as a wrong one.
        mistake("carla@example.net", "", R.string.alert_wrong_password);
        mistake("nobody@example.net", "carla123", R.string.alert_email_not_found);
        mistake("carla@example.net", "carla321", R.string.alert_wrong_password);
        // With the server unreachable, correct credentials still fail, with the could-not-login
        // alert.
        offline(() -> mistake("carla@example.net", "carla123", R.string.alert_could_not_login));
        // Every error leaves the app on the login screen.
        assertNotNull(view(R.id.login_btn));
    }

    @Test
    public void resendsTheConfirmationOfAnUnconfirmedAccount() {
        launch();
        type(R.id.login_email_input, "ben@example.org");
        type(R.id.login_password_input, "ben12345");
        click(R.id.login_btn);
        waitForText(string(R.string.resend_email_text));
        // Showing the alert alone sends no mail.
        assertTrue(server.mails().isEmpty());
        click(R.id.alert_button);
        waitFor(() -> !server.mails().isEmpty());
        // Lets the UI finish after the mail is sent, so the alert has closed before it is checked.
        settle();
        assertEquals("ben@example.org", server.mails().get(0).get("To").getAsString());
        assertEquals(server.confirmationLink("ben@example.org"), server.mails().get(0).get("Link").getAsString());
        assertNull(view(R.id.alert_view));
        assertNotNull(view(R.id.login_btn));
    }

    /** Logs in with a mistake, sees its alert and closes it again. */
    private void mistake(String email, String password, int alert) {
        type(R.id.login_email_input, email);
        type(R.id.login_password_input, password);
        click(R.id.login_btn);
        waitForText(string(alert));
        // Back closes the alert, and the check after it makes sure the next attempt starts from a
        // bare form.
        back();
        assertNull(view(R.id.alert_view));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
