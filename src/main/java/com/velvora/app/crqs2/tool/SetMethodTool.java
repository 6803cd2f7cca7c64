/*
 * Copies string values into a bean's public setters, either from the child elements of an XML node
 * list or from the columns of a query built from a configured per-table SQL template. Both paths
 * match any method whose name equals "set" plus the field name, ignoring case, and then try an
 * int, a double and finally a String setter. The constructor loads the templates and column alias
 * maps once, and the two table-keyed entry points read them.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NodeList;

public class SetMethodTool {
	private Map<String,String> iSqlMap = new HashMap<String,String>();
	
	private Map<String,String> eSqlMap = new HashMap<String,String>();
	
	private Map<String,Map<String,String>> iUponMap = new HashMap<String,Map<String,String>>();   //查询结果集与bean字段不一致的记录
	
	private Map<String,Map<String,String>> eUponMap = new HashMap<String,Map<String,String>>();
	
	public SetMethodTool(){
		 iSqlMap = LoadParse.getInstance().getProperties("IResultSetSQLProperties");
		 eSqlMap = LoadParse.getInstance().getProperties("EResultSetSQLProperties");
		 iUponMap = LoadParse.getInstance().getIUpons();
		 eUponMap = LoadParse.getInstance().getEUpons();
	}
	
	/**
	 * 为obj对象填充字段
	 * @param obj   实体对象
	 * @param nodes 字段数组
	 */
	public void fillNode(Object obj,NodeList nodes){
		// Nodes named #text are the text between elements and are skipped. An exception while
		// setting one node is logged, and the loop continues with the next node.
		for(int i=0 ;i<nodes.getLength();i++){
			if(nodes.item(i).getNodeName().equalsIgnoreCase("#text")){
				continue;
			}
			try{
				for(Method m :obj.getClass().getMethods()){
					String mName =m.getName();
					if(mName.equalsIgnoreCase("set"+nodes.item(i).getNodeName())){
						setMethod(obj, mName, new String[] { nodes.item(i).getTextContent() });
					}
				}
			}catch(Exception e){
				ARE.getLog().error(obj.getClass().toString()+"节点取值错误！"+e);
			}
		}
	}
	
	/**
	 * 信用为obj填充字段
	 * @param obj       实体对象
	 * @param tablename 表名
	 * @param condition 查询条件
	 * @param conn      连接
	 * @return
	 */
	public boolean iFillSql(Object obj,String tablename,String condition,Connection conn){
		// A table with no template yields null, which fillSql logs before returning false.
		String sql = iSqlMap.get(tablename);
		boolean flag= false; //与uponMen是否存在别名
		Map<String,String> uponMen = new HashMap<String,String>(); 
		if(iUponMap.containsKey(tablename)){  //判断是否是特殊表
			uponMen=iUponMap.get(tablename);
			flag=true;
		}
		return this.fillSql(sql, obj, tablename, condition,flag,uponMen,conn);
	}
	
	/**
	 * 企业为obj填充字段
	 * @param obj 
	 * @param tablename
	 * @param condition
	 * @param conn
	 * @return
	 */
	public boolean eFillSql(Object obj,String tablename,String condition,Connection conn){
		String sql = eSqlMap.get(tablename);
		boolean flag= false; //与uponMen是否存在别名
		Map<String,String> uponMen = new HashMap<String,String>(); 
		if(eUponMap.containsKey(tablename)){  //判断是否是特殊表
			uponMen=eUponMap.get(tablename);
			flag=true;
		}
		return this.fillSql(sql, obj, tablename, condition,flag,uponMen,conn);
	}
	
	/**
	 * 填充
	 * @param obj
	 * @param tablename
	 * @param condition
	 * @return
	 */
	public boolean fillSql(String sql,Object obj,String tablename,String condition,boolean flag,Map<String,String> upon,Connection conn){
		ResultSet rs=null;
		PreparedStatement psSelect=null;
		if(sql == null || "".equalsIgnoreCase(sql)){
			ARE.getLog().error(tablename+"对应sql语句未配置！");
			return false;
		}
		// Field names come from the template's select list. For "select a,b,c from t where ", the
		// split gives "select a", "b" and "c from t where ", and trimming leaves a, b and c. This
		// needs one keyword before the columns, no spaces around the commas and a space after the
		// last column.
		String[] name=sql.split(",");
		name[0]=name[0].substring(name[0].indexOf(" ")+1);
		name[name.length-1]=name[name.length-1].substring(0, name[name.length-1].indexOf(" "));
		try{
			int num=0;
			// The condition is appended verbatim, so the template must end where the caller's
			// clause can follow directly.
			psSelect = conn.prepareStatement(sql+condition);
			rs=psSelect.executeQuery();
			// Every row writes into the same object, so with several rows the last row's values
			// remain. The result is true only if at least one row was read.
			while(rs.next()){
				num++;
				for(String bname:name){
				   for(Method m :obj.getClass().getMethods()){
					   String mName=m.getName();
					   if(mName.equalsIgnoreCase("set"+bname)){
						   if(flag){
							   if(upon.containsKey(bname)){
								   setMethod(obj,mName, new String[] { rs.getString(upon.get(bname))});
							   }else{
								   setMethod(obj,mName, new String[] { rs.getString(bname) });
							   }
						   }else{
							   setMethod(obj,mName, new String[] { rs.getString(bname) });
						   }
					   }
				   }
				}
			}
			return num>0?true:false;
		}catch(Exception e){
			ARE.getLog().error(obj.getClass().toString()+"节点取值错误！"+e);
			return false;
		}finally{
			try{
				if(rs!=null) rs.close();
				rs=null;
				if(psSelect!=null) psSelect.close();
				psSelect=null;
			}catch(Exception e){
				ARE.getLog().error("关闭连接出现问题，不过对象已经销毁"+e);
			}
		}
	}
	
	/**
	 * 依次按int、double、String参数类型尝试调用set方法
	 * @param obj
	 * @param method
	 * @param args
	 * @return
	 */
	private Object setMethod(Object obj, String method, String[] args) {
		// The attempts stop at the first setter that accepts the value: "12" goes to an int setter
		// if one exists, "1.5" fails Integer.valueOf and tries a double setter, and "abc" reaches
		// the String setter. The shown callers ignore the result, so a value that no setter
		// accepts is dropped.
		int flag=1;
		if(flag==1){
			try {
				setMethod(obj, method, new Object[]{Integer.valueOf(args[0])},
						int.class);
				flag = 0;
			} catch (Exception e) {

			}
		}
		if (flag == 1) {
			try {
				setMethod(obj, method, new Object[] { Double.valueOf(args[0]) },
						double.class);
				flag = 0;
			} catch (Exception e) {

			}
		}
		if (flag == 1) {
			try {
				setMethod(obj, method, args, String.class);
				flag = 0;
			} catch (Exception e) {

			}
		}
		if (flag == 0) {
			return true;
		} else {
			return false;
		}
	}
	 /**
	   * 使用methodName的方法名，把ClassName的类经含有对应方法。
	   * 传入方法值，使用invoke方法
	   * @param obj
	   *          要初始值的obj
	   * @param methodName
	   *          传入的方法，String型
	   * @param args
	   *          传入方法要放入的值
	   * @param className
	   *          传入的类，Class型
	   * @return 方法调用的返回值
	   */
	  @SuppressWarnings("unchecked")
	  private Object setMethod(Object obj, String methodName, Object[] args,
          Class className) throws SecurityException, NoSuchMethodException,
          IllegalArgumentException, IllegalAccessException,
          InvocationTargetException {
		  Class ownerClass = obj.getClass();  
		  Class[] argsClass = new Class[args.length];  
		  int j =args.length;
		  for (int i = 0; i < j; i++) {   
			  argsClass[i] = args[i].getClass();  
		  }  
		  // The lookup is by exact parameter type, so only setters taking primitive int, primitive
		  // double or String can match. A wrapper-type parameter raises NoSuchMethodException,
		  // which the caller treats as a failed attempt.
		  Method method = ownerClass.getMethod(methodName,className);   
		  return method.invoke(obj, args);  
	  }
}
