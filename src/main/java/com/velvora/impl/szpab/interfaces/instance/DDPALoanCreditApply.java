/*
 * Takes one loan application from an ESB request and either refuses it, when the ploan_setup login
 * flag is "1", or validates it and writes it into the loan tables. dealCancelFinacingAccount fills
 * a DDPALoanCredit from the request and checks it with checkFeild and changeCodeTrance, then with
 * the project quota, sales-manager and repayment-method rules. It then inserts or updates the
 * customer rows and inserts the application, card, relative, census, flow, payee and payment rows
 * in one JDBC transaction. Whatever the outcome, esbTransactionPut writes the return fields into
 * transaction.constantsList, and execute then builds the response from them. The order of steps
 * matters: the serial numbers and customer ID must be set on the DDPALoanCredit before the insert
 * methods read them, and initAccount_plan must run before initPutout_tradeaccount, which reads
 * back the rows it wrote.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPool;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.MissionControlUtil;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so each call works only on the objects it creates itself and on the transactions
 * passed in.
 */
public class DDPALoanCreditApply implements IExecuteUnit{
	/**
	 * Both branches return transaction.getResponseCompositeData(null, as.conn), so the reply
	 * depends only on what has been put into constantsList. Exceptions from the busy-flag query
	 * propagate to the caller, while processing errors are turned into an F reply inside
	 * dealCancelFinacingAccount.
	 */
	public CompositeData execute(CompositeData IncomingData, ESBTransaction transaction,Transaction as) throws Exception {
		//个贷系统状态为1时表示繁忙
		String isLogin=DataConvert.toString(as.getString("select login from ploan_setup"));
		CompositeData cd = new CompositeData();
		// Only the exact value "1" refuses the request; any other value continues to full
		// processing.
		if("1".equals(isLogin)){
			// Passes a new DDPALoanCredit whose init was never called, so APPLY_SEQ_NO and
			// CLIENT_NO carry whatever an uninitialised object returns.
			esbTransactionPut(transaction,"个贷系统繁忙","F","1111",new DDPALoanCredit());
			return transaction.getResponseCompositeData(null, as.conn);
		}else{
			dealCancelFinacingAccount(IncomingData, transaction,as);
			return transaction.getResponseCompositeData(null, as.conn);
		}
	}
	//esb层返回
	public void esbTransactionPut(ESBTransaction transaction,String message,String status ,String code,DDPALoanCredit dl){
		transaction.constantsList.put("RET_MSG", message);
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", code);
		transaction.constantsList.put("APPLY_SEQ_NO", dl.getApplySerialNo());
		transaction.constantsList.put("CLIENT_NO", dl.getCustomerID());
	}

