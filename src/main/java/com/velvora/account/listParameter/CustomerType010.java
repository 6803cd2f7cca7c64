package com.velvora.account.listParameter;

/**
 * 0100一般企业
 *
 */
public class CustomerType010 {
}
