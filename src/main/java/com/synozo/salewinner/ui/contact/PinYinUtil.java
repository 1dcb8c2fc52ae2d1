package com.synozo.salewinner.ui.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name, for searching contacts by pinyin or by initials ("张三" gives "zhangsan" and
 * "zs"). Characters that are not Chinese are kept as they are.
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	private PinYinUtil() {
	}

	public static String getFirstSpell(String text) {
		return spell(text, true);
	}

	public static String getFullSpell(String text) {
		return spell(text, false);
	}

	private static String spell(String text, boolean firstLetterOnly) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins == null || pinyins.length == 0) {
				builder.append(c);
			} else {
				builder.append(firstLetterOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			}
		}
		return builder.toString();
	}
}
