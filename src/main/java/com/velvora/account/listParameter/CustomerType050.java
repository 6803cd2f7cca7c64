package com.velvora.account.listParameter;

/**
 * 0500个人
 *
 */
public class CustomerType050 {
}
