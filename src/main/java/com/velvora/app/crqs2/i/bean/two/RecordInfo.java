/*
 * Couples a query request format string with a list of RecordDetail entries. The setter keeps the
 * caller's list itself rather than a copy, so later changes show through the getter, and an unset
 * list reads as null.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.RecordDetail;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class RecordInfo {
    private String QueryReqFormat;			//1	查询请求信息格式
    private List<RecordDetail> RecordDetail;	//2	查询记录详细信息
    public String getQueryReqFormat() {
        return QueryReqFormat;
    }
    public void setQueryReqFormat(String queryReqFormat) {
        QueryReqFormat = queryReqFormat;
    }
    public List<RecordDetail> getRecordDetail() {
        return RecordDetail;
    }
    public void setRecordDetail(List<RecordDetail> recordDetail) {
        RecordDetail = recordDetail;
    }

}
