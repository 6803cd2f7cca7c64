/*
 * Percent-encodes each segment of a slash-separated path and rebuilds it with a leading "/". Empty
 * segments are dropped and a trailing "/" is kept. For example, "/a b//c/" becomes "/a%20b/c/".
 */
package com.seldetia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonPathUtils {
    private static final String PATH_DELIMITER = "/";
    
    public static String encodeRemotePath(String path) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String it : path.split(PATH_DELIMITER)) {
            if (!it.isEmpty()) {
                try {
                    // `URLEncoder` produces form encoding, which writes a space as "+". The
                    // replace turns that into "%20". A literal "+" in the input was already
                    // encoded as "%2B", so it is not affected.
                    sb.append(PATH_DELIMITER).append(URLEncoder.encode(it, "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    throw new Exception("Unsupported ecnode exception:" + e.toString());
                }
            }
        }
        // This check uses the original string, so "/" alone gives "/" and "" gives "".
        if (path.endsWith(PATH_DELIMITER)) {
            sb.append(PATH_DELIMITER);
            return sb.toString();
        } else {
            return sb.toString();
        }
    }
}
