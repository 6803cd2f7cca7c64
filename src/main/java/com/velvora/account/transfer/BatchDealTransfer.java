/*
 * Posts "DKZR" loan-transfer entries for tasks in contract_transfer and transfer_record, either
 * for a whole batch serial number or for one contract and loan pair. Each loan goes through
 * LoanBalance and the IWriteAccount found for the code. transfer_record, loan_balance and
 * back_bill are updated and committed per loan only when the ESB reply status is "S". The three
 * update statements are shared fields, so initUpdateTr must run before the private actionTransfer,
 * and closeUpdateTr after it.
 */
package com.velvora.account.transfer;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 自动转让任务批量处理
 * 
 * */
public class BatchDealTransfer {
	/**
	 * update_tr, update_bb and update_lb are prepared by initUpdateTr and reused for every loan in
	 * a run.
	 */
	Transaction Sqlca = null;
	String UserID = null;
	String sBusinessDate = null;
	PreparedStatement update_tr = null;
	PreparedStatement update_bb = null;
	PreparedStatement update_lb = null;

	public BatchDealTransfer(Transaction Sqlca, String UserID) throws Exception {
		this.Sqlca = Sqlca;
		this.UserID = UserID;
		// Read from the database once; this date stamps every record the instance writes.
		this.sBusinessDate = SystemConfig.getBusinessDate(this.Sqlca.conn);
	}
	
