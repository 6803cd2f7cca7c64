/*
 * Loads the first sheet of an uploaded Excel workbook for one batch and turns its rows into SQL
 * inserts, either into business_pl or into Ahead_pl. The constructor looks up the batch record,
 * opens the file, deletes earlier rows of the batch and reads the row count, so it must finish
 * before either Run method is called. RunExcelInsertSql builds each row from a column mapping kept
 * in the static COLUMN_ARR, and RunExcelInsertSql4Ahead reads fixed columns. Both collect per-row
 * error messages in exportArrayList and commit only when no row failed.
 */
package com.velvora.app.excel;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

public class OffExcelTools {

    /**
     * Column mapping rows in the order ColName, ExcelCol, Type, CheckScript, ColRemark, CheckCode;
     * it is static, so every instance shares the mapping loaded by the most recent constructor.
     */
    public static String[][] COLUMN_ARR = new String[0][];
    Transaction Sqlca =null;
    ASResultSet rs = null;
    private Sheet sheet = null;
    private String FullPath = "";
    int iRowCount = 0;
    /**
     * First one-based sheet row of business data for the mapped import: with iRowCount 3, rows 5,
     * 6 and 7 are read.
     */
    private int iStartCount = 5;
    private String sBatchSerialNo = null;
    private String sqlPL = "";
    /**
     * Messages for the row last checked; both Run methods replace it, so its contents only make
     * sense next to exportArrayList.
     */
    public ArrayList<String> resultArrayList = new ArrayList<String>();
    /**
     * One message list per failed row, or per fatal error, returned to the caller.
     */
    public ArrayList<ArrayList<String>> exportArrayList = new ArrayList<ArrayList<String>>();

