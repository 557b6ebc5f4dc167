/*
 * Resolves class names to Class objects through this class's loader and keeps each outcome in a
 * static map, including failed lookups stored as null, so a name is loaded at most once.
 * isInstanceOf uses it to test whether a named class is the given class or one of its subclasses.
 */
package accessibility.tree;

import android.text.TextUtils;

import util.Logger;

import java.util.HashMap;

public class ClassLoadingCache {
    public static final HashMap<String, Class<?>> cache = new HashMap<>();

    public static boolean isInstanceOf(CharSequence className, Class<?> cls) {
        if ((className != null) && (cls != null)) {
            // An exact name match answers true without loading anything.
            if (TextUtils.equals(className, cls.getName())) {
                return true;
            }
            Class<?> targetClass = loadClass(className.toString());
            // For example, "android.widget.Switch" tested against CompoundButton loads Switch and
            // answers true, because Switch extends CompoundButton.
            return (targetClass != null) && (cls.isAssignableFrom(targetClass));
        } else {
            return false;
        }
    }

    public static Class<?> loadClass(String className) {
        if (TextUtils.isEmpty(className)) {
            Logger.d("ClassLoadingCache", "Missing class name. Failed to load class.");
            return null;
        }
        // containsKey rather than a null get, so a name that failed before returns the cached null
        // without another load attempt.
        if (cache.containsKey(className)) {
            return cache.get(className);
        } else {
            Class<?> targetClass = null;
            try {
                ClassLoader classLoader = ClassLoadingCache.class.getClassLoader();
                if (classLoader != null) {
                    targetClass = classLoader.loadClass(className);
                }
                if (targetClass == null) {
                    Logger.d("ClassLoadingCache", "Failed to load class: " + className);
                }
            } catch (ClassNotFoundException e) {
                Logger.d("ClassLoadingCache", "Failed to load class: " + className);
            }
            cache.put(className, targetClass);
            return targetClass;
        }
    }
}
