/*
 * Stand-in for the finance system's voucher web service (the U8 service that 003's U8WebService calls through a CXF
 * dynamic client, URL from the CODE_LIBRARY row U8WebServiceURL): served by the web app's CXF servlet at
 * /DSPM/services/U8Service (WSDL ?wsdl). It keeps its own rows in the data source Loan: account sets U8SVC_ACCOUNT,
 * subjects U8SVC_CODE, the voucher lines it is sent U8SVC_ACCVOUCH. Every answer is JSON
 * {"bSucceed":..,"strErrMsg":..,"objData":[rows] or null}, each row's values as text.
 * SaveAccvouch takes the voucher file the upload makes: one line a row, each "|"-framed (the first character is the
 * separator), fields in the order of etc/metadata/u8.xml: year, period, date, subject, debit, credit. The voucher is
 * booked in the accounting month it is sent with; it is refused when the account set or a subject is unknown.
 * GetU8Code gives each subject's account set as its database name under "accid" (the caller keeps that value as the
 * database it then asks GetU8Balance for). GetU8Balance answers a subject's month debit and credit (md, mc) and its
 * opening balance (reme_d, reme_c) from the stored lines.
 */
package u8.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvora.are.ARE;

@WebService(serviceName = "U8Service", targetNamespace = "http://u8.service.example/")
public class U8ServiceStandIn {

	@WebMethod(operationName = "GetU8DataBase")
	public String getU8DataBase() {
		return rows("select cAcc_Id, cAcc_Name, U8DataBase from U8SVC_ACCOUNT order by cAcc_Id");
	}

	@WebMethod(operationName = "GetU8Code")
	public String getU8Code(@WebParam(name = "U8DataBase") String dataBase, @WebParam(name = "iYear") int year) {
		return rows("select c.ccode, c.ccode_name, c.igrade, c.cfcode, c.cclass, c.bproperty, c.iYear as iyear, a.U8DataBase as accid"
				+ " from U8SVC_CODE c, U8SVC_ACCOUNT a where c.U8DataBase = a.U8DataBase and a.U8DataBase = ? and c.iYear = ? order by c.ccode",
				dataBase, year);
	}

	@WebMethod(operationName = "SaveAccvouch")
	public String saveAccvouch(@WebParam(name = "U8DataBase") String dataBase, @WebParam(name = "iYearMon") int yearMon,
			@WebParam(name = "cOperatorName") String operator, @WebParam(name = "cVrifierName") String verifier,
			@WebParam(name = "cFileName") String fileName, @WebParam(name = "cData") String data) {
		try (Connection conn = ARE.getDBConnection("Loan")) {
			if (!exists(conn, "select 1 from U8SVC_ACCOUNT where U8DataBase = ?", dataBase))
				return answer(false, "account set not defined: " + dataBase, null);
			conn.setAutoCommit(false);
			try (PreparedStatement ps = conn.prepareStatement("insert into U8SVC_ACCVOUCH (U8DataBase, iYearMon, cFileName, cOperatorName,"
					+ " cVrifierName, iRow, dbill_date, ccode, md, mc) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				String[] lines = data == null ? new String[0] : data.split("\n");
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i].trim();
					if (line.length() == 0) continue;
					String[] f = line.substring(1).split(java.util.regex.Pattern.quote(line.substring(0, 1)), -1);
					if (f.length < 6) return rollback(conn, "line " + (i + 1) + ": 6 fields expected");
					String code = f[3].trim();
					if (!exists(conn, "select 1 from U8SVC_CODE where U8DataBase = ? and iYear = ? and ccode = ?", dataBase, yearMon / 100, code))
						return rollback(conn, "line " + (i + 1) + ": subject not defined: " + code);
					Object[] values = { dataBase, yearMon, fileName, operator, verifier, i + 1, f[2].trim(), code, amount(f[4]), amount(f[5]) };
					for (int k = 0; k < values.length; k++) ps.setObject(k + 1, values[k]);
					ps.addBatch();
				}
				ps.executeBatch();
			}
			conn.commit();
			return answer(true, "", null);
		} catch (Exception e) {
			return answer(false, e.toString(), null);
		}
	}

	@WebMethod(operationName = "GetU8Balance")
	public String getU8Balance(@WebParam(name = "U8DataBase") String dataBase, @WebParam(name = "cYearMon") String yearMon,
			@WebParam(name = "ccode") String code) {
		int month = Integer.parseInt(yearMon.trim());
		return rows("select c.ccode, c.ccode_name, '' as cexch_name,"
				+ " greatest(nvl(sum(case when v.iYearMon < ? then v.md - v.mc end), 0), 0) as reme_d,"
				+ " greatest(nvl(sum(case when v.iYearMon < ? then v.mc - v.md end), 0), 0) as reme_c,"
				+ " nvl(sum(case when v.iYearMon = ? then v.md end), 0) as md, nvl(sum(case when v.iYearMon = ? then v.mc end), 0) as mc"
				+ " from U8SVC_CODE c left join U8SVC_ACCVOUCH v on v.U8DataBase = c.U8DataBase and v.ccode = c.ccode"
				+ " where c.U8DataBase = ? and c.iYear = ? and c.ccode = ? group by c.ccode, c.ccode_name",
				month, month, month, month, dataBase, month / 100, code);
	}

	private static BigDecimal amount(String s) {
		return s.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static boolean exists(Connection conn, String sql, Object... args) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static String rollback(Connection conn, String message) throws Exception {
		conn.rollback();
		return answer(false, message, null);
	}

	/** The query's rows as JSON objects, column labels as keys, values as text (null when there is no row). */
	private static String rows(String sql, Object... args) {
		try (Connection conn = ARE.getDBConnection("Loan"); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			JSONArray data = new JSONArray();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					JSONObject row = new JSONObject();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object v = rs.getObject(i);
						row.put(label(md.getColumnLabel(i)), v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v == null ? "" : v.toString());
					}
					data.put(row);
				}
			}
			return answer(true, "", data.length() == 0 ? null : data);
		} catch (Exception e) {
			return answer(false, e.toString(), null);
		}
	}

	/** H2 gives labels in upper case; the callers read cAcc_Id, cAcc_Name, U8DataBase and lower-case keys. */
	private static String label(String l) {
		for (String key : new String[] { "cAcc_Id", "cAcc_Name", "U8DataBase" })
			if (key.equalsIgnoreCase(l)) return key;
		return l.toLowerCase();
	}

	private static String answer(boolean ok, String message, JSONArray data) {
		JSONObject o = new JSONObject();
		o.put("bSucceed", ok);
		o.put("strErrMsg", message);
		o.put("objData", data == null ? JSONObject.NULL : data);
		return o.toString();
	}
}
