package com.velvora.web.service.imp;

import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;

import java.sql.Connection;

/**
  * 支付交易处理接口
 */
public interface PaymentTransHandlerClass {
	
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * log.
	 */
	static Log loginfo = ARE.getLog();
	
	
	/**
	 * 业务处理
	 * @param sObjectNo --对象流水号
	 * @param sPayType --放款代码
	 * @param dAmount --金额
	 * @param sObjectType --对象类型
	 * @param conn --数据库连接
	 * @return Object
	 * @throws Exception
	 */
	public Object run(String sObjectNo,String sPayType,double dAmount,String sObjectType
			, Connection conn) throws Exception;
	
	/**
	 * check takes a query name and an object manager, which run does not receive.
	 */
	public Object check(String sObjectNo,String sQueryName, 
			ObjectManager manager,
			Connection conn) throws Exception;

}
