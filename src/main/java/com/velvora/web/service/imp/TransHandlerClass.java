package com.velvora.web.service.imp;

import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;

import java.sql.Connection;

/**
 * This has the same run and check signatures as HandlerClass. The two interfaces are still
 * separate types, so an implementation of one is not an instance of the other.
 */
public interface TransHandlerClass {
	
	/**
	 * 业务处理
	 * @param sObjectNo --对象流水号
	 * @param sObjectType --对象类型
	 * @param sQueryName --执行语句
	 * @param sQueryParam1
	 * @param sQueryParam2
	 * @param sQueryParam3
	 * @param sQueryParam4
	 * @param sQueryParam5
	 * @param m -- 请求信息
	 * @param manager --对象管理器
	 * @param conn --数据库连接
	 * @return Object
	 * @throws Exception
	 */
	public Object run(String sObjectNo,String sObjectType,String sQueryName, 
					String sQueryParam1,String sQueryParam2,double sQueryParam3,
					String sQueryParam4, String sQueryParam5,
					P2PRequstObject m,ObjectManager manager, Connection conn) throws Exception;
	
	/**
	 * check gets only object identity, the manager and the connection, with no query name or
	 * request.
	 */
	public Object check(String sObjectNo,String sObjectType,ObjectManager manager, Connection conn) throws Exception;
	
}
