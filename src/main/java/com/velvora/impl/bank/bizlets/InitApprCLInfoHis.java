/*
 * Copies the latest history snapshot of an application into a new workflow step. It finds the
 * highest FlowSerialNo already stored in CL_INFO_HIS for the application serial number, and only
 * when the incoming FlowSerialNo sorts after it does it copy every row of that latest flow with
 * one INSERT … SELECT. The copies get the new flow number, the caller's user and org, a fresh
 * update time and a flow flag of 1, while every other column is carried over. Calling it again
 * with the same or an earlier flow number inserts nothing, so repeated calls for one step add no
 * extra rows.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class InitApprCLInfoHis extends Bizlet 
{

	/**
	 * Reads four attributes set by the caller, runs one lookup and at most one insert on Sqlca,
	 * and returns "1" whether or not a copy was made.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取传入数据
		String sObjectNo= (String)this.getAttribute("ObjectNo"); 
		String sFlowSerialNo= (String)this.getAttribute("FlowSerialNo"); 
		// InputUser and InputOrg replace the stored INPUTUSER and INPUTORG in the copy, while
		// INPUTTIME is kept from the source row.
		String sInputUserID= (String)this.getAttribute("InputUser"); 
		String sInputOrgID= (String)this.getAttribute("InputOrg"); 
		// Today's date and the current time from StringFunction, joined by one space, are written
		// verbatim as the copy's UPDATETIME; its format is whatever StringFunction returns.
		String businessDate=StringFunction.getToday()+ " " + StringFunction.getNow();
		
		StringBuffer sSql = new StringBuffer();
		// Kept apart from the lookup buffer so the insert text is built fresh and never mixes with
		// the SELECT MAX statement.
		StringBuffer sHisSql = new StringBuffer();
		// The lookup names the table with the CRMS schema, whereas the copy below names
		// cl_info_his without one; if either name is changed, keep both pointing at the same
		// table.
		sSql.append(" SELECT MAX(FlowSerialNo) FROM CRMS.CL_INFO_HIS ")
            .append(" WHERE  APPLYSERIALNO = '"+escapeSql(sObjectNo)+"' ");
        		
		// MAX on this column compares text, and getString returns null when the application has no
		// history rows yet.
		String sMaxFlowSerialNo = Sqlca.getString(sSql.toString());
		// Turning null into an empty string gives compareTo a non-null argument; with no history,
		// any non-empty FlowSerialNo then compares above it and the copy branch runs.
		if(sMaxFlowSerialNo == null) sMaxFlowSerialNo = "";
		
		// 将CL_INFO_HIS中最新一笔流程的记录复制为当前流程的记录
		if(sFlowSerialNo.compareTo(sMaxFlowSerialNo)>0){
			// The column list and the SELECT list are matched by position, so a column added to
			// one must be added at the same position in the other. The SELECT yields one new row
			// per source row of the latest flow, so an application with several lines under that
			// flow number gets all of them copied. The comparison above is by character, not by
			// number: FS0010 beats FS0009, but "10" sorts before "9", so serial numbers of unequal
			// length may skip the copy.
			sHisSql.append("INSERT INTO cl_info_his 	( ")  
			.append("	FLOWSERIALNO,				")  //流水号
			.append("	LINEID,         			")	//授信额度编号
			.append("	CLTYPEID,       			")	//额度类型代码
			.append("	CLTYPENAME,     			")	//额度类型名称
			.append("	APPLYSERIALNO,  			")	//申请或调整流水号
			.append("	APPROVESERIALNO,			")	//批复流水号
			.append("	BCSERIALNO,     			")	//台账流水号
			.append("	LINECONTRACTNO, 			")	//授信合同编号
			.append("	CUSTOMERID,     			")	//客户代码
			.append("	CUSTOMERNAME,   			")	//客户名称
			.append("	LINESUM1,       			")	//授信余额
			.append("	LINESUM2,       			")	//敞口余额
			.append("	LINESUM3,       			")	//用信余额
			.append("	CURRENCY,       			")	//币种
			.append("	LINEEFFDATE,    			")	//生效日期
			.append("	LINEEFFFLAG,    			")	//生效标识
			.append("	PUTOUTDEADLINE, 			")	//新发生业务到期日
			.append("	MATURITYDEADLINE,			")	//业务到期日
			.append("	ROTATIVE,       			")	//循环标识
			.append("	APPROVALPOLICY, 			")	//审批准则
			.append("	FREEZEFLAG,     			")	//暂停控制标识
			.append("	RECENTCHECK,    			")	//最近核查日
			.append("	RECENTCHECKSTATUS,			")	//最近核查结果
			.append("	CHECKRESULT,    			")	//风险基础等级
			.append("	OVERFLOWTYPE,   			")	//逾期类型
			.append("	INPUTUSER,      			")	//登记人
			.append("	INPUTORG,       			")	//登记机构
			.append("	INPUTTIME,      			")	//登记时间
			.append("	UPDATETIME,     			")	//最后修改时间
			.append("	BEGINDATE,      			")	//开始日期
			.append("	ENDDATE,        			")	//终止日期
			.append("	PARENTLINEID,   			")	//上级额度编号
			.append("	USEORGID,       			")	//使用机构代码
			.append("	BAILRATIO,      			")	//保证金比例
			.append("	BUSINESSTYPE,   			")	//支持产品
			.append("	REPLACEDCLID,   			")	//被置换的授信
			.append("	MAXIMUMTENOR,   			")	//最长期限
			.append("	TENORUNIT,      			")	//期限单位
			.append("	ADJUSTNOTES,    			")	//调整注记
			.append("	INTERESTMETHOD, 			")	//利息收取方式
			.append("	FEERATEFLOOR,   			")	//费率下限
			.append("	OVERRIDEOPTION, 			")	//越权额度
			.append("	TEMPEXCEEDSUM,  			")	//临时超额金额
			.append("	TEMPEXCEEDRATIO,			")	//超额比率
			.append("	LOBID,          			")	//条线类型
			.append("	USEORGNAME,     			")	//使用机构名称
			.append("	MIDWAYLINE,     			")
			.append("	LINELEVEL,      			")	//额度层级
			.append("	LINETYPE,       			")	//额度类型
			.append("	LIMITVTERM,     			")	//期望授信期限
			.append("	FLAG1,          			")	//动产抵押额度
			.append("	MODIFYCONTENT,  			")	//修改内容
			.append("	VOUCHTYPE,      			")	//担保方式
			.append("	DRAWCONDITION,  			")	//提款条件
			.append("	DRAWINGPERIOD,  			")	//提款期限
			.append("	MAXBUSINESSTERM,			")	//最长贷款期限
			.append("	MINBUSINESSTERM,			")	//最短贷款期限
			.append("	BUSINESSRATE,   			")	//贷款利率
			.append("	BASERATE,       			")	//基准利率
			.append("	RATEFLOAT,      			")	//利率浮动点数
			.append("	RATEFLOATTYPE,  			")	//利率浮动方向
			.append("	ICTYPE,         			")	//计息类型
			.append("	INTTIME,        			")	//结息时间
			.append("	STATNDARD1,     			")	//营销方式
			.append("	FINERATE,       			")	//罚息利率
			.append("	EXAPPLYTIME,    			")	//允许提前还款申请时限
			.append("	PAYCYC,         			")	//还款周期
			.append("	PREPAYAPP,      			")	//申请提前还款约定
			.append("	PREPAYLIMIT,    			")	//提前还款期限
			.append("	PREPAYSTAND,    			")	//提前还款标准
			.append("	CROSSDEFAULTTERM,			")	//交叉违约期限
			.append("	CROSSDEFAULTAMOUNT,			")	//交叉违约额度
			.append("	FEESTAND,       			")	//费率标准
			.append("	PROMISE,        			")
			.append("	OTHERCONDITION, 			")	//其他条件
			.append("	ADJUSTWAY,      			")	//调整方式
			.append("	FLAG2,          			")	//修改金额标识
			.append("	PAYDUTY,        			")	//手续费
			.append("	BAILPAYWAY,     			")	//保证金支付方式
			.append("	BAILINTWAY,     			")	//保证金存款利息计付方式
			.append("	FLOWSTATUS,     			")	//审批状态
			.append("	TEMPSAVEFLAG,   			")	//暂存标志
			.append("	FLOWFLAG,       			")	//流程标志
			.append("	APPLYTYPE,      			")	//业务类型
			.append("	PURPOSE,        			")	//调整目的
			.append("	BASERATETYPE,          	    ")  //利率类型 
			.append("	LINEUSE,                    ")
			.append("	LINEBALANCE,                ")			
			.append("	NEXTCHECKDATE,              ")  
			.append("	NEXTREVIEWDATE,            ")	
			.append("	ADJUSTTYPE,                ")	
			.append("	LINENOTE,                  ")	
			.append("	FACIITEM,                  ")	
			.append("	VOUCHTYPEMCP,              ")	
			.append("	GUARPART,                  ")	
			.append("	UNGUARPART,                ")	
			.append("	GUARPARTCASH,              ")	
			.append("	GUARPARTESTA,              ")	
			.append("	GUARPARTEQUI,              ")	
			.append("	GUARPARTOTHE,              ")
			.append("	GUARPARTSURE,              ")
			.append("	RELEASETYPE,               ")
			.append("	STOCFLAG,                  ")
			.append("	LINEMANID,                  ")
			.append("	RATEFLOATTYPE2           ")
			.append("  )                        ")
			.append("SELECT                    ")  
			.append("	'"+escapeSql(sFlowSerialNo)+"',")
			.append("	LINEID,         			")	//授信额度编号
			.append("	CLTYPEID,       			")	//额度类型代码
			.append("	CLTYPENAME,     			")	//额度类型名称
			.append("	APPLYSERIALNO,  			")	//申请或调整流水号
			.append("	APPROVESERIALNO,			")	//批复流水号
			.append("	BCSERIALNO,     			")	//台账流水号
			.append("	LINECONTRACTNO, 			")	//授信合同编号
			.append("	CUSTOMERID,     			")	//客户代码
			.append("	CUSTOMERNAME,   			")	//客户名称
			.append("	LINESUM1,       			")	//授信余额
			.append("	LINESUM2,       			")	//敞口余额
			.append("	LINESUM3,       			")	//用信余额
			.append("	CURRENCY,       			")	//币种
			.append("	LINEEFFDATE,    			")	//生效日期
			.append("	LINEEFFFLAG,    			")	//生效标识
			.append("	PUTOUTDEADLINE, 			")	//新发生业务到期日
			.append("	MATURITYDEADLINE,			")	//业务到期日
			.append("	ROTATIVE,       			")	//循环标识
			.append("	APPROVALPOLICY, 			")	//审批准则
			.append("	FREEZEFLAG,     			")	//暂停控制标识
			.append("	RECENTCHECK,    			")	//最近核查日
			.append("	RECENTCHECKSTATUS,			")	//最近核查结果
			.append("	CHECKRESULT,    			")	//风险基础等级
			.append("	OVERFLOWTYPE,   			")	//逾期类型
			.append("	'"+escapeSql(sInputUserID)+"',")//登记人
			.append("	'"+escapeSql(sInputOrgID)+"',")//登记机构
			.append("	INPUTTIME,      			")	//登记时间
			.append("	'"+businessDate+"',")//最后修改时间
			.append("	BEGINDATE,      			")	//开始日期
			.append("	ENDDATE,        			")	//终止日期
			.append("	PARENTLINEID,   			")	//上级额度编号
			.append("	USEORGID,       			")	//使用机构代码
			.append("	BAILRATIO,      			")	//保证金比例
			.append("	BUSINESSTYPE,   			")	//支持产品
			.append("	REPLACEDCLID,   			")	//被置换的授信
			.append("	MAXIMUMTENOR,   			")	//最长期限
			.append("	TENORUNIT,      			")	//期限单位
			.append("	ADJUSTNOTES,    			")	//调整注记
			.append("	INTERESTMETHOD, 			")	//利息收取方式
			.append("	FEERATEFLOOR,   			")	//费率下限
			.append("	OVERRIDEOPTION, 			")	//越权额度
			.append("	TEMPEXCEEDSUM,  			")	//临时超额金额
			.append("	TEMPEXCEEDRATIO,			")	//超额比率
			.append("	LOBID,          			")	//条线类型
			.append("	USEORGNAME,     			")	//使用机构名称
			.append("	MIDWAYLINE,     			")
			.append("	LINELEVEL,      			")	//额度层级
			.append("	LINETYPE,       			")	//额度类型
			.append("	LIMITVTERM,     			")	//期望授信期限
			.append("	FLAG1,          			")	//动产抵押额度
			.append("	MODIFYCONTENT,  			")	//修改内容
			.append("	VOUCHTYPE,      			")	//担保方式
			.append("	DRAWCONDITION,  			")	//提款条件
			.append("	DRAWINGPERIOD,  			")	//提款期限
			.append("	MAXBUSINESSTERM,			")	//最长贷款期限
			.append("	MINBUSINESSTERM,			")	//最短贷款期限
			.append("	BUSINESSRATE,   			")	//贷款利率
			.append("	BASERATE,       			")	//基准利率
			.append("	RATEFLOAT,      			")	//利率浮动点数
			.append("	RATEFLOATTYPE,  			")	//利率浮动方向
			.append("	ICTYPE,         			")	//计息类型
			.append("	INTTIME,        			")	//结息时间
			.append("	STATNDARD1,     			")	//营销方式
			.append("	FINERATE,       			")	//罚息利率
			.append("	EXAPPLYTIME,    			")	//允许提前还款申请时限
			.append("	PAYCYC,         			")	//还款周期
			.append("	PREPAYAPP,      			")	//申请提前还款约定
			.append("	PREPAYLIMIT,    			")	//提前还款期限
			.append("	PREPAYSTAND,    			")	//提前还款标准
			.append("	CROSSDEFAULTTERM,			")	//交叉违约期限
			.append("	CROSSDEFAULTAMOUNT,			")	//交叉违约额度
			.append("	FEESTAND,       			")	//费率标准
			.append("	PROMISE,        			")
			.append("	OTHERCONDITION, 			")	//其他条件
			.append("	ADJUSTWAY,      			")	//调整方式
			.append("	FLAG2,          			")	//修改金额标识
			.append("	PAYDUTY,        			")	//手续费
			.append("	BAILPAYWAY,     			")	//保证金支付方式
			.append("	BAILINTWAY,     			")	//保证金存款利息计付方式
			.append("	FLOWSTATUS,     			")	//审批状态
			.append("	TEMPSAVEFLAG,   			")	//暂存标志
			.append("	1,                ")	//流程标志
			.append("	APPLYTYPE,      			")	//业务类型
			.append("	PURPOSE,        			")	//调整目的
			.append("	BASERATETYPE,          	    ")  //利率类型 
			.append("	LINEUSE,                    ")
			.append("	LINEBALANCE,                ")			
			.append("	NEXTCHECKDATE,              ")  
			.append("	NEXTREVIEWDATE,            ")	
			.append("	ADJUSTTYPE,                ")	
			.append("	LINENOTE,                  ")	
			.append("	FACIITEM,                  ")	
			.append("	VOUCHTYPEMCP,              ")	
			.append("	GUARPART,                  ")	
			.append("	UNGUARPART,                ")	
			.append("	GUARPARTCASH,              ")	
			.append("	GUARPARTESTA,              ")	
			.append("	GUARPARTEQUI,              ")	
			.append("	GUARPARTOTHE,              ")
			.append("	GUARPARTSURE,              ")
			.append("	RELEASETYPE,               ")
			.append("	STOCFLAG,                  ")
			.append("	LINEMANID,                  ")
			.append("	RATEFLOATTYPE2           ")
			.append(" FROM CL_INFO_HIS    ")   
			.append(" WHERE APPLYSERIALNO = '"+escapeSql(sObjectNo)+"'")
			.append(" AND FlowSerialNo = '"+sMaxFlowSerialNo+"'");
			
			// One statement copies all rows of the latest flow inside the caller's transaction, so
			// it is written or undone together with the rest of that transaction's work.
			Sqlca.executeSQL(sHisSql.toString());
			
		}
			// The same "1" comes back when the copy is skipped, so callers cannot tell from the
			// result whether rows were inserted.
			return "1";
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String s) {
		// Null stays null and is then concatenated as the text null inside the quotes; otherwise
		// each quote is doubled, so a'b becomes a''b and stays one literal.
		return s == null ? null : s.replace("'", "''");
	}
		
}
