/*
 * Reverses fee entries in Acct_Fee_Detail and posts the matching ledger entries. transFeeRush
 * reverses one entry that the caller supplies, and transFeeRushSW loads every entry hung under an
 * SWPutOutApply number and reverses each one. Both choose transaction code 8015 when the flag is
 * "P" and 8014 otherwise, then call the private LedgerDeal. LedgerDeal builds the parameter map,
 * marks statuses, zeroes deferred finish amounts and flushes the ledger batches. All statements
 * run on the caller's connection, and nothing here commits.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Relies on SetInputPara, register and the four-argument LedgerDeal inherited from TransProvider,
 * none of which is defined in this class.
 */
public class TransFareSWRush extends TransProvider {
	
	/**
	 * 费用红冲
	 * @param feeDetail
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void transFeeRush(AcctFeeDetail feeDetail , String accDate , Connection conn) throws Exception{
		//修改条目对应的状态为红冲状态
		UpdateStatus(feeDetail.getSerialNo() , conn);
		// A flag of "P" posts code 8015; any other value, including null, posts 8014. LedgerDeal
		// builds its serial number and status updates from the relative serial number, so the
		// caller must already have set that field on feeDetail.
		if("P".equals(feeDetail.getFlag()))
			LedgerDeal("8015", feeDetail, accDate , conn);
		else
			LedgerDeal("8014", feeDetail, accDate , conn);
	}
	
	/**
	 * SW费用红冲(申请)
	 * @param swNo
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void transFeeRushSW(String swNo , String accDate , Connection conn) throws Exception{
		//获取所有该SW下挂的费用条目
		String sql = "select SerialNo from  Acct_Fee_Detail where objectNo = ? and objectType = 'SWPutOutApply'";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, swNo);
		ResultSet rs = ps.executeQuery();
		// This first instance is replaced on every row, so after the loop it holds only the last
		// entry read.
		AcctFeeDetail feeDetail = new AcctFeeDetail();
		while(rs.next()){
			// Reloads the full entry by its serial number; the same value then becomes the
			// relative serial number, so the entry's own serial and its relative serial point to
			// the same row.
			feeDetail = AcctFeeDetail.createAcctFeeDetail(rs.getString("SerialNo"), conn);
			//增加关联流水号信息
			feeDetail.setRelativeSerialNo(rs.getString("SerialNo"));
			//缴费红冲，直接调用分录方法即可
			if("P".equals(feeDetail.getFlag()))
				LedgerDeal("8015", feeDetail, accDate , conn);
			else
				LedgerDeal("8014", feeDetail, accDate , conn);
		}
	}
	
	/**
	 * 通用的分录方法
	 * @param transNo 交易代码
	 * @param feeDetail 本条缴费对象
	 * @param accDate 业务日期
	 * @param conn 数据库联接
	 * @throws Exception
	 */
	private void LedgerDeal(String transNo ,AcctFeeDetail feeDetail , String accDate , Connection conn) throws Exception{
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		HashMap<String , AttributeField> input = new HashMap<String , AttributeField>();//传入参数串
		// For example, code "8014" with relative serial "F001" gives serial number "8014F001". The
		// serial is therefore unique per entry and per code.
		String serialNo = transNo + feeDetail.getRelativeSerialNo();//流水号由交易代码+关联流水号构成
		input = SetInputPara(input, "TransNo", transNo);
		input = SetInputPara(input, "Currency", feeDetail.getCurrency());
		input = SetInputPara(input, "OrgID", feeDetail.getOrgid());
		input = SetInputPara(input, "PutOutNo", feeDetail.getRelativeSerialNo());
		input = SetInputPara(input, "AccDate", accDate);
		input = SetInputPara(input, "LoanFeeType", feeDetail.getFeeType());
		input = SetInputPara(input, "SerialNo", serialNo);
		//缴费标志转换
		if("P".equals(feeDetail.getFlag())){
			//缴费红冲时需要传入费用收to付或者费用付to收参数
			if("FCR".equals(feeDetail.getPayMethod()))
				input = SetInputPara(input, "PayMethod", "0");
			else
				input = SetInputPara(input, "PayMethod", "1");
		}
		//状态转换，缴款来源转换，将字符转变为数字
		String bankFlag = feeDetail.getBankFlag();
		// Empty, null and "PAB" map to "0", and "SDB" maps to "1". Any other value sets no
		// BankFlag at all. The null test comes before bankFlag.equals, so a null flag never
		// reaches that call.
		if("".equals(bankFlag) || bankFlag == null || "PAB".equals(bankFlag))
			input = SetInputPara(input, "BankFlag", "0");
		else if(bankFlag.equals("SDB"))
			input = SetInputPara(input, "BankFlag", "1");
		
		//递延费用：缴费流水金额冲销费用金额与完成金额的差值，余额内实际到账金额冲销完成金额
		if("1".equals(feeDetail.getIfDeferred())){
			// Deferred fee example: amount 100 with finish amount 30 gives FeeActualMoney -70 and
			// ActualMoney -30. Both values are negated because this is a reversal.
			input = SetInputPara(input, "FeeActualMoney", -(feeDetail.getAmount()-feeDetail.getFinishAmt()));
			input = SetInputPara(input, "ActualMoney", -feeDetail.getFinishAmt());
		}
		else{
			//非递延费用，则余额内的实际到账金额全额红冲即可
			input = SetInputPara(input, "ActualMoney", -feeDetail.getAmount());
			// A non-deferred fee reverses its whole amount through ActualMoney; for amount 100
			// that is -100, with FeeActualMoney 0.
			input = SetInputPara(input, "FeeActualMoney", 0);
		}
		
		//1、缴费记录更新状态为红冲
		UpdateStatus(feeDetail.getRelativeSerialNo(),conn);
		//2、本条缴费对象完成费用归零
		UpdateStatus(accDate , feeDetail,conn);

		// The two status updates above are executed immediately, whereas the ledger rows produced
		// here stay batched until the executeBatch calls below.
		LedgerDeal(LD, LG, input, register("FeeDetail", feeDetail));
		
		//批刷入数据库
		feeInfo.executeBatch();
		LD.executeBatch();
		LG.executeBatch();
		
		// All three batch holders are opened for each reversed entry and closed here, so every
		// call of this method stands alone.
		feeInfo.close();
		LD.close();
		LG.close();
	}
	
