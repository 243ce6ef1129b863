package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.fragments.SystemDetailListFragment;
import com.seldalia.pronet.fragments.UserListFragment;
import com.seldalia.pronet.network.model.LoginUser;

import org.junit.Test;

/** The alarm systems screens, used as a signed-in customer would, against the stand-in server. */
public class AlarmSystemsJobsTest extends AppTestBase {

    /** The home list's first row (systems, shortcuts) once the list has been laid out. */
    private View homeHeader(MainActivity main) {
        waitUntil(() -> main.homeListFragment.getRv() != null
                && main.homeListFragment.getRv().findViewHolderForAdapterPosition(0) != null);
        return main.homeListFragment.getRv().findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment screen(CommonActivity common) {
        return common.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private MainActivity signInAs(String email, String password) {
        LoginActivity login = startApp();
        login.findViewById(R.id.btnEmailLogin).performClick();
        ((EditText) login.findViewById(R.id.usernameTV)).setText(email);
        ((EditText) login.findViewById(R.id.passwordTV)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return follow(login, MainActivity.class);
    }

    @Test
    public void homeListShowsTheSystemsAndOpensTheirScreens() {
        MainActivity main = signIn();
        View header = homeHeader(main);
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Daire"));
        assertEquals("Ev - Kadıköy", text(header, R.id.systemNameTV).trim());
        assertEquals(View.GONE, main.findViewById(R.id.cbotRL).getVisibility());

        homeHeader(main).findViewById(R.id.secondSystemRL).performClick();
        waitUntil(() -> text(homeHeader(main), R.id.nicknameTV).equals("Rumuz : Garaj"));
        assertEquals(Long.valueOf(700112), LoginUser.getInstance().subscription.getPartitionID());

        homeHeader(main).findViewById(R.id.userBtn).performClick();
        CommonActivity users = follow(main, CommonActivity.class);
        assertTrue(screen(users) instanceof UserListFragment);
        homeHeader(main).findViewById(R.id.detailBtn).performClick();
        CommonActivity detail = follow(main, CommonActivity.class);
        assertTrue(screen(detail) instanceof SystemDetailListFragment);
    }

    @Test
    public void securityKeyBannerShowsForACustomerWithKeys() {
        MainActivity main = signInAs("murat.celik@example.com", "Guvenli5678");
        homeHeader(main);
        waitUntil(() -> main.findViewById(R.id.cbotRL).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.cbotRL).performClick();
        assertEquals("Telefonunuzda WhatsApp yüklü değil", lastToast());
    }
}
