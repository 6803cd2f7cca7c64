/*
 * Holds a payment method that always returns false without doing any work, and a main that prints
 * that result.
 */
package com.velvora.app.datax.gci.service;

/**
 * 
 * 方法提供处理程序
 * 
 */
public class PayMentUnionPay
{
    public boolean UnionPayMent()
    {
		return false;
    }
    
    public static void main(String args[]){
    	PayMentUnionPay payment = new PayMentUnionPay();
    	System.out.println(payment.UnionPayMent());
    }
}
