/*
 * Runs the follow-up work once a change application, identified by SerialNo, has been approved.
 * Its loan_Change rows move from status '4' to '1' and are then executed: applications holding a
 * ChangeType '140' LoanBalance row go through DealOldLoanChange, and all others go through
 * UpdateLoanBalance. For OccurType '030', the reevaluation results are copied onto the contract.
 * Bail changes are then sent to the ESB through SWProcess, and finally a contract-document bizlet
 * is chosen by the contract's businesskind. Every step shares the caller's Transaction, and any
 * exception is printed and rethrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.change.DealOldLoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.SWProcess;
import com.dc.eai.data.CompositeData;

/**
 * ChangeApproveExecute.java 
 * 变更审批通过的后处理
 */
public class ChangeApproveExecute extends Bizlet {
	/**
	 * 准备参数：
	 * 	String SerialNo			变更申请流水号
	 *  String UserID		 	当前用户
	 *  
	 * 执行结束，向系统返回true。
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// The whole body sits in one try so that any failure is printed and then passed on
		// unchanged to the caller.
		try{
			
		System.out.println("---------------------------ChangeApproveExecute--------------------------------------------");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID = (String) this.getAttribute("UserID");
		// Missing attributes become empty strings, so the later replace and string concatenation
		// never meet null.
		if(sSerialNo==null) sSerialNo = "";
		if(sUserID==null) sUserID = "";
		//转义单引号，防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");

		// This value is never reassigned, so success always returns "true" and failure is reported
		// only by an exception.
		String sErrorCode = "true";	//公共返回的状态信息
		String sql = "";
		ASResultSet rs = null;
		ASResultSet rs1 = null;
		// Read once and reused, mainly to limit the UpdateLoanBalance batch to LoanBalance rows
		// dated on the current business date.
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);	//当前营业日期
		
		//如果处于待审批状态，则把业务信息表里的状态改为审批通过后未执行变更业务
		sql = " update loan_Change set Status = '1' where RelativeSerialNo = '"+sSerialNo+"' and Status='4'";
		// This must run before the count below, so rows that have just moved from '4' to '1' are
		// included in it.
		Sqlca.executeSQL(sql);
		
		int iCount = 0;
		// Counts only status-'1' rows of the six listed object types, and the result is handed to
		// UpdateLoanBalance.init.
		rs = Sqlca.getASResultSet(" select count(*) as iCount from loan_Change where RelativeSerialNo = '"+sSerialNo+"' and Status='1' "+
				" and ObjectType in('LoanBalance','GuarantyInfo','BusinessApplicant','BusinessContract','BailInfo','AcctFeeInfo') ");
		if (rs.next()) iCount = rs.getInt("iCount");
		rs.close();

		String sOccurType = "";
		String sApplySerialNo = "";
		String sObjectNo = "";  //业务申请流水号
		//查询OccurType,ApplySerialNo
		sql = 	"select OccurType,ContractSerialNo,RelativeNo from Loan_ChangeApply where ChangeSerialNo = '"+sSerialNo+"' ";
		rs1 = Sqlca.getASResultSet(sql);
		// With no Loan_ChangeApply row, all three values stay empty, so the reevaluation branch is
		// skipped and the contract lookup uses an empty serial.
		if (rs1.next()){
			sOccurType = DataConvert.toString(rs1.getString("OccurType"));
			sApplySerialNo = DataConvert.toString(rs1.getString("ContractSerialNo"));
			sObjectNo = DataConvert.toString(rs1.getString("RelativeNo"));
		}
		rs1.close();

		//正常利率/逾期利率浮动
		String sCount = Sqlca.getString("select 1 from Loan_Change where RelativeSerialNo = '"+ sSerialNo + "' and ObjectType ='LoanBalance' and ChangeType='140' and status='1'");
		// A single rate-change row is enough to send the whole application down this branch, and
		// then UpdateLoanBalance is not called for its other rows.
		if("1".equals(sCount))//包括逾期利率/正常利率的变更
		{
			//获取逾期利率定义类型
			String sFineRateFlag=Sqlca.getString("select newvalue from loan_change where changetype='140' and colname='FineRateFlag' and RelativeSerialNo = '"+sSerialNo+"' and ObjectType ='LoanBalance'");
			DealOldLoanChange dealOldLoanChange = new DealOldLoanChange();
			dealOldLoanChange.executeLoanChange(sSerialNo,sBusinessDate,sFineRateFlag,Sqlca.conn);
			// Only the '140' LoanBalance rows are marked executed ('2'); other rows of this
			// application stay at '1'.
			sql = "update loan_Change set Status = '2' where RelativeSerialNo = '"+sSerialNo+"' and Status='1' and ObjectType ='LoanBalance' and ChangeType='140'";
			Sqlca.executeSQL(sql);
		}
		else//其他类型的变更
		{
			//执行其他类型的变更
			UpdateLoanBalance.init(Sqlca.conn, iCount);
			// These conditions are appended to a query: LoanBalance rows count only when
			// ChangeDate equals the business date, while other object types count on any date. For
			// example, a LoanBalance row dated the next day is left out.
			UpdateLoanBalance.executeLoanChange(" and RelativeSerialNo = '"+sSerialNo+"' and ((ChangeDate = '"+sBusinessDate+"' and ObjectType ='LoanBalance') or ObjectType <> 'LoanBalance') ",Sqlca.conn);
		}
		
		//如果变更类型为贷后重估，则要更新业务表中的额度起始日、额度到期日、CycleRatio、TurnRatio字段
		if(sOccurType.equals("030"))
		{
			// sOccurType is never null here, so the equals call above cannot fail.
			UpdateReevaluate(Sqlca,sObjectNo,sUserID);
		}

		// 存量数据处理
		dealBailChange(sSerialNo,Sqlca);
		/***********供应链项目对接**************/
		//把申请流水号传入后处理
		Bizlet tp = null;
		//获取合同信息
		String sBusinessKind = DataConvert.toString(Sqlca.getString("select businesskind from business_contract where serialno = '"+sApplySerialNo+"'"));
		// Only "SWPM" picks the SW variant; any other value, including an empty one for a missing
		// contract, picks DataChangeContractoWord.
		if("SWPM".equals(sBusinessKind)){//供应链项目业务品种标记为改生成特殊的contract文档
			tp = new SWDataChangeContractoWord();
		}else{
			tp = new DataChangeContractoWord();
		}
		tp.setAttribute("UserID", sUserID);
		tp.setAttribute("ChangeSerialNo", sSerialNo);
		tp.setAttribute("ContractSerialNo", sApplySerialNo);
		// This runs on the same Transaction, so its exceptions pass through the outer catch.
		tp.run(Sqlca);
		/***********供应链项目对接**************/
				
