/*
 * Builds sort keys. Each char in the basic CJK range becomes its lowercase, toneless pinyin with ü
 * written as v, so "中" gives "zhong"; every other char is lowercased. An empty input gives "", and
 * a null input throws.
 */
package com.belriria.gpsmanager.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（通讯录排序用）：汉字取小写无声调拼音，其他字符转小写，排序时大小写一致。
 */
public class PinyinUtils {

	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder output = new StringBuilder();
		for (char c : inputString.toCharArray()) {
			String[] py = null;
			// Only U+4E00 to U+9FA5 are looked up; all other chars skip the library.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// A char with several readings takes the first. If the lookup fails or returns
			// nothing, the char itself is kept, lowercased.
			output.append(py != null && py.length > 0 ? py[0] : Character.toString(Character.toLowerCase(c)));
		}
		return output.toString();
	}
}
