/* Stand-in for the platform's data-object helper (com.velvora.are.jbo.util.BizObjectHelper). */
package com.velvora.are.jbo.util;

import java.util.List;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.DataElement;

public class BizObjectHelper {
	/** Adds each extender's attributes to each object and lets it set their values; the same list is returned. */
	public static List<BizObject> extendBizObjectList(List<BizObject> list, BizObjectExtender... extenders) throws JBOException {
		for (BizObject bo : list)
			for (BizObjectExtender ex : extenders) {
				for (DataElement e : ex.getExtendedAttributes())
					if (bo.getAttribute(e.getName()) == null) bo.setAttributeValue(e.getName(), null);
				ex.setExtendedAttributesValue(bo);
			}
		return list;
	}
}
