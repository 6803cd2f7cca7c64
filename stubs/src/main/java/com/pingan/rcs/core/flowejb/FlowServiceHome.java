/* Stand-in for the risk-control flow service's EJB home (com.pingan.rcs.core.flowejb.FlowServiceHome, a remote server's
 * client jar, not available): the type the JNDI lookup of BankDataUnionQueryTools is cast to (ljs.* / xb.* settings);
 * the code calls none of its members. */
package com.pingan.rcs.core.flowejb;

public interface FlowServiceHome {
}
