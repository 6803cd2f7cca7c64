/*
 * Handles a car-loan credit application that arrives as an ESB message. execute passes the request
 * to dealCancelFinacingAccount and then builds the reply from whatever status the last
 * esbTransactionPut call left in the transaction. The handler checks request fields against rules
 * in interface_define and confirms that the order, dealer and vehicle exist. It then finds or
 * allocates a customer number, works out fee amounts from rate tables, and inserts the
 * application, flow, guaranty and (for new customers) customer rows with auto-commit off and a
 * single commit. The instance fields flag, CUflag, sDESErrorMsg and sCustomerID carry state from
 * one step to the next, so the steps must run in the order shown. New customers are then
 * registered with ECIF, and any data-check messages go into DES_CHECKERROR.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.IndInfo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class CarLoanCreditApply implements IExecuteUnit {
	/**
	 * Gates every later stage of dealCancelFinacingAccount: the first failing check sets it false
	 * after writing its failure code, and each following stage tests it before running.
	 */
	private boolean flag = true;//是否符合条件
	/**
	 * True when no customer number was found for the certificate, which makes the code generate
	 * and insert CUSTOMER_INFO and IND_INFO rows and run ECIF registration.
	 */
	private boolean CUflag = false;
	/**
	 * Collects data-check and ECIF messages; non-empty text is stored in DES_CHECKERROR but never
	 * turns the reply into a failure.
	 */
	private String sDESErrorMsg = "";
	private String sCustomerID = "";//客户编号
	/**
	 * Holds the most recent ECIF reply.
	 */
	private CompositeData compositeData = null;
	public CompositeData execute(CompositeData infilecd,
			ESBTransaction transaction, Transaction Sqlca) throws Exception {
		//输入信息处理获取处理结果
		CompositeData returnfilecd = new CompositeData();
		//获取具体交易Map对象
		dealCancelFinacingAccount(infilecd,transaction,Sqlca);
		// The response is built with a null map, so the reply carries only the values
		// esbTransactionPut placed in the constants list.
		returnfilecd = transaction.getResponseCompositeData(null,Sqlca.conn);
		return returnfilecd;
	}
	
	/**
	 * @功能：设置返回信息Map
	 * @param transaction 交易对象
	 * @param strInfo	返回信息
	 * @param strStatus	返回状态
	 * @param strCode	返回代码
	 */
	public void esbTransactionPut(ESBTransaction transaction,String strInfo,String strStatus, String strCode){
		// Writes into the transaction's shared constantsList, so each call overwrites the previous
		// RET_MSG, RET_STATUS and RET_CODE; the last call decides the reply.
		Map messageMap = transaction.constantsList;
		messageMap.put("RET_MSG", strInfo);
		messageMap.put("RET_STATUS", strStatus);
		messageMap.put("RET_CODE", strCode);		
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(Object value){
		// Doubles single quotes so the value can sit inside a quoted SQL literal; a null value
		// becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 按参数执行查询，返回首行首列的值
	 */
	private static String queryString(Transaction Sqlca, String sSql, String[] params) throws Exception{
		// Binds params in order to placeholders 1..n and returns the first column of the first
		// row, or null when no row matches.
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sSql);
		try{
			for(int i = 0; i < params.length; i++){
				stmt.setString(i + 1, params[i]);
			}
			ResultSet rs = stmt.executeQuery();
			String sValue = null;
			if(rs.next()){
				sValue = rs.getString(1);
			}
			rs.close();
			return sValue;
		}finally{
			// The finally block closes the statement even when binding or the query throws; the
			// result set is closed only on the normal path.
			stmt.close();
		}
	}

	/**
	 * 按参数执行更新语句
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String[] params) throws Exception{
		// Binds params the same way as queryString; the update count is discarded.
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sSql);
		try{
			for(int i = 0; i < params.length; i++){
				stmt.setString(i + 1, params[i]);
			}
			stmt.executeUpdate();
		}finally{
			stmt.close();
		}
	}

	/**
	 * 处理车贷授信申请
	 * @param infilecd
	 * @param transaction
	 * @param Sqlca
	 * @throws Exception
	 */
	public void dealCancelFinacingAccount(CompositeData infilecd,ESBTransaction transaction, Transaction Sqlca) throws Exception
	{
		
		// Both maps are built from the incoming message for the CBCREDIT_CAR interface; only
		// sRequestMap is read below.
		HashMap sRequestMap = InterfaceTranUtil.getRequestMap(infilecd, Sqlca,"CBCREDIT_CAR");
		HashMap sRequestMapName = InterfaceTranUtil.getRequestMapName(infilecd, Sqlca,"CBCREDIT_CAR");
		//生成出流水号
		String sSerialNo=DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", Sqlca);	//申请流水号
		String sFTSerialNo=DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);	//流程任务流水号
		String sGISerialNo=DBFunction.getSerialNo("GUARANTY_INFO", "GuarantyID", Sqlca);//抵质押品编号
		String sGCSerialNo=DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo", Sqlca);//合同流水号
		String sSQLCUSTOMER_INFO = ""; //客户信息
		String sSQLIND_INFO = "";//个人信息
		String sSQLBUSINESS_APPLY="";
		String sSQLFLOW_TASK="";
		
		String sSQLGUARANTY_INFO="";
		String sSQLGUARANTY_CONTRACT="";
		String sSQLGUARANTY_RELATIVE="";
		String sSQLBUSINESS_IND_RELA="";
		String sSQLFLOW_OBJECT="";
		
		ASResultSet rs = null; //临时SQL语句查询结果集
		String sSql = "";//临时SQL语句
		String sClientNo = "";// 客户号
		
		
		// Converts the ESB certificate type to the internal code first, so the code checks and
		// getCustomerID below see the converted value.
		sRequestMap.put("CERTTYPE",DataConvert.toString(CommonUnit.transCodeToRCPM("ESB", "CertType", (String)sRequestMap.get("CERTTYPE"))));
		//判断必输字段是否为空
		if(flag){
			// Mandatory-field check: the first IsNeed = '1' rule whose column is missing or empty
			// in the request fails with code 100003 and ends the loop.
			sSql = "select Use_ColName,Rcpm_Colname_Desc from interface_define where IsNeed = '1'";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sColName=DataConvert.toString(rs.getString("Use_ColName")).trim();
				String sColDesc=DataConvert.toString(rs.getString("Rcpm_Colname_Desc")).trim();
				if("".equals(sRequestMap.get(sColName)) || sRequestMap.get(sColName) ==null){
					flag = false;
					esbTransactionPut(transaction,sColDesc+"为空","F","100003");
					break;
				}
			}
			// Closes the statement behind the result set before rs is reused for the next query.
			rs.getStatement().close();
		}
		//判断代码值是否合法
		if(flag){
			// Code-value check: a non-empty request value must be an in-use ItemNo of the rule's
			// CodeNo in code_library, otherwise the result is code 100004; empty values are not
			// checked here.
			sSql = "select Use_ColName,Rcpm_Colname_Desc,CODE from interface_define where CODE is not null";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sColName=DataConvert.toString(rs.getString("Use_ColName")).trim();
				String sColDesc=DataConvert.toString(rs.getString("Rcpm_Colname_Desc")).trim();
				String sCode=DataConvert.toString(rs.getString("CODE")).trim();
				String str=(String)sRequestMap.get(sColName);
				if(str != null && !"".equals(str)){
				String sValue = queryString(Sqlca, "select 1 from code_library where CodeNo = ? and IsInuse = '1' and ItemNo = ?", new String[]{sCode, String.valueOf(sRequestMap.get(sColName))});
					if(sValue == null || "".equals(sValue)){
						flag = false;
						esbTransactionPut(transaction,sColDesc+"【不允许的代码编号:"+sRequestMap.get(sColName)+"】","F","100004");
						break;
					}
				}
			}
			rs.getStatement().close();
		}
		//判断固定取值字段
		if(flag){
			// Fixed-value check: FIXCHECK lists the allowed values, each wrapped in @. For
			// example, with "@1@2@3@" a value of 2 passes because "@2@" occurs, and a value of 4
			// fails with code 100005.
			sSql = "select Use_ColName,Rcpm_Colname_Desc,FIXCHECK from interface_define where FIXCHECK is not null";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sColName=DataConvert.toString(rs.getString("Use_ColName")).trim();
				String sColDesc=DataConvert.toString(rs.getString("Rcpm_Colname_Desc")).trim();
				String sFIXCHECK=DataConvert.toString(rs.getString("FIXCHECK")).trim();
				if(sRequestMap.get(sColName) != null && !"".equals(sRequestMap.get(sColName))){
					if(sFIXCHECK.indexOf("@"+(String)sRequestMap.get(sColName)+"@") == -1){
						flag = false;
						esbTransactionPut(transaction,sColDesc+"【不允许的值:"+sRequestMap.get(sColName)+"】","F","100005");
						break;
					}
				}
			}
			rs.getStatement().close();
		}

		if(flag){
			// Each existence test is a count compared with "0", and all three share code 100009.
			// All three queries run, but only the first failure is reported because the later ones
			// test flag first. A missing key is bound as the text "null".
			String rs0 = queryString(Sqlca, "select count(*) from PURCHASE_PARAMETER where SERIALNO = ?", new String[]{String.valueOf(sRequestMap.get("BUYNO"))});
			if("0".equals(rs0)){
				flag = false;
				esbTransactionPut(transaction,"订购编号不存在","F","100009");
			}
			rs0 = queryString(Sqlca, "select count(*) from dealer_info where DEALERID = ?", new String[]{String.valueOf(sRequestMap.get("DEALERID"))});
			if(flag){
				if("0".equals(rs0)){
					flag = false;
					esbTransactionPut(transaction,"经销商信息不存在","F","100009");
				}
			}
			rs0 = queryString(Sqlca, "select count(*) from vehicle_info where VEHICLENO = ?", new String[]{String.valueOf(sRequestMap.get("VEHICLENO"))});
			if(flag){
				if("0".equals(rs0)){
					flag = false;
					esbTransactionPut(transaction,"车辆信息不存在","F","100009");
				}
			}
		}
		
		//判断是否存在客户号，如果没有给默认的
		if(flag)
		{
			//通过接口获取客户编号
			sCustomerID = CommonUnit.getCustomerID((String)sRequestMap.get("CERTTYPE"), (String)sRequestMap.get("CERTID"), "");
			if(sCustomerID == null || "".equals(sCustomerID))
			{
				//如果中间业务平台不存在此客户 
				CUflag = true;
				String sSerialNo1 = DBFunction.getSerialNo("CUSTOMER_INFO","CustomerID",Sqlca);
				sRequestMap.put("CUSTOMERID", sSerialNo1);
				sRequestMap.put("FULLNAME", sRequestMap.get("CUSTOMERNAME"));
				sRequestMap.put("CUSTOMERID", sSerialNo1);
				
			}else
			{
				// For an existing customer, the stored IND_INFO full name replaces the name in the
				// request, and getCheckDESMsg compares the request with the stored record to
				// produce messages that are kept without stopping processing.
				sRequestMap.put("CUSTOMERID", sCustomerID);
				//如果中间业务平台存在此客户，获取客户信息现场的客户信息 (不包含证件查验信息)
				HashMap sCUSTOMER_INFO = InterfaceTranUtil.returnTableColValue(Sqlca, "CUSTOMER_INFO", "where CustomerID = '"+escapeSql(sCustomerID)+"'");
				HashMap sIND_INFO = InterfaceTranUtil.returnTableColValue(Sqlca, "IND_INFO", "where CustomerID = '"+escapeSql(sCustomerID)+"'");
				sRequestMap.put("CUSTOMERNAME", sIND_INFO.get("FULLNAME"));
				//根据传入参数获取DES校验出的错误信息
				sDESErrorMsg = InterfaceTranUtil.getCheckDESMsg(Sqlca,sRequestMap,sIND_INFO,"CBCREDIT_CAR","IND_INFO");

	        }

		}
		
		//初始化相关出材料
		if(flag){
			//获取费率
			double DRate=0.00;
			double CRate=0.00;
			double SBRate=0.00;
			//通过传入的期限、车贷客户类型，获取手续费率
			String rs0 = queryString(Sqlca, "select CustomerRate from fee_rate where Term = ? and CustomerType = ? and  Status = '1'", new String[]{String.valueOf(sRequestMap.get("LOANTERM")), String.valueOf(sRequestMap.get("CARCUSTOMERTYPE"))});
			DRate=DataConvert.toDouble(rs0);
			sRequestMap.put("ACCOUNTEXPENSES",DataConvert.toDouble((String)sRequestMap.get("BUSINESSSUM"))*DRate/100);
			sRequestMap.put("POUNDAGERATE",DRate);
			
			//通过订购编号和传入的期限获取佣金费率
			CRate=DataConvert.toDouble(queryString(Sqlca, "select CR.COMMISSIONRATE from movement_parameter MP,commissionrate_raletive CR  where MP.Serialno = CR.Relativeno and MP.Purchaseno = ? and CR.Term = ?",
					  new String[]{String.valueOf(sRequestMap.get("BUYNO")), String.valueOf(sRequestMap.get("LOANTERM"))}));
			sRequestMap.put("COMMISSIONFEE",DataConvert.toDouble((String)sRequestMap.get("BUSINESSSUM"))*CRate/100);
			//经销商返利率
			SBRate=DataConvert.toDouble(queryString(Sqlca, "SELECT RETURNRATE FROM dealer_info DI where DEALERID=?", new String[]{String.valueOf(sRequestMap.get("DEALERID"))}));
			sRequestMap.put("BACKFEE",DataConvert.toDouble((String)sRequestMap.get("BUSINESSSUM"))*SBRate/100);
		}
		
		if(flag)
		{
			try{
				// Auto-commit is switched off, so every insert below and the flow-pool step are
				// committed together by the one commit call.
				Sqlca.conn.setAutoCommit(false);
				//接口--》业务系统 业务
				sRequestMap.put("GRACETERMFLAG", "");
				sRequestMap.put("GRACETERM", "0");
				// Maps FEEMETHOD as follows. A value of 1 gives 02 with return type 2 and CALCTERM
				// = LOANTERM. A value of 2 gives 02 with return type 17, GRACETERMFLAG M,
				// GRACETERM 1 and CALCTERM = LOANTERM + 1 as an Integer (36 becomes 37). A value
				// of 3 gives 03 with return type 2. Because each branch sets FEEMETHOD to 02 or
				// 03, no later branch matches the new value. A missing FEEMETHOD throws here and
				// ends in the failure branch at the bottom.
				if("1".equals(sRequestMap.get("FEEMETHOD").toString())){
					sRequestMap.put("FEEMETHOD", "02");
					sRequestMap.put("MAINRETURNTYPE", "2");
					sRequestMap.put("CALCTERM", (String)sRequestMap.get("LOANTERM"));
				}
				if("2".equals(sRequestMap.get("FEEMETHOD").toString())){
					sRequestMap.put("FEEMETHOD", "02");
					sRequestMap.put("MAINRETURNTYPE", "17");
					sRequestMap.put("CALCTERM", Integer.parseInt(sRequestMap.get("LOANTERM").toString())+1);
					sRequestMap.put("GRACETERMFLAG", "M");
					sRequestMap.put("GRACETERM", "1");
				}
				if("3".equals(sRequestMap.get("FEEMETHOD").toString())){
					sRequestMap.put("FEEMETHOD", "03");//分期还款，手续费方式=》全价方式
					sRequestMap.put("MAINRETURNTYPE", "2");
					sRequestMap.put("CALCTERM", (String)sRequestMap.get("LOANTERM"));
				}
				if(CUflag){
					 // Generating the customer statements here makes the code fail before any
					 // other statement is built; they are generated again once the serial numbers
					 // are in the map.
					 sSQLCUSTOMER_INFO= InterfaceTranUtil.getExecuteSql(Sqlca, "CUSTOMER_INFO", sRequestMap,"CAR_CUSTOMER_INFO");
					 sSQLIND_INFO= InterfaceTranUtil.getExecuteSql(Sqlca, "IND_INFO", sRequestMap,"CAR_IND_INFO");
					 if("".equals(sSQLCUSTOMER_INFO) || "".equals(sSQLIND_INFO)){
						 throw new Exception("客户信息语句生成有误");
					 }
				}

				// Puts the serial numbers drawn earlier into the map, so the statement templates
				// below can use them.
				sRequestMap.put("BASERIALNO", sSerialNo);
				sRequestMap.put("FTSERIALNO", sFTSerialNo);
				sRequestMap.put("GISERIALNO", sGISerialNo);
				sRequestMap.put("GCSERIALNO", sGCSerialNo);
				//生成出初始化材料
				sSQLBUSINESS_APPLY= InterfaceTranUtil.getExecuteSql(Sqlca, "BUSINESS_APPLY", sRequestMap,"CAR_BUSINESS_APPLY");
				sSQLFLOW_TASK = InterfaceTranUtil.getExecuteSql(Sqlca, "FLOW_TASK", sRequestMap,"CAR_FLOW_TASK");
				sSQLFLOW_OBJECT = InterfaceTranUtil.getExecuteSql(Sqlca, "FLOW_OBJECT", sRequestMap,"CAR_FLOW_OBJECT");
				
				sSQLGUARANTY_INFO = InterfaceTranUtil.getExecuteSql(Sqlca, "GUARANTY_INFO", sRequestMap,"CAR_GUARANTY_INFO");
				sSQLGUARANTY_CONTRACT = InterfaceTranUtil.getExecuteSql(Sqlca, "GUARANTY_CONTRACT", sRequestMap,"CAR_GUARANTY_CONTRACT");
				sSQLGUARANTY_RELATIVE = InterfaceTranUtil.getExecuteSql(Sqlca, "GUARANTY_RELATIVE", sRequestMap,"CAR_GUARANTY_RELATIVE");
				sSQLBUSINESS_IND_RELA = InterfaceTranUtil.getExecuteSql(Sqlca, "BUSINESS_IND_RELA", sRequestMap,"CAR_BUSINESS_IND_RELA");
				if(CUflag){
					 sSQLCUSTOMER_INFO= InterfaceTranUtil.getExecuteSql(Sqlca, "CUSTOMER_INFO", sRequestMap,"CAR_CUSTOMER_INFO");
					 sSQLIND_INFO= InterfaceTranUtil.getExecuteSql(Sqlca, "IND_INFO", sRequestMap,"CAR_IND_INFO");
				}
				if("".equals(sSQLBUSINESS_APPLY)||"".equals(sSQLFLOW_TASK)||"".equals(sSQLFLOW_OBJECT)||
						("".equals(sSQLGUARANTY_INFO))||("".equals(sSQLGUARANTY_RELATIVE))){
					throw new Exception("生成初始化语句有误");
				}else{
					try{	
						// Statements run in this order, with customer rows last. GetFlowPool then
						// runs on the same Sqlca with role A02 before the commit, so its work
						// falls within the same commit.
						Sqlca.executeSQL(sSQLBUSINESS_APPLY);
						Sqlca.executeSQL(sSQLFLOW_TASK);
						Sqlca.executeSQL(sSQLFLOW_OBJECT);
						Sqlca.executeSQL(sSQLGUARANTY_INFO);
						Sqlca.executeSQL(sSQLGUARANTY_CONTRACT);
						Sqlca.executeSQL(sSQLGUARANTY_RELATIVE);
						Sqlca.executeSQL(sSQLBUSINESS_IND_RELA);
							
						if(CUflag){
							Sqlca.executeSQL(sSQLCUSTOMER_INFO);
						}
						if(CUflag){
							Sqlca.executeSQL(sSQLIND_INFO);
						}
	
						Bizlet bizlet = new GetFlowPool();
						bizlet.setAttribute("ObjectType", "CBCreditApply");//查询流程池通用方法
						bizlet.setAttribute("ObjectNo", sSerialNo);
						bizlet.setAttribute("SerialNo", sFTSerialNo);
						bizlet.setAttribute("Role", "A02");
						bizlet.run(Sqlca);
						Sqlca.conn.commit();
					}catch(Exception e){
						// Replaces the underlying exception, so the reply only reports that
						// initialization failed; the outer catch rolls back.
						throw new Exception("执行初始化语句有误");
					}

				}
					
				// ECIF registration runs after the commit, and its exceptions are caught inside
				// this block, so it only adds text to sDESErrorMsg. A status other than S records
				// the error. CLIENT_FLAG 1 creates the customer and saves the returned CLIENT_NO
				// as MFCustomerID, flag 0 saves the returned CLIENT_NO directly, and flag 2
				// records a suspected duplicate.
				if(CUflag){
					try{
					ESBInstance ei = new ESBInstance();
					IndInfo ii = new IndInfo();
					ii.setFullName((String)sRequestMap.get("CUSTOMERNAME"));
					ii.setSex((String)sRequestMap.get("SEX"));
					ii.setCertID((String)sRequestMap.get("CERTID"));
					ii.setCertType((String)sRequestMap.get("CERTTYPE"));
					ii.setBirthDay((String)sRequestMap.get("BIRTHDAY"));
					compositeData = ei.judgeCustomerFromECIF("1","1", ii);
					String sStatus = (String)ESBInstance.getValue(compositeData,"RET_STATUS");
					String sClientFlag = (String)ESBInstance.getValue(compositeData,"CLIENT_FLAG");
					sClientNo = (String)ESBInstance.getValue(compositeData,"CLIENT_NO");
					String RetMessage = (String)ESBInstance.getValue(compositeData,"RET_MSG");
					if(!"S".equals(sStatus)){
						//数据校验接口错误信息
						sDESErrorMsg += "疑似客户判断出错：【"+RetMessage+"】\n\t";
						
					}else{
						//如果是空的话说明系统中无重复客户信息
						if("1".equals(sClientFlag)){
							//保证系统中无重复数据
							compositeData = ei.createCustomerECIF("1","admin",(String)sRequestMap.get("CUSTOMERID"));
							String sECIFStatus = DataConvert.toString((String)ESBInstance.getValue(compositeData,"RET_STATUS"));
							sClientNo = DataConvert.toString((String)ESBInstance.getValue(compositeData,"CLIENT_NO"));
					    	String sECIFRetMsg = DataConvert.toString((String)ESBInstance.getValue(compositeData,"RET_MSG"));
							//如果状态不成功或者ECIF客户编号为空，更新错误信息备注为客户接口错误信息
					    	if("S".equals(sECIFStatus) && sClientNo != null && !"".equals(sClientNo)){
					    		executeUpdate(Sqlca, "update CUSTOMER_INFO set MFCustomerID = ? where CustomerID = ?", new String[]{sClientNo, String.valueOf(sRequestMap.get("CUSTOMERID"))});
					    	}else{
					    		sDESErrorMsg += "ECIF建立客户出错:【"+sECIFRetMsg+"】\n\t";
					    		
					    	}
						}
						if("0".equals(sClientFlag) && sClientNo != null && !"".equals(sClientNo)){
							executeUpdate(Sqlca, "update CUSTOMER_INFO set MFCustomerID = ? where CustomerID = ?", new String[]{sClientNo, String.valueOf(sRequestMap.get("CUSTOMERID"))});
						}
						if("2".equals(sClientFlag)){
							sDESErrorMsg += "【BECIF存在疑似客户】\n\t";
						}
					}
					}catch(Exception e){
						sDESErrorMsg += "疑似客户判断出错：【"+e.getMessage()+"】\n\t";
					}
				}
				
				try{
					// Non-empty messages are written into REMARK as a character stream, together
					// with the barcode and the application serial number. The reply is success
					// 000000 either way, with a note added to the message if this insert failed.
					if(sDESErrorMsg != null && !"".equals(sDESErrorMsg) && sDESErrorMsg.length()>0){
						PreparedStatement stmt;
						stmt = Sqlca.conn.prepareStatement("insert into DES_CHECKERROR(BARCODENO,REMARK,DESTYPE,SERIALNO) values(?,?,?,?)");
						StringReader sr = new StringReader(sDESErrorMsg);
						stmt.setString(1,  (String)sRequestMap.get("BAR_CODE_NO"));
						stmt.setCharacterStream(2,sr,sDESErrorMsg.length());
						stmt.setString(3,  "1");
						stmt.setString(4,  sSerialNo);
						stmt.execute();
					}
					esbTransactionPut(transaction,"交易成功","S","000000");
				}catch(Exception e){
					esbTransactionPut(transaction,"交易成功【客户数据校验信息写入出错】","S","000000");
				}
				
			}catch(Exception e){
				// Any exception from the block rolls back uncommitted work and returns its message
				// with code 100006.
				Sqlca.conn.rollback();
				esbTransactionPut(transaction,e.getMessage(),"F","100006");
			}
		}
	}
	
}
