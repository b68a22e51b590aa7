/*
 * Filters and de-duplicates lists through caller-supplied predicate and duplicate-detector
 * interfaces. Each method returns a new ArrayList and treats a null input as empty.
 */
package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/** List helpers. */
public final class ListUtil {
    private ListUtil() {
    }

    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T object, T otherObject);
    }

    /** The items the predicate accepts, in order. */
    public static <T> List<T> filter(List<T> list, IConditionalPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The list without later duplicates of earlier items, in order. */
    public static <T> List<T> removeDuplicates(List<T> list, IDuplicateDetector<T> detector) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            outer:
            for (T item : list) {
                // Each item is compared with every kept item, so the cost is quadratic. The first
                // occurrence wins: for [a, b, a'] where a' duplicates a, the result is [a, b].
                for (T kept : result) {
                    // The kept item is passed first and the new item second, which matters when
                    // the detector is not symmetric.
                    if (detector.isDuplicate(kept, item)) {
                        continue outer;
                    }
                }
                result.add(item);
            }
        }
        return result;
    }
}
