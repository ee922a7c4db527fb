/*
 * Logs in, closes and relaunches the app, and checks that it comes up with no splash, showing the
 * saved names and temperature and the account's e-mail in settings; after a log-out, a restart
 * must show the login button and no swipe view.
 */
package com.garvovex.senz;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SavedStateTest extends AppTest {
    @Test
    public void keepsTheDataAcrossRestartsAndDropsItOnLogOut() {
        launch();
        logIn("carla@example.net", "carla123");
        // closed and opened again at once, the app shows what it saved without logging in again
        closeApp();
        launch();
        assertNull(view(R.id.splash));
        assertTrue(texts().toString(), texts().containsAll(List.of("Flat", "Studio", "20.5°")));
        click(R.id.topbar_left_btn);
        assertTrue(CreateAccountTest.opens(this, R.id.settings_email).contains("carla@example.net"));

        click(R.id.settings_log_out);
        restart();
        assertNotNull(view(R.id.login_btn));
        assertNull(view(R.id.swipe));
    }
}
