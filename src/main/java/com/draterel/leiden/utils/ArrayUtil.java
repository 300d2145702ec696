package com.draterel.leiden.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtil {
    /**
     * A new list that can be changed without touching the array.
     */
    public static <T> List<T> ArrayToList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
