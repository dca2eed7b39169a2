package com.galrirel.haoapp.account;

import android.widget.EditText;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;

import org.robolectric.Robolectric;

/** For job tests: a user logs in through the app's own login screen. */
public final class Accounts {
    /** The seed user of the shop server's stand-in. */
    public static final String SEED_MOBILE = "13800138000";
    /**
     * The server keeps only the MD5 of this password, as the password tests compare.
     */
    public static final String SEED_PASSWORD = "123456";

    private Accounts() {
    }

    /**
     * Opens LoginFragment, types the number and password, taps 登录 and waits for the server's
     * answers (login, then the address list). Returns the user the app now keeps
     * (Store.User.queryMe()); isLogin() is true when the login went through.
     */
    public static UserInfo login(String mobile, String password) {
        // A new screen on each call; with a user already logged in, it finishes at once and the
        // typed values are not used.
        LoginFragment screen = Robolectric.buildActivity(LoginFragment.class).setup().get();
        ((EditText) screen.findViewById(R.id.username_edit)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        Ui.settle();
        // Null when the login is refused; with a user already logged in, that user is returned.
        return Store.User.queryMe();
    }

    /** Logs in the seed user 13800138000 / 123456. */
    public static UserInfo login() {
        return login(SEED_MOBILE, SEED_PASSWORD);
    }
}
