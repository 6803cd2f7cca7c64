/*
 * Runs a scheduled job that signs a payment agreement with an external payment service for each
 * active loan that has a deduction account but no agreement yet. runOP selects the eligible loans,
 * draws a fresh protocol number for each, and passes the account and ID details to sendAgreement.
 * sendAgreement returns "Y" or "N". Only on "Y" is the loan row marked as signed and given that
 * protocol number, so unsigned rows are picked up again on the next run.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.yspay.consts.YspayConfig;
import com.yspay.msg.base.MsgBase;
import com.yspay.msg.bean.R4101;
import com.yspay.msg.bean.R9001;
import com.yspay.msg.bean.S4101;
import com.yspay.util.ApiException;
import com.yspay.util.YspaySubmit;
import com.yspay.util.sign.SrcDesUtil;

import java.sql.Connection;

public class YSPayAgreement  extends TimeO{
	
	/**************银盛支付  签署协议定时任务****************/
	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction Sqlca = new Transaction(conn);
		// With auto-commit on, each successful UPDATE persists at once, so a later failure in the
		// loop does not undo loans already marked as signed.
		Sqlca.conn.setAutoCommit(true);
		ASResultSet rs = null;
		try {
			String  sSendOrderNo = "",sSerialNo = "",sAccountNo ="",sAccountName="",sBankCode = ""
					,sBankName="",sProvince = "",sCity = "",sCertId = "",sCertType="",sDeductDate = "";
			// Slashes are stripped from the current deduction date, which is used only in the log
			// lines below.
			String deductDate = Sqlca.getString("select curdeductdate from PLOAN_SETUP").replace("/", "");
			// This value is appended verbatim to the end of the WHERE clause, so it must be empty
			// or a valid trailing SQL fragment.
			String treatyLineLimit = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'YSTreatyLineLimit'"));
			String treatyDateConfig = Sqlca.getString("select Attribute1 from code_library where codeno = 'YSPayAgreementDateConfig'");
			// Only loans with status '1', a deduction account, no agreement flag and a putout date
			// after the configured date qualify. The certificate type falls back to '18' when
			// CertType has no mapping.
			String sql = "select b.certid as certid, nvl((select attribute5 from code_library where codeno='CertType' and itemno=b.certtype),'18') as certtype, "
					+ "a.serialno as serialno, a.deductaccno as deductaccno, a.customername as customername, (select ys_bankcode from bank_info where bankno = a.accountrepaybankid  and rownum=1) bankcode,"
					+ "(select bankname from bank_info where bankno = a.accountrepaybankid  and rownum=1) bankname, (select capital from bank_info where bankno = a.accountrepaybankid  and rownum=1) capital,"
					+ "(select area from bank_info where bankno = a.accountrepaybankid  and rownum=1) area from business_putout a, customer_info b "
					+ "where a.customerid = b.customerid and a.putoutstatus = '1' and a.deductaccno is not null and a.putoutdate > '"+treatyDateConfig+"' " +
							"and a.ys_agreement is null "+treatyLineLimit;
			rs = Sqlca.getResultSet(sql);

			while(rs.next()){
				// A new protocol number is drawn for every row before sending. A number used in a
				// failed attempt is not stored, and the next run draws another.
				sSendOrderNo = DBFunction.getSerialNo("BUSINESS_PUTOUT","sendOrderNo", "YS",null);
				sSerialNo = DataConvert.toString(rs.getString("serialno"));
				sAccountNo = DataConvert.toString(rs.getString("deductaccno"));
				sAccountName = DataConvert.toString(rs.getString("customername"));
				sBankCode = DataConvert.toString(rs.getString("bankcode"));
				sBankName = DataConvert.toString(rs.getString("bankname"));
				sProvince = DataConvert.toString(rs.getString("capital"));
				sCity = DataConvert.toString(rs.getString("area"));	
				sCertId = DataConvert.toString(rs.getString("certid"));
				sCertType = DataConvert.toString(rs.getString("certtype"));
			
				String result = sendAgreement(sSendOrderNo,sAccountNo,sAccountName,sBankCode,sBankName,sProvince,sCity,sCertId,sCertType);
				if("Y".equals(result)){
					System.out.println("----银盛协议签订生效--借据号："+sSerialNo+"-----协议号："+sSendOrderNo+","+deductDate);
					// Setting ys_agreement removes the loan from the selection above, so it is not
					// signed twice.
					Sqlca.executeSQL("UPDATE BUSINESS_PUTOUT SET ys_agreement = 'Y',yssendorderno = '"+sSendOrderNo+"' where SerialNo = '"+sSerialNo+"'");
				}else{
					logger.info("----银盛协议签订返回失败----借据号："+sSerialNo+","+deductDate);
				}
				
			}
			if(rs != null) { rs.close(); rs = null; }		
			
		} catch (Exception e) {
			// Any exception ends the loop early. Rows not yet reached stay unflagged and are
			// retried on the next run.
			e.printStackTrace();
		}
		Sqlca.conn = null;
		// The result is always null, whatever the outcome of the signings.
		return null;
	}
	
	private String sendAgreement(String sSendOrderNo, String sAccountNo,String sAccountName, String sBankCode, String sBankName,
            String sProvince, String sCity, String certId, String certType) throws Exception {
		//协议签约成功
		String is_Success = "N";
		
		// Any missing required field returns "N" without contacting the service. Province is not
		// checked, so it may be sent empty.
		if((sSendOrderNo == null || "".equals(sSendOrderNo)) || (sAccountNo == null || "".equals(sAccountNo))
				||(sAccountName == null || "".equals(sAccountName)) || (sBankCode == null || "".equals(sBankCode))
				|| (sBankName == null || "".equals(sBankName)) || (sCity == null || "".equals(sCity))
				|| (certId == null || "".equals(certId)) || (certType == null || "".equals(certType))){
			return is_Success;
		}
		
		S4101 s4101 =new S4101();
		s4101.setOrderPayeeUserCode(YspayConfig.merchantNo);
		s4101.setOrderProtocolNo(sSendOrderNo); 
		s4101.setOrderBusiCode(YspayConfig.businessCode);	
		s4101.setOrderBgUrl("notNull");
		s4101.setPayerBankAccountType("11");
		s4101.setPayerBankName(sBankName);
		s4101.setPayerBankAccountNo(sAccountNo);
		s4101.setPayerBankAccountName(sAccountName);		
		s4101.setPayerProvince(sProvince);
		s4101.setPayerCity(sCity);
		s4101.setPayerBankCode(sBankCode);
		try {
			// The extra data has the form certType#certId###; for example, type "01" and ID "X"
			// give "01#X###". If encryption throws, the error is only printed and the request is
			// still sent without it.
			s4101.setPayerExtraData(SrcDesUtil.encryptExtraData(YspayConfig.merchantNo, certType+"#"+certId+"###"));
		} catch (ApiException e1) {
			e1.printStackTrace();
		}
		s4101.setPayerPhoneNum("");
		MsgBase msg = null;
		  long orgin = System.currentTimeMillis(); 
		try {
			msg = YspaySubmit.syncSend(s4101);	
			long end = System.currentTimeMillis(); 
			System.out.println("====================YSPayAgreement===============================流水号："+sSendOrderNo+"签订协议时间:"+(end-orgin)+"ms"); 
			// Success needs an R4101 reply whose business state is exactly "00". Any other state
			// leaves the result as "N".
			if(msg.getClass() == new R4101().getClass()){
				R4101 r4101 = (R4101) msg;
			if(r4101!=null){
				System.out.println("接收R4101协议签约回执:MsgCode="+r4101.getMsgCode()+",BusiState="+r4101.getResultBusiState()+",Code="+r4101.getResultCode()+",Note="+r4101.getResultNote());
				if(null != r4101.getResultBusiState() && "00".equals(r4101.getResultBusiState())){
					is_Success = "Y";
				}
			}					
		}	
		// An R9001 reply is only logged, and the result stays "N".
		if(msg.getClass() == new R9001().getClass()){
			R9001 r9001 = (R9001) msg;
			if(r9001!=null){
				System.out.println("接收R9001异常回执:MsgCode="+r9001.getMsgCode()+",Code="+r9001.getCode()+",Note="+r9001.getNote());
			}					
		}
			
		} catch (Exception e) {
			// A failed send or an unexpected reply type lands here and yields "N".
			System.out.println(e.getMessage());
			is_Success = "N";
		}	
			
		return is_Success;
	}
	
}
