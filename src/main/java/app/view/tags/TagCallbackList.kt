/*
 * Holds a view's detach callbacks and runs their onDetach newest first, leaving the list intact.
 */
package app.view.tags

class TagCallbackList {
    val callbacks = arrayListOf<ViewTagCallback>()
    fun runAll() {
        for (k in callbacks.indices.reversed()) callbacks[k].onDetach()
    }
}
