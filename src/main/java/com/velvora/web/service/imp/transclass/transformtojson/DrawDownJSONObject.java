/*
 * Turns each repayment-schedule record in the given list into a DrawDownPayMentSchedules entry
 * whose amounts are strings, and returns the entries as a list in input order; an empty input list
 * gives an empty list.
 */
package com.velvora.web.service.imp.transclass.transformtojson;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.web.service.imp.JSONObject;
import com.velvora.web.service.imp.transclass.transformobject.DrawDownPayMentSchedules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 放款计划转换类
 */
public class DrawDownJSONObject implements JSONObject {
    @Override
    public Object run(ArrayList<BusinessObject> businessObjectList, BusinessObject businessObject, HashMap<String, Object> params) throws Exception {
        List<DrawDownPayMentSchedules> loan_plan = new ArrayList<>();
        for (BusinessObject item : businessObjectList){
            DrawDownPayMentSchedules op = new DrawDownPayMentSchedules();
            // Each money attribute is rounded to two decimals and then passed through
            // NumberTools.numberFormat with the arguments 0 and 2 before it is stored as a string.
            op.setdCorpusAmt(NumberTools.numberFormat(NumberTools.round(item.getAttributeMoneyValue("PAYCORPUSAMT"), 2),0,2));
            op.setdCorpusBalance(NumberTools.numberFormat(NumberTools.round(item.getAttributeMoneyValue("CorpusBalance"), 2),0,2));
            // The expiation, guarantee management and platform management amounts are fixed at the
            // string "0" and are not read from the record.
            op.setdExpiationSum("0");
            op.setdGuaFee(NumberTools.numberFormat(NumberTools.round(item.getAttributeMoneyValue("PAYFEEAMT1"), 2),0, 2));
            op.setdGuaManageFee("0");
            op.setdInteAmt(NumberTools.numberFormat(NumberTools.round(item.getAttributeMoneyValue("PayInteAmt"), 2),0,2));
            op.setdPlantManage("0");
            op.setdPlantServiceFeeAmt(NumberTools.numberFormat(NumberTools.round(item.getAttributeMoneyValue("PAYFEEAMT2"), 2),0,2));
            op.setsPayDate(item.getAttributeStringValue("PayDate"));
            // SeqID is read as an int and stored as its decimal string.
            op.setsSeqID(String.valueOf(item.getAttributeIntValue("SeqID")));
            loan_plan.add(op);
        }
        return loan_plan;
    }
}
