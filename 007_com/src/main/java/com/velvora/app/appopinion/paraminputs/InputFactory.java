package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

public class InputFactory {
	/**
	 * 返回对应的控件Code
	 * @Param InputName String 输入框名称
	 * @Param Style String 样式
	 * @Param Value String 对应InputName输入框值 
	 * @Param InputType String 输入框类型 
	 * @Param sqlca Transaction 数据库连接                          
	 * @return String 从BasicInput类中取得的输出值及参数 
	 * @throws Exception
	 */
	public static String GenInput(String inputname,String style,String value,String inputtype,Transaction sqlca) throws Exception{
		// inputtype is a case-sensitive simple class name in this package, e.g. "Text" or
		// "Select". Any lookup, instantiation or cast failure is rethrown with that name.
		String sReturn="";
		BasicInput bi=null;
		try{
			String sClassName="com.velvora.app.appopinion.paraminputs."+inputtype;
		    Class cls=Class.forName(sClassName);            //字符串转换成类
		    bi=(BasicInput)cls.newInstance();               //初始化类
		}catch(Exception e){
			throw new Exception(inputtype+"<控件类型有误，请检查(注意大小写)>");
		}		
		
		// Only the connection, name, value, style and editStatus 1 are set, so range and rangeType
		// keep their "" defaults.
		bi.sqlca=sqlca;
		bi.setName(inputname);
		bi.setValue(value);
		bi.setEditStatus(1);
		bi.setStyle(style);
		sReturn=bi.GenCode();
		return sReturn;
	}
	
}
