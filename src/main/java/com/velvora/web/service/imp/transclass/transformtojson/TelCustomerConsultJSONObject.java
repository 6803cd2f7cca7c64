/*
 * Implements the JSONObject conversion contract for customer consultation messages, but run
 * returns null for every input without reading the list, the object or the parameters.
 */
package com.velvora.web.service.imp.transclass.transformtojson;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.web.service.imp.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户咨询请求报文信息
 */
public class TelCustomerConsultJSONObject implements JSONObject {
    @Override
    public Object run(ArrayList<BusinessObject> businessObjectList, BusinessObject businessObject, HashMap<String, Object> params) throws Exception {
        return null;
    }
}
