package com.velvora.app.accounting.trans;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;

import java.util.ArrayList;

/**
 * 实构交易脚本
 */
public interface ITransactionScript {
	
	/**
	 * 初始化
	 * @param transaction 要处理的交易
	 * @param objectManager Persistence manager
	 * @throws Exception
	 */
	public void init(BusinessObject transaction,ObjectManager objectManager) throws Exception;
	
	/**
	 * 交易规则校验
	 * @param transaction 要处理的交易
	 * @return check result desc
	 * @throws Exception
	 */
	public ArrayList<String> check(BusinessObject transaction) throws Exception;
	
	/**
	 * 执行交易脚本
	 * @param transaction 要处理的交易
	 * @return BusinessObject
	 */
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception;
}
