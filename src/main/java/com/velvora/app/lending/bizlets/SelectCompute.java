/*
 * Compares two @-delimited code lists and, through sort, returns the result ordered by length and
 * then by numeric value.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * @Description  比对两个以@分隔的编号串：sign为add时在Str2后追加Str1中Str2没有的编号，否则只取Str1中Str2没有的编号，结果排序后返回
 */
public class SelectCompute extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		
		String sign = DataConvert.toString((String)this.getAttribute("sign"));
		if(!"add".equals(sign)) sign="sub";
		String Str1 = DataConvert.toString((String)this.getAttribute("Str1"));
		String Str2 = DataConvert.toString((String)this.getAttribute("Str2"));
		String[] list1 = Str1.split("@");
		String[] list2 = Str2.split("@");
		
		String Str = "@";
		// For add, a non-empty Str2 is the base, so it must end with @ for the appended codes to
		// stay separated.
		if("add".equals(sign)&&!"".equals(Str2)) Str = Str2;
		
		boolean isExist = false;
		
		// Each list starts with @, so index 0 of a split is empty and both loops start at 1.
		// Example: Str1 @1@2@3@ with Str2 @2@ gives @1@3@ for sub and, after sorting, @1@2@3@ for
		// add.
		for(int i=1;i<list1.length;i++){
			isExist = false;
			for(int j=1;j<list2.length;j++){
				if(list1[i].equals(list2[j])){
					isExist = true;
					break;
				}
			}
			if(!isExist) Str += list1[i]+"@";
		}
		
		Str = sort(Str);
		
		if("@".equals(Str)) 
			Str = " ";
		
		return Str;
	}
	
	/**
	 * 
	 * @Description 排序函数：按编号长度、再按数值升序排列
	 */
	public static String sort(String str){
		// Bubble sort that stops after a pass with no swaps. Same-length codes go through
		// Integer.valueOf, so non-numeric or out-of-int-range codes throw. Example: @10@9@ becomes
		// @9@10@.
		if("".equals(str) || "@".equals(str)) return str;
		String temp = "";
		String strs[] = str.substring(1).split("@");
		boolean isSort = true;
		for(int i=0;i<strs.length;i++){
			isSort = true;
			for(int j=0;j<strs.length-(1+i);j++){
				if((strs[j].length()>strs[j+1].length())||(strs[j].length()==strs[j+1].length()&&Integer.valueOf(strs[j])>Integer.valueOf(strs[j+1]))){
					isSort = false;
					temp = strs[j];
					strs[j] = strs[j+1];
					strs[j+1] = temp;
				}
			}
			if(isSort){
				break;
			}
		}
	
		String sort = "@";
		for(int i=0;i<strs.length;i++){
			sort+=strs[i]+"@";
		}
		return sort;
	}
}
