/*
 * Describes one special transaction as five strings (type, time obtained, months changed, amount
 * changed and free text), stored and returned as given through plain accessors.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class SpecialTradeParent {
    private String Type;	//类型
    private String GetTime;	//获取时间
    /**
     * Months and amount are text, so a value such as "12" must be parsed by the caller before use,
     * and a null means the field was never set.
     */
    private String ChangingMonths;		//变更月数
    private String ChangingAmount;		//变更额
    private String Content;		//内容
    public String getType() {
        return Type;
    }
    public void setType(String type) {
        Type = type;
    }
    public String getGetTime() {
        return GetTime;
    }
    public void setGetTime(String getTime) {
        GetTime = getTime;
    }
    public String getChangingMonths() {
        return ChangingMonths;
    }
    public void setChangingMonths(String changingMonths) {
        ChangingMonths = changingMonths;
    }
    public String getChangingAmount() {
        return ChangingAmount;
    }
    public void setChangingAmount(String changingAmount) {
        ChangingAmount = changingAmount;
    }
    public String getContent() {
        return Content;
    }
    public void setContent(String content) {
        Content = content;
    }

}
