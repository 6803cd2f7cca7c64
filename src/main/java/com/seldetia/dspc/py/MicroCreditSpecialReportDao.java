package com.seldetia.dspc.py;

import com.velvora.are.sql.Transaction;

import org.dom4j.Document;

/**
 * Sections of the micro-credit special report. Each method reads its part of the parsed document
 * and inserts rows through the given transaction. PYReportParseServiceImpl calls them in a fixed
 * order, starting with insertReportHeader. An exception from any method stops the sections after
 * it.
 */
public interface MicroCreditSpecialReportDao {
	
	/**
	 * 报告头信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertReportHeader(Document doc,Transaction Sqlca) throws Exception;
	/**
	 * 插入个人基本信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertPersonBaseInfo(Document doc,Transaction Sqlca) throws Exception;

	/**
	 * 身份验证信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertIdentityVerifyInfo(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 深圳社保信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertSZSocialInsurance(Document doc,Transaction Sqlca) throws Exception;

	/**
	 * 微观借贷概要信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertMicroSummaryInfo(Document doc,Transaction Sqlca) throws Exception;
	/**
	 * 微观借贷明细信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertMicroDetailsInfo(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 借贷概要信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
    public void insertBankSummaryInfo(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 借贷详情信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertBankDetailsInfo(Document doc,Transaction Sqlca) throws Exception;
	
	/**
	 * 深圳微观客户基础信息概要
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
    public void insertSZMicroBaseSummaryInfo(Document doc,Transaction Sqlca) throws Exception ;

    /**
	 * 特殊情况信息
	 * @param doc
	 * @param Sqlca
	 * @throws Exception
	 */
    public void insertSpecialInfo(Document doc,Transaction Sqlca) throws Exception ;
	/**
	 * 历史查询信息
	 * @param doc
	 * @param Sqlca
	 */
	public void insertHistoryQueryInfo(Document doc,Transaction Sqlca)  throws Exception;
	/**
	 * 户籍注册信息
	 * @param doc
	 * @param Sqlca
	 */
	public void insertPoliceRegisterInfo(Document doc,Transaction Sqlca) throws Exception;

}
