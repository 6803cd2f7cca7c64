/*
 * Posts an outgoing fee payment for one Acct_Fee_Info record, then pushes any pending transfer for
 * it. run first claims the fee record with a self-assigning update on Sqlca. It then stages copies
 * of the object's unfinished PUTOUT_ACCOUNT rows under a 'KH' prefix through a second connection,
 * fills an AcctFeeInfo and hands it to the IWriteAccount for code PFY. If the core returns 'S', it
 * calls ESBInstance for the first remaining transfer. After staging, the 'KH' rows are deleted on
 * each exit path: on Sqlca, and again in the finally block on the second connection, which is then
 * disconnected.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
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

public class WritePayFeeTrans extends Bizlet{

	/**
	 * 只支持手续费的支出处理
	 * 传入参数为ObjectType、SerialNo、UserID
	 * @param Sqlca
	 * @throws Exception
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
				
		// Separate transaction whose commits are independent of Sqlca; it writes the staged rows,
		// and in the finally block always deletes them again and disconnects.
		Transaction SqlcaRepository = StringTools.getSqlca();
		// 获取自变量
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sUserID = (String)this.getAttribute("UserID");
		
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		// Auto-commit is turned off so the claim below, the accounting work and the clean-up
		// deletes are committed or rolled back together on Sqlca.
		Sqlca.conn.setAutoCommit(false);
		// Setting Status to itself changes no data; it only counts fee records with this serial in
		// status '0', so a count of zero refuses the request. In common databases the matched row
		// also stays locked until the next commit or rollback on Sqlca.
		if(executeUpdate(Sqlca.conn, "update Acct_Fee_Info set Status = Status where status ='0' and serialno = ?", sSerialNo)>0){
			try{
				//1.拼装转账记录
				String sPutOutSQL=" insert into PUTOUT_ACCOUNT " +
						" (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo," +
						"AccountOutName,AccountOutBank,ApproveOutStatus,ApproveOutOpinion,AccountInNo," +
						"AccountInName,AccountInBank,ApproveInStatus,ApproveInOpinion,Modified," +
						"Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate," +
						"ObjectNo,ObjectType,BankFlagIn) " +
						" (select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName," +
						"AccountOutBank,ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户',"+
						"'示例机构',ApproveInStatus,ApproveInOpinion,Modified,Currency, Sum,AccountType," +
						"InputOrgID,InputUserID,UpdateDate,InputDate,ObjectNo,ObjectType,BankFlagIn  " +
						"from PUTOUT_ACCOUNT " +
						"where ObjectNo = ? and ObjectType=? " +
						" and (AccountInFlag <> '1' or AccountOutFlag <> '1'))"	;	
				// Copies each PUTOUT_ACCOUNT row of the object whose in or out flag is not '1'
				// under SerialNo 'KH'+SerialNo, with both flags '1' and FromAccountNo as the
				// in-account; the commit on the second connection is what makes these rows visible
				// to reads on Sqlca.
				executeUpdate(SqlcaRepository.conn, sPutOutSQL, sSerialNo, sObjectType);
				SqlcaRepository.conn.commit();
				
				//2.获取手续费支出信息
				AcctFeeInfo sAcctFeeInfo=AcctFeeInfo.createAcctFeeInfo(sSerialNo,Sqlca.conn);
				//获取手续费支出截止日期
				String sCodeSql="select RelativeCode from code_library where CodeNo='FeeConfig' and IsInUse='1' and ItemNo=?";
				// End date is the business date moved by the number of months in RelativeCode of
				// the FeeConfig item for this fee type; for example, a RelativeCode of 3 gives the
				// date three months on.
				String sEndDate = DateTools.getRelativeDate(sBusinessDate, "M",DataConvert.toInt(queryString(Sqlca.conn, sCodeSql, sAcctFeeInfo.getFeeType())));
				sAcctFeeInfo.setSegBeginDate(sBusinessDate);
				sAcctFeeInfo.setFeeEndDate(sEndDate);
				// The fee account is AccountInNo of whichever row the query returns first, since
				// queryString reads only one row.
				sAcctFeeInfo.setFeeAccountNo(DataConvert.toString(queryString(Sqlca.conn, "select AccountInNo from PUTOUT_ACCOUNT where ObjectNo = ? and ObjectType=?", sSerialNo, sObjectType)));	
				
				// Only pay method 'FCR' maps to bank flag 'PAB'; any other value, null included,
				// maps to 'SDB'.
				if("FCR".equals(sAcctFeeInfo.getPayMethod())){
					sAcctFeeInfo.setBankFlag("PAB");
				}else{
					sAcctFeeInfo.setBankFlag("SDB");
				}
				
				//3.执行记账操作	
				String sObjectNo = sAcctFeeInfo.getObjectNo() ;
				String sTransCode = "PFY";
				// The transaction serial is requested with the fee serial, object type, PFY code,
				// business date, user and bank flag, and is stored on the fee info before the
				// writer reads it.
				String sTranSerialNo = DBTransSerialNo.getTransRelative(sSerialNo, sObjectType, sTransCode,sBusinessDate,sUserID,sAcctFeeInfo.getBankFlag());
				sAcctFeeInfo.setTransSerialNo(sTranSerialNo);
				IWriteAccount oIWriteAccount = TransactionScheduale.getIWriteAccount(sTransCode);
				// The writer is driven in a fixed order: HandTransScheduler on the Sqlca
				// connection, then ReadyEntryData, then EntryImmediately, whose CompositeData
				// reply carries RET_STATUS and RET_MSG.
				oIWriteAccount.HandTransScheduler(sAcctFeeInfo, Sqlca.conn);
				oIWriteAccount.ReadyEntryData(sAcctFeeInfo);//读取记账需要的数据
				CompositeData oReturnData = oIWriteAccount.EntryImmediately(sTranSerialNo, sObjectNo, sAcctFeeInfo.getInputUserID());

				String sRetStatus = (String)FCRESBInstance.getValue(oReturnData, "RET_STATUS");
				String sRetMsg =(String)FCRESBInstance.getValue(oReturnData, "RET_MSG");
				
				// Any status other than 'S', null included, is a failure: uncommitted Sqlca work
				// is rolled back, staged rows are deleted and committed, and the exception thrown
				// here is caught below, which rolls back, deletes and wraps the message once more.
				if(!"S".equals(sRetStatus)){
					Sqlca.conn.rollback();
					//清除支付失败数据
					executeUpdate(Sqlca.conn, "delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and ObjectNo = ? and ObjectType=?", sSerialNo, sObjectType);
					Sqlca.conn.commit();
					throw new Exception("手续费支出失败，核心提示【" + sRetMsg+ "】");
				}
				
				//清除临时转账数据
				executeUpdate(Sqlca.conn, "delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and ObjectNo = ? and ObjectType=?", sSerialNo, sObjectType);
				Sqlca.conn.commit();
				
				//获取未完成转账的流水号
				PreparedStatement ps=Sqlca.conn.prepareStatement(" select SerialNo from PUTOUT_ACCOUNT where ObjectNo = ? and ObjectType=?" +
						" and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
				ps.setString(1, sSerialNo);
				ps.setString(2, sObjectType);
				ResultSet rs=ps.executeQuery();
				
				String sFRetStatus="";
				String sFRetMsg="";
				
				//支付转账数据
				if(rs.next()){
					String sPutOutSerialNo=DataConvert.toString(rs.getString(1));
					//增加跨行转账功能
					CompositeData oCompositeData = new ESBInstance().strideBankTransfer(sAcctFeeInfo.getObjectNo(),sAcctFeeInfo.getInputUserID(),sPutOutSerialNo);
					sFRetStatus = (String)ESBInstance.getValue(oCompositeData, "RET_STATUS");
					sFRetMsg = (String)ESBInstance.getValue(oCompositeData, "RET_MSG");
				}
				rs.close();
				ps.close();
				
				// Only 'F' counts as a transfer failure; an empty or any other status passes.
				if("F".equals(sFRetStatus)){	
					throw new Exception("转账交易失败，支付系统提示【" + sFRetMsg+ "】,请到出帐完成重新处理跨行转帐！");
				}
				
			}catch (Exception e) {
				Sqlca.conn.rollback();
				//清除支付失败数据
				executeUpdate(Sqlca.conn, "delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and ObjectNo = ? and ObjectType=?", sSerialNo, sObjectType);
				Sqlca.conn.commit();
				throw new Exception("交易出现异常，请联系管理员！"+e.getMessage());
			}finally{
				// Runs on success and on failure, removing the staged rows through the connection
				// that created them before that connection is released.
				executeUpdate(SqlcaRepository.conn, " delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and ObjectNo = ? and ObjectType=?", sSerialNo, sObjectType);
				SqlcaRepository.conn.commit();
				SqlcaRepository.disConnect();
			}
		}else{
			// Reached when no fee record with this serial is in status '0'.
			throw new Exception("该费用正在处理，请耐心等待，勿重复提交！");
		}
		return "";
	}

	// 以绑定参数执行更新语句，返回影响的行数
	private static int executeUpdate(Connection conn, String sql, String... params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// 以绑定参数查询，返回首行首列的值，无记录时返回null
	private static String queryString(Connection conn, String sql, String... params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}
