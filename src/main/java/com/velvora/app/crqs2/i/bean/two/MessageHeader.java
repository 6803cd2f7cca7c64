/*
 * Carries a report header with the report number, query time and report creation time. All are
 * strings stored as given with no parsing, so ordering the two times requires the caller to parse
 * them.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class MessageHeader {

    /**
     * 消息头部
     */
    private String ReportSN;		//征信报告编号
    private String QueryTime;		//查询时间
    private String ReportCreateTime;	//征信报告生成时间

    public String getReportSN() {
        return ReportSN;
    }

    public void setReportSN(String reportSN) {
        ReportSN = reportSN;
    }

    public String getQueryTime() {
        return QueryTime;
    }

    public void setQueryTime(String queryTime) {
        QueryTime = queryTime;
    }

    public String getReportCreateTime() {
        return ReportCreateTime;
    }

    public void setReportCreateTime(String reportCreateTime) {
        ReportCreateTime = reportCreateTime;
    }
}
