package com.velvora.account.Deal;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 类功能描述：注册LoanObject,主要为了生成交易流水进行数据填充
 */
public class RegisterLoanObject {
	/**
	 * Stays null until the first register call, and again after close.
	 */
	private HashMap<String,LoanObject> regObj = null;
	
	
	/**
	 * 将LoanObject 注册进HashMap
	 * @param sName 自定义名称
	 * @param loanObj 自定义名称在Map中的表示形式
	 * @return
	 */
	public RegisterLoanObject register(String sName, LoanObject loanObj){
		if (regObj == null){
			regObj=new HashMap<String,LoanObject>();
		}
		// A repeated name replaces the object registered before it. Returning this lets calls be
		// chained.
		regObj.put(sName, loanObj);
		
		return this;
	}
	
	
	/**
	 * 查找Map中的LonObject
	 * @param sName 自定义名称
	 * @return
	 */
	public LoanObject getLoanObject(String sName){
		if (regObj != null){
			return regObj.get(sName);
		}
		
		return null;
	}
	
	
	/**
	 * 查找指定对象中的属性
	 * @param expression 以'.'为分割表达式，如 LoanTemp.BusinessSum
	 * @return
	 * @throws Exception 
	 */
	public String getLoanObjectValue(String expression) throws Exception{
		// Only the first and last segments are used, so "A.B.C" reads C from the object registered
		// as A.
		String[] temp=expression.split("\\.");//注意点号需要转义符
		//对象名称
		String objName=temp[0];
		//属性名称
		String attName= temp[temp.length-1];
		//获得对象
		LoanObject frObj = getLoanObject(objName);
		
		// An unregistered object name gives an empty string, not an error.
		if (frObj==null){
			return "";
		}
		//获取类属性
		Method frObjMethod = getObjectMethod(frObj, attName);
		
		if (frObjMethod == null){
			throw new Exception ("获取对象["+objName+"."+attName+"]属性失败,请检查对应的getter方法");
		}
		
		String attValue="";
		try {
			attValue = DataConvert.toString(frObjMethod.invoke(frObj));
		} catch (Exception e) {
			throw new Exception ("对象["+objName+"."+attName+"],在执行方法["+frObjMethod.getName()+"]异常，请检查方法及其参数");
		}
		
		return attValue;
	}
	
	
	/**
	 * 获取Get方法
	 * @param frObj
	 * @param attName
	 * @return
	 */
	private Method getObjectMethod(LoanObject frObj,String attName){
		//获取所有方法
		Method[] mthods =frObj.getClass().getMethods();
		for (int i=0;i<mthods.length;i++){
			// The match ignores case and takes the first public method, inherited ones included,
			// with that name whatever its parameters. A getter that needs arguments fails in
			// invoke.
			if (mthods[i].getName().equalsIgnoreCase("get"+attName))
				return mthods[i];
		}
		return null;
	}
	
	
	/**
	 * 注册完毕,关闭HashMap
	 */
	public void close(){
		// A later register call starts a new, empty map.
		regObj = null;
	}

	
	/**
	 * 返回注册 LoanObject Map
	 * @return
	 */
	public HashMap<String,LoanObject> getRegObj() {
		return regObj;
	}

	/**
	 * 设置注册 LoanObject Map
	 * @param regObj
	 */
	public void setRegObj(HashMap<String,LoanObject> regObj) {
		this.regObj = regObj;
	}
	
}
