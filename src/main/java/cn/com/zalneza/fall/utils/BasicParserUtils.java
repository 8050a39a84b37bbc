package cn.com.zalneza.fall.utils;

import java.awt.Font;
import java.util.ArrayList;

/**
 * backinfo:验证码解析工具
 */
public abstract class BasicParserUtils {
	/**
	 * 解析Boolean字符串参数,忽略大小写,如果参数解析失败,返回默认值defaultValue,参数解析成功,返回解析后的参数
	 * 
	 * @param value
	 *            boolean字符串参数
	 * @param defaultValue
	 *            boolean参数默认值
	 * @return boolean参数值. 如果value为空白, 返回defaultValue; 如果value忽略大小写等于"true",
	 *         返回true,否则返回false
	 */
	public static Boolean parseBoolean(String value, final Boolean defaultValue) {
		// Boolean.parseBoolean does not throw; any non-blank text other than "true" in any case
		// gives false, so the default is used only for blank input.
		if (StringUtils.isBlank(value))
			return defaultValue;

		try {
			return Boolean.parseBoolean(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * 解析int字符串参数,如果参数解析失败,返回默认值defaultValue,参数解析成功,返回解析后的参数
	 * 
	 * @param value
	 *            int字符串参数
	 * @param defaultValue
	 *            int参数默认值
	 * @return int参数值. <br \>
	 *         如果value为null, 返回defaultValue; <br \>
	 *         其他情况, 返回Integer.parseInt(value)
	 */
	public static Integer parseInt(String value, final Integer defaultValue) {
		// Text that is not a whole number or lies outside the int range, such as "2147483648",
		// falls back to the default.
		if (StringUtils.isBlank(value))
			return defaultValue;

		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * 解析long类型字符串参数
	 * 
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static Long parseLong(String value, final Long defaultValue) {
		if (StringUtils.isBlank(value))
			return defaultValue;

		try {
			return Long.parseLong(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * 解析alpha字符串参数,如果参数解析失败,返回默认值defaultVal,参数解析成功,返回解析后的参数,<br>
	 * 如果参数小于0f,或大于1f, 抛出IllegalArgumentException异常
	 * 
	 * @param str
	 *            alpha字符串参数
	 * @param defaultVal
	 *            alpha参数默认值
	 * @return alpha参数值.<br>
	 *         如果str为null, 返回defaultVal; <br>
	 *         如果str值小于0f或大于1f,抛出IllegalArgumentException异常; <br>
	 *         其他情况,返回Float.parseFloat(str)
	 */
	public static float parseAlpha(String str, float defaultVal) {
		// A parse failure returns the default, but a number outside 0 to 1 throws, so "abc" gives
		// defaultVal while "1.5" raises an exception.
		if (StringUtils.isBlank(str))
			return defaultVal;

		float f;
		try {
			f = Float.parseFloat(str);
		} catch (Exception ex) {
			return defaultVal;
		}

		if (f < 0f)
			throw new IllegalArgumentException("alpha min value is 0.0f");
		if (f > 1f)
			throw new IllegalArgumentException("alpha max value is 1.0f");

		return f;
	}

	/**
	 * 解析float字符串参数,如果参数解析失败,返回默认值defaultVal,参数解析成功,返回解析后的参数<br>
	 * 
	 * @param str
	 *            float字符串参数
	 * @param defaultVal
	 *            float参数默认值
	 * @return float参数值.<br>
	 *         如果str为null, 返回defaultVal; <br>
	 *         其他情况,返回Float.parseFloat(str)
	 */
	public static float parseFloat(String str, float defaultVal) {
		if (StringUtils.isBlank(str))
			return defaultVal;

		float f;
		try {
			f = Float.parseFloat(str);
		} catch (Exception ex) {
			return defaultVal;
		}

		return f;
	}

	/**
	 * 解析int颜色范围字符串参数,并将它转换成int[], 如果colorRangeStr为null, 返回null; 如果colorRangeStr不是正确的格式
	 * <xxxx>|<xxxx>, 抛出IllegalArgumentException异常; 如果小于min值或大于max值,抛出IllegalArgumentException异常
	 * 
	 * @param colorRangeStr
	 *            int颜色范围字符串 (例:120|150)
	 * @param delim
	 *            如:"|"
	 * @return int[]. 例:int[]{120, 150}
	 */
	public static int[] parseColorRangeString(String colorRangeStr, String delim) {
		// Example: "120|150" with delim "|" gives {120, 150}. Blank input returns null instead of
		// throwing.
		if (StringUtils.isBlank(colorRangeStr))
			return null;

		if (colorRangeStr.startsWith(delim) || colorRangeStr.endsWith(delim)) {
			throw new IllegalArgumentException("color range[" + colorRangeStr
					+ "] format error.");
		}
		// # 200|255
		// # 0|200
		String[] range = StringUtils.splitAndTrim(colorRangeStr, delim);
		int length = range == null ? 0 : range.length;
		if (length != 2) {
			throw new IllegalArgumentException("color range[" + colorRangeStr
					+ "] format error.");
		}

		// The default -1 makes an unparseable min fail the check below, so min must parse to a
		// value from 0 up.
		int min = parseInt(range[0], -1);
		if (min <= -1) {
			throw new IllegalArgumentException("color range[" + colorRangeStr
					+ "] format error, min value is 0");
		}
		// Likewise 256 makes an unparseable max fail; valid bounds are 0 to 255 inclusive, and min
		// may equal max, as in "200|200".
		int max = parseInt(range[1], 256);
		if (max >= 256) {
			throw new IllegalArgumentException("color range[" + colorRangeStr
					+ "] format error, max value is 255");
		}

		if (min > max) {
			throw new IllegalArgumentException("color range[" + colorRangeStr
					+ "] format error, min value greater than max value");
		}

		return new int[] { min, max };
	}

	/**
	 * 解析Font随机数组,随机字符串格式[fontName|fontstyle|fontsize,fontName|fontstyle|fontsize,
	 * ...]
	 * 
	 * @param fontsStr
	 *            Font随机字符串
	 * @param style
	 * @param size
	 * @return Font[]
	 */
	public static Font[] parseRandomFontArray(String fontsStr, int style,
			int size) {
		// Each comma-separated entry must split into exactly three parts, name|style|size. A style
		// or size that is not an integer falls back to the style or size argument, so
		// "Arial|Font.PLAIN|37" gets its style from the argument and its size 37 from the text.
		if (StringUtils.isBlank(fontsStr))
			return null;

		final String delim = ",";
		if (fontsStr.startsWith(delim) || fontsStr.endsWith(delim)) {
			throw new IllegalArgumentException(
					"parameter fontsStr[" + fontsStr + "] format error.");
		}

		ArrayList<Font> fontList = new ArrayList<Font>();
		String[] fontStrArr = StringUtils.split(fontsStr, delim);
		int length = fontStrArr == null ? 0 : fontStrArr.length;

		// An empty split result returns null, the same as blank input.
		if (length == 0)
			return null;

		// 最基本的展开, 如:
		// 例1: fonsStr == "Times New Roman,宋体,黑体,幼圆,微软雅黑"
		// 展开后: ["Times New Roman","宋体","黑体","幼圆","微软雅黑"]

		// 例1: fonsStr ==
		// "Times New
		// Roman|Font.PLAIN|37,Arial|Font.PLAIN|37,Courier|Font.PLAIN|37,wingdings|Font.PLAIN|37"
		// 展开后: ["Times New Roman|Font.PLAIN|37","Arial|Font.PLAIN|37"", "Courier|Font.PLAIN|37","wingdings|Font.PLAIN|37"]

		final String delim2 = "|";
		String[] fontArr = null;
		int fontArrLength = 0;
		String name = null;
		int tmpStyle = 0, tmpSize = 0;

		for (int i = 0; i < length; i++) {
			if (StringUtils.isBlank(fontStrArr[i]))
				throw new IllegalArgumentException(
						"font[" + fontsStr + "] format error.");

			// 解析...| begin............
			fontArr = StringUtils.split(fontStrArr[i], delim2);
			fontArrLength = fontArr == null ? 0 : fontArr.length;

			if (fontArrLength != 3) {
				throw new IllegalArgumentException(
						"font[" + fontsStr + "] format error.");
			}

			name = fontArr[0];
			tmpStyle = BasicParserUtils.parseInt(fontArr[1], style);
			tmpSize = BasicParserUtils.parseInt(fontArr[2], size);

			if (StringUtils.isBlank(name))
				throw new IllegalArgumentException(
						"font[" + fontsStr + "] format error.");
			fontList.add(new Font(name, tmpStyle, tmpSize));
			// 解析...|
			// end..................................................................................
		}

		// Fonts keep the order of the input entries.
		return fontList.toArray(new Font[fontList.size()]);
	}

	/**
	 * 将Integer转换成int类型. 如果value == null, 返回defVal; 如果value != null,
	 * 返回value.intValue().
	 * 
	 * @param value
	 *            Integer数字
	 * @param defVal
	 *            默认值
	 * @return .如果value == null, 返回defVal; 如果value.intValue()。
	 */
	public static int integerToInt(final Integer value, final int defVal) {
		// A null value gives defVal.
		try {
			if (value == null)
				return defVal;

			return value.intValue();
		} catch (Exception ex) {
			return defVal;
		}
	}
}
