/*
 * Holds the state and helpers for one personal credit report query made through a Transaction.
 * getCCFInfo reads the order and description for type PB from code_library, runs the 19-argument
 * insertCCF, and commits. It returns "F" when both reportFoundInDB and reportFoundOnNAS are false,
 * otherwise "S". getAgent resolves the reporting agent for a user in three tiers through
 * putAgentInfo, which runs each query on Sqlca's connection and writes the first match into the
 * caller's map. The Transaction given to the constructor is shared by these helpers, and
 * sUpdateDate fixes the comparison date when the instance is created.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * CCF工具类
 */
public class CCFTools {

    /**
     * Identifiers of the current query, returned by getSCurCcfID and getSREFID. They start as
     * empty strings.
     */
    private String sCurCcfID = "";
    private String sREFID = "";
    private String sCertType = "";
    private String sCertID = "";
    private String sName = "";
    /**
     * Starts as "S" and is exposed through getRET_STATUS.
     */
    private String sRET_STATUS = "S";
    private String fname="";//NAS对应文件路径
    private String fnameTemp="";//本地TEMP文件路径
    private String fnameTmp="";
    private String sCCFType="";
    /**
     * Set only by the constructor. getAgent and putAgentInfo run their queries through it and its
     * conn.
     */
    private Transaction Sqlca = null;
    /**
     * Read by getCCFInfo: when this flag and reportFoundOnNAS are both false, the query result is
     * "F".
     */
    private boolean reportFoundInDB = false;
    private boolean reportFoundOnNAS = false;
    /**
     * Today's date as eight digits in yyyyMMdd format, fixed when the object is built. getAgent
     * compares it with each agent's enddate, so a long-lived instance keeps using its creation
     * date.
     */
    String sUpdateDate = DateTools.getDateTime(new Date(), "yyyyMMdd");
    public boolean isReportFoundInDB() {
        return reportFoundInDB;
    }

    public String getRET_STATUS() {
        return sRET_STATUS;
    }

    public boolean isReportFoundOnNAS() {
        return reportFoundOnNAS;
    }

    public CCFTools(Transaction aSqlca) {
        Sqlca = aSqlca;
    }

    public Map getCCF(Map ccfInfo) {
        return null;
    }

    public Map getCCFPY(Map ccfInfo) {
        return null;
    }

    public Map getCustomer(Map customerInfo) throws Exception {
        return null;
    }

    public static String logCCF(String tID, Transaction lSqlca) throws Exception {


        return null;
    }

    private int getCreditApprovePeriod(String obj) {
        return 0;
    }


    /**
     * Delegates to the 19-argument overload with di and remark set to empty strings.
     */
    public String insertCCF(String lType, String customerName, String certType, String certID, String reqType1, String reqType2,
                            String reportType1, String reportType2, String userId, Transaction Sqlca, boolean forceQuery, String objectType, String objectNo, String from, String GL_DATE, int vISABalance, String vOrgID) throws Exception {
        return insertCCF(lType, customerName, certType, certID, reqType1, reqType2, reportType1, reportType2, userId, Sqlca, forceQuery, objectType, objectNo, from, GL_DATE, vISABalance, vOrgID, "", "");
    }

    /**
     * Returns null. getCCFInfo calls this overload and discards the result.
     */
    public String insertCCF(String lType, String customerName, String certType, String certID, String reqType1, String reqType2,
                            String reportType1, String reportType2, String userId, Transaction Sqlca, boolean forceQuery, String objectType, String objectNo, String from, String GL_DATE, int vISABalance, String vOrgID, String di, String remark) throws Exception {
        return null;
    }

    public String insertCCF(String lType, String customerName, String certType, String certID, String reqType1, String reqType2,
                            String reportType1, String reportType2, String userId, Transaction Sqlca, boolean forceQuery, String objectType, String objectNo, String from, String GL_DATE, int vISABalance, String vOrgID, String di, String remark, String customerID, String orgID, String reportCreateTime, String inputApplyOrgID, String inputApplyOrgNo, String sCCFPYType, String vVISAInput,
                            String sandef, String extInfo) throws Exception {
        return null;
    }

