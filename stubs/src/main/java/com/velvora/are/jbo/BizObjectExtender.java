/* Stand-in for the platform's data-object extender (com.velvora.are.jbo.BizObjectExtender): adds computed attributes to objects read. */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

public interface BizObjectExtender {
	DataElement[] getExtendedAttributes();

	void setExtendedAttributesValue(BizObject extendedObject) throws JBOException;
}
