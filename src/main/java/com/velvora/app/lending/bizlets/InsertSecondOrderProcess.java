/*
 * Creates a second-stage credit application from an existing one unless LastPhaseNo is "0050". It
 * copies the source Business_Apply row under a new serial number and links the copy to the source
 * in Apply_Relative. It then opens a FLOW_TASK and a FLOW_OBJECT row for the copy at a fixed flow
 * and phase, and lets GetFlowPool assign the task to role A02. All statements run on the caller's
 * Transaction with no commit here, and the method returns "1" whenever it does not throw.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.commons.lang.StringEscapeUtils;

public class InsertSecondOrderProcess extends Bizlet
{	
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取入参
		
		String sObjectNo = StringEscapeUtils.escapeSql(DataConvert.toString((String)this.getAttribute("ObjectNo")));
		// LastPhaseNo is only compared and never put into SQL, so unlike ObjectNo it is not
		// escaped.
		String LastPhaseNo = (String)this.getAttribute("LastPhaseNo");
		
		//集中作业二次审批阶段(0050)不插入二阶授信流程
		if(!"0050".equals(LastPhaseNo))
		{
			//根据申请流水号，自动插入一条二阶授信流程。
			String sBusinessDate = SystemConfig.getBusinessDate();//营业日期
			String sSql = "";
			String sSql_v = "";
			String sColName = "";//字段名
			String sColData = "";//字段值
			String sApplySerialNo = "";//生成的流水号
			String sFlowSerialNo = "";//生成的流水号
			ResultSet rsB = null; //结果集
			String sQuerySql = " Select * FROM Business_Apply WHERE SerialNo= '"+sObjectNo+"'";			
			// The new serial number is placed first in both the column list and the value list,
			// before any source columns are appended.
			sApplySerialNo  = DBFunction.getSerialNo("BUSINESS_APPLY","SERIALNO",Sqlca);//生成的新业务申请流水号
			sSql = "insert into Business_Apply (" + "serialno," ;
			sSql_v = " values('" + sApplySerialNo + "'," ;
			rsB = Sqlca.getResultSet2Old(sQuerySql);
			if (rsB.next())
			{
				ResultSetMetaData rmData = rsB.getMetaData();
				// The loop starts at column 2, leaving out the first selected column, because the
				// serialno slot was already filled with the new number.
				for (int k=2;k<=rmData.getColumnCount();k++)
				{
					sSql = sSql + rmData.getColumnName(k) + ",";
					// Columns with a numeric type code go in unquoted and other columns go in
					// quoted and escaped; in both branches a null or empty value becomes SQL null,
					// so an empty text column is copied as null, not ''.
					if (isNumeric(rmData.getColumnType(k))) 
					{
						sColData = rsB.getString(rmData.getColumnName(k));
						if(sColData == null){
							sSql_v = sSql_v + "null,";
						}else if(("").equals(sColData)){
							sSql_v = sSql_v + "null,";
						}else{
							sSql_v = sSql_v + sColData + ",";							
						}
					}
					else
					{
						sColData = rsB.getString(rmData.getColumnName(k));
						if(sColData == null){
							sSql_v = sSql_v + "null,";
						}else if(("").equals(sColData)){
							sSql_v = sSql_v + "null,";
						}else{
							sSql_v = sSql_v + "'"+ StringEscapeUtils.escapeSql(sColData) +"'"+",";							
						}
					}
				}
		
				// Drops the trailing comma and closes each list, e.g. "insert into Business_Apply
				// (serialno,a,b," becomes "insert into Business_Apply (serialno,a,b)".
				if (sSql.length() > 0)
					sSql = sSql.substring(0,sSql.length()-1) + ")";
				if (sSql_v.length() > 0)
					sSql_v = sSql_v.substring(0,sSql_v.length()-1) + ")";
				rsB.getStatement().close();
				rsB.close();
			}
			else
			{
				rsB.getStatement().close();
				rsB.close();
			}
			Sqlca.executeSQL(sSql+sSql_v);
			//将新生成的业务申请流水号置入Apply_Relative
			Sqlca.executeSQL("insert into Apply_Relative (serialno,objectno,objecttype) values ('" + sApplySerialNo + "','" + sObjectNo + "','CBCreditApply')");//存入apply_relative
			sFlowSerialNo = DBFunction.getSerialNo("FLOW_TASK","SERIALNO",Sqlca);//生成的新流程流水号
			// The task points at the copied application, not the source, and its begin time is
			// taken from the database's sysdate.
			Sqlca.executeSQL(" insert into flow_TASK "+
			"(SERIALNO, "+
					 "OBJECTNO, "+
					 "OBJECTTYPE, "+
					 "FLOWNO, "+
					 "FLOWNAME, "+
					 "PHASENO, "+
					 "PHASENAME, "+
					 "PHASETYPE, "+
					 "APPLYTYPE, "+
					 "USERID, "+
					 "USERNAME, "+
					 "ORGID, "+
					 "ORGNAME, "+
					 "BEGINTIME, "+
					 "STANDARDTIME1, "+
					 "STANDARDTIME2) "+
			"values ("+
					"'"+sFlowSerialNo+"', "+
					"'"+sApplySerialNo+"', "+
					"'CBCreditApply',"+
					" 'CB0057', "+
					"'金领通产品二阶授信流程', "+
					"'0040', "+
					"'征信调查', "+
					"'0300', "+
					"'DESApply', "+
					"'OPS', "+
					"'OPS', "+
					"'1', "+
					"'示例企业', "+
					"to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'), "+
					"'7200', '7200') ");
			
			 //插入flow_object表尚未执行FlowManagerAction的必须字段
			 sSql = " insert into flow_object "+
				              "(OBJECTTYPE, "+
				               "OBJECTNO, "+
				               "PHASETYPE, "+
				               "APPLYTYPE, "+
				               "FLOWNO, "+
				               "FLOWNAME, "+
				               "PHASENO, "+
				               "PHASENAME, "+
				               "ORGID, "+
				               "ORGNAME,  "+
				               "USERID, "+
				               "USERNAME, "+
				               "INPUTDATE, "+
				               "CURUSERID, "+
				               "CURORGID, "+
				               "CURUSERNAME, "+
				               "CURORGNAME) "+
				       "values ('CBCreditApply', "+
				       "'"+sApplySerialNo+"', "+
				       " '0300', "+
				       "'DESApply', "+
				       "'CB0057', "+
				       "'金领通产品二阶授信流程', "+
				       "'0040', "+
				       "'征信调查', "+
				       "'1', "+
				       "'示例企业', "+
				       "'OPS', "+
				       "'OPS', "+
				       "'"+sBusinessDate+"', "+
				       "'OPS', "+
				       "'1', "+
				       "'OPS', "+
				       "'示例合作机构') ";
		       // The flow_object row repeats the task's flow number, phase and phase type, so a
		       // change to one insert needs the same change in the other; its input date is the
		       // system business date.
		       Sqlca.executeSQL(sSql);
		       /* 分配角色业务员流程任务分配到资料管家 */
		       GetFlowPool bizlet = new com.velvora.impl.bank.bizlets.GetFlowPool();
		   	   // GetFlowPool gets the new application and the new task serial and runs inside the
		   	   // same transaction, so its changes commit or roll back with the inserts above.
		   	   bizlet.setAttribute("ObjectType", "CBCreditApply");
		   	   bizlet.setAttribute("ObjectNo", sApplySerialNo);
		   	   bizlet.setAttribute("SerialNo", sFlowSerialNo);
		   	   bizlet.setAttribute("Role", "A02");
		   	   bizlet.run(Sqlca);
		}
		return "1";
	}
	/**
	 * Returns true when the JDBC type code from getColumnType is one of the listed codes; such
	 * values are written bare, so 1500.5 goes in as 1500.5 rather than '1500.5'.
	 */
	private static boolean isNumeric(int nColIndex){
		if (nColIndex == -5 || nColIndex == 5 || nColIndex == 3 || nColIndex == 2 || nColIndex == 8 || nColIndex == 6 || nColIndex == 7) 
			return true;
		else
			return false;
	}
}
