/*
 * Starts a reconsideration flow for a new project number based on an earlier application. run
 * builds two insert statements, one for FLOW_TASK and one for FLOW_OBJECT. Each copies the object
 * type and apply type from the earlier application's rows and sets flow SWReconsiderFlow at phase
 * 0010. Both statements are built before either runs, so the lookups see the tables before the
 * inserts. The two inserts are committed together with auto-commit off. Each builder creates its
 * own ASUser from the UserID attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 复议
 *		复议发起动作：生成复议流程任务和流程对象的插入语句并一并提交
 */
public class insertReconsider extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception 
	{
        String sSerialNoOld = (String)this.getAttribute("SerialNo");//复议原申请号
        String sSerialNoNew = (String)this.getAttribute("ThirdID");//复议新项目号
		if(sSerialNoOld == null) sSerialNoOld = "";
		if(sSerialNoNew == null) sSerialNoNew = "";
		//两个编号只用于拼接SQL，转义单引号
		sSerialNoOld = sSerialNoOld.replace("'","''");
		// Both numbers are escaped once here; insertFlow and insertFLOWOBJECT splice them
		// unchanged, so any other caller must pass them already escaped.
		sSerialNoNew = sSerialNoNew.replace("'","''");
		Sqlca.conn.setAutoCommit(false);//设置不自提交
		String result = "true";
		String sqlflow = this.insertFlow(Sqlca,sSerialNoOld,sSerialNoNew);//复议流程信息
		String sqlFlowObj = this.insertFLOWOBJECT(Sqlca,sSerialNoOld,sSerialNoNew);//复议状态信息
	
		// The FLOW_TASK insert runs first; if either insert throws, the commit below is never
		// reached.
		Sqlca.executeSQL(sqlflow);
		Sqlca.executeSQL(sqlFlowObj);
		Sqlca.conn.commit();//提交以上内容
		
		return result;
	}
	
	/**
	 * 生成复议申请流程信息的插入语句
	 * @throws Exception 
	 * 
	 */
	public String insertFlow(Transaction Sqlca,String sSerialNoOld,String sSerialNoNew) throws Exception
	{
		String UserID = DataConvert.toString((String)this.getAttribute("UserID"));
		//取业务日期
		String apptime = SystemConfig.getBusinessDate(Sqlca.conn);
		ASUser CurUser = new ASUser(UserID,Sqlca);//通过用户编号创建当前用户
		//获得流水号
		String flowserialno= DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String relativeserialno = "";
    	String flowno = "";
    	String flowname = "";
    	String phasetype = "";
    	String objectType = "";
    	String applyType = "";
    	
    	//原申请流程表中其它数据
		ASResultSet rs1 = null;
    	// The first flow task of the earlier application is used; its serial number becomes
    	// RELATIVESERIALNO of the new task, linking the two.
    	rs1 = Sqlca.getASResultSet(" select SERIALNO,OBJECTTYPE,APPLYTYPE from flow_task where objectno='"+sSerialNoOld+"'");	
    	if(rs1.next()){
    		relativeserialno = rs1.getString("SERIALNO");
    		objectType = rs1.getString("OBJECTTYPE");
    		applyType = rs1.getString("APPLYTYPE");
    	}
    	rs1.close();
		
		 // The new task gets PHASETYPE 0010, while the FLOW_OBJECT row built in insertFLOWOBJECT
		 // gets 0100.
		 String sSql = "insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME)"+
			 "values('"+flowserialno+"','"+sSerialNoNew+"','"+sqlText(objectType)+"','"+sqlText(relativeserialno)+"','SWReconsiderFlow','复议流程"
			 +"','0010','"+"申请复议','0010','"+sqlText(applyType)+"','"+sqlText(CurUser.UserID)+"',"+"'"+sqlText(CurUser.UserName)+"','"+sqlText(CurUser.OrgID)+"','"+sqlText(CurUser.BelongOrgName)+"','"+apptime+"')";
		 
		 return sSql;
	}
	
	/**
	 * 生成复议流程对象的插入语句
	 * @throws Exception 
	 */
	public String insertFLOWOBJECT(Transaction Sqlca,String sSerialNoOld,String sSerialNoNew) throws Exception
	{
		String UserID = DataConvert.toString((String)this.getAttribute("UserID"));
		ASUser CurUser = new ASUser(UserID,Sqlca);//通过用户编号创建当前用户
		//取业务日期
		String apptime = SystemConfig.getBusinessDate(Sqlca.conn);
		String objectType = "";
		String applyType = "";
		String phaseType = "0100";//默认复议流程 0100
		ASResultSet rs1 = null;
    	//得到对应的objectType和applyType
    	rs1 = Sqlca.getASResultSet(" select OBJECTTYPE,APPLYTYPE from FLOW_OBJECT where OBJECTNO='"+sSerialNoOld+"'");	
    	if(rs1.next()){
    		objectType = rs1.getString("OBJECTTYPE");
    		applyType = rs1.getString("APPLYTYPE");
    	}
    	rs1.close();
    	
    	// INPUTDATE holds the business date alone, while CurBeginTime adds the current clock time
    	// after a space; the current handler fields repeat the creating user and organisation.
    	String sql="insert into FLOW_OBJECT(OBJECTTYPE,OBJECTNO,PHASETYPE,APPLYTYPE,FLOWNO,FLOWNAME,PHASENO,PHASENAME,ORGID,ORGNAME,USERID,USERNAME,INPUTDATE,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)"+
					"values('"+sqlText(objectType)+"','"+sSerialNoNew+"','"+phaseType+"','"+sqlText(applyType)+"','SWReconsiderFlow','复议流程','0010','申请复议','"+sqlText(CurUser.OrgID)+"','"+sqlText(CurUser.BelongOrgName)+"','"+sqlText(CurUser.UserID)+"','"+sqlText(CurUser.UserName)+"','"+apptime+"'"+
					","+" '"+apptime+" "+StringFunction.getNow()+"'"+",'"+sqlText(CurUser.UserID)+"','"+sqlText(CurUser.UserName)+"','"+sqlText(CurUser.OrgID)+"','"+sqlText(CurUser.BelongOrgName)+"')";
    	return sql;
    	
	}

	/**
	 * Doubles single quotes for SQL literals; a null value comes out as the text null.
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'","''");
	}
	
}
