package com.jalrevex.math.util;

import java.util.regex.Pattern;

/**
 * Helpers for the question HTML shown in web views, and the subject labels analytics events carry.
 */
public class AppUtils {

    /**
     * Takes the attribute with the whitespace before it, and its value in double quotes, single
     * quotes or unquoted up to whitespace or ">", so `<div contenteditable="true">` becomes
     * `<div>`.
     */
    private static final Pattern EDITABLE = Pattern.compile(
            "\\s+contenteditable\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);

    /**
     * The label of a subject id; 99 is the composition search.
     */
    public static String getSubjectName(int subjectId) {
        // Any other id gives its number in the label, e.g. 3 gives "subject_3".
        return subjectId == 99 ? "composition" : "subject_" + subjectId;
    }

    /**
     * As getSubjectName, for an id that may be missing or not a number.
     */
    public static String getSubjectNameFromString(String subjectId) {
        try {
            // A null id also throws NumberFormatException, so null and text that is not a number
            // both end in "subject_unknown".
            return getSubjectName(Integer.parseInt(subjectId));
        } catch (NumberFormatException e) {
            return "subject_unknown";
        }
    }

    /**
     * The HTML without its contenteditable attributes; "" for null.
     */
    public static String removeEditable(String html) {
        return html == null ? "" : EDITABLE.matcher(html).replaceAll("");
    }

    /**
     * The text escaped to sit inside a double-quoted JavaScript string; "" for null.
     */
    public static String escapeQuotes(String text) {
        // Backslashes are doubled first; done after the quotes, the backslashes added for the
        // quotes would be doubled again.
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
