/*
 * Declares three inserts, for report header, education and qualification data; each reads a dom4j
 * Document and writes through a caller-supplied Transaction.
 */
package com.seldetia.dspc.py;

import com.velvora.are.sql.Transaction;

import org.dom4j.Document;

/**  
 * 
 * <p>Description: 教育信息 </p>
 */
public interface EducationAndQualificationDAO {
	public void insertReportHeader(Document dSPMDocument, Transaction conn) throws Exception;
	public void insertEducationInfo(Document dSPMDocument, Transaction conn) throws Exception;
	public void insertQualificationInfo(Document dSPMDocument, Transaction conn) throws Exception;
}
