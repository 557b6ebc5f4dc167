package app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.velsatro.base.skill.entry.VirtualEntry;
import com.velsatro.replyassistant.TestReplyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.HttpClientsTest;
import crypto.EncryptedZipper;
import device.support.LocalConfigStore;
import logserver.LogServer;
import overlay.OverlayLifecycle;

@RunWith(RobolectricTestRunner.class)
public class EntryTrackingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LogServer logServer = TestReplyApplication.logServer;

    static class ChildEntry extends BaseEntry {
        ChildEntry(Context context, TrackableEntry parent) {
            super(context, "child-track");
            this.parent = parent;
        }

        @Override
        public String getEntryId() {
            return "reply_button";
        }

        @Override
        public String getItemId() {
            return "reply_item";
        }

        @Override
        public int getType() {
            return TypeNames.TYPE_CHAT_TOOLS_OVERLAY;
        }

        @Override
        public String getIcon() {
            return null;
        }
    }

    @Before
    public void setUp() {
        logServer.received.clear();
        LocalConfigStore.putString(EncryptedZipper.KEY_SETTING, "log key");
    }

    private JSONObject event(int index) throws Exception {
        for (int i = 0; i < 200 && logServer.received.size() <= index; i++) {
            Thread.sleep(50);
        }
        return new JSONObject(HttpClientsTest.decrypt(logServer.received.get(index).json.getString("content")));
    }

    @Test
    public void showAndChildHideReportTheirTrack() throws Exception {
        OverlayLifecycle sidebar = new OverlayLifecycle(context);
        sidebar.show(null);
        JSONObject show = event(0);
        assertEquals("directive_overlay", show.getString("id"));
        assertEquals(sidebar.getTrackId(), show.getString("track_id"));
        assertEquals(sidebar.getIdentity(), show.getInt("instance_identify"));
        assertEquals("other", show.getString("awake_by"));
        assertEquals("com.velsatro.cupid", show.getString("package_name"));
        assertFalse(show.has("parent_identify"));

        ChildEntry child = new ChildEntry(context, sidebar);
        child.reportHide(null);
        JSONObject hide = event(1);
        assertEquals("reply_item", hide.getString("id"));
        assertEquals(sidebar.getTrackId(), hide.getString("track_id"));
        assertEquals(child.getIdentity(), hide.getInt("instance_identify"));
        assertEquals(sidebar.getIdentity(), hide.getInt("parent_identify"));
        assertEquals("directive_overlay", hide.getString("awake_by"));
        assertEquals("com.velsatro.cupid", hide.getString("package_name"));
    }

    @Test
    public void untrackableEntryReportsNothing() throws Exception {
        VirtualEntry untrackable = new VirtualEntry().setTitle("hidden").setSelected(false);
        untrackable.fillEntryInfo(null);
        new OverlayLifecycle(context).hide(null);

        assertEquals("sidebar", event(0).getString("id"));
        Thread.sleep(200);
        assertEquals(1, logServer.received.size());
    }

    @Test
    public void copiedChainSurvivesAParcel() {
        OverlayLifecycle sidebar = new OverlayLifecycle(context);
        VirtualEntry copy = VirtualEntry.copyFrom(new ChildEntry(context, sidebar));
        Parcel parcel = Parcel.obtain();
        copy.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VirtualEntry restored = VirtualEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("reply_button", restored.getEntryId());
        assertEquals("reply_item", restored.getItemId());
        assertEquals(TrackableEntry.TypeNames.TYPE_CHAT_TOOLS_OVERLAY, restored.getType());
        assertEquals("directive_overlay", restored.getAwakeBy());
        assertEquals("com.velsatro.cupid", restored.getPackageName());
        VirtualEntry parent = (VirtualEntry) restored.getParent();
        assertEquals("directive_overlay", parent.getEntryId());
        assertEquals(sidebar.getIdentity(), parent.getIdentity());
        assertEquals("other", parent.getAwakeBy());
        assertNull(parent.getParent());
    }
}
