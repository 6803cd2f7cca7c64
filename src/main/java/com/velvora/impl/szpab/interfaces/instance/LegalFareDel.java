/*
 * Handles an ESB request about legal-fee advances on a loan contract. After a login check, execute
 * hands the message to dealUtil, which validates the contract and dispatches on TRAN_TYPE and
 * TRAN_STATUS: it adds, replaces or deletes fee records, confirms an advance, or posts an accrual.
 * dealUtil first fills the instance fields (business date, contract organisation, currency,
 * deduction account) that the helpers read, so the helpers rely on being called through it.
 * Updates run with auto-commit off; an exception inside dealUtil's try block rolls the connection
 * back and is reported as a failure. esbTransactionPut records the outcome that execute then turns
 * into the response.
 */
package com.velvora.impl.szpab.interfaces.instance;

import java.math.BigDecimal;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.LoanTransActionAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

public class LegalFareDel implements IExecuteUnit {

	//声明全局变量
	private String sBusinessDate = "";
	/**
	 * These fields are filled by dealUtil before any helper runs and are read by the insert,
	 * confirmation and accrual methods, so a helper called on its own sees their initial values or
	 * whatever an earlier call left.
	 */
	private String OperateOrgID="";
	/**
	 * Holds the last code_library or account_receivable result set opened by a helper; dealUtil
	 * closes its statement after a successful dispatch.
	 */
	private ASResultSet rs = null;
	/**
	 * Overwritten with each FEE_ARRAY item in feeAffirmDel and devalueAmount.
	 */
	private CompositeData loanCompositeData =null;
	private String CurrType = "";
	private String DeductAccNo = "";

	/**
	 * 执行ESB交易
	 */
	public CompositeData execute(CompositeData cdInput, ESBTransaction esbTx,
			Transaction sqlca) throws Exception {

		//定义公共变量
		CompositeData cdReturn = new CompositeData();

		//开始逻辑判断
		if (CommonUnit.checkLogin(sqlca)) {
			
			dealUtil(cdInput, esbTx, sqlca);
			
		} else {
			// A failed login check gives status F with code 501 and skips all database work; the
			// response is still built below.
			esbTransactionPut(esbTx, "系统繁忙，请稍后处理", "F","501");
		}
		// Built in both branches, after the status constants have been set.
		cdReturn = esbTx.getResponseCompositeData(null, sqlca.conn);
		return cdReturn;
	}

	/**
	 * ESB返回新增
	 * 
	 * @param esbTx
	 * @param retMsg
	 * @param retStatus
	 * @param retCode
	 */
	public void esbTransactionPut(ESBTransaction esbTx, String retMsg,
			String retStatus,String retCode) {
		// SUCCESS_FLAG repeats the status and REASON repeats the message, so either key name
		// carries the same values.
		esbTx.constantsList.put("RET_STATUS", retStatus);
		esbTx.constantsList.put("RET_CODE", retCode);
		esbTx.constantsList.put("RET_MSG", retMsg);
		esbTx.constantsList.put("SUCCESS_FLAG", retStatus);
		esbTx.constantsList.put("REASON", retMsg);
	}

