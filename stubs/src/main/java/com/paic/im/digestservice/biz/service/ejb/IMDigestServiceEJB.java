/* Stand-in for the image server's digest service interface (com.paic.im.digestservice.biz.service.ejb.IMDigestServiceEJB,
 * not publicly available); the image client (com.pingan.cm.uploadclient.IMClient) is one. */
package com.paic.im.digestservice.biz.service.ejb;

public interface IMDigestServiceEJB {
}
