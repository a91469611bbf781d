/*
 * Decides whether dial-pad digits typed by the user match a contact name. isMatch turns each name
 * character into a keyword of keypad digits, taken from the character tables, a letter table, a
 * shared cache or pinyin. isMatched then compares the input with those keywords, first as a string
 * of initials and then as a run of consecutive keywords. The result map carries isMatched and
 * strName, the name characters that matched.
 */
package com.dorvonor.numberportable.utils;

import android.util.Log;

import com.dorvonor.numberportable.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 联系人匹配
 * </p>
 * <p>
 * Description:输入拨号盘规则
 * </p>
 */
public class ContactMatchingUtil {
    /**
     * Standard phone-keypad grouping with uppercase keys only, so lowercase letters are uppercased
     * before lookup and any other key returns null.
     */
    public static Map<String, String> map_LetterToNumber = new HashMap<String, String>();
    static {


        map_LetterToNumber.put("A", "2");
        map_LetterToNumber.put("B", "2");
        map_LetterToNumber.put("C", "2");
        map_LetterToNumber.put("D", "3");
        map_LetterToNumber.put("E", "3");
        map_LetterToNumber.put("F", "3");
        map_LetterToNumber.put("G", "4");
        map_LetterToNumber.put("H", "4");
        map_LetterToNumber.put("I", "4");
        map_LetterToNumber.put("J", "5");
        map_LetterToNumber.put("K", "5");
        map_LetterToNumber.put("L", "5");
        map_LetterToNumber.put("M", "6");
        map_LetterToNumber.put("N", "6");
        map_LetterToNumber.put("O", "6");
        map_LetterToNumber.put("P", "7");
        map_LetterToNumber.put("Q", "7");
        map_LetterToNumber.put("R", "7");
        map_LetterToNumber.put("S", "7");
        map_LetterToNumber.put("T", "8");
        map_LetterToNumber.put("U", "8");
        map_LetterToNumber.put("V", "8");
        map_LetterToNumber.put("W", "9");
        map_LetterToNumber.put("X", "9");
        map_LetterToNumber.put("Y", "9");
        map_LetterToNumber.put("Z", "9");


    }






	/**
	 * Cache of keywords built for characters that no table holds; it is static and shared by every
	 * call, and it only gains entries here, empty keywords included.
	 */
	static Map<Character, String> map_ChineseToNumberFatched = new HashMap<Character, String>();


    /**
     * 匹配联系人
     *
     * @param input
     * @param name
     * @return
     */
    public static HashMap<String, Object> isMatch(String input, String name) {
        // name and input must both be non-null because their lengths are read; the returned map
        // always has isMatched (Boolean) and strName (String).
        HashMap<String, Object> hm = new HashMap<String, Object>();
        List<HashMap<String, String>> list_Keyword = getKeyword(name);
        if (name.contains("刘?")) {
            String k = "kk";
            Log.e("name", "+++++" + k);
        }
        return isMatched(input, list_Keyword);
    }
    /**
     * 將一个联系人的汉字转换为数字关键字
     *
     * @param name
     */
    private static ArrayList<HashMap<String, String>> getKeyword(String name) {
        // One entry per UTF-16 char of the name, in order, each holding keywords (a digit string)
        // and matchChar (that char as a one-char string).
        ArrayList<HashMap<String, String>> list_Keyword = new ArrayList<HashMap<String, String>>();
        int len = name.length();
        for (int i = 0; i < len; i++) {
            Character character = name.charAt(i);
            String myName = name.substring(i, i + 1);
            HashMap<String, String> hm = new HashMap<String, String>();
            String matchedNumber = ChineseToNumberUtil
                    .getNumberByChinese(character);
            if (matchedNumber != null) {// 字库中找到字
                hm.put("keywords", matchedNumber);
                hm.put("matchChar", myName);
                list_Keyword.add(hm);
            } else {
                if (map_ChineseToNumberFatched.get(character) != null) {
                    hm.put("keywords", map_ChineseToNumberFatched.get(character));
                    hm.put("matchChar", myName);
                    list_Keyword.add(hm);
                } else {// 字库中未找到
                    StringBuffer keyword = new StringBuffer("");
                    // Digits stand for themselves and letters take their keypad digit; these
                    // results are cached below like the pinyin ones.
                    if (Character.isDigit(character)) {// 原来就是数字
                        keyword.append(String.valueOf(character));
                    } else if (character >= 'A' && character <= 'Z') // 原来就是大写字母
                        keyword.append(map_LetterToNumber
                                .get(String.valueOf(character)));
                    else if (character >= 'a' && character <= 'z') {// 小写字母
                        keyword.append(map_LetterToNumber.get(String.valueOf(
                                character).toUpperCase()));
                    } else {// 通过拼音生成
                        // Only pinyin characters that are keys of map_LetterToNumber add digits;
                        // any other character is skipped by the null check below.
                        String pinyin = new ContactBean().chinese2pinyin(String.valueOf(character));
                        // The first character with code 220 is replaced by V, which the letter
                        // table maps to 8.
                        int index = pinyin.indexOf(220);
                        if (index != -1) {
                            String stringBefore = pinyin.substring(0, index);
                            String stringAfter = pinyin.substring(index + 1, pinyin.length());
                            pinyin = stringBefore + "V" + stringAfter;
                        }
                        keyword = new StringBuffer("");
                        int length = pinyin.length();
                        for (int j = 0; j < length; j++) {
                            String temp = map_LetterToNumber.get(String.valueOf(pinyin.charAt(j)));
                            if (temp != null) {//有些联系人带数字+字母
                                keyword.append(temp);
                            }
                        }

                    }
                    map_ChineseToNumberFatched.put(character,
                            keyword.toString());
                    hm.put("keywords", keyword.toString());
                    hm.put("matchChar", myName);
                    list_Keyword.add(hm);
                }
            }

        }
        return list_Keyword;
    }

