package app.channel

/**
 * A named marker, told apart by reference; it prints its name.
 */
class Symbol(val symbol: String) {
    override fun toString(): String = symbol
}
