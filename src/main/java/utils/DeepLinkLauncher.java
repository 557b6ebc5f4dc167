package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens deep links in other apps.
 */
public class DeepLinkLauncher {
    /**
     * Opens the schema in a new task, in the given package when there is one. Throws
     * ActivityNotFoundException when nothing can open it.
     */
    public static void launch(Context context, String schema, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
