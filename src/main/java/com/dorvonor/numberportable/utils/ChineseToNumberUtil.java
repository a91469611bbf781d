/*
 * Resolves one character to its keypad-digit string by searching seven static tables in a fixed
 * order.
 */
package com.dorvonor.numberportable.utils;

public class ChineseToNumberUtil {

    /**
     * The order is Map1 to Map6 and then Map0; the first table holding the character wins and
     * shadows any later entry. Returns null when no table has the character, and an empty string
     * for the symbols in Map0.
     */
    public static String getNumberByChinese(Character chinese) {
        String number = ChineseToNumberMap1.map_ChineseToNumber.get(chinese);
        if (number == null) {
            number = ChineseToNumberMap2.map_ChineseToNumber.get(chinese);
            if (number == null) {
                number = ChineseToNumberMap3.map_ChineseToNumber.get(chinese);
                if (number == null) {
                    number = ChineseToNumberMap4.map_ChineseToNumber.get(chinese);
                    if (number == null) {
                        number = ChineseToNumberMap5.map_ChineseToNumber.get(chinese);
                        if (number == null) {
                            number = ChineseToNumberMap6.map_ChineseToNumber.get(chinese);
                            if (number == null) {
                                number = ChineseToNumberMap0.map_ChineseToNumber.get(chinese);
                            }
                        }
                    }
                }
            }
        }
        return number;
    }


}
