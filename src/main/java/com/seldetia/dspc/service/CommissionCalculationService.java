/*
 * Computes sales commissions and promotional rewards and records them as commision_info rows, as
 * batch polling jobs that share one Transaction. Each job reads eligible loan applications or
 * reward rules, often using the PLOAN_SETUP batch date, computes an amount per row, and inserts it
 * through executeUpdate, which binds values with bindParameters. calcCommisionScale stores an
 * estimated commission and its scale on apply_loan_info and sets isprecalulation to '1'.
 * payCommissionAfterPreCalue later takes those flagged rows once loanstatus is '70', writes the
 * payable commission and moves the flag to '2'. The polling jobs catch and print their own
 * exceptions, while the lookup helpers declare throws Exception.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 佣金计算Service
 */
public class CommissionCalculationService {

    /**
     * 已经放款计算的优佣流水重新计算应付佣金
     *
     * @param tx
     */
    public void payCommissionAfterPreCalue(Transaction tx) {
        System.out.println("---------------------轮询开始前置佣金计算后，再放款，计算应付佣金----------------------------");
        //优佣流水信息
        String sql = "";
        // Selects applications flagged with isprecalulation '1' whose loanstatus is '70' and whose
        // channelcode is not '0'. The certid comes from a correlated subquery on customer_info,
        // which gives SQL null when no customer row matches.
        sql = "select ali.serialno," +
                "ali.userid," +
                "ali.customerid," +
                "ali.orgid," +
                "ali.username," +
                "(select ci.certid from customer_info ci where ci.customerid=ali.customerid)as certid," +
                "ali.putoutamount," +
                "ali.putoutdate," +
                "ali.isprecalulation," +
                "ali.precommission," +
                "ali.channelcommisionscale," +
                "ali.commissionlevel from apply_loan_info ali " +
                "   where ali.loanstatus = '70' and ali.isprecalulation = '1' and ali.channelcode <> '0'";
        System.out.println("前置佣金计算sql:" + sql);
        //返回数据集
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = tx.conn.prepareStatement(sql);
            rs = pst.executeQuery();
            //参数
            String serialno = "";
            String userid = "";
            String customerid = "";
            String certid = "";
            String username = "";
            String orgid = "";
            String putoutdate = "";//放款日期
            String isprecalulation = "";//是否需要预估佣金
            String precommission = "";//预估佣金
            String channelcommisionscale = "";//渠道上设置的佣金比列
            String commissionlevel = "";//客户等级
            String putoutamount = "";
            //设置事务不自动提交
            tx.conn.setAutoCommit(false);
            // Auto-commit is turned off before the loop, so the inserts and flag updates for all
            // rows are committed together after the loop, or undone together by the rollback in
            // the catch block. The connection keeps auto-commit off when the method returns.
            while (rs.next()) {
                serialno = DataConvert.toString(rs.getString("serialno"));
                userid = DataConvert.toString(rs.getString("userid"));
                customerid = DataConvert.toString(rs.getString("customerid"));
                putoutamount = DataConvert.toString(rs.getString("putoutamount"));
                putoutdate = DataConvert.toString(rs.getString("putoutdate"));
                isprecalulation = DataConvert.toString(rs.getString("isprecalulation"));
                precommission = DataConvert.toString(rs.getString("precommission"));
                channelcommisionscale = DataConvert.toString(rs.getString("channelcommisionscale"));
                commissionlevel = DataConvert.toString(rs.getString("commissionlevel"));
                orgid = DataConvert.toString(rs.getString("orgid"));
                username = DataConvert.toString(rs.getString("username"));
                certid = DataConvert.toString(rs.getString("certid"));
                // Rows with an empty put-out amount or an empty channel scale are skipped. They
                // keep flag '1', so they are examined again on the next poll.
                if (!"".equals(putoutamount) && !"".equals(channelcommisionscale)) {
                    double payCommission = 0;
                    // The commission is the amount times the stored scale, read as a percentage.
                    // For example, putoutamount "10000" with scale "1.5" gives 15000.0, and
                    // dividing by 100 gives 150.0. The product is exact in BigDecimal, but the
                    // division is done on the double. A non-numeric string makes new BigDecimal
                    // throw, which rolls back the whole batch.
                    payCommission = new BigDecimal(putoutamount).multiply(new BigDecimal(channelcommisionscale)).doubleValue()/100;
                    String commissionsql = "insert into commision_info(serialno, " +
                            "userid," +
                            "ucertid," +
                            " username," +
                            "customerid, " +
                            " commisionamount, " +
                            "orgid, " +
                            "inputuser, " +
                            "inputtime" +
                            ")" +
                            "values(" +
                            "?," +
                            "?," +
                            "?," +
                            "?," +
                            "?," +
                            "?," +
                            "?," +
                            "'OPS',?)";
                    System.out.println("--------------前置佣金计算后，插入到commision_info表Sql:" + commissionsql);
                    // The eight values follow the placeholders in order, with inputuser fixed as
                    // 'OPS' in the SQL. The batch date is read again from PLOAN_SETUP for every
                    // row and stored as inputtime.
                    executeUpdate(tx, commissionsql, serialno, userid, certid, username, customerid, payCommission, orgid,
                            tx.getString("select curdeductdate from PLOAN_SETUP"));
                    //将已放款计算的流水状态改为2
                    sql = "   update apply_loan_info al set al.isprecalulation ='2' where al.serialno =?";
                    // Setting the flag to '2' takes the row out of the isprecalulation = '1'
                    // filter above, so the next poll does not insert a second commission for the
                    // same application. This update is committed only together with its insert.
                    executeUpdate(tx, sql, serialno);
                    System.out.println("------满足条件的(放款金额不为空，佣金比例不为空)当前流水号:" + serialno + ",userid:" + userid + ",customerid:"
                            + customerid + ",putoutamount:" + putoutamount + ",putoutdate:"
                            + putoutdate + ",precommission:" + precommission + ",isprecalulation:"
                            + isprecalulation + ",commissionratio:" + channelcommisionscale + ",commissionlevel:"
                            + commissionlevel+"payCommission:"+payCommission + "------------");
                }
            }
            tx.conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // None of this run's work has been committed yet, so the rollback discards the
                // inserts and flag changes of every row processed so far.
                tx.conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            System.out.println("-----------------前置佣金计算后，有放款，再计算应付佣金后出错-----------------------------------");
        } finally {
            // Only the statement and result set opened here are closed. The Transaction and its
            // connection stay open for the caller.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (pst != null) {
                try {
                    pst.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("---------------------轮询结束前置佣金计算后，再放款，计算应付佣金----------------------------");

        }

    }

