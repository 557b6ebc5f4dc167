package app.channel

import vb.b0_2

/**
 * Each marker is a separate instance, so results can be told apart by reference.
 */
object ChannelSymbols {

    @JvmField
    val EMPTY: b0_2 = b0_2("EMPTY")
    @JvmField
    val OFFER_SUCCESS: b0_2 = b0_2("OFFER_SUCCESS")
    @JvmField
    val OFFER_FAILED: b0_2 = b0_2("OFFER_FAILED")
    @JvmField
    val POLL_FAILED: b0_2 = b0_2("POLL_FAILED")
    @JvmField
    val ENQUEUE_FAILED: b0_2 = b0_2("ENQUEUE_FAILED")
    @JvmField
    val ON_CLOSE_HANDLER_INVOKED: b0_2 = b0_2("ON_CLOSE_HANDLER_INVOKED")
}
