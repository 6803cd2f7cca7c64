/*
 * Loads a credit-list spreadsheet into the ActiveCreditList table, one insert per spreadsheet row,
 * all inside one database transaction. Analysis picks the .xls or .xlsx reader by file extension.
 * For each row it turns null cells into blanks, then calls IsEmpty, which requires the mandatory
 * columns and checks the loan scheme code and name against code_library. It then maps display
 * labels to stored codes and inserts through executeUpdate. A failing row rolls back every row
 * inserted before it in the same call, so a file is stored whole or not at all; queryString and
 * executeUpdate bind every parameter as a string on the transaction's connection.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 程序名称: com.seldetia.dspc.Excel.ActiveCreditListAnalysis
 * <p>
 * 功能描述: 授信清单Excel解析入库校验
 */
public class ActiveCreditListAnalysis {
    public ActiveCreditListAnalysis() {
    }

    // 解析
    public void Analysis(String rootFilePath, Transaction tx1, String userId, String orgId) throws Exception {
        Map list;
        ExcelAnalysisTool tool = new ExcelAnalysisTool();
        List json = null;
        String loanSchemeCode = "";// 贷款方案编码
        String loanSchemeName = "";// 贷款方案名称
        String customerName = "";// 客户名称
        String certType = "";// 证件类型
        String certId = "";// 证件号码
        String employmentType = "";// 雇佣类型
        String customerType = "";
        String customerPricingType = "";
        String incomeMonthly = "";// 认定月收入
        String creditAmount = "";// 授信金额
        String dateOfCommencement = "";// 有效开始日期
        String dateOfExpiry = "";// 有效截止日期
        String remarks = "";// 备注
        // Takes the text after the last dot, so "a.b.xlsx" gives "xlsx"; the comparisons below are
        // case-sensitive, so "XLSX" matches neither branch.
        String fileType = rootFilePath.substring(rootFilePath.lastIndexOf(".") + 1, rootFilePath.length());
        System.out.println("----------获取后缀名 -------------=" + fileType);
        // 1，读取excel
        if ("xls".equals(fileType)) {
            // Both readers get false as their second argument; each returned element is handled
            // below as a Map holding one spreadsheet row keyed by column position.
            json = tool.readExcel2003(rootFilePath, false);
        } else if ("xlsx".equals(fileType)) {
            json = tool.readExcel2007To2013(rootFilePath, false);
        }
        // 2，判断不能为空
        // 字段顺序 贷款方案编码,贷款方案名称,客户名称,证件类型,证件号码,雇佣类型,客户类型,客户定价类型,认定月收入,授信金额,有效开始日期,有效截止日期,备注
        String sqlCL = "";
        try {
            // Auto-commit is switched off so that the inserts below become permanent only at the
            // commit after the loop, or are all undone by the rollback.
            tx1.conn.setAutoCommit(false);
            // Each element is cast to Map and its cells to String; a cell of another type raises
            // ClassCastException, which the catch turns into a rollback.
            for (Iterator localIterator = json.iterator(); localIterator.hasNext(); ) {
                list = (Map) localIterator.next();
                // A serial number is drawn through tx1 for every row before that row is validated.
                String SERIALNO = DBFunction.getSerialNo("ActiveCreditList", "Serialno", tx1);
                // get(0) autoboxes to Integer 0, so cells are looked up by Integer column index 0
                // to 12 in the field order listed above; a missing key yields null, handled next.
                loanSchemeCode = (String) list.get(0);
                loanSchemeName = (String) list.get(1);
                customerName = (String) list.get(2);
                certType = (String) list.get(3);
                certId = (String) list.get(4);
                employmentType = (String) list.get(5);
                customerType = (String) list.get(6);
                customerPricingType = (String) list.get(7);
                incomeMonthly = (String) list.get(8);
                creditAmount = (String) list.get(9);
                dateOfCommencement = (String) list.get(10);
                dateOfExpiry = (String) list.get(11);
                remarks = (String) list.get(12);
                // Null cells become empty strings so that IsEmpty can report them with its named
                // message, and the compareTo and equals calls below never see null.
                if (loanSchemeCode == null) {
                    loanSchemeCode = "";
                }
                if (loanSchemeName == null) {
                    loanSchemeName = "";
                }
                if (customerName == null) {
                    customerName = "";
                }
                if (certType == null) {
                    certType = "";
                }
                if (certId == null) {
                    certId = "";
                }
                if (employmentType == null) {
                    employmentType = "";
                }
                if (customerType == null) {
                    customerType = "";
                }
                if (customerPricingType == null) {
                    customerPricingType = "";
                }
                if (incomeMonthly == null) {
                    incomeMonthly = "";
                }
                if (creditAmount == null) {
                    creditAmount = "";
                }
                if (dateOfCommencement == null) {
                    dateOfCommencement = "";
                }
                if (dateOfExpiry == null) {
                    dateOfExpiry = "";
                }
                if (remarks == null) {
                    remarks = "";
                }
                // Runs before the label mapping, so the checks see the spreadsheet text;
                // loanSchemeName is used only in the scheme name check, and remarks is not checked
                // at all.
                IsEmpty(loanSchemeCode, loanSchemeName, customerName, certType, certId, employmentType, customerType,
                        customerPricingType, incomeMonthly, creditAmount, dateOfCommencement, dateOfExpiry, tx1);
                // The dates are compared as text, character by character, so the order is right
                // only when both cells share one fixed-width layout; equal dates pass because only
                // a result above zero throws.
                if (dateOfCommencement.compareTo(dateOfExpiry) > 0) {
                    throw new Exception("客户名称为" + customerName + " 的有效截止日期必须大于或等于有效开始日期!");
                }
                // 内容替换
                if ("身份证".equals(certType)) {
                    // Only exact labels are translated; any other certificate, employment or
                    // customer type text is stored unchanged.
                    certType = "Ind01";
                }
                if ("自雇".equals(employmentType)) {
                    employmentType = "010";
                } else if ("受薪".equals(employmentType)) {
                    employmentType = "020";
                }

                // customerType and customerPricingType use the same three labels and the same
                // codes 010, 020 and 060.
                if ("标准受薪客户".equals(customerType)) {
                    customerType = "010";
                } else if ("优良职业客户".equals(customerType)) {
                    customerType = "020";
                } else if ("自雇人士客户".equals(customerType)) {
                    customerType = "060";
                }

                if ("标准受薪客户".equals(customerPricingType)) {
                    customerPricingType = "010";
                } else if ("优良职业客户".equals(customerPricingType)) {
                    customerPricingType = "020";
                } else if ("自雇人士客户".equals(customerPricingType)) {
                    customerPricingType = "060";
                }

                // STATE is fixed at '1' in the SQL, which leaves sixteen placeholders, filled in
                // order by the sixteen strings passed below; loanSchemeName is validated but not
                // stored.
                sqlCL = "insert into ActiveCreditList (SERIALNO, LOANSCHEMECODE, CUSTOMERNAME, CERTTYPE, CERTID, EMPLOYMENTTYPE, PERSONALINCOMEMONTHLY, CREDITAMOUNT, DATEOFCOMMENCEMENT, DATEOFEXPIRY, REMARKS, INPUTUSERID, INPUTORG, INPUTDATE,STATE,CUSTOMERTYPE,CUSTOMERPRICINGTYPE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,'1',?,? )";
                // INPUTDATE is today's date and the current time joined by one space; income,
                // amount and dates are bound as strings, so any conversion happens in the
                // database.
                executeUpdate(tx1, sqlCL, SERIALNO, loanSchemeCode, customerName, certType, certId, employmentType, incomeMonthly,
                        creditAmount, dateOfCommencement, dateOfExpiry, remarks, userId, orgId,
                        StringFunction.getToday() + " " + StringFunction.getNow(), customerType, customerPricingType);
            }
            // Reached only when every row has passed and been inserted, so the whole file commits
            // at once.
            tx1.conn.commit();
        } catch (Exception e) {
            // Undoes every row already inserted in this call; the new Exception carries only the
            // message, so the caller still receives texts such as the empty-column message.
            tx1.conn.rollback();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Checks the mandatory fields in this order: scheme code, customer name, certificate type,
     * certificate number, employment type, customer type, pricing type, monthly income, credit
     * amount, start date, expiry date. The first empty one throws with a message naming only that
     * field. Only when all are present does it query code_library, first for the code alone and
     * then for the code together with its name. Analysis has already turned nulls into blanks, so
     * the empty-string test decides each branch.
     */
    public void IsEmpty(String loanSchemeCode, String loanSchemeName, String customerName, String certType,
                        String certId, String employmentType, String customerType, String customerPricingType, String incomeMonthly, String creditAmount,
                        String dateOfCommencement, String dateOfExpiry, Transaction tx1) throws Exception {
        if (!"".equals(loanSchemeCode) && loanSchemeCode != null) {
            if (!"".equals(customerName) && customerName != null) {
                if (!"".equals(certType) && certType != null) {
                    if (!"".equals(certId) && certId != null) {
                        if (!"".equals(employmentType) && employmentType != null) {
                            if (!"".equals(customerType) && customerType != null) {
                                if (!"".equals(customerPricingType) && customerPricingType != null) {
                                    if (!"".equals(incomeMonthly) && incomeMonthly != null) {
                                        if (!"".equals(creditAmount) && creditAmount != null) {
                                            if (!"".equals(dateOfCommencement) && dateOfCommencement != null) {
                                                if (!"".equals(dateOfExpiry) && dateOfExpiry != null) {
                                                    // 贷款方案编码
                                                    if (!this.isLoanSchemeCode(loanSchemeCode, tx1)) {
                                                        // The code is checked before the name, so a missing
                                                        // or disabled code gets its own message rather than
                                                        // the name error.
                                                        throw new Exception("贷款方案编码为" + loanSchemeCode + " " + "的在系统中不存在或停用，请联系产品管理人员进行配置!");
                                                    }
                                                    // 贷款方案编码名称
                                                    if (!this.isLoanSchemeCodeName(loanSchemeCode, loanSchemeName, tx1)) {
                                                        throw new Exception("贷款方案编码为" + loanSchemeCode + " " + "的贷款方案名称错误，请联系产品管理人员进行配置!");
                                                    }
                                                } else {
                                                    throw new Exception("上传的Excel文件中存在有效截止日期为空,请检查核对！");
                                                }
                                            } else {
                                                throw new Exception("上传的Excel文件中存在有效开始日期为空,请检查核对！");
                                            }
                                        } else {
                                            throw new Exception("上传的Excel文件中存在授信金额为空,请检查核对！");
                                        }
                                    } else {
                                        throw new Exception("上传的Excel文件中存在认定月收入为空,请检查核对！");
                                    }
                                } else {
                                    throw new Exception("上传的Excel文件中存在客户定价类型为空,请检查核对！");
                                }
                            } else {
                                throw new Exception("上传的Excel文件中存在客户类型为空,请检查核对！");
                            }
                        } else {
                            throw new Exception("上传的Excel文件中存在雇佣类型为空,请检查核对！");
                        }
                    } else {
                        throw new Exception("上传的Excel文件中存在证件号码为空,请检查核对！");
                    }
                } else {
                    throw new Exception("上传的Excel文件中存在证件类型为空,请检查核对！");
                }
            } else {
                throw new Exception("上传的Excel文件中存在客户姓名为空,请检查核对！");
            }
        } else {
            throw new Exception("上传的Excel文件中存在贷款方案编码为空,请检查核对！");
        }
    }

    /**
     * 检查贷款方案编码是否存在
     *
     * @return 存在且启用返回true，否则返回false
     * @throws Exception
     */
    public boolean isLoanSchemeCode(String loanSchemeCode, Transaction tx1) throws Exception {
        // 判断贷款方案编码是否存在
        String sql = "select count(*) from code_library " +
                "  where   codeno='SchemeNo' and  IsInUse='1' and   itemno=?";
        // count(*) returns exactly one row, so queryString gives a number as text; only "0" yields
        // false, and any other value counts as found.
        String count = queryString(tx1, sql, loanSchemeCode);
        if ("0".equals(count)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查贷款方案编码名称是否存在
     *
     * @return 编码与名称对应返回true，否则返回false
     * @throws Exception
     */
    public boolean isLoanSchemeCodeName(String loanSchemeCode, String loanSchemeName, Transaction tx1) throws Exception {
        // 判断贷款方案编码、名称是否对应
        String sql = "select count(*) from code_library " +
                "  where   codeno='SchemeNo' and  IsInUse='1' and   itemno=?" +
                "   and   itemName=?";
        // Counts only in-use SchemeNo rows where both code and name match; a correct code with a
        // wrong name gives "0" and so false.
        String count = queryString(tx1, sql, loanSchemeCode, loanSchemeName);
        if ("0".equals(count)) {
            return false;
        } else {
            return true;
        }
    }

    // 执行带参数的更新语句
    private static void executeUpdate(Transaction tx, String sql, String... params) throws Exception {
        // The statement is closed in finally even when binding or execution throws, while the
        // connection stays open for the caller's transaction.
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            // JDBC parameter indexes start at 1, so params[0] fills the first ? and params[n-1]
            // the last.
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // 执行带参数的查询，返回第一行第一列
    private static String queryString(Transaction tx, String sql, String... params) throws Exception {
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                // Yields the first column of the first row, or null when the query returns no row.
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }
}
