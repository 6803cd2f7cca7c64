/* Stand-in for the remote EJB interface com.paic.des.entry.biz.service.ejb.EntryTaskEjbService (data-entry task service, not publicly available): the remote object the
 * callers look up through JNDI at the provider address of SZPAB_EI_ENV.properties; the callers call none of its methods. */
package com.paic.des.entry.biz.service.ejb;

public interface EntryTaskEjbService extends javax.ejb.EJBObject {
}
