/*
 * Builds the scene memory for a rate workflow task. It finds the task's object number in
 * flow_task, loads the matching ratem_batch row as CBRateApply with CURUSERID added, and adds the
 * task's Flow_Opinion row as CBRateTask. Both rows go through a generic copier that turns a result
 * row into a ScriptObject.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class InitMemoryOfCBRateWF extends Bizlet
{
	public Object run(Transaction sql) throws Exception
	{
		SystemConfig.getBusinessDate(sql.conn);

		ASValuePool AMP = new ASValuePool();

		String sTaskNo = (String)this.getAttribute("TaskNo");
		
		String sCurUserID = (String)this.getAttribute("CurUserID");

		if(sTaskNo == null) throw new Exception("初始化场景时出错：没有接收到参数sTaskNo");

		// If no task row exists, sObjectNo stays null and is bound as the batch key.
		String sObjectNo = null;
		PreparedStatement psTask = sql.conn.prepareStatement("Select ObjectNo from  flow_task where SerialNo = ?");
		psTask.setString(1,sTaskNo);
		ResultSet rsTask = psTask.executeQuery();
		if(rsTask.next())
		{
			sObjectNo = rsTask.getString(1);
		}
		rsTask.getStatement().close();

		ScriptObject objCBRateApply = getScriptObject("select * from ratem_batch where batchNo = ?",sObjectNo,sql);
		if(objCBRateApply != null){
			objCBRateApply.setAttribute("CURUSERID",sCurUserID);
		}
		// CBRateApply is stored even when null, that is, when no batch row matched.
		AMP.setAttribute("CBRateApply",objCBRateApply);

		ScriptObject objCBRateTask =  getScriptObject("Select * from Flow_Opinion where SerialNo = ?",sTaskNo,sql);
		if(objCBRateTask != null && !"".equals(objCBRateTask)){
			AMP.setAttribute("CBRateTask",objCBRateTask);
		}

		return AMP;
	}
	
	/**
	 * Runs a complete SQL string with no bound parameters and copies the first row the same way as
	 * the parameterized overload; returns null when there is no row.
	 */
	public static ScriptObject getScriptObject(String SQL,Transaction sqlca) throws Exception{
		ScriptObject SO = null;
		ResultSet rs = sqlca.conn.createStatement().executeQuery(SQL);
		if(rs.next())
		{
			SO = new ScriptObject();
			ResultSetMetaData md = rs.getMetaData();
			for(int i=1;i<=md.getColumnCount();i++){
				SO.setAttribute(md.getColumnName(i),DataConvert.toString(rs.getString(md.getColumnName(i))));
			}
		}
		rs.getStatement().close();
		return SO;
	}

	/**
	 * Binds sParam to the single placeholder, copies every column of the first row under its
	 * metadata name with values passed through DataConvert.toString, and ignores later rows;
	 * returns null when nothing matches.
	 */
	private static ScriptObject getScriptObject(String SQL,String sParam,Transaction sqlca) throws Exception{
		ScriptObject SO = null;
		PreparedStatement ps = sqlca.conn.prepareStatement(SQL);
		ps.setString(1,sParam);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			SO = new ScriptObject();
			ResultSetMetaData md = rs.getMetaData();
			for(int i=1;i<=md.getColumnCount();i++){
				SO.setAttribute(md.getColumnName(i),DataConvert.toString(rs.getString(md.getColumnName(i))));
			}
		}
		rs.getStatement().close();
		return SO;
	}

}
