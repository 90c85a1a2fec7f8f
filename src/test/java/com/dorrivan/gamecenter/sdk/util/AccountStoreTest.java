/*
 * Checks AccountStore as a saved list of accounts. Whichever account was added or saved last
 * becomes the login account, complete with its password. Binding is looked up by user name.
 * Calling init again with the same activity restores both the login account and the newest-first
 * list.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.Activity;

import com.dorrivan.gamecenter.sdk.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void theLastAddedOrSavedAccountIsTheLoginOneWithItsPasswordAndSurvivesARestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountStore.init(activity);
        // Before any account exists, getLoginAccount returns an object whose name is null, not
        // null itself, so the chained call does not throw.
        assertNull(AccountStore.getLoginAccount().getUserName());
        AccountStore.addAccount(user(1, "alice", "pw1", 100, 0));
        // The later add becomes the login account. Its binding value of 1 makes isBindingAccount
        // true for "bob", while "alice" with 0 stays false.
        AccountStore.addAccount(user(2, "bob", "pw2", 200, 1));
        assertLogin(2, "bob", "pw2");
        assertTrue(AccountStore.isBindingAccount("bob"));
        assertFalse(AccountStore.isBindingAccount("alice"));

        // Saving an existing name updates that entry, new password included, instead of adding
        // one: the count stays at 2.
        AccountStore.saveLoginAccount(user(1, "alice", "pw1new", 300, 0));
        assertLogin(1, "alice", "pw1new");
        assertEquals(2, AccountStore.getAccountCount());

        AccountStore.init(activity); // a new process reads the saved list
        assertLogin(1, "alice", "pw1new");
        // Alice comes first because she was saved last. Bob keeps his own password through the
        // restart.
        List<UserInfo> newestFirst = AccountStore.getAccountList();
        assertEquals("alice", newestFirst.get(0).getUserName());
        assertEquals("bob", newestFirst.get(1).getUserName());
        assertEquals("pw2", newestFirst.get(1).getPassword());
    }

    private static void assertLogin(long id, String name, String pwd) {
        UserInfo login = AccountStore.getLoginAccount();
        assertEquals(id, login.getUserId());
        assertEquals(name, login.getUserName());
        assertEquals(pwd, login.getPassword());
    }

    /**
     * The loginTime argument is stored as the create time.
     */
    private static UserInfo user(long id, String name, String pwd, long loginTime, int binding) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setUserName(name);
        user.setPassword(pwd);
        user.setCreateTime(loginTime);
        user.setBinding(binding);
        return user;
    }
}
