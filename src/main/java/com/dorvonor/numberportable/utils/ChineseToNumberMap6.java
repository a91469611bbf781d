/*
 * Supplementary table that maps single characters, written as Unicode escapes, to keypad-digit
 * strings. ChineseToNumberUtil checks it after Map1 to Map5 and before Map0, so an entry here
 * takes effect only when none of those five holds the character.
 */
package com.dorvonor.numberportable.utils;

import java.util.HashMap;
import java.util.Map;

/**例外字库*/
public class ChineseToNumberMap6 {
    /**
     * Each value becomes one character's keyword in ContactMatchingUtil, whose first digit serves
     * for initials matching; the map is public and non-final and is filled once by the static
     * block.
     */
    public static Map<Character, String> map_ChineseToNumber = new HashMap<Character, String>();

    static {
        map_ChineseToNumber.put('\u5ae9', "636");
        map_ChineseToNumber.put('\u97a0', "58");
        map_ChineseToNumber.put('\u5ae3', "926");
        map_ChineseToNumber.put('\u5ae1', "34");
        map_ChineseToNumber.put('\u70e8', "93");
        map_ChineseToNumber.put('\u821c', "7486");
        map_ChineseToNumber.put('\u8521', "224");
        map_ChineseToNumber.put('\u4e2b', "92");
        map_ChineseToNumber.put('\u9aa2', "2664");
        map_ChineseToNumber.put('\u54e6', "3");
        map_ChineseToNumber.put('\u73fa', "586");
        map_ChineseToNumber.put('\u7ed7', "4264");
        map_ChineseToNumber.put('\u777f', "784");
        map_ChineseToNumber.put('\u5924', "946");
        map_ChineseToNumber.put('\u948a', "9426");
        map_ChineseToNumber.put('\u6b46', "946");
        map_ChineseToNumber.put('\u6841', "4364");
        map_ChineseToNumber.put('\u94bf', "3426");
        map_ChineseToNumber.put('\u82ae', "784");
        map_ChineseToNumber.put('\u9cb2', "586");
        map_ChineseToNumber.put('\u6d9f', "5426");
        map_ChineseToNumber.put('\u6893', "94");
        map_ChineseToNumber.put('\u9e92', "74");
        map_ChineseToNumber.put('\u563b', "94");
    }
}
