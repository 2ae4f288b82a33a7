/*
 * Checks the parental password store's change rules on a fresh application: the stored password
 * starts empty, and a change is refused when the current password is wrong, when the new one is
 * empty or when its two entries differ.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParentalPasswordStoreTest {

    @Test
    public void aParentalPasswordChangeNeedsTheCurrentOneAndTheSameNewOneTwice() {
        Context context = RuntimeEnvironment.getApplication();
        ParentalPasswordStore store = ParentalPasswordStore.getInstance();
        assertEquals("", store.getPassword(context));
        assertEquals(PasswordResult.PASSWORD_WRONG, store.changePassword(context, "1111", "2222", "2222"));
        // Each later case passes "" as the current password, which matches the empty start, so
        // only the new entries decide the result; the last one stores 2222.
        assertEquals(PasswordResult.PASSWORD_EMPTY, store.changePassword(context, "", "", ""));
        assertEquals(PasswordResult.PASSWORD_NOT_CONFIRM, store.changePassword(context, "", "2222", "2223"));
        assertEquals(PasswordResult.PASSWORD_OK, store.changePassword(context, "", "2222", "2222"));
        assertEquals("2222", store.getPassword(context));
    }
}
