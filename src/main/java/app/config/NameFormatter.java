/*
 * Turns Chinese text into pinyin one character at a time through pinyin4j, either with tone marks
 * or without. Both public methods share one converter. It sets the tone type, writes ü as a single
 * Unicode letter, and joins the per-character results with single spaces.
 */
package app.config;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 姓名拼音（pinyin4j）
 */
public final class NameFormatter {

    // 带声调拼音，音节以空格分隔，如 张三 -> zhāng sān
    public String format(String name) {
        // pinyin4j 以短音符标第三声（ă），换成拼音用的抑扬符（ǎ）
        String s = convert(name, HanyuPinyinToneType.WITH_TONE_MARK);
        return s.replace('ă', 'ǎ').replace('ĕ', 'ě').replace('ĭ', 'ǐ').replace('ŏ', 'ǒ').replace('ŭ', 'ǔ');
    }

    // 不带声调拼音，如 张三 -> zhang san
    public String toPinyin(String text) {
        return convert(text, HanyuPinyinToneType.WITHOUT_TONE);
    }

    // 多音字取第一个读音；非汉字原样保留
    private String convert(String text, HanyuPinyinToneType toneType) {
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setToneType(toneType);
        // WITH_U_UNICODE makes the vowel ü come out as one letter rather than as u: or v.
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                // A character with no Chinese reading gives null or an empty array. The format
                // exception also leaves readings null. In either case the character itself is
                // appended instead.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            // A space goes before every item but the first, non-Chinese characters included, so 李明
            // gives li ming and ab gives a b.
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
