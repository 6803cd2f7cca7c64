package com.velvora.app.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>
 * 字符串安全处理工具类<br>
 * </p>
 */
public class SafeUtil {

	/**
	 * <p>
	 * 替换回车字符串
	 * <br>
	 * 
	 * @param value	待替换的字符串
	 * @return <p>
	 * 替换后的字符串
	 */
	public static String replaceLine(String value){
		// Null becomes "" here, while filterDangerousWords returns null for null.
		if(value == null)
			return "";
		// "\r\n" must go first; otherwise the "\n" pass would leave "\r<br>".
		value = value.replace("\r\n", "<br>");
		value = value.replace("\n", "<br>");
		// String.replace is literal, so only the exact text "~[arn]" is matched.
		value = value.replace("~[arn]","<br>");
		return value;
	}
 
	/**
	 * <p>
	 * 将字符串进行JavaScript反转义后返回
	 * <br>
	 * 
	 * @param value	待处理的字符串
	 * @return <p>
	 * 反转义后的字符串
	 */
	public static String filterDangerousWords(String value){
		if(value == null)
			return null;
		String sResult=StringEscapeUtils.escapeJavaScript(value);
		// & is replaced before < and >, so the &lt; and &gt; added later are not escaped again.
		sResult=sResult.replace("&", "&amp;");
		sResult = sResult.replace(">","&gt;");
		sResult = sResult.replace("<","&lt;");
		// | is removed rather than encoded.
		sResult = sResult.replace("|","");
		sResult=sResult.replace("'", "&acute;");
		sResult=StringEscapeUtils.unescapeJavaScript(sResult);
        return sResult;
    }
	
	/**
	 * <p>
	 * 调用filterDangerousWords处理字符串
	 * <br>
	 * 
	 * @param param	待处理的字符串
	 * @return <p>
	 * 处理后的字符串
	 */
	public static String toSafeParameter(final String param) {
		if(param == null)
			return null;
		return filterDangerousWords(param);
	}	

	/**
	 * <p>
	 * 双精度浮点型直接返回数字
	 * <br>
	 * 
	 * @param param	待转换的数字
	 * @return <p>
	 * 原数字
	 */
	public static double toSafeParameter(final double param) {
		return param;
	}	
}
