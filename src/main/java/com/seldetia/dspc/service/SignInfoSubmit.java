/*
 * Gathers one loan application's customer, approval, credit-report, insurance and house data by
 * its serial number into a single JSON request, submits it through ChannelBusinessApply, and
 * reports whether the reply code was SUC000. sendSignInfo2DSPM runs three queries in order on the
 * caller's Transaction connection. The first reads one joined row for the application; only if
 * that row exists do the policy and house queries run, and each of them is appended to the request
 * as an array. getPricingtype turns the stored pricing type into the code sent in the request. The
 * caller owns the transaction; this code closes only the statements and result sets it opens.
 */
package com.seldetia.dspc.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.instance.ChannelBusinessApply;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 先审后签签约接口
 */
public class SignInfoSubmit {

    /**
     * Returns true only when the main query finds a row and the channel reply carries code
     * "SUC000". It returns false when no row matches, when the reply code differs, or when any
     * exception is thrown, because exceptions are caught and logged here rather than rethrown. The
     * transaction is neither committed nor rolled back in this method.
     */
    public boolean sendSignInfo2DSPM(Transaction transaction,String serialNo) {

        boolean sendFlag = false;

        JSONObject param = new JSONObject();

        StringBuffer sql = new StringBuffer("");

        // The seven tables are inner-joined, so an application yields a row only if it has a
        // credit upload record, an individual info record, a business result with checked '1' and
        // status '1', and a referrer user; if any is absent the channel is never called.
        // highloanablefund is scaled in SQL before being sent as LOANAMOUNT, e.g. a stored 5
        // becomes 50000.
        sql.append("select di.localhouse, br.businesstype,br.scorelevel,br.smallorg, us.certid as cucertid,br.highloanablefund*10000 as highloanablefund,br.loanperiod, cu.ftpfilepath,cu.Reportno, bi.APPLYLOANTERM, ui.referrer, bi.queryorg, bi.applyamount, ");
        sql.append("CI.customername as customername,");
        sql.append("DI.certid as certids,");
        sql.append("DI.mobiletelephone as mobiletelephone,");
        sql.append("DI.sex as sex,");
        sql.append("DI.marriagedspc as marriage,");
        sql.append("BI.Orgid as Orgid,");
        // Age in whole years is the months between today and the birthday, divided by 12 and
        // floored; 400 months gives 33. This needs Birthday stored as yyyy-mm-dd text.
        sql.append("(select   FLOOR(MONTHS_BETWEEN(SYSDATE,to_date(DI.Birthday,'yyyy-mm-dd') )/12)  from   dual) as age,");
        sql.append("CI.dspccustomertype as customertype,");
        sql.append("DI.positiondspc as position,");
        sql.append("DI.occupationdspc as occupation,");
        sql.append("DI.pricingtype as pricingtype,");
        sql.append("DI.localhouseflag as localhouseflag,");
        sql.append("DI.nativeplaceflag as nativeplaceflag,");
        sql.append("DI.Familystatus as Familystatus,");
        sql.append("DI.Familytel as Familytel,");
        sql.append("DI.FamilyProvinces,");
        sql.append("getItemAllAreaCodeName('AreaCode',DI.FamilyProvinces) as FamilyProvincesName,");
        sql.append("DI.FamilyAdd,");
        sql.append("DI.Wechataccountno as Wechataccountno,");
        sql.append("DI.corpgjjaccount as corpgjjaccount,");
        sql.append("DI.gjjmonthlypayment as gjjmonthlypayment,");
        sql.append("DI.monthincomedspc as monthincome,");
        sql.append("DI.CarLoanPayments as CarLoanPayments,");
        sql.append("DI.Eduexperiencedspc as Eduexperience,");
        sql.append("DI.Edudegreedspc as Edudegree,");
        sql.append("DI.Edurecord as Edurecord,");
        sql.append("GETSCHOOLNAME(Edurecord) as Returnreasonname1,");
        sql.append("DI.Graduateyear as Graduateyear,");
        sql.append("DI.customerid as customerid,");
        sql.append("DI.Qqaccountno as Qqaccountno,");
        sql.append("DI.Relativescontact as Relativescontact,");
        sql.append("DI.relativesrelationship as relativesrelationship,");
        sql.append("DI.relativesphone as relativesphone,");
        sql.append("DI.othercontacts as othercontacts,");
        sql.append("DI.othercontactsrelationship as othercontactsrelationship,");
        sql.append("DI.othercontactsphone as othercontactsphone,");
        sql.append("DI.preferredcontact as preferredcontact,");
        sql.append("DI.preferredcontactadd as preferredcontactadd,");
        sql.append("DI.Workcorp as Workcorp,");
        sql.append("DI.Worknature as Worknature,");
        sql.append("DI.Industryage as Industryage,");
        sql.append("DI.Department as Department,");
        sql.append("DI.Headship as Headship,");
        sql.append("DI.Workbegindate as Workbegindate,");
        sql.append("DI.Corpzone as Corpzone,");
        sql.append("DI.Hrcontacts as Hrcontacts,");
        sql.append("DI.Hrzone as Hrzone,");
        sql.append("DI.WorkProvinces as WorkProvinces,");
        sql.append("getItemAllAreaCodeName('AreaCode',DI.WorkProvinces) as WorkProvincesName,");
        sql.append("DI.WorkAdd as WorkAdd,");
        sql.append("DI.housefund as housefund,");
        sql.append("DI.housefundlastpay as housefundlastpay ");
        sql.append("from customer_info  CI,");
        sql.append("apply_loan_info BI,");
        sql.append("ind_info DI,");
        sql.append("business_result  br, ");
        sql.append("user_info us,");
        sql.append("user_information ui,");
        sql.append("credit_upload_info cu ");
        // The serial number is the only bind parameter; every other table is reached through joins
        // that start from apply_loan_info.
        sql.append("where bi.serialno=? and bi.serialno = cu.applyserialno and DI.customerid=CI.customerid and CI.customerid=BI.customerid ");
        sql.append("and bi.serialno = br.applyserialno and br.checked = '1' and br.status = '1' and us.userid = ui.referrer and ui.id = bi.userid ");

        // These are declared before the try so the finally block can close whichever were opened;
        // pp1, rs1, pp2 and rs2 stay null when the first query returns no row.
        PreparedStatement pp = null;

        ResultSet rs = null;

        PreparedStatement pp1 = null;

        ResultSet rs1 = null;

        PreparedStatement pp2 = null;

        ResultSet rs2 = null;


        try {

            System.out.println(sql.toString());

            pp = transaction.conn.prepareStatement(sql.toString());
            pp.setString(1, serialNo);

            rs = pp.executeQuery();

            // Only the first row is read, even if the joins match several, e.g. several checked
            // business results. With no row, param stays empty and sendFlag stays false.
            if (rs.next()) {

                param.put("TransID", "SIGNINFOSUBMIT");
                param.put("DSPCAPPLYNO", serialNo);
                // Most fields are copied straight from the joined row through
                // DataConvert.toString, under the key names the channel request uses.
                param.put("ORGID", DataConvert.toString(rs.getString("Orgid"))); //支行号
                param.put("CUSTOMERNAME", DataConvert.toString(rs.getString("customername")));
                // CERTTYPE is fixed for every request rather than read from the row; CHANNELNAME
                // and EXCLUSIVETYPE below are fixed in the same way.
                param.put("CERTTYPE", "Ind01");
                param.put("CERTID", DataConvert.toString(rs.getString("certids")));
                param.put("MOBILETELEPHONE", DataConvert.toString(rs.getString("mobiletelephone")));
                param.put("SEX", DataConvert.toString(rs.getString("sex")));
                param.put("CUSTOMERTYPE", DataConvert.toString(rs.getString("customertype")));
                param.put("POSITION", DataConvert.toString(rs.getString("position"))); //职位
                param.put("OCCUPATION", DataConvert.toString(rs.getString("occupation"))); //职业
                // The stored pricing type is translated before sending, e.g. "2" is sent as "010".
                param.put("PRICINGTYPE", getPricingtype(DataConvert.toString(rs.getString("pricingtype"))));
                param.put("NATIVEPLACEFLAG", DataConvert.toString(rs.getString("nativeplaceflag")));
                param.put("FAMILYSTATUS", DataConvert.toString(rs.getString("Familystatus"))); //家庭状况
                param.put("FAMILYTEL", DataConvert.toString(rs.getString("Familytel"))); //宅电
                param.put("FAMILYPROVINCES", DataConvert.toString(rs.getString("FamilyProvinces"))); //居住地所在地区
                param.put("FAMILADDR", DataConvert.toString(rs.getString("FamilyAdd"))); //居住地详址
                param.put("WECHAT", DataConvert.toString(rs.getString("Wechataccountno"))); //微信号
                param.put("QQ", DataConvert.toString(rs.getString("Qqaccountno"))); //qq
                param.put("RECONTACT", DataConvert.toString(rs.getString("Relativescontact"))); //配偶或直系亲属姓名
                param.put("RERELATIONSHIP", DataConvert.toString(rs.getString("relativesrelationship"))); //与借款人关系
                param.put("RETEL", DataConvert.toString(rs.getString("relativesphone"))); //手机号
                param.put("OTHERCONTACT", DataConvert.toString(rs.getString("othercontacts")));  //第二联系人
                param.put("OTHERRESHIP", DataConvert.toString(rs.getString("othercontactsrelationship"))); //联系人关系
                param.put("OTHERRETEL", DataConvert.toString(rs.getString("othercontactsphone")));  //其他联系人联系电话
                param.put("PRECONTACT", DataConvert.toString(rs.getString("preferredcontact")));  //优先联系人
                param.put("PRECONTACTADDR", DataConvert.toString(rs.getString("preferredcontactadd")));   //优先联系人居住地址
                param.put("EDUEXPERIENCE", DataConvert.toString(rs.getString("Eduexperience"))); //学历
                param.put("EDUDEGREE", DataConvert.toString(rs.getString("Edudegree"))); //学位
                param.put("SCHOOLNAME", DataConvert.toString(rs.getString("Returnreasonname1")));  //学校名称
                param.put("GRADUATEYEAR", DataConvert.toString(rs.getString("Graduateyear")));  //毕业年份
                param.put("WORKCORP", DataConvert.toString(rs.getString("Workcorp"))); //工作单位
                param.put("WORKNATURE", DataConvert.toString(rs.getString("Worknature")));  //工作单位性质
                param.put("INDUSTRYAGE", DataConvert.toString(rs.getString("Industryage"))); //所属行业从业年限
                param.put("DEPARTMENT", DataConvert.toString(rs.getString("Department"))); //所属部门
                param.put("HEADSHIP", DataConvert.toString(rs.getString("Headship"))); //职务
                // WOREYEAR carries the raw Workbegindate column, not a computed number of years.
                param.put("WOREYEAR", DataConvert.toString(rs.getString("Workbegindate"))); //从事本行业开始时间
                param.put("CORPZONE", DataConvert.toString(rs.getString("Corpzone"))); //单位区号
                param.put("HRCONTACTS", DataConvert.toString(rs.getString("Hrcontacts")));  //人力资源联系人
                param.put("HRCONTACTTEL", DataConvert.toString(rs.getString("Hrzone"))); //联系电话
                param.put("WORKPROVINCES", DataConvert.toString(rs.getString("WorkProvinces"))); //工作地点
                param.put("WORDADDR", DataConvert.toString(rs.getString("WorkAdd"))); //详细地址
                param.put("MONTHINCOME", DataConvert.toString(rs.getString("monthincome")));   //月工资
                param.put("BUSINESSTYPE", DataConvert.toString(rs.getString("businesstype"))); //品种名称
                param.put("APPLYAMOUNT", DataConvert.toString(rs.getString("applyamount"))); //申请额度
                param.put("APPLYLOANTERM", DataConvert.toString(rs.getString("APPLYLOANTERM"))); //申请期限
                param.put("LINEID", DataConvert.toString(rs.getString("queryorg"))); //查询机构

                param.put("CUCERTID", DataConvert.toString(rs.getString("cucertid")));
                param.put("CHANNELNAME", "DISP");  //通道名称
                param.put("REPORTPATH", DataConvert.toString(rs.getString("ftpfilepath"))); //报告文件路径
                param.put("REPORTNO", DataConvert.toString(rs.getString("Reportno")));      //报告编号
                // This sends the value already multiplied by 10000 in the query.
                param.put("LOANAMOUNT", DataConvert.toString(rs.getString("highloanablefund")));//可贷款额度

                param.put("LOANTERM", DataConvert.toString(rs.getString("loanperiod"))); //可贷款期限
                // JDBC column-label lookup is case-insensitive, so "MARRIAGE" reads the column
                // aliased marriage in the select list.
                param.put("MARRIAGE", DataConvert.toString(rs.getString("MARRIAGE")));//婚姻状况

                param.put("HAVELOCALHOUSE", DataConvert.toString(rs.getString("localhouse"))); //在本地是否有房
                // PRODUCTTYPE is "1" only when scorelevel equals "X" exactly, case included; every
                // other level gives "0".
                if (DataConvert.toString(rs.getString("scorelevel")).equals("X")) {
                    param.put("PRODUCTTYPE", "1"); //评分等级为X时产品类型为1
                } else {
                    param.put("PRODUCTTYPE", "0");
                }
                param.put("PLANSIGNLINEID", DataConvert.toString(rs.getString("smallorg"))); //拟签约支行

                 /*保险信息*/
                sql = new StringBuffer("");
                // Policies are matched by objectno equal to the application serial number, and the
                // policy name is passed through getitemname with the IndustryCode table before
                // being sent as INSURANCENAME.
                sql.append(" select getitemname('IndustryCode',li.policyname) IndustryCode," +
                        " li.yearamt insuranceamount from policy_info li where li.objectno = ? ");

                pp1 = transaction.conn.prepareStatement(sql.toString());
                pp1.setString(1, serialNo);
                rs1 = pp1.executeQuery();

                // Each policy row becomes one object. With no policies the request still carries
                // INSURANCEARRAY, as an empty array.
                JSONArray array = new JSONArray();
                while (rs1.next()) {
                    JSONObject result = new JSONObject();
                    result.put("INSURANCENAME", DataConvert.toString(rs1.getString("IndustryCode")));  //险类
                    result.put("INSURANCEAMOUNT", DataConvert.toString(rs1.getString("insuranceamount"))); //金额

                    array.put(result);
                }

                param.put("INSURANCEARRAY", array);

                /**
                 * 房屋信息数组
                 */
                sql = new StringBuffer("");
                sql.append("select h.housevalue,");
                sql.append("h.houseshare ");
                sql.append("from house_insurance_info h ");
                sql.append("where h.applyserialno = ? ");
                // House rows are matched on applyserialno; each gives a value and share pair, and
                // an application with none still sends an empty HOUSEARRAY.
                pp2 = transaction.conn.prepareStatement(sql.toString());
                pp2.setString(1, serialNo);
                rs2 = pp2.executeQuery();

                JSONArray array1 = new JSONArray();
                while (rs2.next()) {
                    JSONObject result = new JSONObject();
                    result.put("HOUSEAMOUNT", DataConvert.toString(rs2.getString("housevalue")));  //房屋市场价值
                    result.put("HOUSEPERCENT", DataConvert.toString(rs2.getString("houseshare")));  //抵押比例
                    array1.put(result);
                }

                param.put("HOUSEARRAY", array1);
                param.put("EXCLUSIVETYPE","01");

                System.out.println("----------开始调用先审后签-----------");

                System.out.println("调用参数为:DSPCAPPLYNO=" + serialNo);

                ChannelBusinessApply channelBusinessApply = new ChannelBusinessApply();

                // The complete request, both arrays included, is passed together with the caller's
                // transaction, so any database work the channel does runs on the same connection.
                JSONObject result = channelBusinessApply.execute(param, transaction);

                System.out.println("----------调用先审后签结束-------");

                System.out.println("响应的参数为:" + result.toString());

                // Success needs code to be exactly "SUC000". org.json's getString throws when the
                // key is missing, and the catch below turns that into a false return.
                if (result != null && "SUC000".equals(result.getString("code"))) {
                    sendFlag = true;
                }
            }
        } catch (Exception e) {
            // SQL, JSON and channel failures all end here and leave sendFlag false, so the caller
            // learns only the boolean.
            System.out.println("先审后签数据调用异常-----" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each result set is closed before its own statement, and the null checks skip those
            // never opened because the first query found no row or an exception came first.
            try {
                if (rs != null)
                    rs.close();
                if (pp != null)
                    pp.close();
                if (rs1 != null)
                    rs1.close();
                if (pp1 != null)
                    pp1.close();
                if (rs2 != null)
                    rs2.close();
                if (pp2 != null)
                    pp2.close();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        return sendFlag;
    }

    /**
     * 定价类型转换:1转为020,2转为010,其余转为060
     */
    public String getPricingtype(String pricingType) {
        // The literal is compared with "1".equals, so a null input falls through to the default
        // instead of throwing: "1" gives "020", "2" gives "010", and "3", "" or null give "060".
        String convertType = "";
        if ("1".equals(pricingType)) {
            convertType = "020";
        } else if ("2".equals(pricingType)) {
            convertType = "010";
        } else {
            convertType = "060";
        }
        return convertType;
    }
}
