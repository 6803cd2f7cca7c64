/*
 * Rebuilds the Flag='2' rows of CUSTOMER_COLUMN in one batch run for deductDate. execute first
 * loads month limits and prepares the reusable statements through initCustomerCulumn. It then runs
 * four deletes, re-scores records whose EffectDate has expired, and inserts records for two groups
 * of contracts: customers holding exactly one unfinished credit loan, and other housing, car or
 * credit contracts. Each pass queues statements that commitBatch runs and commits every 1000
 * counted rows and again at the end of the pass. The counters, the statements and
 * customerColumnCalculate are fields shared by all of these methods.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.CustomerColunmCalculate;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 批量重新计算贷记主动授信额度
 * 
 */
public class BatchCustomerColumn extends CommonExecuteUnit {
	
	//系统参数 过期重新计算
	private int PARAM_MONTH_OVERDUM = 2;
	//系统参数 最近的房贷的到期时间
	private int PARAM_MOUNTH_HOUSE_LIMIT = 14;
	//系统参数 多次贷款最近结清时间最大限制
	private int PARAM_MOUNTH_LIMIT = 12;
	//系统参数 结清车贷最近结清时间最大限制
	private int PARAM_MOUNTH_LIMIT_CAR = 12;
	//系统参数 结清信用贷最近结清时间最大限制
	private int PARAM_MOUNTH_LIMIT_CREDIT = 6;
	//系统参数 结清房贷最近结清时间最大限制
	private int PARAM_MOUNTH_LIMIT_HOUSE = 12;
	
	
	/**本次执行总记录 */
	private int DATA_COUNT = 0;

	/**过期重新计算后更新的总记录*/
	private int DATA_UPDATE_COUNT = 0;
	
	/**新增"信用贷主动授信"记录客户户数 */
	private int DATA_INSERT_CREDIT_COUNT = 0;
	
	/**新增的总记录，包括新增"信用贷主动授信"与"非信用贷主动授信"记录客户户数 */
	private int DATA_INSERT_COUNT = 0;
	
	/** 客户信息异常记录 */
	private int DATA_CUSTOMER_ERROR_COUNT = 0;
	
	/**删除信用不合格的客户  */
	private int DATA_DELETE_CUSTOMER_FORBIDDEN_COUNT = 0;
	
	/**删除有多笔"未结清信用贷"客户  */
	private int DATA_DELETE_CREDIT_FORBIDDEN_COUNT = 0;
	
	/**删除未结清时间小于14个月的房贷主动授信记录  */
	private int DATA_DELETE_LOWER_14_HOUSE_COUNT = 0;
	
	/**删除结清时间大于12个月的车贷/结清时间大于6个月的信用贷主动授信记录  */
	private int DATA_DELETE_UPPER_12_LOAN_COUNT = 0;
	

	/**
	 * Created in initCustomerCulumn on the same connection; calculateCustomerColumn,
	 * insertCustomerColumn and updateCustomerColumn all depend on it, so initCustomerCulumn must
	 * run before any of them.
	 */
	private CustomerColunmCalculate customerColumnCalculate = null;

	
	/**
	 * 主动授信客户汇总SQL
	 * 
	 * 来源说明：
	 * 主动授信中的新增客户  来源于合同表BUSINESS_CONTRACT
	 */
	private String SQL_ADD_MAIN_HEAD = "select M.SerialNo, M.CustomerID, M.CustomerName,M.ManageUserId , "
										+"CASE WHEN M.BusinessType like '1110%' THEN '10' WHEN M.BusinessType like '1120%' THEN '30' ELSE '40' END AS CustomerType "
										+"from BUSINESS_CONTRACT M where 1=1";

	//排除指定日期后已成功主动授信放款的客户
	private String SQL_ADD_HAD_FINISHED_ONCE = " and not exists (select 1 from BUSINESS_CONTRACT BC, BUSINESS_PUTOUT BP"
											+" where BC.CustomerID=M.CustomerID"
											+" and BP.ContractSerialno=BC.serialno"
											+" and BP.Putoutstatus='1' "
											+" and BC.Putoutdate >= ?"
											+" and BC.IsCustomerFlag='1')";
	
	//主动授信客户中信用状况不合格客户Flag=2 都不属于
	private String SQL_ADD_CREDIT_FORBIDDEN = "(select 1  from IND_INFO II , CUSTOMER_XIAOXIAO CX where M.CustomerID = II.CustomerID "
											+" and  CX.CertType = II.CertType and CX.CertID = II.CertID  and (CX.CustomerType = '2'  or CX.CustomerType = '3'))";
	
