package arrays

object ArrayUtils {
    /**
     * The array's only element, or null when it has none or several.
     */
    @JvmStatic
    fun <T> singleOrNull(array: Array<T>): T? = if (array.size == 1) array[0] else null
}
