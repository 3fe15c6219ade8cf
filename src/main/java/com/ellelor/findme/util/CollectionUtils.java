package com.ellelor.findme.util;

import com.ellelor.findme.model.Search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The data of every item whose search text contains the keyword, in list order. An item with
     * no search text never matches.
     */
    public static <T> List<T> filter(String keyword, List<Search<T>> items) {
        List<T> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (Search<T> item : items) {
            if (item.getSearch() != null && item.getSearch().contains(keyword)) {
                result.add(item.getData());
            }
        }
        return result;
    }
}