	//在未还余额中，有逾期本金和欠息的客户，客户 Flag=2 都不属于
	private String SQL_ADD_ORERDUE = "(select 1 from LOAN_BALANCE LB"
									+" where (LB.OverDueBalance + LB.PayInte + LB.PayInnerInte + LB.PayOutInte + LB.PayInnerInteFine + LB.PayOutInteFine) > 0"
									+" and LB.CUSTOMERID=M.CUSTOMERID)";
	
	//排除已计算过主动授信的合同
	private String SQL_ADD_HAD_CALCULATE = " and not exists (select 1 from CUSTOMER_COLUMN CC"
				+" where CC.ContractSerialNo=M.SerialNo and CC.Flag='2')";

	
	//完成一个完整的计算周期后，过期重新计算 
	private String SQL_MAIN_UPDATE = "select M.SerialNo, M.ContractSerialNo, M.CustomerID, M.CustomerType, II.employeeType "
		+ " from CUSTOMER_COLUMN M, IND_INFO II"
		+ " where II.CustomerID=M.CustomerID"
		+ " and M.Flag='2'"
		+" and TRIM(M.FinishContractSerialNo) IS NULL"
		+" and SUBSTR(M.EffectDate, 12) <= ?"  //EffectDate由起始日期和截止日期以"-"连接
		+ SQL_ADD_HAD_FINISHED_ONCE;
	
	//新增——未结清信用贷  只有  未结清信用贷
	private String SQL_MAIN_NEW_CREDIT = SQL_ADD_MAIN_HEAD
		+" and exists (select 1 from LOAN_BALANCE LB"
		+" where LB.CustomerID = M.CustomerID"
		+" and LB.LoanStatus='0'"
		+" and (LB.BusinessType like '1140%' or LB.BusinessType='1150060')"
		+" group by LB.CustomerID having count(LB.ContractSerialNo)=1)"
		+" and exists (select 1 from LOAN_BALANCE LB"
		+" where LB.ContractSerialNo=M.SerialNo"
		+" and LB.LoanStatus='0' and (LB.BusinessType like '1140%' or LB.BusinessType='1150060'))"
		+ SQL_ADD_HAD_CALCULATE
		+ SQL_ADD_HAD_FINISHED_ONCE
		+" and not exists "+ SQL_ADD_CREDIT_FORBIDDEN
		+" and not exists "+ SQL_ADD_ORERDUE;
	//新增——其他
	private String SQL_MAIN_NEW = SQL_ADD_MAIN_HEAD
		+" and ("
		//未结清 房贷  或者
		+"(M.BusinessType like '1110%'"
		+" and  exists (select 1 from LOAN_BALANCE LB"
		+" where LB.ContractSerialNo=M.SerialNo"
		+" and LB.LoanStatus in('0', '1','4','5')"
		+" and LB.BusinessType like '1110%'"
		+" having MAX(LB.MaturityDate) > ? ))"
		
		//已经结清 或
		+" or (((exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.SerialNo"
		+" and (LB.BusinessType like '1120%')"
		+" having MAX(LB.FinishDate) > ?)"
		+" or exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo = M.SerialNo"
		+" and ( LB.BusinessType like '1140%' or LB.BusinessType='1150060')"
		+" having MAX(LB.FinishDate) > ?)"
		+" or exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo = M.SerialNo"
		+" and ( LB.BusinessType like '1110%')"
		+" having MAX(LB.FinishDate) > ?))"
		//且 该合同没有未结清的贷款
		+" and not exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.SerialNo"
		+" and LB.LoanStatus in('0', '1','4','5') and (LB.BusinessType like '1120%' or LB.BusinessType like '1140%'"
		+" or LB.BusinessType='1150060' or LB.BusinessType like '1110%')"
		+"))"
		+" and (M.BusinessType like '1120%' or M.BusinessType like '1140%'"
		+" or M.BusinessType ='1150060'"
		+" or M.BusinessType like '1110%')"
		+")"
		//未结清车贷
		+" or (exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.SerialNo"
		+" and LB.LoanStatus='0' and LB.BusinessType like '1120%')"
		+" and M.BusinessType like '1120%')"
		+")"
		//客户没有未结清信用贷
		+" and not exists (select 1 from LOAN_BALANCE LB"
		+" where LB.CustomerID=M.CustomerID"
		+" and LB.LoanStatus in('0', '1','4','5')"
		+" and (LB.BusinessType like '1140%' or LB.BusinessType='1150060'))"
		+ SQL_ADD_HAD_CALCULATE
		+ SQL_ADD_HAD_FINISHED_ONCE
		+" and not exists"+ SQL_ADD_CREDIT_FORBIDDEN
		+" and not exists"+ SQL_ADD_ORERDUE
		+" order by M.CustomerID desc";

