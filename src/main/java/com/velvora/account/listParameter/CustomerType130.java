package com.velvora.account.listParameter;

/**
 * 1300小微
 *
 */
public class CustomerType130 {
}
