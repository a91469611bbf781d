/*
 * Maps common full-width and half-width punctuation, symbols and whitespace to an empty string.
 * ChineseToNumberUtil consults this table last, so these characters count as known but add no
 * keypad digits. ContactMatchingUtil then keeps them in the name without letting them match any
 * digit.
 */
package com.dorvonor.numberportable.utils;

import java.util.HashMap;
import java.util.Map;

public class ChineseToNumberMap0 {
    /**
     * Public and non-final, so other code can read or change it; the static block fills it once,
     * when the class is first used.
     */
    public static Map<Character, String> map_ChineseToNumber = new HashMap<Character, String>();

    static {
        // 非数字不显示
        map_ChineseToNumber.put('。', "");
        // Full-width forms and their ASCII counterparts are separate characters, so each one needs
        // its own entry.
        map_ChineseToNumber.put('，', "");
        map_ChineseToNumber.put('！', "");
        map_ChineseToNumber.put('？', "");
        map_ChineseToNumber.put('.', "");
        map_ChineseToNumber.put(',', "");
        map_ChineseToNumber.put('!', "");
        map_ChineseToNumber.put('?', "");
        map_ChineseToNumber.put('@', "");
        map_ChineseToNumber.put('#', "");
        map_ChineseToNumber.put('￥', "");
        map_ChineseToNumber.put('$', "");
        map_ChineseToNumber.put('%', "");
        map_ChineseToNumber.put('^', "");
        map_ChineseToNumber.put('&', "");
        map_ChineseToNumber.put('*', "");
        map_ChineseToNumber.put('（', "");
        map_ChineseToNumber.put('）', "");
        map_ChineseToNumber.put('(', "");
        map_ChineseToNumber.put(')', "");
        map_ChineseToNumber.put('【', "");
        map_ChineseToNumber.put('】', "");
        map_ChineseToNumber.put('[', "");
        map_ChineseToNumber.put(']', "");
        map_ChineseToNumber.put('{', "");
        map_ChineseToNumber.put('}', "");
        map_ChineseToNumber.put('\'', "");
        map_ChineseToNumber.put('"', "");
        map_ChineseToNumber.put('\\', "");
        map_ChineseToNumber.put('|', "");
        map_ChineseToNumber.put(';', "");
        map_ChineseToNumber.put(':', "");
        map_ChineseToNumber.put('；', "");
        map_ChineseToNumber.put('：', "");
        map_ChineseToNumber.put('+', "");
        map_ChineseToNumber.put('-', "");
        map_ChineseToNumber.put('_', "");
        map_ChineseToNumber.put('*', "");
        map_ChineseToNumber.put('/', "");
        map_ChineseToNumber.put('<', "");
        map_ChineseToNumber.put('>', "");
        map_ChineseToNumber.put('=', "");
        // A plain space is looked up here too; ContactMatchingUtil treats a one-space matchChar
        // apart from other empty keywords.
        map_ChineseToNumber.put(' ', "");
        map_ChineseToNumber.put('\t', "");
        map_ChineseToNumber.put('\n', "");
        map_ChineseToNumber.put('\r', "");
    }
}