	/*
	 主动授信删除规则
	 1 信用不合格且在未还余额中有逾期本金和欠息的客户
	 2 主动授信客户有多笔 未结清信用贷
	 3 未结清房贷的最大到期日不晚于指定日期
	 4 已结清贷款的结清日期早于各自的期限
	*/
	
	//删除语句公共部分
	private String SQL_DELETE_HEAD = "delete from CUSTOMER_COLUMN M where Flag='2'"
		+" and TRIM(M.FinishContractSerialNo) is null";
	
	//1 信用不合格且有逾期的客户
	private String SQL_DELETE_1_CUSTOMER_FORBIDDEN = SQL_DELETE_HEAD
		+" and exists"+ SQL_ADD_CREDIT_FORBIDDEN
		+" and exists"+ SQL_ADD_ORERDUE;
	
	//2 主动授信客户有多笔 未结清信用贷
	private String SQL_DELETE_2_HAD_MORE_UN_FINISHED_CREDIT_LOAN = SQL_DELETE_HEAD
		+" and M.CustomerID in (select LB.CustomerID from LOAN_BALANCE LB"
		+" where LB.LoanStatus in('0', '1','4','5')"
		+" and (LB.BusinessType like '1140%' or LB.BusinessType ='1150060')"
		+" group by LB.CustomerID having count(LB.ContractSerialNo)>1)";
	
	//3 未结清房贷的最大到期日 <= 当前日期+14个月
	private String SQL_DELETE_3_LOWER_14 = SQL_DELETE_HEAD
		+" and exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo = M.ContractSerialNo"
		+" and LB.LoanStatus in('0', '1','4','5')"
		+" and LB.BusinessType like '1110%'"
		+" having MAX(LB.MaturityDate)<= ? )";
	
	//4 已经结清的贷款，结清日期早于各自期限
	private String SQL_DELETE_4_LOWER_12 = SQL_DELETE_HEAD
		+" and (exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.ContractSerialNo"
		+" and LB.BusinessType like '1120%' "
		+" having MAX(LB.FinishDate) < ?)"
		+" or exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.ContractSerialNo"
		+" and (LB.BusinessType like '1140%' or LB.BusinessType='1150060' )"
		+" having MAX(LB.FinishDate) < ?)"
		+" or exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.ContractSerialNo"
		+" and LB.BusinessType like '1110%'"
		+" having MAX(LB.FinishDate) < ?))"
		+" and not exists (select 1 from LOAN_BALANCE LB where LB.ContractSerialNo=M.ContractSerialNo"
		+" and LB.LoanStatus in('0', '1','4','5') and (LB.BusinessType like '1120%' or LB.BusinessType like '1140%'"
		+" or LB.BusinessType='1150060' or LB.BusinessType like '1110%'))";

	
	/**
	 * prstContract and prstCommon are prepared again for each query and closed after it; the
	 * closes in execute's finally only act on whichever was left open.
	 */
	private PreparedStatement prstContract = null;
	private ResultSet rsContract = null;
	/**
	 * prstCert, prstInsert, prstUpdate and prstDeleteUnCreditColumn are prepared once in
	 * initCustomerCulumn and reused for every row, so their batches build up across rows until
	 * commitBatch runs them.
	 */
	private PreparedStatement prstCert = null;
	private ResultSet rsCert = null;
	private PreparedStatement prstCommon = null;
	private ResultSet rsCommon = null;
	private PreparedStatement prstInsert = null;
	private PreparedStatement prstUpdate = null;
	private PreparedStatement prstDeleteUnCreditColumn = null;
	
	/**
	 * Builds Phone with nvl2: the mobile number comes first, and the family and work numbers are
	 * each added with a leading '-' only when not blank. For example, mobile plus work gives
	 * "mobile-work", and a blank mobile leaves the string starting with '-'.
	 */
	private String sqlCert = "select CertType, CertID, employeeType, "
		+" (nvl2(trim(MobileTELEPhone),trim(MobileTELEPhone), '')||nvl2(trim(FamilyTel), '-'||trim(FamilyTel), '')"
		+"|| nvl2(trim(WorkTel), '-'||trim(WorkTel), '')) as Phone"
		+" from IND_INFO where CustomerID=?";
	
	/**
	 * Twenty columns but sixteen placeholders: InputUserID is 'Batch', InputOrgID '1', Flag '2'
	 * and CheckFlag '1' are fixed, and the sixteenth placeholder is InputDate, which
	 * insertCustomerColumn sets to deductDate.
	 */
	private String SQL_INSERT = "insert into CUSTOMER_COLUMN (SerialNo, CustomerID, CustomerName,"
		+" CertType, CertID, Phone, CustomerType, EngageType,"
		+" BusinessSum, EffectDate, ContractSerialNo, OperateuserId,"
		+"Location,Balance,Status,"
		+" InputUserID, InputOrgID, InputDate, Flag,CheckFlag)"
		+" values (?, ?,?,?,?,?,"
		+" ?,?,?,?,?,"
		+" ?,?,?,?, 'Batch', '1', ?, '2','1')";
	
