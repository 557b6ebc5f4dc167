package app.view.tags

/**
 * Runs when the view it is attached to is detached (dispatchDetach).
 */
fun interface ViewTagCallback {
    fun onDetach()
}