	/**
	 * 更新缴费状态为已红冲
	 * @param serialNo
	 * @param conn
	 */
	public void UpdateStatus(String serialNo , Connection conn) throws Exception{
		//更新费用变化表数据
		String sqlString = "update Acct_Fee_Detail set Status = '1' where SerialNo = ? ";
		// Marks the row as reversed (Status '1') with a one-item batch that is executed at once.
		PreparedStatement ps = conn.prepareStatement(sqlString);
		ps.setString(1, serialNo);
		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 更新递延费用的结束日期并将完成金额清零
	 * @param accDate
	 * @param feeDetail
	 * @param conn
	 * @throws Exception
	 */
	private void UpdateStatus(String accDate , AcctFeeDetail feeDetail , Connection conn) throws Exception{
		//更新费用变化表数据
		String sqlString = "update Acct_Fee_Detail set enddate = ? , finishamt = ? where SerialNo = ?  and ifdeferred = '1' ";
		// Only rows with ifdeferred = '1' are affected. The end date becomes accDate and the
		// finish amount becomes zero, first for the relative serial and then for the entry's own
		// serial. When the two serials are equal, the second update writes the same values again.
		PreparedStatement ps = conn.prepareStatement(sqlString);
		ps.setString(1, accDate);
		//完成余额清零
		ps.setDouble(2, 0);
		ps.setString(3, feeDetail.getRelativeSerialNo());
		ps.addBatch();
		ps.executeBatch();
		
		PreparedStatement ps1 = conn.prepareStatement(sqlString);
		ps1.setString(1, accDate);
		//完成余额清零
		ps1.setDouble(2, 0);
		ps1.setString(3, feeDetail.getSerialNo());
		ps1.addBatch();
		ps1.executeBatch();
		
		ps.close();
		ps1.close();
	}
	
}