	/**
	 * Matches a single Flag='2' record by SerialNo; EngageType is filled with the employeeType
	 * read by SQL_MAIN_UPDATE, and UpdateDate with deductDate.
	 */
	private String SQL_UPDATE = "update CUSTOMER_COLUMN set"
		+" BusinessSum=?, EngageType=?, EffectDate=?,"
		+" UpdateUserID='Batch', UpdateDate=?,Status=?"
		+" where Flag='2'"
		+" and SerialNo=?";
	
	/**
	 * Parameter 1 is the contract kept, parameter 2 the customer; every other Flag='2' record of
	 * that customer is removed.
	 */
	private String SQL_DELETE_UN_CREDIT_COLUMN = "delete from CUSTOMER_COLUMN where Flag='2' and ContractSerialNo<>? and CustomerID=?";//删除该客户其他合同的主动授信

	/**
	 * Returns unitStatus: 1 when init answers "skip" or all passes finish, 2 when any step throws.
	 * The order is fixed: deletes first, then the update pass, then the two insert passes.
	 */
	public int execute() {
		try {
			// init also supplies deductDate, the date from which all limits below are computed.
			String errorPlot = super.init();
			String deductDate = this.deductDate;
			
			// The early return still passes through the outer finally, so clearResource runs even
			// when the unit is skipped.
			if (errorPlot.equalsIgnoreCase("skip")) {
				return 1;
			}
			
			logger.info("\n\n\n\n\n=====================" + deductDate + "主动授信批量计算开始=====================");

			// Holds the customer of the previous SQL_MAIN_NEW row so IND_INFO is read once per
			// customer in that pass.
			String lastCustomerId = null;
			String customerName = null;
			String customerType = null;
			String contractSerialNo = null;
			String certType = null;
			String certId = null;
			String phone = null;
			String employeeType = null;
			String operateUserId = null;
			double businessSum = 0.0;
			String serialNo = null;
			String customerId = null;
			try {
				// Must come before the date arithmetic below, because it replaces the default
				// month limits in the fields with values from getCodeTimeLimit.
				this.initCustomerCulumn();
				
				//主动授信 Flag=2  放款到期日期至少相差14个月 的客户
				String date = DateTools.getRelativeDate(deductDate, "M", PARAM_MOUNTH_HOUSE_LIMIT);
				//主动授信 Flag=2  车贷结清时间限制
				String dateCar = DateTools.getRelativeDate(deductDate, "M", -PARAM_MOUNTH_LIMIT_CAR);
				//主动授信 Flag=2  信用贷结清时间限制
				String dateCredit = DateTools.getRelativeDate(deductDate, "M", -PARAM_MOUNTH_LIMIT_CREDIT);
				//主动授信 Flag=2  房贷结清时间限制
				String dateHouse = DateTools.getRelativeDate(deductDate, "M", -PARAM_MOUNTH_LIMIT_HOUSE);
				//排除此日期后成功主动授信的客户
				String dateMore = DateTools.getRelativeDate(deductDate, "M", -PARAM_MOUNTH_LIMIT);
				//有效期截止日的比较日期（次日）
				String dateEffect = DateTools.getRelativeDate(deductDate, "D", 1);
			
				// The dates are pasted into the SQL text with replaceFirst only for this log
				// message, in the same order as the real bindings; the statements actually run use
				// bound parameters.
				logger.info("\nMaturityDate <= " + date + "【排除未结清剩余放贷合同期限小于14个月的记录】"
						  + "\nFinishDate <= " + dateCar + "【排除结清时间大于12个月的车贷记录】"
						  + "\nFinishDate <= " + dateCredit + "【排除结清时间大于6个月的信用贷记录】"
						  + "\nFinishDate <= " + dateHouse + "【排除结清时间大于6个月的房贷贷记录】"
						  + "\nBC.Putoutdate >= " + dateMore + "【排除12个月内成功主动授信的客户】"
						  + "\nSUBSTR(EffectDate, 12) > " + dateEffect + "【排除未过期的主动授信记录】"
						  + "\n【删除信用不合格的主动授信记录】" + this.SQL_DELETE_1_CUSTOMER_FORBIDDEN
						  + "\n【删除有多笔\"未结清信用贷\"客户的主动授信记录】" + this.SQL_DELETE_2_HAD_MORE_UN_FINISHED_CREDIT_LOAN
						  + "\n【删除未结清房贷剩余贷款时间小于14个月的主动授信记录】" + this.SQL_DELETE_3_LOWER_14.replaceFirst("\\?", "'"+date+"'")
						  + "\n【删除结清时间大于12个月的车贷/结清时间大于6个月的信用贷主动授信记录】" + this.SQL_DELETE_4_LOWER_12.replaceFirst("\\?", "'"+dateCar+"'").replaceFirst("\\?", "'"+dateCredit+"'").replaceFirst("\\?", "'"+dateHouse+"'")					  
						  + "\n【更新】" + this.SQL_MAIN_UPDATE.replaceFirst("\\?", "'"+dateEffect+"'").replaceFirst("\\?", "'"+dateMore+"'")
						  + "\n【新增——未结清信用贷】" + this.SQL_MAIN_NEW_CREDIT.replaceFirst("\\?", "'"+dateMore+"'")
						  + "\n【新增——其他】" + this.SQL_MAIN_NEW.replaceFirst("\\?", "'"+date+"'").replaceFirst("\\?", "'"+dateCar+"'")
						  .replaceFirst("\\?", "'"+dateCredit+"'").replaceFirst("\\?", "'"+dateHouse+"'").replaceFirst("\\?", "'"+dateMore+"'")
						  + "\n");

				//删除信用不合格的主动授信
				prstCommon = connection.prepareStatement(SQL_DELETE_1_CUSTOMER_FORBIDDEN);
				// The first two deletes take no parameters and run before auto-commit is switched
				// off below.
				DATA_DELETE_CUSTOMER_FORBIDDEN_COUNT +=prstCommon.executeUpdate();
				prstCommon.close();
				
				//删除有多笔"未结清信用贷"客户的主动授信
				prstCommon = connection.prepareStatement(SQL_DELETE_2_HAD_MORE_UN_FINISHED_CREDIT_LOAN);
				DATA_DELETE_CREDIT_FORBIDDEN_COUNT += prstCommon.executeUpdate();
				prstCommon.close();
				
				//删除未结清房贷剩余贷款时间小于14个月的主动授信记录 
				prstCommon = connection.prepareStatement(SQL_DELETE_3_LOWER_14);
				// date is deductDate plus PARAM_MOUNTH_HOUSE_LIMIT months (14 by default), so
				// records whose unfinished housing loans all mature on or before that point are
				// removed.
				prstCommon.setString(1, date);
				DATA_DELETE_LOWER_14_HOUSE_COUNT +=prstCommon.executeUpdate();
				prstCommon.close();
				
				//删除结清时间大于12个月的车贷/结清时间大于6个月的信用贷主动授信记录
				prstCommon = connection.prepareStatement(SQL_DELETE_4_LOWER_12);
				// The bind order must follow SQL_DELETE_4_LOWER_12: car, then credit, then housing
				// finish-date limit.
				prstCommon.setString(1, dateCar);
				prstCommon.setString(2, dateCredit);
				prstCommon.setString(3, dateHouse);
				DATA_DELETE_UPPER_12_LOAN_COUNT +=prstCommon.executeUpdate();
				prstCommon.close();
				
				logger.info("过期重新计算主动授信 处理开始>>>>>>>>>");

				//过期的主动授信重新计算
				prstContract = connection.prepareStatement(SQL_MAIN_UPDATE);
				// dateEffect is the day after deductDate, so a record whose EffectDate end date is
				// on or before that day counts as expired. dateMore excludes customers who already
				// had a Flag customer loan put out since that date.
				prstContract.setString(1, dateEffect);
				prstContract.setString(2, dateMore);
				rsContract = prstContract.executeQuery();
				// From here on, updates and inserts become permanent only through commitBatch; the
				// rollback in the catch undoes only work queued since the last commit.
				connection.setAutoCommit(false);
				while (rsContract.next()) {
					DATA_COUNT++;
					contractSerialNo = rsContract.getString("ContractSerialNo");
					serialNo  = rsContract.getString("SerialNo");
					customerType = rsContract.getString("CustomerType");
					employeeType = rsContract.getString("employeeType");
					// Re-scores with the CustomerType already stored on the record, so the amount
					// follows the same housing, car or credit rule as when it was inserted.
					businessSum = calculateCustomerColumn(contractSerialNo,customerType);
					updateCustomerColumn(serialNo,employeeType,businessSum,contractSerialNo);
					// DATA_COUNT is shared by all three passes, so the 1000-row commit boundary
					// carries over from one pass into the next.
					if(DATA_COUNT%1000==0){
						commitBatch();
					}
				}

				// Flushes the remainder of this pass; the insert batch is still empty here, so
				// only updates are counted.
				commitBatch();
				rsContract.close();
				prstContract.close();
				
				logger.info("新增\"信用贷主动授信\" 处理开始>>>>>>>>>");
				
				prstContract = connection.prepareStatement(SQL_MAIN_NEW_CREDIT);
				prstContract.setString(1, dateMore);
				rsContract = prstContract.executeQuery();

				while (rsContract.next()) {
					DATA_COUNT ++;
					serialNo  = rsContract.getString("SerialNo");
					customerId = rsContract.getString("CustomerID");
					customerName = rsContract.getString("CustomerName");
					customerType = rsContract.getString("CustomerType");
					operateUserId = rsContract.getString("ManageUserId");
					
					// A customer with no IND_INFO row is counted as an error and skipped through
					// continue, which also skips the periodic commit check for that row.
					prstCert.setString(1, customerId);
					rsCert = prstCert.executeQuery();
					if (rsCert.next()) {
						certType = rsCert.getString("CertType");
						certId = rsCert.getString("CertID");
						phone = rsCert.getString("Phone");
						employeeType = rsCert.getString("employeeType");
					}else{
						DATA_CUSTOMER_ERROR_COUNT ++;
						logger.warn("客户信息异常！客户编号【" + customerId + "】客户名称【" + customerName + "】");
						continue;
					}
					rsCert.close();
					rsCert = null;
					
					// Queued before the insert so that, when commitBatch runs, the customer's
					// records for other contracts are deleted before the new one for this contract
					// is inserted.
					prstDeleteUnCreditColumn.setString(1, serialNo);
					prstDeleteUnCreditColumn.setString(2, customerId);
					prstDeleteUnCreditColumn.addBatch(); //删除该客户其他合同的主动授信
					
					businessSum = calculateCustomerColumn(serialNo,customerType);
					insertCustomerColumn(customerId,customerName,certType,certId,phone,customerType,employeeType,businessSum,serialNo,operateUserId);
					
					if(DATA_COUNT%1000==0){
						commitBatch();
					}
				}
				
				commitBatch();
				rsContract.close();
				prstContract.close();
				// The credit pass is the first to insert and the update pass adds nothing to
				// DATA_INSERT_COUNT, so the running total equals the credit inserts; the final log
				// takes the rest as non-credit inserts.
				DATA_INSERT_CREDIT_COUNT = DATA_INSERT_COUNT;
				
				logger.info("新增\"非信用贷主动授信\" 处理 开始>>>>>>>>>");
				
				prstContract = connection.prepareStatement(SQL_MAIN_NEW);
				// Five bindings in query order: the housing maturity limit, then the car, credit
				// and housing finish limits, then dateMore for the already-granted check.
				prstContract.setString(1, date);
				prstContract.setString(2, dateCar);
				prstContract.setString(3, dateCredit);
				prstContract.setString(4, dateHouse);
				prstContract.setString(5, dateMore);
				
				rsContract = prstContract.executeQuery();

				while (rsContract.next()) {
					DATA_COUNT ++;
					serialNo  = rsContract.getString("SerialNo");
					customerId = rsContract.getString("CustomerID");
					customerName = rsContract.getString("CustomerName");
					customerType = rsContract.getString("CustomerType");
					operateUserId = rsContract.getString("ManageUserId");
					
					// SQL_MAIN_NEW is ordered by CustomerID, so one customer's contracts arrive
					// together and reuse the cert, phone and employeeType read for the first of
					// them.
					if(lastCustomerId == null || !lastCustomerId.equals(customerId)){
						lastCustomerId = customerId;
						prstCert.setString(1, customerId);
						rsCert = prstCert.executeQuery();
						if (rsCert.next()) {
							certType = rsCert.getString("CertType");
							certId = rsCert.getString("CertID");
							phone = rsCert.getString("Phone");
							employeeType = rsCert.getString("employeeType");
						}else{
							DATA_CUSTOMER_ERROR_COUNT ++;
							logger.warn("客户信息异常！客户编号【" + customerId + "】客户名称【" + customerName + "】");
							// Cleared so the next row of the same customer looks it up again
							// instead of reusing values left from another customer; that row is
							// counted as an error again.
							lastCustomerId = null;
							continue;
						}
						rsCert.close();
						rsCert = null;
					}
					businessSum = calculateCustomerColumn(serialNo,customerType);
					insertCustomerColumn(customerId,customerName,certType,certId,phone,customerType,employeeType,businessSum,serialNo,operateUserId);
					
					if(DATA_COUNT%1000==0){
						commitBatch();
					}
				}
				commitBatch();
				rsContract.close();
				prstContract.close();
				// Set only after every pass has committed; any exception leaves it to the outer
				// catch, which sets 2.
				unitStatus = 1;
				
			} catch (Exception e) {
				// Undoes only uncommitted batches; chunks already committed by commitBatch and the
				// deletes run before auto-commit was switched off stay in place. The wrapped
				// exception reaches the outer catch.
				connection.rollback();
				throw new Exception(e);
			} finally {
				// Restores auto-commit and closes statements even on failure, then logs the
				// counters as they stood when the run ended.
				connection.setAutoCommit(true);
				if(rsCert!=null)rsCert.close();
				if(rsCommon!=null)rsCommon.close();
				if(rsContract!=null)rsContract.close();
				if(prstCert!=null)prstCert.close();
				if(prstContract!=null)prstContract.close();
				if(prstInsert!=null)prstInsert.close();
				if(prstUpdate!=null)prstUpdate.close();
				if(prstDeleteUnCreditColumn!=null)prstDeleteUnCreditColumn.close();
				if(prstCommon!=null)prstCommon.close();
				logger.info("\n\n===============================" + deductDate + "主动授信批量计算结果==============================="
					+ "\n本次执行总记录："+DATA_COUNT+"条"
					+ "\n过期重新计算后更新的记录："+DATA_UPDATE_COUNT+"条"
					+ "\n客户信息异常记录："+DATA_CUSTOMER_ERROR_COUNT+"条"
					+ "\n新增成功总记录："+ DATA_INSERT_COUNT+"条"
					+ "\n新增信用贷主动授信（未结清信用贷）记录："+DATA_INSERT_CREDIT_COUNT+"条"
					+ "\n新增房贷/车贷/信用贷（已结清信用贷）主动授信记录："+(DATA_INSERT_COUNT-DATA_INSERT_CREDIT_COUNT)+"条"
					+ "\n删除信用不合格的客户的主动授信记录："+DATA_DELETE_CUSTOMER_FORBIDDEN_COUNT+"条"
						+ "\n删除有多笔\"未结清信用贷\"客户的主动授信记录："+DATA_DELETE_CREDIT_FORBIDDEN_COUNT+"条"
						+ "\n删除未结清时间小于14个月的房贷主动授信记录："+DATA_DELETE_LOWER_14_HOUSE_COUNT+"条"
						+ "\n删除结清时间大于12个月的车贷/结清时间大于6个月的信用贷主动授信记录："+DATA_DELETE_UPPER_12_LOAN_COUNT+"条"
					+ "\n==============================================================================\n\n\n\n\n"
				);
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// 2 marks failure for the caller; clearResource in the finally still runs.
			unitStatus = 2;
		}finally{
			clearResource();
		}
		
		return unitStatus;
	}
	
	/**
	 * Runs the three queued batches in a fixed order (other-contract deletes, inserts, updates)
	 * and commits them together.
	 */
	private void commitBatch() throws SQLException{
		prstDeleteUnCreditColumn.executeBatch();
		int[] is = prstInsert.executeBatch();
		int[] us = prstUpdate.executeBatch();
		connection.commit();
		// Counts queued statements, not rows affected: each addBatch adds one to these totals,
		// whatever the database reports for it.
		DATA_INSERT_COUNT += is.length;
		DATA_UPDATE_COUNT += us.length;
		logger.info("已完成："+DATA_COUNT);
	}
	
	/**
	 * Loads the six month limits by code name, overwriting the field defaults, and prepares the
	 * statements that are reused for every row.
	 */
	private void initCustomerCulumn() throws Exception{
		customerColumnCalculate = new CustomerColunmCalculate(connection);
		PARAM_MONTH_OVERDUM = customerColumnCalculate.getCodeTimeLimit("OverDum");
		PARAM_MOUNTH_HOUSE_LIMIT = customerColumnCalculate.getCodeTimeLimit("HouseLimit");
		PARAM_MOUNTH_LIMIT = customerColumnCalculate.getCodeTimeLimit("OnceMoreLimit");
		PARAM_MOUNTH_LIMIT_CAR = customerColumnCalculate.getCodeTimeLimit("CompletLimit_Car");
		PARAM_MOUNTH_LIMIT_CREDIT = customerColumnCalculate.getCodeTimeLimit("CompletLimit_Credit");
		PARAM_MOUNTH_LIMIT_HOUSE = customerColumnCalculate.getCodeTimeLimit("CompletLimit_House");
		prstCert = connection.prepareStatement(sqlCert);
		prstInsert = connection.prepareStatement(SQL_INSERT);
		prstUpdate = connection.prepareStatement(SQL_UPDATE);
		prstDeleteUnCreditColumn = connection.prepareStatement(SQL_DELETE_UN_CREDIT_COLUMN);
	}
	
	/**
	 * customerType comes from the CASE in SQL_ADD_MAIN_HEAD: '10' for 1110% contracts goes to
	 * calculateHouse, '30' for 1120% to calculateCar, '40' for the rest to calculateCredit. Null,
	 * empty or any other code returns 0.0.
	 */
	private double calculateCustomerColumn(String contractSerialNo, String customerType) throws Exception {
		double HouseEngageSum = 0.0;
		if(customerType==null || "".equals(customerType)){
			return 0.0;
		}
		if ("10".equals(customerType)) {
			HouseEngageSum = customerColumnCalculate.calculateHouse(contractSerialNo);
		} else if ("30".equals(customerType)) {
			HouseEngageSum = customerColumnCalculate.calculateCar(contractSerialNo);
		} else if ("40".equals(customerType)) {
			HouseEngageSum = customerColumnCalculate.calculateCredit(contractSerialNo);
		}
		return HouseEngageSum;
	}
	
	
	/**
	 * Returns "start-end", where the end is PARAM_MONTH_OVERDUM months after deductDate (2 by
	 * default). With a ten-character deductDate the end starts at character 12, which is what
	 * SUBSTR(EffectDate, 12) in SQL_MAIN_UPDATE compares.
	 */
	private String getEffectDate(String deductDate)throws Exception{
		String effectDate = DateTools.getRelativeDate(deductDate, "M", PARAM_MONTH_OVERDUM);
		return deductDate+"-"+effectDate;
	}

	/**
	 * sourceType is the employeeType from IND_INFO and goes into EngageType; the row is only
	 * queued, and it is written when commitBatch runs.
	 */
	private void insertCustomerColumn(String customerId,String customerName,String certType,String certID,String phone, String customerType, String sourceType, double businessSum,String contractSerialNo,String operateUserId) throws Exception {
		String deductDate = this.deductDate;
		String effectDate = getEffectDate(deductDate);
		String serialNo = null;
		// A fresh statement is prepared and closed for each insert to draw the next
		// SEQ_CUSTOMER_COLUMN value as 13-digit zero-padded text.
		prstCommon = connection.prepareStatement("select TO_CHAR(SEQ_CUSTOMER_COLUMN.nextVal, '0000000000000') from DUAL"); 
		rsCommon = prstCommon.executeQuery();
		if (rsCommon.next()) {
			// The key is deductDate with '/' removed and its first two characters dropped,
			// followed by the sequence text; Oracle's TO_CHAR puts a leading sign space on that
			// text, which the next line strips.
			serialNo = deductDate.replaceAll("/", "").substring(2) + rsCommon.getString(1);
			serialNo = serialNo.replaceAll(" ", "");
		}
		rsCommon.close();
		prstCommon.close();
		
		// searchCustomer returns an '@'-separated string; fields 0, 1 and 3 are read as location,
		// balance and status, so it must have at least four fields.
		String [] balanceLocation = customerColumnCalculate.searchCustomer(contractSerialNo).split("@");
		String location = DataConvert.toString(balanceLocation[0]);
		double balance = DataConvert.toDouble(balanceLocation[1]);
		String status = DataConvert.toString(balanceLocation[3]);
		
		prstInsert.setString(1, serialNo);
		prstInsert.setString(2, customerId);
		prstInsert.setString(3, customerName);
		prstInsert.setString(4, certType);
		prstInsert.setString(5, certID);
		prstInsert.setString(6, phone);
		prstInsert.setString(7, customerType);
		prstInsert.setString(8, sourceType);
		prstInsert.setDouble(9, businessSum);
		prstInsert.setString(10, effectDate);
		prstInsert.setString(11, contractSerialNo);
		prstInsert.setString(12, operateUserId);
		prstInsert.setString(13, location);
		prstInsert.setDouble(14, balance);
		prstInsert.setString(15, status);
		prstInsert.setString(16, deductDate);
		
		prstInsert.addBatch();
	}
	
	/**
	 * Recomputes EffectDate from deductDate, so an updated record gets a new period starting on
	 * the run date.
	 */
	private void updateCustomerColumn(String serialNo ,String sourceType, double businessSum,String contractSerialNo) throws Exception {
		String deductDate = this.deductDate;
		String effectDate = getEffectDate(deductDate);
		// Only field 3, the status, is used here; location and balance stored at insert time are
		// left unchanged.
		String [] balanceLocation = customerColumnCalculate.searchCustomer(contractSerialNo).split("@");
		String status = DataConvert.toString(balanceLocation[3]);
		
		prstUpdate.setDouble(1, businessSum);
		prstUpdate.setString(2, sourceType);
		prstUpdate.setString(3, effectDate);
		prstUpdate.setString(4, deductDate);
		prstUpdate.setString(5, status);
		prstUpdate.setString(6, serialNo);

		prstUpdate.addBatch();
	}

}
