/*
 * Checks the plain e-mail sign-in: signIn reaches MainActivity, whose title greets the customer by
 * name, and the LoginUser singleton then holds more than one subscription.
 */
package com.seldalia.pronet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.network.model.LoginUser;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void emailLoginReachesHomeWithTheCustomersName() {
        MainActivity main = signIn();

        assertEquals("Hoşgeldiniz , Deniz Yılmaz", main.getSupportActionBar().getTitle().toString());
        assertTrue(LoginUser.getInstance().data.getSubscription().size() > 1);
    }
}