	/**
	 * Binds each param as a string by position (params "A","B" bind ?1="A", ?2="B") and returns
	 * column 1 of the first row, or null when there are no rows. The finally blocks close the
	 * result set and statement even when the query throws.
	 */
	private String queryValue(Transaction transaction, String sql, String... params) throws Exception {
		PreparedStatement ps = transaction.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				// Any rows after the first are ignored, so the "select 1 ..." queries in this
				// class act as existence checks.
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the affected row count. The callers in this class ignore it, so an update that
	 * matches no row does not raise an error.
	 */
	private int executeUpdate(Transaction transaction, String sql, String... params) throws Exception {
		PreparedStatement ps = transaction.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so only one problem is reported
	 * per request, and its message becomes RET_MSG through the catch in dealCancelFinacingAccount.
	 * Each emptiness test uses "".equals, so only an exact empty string fails it.
	 */
	private void checkFeild(Transaction transaction,CompositeData zhdata,DDPALoanCredit DL) throws Exception{
		if("".equals(DL.getPurposeType())){
			throw new Exception("【产品信息】贷款用途性质不能为空");
		}
		if("".equals(DL.getApplyPurpose())){
			throw new Exception("【产品信息】贷款用途不能为空");
		}
		if("".equals(DL.getCertType())){
			throw new Exception("【客户信息】借款人证件类型不能为空");
		}
		if("".equals(DL.getCustomerName())){
			throw new Exception("【客户信息】借款人名称不能为空");
		}
		if("".equals(DL.getCertID())){
			throw new Exception("【客户信息】借款人证件号码不能为空");
		}
		
		if("".equals(DL.getSex())){
			throw new Exception("【客户信息】借款人性别不能为空");
		}
		if("".equals(DL.getCustomerLocation())){
			throw new Exception("【客户信息】借款人户口所在地不能为空");
		}
		if("".equals(DL.getExplain())){
			throw new Exception("【客户信息】借款人房产情况不能为空");
		}
		if("".equals(DL.getChildFlag())){
			throw new Exception("【客户信息】借款人有无子女不能为空");
		}
		if("".equals(DL.getFamilyStatus())){
			throw new Exception("【客户信息】借款人居住状况不能为空");
		}
		if("".equals(DL.getBatchDetermination())){
			throw new Exception("【客户信息】借款人是否为批量销售客户不能为空");
		}
		if("".equals(DL.getEduExperience())){
			throw new Exception("【客户信息】借款人教育程度不能为空");
		}
		if("".equals(DL.getMainBusiness())){
			throw new Exception("【客户信息】借款人主营业务不能为空");
		}
		if ("".equals(DL.getProjectNo())) {
			throw new Exception("【客户信息】贷贷平安，商圈号为必输项");
		}
		if ("".equals(DL.getProjectName())) {
			throw new Exception("【客户信息】贷贷平安，商圈名称为必输项");
		}
		if("".equals(DL.getUnitKind())){
			throw new Exception("【客户信息】贷贷平安，客户行业名称不能为空");
		}
		if("".equals(DL.getBusinessRate())){
			throw new Exception("【客户信息】日利率（万分之）不能为空");
		}
		// The amount must be strictly positive: 0 is rejected and 0.01 passes.
		if(DL.getBusinessSum()<=0){
			throw new Exception("【产品信息】申请金额不能小于等于0");
		}
		if("".equals(DL.getFamilyName())){
			throw new Exception("【客户信息】亲属联系人姓名不能为空");
		}
		if("".equals(DL.getFamilyMobileTelephone())){
			throw new Exception("【客户信息】亲属移动电话不能为空");
		}
		if("".equals(DL.getFamilyTelephone())){
			throw new Exception("【客户信息】亲属住宅电话不能为空");
		}
		if("".equals(DL.getFamilyRelationship())){
			throw new Exception("【客户信息】亲属是借款人的（与借款人的关系）不能为空");
		}
		if("".equals(DL.getNoFamilyName())){
			throw new Exception("【客户信息】其他联系人姓名不能为空");
		}
		if("".equals(DL.getNoFamilyMobileTelephone())){
			throw new Exception("【客户信息】其他联系人移动电话不能为空");
		}
		if("".equals(DL.getNoFamilyTelephone())){
			throw new Exception("【客户信息】其他联系人住宅电话不能为空");
		}
		if("".equals(DL.getNoFamilyRelationship())){
			throw new Exception("【客户信息】其他联系人是借款人的（与借款人的关系）不能为空");
		}
		if("".equals(DL.getFurtherComments())){
			throw new Exception("【客户信息】其他情况调查说明不能为空");
		}
		if("".equals(DL.getConclusion())){
			throw new Exception("【客户信息】调查结论不能为空");
		}
		if("".equals(DL.getChannel())){
			throw new Exception("【渠道信息】营销渠道类型不能为空");
		}
		if("".equals(DL.getFamilyAdd())){
			throw new Exception("【客户信息】借款人现住址不能为空");
		}
		if("".equals(DL.getOccupation())){
			throw new Exception("【客户信息】借款人职业不能为空");
		}
		if("".equals(DL.getClientMobile())){
			throw new Exception("【客户信息】借款人手机号码不能为空");
		}
		if("".equals(DL.getEnterprise())){
			throw new Exception("【客户信息】企业（商户）名称不能为空");
		}
		if("".equals(DL.getManagementAdd())){
			throw new Exception("【客户信息】经营地址不能为空");
		}
		if("".equals(DL.getSetupDate())){
			throw new Exception("【客户信息】成立日期不能为空");
		}
		if("".equals(DL.getBusinessSum())){
			throw new Exception("【产品信息】申请金额（人民币）不能为空");
		}
		if("".equals(DL.getMainReturnType())){
			throw new Exception("【产品信息】主还款方式不能为空");
		}
		if("".equals(DL.getPaymentMode())){
			throw new Exception("【产品信息】贷款支付方式（三选一）不能为空");
		}
		if("".equals(DL.getAccountRepayMentType())){
			throw new Exception("【产品信息】还款账户不能为空");
		}
		// The card number is required only for repayment account type "2"; other types may leave
		// it empty.
		if("2".equals(DL.getAccountRepayMentType())&&"".equals(DL.getPaymentCardID())){//还款账户类型为2时，卡号不能为空
			throw new Exception("【产品信息】还款账户—卡号不能为空");
		}
		if("".equals(DL.getOperateOrgID())){
			throw new Exception("【产品信息】营销单位无对应的入账机构");
		}
		if("".equals(DL.getLocalYear())){
			throw new Exception("【客户信息】本地连续居住年限不能为空");
		}
		if("".equals(DL.getBusinessType())){
			throw new Exception("【产品信息】业务类型不能为空");
		}
		if("".equals(DL.getBarCodeNo())){
			throw new Exception("【产品信息】影像条形码不能为空");
		}
		if ("".equals(DL.getSaleManager())) {
			throw new Exception("【产品信息】营销人员编号不能为空");
		}
		if("".equals(DL.getSaleChannel())){
			throw new Exception("【产品信息】营销单位编号不能为空");
		}
		if("".equals(DL.getLoanTerm())){
			throw new Exception("【产品信息】贷款期限不能为空");
		}
		if("".equals(DL.getInputChannel())){
			throw new Exception("【产品信息】渠道代码不能为空");
		}
		if ("".equals(DL.getOwner())) {
			throw new Exception("【产品信息】业务所属不能为空");
		}
		if ("".equals(DL.getCurInputUser())) {
			throw new Exception("【产品信息】当前操作人不能为空");
		}
		if("".equals(DL.getFamilyAddCode())){
			throw new Exception("【客户信息】居住地址行政区代码不能为空");
		}

		//业务类型为1140130或1140100时申请方式必输
		if((!"1140130".equals(DL.getBusinessType()) && !"1140100".equals(DL.getBusinessType())) || !"".equals(DL.getInputType())){
			// Reached for every business type other than "1140130" and "1140100", and for those
			// two only when InputType is non-empty. For example, "1140130" with InputType "" goes
			// to the final else and throws, while "1140130" with a non-empty InputType runs these
			// checks. A missing PAYEE_ARRAY skips the loop, so zero payees pass, but every entry
			// that is present needs a bank name, an account name and an account number.
			Array array = (Array) ESBInstance.getValue(zhdata,"PAYEE_ARRAY");
			CompositeData cd = null;
			for(int i = 0;array!=null&&i < array.size();i++) {
				cd = array.getStruct(i);
				if("".equals(((String)ESBInstance.getValue(cd,"PAYEE_ACCT_OPEN_BRANCH_NAME")))) {
					throw new Exception("【产品信息】收款人开户行不能为空");
				}
				if("".equals(((String)ESBInstance.getValue(cd,"ACCT_NAME")))) {
					throw new Exception("【产品信息】账户名称不能为空");
				}
				if("".equals(((String)ESBInstance.getValue(cd,"ACCT_NO")))) {
					throw new Exception("【产品信息】账号不能为空");
				}
			}
			// A bar code may be used for only one application: any business_apply row with this
			// bar code returns "1" and rejects the request.
			if(!"".equals(DataConvert.toString(queryValue(transaction, "select 1 from business_apply where bar_code_no = ?", DL.getBarCodeNo()))))
				throw new Exception("【申请信息】不允许重复条行码进件");
			// changeCodeTrance returns true only for a non-empty value with no in-use row under
			// the given catalog, so each check below lets an empty optional value through. For
			// example, ("Sex", "") gives false and passes.
			if(changeCodeTrance(transaction,"ApplyPurpose",DL.getApplyPurpose())){
				throw new Exception("贷款用途无此代码项");
			}
			if(changeCodeTrance(transaction,"PurposeType",DL.getPurposeType())){
				throw new Exception("贷款用途性质无此代码项");
			}
			if(changeCodeTrance(transaction,"CertType",DL.getCertType())){
				throw new Exception("证件类型无此代码项");
			}
			if(changeCodeTrance(transaction,"Channel",DL.getChannel())){
				throw new Exception("渠道类型无此代码项");
			}
			if(changeCodeTrance(transaction,"MainReturnMethod",DL.getMainReturnType())){
				throw new Exception("主还款方式无此代码项");
			}
			if(changeCodeTrance(transaction,"PaymentMode",DL.getPaymentMode())){
				throw new Exception("支付方式无此代码项");
			}
			if(changeCodeTrance(transaction,"Sex",DL.getSex())){
				throw new Exception("性别无此代码项");
			}
			if(changeCodeTrance(transaction,"CustomerLocation",DL.getCustomerLocation())){
				throw new Exception("户口所在地无此代码项");
			}
			if(changeCodeTrance(transaction,"HouseProperty",DL.getExplain())){
				throw new Exception("房产情况无此代码项");
			}
			if(changeCodeTrance(transaction,"HaveNot",DL.getChildFlag())){
				throw new Exception("有无子女无此代码项");
			}
			if(changeCodeTrance(transaction,"FamilyStatus",DL.getFamilyStatus())){
				throw new Exception("居住状况无此代码项");
			}
			if(changeCodeTrance(transaction,"YesNo",DL.getBatchDetermination())){
				throw new Exception("是否为批量认定客户无此代码项");
			}
			if(changeCodeTrance(transaction,"EducationExperience",DL.getEduExperience())){
				throw new Exception("教育程度无此代码项");
			}
            if(changeCodeTrance(transaction,"UnitKind",DL.getUnitKind())){
				throw new Exception("客户所属行业无此代码项");
			}
			// Owner is checked against two literals rather than code_library: only "RCPM" or
			// "SWPM" is accepted.
			if(!("RCPM".equals(DL.getOwner()) || "SWPM".equals(DL.getOwner()))){
				throw new Exception("业务所属无此代码项");
			}
			// Method is not among the required fields, so an empty Method passes here and leads to
			// empty Other and Method columns in initCensusInfo.
			if(changeCodeTrance(transaction,"EnterCalMethod",DL.getMethod())){
				throw new Exception("认定方式无此代码项");
			}
			// Unlike the other code checks, this needs an in-use RelationShip row whose SortNo
			// starts with "03" and is not "0303". A result other than "1", including no row at
			// all, fails.
			if(!"1".equals(DataConvert.toString(queryValue(transaction, "select 1 from code_library where CodeNo = 'RelationShip' and IsInuse = '1' and SortNo like '03%' and SortNo <>'0303' and itemno=?", DL.getFamilyRelationship())))){
				throw new Exception("亲属关联关系无此代码");
			}
			if(changeCodeTrance(transaction,"NoFamilyRelationship",DL.getNoFamilyRelationship())){
				throw new Exception("非亲属关系无此代码项");
			}
			if(changeCodeTrance(transaction,"Occupation",DL.getOccupation())){
				throw new Exception("职业名称无此代码项");
			}
			// For business types other than "1140130" and "1140100", InputType may be empty and
			// still passes this check.
			if(changeCodeTrance(transaction,"SigningMode",DL.getInputType())){
				throw new Exception("申请方式无此代码项");
			}
			if(changeCodeTrance(transaction,"AreaCode",DL.getFamilyAddCode())){
				throw new Exception("居住地址行政区无此代码项");
			}
			if(changeCodeTrance(transaction,"RepayMent",DL.getAccountRepayMentType())){
				throw new Exception("还款账户无此代码项");
			}
		}
		
		else {
			// Only reached for business type "1140130" or "1140100" with an empty InputType.
			throw new Exception("申请方式不能为空");
		}
	}
	//校验进件信息并在个贷系统中生成客户、申请及流程信息
	public void dealCancelFinacingAccount(CompositeData zhdata,ESBTransaction transaction,Transaction transAs)throws Exception{	
		//设置系统时间
		DDPALoanCredit delapi = new DDPALoanCredit();
		// Records the start of the trade, and later its S or F result, under code "04", keyed by
		// bar code and current input user.
		MissionControlUtil util=new MissionControlUtil();
		// The deduct date is set before init, and this method later uses it as the date for the
		// sales-manager validity test and updateInsertTable; the insert methods use it as the
		// application and registration date.
		delapi.setDeductDate(transAs.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP"));
		delapi.init(zhdata, transAs);
		// The request's BIZ_SEQ_NO is written twice into the trade record on both the success and
		// failure paths.
		String BIZ_SEQ_NO= DataConvert.toString((String)ESBInstance.getValue(zhdata, "BIZ_SEQ_NO"));
		// Every exception in this block, from validation, lookups or inserts, is caught by the
		// outer catch, which rolls back and turns the exception message into an F/1111 reply
		// instead of rethrowing it.
		try {
			//1.进件项检查起
			//1)必输项是否为空(必输空重新封装了一个校验方法)
			checkFeild(transAs,zhdata ,delapi);

			// The quota check applies only to business type "1140130". Remaining quota is
			// project_contract.businesssum minus the sum of open contracts (FINISHDATE null,
			// FREEZEFLAG '1' or '2'). For example, a limit of 1,000,000 with 900,000 in use
			// rejects a request of 150,000 but accepts one of exactly 100,000, because the test is
			// a strict greater-than.
			if ("1140130".equals(delapi.getBusinessType())) {
				double projectSum = DataConvert
						.toDouble(queryValue(transAs,
								"SELECT businesssum FROM project_contract WHERE projectno=?",
										delapi.getProjectNo()));
				double LoanSum = DataConvert
						.toDouble(queryValue(transAs,
										"SELECT SUM(BC.BUSINESSSUM) FROM BUSINESS_CONTRACT BC  WHERE BC.BUSINESSTYPE = '1140130' AND BC.PROJECTNO = ?"
												+ " AND BC.FINISHDATE IS NULL AND BC.FREEZEFLAG IN ('1', '2')",
												delapi.getProjectNo()));
				if (delapi.getBusinessSum() > (projectSum - LoanSum)) {
					throw new Exception("该商圈剩余额度不足");
				}
			}
			// 2)客户经理是否有效
			if("".equals(DataConvert.toString(queryValue(transAs,
					" select SerialNo from SALE_MANAGER where SerialNo=?" 
							+ " and ( (GetTime is null or TermTime is null) or ( GetTime <= ? and TermTime >= ?))",
							delapi.getSaleManager(), delapi.getDeductDate(), delapi.getDeductDate()))))
				throw new Exception("该客户经理已失效");
			//客户经理是否属于营销单位
			if("".equals(DataConvert.toString(queryValue(transAs, "select SerialNo from sale_manager where SerialNo = ? and BelongOrg = ?", delapi.getSaleManager(), delapi.getSaleChannel()))))
				throw new Exception("该客户经理不属于该营销单位");
			// 3)产品参数中是否定义该主还款方式
			if (DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(delapi.getBusinessType(), delapi.getOperateOrgID()).get("RETURNMETHODENABLE")).indexOf("@"+delapi.getMainReturnType()+"@")<0){
				// Reached when the RETURNMETHODENABLE string for this business type and operating
				// org does not contain the main return type wrapped in @ signs. For example,
				// "@01@02@" contains "@02@" but not "@2@", so a partial code cannot match.
				throw new Exception("该主还款方式在产品参数中未定义");
			}
			//4)取得原系统客户编号[无则判断是否还能在原系统中新增客户]
			String accountNo = checkCustomerExist(transAs, delapi);
			delapi.setCustomerID(accountNo);
			//5)生成申请号及流程流水号[主要用于调用原系统中的流程控制]
			delapi.setApplySerialNo(DBFunction.getSerialNo("BUSINESS_APPLY", "SerialNo", "", transAs));
			delapi.setFlowSerialNo(DBFunction.getSerialNo("FLOW_TASK", "SerialNo", "", transAs));
			
			// All inserts and updates from here until the commit belong to one database
			// transaction, which the outer catch rolls back on any failure.
			transAs.conn.setAutoCommit(false);
			//登记交易记录
			util.selectTradingRecord("04", delapi.getBarCodeNo(), delapi.getCurInputUser(), "");
			try {
				//7.1 原系统中根据是否存在客户信息来选择"初始化客户"[客户信息+个人信息]还是"更新客户信息"
				if ("".equals(accountNo)) {				
					delapi.setCustomerID(DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", "", transAs));
					creditUserCustomerInfo(transAs, delapi);//客户信息
					creditUserIndrInfo(transAs, delapi);//个人客户信息					
				} else {
					updateUserInfo(transAs, delapi);
				}
				//7.2 初始化原系统中申请信息
				initCreditApplyInfo(transAs, delapi);
				//7.3 初始化信息卡信息
				initCardApplyInfo(transAs, delapi);
				//7.4 初始化相关人信息
				if (!"".equals(delapi.getFamilyName()) || !"".equals(delapi.getNoFamilyName())) {
					initRelativeIndInfo(transAs, delapi);
				}
				//7.5 初始化调查报告信息
				initCensusInfo(transAs, delapi);
				//7.6 初始化原系统中任务信息
				initTaskInfo(transAs, delapi);
				//7.7 更新进件表状态信息
				updateInsertTable(transAs, delapi);
				//7.8 初始化收款人信息
				initAccount_plan(zhdata, transAs, delapi);
				// 7.9 初始化自主支付信息
				initPutout_tradeaccount(transAs, delapi);
				//内部提交
				transAs.conn.commit();
				// The success record is written only after the commit has succeeded.
				util.updateTradingRecord("04", delapi.getBarCodeNo(), delapi.getCurInputUser(), BIZ_SEQ_NO, BIZ_SEQ_NO, "S", "交易成功");
				// The success reply carries the generated application serial and the customer ID,
				// whether new or existing.
				esbTransactionPut(transaction,"交易成功","S","0000",delapi);
			} catch (Exception e2) {
				// Marks the trade record as failed, then rethrows so the outer catch rolls back
				// and builds the failure reply.
				util.updateTradingRecord("04", delapi.getBarCodeNo(), delapi.getCurInputUser(), BIZ_SEQ_NO, BIZ_SEQ_NO, "F", "交易失败");
				throw e2;
			}
		} catch (Exception e) {
			// The reply is built from delapi as it stood at the failure, so APPLY_SEQ_NO and
			// CLIENT_NO hold whatever had been set before the exception, even though the rows were
			// rolled back.
			transAs.conn.rollback();
			esbTransactionPut(transaction,e.getMessage(),"F","1111",delapi);
			e.printStackTrace();
		}
	}
	//向自主支付交易信息表中插入数据
	public void initPutout_tradeaccount(Transaction transaction,DDPALoanCredit DL)throws Exception{
		// Copies every account_plan row for this bar code into putout_tradeaccount, linked to the
		// application serial, with tempflag "0" and the same name, account and bank repeated in
		// the payee columns. It runs on the same connection after initAccount_plan, so the query
		// sees the uncommitted payee rows.
		PreparedStatement ps=transaction.conn.prepareStatement("insert into putout_tradeaccount(serialno,relativeserialno,accountinname,accountinno,accountinbank,tempflag,PAYEENAME,PAYEEACCOUNT,ACCOUNTINSUBBANK ) values (?,?,?,?,?,?,?,?,?)");
		PreparedStatement qs = transaction.conn.prepareStatement("select ap.accountinname,ap.accountinno,ap.accountinbankid from account_plan ap where ap.bar_code_no = ?");
		qs.setString(1, DL.getBarCodeNo());
		ResultSet ars = qs.executeQuery();
		while(ars.next()){
			// Each copied row gets its own serial; with no payee rows the batch is empty and
			// nothing is inserted.
			ps.setString(1, DBFunction.getSerialNo("PUTOUT_TRADEACCOUNT", "SERIALNO", transaction));
			ps.setString(2, DL.getApplySerialNo());
			ps.setString(3, ars.getString("accountinname"));
			ps.setString(4, ars.getString("accountinno"));
			ps.setString(5, ars.getString("accountinbankid"));
			ps.setString(6, "0");
			ps.setString(7,ars.getString("accountinname"));
			ps.setString(8,ars.getString("accountinno"));
			ps.setString(9,ars.getString("accountinbankid"));
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		ars.close();
		qs.close();
	}
	//收款人信息-账户信息
	public void initAccount_plan(CompositeData zhdata,Transaction transaction,DDPALoanCredit DL)throws Exception{
		// Writes one account_plan row per PAYEE_ARRAY entry, keyed by bar code rather than
		// application serial, which is how initPutout_tradeaccount finds them again.
		PreparedStatement ps = transaction.conn.prepareStatement("insert into account_plan(serialno,bar_code_no,accountinname,accountinno,accountinbankid) values(?,?,?,?,?)");
		Array array = (Array) ESBInstance.getValue(zhdata, "PAYEE_ARRAY");
		CompositeData cd = null;

		for(int i = 0;array!=null&&i < array.size();i++) {
			cd = array.getStruct(i);
			String bankName=DataConvert.toString((String)ESBInstance.getValue(cd, "PAYEE_ACCT_OPEN_BRANCH_NAME"));
			String accountName=DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_NAME"));
			String accountNo=DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_NO"));
			ps.setString(1, DBFunction.getSerialNo("ACCOUNT_PLAN","SERIALNO",transaction));
			ps.setString(2, DL.getBarCodeNo());
			ps.setString(3, accountName);
			ps.setString(4, accountNo);
			ps.setString(5, bankName);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	//更新进件表状态为030并记录进件日期
	public void updateInsertTable(Transaction transaction,DDPALoanCredit DL)throws Exception{
		// Marks the intake row with status '030' and the deduct date; a bar code with no intake
		// row updates nothing without error.
		executeUpdate(transaction, "update xyd_ydzy_pfk set Status = '030',InputDate = ? where BarCodeNo = ?", DL.getDeductDate(), DL.getBarCodeNo());
	}
	//校验码值项,输入码值编号，码值项，码值项非空且不存在时返回true
	public boolean changeCodeTrance(Transaction transaction,String codeCatalog,String itemNo)throws Exception{
		boolean flag=false;
		if ("".equals(itemNo))
		{//当输入码值为空时，返回默认结果
			return false;
		}
		else if ("".equals(DataConvert.toString(queryValue(transaction, "select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'", codeCatalog, itemNo))))
		{
			flag=true;
		}
		return flag;				
	}
	//2)取得原系统客户编号[若无则判断下是否还能在原系统中新增该客户]
	public String checkCustomerExist(Transaction transaction,DDPALoanCredit DL) throws Exception{
		String accountNo="";
		String sureName="";
		PreparedStatement qs = transaction.conn.prepareStatement("select CustomerID,FullName from Ind_Info where CertID = ? and Sex = ?");
		qs.setString(1, DL.getCertID());
		qs.setString(2, DL.getSex());
		ResultSet rs = qs.executeQuery();
		if(rs.next()){
			accountNo = DataConvert.toString(rs.getString("CustomerID"));
			sureName = DataConvert.toString(rs.getString("FullName"));
		}
		rs.close();
		qs.close();
		if(!"".equals(sureName)&&!sureName.equals(DL.getCustomerName())){
			throw new Exception("传入的客户名称与个贷系统中存在的客户名称不一致");
		}
		return accountNo;
	}

	//7.2初始化原系统中申请信息(申请表)
	public void initCreditApplyInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
        // The project area is looked up only for business type "1140130" and only from a contract
        // with status '1'; every other type stores "".
        String protectArea="";//贷贷平安商圈所在行政区
		if("1140130".equals(DL.getBusinessType())){
			protectArea=DataConvert.toString(queryValue(transaction, "select pc.Project_Area from project_contract pc where pc.contract_status = '1' and pc.projectno = ? ", DL.getProjectNo()));
		}
        // The 50 columns match the setter indexes 1 to 50 below in order, so adding or moving a
        // column means renumbering every later setter.
        PreparedStatement ps = transaction.conn.prepareStatement("insert into Business_Apply(Serialno,CustomerID,CustomerName,BusinessType," + "OccurType,Currency,BusinessSum,LoanTerm,RateFloatType,VouchType,ApplyType,OperateOrgID," + "OperateUserID,InputOrgID,InputUserID,InputDate,Channel,AdjustRateType,ReturnPeriod,RateCode," + "RateMode,LoanTermFlag,IntroDucerID,Bar_Code_No,CycleFlag,GreenFlag,MainReturnType,SaleTeamID," + "DataType,PaymentMode,PaymentCardID,GatheringName,GatheringCardID,BankFlag,BusinessKind,CustomerType,PutOutType,InputChannel," + "SigningMode,channelmode,ProjectNo,ProjectName,localarea,AccountRepayMentType,BusinessRate,OUTSIDERECOMMENDCARD,SignedPlace,SaleChannelID," +"purpose"+","+"purposetype"+")"+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        ps.setString(1, DL.getApplySerialNo());//申请流水号
        ps.setString(2,DL.getCustomerID());//客户编号
        ps.setString(3,DL.getCustomerName());//客户名称
        ps.setString(4,DL.getBusinessType());//业务品种
        ps.setString(5,"010");//业务发生类型默认新增发放
        ps.setString(6,"RMB");//币种默认为人民币
        ps.setDouble(7,DL.getBusinessSum());//贷款金额
        ps.setString(8,DL.getLoanTerm());//贷款期限
        ps.setString(9, "01");//利率浮动方式，默认为固定利率
        ps.setString(10, "005");//担保方式，默认为005
        ps.setString(11, "DESApply");//申请类型，默认为DESApply
        ps.setString(12, DL.getOperateOrgID());//经办机构
        ps.setString(13, DL.getSaleManager());//经办人
        ps.setString(14, "1");//登记机构
        ps.setString(15, DL.getCurInputUser());//【当前操作人】
        ps.setString(16, DL.getDeductDate());//申请日期
        ps.setString(17, DL.getChannel());//营销渠道类型
        ps.setString(18, DL.getRateAdjType());//利率调整方式
        ps.setString(19, "1");//还款周期，默认为1
        ps.setString(20, "01");//利率定价方式默认固定加点
        ps.setString(21, "01");//利率模式，默认为01
        ps.setString(22, "M");//期限单位默认为月
        ps.setString(23, DL.getIntroducerID());//推荐人员工
        ps.setString(24, DL.getBarCodeNo());//影像条形码
        ps.setString(25, "2");//循环标志，默认为2
        ps.setString(26,"0");//绿色通道标志，默认为0
        ps.setString(27, DL.getMainReturnType());//主还款方式
        ps.setString(28, DL.getSaleChannel());//营销单位
        ps.setString(29,"1");//数据类型，默认为1
        ps.setString(30,DL.getPaymentMode());//贷款支付方式
        ps.setString(31, DL.getPaymentCardID());//支付卡
        ps.setString(32,DL.getAccountInName());//收款人名称
        ps.setString(33,DL.getAccountInNo());//收款人账号

        ps.setString(34,"PAB");//金融机构
        ps.setString(35,DL.getOwner());//业务所属
        ps.setString(36, "03");//客户类型，默认为03
        ps.setString(37,"010");//新增发放
        ps.setString(38,DL.getInputChannel());//渠道代码
        // InputType is written to both SigningMode and channelmode; for business types other than
        // "1140130" and "1140100" it may be an empty string.
        ps.setString(39,DL.getInputType());//申请方式
        ps.setString(40,DL.getInputType());//签署方式
        ps.setString(41,DL.getProjectNo());//商圈号
        ps.setString(42,DL.getProjectName());//商圈名称
        ps.setString(43,protectArea);//商圈所在行政区
        ps.setString(44,DL.getAccountRepayMentType());//还款账户类型
        ps.setDouble(45,DL.getBusinessRate());//日利率
        ps.setString(46, DL.getOutsideRecommendCard());//外部推荐卡号
        ps.setString(47, DL.getSignedPlace());//签订地点
        ps.setString(48, DL.getSaleChannelID());//销售终端编号
        ps.setString(49,DL.getApplyPurpose());//贷款用途
        ps.setString(50, DL.getPurposeType());//贷款用途性质
        // A single row is added and executed as a one-element batch.
        ps.addBatch();
        ps.executeBatch();
        ps.close();
}
	//7.3初始化原系统中信息卡信息
	public void initCardApplyInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// One cardapply_info row per application, keyed by the application serial.
		PreparedStatement ps = transaction.conn.prepareStatement("insert into cardapply_info (objectno,username,familyadd,familyzip,occupation,clientemail,clientmobile,clienttel,enterprise,managementadd,setupdate,corpzip,corpphone,wealthmgrno,wealthmgrname)" + " values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setString(1, DL.getApplySerialNo());
		ps.setString(2, DL.getCustomerName());
		ps.setString(3, DL.getFamilyAdd());
		ps.setString(4, DL.getFamilyZip());
		ps.setString(5, DL.getOccupation());
		ps.setString(6, DL.getClientEmail());
		ps.setString(7, DL.getClientMobile());
		// The stored phone joins area and number with a hyphen: "0755" and "12345678" give
		// "0755-12345678", while two empty strings give "-".
		ps.setString(8, DL.getHouseArea() + "-" + DL.getClientTel());
		ps.setString(9, DL.getEnterprise());
		ps.setString(10, DL.getManagementAdd());
		ps.setString(11, DL.getSetupDate());
		ps.setString(12, DL.getCorpZip());
		ps.setString(13, DL.getCorpArea() + "-" + DL.getCorpPhone());
		ps.setString(14, DL.getSaleManager());//归属客户经理
		// checkFeild has already required the manager's SerialNo to exist in sale_manager, so this
		// lookup reads that same manager's name.
		ps.setString(15, queryValue(transaction, "SELECT salername FROM sale_manager where serialno=?", DL.getSaleManager()));//归属客户经理名称

		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}
	//7.4初始化原系统中相关人信息
	public void initRelativeIndInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// Each landline is expected as "area-number". For "0755-1234" the number "1234" goes to
		// the telephone column and "0755" to the area column. A value without a hyphen stores ""
		// in both columns, and in "a-b-c" only "a" and "b" are kept.
		String telPhone = DL.getFamilyTelephone();
		String telPhoneNo = DL.getNoFamilyTelephone();
		PreparedStatement ps = transaction.conn.prepareStatement("insert into BUSINESS_IND_RELA (FamilyName,FamilyMobileTelephone,ObjectType,FamilyTelephone,FamilyRelationship,NoFamilyName,NoFamilyMobileTelephone," + "NoFamilyTelephone,NoFamilyRelationship,ObjectNo,Kinsfolk_Corp_Area,Telarea)" + "" + " values  (?,?,'CBCreditApply',?,?,?,?,?,?,?,?,?)");
		ps.setString(1, DL.getFamilyName());
		ps.setString(2, DataConvert.toString(DL.getFamilyMobileTelephone()));
		if(!"".equals(DataConvert.toString(telPhone))&&telPhone.contains("-") && telPhone.split("-").length > 1){
			ps.setString(3, DataConvert.toString(telPhone.split("-")[1]));
			ps.setString(10, DataConvert.toString(telPhone.split("-")[0]));
		}
		else{
			ps.setString(3, "");
			ps.setString(10, "");
		}
		ps.setString(4, DL.getFamilyRelationship());
		ps.setString(5, DL.getNoFamilyName());
		ps.setString(6, DataConvert.toString(DL.getNoFamilyMobileTelephone()));
		if(!"".equals(DataConvert.toString(telPhoneNo))&&telPhoneNo.contains("-") && telPhoneNo.split("-").length > 1){
			ps.setString(7, DataConvert.toString(telPhoneNo.split("-")[1]));
			ps.setString(11, DataConvert.toString(telPhoneNo.split("-")[0]));
		}
		else{
			ps.setString(7, "");
			ps.setString(11, "");
		}
		ps.setString(8, DL.getNoFamilyRelationship());
		ps.setString(9, DL.getApplySerialNo());
		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}
	//7.5初始化原系统中调查报告(调查信息)
	public void initCensusInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// The same Method code is looked up twice with attribute1 '0' and '1'. A code whose row
		// has attribute1 '0' is stored in Other, one with '1' is stored in Method, and a lookup
		// with no match gives null from queryValue.
		String enterCalMethod = queryValue(transaction, "select itemno from code_library where codeno='EnterCalMethod' and itemno =? and attribute1='0' and isinuse ='1'", DL.getMethod());
		String enterCalMethod1 = queryValue(transaction, "select itemno from code_library where codeno='EnterCalMethod' and itemno =? and attribute1='1' and isinuse ='1'", DL.getMethod());
		// The 16 placeholders map in column order to setters 1 to 16; column 12 repeats the
		// application amount.
		PreparedStatement ps =transaction.conn.prepareStatement("insert into Census_info(ObjectNo,LoanCardNo,BatchDetermination,MainBusiness,Date1,PipeliningSum1,Date2,PipeliningSum2,Date3,Other,Method,BusinessSum,FurtherComments,Conclusion,Volume,PipeliningSum3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setString(1, DL.getApplySerialNo());
		ps.setString(2, DL.getLoanCardNo());
		ps.setString(3, DL.getBatchDetermination());
		ps.setString(4, DL.getMainBusiness());
		ps.setString(5, DL.getDate1());
		ps.setDouble(6, DL.getPipeliningSum1());
		ps.setString(7, DL.getDate2());
		ps.setDouble(8, DL.getPipeliningSum2());
		ps.setString(9, DL.getDate3());
		ps.setString(10, DataConvert.toString(enterCalMethod));
		ps.setString(11, DataConvert.toString(enterCalMethod1));
		ps.setDouble(12, DL.getBusinessSum());
		ps.setString(13, DL.getFurtherComments());
		ps.setString(14, DL.getConclusion());
      	ps.setDouble(15, DL.getVolume());
		ps.setDouble(16, DL.getPipeliningSum3());
		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}
	//7.6初始化原系统任务表
	//申请方式为002时处理人为DTPM，否则为OPS并由流程池分配任务
	public void initTaskInfo(Transaction transaction,DDPALoanCredit DL) throws Exception{
		// Picks the handler: InputType "002" gives "DTPM", and anything else, including empty,
		// gives "OPS". The handler fills the user and current-user columns of both flow rows,
		// which place the application at phase 0040 of flow CB0051. The FLOW_TASK row uses the
		// flow serial generated in dealCancelFinacingAccount.
		String inputType = DL.getInputType();//申请方式
		String orgID = "";
		if("002".equals(DataConvert.toString(inputType))){orgID = "DTPM";}else{orgID = "OPS";}
		String flowNo = "CB0051";
		String flowName = "借贷联动贷款流程";
		transaction.executeSQL(" insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName, "+" OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+" values ('CBCreditApply','"+DataConvert.toString(DL.getApplySerialNo())+"','0300','DESApply','"+flowNo+"','"+flowName+"','0040','征信调查', "+" '1','示例金融机构','"+orgID+"','"+orgID+"',to_char(sysdate,'YYYY/MM/DD'),"+" to_char(sysdate,'yyyy/mm/dd hh24:mi:ss'),'"+orgID+"','"+orgID+"','1','示例金融机构') ");
		transaction.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName, "+" PhaseType,ApplyType,BeginTime,UserID,UserName,OrgID,OrgName,StandardTime1,StandardTime2) "+" values ('"+DataConvert.toString(DL.getFlowSerialNo())+"','CBCreditApply','"+DataConvert.toString(DL.getApplySerialNo())+"','"+flowNo+"','"+flowName+"','0040','征信调查', "+" '0300','DESApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),'"+orgID+"','"+orgID+"','1','示例金融机构','7200','7200') ");
		// Only OPS tasks are passed to GetFlowPool, with the object type, application serial, flow
		// task serial and role "A02"; DTPM tasks stay assigned as inserted.
		if(!"DTPM".equals(orgID)){
			Bizlet lm = new GetFlowPool();
			lm.setAttribute("ObjectType", "CBCreditApply");
			lm.setAttribute("ObjectNo",DataConvert.toString(DL.getApplySerialNo()));
			lm.setAttribute("SerialNo", DataConvert.toString(DL.getFlowSerialNo()));
			lm.setAttribute("Role","A02");
			lm.run(transaction);
		}
	}

	//7.1.1初始化客户基本信息表
	public void creditUserCustomerInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// Runs only for new customers, using the CustomerID generated just before; the type,
		// registering org, user and status are fixed values.
		PreparedStatement ps = transaction.conn.prepareStatement("insert into customer_info(CustomerID,CustomerName,CustomerType,CertID,InputOrgID,InputUserID,InputDate,Status,certType)" + "" + "values(?,?,?,?,?,?,?,?,?)");
		ps.setString(1, DL.getCustomerID());
		ps.setString(2, DL.getCustomerName());
		ps.setString(3, "03");// 客户类型，默认为03
		ps.setString(4, DL.getCertID());
		ps.setString(5, "1");// 登记机构，默认为1
		ps.setString(6, "OPS");// 登记人默认为OPS
		ps.setString(7, DL.getDeductDate());// 登记日期
		ps.setString(8, "1");// 客户状态，默认为1
		ps.setString(9, DL.getCertType());// 证件类型

		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}
	//7.1.2插入个人客户信息表
	public void creditUserIndrInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// The 33 columns map in order to setters 1 to 33; Tempsaveflag is fixed at "2" for
		// customers created here.
		PreparedStatement ps = transaction.conn.prepareStatement("insert into Ind_info(CustomerID,Fullname,CertID,Sex,CustomerLocation," + "Explain,ChildFlag,FamilyStatus,EduExperience,      UnitKind,LocalYear,certplace,FamilyAddCode,FamilyZIP," + "EmailAdd,MobileTelephone,HouseArea,FamilyTel,Enterprise,     ManagementAdd,SetupDate,CorpZip,CorpPhone_Area,CorpPhone_Tel," + "InputUserID,InputOrgID,certType,FamilyAdd,Occupation,birthday,DDPALOANCARDNO,batchdetermination,Tempsaveflag) "
				+ "values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setString(1, DL.getCustomerID());// 客户编号
		ps.setString(2, DL.getCustomerName());// 姓名
		ps.setString(3, DL.getCertID());// 证件号码
		ps.setString(4, DL.getSex());// 性别
		ps.setString(5, DL.getCustomerLocation());// 户口所在地
		ps.setString(6, DL.getExplain());// 房产状况
		ps.setString(7, DL.getChildFlag());// 子女情况
		ps.setString(8, DL.getFamilyStatus());// 居住状况
		ps.setString(9, DL.getEduExperience());// 教育程度
		ps.setString(10, DL.getUnitKind());// 行业类别

		ps.setString(11, DL.getLocalYear());// 居住年限
		ps.setString(12, DL.getCERTPLACE());// 证件所在地
		ps.setString(13, DL.getFamilyAddCode());// 住址行政区代码
		ps.setString(14, DL.getFamilyZip());// 邮政编码
		ps.setString(15, DL.getClientEmail());// 电子邮箱

		ps.setString(16, DL.getClientMobile());// 手机号码
		ps.setString(17, DL.getHouseArea());// 住宅区号
		ps.setString(18, DL.getClientTel());// 住宅电话
		ps.setString(19, DL.getEnterprise());// 所在企业名称
		ps.setString(20, DL.getManagementAdd());// 企业地址

		ps.setString(21, DL.getSetupDate());// 成立时间
		ps.setString(22, DL.getCorpZip());// 单位邮编
		ps.setString(23, DL.getCorpArea());// 单位区号
		ps.setString(24, DL.getCorpPhone());// 单位电话
		ps.setString(25, DL.getCurInputUser());// 登记人

		ps.setString(26, "1");// 管户机构(默认1)
		ps.setString(27, DL.getCertType());// 证件类型
		ps.setString(28, DL.getFamilyAdd());// 住址
		ps.setString(29, DL.getOccupation());// 职业
		ps.setString(30, DL.getBirthday());// 生日

		ps.setString(31, DL.getLoanCardNo());// 贷款卡号
		ps.setString(32, DL.getBatchDetermination());// 批量认定
		ps.setString(33, "2");// 暂存标志，默认为2
		ps.execute();
		ps.close();
	}
	//7.1对已存在客户的信息进行更新
	public void updateUserInfo(Transaction transaction,DDPALoanCredit DL) throws Exception {
		// Sets only the fields that are non-empty in the request, so blank inputs never overwrite
		// stored values. For example, with only FamilyAdd and ClientMobile present, a business
		// type other than "1140130" and a volume of 0, the SQL becomes "update Ind_info set
		// Tempsaveflag = Tempsaveflag, FamilyAdd = ?,MobileTelephone = ? where CustomerID = ?".
		// Its parameters are the address, the mobile number and the customer ID.
		String sql = "update Ind_info set Tempsaveflag = Tempsaveflag, ";
		List<String> params = new ArrayList<String>();
		
		if (!"".equals(DL.getFamilyAdd())) {
			sql += "FamilyAdd = ?,"; params.add(DataConvert.toString(DL.getFamilyAdd()));}//住址
		
		if (!"".equals(DL.getFamilyAddCode())) {
			sql += "FamilyAddCode = ?,"; params.add(DataConvert.toString(DL.getFamilyAddCode()));}//住址行政区代码
		
		if (!"".equals(DL.getFamilyZip())) {
			sql += "FamilyZip = ?,"; params.add(DataConvert.toString(DL.getFamilyZip()));}//邮编

		if (!"".equals(DL.getHouseArea())) {
			sql += "HouseArea = ?,"; params.add(DataConvert.toString(DL.getHouseArea()));}//住宅区号
		
		if (!"".equals(DL.getClientTel())) {
			sql += "FamilyTel = ?,"; params.add(DataConvert.toString(DL.getClientTel()));}//住宅电话
		
		if (!"".equals(DL.getClientMobile())) {
			sql += "MobileTelephone = ?,"; params.add(DataConvert.toString(DL.getClientMobile()));}//手机号码
		
		if (!"".equals(DL.getEduExperience())) {
			sql += "EduExperience = ?,"; params.add(DataConvert.toString(DL.getEduExperience()));}//教育程度
		
		if (!"".equals(DL.getCustomerLocation())) {
			sql += "CustomerLocation = ?,"; params.add(DataConvert.toString(DL.getCustomerLocation()));}//户口所在地
		
		if (!"".equals(DL.getOccupation())) {
			sql += "Occupation = ?,"; params.add(DataConvert.toString(DL.getOccupation()));}//职业
		
		if (!"".equals(DL.getFamilyStatus())) {
			sql += "FamilyStatus = ?,"; params.add(DataConvert.toString(DL.getFamilyStatus()));}//居住状况
		
		if (!"".equals(DL.getUnitKind())) {
			sql += "UnitKind = ?,"; params.add(DataConvert.toString(DL.getUnitKind()));}//行业类型
		
		if (!"".equals(DL.getEnterprise())) {
			sql += "Enterprise = ?,"; params.add(DataConvert.toString(DL.getEnterprise()));}//企业名称
		
		if (!"".equals(DL.getManagementAdd())) {
			sql += "ManagementAdd = ?,"; params.add(DataConvert.toString(DL.getManagementAdd()));}//企业地址
		
		if (!"".equals(DL.getSetupDate())) {
			sql += "SetupDate = ?,"; params.add(DataConvert.toString(DL.getSetupDate()));}//成立日期
		
		if (!"".equals(DL.getCorpArea())) {
			sql += "CorpPhone_Area = ?,"; params.add(DataConvert.toString(DL.getCorpArea()));}//单位区号
		
		if (!"".equals(DL.getCorpPhone())) {
			sql += "CorpPhone_Tel = ?,"; params.add(DataConvert.toString(DL.getCorpPhone()));}//单位电话
		
		if (!"".equals(DL.getClientEmail())) {
			sql += "EmailAdd = ?,"; params.add(DataConvert.toString(DL.getClientEmail()));}//邮箱
		
		if (!"".equals(DL.getCorpZip())) {
			sql += "CorpZip = ?,"; params.add(DataConvert.toString(DL.getCorpZip()));}//单位邮编
		
		if (!"".equals(DL.getExplain())) {
			sql += "Explain = ?,"; params.add(DataConvert.toString(DL.getExplain()));}//房产情况
		
		if (!"".equals(DL.getChildFlag())) {
			sql += "ChildFlag = ?,"; params.add(DataConvert.toString(DL.getChildFlag()));}//有无子女
		
		if (!"".equals(DL.getLoanCardNo())) {
			sql += "DDPALOANCARDNO = ?,"; params.add(DataConvert.toString(DL.getLoanCardNo()));}//贷款卡卡号
		
		if (!"".equals(DL.getBatchDetermination())) {
			sql += "BatchDetermination = ?,"; params.add(DataConvert.toString(DL.getBatchDetermination()));}//批量认定
		
		if (!"".equals(DL.getCurInputUser())) {
			sql += "InputUserID = ?,"; params.add(DataConvert.toString(DL.getCurInputUser()));}//登记人
		
		// Business type "1140130" always resets YearInCome to 0. Other types set it only for a
		// positive volume, written as the double's text, so 50000 becomes '50000.0'; otherwise
		// YearInCome stays unchanged.
		if ("1140130".equals(DL.getBusinessType())) {
			sql += "YearInCome = " + "0,";
		} else if (DL.getVolume() > 0) {
			sql += "YearInCome = '" + DL.getVolume() + "',";
		}
		
	
		// Drops the comma that follows the last appended assignment.
		sql = sql.substring(0, sql.length() - 1);// 去掉末尾的逗号
		// Parameters were added in the same order as their placeholders, so the customer ID must
		// come last to bind to the where clause.
		params.add(DL.getCustomerID());
		executeUpdate(transaction, sql += " where CustomerID = ?", params.toArray(new String[0]));
	}
	
	
}
