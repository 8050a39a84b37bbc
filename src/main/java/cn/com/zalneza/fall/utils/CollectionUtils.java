/*
 * Tests a collection for content, counting null the same as empty.
 */
package cn.com.zalneza.fall.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
