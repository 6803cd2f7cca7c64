/*
 * Undoes a pending repayment-reversal bill (BillStatus '0') and replays its accounting against the
 * original repayment bill it points to. LoanLoanRepealAcc first calls check to confirm that
 * applying the bill's amounts to the matching LoanBack_Status row leaves no negative amount. It
 * then builds an input map from the bill, the loan and the original bill. CalcLoanRush fills both
 * bills, the repayment status and the loan balance, and LedgerDeal posts entries keyed by the
 * original bill number. All batches are then executed and the loan's ledger general is
 * reprocessed. No commit is issued here, so the caller's connection decides when the work becomes
 * permanent.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 单笔还款撤销，提供二次撤销接口
 *
 */
public class TransferLoanRepealSecond extends TransProvider
{
	/**
	 * 检查撤销后是否会产生负的实际利息
	 * @param sPutOutNO 出账编号
	 * @param stermno 期次
	 * @param aheadnum 提前还款段数
	 * @param actualOverdueCorp 本次交易实际逾期本金
	 * @param actualInte 本次交易实际利息
	 * @param actualInnerInte 本次交易实际表内逾期利息
	 * @param actualOutInte 本次交易实际表外应收利息
	 * @param actualInnerInteFine	 本次交易实际表内罚息
	 * @param actualOutInteFine 本次交易实际表外罚息
	 * @param conn 数据库连接
	 * @return 存在撤销后各项金额均不为负的还款状态记录时返回false，否则返回true
	 * @throws Exception
	 */
	public boolean check(String sPutOutNO,int stermno, int aheadnum,
			double actualOverdueCorp, double actualInte,
			double actualInnerInte, double actualOutInte,
			double actualInnerInteFine, double actualOutInteFine,
			Connection conn) throws Exception {
		// Defaults to true, meaning a problem, and becomes false only when a suitable status row
		// exists.
		boolean checkflag = true;
		Statement st = null;
		ResultSet rs = null;
		// Each condition adds a signed bill amount to the stored column. For example, ActualInte
		// 100 with actualInte -30 gives 70, which matches. With -120 it gives -20, so that row is
		// excluded. Rows with Accdate after the business date are also excluded.
		String sql = "select * from LoanBack_Status " + " where PutOutNo='"
				+ StringEscapeUtils.escapeSql(sPutOutNO) 
				+ "' and Sterm="+ stermno 
				+ " and AheadNum="+aheadnum 
				+ " and ActualOverdueCorp+" + actualOverdueCorp + ">=0"
				+ " and ActualInte+" + actualInte + ">=0"
				+ " and ActualInnerInte+" + actualInnerInte + ">=0"
				+ " and ActualOutInte+" + actualOutInte + ">=0"
				+ " and ActualInnerInteFine+" + actualInnerInteFine + ">=0"
				+ " and ActualOutInteFine+" + actualOutInteFine + ">=0"
				+ " and Accdate <= '"	+ SystemConfig.getBusinessDate()+"'";
		st = conn.createStatement();
		rs = st.executeQuery(sql);
		// One qualifying row is enough to pass.
		if (rs.next()){
			checkflag = false;//存在符合条件的记录
		}
		rs.close();
		st.close();
		return checkflag;
	}
	
