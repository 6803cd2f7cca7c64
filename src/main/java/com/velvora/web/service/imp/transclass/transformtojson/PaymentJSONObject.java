/*
 * Turns a list of repayment bill-detail records into a list of OPayInfo entries through the
 * JSONObject run contract. Each money attribute is rounded to two decimals with NumberTools.round
 * and then turned into a string by NumberTools.numberFormat before it is set.
 */
package com.velvora.web.service.imp.transclass.transformtojson;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.web.service.imp.JSONObject;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 还款明细转换类
 */
public class PaymentJSONObject implements JSONObject {
    /**
     * Each bill detail becomes one OPayInfo: PayType "3" fills only the ahead_* fields, and "1"
     * fills only the manual_* fields and plantservicefee.
     */
    @Override
    public Object run(ArrayList<BusinessObject> businessObjectList, BusinessObject businessObject, HashMap<String, Object> params) throws Exception {
        // The result keeps the input order. An empty input list gives an empty list, not null.
        List<OPayInfo> payment_detail = new ArrayList<>();
        for (BusinessObject billDetail : businessObjectList) {
            String payType = billDetail.getAttributeStringValue("PayType");
            // An empty or null PayType skips only this detail; later ones are still converted.
            if("".equals(payType) || payType == null){
                continue;
            }

            OPayInfo oi = new OPayInfo();
            if("3".equals(payType)) {
                // SEQID is read as an int and sent as its decimal string.
                oi.setAhead_rpterm(String.valueOf(billDetail.getAttributeIntValue("SEQID")));
                // The same five attributes feed the manual branch below, so a change to one
                // attribute name must be made in both branches.
                oi.setAhead_capital(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYCORPUSAMT"), 2),0,2));
                oi.setAhead_insureamount(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYFEEAMT1"), 2), 0, 2));
                oi.setAhead_int(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYINTEAMT"), 2), 0, 2));
                oi.setAhead_oint(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALFINEAMT"), 2), 0, 2));
                oi.setAhead_plantservicefee(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYFEEAMT2"), 2), 0, 2));
            }else if("1".equals(payType)){
                // Here the term number is set after the amounts. The order has no effect because
                // each setter fills its own field.
                oi.setManual_capital(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYCORPUSAMT"), 2),0,2));
                oi.setManual_insureamount(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYFEEAMT1"), 2),0,2));
                oi.setManual_int(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYINTEAMT"), 2), 0, 2));
                oi.setManual_oint(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALFINEAMT"), 2), 0, 2));
                // A SEQID of 5 gives the term string "5".
                oi.setManual_rpterm(String.valueOf(billDetail.getAttributeIntValue("SEQID")));
                // This field has no manual_ prefix, yet for PayType "1" it takes ACTUALPAYFEEAMT2,
                // the same attribute that ahead_plantservicefee takes for PayType "3".
                oi.setPlantservicefee(NumberTools.numberFormat(NumberTools.round(billDetail.getAttributeMoneyValue("ACTUALPAYFEEAMT2"), 2), 0, 2));
           }else{
                // Any other PayType also skips only this detail.
                continue;
            }
            // This line is reached only for PayType "1" or "3", so every added OPayInfo has
            // exactly one group of fields filled.
            payment_detail.add(oi);
        }
        // The list is returned typed as Object, so callers must cast it back to a list of
        // OPayInfo.
        return payment_detail;
    }
}
