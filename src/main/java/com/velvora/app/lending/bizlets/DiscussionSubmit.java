/*
 * Closes the current FLOW_TASK and, when no other open task remains in its phase for the same
 * object, moves the FLOW_OBJECT to the next phase and usually opens a follow-up task. It reads the
 * current task row, then copies the user and organisation from a task in LastPhaseNo for the same
 * object and flow. It counts the remaining open tasks before closing this one. The writes run with
 * auto-commit off and are committed at the end; the method returns "submit" when the phase
 * advanced and "wait" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

public class DiscussionSubmit extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = escapeSql((String)this.getAttribute("SerialNo"));//任务流水号
		String sNextPhaseNo = escapeSql((String)this.getAttribute("NextPhaseNo"));//下一阶段号
		String sPhaseNo = escapeSql((String)this.getAttribute("LastPhaseNo"));//上一阶段号
		ScriptObject Obj = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+sSerialNo+"'", true);
		String objectType = (String)Obj.getAttribute("OBJECTTYPE");
        // objecttype holds the OBJECTNO column and is used as the object number in every query
        // below, while objectType holds the type.
        String objecttype = (String)Obj.getAttribute("OBJECTNO");
        String FlowNo = (String)Obj.getAttribute("FLOWNO");
        String pahseNo = (String)Obj.getAttribute("PHASENO");
		String sTodayTime = StringFunction.getToday() + " " + StringFunction.getNow();
		 int isLast = 0;//是否最后一个任务完成
	     String sReturnInfo = "wait";//默认没有提交
	     
	     String userid="";
		 String username="";
		 String orgid="";
		 String orgname="";
		 // RowNum = 1 limits the lookup to one task of the previous phase; if none is found, the
		 // four user and organisation fields stay empty strings and are inserted that way.
		 ASResultSet asRS= Sqlca.getASResultSet("select FT.UserID,FT.UserName,FT.OrgID,FT.OrgName from  FLOW_TASK FT "+
		    		" where  FT.ObjectType = '"+objectType+"' and FT.ObjectNo ='"+objecttype+"' and FT.FlowNo = '"+FlowNo+"' and FT.PhaseNo = '"+sPhaseNo+"' and RowNum = 1");
			if(asRS.next()){
				userid=DataConvert.toString(asRS.getString("UserID"));
				username=DataConvert.toString(asRS.getString("UserName"));
				orgid=DataConvert.toString(asRS.getString("OrgID"));
				orgname=DataConvert.toString(asRS.getString("OrgName"));
		}	
		asRS.getStatement().close();
		// Auto-commit is switched off after the reads so that closing the task, the phase update
		// and the new task insert are committed together at the end.
		Sqlca.conn.setAutoCommit(false);
        // A new serial number is drawn even when no insert follows.
        String sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
        String sSql = " insert into FLOW_TASK(serialno,objectno,objecttype,relativeSerialno,FlowNo,FlowName,PhaseNo,PhaseName,Phasetype,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime,Standardtime1,Standardtime2) "+
		          " values('"+sSerialNo1+"','"+objecttype+"','"+objectType+"','"+sSerialNo+"','"+FlowNo+"','"+(String)Obj.getAttribute("FLOWNAME")+"','"+sNextPhaseNo+"',"+
		           "getphasename('"+(String)Obj.getAttribute("FLOWNO")+"','"+sNextPhaseNo+"'),'0300','"+(String)Obj.getAttribute("APPLYTYPE")+"','"+userid+"','"+username+"','"+orgid+"','"+orgname+"','"+sTodayTime+"','7200','7200') ";
         String sSql2 =  " insert into FLOW_TASK(serialno,objectno,objecttype,relativeSerialno,FlowNo,FlowName,PhaseNo,PhaseName,Phasetype,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime,Standardtime1,Standardtime2) "+
	          " values('"+sSerialNo1+"','"+objecttype+"','"+objectType+"','"+sSerialNo+"','"+FlowNo+"','"+(String)Obj.getAttribute("FLOWNAME")+"','"+sNextPhaseNo+"',"+
	           "getphasename('"+(String)Obj.getAttribute("FLOWNO")+"','"+sNextPhaseNo+"'),'0300','"+(String)Obj.getAttribute("APPLYTYPE")+"','OPS','','1','','"+sTodayTime+"','7200','7200') ";
		// The count excludes the current task and runs before it is closed. For example, if this
		// task and one other are open in the phase, the count is 1, so the phase stays where it is
		// and "wait" is returned.
		String Conut = Sqlca.getString("select count(*) from flow_task where ObjectNo = '"+objecttype+"' and ObjectType = '"+objectType+"' and PhaseNo = '"+pahseNo+"' and EndTime is null and SerialNo <> '"+sSerialNo+"' ");
		if("0".equals(Conut)){//如果结束时没有待办任务了说明当前任务是最后一个任务
				isLast = 1;	
		}
		Sqlca.executeSQL("update Flow_Task set EndTime = '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', phaseaction = '提交任务' where Serialno = '"+sSerialNo+"'");
		if(isLast != 0){
			Sqlca.executeSQL("update Flow_Object set PhaseType = '0300', PhaseName = getphasename('"+(String)Obj.getAttribute("FLOWNO")+"','"+sNextPhaseNo+"'),PhaseNo = '"+sNextPhaseNo+"' "+
		    		 		"where ObjectNo = '"+objecttype+"' and ObjectType = '"+objectType+"'");
			// Flow SW0050 moves the object to the next phase but gets no new task row.
			if(! "SW0050".equals(DataConvert.toString((String)Obj.getAttribute("FLOWNO")))){
				Sqlca.executeSQL(sSql);
			}
			sReturnInfo = "submit";//已提交
		}
		Sqlca.conn.commit();
		return sReturnInfo;
	}

	//转义单引号，用于拼接SQL字符串常量
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
