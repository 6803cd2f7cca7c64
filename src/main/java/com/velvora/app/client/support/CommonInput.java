/*
 * Mutable holder for one untyped parameter List, which is null until setParameter stores it.
 */
package com.velvora.app.client.support;

import java.util.List;

/**
 * 通用输入参数
 */
public class CommonInput {
    private List parameter = null;

    public List getParameter() {
        return parameter;
    }

    public void setParameter(List parameter) {
        this.parameter = parameter;
    }
}
