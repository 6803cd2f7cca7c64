package com.velvora.account.change;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * 说明：<big>借据变更Change处理接口类</big><br/>
 * 借据信息变更规则接口，与LoanChangeConfig一起配置
 * 每个处理类应当实现此接口，并通过LoanChangeConfig按变更类型获取<br/>
 *
 */
public interface ILoanChangeExecute {
	/**
	 * 执行前检查
	 * 返回检查发现的问题列表，列表为空表示检查通过
	 * @param loanBalance
	 * @param loanChange
	 * @return
	 * @throws Exception
	 */
	public ArrayList<String> preCheck(LoanBalance loanBalance, LoanChange loanChange) throws Exception;
	/**
	 * 执行核心方法
	 * @param LoanBalance
	 * @param loanChange
	 * @return
	 * @throws Exception
	 */
	public LoanBalance execute(LoanBalance LoanBalance, LoanChange loanChange) throws Exception;
	/**
	 * 更新数据库
	 * @param loanChange
	 * @param conn
	 * @throws LoanException
	 */
	public void updateDB(LoanChange loanChange,Connection conn) throws LoanException,SQLException;
}
