/*
 * An empty FirstScreenDao implementation that reports needing no type converters.
 */
package dao;

import java.util.Collections;
import java.util.List;

public final class FirstScreenDao_Impl implements FirstScreenDao {
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
