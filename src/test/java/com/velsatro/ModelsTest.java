/*
 * Checks that model classes keep their data through Parcel round trips and map exports. roundTrip
 * writes a value into a fresh Parcel, rewinds it and rebuilds the value with the class's CREATOR.
 * The server config is first read from a Parcel written by hand in the order its constructor reads
 * fields, and then round-tripped itself.
 */
package com.velsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.VibrationEffect;

import com.velsatro.base.FeedbackInfo;
import com.velsatro.base.overlay.OverlayResult;
import com.velsatro.chat.model.MessageData;
import com.velsatro.chat.model.UIData;
import com.velsatro.replyassistant.model.ServerConfig;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is required because createFromParcel reads from the current position, which
        // after writing sits past the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void chatSnapshotExportsMessageMaps() {
        UIData data = new UIData().setPackageName("com.tencent.mm").setContactName("Ann").setGroup(true);
        // The map has no "messages" key until messages are set, and it is not there as an empty
        // list.
        assertFalse(data.toMap().containsKey("messages"));

        // Each message is exported as its own map under "messages", keeping its list order and its
        // content, isSelf and nodeHashCode fields.
        data.setMessages(List.of(new MessageData().setContent("hi").setSelf(true),
                new MessageData().setContent("yo").setNodeHashCode(7)));
        Map<String, Object> map = data.toMap();
        assertEquals("Ann", map.get("contactName"));
        assertEquals(true, map.get("isGroup"));
        List<Map<String, Object>> messages = (List<Map<String, Object>>) map.get("messages");
        assertEquals(2, messages.size());
        assertEquals("hi", messages.get(0).get("content"));
        assertEquals(true, messages.get(0).get("isSelf"));
        assertEquals(7, messages.get(1).get("nodeHashCode"));
    }

    @Test
    public void overlayResultRoundTripsAndNamesCodes() {
        OverlayResult result = roundTrip(new OverlayResult(Activity.RESULT_OK,
                new Intent("pick").putExtra("reply", "ok")), OverlayResult.CREATOR);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertEquals("ok", result.data.getStringExtra("reply"));
        // Codes with a name are printed by that name, and a null intent prints as "null".
        assertEquals("OverlayResult{resultCode=RESULT_CANCELED, data=null}",
                new OverlayResult(Activity.RESULT_CANCELED, null).toString());
        // 5 has no name here, so it comes back as its decimal text.
        assertEquals("5", OverlayResult.resultCodeToString(5));
    }

    @Test
    public void serverConfigAndFeedbackRoundTrip() {
        // The values are written in the order ServerConfig's Parcel constructor reads them: two
        // strings, three ints, then five strings. 443 is read as the push port, the third int 2 as
        // the token check ratio, and the last two strings as the log and AI tools URLs.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("http://127.0.0.1:1/");
        parcel.writeString("push");
        parcel.writeInt(443);
        parcel.writeInt(30);
        parcel.writeInt(2);
        for (int i = 0; i < 5; i++) parcel.writeString("url" + i);
        parcel.setDataPosition(0);
        ServerConfig config = roundTrip(new ServerConfig(parcel), ServerConfig.CREATOR);
        assertEquals("http://127.0.0.1:1/", config.getSERVER_URL());
        assertEquals(443, config.getPUSH_SERVER_PORT());
        assertEquals(2, config.getCHECK_TOKEN_RATIO());
        assertEquals("url3", config.getLOG_BASE_URL());
        assertEquals("url4", config.getAI_TOOLS_URL());

        VibrationEffect effect = VibrationEffect.createOneShot(80, 200);
        parcel = Parcel.obtain();
        // FeedbackInfo is built from a Parcel that holds only the vibration effect, and is then
        // round-tripped again; the effect must compare equal afterwards.
        parcel.writeParcelable(effect, 0);
        parcel.setDataPosition(0);
        FeedbackInfo info = roundTrip(FeedbackInfo.CREATOR.createFromParcel(parcel), FeedbackInfo.CREATOR);
        assertEquals(effect, info.vibrationEffect);
    }
}
