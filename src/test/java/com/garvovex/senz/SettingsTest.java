/*
 * Drives the settings screen of a logged-in account. Each info row opens a page whose text is
 * checked, and the password is changed after one rejected attempt. The user then logs out, logs
 * back in with the new password and deletes the account, ending on the login screen. The server
 * field is read to confirm both the password change and the deletion. The private changePassword
 * helper repeats the form fill for each attempt.
 */
package com.garvovex.senz;

import org.junit.Test;

import static com.garvovex.senz.CreateAccountTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    @Test
    public void showsTheAccountChangesItsPasswordLogsOutAndDeletesIt() {
        launch();
        logIn("carla@example.net", "carla123");
        click(R.id.topbar_left_btn);
        assertTrue(texts().toString(), texts().contains("Version 4.00 (4000)"));
        assertTrue(opens(this, R.id.settings_email).contains("carla@example.net"));
        assertTrue(opens(this, R.id.settings_eula).contains("without any warranty"));
        assertTrue(opens(this, R.id.settings_terms_of_use).contains("terms of use of the Senz app"));
        assertTrue(opens(this, R.id.settings_privacy_policy).contains("privacy policy of the Senz app"));

        click(R.id.settings_change_password);
        // The first attempt gives a wrong old password and must end on the wrong-password alert.
        // Only the second, with the current password, may change it, which is why the server then
        // holds carla999.
        changePassword("carla321", R.string.alert_wrong_password);
        changePassword("carla123", R.string.alert_password_changed);
        assertEquals("carla999", server.account("carla@example.net").get("Password").getAsString());
        back();
        click(R.id.settings_log_out);
        assertNotNull(view(R.id.login_btn));

        logIn("carla@example.net", "carla999");
        click(R.id.topbar_left_btn);
        click(R.id.settings_delete_account);
        type(R.id.delete_account_password_input, "carla999");
        click(R.id.delete_account_btn);
        waitForText(string(R.string.alert_account_deleted));
        assertNull(server.account("carla@example.net"));
        click(R.id.alert_ok);
        assertNotNull(view(R.id.login_btn));
    }

    private void changePassword(String old, int alert) {
        type(R.id.change_password_old_password, old);
        type(R.id.change_password_new_password, "carla999");
        type(R.id.change_password_new_password_confirm, "carla999");
        click(R.id.change_password_btn);
        waitForText(string(alert));
        back();
    }
}
