/*
 * JSON handler contract: run takes a list of business objects, one business object and a map of
 * extra parameters.
 */
package com.velvora.web.service.imp;

import com.velvora.app.accounting.entity.BusinessObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
  * JSON接口的处理接口
 */
public interface JSONObject {
	
	public Object run(ArrayList<BusinessObject> sBusinessObjectArrayList,
			BusinessObject businessObject, HashMap<String, Object> otherParams) throws Exception;
	
}
