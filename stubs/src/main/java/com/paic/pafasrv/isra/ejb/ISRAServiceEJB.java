/* Stand-in for the remote EJB interface com.paic.pafasrv.isra.ejb.ISRAServiceEJB (ISRA service, not publicly available): the remote object the
 * callers look up through JNDI at the provider address of SZPAB_EI_ENV.properties; the callers call none of its methods. */
package com.paic.pafasrv.isra.ejb;

public interface ISRAServiceEJB extends javax.ejb.EJBObject {
}
