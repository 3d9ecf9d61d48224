package com.privatro.weact.common.base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filters a collection with an IPredicate.
 */
public class PredicateUtils {

    /**
     * A new collection with the items of target that the predicate accepts, in their order. A
     * null target gives an empty collection.
     */
    public static <T> Collection<T> filter(Collection<T> target, IPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        if (target == null) {
            return result;
        }
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
