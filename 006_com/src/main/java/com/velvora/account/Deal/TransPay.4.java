package com.velvora.account.Deal;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/** 还款交易类 */ 

public class TransPay extends TransProvider{

	
	/**
	 * 提前还款（还款计划生成）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandAheadPayAcc(String sTransNo,String sSerialNo,String sBillNo,Connection conn) throws Exception { 
		// This handles a prepayment. It checks the principal against the balance, snapshots and
		// replaces the repayment plan, updates the bill and balance, and posts the ledger.
		String sDealMsg = "";
		String sTranSchannel = "";
		double dActualOverdueCorp = 0.00;
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		//基础操作定义（必须与给出的Table上明确的字段定义一致）
		/** 账单信息 */
		backBill.OpenUpdateBackBill(conn);
		/** 贷款指标信息 */
		loanBalance.OpenUpdateLoanBalance(conn);
		/** 还款计划信息 */
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		/** 总分帐信息 */
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		/** 还款计划信息 */
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		
		/* 取提前还款账单的借据号、提前还款本金及交易渠道 */
		String sPutOutNo = "";
		// This lookup keys BillNo on sSerialNo, while the plan rebuild further down reads the bill
		// by sBillNo. Both queries accept only bill type 21.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
				      " from back_bill bb "+
				      " where bb.billtype='21' and bb.billno=? ";
		PreparedStatement s = conn.prepareStatement(sSql);
		s.setString(1,sSerialNo);
		ResultSet rs = s.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		s.close();
		
		// The principal cap below is checked before the temp snapshot and the plan delete that
		// follow, so a rejected amount throws with the repayment plan still untouched.
		loanBalance.SetLoanBalance(sPutOutNo,conn);
		/* 指定额度除外，提前还款本金不得大于正常余额与逾期余额之和 */
		if (!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(dActualOverdueCorp,2) > NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}

