/*
 * Cuts a number string to its first x characters, padding cut integer digits with zeros so the
 * magnitude holds.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;

/**
* @Description:数据切割问题
*/ 
public class DataChange {

	public static String toChange(String s,int x){

		String sReturn = "";
    	String[] acc = s.split("\\.");
    	//数据切割
    	System.out.println("长度："+acc.length);
    	if(acc.length==1) {
    		if(acc[0].length()<=x) {
    			sReturn =acc[0];
    		}
    		else{
    			// For example, toChange("123456",4) gives "1234"+"00" = "123400".
    			sReturn=sFaxString(acc[0].substring(0,x),"0",acc[0].length()-x);
    		}
    	}else if(acc.length==2) {
    		if(x<=acc[0].length()) {
    			sReturn = sFaxString(acc[0].substring(0, x),"0",acc[0].length()-x);
    		}else if (x==(acc[0].length()+1)) {
				sReturn = acc[0];
			}else if (x<=(acc[0].length()+acc[1].length())&&x > (acc[0].length()+1)) {
				
				// With "123456.789" and x=8, this keeps one decimal, giving "123456.7".
				sReturn = acc[0]+"."+acc[1].substring(0,(x-acc[0].length()-1));
			}else {
				  // x past the end returns the whole string.
				  sReturn = DataConvert.toString(s);
			}
    	}  	
    	return sReturn;
    	
    }
    public static String sFaxString(String value,String pad,int times){
	   
        for(int i=0;i<times;i++){
               value=value+pad;
        }

        return value;

	}

    public static void main(String[] args) {
		String str = "123456.789";
		String  arr = str.substring(str.lastIndexOf("."));
		// x is 6 here, giving "123456".
		System.out.println(toChange(str,str.length()-arr.length()));
	}
}
