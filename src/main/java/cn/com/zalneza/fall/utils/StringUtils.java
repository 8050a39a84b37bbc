package cn.com.zalneza.fall.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null, "" and text of only whitespace are blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Splits on the literal delimiter (not a pattern) and drops empty pieces, so "a||b" split on
     * "|" gives {"a", "b"}. Null input gives null.
     */
    public static String[] split(String str, String delim) {
        if (str == null) {
            return null;
        }
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int index;
        while (!isEmpty(delim) && (index = str.indexOf(delim, start)) != -1) {
            addPiece(pieces, str.substring(start, index));
            start = index + delim.length();
        }
        addPiece(pieces, str.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * Like split, with each piece trimmed; pieces left empty by the trim are dropped too.
     */
    public static String[] splitAndTrim(String str, String delim) {
        String[] pieces = split(str, delim);
        if (pieces == null) {
            return null;
        }
        List<String> trimmed = new ArrayList<String>();
        for (String piece : pieces) {
            addPiece(trimmed, piece.trim());
        }
        return trimmed.toArray(new String[trimmed.size()]);
    }

    /**
     * Whether the whole string matches the regular expression; null never matches.
     */
    public static boolean strReg(String str, String regex) {
        return str != null && Pattern.matches(regex, str);
    }

    /**
     * The trimmed string, or null when it is null or empty after trimming.
     */
    public static String trimOrNull(String str) {
        return isBlank(str) ? null : str.trim();
    }

    private static void addPiece(List<String> pieces, String piece) {
        if (!piece.isEmpty()) {
            pieces.add(piece);
        }
    }
}
