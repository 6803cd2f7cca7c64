/*
 * Records that an object was printed, keeping one Print_Record row per object table, object number
 * and print type, with a running PrintCount. The run method reads its inputs from attributes,
 * turns nulls into empty strings, and stamps the print time from the business date plus the
 * current time. A comma in ObjectNo switches to batch mode, where each listed number gets the same
 * look-up-then-update-or-insert step as the single case. Both paths return the string "true", and
 * SQL errors propagate to the caller.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PrintRecord extends com.velvora.biz.bizlet.Bizlet
{
	/**
	 * Binds params to positions 1..n in order and runs the update. The statement is closed in
	 * finally even if execution fails.
	 */
	private static void executeUpdate(Transaction depository, String sSql, Object... params) throws SQLException
	{
		PreparedStatement ps = depository.conn.prepareStatement(sSql);
		try
		{
			for(int i=0;i<params.length;i++)
				ps.setObject(i+1, params[i]);
			ps.executeUpdate();
		}finally
		{
			ps.close();
		}
	}
	/**
	 * <p>PrintRecord:生成打印记录</p>
	 * @param depository 	Transaction
	 * @param objectTable 	打印的对象表
	 * @param objectNo		打印的对象关键字
	 * @param printUser 	打印人员
	 * @param printOrgID 	打印人员所属机构
	 * @param printType 	打印类型
	 * @param remark 	备注说明
	 * @return String 处理结果
	 *
	 */
	public  Object run(Transaction depository) throws Exception
	{	
		//获取参数值
		String sObjectTable = (String)this.getAttribute("ObjectTable");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sPrintUser = (String)this.getAttribute("PrintUser");
		String sPrintOrgID = (String)this.getAttribute("PrintOrgID");
		String sPrintType = (String)this.getAttribute("PrintType");
		String sRemark = (String)this.getAttribute("Remark");
		// This needs its own null guard because it runs before the empty-string defaults below.
		// For example, "a@b" is stored as "a,b".
		if(sRemark != null) sRemark = sRemark.replace("@", ",");//将备注中分割符@转化为逗号
		//将空值转化为空字符串
		if(sObjectTable == null) sObjectTable = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sPrintUser == null) sPrintUser = "";
		if(sPrintOrgID == null) sPrintOrgID = "";
		if(sPrintType == null) sPrintType = "";
		if(sRemark   == null) sRemark = "";
		
		//定义变量
		String sTablePrefix = "";//表名前缀
		// PrintTime is the business date read through this connection, a space, then
		// StringFunction.getNow().
		String sPrintTime = SystemConfig.getBusinessDate(depository.conn)+" "+StringFunction.getNow();//获取当前业务日期和系统时间
		String sSerialNo = "";//流水号
		int iPrintCount = 0;//打印次数
		
		// Any comma means a list of numbers. Single quotes are stripped and the rest is split on
		// commas, so "'A01','A02'" yields A01 and A02, each handled as its own record.
		if (sObjectNo.indexOf(",")>=0)
		{//批量生成打印记录
			String[] sSerialNos = StringFunction.replace(sObjectNo,"'","").split(",");
			for(int i=0;i<sSerialNos.length;i++)
			{
				//根据对象表、对象编号、打印类型查询打印记录
				PreparedStatement ps = depository.conn.prepareStatement(" select SerialNo,PrintCount from Print_Record where ObjectTable = ?"
										+" and ObjectNo = ? and PrintType = ? ");
				ps.setString(1, sObjectTable);
				ps.setString(2, sSerialNos[i]);
				ps.setString(3, sPrintType);
				ResultSet rs = ps.executeQuery();
				// An existing row has its count raised by one (PrintCount 3 becomes 4) and its
				// user, org, time and remark overwritten. ObjectTable, ObjectNo and PrintType stay
				// unchanged, since they are the look-up key.
				if (rs.next())
				{
					sSerialNo 	= DataConvert.toString(rs.getString("SerialNo"));
					iPrintCount = DataConvert.toInt(rs.getString("PrintCount"));
					iPrintCount += 1;
					//如果打印记录存在，更新打印记录表中的打印次数
					executeUpdate(depository, "update Print_Record set PrintCount = ?"+
										",PrintUser=?,PrintOrgID=?, "+
										" PrintTime=?,Remark=?"+
										" where SerialNo = ? ",
										Integer.valueOf(iPrintCount), sPrintUser, sPrintOrgID, sPrintTime, sRemark, sSerialNo);
				}else
				{
					// A first print is stored with count 1 under a newly drawn SerialNo.
					iPrintCount 	= 1;
					sSerialNo = DBFunction.getSerialNo("Print_Record","SerialNo","",null);
					//如果打印记录不存在，插入打印记录
					executeUpdate(depository, " insert into Print_Record(SerialNo,ObjectTable,ObjectNo,PrintTime,PrintCount,"+
										"PrintUser,PrintOrgID,PrintType,Remark)  values (?,?,?,?,?,?,?,?,?) ",
										sSerialNo, sObjectTable, sSerialNos[i], sPrintTime, Integer.valueOf(iPrintCount),
										sPrintUser, sPrintOrgID, sPrintType, sRemark);
					iPrintCount = 0;
				}
				rs.close();
				ps.close();
			}
			// Batch mode returns here, so the single-object path below never runs on the
			// comma-joined string.
			return "true";
		}
		//生成打印记录
		//根据对象表、对象编号、打印类型查询打印记录
		PreparedStatement ps = depository.conn.prepareStatement(" select SerialNo,PrintCount from Print_Record where ObjectTable = ?"
								+" and ObjectNo = ? and PrintType = ? ");
		ps.setString(1, sObjectTable);
		ps.setString(2, sObjectNo);
		ps.setString(3, sPrintType);
		ResultSet rs = ps.executeQuery();
		// Same rule as in batch mode: an existing row is incremented, and a missing row is
		// inserted with PrintCount 1.
		if (rs.next())
		{
			sSerialNo 	= DataConvert.toString(rs.getString("SerialNo"));
			iPrintCount = DataConvert.toInt(rs.getString("PrintCount"));
			iPrintCount += 1;
			//如果打印记录存在，更新打印记录表中的打印次数
			executeUpdate(depository, "update Print_Record set PrintCount = ?"+
								",PrintUser=?,PrintOrgID=?, "+
								" PrintTime=?,Remark=?"+
								" where SerialNo = ? ",
								Integer.valueOf(iPrintCount), sPrintUser, sPrintOrgID, sPrintTime, sRemark, sSerialNo);
		}else{
			iPrintCount 	= 1;
			sSerialNo = DBFunction.getSerialNo("Print_Record","SerialNo","",null);
			//如果打印记录不存在，插入打印记录
			executeUpdate(depository, " insert into Print_Record(SerialNo,ObjectTable,ObjectNo,PrintTime,PrintCount,"+
								"PrintUser,PrintOrgID,PrintType,Remark)  values (?,?,?,?,?,?,?,?,?) ",
								sSerialNo, sObjectTable, sObjectNo, sPrintTime, Integer.valueOf(iPrintCount),
								sPrintUser, sPrintOrgID, sPrintType, sRemark);
		}
		rs.close();
		ps.close();
		return "true";
	}
}