	/**
	 * 处理主要方法
	 * 
	 * @param cdInput
	 * @param esbTx
	 * @param sqlca
	 * @throws Exception
	 */
	public void dealUtil(CompositeData cdInput, ESBTransaction esbTx,
			Transaction sqlca) throws Exception {
		
		// 获取报文字段
		String sTranType = DataConvert.toString((String)ESBInstance.getValue(cdInput, "TRAN_TYPE"));// 交易类型
		// Single quotes are doubled because each value is spliced into SQL literals below;
		// TRAN_TYPE and TRAN_STATUS are only compared in Java.
		String sContractNo = DataConvert.toString((String)ESBInstance.getValue(cdInput, "CONTRACT_NO")).replace("'", "''");// 合同编号
		String sSeqNo = DataConvert.toString((String)ESBInstance.getValue(cdInput, "SEQ_NO")).replace("'", "''");// 垫付流水号
		String sClientNo = DataConvert.toString((String)ESBInstance.getValue(cdInput, "CLIENT_NO")).replace("'", "''");// 客户号
		CurrType = DataConvert.toString((String)ESBInstance.getValue(cdInput, "CCY")).replace("'", "''");// 收费币种
		Array arrayAccount = (Array) ESBInstance.getValue(cdInput, "FEE_ARRAY");// 数组
		String sTranStatus = (String) ESBInstance.getValue(cdInput, "TRAN_STATUS");// 交易状态
		
		// These reads run before the try block, so a database error here propagates out of execute
		// instead of becoming an F response.
		sBusinessDate = SystemConfig.getBusinessDate(sqlca.conn);
		OperateOrgID = DataConvert.toString(sqlca.getString("select OperateOrgID from business_contract where SerialNo = '"+ sContractNo+"'"));
		// An empty DeductAccNo only matters later, when feeAffirmDel needs a deduction account.
		DeductAccNo = DataConvert.toString(sqlca.getString("select DeductAccNo from loan_balance where ContractSerialNo = '"+ sContractNo+"' and DeductAccNo is not null"));
		try {
			//判断交易合法性
			if("".equals(OperateOrgID)){
				// A missing contract also shows up as an empty organisation, so this one test
				// covers both cases named in the message.
				throw new Exception("合同号不存在或合同入账机构为空");
			}
			
			if("".equals(CurrType)){
				// Without a CCY in the message, the currency comes from the contract's loan
				// balance, and falls back to RMB when none is found.
				CurrType = sqlca.getString("select LB.CURRENCY from Business_Contract BC,Loan_Balance LB where BC.Serialno = LB.CONTRACTSERIALNO and BC.Serialno = '"+sContractNo+"'" );
				if(CurrType == null || "".equals(CurrType)){
					CurrType = "RMB";
				}
			}
			// Auto-commit is turned off so the rollback in the catch block can undo every insert
			// and delete made by a branch that failed part-way.
			sqlca.conn.setAutoCommit(false);
			// indexOf returns -1 for a value not in the list and 0 for an empty value or one
			// starting with '@', so both are rejected; '1', '2' and '3' give 1, 3 and 5 and pass.
			if ("@1@2@3".indexOf(sTranType)<=0) {
				throw new Exception("交易类型错误");
				
			}else if("1".equals(sTranType)){
				// Transaction type 1 maintains the fee list: status 1 adds, 2 replaces and 3
				// deletes; any other status changes nothing and is still reported as success.
				if("1".equals(sTranStatus)){
					String sCount = sqlca.getString("select count(*) as cnt from business_contract where Serialno = '"+sContractNo+"' and CustomerID = '"+sClientNo+"'");
					if("0".equals(sCount)){
						throw new Exception("合同号与客户不匹配");
					}else{
						// A sequence number already present in account_receivable would create a
						// second case for the same advance, so it is refused.
						String sCnt = sqlca.getString("select count(*) as cnt from account_receivable where CheckSerialNo = '"+sSeqNo+"'");
						if(!"0".equals(sCnt)){
							throw new Exception("该垫付流水个贷已经存在");
						}
						this.insertDataDel(sqlca,arrayAccount,sSeqNo,loanCompositeData,CurrType,sContractNo);
					}
				}
				if("2".equals(sTranStatus)){
					String sCnts = sqlca.getString("select count(*) as cnt from account_receivable where CheckSerialNo = '"+sSeqNo+"'");
					if("0".equals(sCnts)){
						throw new Exception("该垫付流水个贷不存在");
					}else{
						// Replacement is allowed only while every record of the sequence still has
						// CheckStatus '0'.
						String sCount = sqlca.getString("select count(*) as cnt from account_receivable where CheckSerialNo = '"+sSeqNo+"' and CheckStatus <> '0'");//已经复核,不允许修改
						if("0".equals(sCount)){
							this.insertAndDeleteDataDel(sqlca,arrayAccount,sSeqNo,loanCompositeData,CurrType);
						}else{
							throw new Exception("只允许修改新增待复核阶段的费用");
						}	
					}	
				}
				if("3".equals(sTranStatus)){
					String sCnt = sqlca.getString("select count(*) as cnt from account_receivable where CheckSerialNo = '"+sSeqNo+"'");
					if("0".equals(sCnt)){
						throw new Exception("该垫付流水个贷不存在");
					}else{
						// Deletion is allowed only while every record of the sequence has
						// CheckStatus '0' or '1'.
						String sCount = sqlca.getString("select count(*) as cnt from account_receivable where CheckSerialNo = '"+sSeqNo+"' and CheckStatus not in('0','1')");//已经复核
						if("0".equals(sCount)){
							deleteDataDel(sqlca,sSeqNo);
						}else{
							throw new Exception("只允许删除新增待复核以及复核不通过状态的费用");
						}
					}
				}
			}
			// Types 2 and 3 first prove that the sequence belongs to a case linked to this
			// contract through Lawcase_Relative.
			if("2".equals(sTranType)){
				String sAr = sqlca.getString("select count(*) as cnt from Lawcase_Relative LR,account_receivable AR where  LR.Objectno = '"+sContractNo+"' and LR.ObjectType = 'BusinessContract' and "
						+" LR.Relativeserialno = AR.Objectno and AR.Checkserialno = '"+sSeqNo+"'");
				if("0".equals(sAr)){
					throw new Exception("不存在该垫付流水或垫付流水与合同号不匹配");
				}else{
					// Confirmation runs only when no record under the sequence has Status '0'.
					String sCnt1 = sqlca.getString("select count(*) as cnt from account_receivable where Status = '0' and CheckSerialNo = '"+sSeqNo+"'");
					if("0".equals(sCnt1)){
						this.feeAffirmDel(sqlca,arrayAccount,sSeqNo,CurrType);
					}else{
						throw new Exception("存在未垫付的费用");
					}
				}
			}
			if("3".equals(sTranType)){
				String sAR = sqlca.getString("select count(*) as cnt from Lawcase_Relative LR,account_receivable AR where  LR.Objectno = '"+sContractNo+"' and LR.ObjectType = 'BusinessContract' and "
						+" LR.Relativeserialno = AR.Objectno and AR.Checkserialno = '"+sSeqNo+"'");
				if("0".equals(sAR)){
					throw new Exception("不存在该垫付流水或垫付流水与合同号不匹配");
				}else{
					this.devalueAmount(sqlca,arrayAccount,sSeqNo);
				}
			}
			// Only the statement of the last result set is closed here, and only on success.
			if(rs!=null){
				rs.getStatement().close();
			}
			esbTransactionPut(esbTx, "交易成功", "S","000000");
			
		} catch (Exception e) {
			// Rollback undoes all writes made since auto-commit was turned off; the exception text
			// becomes RET_MSG with code 100001.
			sqlca.conn.rollback();
			esbTransactionPut(esbTx, e.getMessage(), "F","100001");
		}
	}	
	
