/*
 * Disburses the pending putouts of one contract and reports the outcome as a code, an @ and a
 * message. run selects putouts with ErrorReason 1 and an empty or 0 PutOutStatus, passes each to
 * putoutAccount, and stops at the first reply not starting with S, returning F@ plus that reply's
 * text after its first @. No matching rows give N@, all successes give S@, and any exception gives
 * F@ plus its message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 深圳公积金，贷款关联商贷放款;
 */
public class PutOutSZGJJRelativeLoan extends Bizlet {
	
	private String BIZ_SEQ_NO = "";

	public Object run(Transaction Sqlca) throws Exception {
		//获取传入参数
		String sContractSerialNo = DataConvert.toString((String) this.getAttribute("ContractSerialNo"));
		String sRtnMessage ="N@无挂起任务";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sSql = "select SerialNo "
						+ "from business_putout "
						+ "where ContractSerialNo=? "
						+ "and ErrorReason = '1' "
						+ "and (PutOutStatus is null or PutOutStatus = '0')";
			ps = Sqlca.conn.prepareStatement(sSql);
			ps.setString(1, sContractSerialNo);
			rs = ps.executeQuery();
			while(rs.next()){
				String sPutoutSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				//关闭自动提交
				Sqlca.conn.setAutoCommit(false);
				//商业贷款放款
				String sPutoutMessage = putoutAccount(sPutoutSerialNo, Sqlca);
					
				//打印返回状态信息
				if(!sPutoutMessage.startsWith("S")){
					System.out.println("------深圳公积金贷款关联商贷放款失败------"+"合同号【"+sContractSerialNo+"】借据号【"+sPutoutSerialNo+"】"+",错误信息:"+sPutoutMessage.split("@")[1]);
					return "F@"+sPutoutMessage.split("@")[1];
				}
				System.out.println("------深圳公积金贷款关联商贷放款成功------"+"合同号【"+sContractSerialNo+"】借据号【"+sPutoutSerialNo+"】");
				sRtnMessage = "S@放款成功";
			}
			return sRtnMessage;
		} catch (Exception e) {
			e.printStackTrace();
			return "F@"+e.getMessage();
		}finally{
			// The finally block closes the cursor on every return path, including the early
			// failure return inside the loop.
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
		}
	}
	
	
	/**
	 * 商贷放款，当前直接返回空串。
	 */
	private String putoutAccount(String sPutoutSerialNo ,Transaction Sqlca) throws Exception {
		return "";
	}

}
