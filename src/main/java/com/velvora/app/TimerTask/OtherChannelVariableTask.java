/*
 * Builds per-channel statistics for sale channels by running nineteen SQL queries through a
 * Transaction, each stored as a map from channel code to a string value inside one
 * OtherChannelVariable. Every query starts from the same base set of sale_channel rows
 * (distinguish '01', classification '32' or '33') and left-joins a per-channel aggregate. Each
 * channel in that set therefore gets a row, and a missing aggregate becomes 0 in every query
 * except the maximum one. The maps are filled in a fixed order and attached to the result object
 * only after the last query succeeds; any exception is printed and swallowed. runOP, overridden
 * from TimeO, only switches its connection to manual commit.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Subclass of TimeO whose overridden runOP receives a JDBC Connection, while the statistics
 * builder below works on a Transaction instead.
 */
public class OtherChannelVariableTask extends TimeO {

    /**
     * Returns an empty string after changing the connection's commit mode, so any later commit or
     * rollback on that connection is left to whoever holds it.
     */
    @Override
    public String runOP(Connection connection) throws Exception {
        // With auto-commit off, every statement later executed on this same connection stays in an
        // open transaction until commit or rollback is called on it, and the setting persists
        // after runOP returns.
        connection.setAutoCommit(false);
        // The empty string is the whole result; no status text or row count is passed back.
        return "";
    }

    /**
     * Runs the nineteen queries in sequence against Sqlca and returns an OtherChannelVariable
     * carrying one map per query. Each map is keyed by channel code. Values are integer counts
     * rendered as text, except in the last four queries, whose values are "numerator/denominator"
     * strings built in SQL. The result object is created before the try, so it is returned even
     * when a query fails, but the setter block at the end then never runs.
     */
    private OtherChannelVariable calculateFicoVariable(Transaction Sqlca){
        // Created outside the try so the method can still return it from the catch path.
        OtherChannelVariable otherChannelVariable = new OtherChannelVariable();
        // The nineteen maps are local and new on every call. Each is filled by exactly one query
        // below and handed to the result only in the setter block, so a failure part way through
        // leaves all of them unattached.
        HashMap<String, String> map_NChnlVisaL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlVisaRejectL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlApprL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlApprRejectL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlInvestL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlInvestRejectL3M = new HashMap<String, String>();
        HashMap<String, String> map_NChnlVisa = new HashMap<String, String>();
        HashMap<String, String> map_NChnlVisaReject = new HashMap<String, String>();
        HashMap<String, String> map_NChnlAppr = new HashMap<String, String>();
        HashMap<String, String> map_NChnlApprReject =new HashMap<String, String>();
        HashMap<String, String> map_NChnlInvest = new HashMap<String, String>();
        HashMap<String, String> map_NChnlInvestReject = new HashMap<String, String>();
        HashMap<String, String> map_NChnlLoanCnt = new HashMap<String, String>();
        HashMap<String, String> map_ChnlLoanMob = new HashMap<String, String>();
        HashMap<String, String> map_NChnlApp = new HashMap<String, String>();
        HashMap<String, String> map_RChnlMob3M2Cnt = new HashMap<String, String>();
        HashMap<String, String> map_RChnlMob3M2Amt =new HashMap<String, String>();
        HashMap<String, String> map_RChnlMob6M2Cnt = new HashMap<String, String>();;
        HashMap<String, String> map_RChnlMob6M2Amt = new HashMap<String, String>();
        // One SQL string is reused for every query; each assignment replaces the previous text
        // just before the matching getASResultSet call.
        String sSql = null;
        // A single try covers all queries, so the first query that throws stops every later query
        // from running.
        try{

            // 1、近90天成功进件的渠道数 follow
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    " from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from aheadwill_info ai,sale_channel sc " +
                    "where  ai.facetosignflag = '02' and ai.flag in ('12','13','14') and ai.finishtime>= " +
                    "to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd hh24:mi:ss' ) "+
                    " and sc.distinguish = '01' and ((ai.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ai.channeldeputy_name = sc.firstcontact and ai.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // tb2 pairs count(1) over(partition by channelcode) with distinct. For example, if
            // channel A matches three aheadwill_info rows, the join yields three rows that each
            // carry 3, and distinct collapses them to one row (A, 3). A channel with no matching
            // row is absent from tb2, the left join gives it a null nu, and the CASE turns that
            // into 0, so every base channel appears exactly once.
            ASResultSet rs = Sqlca.getASResultSet(sSql);
            // Classification '32' channels are matched on company name against a non-null
            // corpname, and classification '33' channels on deputy name plus cert id against
            // firstcontact and certid. A record that matches several channel rows counts once for
            // each of them. finishtime is compared as text against sysdate minus 90 days formatted
            // 'yyyy/mm/dd hh24:mi:ss', so the cutoff holds only while finishtime is stored in that
            // same zero-padded layout.
            while (rs.next()) {
                // The count is read as an int and stored as its decimal text, so 3 becomes "3". If
                // the base set repeats a channel code, both rows join the same tb2 row, and the
                // later put overwrites the key with an equal value.
                map_NChnlVisaL3M.put(DataConvert.toString(rs.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs.getInt("pu"))));
            }

            //2、近90天内进件被拒绝的渠道数 follow
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from aheadwill_info ai ,sale_channel sc " +
                    "where  ai.facetosignflag = '02' and ai.flag = '14' and ai.finishtime >= " +
                    "to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd hh24:mi:ss' ) " +
                    " and sc.distinguish = '01' and ((ai.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ai.channeldeputy_name = sc.firstcontact and ai.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Same joins and cutoff as the first query, narrowed to flag '14' instead of three
            // flags. If the data does not change between the two queries, each channel's value
            // here is never larger than its value in map_NChnlVisaL3M.
            ASResultSet rs1 = Sqlca.getASResultSet(sSql);
            while (rs1.next()) {
                // Keyed and converted exactly as in the first map.
                map_NChnlVisaRejectL3M.put(DataConvert.toString(rs1.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs1.getInt("pu"))));
            }

