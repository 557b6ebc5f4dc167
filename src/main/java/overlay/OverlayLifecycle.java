package overlay;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import app.entry.BaseEntry;

/**
 * The sidebar's tracking entry: reports when the sidebar shows and hides, under one track id for
 * the sidebar's life.
 */
public class OverlayLifecycle extends BaseEntry {
    public OverlayLifecycle(Context context) {
        super(context, UUID.randomUUID().toString());
    }

    public void show(Bundle extra) {
        reportShow(extra);
    }

    public void hide(Bundle extra) {
        reportHide(extra);
    }

    @Override
    public String getEntryId() {
        return TypeNames.NAME_DIRECTIVE_OVERLAY;
    }

    @Override
    public String getItemId() {
        return "sidebar";
    }

    @Override
    public int getType() {
        return TypeNames.TYPE_DIRECTIVE_OVERLAY;
    }

    @Override
    public String getIcon() {
        return null;
    }
}
