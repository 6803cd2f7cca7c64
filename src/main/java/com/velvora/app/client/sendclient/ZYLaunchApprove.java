/*
 * Sends one loan disbursement (a Business_PutOut row) for electronic-contract signing. run reads
 * the applicant's apply serial number, name and certificate from the putout, customer, contract
 * and apply tables, and getDate adds the contract details. Both are posted to the endpoint set by
 * the LoanContract_URL property. On a "00" reply, run marks the putout approved with a send time
 * and texts the customer's mobile. run never throws: it returns "S" on success, "F@" plus the
 * remote message on a rejection, or "F" when any step throws.
 */
package com.velvora.app.client.sendclient;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.massige.SenderMasage;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.HttpClientGet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZYLaunchApprove extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        // ObjectNo is the putout serial number; it is passed to getDate unescaped, and getDate
        // escapes quotes itself.
        String ObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
        String lineID = DataConvert.toString((String) this.getAttribute("LineID"));
        String applySerialNo = "";//申请流水号
        String customerName = "";
        String customerCertType = "";
        String customerCertID = "";
        // Stays "F" if anything throws, because the catch below only prints the trace.
        String resultcode = "F";
        try {
            //转义单引号，防止SQL注入
            String safeObjectNo = ObjectNo == null ? null : ObjectNo.replace("'", "''");
            ASResultSet rs = null;
            // Because quotes are doubled, an ObjectNo such as A'1 is matched as the text A'1. The
            // join links putout to customer by CUSTOMERID and to the apply record through the
            // contract's Relativeserialno. Only putouts with PutoutStatus '0' match, and
            // getItemName turns the cert type code into its display name.
            rs = Sqlca.getASResultSet("Select BA.SERIALNO as applyNo," +
                    "IO.FULLNAME as customerName," +
                    "IO.CERTID as customerCertID," +
                    "getItemName('CertType', IO.CertType) as customerCertType " +
                    "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0'  and bp.SerialNo = '" + safeObjectNo + "'");
            // Only the first row is read; with no row, all four fields stay empty strings and the
            // request is still sent with them.
            if (rs.next()) {
                applySerialNo = DataConvert.toString(rs.getString("applyNo"));
                customerName = DataConvert.toString(rs.getString("customerName"));
                customerCertType = DataConvert.toString(rs.getString("customerCertType"));
                customerCertID = DataConvert.toString(rs.getString("customerCertID"));
            }
            // m is the posted form body, holding one field, info, whose value is the whole payload
            // as a JSON string.
            Map<String, String> m = new HashMap<String, String>();
            Map<String, String> info = new HashMap<String, String>();
            // queryNo and applyNo both carry the apply serial number.
            info.put("queryNo", applySerialNo);//申请流水号

            info.put("applyNo", applySerialNo);
            info.put("customerName", customerName);
            info.put("customerCertType", customerCertType);
            info.put("customerCertID", customerCertID);
            info.put("type", "1");//固定类型为1

            // The contract map is nested as a JSON string inside info, so the contract data
            // arrives as JSON within JSON within a form field.
            Map<String, String> eleContractStart = getDate(Sqlca, ObjectNo);//封装合同json
            info.put("eleContractStartJSON", JSONObject.toJSONString(eleContractStart));
            m.put("info", JSONObject.toJSONString(info));

            JSONObject re = null;

            // The base URL is trimmed before the path is appended, so stray spaces in the property
            // do not reach the URL.
            re = HttpClientGet.doPost(EnvTools.getProperty("LoanContract_URL").trim() + "/api/DspmInfoBegin.do", m);
            // Only code "00" counts as accepted; the putout then gets Approve_Status '1' and
            // sendTime set to now. The SMS is sent after that update, so if the SMS call throws,
            // run returns "F" although the update already ran.
            if ("00".equals(re.getString("code"))) {
                //更改合同状态
                Sqlca.executeSQL("update business_putout set Approve_Status='1',sendTime='" + DateX.format(new Date(), "yyyy/MM/dd HH:mm:ss") + "' where serialno='" + safeObjectNo + "'");
                //发送短信通知
                SenderMasage senderMasage = new SenderMasage();
                // Name and phone come from the getDate map; if that query matched no row, they are
                // null and the text reads "null".
                String content = "亲爱的" + eleContractStart.get("customerName") + "客户，您在示例申请的贷款，已经审批通过，请您及时登录微信，收取我司发送的微信，进行电子合同签约，谢谢！";
                String res = senderMasage.sendMassage(eleContractStart.get("phone"), content, eleContractStart.get("customerName"), Sqlca);
                System.out.println(eleContractStart.get("phone") + "发送短信结果:" + res);
                // "S" is set only after both the update and the SMS call returned without
                // throwing.
                resultcode = "S";
            } else {
                // For example, a reply with code "01" and message X gives "F@X".
                resultcode = "F@" + re.getString("message");
            }
        } catch (Exception e) {
            // The exception ends here; callers see only the "F" result.
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * Builds the contract field map from the same join and PutoutStatus '0' filter as run, adding
     * address, account, amount and term columns. It returns an empty map when no row matches
     * serialNo.
     */
    public static Map<String, String> getDate(Transaction Sqlca, String serialNo) throws Exception {
        Map<String, String> contractData = new HashMap<String, String>();
        //转义单引号，防止SQL注入
        String safeSerialNo = serialNo == null ? null : serialNo.replace("'", "''");
        // SignAddress comes from a scalar subquery on AheadWill_Info keyed by the apply serial
        // number and mapped through GETSIGNCENTERADDRESS.
        ASResultSet asResultSet = Sqlca.getASResultSet("Select BA.SERIALNO as applyNo," +
                "IO.FULLNAME as customerName," +
                "IO.CERTID as customerCertID," +
                "IO.FamilyAdd as familyAddress, " +
                "IO.FamilyZIP as familyZip," +
                "IO.PurposeType as PurposeType," +
                "IO.MobileTelephone as mobilephone," +
                "(select GETSIGNCENTERADDRESS(SignAddress) from AheadWill_Info ai where ai.serialno=ba.serialno) as SignAddress, " +
                "BP.Deductaccno as repaymentAccount," +
                "BP.BusinessSum as businessSum," +
                "BP.LoanTerm as loanTerms," +
                "BA.AccountRepayBank as repaymentAccountBank," +
                "BP.GatheringCardID as receiveAccount," +
                "BP.AccountInBank as receiveAccountBank " +
                "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus='0'  and bp.SerialNo = '" + safeSerialNo + "'");
        if (asResultSet.next()) {
            // contractNo holds the apply serial number, not the contract serial number.
            contractData.put("contractNo", DataConvert.toString(asResultSet.getString("applyNo")));//合同编号
            contractData.put("customerName", DataConvert.toString(asResultSet.getString("customerName")));//客户姓名
            contractData.put("customerCardNo", DataConvert.toString(asResultSet.getString("customerCertID")));//客户身份证号码
            contractData.put("address", DataConvert.toString(asResultSet.getString("familyAddress")));//家庭现住址
            contractData.put("postalCode", DataConvert.toString(asResultSet.getString("familyZip")));//邮政编码
            contractData.put("phone", DataConvert.toString(asResultSet.getString("mobilephone")));//手机号码
            contractData.put("signAddress", DataConvert.toString(asResultSet.getString("SignAddress")));//签约中心地址
            // signDate is the date of this call, formatted as year/month/day with slashes, not a
            // stored column.
            contractData.put("signDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));//签约日期

            contractData.put("repaymentAccountNo", DataConvert.toString(asResultSet.getString("repaymentAccount")));//还款账号
            contractData.put("repaymentAccountBank", DataConvert.toString(asResultSet.getString("repaymentAccountBank")));//还款账号开户行
            contractData.put("receiveAccount", DataConvert.toString(asResultSet.getString("receiveAccount")));//收款账号
            contractData.put("receiveAccountBank", DataConvert.toString(asResultSet.getString("receiveAccountBank")));//收款账号开户行
            contractData.put("businessSum", DataConvert.toString(asResultSet.getString("businessSum")));
            // Only a PurposeType of exactly "010" gives 消费; any other value, including empty,
            // gives 经营.
            if ("010".equals(DataConvert.toString(asResultSet.getString("PurposeType")))) {//消费
                contractData.put("purpose", "消费");//贷款用途
            } else {
                contractData.put("purpose", "经营");//贷款用途
            }
            // The start and end dates are always sent as empty strings.
            contractData.put("loanStartDate", "");//贷款起始日
            contractData.put("loanEndDate", "");//贷款到期日
            // loanTerms and loanPayTerms both take the same LoanTerm column.
            contractData.put("loanTerms", DataConvert.toString(asResultSet.getString("loanTerms")));//贷款期限
            contractData.put("loanPayTerms", DataConvert.toString(asResultSet.getString("loanTerms")));//贷款期限
        }
        return contractData;
    }
}