            //3、近90天通过审查审批的渠道数 follow
                sSql = "select tb1.channelcode as channelcode," +
                        "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                        "from " +
                        "(select  channelcode from sale_channel sc1 " +
                        "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                        "left join " +
                        "(select  distinct sc.channelcode, " +
                        "count(1) over(partition by sc.channelcode) as nu " +
                        "from  flow_task ft, business_apply ba , sale_channel sc " +
                        "where ft.objectno = ba.serialno  and ft.phaseno in ('2000','1000') and ft.flowno = 'CB0050' " +
                        "and ft.begintime >= to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd hh24:mi:ss') " +
                        " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                        "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                        "on tb1.channelcode = tb2.channelcode";
            // Switches to workflow data: flow_task rows of flow 'CB0050' are joined to
            // business_apply through objectno = serialno, and the channel match uses
            // business_apply fields. The time filter uses ft.begintime with the same text cutoff,
            // and rows in phase '2000' or '1000' both count.
            ASResultSet rs2 = Sqlca.getASResultSet(sSql);
            while (rs2.next()) {
                map_NChnlApprL3M.put(DataConvert.toString(rs2.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs2.getInt("pu"))));
            }

            //4、近90天审查审批被拒绝的渠道数 follow
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  flow_task ft,business_apply ba ,sale_channel sc " +
                    "where ft.objectno = ba.serialno  and ft.phaseno = '2000' and ft.flowno = 'CB0050' " +
                    "and ft.begintime >= to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd hh24:mi:ss') " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Phase '2000' alone, so for unchanged data each channel's count is a subset of the
            // previous query's rows.
            ASResultSet rs3 = Sqlca.getASResultSet(sSql);
            while (rs3.next()) {
                map_NChnlApprRejectL3M.put(DataConvert.toString(rs3.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs3.getInt("pu"))));
            }


            // 5、近90天存在投资调查的渠道数 follow
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  business_apply ba , fieldsurvey_info fi, sale_channel sc " +
                    "where ba.serialno = fi.relativeserialno and  fi.inputdate >= to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd') " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Counts business_apply rows that have a fieldsurvey_info record linked through
            // relativeserialno, so an application with two survey records adds two to its channel.
            // The cutoff here is formatted 'yyyy/mm/dd' with no time part. Whether inputdate
            // equals that text or extends it with a time, any entry dated on the cutoff day
            // compares as greater or equal and passes.
            ASResultSet rs4 = Sqlca.getASResultSet(sSql);
            while (rs4.next()) {
                map_NChnlInvestL3M.put(DataConvert.toString(rs4.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs4.getInt("pu"))));
            }

            //6、近90天被拒贷的渠道数 follow
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  business_apply ba , fieldsurvey_info fi , sale_channel sc " +
                    "where ba.serialno = fi.relativeserialno and ba.fieldresult = 'D' and ba.approveresult = 'R' " +
                    " and fi.inputdate >= to_char((select  sysdate - interval '90' day  from dual),'yyyy/mm/dd') " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Adds fieldresult 'D' and approveresult 'R' to the previous query's filter, with the
            // same date-only cutoff, so for unchanged data the count cannot exceed
            // map_NChnlInvestL3M's.
            ASResultSet rs5 = Sqlca.getASResultSet(sSql);
            while (rs5.next()) {
                map_NChnlInvestRejectL3M.put(DataConvert.toString(rs5.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs5.getInt("pu"))));
            }

            // 7 有效申请1次及以上的渠道数
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from aheadwill_info ai, sale_channel sc " +
                    "where ai.facetosignflag = '02' and ai.flag in ('12','13','14') " +
                    " and sc.distinguish = '01' and ((ai.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ai.channeldeputy_name = sc.firstcontact and ai.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // This query and the next five repeat the first six with the time filter removed, so
            // they cover all history. For unchanged data, each all-time count is at least the
            // matching 90-day count.
            ASResultSet rs6 = Sqlca.getASResultSet(sSql);
            while (rs6.next()) {
                map_NChnlVisa.put(DataConvert.toString(rs6.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs6.getInt("pu"))));
            }

            // 8 有1次及以上被拒绝投件的渠道数
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from aheadwill_info ai , sale_channel sc " +
                    "where ai.facetosignflag = '02' and ai.flag = '14' " +
                    " and sc.distinguish = '01' and ((ai.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ai.channeldeputy_name = sc.firstcontact and ai.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // All-time form of the flag '14' count; like its 90-day form, it counts a subset of
            // the rows counted just above.
            ASResultSet rs7 = Sqlca.getASResultSet(sSql);
            while (rs7.next()) {
                map_NChnlVisaReject.put(DataConvert.toString(rs7.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs7.getInt("pu"))));
            }

            //9 通过审查审批的渠道数
            sSql = "select tb1.channelcode as channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  flow_task ft, business_apply ba, sale_channel sc " +
                    "where ft.objectno = ba.serialno and ft.phaseno in ('2000','1000') and ft.flowno = 'CB0050' " +
                    "and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // All-time form of the phase '2000' or '1000' count on flow 'CB0050'; begintime is not
            // checked at all.
            ASResultSet rs8 = Sqlca.getASResultSet(sSql);
            while (rs8.next()) {
                map_NChnlAppr.put(DataConvert.toString(rs8.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs8.getInt("pu"))));
            }

            // 10 被审查审批拒绝的渠道数
            sSql = "select tb1.channelcode as channelcode ," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  flow_task ft,business_apply ba , sale_channel sc " +
                    "where ft.objectno = ba.serialno  and ft.phaseno = '2000' and ft.flowno = 'CB0050' " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // All-time form of the phase '2000' count, a subset of the rows counted just above.
            ASResultSet rs9 = Sqlca.getASResultSet(sSql);
            while (rs9.next()) {
                map_NChnlApprReject.put(DataConvert.toString(rs9.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs9.getInt("pu"))));
            }


            // 11 存在投资调查的渠道数
            sSql = "select tb1.channelcode as channelcode ," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  business_apply ba , fieldsurvey_info fi ,sale_channel sc " +
                    "where ba.serialno = fi.relativeserialno " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // All-time survey count; one application with several survey records still adds one
            // per record.
            ASResultSet rs10 = Sqlca.getASResultSet(sSql);
            while (rs10.next()) {
                map_NChnlInvest.put(DataConvert.toString(rs10.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs10.getInt("pu"))));
            }

            //12 被拒贷的渠道数
            sSql = "select tb1.channelcode as channelcode ," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from  business_apply ba , fieldsurvey_info fi ,sale_channel sc " +
                    "where ba.serialno = fi.relativeserialno and ba.fieldresult = 'D' and ba.approveresult = 'R' " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32')" +
                    "or(ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // All-time count of surveyed applications with fieldresult 'D' and approveresult 'R'.
            ASResultSet rs11 = Sqlca.getASResultSet(sSql);
            while (rs11.next()) {
                map_NChnlInvestReject.put(DataConvert.toString(rs11.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs11.getInt("pu"))));
            }

            //13 有放款的渠道数
            sSql = "select tb1.channelcode as channelcode ," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from business_putout bp, business_apply ba ,sale_channel sc  " +
                    "where bp.applyserialno = ba.serialno  and bp.dcstatus is null and bp.putoutstatus = '1' " +
                    " and sc.distinguish = '01' and ((ba.channel_company = sc.corpname and sc.corpname is not null and sc.channelclassification = '32') " +
                    "or (ba.channeldeputy_name = sc.firstcontact and ba.channeldeputy_certid = sc.certid and sc.channelclassification = '33'))) tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Counts business_putout rows with putoutstatus '1' and a null dcstatus, joined to
            // their application through applyserialno, with no time filter. An application with
            // several qualifying putout rows adds one per row.
            ASResultSet rs12 = Sqlca.getASResultSet(sSql);
            while (rs12.next()) {
                map_NChnlLoanCnt.put(DataConvert.toString(rs12.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs12.getInt("pu"))));
            }

            //14 渠道关联的最大账龄(rchnlMob)
            sSql = "select tb1.channelcode, tb2.lomob " +
                    " from " +
                    "(select channelcode " +
                    "  from sale_channel sc1 " +
                    " where sc1.distinguish = '01' " +
                    " and sc1.channelclassification in ('32', '33')) tb1 left join (" +
                    " select  olh.channel,max(olh.unsettledlomob) as lomob " +
                    " from  sale_channel sc ,OWNER_LOAN_HISTORY olh" +
                    " where olh.channel = sc.channelcode" +
                    " and olh.channel is not null and  sc.distinguish = '01'" +
                    " group by olh.channel  " +
                    ") tb2  on tb1.channelcode = tb2.channel";
            // Unlike the count queries, tb2 here is a plain group by on OWNER_LOAN_HISTORY.channel
            // that takes max(unsettledlomob), and there is no CASE default. A channel with no
            // history rows therefore reaches getInt with a null lomob. The inner query checks only
            // distinguish on sale_channel, but tb1 still limits the output to the base set.
            ASResultSet rs13 = Sqlca.getASResultSet(sSql);
            while (rs13.next()) {
                // Read from the lomob column rather than pu, and stored as the decimal text of the
                // int.
                map_ChnlLoanMob.put(DataConvert.toString(rs13.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs13.getInt("lomob"))));
            }

            //15 有过申请的渠道数
            sSql = "select tb1.channelcode as channelcode ," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu " +
                    "from " +
                    "(select  channelcode from sale_channel sc1 " +
                    "where sc1.distinguish = '01' and sc1.channelclassification in ('32','33')) tb1 " +
                    "left join " +
                    "(select  distinct sc.channelcode, " +
                    "count(1) over(partition by sc.channelcode) as nu " +
                    "from aheadwill_info ai,sale_channel sc" +
                    " where sc.distinguish = '01' " +
                    " and ((sc.corpname is not null and sc.corpname = ai.channel_company and sc.channelclassification = '32')" +
                    " or (ai.channeldeputy_name = sc.firstcontact and ai.channeldeputy_certid = sc.certid and sc.channelclassification = '33')) " +
                    ") tb2 " +
                    "on tb1.channelcode = tb2.channelcode";
            // Filters aheadwill_info by nothing but the channel match, with no facetosignflag,
            // flag or time filter. For unchanged data, each value is therefore at least the one in
            // map_NChnlVisa.
            ASResultSet rs14 = Sqlca.getASResultSet(sSql);
            while (rs14.next()) {
                map_NChnlApp.put(DataConvert.toString(rs14.getString("channelcode")),
                        DataConvert.toString(String.valueOf(rs14.getInt("pu"))));
            }


            //16 3个月内首末笔放款的平均间隔次数(rChnlMob3M2cnt)
            sSql = "select TY1.channelcode, TY1.pu1||'/'||TY2.pu2 as kk from  " +
                    "(select tb1.channelcode," +
                    "case when tb2.nu is null then 0 else tb2.nu end as pu1 "+
                    "from (select  channelcode from sale_channel sc where sc.distinguish = '01' " +
                    "and sc.channelclassification in ('32','33')) tb1 "+
                    "left join (select  distinct sc1.channelcode, "+
                    "count(olh.channel) over(partition by olh.channel) as nu "+
                    "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  "+
                    "where olh.channel = sc1.channelcode and sc1.distinguish = '01'"+
                    "and sc1.channelclassification in ('32','33') " +
                    "and olh.channel is not  null and olh.rchnlmob3m2 = 1 ) tb2 "+
                    "on tb1.channelcode = tb2.channelcode) TY1  "+
                    ",(select tb1.channelcode,"+
                    "case when tb2.nu is null then 0 else tb2.nu end as pu2 "+
                    "from (select  channelcode from sale_channel sc where sc.distinguish = '01' " +
                    "and sc.channelclassification in ('32','33')) tb1 "+
                    "left join (select  distinct sc1.channelcode, "+
                    "count(olh.channel) over(partition by olh.channel) as nu "+
                    "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  "+
                    "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                    "and sc1.channelclassification in ('32','33') "+
                    "and olh.channel is not  null and olh.mob3m2tol = 1  ) tb2 "+
                    "on tb1.channelcode = tb2.channelcode) TY2  "+
                    "where TY1.channelcode = TY2.channelcode";
            // TY1 counts a channel's OWNER_LOAN_HISTORY rows with rchnlmob3m2 = 1, and TY2 counts
            // those with mob3m2tol = 1. Both are padded with 0 for channels without rows and
            // joined on channel code. The SQL concatenates the two as text without dividing: 2 and
            // 5 give "2/5", and a channel with no history gives "0/0". Any consumer that divides
            // the parts must therefore handle a zero denominator.
            ASResultSet rs15 = Sqlca.getASResultSet(sSql);
            while (rs15.next()) {
                // The concatenated text is read as a string rather than an int and stored
                // unchanged.
                map_RChnlMob3M2Cnt.put(DataConvert.toString(rs15.getString("channelcode")),
                        DataConvert.toString(rs15.getString("kk")));
            }

             //17 3个月内放款额度的平均间隔次数(rChnlMob3M2Amt)
             sSql = "select  TY1.channelcode, TY1.pu1||'/'||TY2.pu2  as kk " +
                     "from (select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu1 from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "sum(olh.rchnlmob3m2sum) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.rchnlmob3m2 = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY1 " +
                     ",(select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu2 from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "sum(olh.mob3m2tolsum) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.mob3m2tol = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY2  where TY1.channelcode = TY2.channelcode";
             // Same pairing as the previous query, but with sums: TY1 totals rchnlmob3m2sum over
             // rows flagged rchnlmob3m2 = 1, and TY2 totals mob3m2tolsum over rows flagged
             // mob3m2tol = 1. If every summed value is null, the sum is null, and the CASE turns
             // that side into 0, so "0/0" is again possible. Amounts keep whatever numeric text
             // the database produces during concatenation.
             ASResultSet rs16 = Sqlca.getASResultSet(sSql);
             while (rs16.next()) {
                 // Stored as the raw "sum/sum" text, so parsing and any division are left to the
                 // reader of the map.
                 map_RChnlMob3M2Amt.put(DataConvert.toString(rs16.getString("channelcode")),
                         DataConvert.toString(rs16.getString("kk")));
             }

             //18 6个月内首末笔放款的平均间隔次数(rChnlMob6M2Cnt)
             sSql = "select TY1.channelcode, TY1.pu1||'/'||TY2.pu2  as kk " +
                     "from (select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu1 " +
                     "from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "count(olh.channel) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.rchnlmob6m2 = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY1 " +
                     ",(select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu2 " +
                     "from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "count(olh.channel) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.mob6m2tol = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY2  where TY1.channelcode = TY2.channelcode";
             // Six-month counterpart of the count ratio. TY1 counts rows with rchnlmob6m2 = 1, and
             // TY2 counts rows with mob6m2tol = 1, so a channel with 4 and 8 such rows maps to
             // "4/8".
             ASResultSet rs17 = Sqlca.getASResultSet(sSql);
             while (rs17.next()) {
                 // Stored as text in the same "numerator/denominator" layout as the three-month
                 // maps.
                 map_RChnlMob6M2Cnt.put(DataConvert.toString(rs17.getString("channelcode")),
                         DataConvert.toString(rs17.getString("kk")));
             }

             //19 6个月内放款额度的平均间隔次数(rChnlMob6M2Amt)
             sSql = "select  TY1.channelcode, TY1.pu1||'/'||TY2.pu2  as kk " +
                     "from (select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu1 " +
                     "from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "sum(olh.rchnlmob6m2sum) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.rchnlmob6m2 = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY1  " +
                     ", (select tb1.channelcode," +
                     "case when tb2.nu is null then 0 else tb2.nu end as pu2 " +
                     "from (select  channelcode from sale_channel sc " +
                     "where sc.distinguish = '01' and sc.channelclassification in ('32','33')) tb1 " +
                     "left join (select  distinct sc1.channelcode, " +
                     "sum(olh.mob6m2tolsum) over(partition by olh.channel) as nu " +
                     "from OWNER_LOAN_HISTORY  olh,sale_channel sc1  " +
                     "where olh.channel = sc1.channelcode and sc1.distinguish = '01'" +
                     "and sc1.channelclassification in ('32','33') and olh.channel is not  null and olh.mob6m2tol = 1  ) tb2 " +
                     "on tb1.channelcode = tb2.channelcode) TY2   " +
                     "where TY1.channelcode = TY2.channelcode ";
             // Six-month counterpart of the amount ratio. It totals rchnlmob6m2sum under
             // rchnlmob6m2 = 1 and mob6m2tolsum under mob6m2tol = 1, with null sums becoming 0 on
             // either side.
             ASResultSet rs18 = Sqlca.getASResultSet(sSql);
             while (rs18.next()) {
                 map_RChnlMob6M2Amt.put(DataConvert.toString(rs18.getString("channelcode")),
                         DataConvert.toString(rs18.getString("kk")));
             }

             // All nineteen maps are attached only here, after every query has succeeded. Moving a
             // setter above a query would let a later failure return a partly filled object.
             otherChannelVariable.setMap_NChnlVisaL3M(map_NChnlVisaL3M);
            otherChannelVariable.setMap_NChnlVisaRejectL3M(map_NChnlVisaRejectL3M);
            otherChannelVariable.setMap_NChnlApprL3M(map_NChnlApprL3M);
            otherChannelVariable.setMap_NChnlApprRejectL3M(map_NChnlApprRejectL3M);
            otherChannelVariable.setMap_NChnlInvestL3M(map_NChnlInvestL3M);
            otherChannelVariable.setMap_NChnlInvestRejectL3M(map_NChnlInvestRejectL3M);
            otherChannelVariable.setMap_NChnlVisa(map_NChnlVisa);
            otherChannelVariable.setMap_NChnlVisaReject(map_NChnlVisaReject);
            otherChannelVariable.setMap_NChnlAppr(map_NChnlAppr);
            otherChannelVariable.setMap_NChnlApprReject(map_NChnlApprReject);
            otherChannelVariable.setMap_NChnlInvest(map_NChnlInvest);
            otherChannelVariable.setMap_NChnlInvestReject(map_NChnlInvestReject);
            otherChannelVariable.setMap_NChnlLoanCnt(map_NChnlLoanCnt);
            otherChannelVariable.setMap_ChnlLoanMob(map_ChnlLoanMob);
            otherChannelVariable.setMap_NChnlApp(map_NChnlApp);
            otherChannelVariable.setMap_RChnlMob3M2Cnt(map_RChnlMob3M2Cnt);
            otherChannelVariable.setMap_RChnlMob3M2Amt(map_RChnlMob3M2Amt);
            otherChannelVariable.setMap_RChnlMob6M2Cnt(map_RChnlMob6M2Cnt);
            otherChannelVariable.setMap_RChnlMob6M2Amt(map_RChnlMob6M2Amt);


        }catch (Exception e){
            // Any exception from a query or a setter is caught here, printed with a fixed marker
            // line and its stack trace to standard output, and not rethrown. Execution then falls
            // through to the normal return.
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>其他渠道变量轮训取值发生异常OtherChannelVariableTask");
            e.printStackTrace();
        }
        // Returned on both paths. After an exception, it holds only what the constructor and any
        // setters that ran before the failure supplied.
        return otherChannelVariable;

    }
}
