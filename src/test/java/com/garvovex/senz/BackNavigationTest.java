/*
 * Checks what the back key does at each level of the app. It closes an ordinary alert, but keeps
 * the forced new-thermostat alert open until a house is picked. It walks from a settings subpage
 * to settings and then home. On the home screen, the activity finishes only on a second press
 * within two seconds, and the first press shows a toast.
 */
package com.garvovex.senz;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackNavigationTest extends AppTest {
    @Test
    public void closesAlertsWalksBackAndExitsOnTheSecondPress() {
        launch();
        type(R.id.login_email_input, "anna@example");
        click(R.id.login_btn);
        waitForText(string(R.string.alert_invalid_email));
        // Back closes the invalid-e-mail alert and leaves the login screen in place.
        back();
        assertNull(view(R.id.alert_view));
        assertNotNull(view(R.id.login_btn));

        logIn("anna@example.com", "anna1234");
        // the forced "new thermostat" alert stays on back until a house is picked
        back();
        assertTrue(texts().contains("NEW3001"));
        // Picking the first house in the list and confirming is what closes the forced alert.
        clickItem((ListView) activity.findViewById(R.id.alert_list), 0);
        click(R.id.alert_button);
        waitFor(() -> view(R.id.alert_view) == null);

        click(R.id.topbar_left_btn);
        click(R.id.settings_change_password);
        back();
        assertNotNull(view(R.id.settings_log_out));
        back();
        assertNotNull(view(R.id.swipe));
        assertEquals(0, ShadowToast.shownToastCount());

        // The first press only shows the toast. After 2.1 s of looper time the next press counts
        // as a first press again, giving a second toast, so only the third press, made right
        // after, finishes the activity.
        back();
        assertEquals(string(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the second press counts only within two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
