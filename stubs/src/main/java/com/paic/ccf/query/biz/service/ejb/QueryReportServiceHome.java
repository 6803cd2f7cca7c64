/* Stand-in for the remote EJB home com.paic.ccf.query.biz.service.ejb.QueryReportServiceHome (credit-bureau report query service, not publicly available). */
package com.paic.ccf.query.biz.service.ejb;

public interface QueryReportServiceHome extends javax.ejb.EJBHome {
	QueryReportService create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
