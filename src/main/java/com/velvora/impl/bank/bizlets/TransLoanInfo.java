/*
 * Posts an early-repayment bill loaded from back_bill. When the bill type is "21", it runs the
 * prepayment transaction through TransScheduler. If any waived amount is positive, it also runs
 * the reduction transaction, then marks the related business_apply row settled via flag4. The
 * inner finally closes the result set and commits or rolls back. The outer catch rolls back again
 * and logs, so a failure returns "F" (or "" if the commit itself failed) instead of throwing.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 执行提前还款交易
 */
public class TransLoanInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sBillNo = DataConvert.toString((String) this.getAttribute("BillNo"));
		String sAccDate = DataConvert.toString((String) this.getAttribute("AccDate"));
		String sPutOutNo = DataConvert.toString((String) this.getAttribute("PutOutNo"));
		
		//将空值转化为空字符串
		if(sBillNo == null) sBillNo = "";
		if(sPutOutNo == null) sPutOutNo = "";
		if(sAccDate == null) sAccDate = "";
		
		//定义变量：SQL语句、返回结果集、返回值、记账时间
		ASResultSet rs = null,rs2 = null;
		boolean isSuccessful = false;
		String sReturnValue = "",sSql = "";
		String sBillType = "";
		double FreePayAmount = 0.0;//账单赠送提前还款债务金额
		double FreeConsultAmount = 0.0;//账单赠送咨询管理方面的费用
		double FreePayCorp = 0.0;//账单赠送正常本金
		double FreePayInte = 0.0;//账单赠送正常利息
		double FreeBankPayCorp = 0.0;//账单赠送垫付本金
		double FreeBankPayInte = 0.0;//账单赠送垫付利息
		
		try {
			try {
				//查询账单信息
				sSql = "select bb.billtype as BillType,bb.FreePayAmount as FreePayAmount,bb.FreeConsultAmount as FreeConsultAmount,bb.FreePayCorp as FreePayCorp,bb.FreePayInte as FreePayInte,bb.FreeBankPayCorp as FreeBankPayCorp,bb.FreeBankPayInte as FreeBankPayInte "+
						" from back_bill bb where " +
						" bb.billno='"+sBillNo.replace("'", "''")+"' and bb.putoutno='"+sPutOutNo.replace("'", "''")+"' ";
				rs = Sqlca.getASResultSet(sSql);
				//判断交易类型可以进行提前还款入账
				if(rs.next()){
					sBillType = DataConvert.toString(rs.getString("BillType"));
					FreePayAmount = DataConvert.toDouble(rs.getString("FreePayAmount"));
					FreeConsultAmount = DataConvert.toDouble(rs.getString("FreeConsultAmount"));
					FreePayCorp = DataConvert.toDouble(rs.getString("FreePayCorp"));
					FreePayInte = DataConvert.toDouble(rs.getString("FreePayInte"));
					FreeBankPayCorp = DataConvert.toDouble(rs.getString("FreeBankPayCorp"));
					FreeBankPayInte = DataConvert.toDouble(rs.getString("FreeBankPayInte"));
					//交易类型为：21、执行提前还款入账
					if(sBillType.equals("21")){
						System.out.println("借据:"+sPutOutNo+"【开始提前还款记账...】");
						//执行提前还款记账交易
						TransScheduler ts = new TransScheduler(Sqlca.conn);
						String sTransId = "2002";//提前还款交易类型
						ts.HandTransScheduler(sTransId, sBillNo, sAccDate);
						System.out.println("借据:"+sPutOutNo+"【提前还款记账完成...】");
						//判断是否发生赠送项，发生赠送后补差金额交易
						if(FreePayAmount > 0 || FreeConsultAmount > 0 || FreePayCorp > 0 || FreePayInte > 0 || FreeBankPayCorp > 0 || FreeBankPayInte > 0){
							System.out.println("借据:"+sPutOutNo+"【开始提前还款减免交易...】");
							sTransId = "2005";//贷款减免交易
							new TransScheduler(Sqlca.conn).HandTransScheduler(sTransId, sBillNo, sAccDate);
							System.out.println("借据:"+sPutOutNo+"【提前还款减免交易完成...】");
						}
						
						//提前还款记账完成后更改担保公司借据状态为结清
						sSql = "update business_apply tt set tt.flag4='01' where  serialno=(select bp.applyserialno from business_putout bp where bp.serialno='"+sPutOutNo.replace("'", "''")+"')";
						Sqlca.executeSQL(sSql);
					}
				}
				// This line is reached only if every step above returned normally; an exception
				// skips it, so the finally block rolls back.
				isSuccessful = true;
				
			}finally{
				if(rs != null) rs.close();
				if(rs2 != null) rs2.close();
				//提交之前所有的操作
	            if(isSuccessful){                
	                Sqlca.conn.commit();
	                sReturnValue = "S";
	            }
	            else{
	            	Sqlca.conn.rollback();
	                sReturnValue = "F";
	            }   
			}
		}catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			System.out.println("提前还款失败："+e.getMessage());
		}
		
		return sReturnValue;
	}

}
