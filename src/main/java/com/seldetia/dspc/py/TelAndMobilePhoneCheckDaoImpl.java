/*
 * Stores a credit-report XML (dom4j Document) in database tables through the given Transaction,
 * using plain SQL insert strings. The mobile and landline entry points each look for their
 * sub-report node under the root's first cisReport child. If that node exists, they write one
 * status row to PY_SUBREPORT_QUERYRESULT and then one result row for each matching item node.
 * insertReportHeader separately writes one PY_REPORT_HEADER row from attributes of the root and of
 * cisReport. Batch number, report ID and reference ID are read from the document again for every
 * row through the three getters, and each text value passes through escapeSql before it is quoted
 * into the statement.
 */
package com.seldetia.dspc.py;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class TelAndMobilePhoneCheckDaoImpl implements TelAndMobilePhoneCheckDao {

    /**
     * Writes only when the root's cisReport child contains a MoblieCheckInfo element; the status
     * row is inserted before the result rows, within the caller's transaction.
     */
    @Override
    public void inserMobileCheckInfo(Document doc, Transaction sqlca) throws Exception {
        // 解析子报告节点
        Element MoblieCheckInfo = doc.getRootElement().element("cisReport").element("MoblieCheckInfo");

        // insertMobileCheckResult reads MoblieCheckInfo/resultType directly, so this check keeps
        // it from running when the node is absent.
        if (MoblieCheckInfo != null) {
            insertSubreportQueryResult(doc, MoblieCheckInfo, sqlca);
            insertMobileCheckResult(doc, sqlca);
        }
    }

    /**
     * Same flow as the mobile case, keyed on the telCheckInfo element and writing landline result
     * rows.
     */
    @Override
    public void inserTelCheckInfo(Document doc, Transaction sqlca) throws Exception {
        // 解析子报告节点
        Element telCheckInfo = doc.getRootElement().element("cisReport").element("telCheckInfo");

        if (telCheckInfo != null) {
            insertSubreportQueryResult(doc, telCheckInfo, sqlca);
            insertTelCheckResult(doc, sqlca);
        }
    }

    /**
     * 新增子报告查询状态
     * 
     * @param doc
     * @param subReport
     * @param sqlca
     * @throws Exception
     */
    public void insertSubreportQueryResult(Document doc, Element subReport, Transaction sqlca) throws Exception {
        // The empty-string defaults are kept for every column when subReport is null, so a row is
        // still inserted with only the batch number and report ID filled.
        String subReportType = "";
        String subReportTypeCost = "";
        String treatResult = "";
        String treatErrorCode = "";
        String errorMessage = "";

        if (subReport != null) { // 个别子报告信息可能没有
            subReportType = subReport.attributeValue("subReportType");
            subReportTypeCost = subReport.attributeValue("");
            treatResult = subReport.attributeValue("treatResult");

            // Error code and message are read only for a treatResult of "3"; for any other value
            // both columns are written as empty strings.
            if (treatResult.equals("3")) { // treatResult等于3的情况，子报告异常
                treatErrorCode = subReport.attributeValue("treatErrorCode");
                errorMessage = subReport.attributeValue("errorMessage");
            }
        }

        // A new serial number is taken from DBFunction for this table's SerialNo column on each
        // call.
        String serialNo = DBFunction.getSerialNo("PY_SUBREPORT_QUERYRESULT", "SerialNo", "", sqlca);
        // Values are quoted as SQL text literals after escapeSql doubles any single quote, so a
        // value it's becomes 'it''s'. A null value, such as a missing attribute, is joined by Java
        // string concatenation as the text null inside the quotes.
        String sSql = "insert into PY_SUBREPORT_QUERYRESULT (serialno,batchno,reportid,subreporttype,subreporttypecost,treatresult,treaterrorcode,errormessage) "
                + "values ('" + serialNo + "','" + escapeSql(getBatchNo(doc)) + "','" + escapeSql(getReportID(doc)) + "','" + escapeSql(subReportType) + "','"
                + escapeSql(subReportTypeCost) + "','" + escapeSql(treatResult) + "','" + escapeSql(treatErrorCode) + "','" + escapeSql(errorMessage) + "')";
        sqlca.executeSQL(sSql);
    }

    /**
     * Writes one PY_REPORT_HEADER row from root and cisReport attributes; unlike the sub-report
     * writers it does not depend on any sub-report node.
     */
    @Override
    public void insertReportHeader(Document doc, Transaction sqlca) throws Exception {
        String batchNo = "";
        String subOrgName = "";
        String unitName = "";
        String queryUserID = "";
        String queryCount = "";
        String receiveTime = "";
        String reportID = "";
        String buildEndTime = "";
        String queryReasonID = "";
        String subReportTypes = "";
        String treatResult = "";
        String hasSystemError = "";
        String isFrozen = "";
        String refID = "";

        // attributeValue returns null for a missing attribute, replacing the empty default. Note
        // that the attribute names differ from the column names: batNo goes to batchno and
        // subOrgan to suborgname.
        if (doc.getRootElement() != null) {
            batchNo = doc.getRootElement().attributeValue("batNo");
            subOrgName = doc.getRootElement().attributeValue("subOrgan");
            unitName = doc.getRootElement().attributeValue("unitName");
            queryUserID = doc.getRootElement().attributeValue("queryUserID");
            queryCount = doc.getRootElement().attributeValue("queryCount");
            receiveTime = doc.getRootElement().attributeValue("receiveTime");
        }

        // If cisReport is missing, the eight report attributes stay empty strings and only the
        // root fields are filled.
        Element cisReport = doc.getRootElement().element("cisReport");
        if (cisReport != null) {
            reportID = cisReport.attributeValue("reportID");
            buildEndTime = cisReport.attributeValue("buildEndTime");
            queryReasonID = cisReport.attributeValue("queryReasonID");
            subReportTypes = cisReport.attributeValue("subReportTypes");
            treatResult = cisReport.attributeValue("treatResult");
            refID = cisReport.attributeValue("refID");
            hasSystemError = cisReport.attributeValue("hasSystemError");
            isFrozen = cisReport.attributeValue("isFrozen");
        }

        // queryReasonID goes into the queryreason column; the column list and the value list must
        // stay in the same order, because values are matched by position.
        String serialNo = DBFunction.getSerialNo("PY_REPORT_HEADER", "SerialNo", "", sqlca);
        String sSql = "insert into PY_REPORT_HEADER (serialno,batchno,unitname,suborgname,queryuserid,querycount,receivetime,reportid,buildendtime,queryreason,subreporttypes,treatresult,refid,hassystemerror,isfrozen) "
                + "values ('" + serialNo + "','" + escapeSql(batchNo) + "','" + escapeSql(unitName) + "','" + escapeSql(subOrgName) + "','" + escapeSql(queryUserID) + "','"
                + escapeSql(queryCount) + "','" + escapeSql(receiveTime) + "','" + escapeSql(reportID) + "','" + escapeSql(buildEndTime) + "','" + escapeSql(queryReasonID) + "','"
                + escapeSql(subReportTypes) + "','" + escapeSql(treatResult) + "','" + escapeSql(refID) + "','" + escapeSql(hasSystemError) + "','" + escapeSql(isFrozen) + "')";
        sqlca.executeSQL(sSql);
    }

    /**
     * 新增手机核查-核查结果
     * 
     * @param doc
     */
    public void insertMobileCheckResult(Document doc, Transaction sqlca) throws Exception {
        // resultType is the text of MoblieCheckInfo/resultType and is copied into every row; the
        // item fields below are overwritten for each item.
        String queryUserID = "";
        String unitName = "";
        String mobileNo = "";
        String resultType = "";
        String contactName = "";
        String mobileType = "";
        String mobileAreaDesc = "";
        String address = "";

        resultType = DataConvert
                .toString(doc.getRootElement().element("cisReport").element("MoblieCheckInfo").element("resultType").getText());

        // The XPath matches item elements under every
        // cisReports/cisReport/MoblieCheckInfo/mobileMatch path in the document; with no items,
        // nothing is inserted.
        List nodeList = doc.selectNodes("//cisReports/cisReport/MoblieCheckInfo/mobileMatch/item");

        for (int i = 0; i < nodeList.size(); i++) {
            Node node = (Node) nodeList.get(i);
            // valueOf evaluates a relative XPath on the item, so each field is the text of that
            // child element, or an empty string when the child is absent.
            contactName = DataConvert.toString(node.valueOf("contactName"));
            mobileType = DataConvert.toString(node.valueOf("mobileType"));
            mobileAreaDesc = DataConvert.toString(node.valueOf("mobileAreaDesc"));
            address = DataConvert.toString(node.valueOf("address"));

            // Each item gets its own serial number and insert statement, and the batch, report and
            // reference IDs are looked up again for each row.
            String serialNo = DBFunction.getSerialNo("PY_TELCHECK_MOBILEINFO", "SerialNo", "", sqlca);
            String sSql = "insert into PY_TELCHECK_MOBILEINFO (serialno,batchno,reportid,resulttype,contactName,mobileType,mobileAreaDesc,address,refid) " + "values ('" + serialNo + "','"
                    + escapeSql(getBatchNo(doc)) + "','" + escapeSql(getReportID(doc)) + "','" + escapeSql(resultType) + "','" + escapeSql(contactName) + "','" + escapeSql(mobileType)
                    + "','" + escapeSql(mobileAreaDesc) + "','" + escapeSql(address) + "','" + escapeSql(getRefID(doc)) + "')";
            sqlca.executeSQL(sSql);
        }
    }

    /**
     * 新增固话核查-核查结果
     * 
     * @param doc
     */
    public void insertTelCheckResult(Document doc, Transaction sqlca) throws Exception {
        String queryUserID = "";
        String unitName = "";
        String telNo = "";
        String resultType = "";
        String ownerName = "";
        String areaCode = "";
        String areaDesc = "";
        String address = "";

        // The resultType text selects which match list is read: "1" reads fixedTelMatch1 and "2"
        // reads fixedTelMatch2. Any other value, including a missing element, inserts nothing.
        Element resultTypeElement = doc.getRootElement().element("cisReport").element("telCheckInfo").element("resultType"); // resultType节点
        if (resultTypeElement != null) {
            resultType = DataConvert.toString(resultTypeElement.getText());
        }

        // resultType=1时，读取fixedTelMatch1下的记录
        if ("1".equals(resultType)) {
            List nodeList = doc.selectNodes("//cisReports/cisReport/telCheckInfo/fixedTelMatch1/item");
            for (int i = 0; i < nodeList.size(); i++) {
                Node node = (Node) nodeList.get(i);
                ownerName = DataConvert.toString(node.valueOf("ownerName"));
                areaCode = DataConvert.toString(node.valueOf("areaCode"));
                areaDesc = DataConvert.toString(node.valueOf("areaDesc"));
                address = DataConvert.toString(node.valueOf("address"));

                String serialNo = DBFunction.getSerialNo("PY_TELCHECK_LANDLINESINFO", "SerialNo", "", sqlca);
                String sSql = "insert into PY_TELCHECK_LANDLINESINFO (serialno,batchno,reportid,resulttype,ownername,areacode,areadesc,address,refid) " + "values ('" + serialNo + "','"
                        + escapeSql(getBatchNo(doc)) + "','" + escapeSql(getReportID(doc)) + "','" + escapeSql(resultType) + "','" + escapeSql(ownerName) + "','" + escapeSql(areaCode)
                        + "','" + escapeSql(areaDesc) + "','" + escapeSql(address) + "','" + escapeSql(getRefID(doc)) + "')";
                sqlca.executeSQL(sSql);
            }
        }

        // resultType=2时，读取fixedTelMatch2下的记录
        if ("2".equals(resultType)) {
            // Items here carry no ownerName. Because the first branch did not run for this
            // resultType, the ownername column is written as the empty string it was initialised
            // with.
            List nodeList = doc.selectNodes("//cisReports/cisReport/telCheckInfo/fixedTelMatch2/item");
            for (int i = 0; i < nodeList.size(); i++) {
                Node node = (Node) nodeList.get(i);
                areaCode = DataConvert.toString(node.valueOf("areaCode"));
                areaDesc = DataConvert.toString(node.valueOf("areaDesc"));
                address = DataConvert.toString(node.valueOf("address"));

                String serialNo = DBFunction.getSerialNo("PY_TELCHECK_LANDLINESINFO", "SerialNo", "", sqlca);
                String sSql = "insert into PY_TELCHECK_LANDLINESINFO (serialno,batchno,reportid,resulttype,ownername,areacode,areadesc,address,refid) " + "values ('" + serialNo + "','"
                        + escapeSql(getBatchNo(doc)) + "','" + escapeSql(getReportID(doc)) + "','" + escapeSql(resultType) + "','" + escapeSql(ownerName) + "','" + escapeSql(areaCode)
                        + "','" + escapeSql(areaDesc) + "','" + escapeSql(address) + "','" + escapeSql(getRefID(doc)) + "')";
                sqlca.executeSQL(sSql);
            }
        }

    }

    /**
     * Returns the root's batNo attribute; the empty default is returned only when doc itself is
     * null.
     */
    public String getBatchNo(Document doc) throws Exception {
        String batchNo = "";
        if (doc != null) {
            batchNo = doc.getRootElement().attributeValue("batNo");
        }
        return batchNo;
    }

    /**
     * Reads reportID from the root's first cisReport child, so every row written for one document
     * gets the same report ID.
     */
    public String getReportID(Document doc) throws Exception {
        String reportID = "";
        if (doc != null) {
            reportID = doc.getRootElement().element("cisReport").attributeValue("reportID");
        }
        return reportID;
    }

    public String getRefID(Document doc) throws Exception {
        String refID = "";
        if (doc != null) {
            refID = doc.getRootElement().element("cisReport").attributeValue("refID");
        }
        return refID;
    }

    // 转义单引号，避免拼接SQL时被注入；null保持原样
    private static String escapeSql(String value) {
        // Doubling a quote keeps it inside the SQL string literal; a null input is returned as
        // null.
        return value == null ? null : value.replace("'", "''");
    }
}