    /**
     * 征信报告元数据数据入库
     */
    public void insertCCFReport(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告查询信息入库
     */
    public void insertQueryRecord(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告贷记卡账户信息入库
     */
    public void insertCreditCardDetailInfo(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告公积金信息入库
     */
    public void insertHousAccumulationFundInfo(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告特殊交易入库
     */
    public void insertEspecialBusinessInfo(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告为他人贷款担保信息入库
     */
    public void insertLoanAssureDetailInfo(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告个人声明信息入库
     */
    public void insertPartySelfDeclaration(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告贷款明细信息入库
     */
    public void insertLoanDetailInfo(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告最近24个月还款状态入库
     */
    public void insertPayingstateoflatest24mon(Map ccfReport) throws Exception {

    }

    /**
     * 征信报告个人结算账户信息入库
     */
    public void insertPersonBalanceAccountInfo(Map ccfReport) throws Exception {

    }

    public String dealPYCCF(Map ccfInfo) throws SQLException {
        return null;
    }

    public String writeFile(Map createTimeMap, String ccfText) throws Exception {

        return null;
    }

    public String writeFilePY(String streamNo, String userId, String ccfText) throws Exception {
        return null;
    }

    public void insertLOG(Connection conn, Map ccfInfo) throws SQLException {

    }

    public void updateLOG(Connection conn, Map ccfInfo) throws SQLException {
    }

    public String getSREFID() {
        return sREFID;
    }

    public String getSCurCcfID() {
        return sCurCcfID;
    }

    /**
     * Fills AGENT_TYPE, AGENT_USERID and AGENT_ORGID in aData by trying three sources in order and
     * stopping at the first that yields a row. UserID and OrgID are read from aData.
     */
    private void getAgent(Map aData) throws Exception {
        String ivUserId = DataConvert.toString((String) aData.get("UserID"));
        String ivOrgId = DataConvert.toString((String) aData.get("OrgID"));
        // The role codes are stored comma-separated. Replacing each comma with ',' lets them sit
        // inside the quoted IN list below; for example, "R1,R2" becomes ('R1','R2'). The value is
        // concatenated into the SQL rather than bound.
        String aVirtualRole = DataConvert.toString(Sqlca.getString("Select replace(relativecode,',',''',''') From code_library Where codeno = 'MainMenu' And itemno = '150040'"));
        String aStr = "select ui.userid, ui.belongorg as agentorg "
                + "from user_info ui, user_role ur "
                + "where ui.userid = ur.userid and ui.userid = ? and ur.roleid in ('" + aVirtualRole + "') "
                + "group by ui.userid, ui.belongorg";
        // Tier one: the user holds one of those roles. The type is "01" when the user's org equals
        // OrgID, otherwise "02".
        boolean result = putAgentInfo(aStr, ivUserId, aData, "01", "02", ivOrgId);
        if (result) return;

        // 按所属机构查找有效的报备代理人
        aStr = "select a.userid, a.agentorg from CCF_TRANSACTION_AGENT a, org_info oi where " +
                "((a.agentorg = oi.orgid and (oi.orglevel = '3' or (oi.orglevel = '6' and oi.orgname like '%分行'))) or (a.agentorg = oi.relativeorgid and (oi.orglevel like '3_' or (oi.orglevel like '6%' and oi.orgname not like '%分行'))) ) " +
                "and to_date('" + sUpdateDate + "', 'YYYYMMDD') < to_date(a.enddate, 'YYYY/MM/DD') " +
                "and oi.status = '1' " +
                "and oi.orgid = ? " +
                "order by dbms_random.random";
        // Both type arguments are "03", so comparing the orgs does not change the type here.
        result = putAgentInfo(aStr, ivOrgId, aData, "03", "03", ivOrgId);
        if (result) return;

        // Tier three: any unexpired agent flagged useasdefault = '1', chosen at random and typed
        // "04".
        aStr = "select userid, agentorg from CCF_TRANSACTION_AGENT where useasdefault = '1' and to_date('" + sUpdateDate + "', 'YYYYMMDD') < to_date(enddate, 'YYYY/MM/DD') order by dbms_random.random";
        // null means this query has no placeholder, so nothing is bound.
        result = putAgentInfo(aStr, null, aData, "04", "04", ivOrgId);
        if (result) return;

        // Reached only when all three tiers return no row or fail. The exception stops the report
        // query.
        throw new Exception("未找到相应的人行报备信息，禁止查询征信报告！");
    }

    /**
     * Runs one agent query and copies its first row into aData. It returns false both when there
     * is no row and when any exception occurs, so an SQL error in one tier makes getAgent fall
     * through to the next.
     */
    private boolean putAgentInfo(String aStr, String aUserId, Map aData, String aAgentType, String aDefaultType, String ivOrgId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String ovAgentUserId = "";
        String ovAgentOrgId = "";
        try {
            stmt = Sqlca.conn.prepareStatement(aStr);
            // The queries built in getAgent have one placeholder, or none when aUserId is null.
            if (aUserId != null) {
                stmt.setString(1, aUserId);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                ovAgentUserId = DataConvert.toString(rs.getString("userid"));
                ovAgentOrgId = DataConvert.toString(rs.getString("agentorg"));
                // The type depends on whether the agent's org is the caller's org. agentorg "A"
                // with ivOrgId "A" gives aAgentType; any other org gives aDefaultType.
                if (ovAgentOrgId.equals(ivOrgId)) {
                    aData.put("AGENT_TYPE", aAgentType);
                } else {
                    aData.put("AGENT_TYPE", aDefaultType);
                }
                aData.put("AGENT_USERID", ovAgentUserId);
                aData.put("AGENT_ORGID", ovAgentOrgId);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Errors while closing are printed and do not change the returned result.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 征信查询
     */
    public String getCCFInfo(Transaction Sqlca, String certType, String certID, String customerName, String reportType, String reportType2, String reportType3, String reportCreateTime, boolean forceQuery, String obj) throws Exception {
        String sRE_STATUS = "S";
        // attribute1 and attribute2 of the PB entry become reqType1 and reqType2 of insertCCF.
        String vCCF_ORDER = Sqlca.getString("select trim(attribute1) from code_library where codeno = 'CCFType' and itemno = 'PB'");
        String vDESCRIPTION = Sqlca.getString("select trim(attribute2) from code_library where codeno = 'CCFType' and itemno = 'PB'");
        // Only the empty string is replaced. A null reportType or reportType2 is passed on
        // unchanged.
        if ("".equals(reportType)) {
            reportType = "1";
        }
        if ("".equals(reportType2)) {
            reportType2 = "auto";
        }
        // By position, "CB03" fills reportType1, reportType fills reportType2, and reportType2
        // fills userId. reportCreateTime fills GL_DATE and obj fills di. forceQuery is passed as
        // false, and the return value is discarded.
        this.insertCCF("PB", customerName, certType, certID, vCCF_ORDER, vDESCRIPTION, "CB03", reportType, reportType2, Sqlca, false, "", "", "", reportCreateTime, 0, "", obj, "");
        // Commits on Sqlca's connection right after the insert, before the found flags are
        // checked.
        Sqlca.conn.commit();
        if (!isReportFoundInDB() && !isReportFoundOnNAS()) {
            sRE_STATUS = "F";//数据库和NAS上均未找到报告
        }
        return sRE_STATUS;
    }

    public Map getCCF_CreditCard(Map ccfInfo) { //贷记卡
        return null;
    }

    private void initFilePath(String path)//初始化文件路径
    {
        // Creates the directory together with any missing parents. Every exception is swallowed,
        // so a failure here is silent.
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
    }
}
