/*
 * Opens a post-loan check for a contract. It hides the contract's earlier CALL_INFO rows, then
 * picks a check frequency in months from an active BACKBATCHMANAGE rule that matches the
 * contract's amount, balance, term, business type, product and repayment method. The next check
 * date is that many months after the last check or, if there is none, after the put-out date. It
 * then inserts a visible CALL_INFO row, starts flow DHBackFlow on it with FLOW_TASK and
 * FLOW_OBJECT rows, and returns the task serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeDHApplyFlow extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sApplyType = (String)this.getAttribute("ApplyType");
		String sUserID = (String)this.getAttribute("InputUserID");
		String sObjectNo = (String)this.getAttribute("ObjectNo");  //contractNo
		String sCheckType = (String)this.getAttribute("CheckType");
		//对参数进行判断
		if(sApplyType == null) sApplyType = "";
		if(sUserID == null) sUserID = "";
		if(sObjectNo==null) sObjectNo="";
		if(sCheckType==null) sCheckType="";
		
		//将call_info中的可视设置为0
		String sViewCallInfo = " update CALL_INFO set ViewFlag='0' where ObjectNo = '"+escapeSql(sObjectNo)+"'";
		// Every existing CALL_INFO row for this ObjectNo is set to ViewFlag 0 before the new row
		// below is inserted with ViewFlag 1.
		Sqlca.executeSQL(sViewCallInfo);
		
		//根据用户信息获取所有的机构
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.OrgID,Sqlca);
		
		String sSerialNo = "";
		String sPhaseNo = "0100";
		String sFlowNo = "DHBackFlow";
		String sInitPhase = Sqlca.getString("select initphase from flow_catalog where flowno = '"+sFlowNo+"'");
		// This value, returned by getCheckType(SchemeNo,BusinessType), is what CALL_INFO.SchemeNo
		// receives; the raw contract SchemeNo read later is used only for rule matching.
		String sSchemeNo = Sqlca.getString("select getCheckType(SchemeNo,BusinessType) as SchemeNo from Business_Contract where SerialNo = '"+escapeSql(sObjectNo)+"'");
		//获取发起阶段及检查类型，空值处理
		if(sInitPhase==null) sInitPhase = "";
		if(sSchemeNo==null) sSchemeNo = "";
		
		
		//初始化表call_info
			String BUSINESSSUM = "",BALANCE = "",LOANTERM = "",BUSINESSTYPE = "",SchemeNo = "",attribute6="";
			String sFrequency = "";
			String sSql = "";
			String sFristTime = "";
			String sFormerlyCheckDate = "";
			String sPutOutDate = "";
			//根据合同的金额，余额，期限等等，按项目阈值核查进行筛选，得到最匹配的一个
	
			//先找到符合条件的项目阈值核查中的频率.
			sSql = "select ATTRIBUTE8 from backbatchmanage where IsInUse = '1' and CHECKTYPE = '"+escapeSql(sCheckType)+"' ";
				//取出相应的可用金额的区间值，
			ASResultSet rs = Sqlca.getResultSet("select SchemeNo,BUSINESSSUM,getbalance(SerialNo) as BalanceSum,LOANTERM,BUSINESSTYPE,MainReturnType  from Business_Contract where SerialNo = '"+escapeSql(sObjectNo)+"'");
			if(rs.next()){
				BUSINESSSUM = rs.getString("BUSINESSSUM");
				BALANCE = rs.getString("BalanceSum");
				LOANTERM = rs.getString("LOANTERM");
				BUSINESSTYPE = rs.getString("BUSINESSTYPE");
				SchemeNo = rs.getString("SchemeNo");
				attribute6 = rs.getString("MainReturnType");
			}
			rs.getStatement().close();
				// The base query requires only an active rule with this check type. Each filter is
				// appended only when its contract field is non-null and non-empty, so a missing
				// field widens the match. Amount, balance and term are tested against the bound
				// columns ATTRIBUTE4/5, 11/12 and 7/9.
				if(BUSINESSSUM!=null&&!"".equals(BUSINESSSUM)){
					//由业务金额转换到枚举
					sSql += "and '"+escapeSql(BUSINESSSUM)+"' between ATTRIBUTE4 and ATTRIBUTE5 ";
				}
				if(BALANCE!=null&&!"".equals(BALANCE)){
					//由余额转换到枚举
					sSql += "and '"+escapeSql(BALANCE)+"' between ATTRIBUTE11 and ATTRIBUTE12 ";
				}
				if(LOANTERM!=null&&!"".equals(LOANTERM)){
					//由业务期限转换到枚举
					sSql += "and '"+escapeSql(LOANTERM)+"' between ATTRIBUTE7 and ATTRIBUTE9 ";
				}
				// List-valued rule columns hold codes wrapped in @, so business type X matches a
				// rule whose Attribute3 contains @X@ anywhere.
				if(BUSINESSTYPE!=null&&!"".equals(BUSINESSTYPE)){
					//由贷款种类转换到枚举
					sSql += "and Attribute3 like '%@"+escapeSql(BUSINESSTYPE)+"@%' ";
				}
				if(SchemeNo!=null&&!"".equals(SchemeNo)){
					//由产品转换到枚举
					sSql += "and Attribute2 like '%@"+escapeSql(SchemeNo)+"@%' ";
				}
				if(attribute6!=null&&!"".equals(attribute6)){
					//由主要还款方式转换到枚举
					sSql += "and Attribute6 like '%@"+escapeSql(attribute6)+"@%' ";
				}
			
			//取出频率
			sSql+=" and rownum = 1";
			// rownum = 1 keeps a single matching rule, so when several rules match, the frequency
			// comes from whichever row the database returns first.
			sFrequency = Sqlca.getString(sSql);
			//再次取出上次检查时间
			sFormerlyCheckDate = Sqlca.getString("select max(EndDate) from call_info  where ObjectType = 'CBContractApply' and ObjectNo = '"+escapeSql(sObjectNo)+"'");
			// The put-out date is read only when the contract has no earlier CBContractApply check
			// with an end date.
			if(sFormerlyCheckDate == null){
			//如果上次的检查时间为空，那么取出的时间为合同的出帐日期！
			sPutOutDate = Sqlca.getString("select PUTOUTDATE from Business_Contract where SerialNo = '"+escapeSql(sObjectNo)+"'");
			}
			//根据频率,以及出帐日期,计算初次检查
			try{
				// With a frequency of 3, the next check is three months after the previous check's
				// end date, or three months after the put-out date if there was no previous check.
				// A missing rule, or a frequency that is not an integer, falls back to the
				// business date. A frequency with neither date leaves the next check date empty.
				if(sFrequency!=null){
				int iMonths = Integer.parseInt(sFrequency);
				if(sFormerlyCheckDate==null&&sPutOutDate!=null){
					System.out.println("用了出帐查日期"+sPutOutDate);
				sFristTime = DateTools.getRelativeDate(sPutOutDate, "M", iMonths);
				}
				else if(sFormerlyCheckDate!=null){
					System.out.println("用了上一次检查日期"+sFormerlyCheckDate);
				sFristTime = DateTools.getRelativeDate(sFormerlyCheckDate, "M", iMonths);
				}
				}
				else {
					System.out.println("没有找到对应的频率取当前时间:"+SystemConfig.getBusinessDate(Sqlca.conn));
					sFristTime = SystemConfig.getBusinessDate(Sqlca.conn);
				}
			}
			catch(Exception e){
				System.out.println("异常捕获"+SystemConfig.getBusinessDate(Sqlca.conn));
				sFristTime = SystemConfig.getBusinessDate(Sqlca.conn);
			}

		sSerialNo = DBFunction.getSerialNo("CALL_INFO","SerialNo",Sqlca);
		
		// The computed next check date is stored in FormerlyCheckDate, and ObjectType is
		// CBContractApply, the same type the last-check query reads.
		sSql =  " insert into Call_Info("+
				 " SerialNo,ObjectType,ObjectNo,"+
				 " InputUserID,InputDate,InputOrgID,"+
				 "Flag,SchemeNo,ViewFlag,CheckType,FormerlyCheckDate)  values"+
				 "('"+sSerialNo+"','CBContractApply','"+escapeSql(sObjectNo)+"','"+escapeSql(CurUser.UserID)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"','"+escapeSql(CurUser.OrgID)+"',"+
				 "'010',"+
				 "'"+escapeSql(sSchemeNo)+"','1','"+escapeSql(sCheckType)+"','"+escapeSql(sFristTime)+"') ";

		Sqlca.executeSQL(sSql);
		
		//分配流水号给任务，对任务进行初始化
		String sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		
		//初始化flow_task
		sSql =  " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values"+
				" ('"+sSerialNo1+"','"+escapeSql(sApplyType)+"','"+sSerialNo+"','"+sPhaseNo+"','"+escapeSql(sApplyType)+"', "+
				" '"+sFlowNo+"',getFlowName('"+sFlowNo+"'),'"+escapeSql(sInitPhase)+"',getPhaseName('"+sFlowNo+"','"+escapeSql(sInitPhase)+"'),'"+escapeSql(CurUser.OrgID)+"','"+
				escapeSql(CurUser.UserID)+"', "+
				" '"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurOrg.OrgName)+"','"+StringFunction.getTodayNow()+"')";
		// Task and flow object take the new CALL_INFO serial as ObjectNo and the caller's
		// ApplyType as both ObjectType and ApplyType, at phase type 0100 and the catalog's initial
		// phase.
		Sqlca.executeSQL(sSql);
		
		//初始化flow_object
		sSql =  " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
									 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values"+
									 " ('"+escapeSql(sApplyType)+"','"+sSerialNo+"','"+sPhaseNo+"','"+escapeSql(sApplyType)+"','"+sFlowNo+"', "+
									 " getFlowName('"+sFlowNo+"'),'"+escapeSql(sInitPhase)+"',getPhaseName('"+sFlowNo+"','"+escapeSql(sInitPhase)+"'),'"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"','"+escapeSql(CurUser.UserID)+"', "+
									 " '"+escapeSql(CurUser.UserName)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"',"+
									 " '"+StringFunction.getTodayNow()+"','"+escapeSql(CurUser.UserID)+"','"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"') ";
		Sqlca.executeSQL(sSql);
		// Returns the FLOW_TASK serial, not the CALL_INFO serial.
		return sSerialNo1;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		// Each ' becomes '' and null is returned as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
