/*
 * Handler contract: run acts on an object by number and type with a query name, five parameters, a
 * request object, a manager and a connection; check takes only the object, the manager and the
 * connection.
 */
package com.velvora.web.service.imp;

import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;

import java.sql.Connection;

public interface HandlerClass{
	
	public Object run(String sObjectNo,String sObjectType,String sQueryName, 
					String sQueryParam1,String sQueryParam2,double sQueryParam3,
					String sQueryParam4, String sQueryParam5,
					P2PRequstObject m,ObjectManager manager, Connection conn) throws Exception;
	
	public Object check(String sObjectNo,String sObjectType,ObjectManager manager, Connection conn) throws Exception;
	
}
