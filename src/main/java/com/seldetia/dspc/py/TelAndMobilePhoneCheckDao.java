package com.seldetia.dspc.py;

import com.velvora.are.sql.Transaction;

import org.dom4j.Document;

/**
 * Phone check report. PYReportParseServiceImpl calls insertReportHeader first, then exactly one of
 * the two check methods.
 */
public interface TelAndMobilePhoneCheckDao {
	/**
	 * 报告头信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertReportHeader(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 固定电话验证
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void inserTelCheckInfo(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 移动电话验证
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void inserMobileCheckInfo(Document doc,Transaction Sqlca) throws Exception;
	
}
