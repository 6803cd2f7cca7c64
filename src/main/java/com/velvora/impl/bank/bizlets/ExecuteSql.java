/*
 * Runs the Sql attribute as one statement after decoding placeholder tokens and @ signs, then
 * returns "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 执行传入的SQL
 * 传入的SQL中的@会被替换为逗号
 */
public class ExecuteSql extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSql = (String) this.getAttribute("Sql");
		// ~BFH~, ~ZKH~ and ~YKH~ become %, ( and ). A missing Sql attribute throws a
		// NullPointerException here.
		sSql=sSql.replaceAll("~BFH~", "%");
		sSql=sSql.replaceAll("~ZKH~", "(");
		sSql=sSql.replaceAll("~YKH~", ")");
		String sReturn = "";
		
		sSql = sSql.replaceAll("@", ",");
		// Every occurrence of the text undefined is removed, even inside longer words or values.
		sSql = sSql.replaceAll("undefined", "");
		
		
		
		Sqlca.executeSQL(sSql);

		return "true";
	}

}
