package com.velvora.impl.szpab.esb;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.dcfs.esb.client.converter.PackUtil;

import java.security.SecureRandom;

/**
 * 
 *        类 <code>CompositeDataUtil</code> 
 *功     能：ESB组装报文相关工具类
 */
public class CompositeDataUtil {
	

	/**
	* 功能：为Response对象增加数组属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param sArrayList String[][] 每行依次为序号、日期、金额
	* @param iarraylenth int 数组长度
	* @return
	*/
	public static void addFieldarray(CompositeData cd, String fieldname,String sArrayList[][],int iarraylenth) {
		// Each of the first iarraylenth rows becomes one struct with REPAY_COUNT_SERIAL_NO
		// (string, length 3), DATE (string, length 8) and AMT (double, 17 digits, 2 decimals).
		// Rows need at least three columns, and iarraylenth must not exceed the row count, or the
		// loop throws ArrayIndexOutOfBoundsException.
		Array array1 = new Array();
		for( int i = 0; i < iarraylenth; i++){
			CompositeData cd1 = new CompositeData();
			for(int j = 0; j < 3; j++){
				
				if(j ==0){
					FieldType type = FieldType.getEnum("string");
					FieldAttr fieldAttr = new FieldAttr(type,3,0);
					Field field = new Field(fieldAttr);
					field.setValue(sArrayList[i][j]);
					cd1.addField("REPAY_COUNT_SERIAL_NO",field);
				}
				if(j ==1){
					FieldType type = FieldType.getEnum("string");
					FieldAttr fieldAttr = new FieldAttr(type,8,0);
					Field field = new Field(fieldAttr);
					field.setValue(sArrayList[i][j]);
					cd1.addField("DATE",field);
				}
				if(j ==2){
					FieldType type = FieldType.getEnum("double");
					FieldAttr fieldAttr = new FieldAttr(type,17,2);
					Field field = new Field(fieldAttr);
					// The amount text is parsed here. A null, blank or non-numeric entry throws,
					// and cd is left without the array.
					field.setValue(Double.parseDouble(sArrayList[i][j]));
					cd1.addField("AMT",field);
				}
			}
			array1.addStruct(cd1);
		}	
		// The array is attached to cd only after every row has been built.
		cd.addArray(fieldname,array1);
	}
	
