/*
 * Turns text into half-width, trimmed, upper-case form; input must not be null.
 */
package com.velvora.impl.szpab.interfaces.instance;

public class CheckInputInfo 
{
	/**
	 * 全角转半角
	 * @param input String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
	      char[] c = input.toCharArray();
	      for (int i = 0; i< c.length; i++) 
	      {
	        if (c[i] == 12288) 
	        {
	          c[i] = (char) 32;
	          continue;
	        }
	        // U+FF01 to U+FF5E map to ASCII by subtracting 65248, so full-width 'Ａ' (65313)
	        // becomes 'A' (65); U+3000 above becomes a space.
	        if (c[i]> 65280&& c[i]< 65375)
	           c[i] = (char) (c[i] - 65248);
	      }
	      String returnString = new String(c);
	      
	      //去掉前后空格
	    if(returnString != null)
	    {
	        returnString = returnString.trim();
	    }
	    
	    //转为大写
		if(returnString != null)
		{
			returnString=returnString.toUpperCase();
		}
	    
	      return returnString;
	}
}
