package com.velvora.impl.szpab.interfaces.instance;

/**
 * 理财产品质押冻结
 */
public class QueryFinancialFreeze{

}
