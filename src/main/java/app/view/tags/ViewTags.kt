/*
 * View extensions that keep a TagCallbackList in each view's tags and run it to signal detachment.
 * dispatchDetach covers the view and all its descendants, while dispatchDetachToChildren covers
 * only direct children.
 */
package app.view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

val detachTagKey = ViewTagIds.callbackListTag
val flagTagKey = ViewTagIds.flagTag

fun View.getTagCallbacks(): TagCallbackList {
    // Creates and stores a list on first access, so dispatching also attaches empty lists to views
    // that had none.
    return getTag(detachTagKey) as TagCallbackList? ?: TagCallbackList().also {
        setTag(detachTagKey, it)
    }
}

fun View.setTagFlag(flag: Boolean) {
    setTag(flagTagKey, flag)
}

fun View.dispatchDetach() {
    allViews.forEach {
        it.getTagCallbacks().runAll()
    }
}

fun ViewGroup.dispatchDetachToChildren() {
    children.forEach {
        it.getTagCallbacks().runAll()
    }
}
