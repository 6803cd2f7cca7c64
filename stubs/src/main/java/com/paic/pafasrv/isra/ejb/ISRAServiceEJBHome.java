/* Stand-in for the remote EJB home com.paic.pafasrv.isra.ejb.ISRAServiceEJBHome (ISRA service, not publicly available). */
package com.paic.pafasrv.isra.ejb;

public interface ISRAServiceEJBHome extends javax.ejb.EJBHome {
	ISRAServiceEJB create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
