package com.garvovex.senz;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoginJobTest extends AppTest {
    @Test
    public void logsInWithEmailAndPassword() {
        launch();
        type(R.id.login_email_input, "carla@example.net");
        type(R.id.login_password_input, "wrong");
        click(R.id.login_btn);
        waitForText(string(R.string.alert_wrong_password));
        back();
        logIn("carla@example.net", "carla123");
        assertTrue(texts().toString(), texts().contains("Flat"));
    }
}
