/*
 * Registers pledged deposits against an existing contract. Customer and contract fields from the
 * ESB request are checked first. Then each entry of DEPOSIT_INFO_ARRAY is checked for eligibility,
 * duplicate acceptance, prior pledge and a configured sum limit. Inserts into five tables are
 * queued as JDBC batches and executed only after every deposit has passed. execute calls
 * dealDataQueryRequest, which calls businessControlManager. An exception rolls back the connection
 * and writes F/1111 with the message into the transaction constants; success writes S/0000. The
 * five prepared statements are instance fields created, batched, executed and closed within one
 * businessControlManager call.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

public class GoldDepositDeal implements IExecuteUnit {
	
	/**
	 * Assigned in businessControlManager before the deposit loop, and closed only at the end of
	 * its successful path.
	 */
	PreparedStatement guarantyInfoStmt = null;
	PreparedStatement guarantyContractStmt = null;
	PreparedStatement guarantyRelativeStmt = null;
	PreparedStatement guarantyGoldApplyStmt = null;
	PreparedStatement guarantyOwnerStmt = null;
	
	public CompositeData execute(CompositeData inputData, ESBTransaction tx,
			Transaction biz) throws Exception{
		// businessControlManager always returns null, and so does the failure path, so the
		// response map is null and the result is carried by the RET_* constants.
		return tx.getResponseCompositeData(dealDataQueryRequest(inputData, tx, biz), biz.conn);
	}
	
	public HashMap<String, ArrayList<HashMap<String, Object>>> dealDataQueryRequest(CompositeData inputData, ESBTransaction tx, Transaction trcn)throws Exception{
		HashMap<String, ArrayList<HashMap<String, Object>>> outputData = null;
		
		try {
			outputData = this.businessControlManager(inputData, tx, trcn);
		} catch (Exception e) {
			// The exception is not rethrown; the caller gets a normal return with the failure
			// status in the constants.
			trcn.conn.rollback();
			esbTransactionPut(tx, e.getMessage(),"F","1111");
			e.printStackTrace();
		}
		
		return outputData;
	}
	
	
	
	public HashMap<String, ArrayList<HashMap<String, Object>>> businessControlManager(
			CompositeData inputData, ESBTransaction tx, Transaction biz) throws Exception {
		/* *****************  客户信息   *****************  */
		String SQL;
		String certType = DataConvert.toString((String)ESBInstance.getValue(inputData, "GLOBAL_TYPE"));
		String certId = DataConvert.toString((String)ESBInstance.getValue(inputData, "GLOBAL_ID"));
		String clientName = DataConvert.toString((String)ESBInstance.getValue(inputData, "CLIENT_NAME"));
		String clientType = DataConvert.toString((String)ESBInstance.getValue(inputData, "CLIENT_TYPE"));
		String contractNo = DataConvert.toString((String)ESBInstance.getValue(inputData, "CONTRACT_NO"));
		//根据证件号查询是否为自雇人士
		String employeeType = biz.getString( "select ii.employeetype from ind_info ii where ii.certid='"+escapeSql(certId)+"' and ii.certtype='"+escapeSql(certType)+"'");
		if("".equals(DataConvert.toString(certType)))throw new Exception("证件类型不能为空");
		if("".equals(DataConvert.toString(certId)))throw new Exception("证件号码不能为空");
		if("".equals(DataConvert.toString(clientName)))throw new Exception("客户名称不能为空");
		if("".equals(DataConvert.toString(clientType)))throw new Exception("客户类型不能为空");
		if("".equals(DataConvert.toString(contractNo)))throw new Exception("合同流水号不能为空");
		if("010".equals(employeeType))throw new Exception("该客户是自雇人士，不能质押理财产品！");

		String guarantyId = "";
		String contractSerialNo ="";
		double businessSum=0.0;
		String inputDate ="";
		// businessDate goes into GUARANTY_INFO.Attribute3, while inputDate, read again from the
		// same source, goes into guaranty_gold_apply.inputdate.
		String businessDate = SystemConfig.getBusinessDate(biz.conn);
		String customerId = biz.getString("select customerid from customer_info where certtype='"+escapeSql(certType)+"' "
				+ "and certid='"+escapeSql(certId)+"'");

		/*****************  根据合同编号查出对应的合同是否生成  *****************  */
		String contractstatus = "";
		// The contract must have business type 1140140 and be linked through apply_relative to a
		// CBCreditApply whose flow_object sits in phase 1000 of flow CB0057. If several rows
		// match, the loop keeps the last one.
		SQL="select bc.freezeflag,bc.serialno,bc.businesssum from business_contract bc, apply_relative ar where bc.relativeserialno = ar.objectno and ar.objecttype = 'CBCreditApply' and bc.businesstype = '1140140' and bc.serialno='"+escapeSql(contractNo)+"'"
				+" and exists (select 1 from flow_object fo where ar.serialno = fo.objectno and fo.objecttype = 'CBCreditApply' and fo.phaseno = '1000' and fo.flowno = 'CB0057')";
		ASResultSet rs = biz.getASResultSet(SQL);
		while(rs.next()){
			contractstatus = DataConvert.toString(rs.getString("freezeflag"));
			contractSerialNo = DataConvert.toString(rs.getString("serialno"));
			businessSum = rs.getDouble("businesssum");
		}
		rs.close();
		// freezeflag "1" or empty is accepted. An empty contractSerialNo means no contract row
		// matched.
		if(!"1".equals(contractstatus) && !"".equals(contractstatus))throw new Exception("该合同状态异常");
		if("".equals(contractSerialNo))throw new Exception("请确认已生产合同且二阶审批通过");
		
		inputDate = SystemConfig.getBusinessDate(biz.conn);
		/*****************  保存担保信息  *****************  */
		guarantyInfoStmt =biz.conn.prepareStatement("insert into GUARANTY_INFO"
				+ "(GuarantyID,OwnerName,OwnerType,RightID,DepositSerialNo,SignOrg,Currency,"
				+ "ConfirmValue,DATE2,Attribute1,Attribute4,Attribute2,guarantytype,BusinessKind,Attribute3,Status,DATE1)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		/*****************  担保合同关系表  *****************  */
		guarantyContractStmt =biz.conn.prepareStatement("insert into guaranty_contract(serialno,contracttype,vouchtype,contractstatus,contractno,guarantycurrency,guarantyvalue) values(?,?,?,?,?,?,?)");
		/*****************  担保关系表  *****************  */
		guarantyRelativeStmt = biz.conn.prepareStatement("insert into guaranty_relative(objecttype,objectno,guarantyid,contractno) values(?,?,?,?)");
		/*****************  存单申请表  *****************  */
		guarantyGoldApplyStmt = biz.conn.prepareStatement("insert into guaranty_gold_apply(serialno,contractserialno,guarantyid,guarantytype,rightid,acctno,status,beforechangesum,inputdate,finishdate)"
				+ " values(?,?,?,?,?,?,?,?,?,?)");
		/*****************  担保人信息关系表  *****************  */
		guarantyOwnerStmt =biz.conn.prepareStatement("insert into guaranty_owner(SERIALNO,GUARANTYID,CUSTOMERID,OWNERNAME,CERTTYPE,CERTID,INPUTUSER) values(?,?,?,?,?,?,?)");
		
		/* *****************  ESB数据解析   *****************  */
		Array depositInfoArray = (Array) FCRESBInstance.getValue(inputData, "DEPOSIT_INFO_ARRAY");
		// A null or empty array is rejected here, so the null check that follows always passes.
		if (depositInfoArray == null || depositInfoArray.size() == 0){
			throw new Exception("没有存单相关信息");
		}
		if (depositInfoArray != null) {
			for (int i = 0; i < depositInfoArray.size(); i++) {
				CompositeData depositInfoArraySub = depositInfoArray.getStruct(i);//存单信息
				String cardNo = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "CARD_NO"));
				String acctNo = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "ACCT_NO"));
				String depositNo = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "DEPOSIT_NO"));

				String acctOpenBranchId = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "ACCT_OPEN_BRANCH_ID"));
				Object oAmt = ESBInstance.getValue(depositInfoArraySub, "AMT");
				// A missing AMT becomes 0 and is then rejected by the amount check.
				double amt = oAmt == null ? 0 : (Double) oAmt;
				
				String currency = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "CCY"));
				String maturityDate = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "MATURITY_DATE"));
				String drawType = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "DRAW_TYPE"));
				String bussType = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "BUSS_TYPE"));
				// The cast unboxes a Double, so LOAN_INT_RATE must be present as a Double.
				double interestRate = (double) ESBInstance.getValue(depositInfoArraySub, "LOAN_INT_RATE");
				String transFalg = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "TERM"));
				String prdCode = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "PRODUCT_NO"));
				String freterm = DataConvert.toString((String) ESBInstance.getValue(depositInfoArraySub, "OPEN_DATE"));
				
				if("".equals(DataConvert.toString(depositNo)))throw new Exception("存单序号不能为空");
				if("".equals(DataConvert.toString(acctNo)))throw new Exception("帐号不能为空");
				if(amt == 0.0)throw new Exception("存单金额不能为空");
				if("".equals(DataConvert.toString(currency)))throw new Exception("币种不能为空");
				if("".equals(DataConvert.toString(maturityDate)))throw new Exception("到期日不能为空");
				if("".equals(DataConvert.toString(prdCode)))throw new Exception("贷款产品编号不能为空");
				if("".equals(DataConvert.toString(bussType)))throw new Exception("业务种类不能为空");
				
				/********** 判断存单业务类型是否符合质押 **************/
				double plg=biz.getDouble("select count(1) from Guaranty_Deposit_Info d where d.isguaranty='1' and d.mc_pkg_code='"+escapeSql(bussType)+"'");
				if(plg<1)throw new Exception("帐号:"+acctNo+"序号:"+depositNo+" 业务种类:"+bussType+" 不符合质押");
				
				/********** 判断存单是否能重复受理 ************/
				double sqlG = biz.getDouble("select count(1) from guaranty_gold_apply gga where gga.acctno='"+escapeSql(acctNo)+"'"
						+ " and gga.rightid='"+escapeSql(depositNo)+"'"
						+ " and gga.guarantytype='030010'"
						+ " and gga.status in('0','1')");
				if(sqlG>0)throw new Exception("帐号:"+acctNo+"序号:"+depositNo+" 状态为已受理不能重复受理");
				
				/********** 判断存单是否已经质押 *****************/
				sqlG = biz.getDouble("select count(1) from GUARANTY_INFO where guarantytype='030010' and Attribute5='01' and "
						+ " Attribute2='1140140' and RightID='"+escapeSql(acctNo)+"' and DepositSerialNo='"+escapeSql(depositNo)+"'");
				if(sqlG>0)throw new Exception("帐号:"+acctNo+"序号:"+depositNo+" 状态为已质押不能重复质押");
				
				// The limit is read from code_library for each deposit. changeSum sums
				// guaranty_gold_apply rows with status 1 or 3 for this contract. Rows queued in
				// this call are not included, because the batches run only after the loop.
				double financeLimit = DataConvert.toDouble(biz.getString("select attribute2 from code_library  where codeno='FinancialSumLimit' and itemno='0010'"));
				double changeSum = DataConvert.toDouble(biz.getString( "SELECT sum(changesum) from guaranty_gold_apply where contractserialno='"+escapeSql(contractSerialNo)+"' and guarantytype='030010' and status in ('1','3')"));
				
				if(changeSum>financeLimit){
					throw new Exception("该申请金额超过存单质押申请金额上限，不能通过！");
				}
				
				// A fresh guarantyId for each deposit ties together its GUARANTY_INFO,
				// guaranty_relative, guaranty_gold_apply and guaranty_owner rows.
				guarantyId = DBFunction.getSerialNo("GUARANTY_INFO", "GuarantyID", biz);
				/*****************  保存担保信息  *****************  */
				guarantyInfoStmt.setString(1,guarantyId);
				guarantyInfoStmt.setString(2, clientName);
				guarantyInfoStmt.setString(3, clientType);
				guarantyInfoStmt.setString(4, acctNo);
				guarantyInfoStmt.setString(5, depositNo);
				guarantyInfoStmt.setString(6, acctOpenBranchId);
				guarantyInfoStmt.setString(7, currency);
				guarantyInfoStmt.setDouble(8, amt);
				guarantyInfoStmt.setString(9, maturityDate);
				guarantyInfoStmt.setDouble(10,interestRate);
				guarantyInfoStmt.setString(11, transFalg);
				guarantyInfoStmt.setString(12, prdCode);
				guarantyInfoStmt.setString(13, "030010");
				guarantyInfoStmt.setString(14, bussType);
				guarantyInfoStmt.setString(15, businessDate);
				guarantyInfoStmt.setString(16, "01");
				guarantyInfoStmt.setString(17, freterm);
				guarantyInfoStmt.addBatch();
				
				/*****************  担保合同关系表  *****************  */
				String guarantyContractId = DBFunction.getSerialNo("guaranty_contract", "SERIALNO", biz);
				guarantyContractStmt.setString(1,guarantyContractId);
				guarantyContractStmt.setString(2, "010");
				guarantyContractStmt.setString(3, "030");
				guarantyContractStmt.setString(4, "010");
				guarantyContractStmt.setString(5, contractSerialNo);
				guarantyContractStmt.setString(6, currency);
				guarantyContractStmt.setDouble(7, amt);
				guarantyContractStmt.addBatch();
				
				/*****************  担保关系表  *****************  */
				guarantyRelativeStmt.setString(1, "CBContractApply");
				guarantyRelativeStmt.setString(2,contractSerialNo);
				guarantyRelativeStmt.setString(3,guarantyId);
				guarantyRelativeStmt.setString(4,guarantyContractId);
				guarantyRelativeStmt.addBatch();
				
				/*****************  存单申请表  *****************  */
				String guarantyGoldApplyId = DBFunction.getSerialNo("guaranty_gold_apply", "serialno", biz);
				guarantyGoldApplyStmt.setString(1, guarantyGoldApplyId);
				guarantyGoldApplyStmt.setString(2, contractSerialNo);
				guarantyGoldApplyStmt.setString(3, guarantyId);
				guarantyGoldApplyStmt.setString(4, "030010");
				guarantyGoldApplyStmt.setString(5, depositNo);
				guarantyGoldApplyStmt.setString(6, acctNo);
				guarantyGoldApplyStmt.setString(7, "0");
				guarantyGoldApplyStmt.setDouble(8, businessSum);
				guarantyGoldApplyStmt.setString(9, inputDate);
				guarantyGoldApplyStmt.setString(10, maturityDate);
				guarantyGoldApplyStmt.addBatch();
				
				/*****************  担保人信息关系表  *****************  */
				String guarantyOwnerId = DBFunction.getSerialNo("guaranty_owner", "SERIALNO", biz);
				guarantyOwnerStmt.setString(1,guarantyOwnerId);
				guarantyOwnerStmt .setString(2, guarantyId);
				guarantyOwnerStmt .setString(3, customerId);
				guarantyOwnerStmt.setString(4, clientName);
				guarantyOwnerStmt.setString(5, certType);
				guarantyOwnerStmt.setString(6, certId);
				guarantyOwnerStmt.setString(7, "WY");
				guarantyOwnerStmt.addBatch();
			}
		}
		// Batches run only after every deposit has passed its checks, so a rejection anywhere in
		// the array leaves none of the queued rows written.
		guarantyInfoStmt.executeBatch();
		guarantyContractStmt.executeBatch();
		guarantyRelativeStmt.executeBatch();
		guarantyGoldApplyStmt.executeBatch();
		guarantyOwnerStmt.executeBatch();
		
		guarantyInfoStmt.close();
		guarantyContractStmt.close();
		guarantyRelativeStmt.close();
		guarantyGoldApplyStmt.close();
		guarantyOwnerStmt.close();
		// Success status is set last; the null return means the response content comes only from
		// the constants.
		esbTransactionPut(tx, "交易成功(已受理)","S","0000");
		return null;
	}
	/**
	 * 写入交易返回信息
	 * @param esbTx 交易对象
	 * @param returnStatus 返回信息(RET_MSG)
	 * @param isSuccess 返回状态(RET_STATUS)
	 * @param mode 返回码(RET_CODE)
	 */
	public void esbTransactionPut(ESBTransaction esbTx,String returnStatus,String isSuccess,String mode){
		// Failure paths pass "F" and "1111" with the exception message; the success path passes
		// "S" and "0000".
		esbTx.constantsList.put("RET_STATUS", isSuccess);
		esbTx.constantsList.put("RET_CODE", mode);
		esbTx.constantsList.put("RET_MSG", returnStatus);
	}

	/** 转义SQL字符串常量中的单引号 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its SQL string literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