	/**
	 * 还款撤销处理公共方法
	 * 业务逻辑：
	 * 1、根据原单据获取原单据的 :借据编号、PO系列、还款类型、会计日期、还款方式等信息
	 * 2、对原单进行账务重放
	 * 3、逆向更新相关信息、生成还款表、台账表等信息
	 * @param sTransNo  交易码
	 * @param relativeBillNo 撤销交易的单据编号
	 * @param sAccDate 交易日期
	 * @param conn 数据 连接
	 * @throws Exception 
	 */
	public void LoanLoanRepealAcc(String sTransNo,String relativeBillNo,String sAccDate, Connection conn) throws Exception {
		// Unused in the shown code; bill numbers come from relativeBillNo and RelativeBillNo.
		String sBillNo = "";// 单据编号
		LedgerDetail mLedgerDetail = new LedgerDetail();// 台账明细类
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();// 台账状况类
		LoanBalance mLoanBalance = new LoanBalance();// 贷款余额类
		BackBill mrelativeBackBill = new BackBill();// 还款表辅助类
		BackBill mnowBackBill = new BackBill();// 还款表辅助类
		LoanBackStatus mLoanBackStatus = new LoanBackStatus();// 还款状态类

		// 定义结果集、查询语句
		ResultSet rs2 = null;
		PreparedStatement ps2 = null;

		// 打开台账以及相关动态财务数据表
		mrelativeBackBill.OpenUpdateBackBill(conn);// 打开还款表，进行批量更新
		mnowBackBill.OpenUpdateBackBill(conn);// 打开还款表，进行批量更新
		mLoanBackStatus.OpenUpdateSql(conn);// 打开还款状态表
		mLoanBalance.OpenUpdateLoanBalanceTrans(conn);// 打开贷款余额表
		mLedgerDetail.OpenUpdateLedgerDetail(conn);// 打开台账明细表，进行批量操作
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);// 打开台账在办表，进行批量操作
		// 取出该笔撤销交易的信息
		ps2 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualCurrentCorp,ActualInte,ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage"
					+ " FROM Back_Bill" + " WHERE BillNo=?"+ " AND BillStatus='0'");
		ps2.setString(1, relativeBillNo);
		rs2 = ps2.executeQuery();
		if (rs2.next()) {
			// A true result means that, with this bill's amounts added, no status row for the term
			// and advance segment stays non-negative, so processing stops before anything is
			// queued.
			if (check(rs2.getString("PutOutNo"), rs2.getInt("STerm"),rs2.getInt("AheadNum"), rs2.getDouble("ActualOverdueCorp"), rs2.getDouble("ActualInte"),rs2.getDouble("ActualInnerInte"),rs2.getDouble("ActualOutInte"),rs2.getDouble("ActualInnerInteFine"),rs2.getDouble("ActualOutInteFine"),conn)) {
				throw new Exception("该笔当日撤销数据存在问题，请核实（可能是重复制单）！");
			}
			//生成单据流水号
			String sSerialNo = sTransNo+relativeBillNo;
			String relativeRelativeBillNo = rs2.getString("RelativeBillNo");
			// The original repayment bill number is required, both to load that bill and to key
			// the ledger replay.
			if(relativeRelativeBillNo==null||"".equals(relativeRelativeBillNo))
				throw new LoanException("未找到原还款单据编号，请重新制单！");
			
			HashMap<String, AttributeField> hInputParameter = new HashMap<String, AttributeField>();
			hInputParameter = SetInputPara(hInputParameter, "TransNo", sTransNo);// 交易码
			hInputParameter = SetInputPara(hInputParameter, "BillNo", relativeBillNo);// 撤销交易的单据编号
			// 注意此处的相对单据编号为 本笔交易对应的还款交易单据编号
			hInputParameter = SetInputPara(hInputParameter,"RelativeBillNo", relativeRelativeBillNo);
			hInputParameter = SetInputPara(hInputParameter, "SerialNo",sSerialNo);// 记账流水号
			hInputParameter = SetInputPara(hInputParameter, "AccDate",sAccDate);// 交易日期
			hInputParameter = SetInputPara(hInputParameter, "PutOutNo", rs2.getString("PutOutNo"));// 出账编号
			hInputParameter = SetInputPara(hInputParameter, "STerm", rs2.getInt("STerm"));// 撤销的期次
			hInputParameter = SetInputPara(hInputParameter, "AheadNum", rs2.getInt("AheadNum"));// 提前还款段数
			hInputParameter = SetInputPara(hInputParameter, "BillType",rs2.getString("BillType"));// 还款类型
			hInputParameter = SetInputPara(hInputParameter, "PayDate", rs2.getString("PayDate"));// 还款日期
			hInputParameter = SetInputPara(hInputParameter, "Currency", rs2.getString("Currency"));// 币种
			// 进行台账处理之前，获取当前对应的借据信息
			mLoanBalance.SetLoanBalance(
					getStringInputPara(hInputParameter, "PutOutNo"),
					conn);
			// 设置公共信息OrgID,LoanTerm,BusinessType以及 撤销 对应的具体 欠费科目
			hInputParameter = SetInputPara(hInputParameter, "OrgID", mLoanBalance.getOrgID());// 机构
			hInputParameter = SetInputPara(hInputParameter, "LoanTerm",mLoanBalance.getLoanTerm());// 贷款期限
			hInputParameter = SetInputPara(hInputParameter, "BusinessType",mLoanBalance.getBusinessType());// 业务品种
			hInputParameter = SetInputPara(hInputParameter, "DisDate",mLoanBalance.getDisDate());// 起息日期
			hInputParameter = SetInputPara(hInputParameter, "ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"));	// 实际归还本金
			hInputParameter = SetInputPara(hInputParameter, "ActualInte", rs2.getDouble("ActualInte"));	// 实际应收利息
			hInputParameter = SetInputPara(hInputParameter, "ActualDefaultCorp",rs2.getDouble("ActualDefaultCorp"));	// 已逾期本金
			hInputParameter = SetInputPara(hInputParameter, "ActualInnerInte", rs2.getDouble("ActualInnerInte"));	// 实收表内逾期利息
			hInputParameter = SetInputPara(hInputParameter, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));	// 实收表内逾期本金
			hInputParameter = SetInputPara(hInputParameter, "ActualOutInte", rs2.getDouble("ActualOutInte"));	// 实收表外应收利息
			hInputParameter = SetInputPara(hInputParameter, "ActualInnerInteFine", rs2.getDouble("ActualInnerInteFine"));	// 实收表内罚息
			hInputParameter = SetInputPara(hInputParameter, "ActualOutInteFine", rs2.getDouble("ActualOutInteFine"));	// 实收表外罚息
			// 业务子类型：SWPM取借据的业务子类型，其余默认100000
			if("SWPM".equals(mLoanBalance.getBusinessKind())){
				hInputParameter = SetInputPara(hInputParameter, "BusinessSubType", mLoanBalance.getBusinessSubType());
			} else {
				hInputParameter = SetInputPara(hInputParameter, "BusinessSubType", "100000");
			}
			// 银行标志：为空或PAB时记0，SDB时记1，其余不设置
			String sBankFlag = mLoanBalance.getBankFlag();
			if(!"".equals(sBankFlag) && sBankFlag != null && !"PAB".equals(sBankFlag)){
				if(sBankFlag.equals("SDB")){
					hInputParameter = SetInputPara(hInputParameter, "BankFlag", "1");
				}
			} else {
				hInputParameter = SetInputPara(hInputParameter, "BankFlag", "0");
			}
			hInputParameter = SetInputPara(hInputParameter, "CustomerType", mLoanBalance.getCustomerType());// 客户类型
			// BusinessKind is passed after conversion by StringTools, while the SWPM test above
			// uses the raw value.
			hInputParameter = SetInputPara(hInputParameter, "BusinessKind", StringTools.getBusinessKindChange(mLoanBalance.getBusinessKind()));// 业务种类
			double ActualAmt = 0.00;
			hInputParameter = SetInputPara(hInputParameter, "Poundage", rs2.getDouble("Poundage"));	// 手续费
			// 原还款单据
			BackBill relativeBackBill = BackBill.createBackBill(relativeRelativeBillNo, conn);
			// 若原单是累加单，则本单冲销掉实际利息，只欠本金
			if("30".equals(relativeBackBill.getReturnChannel())){
				hInputParameter = SetInputPara(hInputParameter, "ActualCurrentCorp", 0.00);//实还本金
				hInputParameter = SetInputPara(hInputParameter, "ActualInte", 0.00-rs2.getDouble("ActualOverdueCorp"));//实收利息
				hInputParameter = SetInputPara(hInputParameter, "ActualDefaultCorp", 0.00);//已逾期本金
				hInputParameter = SetInputPara(hInputParameter, "ActualInnerInte", 0.00);	// 实际应收表内逾期利息
				hInputParameter = SetInputPara(hInputParameter, "ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));	//实收表内逾期本金
				hInputParameter = SetInputPara(hInputParameter, "ActualOutInte", 0.00);	//实收表外应收利息
				hInputParameter = SetInputPara(hInputParameter, "ActualInnerInteFine", 0.00);	//实收表内罚息
				hInputParameter = SetInputPara(hInputParameter, "ActualOutInteFine", 0.00);	//实收表外罚息
				hInputParameter = SetInputPara(hInputParameter, "Poundage", 0.00);	//手续费
			} 
			// The original bill's accounting date is set directly on mnowBackBill rather than
			// passed through the map.
			mnowBackBill.setAccDate(relativeBackBill.getAccDate());	//设置原单交易日期
			hInputParameter = SetInputPara(hInputParameter, "PayBankInte",relativeBackBill.getPayBankInte());	//记录原单据主体所属还款银行实际还款利息
			hInputParameter = SetInputPara(hInputParameter, "RelativeActualBankInte",relativeBackBill.getActualBankInte());	//记录原单据主体所属还款实际实际利息
			// The original bill's ActualBankInte is kept as RelativeActualBankInte and passed
			// negated as ActualBankInte, e.g. 12.5 is kept and -12.5 is posted.
			hInputParameter = SetInputPara(hInputParameter, "ActualBankInte",0.00-relativeBackBill.getActualBankInte());	//冲销本次实际利息
			hInputParameter = SetInputPara(hInputParameter, "HasPay", "1");
			CalcLoanRush mCalcLoanRush = new CalcLoanRush();
			// All four calculations read the same finished map, so every map value must be set
			// before this point.
			mCalcLoanRush.CalcBackBill(hInputParameter,mrelativeBackBill);
			mCalcLoanRush.CalcRelativeBackBill(hInputParameter,mnowBackBill);
			mCalcLoanRush.CalcLoanBackStatus(hInputParameter,mLoanBackStatus);
			mCalcLoanRush.CalcLoanBalance(hInputParameter,mLoanBalance);

			// 账务重放：按原还款单据编号和借据的科目信息进行账务操作
			LedgerDeal(relativeRelativeBillNo, mLedgerDetail,mLedgerGeneral, hInputParameter,LoanBalance.getAccountSubjectHashMap(getStringInputPara(hInputParameter, "PutOutNo"),conn));
			
			
			// 进行批量操作
			mrelativeBackBill.UpdateBackBill();
			mnowBackBill.UpdateBackBill();
			mLoanBackStatus.UpdateSql();
			mLoanBalance.UpdateLoanBalanceTrans();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			mrelativeBackBill.executeBatch();
			mnowBackBill.executeBatch();
			mLoanBackStatus.executeBatch();
			mLoanBalance.executeBatchTrans();
			// Runs after the batches have executed on this connection, so it works on the ledger
			// rows just written for this loan.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hInputParameter, "PutOutNo"),conn);

		}
		// The writers are closed whether or not a status-'0' bill was found.
		mrelativeBackBill.close();
		mnowBackBill.close();
		mLoanBackStatus.close();
		mLoanBalance.closeTrans();
		// 关闭连接
		mLedgerDetail.close();
		mLedgerGeneral.close();

		// 关闭查询和查询结果集
		rs2.close();
		ps2.close();
	}
}