	/**
	 *	批量导入转让任务,批量先判断该批次所有任务信任卡中账号是否一致,如果不一致则不允许进行转让操作 
	 */
	public String actionBatchTransfer(String serialNo) throws Exception {
		// Grouping by the three account columns gives one row per distinct combination. For
		// example, three tasks with identical accounts give 1 row and pass, but one differing task
		// gives 2 rows and rejects the batch before anything is posted. An empty batch gives 0
		// rows and passes.
		String infoSql = "select count(1) as cnt from contract_transfer ct where ct.serialno=? group by ct.transferaccountno,ct.transferbankaccountin,ct.transferbankaccountout";
		PreparedStatement psInfo = this.Sqlca.conn.prepareStatement(infoSql);
		psInfo.setString(1, serialNo);
		ResultSet rsInfo = psInfo.executeQuery();
		double infoCnt = 0;
		while (rsInfo.next())
			infoCnt++;
		rsInfo.close();
		psInfo.close();
		if (infoCnt > 1)
			throw new Exception("同一批次不允许合同信息不一致，请检查！");
		// Picks only tasks whose contract flag and record status are not '1', with NULL counting
		// as not done, so already posted loans are left out.
		String sql = "select cr.transfercontract,tr.putoutno,cr.transferbankaccountin,cr.transferbankaccountout,cr.transferorgid from contract_transfer cr,transfer_record tr where cr.serialno=tr.serialno and (cr.transflag<>'1' or cr.transflag is null) and (tr.status<>'1' or tr.status is null) and cr.serialno=?";
		PreparedStatement ps = this.Sqlca.conn.prepareStatement(sql);
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		String message = "批量转让操作成功！";
		String failMessage = "";
		int successNum = 0;
		initUpdateTr();
		// Each loan is posted and committed on its own. A failure is added to failMessage with its
		// loan number and the loop goes on, so a batch can end with some loans posted and others
		// not.
		while (rs.next()) {
			try {
				String transferContractNo = rs.getString(1);
				String putOutNo = rs.getString(2);
				String transferBankAccountIn = rs.getString(3);
				String transferBankAccountOut = rs.getString(4);
				String transferOrgId = rs.getString(5);
				this.actionTransfer(transferContractNo,putOutNo,transferBankAccountIn,transferBankAccountOut,transferOrgId);
				successNum++;
			} catch (Exception e) {
				e.printStackTrace();
				failMessage +="<br>["+rs.getString(2)+" "+e.getMessage()+"]";
			}
		}
		closeUpdateTr();
		rs.close();
		ps.close();
		if(!"".equals(failMessage))
			message = "批量操作存在转让失败任务，请到执行单独转让操作！"+failMessage+"<br>";
		// One success is enough to set transflag '1' on every contract_transfer row of the serial.
		// After that, the selection query above returns nothing for this batch.
		if(successNum>0){//存在成功批量转让,修改整批次标志位
			PreparedStatement psFlag = this.Sqlca.conn.prepareStatement("update contract_transfer set transflag='1',updatedate=? where serialno=?");
			psFlag.setString(1, sBusinessDate);
			psFlag.setString(2, serialNo);
			psFlag.execute();
			psFlag.close();
			this.Sqlca.conn.commit();
		}else if(successNum==0 && "".equals(failMessage)){//不存在批量
			message = "不存在批量任务，请先进行excel导入！";
		}
		return message;
	}
	/**
	 * Finds the accounts and organisation for the given contract and loan. Only the first matching
	 * row is used, and a not-found message is returned when no row matches.
	 */
	public String actionTransfer(String transferContractNo,String putOutNo) throws Exception {
		PreparedStatement ps = this.Sqlca.conn.prepareStatement("select ct.transferbankaccountin,ct.transferbankaccountout,ct.transferorgid  from contract_transfer ct where exists(select 1 from transfer_record tr where ct.serialno=tr.serialno and putoutno=? and transfercontract=?)");
		ps.setString(1, putOutNo);
		ps.setString(2, transferContractNo);
		ResultSet rs = ps.executeQuery();
		String transferBankAccountIn = "";
		String transferBankAccountOut = null;
		String transferOrgId = null;
		if (rs.next()) {
			transferBankAccountIn = rs.getString(1);
			transferBankAccountOut = rs.getString(2);
			transferOrgId = rs.getString(3);
			rs.close();
			ps.close();
			String message = "转让操作成功！";
			initUpdateTr();
			try {		
				this.actionTransfer(transferContractNo,putOutNo,transferBankAccountIn,transferBankAccountOut,transferOrgId);
			} catch (Exception e) {
				message = e.getMessage()+",转让失败任务，请检查任务！";
				e.printStackTrace();
				throw e;
			}
			closeUpdateTr();
			return message;
		} else {
			rs.close();
			ps.close();
			return "转让任务账号不存在，请检查！";
		}
	}
	/**
	 * Loads the loan, gets a transaction serial number for the business date and user, then fills
	 * in the transfer fields. It then runs the writer's HandTransScheduler, ReadyEntryData and
	 * EntryImmediately steps in that order.
	 */
	private void actionTransfer(String transferContractNo,String putOutNo,String transferBankAccountIn,String transferBankAccountOut,String transferOrgId ) throws Exception {
		String invokeTranCode = "DKZR";
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(putOutNo, this.Sqlca.conn);
		lb.setTransSerialNo(DBTransSerialNo.getTransRelative(lb
				.getPutOutNo(), "LoanBalance", invokeTranCode, sBusinessDate, UserID,lb.getBankFlag()));
		lb.setTransferContractNo(transferContractNo);
		lb.setTransferBankAccountIn(transferBankAccountIn);
		lb.setTransferBankAccountOut(transferBankAccountOut);
		lb.setTransferOrgID(transferOrgId);
		// Auto-commit is switched off so the posting and the three updates are committed or rolled
		// back together.
		this.Sqlca.conn.setAutoCommit(false);
		try {
			IWriteAccount iwa = TransactionScheduale
					.getIWriteAccount(invokeTranCode);
			iwa.HandTransScheduler(lb, this.Sqlca.conn);
			iwa.ReadyEntryData(lb);
			CompositeData lCD = iwa.EntryImmediately(lb.getTransSerialNo(), lb
					.getOrgID(), lb.getUserID());
			String ret = (String) FCRESBInstance.getValue(lCD, "RET_STATUS");
			String retMessage = (String) FCRESBInstance.getValue(lCD, "RET_MSG");
			// Any status other than "S" rolls back and throws RET_MSG. The catch below rolls back
			// again and adds the transfer-failure prefix.
			if (!"S".equals(ret)) {
				this.Sqlca.conn.rollback();
				throw new Exception(retMessage);
			}
			// Actual amount is normal plus overdue balance, for example 8000 + 500 gives 8500.
			// Status '1' makes the batch query skip this record from now on.
			update_tr.setDouble(1, lb.getNormalBalance()+lb.getOverDueBalance());
			update_tr.setString(2, sBusinessDate);
			update_tr.setString(3, "1");
			update_tr.setString(4, transferContractNo);
			update_tr.setString(5, putOutNo);
			update_tr.execute();
			// The SQL also resets transferactualloaninte to 0 on the loan row.
			update_lb.setString(1, lb.getTransferContractNo());
			update_lb.setDouble(2, lb.getTransferPayLoanInte());
			update_lb.setInt(3, lb.getTransferSterm());
			update_lb.setString(4, lb.getTransferBankAccountIn());
			update_lb.setString(5, lb.getTransferBankAccountOut());
			update_lb.setString(6, lb.getTransferOrgID());
			update_lb.setString(7, lb.getPutOutNo());
			update_lb.execute();
			//修改转让状态
			update_bb.setString(1, putOutNo);
			// Sets transflag '0' on this loan's back_bill rows, except those of bill type '160'.
			update_bb.execute();
			this.Sqlca.conn.commit();
		} catch (Exception e) {
			this.Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("转让交易记账失败：" + e.getMessage());
		}
	}
	private void initUpdateTr() throws Exception{
	    update_tr = this.Sqlca.conn.prepareStatement("update transfer_record set actualamount=?, transdate=?, status=? where transfercontract=? and putoutno=?");
	    update_bb = this.Sqlca.conn.prepareStatement("update back_bill set transflag='0' where putoutno=? and billtype <> '160' ");
	    update_lb = this.Sqlca.conn.prepareStatement("update loan_balance lb set lb.transfercontractno=?,lb.transferpayloaninte=?,lb.transferactualloaninte=0,lb.transfersterm=?,lb.transferbankaccountin=?,lb.transferbankaccountout=?,lb.transferorgid=? where lb.putoutno=?");
	}
	/**
	 * The null checks let this run even if initUpdateTr never did.
	 */
	private void closeUpdateTr() throws Exception{
		if(update_tr!=null)
			update_tr.close();
		if(update_bb!=null)
			update_bb.close();
		if(update_lb!=null)
			update_lb.close();
	}
}
