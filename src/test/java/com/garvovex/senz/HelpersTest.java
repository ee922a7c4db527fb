/*
 * Tests two static helpers without launching the app. The email checker must accept only addresses
 * whose top-level domain has two or more letters. The layout-name helper must map every screen
 * class to a layout that exists.
 */
package com.garvovex.senz;

import com.garvovex.senz.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import valdalia.helpers.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void acceptsOnlyEmailsWithATopLevelDomainOfTwoOrMoreLetters() {
        for (String good : List.of("anna@example.com", "Carla.B-2@mail.example.NET", "x_y@a-b.de", "anna@example.museum"))
            assertTrue(good, Helpers.isEmailValid(good));
        // The empty string, a missing "@", a missing top-level domain, a one-letter domain, a
        // space and an empty local part must all be rejected.
        for (String bad : List.of("", "anna", "anna@example", "anna@example.c", "a b@example.com", "@example.com"))
            assertFalse(bad, Helpers.isEmailValid(bad));
    }

    @Test
    public void namesTheLayoutOfEveryScreen() {
        // A camel-case class name becomes its lower-case, underscore-separated layout name.
        assertEquals("frg_edit_program_list_rename", Helpers.getIdentifierFromClass(FrgEditProgramListRename.class));
        for (Class<?> screen : List.of(FrgBoost.class, FrgChangePassword.class, FrgCreateAccount.class, FrgDeleteAccount.class,
                FrgEditProgram.class, FrgEditProgramList.class, FrgEnergy.class, FrgEnergyGraph.class, FrgForgotPassword.class,
                FrgGroupConfiguration.class, FrgHome.class, FrgLanguages.class, FrgLicense.class, FrgLogin.class,
                FrgSettings.class, FrgTermsConditions.class, FrgThermostat.class, FrgThermostatConfig.class))
            assertNotEquals(screen.getSimpleName(), 0, RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(Helpers.getIdentifierFromClass(screen), "layout", "com.garvovex.senz"));
    }
}
