package com.velvora.account.listParameter;

/**
 * 0200重点企业
 *
 */
public class CustomerType020 {
}
