/*
 * Disburses a loan for a contract, or simulates the disbursement, and returns "true", "false" or
 * an error code. Day-end cutover is checked for every method except DrawDownConsult; for all
 * methods the contract row is locked, an existing loan is refused and the contract data is loaded.
 * The borrower must match UserID, and the investor amounts must add up to the contract sum.
 * TransTools then builds the loan and its repayment schedule. "DrawDown" updates investor,
 * borrower and risk accounts and commits, while any other method writes temporary schedules and
 * rolls back.
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.web.service.imp.PutoutTransHandlerClass;
import com.velvora.web.service.imp.util.TransTools;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PutoutTrans implements PutoutTransHandlerClass {

	@Override
	public Object run(String sMethod, String ContractSerialNo, String UserID, Connection conn) throws Exception {
		
		ObjectManager manager = null; 
		//1、入参校验
		
		try {
			String sOccurDate = SystemConfig.getBusinessDate();//业务日期
			
			// Null inputs are turned into empty strings so that the later equals calls, such as
			// UserID.equals, do not throw.
			if (sOccurDate == null) { sOccurDate = ""; }
			if (ContractSerialNo == null) { ContractSerialNo = ""; }
			if (sMethod == null) { sMethod = "";}
			if (UserID == null) { UserID = "";}
			
			manager = ObjectManager.createObjectmanager(conn); //创建对象管理器
			
			//检查日切标识信息 ，BatchDealFlag='2'表示日切跑批完成
			if(!"DrawDownConsult".equals(sMethod)){
				String sDaillyBusinessSQL = "Select 1 From Ploan_SetUp where BatchDealFlag <> '2' ";
				String returnType = TransTools.getSQLInfo(sDaillyBusinessSQL,null,conn);
				
				if(!returnType.equals("success")){
					if(returnType.equals("0020")){
						returnType = "0012";
					}
					loginfo.info("合同号："+ContractSerialNo+" 日切期间无法进行交易");
					return returnType;
				}
			}
			
			// The self-assignment UPDATE locks this contract row until the transaction ends, which
			// serializes concurrent disbursements of one contract.
			String sUpdateSQL = "Update Business_Contract BC Set BC.BusinessType = BC.BusinessType Where BC.SerialNo = ?";
			String returnStatus = TransTools.getLockSQL(sUpdateSQL, ContractSerialNo, conn);
			
			if(!returnStatus.equals("success")){
				loginfo.info("合同号："+ContractSerialNo+" 锁表失败");
				return returnStatus;
			}
			
			String sSQL = "Select 1 From Acct_Loan Where ContractSerialNo = ?";  //检查合同是否已放款
			ArrayList<String> aSl = new ArrayList<String>();
			aSl.add(ContractSerialNo);
			// A loan already present for the contract makes the check fail, and its code is
			// returned without remapping.
			String returnCode = TransTools.getSQLInfo(sSQL,aSl,conn);
			
			if(!returnCode.equals("success")){
				loginfo.info("合同号："+ContractSerialNo+" 已放款成功");
				return returnCode;
			}
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap = TransTools.getContractInfo(ContractSerialNo, conn);//获取合同数据信息
			
			if(hashMap.isEmpty() || hashMap == null) 
			{
				loginfo.info("合同号："+ContractSerialNo+" 匹配不到借款申请ID");
				return "0005";		//未匹配到业务申请信息
			}
			
			if(!UserID.equals(hashMap.get("CUSTOMERID").toString())){
				loginfo.info("合同号："+ContractSerialNo+" 匹配不到网站用户名");
				return "0007";//未匹配到网站用户名
			}
			
			// The contract map is keyed in upper case, so the lookup uses "BUSINESSSUM".
			double sBusinessSum = Double.parseDouble(hashMap.get("BusinessSum".toUpperCase()).toString());
			double dInvestSum = 0;
			
			List<BusinessObject> userContract = manager.queryBusinessObjectByKey("UserContract", ContractSerialNo, null);
			if (userContract == null) 
			{
				loginfo.info("获取借款人对应投资人合同信息(user_contract)失败！");
				return "1010";
			}
			
			// The sum is rounded after each addition. Example: 3000.10 + 1999.90 gives 5000.00,
			// which matches a contract sum of 5000 in the exact comparison below. An empty list
			// sums to 0.
			for(int i=0;i<userContract.size();i++){//对投资人合同进行投资金额累加
				dInvestSum = NumberTools.round(dInvestSum + userContract.get(i).getAttributeDoubleValue("InvestSum"), 2);
			}
			
			if(sBusinessSum != dInvestSum)//金额不一致
			{
				loginfo.info("合同号："+ContractSerialNo+" 借款金额【"+sBusinessSum+"】不等于投资人投资金额【"+dInvestSum+"】，请检查！");
				return "1005";
			}
				
			//生成借据对象
			ArrayList<BusinessObject> loans = TransTools.drawDownTransaction(sMethod, sOccurDate, manager, hashMap);
			
			ArrayList<BusinessObject> paymentschedules = null;   //还款计划表对象
			BusinessObject loan = null;  //借据对象
			
			//判断借据信息是否生成成功
			if(loans == null || loans.size() == 0)
			{
				loginfo.info("合同号："+ContractSerialNo+" 生成借据对象失败");
				return "0014";
			}else{
				loan = loans.get(0);
			}

			//判断还款计划表是否生成成功
			paymentschedules = loan.getRelativeObjects("PaymentSchedule");
			if(paymentschedules == null || paymentschedules.size() == 0)
			{
				loginfo.info("合同号："+ContractSerialNo+" 生成还款计划对象失败");
				return "0014";
			}
			
			// In this mode each account step returns its own code on failure. The commit happens
			// only after all the steps succeed.
			if("DrawDown".equals(sMethod)){
				//生成投资人收益计划表
				BusinessObject incomeSchedule = TransTools.createIncomeSchedule(manager, loan);
				if(incomeSchedule == null){
					loginfo.info("生成投资人收益计划表失败！");
					return "1000";
				}
				
				//修改投资人冻结金额
				List<BusinessObject> userAccountC = TransTools.updateUserAccountC(manager, loan, conn);
				if(userAccountC == null){
					loginfo.info("更新投资人冻结金额失败！");
					return "1001";
				}
				
				//更新借款人冻结金额
				BusinessObject userAccountD = TransTools.updateUserAccountD(manager, loan, conn);
				if(userAccountD == null){
					loginfo.info("更新借款人冻结金额失败！");
					return "1002";
				}
				
				//更新借款人冻结-服务费金额
				TransTools.updateUserAccountDFee(manager, loan, conn);
				
				//更新风险代偿账户金额
				BusinessObject fxdcOrgAccountP = TransTools.updateFXDCOrgAccountP(manager, loan, conn);
				if(fxdcOrgAccountP == null){
					loginfo.info("更新风险代偿账户失败！");
					return "1003";
				}
				
				//生成接口传输对象
				BusinessObject transactionRecord = TransTools.createTransactionRecord(manager, loan, conn);
				if(transactionRecord == null){
					loginfo.info("发送实时接口给通联进行提现失败！");
					return "1003";
				}
				manager.commit();
				manager.close();
				
			}else{
				// For any method other than "DrawDown", the schedules go to temporary tables and
				// the manager is rolled back, so the loan objects built here are never committed.
				TransTools.createPaymentTemp(paymentschedules,conn);
				
				BusinessObject incomeScheduleTemp = TransTools.createIncomeScheduleTemp(conn, loan);
				if(incomeScheduleTemp == null){
					loginfo.info("生成投资人模拟收益计划表失败！");
					return "1000";
				}
				manager.rollback();
				manager.close();
			}
			
			return "true";
		
		} catch (Exception e) {
			manager.rollback(); 
			manager.close();
			e.printStackTrace();
			return "false";
		}	
	}
	
	
	/**
	 * No request check is performed here; check always returns null.
	 */
	@Override
	public Object check(String sMethod, String sLoanSerialno, ObjectManager manager, Connection conn) throws Exception {
		return null;
	}

}
