package com.pingan.rcpm.util;

public class JavaScriptUtils {

  /**
   * Escapes quotes, backslashes, slashes and control characters for use inside
   * a JavaScript string literal; "\r\n" and "\r" both become "\\n".
   */
  public static String javaScriptEscape(String input) {
    if (input == null) {
      return input;
    }
    StringBuffer filtered = new StringBuffer(input.length());
    char c;
    char pre = '\u0000';

    for (int i = 0; i < input.length(); i++) {
      c = input.charAt(i);
      if (c == '"')
        filtered.append("\\\"");
      else if (c == '\'')
        filtered.append("\\'");
      else if (c == '\\')
        filtered.append("\\\\");
      else if (c == '/')
        filtered.append("\\/");
      else if (c == '\t')
        filtered.append("\\t");
      else if (c == '\n') {
        if (pre != '\r') filtered.append("\\n");
      } else if (c == '\r')
        filtered.append("\\n");
      else if (c == '\f')
        filtered.append("\\f");
      else
        filtered.append(c);
      pre = c;
    }

    return filtered.toString();
  }

}
