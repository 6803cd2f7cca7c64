/*
 * Posts the accounting for either a loan write-off settlement bill or a loan disbursement, chosen
 * by the ObjectType attribute, inside one manual transaction. Both branches refuse records whose
 * status is already 1, which their messages treat as already posted. Any exception is rolled back
 * and rethrown with a failure prefix added to its message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.Deal.TransPayOff;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalanceOff;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.SWLoanAccountWrite;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class TransLoanOffWrite extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserID = (String) this.getAttribute("UserID");
		String sReturn = "记账失败";
		//系统业务日期
		String systemBus_new=SystemConfig.getBusinessDate(Sqlca.conn);
		Sqlca.conn.setAutoCommit(false);	

		try{
			// For LoanOffFinishApply the object number names a back bill. The write-off balance is
			// set up from the bill's put-out number before the payment is posted under loan type
			// 2011, and the operating user is stamped on the bill in the same transaction.
			if(sObjectType.equals("LoanOffFinishApply")){
				BackBill bb =BackBill.createBackBill(sObjectNo, Sqlca.conn);
				if(bb.getBillStatus().equals("1"))throw new Exception("此交易已记账，不允许重复记账！");
				String loanType = "2011";
				LoanBalanceOff lbf =new LoanBalanceOff();
				lbf.setLoanBalanceOff(bb.getPutOutNo(), Sqlca.conn);
				TransPayOff tpf = new TransPayOff();
				tpf.HandPayAcc(loanType, bb.getBillNo(), systemBus_new, Sqlca.conn);
				
				sReturn="记账成功!";
				String upb="update back_bill bb set bb.operateuserid=? where bb.billno=?";
				PreparedStatement ps = Sqlca.conn.prepareStatement(upb);
				ps.setString(1, sUserID);
				ps.setString(2, bb.getBillNo());
				ps.executeUpdate();
				ps.close();
				Sqlca.conn.commit();
			}else{
				BusinessPutOut bpo=BusinessPutOut.createBusinessPutOut(sObjectNo, Sqlca.conn);
				if(bpo.getPutOutStatus().equals("1"))throw new Exception("此交易已记账，不允许重复记账！");
				// Any other object type is handled as a disbursement; the accounting writer
				// returns a message that must start with S for the work to commit.
				sReturn = new SWLoanAccountWrite().SWloanAccountWrite(sObjectNo, Sqlca);
				if(!sReturn.startsWith("S")){
					Sqlca.conn.rollback();
					throw new Exception(sReturn);
				}
				Sqlca.conn.commit();
			}
			return sReturn;
		}catch(Exception e){
			String sInfor = "记账失败："+e.getMessage();
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception(sInfor);
		}
	}

}
