package com.galrirel.haoapp.citylist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Turns Chinese text into its pinyin, through pinyin4j. */
public class CharacterParser {

	/**
	 * One shared format, set once in the constructor and never changed afterwards.
	 */
	private static final CharacterParser INSTANCE = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// Lower case, and tone marks dropped rather than written as numbers.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * The pinyin of the text, without tones, in lower case: a word of pinyin4j's word list takes its
	 * reading there (重庆 chongqing), another Chinese character its first reading; anything else
	 * stays as it is.
	 */
	public String getSelling(String chs) {
		try {
			// The "" separator joins syllables with no space between them (北京 gives beijing); true
			// keeps non-Chinese characters as they are.
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return chs; // The format above is a valid combination.
		}
	}
}
