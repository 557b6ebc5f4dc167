package app.account;

import android.content.Context;

import com.velsatro.replyassistant.model.MyAccountInfo;

import app.app.event.EventMessage;
import bus.MessageBus;
import device.support.PreferenceUtils;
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
        PreferenceUtils.putString(KEY_UID, "");
        PreferenceUtils.putString("my_account", "");
        PreferenceUtils.putBoolean("hasImg", false);
    }

    public static String getUid() {
        return PreferenceUtils.getString(KEY_UID, "");
    }

    public void logout() {
        clearAccount();
        if (SessionManager.getInstance() != null) {
            SessionManager.getInstance().onLogout();
        }
        MessageBus.getDefault().post(new EventMessage<>("MESSAGE_ON_LOGOUT"));
    }

}
