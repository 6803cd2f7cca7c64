/*
 * Loads the segment that a correction message points at and stamps those rows with a session id.
 * createStatement resolves the base template of the message family and records the correction
 * segment's fields. executeUpdate finds the template segment whose flag equals MdfcSgmtCode and
 * selects its rows by the correction segment's second field, restricted to a fixed Sessionid
 * literal. It fills that segment, or its child segments for N types, attaches it to the correction
 * segment, and writes the session id back through a second statement.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.InfFactory;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.DBField;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MdfcSgmtHandler {
    private Connection conn = null;
    private SQLBuilder sqlBuilder = null;
    private String keyList = null;
    private PreparedStatement keyPs = null;

    private Sgmt mdfcSgmt = null;
    private Inf keyInf = null;
    private List<DBField> fieldList = null;

    public MdfcSgmtHandler(Connection conn) {
	this.conn = conn;
    }

    // 两个入参，报文码和待更正段
    public void createStatement(String infType, Sgmt mdfcSgmt) throws Exception {
	this.mdfcSgmt = mdfcSgmt;
	DBField field = null;

	try {
	    keyInf = InfFactory.newInf(infType.substring(0, 2) + "0");
	    keyList = keyInf.getBsSgmt().getKey();
	    sqlBuilder = new SQLBuilder();
	    // The builder is first primed with the base key columns; executeUpdate re-initialises it
	    // with the chosen segment before building SQL.
	    sqlBuilder.init(keyList);

	    fieldList = new LinkedList<DBField>();
	    // Field order follows the segment's key set; executeUpdate relies on index 1 holding the
	    // lookup value, so fewer than two fields throws IndexOutOfBoundsException.
	    for (String key : mdfcSgmt.getSgmt().keySet()) {
		field = (DBField) mdfcSgmt.getField(key);
		fieldList.add(field);
	    }
	} catch (Exception e) {
	    ARE.getLog().error("初始化待更正段处理器出现错误，请查看...", e);
	    throw e;
	}
    }

    public void executeUpdate(String sessionId) throws Exception {
	Sgmt sgmt = null;
	ResultSet rs = null;
	PreparedStatement ps = null;
	PreparedStatement updatePs = null;

	try {
	    DBField mdfcSgmtCodeField = (DBField) this.mdfcSgmt
		    .getField("MdfcSgmtCode");
	    String mdfcSgmtCode = mdfcSgmtCodeField.getValue();
	    Set<String> keySet = keyInf.getInf().keySet();
	    for (String key : keySet) {
		sgmt = keyInf.getInf().get(key);
		// Only the first segment whose flag matches is used; if none matches, ps stays null and
		// the error below is raised.
		if (mdfcSgmtCode.equals(sgmt.getFlag())) {
		    sqlBuilder.init(sgmt);
		    String sql = sqlBuilder.getSelectSQL()
			    + " and Sessionid = '00000000000000'";
		    String updateSql = sqlBuilder.getUpdateSQLSessionid();
		    ps = conn.prepareStatement(sql);
		    updatePs = conn.prepareStatement(updateSql);
		    break;
		}
	    }
	    if (ps == null) {
		ARE.getLog().error("未定义的待更正段段标，请查看...");
		throw new ECRException("未定义的待更正段段标，请查看...");
	    }
	    if (updatePs == null) {
		ARE.getLog().error("更新待更正段Sessionid出错，请查看...");
		throw new ECRException("更新待更正段Sessionid出错，请查看...");
	    }

	    // 以待更正段中第二个字段的值作为查询条件
	    DBField field = fieldList.get(1);
	    ps.setString(1, field.getValue());

	    rs = ps.executeQuery();
	    int i = 0;
	    String type = sgmt.getType();
	    // S and B segments expect one row: extra rows are ignored and none is an error.
	    if (type.startsWith(Constant.INF_SGMT_TYPE_S)
		    || type.startsWith(Constant.INF_SGMT_TYPE_B)) {
		if (rs.next()) {
		    DataFillHandler.fillSgmt(sgmt, rs);
		} else {
		    ARE.getLog().error("未查找到待更正段，请查看...");
		    throw new ECRException("未查找到待更正段，请查看...");
		}
		sgmt.setExit(true);
	    } else if (type.startsWith(Constant.INF_SGMT_TYPE_N)) {
		GenNSgmt genSgmt = (GenNSgmt) sgmt;
		// Each N-type row is filled into the parent and, when there is a table field, also into a
		// new child segment. Example: three rows give three children and a count of 3.
		genSgmt.newChildSgmt();
		while (rs.next()) {
		    DataFillHandler.fillSgmt(sgmt, rs);
		    if (genSgmt.hasTableField()) {
			Sgmt childSgmt = genSgmt.addChildSgmt();
			DataFillHandler.fillSgmt(childSgmt, rs);
		    }
		    i++;
		}
		if (i == 0) {
		    ARE.getLog().error("未查找到待更正段，请查看...");
		    throw new ECRException("未查找到待更正段，请查看...");
		}
		sgmt.setExit(true);
		genSgmt.setCount(i);
	    } else {
		ARE.getLog().error("未定义的信息段类型，请查看...");
		throw new ECRException("未定义的信息段类型，请查看...");
	    }

	    mdfcSgmt.setMdfcSgmt(sgmt);

	    updatePs.setString(1, sessionId);
	    // The same lookup value used for the select is bound again, after the session id, to match
	    // the parameter order of getUpdateSQLSessionid.
	    updatePs.setString(2, fieldList.get(1).getValue());
	    updatePs.executeUpdate();
	} catch (Exception e) {
	    ARE.getLog().error("处理待更正段报文出现错误，请查看...", e);
	    throw e;
	} finally {
	    // Both statements are created per call and closed here, whether the call succeeds or
	    // throws.
	    DBManager.close(rs);
	    DBManager.close(ps);
	    DBManager.close(updatePs);
	}
    }

    public void close() {
	DBManager.close(keyPs);
    }
}
