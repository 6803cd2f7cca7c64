/* Stand-in for the remote EJB interface com.paic.pass.biz.service.ejb.Facade4CFSService (Facade4CFS service, not publicly available): the remote object the
 * callers look up through JNDI at the provider address of SZPAB_EI_ENV.properties; the callers call none of its methods. */
package com.paic.pass.biz.service.ejb;

public interface Facade4CFSService extends javax.ejb.EJBObject {
}