	/**
	* 功能：为Response对象增加string属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue String 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldstring(CompositeData cd, String fieldname, String fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_STRING);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		// The value is converted from full-width to half-width before it is stored. Null becomes
		// an empty string.
		field.setValue(ToBJString(fieldvalue));
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：为Response对象增加byte属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue byte 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldbyte(CompositeData cd, String fieldname, byte fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_BYTE);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：为Response对象增加short属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue short 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldshort(CompositeData cd, String fieldname, short fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_SHORT);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：为Response对象增加int属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue int 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldint(CompositeData cd, String fieldname, int fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_INT);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：为Response对象增加long属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue long 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldlong(CompositeData cd, String fieldname, long fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_LONG);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
		
	/**
	* 功能：为Response对象增加float属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue float 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFieldfloat(CompositeData cd, String fieldname, float fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_FLOAT);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：为Response对象增加double属性
	* @param cd CompositeData
	* @param fieldname String 属性名称
	* @param fieldvalue double 属性值
	* @param length int 属性值长度
	* @param scale int 属性值小数位
	* @return
	*/
	public static void addFielddouble(CompositeData cd, String fieldname, double fieldvalue, int length, int scale) {
		FieldType type = FieldType.getEnum(IFConstants.FIELDTYPE_DOUBLE);
		FieldAttr fieldAttr = new FieldAttr(type, length, scale);
		Field field = new Field(fieldAttr);
		field.setValue(fieldvalue);
		cd.addField(fieldname, field); 		
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return String
	*/
	public static String getFieldstring(CompositeData rspCd, String fieldname) {
		// An absent field yields the text "null", not a null reference. Present values are
		// trimmed.
		String fStr = (rspCd.getField(fieldname)==null)?"null":rspCd.getField(fieldname).strValue();
		if(fStr!=null && fStr.length() > 0 ) fStr = fStr.trim();
		return fStr;
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return byte
	*/
	public static byte getFieldbyte(CompositeData rspCd, String fieldname) {
		// Throws NullPointerException when the field is absent. Of the typed readers, only
		// getFielddouble falls back to a default.
		return rspCd.getField(fieldname).byteValue();
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return short
	*/
	public static short getFieldshort(CompositeData rspCd, String fieldname) {
		return rspCd.getField(fieldname).shortValue();
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return int
	*/
	public static int getFieldint(CompositeData rspCd, String fieldname) {
		return rspCd.getField(fieldname).intValue();
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return long
	*/
	public static long getFieldlong(CompositeData rspCd, String fieldname) {
		return rspCd.getField(fieldname).longValue();
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return float
	*/
	public static float getFieldfloat(CompositeData rspCd, String fieldname) {
		return rspCd.getField(fieldname).floatValue();
	}
	
	/**
	* 功能：读取Response属性值
	* @param rspCd CompositeData
	* @param fieldname String 属性名称
	* @return double
	*/
	public static double getFielddouble(CompositeData rspCd, String fieldname) {
		// An absent field reads as 0, so a missing amount cannot be told apart from a zero one.
		return (rspCd.getField(fieldname)==null)?0:rspCd.getField(fieldname).doubleValue();
	}
	
	/**
    * 功能：删除CompositeData数据对象中的属性
    * @param cd 数据对象类
    * @param fieldname String 属性名称
    * @return
    */
    public static void delField(CompositeData cd, String fieldname){
        cd.removeObject(fieldname);
    }
    
    /**
     * 功能：修改CompositeData数据对象中的属性值
     * @param cd 数据对象类
     * @param fieldname String 属性名称
     * @param fieldvalue String 属性值
     * @return
     */
    public static void alterField(CompositeData cd, String fieldname, String fieldvalue){
        // The field must already exist, or setValue throws NullPointerException. It is stored
        // again under the same name.
        Field field = cd.getField(fieldname);
        field.setValue(fieldvalue);
        cd.addField(fieldname, field);
    }
    
    /**
	* 功能：产生流水号
	* @return String 共计20位
	*/
	public static String getReqSerialno(){
		// The last three characters are the last three digits of the random value plus the current
		// millisecond count. substring(10, 13) needs that sum to be at least 13 digits long.
		// Example: 1700000000123 + 456789 = 1700000456912 gives "912".
		SecureRandom random = new SecureRandom();  // 随机数生成器
		
		//由8位日期+9位时间+3位随机数组成，共20位
		String serialNo = new StringBuilder(FormatDate.toLen8())
							.append(FormatDate.toTimes9()) 
							.append(String.valueOf(random.nextInt(999999) + System.currentTimeMillis()).substring(10, 13))
							.toString();
		return serialNo;
	}
	
	/**
	 * 打包
	 * @param request
	 * @return
	 */
	public static byte[] pack(CompositeData request){
		return PackUtil.pack(request);
	}
	
	/**
	 * 解包
	 * @param request
	 * @return
	 */
	public static CompositeData unpack(byte[] request){
		return PackUtil.unpack(request);
	}
	
	/***
	 * 功能：将全角字符转换成半角
	 * @param input
	 * @return
	 */
	public static String ToBJString(String input) {
		// Null and empty input both return "", never null.
		if(input==null||input.equals(""))return "";
		char[] c=input.toCharArray();   
		for   (int i=0;i   <   c.length;i++)   {   
			// The ideographic space U+3000 lies outside the range below, so it has its own branch.
			if   (c[i]   ==   '\u3000')   {//全角空格转半角空格   
				c[i]   =   ' ';   
			}   else   if   (c[i]   >   '\uFF00'   &&   c[i]   <   '\uFF5F')   {   
				// Full-width U+FF01 to U+FF5E map to ASCII 0x21 to 0x7E by subtracting 65248
				// (0xFEE0). For example, 'Ａ' (U+FF21) becomes 'A' (0x41). Every other character,
				// including U+FF00 and U+FF5F, is kept.
				c[i]   =   (char)   (((  int)c[i])   -   65248);   
			}   
		}   
		return   new   String(c);   
	}
}