    /**
     * 判断input是否匹配某个联系人
     *
     * @param input
     *            查询的号码
     * @param list_Keyword
     *            联系人
     * @return
     */
    private static HashMap<String, Object> isMatched(String input,
                                                     List<HashMap<String, String>> list_Keyword) {
        int index_OfInput = 0;
        int length_OfInput = input.length();
        boolean isMatched = false;
        int index_OfLastMatched = -1;
        HashMap<String, Object> hm = new HashMap<>();

        StringBuffer fnum = new StringBuffer("");
        StringBuffer fname = new StringBuffer("");
        // The first pass joins the first digit of each keyword. For keywords 94264 and 726 under
        // characters X and Y it builds 97, so input 97 returns isMatched true with strName XY.
        for (HashMap<String, String> map : list_Keyword) {
            String keyword = map.get("keywords");
            String mat = map.get("matchChar");
            if (mat != null) {
                // A space adds to the name only, so the initials skip over it.
                if (mat.equals(" ")) {
                    fname.append(map.get("matchChar"));
                } else if (keyword != null && !keyword.equals("")) {
                    fnum.append(keyword.charAt(0));
                    fname.append(map.get("matchChar"));
                } else {
                    // An empty keyword puts a space in both strings, so an initials match then
                    // needs a space at that place in the input.
                    fnum.append(" ");
                    fname.append(" ");
                }
            }
        }
        if (!fnum.toString().equals("") && fnum.toString().equals(input)) {
            hm.put("isMatched", true);
            hm.put("strName", fname.toString());
            return hm;
        }

        StringBuffer tempName = new StringBuffer("");

        int size = list_Keyword.size();
        // The second pass walks the keywords while index_OfInput moves along the input. For
        // X=94264, Y=726 and input 9472, X consumes 94 and stops at 2, then Y consumes 72, so the
        // result is true with strName XY.
        for (int i = 0; i < size; i++) {
            String keyword = list_Keyword.get(i) == null ? "" : list_Keyword
                    .get(i).get("keywords");

            boolean isInKeyword = true;

            String mt = list_Keyword.get(i).get("matchChar");
            if (!mt.equals(" ")) {
                boolean isSuit = false;
                int length = keyword.length();
                for (int j = 0; j < length && index_OfInput < length_OfInput; j++) {
                    // When a keyword comes right after a matched one and its first digit fails,
                    // the search steps back one input digit if that earlier digit fits, dropping
                    // the last name character; otherwise it restarts from input index 0. The loop
                    // body runs at most once. For X=43, Y=36 and input 436, Y re-reads the 3,
                    // giving strName Y.
                    if (index_OfLastMatched == i - 1 && j == 0) {
                        String charAtInput = input.substring(index_OfInput,
                                index_OfInput + 1);
                        String charAtKeyword = keyword.substring(j, j + 1);
                        while (index_OfInput != 0
                                && !charAtKeyword.equals(charAtInput)) {

                            charAtInput = input.substring(index_OfInput - 1,
                                    index_OfInput);
                            if (charAtInput.equals(charAtKeyword))
                                index_OfInput -= 1;

                            if (tempName.length() == 1) {
                                tempName = new StringBuffer("");
                            } else if (tempName.length() > 1) {
                                tempName = new StringBuffer(tempName.substring(
                                        0, tempName.length() - 1));
                            }

                            charAtInput = input.substring(index_OfInput,
                                    index_OfInput + 1);
                            if (!charAtInput.equals(charAtKeyword)) {
                                index_OfLastMatched = -1;
                                index_OfInput = 0;
                            }
                        }
                    }

                    String charAtInput = input.substring(index_OfInput,
                            index_OfInput + 1);
                    String charAtKeyword = keyword.substring(j, j + 1);

                    // On a mismatch the input position stays where this keyword left it, and the
                    // next keyword continues from there.
                    if (!charAtInput.equals(charAtKeyword)) {

                        break;
                    }

                    // isInKeyword never becomes false, so every matched digit advances the input
                    // and marks keyword i as the last matched.
                    if (isInKeyword || index_OfLastMatched == i - 1) {
                        index_OfLastMatched = i;
                        index_OfInput++;
                    }

                    String sName = list_Keyword.get(i).get("matchChar");
                    // j is 0 only on the first digit, so each character enters the name once,
                    // however many of its digits match.
                    if (j == 0) { // 每个字仅存一次
                        tempName.append(sName);

                        isSuit = true;
                    }
                }

                // A keyword whose first digit failed, or that is empty, clears the collected name.
                if (!isSuit) {
                    tempName = new StringBuffer("");
                }
            } else {
                // A space counts as matched, so the next keyword is treated as following a match,
                // and the space joins the name.
                index_OfLastMatched = i;
                tempName.append(mt);
            }
            // Success needs the whole input consumed; so for a non-empty name, an empty input
            // reports true after the first entry, with strName empty or a single space.
            if (index_OfInput == length_OfInput) {
                isMatched = true;
                break;
            }



        }
        hm.put("isMatched", isMatched);
        hm.put("strName", tempName.toString());
        return hm;
    }
}
