/*
 * Checks that the package's launcher intent names LoginActivity. Starting it from that intent must
 * run under the app's own App class. The login form must show its fields and buttons, with the
 * progress view hidden.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralrevik.ledong.activity.LoginActivity;
import com.ralrevik.ledong.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIsTheLoginScreenWithTheRealApp() {
        // The launcher is resolved from the package's manifest, so changing the launcher activity
        // makes this test fail first.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralrevik.ledong");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof App);
        assertTrue(activity.findViewById(R.id.et_username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
        for (int id : new int[]{R.id.btn_confirm, R.id.btn_regist, R.id.tv_forget_passord, R.id.layou_see}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // No progress view is shown on a fresh start.
        assertEquals(View.GONE, activity.findViewById(R.id.base_progress_view).getVisibility());
    }
}
