/*
 * Static helpers for platform version checks and collections. LEGACY_SDK is fixed once, when the
 * class loads, from the running SDK level. hashCodeOf relies on isEmpty, so null and empty
 * collections both hash to 0.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

public class CompatUtils {
    private static Method cachedMethod;
    public static boolean LEGACY_SDK;
    static {
        cachedMethod = null;
        // True for SDK levels below 11: level 10 gives true, level 11 gives false.
        CompatUtils.LEGACY_SDK = (Build.VERSION.SDK_INT < 11);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null ? true : (collection.size() <= 0);
    }

    public static int hashCodeOf(Collection collection) {
        int hashCode = 0;
        if (isEmpty(collection)) {
            return hashCode;
        }
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            // Element hashes are summed, so element order does not change the result; a null
            // element throws NullPointerException.
            hashCode += element.hashCode();
        }
        return hashCode;
    }
}
