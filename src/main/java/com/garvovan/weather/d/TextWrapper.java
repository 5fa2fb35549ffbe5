package com.garvovan.weather.d;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextWrapper {
    /**
     * Breaks after whitespace where possible and hard-cuts at width otherwise; lines keep their
     * trailing whitespace. wrap("aaa bbb", 4) gives "aaa ", "bbb" and a final empty string.
     */
    public static String[] wrap(String text, int width){
        List<String> lines = new ArrayList<>();

        Pattern p = Pattern.compile("(.{1,"+Integer.toString(width)+"}(?:\\s|$))|(.{0,"+Integer.toString(width)+"})",Pattern.DOTALL);
        Matcher m = p.matcher(text);
        while (m.find()) {
            lines.add(m.group());
        }

        return lines.toArray(new String[lines.size()]);
    }
}
