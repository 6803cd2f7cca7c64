package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.dict.als.manage.CodeManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 为各种界面元素提供辅助方法的工具类
 */
public class Support {
	public static HttpServletRequest Request;

	/**
	 * 获得指定类型的代码表
	 * @param Code       代码编号或者sql语句
	 * @param Type       类型（code 或者 sql）
	 * @return String[]  Code Text Code Text... 数组
	 * @throws Exception
	 */
    public static String[] getCodes(String Code,String Type,  Transaction Sqlca)
   throws Exception{
	   // Type is compared case-insensitively. Any other value returns an empty array, and a null
	   // Type throws.
	   String[] aCode = new String[]{} ;
	   if (Type.equalsIgnoreCase("code"))	   {
		   aCode = CodeManager.getItemArray(Code);
	   }else if (Type.equalsIgnoreCase("sql"))	   {
		   aCode = CodeManager.getItemArrayFromSql(Code);
	   }
	   return  aCode;
   }
    
   
       
	/**
	 * 根据代码编号，特定值，获得特定的描述
	 * @param Code      代码编号
         * @param Value     特定值
         * @return String 代码描述
	 * @throws Exception
	 */
   public static String getCodeTitle(String Code,String Type,String Value,String DefaultValue,Transaction Sqlca)
   throws Exception{
	   // Returns the label paired with Value. An unmatched value ending in "}" is returned
	   // unchanged; otherwise DefaultValue is returned.
	   int i=0;
	   String[] aCode = getCodes(Code,Type,Sqlca);
	   for ( i = 0; i < aCode.length-1; i+=2){
		   if (aCode[i].equals(Value)) return aCode[i+1];
	   }
	   if (Value!=null && !Value.equals("") && Value.endsWith("}"))
	   {
		   return Value;
	   }
	   return DefaultValue;
   }


  /**
	* 根据代码编号，特定值，获得特定的描述
    * @param Code      代码编号或者sql语句
	* @param Value     特定值
    * @return String 代码描述
	* @throws Exception
	*/
   public static String getCodeTitle(String Code, String Type, String Value, Transaction Sqlca) throws Exception{
	   return getCodeTitle(Code,Type,Value,"",Sqlca);
   }   
   /**
    * 对字符串进行预处理，将特殊字符($)变成转义字符
    * @str String 字符串
    * @return String sReturn 转义后的字符串
    */
   public static String filterDollarStr(String str){
		// Puts a backslash before every '$', since '$' is special in regex replacement strings.
		// "a$b$" becomes "a\$b\$". Blank input returns "", and null throws.
		String sReturn="";
		if(str.trim().equals("")) sReturn="";
		else {
			if (str.indexOf('$',0)<=-1) sReturn=str;
			else {
				while (str.length()>0){
				    if(str.indexOf('$',0)>-1){
					   sReturn+=str.subSequence(0,str.indexOf('$',0));
					   sReturn+="\\$";
					   str=str.substring(str.indexOf('$',0)+1, str.length());
				    }else{
				   	sReturn+=str;
					str="";
				    }
			   }
			  
		    }
		 }
		return sReturn;
   }   
      
   /**
    * 获得指定组数据中的最大序号加一
    * @param GroupName    String 组名称
    * @param DefaultValue String 无数据时的默认序号
    * @return String sReturn 从公共组中取得序号
    */
   public static String getSortNo(String GroupName,String DefaultValue,Transaction Sqlca)
   throws Exception{
		// Increments the stored maximum and keeps its width by left-padding zeros. "007" gives
		// "008", while "999" gives "1000", which is longer. With no rows the default is
		// incremented, so "000" gives "001".
		String sReturn="";	
		String sql="select isnull(max(sortno),'"+escapeSql(DefaultValue)+"') from groupdata where groupname = '"+escapeSql(GroupName)+"'";
		ASResultSet rs=Sqlca.getASResultSet(sql);   
		if (rs.next()){
			DefaultValue = rs.getString(1) ;                                           
			int iLen=DefaultValue.length();
			// A non-numeric sortno throws NumberFormatException.
			long lDefaultValue = Long.parseLong(DefaultValue)+1;
			DefaultValue=String.valueOf(lDefaultValue);
			for (int i = DefaultValue.length();i<iLen;i++)
				DefaultValue = "0"+DefaultValue ;
			sReturn = DefaultValue;                                           
		}else{
			sReturn = DefaultValue ;                                                    
		}		   
		rs.getStatement().close();
		return sReturn;
   }

