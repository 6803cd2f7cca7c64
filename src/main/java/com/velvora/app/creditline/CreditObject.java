package com.velvora.app.creditline;

import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Subclasses load one credit object, either from the database by its serial number or from an
 * existing value pool, then compute its balance and save it.
 */
public abstract class CreditObject {
	//额度对象
	public ASValuePool CreditObject = new ASValuePool();  
	//风险提示
	public ArrayList<String> RiskMessage = new ArrayList<String> ();
	//预警提示
	public ArrayList<String> AlarmMessage = new ArrayList<String> ();
	
	/**
	 * 加载额度对象信息
	 * @param conn ：数据库连接
	 * @param sSerialNo ：额度对象唯一键
	 * @throws Exception
	 */
	public abstract void load(Connection conn,String sSerialNo)throws SQLException,Exception;

	/**
	 * 加载额度信息
	 * @param apObject ：额度对象信息
	 * @throws Exception
	 */
	public abstract void load(ASValuePool apObject)throws SQLException,Exception;	
	
	/**
	 * 计算额度余额
	 * @return 额度余额
	 * @throws Exception
	 */
	public abstract double calcBalance()throws Exception;
	
	
	/**
	 * 保存额度数据
	 * @param conn ：数据库连接
	 * @throws Exception 
	 */
	public abstract void saveData(Connection conn)throws Exception;
}
