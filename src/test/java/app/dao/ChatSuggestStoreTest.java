package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;

import com.velsatro.replyassistant.db.model.ChatSuggestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AppGroupSuggester;
import store.ChatSuggestStore;

@RunWith(RobolectricTestRunner.class)
public class ChatSuggestStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private long rows() {
        return DatabaseUtils.queryNumEntries(new AppDbHelper(context).getReadableDatabase(), "chat_suggest_config");
    }

    @Test
    public void importAppsStoresAListedPackageOnce() {
        AppGroupSuggester suggester = new AppGroupSuggester(context);
        suggester.importApps("com.tencent.mobileqq");
        suggester.importApps("com.tencent.mobileqq");
        suggester.importApps("com.example.unknown");
        assertEquals(1, rows());
        ChatSuggestConfig row = new ChatSuggestStore(context).findItem("group_app", "QQ");
        assertEquals("group_app-QQ", row.config_item_id);
        assertEquals("com.tencent.mobileqq", row.app_package_name);
        assertEquals(0, row.config_item_state);
        assertEquals(1, row.id);
        assertNull(new ChatSuggestStore(context).findItem("group_app", "Soul"));
    }

    @Test
    public void importDefaultsStoresAllFourteen() {
        new AppGroupSuggester(context).importDefaults();
        assertEquals(14, rows());
    }
}