    /**
     * 根据贷款金额查询优佣比例
     *
     * @param putoutamount
     * @param transaction
     * @return
     */
    public double getRecommendedAmountByLoanAmount(String putoutamount,
                                                   Transaction transaction) throws Exception {
        double result = 0;
        String sql = "select a.commisonpercent from COMMISION_RULE_AMOUNT a where STATUS='1' and a.beginamount <= "
                + "? and a.endamount >= ?";
        result = DataConvert.toDouble(queryString(transaction, sql, putoutamount, putoutamount));
        return result;
    }

    /**
     * 根据地区查询客户等级比例
     *
     * @param orgid
     * @param customergrade
     * @param transaction
     * @return
     */
    public double getGradeDimenByOrgIdOrCustomerGrade(String orgid, String customergrade,
                                                      Transaction transaction) throws Exception {
        double result = 0;
        String sql = "select GRADEAVALUE from CUSTOMER_DIMENSION where areaid=?";
        // The rate is looked up only by matching orgid against CUSTOMER_DIMENSION.areaid. The
        // first GRADEAVALUE returned is parsed to a double.
        result = DataConvert.toDouble(queryString(transaction, sql, orgid));
        return result;
    }

    /**
     * 查询用户当月推单数量（加1）
     *
     * @param userid
     * @param putoutdate
     * @param transaction
     * @return
     */
    public int getMonthRecommendedCount(String userid, String putoutdate,
                                        Transaction transaction) throws Exception {
        //按yyyy/MM匹配放款月份
        DateFormat format = new SimpleDateFormat("yyyy/MM");
        // This counts the user's commision_info rows joined to applications whose putoutdate
        // starts with the same yyyy/MM, then adds one. The result is therefore the position of the
        // next order: two earlier rows give 3, none gives 1.
        String sql = "select count(1)+1 as count from commision_info c,"
                + " apply_loan_info i  where  i.serialno=c.serialno "
                + "and  c.userid=? "
                + "and i.putoutdate like ? ";
        // putoutdate goes through DateTools.getDate and is formatted as yyyy/MM, so the LIKE
        // pattern is a month prefix followed by %. count always returns one row, so parseInt
        // receives a number.
        return Integer.parseInt(queryString(transaction, sql, userid, format.format(DateTools.getDate(putoutdate)) + "%"));
    }

    /**
     * 根据当月推单数查询佣金比例
     *
     * @param count       本月推单数
     * @param transaction
     * @return
     */
    public double getRecommendedCountByCount(int count, Transaction transaction) throws Exception {
        double result = 0;
        String sql = "select commisonpercent from COMMISION_RULE_COUNT where STATUS ='1' and begincount <= "
                + count + " and endcount >= " + count;
        result = DataConvert.toDouble(transaction.getString(sql));
        return result;
    }


    /**
     * 特殊奖励计算------轮询调用，不做处理
     */
    public void specialRewardCalculation(Transaction transaction) {
    }

    /**
     * Reads the rows that remain from the cursor's current position into a list of maps, keyed by
     * metadata column name with values from getObject. JDBC column indexes run from 1 to the
     * column count. The ResultSet is left open for the caller to close. Two columns with the same
     * name share one key, and the later column's value wins.
     */
    public static List convertList(ResultSet rs) throws SQLException {
        List list = new ArrayList();
        ResultSetMetaData md = rs.getMetaData();
        int columnCount = md.getColumnCount();
        while (rs.next()) {
            Map rowData = new HashMap();
            for (int i = 1; i <= columnCount; i++) {
                rowData.put(md.getColumnName(i), rs.getObject(i));
            }
            list.add(rowData);
        }
        return list;
    }

    /**
     * JDBC parameter indexes start at 1, hence i + 1. A null element is bound with setNull and an
     * explicit VARCHAR type, because there is no object to take a type from. An array shorter than
     * the statement's placeholder count leaves parameters unbound.
     */
    private static void bindParameters(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
    }

