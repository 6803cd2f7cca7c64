/*
 * Applies each pending collection record for the configured line to the unpaid installments of its
 * loan, and writes one deduction row per installment that received money into FILE_SZS_TRANS.
 * runOP stores the line id and calls doSplitAmt. For each COLLECTION_SZS row, doSplitAmt compares
 * the collected amount with what the loan owes on ordinary installments. It passes up to that owed
 * amount to SplitMentSum and any excess to SplitMentDCSum, which covers installments with dcstatus
 * '1', then marks the row processed. Both split methods build BackBill objects, allocate money
 * through portRaitFlag and the deduct helpers, which share deductBalance as a running balance, and
 * hand the bills that got money to saveOfferData and saveDataSource.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.util.BusinessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SzsCollectinSplit  extends TimerBankFile{
	/**
	 * Line id used to select COLLECTION_SZS rows and to filter the customer-data join in both
	 * split methods. runOP sets it, so it must be set before doSplitAmt is called directly.
	 */
	private String sBankCodeNo;
	/**
	 * Money still left to allocate during one split. Each split method resets it to 0,
	 * portRaitFlag loads the split amount at the first bill, and every deduct helper subtracts
	 * from it. Because it lives on the instance, one split must finish before another starts on
	 * the same object.
	 */
	private double deductBalance = 0d;
   	/**
   	 * Entry point for the timer job. It returns an empty string whether processing succeeded or
   	 * failed, so a failure shows only through the mail and the endTimeTask call.
   	 */
   	public String runOP(Connection conn, String sDate, String title,
			 String bankCodeNo, String bankCodeType,
			String sDeductType, String sBusinessType,
			String content, String to) throws Exception {
		try{
			logger.info("开始处理石嘴山催收数据......");
			sBankCodeNo = bankCodeNo;
			StringBuffer strBuf=new StringBuffer();
			doSplitAmt(conn, sDate, strBuf);
			logger.info("处理石嘴山催收数据结束......");
		}catch(Exception e) {
			// On any failure the handler mails the error message, rolls back uncommitted work on
			// the connection and calls endTimeTask. An error inside this handling is only printed,
			// so no Exception leaves runOP.
			try
			{
				//发送邮件
				sendMail(sDate, title, e.getMessage(), conn, to);
				//数据回滚
				conn.rollback();
				endTimeTask(conn, bankCodeType, sDeductType, sBusinessType, content);
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
			
		}
		
		return "";
	}
	/**
	 * 总处理方法
	 * @param conn 操作jdbc对象
	 * @param date 处理日期
	 * @param strBuf 提示语句
	 * @throws Exception
	 */
	public void doSplitAmt(Connection conn, String date,
			StringBuffer strBuf) throws Exception{
		PreparedStatement stm = null;
		ResultSet bills = null;
		String sql;
		String putOutNo ="";
		double payAmountTotal = 0.0d;
		//未处理完毕的银行代扣催收信息栏位
		sql = "select  *  from  COLLECTION_SZS bf where bf.lineid=?"+
		 "   and bf.status='0'";
		// Pending records for this line. Status '0' means not yet split, and each record is set to
		// '1' at the end of its loop pass.
		stm = conn.prepareStatement(sql);
		stm.setString(1, sBankCodeNo);//加参数lineid
		bills = stm.executeQuery();
		// 逐条处理未处理的催收记录
			while (bills.next()) {
				 String sBSerialNo=bills.getString("serialno");//流水号
				 String sPutOutNo=bills.getString("putoutno");//借据号
				 double dAmt=bills.getDouble("amt");//金额
				//第一步，得到对应借据的 应扣款总额
				 
				 String sql2 = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte) as paysum "+
						 " "+
						 "from  loanback_status ls "+
						 " where ls.putoutno =?"+
						 " and ls.dcstatus is null "+
						 " and ls.payoffflag='0' "+
						 " and ls.paydate<=?";
				// The owed amount counts only outstanding overdue principal and the two interest
				// kinds on unpaid, non-DC installments due by the processing date. Fees and fines
				// are not in this sum, although the All split also allocates them. When no
				// installment matches, SUM yields SQL NULL and getDouble returns 0, so the whole
				// collected amount goes to the DC split.
				PreparedStatement stm0 = conn.prepareStatement(sql2);
				stm0.setString(1, sPutOutNo);
				stm0.setString(2, date);
				ResultSet rs = stm0.executeQuery();
				// Stays 0 when the sum query returns no row.
				double dPaySum=0;
				if (rs.next()) {
					dPaySum=rs.getDouble("paysum");
				}
				stm0.close();
				rs.close();
				//第二步，应扣款总额与催收总金额进行比较与分摊
				if(dAmt>dPaySum)
				{//进行对公起息余额分摊，金额=dPaySum
			
					// Example: amt 500 with 300 owed sends 300 through the ordinary split and the
					// remaining 200 through the split over dcstatus '1' installments. Each call
					// resets the shared balance before allocating.
					SplitMentSum(sPutOutNo,date,"All",dPaySum,"",conn,sBSerialNo);
					//将所有都进行分摊首先，然后把多余的金额冲0罚息
					SplitMentDCSum(sPutOutNo,date,"DCAll",dAmt-dPaySum,"",conn,sBSerialNo);
				}else
				{
					// When the collected amount does not exceed the owed sum (for example amt 200
					// with 300 owed), all of it goes to ordinary installments and the DC split is
					// not called. An amount exactly equal to the sum also takes this branch.
					SplitMentSum(sPutOutNo,date,"All",dAmt,"",conn,sBSerialNo);
				}
				
				//update 数据COLLECTION_SZS更新状态为1
				PreparedStatement ps=null;
				// Marks the record done so a later run does not split it again. This happens even
				// when neither split inserted a row.
				ps =conn.prepareStatement("update  COLLECTION_SZS  set status='1' where serialno=?");
				ps.setString(1,sBSerialNo);//加参数流水号
				ps.execute();
				ps.close();
		
			}
			// Reached only after every pending record is handled. An exception inside the loop
			// propagates to runOP, whose handler rolls back.
			bills.close();
			bills = null;
			
			stm.close();
			stm = null;
	}
	/**
	 * Allocates splitPayMoney over the loan's unpaid, non-DC installments due by replayDate, in
	 * term order, and saves a BankPay row for each installment that received money.
	 */
	public void SplitMentSum(String putOutNo,String replayDate,String transType,double splitPayMoney, String o_strResult,Connection conn,String BSerialNo) throws Exception{
		
		//代扣账户余额
		deductBalance = 0d;
		
		// Starts from an empty LoanBalance, which stays in use when the loan has no Loan_Balance
		// row. CalcBackBillTemp copies the putout number, currency, deduct account and org from it
		// into every bill.
		LoanBalance lb = new LoanBalance();
		String sql = " select * from Loan_Balance where PutoutNo = ? ";
		PreparedStatement stm = conn.prepareStatement(sql);
		stm.setString(1, putOutNo);
		ResultSet rs = stm.executeQuery();
		if(rs.next()) {
			lb = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		stm.close();
		
		ArrayList<BackBill> bb = new ArrayList<BackBill>();
		stm = null;
		// Ordering by STerm, then AheadNum, fixes allocation order. An earlier installment takes
		// everything the helper order allows before a later one receives anything.
		sql = " select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and dcstatus is null and Paydate <= ? order by STerm,AheadNum ";
		stm = conn.prepareStatement(sql);
		stm.setString(1, putOutNo);
		stm.setString(2, replayDate);
		rs = stm.executeQuery();
		while(rs.next()) {
			BackBill tempbb = new BackBill();
			// Each row becomes a bill whose Pay fields hold remaining amounts and whose Actual
			// fields start at 0.
			CalcBackBillTemp(replayDate,lb,tempbb,rs,conn);
			tempbb.setAccDate(replayDate);
			bb.add(tempbb);
		}
		rs.close();
		stm.close();
		
		// DataSplit fills the Actual fields of these same bill objects in place and returns the
		// same list.
		bb = DataSplit(bb,splitPayMoney,transType);
		
		ArrayList<BackBill> bb1 = new ArrayList<BackBill>();
		for(int i=0; i < bb.size(); i++) {
			BackBill tempbb = bb.get(i);
			// Total received by a bill. Fines are not part of this sum, so a bill whose only
			// allocation went to fines is dropped here and gets no row.
			double totalPay = tempbb.getActualCurrentCorp()+
								tempbb.getActualDefaultCorp()+
								tempbb.getActualOverdueCorp()+
								tempbb.getActualInte()+
								tempbb.getActualInnerInte()+
								tempbb.getActualOutInte()+
								tempbb.getActualPayAmount1();
			if (totalPay > 0.0d) bb1.add(tempbb);
		}
		
		// Nothing is saved when the split amount reached no bill, for example a split of 0.
		if (bb1.size() > 0){
			//代扣交易记录
			//生成扣款信息
			//1.取对公借据
			BackBill bb0 = bb1.get(0);//第1笔
			// Besides lineid and putout number, this returns a row only if some installment of the
			// loan is unpaid, has no DC status, is due by ploan_setup.curdeductdate and has no
			// FILE_SZS_TRANS record in deduct status 'A'. Only the first row's values are used.
			sql = "select lb.lineid,"+
					"(ls.payoutintefine - ls.actualoutintefine) as payoutfine,"+
					"(ls.payinnerintefine - ls.actualinnerintefine) as payinnerfine,"+
					"ls.putoutno as billNo,"+
					"bp.uplserialno,"+
					"bp.applyserialno, "+
					"ii.certid,"+
					"lb.customername, "+
					"ls.sterm,"+
					"ls.paydate,"+
					"(ls.payamount1 - ls.actualpayamount1 + ls.payoverduecorp -"+
					" ls.actualoverduecorp + ls.payinte -"+
					" ls.actualinte + ls.payinnerinte -"+
					" ls.actualinnerinte) as needPayAmount,"+
					"'0' as payAmountTotal,bp.accountrepaybankid,"+
					"lb.deductaccno,"+
					"(ls.payoverduecorp - ls.actualoverduecorp) as overcorp,"+
					"(ls.payinte - ls.actualinte + ls.payinnerinte -"+
					" ls.actualinnerinte) as inte,0 as poundageamt,(ls.payamount1 -"+
					" ls.actualpayamount1) as payamount,'' as channel,'' as userid,'R' as deductstatus"+
					" from loanback_status ls, business_putout bp, loan_balance lb, ind_info ii"+
					" where ls.putoutno = bp.serialno"+
					" and ls.putoutno = lb.putoutno"+
					" and lb.customerid = ii.customerid"+
					" and ls.payoffflag = '0'"+
					" and ls.paydate <= (select curdeductdate from ploan_setup)"+
					" and lb.lineid = ?"+
					" and lb.commonflag is null"+
					" and ls.dcstatus is null "+
					" and ls.putoutno=? "+
					" and not exists (select 1 from FILE_SZS_TRANS ft where ls.putoutno = ft.bill_no and ls.sterm = ft.loan_term and ft.deduct_status in ('A'))"+
					" order by ls.putoutno, ls.sterm";
			stm =null;
			rs = null;
			// Stays empty when the query returns nothing, in which case every customer lookup in
			// saveOfferData gets null from the map.
			Map map = new HashMap();
			stm = conn.prepareStatement(sql);
			stm.setString(1, sBankCodeNo);
			stm.setString(2, bb0.getPutOutNo());
			rs = stm.executeQuery();
			if(rs.next()) {
				map.put("billNo",rs.getString("billNo"));
				map.put("uplserialno", rs.getString("uplserialno"));
				map.put("applyserialno", rs.getString("applyserialno"));				
				map.put("customername", rs.getString("customername"));
				map.put("certid", rs.getString("certid"));
				map.put("sterm", rs.getString("sterm"));
				map.put("paydate", rs.getString("paydate"));
				map.put("needPayAmount", rs.getString("needPayAmount"));
				map.put("payAmountTotal", rs.getString("payAmountTotal"));
				map.put("accountrepaybankid", rs.getString("accountrepaybankid"));
				map.put("deductaccno", rs.getString("deductaccno"));
				map.put("overcorp", rs.getString("overcorp"));
				map.put("inte", rs.getString("inte"));
				map.put("poundageamt", rs.getString("poundageamt"));
				map.put("payamount", rs.getString("payamount"));
				map.put("channel", rs.getString("channel"));
				map.put("userid", rs.getString("userid"));
				map.put("deductstatus", rs.getString("deductstatus"));
				map.put("payoutfine", rs.getString("payoutfine"));
				map.put("payinnerfine", rs.getString("payinnerfine"));
			}
			rs.close();
			stm.close();
			
			// The bill list, not the map, decides how many rows are built. The map only fills the
			// contract, customer and account columns.
			saveOfferData(conn, replayDate,map,bb1,"BankPay",BSerialNo);
		}
	}
	/**
	 * Same flow as SplitMentSum, applied to installments with dcstatus '1' and allocated in the
	 * DCAll order. Rows are saved with business type DCPay.
	 */
	public void SplitMentDCSum(String putOutNo,String replayDate,String transType,double splitPayMoney, String o_strResult,Connection conn,String BSerialNo) throws Exception{
		
		//代扣账户余额
		deductBalance = 0d;
		
		LoanBalance lb = new LoanBalance();
		String sql = " select * from Loan_Balance where PutoutNo = ? ";
		PreparedStatement stm = conn.prepareStatement(sql);
		stm.setString(1, putOutNo);
		ResultSet rs = stm.executeQuery();
		if(rs.next()) {
			lb = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		stm.close();
		
		ArrayList<BackBill> bb = new ArrayList<BackBill>();
		stm = null;
		// Only installments flagged dcstatus '1' are split here, in the same term order.
		sql = " select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and dcstatus='1' and Paydate <= ? order by STerm,AheadNum ";
		stm = conn.prepareStatement(sql);
		stm.setString(1, putOutNo);
		stm.setString(2, replayDate);
		rs = stm.executeQuery();
		while(rs.next()) {
			BackBill tempbb = new BackBill();
			CalcBackBillTemp(replayDate,lb,tempbb,rs,conn);
			tempbb.setAccDate(replayDate);
			bb.add(tempbb);
		}
		rs.close();
		stm.close();
		
		// With DCAll, ordinary fees and fines are taken before the DC fines, interest and
		// principal. The DC interest and principal helpers also copy their amounts into ordinary
		// Actual fields, which lets the filter below count them.
		bb = DataSplit(bb,splitPayMoney,transType);
		
		ArrayList<BackBill> bb1 = new ArrayList<BackBill>();
		for(int i=0; i < bb.size(); i++) {
			BackBill tempbb = bb.get(i);
			// DC allocations reach this sum only through ActualOverdueCorp and the ordinary
			// interest fields mirrored by the DC helpers. DC fines are not counted.
			double totalPay = tempbb.getActualCurrentCorp()+
								tempbb.getActualDefaultCorp()+
								tempbb.getActualOverdueCorp()+
								tempbb.getActualInte()+
								tempbb.getActualInnerInte()+
								tempbb.getActualOutInte()+
								tempbb.getActualPayAmount1();
			if (totalPay > 0.0d) bb1.add(tempbb);
		}
		
		if (bb1.size() > 0){
			//代扣交易记录
			//生成扣款信息
			//1.取对公借据
			BackBill bb0 = bb1.get(0);//第1笔
			// Same selection as the ordinary split but limited to dcstatus '1', with the two fine
			// columns taken from the DC fine fields.
			sql = "select lb.lineid,"+
					"(ls.dcpayoutfine - ls.dcactualoutfine) as payoutfine,"+
					"(ls.dcpayinnerfine - ls.dcactualinnerfine) as payinnerfine,"+
					"ls.putoutno as billNo,"+
					"bp.uplserialno,"+
					"bp.applyserialno, "+
					"ii.certid,"+
					"lb.customername, "+
					"ls.sterm,"+
					"ls.paydate,"+
					"(ls.payamount1 - ls.actualpayamount1 + ls.payoverduecorp -"+
					" ls.actualoverduecorp + ls.payinte -"+
					" ls.actualinte + ls.payinnerinte -"+
					" ls.actualinnerinte) as needPayAmount,"+
					"'0' as payAmountTotal,bp.accountrepaybankid,"+
					"lb.deductaccno,"+
					"(ls.payoverduecorp - ls.actualoverduecorp) as overcorp,"+
					"(ls.payinte - ls.actualinte + ls.payinnerinte -"+
					" ls.actualinnerinte) as inte,0 as poundageamt,(ls.payamount1 -"+
					" ls.actualpayamount1) as payamount,'' as channel,'' as userid,'R' as deductstatus"+
					" from loanback_status ls, business_putout bp, loan_balance lb, ind_info ii"+
					" where ls.putoutno = bp.serialno"+
					" and ls.putoutno = lb.putoutno"+
					" and lb.customerid = ii.customerid"+
					" and ls.payoffflag = '0'"+
					" and ls.paydate <= (select curdeductdate from ploan_setup)"+
					" and lb.lineid = ?"+
					" and lb.commonflag is null"+
					" and ls.putoutno=? "+
					" and ls.dcstatus ='1'"+
					" and not exists (select 1 from FILE_SZS_TRANS ft where ls.putoutno = ft.bill_no and ls.sterm = ft.loan_term and ft.deduct_status in ('A'))"+
					" order by ls.putoutno, ls.sterm";
			stm =null;
			rs = null;
			Map map = new HashMap();
			stm = conn.prepareStatement(sql);
			stm.setString(1, sBankCodeNo);
			stm.setString(2, bb0.getPutOutNo());
			rs = stm.executeQuery();
			if(rs.next()) {
				map.put("billNo",rs.getString("billNo"));
				map.put("uplserialno", rs.getString("uplserialno"));
				map.put("applyserialno", rs.getString("applyserialno"));				
				map.put("customername", rs.getString("customername"));
				map.put("certid", rs.getString("certid"));
				map.put("sterm", rs.getString("sterm"));
				map.put("paydate", rs.getString("paydate"));
				map.put("needPayAmount", rs.getString("needPayAmount"));
				map.put("payAmountTotal", rs.getString("payAmountTotal"));
				map.put("accountrepaybankid", rs.getString("accountrepaybankid"));
				map.put("deductaccno", rs.getString("deductaccno"));
				map.put("overcorp", rs.getString("overcorp"));
				map.put("inte", rs.getString("inte"));
				map.put("poundageamt", rs.getString("poundageamt"));
				map.put("payamount", rs.getString("payamount"));
				map.put("channel", rs.getString("channel"));
				map.put("userid", rs.getString("userid"));
				map.put("deductstatus", rs.getString("deductstatus"));
				map.put("payoutfine", rs.getString("payoutfine"));
				map.put("payinnerfine", rs.getString("payinnerfine"));
			}
			

			
			saveOfferData(conn, replayDate,map,bb1,"DCPay",BSerialNo);
			rs.close();
			stm.close();
			
		}
	}
	
	/**
	 * 保存数据保存方法
	 * @param conn
	 * @param onCondition
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private void saveOfferData(Connection conn, String sDate, Map<String, String> onCondition, ArrayList<BackBill> bb1, String sBusinessType,String BSerialNo) throws BusinessException, SQLException {

		// 保存字段
		String[] fields = { "serial", "system_code", "batch_no",
				"business_type", "trans_date", "bill_no", "contract_no",
				"apply_no", "customer_name", "customer_cert_id", "loan_term", "need_pay_date",
				"pay_date", "need_pay_amount", "pay_amount_total", "repay_account_bank",
				"repay_account", "pay_overdue_corp", "due_Loan_Inte", "poundage_amt",
				"due_fee", "trans_channel", "user_id", "remark","InteFine","OutInteFine","SerialNo"};

		// 查询结果
		List<Map<String,String>> list = null;
		PreparedStatement ps = null;
			try {
				//循环查询截取出需要提交的字段
				list = new ArrayList<Map<String,String>>();
				// Each bill becomes a map keyed by the names in fields. Later binding depends only
				// on the position of each name in that array.
				for(int i = 0; i < bb1.size(); i++) {
			        double FinalPayAmount = 0.0d;
			        BackBill bb = bb1.get(i);
			        Map<String,String> record = new HashMap<String,String>();
			        
			        // A fresh FILE_SZS_TRANS serial is drawn for every bill, including bills that
			        // later hit the skip check.
			        String serial = DBFunction.getSerialNo("FILE_SZS_TRANS",
							"serial", "", null);// 自动生成流水号
			        // The amount is rounded to 2 places. BankPay sums overdue principal, interest,
			        // on-sheet owed interest, off-sheet interest, fee and both fines; the other type
			        // sums DC principal, DC interest, fee and both fines.
			        if ("BankPay".equals(sBusinessType)){
			        	// Example for BankPay: overdue principal 100, interest 20.5, fee 5 and
			        	// inner fine 1.25 give 126.75.
			        	FinalPayAmount = NumberTools.round(
			        			bb.getActualOverdueCorp()+
			        			bb.getActualInte()+
			        			bb.getActualInnerInte()+
			        			bb.getActualOutInte()+
			        			bb.getActualInnerInteFine()+
			        			bb.getActualOutInteFine()+
			        			bb.getActualPayAmount1(),2);
			        }else{
			        	// Example: DC principal 200, DC interest 10 and no fee or fines give 210.
			        	// DC fines allocated by DCAll are not part of this total.
			        	FinalPayAmount = NumberTools.round(
			        			bb.getDcActualCorp()+
			        			bb.getDcActualInte()+
			        			bb.getActualPayAmount1()+
			        			bb.getActualInnerInteFine()+
			        			bb.getActualOutInteFine(),2);
			        }
			        String tempFinalPayAmount = FinalPayAmount + "";
			        if(StringUtils.isEmpty(tempFinalPayAmount)||"0".equals(tempFinalPayAmount)){
			        	continue;
			        }
			        
			        record.put(fields[0], serial);  // 流水号
					record.put(fields[1], "");  // 系统码
					record.put(fields[2], "");  // 批次号
					record.put(fields[3], sBusinessType);  // 业务类型
					record.put(fields[4], sDate);  // 交易日期
					record.put(fields[5], bb.getPutOutNo());  // 借据号
					record.put(fields[6], DataConvert.toString(onCondition.get("uplserialno")));  // 合同列水号
					record.put(fields[7], DataConvert.toString(onCondition.get("applyserialno")));  // 申请流水号
					record.put(fields[8], DataConvert.toString(onCondition.get("customername")));   // 客户名
					record.put(fields[9], DataConvert.toString(onCondition.get("certid")));   // 证件号码
					record.put(fields[10], bb.getSTerm()+"");  // 期数
					record.put(fields[11], bb.getPayDate());  // 应还款日期
					record.put(fields[12], sDate);  // 实际还款日期
					// need_pay_amount holds the rounded amount allocated in this run, not the
					// installment's full remaining due.
					record.put(fields[13], FinalPayAmount+"");  // 应代扣金额
					record.put(fields[14], "");  // 代扣总金额
					record.put(fields[15], DataConvert.toString(onCondition.get("accountrepaybankid"))); //还款账户开户行
					record.put(fields[16], DataConvert.toString(onCondition.get("deductaccno"))); //扣款账号
					if ("BankPay".equals(sBusinessType)){
						// For BankPay, the overdue-principal and interest columns carry what the
						// installment still owed before allocation (the Pay values). The DC branch
						// stores the DC amounts allocated. The fee column is the allocated fee in
						// both.
						record.put(fields[17],bb.getPayOverdueCorp() + ""); //应还款逾期借款(元)
						record.put(fields[18],(bb.getPayInte()+bb.getPayInnerInte())+""); //应还款欠息(元)
						record.put(fields[19],"0");//代扣费(元)
						record.put(fields[20],bb.getActualPayAmount1()+"");//手续费(元)
					}else{
						record.put(fields[17],bb.getDcActualCorp() + ""); //应还款逾期借款(元)
						record.put(fields[18],(bb.getDcActualInte())+""); //应还款欠息(元)
						record.put(fields[19],"0");//代扣费(元)
						record.put(fields[20],bb.getActualPayAmount1()+"");//手续费(元)
					}
					record.put(fields[21], DataConvert.toString(onCondition.get("channel")));
					record.put(fields[22], DataConvert.toString(onCondition.get("userid")));
					record.put(fields[23], "");  // 备注
					// Both fine columns come from the bill's actual fine amounts. DC fines are
					// never written here.
					record.put(fields[24], bb.getActualInteFine()+"");
					record.put(fields[25], bb.getActualOutInteFine()+"");
					// Ties every inserted row back to the COLLECTION_SZS record it came from. The
					// value goes to the batchno column.
					record.put(fields[26], BSerialNo);
					list.add(record);
				}
			} catch (Exception e) {
				// Any failure while building records, serial generation included, surfaces as
				// BusinessException 9999, and nothing from this call is inserted.
				e.printStackTrace();
				String sErr = "初始化查询语句出错" + e.getMessage();
				throw new BusinessException("9999", sErr);
			}finally{
				if(ps != null) {
					ps.close();
				}
			}
		
		// Inserts run only after every record was built, in a single pass.
		if(list.size() > 0){
			//数据插入
			saveDataSource(list, fields,conn);
		}
	}
	
	
	/**
	 * 保存日志表
	 * @param list
	 * @param fields
	 * @param conn
	 * @throws BusinessException
	 * @throws SQLException
	 */
	private void saveDataSource(List<Map<String, String>> list, String[] fields, Connection conn) throws BusinessException, SQLException {
		PreparedStatement ps = null;
		String sql = "";
		
		// Each record is inserted with its own prepared statement. The first failing insert stops
		// the loop with BusinessException 999, leaving earlier inserts of this call on the
		// connection for runOP's rollback.
		for (Map<String, String> map: list) {
			// Records without an amount in need_pay_amount are not inserted.
			if (StringUtils.isNotBlank(map.get(fields[13]))&&!"0".equals(map.get(fields[13]))) {
				// 保存提交结果集
				sql = "insert into FILE_SZS_TRANS(serial,system_code,batch_no,business_type,trans_date,bill_no,contract_no,apply_no," +
						"customer_name, customer_cert_id,loan_term,need_pay_date,pay_date,need_pay_amount,pay_amount_total,repay_account_bank," +
						"repay_account,payoverdue_corp, payinte,poundage_amt,due_fee,trans_channel,user_id,remark," +
						"payinnerfine,payoutfine,batchno) " +
						"values(?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?,?)";
				
				try {
					
					ps = conn.prepareStatement(sql);
					// 按字段顺序绑定参数
					for (int i = 0; i < fields.length; i++) {
						// Parameters are bound by position: fields[i] fills the i-th listed
						// column. Key names need not match column names (InteFine goes to
						// payinnerfine, OutInteFine to payoutfine, SerialNo to batchno), but both
						// lists hold 27 entries and their order must stay aligned.
						ps.setString(i + 1, map.get(fields[i]));
					}
					ps.execute();
				} catch (Exception e) {
					logger.error("sql执行出错:" + e.getMessage());
					// The SQL error text is only logged. The thrown exception carries a fixed
					// message.
					throw new BusinessException("999", "sql执行插入出错");
				} finally {
					
					if(ps != null) {
						ps.close();
					}
					
				}	
			}
		}
		// Printed once per call, whether or not any row was inserted.
		System.out.println("*************插入保存数据记录结束***************");
	}
	
	
	
	/**
	 * Turns one LoanBack_Status row into a BackBill. Its Pay fields hold what remains unpaid (due
	 * minus already paid, rounded to 2 places), and all its Actual fields start at 0, so the
	 * deduct helpers record only this run's allocation. Example: PayInte 50 and ActualInte 30 give
	 * PayInte 20 on the bill. Each call draws a new Back_Bill serial as BillNo.
	 */
	private void CalcBackBillTemp(String accounttime,LoanBalance lb,BackBill billreceive,ResultSet rs,Connection conn) throws Exception{
		// 取流水号
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		// 贷款借据号
		billreceive.setPutOutNo(lb.getPutOutNo());
		// 流水号
		billreceive.setBillNo(billNo);
		// 预约催收账单类型
		billreceive.setBillType("20");
		// 期数
		billreceive.setSTerm(rs.getInt("STerm"));
		// 距离
		billreceive.setAheadNum(rs.getInt("AheadNum"));
		// 提前还款标志
		billreceive.setTerm(0);
		// 应还款日
		billreceive.setPayDate(rs.getString("PayDate"));
		// 账务日期
		billreceive.setAccDate(accounttime);
		// 币种
		billreceive.setCurrency(lb.getCurrency());
		// 扣款账号
		billreceive.setDeductAccNo(lb.getDeDuctAccNo());
		// 签约网点
		billreceive.setOrgID(lb.getOrgID());
		// 生成日期
		billreceive.setSendDate(StringFunction.getTodayNow());
		// 账单状态
		billreceive.setBillStatus("0");
		/**
		 * 应还款本金
		 */
		// 正常应还
		billreceive.setPayCurrentCorp(NumberTools.round(rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp"), 2));
		// 逾期应还
		billreceive.setPayDefaultCorp(NumberTools.round(rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp"), 2));
		// 呆滞应还
		billreceive.setPayOverdueCorp(NumberTools.round(rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp"), 2));
		
		/**
		 * 应还款利息
		 */
		// 表内
		billreceive.setPayInte(NumberTools.round(rs.getDouble("PayInte") - rs.getDouble("ActualInte"), 2));
		// 表内欠息
		billreceive.setPayInnerInte(NumberTools.round(rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte"), 2));
		// 表外
		billreceive.setPayOutInte(NumberTools.round(rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte"), 2));

		// 表内罚息
		billreceive.setPayInnerInteFine(NumberTools.round(rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine"), 2));

		// 表外欠息及复利
		billreceive.setPayOutInteFine(NumberTools.round(rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine"), 2));

		// 应收费用
		billreceive.setPayAmount1(NumberTools.round(rs.getDouble("PayAmount1") - rs.getDouble("ActualpayAmount1"), 2));

		/**
		 * 应收合计
		 */
		// 客户还款总额
		billreceive.setPayMoney(NumberTools.round(rs.getDouble("PayMoney") - rs.getDouble("ActualPayMoney"), 2));

		// DC remainders are derived the same way from the DC columns and are read only by the
		// DCAll helpers.
		billreceive.setDcPayCorp(NumberTools.round(rs.getDouble("DCPAYCORP") - rs.getDouble("DCACTUALCORP"), 2));
		
		billreceive.setDcPayInte(NumberTools.round(rs.getDouble("DCPAYINTE") - rs.getDouble("DCACTUALINTE"), 2));
		
		billreceive.setDcPayOutFine(NumberTools.round(rs.getDouble("DCPAYOUTFINE") - rs.getDouble("DCACTUALOUTFINE"), 2));
		
		billreceive.setDcPayInnerFine(NumberTools.round(rs.getDouble("DCPAYINNERFINE") - rs.getDouble("DCACTUALINNERFINE"), 2));
		
		
		
		/**
		 * 已收本金
		 */
		// 正常
		billreceive.setActualCurrentCorp(0.0d);
		// 逾期
		billreceive.setActualDefaultCorp(0.0d);
		// 呆滞
		billreceive.setActualOverdueCorp(0.0d);
		// 表内
		billreceive.setActualInte(0.0d);
		// 表内欠息
		billreceive.setActualInnerInte(0.0d);
		// 表外
		billreceive.setActualOutInte(0.0d);
		// 表内罚息
		billreceive.setActualInnerInteFine(0.0d);
		// 表外欠息及复利
		billreceive.setActualOutInteFine(0.0d);
		// 已收费用
		billreceive.setActualPayAmount1(0.0d);
		// 已收合计
		billreceive.setActualPayMoney(0.0d);
		
		// 已收本金
		billreceive.setDcActualCorp(0.0d);
		// 表内罚息
		billreceive.setDcActualInnerFine(0.0d);
		// 利息
		billreceive.setDcActualInte(0.0d);
		// 表外欠息及复利
		billreceive.setDcActualOutFine(0.0d);
	}
	
	/**
	 * Takes overdue principal only; no helper in this class allocates current or default
	 * principal. While the balance stays above the amount due it takes that amount in full,
	 * otherwise it takes the rounded rest of the balance and sets the balance to 0. Example:
	 * balance 150 with 100 due leaves 50; balance 80 gives 80 and leaves 0; balance 100 takes the
	 * else branch, gives 100 and leaves 0.
	 */
	private void deductSingleCorpAmount(BackBill tempbb1){  
		// 取逾期借款金额(以下类同)
				if(tempbb1.getPayOverdueCorp() > 0.0d) {            
					// 当剩余扣款金额递减后大于0(以下类同)
					if ((deductBalance - tempbb1.getPayOverdueCorp()) > 0.0d){
						deductBalance -= tempbb1.getPayOverdueCorp();
						tempbb1.setActualOverdueCorp(tempbb1.getPayOverdueCorp());
					}else{
						//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
						tempbb1.setActualOverdueCorp(NumberTools.round(deductBalance,2));
						deductBalance = 0.0d;
					}
				}
			}
			
			/**
			 * Allocates to one interest kind per bill: normal interest if any is due, otherwise
			 * inner owed interest, otherwise outer interest.
			 */
			private void deductSingInteAmount(BackBill tempbb1){
				// 取应收利息
				if(tempbb1.getPayInte() > 0.0d) {
					// 当剩余扣款金额递减后大于0
					if ((deductBalance - tempbb1.getPayInte()) > 0.0d){
						deductBalance = deductBalance - tempbb1.getPayInte();
						tempbb1.setActualInte(tempbb1.getPayInte());
					}else{
						//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
						tempbb1.setActualInte(NumberTools.round(deductBalance,2));
						deductBalance = 0.0d;
					}
				}else if(tempbb1.getPayInnerInte() > 0.0d){   //取表内欠息金额
					if ((deductBalance - tempbb1.getPayInnerInte()) > 0.0d){
						deductBalance = deductBalance - tempbb1.getPayInnerInte();
						tempbb1.setActualInnerInte(tempbb1.getPayInnerInte());
					}else{
						//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
						tempbb1.setActualInnerInte(NumberTools.round(deductBalance,2));
						deductBalance = 0.0d;
					}
				} else {
					// Reached when neither earlier kind is positive, with no positive check of its
					// own. With nothing due outside and a positive balance, the bill records 0 and
					// the balance is unchanged.
					if ((deductBalance - tempbb1.getPayOutInte()) > 0.0d){
						deductBalance = deductBalance - tempbb1.getPayOutInte();
						tempbb1.setActualOutInte(tempbb1.getPayOutInte());
					}else{
						//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
						tempbb1.setActualOutInte(NumberTools.round(deductBalance,2));
						deductBalance = 0.0d;
					}
				}
			}
			
			/**
			 * Inner fine. When nothing is due it is skipped entirely, leaving the actual amount at
			 * 0 and the balance untouched.
			 */
			private void deductSingleFineAmount(BackBill tempbb1){
				// 取表内欠息反利
				if(tempbb1.getPayInnerInteFine() > 0) {
					// 当剩余扣款金额递减后大于0
					if ((deductBalance - tempbb1.getPayInnerInteFine()) > 0.0d){
						deductBalance = deductBalance - tempbb1.getPayInnerInteFine();
						tempbb1.setActualInnerInteFine(tempbb1.getPayInnerInteFine());
					}else{
						//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
						tempbb1.setActualInnerInteFine(NumberTools.round(deductBalance,2));
						deductBalance = 0.0d;
					}
				}
			}
				
				/**
				 * Outer fine, handled by the same rule as the inner fine.
				 */
				private void deductSingleFoutAmount(BackBill tempbb1){  
					//取表外欠息反利
					if(tempbb1.getPayOutInteFine() > 0) {
						// 当剩余扣款金额递减后大于0
						if ((deductBalance - tempbb1.getPayOutInteFine()) > 0.0d){
							deductBalance = deductBalance - tempbb1.getPayOutInteFine();
							tempbb1.setActualOutInteFine(tempbb1.getPayOutInteFine());
						}else{
							//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
							tempbb1.setActualOutInteFine(NumberTools.round(deductBalance,2));
							deductBalance = 0.0d;
						}
					}
				}
					
					/**
					 * Fee is the first component taken in both All and DCAll, so a fee due gets
					 * money before the fines or interest of the same bill.
					 */
					private void deductSingleFeeAmount(BackBill tempbb1){  
						// 取手续费用
						if(tempbb1.getPayAmount1() > 0.0d) {
							// 当剩余扣款金额递减后大于0
							if ((deductBalance - tempbb1.getPayAmount1()) > 0){
								deductBalance = deductBalance - tempbb1.getPayAmount1();
								tempbb1.setActualPayAmount1(tempbb1.getPayAmount1());
							}else{
								//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
								tempbb1.setActualPayAmount1(NumberTools.round(deductBalance,2));
								deductBalance = 0.0d;
							}
						}				
					}
					
					/**
					 * DC fine allocations go only to the DcActual fields, which none of the split
					 * filters or saved totals read.
					 */
					private void deductSingleDCFoutAmount(BackBill tempbb1){  
						//取表外欠息反利
						if (tempbb1.getDcPayOutFine() > 0) {
							// 当剩余扣款金额递减后大于0
							if ((deductBalance - tempbb1.getDcPayOutFine()) > 0.0d){
								deductBalance = deductBalance - tempbb1.getDcPayOutFine();
								tempbb1.setDcActualOutFine(tempbb1.getDcPayOutFine());
							}else{
								 //剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
									tempbb1.setDcActualOutFine(NumberTools.round(deductBalance,2));
									deductBalance = 0.0d;
							} 
						}
					}
						private void deductSingleDCFineAmount(BackBill tempbb1){  
							//取表内欠息反利
							if (tempbb1.getDcPayInnerFine() > 0.0d) {
								//当剩余扣款金额递减后大于0
								if ((deductBalance - tempbb1.getDcPayInnerFine()) > 0.0d){
									deductBalance = deductBalance - tempbb1.getDcPayInnerFine();
									tempbb1.setDcActualInnerFine(tempbb1.getDcPayInnerFine());
								}else{
									//剩余扣款金额分摊用完,NumberTools.round()提供四舍五入的功能
									tempbb1.setDcActualInnerFine(NumberTools.round(deductBalance,2));
									deductBalance = 0.0d;
								}
							}
							
						}
							/**
							 * Takes DC interest once from the balance, then copies the same amount
							 * into every ordinary interest field with a positive amount due,
							 * possibly more than one, without reducing the balance again. Example:
							 * balance 15, DC interest 20 and PayInte 5 give DcActualInte 15 and
							 * ActualInte 15.
							 */
							private void deductSingleDCInteAmount(BackBill tempbb1){  
								//取利息
								if (tempbb1.getDcPayInte() > 0) {
									//当剩余扣款金额递减后大于0
									if ((deductBalance - tempbb1.getDcPayInte()) > 0.0d){
										deductBalance = deductBalance - tempbb1.getDcPayInte();
										tempbb1.setDcActualInte(tempbb1.getDcPayInte());
										if (tempbb1.getPayInte()>0){
											tempbb1.setActualInte(tempbb1.getDcPayInte());
										}
										if (tempbb1.getPayInnerInte()>0){
											tempbb1.setActualInnerInte(tempbb1.getDcPayInte());
										}
										if (tempbb1.getPayOutInte()>0){
											tempbb1.setActualOutInte(tempbb1.getDcPayInte());
										}
									}else{
										tempbb1.setDcActualInte(NumberTools.round(deductBalance,2));
										if (tempbb1.getPayInte()>0){
											tempbb1.setActualInte(NumberTools.round(deductBalance,2));
										}
										if (tempbb1.getPayInnerInte()>0){
											tempbb1.setActualInnerInte(NumberTools.round(deductBalance,2));
										}
										if (tempbb1.getPayOutInte()>0){
											tempbb1.setActualOutInte(NumberTools.round(deductBalance,2));
										}
										deductBalance = 0.0d;
									}
								}
							}
							/**
							 * Mirrors DC principal into ActualOverdueCorp so the split filter
							 * counts it. The balance is reduced only once.
							 */
							private void deductSingleDCCorpAmount(BackBill tempbb1){  
								//取本金
								if (tempbb1.getDcPayCorp() > 0) {
									//当剩余扣款金额递减后大于0
									if ((deductBalance - tempbb1.getDcPayCorp()) > 0.0d){
										deductBalance = deductBalance - tempbb1.getDcPayCorp();
										tempbb1.setDcActualCorp(tempbb1.getDcPayCorp());
										tempbb1.setActualOverdueCorp(tempbb1.getDcPayCorp());
									}else{
										tempbb1.setDcActualCorp(NumberTools.round(deductBalance,2));
										tempbb1.setActualOverdueCorp(NumberTools.round(deductBalance,2));
										deductBalance = 0.0d;
									}
								}
							}
						
					
	
	
	
	/**
	 * 数据处理类
	 * 
	 */
	public ArrayList<BackBill> DataSplit(ArrayList<BackBill> bb, double SplitPayMoney, String transType) {
		// Only the proportional split is applied, and the list passed in is modified in place.
		portRaitFlag(bb, SplitPayMoney, transType); // 部分还款分摊
		
		return bb;
	}

	
	private void portRaitFlag(ArrayList<BackBill> bb, double splitPayMoney, String transType) {
		// 变量声明
		BackBill tempbb = null;
		// A transType other than All, Fee or DCAll leaves every bill unallocated. transType must
		// not be null.
		for (int i = 0; i < bb.size(); i++) {
			tempbb = (bb.get(i));
            // deductBalance为0，是第一次递减直接获取代扣金额 即传入的金额参数
			if (deductBalance == 0.0d && i == 0) {
				// The balance is loaded only at the first bill and only when it is 0, which the
				// split methods ensure by resetting it. If the balance runs out partway, later
				// bills see 0 and, not being first, are not reloaded, so they receive nothing.
				deductBalance = splitPayMoney;
			}
			// 当账单还款扣款类型为扣所有时
			if (transType.equals("All")) {// 按照顺序依次进行递减
				// 取提前部分还款费用
				deductSingleFeeAmount(tempbb);
				// 取表外欠息反利
				deductSingleFoutAmount(tempbb);
				// 取表内欠息反利
				deductSingleFineAmount(tempbb);
				// 取应收利息
				deductSingInteAmount(tempbb);
				// 取逾期借款金额(以下类同)
				deductSingleCorpAmount(tempbb);
			} else if (transType.equals("Fee")) {
				// 取手续费用
				deductSingleFeeAmount(tempbb);
			} else if (transType.equals("DCAll")) {
				// DCAll takes the ordinary fee and fines before the DC components, so these come
				// out of the excess before any DC fine, interest or principal.
				deductSingleFeeAmount(tempbb);
				// 取表外欠息
				deductSingleFoutAmount(tempbb);
				// 取表内欠息
				deductSingleFineAmount(tempbb);
				// 取表外欠息
				deductSingleDCFoutAmount(tempbb);
				// 取表内欠息反利
				deductSingleDCFineAmount(tempbb);
				// 取应收利息
				deductSingleDCInteAmount(tempbb);
				// 取逾期借款金额(以下类同)
				deductSingleDCCorpAmount(tempbb);
			}
		}

	}
		
	}
