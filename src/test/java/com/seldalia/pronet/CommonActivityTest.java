/*
 * Checks that CommonActivity chooses the screen it shows from its FRAGMENTNAME extra.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.ChangePasswordFragment;
import com.seldalia.pronet.fragments.SSSFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommonActivityTest extends AppTestBase {

    /**
     * main serves only as the intent's context; the activity is built directly from the intent,
     * without follow, so lastController is left unchanged.
     */
    private Fragment open(MainActivity main, String name) {
        Intent intent = new Intent(main, CommonActivity.class).putExtra("FRAGMENTNAME", name);
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void theFragmentNameChoosesTheScreen() {
        MainActivity main = signIn();

        assertTrue(open(main, "SSS") instanceof SSSFragment);
        assertTrue(open(main, "ChangePasswordFragment") instanceof ChangePasswordFragment);
    }
}
