/*
 * Splits text into lines of about maxCharsPerLine characters, breaking at whitespace where it can.
 */
package com.garvovan.weather.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

  public static String[] breakLines(String string, int maxCharsPerLine) {
    List<String> lines = new ArrayList<String>();
    // The first branch takes up to the limit plus a following whitespace or the end; failing that,
    // the second takes a hard chunk. With limit 5, "hello world" gives "hello ", "world" and a
    // final empty match.
    Pattern pattern = Pattern.compile(
        "(.{1," + Integer.toString(maxCharsPerLine) + "}(?:\\s|$))|(.{0," +
            Integer.toString(maxCharsPerLine) + "})",
        Pattern.DOTALL);

    Matcher matcher = pattern.matcher(string);
    while (matcher.find()) {
      lines.add(matcher.group());
    }
    return lines.toArray(new String[lines.size()]);
  }
}
