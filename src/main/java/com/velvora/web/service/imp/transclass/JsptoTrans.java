/*
 * Bridges JSP pages to the putout and payment transactions. Callers set the properties, optionally
 * pass a connection through setConn, and then call runPutout or runPayment. Each run method uses
 * the supplied connection or opens one named als, replaces null inputs with defaults, and
 * delegates to PutoutTrans or PaymentTrans. runPutout answers with a code@message string, while
 * runPayment returns the OPayInfoRes object or an error string.
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.are.ARE;
import com.velvora.are.util.DataConvert;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfoRes;
import com.velvora.web.service.imp.util.TransTools;

import java.sql.Connection;

/*
 * 这个类是jsp调用各个trans类的中转类
 */
public class JsptoTrans {
	private String Method;
	private String ObjectNo;
	private String ObjectType;
	private String Amt;
	private String SerialNo;
	private String UserID;
	
	private Connection conn = null;

	public Object runPutout() {
		String flag = "";
		String reMess = "";
		Connection sconn = null;
		try {
			sconn = getConn();
			if (sconn == null || "".equals(sconn)){
				sconn = ARE.getDBConnection("als");
			}
			String sMethod = getMethod();
			if (sMethod == null)
				sMethod = "";
			String sObjectNo = getObjectNo();
			if (sObjectNo == null)
				sObjectNo = "";
			String sUserID = getUserID();
			if (sUserID == null)
				sUserID = "";
			PutoutTrans pt = new PutoutTrans();
			flag = (String) pt.run(sMethod, sObjectNo, sUserID, sconn);
			// PutoutTrans returns true on success, which gives true@放款成功. Any other value is an
			// error code joined by @ to its message from TransTools.
			if (flag.equals("true")) { // 成功信息返回true@成功
				reMess = flag + "@" + "放款成功";
			} else { // 失败信息返回code@失败
				reMess = flag + "@" + TransTools.getErrorMss(flag);
			}
			return reMess;

		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the order is reversed: the 0014 message comes first, followed by
			// @false.
			return TransTools.getErrorMss("0014") + "@false";
		} finally {
			// Only the connection opened here is closed; one given through setConn stays open.
			try {
				if (sconn != null && sconn != getConn())
					sconn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Object runPayment() {
		OPayInfoRes opir = null;
		String flag = "";
		String reMess = "";
		Connection sconn = null;
		try {
			sconn = getConn();
			if (sconn == null || "".equals(sconn)){
				sconn = ARE.getDBConnection("als");
			}
			String sMethod = getMethod();
			if (sMethod == null)
				sMethod = "";
			String sObjectNo = getObjectNo();
			if (sObjectNo == null)
				sObjectNo = "";
			String sSerialNo = getSerialNo();
			if (sSerialNo == null)
				sSerialNo = "";
			String samt = getAmt();
			// A missing amount becomes "0", so a zero amount is passed on to PaymentTrans.
			if (samt == null)
				samt = "0";
			double dAmt = DataConvert.toDouble(samt);
			PaymentTrans pt = new PaymentTrans();
			opir = (OPayInfoRes) pt.run(sMethod, sObjectNo, dAmt, sSerialNo, sconn);
			// Success returns the OPayInfoRes object itself, while the catch returns a String, so
			// callers must check the type.
			return opir;
		} catch (Exception e) {
			e.printStackTrace();
			return TransTools.getErrorMss("0014") + "@false";
		} finally {
			try {
				// Unlike runPutout, this closes the connection even when it was supplied through
				// setConn.
				if (sconn != null)
					sconn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public String getMethod() {
		return Method;
	}

	public void setMethod(String method) {
		Method = method;
	}

	public String getObjectNo() {
		return ObjectNo;
	}

	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}

	public String getObjectType() {
		return ObjectType;
	}

	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}

	public String getAmt() {
		return Amt;
	}

	public void setAmt(String amt) {
		Amt = amt;
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

}
