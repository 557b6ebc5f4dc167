/*
 * Keeps the signed-in account as a static cached object and its uid in the local config store.
 * logout clears both, tells the session manager if one exists, and then posts a logout message on
 * the default EventBus so other parts can react.
 */
package app.account;

import android.content.Context;

import com.velsatro.replyassistant.model.MyAccountInfo;

import org.greenrobot.eventbus.EventBus;

import device.support.LocalConfigStore;
import event.EventMessage;
import helper.AccountHelper;
import session.SessionManager;

public class AccountManager {
    private static final String KEY_UID = "uid";
    public static MyAccountInfo accountInfo;

    public Context context;
    public AccountHelper helper;

    public AccountManager(Context context) {
        this.context = context;
        helper = new AccountHelper();
    }

    // Drops the cached account and the stored login data
    public static void clearAccount() {
        accountInfo = null;
        // Writes empty values rather than removing the keys, so getUid returns the empty string
        // both after a logout and when nothing was ever stored.
        LocalConfigStore.putString(KEY_UID, "");
        LocalConfigStore.putString("my_account", "");
        LocalConfigStore.putBoolean("hasImg", false);
    }

    public static String getUid() {
        return LocalConfigStore.getString(KEY_UID, "");
    }

    public void logout() {
        clearAccount();
        if (SessionManager.getInstance() != null) {
            SessionManager.getInstance().onLogout();
        }
        EventBus.getDefault().post(new EventMessage<>("MESSAGE_ON_LOGOUT"));
    }

}
