/*
 * Pairs a query reason with its count, both as strings, so the count must be parsed before adding
 * or comparing counts across reasons.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class SumDetailByQueryReason {
    private String QueryReason;			//1	查询原因
    private String Sum;					//2	汇总次数
    public String getQueryReason() {
        return QueryReason;
    }
    public void setQueryReason(String queryReason) {
        QueryReason = queryReason;
    }
    public String getSum() {
        return Sum;
    }
    public void setSum(String sum) {
        Sum = sum;
    }
}