   /**
    * 转义SQL字符串字面量中的单引号
    */
   private static String escapeSql(String value){
	   return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * 字符串替换
    * @strOriginal String 源字符串
    * @strOld      String 被替换的字符串
    * @strNew      String 替换的字符串
    * @return String sReturn 转换后的字符串
    */
   public static String replace(String strOriginal,String strOld,String strNew){
        // Scanning resumes after the inserted text, so a strNew containing strOld is not replaced
        // again. strOld must be non-empty, because an empty match never moves past the end.
        StringBuffer  strBuffer = new StringBuffer(strOriginal);
        
        for(int i = 0; (i = strOriginal.indexOf(strOld, i)) >= 0 ; ){
          strBuffer.delete(i, i + strOld.length());
          strBuffer.insert(i, strNew);
          i += strNew.length();
          strOriginal = strBuffer.toString();
           }
        return strOriginal;
   }    
      
   /**
    * 获得下拉框
    * @Name String 名称
    * @Value String 值
    * @Range String 范围
    * @RangeType String 范围类型             
    * @return String sType 基于指定数据集的select
    */
   public static String GenSelect(String Name,String Value,String Range,String RangeType,Transaction Sqlca) 
   throws Exception{
   	   // Option values and labels come from the code pairs, and Value must match a code exactly to
   	   // be selected.
   	   String [] aCode=null;
   	   String    sSel = "";
   	   String    sType = "<select name='"+Name+"'><option value='' selected>--请选择类别--</option>";	
	   aCode = getCodes(Range, RangeType,  Sqlca);
	   for (int i = 0; i < aCode.length-1; i+=2){
		   if (aCode[i].equals(Value)) sSel = "selected";
		   else sSel = "";
		   sType += "<option value='"+aCode[i]+"' "+sSel+">"+aCode[i+1] +"</option>";
	   }
	   sType+="</select>";
   	   return sType ;
   }
      
  /**
   * 获得下拉框
   * @Name String 名称
   * @Value String 值
   * @CodeNo String 代码编号
   * @return String sType 基于指定数据集的select
   */  
   public  static String  GenSelect(String Name,String Value,String CodeNo,Transaction Sqlca) throws Exception{
       return GenSelect(Name,Value,CodeNo, "Code", Sqlca);
   }
   /**
    * 在数组中获取一个值
    * @Param arr  二维数组
    * @Param str  检索的值
    */
   public static String getValue(String[][] arr,String str){
   	   // Returns column 1 of the first row whose column 0 equals str. Returns "" when arr is null
   	   // or nothing matches; a null str throws.
   	   if(arr==null) return "" ;
       for(int i=0;i<arr.length; i++){
    	   if (str.equals(arr[i][0]))  return arr[i][1] ;
       }
       return "" ;
   }

    /**
    * 在数组中获取一个值的Index
    * @Param arr  一维数组
    * @Param str  检索的值
    */
    public static int getValuefromArr(String[] arr,String str){
	    // Returns -1 for a null or empty array and for a null or empty str; otherwise the first
	    // matching index.
	    if(arr == null )
		    return -1;
	    if (arr.length <= 0)
		     return -1;
	     if (str==null || str.equals(""))
		     return -1;
	     for(int i=0;i<arr.length; i++)
		    { 
			   if (str.equals(arr[i])) 
		          return i ;
		    }
	     
	    return -1;
     }

    public static int getValueFromStrs(String body, String str)
    {
	   // split drops trailing empty entries, so "a,b," yields two elements.
	   String[] arr=body.split("\\,");
	   return getValuefromArr(arr,str);
    }

   
    /**
     * 检查传入的字符串中的有效标签
     * {标签名称} 或者 {标签名称$
     */
    public static ArrayList<String> getAllLabels(String Body) throws Exception{
        // Matches {name} or {name$, where name is letters, digits, '_' or '-'. "x {A1} y {B$"
        // gives [A1, B].
        String regEx="\\{([a-zA-Z0-9_\\-]+)[\\}\\$]";

        //编译给定的正则表达式
        Pattern p= Pattern.compile(regEx);
        //创建给对给定输入模式的匹配器
        Matcher m=p.matcher(Body);

        //除了第一次匹配，其他的几次匹配都会以上次匹配结束的下一位开始
        ArrayList<String> al= new ArrayList<String>();
        while(m.find())
        {
          //每次匹配的是()之间的内容
          al.add(m.group(1));
        }
        // Returns null, not an empty list, when nothing matches.
        if(al.size()<=0) return null;
        return al;

    }
}
