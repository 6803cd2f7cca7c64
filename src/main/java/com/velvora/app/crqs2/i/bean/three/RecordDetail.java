/*
 * Holds one query record as three strings (date, operator and reason), set and read through plain
 * accessors with no parsing or checks, so any format the caller supplies is kept as given.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * 查询记录第三层
 */
@SuppressWarnings("serial")
@Setter
@Getter
public class RecordDetail {
    private String QueryDate;	//查询日期
    private String Querier;		//查询操作员
    private String QueryReason;	//查询原因

    public String getQueryDate() {
        return QueryDate;
    }

    public void setQueryDate(String queryDate) {
        QueryDate = queryDate;
    }

    public String getQuerier() {
        return Querier;
    }

    public void setQuerier(String querier) {
        Querier = querier;
    }

    public String getQueryReason() {
        return QueryReason;
    }

    public void setQueryReason(String queryReason) {
        QueryReason = queryReason;
    }
}