	/*
	 * 新增费用信息
	 */
	public void insertDataDel(Transaction sqlca,Array arrayAccount,String sSeqNo,CompositeData cdInput,String CurrType,String sContractNo)throws Exception{
		
		// Creates a new case in LAW_CASE, its workflow start in FLOW_OBJECT and FLOW_TASK at phase
		// 0010, and the link from the contract to the case. It then writes one account_receivable
		// row per FEE_ARRAY item with Status and CheckStatus '0', each tied to the advance by
		// CheckSerialno.
		String sFlowTaskSE =  DBFunction.getSerialNo("FLOW_TASK", "SerialNo", sqlca);//任务流水号
		String sCaseSerialNo =  DBFunction.getSerialNo("LAW_CASE", "SERIALNO", "LC",sqlca);//案件流水号
		
		double dAmount = 0;//费用金额
	    String sSersialNo;//案件关联流水号
	    String sArSerialNo;//费用流水号
	    
	    //新增案件
	    sqlca.executeSQL("insert into LAW_CASE(SERIALNO,REMARK,CHANNEL,INPUTUSER,INPUTDATE,ORGID,OPERATEORGID) values('"+sCaseSerialNo+"','DM合同号:"+sContractNo+"','1','DM','"+sBusinessDate+"','"+OperateOrgID+"','DM')");
	    //记录案件启动任务
	    sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) values ('CBLegalFare','" 
	    		+sCaseSerialNo+"','0100','CBLGApply','LGFlow', '诉讼费审核流程','0010','新增诉讼费',"
	    		+"'DM','DM','DM','DM','"+sBusinessDate+"',"
	    		+" '"+sBusinessDate+" "+StringFunction.getNow()+"','DM','DM','DM','DM') ");
	    sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName, OrgName,BegInTime,ActualBeginTime) values ('" 
	    		+sFlowTaskSE+"','CBLegalFare','"+sCaseSerialNo+"','0100','CBLGApply', "
	    		+" 'LGFlow','诉讼费审核流程','0010','新增诉讼费','DM','DM','DM','DM','"+sBusinessDate+" "+StringFunction.getNow()+"' ,'"+sBusinessDate+" "+StringFunction.getNow()+"')");
	    //建立案件与业务的关联关系
	    sSersialNo = DBFunction.getSerialNo("LAWCASE_RELATIVE", "SERIALNO", sqlca);
	    sqlca.executeSQL("insert into LAWCASE_RELATIVE(SERIALNO,OBJECTTYPE,OBJECTNO,RELATIVESERIALNO) values('"+sSersialNo+"',"
	    		+"'BusinessContract','"+sContractNo+"','"+sCaseSerialNo+"')");
	    		
	    // A null FEE_ARRAY skips the loop, leaving a case with no fee rows.
	    for(int i=0;arrayAccount!=null&&i<arrayAccount.size();i++){//弹性域费用类型循环
			CompositeData acctCompositeData = arrayAccount.getStruct(i);//获取每一项的值
			String sFewCode = DataConvert.toString((String)ESBInstance.getValue(acctCompositeData, "FEE_CODE")).replace("'", "''");// 费用类型
			dAmount=0;
			try{
				// A missing or non-Double AMT fails the cast; that case and a non-positive amount
				// (whose own message is discarded) all surface with the same error text, e.g. AMT
				// 0 reports an empty or wrong amount.
				dAmount = (Double)ESBInstance.getValue(acctCompositeData, "AMT");// 垫付金额
				if(dAmount<=0){
					throw new Exception("垫付金额必须大于0");	
				}
			}catch(Exception e){
				throw new Exception("费用金额为空或错误");	
			}
			
			sArSerialNo = DBFunction.getSerialNo("ACCOUNT_RECEIVABLE", "SERIALNO", "AR",sqlca);//费用流水号
			sqlca.executeSQL("insert into account_receivable(SerialNo,ObjectNo,FareType,Amount,Currency,InputDate,InputUser,OrgID,UpdateUser,UpdateDate,Status,CheckStatus,CheckSerialno,CHANNEL,ObjectType) values('"+sArSerialNo+"',"
					+"'"+sCaseSerialNo+"','"+sFewCode+"',"+dAmount+",'"+CurrType+"','"+sBusinessDate+"','DM','"+OperateOrgID+"','DM','"+sBusinessDate+"','0','0','"+sSeqNo+"','1','Law_Case')");
	   } 
	    
	  //   查询诉讼费类型
		rs = sqlca.getASResultSet("select ItemNo,ItemName from code_library where codeNo = 'LegalFareType' and IsInuse = '1'");
		// Duplicates are found after insertion: for each active LegalFareType code, more than one
		// row on the new case throws, and dealUtil's rollback removes the whole case; two items
		// both carrying an active code X count 2.
		while(rs.next()){
			String sCount = sqlca.getString("select count(*) as cnt from account_receivable where FareType ='"+rs.getString("ItemNo")+"' and ObjectNo = '"+sCaseSerialNo+"'");
			if(Integer.parseInt(sCount)>1){
				throw new Exception("费用类型重复:"+rs.getString("ItemName"));
			}
		}
		rs.close();
	}
	/*
	 * 修改费用信息
	 */
	public void insertAndDeleteDataDel(Transaction sqlca,Array arrayAccount,String sSeqNo,CompositeData cdInput,String CurrType)throws Exception{
		
		double dAmount = 0;//费用金额
	    String sArSerialNo;//费用流水号

	    //拿到案件流水号
	    String sCaseSerialNo = DataConvert.toString(sqlca.getString("select distinct objectNo from account_receivable where checkSerialNo = '"+sSeqNo+"'"));
	    if("".equals(sCaseSerialNo)){
	    	throw new Exception("未匹配到相关案件");
	    }
		//先删除,再新增
	    sqlca.executeSQL("delete from account_receivable where checkSerialNo = '"+sSeqNo+"'");
		for(int i=0;arrayAccount!=null&&i<arrayAccount.size();i++){//弹性域费用类型循环
			CompositeData acctCompositeData = arrayAccount.getStruct(i);//获取每一项的值
			String sFewCode = DataConvert.toString((String)ESBInstance.getValue(acctCompositeData, "FEE_CODE")).replace("'", "''");// 费用类型
			dAmount=0;
			try{
				dAmount = (Double)ESBInstance.getValue(acctCompositeData, "AMT");// 垫付金额
				if(dAmount<=0){
					throw new Exception("垫付金额必须大于0");	
				}
			}catch(Exception e){
				throw new Exception("费用金额为空或错误");	
			}
			
			sArSerialNo = DBFunction.getSerialNo("ACCOUNT_RECEIVABLE", "SERIALNO", "AR",sqlca);//费用流水号
			sqlca.executeSQL("insert into account_receivable(SerialNo,ObjectNo,FareType,Amount,Currency,InputDate,InputUser,OrgID,UpdateUser,UpdateDate,Status,CheckStatus,CheckSerialno,CHANNEL,ObjectType) values('"+sArSerialNo+"',"
					+"'"+sCaseSerialNo+"','"+sFewCode+"',"+dAmount+",'"+CurrType+"','"+sBusinessDate+"','DM','"+OperateOrgID+"','DM','"+sBusinessDate+"','0','0','"+sSeqNo+"','1','Law_Case')");
		}		
		
		 //   查询诉讼费类型
			rs = sqlca.getASResultSet("select ItemNo,ItemName from code_library where codeNo = 'LegalFareType' and IsInuse = '1'");
			// Same duplicate check as insertDataDel; this result set stays open here and its
			// statement is closed by dealUtil.
			while(rs.next()){
				String sCount = sqlca.getString("select count(*) as cnt from account_receivable where FareType ='"+rs.getString("ItemNo")+"' and ObjectNo = '"+sCaseSerialNo+"'");
				if(Integer.parseInt(sCount)>1){
					throw new Exception("费用类型重复:"+rs.getString("ItemName"));
				}
			}
	}
	/*
	 * 删除费用信息
	 */
	public void deleteDataDel(Transaction sqlca,String sSeqNo)throws Exception{
		
		//先删除
		sqlca.executeSQL("delete from Law_Case where SerialNo in(select ObjectNo from account_receivable where checkSerialNo = '"+sSeqNo+"')");
		// Each delete finds its rows through account_receivable by the sequence, so the
		// account_receivable rows must be removed last; deleting them first would leave the case,
		// workflow and link rows behind.
		sqlca.executeSQL("delete from flow_task where ObjectType = 'CBLegalFare' and ObjectNo in(select ObjectNo from account_receivable where checkSerialNo = '"+sSeqNo+"')");
		sqlca.executeSQL("delete from flow_object where ObjectType = 'CBLegalFare' and ObjectNo in(select ObjectNo from account_receivable where checkSerialNo = '"+sSeqNo+"')");
		sqlca.executeSQL("delete from Lawcase_Relative where Relativeserialno in(select ObjectNo from account_receivable where checkSerialNo = '"+sSeqNo+"')");
		sqlca.executeSQL("delete from account_receivable where checkSerialNo = '"+sSeqNo+"'");
	}
	/*
	 * 垫付确认
	 */
	public void feeAffirmDel(Transaction sqlca,Array arrayAccount,String sSeqNo,String CurrType)throws Exception{
		
		// Earlier LegalFare rows of these receivables are deleted first so a repeated confirmation
		// rebuilds them. For each receivable row of the sequence, every FEE_ARRAY item whose
		// SEQ_NO equals that row's SerialNo becomes one LegalFare row, and their amounts must add
		// up to the row's Amount. Afterwards every row of the sequence gets Status '2'.
		String sFewCode="";//费用类型
		double dAmount = 0;//垫付金额
		String sInout = "";
		int iSeq = 0;
		String sLawfareType = "";
		//先删除诉讼费表中的数据
		sqlca.executeSQL("delete from legalfare where ObjectNo in(select Serialno from account_receivable where CheckSerialno = '"+sSeqNo+"')" );
		//根据诉讼垫付流水获取对应费用
		rs = sqlca.getASResultSet("select SerialNo,Amount from account_receivable where CheckSerialNo = '"+sSeqNo+"'");
		while(rs.next()){
			double dAmounts =0;
			String sSerialNo = rs.getString("SerialNo");
			double dAmt = rs.getDouble("Amount");
			// Only records that at least one receivable row exists for the sequence; with none,
			// the check after the loop throws.
			iSeq=1;
				for(int i=0;arrayAccount!=null&&i<arrayAccount.size();i++){//弹性域费用类型循环
				 loanCompositeData = arrayAccount.getStruct(i);//获取每一项的值
				 sFewCode = DataConvert.toString((String)ESBInstance.getValue(loanCompositeData, "FEE_CODE")).replace("'", "''");// 费用类型
				 // BUSS_ATTACH_TYPE is mapped before use: input 1, 2 and 3 become ReturnSource 3,
				 // 1 and 2.
				 sInout = DataConvert.toString((String)ESBInstance.getValue(loanCompositeData, "BUSS_ATTACH_TYPE"));// 归属类型
				 sInout = this.getReturnAmter(sInout);
				 String sSER = DataConvert.toString((String)ESBInstance.getValue(loanCompositeData, "SEQ_NO")).replace("'", "''");
				 double dAmoun=0;
				try{
					// AMT is read for every item, matching or not, so one bad amount anywhere in
					// the array fails the confirmation.
					dAmoun = (Double)ESBInstance.getValue(loanCompositeData, "AMT");// 垫付金额
				}catch(Exception e){
					throw new Exception("费用金额为空或错误");	
				}
				if(sSerialNo.equals(sSER)){
					// BigDecimal addition keeps the running sum free of binary rounding, e.g. 0.1
					// plus 0.2 stays 0.3, so the exact comparison with Amount below can match.
					dAmounts = BigDecimal.valueOf(dAmounts).add(BigDecimal.valueOf(dAmoun)).doubleValue();
					// Since this receivable's earlier rows were deleted at the start, this finds
					// only rows inserted during this call: two items with the same SEQ_NO,
					// FEE_CODE and attach type are refused.
					String sCount = sqlca.getString("select 1 from legalfare where ObjectNo = '"+sSER+"' and ObjectType = 'Account_Receivable' and FareType = '"+sFewCode+"' and ReturnSource = '"+sInout+"'");
					if("1".equals(sCount)){
						throw new Exception("存在相同归属的费用");
					}else{//根据费款流水生成对应的费款
					    
						String sLegalFareSerialNo = DBFunction.getSerialNo("LEGALFARE", "SERIALNO", "LF", sqlca);//获取诉讼费流水号
						String sSql = "insert into LegalFare(SerialNo,ObjectNo,ObjectType,PayAmount,InputDate,Currency,PayOffFlag,UserID,OrgID,UpdateDate,Channel,ReturnSource,FareType) values('"
								+sLegalFareSerialNo+"','"+sSER+"','Account_Receivable',"+dAmoun+",'"+sBusinessDate+"','"+CurrType+"','0','DM','"+OperateOrgID+"','"+sBusinessDate+"','1','"+sInout+"','"+sFewCode+"')";
						// ReturnSource '2', which comes from input BUSS_ATTACH_TYPE 3, also stores
						// the contract's deduction account, so that account must be present.
						if("2".equals(sInout)){//需要扣款账号
							if("".equals(DeductAccNo) ){
								throw new Exception("扣款帐号为空");
							}
							sSql = "insert into LegalFare(SerialNo,ObjectNo,ObjectType,PayAmount,InputDate,Currency,PayOffFlag,UserID,OrgID,UpdateDate,Channel,ReturnSource,FareType,DeductAccNo) values('"
									+sLegalFareSerialNo+"','"+sSER+"','Account_Receivable',"+dAmoun+",'"+sBusinessDate+"','"+CurrType+"','0','DM','"+OperateOrgID+"','"+sBusinessDate+"','1','"+sInout+"','"+sFewCode+"','"+DeductAccNo+"')";
						}
						sqlca.executeSQL(sSql);
					}
				}
			}
			// Example: Amount 300 with matching items 100 and 200 passes, while 100 and 150 sum to
			// 250 and throw; a row with no matching item sums to 0 and throws unless its Amount is
			// 0.
			if(dAmt!=dAmounts){
				throw new Exception("该笔费用流水号对应的垫付总额不匹配");
			}
		}
		
		if(iSeq==0){
			throw new Exception("没有找到该垫付流水号对应的垫付记录");
		}
		
		// Reached only when every receivable row of the sequence balanced.
		sqlca.executeSQL("update  account_receivable set Status = '2' where CheckSerialNo = '"+sSeqNo+"'");
	}
	/*
	 *计提金额
	 */
	public void devalueAmount(Transaction sqlca,Array arrayAccount,String sSeqNo)throws Exception{
		String sLegalID="";
		// Each item names a receivable by SEQ_NO and an accrual amount by RESERVE_AMT; the new
		// total accrual must stay within the outstanding amount before a bill and a transaction
		// are posted for it.
		for(int i=0;arrayAccount!=null&&i<arrayAccount.size();i++){//弹性域费用类型循环
			 
			 loanCompositeData = arrayAccount.getStruct(i);//获取每一项的值
			 String sSerialNo = DataConvert.toString((String)ESBInstance.getValue(loanCompositeData, "SEQ_NO")).replace("'", "''");// 费用流水号
			 double dAmounts = 0;//已计提金额
			 double dAmount = 0;//计提总金额
			 double dReserveAmount = 0;//本次计提金额
			 
				try{
					dReserveAmount = (Double)ESBInstance.getValue(loanCompositeData, "RESERVE_AMT");// 传入计提金额
				}catch(Exception e){
					throw new Exception("传入计提金额为空或有误");	
				}
				// The receivable must belong to this advance sequence and have left Status '0'.
				String sCount = sqlca.getString("select count(*) as cnt from account_receivable where SerialNo = '"+sSerialNo+"' and CheckSerialNo = '"+sSeqNo+"' and Status <>'0'");
				if("0".equals(sCount)){//查询流水号
					throw new Exception("不存在该费用流水号或该费用还未垫付");
				}
		
				dAmounts = DataConvert.toDouble(sqlca.getString("select nvl(DEVALUEAMOUNT,0) from account_receivable where SerialNo = '"+sSerialNo+"'"));			
				// RESERVE_AMT may be negative as long as the total stays at zero or above: an
				// existing 100 with -30 gives 70 and passes, while -150 gives -50 and fails.
				dAmount = dAmounts+dReserveAmount;//计提总金额
				double dReCanDeval = 0;//可计提上限
				// SUM over no LegalFare rows returns null, which makes the receivable's own Amount
				// the cap; otherwise the cap is total PayAmount minus ActualAmount.
				String sAmount = sqlca.getString("select sum(nvl(PAYAMOUNT,0)-nvl(ACTUALAMOUNT,0)) as fee from legalfare where ObjectNo = '"+sSerialNo+"' and ObjectType = 'Account_Receivable'");
				String sMessage = "";
				if(sAmount==null){
					dReCanDeval = DataConvert.toDouble(sqlca.getString("select Amount from account_receivable where SerialNo = '"+sSerialNo+"'"));
					sMessage = "计提金额("+dAmount+")必须小于垫付金额("+dReCanDeval+")";
				}else{
					dReCanDeval = DataConvert.toDouble(sAmount);
					sMessage = "计提金额("+dAmount+")必须小于应还减实还("+dReCanDeval+")";
				}
				// The test is strictly greater, so a total equal to the cap is accepted.
				if(dAmount>dReCanDeval){
					throw new Exception(sMessage);
				}
				else if(dAmount<0){
					throw new Exception("计提总金额("+dAmount+")不能小于0");
				}else{
					// Only the increment is posted, not the new total.
					exteLoanTransActionAccount(sqlca, dReserveAmount, sSerialNo, "AR1020");
				}
		}
	}
	
	//执行lendingAction
	public void exteLoanTransActionAccount(Transaction sqlca,double sAmount,String sAccountReceivableSerialno,String sTransID) throws Exception{
		
		// Any transaction ID other than AR1020 or AR1025 leaves the name empty.
		String sTransName = "";
		if("AR1020".equals(sTransID)){
			sTransName="诉讼费计提";
		}
		if("AR1025".equals(sTransID)){
			sTransName="诉讼费再计提";
		}
		final String sBillNo = DBFunction.getSerialNo("LOAN_BILL", "BILLNO", "LB",sqlca);
		// The bill carries the amount as both PayBalance and ActBalance, with the contract
		// organisation and currency taken from the instance fields.
		sqlca.executeSQL(" insert into LOAN_BILL(BillNo,TransID,PayDate,PayBalance,ActBalance,BillStatus,OperateUserID,OrgID,ObjectNo,ObjectType,Currency)  values('" +sBillNo 
				+ "','"+sTransID+"','"+sBusinessDate+"',"+sAmount+","+sAmount+",'0','DM','"+OperateOrgID+"','"+sAccountReceivableSerialno+"','Account_Receivable','"+CurrType+"')");
		
		final String sSerial =  DBFunction.getSerialNo("LOAN_TRANSACTION", "SERIALNO", "RL",sqlca);
		final String sNowTime = StringFunction.getNow();
		//新增业务交易表
		sqlca.executeSQL(" insert into loan_transaction(SerialNo,DocumentNo,TransID,TransName,OccurTime,OccurDate,Type,OrgID,UserID) values('"+sSerial+"','"+sBillNo+"','"+sTransID+"','"+sTransName+"','"+sNowTime+"','"+sBusinessDate+"','1','"+OperateOrgID+"','DM')");
		
		// The transaction row is linked to the bill through DocumentNo, and LoanTransActionAccount
		// is run for it by its SerialNo on the same sqlca.
		LoanTransActionAccount lendingAction = new LoanTransActionAccount();
		lendingAction.setAttribute("SerialNo",sSerial);
		String sReturn = (String)lendingAction.run(sqlca);
		// Only the exact return value "faile" counts as failure.
		if("faile".equals(sReturn)){
			throw new Exception("计提制单失败");
		}
	}
	
	//获取归属类型
	public static String getReturnAmter(String sInout){
		
		// Any value other than 1, 2 or 3, including null, maps to an empty string.
		String sInout1 = "";
		if("1".equals(sInout)){
			sInout1 = "3";
		}
		if("2".equals(sInout)){
			sInout1 = "1";
		}
		if("3".equals(sInout)){
			sInout1 = "2";
		}
		return sInout1;
	}
	
}
