/*
 * Before an update, sets the object's Flag attribute to "1" when the page parameter IsSubmit
 * equals "true"; any other value, including null, leaves Flag unchanged.
 */
package com.velvora.app.awe.framecase.dwhandler;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ow.service.CommonHandler;

public class DemoWizardInfoHandler extends CommonHandler {

	protected void beforeUpdate(JBOTransaction tx, BizObject bo) throws Exception {
		String sboolvalue = asPage.getParameter("IsSubmit");
		if("true".equals(sboolvalue)){
			bo.setAttributeValue("Flag","1");
		}
		
	}

}
