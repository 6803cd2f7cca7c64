/*
 * Imports externally supplied loan bill records into DLNK_LOANBILL and later posts the approved
 * ones to accounting. importLoanBillList matches each record against an open BUSINESS_PUTOUT row
 * through getPayPlanKey, normalises approval state and rejection reason, then updates or inserts
 * one DLNK_LOANBILL row per bill number. syncLoanBill reads back the matched, approved rows
 * without blocking errors and runs dealAccount once per batch number. dealAccount calls accounting
 * for every bill in that batch, and syncLoanBill then sends the confirmation message, marks the
 * batch S and syncs the payment plan. Every method uses the caller's Transaction with auto-commit
 * switched off, and the two date formats are shared instance state.
 */
package com.seldetia.linkBank.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.AccountingSendMessage;
import com.velvora.app.lending.bizlets.BatchAccountImport;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.dto.LoanBillDto;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ImportLoanBillService {

	/**
	 * TRANS_DATE is written with this pattern, compared as text against stored trans_date, and
	 * parsed back in dealAccount, so changing it affects all three paths.
	 */
	private SimpleDateFormat dateFormat = (new SimpleDateFormat("yyyy/MM/dd"));
	/**
	 * Used only for INPUT_DATETIME on newly inserted rows.
	 */
	private SimpleDateFormat dateTimeFormat = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles each single quote, so O'Brien becomes O''Brien; a null value becomes the
		// four-letter text null because String.valueOf is applied first.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**************************************导入借据信息*****************************************/
	public String importLoanBillList(List<LoanBillDto> losnbillDatas, Transaction tx, String LinkChannelID) throws Exception {
		
		// Never reassigned, so the method returns an empty string whenever it does not throw.
		String result = "";
		
		// These match results live outside the loop and carry over from one row to the next until
		// the channel, name or certificate key changes.
		String customerCertId = "";	// 客户证件号码
		String customerName = "";		// 客户名称
		String loanChannelCode = "";	// 商户代码       
		String contractSerial = ""; 	// 合同流水号
		String billNO = ""; 			// 出账号=借据号
		String applyNO = "";			// 申请号
		String uplSerialNo = "";		// 银行批次号
		String dealStatus = ""; 		// 处理状态  E：未匹配；S：已处理；M:匹配成功
		String errorStatus = "";		// 错误代码 01：不存在该商户放款信息；02：存在多相同条件放款信息；03：放款金额不一致 ;04：放款期数不一致
										// 05：提前放款
		
		try {

			
			// With auto-commit off, the whole list commits together at the end or rolls back
			// together in the catch block.
			tx.conn.setAutoCommit(false);
			
			//遍历每一行数据
			for (int i = 0; i < losnbillDatas.size(); i++) {
				
				LoanBillDto lbd = losnbillDatas.get(i);
				
				// A blank or null channel code on a row falls back to the channel passed in by the
				// caller.
				if(lbd.getLoanChannelCode() == null || lbd.getLoanChannelCode().equals("")){
					lbd.setLoanChannelCode(LinkChannelID);
				}
				
				// A row with the same channel, name and certificate id as the row before reuses
				// that row's match result and statuses instead of querying again; Objects.equals
				// is used because the certificate id may be null.
				if (!loanChannelCode.equals(lbd.getLoanChannelCode())||!customerName.equals(lbd.getCustomerName())||
						!java.util.Objects.equals(customerCertId, lbd.getCustomerCertID())) {
					// Starts as E (unmatched) and becomes M only when getPayPlanKey reports
					// resultFlag 1.
					dealStatus = "E";				
					
					loanChannelCode = lbd.getLoanChannelCode();	// 商户代码              
					customerName = lbd.getCustomerName();		// 客户名称
					customerCertId = lbd.getCustomerCertID();	// 客户证件号码
					
					Map<String, Object> map = getPayPlanKey(tx, loanChannelCode, customerName, customerCertId, lbd.getLoanAmont(), lbd.getLoanTerm());
					contractSerial = map.get("wContractSerial").toString(); 	// 合同流水号
					billNO = map.get("wBillNo").toString(); 			// 出账号=借据号
					applyNO = map.get("wApplyNO").toString();			// 申请号
					uplSerialNo = map.get("wUplserialno").toString();		// 银行批次号
					errorStatus = map.get("wErrorStatus").toString();		// 错误代码
					
					// When the putout has no batch number, the bill number is used as the batch
					// key, which syncLoanBill and dealAccount then group by.
					if(uplSerialNo.equals("")) uplSerialNo = billNO;
					
					if(map.get("resultFlag").toString().equals("1")){dealStatus="M";}
					// 判断是否提前放款
					if (errorStatus.equals("")){
						Date loanBillDate = lbd.getTransDate();
						Date nowDate = new Date();
						if(loanBillDate.getTime() > nowDate.getTime()){
							errorStatus="05";
						}
					}
				}
				
				// 归一化审批状态，拒绝时映射拒绝原因代码
				String dealState = lbd.getApproveLoanState();
				dealState=dealState==null?"":dealState;
				// Any text containing 1, Y, 成功 or 通过 counts as approved, so 放款成功 becomes 1;
				// everything else, including null, becomes 2 below.
				if (dealState.contains("1") || dealState.contains("Y") || dealState.contains("成功") || dealState.contains("通过")) {
					lbd.setApproveLoanState("1");
					lbd.setReasonCode("");
					// 更新拒绝理由为空
				} else {
					// For rejected rows the remark is tested together with the incoming reason
					// text, and the checks run in this fixed order with the first hit winning, so
					// remark 资料错误 gives FK002 and unrecognised text gives an empty code.
					lbd.setApproveLoanState("2");
					String reasonCode = lbd.getReasonCode() ==null?"":lbd.getReasonCode();
					String remark = lbd.getRemark()==null?"":lbd.getRemark();
					     
					if (remark.contains("客户申请")|| reasonCode.contains("客户申请") || reasonCode.contains("客户申请否决")) {
						lbd.setReasonCode("FK001");
					}else  if(remark.contains("资料错误")|| reasonCode.contains("资料错误") || reasonCode.contains("资料错误否决")){
						lbd.setReasonCode("FK002");
					} else if(remark.contains("政策否决")|| reasonCode.contains("政策否决") || reasonCode.contains("机构政策否决") ){
						lbd.setReasonCode("FK003");
					} else if(remark.contains("黑名单否决")|| reasonCode.contains("黑名单否决") || reasonCode.contains("机构黑名单否决") ){
						lbd.setReasonCode("FK004");
					} else if(remark.contains("存量客户否决")|| reasonCode.contains("存量客户否决") || reasonCode.contains("机构存量客户否决")){
						lbd.setReasonCode("FK005");
					} else if(remark.contains("中介费用问题")|| reasonCode.contains("中介费用问题") || reasonCode.contains("费用问题否决")){
						lbd.setReasonCode("FK006");
					} else if(remark.contains("审批要求否决")|| reasonCode.contains("审批要求否决") || reasonCode.contains("审批否决")){
						lbd.setReasonCode("FK007");
					} else if(remark.contains("客户经理申请")|| reasonCode.contains("客户经理申请") || reasonCode.contains("客户经理申请否决")){
						lbd.setReasonCode("FK008");
					} else if(remark.contains("其他")|| reasonCode.contains("其他") || reasonCode.contains("其他（审批同意错误）")){
						lbd.setReasonCode("FK009");
					}else {
						lbd.setReasonCode("");
					}
					
				}
				// The matched contract and bill numbers replace whatever the row carried; when
				// matching failed, these are empty strings.
				lbd.setContractSerial(contractSerial);
				lbd.setBillNo(billNO);

				//序列号生成 		= 借据号+ID+序号+(借据号为空时的时间戳)+随机数
				String day = "";
				// The timestamp is appended only when there is no bill number, giving more spread
				// to serials that would otherwise start with the same text.
				if(billNO==null || billNO.equals("")){
					SimpleDateFormat format = new SimpleDateFormat("yyyymmddhhmmss");
					day =  format.format(new Date());
				}
				// Serial is bill number, ID, row index, optional timestamp and a random 0–100000;
				// bill B1 at index 3 with random 4521 gives B1ID34521.
				String serialNO = new StringBuilder(String.valueOf(billNO)).append("ID").append(i).append(day).append(new Random().nextInt(100000+1)).toString();
				String transDateStr = dateFormat.format(lbd.getTransDate());
				System.out.println(losnbillDatas.get(i)+"/t"+i);
				//查找是否存在这条业务信息，若存在则修改主表，若不存在则插入
				ASResultSet rs = tx.getASResultSet("select * from DLNK_LOANBILL where bill_no='" + escapeSql(billNO) + "'");
				if (rs.next()){
					//若存在，则修改主表，设置UPDATE_FLAG字段值为Y
					String errorStatusOld = DataConvert.toString(rs.getString("error_status"));
					// A clean re-import keeps an earlier status of 08, 09, 10 or 11 rather than
					// clearing it.
					if (errorStatus.equals("") && (errorStatusOld.equals("08") || errorStatusOld.equals("09")|| errorStatusOld.equals("10")|| errorStatusOld.equals("11"))) errorStatus = errorStatusOld;
					
					//已有还款计划且放款日期变化时，标记错误状态10
					String sql1 = "select * from dlnk_paymentplan where bill_no = '"+escapeSql(billNO)+"'";
					ASResultSet rs1 = tx.getASResultSet(sql1);
					// Once payment plan rows exist, a changed transaction date is flagged 10; a
					// stored 2019/07/08 with a new 2019/07/09 sets 10, but an existing error
					// status skips this check.
					if(rs1.getRowCount()>0 && errorStatus.equals("")){
						String newDate = dateFormat.format(lbd.getTransDate());
						String oldDate = DataConvert.toString(rs.getString("trans_date")).trim();
						if(!newDate.equals(oldDate)){
							errorStatus="10";
						}
					}
					
					// Sets update_flag Y and refreshes only these columns; serial, apply number,
					// contract, batch number, reason code and channel keep their inserted values,
					// and a null amount concatenates as SQL NULL.
					String updateStr = " update DLNK_LOANBILL set " + "update_flag='Y', " + "error_status='" + escapeSql(errorStatus) + "',"
					+"DEAL_STATUS='" + escapeSql(dealStatus) + "'," +"CUSTOMER_NAME='" + escapeSql(lbd.getCustomerName()) + "',"+"CUSTOMER_CERTID='"
					+ escapeSql(lbd.getCustomerCertID()) + "'," + "TRANS_DATE='" + escapeSql(transDateStr) + "'," + "LOAN_AMOUNT="
					+ lbd.getLoanAmont() + "," + "CONSULT_FEE_COLLECTED=" + lbd.getConsultFeeCollected() + "," + "LOAN_TERM='"
					+ escapeSql(lbd.getLoanTerm()) + "'," + "APPROVE_LOAN_STATE='" + escapeSql(lbd.getApproveLoanState()) + "'," + "REMARK='"
					+ escapeSql(lbd.getRemark()) + "'" + " where bill_no='" + escapeSql(billNO) + "'";
					
					tx.executeSQL(updateStr);
					rs.close();
				} else {
					rs.close();
					//若不存在，则插入数据库中
					if(lbd.getCustomerCertID()==null){
						lbd.setCustomerCertID("");
					}
					// New rows start with UPDATE_FLAG N and take INPUT_DATE and INPUT_DATETIME
					// from the current time.
					String insertStr = "insert into DLNK_LOANBILL " + "(SERIALNO, TRANS_ID, TRANS_DATE, CUSTOMER_NAME, CUSTOMER_CERTID, APPLY_NO, "
							+ "CONTRACT_SERIAL, UPLSERIAL_NO, BILL_NO, LOAN_TERM, APPROVE_LOAN_STATE, REASON_CODE, LOAN_AMOUNT, "
							+ "CONSULT_FEE_COLLECTED, LOAN_CHANNEL_CODE, INPUT_DATE, INPUT_DATETIME, UPDATE_FLAG, DEAL_STATUS, ERROR_STATUS,REMARK) " + "values" + " (" 
							
							+ "'" + escapeSql(serialNO) + "'," + "'" + escapeSql(lbd.getTransId()) + "'," + "'" + escapeSql(transDateStr) + "',"
							+ "'" + escapeSql(lbd.getCustomerName()) +"'," + "'"+ escapeSql(lbd.getCustomerCertID()) + "',"
							+ "'" + escapeSql(applyNO) + "'," + "'" + escapeSql(lbd.getContractSerial()) + "',"	// 设置申请号
							+ "'" + escapeSql(uplSerialNo) + "'," 									// 设置银行批次号
							+ "'" + escapeSql(lbd.getBillNo()) + "'," + "'" + escapeSql(lbd.getLoanTerm()) + "'," + "'" + escapeSql(lbd.getApproveLoanState()) + "',"
							+ "'" + escapeSql(lbd.getReasonCode()) + "'," + lbd.getLoanAmont() + "," + lbd.getConsultFeeCollected() + "," 
							+ "'" + escapeSql(lbd.getLoanChannelCode()) + "'," + "'" + dateFormat.format(new Date()) + "'," 
							+ "'" + dateTimeFormat.format(new Date()) + "'," + "'N'" + "," + "'" + escapeSql(dealStatus) + "'," + "'" + escapeSql(errorStatus) + "',"
							+ "'" + escapeSql(lbd.getRemark()) + "'"
							+ ")";
					tx.executeSQL(insertStr);
				}
			}
			
		} catch (Exception e) {
			// Rolls back every row of the list; the caller receives a plain Exception, and the
			// details appear only in the printed stack trace.
			tx.conn.rollback();
			e.printStackTrace();
			throw new Exception();
		} 
		
		// Reached only after every row has succeeded, and commits the whole list at once.
		tx.conn.commit();
		tx.conn.setAutoCommit(true);
		
		return result;
	}
	
	
	/**************************************同步借据信息*****************************************/
	public boolean syncLoanBill(Transaction tx, String linkChannelID) throws Exception {
		//返回true/false
		boolean result = true;
		
		try {
			// 设置Transaction对象为手动提交模式
			tx.conn.setAutoCommit(false);
			
			// Selects only approved rows in state M whose error status is empty or outside 01–05,
			// so rows flagged 08–11 are still synced.
			String sql = "select distinct " + 
					"	UPLSERIAL_NO as wUplserialno, " + 	// 批次号
					"	CUSTOMER_NAME as CustomerName, " + 
					"	CUSTOMER_CERTID as CustomerCertId, " + 
					"	LOAN_CHANNEL_CODE as LoanChannelCode, " + 
					"	BILL_NO as PutOutNo, " + 
					"	TRANS_DATE as PutOutDate, " + 
					"	APPROVE_LOAN_STATE as PutOutStatus, " +  //审批状态  1-成功 2-不成功
					"	REASON_CODE as ReasonCode, " + 
					"	UPDATE_FLAG as UpdateFlag " + 
					"from " +
					"	DLNK_LOANBILL " +
					"where " +
					"	( error_status is null or error_status not in ('01','02','03','04','05') ) " +  // 排除错误状态 01 02 03 04 05
					"	and DEAL_STATUS='M' " +		//   M 匹配
					" 	and approve_loan_state ='1' ";// 不成功的的贷款不执行套合同，只针对成功的
			ASResultSet rs = tx.getASResultSet(sql);
			// Caches the dealAccount result per batch number, so a batch shared by several bills
			// is accounted only once in this run.
			Map<String, String> accounted = new HashMap<String, String>();
			while (rs.next()) {
				
				// 	读取借据的更新标志UPDATE_FLAG
				String updateFlag = DataConvert.toString(rs.getString("UpdateFlag"));
				
				//从rs中取出需要的参数
				String uplSerialNo = DataConvert.toString(rs.getString("wUplserialno"));			
				String putOutNo = DataConvert.toString(rs.getString("PutOutNo"));		
				String putOutDate = DataConvert.toString(rs.getString("PutOutDate"));
				String putOutStatus = DataConvert.toString(rs.getString("PutOutStatus"));
				String reasonCode = DataConvert.toString(rs.getString("ReasonCode"));
				String dealFlag = "1";
				if(dealFlag.equals("1") || "Y".equals(updateFlag)){
					try{
						//执行账务系统逻辑
						String str = accounted.containsKey(uplSerialNo) ? accounted.get(uplSerialNo) : dealAccount(tx,uplSerialNo);
						if(!"false".equals(str)){
							//发送可抵用确认信息
							new AccountingSendMessage().sendMessage(tx, putOutNo, putOutDate, putOutStatus, reasonCode);
						}
						
						//更新loan表 DEAL_STATUS = S 
						String s = "update DLNK_LOANBILL set DEAL_STATUS='S' where UPLSERIAL_NO = '"+ escapeSql(uplSerialNo) +"'";
						// Marks every bill of the batch S and commits per row; an exception rolls
						// back only this row's uncommitted work and moves on without syncing its
						// payment plan.
						tx.executeSQL(s);
						accounted.put(uplSerialNo, str);
						tx.conn.commit();							
					}catch (Exception e) {
						tx.conn.rollback();
						e.printStackTrace();
						continue;
					}
				}else{
					result = false;
					continue;
				}
				
				//查询uplserial_no下一个客户下的信息
				sql = "select APPLY_NO as ApplyNo, CONTRACT_SERIAL as ContractSerial, BILL_NO as BillNo from DLNK_LOANBILL where BILL_NO = '"+ escapeSql(putOutNo) +"'";
				String billNo = "";
				String contractSerial = "";
				String applyNo = "";
				//读取借据表中的借据号、合同信息和申请信息
				ASResultSet rsSub = tx.getASResultSet(sql);
				if (rsSub.next()) {
					billNo = DataConvert.toString(rsSub.getString("BillNo"));
					contractSerial=DataConvert.toString(rsSub.getString("ContractSerial"));
					applyNo=DataConvert.toString(rsSub.getString("ApplyNo"));
				}
				rsSub.close();
								
				//同步该借据的还款计划
				ImportPayPlanService importPayPlanService = new ImportPayPlanService();
				// Runs after this row's commit and on the same transaction.
				importPayPlanService.syncSingleLoanPayPlan(tx, billNo, linkChannelID, contractSerial, applyNo,uplSerialNo);
			}
			
			rs.close();
		} catch (Exception e) {
			// An error in the main query or the plan sync stops the loop, rolls back uncommitted
			// work and makes the method return false; the finally block restores auto-commit in
			// every case.
			result = false;
			tx.conn.rollback();
			e.printStackTrace();
		} finally {
			tx.conn.setAutoCommit(true);
		}
		
		return result;
	}



	/**
	 * 借据处理账务系统方法
	 * @param tx
	 * @param uplSerialNo
	 * @return 账务处理结果
	 * @throws Exception
	 */
	public String dealAccount(Transaction tx,String uplSerialNo) throws Exception{
		// Stays false for an empty batch; otherwise it holds the result of the last bill
		// accounted, and earlier results are overwritten.
		String str = "false";
		ASResultSet rs1 = tx.getASResultSet("select SERIALNO as SerialNo, TRANS_ID as TransId,"
				+ "	TRANS_DATE as TransDate,CUSTOMER_NAME as CustomerName,CUSTOMER_CERTID as CustomerCertId,APPLY_NO as ApplyNo,CONTRACT_SERIAL as ContractSerial,BILL_NO as BillNo,LOAN_TERM as LoanTerm,APPROVE_LOAN_STATE as ApproveLoanState,REASON_CODE as ReasonCode,"
				+ "LOAN_AMOUNT as LoanAmount,CONSULT_FEE_COLLECTED as ConsultFeeCollected,LOAN_CHANNEL_CODE as LoanChannelCode,REMARK as Remark " + "from DLNK_LOANBILL "
				+ "where UPLSERIAL_NO = '" + escapeSql(uplSerialNo) + "'");
		// Every bill sharing the batch number is accounted, in the order the query returns them.
		while (rs1.next()) {
			LoanBillDto lb = new LoanBillDto();
			lb.setBillNo(DataConvert.toString(rs1.getString("BillNo")));
			lb.setContractSerial(DataConvert.toString(rs1.getString("ContractSerial")));
			lb.setLoanAmont(DataConvert.toDouble(rs1.getString("LoanAmount")));
			// The stored date must be in yyyy/MM/dd as importLoanBillList wrote it; otherwise
			// parse throws and the exception propagates to syncLoanBill.
			lb.setTransDate(dateFormat.parse(DataConvert.toString(rs1.getString("TransDate"))));
			lb.setApproveLoanState(DataConvert.toString(rs1.getString("ApproveLoanState")));
			lb.setReasonCode(DataConvert.toString(rs1.getString("ReasonCode")));
			lb.setRemark(DataConvert.toString(rs1.getString("Remark")));
			
			str = this.accounting(tx, uplSerialNo, lb);
		}
		rs1.close();
		return str;
	}

	/**
	 * 获取放款需要的信息
	 * @param tx
	 * @param lineId
	 * @param customerName
	 * @param certId
	 * @param loanAmount
	 * @param loanTerm
	 * @return 反馈信息
	 * @throws Exception
	 */
	public Map<String, Object> getPayPlanKey(Transaction tx, String lineId, String customerName, String certId, Double loanAmount, Double loanTerm) throws Exception {
		// Always carries the keys resultFlag, wErrorStatus, wApplyNO, wContractSerial, wBillNo and
		// wUplserialno; wCustomerName is added only on the final path. resultFlag 1 means one
		// putout was matched, and 2 means an error code was set.
		Map<String, Object> reMap = new HashMap<String, Object>();
		
		String resultFlag = "0"; 	// 处理结果
		String applyNO = ""; 		// 申请号
		String contractSerial = ""; // 合同流水号
		String wCustomerName = customerName;
		String billNO = ""; 		// 出账号
		String uplSerialNo = ""; 	// 批次号
		String errorStatus = "";	// 错误状态  03：放款金额不一致 ;04：放款期数不一致
		Double businessSum = 0.0; 	// 借据金额
		Double trem = 0.0; 			// 借据期数月数
		
		
		//核查放款信息
		String sql = "select bp.serialno as billNo,bp.contractserialno as contractSerial ,uplserialno, bp.businesssum , bp.loanterm  "
				   + " from BUSINESS_PUTOUT bp  "
				   + " where   bp.putoutstatus ='0'"
				   +" and bp.customername = '" + escapeSql(customerName) + "'"
				   + " and bp.lineId = '" + escapeSql(lineId) + "'";
	
		ASResultSet rs = tx.getASResultSet(sql);
		// Exactly one row by name is accepted without checking the certificate id here; the
		// contract check further down covers it.
		if(rs.getRowCount()==1){
			if (rs.next()) {
				resultFlag = "1";
				contractSerial = rs.getString("contractSerial");
				billNO = rs.getString("billNo");
				uplSerialNo = DataConvert.toString(rs.getString("uplserialno"));
				businessSum = DataConvert.toDouble(rs.getString("businesssum"));//放款金额
				trem = DataConvert.toDouble(rs.getString("loanterm"));//放款期数
			}
		}else if(rs.getRowCount()>1){
			// Several rows with the same name are narrowed by joining customer_info on certificate
			// id; any count other than one returns error 02.
			sql = "select bp.serialno as billNo,bp.contractserialno as contractSerial ,uplserialno, bp.businesssum , bp.loanterm  " 
			   + "	from customer_info ci, BUSINESS_PUTOUT bp  "
			   + "	where ci.customerid =bp.customerid "
			   +" and   bp.putoutstatus ='0'"
			   +" and bp.customername = '" + escapeSql(customerName) + "'"
			   + " and ci.certid = '" + escapeSql(certId) + "'"
			   + " and bp.lineId = '" + escapeSql(lineId) + "'";
			ASResultSet rsSub = tx.getASResultSet(sql);
			if(rsSub.getRowCount()!=1){
				resultFlag = "2";
				errorStatus = "02";
				//存在多相同条件放款信息：02
				
				reMap.put("resultFlag", resultFlag);
				reMap.put("wErrorStatus", errorStatus);
				reMap.put("wApplyNO", applyNO);
				reMap.put("wContractSerial", contractSerial);
				reMap.put("wBillNo", billNO);
				reMap.put("wUplserialno", uplSerialNo);

				System.out.println("return getPayPlanKey succ : resultFlag: "+resultFlag );
				return reMap; 
			}
			
			if (rsSub.next()) {
				resultFlag = "1";
				contractSerial = rsSub.getString("contractSerial");
				billNO = rsSub.getString("billNo");
				uplSerialNo = DataConvert.toString(rsSub.getString("uplserialno"));
				businessSum = DataConvert.toDouble(rsSub.getString("businesssum"));//放款金额
				trem = DataConvert.toDouble(rsSub.getString("loanterm"));//放款期数
			}
			
		}else if(rs.getRowCount() < 1){
			
			//按客户名称未找到放款信息时，按证件号查找
				sql = "select bp.serialno as billNo,bp.contractserialno as contractSerial ,uplserialno, bp.businesssum , bp.loanterm  " 
					   + "	from customer_info ci, BUSINESS_PUTOUT bp  "
					   + "	where bp.putoutstatus ='0'  and ci.customerid =bp.customerid "
					   + " and ci.certid = '" + escapeSql(certId) + "'"
					   + " and bp.lineId = '" + escapeSql(lineId) + "'";
				ASResultSet rsSub = tx.getASResultSet(sql);
				if(rsSub.getRowCount()!=1){
					resultFlag = "2";
					errorStatus = "01";
					//不存在该商户放款信息：01
					
					reMap.put("resultFlag", resultFlag);
					reMap.put("wErrorStatus", errorStatus);
					reMap.put("wApplyNO", applyNO);
					reMap.put("wContractSerial", contractSerial);
					reMap.put("wBillNo", billNO);
					reMap.put("wUplserialno", uplSerialNo);
					
					System.out.println("return getPayPlanKey succ : resultFlag: "+resultFlag );
					return reMap; 
				}
				
				if (rsSub.next()) {
					resultFlag = "1";
					contractSerial = rsSub.getString("contractSerial");
					billNO = rsSub.getString("billNo");
					uplSerialNo = DataConvert.toString(rsSub.getString("uplserialno"));
					businessSum = DataConvert.toDouble(rsSub.getString("businesssum"));//放款金额
					trem = DataConvert.toDouble(rsSub.getString("loanterm"));//放款期数
				}
				rsSub.close();
		}
		rs.close();
		
		// The contract's customer must hold the same certificate id as the import; a mismatch or
		// null certId returns 02 with empty bill, contract and batch values.
		if(resultFlag.equals("1")){
			// 关联合同号
			System.out.println("select BC.RELATIVESERIALNO AS applyNO :");
			
			sql = "select  BC.RELATIVESERIALNO AS applyNO, BC.customerid as customerid, BC.customername AS customername  from business_contract bc  "
				   + "where bc.serialno = '" + escapeSql(contractSerial) + "'";
			rs = tx.getASResultSet(sql);
			if (rs.next()) {
				String customerId = DataConvert.toString(rs.getString("customerid"));
				
				String sql2 = "select certid from customer_info where customerid='"+ escapeSql(customerId)+"'";
				String certidrepeart = tx.getString(sql2);
				if(certId == null || !certId.equals(certidrepeart)){
					resultFlag = "2";
					errorStatus = "02";
					//合同客户证件号与导入证件号不一致：02
					
					reMap.put("resultFlag", resultFlag);
					reMap.put("wErrorStatus", errorStatus);
					reMap.put("wApplyNO", applyNO);
					reMap.put("wContractSerial", "");
					reMap.put("wBillNo", "");
					reMap.put("wUplserialno", "");
					System.out.println("return getPayPlanKey succ : resultFlag: "+resultFlag );
					return reMap; 
				}
				
				applyNO = DataConvert.toString(rs.getString("applyNO"));
				// The contract's customer name replaces the imported name in wCustomerName.
				wCustomerName = DataConvert.toString(rs.getString("customername"));
				System.out.println("select BC.RELATIVESERIALNO AS applyNO :"+applyNO+" resultFlag: "+resultFlag );
				
			}
			rs.close();
		}
		//核查放款金额和期数
		if(loanAmount.compareTo(businessSum)!=0){ errorStatus = "03"; }//放款金额不匹配;
		else if(loanTerm.compareTo(trem)!=0){ errorStatus = "04"; }//放款期数不匹配
		
		reMap.put("wApplyNO", applyNO);
		reMap.put("wCustomerName", wCustomerName);
		reMap.put("wContractSerial", contractSerial);
		reMap.put("wBillNo", billNO);
		reMap.put("wUplserialno", uplSerialNo);
		reMap.put("wErrorStatus", errorStatus);
		reMap.put("resultFlag", resultFlag);
		
		System.out.println("return getPayPlanKey succ : resultFlag: "+resultFlag );
		return reMap; 
	}
	
	
	/******************************账务处理********************************/
	public String accounting(Transaction tx, String uplSerialNo, LoanBillDto lb) throws Exception{
		// Becomes Success when the bizlet returns 1 and Refuse when it returns 2; any other result
		// leaves it as false.
		String str = "false";
		String sql = "";
		String putOutNo = "";
		String putOutDate = "";
		String putOutStatus = "";
		String reasonCode = "";
		String businessSum = "";
		String contractSerialNo = "";
		String remark = "";
		
		//各系统回执时间
		String loanDateMsgStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());

		putOutNo = DataConvert.toString(lb.getBillNo());
		contractSerialNo = DataConvert.toString(lb.getContractSerial());
		businessSum = DataConvert.toString(lb.getLoanAmont());
		putOutDate = DataConvert.toString(dateFormat.format(lb.getTransDate()));
		putOutStatus = DataConvert.toString(lb.getApproveLoanState());
		reasonCode = DataConvert.toString(lb.getReasonCode());
		remark = DataConvert.toString(lb.getRemark());
		
		// Stamps the putout with the batch number, receipt time and reason code, matched by putout
		// serial, which is the bill number.
		sql = "update business_putout set " +
				"UplSerialNo = '"+escapeSql(uplSerialNo)+"'," +
				"ReceiptEntryDate='"+loanDateMsgStr +"'," +
				"ReasonCode='"+escapeSql(reasonCode)+"' " +
				"where serialno = '"+escapeSql(putOutNo)+"'";
		tx.executeSQL(sql);
		//提交
		tx.conn.commit();
		// The bill number fills both putoutno and loanno; the eight check and risk columns are
		// inserted as empty strings.
		sql = " Insert into account_info (putoutno, contractserialno, loanno, putoutdate, businesssum, putoutstatus," +
				"certid, dschecksum, approveresult, checksum, checkdeadline, risksum, riskdate, buckleserialno, Remark) " +
				"values ('"+escapeSql(putOutNo)+"'," +
				"'"+escapeSql(contractSerialNo)+"'," +
				"'"+escapeSql(putOutNo)+"'," +
				"'"+escapeSql(putOutDate)+"'," +
				"'"+escapeSql(businessSum)+"'," +
				"'"+escapeSql(putOutStatus)+"'," +
				"'','','','','','','','',"+
				"'"+ escapeSql(remark) +"'"+
				")";
		tx.executeSQL(sql);
		
		// BatchAccountImport runs on the same transaction with the bill serial, date and status as
		// attributes.
		Bizlet bizlet = new BatchAccountImport();
		bizlet.setAttribute("SerialNo", putOutNo);
		bizlet.setAttribute("PutOutDate", putOutDate);
		bizlet.setAttribute("PutOutStatus", putOutStatus);
		String Returnp = bizlet.run(tx).toString();
		if("1".equals(Returnp)){
			str = "Success";
		}else if("2".equals(Returnp)){
			str = "Refuse";
		}
		
		return str;
		
	}
	
	
	/******************************	测试方法		********************************/
	public static void main(String[] args) throws Exception {
		
		// Manual harness: it opens an Oracle connection, initialises ARE and the system config,
		// then imports a single sample bill.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection connection = DriverManager.getConnection(
				"jdbc:oracle:thin:@db.example:1529:t0dspm",
				"DB_USER", "DB_PASSWORD");	
		Transaction tx = new Transaction(connection);
		//测试初始化环境，否则无法获取数据库
		ARE.init();
		SystemConfig.loadSystemConfig(true, connection);
		
		List<LoanBillDto> lbds = new ArrayList<LoanBillDto>();
		LoanBillDto lbd = new LoanBillDto();
		
		// The import overwrites this bill number with the one found by matching, or with an empty
		// string.
		lbd.setBillNo("RL20170106000052");
		lbd.setContractSerial("");
		lbd.setCustomerName("测试客户");
		lbd.setCustomerCertID("110101199001011234");
		// Contains 成功, so the import normalises it to approved state 1.
		lbd.setApproveLoanState("放款成功");
		lbd.setLoanAmont(300000d);
		lbd.setLoanTerm(36d);
		lbd.setTransDate(new SimpleDateFormat("yyyy/MM/dd").parse("2019/07/08"));
		lbd.setRemark("");
		// Because this row carries a non-blank channel, the fallback channel passed to
		// importLoanBillList below is not used.
		lbd.setLoanChannelCode("RL20170516000001");
		
		
		lbds.add(lbd);
		
		ImportLoanBillService r = new ImportLoanBillService();
		r.importLoanBillList(lbds, tx, "RL20141128000002");
		
	}
	
}
