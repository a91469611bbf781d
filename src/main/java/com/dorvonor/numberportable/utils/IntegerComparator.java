/*
 * Orders Integer values ascending by their int values, returning -1, 0 or 1; a null argument
 * throws NullPointerException when it is unboxed.
 */
package com.dorvonor.numberportable.utils;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer first, Integer second) {
        int flag = 0;
        if (first.intValue() < second.intValue()) {
            flag = -1;
        } else if (first.intValue() > second.intValue()) {
            flag = 1;
        }
        return flag;
    }
}
