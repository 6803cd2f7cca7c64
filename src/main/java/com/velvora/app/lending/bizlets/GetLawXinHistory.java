/*
 * Passes the SerialNo attribute, converted by DataConvert.toString, to
 * JSONRequest.getLawXinHistoryInfo and returns that result's string form; the transaction is
 * unused.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

/**
 * 功能描述: 获取法信历史信息
 */
public class GetLawXinHistory extends Bizlet {
    @Override
    public Object run(Transaction tx) throws Exception {
       String id=DataConvert.toString((String)this.getAttribute("SerialNo"));

        return new JSONRequest().getLawXinHistoryInfo(id).toString();
    }
}