    /**
     * Prepares on the Transaction's own connection, so the update follows whatever commit mode
     * that connection is in. Returns the number of affected rows, and closes the statement even
     * when binding or execution throws.
     */
    private static int executeUpdate(Transaction tx, String sql, Object... params) throws SQLException {
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no
     * rows; any further rows are ignored. The result set and the statement are closed in nested
     * finally blocks, in reverse order of opening.
     */
    private static String queryString(Transaction tx, String sql, Object... params) throws SQLException {
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            ResultSet result = ps.executeQuery();
            try {
                return result.next() ? result.getString(1) : null;
            } finally {
                result.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * 计算预估佣金
     *
     * @param tx
     * @param serialno
     * @param commissionLevel
     */
    public void calcCommisionScale(Transaction tx, String serialno, String commissionLevel) {
        //返回数据集
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // putoutDate is the PLOAN_SETUP batch date, and its first seven characters become the
            // month prefix for the LIKE. A yyyy/MM/dd value therefore matches every put-out date
            // of that month. A shorter or null value throws and ends in the catch block with no
            // update.
            String putoutDate = tx.getString("select curdeductdate from PLOAN_SETUP");
            // Sums the put-out amounts for that month across every application in the same channel
            // as this one. nvl turns an empty sum into 0, and the string result is reused in the
            // tier lookup below.
            String totalLending = queryString(tx, "select nvl(SUM(al.putoutamount),0) from apply_loan_info al where al.putoutdate like ? " +
                    "and al.channelcode = (select channelcode from apply_loan_info ali where  ali.serialno = ?) ", putoutDate.substring(0,7) + "%", serialno);//该渠道本月累计放款总额
            // Finds the active commissionChannel parameter row for the application's channel type
            // and orgid. Its lending range must hold totalLending, with the lower bound inclusive
            // and the upper bound exclusive, and its validity window must hold the batch date.
            String commisionsql = "select cip.acustomerawards, "
                    + " cip.bcustomerawards, "
                    + " cip.ccustomerawards "
                    + " from commision_info_parameter cip"
                    + " where cip.ChannelType = (select s.dspcchanneltype from apply_loan_info al,sale_channel s where s.channelcode = al.channelcode and al.serialno = ?)"
                    + " and cip.rewardstype = 'commissionChannel' "
                    + " and cip.status = '1'"
                    + " and cip.orgid = (select orgid from apply_loan_info a where a.serialno = ?)  "
                    + " and ? >= cip.mintotallending "
                    + " and ? < cip.maxtotallending"
                    + " and cip.validitystart <= ? "
                    + " and cip.validityend >= ? ";
            System.out.println("commisionsql---" + commisionsql);
            pst = tx.conn.prepareStatement(commisionsql);
            // The bound values follow the placeholders in order: serialno twice for the two
            // subqueries, totalLending twice for the range, and putoutDate twice for the validity
            // window.
            bindParameters(pst, new Object[]{serialno, serialno, totalLending, totalLending, putoutDate, putoutDate});
            rs = pst.executeQuery();
            BigDecimal commisionScale = new BigDecimal("0");//佣金比例
            // Only the first parameter row is read. Level "3" takes ccustomerawards, "2" takes
            // bcustomerawards and "1" takes acustomerawards. Any other level, or no matching row,
            // leaves the scale at 0, so the estimate becomes 0.00. A null commissionLevel throws
            // at equals and skips the update.
            if (rs.next()) {
                System.out.println("--------commisionLevel-------" + commissionLevel);
                if (commissionLevel.equals("3")) {
                    System.out.println("进入佣金等级3---" + rs.getBigDecimal("ccustomerawards"));
                    commisionScale = rs.getBigDecimal("ccustomerawards");
                } else if (commissionLevel.equals("2")) {
                    System.out.println("进入佣金等级2-----" + rs.getBigDecimal("bcustomerawards"));
                    commisionScale = rs.getBigDecimal("bcustomerawards");
                } else if (commissionLevel.equals("1")) {
                    System.out.println("进入佣金等级1----" + rs.getBigDecimal("acustomerawards"));
                    commisionScale = rs.getBigDecimal("acustomerawards");
                }
            }
            System.out.println("commisionScale -----------"+commisionScale);
            //预估佣金计算公式
            String high_loanable_fund = DataConvert.toString(queryString(tx, "select br.highloanablefund from business_result br where br.checked = '1' and br.applyserialno = ? and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ", serialno));
            if (("").equals(high_loanable_fund)) {
                high_loanable_fund = "0";
            }
            System.out.println("放款金额:" + high_loanable_fund + " 佣金比例:" + commisionScale+" 申请编号"+serialno);
            // The estimate is base × 100 × scale, so base "3" with scale 0.5 gives 150.0.
            double precommission = new BigDecimal(high_loanable_fund).multiply(new BigDecimal("100")).multiply(commisionScale).doubleValue();

            // %.3f rounds to three decimals, and the substring then keeps two places after the
            // point, which drops the third digit. For example, 12.3456 becomes "12.346" and then
            // "12.34". The cut relies on '.' as the separator: if the default locale writes a
            // comma, indexOf gives -1 and only the first two characters are kept.
            String presult = String.format("%.3f", precommission);
            //截取到小数点后两位
            int index = presult.indexOf(".");
            String finalpresult = presult.substring(0, index + 3);

            // Stores the cut estimate and the chosen scale, and sets isprecalulation to '1', the
            // flag payCommissionAfterPreCalue selects on. That job later multiplies the put-out
            // amount by this stored scale.
            executeUpdate(tx, " update apply_loan_info al set al.isprecalulation='1',al.precommission =?,al.channelCommisionScale = ? where al.serialno =?",
                    finalpresult, String.valueOf(commisionScale), serialno);
            System.out.println("申请编号[" + serialno + "]"
                    + "预估佣金级别[" + commissionLevel + "]"
                    + "累计放款金额[" + totalLending + "]"
                    + "佣金比例[" + commisionScale + "]"
                    + "预估佣金总额[" + finalpresult + "]");
            // The commit is explicit here. If any earlier step throws, the exception is printed,
            // and this method neither commits nor rolls back.
            tx.conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 推单奖励轮询计算,包括首单奖励,以及激活奖励
     *
     * @param tx
     */
    public void pushLoanCommisionCal(Transaction tx) {

        // Rule rows are read through the Transaction's ASResultSet. Each rule gets its own
        // PreparedStatement and ResultSet, declared inside the loop so every rule starts with
        // none.
        ASResultSet rptRs = null;
        try {
            //轮询时取当前批次日期
            String curDate = tx.getString("select curdeductdate from PLOAN_SETUP");

            // Loads active FirstReward, ActivateReward and MarketingReward rules whose validity
            // window contains the batch date. The date is placed into the SQL text as a quoted
            // literal.
            String rewardsSql = "select cp.serialno,cp.rewardstype,cp.orgid,cp.effectivedays,cp.rewardamount,"
                    + "cp.iscreditcheck,cp.issign,cp.rewardcount,cp.nopushuser,cp.validitystart,"
                    + "cp.validityend,cp.promotetype  from commision_parameter cp "
                    + "where cp.rewardstype in('FirstReward','ActivateReward','MarketingReward') and cp.status ='1' "
                    + " and cp.validitystart <='" + curDate + "' and cp.validityend  >='" + curDate + "'";


            rptRs = tx.getASResultSet(rewardsSql);


            while (rptRs.next()) {
                PreparedStatement pst = null;
                ResultSet rs = null;


                String serialno = DataConvert.toString(rptRs.getString("serialno"));
                String rewardstype = DataConvert.toString(rptRs.getString("rewardstype"));//奖励类型
                String orgid = DataConvert.toString(rptRs.getString("orgid"));//归属城市
                String effectivedays = DataConvert.toString(rptRs.getString("effectivedays"));//生效天数
                double rewardamount = DataConvert.toDouble(rptRs.getString("rewardamount"));//奖励金额
                String iscreditcheck = DataConvert.toString(rptRs.getString("iscreditcheck"));//是否征信审核通过
                String issign = DataConvert.toString(rptRs.getString("issign"));//是否面签
                String promotetype = DataConvert.toString(rptRs.getString("promotetype"));//推广员类型
                String validitystart = DataConvert.toString(rptRs.getString("validitystart"));//规则生效时间
                String validityend = DataConvert.toString(rptRs.getString("validityend"));//规则结束时间

                // orgid holds cities separated by '@', which become a quoted, comma-separated list
                // for SQL IN: "A@B" yields 'A','B'. An empty middle segment becomes ''.
                StringBuffer cities = new StringBuffer();
                StringBuffer promoteTypes = new StringBuffer();
                if (!"".equals(orgid)) {
                    String[] citieValue = orgid.split("@");
                    if (citieValue.length > 0) {
                        for (int i = 0; i < citieValue.length; i++) {
                            if (i == 0) {
                                cities.append("'" + citieValue[i] + "'");
                            } else {
                                cities.append(",'" + citieValue[i] + "'");
                            }
                        }
                    }
                }
                // Promote types are joined the same way, but empty segments are skipped and every
                // item gets a trailing comma, so "x@@y" first gives 'x','y', and the last comma is
                // trimmed just after.
                if (!"".equals(promotetype)) {
                    String[] promoteTypeValue = promotetype.split("@");

                    if (promoteTypeValue.length > 0) {
                        for (int i = 0; i < promoteTypeValue.length; i++) {
                            if (!"".equals(promoteTypeValue[i])) {
                                promoteTypes.append("'" + promoteTypeValue[i] + "',");
                            }
                        }
                    }
                }
                String promoteTypesStr = "";
                if (!"".equals(promoteTypes.toString())) {
                    promoteTypesStr = promoteTypes.toString().substring(0, promoteTypes.toString().length() - 1);
                }

                // A rule is handled only when its reward type, city list and effectivedays are all
                // non-empty. "".endsWith(rewardstype) is true only for an empty reward type, so
                // the negation requires a non-empty one.
                if (!"".endsWith(rewardstype) && !"".equals(cities.toString()) && !"".equals(effectivedays) && !"".equals(rewardamount)) {

                    // MarketingReward rules match neither branch below, so this loop writes
                    // nothing for them.
                    if ("FirstReward".equals(rewardstype)) {

                        // Derived table b keeps the smallest application serialno for each user
                        // who has no commision_info row of this reward type, so each user is paid
                        // this reward once. The application must belong to a FirstReward
                        // silent_user entered inside the rule window, have a CBCreditVerifyFlow
                        // task at phase 1000, and lie in one of the rule's cities. Its input time
                        // and that task's begin time must both fall before the user's createdat
                        // plus effectivedays days, compared as YYYY/MM/DD strings.
                        String rewardUserSql =
                                "select  a.serialno,a.userid,u.username,u.identitynumber,a.customerid,a.orgid "
                                        + "from apply_loan_info a, "
                                        + "(select min(al.serialno) as serialno, ui.id from user_information ui, apply_loan_info al where al.userid = ui.id and al.userid not in("
                                        + "select ci.userid from commision_info ci where ci.rewardtype ='" + rewardstype + "'"
                                        + ")  group by ui.id) b,  user_information u,"
                                        + "(select * from silent_user s where s.usertype ='" + rewardstype + "')  su, "
                                        + "(select ft.begintime, ft.objectno  from flow_task ft where ft.flowno = 'CBCreditVerifyFlow' and ft.phaseno = '1000') "
                                        + "f where "
                                        + "a.serialno = b.serialno  and a.userid = u.id "
                                        + "and a.userid = su.userid "
                                        + "and su.inputdate >= '" + validitystart + "'" + " and su.inputdate <= '" + validityend + "' "
                                        + " and a.serialno = f.objectno "
                                        + " and a.orgid in(" + cities.toString() + ") "
                                        + "  and a.inputtime < to_char(to_date(u.createdat,'YYYY/MM/DD HH24:MI:SS')+" + effectivedays + ",'YYYY/MM/DD') "
                                        + "and f.begintime  < to_char(to_date(u.createdat, 'YYYY/MM/DD HH24:MI:SS') +" + effectivedays + ",'YYYY/MM/DD')";

                        // pst and rs are fresh nulls for every rule, so these guards always
                        // prepare and run the query here.
                        if (pst == null) {
                            System.out.println("用户首单引导奖励sql：" + rewardUserSql);
                            pst = tx.conn.prepareStatement(rewardUserSql);
                        }
                        if (rs == null) {
                            rs = pst.executeQuery();
                        }

                        //返回参数

                        String rewardSerialno = "";//申请编号
                        String userid = "";//userid
                        String username = "";
                        String certid = "";
                        String customer = "";//customerid
                        String orgidvalue = "";//归属地级市

                        while (rs.next()) {

                            rewardSerialno = DataConvert.toString(rs.getString("serialno"));
                            userid = DataConvert.toString(rs.getString("userid"));
                            username = DataConvert.toString(rs.getString("username"));
                            certid = DataConvert.toString(rs.getString("identitynumber"));
                            customer = DataConvert.toString(rs.getString("customerid"));
                            orgidvalue = DataConvert.toString(rs.getString("orgid"));

                            String commissionsql = "insert into commision_info(serialno, "
                                    + "userid,"//userid
                                    + "ucertid,"
                                    + " username,"
                                    + "customerid, "
                                    + "orgid, "
                                    + "inputuser, "
                                    + "inputtime," +
                                    "STATUS," +//状态
                                    "REWARDTYPE," +//奖励类型
                                    "REWARDAMONT" +//奖励金额
                                    ")"
                                    + "values("
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "'OPS',?,'0',?,?)";

                            System.out.println("--------------用户首单引导奖励，插入到commision_info表Sql:" + commissionsql);


                            // Each matched application gets one row with status '0', the rule's
                            // reward type, its fixed amount and the batch date. This method issues
                            // no commit, so whether the rows persist depends on the connection's
                            // commit mode and on the caller.
                            executeUpdate(tx, commissionsql, rewardSerialno, userid, certid, username, customer, orgidvalue,
                                    curDate, rewardstype, String.valueOf(rewardamount));

                        }


                        // These closes run on the normal path, before the next rule is processed.
                        if (rs != null) {
                            rs.close();
                        }

                        if (pst != null) {
                            pst.close();
                        }
                    }

                    if ("ActivateReward".equals(rewardstype)) {
                        //沉默用户激活奖励配置项
                        String activateUserSql = "";
                        StringBuffer buffer = new StringBuffer();
                        // Selects applications of ActivateReward silent users linked to this rule
                        // through commisionserialno and entered inside the rule window, whose
                        // businesscity is one of the rule's cities. The application must have been
                        // input after su.inputdate and before su.inputdate plus effectivedays
                        // days.
                        buffer.append("select al.serialno,su.userid,al.customerid,"
                                + "ui.identitynumber,ui.username,al.orgid "
                                + "from apply_loan_info al, "
                                + "(select * from silent_user s where s.usertype ='" + rewardstype + "') su, "
                                + "user_information ui where al.userid = su.userid      "
                                + "and su.userid = ui.id  and su.usertype ='" + rewardstype + "'  "
                                + "and su.inputdate >= '" + validitystart + "' and su.inputdate <= '" + validityend + "'  "
                                + "and su.commisionserialno = '" + serialno + "'  "
                                + "and ui.businesscity in(" + cities.toString() + ")   "
                                + "and al.inputtime > su.inputdate   "
                                + "and al.inputtime < to_char(to_date(su.inputdate, 'YYYY/MM/DD') + " + effectivedays + ", 'YYYY/MM/DD') ");
                        // These status gates compare loanstatus as strings. issign '1' requires at
                        // least '40'; otherwise, issign '2' with iscreditcheck '1' requires at
                        // least '20'. Both gates exclude '80' and '90', and any other combination
                        // adds no status condition.
                        if ("1".equals(issign)) {
                            buffer.append("  and al.loanstatus >= '40' and al.loanstatus not in ('80','90')");
                        } else if ("2".equals(issign) && "1".equals(iscreditcheck)) {
                            buffer.append("  and al.loanstatus >= '20' and al.loanstatus not in ('80','90')");
                        }
                        activateUserSql = buffer.toString();
                        if (pst == null) {
                            System.out.println("激活奖励轮询: " + activateUserSql);
                            pst = tx.conn.prepareStatement(activateUserSql);
                        }
                        if (rs == null) {
                            rs = pst.executeQuery();
                        }
                        //返回参数

                        String activatedSerialNo = "";//申请编号
                        String activateduserid = "";//userid
                        String activatedusername = "";
                        String activatedcertid = "";
                        String activatedcustomer = "";//customerid
                        String activeffectivCitedOrgid = "";//归属地级市
                        StringBuffer activatedUserIds = new StringBuffer();
                        List<Object> activatedUserIdValues = new ArrayList<Object>();
                        while (rs.next()) {
                            activatedSerialNo = DataConvert.toString(rs.getString("serialno"));
                            activateduserid = DataConvert.toString(rs.getString("userid"));
                            // Each matched row adds one '?' and its user id, building the IN list
                            // for the delete that runs after all the inserts.
                            activatedUserIds.append("?,");
                            activatedUserIdValues.add(activateduserid);
                            activatedusername = DataConvert.toString(rs.getString("username"));
                            activatedcertid = DataConvert.toString(rs.getString("identitynumber"));
                            activatedcustomer = DataConvert.toString(rs.getString("customerid"));
                            activeffectivCitedOrgid = DataConvert.toString(rs.getString("orgid"));

                            String activeuserCmsionInfoSql = "insert into commision_info(serialno, "
                                    + "userid,"//userid
                                    + "ucertid,"
                                    + " username,"
                                    + "customerid, "
                                    + "orgid, "
                                    + "inputuser, "
                                    + "inputtime," +
                                    "STATUS," +//状态
                                    "REWARDTYPE," +//奖励类型
                                    "REWARDAMONT" +//奖励金额
                                    ")"
                                    + "values("
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "?,"
                                    + "'OPS',?,'0',?,?)";

                            System.out.println("--------------沉默用户激活奖励，插入到commision_info表Sql:" + activeuserCmsionInfoSql);
                            executeUpdate(tx, activeuserCmsionInfoSql, activatedSerialNo, activateduserid, activatedcertid,
                                    activatedusername, activatedcustomer, activeffectivCitedOrgid,
                                    curDate, rewardstype, String.valueOf(rewardamount));
                        }
                        if (!"".equals(activatedUserIds.toString())) {
                            // Trimming the last comma turns three rows' "?,?,?," into "?,?,?".
                            // rewardstype and the rule serialno are then appended, so the values
                            // line up with the IN list followed by the two trailing placeholders.
                            // A user matched by several applications is listed repeatedly, which
                            // IN accepts.
                            String actuserId = activatedUserIds.toString().substring(0, activatedUserIds.toString().length() - 1);
                            System.out.println("silent_user表中需要删除的已奖励用户为：" + activatedUserIdValues);
                            String delActivatedUserInfoSql = "delete silent_user where userid in (" + actuserId + ") and usertype = ? "
                                    + "and  commisionserialno = ? ";
                            activatedUserIdValues.add(rewardstype);
                            activatedUserIdValues.add(serialno);
                            // Deleting the rewarded users' silent_user rows for this rule stops
                            // the next poll from matching them again. If no rows are deleted, only
                            // a message is printed.
                            if (executeUpdate(tx, delActivatedUserInfoSql, activatedUserIdValues.toArray()) == 0) {
                                System.out.println("silent_user表中删除的已奖励用户失败");
                            }
                        }

                        if (rs != null) {
                            rs.close();
                        }
                        if (pst != null) {
                            pst.close();
                        }
                    }
                }
            }
            if (rptRs != null) {
                rptRs.close();
            }
        } catch (Exception e) {
            System.out.println("------------推单轮询奖励异常------------");
            // Any exception abandons the rest of this run's rules. The rule cursor is closed here
            // and the trace is printed.
            if (rptRs != null) {
                try {
                    rptRs.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }


    /**
     * 营销奖励
     *
     * @param tx
     * @Title: MarketingReward
     */
    public void MarketingReward(Transaction tx) {
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String curDate = tx.getString("select curdeductdate from PLOAN_SETUP");
            StringBuffer marketingbuffer = new StringBuffer();
            // The inner query numbers each user's applications by input time. It joins them to
            // MarketingReward silent users whose silent window holds the batch date and who were
            // listed inside the linked rule's validity window, with applications from the rule's
            // start at 00:00:00 to its end at 23:59:59. a.rn < a.rewardcount+1 keeps the first
            // rewardcount applications: rewardcount 2 keeps rn 1 and 2.
            marketingbuffer.append(" select * from (select al.serialno, al.userid, ui.username,  al.customerid, al.orgid, ui.identitynumber, b.rewardcount, al.loanstatus, b.issign, b.iscreditcheck, b.rewardamount,  row_number() over(partition by al.userid order by al.inputtime asc) rn "
                    + " from apply_loan_info al, user_information ui, "
                    + "(select su.userid, su.inputdate, su.enddate, cp.validitystart, cp.validityend,  "
                    + "cp.rewardcount, cp.issign,cp.iscreditcheck,cp.rewardamount  "
                    + "from silent_user su, commision_parameter cp "
                    + " where su.commisionserialno = cp.serialno "
                    + "and su.usertype = 'MarketingReward' and su.inputdate <= '" + curDate + "' "
                    + "and su.enddate >= '" + curDate + "' and su.inputdate >= cp.validitystart "
                    + " and su.inputdate < = cp.validityend) b "
                    + " where al.userid = ui.id  and al.userid = b.userid  "
                    + "and al.inputtime >= b.validitystart || ' 00:00:00'  and al.inputtime <= b.validityend || ' 23:59:59') a "
                    + "  where a.rn < a.rewardcount+1 ");
            // When iscreditcheck is '1', loanstatus must be at least '20'; otherwise this test
            // passes. The CASE yields '1' for pass and '2' for fail, and only '1' is kept.
            marketingbuffer.append(" and ((case when a.iscreditcheck = '1' then (case when a.loanstatus >= '20' then   '1' else '2' end) else  '1' end) = '1') ");
            // In the same way, issign '1' requires loanstatus of at least '37', and '80' and '90'
            // are excluded in every case. All of these comparisons are on strings.
            marketingbuffer.append(" and ((case when a.issign ='1' then  (case when a.loanstatus >='37' then '1' else '2' end)  else '1' end ) = '1') and a.loanstatus !='80' and a.loanstatus != '90'");
            // Applications that already hold a MarketingReward commission are excluded, so a
            // repeated poll does not pay them twice. Numbering happens before this filter, so paid
            // applications still take up their rn positions.
            marketingbuffer.append("   and not exists( select ci.serialno from commision_info ci where ci.rewardtype  = 'MarketingReward' and ci.serialno = a.serialno )");
            if (pst == null) {
                System.out.println("营销奖励轮询: " + marketingbuffer.toString());
                pst = tx.conn.prepareStatement(marketingbuffer.toString());
            }
            if (rs == null) {
                rs = pst.executeQuery();
            }
            //返回参数

            String serialNo = "";//申请编号
            String userId = "";//userid
            String userName = "";
            String certId = "";
            String customerId = "";//customerid
            String orgId = "";//归属地级市
            String rewardAmount = "";

            while (rs.next()) {
                serialNo = DataConvert.toString(rs.getString("serialno"));
                userId = DataConvert.toString(rs.getString("userid"));
                userName = DataConvert.toString(rs.getString("username"));
                certId = DataConvert.toString(rs.getString("identitynumber"));
                customerId = DataConvert.toString(rs.getString("customerid"));
                orgId = DataConvert.toString(rs.getString("orgid"));
                rewardAmount = DataConvert.toString(rs.getString("rewardamount"));

                String commissionsql = "insert into commision_info(serialno, "
                        + "userid,"//userid
                        + "ucertid,"
                        + " username,"
                        + "customerid, "
                        + "orgid, "
                        + "inputuser, "
                        + "inputtime," +
                        "STATUS," +//状态
                        "REWARDTYPE," +//奖励类型
                        "REWARDAMONT" +//奖励金额
                        ")"
                        + "values("
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "?,"
                        + "'OPS',?,'0','MarketingReward',?)";

                System.out.println("--------------用户营销奖励，插入到commision_info表Sql:" + commissionsql);
                // The amount is the rule's rewardamount string and inputtime is the batch date;
                // the reward type is fixed in the SQL.
                executeUpdate(tx, commissionsql, serialNo, userId, certId, userName, customerId, orgId, curDate, rewardAmount);

            }
            if (rs != null) {
                rs.close();
            }
            if (pst != null) {
                pst.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("轮询营销奖励佣金出错，请核实");
        }
    }


    /**
     * 面签奖励轮询
     *
     * @Title: SignReward
     */
    public void signCommisionCal(Transaction tx) {

        try {

            PreparedStatement pst = null;
            ResultSet rs = null;
            // Picks applications that have a signamount formula, a loanstatus from '40' to '75' by
            // string comparison, and no SignReward commission yet.
            String signSql = " select al.serialno,al.userid,al.loanstatus,ui.username,al.orgid,ui.identitynumber,al.customerid,"
                    + "al.commissionlevel,al.signamount"

                    + "  from apply_loan_info al,  user_information ui  where  al.userid = ui.id "

                    + " and al.signamount is not null  and al.loanstatus >='40' and al.loanstatus  <= '75'  "

                    + " and not exists (select * from commision_info ci where ci.rewardtype = 'SignReward' and ci.serialno = al.serialno)";

            // The insert time for this job is DateTools.getCurrentTime rather than the PLOAN_SETUP
            // batch date.
            String curDate = DateTools.getCurrentTime(tx);
            System.out.println("面签奖励轮询sql： " + signSql);

            pst = tx.conn.prepareStatement(signSql);
            rs = pst.executeQuery();

            //返回参数

            String signSerialno = "";//申请编号
            String signUserId = "";//userid
            String signCustomerId = "";
            String signCertId = "";

            String signUsername = "";
            String signOrgid = "";
            String signamount = "";

            String t0 = "";
            String t1 = "";
            String d0 = "";
            String d2 = "";

            double signAwardAmount = 0;

            while (rs.next()) {

                signSerialno = DataConvert.toString(rs.getString("serialno"));
                signUserId = DataConvert.toString(rs.getString("userid"));
                signCustomerId = DataConvert.toString(rs.getString("customerid"));
                signCertId = DataConvert.toString(rs.getString("identitynumber"));

                signUsername = DataConvert.toString(rs.getString("username"));
                signOrgid = DataConvert.toString(rs.getString("orgid"));


                //(d0+t0*t1)*d2计算得到的金额为奖励，格式如 41.77+0.39*3+0.14
                signamount = DataConvert.toString(rs.getString("signamount"));
                System.out.println(signamount);

                // signamount must have the shape d0+t0*t1+d2: splitting on '+' gives three parts,
                // and splitting the middle part on '*' gives t0 and t1. For "10+0.5*4+0.2" the
                // reward is (10 + 2) × 0.2, about 2.4. Fewer parts, a missing '*' or a non-number
                // throws, which ends the loop in the catch and leaves the later rows for the next
                // poll.
                String[] bigs = signamount.split("\\+");
                System.out.println("传值过来的" + bigs.length);

                String[] smalls = bigs[1].split("\\*");

                System.out.println(smalls.length);

                d0 = bigs[0];

                d2 = bigs[2];


                t0 = smalls[0];
                t1 = smalls[1];


                double d0value = Double.valueOf(d0);
                System.out.println("d0" + d0value);

                double d2value = Double.valueOf(d2);

                System.out.println("d2" + d2value);


                double t0value = Double.valueOf(t0);
                System.out.println("t0" + t0value);

                double t1value = Double.valueOf(t1);
                System.out.println("t1" + t1value);


                signAwardAmount = ((d0value + t0value * t1value) * d2value);
                System.out.println("计算得到的面签奖励金额为: " + signAwardAmount);

                // A zero or negative result writes nothing. Because the not-exists filter still
                // matches such an application, it is evaluated again on every poll.
                if (signAwardAmount > 0) {
                    String commissionsql = "insert into commision_info(serialno, "
                            + "userid,"//userid
                            + "ucertid,"
                            + " username,"
                            + "customerid, "
                            + "orgid, "
                            + "inputuser, "
                            + "inputtime," +
                            "STATUS," +//状态
                            "REWARDTYPE," +//奖励类型
                            "REWARDAMONT" +//奖励金额
                            ")"
                            + "values("
                            + "?,"
                            + "?,"
                            + "?,"
                            + "?,"
                            + "?,"
                            + "?,"
                            + "'OPS',?,'0','SignReward',?)";

                    System.out.println("--------------面签奖励，插入到commision_info表Sql:" + commissionsql);
                    // The double is stored through String.valueOf, with no rounding applied.
                    executeUpdate(tx, commissionsql, signSerialno, signUserId, signCertId, signUsername, signCustomerId,
                            signOrgid, curDate, String.valueOf(signAwardAmount));
                }

            }
            if (rs != null) {
                rs.close();
            }

            if (pst != null) {
                pst.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("轮询面签奖励佣金出错，请核实");
        }
    }

    /**
     * 放款奖励轮询
     *
     * @Title: LendingReward
     */
    public void lendingCommisionCal(Transaction tx) {

        try {

            //返回数据集
            PreparedStatement pst = null;
            ResultSet rs = null;

            // Picks applications with loanstatus '70', a commisionscale formula, and no
            // LendingReward commission yet.
            String sql = " select al.serialno, al.userid, al.loanstatus, ui.username, al.orgid, ui.identitynumber, al.customerid,"
                    + "al.commisionscale, al.putoutamount,al.putoutdate  from apply_loan_info al,  user_information ui  where  al.userid = ui.id "

                    + "and al.commisionscale is not null and al.loanstatus ='70'  "

                    + " and not exists (select * from commision_info ci where ci.rewardtype = 'LendingReward' and ci.serialno = al.serialno)";

            System.out.println("查询放款符合条件的sql： " + sql);

            if (pst == null) {
                pst = tx.conn.prepareStatement(sql);
            }

            if (rs == null) {

                rs = pst.executeQuery();
            }
            //返回参数

            String status = "";
            String userid = "";
            String commisionscale = "";
            String customerid = "";
            String customercerid = "";
            String customername = "";
            String orgid = "";
            String putoutamount = "";
            String putoutdate = "";

            double lendingAmount = 0;

            String currentDate = DateTools.getCurrentTime(tx);

            while (rs.next()) {
                String serialno = DataConvert.toString(rs.getString("serialno"));
                userid = DataConvert.toString(rs.getString("userid"));
                status = DataConvert.toString(rs.getString("loanstatus"));
                commisionscale = DataConvert.toString(rs.getString("commisionscale"));
                customerid = DataConvert.toString(rs.getString("customerid"));
                customercerid = DataConvert.toString(rs.getString("identitynumber"));
                customername = DataConvert.toString(rs.getString("username"));
                orgid = DataConvert.toString(rs.getString("orgid"));
                // putoutamount is parsed to a double and turned back into a string, which is
                // parsed again below.
                putoutamount = DataConvert.toDouble(rs.getString("putoutamount")) + "";
                putoutdate = DataConvert.toString(rs.getString("putoutdate"));
                //最终放款佣金
                System.out.println("获取到的奖励计算式:" + commisionscale);
                int loanstatuvvalue = DataConvert.toInt(status);
                if (loanstatuvvalue == 70) {
                    double awardAmount = 0;
                    double t0value = 0;
                    double t1value = 0;

                    double d0value = 0;
                    double d1value = 0;

                    // commisionscale has the same d0+t0*t1+d1 shape as the sign formula. Here the
                    // three terms are added, and the sum is a percentage of putoutamount:
                    // "1+0.5*2+0.5" gives 2.5, so 10000 earns 250.00. The same malformed input
                    // throws and ends the loop in the catch.
                    String[] bigs = commisionscale.split("\\+");//大
                    String[] smalls = bigs[1].split("\\*");

                    d0value = Double.valueOf(bigs[0]);
                    d1value = Double.valueOf(bigs[2]);


                    t0value = Double.valueOf(smalls[0]);
                    t1value = Double.valueOf(smalls[1]);


                    Double jiacount = (d0value + (t0value * t1value) + d1value);
                    lendingAmount = DataConvert.toDouble(putoutamount) * (jiacount / 100);


                    // new BigDecimal(double) keeps the exact binary value, and setScale(2,
                    // ROUND_HALF_UP) then rounds it to two decimals.
                    BigDecimal d = new BigDecimal(lendingAmount);

                    lendingAmount = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                    System.out.println(lendingAmount);

                    // The three stored scales split the formula into the customer part d1, the
                    // base part d0 + t0×t1, and their total.
                    double customerAwardsScale = d1value;
                    double baseRewardsScale = d0value + (t0value * t1value);
                    double totalRrewardsScale = jiacount;


                    if (lendingAmount > 0) {

                        String lenddingsql = "insert into commision_info(serialno, "
                                + "userid,"//userid
                                + "ucertid,"
                                + " username,"
                                + "customerid, "
                                + "orgid, "
                                + "inputuser, "
                                + "inputtime," +
                                "STATUS," +
                                "REWARDTYPE," +//奖励类型
                                "REWARDAMONT," +//奖励金额
                                "customerawardsscale," +//客户奖励比例
                                "basicrawardsscale," +//基本奖励比例
                                "putoutrawardsscale," +//总佣金比例
                                "actualbegintime"
                                + ")"
                                + "values("
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "'OPS',?,'0','LendingReward',?,"
                                + "?,?,?,?)";

                        System.out.println("--------------放款奖励，插入到commision_info表Sql:" + lenddingsql);
                        // Here inputtime is the application's putoutdate, while actualbegintime
                        // records the current time. The twelve values follow the placeholders in
                        // order.
                        executeUpdate(tx, lenddingsql, serialno, userid, customercerid, customername, customerid, orgid,
                                putoutdate, lendingAmount + "", String.valueOf(customerAwardsScale),
                                String.valueOf(baseRewardsScale), String.valueOf(totalRrewardsScale), currentDate);
                    }

                }


            }

            if (rs != null) {
                rs.close();
            }

            if (pst != null) {
                pst.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("轮询放款奖励佣金出错，请核实");
        }
    }


    /**
     * Pays referral rewards. For each active recommendLendingReward rule valid on the batch date,
     * it finds referred users' early disbursed applications and credits the referrer with
     * rewardsscale percent of each put-out amount.
     */
    public void recommandLendingCommisionCal(Transaction tx) {

        ASResultSet rptRs = null;
        try {
            String curDate = tx.getString("select curdeductdate from PLOAN_SETUP");

            // Loads active referral rules whose validity window holds the batch date. Each rule's
            // cities and promote types are expanded below with the same '@' joining as in
            // pushLoanCommisionCal.
            String sql = "select  cp.orgid,  "
                    + "cp.rewardcount, "
                    + "cp.rewardsscale ,"
                    + "cp.validitystart,"
                    + "cp.validityend, "
                    + "cp.promotetype, "
                    + "cp.nopushuser "
                    + "  from commision_parameter cp "
                    + " where cp.status ='1' "
                    + "and cp.rewardstype ='recommendLendingReward' "
                    + "and cp.validitystart <= '" + curDate + "' and cp.validityend >= '" + curDate + "'";

            rptRs = tx.getASResultSet(sql);

            System.out.println("查询转介绍参数表中的参数配置  " + sql);

            String serialno = "";

            double awardAmount = 0;

            //需要转介绍奖励信息
            String applySerialno = "";
            String applyUserid = "";
            String applyCustomerid = "";
            String applyCustomercerid = "";
            String applyCustomername = "";
            String applyOrgid = "";
            String applyStatus = "";
            String applyPutoutdate = "";
            String applyPutoutamount = "";
            String applyId = "";

            while (rptRs.next()) {
                PreparedStatement pst = null;
                ResultSet rs = null;

                String orgid = DataConvert.toString(rptRs.getString("orgid"));
                String rewardcount = DataConvert.toString(rptRs.getString("rewardcount"));//取前几个用户
                String promotetype = DataConvert.toString(rptRs.getString("promotetype"));
                Double rewardsscale = DataConvert.toDouble(rptRs.getString("rewardsscale"));
                String startDate = DataConvert.toString(rptRs.getString("validitystart"));
                String endDate = DataConvert.toString(rptRs.getString("validityend"));

                StringBuffer cities = new StringBuffer();
                if (!"".equals(orgid)) {
                    String[] citieValue = orgid.split("@");
                    if (citieValue.length > 0) {
                        for (int i = 0; i < citieValue.length; i++) {
                            if (i == 0) {
                                cities.append("'" + citieValue[i] + "'");
                            } else {
                                cities.append(",'" + citieValue[i] + "'");
                            }
                        }
                    }
                }

                StringBuffer promoteTypes = new StringBuffer();
                if (!"".equals(promotetype)) {
                    String[] promoteTypeValue = promotetype.split("@");
                    if (promoteTypeValue.length > 0) {
                        for (int i = 0; i < promoteTypeValue.length; i++) {
                            if (!"".equals(promoteTypeValue[i])) {
                                promoteTypes.append("'" + promoteTypeValue[i] + "',");
                            }
                        }
                    }
                }

                String promoteTypesStr = "";
                if (!"".equals(promoteTypes.toString())) {
                    promoteTypesStr = promoteTypes.toString().substring(0, promoteTypes.toString().length() - 1);
                }


                // Rules with an empty city list are skipped entirely.
                if (!"".equals(cities.toString())) {
                    StringBuffer buffer = new StringBuffer();

                    // Each user's applications are numbered by putoutdate, counting only those
                    // with loanstatus '70' and channelcode '0', input within the rule window, in
                    // the rule's cities, and with a refmobilephone. The referrer is the
                    // user_information row whose username equals that refmobilephone. So c.id and
                    // c.username belong to the referrer, while identitynumber and customerid
                    // belong to the applicant.
                    buffer.append("select  c.serialno,c.userid,c.loanstatus,c.username,c.orgid,c.rn,c.identitynumber,c.customerid,c.commissionlevel,c.putoutamount,c.id from "
                            + "(select b.serialno,b.userid,b.loanstatus,u.username,b.orgid,b.rn,b.identitynumber,b.customerid,b.putoutamount,b.commissionlevel,u.id from  (select al.*,ui.identitynumber,ui.refmobilephone,  "
                            + "row_number() over(partition by userid order by al.putoutdate asc) rn "
                            + " from apply_loan_info al, user_information ui"
                            + " where al.userid = ui.id "
                            + " and al.inputtime >=  '" + startDate + " 00:00:00' "
                            + "and al.inputtime <=  '" + endDate + " 23:59:59'  and al.loanstatus ='70' ");
                    // The popularizetype filter is added only when the rule lists at least one
                    // promote type.
                    if (!"".equals(promoteTypesStr)) {
                        buffer.append("and ui.popularizetype in(" + promoteTypesStr + ")");
                    }

                    buffer.append(" and al.orgid in (" + cities.toString() + ") and al.channelcode = '0'  and ui.refmobilephone is not null ");

                    // rn <= rewardcount keeps each user's first rewardcount disbursed
                    // applications, with rewardcount placed into the SQL text as it stands.
                    // Applications already paid a recommendLendingReward are excluded after
                    // numbering, so they still take up their rn positions.
                    buffer.append("  )b,user_information u  where rn <= " + rewardcount + " and b.refmobilephone = u.username"
                            + " ) c  "
                            + "where not exists  (select ci.serialno from commision_info ci where ci.rewardtype ='recommendLendingReward' and ci.serialno = c.serialno ) ");


                    System.out.println("查询转介绍奖励符合条件的sql： " + buffer.toString());

                    if (pst == null) {
                        pst = tx.conn.prepareStatement(buffer.toString());
                    }
                    if (rs == null) {
                        rs = pst.executeQuery();
                    }

                    while (rs.next()) {
                        applySerialno = DataConvert.toString(rs.getString("serialno"));
                        //推荐人id
                        applyId = DataConvert.toString(rs.getString("id"));
                        applyCustomerid = DataConvert.toString(rs.getString("customerid"));
                        applyCustomercerid = DataConvert.toString(rs.getString("identitynumber"));
                        applyCustomername = DataConvert.toString(rs.getString("username"));
                        applyOrgid = DataConvert.toString(rs.getString("orgid"));
                        applyPutoutamount = DataConvert.toDouble(rs.getString("putoutamount")) + "";

                        awardAmount = 0;
                        // The award is rewardsscale percent of the put-out amount, so scale 2 on
                        // 5000 gives 100.0.
                        awardAmount = rewardsscale * DataConvert.toDouble(applyPutoutamount) / 100;

                        String recommandingsql = "insert into commision_info(serialno, "
                                + "userid,"
                                + "ucertid,"
                                + " username,"
                                + "customerid, "
                                + "orgid, "
                                + "inputuser, "
                                + "inputtime," +
                                "STATUS," +
                                "REWARDTYPE," +//奖励类型
                                "REWARDAMONT"//奖励金额
                                + ")"
                                + "values("
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "?,"
                                + "'OPS',?,'0','recommendLendingReward',?)";

                        System.out.println("--------------转介绍放款奖励，插入到commision_info表Sql:" + recommandingsql);
                        // The commission row's userid is the referrer's id, taken from column id.
                        executeUpdate(tx, recommandingsql, applySerialno, applyId, applyCustomercerid, applyCustomername,
                                applyCustomerid, applyOrgid, curDate, String.valueOf(awardAmount));
                    }
                    // The per-rule statement is closed before the next rule, which prepares its
                    // own.
                    rs.close();
                    pst.close();

                }

            }


            if (rptRs != null) {
                rptRs.close();
            }
        } catch (Exception e) {
            if (rptRs != null) {
                try {
                    rptRs.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }


    /**
     * Runs the estimate formatting from calcCommisionScale on fixed values: 30 × 100 × 0.5 =
     * 1500.0, which formats as "1500.000", is cut to "1500.00" and printed.
     */
    public static void main(String[] args) {
        String putoutamount = "30.000000";
        BigDecimal n = new BigDecimal("0.5");
        double comm = new BigDecimal(putoutamount).multiply(new BigDecimal("100")).multiply(n).doubleValue();
        String presult = String.format("%.3f", comm);
        //截取到小数点后两位
        int index = presult.indexOf(".");
        String finalpresult = presult.substring(0, index + 3);
        System.out.println(finalpresult);
    }
}
