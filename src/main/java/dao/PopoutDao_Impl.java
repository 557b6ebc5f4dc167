/*
 * An empty PopoutDao implementation that reports needing no type converters.
 */
package dao;

import java.util.Collections;
import java.util.List;

public final class PopoutDao_Impl implements PopoutDao {
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
