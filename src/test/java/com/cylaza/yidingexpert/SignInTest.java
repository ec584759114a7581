/*
 * Drives the login screen against the test server. A good sign-in fills the shared expert record
 * from Common and leaves the main screen open. Bad input is reported on the TextInputLayout
 * wrappers: name length and an empty password at once, and a rejected password only after the
 * server answers.
 */
package com.cylaza.yidingexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.design.widget.TextInputLayout;

import com.cylaza.yidingexpert.activities.LoginActivity;
import com.cylaza.yidingexpert.activities.MainActivity;
import com.cylaza.yidingexpert.helpers.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends ServerTestBase {

    @Test
    public void signInLoadsTheExpertAndOpensTheMainScreen() {
        MainActivity main = signIn();
        assertEquals("expert1", Common.getExpert().getUserName());
        assertEquals("瓷器", Common.getExpert().getSkill());
        assertFalse(main.isFinishing());
    }

    @Test
    public void shortUserNameAndWrongPasswordAreShownOnTheFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout usernameWrapper = login.findViewById(R.id.usernameWrapper);
        TextInputLayout passwordWrapper = login.findViewById(R.id.passwordWrapper);

        type(login, R.id.et_username, "ab");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The error is read right after the click, with no waiting, so the length check must run
        // before any request goes out.
        assertEquals(login.getString(R.string.username_length_error), usernameWrapper.getError());

        type(login, R.id.et_username, "expert1");
        type(login, R.id.et_password, "");
        login.findViewById(R.id.btn_login).performClick();
        // Once the name is valid, its earlier error must be gone, even though the password now
        // fails.
        assertNull(usernameWrapper.getError());
        assertEquals(login.getString(R.string.password_empty_error), passwordWrapper.getError());

        type(login, R.id.et_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password passes the local checks, so its error comes only with the server's
        // answer and has to be waited for.
        waitFor(() -> passwordWrapper.getError() != null);
        assertEquals(login.getString(R.string.login_failed), passwordWrapper.getError());
        assertFalse(login.isFinishing());
    }
}
