/*
 * Turns text into a lowercase slug. Whitespace becomes hyphens, NFD normalization splits accented
 * letters into base letters plus combining marks, and everything except word characters and
 * hyphens is then removed; "Café Noir" becomes "cafe-noir".
 */
package com.garvovan.weather.d;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public class SlugUtils {
    private static final Pattern NON_WORD_PATTERN = Pattern.compile("[^\\w-]");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s]");

    public static String slugify(String input) {
        String nowhitespace = WHITESPACE_PATTERN.matcher(input).replaceAll("-");
        String normalized = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
        String slug = NON_WORD_PATTERN.matcher(normalized).replaceAll("");
        return slug.toLowerCase(Locale.ENGLISH);
    }
}
