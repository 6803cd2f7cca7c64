/*
 * Turns one business application into a contract and, for applications with a non-empty input
 * channel and channel mode "002", also into a disbursement with transfer records, then posts it to
 * the loan ledger. run loads the application, customer and analyst rows into memory and derives
 * the execute rate and approved amount. It then closes the application's open flow tasks, copies
 * the application into business_contract through data_copy column mappings, builds credit
 * integration info and commits. With approval result "020" it passes a placeholder matrix to
 * putoutPayXYD, which writes putout and account rows, tries the ledger write and records the flow
 * outcome; otherwise another Bizlet, loaded by class name, runs on the same Transaction. All
 * methods share the one connection and commit at several points, so earlier steps stay saved when
 * later ones fail.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.CompositeData;

import java.util.Date;
import java.util.HashMap;

/**
 * 导入申请 ，生成贷款及放款
 */
public class DataCopyApplytoAutoByChannel extends Bizlet {
	
	/**
	 * Returns "1" both when the serial number is empty and when processing finishes. A failed
	 * validation throws before any write, because the flow-task update and contract copy run only
	 * after every check passes.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		String sApplySerialNo = (String) this.getAttribute("ObjectNo");
		
		String sOperateUserID = (String) this.getAttribute("UserID");
		
		// The current deduct date from PLOAN_SETUP feeds the maturity date, the #DeductDate#
		// placeholder and, in putoutPayXYD, the flow input date and begin time.
		String sCurDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		
		// escapeLiteral doubles single quotes so the serial number stays inside the quoted literal
		// of every SQL text built from it.
		String sASql = "select * from BUSINESS_APPLY where serialno = '" + escapeLiteral(sApplySerialNo) +"'";
		
		ScriptObject soBA = null;
		ScriptObject soIndInfo = null;
		ScriptObject soAnalyst = null;
		
		// ---定义一些变量
		ASResultSet rs = null;
		String sContractSerialNo = "";
		String sRateRelativeCode = "";
		double sBusinessSum = 0;		
		// Selects the analyst rows and the analyst RateRatio belonging to this application; the
		// flow-task update repeats the same object type as a literal.
		String sObjectType = "CBCreditApply";
		String sql = "";
		// ---对申请数据进行一些过滤
		Sqlca.conn.setAutoCommit(false);
		// The loaded row is read back through upper-case column names such as SERIALNO, CUSTOMERID
		// and LOANTERM.
		soBA = InitMemoryUnit.creditASValuePool(Sqlca, sASql,true);
		soIndInfo = InitMemoryUnit.creditASValuePool(Sqlca,"select * from IND_INFO where CUSTOMERID = '" + DataConvert.toString(((String) soBA.getAttribute("CUSTOMERID"))) + "'",true);
		soAnalyst = InitMemoryUnit.creditASValuePool(Sqlca, "select * from ANALYST_INFO " + " where ObjectNo = '" + escapeLiteral(sApplySerialNo) + "' and ObjectType = '" + sObjectType + "'", false);
		// Runs after the three loads above, so those queries already ran with the empty value; the
		// early "1" is the same value a full run returns.
		if ("".equals(sApplySerialNo)) {
			return "1";
		}
		// A blank SERIALNO in the loaded application row stops the run with an exception before
		// any rate or amount is computed.
		if (DataConvert.toString(((String) soBA.getAttribute("SERIALNO"))).equals("")) {
			throw new Exception("申请编号为空");
		}
		
		// Only the presence of the rate mode and float type is checked; neither value is read
		// anywhere else in this class.
		if (DataConvert.toString(((String) soBA.getAttribute("RATEMODE"))).equals("")) {
			throw new Exception("利率执行方式为空");
		}
		if (DataConvert.toString(((String) soBA.getAttribute("RATEFLOATTYPE"))).equals("")) {
			throw new Exception("利率浮动方式为空");
		}
		
		// The base rate is looked up for type "010" and the loan term, the same LOANTERM that is
		// later added in months to give the maturity date; it is turned into text for the
		// #BaseRate# placeholder.
		String sBaseRate = String.valueOf(InterestRateConfig.getBaseRateVaue("010",DataConvert.toInt((String)soBA.getAttribute("LOANTERM"))));

		// ---1、执行利率
		String sExecuteRate = getExecuteRate(Sqlca,soBA,soIndInfo);
		// Any rate that converts to zero stops the run here, before the contract serial number is
		// drawn or anything is written.
		if (DataConvert.toDouble(sExecuteRate) == 0) {
			throw new Exception("执行利率为0或空");
		}
		// ---2、核定贷款金额

		sBusinessSum = getBusinessSum(Sqlca,soBA,soAnalyst);
		// The amount comes from getBusinessSum; a zero there ends the run before any write, as the
		// rate check does.
		if (sBusinessSum == 0) {
			throw new Exception("核定贷款金额为0");
		}

		// ---3、到期日
		String sMaturityDate = DateTools.getMaturityDate(sCurDeductDate, "M",
				DataConvert.toInt((String) soBA.getAttribute("LOANTERM")));

		// 生成合同并关联申请

		// 生成合同编号
		sContractSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SERIALNO", Sqlca);

		// 制作Record
		String sCondition = " where SerialNo = '" + escapeLiteral(sApplySerialNo) + "' ";

		// 替换常量
		String sBusinessType = DataConvert.toString(((String) soBA.getAttribute("BUSINESSTYPE")));
		
		String sInputChannel = DataConvert.toString((String)soBA.getAttribute("INPUTCHANNEL"));//渠道,
		String sChannelMode = DataConvert.toString((String)soBA.getAttribute("CHANNELMODE"));//上下游
		
		// Example: input channel "X" with channel mode "002" gives "020" and leads to the
		// disbursement branch below; an empty channel, or any other mode, gives "010" and leads to
		// the document Bizlet.
		String sApproveResult = "";
		// 如果为渠道线上类产品,审批结果为：出账自动审批；否则为通过待审查
		if(!"".equals(sInputChannel) && "002".equals(sChannelMode)){
			sApproveResult = "020";//审批通过
		}else{
			sApproveResult = "010";//待审查
		}
		// Each pair maps a placeholder token to its value; CopyUnit.pretreatConstant replaces the
		// tokens in the generated insert text, so a token missing here stays literally in the SQL.
		String[][] ParMatrix = {
				{ "#CustomerName#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERNAME")) },
				{ "#CustomerID#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERID")) },
				{ "#BCSerialNo#", sContractSerialNo },
				{ "#BASerialNo#", escapeLiteral(sApplySerialNo) },
				{ "#BaseRate#", sBaseRate },				
				{ "#ExecuteRate#", sExecuteRate },
				{ "#BusinessSum#", String.valueOf(sBusinessSum) },
				{ "#ApproveResult#", sApproveResult } };
		
		// 更新flow_task,关闭申请节点所关联的任务
		String sFlowTask = "update Flow_Task set EndTime = '"
				+ DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")
				+ "' where OBJECTTYPE = 'CBCreditApply' and ObjectNo = '"
				+ escapeLiteral(sApplySerialNo) + "' and EndTime is null";
		System.out.println("执行关闭原来FLOW_TASK："+sFlowTask);
		// Sets EndTime on every still-open CBCreditApply task of this application; tasks that
		// already have an EndTime keep it.
		Sqlca.executeSQL(sFlowTask);
		
		// 生成合同语句
		sql = CopyUnit.formatInsert(
						Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'ZYBA_BC'"
										+ " and IsInUse = '1'"),"Business_Apply", "business_contract", sCondition);
		
		// The insert is built from in-use data_copy rows of type ZYBA_BC, each pairing a target
		// column (DataTo) with a source expression (DataFrom) evaluated against Business_Apply
		// under sCondition; the placeholder text is computed once for the log and again for
		// execution.
		System.out.println("执行合同：" + CopyUnit.pretreatConstant(sql, ParMatrix));
		// 执行合同复制语句         
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sql, ParMatrix));
		System.out.println("-------------------------------------------");
		
		// ---由IND_INFO为该申请生成综合征信信息CREDIT_INTEGRATION_INFO
		SetCreditCC(Sqlca,soBA);
		
		// Everything after this point runs in later transactions, so a failure below leaves the
		// contract, closed tasks and credit info saved.
		Sqlca.conn.commit();// 把做的修改提交到数据库，释放锁
		
		// Only this branch creates a disbursement; the approved amount and rate are checked again
		// before the putout serial numbers are drawn.
		if("020".equals(sApproveResult)){
			String sBCSerialNo = "";
			double fTCSum1 = 0;
			double fTCSum2 = 0;
			double fTCTurnSum = 0;
			String sTCGatherCardID = "";
			
			// 方案420、415需另转一笔至财付通，计算转付金额
			String sSchemeNo = DataConvert.toString((String)soBA.getAttribute("SCHEMENO"));
			// For scheme 420 or 415 the TCTurnAcc code row supplies a percentage, a cap and a
			// receiving card. Example: amount 50000 at 2 gives 1000; with cap 800 the transfer is
			// 800, with cap 1500 it is 1000. With no row both stay 0, so 0 >= 0 gives a transfer
			// of 0 and an empty card.
			if("420".equals(sSchemeNo) || "415".equals(sSchemeNo)){
				sql = "select ItemDescribe,ItemAttribute,RelativeCode from code_library where codeno = 'TCTurnAcc' and ItemNo = '" + DataConvert.toString((String)soBA.getAttribute("SCHEMENO")) + "'";
				rs = Sqlca.getASResultSet(sql);
				if (rs.next()) {
					fTCSum1 = rs.getDouble("ItemDescribe");// 转腾讯（财付通）的比例
					fTCSum2 = rs.getDouble("ItemAttribute");// 转付金额上限
					sTCGatherCardID = rs.getString("RelativeCode");// 收款卡号
				}
				// The statement is closed whether or not a code row was found.
				rs.getStatement().close();
				if (sBusinessSum * fTCSum1 / 100 >= fTCSum2){
					fTCTurnSum = fTCSum2;
				}else{
					fTCTurnSum = sBusinessSum * fTCSum1 / 100;
				}
			}
			
			// 校验
			if (sBusinessSum == 0) {
				throw new Exception("核定贷款金额不能为0");
			}
			if (DataConvert.toDouble(sExecuteRate) == 0) {
				throw new Exception("执行利率不能为0或空");
			}
			// 生成放款编号
			sBCSerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
			
			// This serial number fills #PASerialNo# for the rows copied from BA_PAC; the extra
			// transfer row in putoutPayXYD draws its own number.
			String sPASerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO", Sqlca);
			
			String sPOCondition = " where SerialNo = '" + escapeLiteral(sApplySerialNo) + "' ";
			// putoutPayXYD reads this matrix by position (0 name, 1 customer, 2 contract, 3 putout
			// serial, 7 deduct date, 8 org, 9 user, 11 amount, 13 transfer sum), so reordering
			// rows changes what it reads. #TransSum# is the amount less EDUMFEE and the extra
			// transfer, e.g. 50000 - 300 - 800 = 48900.
			String[][] stPO = {
					{ "#CustomerName#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERNAME")) },
					{ "#CustomerID#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERID")) },
					{ "#BCSerialNo#", sContractSerialNo },
					{ "#BPSerialNo#", sBCSerialNo },
					{ "#PASerialNo#", sPASerialNo },
					{ "#BaseRate#", sBaseRate },
					{ "#ExecuteRate#", sExecuteRate },
					{ "#DeductDate#", sCurDeductDate },//扣款日期
					{ "#OrgID#", DataConvert.toString((String) soBA.getAttribute("OPERATEORGID")) },
					{ "#UserID#", sOperateUserID },
					{ "#MaturityDate#", sMaturityDate },
					{ "#BusinessSum#", String.valueOf(sBusinessSum) },
					{ "#TransSum#", String.valueOf(sBusinessSum - DataConvert.toDouble((String)soBA.getAttribute("EDUMFEE")) -fTCTurnSum) },
					{ "#TCTurnSum#", String.valueOf(fTCTurnSum) },
					{ "#Remark#", DataConvert.toString(((String)soBA.getAttribute("CUSTOMERNAME")))+"-"+Sqlca.getString("select getitemname('ApplyPurpose','"+DataConvert.toString((String)soBA.getAttribute("PURPOSE"))+"') from dual") } };
			// 生成放款、转账信息并发起记账
			putoutPayXYD(Sqlca, sPOCondition, sTCGatherCardID, soBA, stPO);
		}else{
			// The document Bizlet runs on the same Transaction with the user, application and
			// contract serial numbers; any exception is printed and swallowed, so run still
			// returns "1" with the contract already committed.
			String sCBClass = "com.velvora.app.lending.bizlets.DataCopyContractoWordByChannel";
			Bizlet doc;
			try {
				doc = (Bizlet)Class.forName(sCBClass).newInstance();	
				doc.setAttribute("UserID", sOperateUserID);//前台参数
				doc.setAttribute("ApplySerialNo",sApplySerialNo );//参数
				doc.setAttribute("ContractSerialNo",sContractSerialNo);//参数
				doc.run(Sqlca);
			} catch (Exception e) {
				System.out.println("error occurs when creating doc for apply : " + sApplySerialNo);
				e.printStackTrace();
			}
		}
		return "1";
	}

	/**
	 * Writes the putout, its account rows and the extra transfer, then attempts the ledger write
	 * and records the flow at phase 1000 on success or phase 0930 otherwise. The FLOW_TASK serial
	 * is drawn first so every outcome path inserts the same number.
	 */
	private void putoutPayXYD(Transaction Sqlca,String sPOCondition,String sTCGatherCardID,ScriptObject soBA,String[][]stPO) throws Exception {
		String sql = "";
		ASResultSet rs = null;
		String sApplySerialNo = DataConvert.toString((String)soBA.getAttribute("SERIALNO"));
		String sSN = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
		
		// 变量转换
		String sTCGatherIngName = stPO[0][1];
		// These positions match the stPO layout built in run; the amounts arrive as text and are
		// converted back to numbers here.
		String sCustomerID = stPO[1][1];
		String sContractSerialNo = stPO[2][1];
		String sBCSerialNo = stPO[3][1];
		String sCurDeductDate = stPO[7][1];
		String sOrgID = stPO[8][1];
		String sOperateUserID = stPO[9][1];
		double sCreditSum = DataConvert.toDouble(stPO[11][1]);
		double sTCTurnSum = DataConvert.toDouble(stPO[13][1]);
		String sSchemeNo = DataConvert.toString((String)soBA.getAttribute("SCHEMENO"));
		
		
		// Copies the application into business_putout using the in-use BA_BP mappings and the stPO
		// placeholders.
		sql = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BP'" + " and IsInUse = '1'"),"Business_Apply", "business_putout", sPOCondition);
		System.out.println("执行出账："+ CopyUnit.pretreatConstant(sql, stPO));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sql, stPO));

		// 收款卡号与放款卡号不同时生成转账信息
		sql = CopyUnit.formatInsert(
				Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_PAC'"
								+ " and IsInUse = '1'"),
						"business_apply",
						"putout_account",
						sPOCondition + "  and PayMentCardID <> GatheringCardID");
		// The extra condition makes the BA_PAC copy insert a row only when the application's
		// payment card differs from its gathering card; otherwise no account row is added.
		System.out.println("生成转账信息："+ CopyUnit.pretreatConstant(sql, stPO));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sql, stPO));
		
		// 转腾讯(财付通)
		if("420".equals(sSchemeNo) || "415".equals(sSchemeNo)){
			// The extra transfer row uses its own placeholder set: the receiving card from
			// TCTurnAcc and the capped transfer amount, both computed in run.
			String sPASerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO", Sqlca);
			String[][] stTC = {
					{ "#TCGatherIngName#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERNAME")) },
					{ "#TCGatherCardID#", sTCGatherCardID },
					{ "#CustomerName#", DataConvert.toString((String) soBA.getAttribute("CUSTOMERNAME")) },
					{ "#DeductDate#", sCurDeductDate },//扣款日期
					{ "#OrgID#", DataConvert.toString((String) soBA.getAttribute("OPERATEORGID")) },
					{ "#UserID#", sOperateUserID },
					{ "#BPSerialNo#", sBCSerialNo },
					{ "#PASerialNo#", sPASerialNo },
					{ "#TransSum#", String.valueOf(sTCTurnSum) } };
			
			sql = CopyUnit.formatInsert(
					Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_TPAC'"
									+ " and IsInUse = '1'"),
							"business_apply", "putout_account", " where SerialNo = '" + escapeLiteral(sApplySerialNo) + "' ");
			//取值来源为business_apply表
			System.out.println("生成腾讯财付通转账信息："+ CopyUnit.pretreatConstant(sql, stTC));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sql,stTC));
		}
		
		// 发起交易、记账 
		System.out.println("开始发送出账交易----------------------------------CreateOffApply.java---------------------------------");
		//插入延时转帐交易
		sql = "insert into PUTOUT_ACCOUNT (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName," +
				"AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,ApproveInStatus," +
				"ApproveInOpinion,Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate) (select " +
				"'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank," +
				"ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户','示例商业银行'," +
				"ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID," +
				"InputUserID,UpdateDate,InputDate from PUTOUT_ACCOUNT " +
				"where RelativeSerialNo = '" + sBCSerialNo + "' and (AccountInFlag <> '1' or AccountOutFlag <> '1'))";
		// Each account row of this putout whose in or out flag is not '1' gets a copy with serial
		// 'KH' plus the original, both flags '1', FromAccountNo as the in-account and Sum+TurnFee
		// as the amount. The commit saves them before the ledger write, and the success branch,
		// failure branch and finally block all delete them again.
		Sqlca.executeSQL(sql);
		Sqlca.conn.commit();
		
		// flowTime joins the deduct date with the current time and becomes CurBeginTime and
		// BegInTime of the flow records on every path.
		Sqlca.conn.setAutoCommit(false);
		String flowTime = sCurDeductDate + " " + StringFunction.getNow();
		try {
			String customerID = DataConvert.toString((String) soBA.getAttribute("CUSTOMERID"));
			String sNewCustomerType = getNewCustomerType(Sqlca, customerID);
			
			// 命中配置的业务需转至出帐审查人工记账
			String checkSql = "select count(1) as Count from code_library where codeno = 'NewPutOutFlow' and IsInUse = '1' and " +
					"((Attribute2 = 'Y' and Attribute1 like '%@"+sNewCustomerType+"@%') or Attribute2 = 'N' ) and " +
					"((Attribute4 = 'Y' and Relativecode like '%@"+sSchemeNo+"@%') or Attribute4 = 'N') and " +
					"((Attribute7 = 'Y' and to_number(Attribute5) < "+sCreditSum+" and "+sCreditSum+" < to_number(Attribute6)) or Attribute7 = 'N')";
			
			// Counts enabled NewPutOutFlow rows whose rules match; each rule applies only when its
			// flag is 'Y'. Example: Attribute1 '@A@B@' with flag 'Y', scheme flag 'N', bounds
			// 10000 and 100000 with flag 'Y' matches type A at 50000, but not at 100000, since
			// both bounds are strict.
			int iCount = DataConvert.toInt(Sqlca.getString(checkSql));
			
			if(iCount > 0){
				throw new Exception("该业务需要扭转至出帐审查人工记账");
			}
			
			LoanAccountWrite tt = new LoanAccountWrite();
			// The text before the first '@' of the ledger result is the status; only "S" counts as
			// success, and any other status takes the else branch.
			String returnValue = tt.loanAccountWrite(sBCSerialNo,Sqlca);
			System.out.println("returnValue="+returnValue);						
			if("S".equals(returnValue.split("@")[0])){				
				// On success the KH copies are removed and committed first, then the flow object
				// and task are recorded at phase 1000 with current user 'OPS' and committed
				// together.
				sql = " delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '" + sBCSerialNo +"'";
				Sqlca.executeSQL(sql);
				Sqlca.conn.commit();
								
				sql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('CBPutOutApply','"+sBCSerialNo+"','1100','CBPutOutApply','CBPutOutFlow','放贷审批流程','1000','审批通过','"+DataConvert.toString((String) soBA.getAttribute("OPERATEORGID"))+"','"+OrgInfoConfig.getOrgName(DataConvert.toString((String) soBA.getAttribute("OPERATEORGID")))+"','"+sOperateUserID+"','"+DataConvert.toString((String) soBA.getAttribute("OPERATEUSERID"))+"','" + sCurDeductDate + "'," + " '" + flowTime + "','OPS','','','')";
				System.out.println("放贷审批流程FLOW_OBJECT审批通过待审查："+sql);
				Sqlca.executeSQL(sql);								
				sql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+ sSN +"','CBPutOutApply','"+sBCSerialNo+"','1100','CBPutOutApply','CBPutOutFlow','放贷审批流程','1000','审批通过','','OPS','','','"+flowTime+"' )";
				System.out.println("放贷审批流程FLOW_TASK审批通过待审查："+sql);
				Sqlca.executeSQL(sql);
				Sqlca.conn.commit();
				System.out.println("发送交易，记账成功");
				
				// 记账成功后短信通知客户及客户经理，并发起跨行转账
				try {
					// The filter drops only putouts whose business type and operating org both
					// equal the listed values; such putouts get no messages, but the interbank
					// transfer below still runs.
					sql = " select CustomerID,CustomerName,getSellCorpName(SaleTeamID) as SaleTeamName,OperateUserID,BusinessSum  from BUSINESS_PUTOUT  where SerialNo = '" + sBCSerialNo + "' "
							+ " and (BusinessType<>'1150040' or OperateOrgID<>'100110116' ) ";
					rs = Sqlca.getASResultSet(sql);
					if (rs.next()) {
						String sPutOutCustomerID = DataConvert.toString(rs.getString("CustomerID"));
						String sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
						DataConvert.toString(rs.getString("SaleTeamName"));
						String sManagerID = DataConvert.toString(rs.getString("OperateUserID"));
						String sPutOutSum = DataConvert.toString(rs.getString("BusinessSum"));
						String sCustomerPhone = Sqlca.getString(" select MobileTelePhone from IND_INFO where CustomerID = '" + sPutOutCustomerID + "' ");
						if (sCustomerPhone == null) sCustomerPhone = "";
						String sManagerPhone = Sqlca.getString(" select Phone from Sale_Manager where SerialNo = '" + sManagerID + "' ");
						if (sManagerPhone == null) sManagerPhone = "";
						ESBInstance esbInstance = new ESBInstance();
						HashMap msgParams = new HashMap();
						msgParams.put("name", sCustomerName);
						msgParams.put("money", sPutOutSum);
						try {
							// Each message sits in its own try, so a failure for the customer's
							// phone does not stop the message to the manager.
							esbInstance.signalMessage("1", "amdin", sCustomerPhone, "", "", "YX_LS09072905", msgParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							esbInstance.signalMessage("1", "amdin", sManagerPhone, "", "", "YX_LS09072905", msgParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					rs.close();
					// Runs after the success records are committed; the surrounding catch only
					// prints, so a messaging or transfer error never undoes the committed outcome.
					sendInterBank(Sqlca, sBCSerialNo, sOrgID, sOperateUserID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// The rollback drops uncommitted work from the ledger attempt; auto-commit is then
				// switched on, so each following insert and update commits by itself.
				Sqlca.conn.rollback();
				
				sql = " delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '" + sBCSerialNo +"'";
				Sqlca.executeSQL(sql);
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);
				
				sql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('CBPutOutApply','"+sBCSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','"+DataConvert.toString((String) soBA.getAttribute("OPERATEORGID"))+"','"+OrgInfoConfig.getOrgName(DataConvert.toString((String) soBA.getAttribute("OPERATEORGID")))+"','"+sOperateUserID+"','"+DataConvert.toString((String) soBA.getAttribute("OPERATEUSERID"))+"','" + sCurDeductDate + "'," + " '" + flowTime + "','OPS','','','') ";
				System.out.println("出账流程中FLOW_OBJECT："+sql);
				Sqlca.executeSQL(sql);								
				sql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+ sSN +"','CBPutOutApply','"+sBCSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+flowTime+"' )";
				System.out.println("出账流程中FLOW_TASK："+sql);
				Sqlca.executeSQL(sql);
				// Clearing PUTOUTSTATUS leaves the putout waiting in the 0930 review phase
				// recorded just above.
				sql = " update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBCSerialNo+"'";
				Sqlca.executeSQL(sql);
				
				System.out.println("发送交易，记账失败！任务为：出账审查");
			}
		}catch (Exception ex) {
			// Reached when a NewPutOutFlow rule matched, when the ledger write threw, or when a
			// success-path write failed before its commit; it records the same 0930 review state
			// as the failure branch.
			Sqlca.conn.rollback();
			Sqlca.conn.setAutoCommit(true);
			
			sql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('CBPutOutApply','"+sBCSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','"+DataConvert.toString((String) soBA.getAttribute("OPERATEORGID"))+"','"+OrgInfoConfig.getOrgName(DataConvert.toString((String) soBA.getAttribute("OPERATEORGID")))+"','"+sOperateUserID+"','"+DataConvert.toString((String) soBA.getAttribute("OPERATEUSERID"))+"','" + sCurDeductDate + "'," + " '" + flowTime + "','OPS','','','') ";
			System.out.println("出账流程中FLOW_OBJECT："+sql);
			Sqlca.executeSQL(sql);
			
			sql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+ sSN +"','CBPutOutApply','"+sBCSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+flowTime+"' )";
			System.out.println("出账流程中FLOW_TASK："+sql);
			Sqlca.executeSQL(sql);
			sql = " update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBCSerialNo+"'";
			Sqlca.executeSQL(sql);
			
			System.out.println("发送交易出现异常！任务为：出账审查");
			ex.printStackTrace();
		}finally{
			// Deletes the KH copies on every path; commit is called only when auto-commit is still
			// off, which after the catch or failure branch it no longer is.
			sql = " delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '" + sBCSerialNo +"'";
			Sqlca.executeSQL(sql);
			if (!Sqlca.conn.getAutoCommit()) Sqlca.conn.commit();
		}
	}
	
	// 逐笔发起跨行转账，失败时邮件通知客户经理及经办人
	public void sendInterBank(Transaction Sqlca,String sPutOutNo,String sOrgID,String sUserID){
		ASResultSet rs = null;
		String sql = "";
		try {
			// The flag filter skips the KH copies, whose flags are both '1', so only the original
			// account rows are sent, one at a time in the loop.
			sql = " select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sPutOutNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ";
			rs  = Sqlca.getASResultSet(sql);
			while(rs.next()){
				String sInterbankkey = DataConvert.toString(rs.getString(1));
				CompositeData rec = new ESBInstance().strideBankTransfer(sOrgID,sUserID,sInterbankkey);
				String retCode = (String) ESBInstance.getValue(rec,"RET_STATUS");
				String retMsg = (String) ESBInstance.getValue(rec,"RET_MSG");
				// Status and message are joined with '@' and success means the result starts with
				// "S"; a null status gives "null@…", which counts as a failure.
				if (!(retCode+"@"+retMsg).startsWith("S")) {
					// The mail goes to the UserID of a flow task of this putout and to the work ID
					// of the contract's sale manager, found through the putout's contract serial
					// number.
					String toName = Sqlca.getString(" select UserID from FLOW_TASK where ObjectNo = '"+sPutOutNo+"' and ObjectType = 'CBPutOutApply'  ");
					
					ASResultSet rs1 = Sqlca.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where  BC.OperateUserID = SM.SerialNo  and BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+sPutOutNo+"')  ");
					// Without a matching contract and manager row no mail is sent, and the loop
					// moves on; any exception ends the loop and is only printed.
					if(rs1.next()){
						HashMap sMailConfigs = new HashMap();
						sMailConfigs.put("Subject","跨行转账通知");
						sMailConfigs.put("Description","您的客户："+rs1.getString(1)+"，在放款跨行转账发送时出现问题:"+retMsg+"，账户流水为："+sInterbankkey+"，请及时处理！<br>");
						sMailConfigs.put( "toList", rs1.getString(2)+"@bank.example"+","+toName+"@bank.example");
						System.out.println((String) sMailConfigs.get("toList"));
						new MailSend(sMailConfigs).mailSend();
					}
					rs1.close();
				}
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取执行利率
	private String getExecuteRate(Transaction Sqlca,ScriptObject soBA,ScriptObject soIndInfo) throws Exception {

		// 变量制作
		String sExecuteRate = "";
		
		// 方案415、450按方案取执行利率
		if("415".equals(DataConvert.toString((String) soBA.getAttribute("SCHEMENO")))
			|| "450".equals(DataConvert.toString((String) soBA.getAttribute("SCHEMENO")))){
			// For scheme 415 or 450 the rate comes from customer_column_rate with iscustomer '0'
			// and customertype '010'; schemeno is compared unquoted, so the scheme is read as a
			// number.
			sExecuteRate = DataConvert.toString(Sqlca.getDouble("select executerate from customer_column_rate where iscustomer='0' and customertype='010' and schemeno="+
					DataConvert.toString((String) soBA.getAttribute("SCHEMENO"))));	
		}else{
			// 因为可能有的产品不走核定利率比率
			sExecuteRate = DataConvert.toString(Sqlca.getDouble("select RateRatio from ANALYST_INFO " + " where ObjectNo = '" +escapeLiteral(DataConvert.toString((String) soBA.getAttribute("SERIALNO"))) + "' and ObjectType = 'CBCreditApply'"));// 利率浮动比例
			// The analyst RateRatio is kept unless its converted text is empty; only then is the
			// rate looked up by the application's customer flag and the customer's
			// NEWCUSTOMERTYPE.
			if ("".equals(sExecuteRate)) {
				sExecuteRate = DataConvert.toString(Sqlca.getDouble("select executerate from customer_column_rate where iscustomer='" +
						DataConvert.toString((String) soBA.getAttribute("ISCUSTOMERFLAG"))+ "' and customertype='" +
						DataConvert.toString((String) soIndInfo.getAttribute("NEWCUSTOMERTYPE"))+"'"));// 执行利率
			}
		}
		// run treats a result that converts to zero as an error, so a zero from either lookup
		// stops the import.
		return sExecuteRate;

	}
	
	
	// 获取贷款金额
	private double getBusinessSum(Transaction Sqlca,ScriptObject soBA,ScriptObject soAnalyst) throws Exception {

		// 变量定义
		double fDoubleSum = 0;
		double sBusinessSum = 0;
		
		String sCustomerColumnType = DataConvert.toString((String) soBA.getAttribute("CUSTOMERCOLUMNTYPE"));
		String sSchemeNo = DataConvert.toString((String) soBA.getAttribute("SCHEMENO"));//方案编号
		String sIsCustomerFlag = DataConvert.toString((String)soBA.getAttribute("ISCUSTOMERFLAG"));
		
		// Column type 120 or scheme 410, 415 or 450 takes the amount typed on the application.
		// Otherwise a customer flag of "1" takes the analyst's CUSTOMERBUSINESSSUM, and any other
		// flag takes CHECKBUSINESSSUM.
		if ("120".equals(sCustomerColumnType)
				|| "410".equals(sSchemeNo) || "415".equals(sSchemeNo) || "450".equals(sSchemeNo)) {
			sBusinessSum = DataConvert.toDouble((String) soBA.getAttribute("BUSINESSSUM"));
		} else {
			if("1".equals(sIsCustomerFlag)){//如果为行内老客户
				sBusinessSum = DataConvert.toDouble((String) soAnalyst.getAttribute("CUSTOMERBUSINESSSUM"));
			}else{
				sBusinessSum = DataConvert.toDouble((String) soAnalyst.getAttribute("CHECKBUSINESSSUM"));
			}
		}
		return sBusinessSum;
	}
	
	
	// 生成本案综合征信信息
	private void SetCreditCC(Transaction Sqlca,ScriptObject soBA) throws Exception {
		// Each pair maps a CREDIT_INTEGRATION_INFO column to an IND_INFO expression; quoted
		// entries are constants. AGE is the current year minus the first four characters of
		// birthday, with nvl giving 0 when that result is null.
		String[][] ParMatrixCC = {
				{ "CERTTYPE", "CERTTYPE" },
				{ "CERTID", "CERTID" },
				{ "FULLNAME", "FULLNAME" },
				{ "CUSTOMERID", "CUSTOMERID" },
				{ "RELATIVESERIALNO","'" + escapeLiteral(DataConvert.toString((String) soBA.getAttribute("SERIALNO"))) + "'" },
				{ "APPLICANTTYPE", "'" + "010" + "'" },
				{ "BQUERYRESULT", "BQUERYRESULT" },
				{ "AGE","nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)" },
				{ "RISKTYPE", "RISKTYPE" },
				{ "JOBTYPE", "JOBTYPE" },
				{ "STOCKLOT", "STOCKLOT" },
				{ "CORPTRADEFLAG", "CORPTRADEFLAG" },
				{ "CORPREGISTERDATE", "CORPREGISTERDATE" },
				{ "REGISTERFINANCING", "REGISTERFINANCING" },
				{ "TAKINGSMONTHLY", "TAKINGSMONTHLY" },
				{ "PROFITMARGINMONTHLY", "PROFITMARGINMONTHLY" },
				{ "CONFIRMTAKING", "CONFIRMTAKINGFLAG" },
				{ "SALARYINCOME", "SALARYINCOME" },
				{ "CONVERTINCOME", "CONVERTINCOME" },
				{ "RENTINCOME", "RENTINCOME" },
				{ "OTHERINCOME", "OTHERINCOME" },
				{ "INCOMEREMARK", "INCOMEREMARK" },
				{ "DEBTFLAG", "DEBTFLAG" },
				{ "DEBTMONTHLY", "DEBTMONTHLY" },
				{ "DEBTMONTHLYREMARK", "DEBTMONTHLYREMARK" },
				{ "BPCREDITLEVEL", "BPCREDITLEVEL" },
				{ "CREDITREMARK", "CREDITREMARK" },
				{ "CONSISTENTFLAG", "CONSISTENTFLAG" },
				{ "REALTYCONTRACTCOUNT","REALTYCONTRACTCOUNT" },
				{ "RPCLIVEDFLAG", "RPCLIVEDFLAG" },
				{ "SALARYACCOUNTFLAG","SALARYACCOUNTFLAG" },
				{ "NATIVEFLAG", "NATIVEFLAG" },
				{ "BETTERCUSTYPE", "BETTERCUSTYPE" },
				{ "EMPLOYEETYPE", "EMPLOYEETYPE" },
				{ "STAFFTYPE", "STAFFTYPE" },
				{ "DEPARTMENT", "DEPARTMENT" },
				{ "SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE" },
				{ "BANKRELATIVEFLAG", "BANKRELATIVEFLAG" },
				{ "REALTYBONDEDFLAG", "REALTYBONDEDFLAG" },
				{ "CREDITRESULT", "CREDITRESULT" },
				{ "INCOMEDEBTFLAG", "'" + "" + "'" } };
		System.out.println("----------生成本案综合征信信息------------");
		// Inserts one row for each IND_INFO row of the customer, inside the transaction that run
		// commits after the contract copy.
		String sql = CopyUnit.formatInsert(ParMatrixCC, "IND_INFO","CREDIT_INTEGRATION_INFO", "WHERE CUSTOMERID ='"+ DataConvert.toString((String) soBA.getAttribute("CUSTOMERID"))+ "'");
		Sqlca.executeSQL(sql);
	}
	
	
	private String getNewCustomerType(Transaction Sqlca, String sCustomerID) throws Exception {
		
		// A null type becomes "", which turns the NewPutOutFlow pattern into '%@@%', so only type
		// rules whose Attribute1 contains "@@" can match.
		String sNewCustomerType = Sqlca.getString("select NewCustomerType from ind_info where customerid ='"+sCustomerID+"'");
		if(sNewCustomerType == null) sNewCustomerType = "";
		return sNewCustomerType;
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeLiteral(String sValue) {
		// Example: a'b becomes a''b; null is returned unchanged.
		return sValue == null ? null : sValue.replace("'", "''");
	}
		
}
