/* Stand-in for the remote EJB home com.paic.pass.biz.service.ejb.Facade4CFSServiceHome (Facade4CFS service, not publicly available). */
package com.paic.pass.biz.service.ejb;

public interface Facade4CFSServiceHome extends javax.ejb.EJBHome {
	Facade4CFSService create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
