/*
 * Turns a signed loan contract into a disbursement (put-out) record and tries to post it to the
 * loan account automatically, routing it into a workflow phase based on the outcome. run copies
 * contract and application data into put-out and payout-account rows through configured column
 * mappings, and adds temporary 'KH'-prefixed payout rows for the posting step. If posting
 * succeeds, the workflow records an approved phase, then SMS notices and inter-bank transfers are
 * sent through ESB, with mail on transfer failure. If a configuration rule matches, posting fails
 * or an exception occurs, the work is rolled back and left in the manual put-out review phase. The
 * KH rows are removed on every path before returning.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.OrgInfoConfig;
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

import java.util.HashMap;

public class ChannelPutOutUnit extends Bizlet 
{
	/**
	 * Returns "1" whether posting succeeds or falls back to review; it throws only when the
	 * contract cannot be loaded or an early copy or a fallback statement fails.
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sBCSerialNo = (String) this.getAttribute("ContractNo");
		String curUserId = (String) this.getAttribute("UserID");
		String curUserName = (String) this.getAttribute("UserName");
		// All three serial numbers are drawn up front, so whichever branch runs later reuses the
		// same put-out and flow-task numbers.
		String sBPSerialNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
		String deductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		
		String flowTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
		String sPASerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO", Sqlca);
		
		String sql = "select getitemname('ApplyPurpose',Purpose) as Purpose from business_contract where serialno = '"+escapeSqlLiteral(sBCSerialNo)+"' ";
		String purpose = DataConvert.toString(Sqlca.getString(sql));
		
		sql = "select * from BUSINESS_CONTRACT where serialno = '"+escapeSqlLiteral(sBCSerialNo)+"'";
		ScriptObject so = InitMemoryUnit.creditASValuePool(Sqlca, sql, true);
		// A missing contract yields an empty SERIALNO attribute, and nothing is written before
		// this check.
		if("".equals(DataConvert.toString((String)(so.getAttribute("SERIALNO")))))
		{
			throw new Exception("合同编号为空");
		}
		
		// The amount transferred is the contract sum less the fee; for example 10000 and 500 give
		// 9500.0, and String.valueOf writes it as "9500.0" into the templates and the range test
		// below.
		double transSum = DataConvert.toDouble((String)(so.getAttribute("BUSINESSSUM"))) - DataConvert.toDouble((String)(so.getAttribute("EDUMFEE")));
		// Each pair maps a placeholder in the copy templates to its value; pretreatConstant
		// substitutes them into the generated insert.
		String repArr[][] = 
		{	
			{"#BCSerialNo#",escapeSqlLiteral(sBCSerialNo)},
			{"#BPSerialNo#",sBPSerialNo},
			{"#DeductDate#",deductDate},
			{"#CustomerName#",DataConvert.toString((String)(so.getAttribute("CUSTOMERNAME")))},
			{"#PASerialNo#",sPASerialNo},
			{"#Remark#",DataConvert.toString((String)(so.getAttribute("CUSTOMERNAME")))+"-"+purpose},
			{"#TransSum#",String.valueOf(transSum)}
		};
		
		// Columns copied from contract to put-out come from active data_copy rows, so adding or
		// removing a mapped column needs a data change, not a code change.
		String dataArr[][] = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BC_BP_CHANNEL' and IsInUse = '1'");
		String formatSql = CopyUnit.formatInsert(dataArr,"Business_Contract","business_putout"," where SerialNo = '"+escapeSqlLiteral(sBCSerialNo)+"' ");
		System.out.println("执行出账："+CopyUnit.pretreatConstant(formatSql, repArr));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(formatSql, repArr));//复制业务合同->出账申请
		
		dataArr = Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_PAC' and IsInUse = '1'");
		// Application rows whose payment card equals the gathering card are filtered out, so such
		// loans get no payout-account row.
		formatSql = CopyUnit.formatInsert(dataArr,"business_apply","putout_account"," where SerialNo = '"+DataConvert.toString((String)(so.getAttribute("RELATIVESERIALNO")))+"' and PayMentCardID <> GatheringCardID");
		//付款卡号与收款卡号相同时不生成发放账户记录
		System.out.println("生成转账信息："+CopyUnit.pretreatConstant(formatSql, repArr));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(formatSql, repArr));//复制业务申请->发放账户信息表
		
		// The copies are committed before posting, so the put-out and payout rows survive a later
		// rollback.
		Sqlca.conn.commit();
		// For each real payout row of this put-out (in or out flag not '1'), a mirror row is added
		// with a 'KH' serial, both flags '1' and Sum plus TurnFee. Because the mirrors carry both
		// flags '1', the same filter in sendInterBank and in this select never picks them up
		// again.
		Sqlca.executeSQL("insert into PUTOUT_ACCOUNT (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,"+
						 "AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,ApproveInStatus,"+
						 "ApproveInOpinion,Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate) "+
						 "(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,"+
						 "AccountOutBank,ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户','前海大数金融',"+
						 "ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate "+
						 "from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sBPSerialNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1'))");
		Sqlca.conn.commit();
		
		// From here the work is manual-commit; the finally block tests this mode to tell the
		// success path from the fallback paths.
		Sqlca.conn.setAutoCommit(false);
		
		String now = deductDate+" "+StringFunction.getNow();
		try
		{
			String customerID = DataConvert.toString((String)(so.getAttribute("CUSTOMERID")));
			String customerType = getNewCustomerType(Sqlca, customerID);
			String schemeNo = DataConvert.toString((String)(so.getAttribute("SCHEMENO")));
			
			// Counts active NewPutOutFlow rules whose customer-type, scheme and amount conditions
			// are each either disabled ('N') or matched; an amount matches only strictly between
			// Attribute5 and Attribute6.
			sql =  "select count(1) as Count from code_library where codeno = 'NewPutOutFlow' and IsInUse = '1'"+
					" and ((Attribute2 = 'Y' and Attribute1 like '%@"+customerType+"@%') or Attribute2 = 'N' )"+
					" and ((Attribute4 = 'Y' and Relativecode like '%@"+schemeNo+"@%') or Attribute4 = 'N')"+
					" and ((Attribute7 = 'Y' and to_number(Attribute5) < "+transSum+" and "+transSum+" < to_number(Attribute6)) or Attribute7 = 'N')";
			
			// Throwing here sends control to the catch block, which places the put-out in manual
			// review instead of posting it.
			if(DataConvert.toInt(Sqlca.getString(sql))>0){
				throw new Exception("该业务需要扭转至出帐审查人工记账");
			}
			
			LoanAccountWrite lcw = new LoanAccountWrite();
			String returnValue = lcw.loanAccountWrite(sBPSerialNo,Sqlca);
			System.out.println("returnValue="+returnValue);
			// Only a first '@'-separated token of "S" counts as success; a null return raises an
			// exception and takes the fallback path.
			if("S".equals(returnValue.split("@")[0]))
			{
				// The KH rows are needed only for posting, so they are removed and committed
				// before the workflow rows are written.
				Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+sBPSerialNo+"'");
				Sqlca.conn.commit();
				//流程FLOW_OBJECT、FLOW_TASK插入
				String sDocNo = sBPSerialNo;
				// PhaseNo '1000' with PhaseType '1100' records the put-out as approved.
				sql =" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
			        " values ('CBPutOutApply','"+sDocNo+"','1100','CBPutOutApply','CBPutOutFlow','放贷审批流程','1000','审批通过','"+DataConvert.toString((String)(so.getAttribute("OPERATEORGID")))+"','"+
			        OrgInfoConfig.getOrgName(DataConvert.toString((String)(so.getAttribute("OPERATEORGID"))))+"','"+escapeSqlLiteral(curUserId)+"','"+escapeSqlLiteral(curUserName)+"','"+deductDate+"',"+
			        " '"+now+"','OPS','','','')";
				
				System.out.println("放贷审批流程FLOW_OBJECT审批通过待审查："+sql);
				Sqlca.executeSQL(sql);
				
				sql =" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+ 
					" values ('"+flowTaskSerialNo+"','CBPutOutApply','"+sDocNo+"','1100','CBPutOutApply','CBPutOutFlow','放贷审批流程','1000','审批通过','','OPS','','','"+now+"' )";
				System.out.println("放贷审批流程FLOW_TASK审批通过待审查："+sql);
				Sqlca.executeSQL(sql);
				
				Sqlca.conn.commit();
				System.out.println("发送交易，记账成功");
				// Failures from here on are only printed: the posting and the approved workflow
				// are already committed and stay in place.
				try{
					HashMap hs = null;
					String customerPhone = "";
					String customerName = "";
					String businessSum = "";
					String salePhone = "";
					String operateUserID = "";
					// Put-outs matching both the listed business type and organisation return no
					// row, so they get no SMS; sendInterBank still runs for them.
					sql = " select CustomerID,CustomerName,getSellCorpName(SaleTeamID) as SaleTeamName,OperateUserID,BusinessSum "+
						   " from BUSINESS_PUTOUT "+
						   " where SerialNo = '"+sBPSerialNo+"' "+
						   " and (BusinessType<>'1150040' or OperateOrgID<>'100110116' ) ";//指定业务品种与机构的出账不发送短信
					ASResultSet rs = Sqlca.getASResultSet(sql);
					if(rs.next()){
						customerPhone = DataConvert.toString(rs.getString("CustomerID"));
						customerName = DataConvert.toString(rs.getString("CustomerName"));
						businessSum = DataConvert.toString(rs.getString("BusinessSum"));
						operateUserID = DataConvert.toString(rs.getString("OperateUserID"));
						// customerPhone first holds the customer ID and is then replaced by that
						// customer's mobile number; a missing number becomes "".
						sql = " select MobileTelePhone from IND_INFO where CustomerID = '"+customerPhone+"' ";
						customerPhone = Sqlca.getString(sql);
						if(customerPhone==null){
							customerPhone = "";
						}
						sql = " select Phone from Sale_Manager where SerialNo = '"+operateUserID+"' ";
						salePhone = Sqlca.getString(sql);
						
						if(salePhone==null){
							salePhone = "";
						}
						
						// Each SMS has its own try, so a failed customer message does not stop the
						// message to the sales manager.
						ESBInstance instance = new ESBInstance();
						hs = new HashMap();
						hs.put("name",customerName);//客户名称
						hs.put("money",businessSum);//放款金额
						try {
							instance.signalMessage("1", "amdin",customerPhone, "", "", "YX_LS09072905", hs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						//向客户经理发短信
						try {
							instance.signalMessage("1", "amdin",salePhone, "", "", "YX_LS09072905", hs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					rs.close();
					//发放成功，触发发送跨行转账流程
					sendInterBank(Sqlca, sBPSerialNo, DataConvert.toString((String)(so.getAttribute("OPERATEORGID"))), curUserId);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Rolls back any partial posting work before the review-phase records are written.
				Sqlca.conn.rollback();
				Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+sBPSerialNo+"'");//记账解析失败则删除掉前海信息继续出帐审查
				Sqlca.conn.commit();
				// Turning auto-commit back on makes the inserts below commit one by one and makes
				// the finally block skip its own commit.
				Sqlca.conn.setAutoCommit(true);
				//记账失败，则还在出账审查，插入流程 phase为出账审查
				sql =" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
		        " values ('CBPutOutApply','"+sBPSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','"+DataConvert.toString((String)(so.getAttribute("OPERATEORGID")))+"','"+
		        	OrgInfoConfig.getOrgName(DataConvert.toString((String)(so.getAttribute("OPERATEORGID"))))+"','"+escapeSqlLiteral(curUserId)+"','"+escapeSqlLiteral(curUserName)+"','"+deductDate+
		        "',"+" '"+now+"','OPS','','','')";
				System.out.println("出账流程中FLOW_OBJECT："+sql);
				Sqlca.executeSQL(sql);
				
				sql =" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+ 
					" values ('"+flowTaskSerialNo+"','CBPutOutApply','"+sBPSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+now+"' )";
				System.out.println("出账流程中FLOW_TASK："+sql);
				Sqlca.executeSQL(sql);
				// Clearing PUTOUTSTATUS leaves the put-out open for the manual review phase
				// '0930'.
				Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBPSerialNo+"'");
				System.out.println("发送交易，记账失败！任务为：出账审查");
				
			}
		}
		catch (Exception e)
		{
			
			// Same review-phase handling as a failed posting. A failure in these statements is not
			// caught, so it propagates after the finally block runs.
			Sqlca.conn.rollback();
			Sqlca.conn.setAutoCommit(true);
			//出现异常，则还在出账审查，插入流程 phase为出账审查
			sql =" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
		        " values ('CBPutOutApply','"+sBPSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','"+DataConvert.toString((String)(so.getAttribute("OPERATEORGID")))+"','"+
		        	OrgInfoConfig.getOrgName(DataConvert.toString((String)(so.getAttribute("OPERATEORGID"))))+"','"+escapeSqlLiteral(curUserId)+"','"+escapeSqlLiteral(curUserName)+"','"+deductDate+
		        "',"+" '"+now+"','OPS','','','')";
			System.out.println("出账流程中FLOW_OBJECT："+sql);
			Sqlca.executeSQL(sql);
			
			sql =" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+ 
				" values ('"+flowTaskSerialNo+"','CBPutOutApply','"+sBPSerialNo+"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+now+"' )";
			System.out.println("出账流程中FLOW_TASK："+sql);
			Sqlca.executeSQL(sql);
			Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '"+sBPSerialNo+"'");
			System.out.println("发送交易出现异常！任务为：出账审查");
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path so no KH rows remain; the commit is needed only on the success
			// path, where auto-commit is still off.
			Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '"+sBPSerialNo+"'");
			if(!Sqlca.conn.getAutoCommit()){
				Sqlca.conn.commit();
			}
		}
		return "1";
	}
	
	
	/**
	 * @Description 跨行转账发送接口
	 */
	public void sendInterBank(Transaction Sqlca,String sBPSerialNo,String operOrgID,String loginUserID){
		String accountSerialNo="";
		try {
			// Selects only the real payout rows; the KH mirrors are excluded because both of their
			// flags are '1'.
			ASResultSet rs2 = Sqlca.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sBPSerialNo+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
			while(rs2.next()){
				accountSerialNo = DataConvert.toString(rs2.getString(1));
				ESBInstance instance = new ESBInstance();
				CompositeData cd = instance.strideBankTransfer(operOrgID, loginUserID, accountSerialNo);
				
				// Status and message are joined and tested for a leading "S", so a null status
				// gives "null@…" and is treated as a failure.
				String RET_STATUS = (String)ESBInstance.getValue(cd, "RET_STATUS");
				String RET_MSG = (String)ESBInstance.getValue(cd, "RET_MSG");
				//发送邮件
				if(!(RET_STATUS+"@"+RET_MSG).startsWith("S")){
					
					// The mail goes to the contract's sales manager by work ID and to the user on
					// this put-out's flow task.
					String FlowUserId = Sqlca.getString(" select UserID from FLOW_TASK where ObjectNo = '"+sBPSerialNo+"' and ObjectType = 'CBPutOutApply'  ");					
					ASResultSet rs3 = Sqlca.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where "+
														   " BC.OperateUserID = SM.SerialNo  "+
														   " and BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+sBPSerialNo+"')  ");
					if(rs3.next()){//发送邮件
						HashMap hs = new HashMap();
						hs.put("Subject", "跨行转账通知");
						hs.put("Description", "您的客户："+rs3.getString(1)+"，在放款跨行转账发送时出现问题:"+RET_MSG+"，账户流水为："+accountSerialNo+"，请及时处理！<br>");							
						hs.put("toList", rs3.getString(2)+"@corp.example,"+FlowUserId+"@corp.example");//发送给对应员工工号
						System.out.println((String)hs.get("toList"));
						MailSend mailSend = new MailSend(hs);
						mailSend.mailSend();
					}
					rs3.close();
				}	
			}
			rs2.close();
		} catch (Exception e) {
			// Any exception ends the loop, so later payout rows of the same put-out are not sent,
			// and it is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null.
	 */
	private static String escapeSqlLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	private String getNewCustomerType(Transaction Sqlca ,String customerID) throws Exception{
		//查询客户的新客户类型
		String cusType = Sqlca.getString("select NewCustomerType from ind_info where customerid ='"+customerID+"'");
		// A missing type becomes "", so the customer-type rule pattern becomes '%@@%'.
		if(cusType==null){
			cusType = "";
		}
		return cusType;
	}
	
}
