/*
 * Covers two start-up cases. A fresh launch shows the login screen, and after a log-in a restart
 * re-authenticates the saved session and opens home with a different session id. The second test
 * resets the app and builds the main activity by hand. It then waits for the session id to change
 * and checks that, with the network cut, the splash still gives way to the saved houses.
 */
package com.garvovex.senz;

import com.garvovex.senz.activity.ActMain;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void opensLoginFreshAndHomeWhenTheSavedSessionReauthenticates() {
        launch();
        assertNotNull(view(R.id.login_btn));
        assertTrue(texts().contains(string(R.string.login)));
        assertNull(view(R.id.swipe));

        logIn("carla@example.net", "carla123");
        String session = Data.Fetch.sessionId();
        restart();
        waitFor(() -> view(R.id.swipe) != null && view(R.id.splash) == null);
        assertTrue(texts().toString(), texts().containsAll(List.of("Flat", "Studio", string(R.string.home_title))));
        assertNull(view(R.id.login_btn));
        // the stand-in handed out a new session on the re-authentication
        assertNotNull(Data.Fetch.sessionId());
        assertNotEquals(session, Data.Fetch.sessionId());
    }

    @Test
    public void leavesTheSplashForTheSavedHousesWhenTheyCannotBeFetched() throws Exception {
        launch();
        logIn("carla@example.net", "carla123");
        String session = Data.Fetch.sessionId();
        closeApp();
        resetApp();
        controller = Robolectric.buildActivity(ActMain.class).setup();
        activity = controller.get();
        // The saved session is authenticated again; then the server can't be reached for the houses.
        for (int i = 0; i < 800 && (Data.Fetch.sessionId() == null || session.equals(Data.Fetch.sessionId())); i++)
            Thread.sleep(10);
        // The poll above allows the new session at most 800 rounds of 10 ms sleep, roughly 8
        // seconds. It then goes on even if the id never changed.
        offline(() -> {
            waitFor(() -> view(R.id.splash) == null);
            assertTrue(texts().toString(), texts().containsAll(List.of("Flat", "Studio")));
        });
    }
}
