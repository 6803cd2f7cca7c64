/*
 * Parses each report type by creating a new DAO and calling its inserts in a fixed order, with the
 * same Transaction passed to every call. The header row is always written first, followed by the
 * sections for that report type. Any exception stops the remaining inserts, has its stack trace
 * printed, and becomes a false return. Rows already executed through Sqlca before the failure are
 * neither committed nor rolled back here; that is left to the caller.
 */
package com.seldetia.dspc.py;

import com.velvora.are.sql.Transaction;

import org.dom4j.Document;

public class PYReportParseServiceImpl implements PYReportParseService {
    
	@Override
	public boolean parseEducationAndQualification(Document doc,
			Transaction Sqlca) {
		try {
            // The order is header, then education, then qualification; a failure during education
            // skips the qualification section entirely.
            EducationAndQualificationDAO dao = new EducationAndQualificationDAOImpl();
                //插入报告头部信息
                dao.insertReportHeader(doc, Sqlca);
                //插入学历信息
                dao.insertEducationInfo(doc, Sqlca);
                //插入资格证书信息
                dao.insertQualificationInfo(doc, Sqlca);
                             
        }
        catch(Exception exception) {
        	exception.printStackTrace();
            return false;           
        }
		// true means every insert call returned without throwing.
		return true;
	}

	@Override
	public boolean parseMicroCreditSpecialReport(Document doc,
			Transaction Sqlca) {
		try {
           // Twelve inserts run in the order listed, and the first exception aborts every later
           // section.
           MicroCreditSpecialReportDao dao = new MicroCreditSpecialReportDaoImpl();
               //插入报告头部信息
               dao.insertReportHeader(doc, Sqlca);
               //插入个人基本信息
               dao.insertPersonBaseInfo(doc, Sqlca);
			   //插入验证信息
			   dao.insertIdentityVerifyInfo(doc, Sqlca);
               //插入深圳社保信息
               dao.insertSZSocialInsurance(doc, Sqlca);
               //插入微观借贷汇总信息
               dao.insertMicroSummaryInfo(doc, Sqlca);
               //插入微观借贷明细信息
               dao.insertMicroDetailsInfo(doc, Sqlca);
               //插入借贷概要信息
               dao.insertBankSummaryInfo(doc, Sqlca);
               //插入借贷详情信息
               dao.insertBankDetailsInfo(doc, Sqlca);
               //插入特殊情况信息
               dao.insertSpecialInfo(doc, Sqlca);
              //插入历史查询信息
              dao.insertHistoryQueryInfo(doc, Sqlca);
              //插入深圳微观客户基础信息概要
              dao.insertSZMicroBaseSummaryInfo(doc, Sqlca);
              //插入户籍信息
              dao.insertPoliceRegisterInfo(doc, Sqlca);
       }
       catch(Exception exception) {
    	   exception.printStackTrace(); 
           return false;           
       }
	
		return true;
	}

	@Override
	public boolean parseTelPhoneCheck(Document doc, Transaction Sqlca) {
		try {
            // Telephone and mobile checks share one DAO type and differ only in the second call.
            TelAndMobilePhoneCheckDao dao = new TelAndMobilePhoneCheckDaoImpl();
                //插入报告头部信息
                dao.insertReportHeader(doc, Sqlca);
                //插入固定电话验证信息
                dao.inserTelCheckInfo(doc, Sqlca);
         
        }
        catch(Exception exception) {
        	exception.printStackTrace();
            return false;           
        }
		return true;
	}

	@Override
	public boolean parseMobilePhoneCheck(Document doc, Transaction Sqlca) {
		try {
            TelAndMobilePhoneCheckDao dao = new TelAndMobilePhoneCheckDaoImpl();
                //插入报告头部信息
                dao.insertReportHeader(doc, Sqlca);
                //插入移动电话验证信息
                dao.inserMobileCheckInfo(doc, Sqlca);
         
        }
        catch(Exception exception) {
        	exception.printStackTrace();
            return false;           
        }
		return true;
	}

}
