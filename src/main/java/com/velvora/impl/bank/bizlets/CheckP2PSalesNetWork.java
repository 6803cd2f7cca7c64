/*
 * Checks, at the branch verification step, whether a loan applicant is registered on the P2P
 * platform, has pre-signed the contract there and has a usable bank-card binding. run reads the
 * applicant from the core database through Sqlca and finds the P2P user by name and certificate
 * number on a separate P2P connection. It then calls GetConfirmContract and hands the card
 * comparison to CheckP2PCard, which may rebind the card through updateTiAccountInfo. Both
 * connections are shared across these calls and are committed or rolled back together at the end
 * of run, depending on whether the result string starts with "0".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网点核查环节P2P信息核查
 *
 */
public class CheckP2PSalesNetWork extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) getAttribute("SerialNo");
		String sCardOpenBranch = (String) getAttribute("CardOpenBranch");
		String sCardNo = (String) getAttribute("CardNo");
		// 非空校验
		if(sSerialNo == null) sSerialNo = "";
		if(sCardOpenBranch == null) sCardOpenBranch = "";
		if(sCardNo == null) sCardNo = "";
		
		// 定义变量
		String sReturn = "";
		String sCardReturn = "";
		
		Connection connP2P = null;
		try{
			// 查询出调用方法传入的参数
			List<Object> ParamValueList = new ArrayList<Object>();
			ParamValueList.add(sSerialNo);
			List<Map<String, Object>> BAIndInfoList = FlowPAMethod.getHashMapFromTable(
					" select "+
					" BA.CustomerId as CustomerId, "+
					" BA.Loan_Bank_No as CardOpenBranch, "+
					" CI.CustomerType as CustomerType, "+
					" II.FullName as CustomerName, "+
					" II.CertType as CertType, "+
					" II.CertId as CertId "+
					" from Business_Apply BA, Customer_Info CI, Ind_Info II "+
					" where BA.SerialNo = ? "+
					" and BA.CustomerId = II.CustomerId "+
					" and CI.CustomerId = II.CustomerId ", ParamValueList, Sqlca.getConnection());
			// Only the first row is used; the join needs matching Customer_Info and Ind_Info rows
			// for the applicant's CustomerId.
			Map<String, Object> BAIndInfoMap = BAIndInfoList.get(0);
			
			// 申请的客户姓名
			String sCustomerName = (String) BAIndInfoMap.get("CustomerName".toUpperCase());
			// 未填写卡号开户支行则从申请信息取
			sCardOpenBranch = "".equals(sCardOpenBranch)?(String) BAIndInfoMap.get("CardOpenBranch".toUpperCase()):sCardOpenBranch;
			// 申请的客户证件类型
			String sCertType = (String) BAIndInfoMap.get("CertType".toUpperCase());
			// 申请的客户证件号码
			String sCertId = (String) BAIndInfoMap.get("CertId".toUpperCase());
			
			// 空值校验
			if(sCustomerName == null) sCustomerName = "";
			if(sCertType == null) sCertType = "";
			if(sCertId == null) sCertId = "";
			
			/**获取P2P用户编号 start**/
			// 获取P2P连接
			connP2P = ConnectionUtil.getInstance().getP2PConnection();
			// The same parameter list is cleared and reused, so this lookup binds exactly the name
			// and then the certificate number.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerName);
			ParamValueList.add(sCertId);
			List<Map<String, Object>> TIAccDetailList = FlowPAMethod.getHashMapFromTable(
					" select UserId from Account_Detail where RealName = ? and CertId = ?", ParamValueList, connP2P);
			// Only the first matching P2P user is used; an empty map below is treated as not
			// registered.
			Map<String, Object> TIAccDetailMap = TIAccDetailList.get(0);
			String sP2PUserId = (String) TIAccDetailMap.get("UserId".toUpperCase());
			/**获取P2P用户编号 end**/
			if(TIAccDetailMap.isEmpty()){
				// This failure leaves the third field empty, unlike the contract failure below,
				// which puts 0 there.
				sReturn = "0@请协助客户网上注册并预签合同！@@";
				return sReturn;
			}
			
			/**合同预签订校验 start**/
			GetConfirmContract getConfirmContract = new GetConfirmContract();
			// GetConfirmContract runs on the same Sqlca, so its changes are committed or rolled
			// back with this check.
			getConfirmContract.setAttribute("SerialNo", sSerialNo);
			// String.valueOf turns a null result into the text "null", which fails the YesNo_1
			// comparison like any other non-matching value.
			String sIsContractConfirm = String.valueOf(getConfirmContract.run(Sqlca));
			if(sIsContractConfirm == null) sIsContractConfirm = "";
			if(!FlowConstant.YesNo_1.equals(sIsContractConfirm)){
				sReturn = "0@请协助客户网上注册并预签合同！@0@";return sReturn;
			}
			/**合同预签订校验 end**/
			sCardReturn = CheckP2PCard(sP2PUserId, sCustomerName, sCardOpenBranch, sCardNo, connP2P);
			// An empty string from CheckP2PCard means the card matched or was rebound.
			if("".equals(sCardReturn)){
				sReturn = "1@@1@1";
			}else{
				sReturn = sCardReturn+"@1@"+"0";
			}
		}catch (Exception e) {
			sReturn = "0@网点核查环节P2P检查异常@@";
			e.printStackTrace();throw e;
		}finally{
			// 根据返回结果进行事务提交或回滚
			if(sReturn.startsWith("0")){
				// Every early "0" return and the exception path roll back both connections,
				// including any card rebind written on connP2P.
				Sqlca.rollback();
				if(connP2P != null) connP2P.rollback();
			}else{
				Sqlca.commit();
				if(connP2P != null) connP2P.commit();
			}
			// 关闭数据库连接
			if(connP2P != null){
				// The P2P connection is opened and closed within this one call and is never kept
				// between calls.
				connP2P.close();
				connP2P = null;
			}
		}
		
		return sReturn;
	}
	
	/**
	 * 比对卡信息
	 */
	public String CheckP2PCard(String UserId,String AccountName,String CardOpenBranch,String CardNo,Connection connP2P) throws Exception{
		// 定义变量
		String sSql = "";
		// Stays empty on success; a value starting with "0@" is a rejection.
		String sReturn = "";
		
		try{
			List<Object> ParamValueList = new ArrayList<Object>();
			// The inner query sorts by input time, newest first, and RowNum = 1 keeps only the
			// latest binding.
			ParamValueList.add(UserId);
			// 查询最新的绑卡信息
			List<Map<String, Object>> TiAccountInfoList = FlowPAMethod.getHashMapFromTable(
					" select * from (select * from Account_Info where UserId = ? order  by inputtime desc)  where RowNum = 1", ParamValueList, connP2P);
			Map<String, Object> TiAccountInfoMap = TiAccountInfoList.get(0);
			
			String sOldSerialNo = (String) TiAccountInfoMap.get("SerialNo".toUpperCase());
			String sAccountNo = (String) TiAccountInfoMap.get("AccountNo".toUpperCase());
			String sStatus = (String) TiAccountInfoMap.get("Status".toUpperCase());
			//空值处理
			if(sOldSerialNo == null) sOldSerialNo = "";
			if(sAccountNo == null) sAccountNo = "";
			if(sStatus == null) sStatus = "";
			
			// 未查询到数据,则新建绑卡信息
			if(TiAccountInfoMap.isEmpty()){
				// With no binding found, a new one is created; sOldSerialNo is still empty, so the
				// retire update in updateTiAccountInfo is keyed on an empty serial number.
				updateTiAccountInfo(sOldSerialNo, UserId, AccountName, CardOpenBranch, CardNo, connP2P);
				return sReturn;
			}
			
			// 查询出的卡信息与进件填写的信息不同（或者未存在查询出的数据）
			if("".equals(sAccountNo) || !sAccountNo.equals(CardNo)){
				// Reached only when the stored card number is blank or differs; an equal card
				// number changes nothing and returns "". Status "1" rejects outright.
				if("1".equals(sStatus)){
					sReturn = "0@原账户卡号正在认证中!请确认";return sReturn;
				}
				
				// 如果银行信息被绑定 则查看是否可更换  绑卡状态为2
				else if("2".equals(sStatus)){
					// The card may be replaced only if the user has no usable or frozen balance
					// and no loan linked through User_Contract and Contract_Info.
					boolean bModifyCardFlag = true;// 是否可修改银行卡
					
					// 查询账户信息
					ParamValueList.removeAll(ParamValueList);
					ParamValueList.add(UserId);
					List<Map<String, Object>> TiUserAccountList = FlowPAMethod.getHashMapFromTable(
							" select UsableBalance, FrozenBalance from User_Account where UserId = ?", ParamValueList, connP2P);
					// A balance that is present must be a Double; any other type throws
					// ClassCastException, which the catch below turns into the match-error
					// message.
					Map<String, Object> TiUserAccountMap = TiUserAccountList.get(0);
					// 可用余额
					double dUsableBalance = TiUserAccountMap.get("UsableBalance".toUpperCase()) == null 
							|| "".equals(TiUserAccountMap.get("UsableBalance".toUpperCase()))
							?0:(Double) TiUserAccountMap.get("UsableBalance".toUpperCase());
					// 冻结余额
					double dFrozenBalance = TiUserAccountMap.get("FrozenBalance".toUpperCase()) == null 
							|| "".equals(TiUserAccountMap.get("FrozenBalance".toUpperCase()))
							?0:(Double) TiUserAccountMap.get("FrozenBalance".toUpperCase());
					
					// For example, usable 0 and frozen 12.5 is enough to block the change.
					if(dUsableBalance > 0 || dFrozenBalance > 0) bModifyCardFlag = false;
					
					// 存在借款记录则不可修改银行卡
					sSql = " select TLI.SerialNo from Loan_Info TLI ,Contract_Info TCI ,User_Contract TUC" + 
							" where TCI.ContractId = TUC.ContractId and TLI.SerialNo = TCI.LoanNo and TUC.userid = ?";
					ParamValueList.removeAll(ParamValueList);
					ParamValueList.add(UserId);
					List<Map<String, Object>> TiLoanInfoList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, connP2P);
					Map<String, Object> TiLoanInfoMap = TiLoanInfoList.get(0);
					// A non-empty first row means at least one loan exists for this user.
					if(!TiLoanInfoMap.isEmpty()) bModifyCardFlag = false;
					
					if(bModifyCardFlag){
						updateTiAccountInfo(sOldSerialNo, UserId, AccountName, CardOpenBranch, CardNo, connP2P);
					}
					
					if(!bModifyCardFlag){
						// The bare "0@" carries no message text; run turns it into "0@@1@0".
						sReturn = "0@";
					}
				}
				// 其他绑卡状态 则更新银行信息
				else{
					// Any status other than 1 or 2, blank included, rebinds the new card without
					// the balance and loan checks.
					updateTiAccountInfo(sOldSerialNo, UserId, AccountName, CardOpenBranch, CardNo, connP2P);
				}
			}
		}catch (Exception e) {
			// Errors are caught here, not passed up. Updates already made are rolled back by run,
			// because the result starts with 0.
			e.printStackTrace();
			sReturn = "0@卡号匹配异常!";
		}
		return sReturn;
	}

	/**
	 * 更新旧维护绑卡信息
	 */
	public void updateTiAccountInfo(String OldSerialNo,String UserId,String AccountName,String CardOpenBranch,
			String CardNo,Connection connP2P) throws Exception{
		// 定义变量
		String sSql = "";
		// 空值处理
		if(OldSerialNo == null) OldSerialNo = "";
		// 退出旧维护卡信息
		FlowPAMethod.executeUpdate(" update Account_Info set Status = ? where SerialNo = ? and Status = ?", 
				connP2P,"5",OldSerialNo,"2");
		// 插入新维护卡信息
		String sTiAccountInfoSerialNo = DBKeyHelp.getSerialNo("Account_Info", "SerialNo", "TP", new Transaction(connP2P));
		// The old row is moved to status 5 only while it is still at 2, and this happens before
		// the insert, so the new row, also written at status 2, is not retired with it. The key
		// comes from DBKeyHelp over a Transaction wrapping connP2P.
		sSql = " insert into Account_Info(" +
				" SerialNo, UserId, AccountType, AccountNo, AccountName, AccountBelong, Status, LimitAmount, " +
				" InputTime, BelongArea) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// BelongArea is written as null, and InputTime comes from StringFunction.getTodayNow.
		FlowPAMethod.executeUpdate(sSql, connP2P, 
				sTiAccountInfoSerialNo, UserId, "001", CardNo, AccountName, CardOpenBranch, "2", "100000", StringFunction.getTodayNow(), null);
	}
}
