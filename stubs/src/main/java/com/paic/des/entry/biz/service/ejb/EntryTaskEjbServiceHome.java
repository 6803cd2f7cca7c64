/* Stand-in for the remote EJB home com.paic.des.entry.biz.service.ejb.EntryTaskEjbServiceHome (data-entry task service, not publicly available). */
package com.paic.des.entry.biz.service.ejb;

public interface EntryTaskEjbServiceHome extends javax.ejb.EJBHome {
	EntryTaskEjbService create() throws javax.ejb.CreateException, java.rmi.RemoteException;
}
