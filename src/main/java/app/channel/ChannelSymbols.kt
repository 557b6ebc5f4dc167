/*
 * Named Symbol markers shared across the channel code; @JvmField exposes each one to Java as a
 * plain static field, not a getter.
 */
package app.channel

object ChannelSymbols {

    @JvmField
    val EMPTY: Symbol = Symbol("EMPTY")
    @JvmField
    val OFFER_SUCCESS: Symbol = Symbol("OFFER_SUCCESS")
    @JvmField
    val OFFER_FAILED: Symbol = Symbol("OFFER_FAILED")
    @JvmField
    val POLL_FAILED: Symbol = Symbol("POLL_FAILED")
    @JvmField
    val ENQUEUE_FAILED: Symbol = Symbol("ENQUEUE_FAILED")
    @JvmField
    val ON_CLOSE_HANDLER_INVOKED: Symbol = Symbol("ON_CLOSE_HANDLER_INVOKED")
}
