package com.velvora.account.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.xml.bind.DatatypeConverter;

/**
 * 数字运算以及转换辅助类
 * 
 */
public class Decision{
   private static Decision instance = null;
   
   private Decision(){
		
   }
   
   /**
    * The class has no other fields, so the instance carries no state; all helpers are static.
    */
   static public Decision getInstance(){
      if(null==instance) instance = new Decision(); 
      return instance;
   }  
   
   /**
    * 判断对象是否不为空
    * @param obj	判断的对象
    * @return
    */
   public static boolean isNotEmpty(Object obj){
	   // A non-String whose toString is empty is neither empty nor not-empty by these two checks.
	   if(obj!=null && obj.toString().length()!=0)
		   return true;
	   else
		   return false;
   }
   
   /**
    * 判断对象是否为空
    * @param obj	判断对象
    * @return
    */
   public static boolean isEmpty(Object obj){
	   if(obj==null||"".equals(obj))
		   return true;
	   else
		   return false;
   }
   
  
   
   /**
    * 两个数字相减的结果（高精度）
    * @param v1	要减的数值
    * @param v2	减去的数值
    * @return
    */
   public static double sub(double v1, double v2){
		// Going through Double.toString makes 0.3 − 0.1 give 0.2, not 0.19999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));   
		BigDecimal b2 = new BigDecimal(Double.toString(v2));   
		return b1.subtract(b2).doubleValue();  
   }
   
   /**
    * 两个数字相除的结果（高精度）
    * @param v1	被除数
    * @param v2	除数
    * @param scale	舍入的精度数值
    * @return
    */
   public static double div(double v1, double v2, int scale){     
		BigDecimal b1 = new BigDecimal(Double.toString(v1));     
		BigDecimal b2 = new BigDecimal(Double.toString(v2));     
		// Rounds half-up to scale places; a zero divisor throws ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();  	     
   }
   
   /**
    * 两个数字相加的结果（高精度）
    * @param v1	相加的数值
    * @param v2	相加的数值
    * @return
    */
   public static double sum(double v1, double v2){
	   BigDecimal b1 = new BigDecimal(Double.toString(v1));   
	   BigDecimal b2 = new BigDecimal(Double.toString(v2));   
	   return b1.add(b2).doubleValue();  
   }
   
   /**
    * 三个数字相加的结果（高精度）
    * @param v1	相加的数值
    * @param v2	相加的数值
    * @param v3	相加的数值
    * @return
    */
   public static double sumThree(double v1, double v2,double v3){
	   double compute_v1 = sum(v1,v2);
	   double compute_v2 = sum(compute_v1,v3);
	   return compute_v2; 
   }
   
   /**
    * 把double值转换成保留两位小数的字符串
    * @param d	传入的double值
    * @return
    */
   public static String doubleToString(double d){     
	        // DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
	        DecimalFormat df = new DecimalFormat("0.00"); 
		return df.format(d);  
   }
   
   /**
    * 把Object类型的值转换成Double类型
    * @param obj	传入的Object类型的值
    * @return
    */
   public static Double ObjectToDouble(Object obj){
	   // Null and "" give 0.0; other non-numeric text throws NumberFormatException.
	   if(obj == null || "".equals(obj))
		   return 0.0;
	   else
		   return (Double.valueOf(obj.toString()));
   }
   /**
    * Serializes the String object and Base64-encodes it, so the output includes the serialization
    * header, not just the text bytes. On failure it returns "".
    */
   public static String chineseToString(String message) {
		byte[] aa = null;
		String str="";
		try {
			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(message);
			str = DatatypeConverter.printBase64Binary(baos.toByteArray());
			baos.close();
			oos.close();
		} catch (Exception e) {
			System.out.println("translation"+e.getMessage());
			e.printStackTrace();
		}
		
		return str;
	}
}
