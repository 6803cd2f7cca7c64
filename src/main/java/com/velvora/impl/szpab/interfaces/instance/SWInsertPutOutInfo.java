/*
 * Receives a loan put-out request over the ESB and checks its fields. If the linked contract
 * qualifies, it either updates an existing Business_PutOut row or creates one from the
 * Business_Contract row, then assigns a bar code and commits. execute calls getDataClause, which
 * reports its outcome only by writing RET_MSG, RET_STATUS and RET_CODE into
 * esbTransaction.constantsList through esbTransactionPut; execute then builds the response from
 * that shared list. formatInsert builds the INSERT ... SELECT for new rows, and escapeSql doubles
 * quotes in request values placed inside SQL literals. All writes go through the caller's
 * Transaction and are committed or rolled back inside getDataClause.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.barcode.BarCode;
import com.velvora.app.lending.bizlets.BringAccountNo;
import com.velvora.app.lending.bizlets.DataCopyContractoPutOutBySW;
import com.velvora.app.lending.bizlets.InitializeSWPutOutFlow;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SWInsertPutOutInfo implements IExecuteUnit{
	public CompositeData execute(CompositeData requestData, ESBTransaction esbTransaction,
			Transaction transaction) throws Exception {
		CompositeData result = null;
		getDataClause(requestData,esbTransaction,transaction);
		// No query map is passed, so the response content comes from the return fields that
		// getDataClause left in constantsList: S/000000 on success, F/2222 when the contract check
		// finds nothing, and F/1111 on bad input or any other exception.
		result = esbTransaction.getResponseCompositeData(null, transaction.conn);
		return result;
	}
	
	// 设置返回信息
	public void esbTransactionPut(ESBTransaction esbTransaction,String retMsg,String retStuts,String retCode)
	{
		esbTransaction.constantsList.put("RET_MSG", retMsg);
		esbTransaction.constantsList.put("RET_STATUS",retStuts);
		esbTransaction.constantsList.put("RET_CODE", retCode);
	}
	
	// 主功能代码段
	
	public void getDataClause(CompositeData requestData, ESBTransaction esbTransaction,
			Transaction transaction) throws Exception
	{
		//获取传入的参数
		String channelType = DataConvert.toString((String)ESBInstance.getValue(requestData, "CHANNEL_TYPE"));
		String userName = DataConvert.toString((String)ESBInstance.getValue(requestData, "CUST_MANAGER_UM_NO"));
		String objectNo = DataConvert.toString((String)ESBInstance.getValue(requestData, "SEQ_NO"));
		String contractNo = DataConvert.toString((String)ESBInstance.getValue(requestData, "CONTRACT_NO"));
		// AMT is unboxed directly from a Double, unlike the string fields. These reads sit before
		// the try, so an exception here leaves getDataClause without the rollback or return fields
		// set below.
		double businessSum = (Double)ESBInstance.getValue(requestData, "AMT");
		// LOAN_TERM arrives as a string and is converted to a month count; the check below accepts
		// 0 through 360 inclusive.
		int loanTerm = DataConvert.toInt((String)ESBInstance.getValue(requestData, "LOAN_TERM"));
		String deductAccNo = DataConvert.toString((String)ESBInstance.getValue(requestData, "REPAY_ACCT_NO"));
		String putOutCardID = DataConvert.toString((String)ESBInstance.getValue(requestData, "SETTLE_ACCT_NO"));
		// Each check throws InputDataException carrying the message sent back to the caller, and
		// the first failing field decides the message; for example, an empty channel and an empty
		// user report only the channel error.
		try{
			//非空判断
			if("".equals(channelType))
	        {
	            throw new InputDataException("渠道代码不能为空");
	        }
	        if("".equals(userName))
	        {
	            throw new InputDataException("客户经理UM不能为空");
	        }
	        if("".equals(objectNo))
	        {
	            throw new InputDataException("出账编号不能为空");
	        }
	        if("".equals(contractNo))
	        {
	            throw new InputDataException("合同号不能为空");
	        }
	        // Zero and negative amounts are rejected, while 0.01 passes.
	        if(businessSum<=0)
	        {
	            throw new InputDataException("输入的贷款金额异常");
	        }
	        if(loanTerm<0||loanTerm>360)
	        {
	            throw new InputDataException("输入的期限月份异常");
	        }
	        if("".equals(deductAccNo))
	        {
	            throw new InputDataException("还款帐号不能为空");
	        }
	        if("".equals(putOutCardID))
	        {
	            throw new InputDataException("结算帐号不能为空");
	        }
			//获取系统日期
			String inputDate = SystemConfig.getBusinessDate();
			// The user is loaded from the UM number. Its OrgID limits which contracts pass the
			// check below, and its OrgID and UserID are stamped on a newly created put-out row.
			ASUser putoutUser = new ASUser(userName,transaction);
			//校验：是否存在有效的企业专属额度，查询出账关联的合同是否与企业专属额度下的合同一致
			String sCount = null;
			// A contract qualifies only if it is approved ('020'), has Freezeflag '1', has put-out
			// type 010 or 050 and kind SWPM, and is operated by an org that Org_Belong lists for
			// the user's org. A match sets sCount to "1"; otherwise sCount stays null.
			PreparedStatement checkStmt = transaction.conn.prepareStatement(" Select 1 From Business_Contract Bc "+
					" Where Approveresult = '020' And Freezeflag = '1' And Putouttype In ('010', '050') And Businesskind = 'SWPM' "+
					" And Operateorgid In (Select Belongorgid From Org_Belong Where Orgid = ?)"+
					"  And Bc.Serialno = ?");
			try{
				checkStmt.setString(1, putoutUser.OrgID);
				checkStmt.setString(2, contractNo);
				ResultSet checkRs = checkStmt.executeQuery();
				if(checkRs.next()){
					sCount = checkRs.getString(1);
				}
				checkRs.close();
			}finally{
				checkStmt.close();
			}
			
			// Only a qualifying contract goes on; otherwise nothing is written and F/2222 is
			// returned.
			if("1".equals(sCount)){
				// Whether a row already exists for SEQ_NO decides between updating that put-out
				// and creating a new one.
				ASResultSet rs = transaction.getASResultSet("Select SerialNo,PutOutType,CustomerName From Business_PutOut Where SerialNo = '"+escapeSql(objectNo)+"'");
				//判断出账表中是否存在，flase 说明出账表中不存在
				if(rs.next()){
					// 更新出账表
					PreparedStatement now1 = transaction.conn.prepareStatement("Update Business_PutOut set BusinessSum = ?,LoanTerm = ?,DeductAccno = ?,PutOutCardID=?,UpdateDate=? Where SerialNo = ?");
					// Only the amount, term, repayment account, settlement account and UpdateDate
					// change; all other columns keep their existing values.
					now1.setDouble(1,businessSum);
					now1.setInt(2,loanTerm);
					now1.setString(3, deductAccNo);
					now1.setString(4, putOutCardID);
					now1.setString(5,inputDate);
					now1.setString(6,objectNo);
					now1.executeUpdate();
					now1.close();
					
					// On this path BringAccountNo gets the row's own PutOutType and CustomerName
					// and the request's repayment account as DeductAccNo, whereas the new-row path
					// passes the settlement account.
					BringAccountNo bringAccountNo = new BringAccountNo();
					bringAccountNo.setAttribute("PutOutType", DataConvert.toString(rs.getString("PutOutType")));// 出账类型
					bringAccountNo.setAttribute("SerialNo", objectNo);// 出账申请流水号
					bringAccountNo.setAttribute("CustomerName", DataConvert.toString(rs.getString("CustomerName")));// 客户名称
					bringAccountNo.setAttribute("DeductAccNo", deductAccNo);
					bringAccountNo.run(transaction);
					// 更新合同临时信息转业务信息
					DataCopyContractoPutOutBySW dataCopyContractoPutOut = new DataCopyContractoPutOutBySW();
					// Type selects the copy mode: Update here, and both Insert and Update on the
					// new-row path.
					dataCopyContractoPutOut.setAttribute("ContractSerialNo", contractNo);
					dataCopyContractoPutOut.setAttribute("ObjectNo", objectNo);
					dataCopyContractoPutOut.setAttribute("Type", "Update");
					dataCopyContractoPutOut.run(transaction);
				}else{
					// If the contract row is missing, these stay empty strings, and BringAccountNo
					// then receives an empty PutOutType and CustomerName.
					String customerName = "",putOutType = "",mainReturnType = "",loanTermFlag = "",deductType ="";
					ASResultSet rs1 = transaction.getASResultSet("Select CustomerName,PutOutType,MainReturnType,LoanTermFlag From Business_Contract Where SerialNo = '"+escapeSql(contractNo)+"'");
					if(rs1.next()){
						customerName = DataConvert.toString(rs1.getString("CustomerName"));
						putOutType =  DataConvert.toString(rs1.getString("PutOutType"));
						mainReturnType =  DataConvert.toString(rs1.getString("MainReturnType"));
						loanTermFlag =  DataConvert.toString(rs1.getString("LoanTermFlag"));
					}
					rs1.next();
					String maturityDate ="";
					// MainReturnType "9" derives the maturity date from the business date and term
					// only; every other value also passes LoanTermFlag to getMaturityDate.
					if("9".equals(mainReturnType)){//非标出账
						maturityDate = DateTools.getSZGMaturityDate(inputDate, loanTerm);
					}else{
						maturityDate = DateTools.getMaturityDate(inputDate, loanTermFlag, loanTerm);
					}
					// 字段对应关系：插入表字段名称，源表字段名称；带单引号的为常量
		        	String sKeyValue[][]={
		        			{"SERIALNO","'"+escapeSql(objectNo)+"'"},
		        			{"CONTRACTSERIALNO","SERIALNO"},
		        			{"PUTOUTTYPE","PUTOUTTYPE"},
		        			{"APPLYDATE","'"+inputDate+"'"},
		        			{"BUSINESSSUBTYPE","BUSINESSSUBTYPE"},
		        			{"CUSTOMERTYPE","CUSTOMERTYPE"},
		        			{"CUSTOMERID","CUSTOMERID"},
		        			{"CUSTOMERNAME","CUSTOMERNAME"},
		        			{"BUSINESSTYPE","BUSINESSTYPE"},
		        			{"CURRENCY","CURRENCY"},
		        			{"BUSINESSSUM",String.valueOf(businessSum)},
		        			{"LOANTERMFLAG","LOANTERMFLAG"},
		        			{"LOANTERM","'"+String.valueOf(loanTerm)+"'"},
		        			{"PUTOUTDATE","'"+inputDate+"'"},
		        			{"MATURITYDATE","'"+maturityDate+"'"},
		        			{"DEDUCTACCNO","'"+escapeSql(deductAccNo)+"'"},
		        			{"PUTOUTCARDID","'"+escapeSql(putOutCardID)+"'"},
		        			{"MAINRETURNTYPE","MAINRETURNTYPE"},
		        			{"RETURNTYPE","RETURNTYPE"},
		        			{"RETURNPERIOD","RETURNPERIOD"},
		        			{"GAINAMOUNT","GAINAMOUNT"},
		        			{"GAINCYC","GAINCYC"},
		        			{"RATECODE","RATECODE"},
		        			{"RATEMODE","RATEMODE"},
		        			{"BASERATETYPE","BASERATETYPE"},
		        			{"RATEADJUSTTYPE","ADJUSTRATETYPE"},
		        			{"BASERATE","BASERATE"},
		        			{"RATEFLOATTYPE","RATEFLOATTYPE"},
		        			{"RATEFLOAT","RATEFLOAT"},
		        			{"BUSINESSRATE","BUSINESSRATE"},
		        			{"BEGINDATE","BEGINDATE"},
		        			{"VOUCHTYPE","VOUCHTYPE"},
		        			{"PURPOSE","PURPOSE"},
		        			{"OTHERPURPOSE","OTHERPURPOSE"},
		        			{"BAR_CODE_NO","BAR_CODE_NO"},
		        			{"SALETEAMID","SALETEAMID"},
		        			{"OPERATEUSERID","OPERATEUSERID"},
		        			{"OPERATEORGID","OPERATEORGID"},
		        			{"BANKFLAG","BANKFLAG"},
		        			{"BUSINESSKIND","BUSINESSKIND"},
		        			{"HOLDBALANCE","HOLDBALANCE"},
		        			{"CALCTERM","CALCTERM"},
		        			{"PUTOUTCHANNEL","'"+escapeSql(channelType)+"'"},
		        			{"INPUTORGID","'"+escapeSql(putoutUser.OrgID)+"'"},
		        			{"INPUTUSERID","'"+escapeSql(putoutUser.UserID)+"'"},
		        			{"INPUTDATE","'"+inputDate+"'"},
		        			{"UPDATEDATE","'"+inputDate+"'"},
		        		};
		        	// 合同临时信息转业务信息
					DataCopyContractoPutOutBySW dataCopyContractoPutOut = new DataCopyContractoPutOutBySW();
					// The Insert copy runs before the Business_PutOut row is inserted and the
					// Update copy runs after it, with flow initialization and account lookup in
					// between.
					dataCopyContractoPutOut.setAttribute("ContractSerialNo", contractNo);
					dataCopyContractoPutOut.setAttribute("ObjectNo", objectNo);
					dataCopyContractoPutOut.setAttribute("Type", "Insert");
					dataCopyContractoPutOut.run(transaction);
		        	// The result is INSERT INTO Business_PutOut(columns) select values from
		        	// Business_Contract Bc where SerialNo = the contract. Quoted entries in
		        	// sKeyValue are literals from the request or computed here, and bare entries
		        	// copy the contract's column; RATEADJUSTTYPE reads ADJUSTRATETYPE. BUSINESSSUM
		        	// goes in as an unquoted number such as 1500.0.
		        	transaction.executeSQL(formatInsert(sKeyValue, "Business_Contract Bc", "Business_PutOut", "where SerialNo ='"+escapeSql(contractNo)+"'"));

		        	//初始化工作流，添加出帐申请信息，将数据输入到flow_task、flow_object中
		    		InitializeSWPutOutFlow initializeSWPutOutFlow = new InitializeSWPutOutFlow();
		    		// The flow is keyed by the contract number as ObjectNo and by the put-out
		    		// number as SerialNo, under object type SWPutOutApply, the same type later
		    		// passed to the bar code call.
		    		initializeSWPutOutFlow.setAttribute("ObjectType", "SWPutOutApply");// 对象类型
		    		initializeSWPutOutFlow.setAttribute("ObjectNo", contractNo);// 对象编号
		    		initializeSWPutOutFlow.setAttribute("SerialNo", objectNo);// 流水号
		    		initializeSWPutOutFlow.setAttribute("UserID", putoutUser.UserID);// 当前用户ID
		    		initializeSWPutOutFlow.run(transaction);
		    		// 将最新的结算账号返回带出
					BringAccountNo bringAccountNo = new BringAccountNo();
					bringAccountNo.setAttribute("PutOutType", putOutType);// 出账类型
					bringAccountNo.setAttribute("SerialNo", objectNo);// 出账申请流水号
					bringAccountNo.setAttribute("CustomerName", customerName);// 客户名称
					bringAccountNo.setAttribute("DeductAccNo", putOutCardID);// 扣款帐号取结算帐号
					bringAccountNo.run(transaction);
					// 更新合同临时信息转业务信息
					DataCopyContractoPutOutBySW dataCopyContractoPutOut2 = new DataCopyContractoPutOutBySW();
					dataCopyContractoPutOut2.setAttribute("ContractSerialNo", contractNo);
					dataCopyContractoPutOut2.setAttribute("ObjectNo", objectNo);
					dataCopyContractoPutOut2.setAttribute("Type", "Update");
					dataCopyContractoPutOut2.run(transaction);
				}
				rs.close();
				
				//获取条形码号、旧的条形码
				String oldBarCode = transaction.getString("SELECT BC.BAR_CODE_NO FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO = "
						+ "(SELECT BP.CONTRACTSERIALNO FROM BUSINESS_PUTOUT BP WHERE BP.SERIALNO='"+escapeSql(objectNo)+"')");
				// The old bar code is read from the contract that the put-out references through
				// CONTRACTSERIALNO, so this works for both updated and newly inserted rows. The
				// code from getPutBarCode is returned to the caller as Bar_Code_No.
				esbTransaction.constantsList.put("Bar_Code_No", BarCode.getPutBarCode(transaction,objectNo,"SWPutOutApply","KB7E",oldBarCode));
				// The commit comes only after every write and the bar code call succeed. Any
				// exception before it reaches the handlers below, which roll back all writes of
				// this request.
				transaction.conn.commit();
				esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
			}else{
				esbTransactionPut(esbTransaction, "未查询到数据", "F", "2222");
			}
		}catch(InputDataException ide)
		{
			// Validation failures roll back and return their message with F/1111.
			transaction.conn.rollback();
			esbTransactionPut(esbTransaction, ide.getMessage(), "F", "1111");
		}catch(Exception e)
		{
			// Other exceptions get the same response as validation failures, but their stack trace
			// is printed first.
			e.printStackTrace();
			transaction.conn.rollback();
			esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		}
		
	}
	
	// 格式化插入语句
	
	public static String formatInsert(String sKeyValue[][], String sourceTable, String insertTable, String whereClause)
    {
        // Each pair adds a leading comma, which is cut off afterwards. For example,
        // {{"A","'x'"},{"B","B"}} with source S, target T and clause "where k=1" gives INSERT INTO
        // T(A,B) select 'x',B from S where k=1. An empty array leaves both lists empty. Values are
        // inserted as given, so any literal must already be quoted and escaped.
        String result = "";
        String formatTable = "";
        String formatValue = "";
        for(int i = 0; i < sKeyValue.length; i++)
        {
            formatTable += ",".concat(String.valueOf(sKeyValue[i][0]));
            formatValue += ",".concat(String.valueOf(sKeyValue[i][1]));
        }

        if(formatTable.length() > 1)
            formatTable = formatTable.substring(1);
        if(formatValue.length() > 1)
            formatValue = formatValue.substring(1);
        result = "INSERT INTO ".concat(String.valueOf(insertTable)).concat("(").concat(String.valueOf(formatTable)).concat(") select ").concat(String.valueOf(formatValue)).concat(" from ").concat(String.valueOf(sourceTable)).concat(" ").concat(String.valueOf(whereClause));
        return result;
    }
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		// Doubling each quote lets the value sit inside a '...' literal; for example, a'b becomes
		// a''b. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}
