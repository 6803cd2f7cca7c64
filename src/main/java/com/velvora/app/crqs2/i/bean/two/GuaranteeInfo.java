/*
 * Couples a guarantee format string with a list of Guarantee entries. The setter keeps the
 * caller's list itself, so later changes to that list show through the getter, and an unset list
 * reads as null.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.Guarantee;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class GuaranteeInfo {
    private String GuaranteeFormat;			//1	担保信息格式
    private List<Guarantee> Guarantee;		//2	担保信息
    public String getGuaranteeFormat() {
        return GuaranteeFormat;
    }
    public void setGuaranteeFormat(String guaranteeFormat) {
        GuaranteeFormat = guaranteeFormat;
    }
    public List<Guarantee> getGuarantee() {
        return Guarantee;
    }
    public void setGuarantee(List<Guarantee> guarantee) {
        Guarantee = guarantee;
    }
}
