/* Stand-in for the remote EJB interface com.paic.ccf.query.biz.service.ejb.QueryReportService (credit-bureau report query service, not publicly available): the remote object the
 * callers look up through JNDI at the provider address of SZPAB_EI_ENV.properties; the callers call none of its methods. */
package com.paic.ccf.query.biz.service.ejb;

public interface QueryReportService extends javax.ejb.EJBObject {
}