		//删除更新后的总计划临时表信息
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		//插入更新前的总计划临时表信息
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo,conn);
		//删除总计划数据
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo,sSerialNo,conn);

		// By this point the live plan for the loan has been deleted and its rows copied into the
		// temp table. This happens even when the query below finds no unpaid type-21 bill, and in
		// that case no new plan rows are inserted.
		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		String sTempSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
				"ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "+
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			String sBillNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNo);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sBillNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rsRs.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"Term",rsRs.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			//提前还款次数加一
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);

			// AheadNum is taken after the increment above, so the new plan and bill carry the new
			// sequence number. For example, a loan with 2 earlier prepayments gets 3.
			mInputPara = SetInputPara(mInputPara,"AheadNum",loanBalance.getAheadNum());//提前还款序号
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"LoanTerm",loanBalance.getLoanTerm());//贷款期限
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			mInputPara = SetInputPara(mInputPara,"PayInte",rsRs.getDouble("PayInte"));
			mInputPara = SetInputPara(mInputPara,"ActualInte",rsRs.getDouble("ActualInte"));
			mInputPara = SetInputPara(mInputPara,"PayOverdueCorp",rsRs.getDouble("PayOverdueCorp"));
			mInputPara = SetInputPara(mInputPara,"ActualOverdueCorp",rsRs.getDouble("ActualOverdueCorp"));
			mInputPara = SetInputPara(mInputPara,"PayAmount1",rsRs.getDouble("PayAmount1"));//提前欠款总额
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",rsRs.getDouble("ActualPayAmount1"));//提前实还款总额
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"Poundage",rsRs.getDouble("Poundage"));//征返费
			mInputPara = SetInputPara(mInputPara,"PeriodAmount1",rsRs.getDouble("ActualPayAmount1"));
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			mInputPara = SetInputPara(mInputPara,"TranSchannel",sTranSchannel);

	        double dDepositAmt = 0.00;
		    HashMap hAttrib7 = LedgerGeneral.getBalance(sPutOutNo,"LAS",conn);
		    // The amortisation subject depends on the partner and top business type. Every other
		    // loan reads the general amortisation subject.
		    if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
    		    dDepositAmt = NumberTools.toDouble((Double) hAttrib7.get("112205004"));//应付市场推广保证金摊销
            }else{
    		    dDepositAmt = NumberTools.toDouble((Double) hAttrib7.get("112201001"));//摊销费用科目
            }
	        // FeeInte is the actual payment less the amortisation balance picked above. For
	        // example, 1200.00 paid against 200.00 amortised gives 1000.00.
	        mInputPara = SetInputPara(mInputPara,"FeeInte",rsRs.getDouble("ActualPayAmount1")-dDepositAmt);//费用利息

            double dPayAmount = 0.00,dAheadAmt = 0.00 ;
	        if(loanBalance.getBankCodeNo().equals("RL20150105000002") && 
	        		 loanBalance.getBusinessType().equals("1010160")){//指定合作方及业务品种的已扣手续费加入提前还款扣款本金
	        	HashMap hAttrib = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
	        	dAheadAmt = NumberTools.toDouble(((Double) hAttrib.get("240101001")).doubleValue());//已扣手续费
	        	
	        }
            // AvgFeeAmt stays 0.00 unless the partner and business type above both match.
            mInputPara = SetInputPara(mInputPara,"AvgFeeAmt",dAheadAmt);//已扣手续费
            // dPayAmount is never reassigned, so AvgInte is always 0.00.
            mInputPara = SetInputPara(mInputPara,"AvgInte",dPayAmount);//平均利息
            
			// The three Calc steps all read the same input map and fill the bill, the plan and the
			// balance. They must run before the Insert/Update calls below so those calls write the
			// calculated values.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(mInputPara,backBill);
		  	calcAheadPay.CalcLoanBackStatus(mInputPara,loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(mInputPara,loanBalance);
		
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			// The ledger is posted after the entities are calculated, so the postings see the new
			// balance and bill values. They are registered under the keys "LoanBalance" and
			// "BackBill".
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			// The batches are executed only after the ledger postings are built. The general
			// ledger is then recalculated for the loan from the rows just written, so that
			// recalculation must stay after these calls.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		/** 释放资源*/
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	/**
	 * 2005免息期罚金减免交易
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandFreePayAmount(String sTransNo,String sSerialNo,String sBillNo,Connection conn) throws Exception { 
		// This handles both 2005 and 2006 waivers. It leaves the source bill as it is and inserts
		// a new bill under a freshly generated BillNo.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		// A new bill number is drawn here even when the query below finds no row.
		String sBillNoN = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//流水编号
		//basedart.table=BackBill,method=Upd;Ins			  //基础操作定义（必须与给出的Table上明确的字段定义一致）
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		//basedart.table=LedgerDetail,method=Ins
		ledgerDetail.OpenInsertLedgerDetail(conn);
		//basedart.table=LedgerGeneral,method=Upd;Ins 
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		// Unlike the other handlers, this query does not filter on BillStatus.
		String sTempSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
				 "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"+
			  	 "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
				 "AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+	 
				 "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,"+
				 "FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
				 " FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map

			//基础数据录入
			String sSerialNoN = sTransNo+sBillNoN;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rsRs.getInt("STerm"));
			// AheadNum is copied from the source bill and is not incremented here.
			mInputPara = SetInputPara(mInputPara,"AheadNum",rsRs.getInt("AheadNum"));
							
			//根据减免类型录入基础数据--罚息
			if(sTransNo.equals("2006")){
				// Trans 2006 is booked as bill type 16, and trans 2005 below as bill type 15. Both
				// read the same waiver columns.
				mInputPara = SetInputPara(mInputPara,"BillType","16");
				mInputPara = SetInputPara(mInputPara,"FreePayAmount",rsRs.getDouble("FreePayAmount"));//减免罚款金额
				mInputPara = SetInputPara(mInputPara,"FreeConsultAmount",rsRs.getDouble("FreeConsultAmount"));//减免罚金金额
				mInputPara = SetInputPara(mInputPara,"FreePayCorp",rsRs.getDouble("FreePayCorp"));//减免罚款本金
				mInputPara = SetInputPara(mInputPara,"FreePayInte",rsRs.getDouble("FreePayInte"));//减免罚款利息
				mInputPara = SetInputPara(mInputPara,"FreeBankPayCorp",rsRs.getDouble("FreeBankPayCorp"));//减免罚款银行承担本金
				mInputPara = SetInputPara(mInputPara,"FreeBankPayInte",rsRs.getDouble("FreeBankPayInte"));//减免罚款银行承担利息
			}
			//根据减免类型录入基础数据--罚金
			if(sTransNo.equals("2005")){
				mInputPara = SetInputPara(mInputPara,"BillType","15");
				mInputPara = SetInputPara(mInputPara,"FreePayAmount",rsRs.getDouble("FreePayAmount"));//减免罚款金额
				mInputPara = SetInputPara(mInputPara,"FreeConsultAmount",rsRs.getDouble("FreeConsultAmount"));//减免罚金金额
				mInputPara = SetInputPara(mInputPara,"FreePayCorp",rsRs.getDouble("FreePayCorp"));//减免罚款本金
				mInputPara = SetInputPara(mInputPara,"FreePayInte",rsRs.getDouble("FreePayInte"));//减免罚款利息
				mInputPara = SetInputPara(mInputPara,"FreeBankPayCorp",rsRs.getDouble("FreeBankPayCorp"));//减免罚款银行承担本金
				mInputPara = SetInputPara(mInputPara,"FreeBankPayInte",rsRs.getDouble("FreeBankPayInte"));//减免罚款银行承担利息
			}
			
			// For any TransNo other than 2005 or 2006 neither branch runs, so BillType and the
			// Free amounts are never set in the map.
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("Transchannel"));//交易渠道
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			// The loan balance is loaded only to supply these fields and to be registered for
			// ledger posting. No balance update is queued in this method.
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"LoanTerm",loanBalance.getLoanTerm());//贷款期限
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(mInputPara,backBill);
			
			//insert贷款账单明细
			backBill.InsertBackBill();
			
			// 处理会计核算信息
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}

		/** 释放资源*/
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	

	/**利率调整手续费
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void IRRHandPayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception {
		// This posts an interest-rate-adjustment fee as a new bill under a freshly generated
		// BillNo. The source bill is only read.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		/* 基础操作定义（必须与给出的Table上明确的字段定义一致） */
		backBill.OpenInsertBackBill(conn); //basedart.table=BackBill,method=Ins;
		/** 贷款指标信息 */
		loanBalance.OpenUpdateLoanBalance(conn);
		/** 总分帐信息 */
		ledgerDetail.OpenInsertLedgerDetail(conn);//basedart.table=LedgerDetail,method=Ins
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);//basedart.table=LedgerGeneral,method=Upd;Ins 

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		// This matches any bill type whose status is '0'.
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
						   "InteSubjectNo,transchannel "+
						  " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			String sBillNoN = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//流水编号
			String sSerialNoN = sTransNo+sBillNoN;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			// DeductType is "B" here, while the other handlers pass "S".
			mInputPara = SetInputPara(mInputPara,"DeductType","B");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());//业务大类
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			// Fee bills are calculated with CalcLoanPay, not CalcAheadPay.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
			
			//insert贷款账单明细
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		//释放资源
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	/**手续费（仅记台帐）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandPayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception {
		// This records a fee on the existing bill. BillNo and SerialNo come from the source bill,
		// and the bill is updated rather than inserted.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();		//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		//basedart.table=BackBill,method=Upd
		backBill.OpenUpdateBackBill(conn);
		//basedart.table=LoanBalance,method=Upd
		loanBalance.OpenUpdateLoanBalance(conn);
		//basedart.table=LedgerDetail,method=Ins
		ledgerDetail.OpenInsertLedgerDetail(conn);
		//basedart.table=LedgerGeneral,method=Upd;Ins 
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
				"InteSubjectNo,transchannel "+
				  " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			/* 校验还款数据，存在问题（如重复制单）则不能再操作 */
			if(checkBalance(rsRs.getString("PutOutNo"),rsRs.getString("InteSubjectNo"),rsRs.getDouble("ActualConsultFee"),conn)){
				// This is thrown before the input map is built or any row is queued. A bill that
				// checkBalance flags, such as a duplicate, therefore adds no postings.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			// SerialNo is TransNo followed by BillNo. For example, "T1" and "B9" give "T1B9".
			String sSerialNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNo);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//手续费
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());//业务大类
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
			
			//更新贷款账单明细
			backBill.UpdateBackBill();
			//更新贷款指标信息
			loanBalance.UpdateLoanBalance();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		//释放资源
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}


	/**利率调整提前（提前）手续费（仅记台帐）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void IRRHandPrePayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception { 
		// This books the adjustment fee for a bill with status '1' as a new bill of type "00".
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();		//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		/* 基础操作定义（必须与给出的Table上明确的字段定义一致） */
		backBill.OpenUpdateBackBill(conn);//basedart.table=BackBill,method=Upd
		loanBalance.OpenUpdateLoanBalance(conn);//basedart.table=LoanBalance,method=Upd
		ledgerDetail.OpenInsertLedgerDetail(conn);//basedart.table=LedgerDetail,method=Ins
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);//basedart.table=LedgerGeneral,method=Upd;Ins 
		backBill.OpenInsertBackBill(conn);

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		// Only bills with status '1' are read, unlike the other fee handlers, which read status
		// '0'.
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
		                  "PayAmount1,ActualPayAmount1,transchannel "+
		                  " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			String sSerialNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			// The new bill's number is TransNo followed by the source BillNo, so the same source
			// bill and trans always yield the same new BillNo.
			mInputPara = SetInputPara(mInputPara,"BillNo",sSerialNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			// BillType is fixed at "00" whatever type the source bill has.
			mInputPara = SetInputPara(mInputPara,"BillType","00");
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"PayAmount1",rsRs.getDouble("PayAmount1"));
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",rsRs.getDouble("ActualPayAmount1"));
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
		  	//insert贷款账单明细
			backBill.InsertBackBill();
			//更新贷款指标信息
			loanBalance.UpdateLoanBalance();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}
}
