package com.velvora.app.accounting.rpt;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;

/**
 * 还款计划计算引擎的接口<br>
 * <br>
 * 所有还款计划计算引擎都需要实现该接口
 */
public interface IRepayScheduleEngine{
	
	
	/**
	 * 计算还款金额
	 * @param loanAccount 借据对象
	 * @return 计算后的还款金额
	 * @throws LoanException
	 * @throws Exception
	 */
	public double calRepaymentAmount(BusinessObject loanAccount) throws LoanException,Exception;
	/**
	 * 计算下次还款日
	 * @param loanAccount 借据对象
	 * @param begindate 开始日期
	 * @return 计算后的下次还款日
	 * @throws LoanException
	 * @throws Exception
	 */
	public String calNextPayDate(BusinessObject loanAccount,String begindate) throws LoanException,Exception;
	/**
	 * 获取还款金额类型
	 * @param loanAccount 借据对象
	 * @return 还款金额类型
	 * @throws LoanException
	 * @throws Exception
	 */
	public String getRepayAmountType(BusinessObject loanAccount) throws LoanException,Exception;	
	/**
	 * 计算还款计划
	 * @param loanAccount 借据对象
	 * @return 还款计划结果集
	 * @throws Exception
	 */
	public BusinessObject getPaymentSchedule(BusinessObject loanAccount) throws Exception;
	/**
	 * 计算起始日至上次结息日的期数
	 * @param loanAccount 借据对象
	 * @return 期数
	 * @throws Exception
	 */
	public int calSTerm(BusinessObject loanAccount) throws Exception;
}
