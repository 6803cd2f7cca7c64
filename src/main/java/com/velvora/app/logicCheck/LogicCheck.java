package com.velvora.app.logicCheck;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.SpecialTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public abstract  class LogicCheck {
	/** 声明对象相关属性 */
	//-- 对象类型
	public String ObjectType = null;
	//-- 对象编号
	public String ObjectNo = null;
	//-- 对象主信息Pool 
	public ASValuePool MainPool = null;
	//-- 检查结果信息 
	public ArrayList<ICheckItem> Result = null;
	//-- 事务消息
	public Transaction Sqlca = null;
	//-- 属性信息
	private ASValuePool attributes = new ASValuePool();
	//-- 审批任务
	public ASValuePool FlowPool = null;
	
	/**
	 * 功能描述：初始化对象属性信息
	 * @param pObjectType 对象类型
	 * @param pObjectNo 对象编号
	 * @param cSqlca 事务
	 * @return void 
	 * @throws Exception
	 */
	protected void init(String pObjectType,String pObjectNo,Transaction cSqlca) throws Exception {
		//------------初始化对象 -------------
		//--对象编号
		this.ObjectNo = pObjectNo;
		//--对象类别
		this.ObjectType = pObjectType;
		//--SQL语句对象
		this.Sqlca = cSqlca;
		//-------------获取主显示表对象-----------		
		String sSql = ""; //存放sql语句
		ASResultSet rs = null; //存放结果集
		String sTableName = ""; //对象关联主表
		String sKeyName = ""; //对象关联主表主键名
		sSql = 	" select ObjectTable,KeyCol from OBJECTTYPE_CATALOG "+
				" where ObjectType = '"+StringEscapeUtils.escapeSql(pObjectType)+"' ";
		//检查当前交易类型下是否获取相关信息
		rs = cSqlca.getASResultSet(sSql);
		if(rs.next()) {
			//--获取主表对象
			sTableName = rs.getString(1);
			//--获取主键
			sKeyName = rs.getString(2);
		} else {
			//--未获取主对象和主键
			rs.close();
			throw new Exception("对象类型"+pObjectType+"所对应的信息不存在！");
		}

		//检查主对象是否存在
		if(sTableName == null || sTableName.equals("")) {
			//--未获取主表对象
			rs.close();
			throw new Exception("对象类型"+pObjectType+"所对应的主表不存在！");
		}

		//检查主键是否存在
		if(sKeyName == null || sKeyName.equals("")) {
			//--未获取主表主键
			rs.close();
			throw new Exception("对象类型"+pObjectType+"所对应的主键不存在！");
		}
		
		//关闭查询对象
		rs.close();		
		//------------获取对象主数据 --------------
		MainPool = createDataPool(pObjectNo,sTableName,sKeyName,cSqlca.conn);	
	}
	
	/**
	 * 功能:定义抽象方法,集中检查
	 * @param pObjectType
	 * @param pObjectNo
	 * @param cSqlca
	 * @return 检查结果队列
	 * @throws Exception
	 */
	protected abstract ArrayList<ICheckItem> getLogicHashMap(String pObjectType,String pObjectNo,Transaction cSqlca) throws Exception ;
	
	/**
	 * 功能：向ArrayList添加检查结果对象
	 * @param pArrList 检查结果队列
	 * @param pAddItem 添加对象
	 * @throws Exception
	 */
	protected abstract void add(ArrayList<ICheckItem> pArrList, ASValuePool pAddItem) throws Exception;
	
	/**
	 * 功能：向ArrayList添加检查结果对象ArrayList
	 * @param pArrList 检查结果队列
	 * @param pAddArr 添加对象队列
	 * @param pAddiTionArr 描述
	 * @return void
	 * @throws Exception 描述
	 */
	protected abstract void add(ArrayList<ICheckItem> pArrList, ArrayList<ASValuePool> pAddArr, ArrayList<String> pAddiTionArr) throws Exception;
	
	
	/**
	 * 功能描述：创建对象数据池
	 * @param pObjectNo 对象No
	 * @param pTableName 表名
	 * @param pKeyName 主键字段名
	 * @param conn 数据库连接
	 * @return ASValuePool 返回数据池
	 * @throws Exception
	 */
	public static ASValuePool createDataPool(String pObjectNo,String pTableName,String pKeyName,Connection conn) throws Exception {
		//-- 新建返回对象
		ASValuePool pool = null;
		//--构造SQL
		String sSql = " select * from "+StringEscapeUtils.escapeSql(pTableName)+" where "+StringEscapeUtils.escapeSql(pKeyName)+"=? ";
		//--查询结果集
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sSql);
			//--设置主键
			ps.setString(1,pObjectNo);
			rs = ps.executeQuery();
			//--有数据情况下获取
			if(rs.next()) { 
				pool = new ASValuePool();
				//数据元数据
				ResultSetMetaData rsmd = rs.getMetaData();
				//循环获取
				for(int i=1; i<=rsmd.getColumnCount(); i++) {
					pool.setAttribute(rsmd.getColumnName(i),rs.getString(rsmd.getColumnName(i)));
				}
			}
			
			//-- 关闭对象
			rs.close();
			ps.close();
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
		return pool;
	}

	/**
	 * @功能描述：创建对象数据池
	 * @param pSql
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public static ASValuePool createDataPool(String pSql,Connection conn) throws Exception {
		//-- 新建返回对象
		ASValuePool pool = null;
		//--查询结果集
		PreparedStatement ps = null;
		ResultSet rs= null;
		try {
			ps = conn.prepareStatement(SpecialTools.velvora2DB(pSql));
			rs = ps.executeQuery();
			//--有数据情况下获取
			if(rs.next()) { 
				pool = new ASValuePool();
				//数据元数据
				ResultSetMetaData rsmd = rs.getMetaData();
				//循环获取
				for(int i=1; i<=rsmd.getColumnCount(); i++) {
					pool.setAttribute(rsmd.getColumnName(i),rs.getString(rsmd.getColumnName(i)));
				}
			}
			
			//-- 关闭对象
			rs.close();
			rs=null;
			ps.close();
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(rs!=null) rs.close();
		}
		return pool;
	}
	
	/**
	 * 功能描述：创建数据集
	 * @param pSql sql语句
	 * @param conn 数据库连接
	 * @param pParams 依次绑定pSql中?的值
	 * @return ArrayList<ASValuePool> 返回数据池列表
	 * @throws Exception
	 */
	public static ArrayList<ASValuePool> createDataSet(String pSql,Connection conn,String... pParams) throws Exception {
		//-- 新建返回对象
		ArrayList<ASValuePool> arr = new ArrayList<ASValuePool>();
		//--查询结果集
		PreparedStatement ps = null;
		ResultSet rs= null;
		try {
			ps = conn.prepareStatement(SpecialTools.velvora2DB(pSql));
			for(int i=1; i<=pParams.length; i++) ps.setString(i, pParams[i-1]);
			rs = ps.executeQuery();
			//--有数据情况下获取
			while(rs.next()) { 
				ASValuePool pool = new ASValuePool();
				//数据元数据
				ResultSetMetaData rsmd = rs.getMetaData();
				//循环获取
				for(int i=1; i<=rsmd.getColumnCount(); i++) {
					pool.setAttribute(rsmd.getColumnName(i),rs.getString(rsmd.getColumnName(i)));
				}
				arr.add(pool);
			}
			
			//-- 关闭对象
			rs.close();
			rs=null;
			ps.close();
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(rs!=null) rs.close();
		}
		return arr;
	}
	
	/**
	 * 
	 * 功能描述：将ArrayList合并入HashMap
	 * @param pSql SQL语句
	 * @param conn 数据库连接
	 * @param pKeyString 主键字段
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String,ArrayList<ASValuePool>> createDataSetMap(String pSql,Connection conn,String pKeyString) throws Exception {
		//-- 新建返回对象
		HashMap<String,ArrayList<ASValuePool>> map = new HashMap<String,ArrayList<ASValuePool>>();
		//--查询结果集
		PreparedStatement ps = null;
		ResultSet rs= null;
		try {
			ps = conn.prepareStatement(SpecialTools.velvora2DB(pSql));
			rs = ps.executeQuery();
			//--有数据情况下获取
			while(rs.next()) { 
				ASValuePool pool = new ASValuePool();
				//数据元数据
				ResultSetMetaData rsmd = rs.getMetaData();
				//循环获取
				for(int i=1; i<=rsmd.getColumnCount(); i++) {
					pool.setAttribute(rsmd.getColumnName(i),rs.getString(rsmd.getColumnName(i)));
				}
				
				String sKey = pool.getString(pKeyString);
				ArrayList<ASValuePool> arr = map.get(sKey);
				if(arr == null) {
					arr = new ArrayList<ASValuePool>();
					map.put(sKey, arr);
				}
				//添加信息
				arr.add(pool);
			}
			
			//-- 关闭对象
			rs.close();
			rs=null;
			ps.close();
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(rs!=null) rs.close();
		}
		return map;
	}
	
	/**
	 * 功能描述：设置属性
	 * @param pName 属性名
	 * @param pValue 属性值
	 * @return void
	 * @throws Exception
	 */
	public final void setAttribute(String pName, Object pValue) throws Exception {
		attributes.setAttribute(pName,pValue);
	}
	
	/**
	 * 功能职责：获取对应的属性值
	 * @param pName 属性名
	 * @return Object 输出对象 
	 * @throws Exception
	 */
	public final Object getAttribute(String pName) throws Exception {
		return attributes.getAttribute(pName);
	}
}
