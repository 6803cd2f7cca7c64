/*
 * Runs one collection for a transferred-loan contract. It posts the repayment through core
 * accounting, may then request a cross-bank transfer, and finally stamps the transfer date on the
 * account, the contract and the contract's eligible repayment bills. A separate connection from
 * StringTools.getSqlca() writes a temporary KH-prefixed copy of the PUTOUT_ACCOUNT row and commits
 * it on its own, while Sqlca carries the later updates. The method returns "true" on success and
 * the exception message on failure, and its finally block removes the contract's KH rows and
 * releases the separate connection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransferMToTrade extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Transaction tp = StringTools.getSqlca();
		//将传入参数值赋给相应的变量,作为转让编号（从交易表）	
		String sTransferContract = (String) this.getAttribute("TransferContract");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID = (String) this.getAttribute("UserID");
		String sOrgid=(String)this.getAttribute("OrgID");
		String sHourTime=(String)this.getAttribute("TransDate");
		String transferorgid=(String) this.getAttribute("TransferOrgID");
		String sFlagreturn="true";
		// Only the first matching contract row supplies the account name and input user; when no
		// row matches, both stay empty.
		PreparedStatement s = tp.conn.prepareStatement("select * from contract_transfer where transfercontract = ?");
		s.setString(1, sTransferContract);
		ResultSet rs = s.executeQuery();
		String tranfer_name="";
		String sInputUserID="";
		if(rs.next()){
			tranfer_name=rs.getString("TransferAccountName");
			sInputUserID=rs.getString("InputUserID");
		}
		// Closing the statement also closes its result set.
		rs.getStatement().close();
		//系统业务日期
		String curDeductDate=SystemConfig.getBusinessDate(tp.conn);
		String sRetStatus ="";//记录是否扣款成功，若不成功，就在catch中删除数据
		String sRetMessage="";
		int a=0;
			
		try{
			//当账户信息不存在需要 插入刚放款时贷款信息
			a = executeUpdate(tp.conn, "insert into PUTOUT_ACCOUNT (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName," +
					" AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,ApproveInStatus, ApproveInOpinion," +
					"Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate,ObjectNo,ObjectType,BankFlagIn) " +
					"(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,ApproveOutStatus, ApproveOutOpinion," +
					"FromAccountNo,'个贷转账账户','样例银行',ApproveInStatus,ApproveInOpinion,Modified,Currency, Sum,AccountType," +
					"InputOrgID,InputUserID,UpdateDate,InputDate,ObjectNo,ObjectType,BankFlagIn  from PUTOUT_ACCOUNT where SerialNo = ? and (AccountInFlag <> '1' or AccountOutFlag <> '1'))", sSerialNo);
			// The copy is inserted only when the source row has AccountInFlag or AccountOutFlag
			// other than '1'; the copy has both flags set to '1' and takes the source
			// FromAccountNo as its inbound account. It is committed at once on the separate
			// connection, so rollbacks on Sqlca never undo it.
			tp.conn.commit();
			LoanBalance aF = new LoanBalance();
			aF.setTransferContractNo(sTransferContract);
			aF.setCustomerName(tranfer_name);
			aF.setUserID(sInputUserID);
			aF.setOrgID(transferorgid);
			// The variable a holds the number of inserted rows. When a copy exists, the posting
			// uses the KH serial; otherwise it uses the original serial.
			if(a!=0)
				aF.setContractSerialNo("KH"+sSerialNo);
			else
				aF.setContractSerialNo(sSerialNo);
			String transCode="DKZRHK";
			// The transaction serial is registered under object type DKZRTransfer with bank flag
			// SDB and the contract's input user.
			String transSerialNo=DBTransSerialNo.getTransRelative(sSerialNo, "DKZRTransfer", transCode,curDeductDate,sInputUserID,"SDB");
			aF.setTransSerialNo(transSerialNo);
			IWriteAccount wAccount = TransactionScheduale.getIWriteAccount(transCode);
			wAccount.ReadyEntryData(aF);
			CompositeData cData = wAccount.EntryImmediately(transSerialNo, transferorgid, sInputUserID);
			sRetStatus = (String) FCRESBInstance.getValue(cData,"RET_STATUS");
			sRetMessage = (String) FCRESBInstance.getValue(cData,"RET_MSG");
			
			
			String accountInCode_kh = "KH"+sSerialNo;
			
			
			// Any status other than S, including null, fails here. The throw lands in the catch,
			// which also deletes the rows for the original serial because the status is not S.
			if(!"S".equals(sRetStatus)){
				Sqlca.conn.rollback();
				sFlagreturn="false";
				throw new Exception("贷款划款出现异常，核心提示【"+sRetMessage+"】");
			}else{
				// After a successful posting, the KH copy is deleted through Sqlca and committed
				// before the cross-bank step.
				executeUpdate(Sqlca.conn, "delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and SerialNo = ?", accountInCode_kh);
				Sqlca.conn.commit();
				
				
				// A cross-bank transfer is requested only when the original row still has an
				// inbound flag other than '1'; when there is no such row, both reply fields stay
				// empty.
				PreparedStatement pse = Sqlca.conn.prepareStatement(" select SerialNo from PUTOUT_ACCOUNT where SerialNo = ?"+
						" and ObjectType='DKZRTransfer'"+
						" and (AccountInFlag <> '1') ");
				pse.setString(1, sSerialNo);
				ResultSet rse =	pse.executeQuery();
				String stRetStatus = "";
				String stRetMessage = "";
				if(rse.next()){
					String accountInCode = DataConvert.toString(rse.getString(1));
					ESBInstance esb = new ESBInstance();
					CompositeData stCpInfo = esb.strideBankTransfer(transferorgid,sUserID, accountInCode);
					stRetStatus = (String) ESBInstance.getValue(stCpInfo, "RET_STATUS");
					stRetMessage = (String) ESBInstance.getValue(stCpInfo, "RET_MSG");					
				}
				rse.close();
				pse.close();
				
					//如果交易失败，则不更新信贷系统最后更新日期
				if("F".equals(stRetStatus)){
					// Only an explicit F status reaches this throw. An empty status from a skipped
					// transfer, or any other value, goes on to the date updates, and because the
					// posting already returned S, the catch deletes nothing.
					throw new Exception("转账交易失败，支付系统提示【"+stRetMessage+"】,请重新处理跨行转帐！");
				}
				
				executeUpdate(Sqlca.conn, "update Putout_Account PA set PA.UpdateDate=? where SerialNo = ? and ObjectType='DKZRTransfer'", sHourTime, sSerialNo);
				executeUpdate(Sqlca.conn, "update contract_transfer ct set ct.lasttransdate=? where ct.transfercontract=?", sHourTime, sTransferContract);
				// This bill filter is the same one TransferSum uses to total the amount due.
				// Setting lasttransdate takes these bills out of later runs of both queries.
				String sSql = "select BB.billno as BillNo"
						+ " from BACK_BILL BB, LOAN_BALANCE LB"
						+ " where LB.putoutno = BB.putoutno"
						+ " and BB.billtype in ('20', '21', '22', '23', '24','51')"
						+ " and BB.billstatus in ('1','2')"
						+ " and BB.transflag is null"
						+ " and BB.lasttransdate is null"
						+ " and LB.Transfercontractno = ?"
						+ " and BB.Accdate <= ?";
				PreparedStatement psAssets=Sqlca.conn.prepareStatement(sSql);
				psAssets.setString(1, sTransferContract);
				psAssets.setString(2, sHourTime);
				ResultSet rsassets=psAssets.executeQuery();
				PreparedStatement ps=Sqlca.conn
						.prepareStatement("update back_bill bb set bb.lasttransdate = ? where bb.billno = ?");
				int count = 0;
				while(rsassets.next()){
					String billNo= rsassets.getString("BillNo");
					ps.setString(1, sHourTime);
					ps.setString(2, billNo);
					ps.addBatch();
					// Updates are sent in batches of 500, and the executeBatch after the loop
					// sends the rest; for example, 1203 bills go out as 500, 500 and 203.
					if(++count==500){
						ps.executeBatch();
						count = 0;
					}
				}
				ps.executeBatch();
				ps.close();
				Sqlca.conn.commit();
				rsassets.getStatement().close();
			}
		}catch(Exception e){
			Sqlca.conn.rollback();
			sFlagreturn="false";
			// sRetStatus is still empty when the failure came before the posting reply, so those
			// failures also take this delete.
			if(!"S".equals(sRetStatus)){//表示交易失败了，则删除插入的临时记录
				executeUpdate(Sqlca.conn, "delete from PUTOUT_ACCOUNT where SerialNo =?", sSerialNo);
				Sqlca.conn.commit();
			}
			e.printStackTrace();
			return e.getMessage();
		}finally{
			//删除对账户的操作（在执行交易之前在是写入的对账户的数据）
			executeUpdate(tp.conn, " delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and ObjectNo = ? and ObjectType='DKZRTransfer'", sTransferContract);
			// This cleanup on the separate connection runs and is committed whether the collection
			// succeeded or failed.
			tp.conn.commit();
			tp.disConnect();//记得执行disConnect()方法，释放通过StringTools.getSqlca()获得的连接，否则连接池中的连接数会增多。
		}
		// Reached only on success, because the catch returns the exception message.
		return sFlagreturn;
	}

	/**
	 * Binds each parameter as a string in order, returns the count of affected rows, and closes
	 * the statement in every case.
	 */
	private static int executeUpdate(Connection conn, String sSql, String... params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sSql);
		try {
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
