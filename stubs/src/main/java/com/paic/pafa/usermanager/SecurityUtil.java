/* Stand-in for the single sign-on client's SecurityUtil (com.paic.pafa.usermanager): the sign-on server is not
 * rebuilt; getUser answers the user the servlet container signed on for this request (null when nobody is). */
package com.paic.pafa.usermanager;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {
	public static String getUser(HttpServletRequest request) {
		return request.getRemoteUser();
	}
}
