/*
 * Trampoline activity: reads a target package and optional flags from its starting intent,
 * launches that package's launcher activity and finishes itself; with no package extra it only
 * finishes.
 */
package com.velsatro.rpa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ProxyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("targetPackage");
        boolean hasFlags = intent.getBooleanExtra("has_flags", false);
        int flags = intent.getIntExtra("flags", 0);

        Log.d("ProxyActivity", "proxy decode target package: [" + packageName + "]");

        if (packageName != null) {
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // Supplied flags replace the default pair; without has_flags the target opens in a
                // new, cleared task.
                if (hasFlags) {
                    launchIntent.addFlags(flags);
                } else {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(launchIntent);
            } catch (Exception e) {
                Log.w("ProxyActivity", "Activity start error");
                e.printStackTrace();
            } finally {
                finish();
            }
        }
        finish();
    }
}
