/*
 * Applies an imported transfer batch. For each pending IMPORT_BACK_BILL row of the batch it marks
 * the loan balance as transferred, and then it marks the batch and its imported bills as done. All
 * updates share Sqlca's transaction and are committed once at the end, only when every row
 * succeeded. On any failure everything is rolled back, the error is printed, and "false" is
 * returned instead of an exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;

public class TransferTransaction extends Bizlet {
	@Override
	//转让交易初始化成功之后，自动交易
	public Object run(Transaction Sqlca) throws Exception {
		String sBatchNo = DataConvert.toString((String) this.getAttribute("SerialNo"));

		String sReturnValue = null;
		String sAccountInCode="";
		String sAccountOutCode="";
		//转出银行账户名和转入账户名
		String sAccountOutName="";
		String sAccountInName="";
		String sRetStatus="";//交易返回值
		String sRetMessage="";//交易返回值信息
		double sum = 0.0;
		String result="false";
		int tranStatus=0;//交易状态

		PreparedStatement psBatch = Sqlca.conn
			.prepareStatement("select  batchno,serialno,putoutno,accdate,billstatus,inputuserid,inputorgid,inputdate,"+
					"TransferID,TransferOrgName "+
					",payoverduecorp"+
					" from IMPORT_BACK_BILL where  BillStatus = '0' "+
					"and BatchNo = ? ");
		psBatch.setString(1, sBatchNo);
		ResultSet rs = psBatch.executeQuery();
		double dbSum = 0.0;
		try {
			while (rs.next()) {
				//借据编号
				String putoutno = rs.getString("putoutno");
				String AccDate = rs.getString("accdate");
				String TransferOrgName = rs.getString("TransferOrgName");
				String TransferID = rs.getString("TransferID");
				double payoverduecorp = rs.getDouble("payoverduecorp");
				//存在在途交易时，返回错误信息
				double bbflag = 0.12;
				// A put-out with any back bill in status '0' aborts the whole batch, including
				// rows already updated, because the rollback undoes them.
				String sql="select count(1)  from  back_bill  where billstatus='0' and putoutno=?";
					PreparedStatement psCount = Sqlca.conn.prepareStatement(sql);
					psCount.setString(1, putoutno);
					ResultSet rsCount = psCount.executeQuery();
					bbflag = rsCount.next() ? rsCount.getDouble(1) : 0;
					rsCount.close();
					psCount.close();
					if(bbflag>0){
						throw new Exception("存在在途的交易！出账流水号："+putoutno);
					}
				//更新贷款余额表的转让信息
				PreparedStatement psLoan = Sqlca.conn.prepareStatement(
						"update  loan_balance  set loanstatus='35',transferdate=?,transferorg=?,"
								+ "transferorgname=? ,"
								+ "transfersum=?"
								+" where  putoutno=?");
				// The loan gets status 35 together with the import row's accounting date,
				// transferee id and name, and its payoverduecorp as the transfer sum.
				psLoan.setString(1, AccDate);
				psLoan.setString(2, TransferID);
				psLoan.setString(3, TransferOrgName);
				psLoan.setDouble(4, payoverduecorp);
				psLoan.setString(5, putoutno);
				psLoan.executeUpdate();
				psLoan.close();
				}
			// Batch and bill statuses are set only after the loop has finished without an
			// exception.
			PreparedStatement psPlBatch = Sqlca.conn.prepareStatement("update  BUSINESS_PL_BATCH  set Status='1'   where  BatchNo=?");
			psPlBatch.setString(1, sBatchNo);
			psPlBatch.executeUpdate();
			psPlBatch.close();
			PreparedStatement psImport = Sqlca.conn.prepareStatement("update  IMPORT_BACK_BILL  set BillStatus='1'   where BillStatus = '0' and   BatchNo=?");
			psImport.setString(1, sBatchNo);
			psImport.executeUpdate();
			psImport.close();
			// tranStatus is the only success signal that the finally block reads to choose between
			// commit and rollback.
			tranStatus=1;
			
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			System.out.println("代偿出售失败："+e.getMessage());
		} finally {
			if (rs != null)
				rs.close();
			psBatch.close();
			
			if (0 != tranStatus){
				Sqlca.conn.commit();
				result="Success";
			}else{
				Sqlca.conn.rollback();
				result="false";
			}
		}
		return result;
	}

	/**
	 * @param sheet1 内容
	 * @param relStr 坐标的字母
	 * @param relNum 坐标的数字
	 * @return 单元格内容
	 */
	private String getRelativeString(Sheet  sheet1,String relStr,int relNum){
		// Builds an A1-style reference from the letter and the number, so "C" and 7 give "C7", and
		// returns the cell text trimmed.
		return sheet1.getCell(relStr+relNum).getContents().trim();
	}
	
}
