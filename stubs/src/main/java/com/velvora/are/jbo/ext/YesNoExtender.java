/* Stand-in for the platform's yes/no extender (com.velvora.are.jbo.ext.YesNoExtender): shows a 1/0 attribute as 是/否. */
package com.velvora.are.jbo.ext;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;

public class YesNoExtender implements BizObjectExtender {
	private final String attribute;
	private final String nameAttribute;

	public YesNoExtender(String attribute, String nameAttribute) {
		this.attribute = attribute;
		this.nameAttribute = nameAttribute;
	}

	public DataElement[] getExtendedAttributes() {
		return new DataElement[] { new DataElement(nameAttribute) };
	}

	public void setExtendedAttributesValue(BizObject bo) throws JBOException {
		String v = bo.getString(attribute);
		bo.setAttributeValue(nameAttribute, "1".equals(v) ? "是" : "2".equals(v) || "0".equals(v) ? "否" : "");
	}
}
