/*
 * Drives the app from login through the settings screen to the language list. It checks that
 * tapping a row sends the language to the account on the server, sets Config.LANGUAGE and the
 * activity's locale, moves the check mark and translates the texts, down to the decimal comma in
 * "20,5°". After a restart the German choice still holds, even on the login screen after logging
 * out, until tapping row 0 brings English back.
 */
package com.garvovex.senz;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LanguageTest extends AppTest {
    @Test
    public void picksALanguageForTheAppAndTheAccount() {
        launch();
        logIn("carla@example.net", "carla123");
        assertTrue(texts().contains("20.5°"));
        click(R.id.topbar_left_btn);
        click(R.id.settings_language);
        assertTrue(texts().toString(), texts().containsAll(List.of("English", "Deutsch", "Français", "Nederlands", "Dansk")));
        // The first row, English, is marked before anything is picked.
        assertNotNull(checkMark(0));

        RecyclerView list = (RecyclerView) view(R.id.languages_list);
        // Row 1 is the German row, as the asserts that follow expect.
        tap(list.getChildAt(1));
        // The choice reaches the server asynchronously, so the test polls the account until its
        // Language reads "DE".
        waitFor(() -> "DE".equals(server.account("carla@example.net").get("Language").getAsString()));
        assertEquals("DE", Config.LANGUAGE);
        assertEquals(Locale.GERMAN, activity.getResources().getConfiguration().locale);
        assertNull(checkMark(0));
        assertNotNull(checkMark(1));
        back();
        assertTrue(texts().toString(), texts().containsAll(List.of("Einstellungen", "Sprache", "Abmelden")));
        back();
        assertTrue(texts().toString(), texts().containsAll(List.of("20,5°", "Meine Häuser")));

        // the app starts in the picked language again
        restart();
        // A restart first shows the splash, and the home pager is ready only once the splash is
        // gone.
        waitFor(() -> view(R.id.swipe) != null && view(R.id.splash) == null);
        assertEquals("DE", Config.LANGUAGE);
        assertTrue(texts().toString(), texts().containsAll(List.of("20,5°", "Meine Häuser")));
        click(R.id.topbar_left_btn);
        click(R.id.settings_log_out);
        assertTrue(texts().toString(), texts().containsAll(List.of("Anmelden", "Konto erstellen")));

        // and English brings English back
        logIn("carla@example.net", "carla123");
        click(R.id.topbar_left_btn);
        click(R.id.settings_language);
        tap(((RecyclerView) view(R.id.languages_list)).getChildAt(0));
        back();
        back();
        assertTrue(texts().toString(), texts().containsAll(List.of("20.5°", "My houses")));
    }

    /** The check mark of the language list's row. */
    private Object checkMark(int row) {
        RecyclerView list = (RecyclerView) view(R.id.languages_list);
        // Index 2 of getCompoundDrawables is the right drawable of the row's name, which is null
        // when the row is not the chosen language.
        return ((TextView) list.getChildAt(row).findViewById(R.id.language_name)).getCompoundDrawables()[2];
    }
}
