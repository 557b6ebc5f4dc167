package accessibility.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsatro.replyassistant.ReplyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityNodeTreeTest {
    public static AccessibilityNodeInfo node(View view) {
        AccessibilityNodeInfo info = view.createAccessibilityNodeInfo();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shadowOf(info).addChild(node(((ViewGroup) view).getChildAt(i)));
        return info;
    }

    private static String order(Iterator<AccessibilityNodeTree> iterator) {
        StringBuilder names = new StringBuilder();
        while (iterator.hasNext()) {
            String name = iterator.next().getClassName().toString();
            names.append(name.substring(name.lastIndexOf('.') + 1)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void createTreeWalksTheWindowRoots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        image.setClickable(true);
        FrameLayout group = new FrameLayout(activity);
        CheckBox check = new CheckBox(activity);
        check.setText("agree");
        Button button = new Button(activity);
        button.setText("send");
        button.setAllCaps(false);
        group.addView(check);
        group.addView(button);
        EditText edit = new EditText(activity);
        edit.setText("hello");
        screen.addView(image);
        screen.addView(group);
        screen.addView(edit);
        activity.setContentView(screen);

        ReplyAccessibilityService service = Robolectric.setupService(ReplyAccessibilityService.class);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(window).setRoot(node(screen));
        List<AccessibilityWindowInfo> windows = new ArrayList<>(Collections.singletonList(window));
        shadowOf(service).setWindows(windows);

        AccessibilityNodeTree root = AccessibilityNodeTree.createTree(service, false);
        assertTrue(root.isFakeRoot());
        AccessibilityNodeTree windowRoot = root.getChild(0);
        assertEquals("fake.root|1;android.widget.LinearLayout", windowRoot.getPath());
        assertEquals(1, windowRoot.getDepth());
        AccessibilityNodeTree checkNode = windowRoot.getChild(1).getChild(0);
        assertEquals(windowRoot.getChild(1).getPath() + "|0;android.widget.CheckBox", checkNode.getPath());
        assertEquals(3, checkNode.getDepth());
        assertEquals("root LinearLayout ImageView FrameLayout EditText CheckBox Button", order(root.iterator()));
        assertEquals("root LinearLayout ImageView FrameLayout CheckBox Button EditText", order(root.iteratorByOrder(1)));
        assertEquals("agreesendhello", root.collectText());

        assertEquals(7, NodeRoleMapper.getRole(windowRoot.getChild(0).getNodeInfo()));
        assertEquals(4, NodeRoleMapper.getRole(windowRoot.getChild(2).getNodeInfo()));
        assertEquals(2, NodeRoleMapper.getRole(checkNode.getNodeInfo()));
        assertEquals(1, NodeRoleMapper.getRole(windowRoot.getChild(1).getChild(1).getNodeInfo()));
        assertEquals(14, NodeRoleMapper.getRole(windowRoot.getChild(1).getNodeInfo()));
    }

    @Test
    public void fakeRootSpansTheWindowsAndLeavesTheirBounds() {
        ReplyAccessibilityService service = Robolectric.setupService(ReplyAccessibilityService.class);
        List<AccessibilityWindowInfo> windows = new ArrayList<>();
        for (Rect bounds : new Rect[]{new Rect(0, 0, 100, 50), new Rect(0, 40, 100, 200)}) {
            AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
            root.setBoundsInScreen(bounds);
            AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
            shadowOf(window).setRoot(root);
            windows.add(window);
        }
        shadowOf(service).setWindows(windows);

        AccessibilityNodeTree root = AccessibilityNodeTree.createTree(service, false);
        assertEquals(new Rect(0, 0, 100, 200), root.getBounds());
        assertEquals(new Rect(0, 0, 100, 50), root.getChild(0).getBounds());
    }

    @Test
    public void classLoadingCacheKeepsAMissingClassAsNull() {
        assertNull(ClassLoadingCache.loadClass("com.example.Missing"));
        assertTrue(ClassLoadingCache.cache.containsKey("com.example.Missing"));
        assertNull(ClassLoadingCache.cache.get("com.example.Missing"));
    }
}