		return sErrorCode;
		
		}catch(Exception e){
			e.printStackTrace();
			throw e;
			
		}
	}
	
	/**
	 * Copies the credit start and end dates and both ratios from the credit_reevaluate row
	 * sObjectNo onto the contract named by its ObjectNo, then sets the reevaluation status to
	 * '020'. The ratios are written as the text of the Java double (0.8 becomes '0.8'). If no row
	 * is found, the contract update is keyed on an empty serial, with empty dates and 0.0 ratios.
	 */
	private void UpdateReevaluate(Transaction Sqlca,String sObjectNo,String sUserID) throws Exception{
	    ASResultSet rs = null;
		String sCreditBeginDate = "";
		String sCreditEndDate = "";
		String sContractSerialNo = "";
		double dRatio2 = 0.0;
		double dRatio1 = 0.0;
	    	    
	    //从重估表中取出需要更新的信息
	    rs = Sqlca.getASResultSet("select CreditBeginDate,CreditEndDate,ObjectNo,ApproveCycleRatio,TurnRatio from credit_reevaluate where SerialNo ='"+sObjectNo+"'");
	    if(rs.next()){
	    	sContractSerialNo = DataConvert.toString(rs.getString("ObjectNo"));
	    	sCreditBeginDate = DataConvert.toString(rs.getString("CreditBeginDate"));
	    	sCreditEndDate = DataConvert.toString(rs.getString("CreditEndDate"));
	    	dRatio1 = rs.getDouble("ApproveCycleRatio");
	    	dRatio2 = rs.getDouble("TurnRatio");
	    }
	    rs.close();
	    
	    //用重估结果更新business_contract的额度起止日、CycleRatio、TurnRatio
	    Sqlca.executeSQL("update Business_Contract set CreditBeginDate='"+sCreditBeginDate+"',CreditEndDate='"+sCreditEndDate+"',"+
				" UpdateDate='"+SystemConfig.getBusinessDate(Sqlca.conn)+"',CycleRatio='"+dRatio1+"',TurnRatio='"+dRatio2+"' "+
				" where SerialNo='"+sContractSerialNo+"'");
	    //更新重估表中的状态
	    Sqlca.executeSQL("update credit_reevaluate set Status = '020' where SerialNo = '"+sObjectNo+"'");
	}
	
	/**存量项目税务对接保证金变更处理**/
	private void dealBailChange(String sSerialNo,Transaction Sqlca) throws Exception{
		if(sSerialNo==null) sSerialNo = "";
		String sBailStatus = "";
		String sBailISRelease = "";
		String sBailNo = "";
		double sBailSum=0.0;
		double sChangesum=0.0;
		double sRELEASESUM=0.0;
		String tempSql="";
		
		//查询本次变更涉及的待处理保证金记录
		String sPutOutApplyORGID = "";
		String sUserIDapply = "";
		String sBankFlag = "";
		String sMess= "";
		// Starting at 1 lets the loop begin, and it means that no matching bail rows gives no
		// exception.
		int  result= 1;
		ASResultSet as = null;
		
		//关闭连接自动提交
		Sqlca.conn.setAutoCommit(false);
		as = Sqlca.getASResultSet("select SerialNo,Status,ISRELEASE,BailSum,ChangeSum,RELEASESUM ,objectno from Bail_Info  bi  where bi.ObjectType='SWPutOutApply' and bi.isrelease ='1' and bi.serialno in   ( select lc.objectno from loan_change lc where  lc.objecttype='BailInfo'  and lc.status='2' and lc.relativeserialno='"+sSerialNo+"' )");
        // The loop ends after the first failed ESB call, so later bail records are not sent in
        // this run.
        while(result == 1 && as.next())
        {
        	sBailNo = DataConvert.toString(as.getString("SerialNo"));
    		sBailStatus = DataConvert.toString(as.getString("Status"));
    		sBailISRelease = DataConvert.toString(as.getString("ISRELEASE"));
    		sBailSum = DataConvert.toDouble(as.getString("BailSum")) ;
    		sChangesum = DataConvert.toDouble(as.getString("ChangeSum"));
    		sRELEASESUM = DataConvert.toDouble(as.getString("RELEASESUM"));
    		tempSql=DataConvert.toString(as.getString("objectno"));
    		// These three values are not reset for each row, so a bail with no business_putout row
    		// reuses the previous row's values, or empty strings on the first row.
    		ASResultSet tempras= Sqlca.getASResultSet("select bp.bankflag, bp.operateorgid,bp.operateuserid from  business_putout  bp where bp.serialno='"+tempSql+"'");
        	if(tempras.next()){
    			sPutOutApplyORGID = DataConvert.toString(tempras.getString("operateorgid")) ;
    			sUserIDapply = DataConvert.toString(tempras.getString("operateuserid")) ;
    			sBankFlag = DataConvert.toString(tempras.getString("bankflag")) ;
    		}
    		tempras.close();
        	//开立保证金时，更新信贷状态为''
    		if("410".equals(sBailStatus) && "1".equals(sBailISRelease))
    		{
    			SWProcess sw = new SWProcess();
    			CompositeData cd = sw.openMarginAccount(Sqlca,sBankFlag,sBailNo);
    			// A null reply sets result to 0, which ends the loop and leads to the exception
    			// thrown below.
    			if(cd==null){
    				sMess="没有数据返回请检查通讯连接!";
					result=0;
    			}else{
    				String retStatus = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
    				String retMsg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
    				if("S".equals(retStatus)){
    					// Clearing isrelease means the query's isrelease='1' condition no longer
    					// selects this bail on later runs.
    					Sqlca.executeSQL("update bail_info bi set bi.isrelease='' where bi.serialno='"+sBailNo+"'");
    					sMess="保证金追加开户成功！";
    					result=1;
    				}else{
    				 	sMess="保证金追加失败，"+retMsg+"！";
    				 	result=0;
    				}
    			}
    		}else if("20".equals(sBailStatus) && "1".equals(sBailISRelease)){
    			SWProcess sw = new SWProcess();
    			CompositeData cd = sw.getMarginRelease(Sqlca,sBankFlag,sRELEASESUM,sBailNo,sUserIDapply,sPutOutApplyORGID);
    			if(cd==null){
    				sMess="没有数据返回请检查通讯连接!";
					result=0;
    			}else{
    				String retStatus = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
    				String retMsg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_MSG"));
    				if("S".equals(retStatus)){
    					Sqlca.executeSQL("update bail_info bi set bi.isrelease='' where bi.serialno='"+sBailNo+"'");
    					sMess="部分保证金释放成功！";
    					result=1;
    				}else{
    				 	sMess="保证金释放失败，"+retMsg+"！";
    				 	result=0;
    				}
    			}
    		}
        }
        // Closing the statement also releases the outer result set; the inner ones are closed
        // inside the loop.
        as.getStatement().close();
        //处理失败时抛出异常
        if(result == 0)
        {
            		// Only failures surface: the message from the last attempt becomes the
            		// exception text, and success messages are dropped.
            		throw new Exception(sMess);
        }
	}
}
