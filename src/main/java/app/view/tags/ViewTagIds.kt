package app.view.tags

import com.velsatro.cupid.R

/**
 * The view tag keys: id resources, so that they cannot clash with other tags.
 */
object ViewTagIds {
    val callbackListTag = R.id.tag_callback_list
    val flagTag = R.id.tag_flag
}