    /**
     * Selects the batch record by BatchNo and opens the workbook stored at its FullPath.
     * PLCREDITTYPE "3" marks an early-repayment batch, which clears Ahead_Pl. Any other value
     * clears Business_PL and loads the column mapping.
     */
    public OffExcelTools(String BatchSerialNo, Transaction Sqlca)throws Exception {
        this.Sqlca = Sqlca;
        sBatchSerialNo = BatchSerialNo;
        try {
            String sql1 = "select BatchNo as DocNo,AttachmentNo,PLCREDITTYPE,ContentType,ContentLength,FileSaveMode,FileName,FilePath,FullPath,DocContent " +
                " from BUSINESS_PL_BATCH where BatchNo='" + escapeSql(BatchSerialNo) + "'";
            rs = Sqlca.getASResultSet(sql1);

            // FullPath keeps its empty default when no batch record matches, and opening that path
            // then fails into the catch below.
            if (rs.next())
                FullPath = rs.getString("FullPath");
            sheet = Workbook.getWorkbook(new FileInputStream(FullPath)).getSheet(0);
            if (!rs.getString("PLCREDITTYPE").equals("3")) { // 不为提前还款数据导入
                Sqlca.executeSQL("delete from Business_PL where BatchNo = '" + escapeSql(BatchSerialNo) + "' ");
                // The row count is the integer inside the text of cell D2, as picked out by
                // getXProfileString using the 【 and 】 markers.
                iRowCount = Integer.parseInt(StringFunction.getXProfileString(sheet.getCell("D2").getContents(), "【", "】"));
                // Only active mappings with every used column filled are loaded, sorted
                // numerically by SortNo; getStringMatrix keeps at most ten columns.
                COLUMN_ARR = getStringMatrix("select ColName,ExcelCol,Type,CheckScript,ColRemark,CheckCode from " + "Batch_CodeMaping where TableName='business_pl' and Status = '1'  " +
                    " and ColName is not null and ExcelCol is not null and CheckScript is not null and Type is not null" + " order by to_Number(SortNo) ");
            } else {
                Sqlca.executeSQL("delete from Ahead_Pl where BatchNo = '" + escapeSql(BatchSerialNo) + "' ");
                iRowCount = Integer.parseInt(StringFunction.getXProfileString(sheet.getCell("D2").getContents(), "【", "】"));

            }

            rs.getStatement().close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("请检查EXCEL导入对照是否正确,请尝试重新上传Excel");
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each single quote lets a value sit inside a quoted SQL literal, e.g. O'Neil
        // becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * RunExcelInsertSql()<BR>
     * 执行EXCEL表格中的一般还款SQL生成与执行
     */
    public ArrayList<ArrayList<String>> RunExcelInsertSql() throws Exception {
        // Maps a running counter to each accepted insert statement, so statements can be run after
        // all rows are checked.
        HashMap hashmap = new HashMap();
        Statement st = null;

        try {
            String columnnames = "";
            String valuestring = "";
            String contents = "";
            int count = 0;
            boolean rejected = false;
            // With auto-commit off, every insert of the batch is committed or rolled back as one
            // unit.
            Sqlca.conn.setAutoCommit(false); //这里最好要设置为自动提交为false
            for (int i = iStartCount; i < iRowCount + iStartCount; i++) {
                valuestring = "";
                columnnames = "";
                DataCheckRun dcr = new DataCheckRun();
                ASValuePool myValuePool = new ASValuePool();
                for (int j = 0; j < COLUMN_ARR.length; j++) {
                    //根据列名获取excel中的值。注意：第一列的取值方法与之后的有所区别
                    if (j == 0) {
                        contents = sheet.getCell(COLUMN_ARR[j][1] + "2").getContents();
                    } else {
                        contents = sheet.getCell(COLUMN_ARR[j][1] + i).getContents();
                    }
                    //处理文本框与下拉菜单为空的处理方式
                    if (contents == null)
                        contents = "";
                    // An empty numeric cell becomes 0, so the BigDecimal conversion below does not
                    // fail.
                    if (contents.equals("") && COLUMN_ARR[j][2].equals("double")) // double型
                        contents = "0";
                    // The pool holds the raw text for the checks. After it, "string" columns are
                    // quoted and escaped for SQL and all other types are normalised through
                    // BigDecimal, so non-numeric text there throws and rolls back the batch.
                    myValuePool.setAttribute(COLUMN_ARR[j][0], contents);
                    //处理字符串型的还款
                    if (COLUMN_ARR[j][2].equals("string"))
                        contents = "'" + escapeSql(contents) + "'";
                    else
                        contents = new BigDecimal(contents.trim()).toPlainString();
                    if (j == 0) {
                        valuestring += contents;
                        columnnames += COLUMN_ARR[j][0];
                    } else {
                        valuestring += "," + contents;
                        columnnames += "," + COLUMN_ARR[j][0];
                    }
                }
                // An empty list from runLogicCheck means the row passed; otherwise it holds that
                // row's messages.
                resultArrayList = dcr.runLogicCheck(myValuePool, Sqlca);
                if (resultArrayList.size() == 0) {
                    sqlPL = "  insert into business_pl " + "(" + columnnames + ")" + "values(" + valuestring + ")";
                    hashmap.put(count++, sqlPL);
                } else {
                    // A row that fails its checks discards the inserts collected so far and
                    // prevents any insert of the batch, and its messages go to the export list.
                    hashmap.clear();
                    // Once set, this flag blocks every insert of the batch, even though rows
                    // checked after a failure are still collected into the cleared map.
                    rejected = true;
                    exportArrayList.add(resultArrayList);
                }
            }
            //执行一般还款SQL语句
            st = Sqlca.conn.createStatement();
            if (hashmap.size() > 0 && !rejected) {
                Set set = hashmap.keySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                    Integer integer = (Integer) iterator.next();
                    st.execute((String) hashmap.get(integer.intValue()));
                }
                Sqlca.conn.commit(); //这里统一提交
                if (st != null)
                    st.close();
            }
        } catch (Exception e) {
            // Rolls back any inserts already run before passing the error on to the caller.
            Sqlca.conn.rollback();
            e.printStackTrace();
            throw e;

        }
        return exportArrayList;
    }


    /**
     * Checks the batch size limit, the sheet size and the batch number first; any one failing ends
     * the import. Then it validates each row against loan_balance and the business date. Every
     * error lands in exportArrayList instead of being thrown to the caller.
     */
    public ArrayList<ArrayList<String>> RunExcelInsertSql4Ahead() throws Exception {
        System.out.println("业务总笔数：" + iRowCount);

        Statement st = null;
        st = Sqlca.conn.createStatement();

        ArrayList<String> list = new ArrayList<>();

        try {

            Sqlca.conn.setAutoCommit(false); //这里最好要设置为自动提交为false
            int rc = 0;
            // The maximum number of records per batch is stored in code_library; with no such
            // entry the limit stays 0, so any non-empty batch is refused.
            ASResultSet rs = Sqlca.getASResultSet("select attribute1 from code_library where codeno='XqueryRestrict' and itemno='060'");
            if (rs.next()) {
                rc = rs.getInt(1);
            }
            exportArrayList.clear();
            if (iRowCount > rc) { //本次还款笔数大于最大笔数限制
                resultArrayList.add("本次批量还款不能超过" + rc + "笔！");
                exportArrayList.add(resultArrayList);
                throw new Exception("本次批量还款超过" + rc + "笔！");
            }
            // A count larger than the sheet's row total plus three is refused before any cell is
            // read.
            if (iRowCount > sheet.getRows() + 3) {
                resultArrayList.add("本次批量还款数据数量有误！");
                exportArrayList.add(resultArrayList);
                throw new Exception("本次批量还款数量有误！");
            }
            // The batch number typed into cell B2 must equal the one the object was built with.
            if (!sheet.getCell("B2").getContents().trim().equals(sBatchSerialNo)) {
                resultArrayList.add("输入的批次号与EXCEL表格中所添写批次号不符，请检查！");
                exportArrayList.add(resultArrayList);
                throw new Exception("批次号与EXCEL表格中所添写批次号不符！");
            }
            // Data starts at zero-based row 3; messages number rows from 1, so row index 4 is
            // reported as record 2.
            int position = 3;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            sdf.setLenient(false);
            for (int i = position; i < iRowCount + position; i++) {
                // A serial number is drawn for every row, including rows that are later rejected.
                String SerialNo = DBFunction.getSerialNo("Ahead_Pl", "SerialNo", "AHEADPL", null);
                resultArrayList = new ArrayList<String>();
                String CUSTOMERNAME = sheet.getCell(0, i).getContents();
                String PUTOUTNO = sheet.getCell(1, i).getContents();
                String CHANGEDATE = sheet.getCell(2, i).getContents();
                String BILLKIND = sheet.getCell(3, i).getContents();
                // The amount and fee cells must be numeric; otherwise parseDouble throws and the
                // catch reports a generic error.
                double AHEADCORP = Double.parseDouble(sheet.getCell(4, i).getContents());
                String CORPTYPE = sheet.getCell(5, i).getContents();
                double POUNDAGE = Double.parseDouble(sheet.getCell(6, i).getContents());
                ResultSet resultset = st.executeQuery("select putoutno,CUSTOMERNAME,OVERDUEBALANCE,NORMALBALANCE from loan_balance where putoutno='" + escapeSql(PUTOUTNO) + "' ");
                resultset.next();
                // getRow returns 0 when next found no row, which marks an unknown loan number.
                int status = resultset.getRow();
                if (status == 0) {
                    resultArrayList.add("第" + (i - position + 1) + "条数据中借据号不存在!");
                } else {
                    // The loan must match the customer name, have zero overdue balance and a
                    // normal balance of at least the repayment amount.
                    if (!resultset.getString(2).equals(CUSTOMERNAME))
                        resultArrayList.add("第" + (i - position + 1) + "条数据中客户名有误!");
                    if (resultset.getDouble(3) != 0)
                        resultArrayList.add("第" + (i - position + 1) + "条数据中借据已逾期,不能进行提前还款!");
                    if (resultset.getDouble(4) < AHEADCORP)
                        resultArrayList.add("第" + (i - position + 1) + "条数据中还款金额大于正常余额,不能进行提前还款!");
                }
                resultset.close();
                String date_result = checkDate(sdf, CHANGEDATE);
                if (date_result != null) {
                    resultArrayList.add("第" + (i - position + 1) + "条数据中" + date_result);
                }
                // Valid rows only queue their insert; execution waits until every row is checked.
                if (resultArrayList.size() == 0) {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
                    sqlPL = "  insert into Ahead_pl" + "(BATCHNO,SERIALNO,CUSTOMERNAME,PUTOUTNO,BILLKIND,CORPTYPE,AHEADCORP,CHANGEDATE,POUNDAGE,BATCHSTATUS,INPUTDATE) values(" +
                        "'" + escapeSql(sBatchSerialNo) + "','" + escapeSql(SerialNo.trim()) + "','" + escapeSql(CUSTOMERNAME.trim()) + "','" + escapeSql(PUTOUTNO.trim()) + "','" + escapeSql(BILLKIND.trim()) + "','" + escapeSql(CORPTYPE.trim()) + "'," + AHEADCORP + ",'" + escapeSql(CHANGEDATE.trim()) + "'," + POUNDAGE + ",'0','" + SystemConfig.getBusinessDate(Sqlca.conn) + "')";
                    list.add(sqlPL);
                } else {
                    exportArrayList.add(resultArrayList);
                }


            }
            // Any row error means no insert runs and nothing is committed.
            if (exportArrayList.size() == 0) {
                for (String sql : list) {
                    System.out.println(sql);
                    st.execute(sql);
                }
                Sqlca.conn.commit(); //这里统一提交
                if (st != null)
                    st.close();
            }

        } catch (Exception e) {
            // Errors are reported through the returned list and the rollback, not rethrown to the
            // caller.
            resultArrayList = new ArrayList<String>();
            resultArrayList.add("导入EXCEL数据时出现未知错误，请联系相关人员。");
            exportArrayList.add(resultArrayList);
            Sqlca.conn.rollback();
            e.printStackTrace();
        }
        return exportArrayList;
    }

    /**
     * Returns null when the date is valid, otherwise a message. Both dates are parsed strictly as
     * yyyy/MM/dd, and the repayment date must fall strictly after the business date.
     */
    private String checkDate(SimpleDateFormat sdf, String date) {
        try {
            String businessdate = SystemConfig.getBusinessDate(Sqlca.conn);
            Date bsidate = sdf.parse(businessdate);
            Date date_date = null;
            if (bsidate.compareTo(sdf.parse(date)) >= 0) {
                return "还款日期不应小于等于当前日期！";
            } else {
                date_date = sdf.parse(date);
            }
            // Strict parsing still accepts one-digit month or day fields, so this pattern also
            // requires four, two and two digits.
            if (date.matches("^[0-9]{4,4}/[0-9]{2,2}/[0-9]{2,2}")) {
                return null;
            }
            return "还款日期未按照系统标准格式录入，请修改！";
        } catch (Exception e) {
            // Unparseable text, or a failure reading the business date, gives the format message.
            return "日期格错误！";
        }

    }

    /**
     * Accepts only text of length 8 whose first slash is at index 3, and compares it as a string
     * with the business date, which must be strictly smaller.
     */
    private String checkDate(String CHANGEDATE) {
        if (CHANGEDATE.indexOf("/") < 0 || CHANGEDATE.indexOf("/") != 3 || CHANGEDATE.length() != 8) {
            return "日期格错误!";
        } else {
            try {
                String businessdate = SystemConfig.getBusinessDate(Sqlca.conn);
                if (CHANGEDATE.compareTo(businessdate) > 0) {
                    return null;
                } else {
                    return "还款日期不应小于当前日期！";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the business date can't be read, the exception is printed and the date counts as
        // valid.
        return null;
    }


    /**
     * getStringMatrix()<BR>
     * 从ASResultSet传入SQL，返回一个字符型的数组
     *
     * @param sSql    SQL语句
     * @return String[][] 最终结果
     * @throws Exception
     */
    public String[][] getStringMatrix(String sSql) throws Exception {
        String[][] sReturn;
        int i = 0;
        int j = 0;
        // Fixed buffer limiting the result to 1000 rows and 10 columns; empty SQL values are
        // stored as "".
        String[][] sTemp = new String[1000][10];
        String sTempStr = "";
        ASResultSet rs = Sqlca.getASResultSet2(sSql);
        int iColumnCount = rs.getColumnCount();
        while (rs.next()) {
            i++;
            sTempStr = "";
            if (i >= 1000) {
                break;
            } // 超过1000条数据则不读取

            for (j = 0; j < iColumnCount; j++) {
                if (j >= 10) {
                    iColumnCount = 10;
                    break;
                } // 最多10列
                sTempStr = rs.getString(j + 1);
                if (sTempStr == null)
                    sTempStr = "";

                sTemp[i - 1][j] = sTempStr;
            }
        }
        rs.getStatement().close();
        // The result has one row per record read and as many columns as were kept.
        sReturn = new String[i][iColumnCount];

        for (i = 0; i < sReturn.length; i++) {
            for (j = 0; j < sReturn[0].length; j++) {
                sReturn[i][j] = sTemp[i][j];
            }
        }
        return sReturn;
    }

}
