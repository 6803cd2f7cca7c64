package com.seldetia.dspc.py;

import com.velvora.are.sql.Transaction;

import org.dom4j.Document;

/**
 * One method per report type. Each stores the whole document and returns false if any step throws,
 * true otherwise.
 */
public interface PYReportParseService {
    
	/**
	 * 微观借贷专项分析报告解析存储
	 * @param doc
	 * @param Sqlca
	 * @return
	 */
	public boolean parseMicroCreditSpecialReport(Document doc,Transaction Sqlca);
	/**
	 * 学历及资格证书报告解析存储
	 * @param doc
	 * @param Sqlca
	 * @return
	 */
	public boolean parseEducationAndQualification(Document doc,Transaction Sqlca);
	/**
	 * 固定电话验证报告解析存储
	 * @param doc
	 * @param Sqlca
	 * @return
	 */
	public boolean parseTelPhoneCheck(Document doc,Transaction Sqlca);
	/**
	 * 移动电话验证报告解析存储
	 * @param doc
	 * @param Sqlca
	 * @return
	 */
	public boolean parseMobilePhoneCheck(Document doc,Transaction Sqlca);
	
}
