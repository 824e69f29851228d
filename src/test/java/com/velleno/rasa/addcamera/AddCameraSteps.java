package com.velleno.rasa.addcamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Adding-camera tests' shared steps: sign in to the main screen, wait, taps and toasts. */
final class AddCameraSteps {
    private AddCameraSteps() {
    }

    /** Signs in as the demo account through LoginActivity and opens the MainActivity it starts. */
    static MainActivity signInToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(StartTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(StartTestSupport.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Intent next = StartTestSupport.waitForStarted(login, 10000);
        assertNotNull("no screen after sign-in", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static boolean waitFor(BooleanSupplier condition) {
        return StartTestSupport.waitFor(condition, 5000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap: a little after the last one, so the screens' double-tap guard lets it through. */
    static void tap(Activity activity, int id) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException ignored) {
        }
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void awaitToast(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        assertTrue("toast " + text + ", last " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> ShadowToast.showedToast(text)));
    }
}
