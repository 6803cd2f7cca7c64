/*
 * Runs a cross-system loan lookup for a personal consumer application and records the outcome on
 * that application. run reads the application's business type and continues only for the four
 * accepted codes. For those it loads the customer's name and certificate and stores the credit
 * lines from the customer's latest credit report through selectCardSql and insertUnionData. It
 * then calls BankDataUnionQueryTools.dataUnionQuery, turns the error markers in its returned text
 * into messages written to Business_Apply.UnionFlag, and returns the lookup text. All statements
 * run on the connection of the Transaction passed in, and nothing here commits.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.BankDataUnionQueryTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Bizlet driven by the ObjectNo (application serial number) and UserID attributes.
 */
public class CreditUnionDataCheck extends Bizlet {

	@Override
    public Object run(Transaction Sqlca) throws Exception {
        String serialno = DataConvert.toString((String)this.getAttribute("ObjectNo"));//业务流水号
        String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));//用户编号
        System.out.println("+++++++++++++"+serialno);
        Map businessInfo = new HashMap();//打包数据
        String customername = "";//客户名称
        String certype = "";//证件类型
        String certid = "";//证件号码
        String outPrint="";//联查异常提示信息
        String businesstype = queryString(Sqlca, "select businesstype from business_apply where serialno=?", serialno);
        //判断申请类型是否为个人消费类
        if("1140100".equals(businesstype)||"1140010".equals(businesstype)||"1140030".equals(businesstype)||"1140140".equals(businesstype)){
	        // Joins customer_info through the application's customerid; only the first row is
	        // read.
	        PreparedStatement psCustomer = Sqlca.conn.prepareStatement("select ci.customername,ci.certtype,ci.certid from customer_info ci,business_apply ba where ba.customerid=ci.customerid and ba.serialno=?");
	        psCustomer.setString(1, serialno);
	        ResultSet rs = psCustomer.executeQuery();
	        if(rs.next()){
	            customername = DataConvert.toString(rs.getString("customername"));
		        certype = DataConvert.toString(rs.getString("certtype"));
		        certid = DataConvert.toString(rs.getString("certid"));
		        // Credit-report lines are stored before the external lookup, and only when a
		        // customer row was found. With no row, the map below is filled with the empty
		        // defaults.
		        selectCardSql(certype,certid,Sqlca,serialno,sUserID);
	        }
	        rs.close();
	        psCustomer.close();
	        
	        businessInfo.put("CustomerName",customername);//客户名称
	        businessInfo.put("CertType",certype);//证件类型
	        businessInfo.put("CertID",certid);//证件号码
	        // dataUnionQuery returns text in which failures are flagged by markers starting with
	        // '@'. Each indexOf check below appends one message ending in '@', so several markers
	        // stack, e.g. a timeout marker plus a parameter marker give 'msgA@msgB@'.
	        BankDataUnionQueryTools bankDataUnionQueryTools = new BankDataUnionQueryTools(Sqlca);
	        String sReturnStr =  bankDataUnionQueryTools.dataUnionQuery(businessInfo ,serialno);
	        //对陆金所反馈信息进行判断，异常情况反馈给主界面。
	        if(sReturnStr.indexOf("@陆金所超时异常")>-1){
	            outPrint += "连接陆金所系统超时，请尝试手工联查或稍后再试!@";
	        }
	        if(sReturnStr.indexOf("@陆金所系统异常")>-1){
	            outPrint += "陆金所系统异常，请尝试手工联查或稍后再试！@";
	        }
	        //对信保反馈信息进行判断，异常情况反馈给主界面。
	        if(sReturnStr.indexOf("@信保超时异常")>-1){
	            outPrint += "连接信保系统超时，请尝试手工联查或稍后再试！@";
	        }
	        if(sReturnStr.indexOf("@信保系统异常")>-1){
	            outPrint += "信保系统异常，请尝试手工联查或稍后再试！@";
	        }
	        if(sReturnStr.indexOf("@信保参数为空")>-1){
	            outPrint += "查询信保贷款信息异常，请尝试手工联查或稍后再试！@";
	        }
	        if(sReturnStr.indexOf("@查询信保贷款信息异常")>-1){
	            outPrint += "查询时发生异常，请尝试手工联查或稍后再试！@";
	        }
	        // UnionFlag holds '1' when no marker matched, otherwise the concatenated messages.
	        if(outPrint.equals("")){
	        	outPrint = "1";
	        }
	        PreparedStatement psFlag = Sqlca.conn.prepareStatement("Update Business_Apply set UnionFlag = ? where serialno=?");
	        psFlag.setString(1, outPrint);
	        psFlag.setString(2, serialno);
	        psFlag.executeUpdate();
	        psFlag.close();
	        // The raw lookup text is returned, not outPrint, so the caller sees the markers while
	        // the flag holds the messages.
	        return sReturnStr;
        }
        return "";
    }

    /**
     * Binds each param as a string to placeholders 1..n in order, and returns the first column of
     * the first row, or null when the query returns no rows. The result set and statement are
     * closed even when execution throws.
     */
    private static String queryString(Transaction tx, String sql, String... params) throws Exception {
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }



    /**
     * 方法描述：读取客户最新征信报告中的授信信息并记录联查数据
     * 参数说明：
     * 返回值说明：
     */
    public  String selectCardSql(String CustomerType,String CertID,Transaction transaction,String serialno,String sUserID){

        // Any exception is printed and swallowed, so the caller's flow continues; the method
        // returns an empty string on every path.
        try {
            Map businessInfo = new HashMap();//打包数据
            String outPrint = "";
            String sfin_agree_amt="";
            String sexpire_date="";
            String sbill_day_flag="";
            String saccount_amt="";
            String sRevolveCreditPerid = "";//最新征信报告编号
            // max(refid) picks the highest report id for the certificate number, which is taken as
            // the latest report; the certificate type in the query is fixed to 'Ind01'.
            sRevolveCreditPerid = DataConvert.toString(queryString(transaction, "select max(refid) from ccf_ccfreport where queryedidtype='Ind01' and queryedidno=?", CertID));
            // When the report lookup gives an empty string, nothing is stored.
            if(!"".equals(sRevolveCreditPerid)) {
                String CustomerName = DataConvert.toString(queryString(transaction, "select fullname from ind_info where certtype='Ind01' and certid=?", CertID));
                // Rows whose account is 'X' are skipped, and the SQL already turns '.' in
                // open_date into '/'.
                PreparedStatement psCredit = transaction.conn.prepareStatement("select  bai.account,replace(bai.open_date, '.','/') as open_date,bai.credit_limit_amount from ccf_pbc_bank_awardcredit_info bai where bai.account<>'X' and  bai.refid=?");
                psCredit.setString(1, sRevolveCreditPerid);
                ResultSet rs1 = psCredit.executeQuery();
                // The same map is reused for every credit row, and each key is overwritten before
                // each insertUnionData call. Each account is therefore inserted or updated
                // separately, keyed by certificate and account number.
                while (rs1.next()) {
                    String sDecsion = DataConvert.toString(rs1.getString("credit_limit_amount"));
                    String putoutserialno  = DataConvert.toString(rs1.getString("account"));
                    String open_date = DataConvert.toString(rs1.getString("open_date"));
                    // UpdateFlag '1' lets insertUnionData proceed; InsoSource '04' is written only
                    // when a new row is inserted.
                    String UpdateFlag = "1";
                    businessInfo.put("CustomerName",CustomerName);
                    businessInfo.put("CertID",CertID);
                    businessInfo.put("BpBusinessSum",sDecsion);
                    businessInfo.put("PutoutSerialNo",putoutserialno);
                    businessInfo.put("ApplyDate", StringFunction.replace(open_date, ".", "/"));
                    businessInfo.put("UpdateFlag",UpdateFlag);
                    businessInfo.put("InsoSource","04");//信息来源
                    businessInfo.put("ThisApplyNo",serialno);
                    businessInfo.put("UserID",sUserID);
                    insertUnionData(businessInfo, transaction);

                }
                rs1.close();
                psCredit.close();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 方法描述：记录联查客户贷款信息 保存信息
     * 参数说明：businessInfo，sqlca
     * 返回值说明：
     */
    public String insertUnionData(Map businessInfo,Transaction sqlca){
        String serialno = ""; //流水号
        String customername = ""; //客户名称
        String bano = ""; //合同号
        String productType = "";//产品类型
        String productName = ""; //产品类型名称
        String applyDate = "";//申请日期
        String applySum = "";//申请金额
        String applyStatus = "";//申请状态
        String putoutDate = "";//起始日期
        String putoutSum = "";//贷款金额
        String putoutTerm = "";//贷款期限
        String paymentType = "";//还款方式
        String loanBalance = "";//贷款余额
        String finishDate = "";//贷款到期日期
        String loanStatus = "";//贷款状态
        String insoSource = "";//信息来源
        String certId = "";//证件号码
        String sthisApplyNo= "";//本行在此申请的申请编号
        String sReasonCode= "";//交易原因代码
        String sApproveSum="";//授信分配额度
        String sIsCycleFlag="";//是否可循环
        String sUserID="";//柜员ID
        String sExpireDate ="";//逾期天数
        // Upserts one datacheck_union row keyed by certificate type 'Ind01', CertID and
        // PutoutSerialNo. Exceptions are printed and swallowed, and an empty string is always
        // returned.
        try {
            System.out.println("BusinessInfo="+businessInfo);
            // A missing UpdateFlag key also passes this check, since get returns null and
            // "".equals(null) is false.
            if(!"".equals(businessInfo.get("UpdateFlag"))){//如果有信息反馈
                // A new serial number is drawn on every call, but it is used only when a new row
                // is inserted.
                serialno = DBFunction.getSerialNo("datacheck_union", "SERIALNO", sqlca);
                customername = DataConvert.toString((String)businessInfo.get("CustomerName"));
                certId = DataConvert.toString((String)businessInfo.get("CertID"));//证件号码
                bano = DataConvert.toString((String)businessInfo.get("PutoutSerialNo"));
                productType = DataConvert.toString((String)businessInfo.get("BusinessType"));
                // The product name comes from the database function getBusinessName applied to the
                // product type.
                productName = DataConvert.toString(queryString(sqlca, "select getBusinessName(?) from dual", productType));//产品类型名称
                applyDate = DataConvert.toString((String)businessInfo.get("ApplyDate"));
                applySum = DataConvert.toString((String)businessInfo.get("BaBusinessSum"));
                putoutDate = DataConvert.toString((String)businessInfo.get("PutoutDate"));
                putoutSum = DataConvert.toString((String)businessInfo.get("BpBusinessSum"));
                putoutTerm = DataConvert.toString((String)businessInfo.get("LoanTerm"));
                loanBalance = DataConvert.toString((String)businessInfo.get("LBBusinessSum"));
                paymentType = DataConvert.toString((String)businessInfo.get("MainReturnType"));
                finishDate = DataConvert.toString((String)businessInfo.get("MaturityDate"));
                loanStatus = DataConvert.toString((String)businessInfo.get("LoanStatus"));
                insoSource = DataConvert.toString((String)businessInfo.get("InsoSource"));//信息来源
                applyStatus = DataConvert.toString((String)businessInfo.get("ApplyStatus"));
                sthisApplyNo = DataConvert.toString((String)businessInfo.get("ThisApplyNo"));
                sReasonCode = DataConvert.toString((String)businessInfo.get("ReasonCode"));
                sApproveSum = DataConvert.toString((String)businessInfo.get("BcBusinessSum"));
                sIsCycleFlag = DataConvert.toString((String)businessInfo.get("CycleFlag"));
                sExpireDate = DataConvert.toString((String)businessInfo.get("OverDays"));
                sUserID=DataConvert.toString((String)businessInfo.get("UserID"));//柜员ID

                // Column order in the insert and update texts must match the setString indexes
                // below. The update writes UPDATETIME and leaves SerialNo, InsertTime, CustName,
                // InsoSource, CertType, CertID and BANO as they were.
                String sInsertSql = "insert into datacheck_union(SerialNo,BARelation,BANO,ProductType,ProductName,ApplyDate,ApplySum,ApplyStatus, PutoutDate,PutoutSum,PutoutTerm,PaymentType," +
                        "LoanBalance,FinishDate,LoanStatus,InsoSource,CertType,CertID,InsertTime,CustName,THISAPPLYNO,USERID,ReasonCode,ApproveSum,IsCycleFlag,SubSerialNo,OverDueDays)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                String sUpdateSql = " update datacheck_union set  BARELATION=?, PRODUCTTYPE=?, PRODUCTNAME=?, APPLYDATE=?, APPLYSUM=?, APPLYSTATUS=?, PUTOUTDATE=?, PUTOUTSUM=?, PUTOUTTERM=?, PAYMENTTYPE=?, LOANBALANCE=?, FINISHDATE=?, LOANSTATUS=?,UPDATETIME=?,THISAPPLYNO=?,USERID=?,ReasonCode=?,ApproveSum=?,IsCycleFlag=?,SubSerialNo=?,OverDueDays=? " +
                        "where certtype=? and certid=? and BANO=? ";

                java.sql.PreparedStatement psUpdate = sqlca.conn.prepareStatement(sUpdateSql);
                java.sql.PreparedStatement psInsert = sqlca.conn.prepareStatement(sInsertSql);
                System.out.println("sInsertSql="+sInsertSql);
                System.out.println("sUpdateSql="+sUpdateSql);
                // The existence check returns '1' or null. toInt turns a found row into 1, which
                // selects the update branch; otherwise the insert branch runs.
                int hascount = DataConvert.toInt(queryString(sqlca, "select 1 from datacheck_union where certtype='Ind01' and certid=? and BANO=?", certId, bano));
                if(hascount>0){
                    psUpdate.setString(1,"01");//BARELATION
                    psUpdate.setString(2,productType);//PRODUCTTYPE
                    psUpdate.setString(3,productName);//PRODUCTNAME
                    psUpdate.setString(4,applyDate);//APPLYDATE
                    psUpdate.setString(5, applySum);//APPLYSUM
                    psUpdate.setString(6, applyStatus);//APPLYSTATUS
                    psUpdate.setString(7, putoutDate);//PUTOUTDATE
                    psUpdate.setString(8, putoutSum);//PUTOUTSUM
                    psUpdate.setString(9, putoutTerm);//PUTOUTTERM
                    psUpdate.setString(10, paymentType);//PAYMENTTYPE
                    psUpdate.setString(11, loanBalance);//LOANBALANCE
                    psUpdate.setString(12, finishDate);//FINISHDATE
                    psUpdate.setString(13, loanStatus);//LOANSTATUS
                    // The timestamp comes from the database clock, formatted as yyyy/mm/dd
                    // HH24:MI:SS.
                    psUpdate.setString(14, sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));//UPDATETIME
                    psUpdate.setString(15, sthisApplyNo);//THISAPPLYNO
                    psUpdate.setString(16, sUserID);//USERID
                    psUpdate.setString(17, sReasonCode);//ReasonCode
                    psUpdate.setString(18, sApproveSum);//ApproveSum
                    psUpdate.setString(19, sIsCycleFlag);//IsCycleFlag
                    // SubSerialNo is written with the same account number as BANO.
                    psUpdate.setString(20, bano);//SubSerialNo
                    psUpdate.setString(21, sExpireDate);//OverDueDays

                    // Parameters 22 to 24 are the WHERE keys and must match the existence check
                    // above.
                    psUpdate.setString(22, "Ind01");//CERTTYPE
                    psUpdate.setString(23, certId);//CERTID
                    psUpdate.setString(24, bano);//BANO
                    psUpdate.addBatch();
                }else{
                    psInsert.setString(1,serialno);
                    psInsert.setString(2,"01");//BARELATION
                    psInsert.setString(3,bano);//BANO
                    psInsert.setString(4,productType);//PRODUCTTYPE
                    psInsert.setString(5,productName);//PRODUCTNAME
                    psInsert.setString(6,applyDate);//APPLYDATE
                    psInsert.setString(7, applySum);//APPLYSUM
                    psInsert.setString(8, applyStatus);//APPLYSTATUS
                    psInsert.setString(9, putoutDate);//PUTOUTDATE
                    psInsert.setString(10, putoutSum);//PUTOUTSUM
                    psInsert.setString(11, putoutTerm);//PUTOUTTERM
                    psInsert.setString(12, paymentType);//PAYMENTTYPE
                    psInsert.setString(13, loanBalance);//LOANBALANCE
                    psInsert.setString(14, finishDate);//FINISHDATE
                    psInsert.setString(15, loanStatus);//LOANSTATUS
                    psInsert.setString(16, insoSource);//INSOSOURCE
                    psInsert.setString(17, "Ind01");//CERTTYPE
                    psInsert.setString(18, certId);//CERTID
                    psInsert.setString(19, sqlca.getString("select to_char(sysdate,'yyyy/mm/dd HH24:MI:SS') from dual"));//INSERTTIME
                    psInsert.setString(20, customername);//CUSTNAME
                    psInsert.setString(21, sthisApplyNo);//THISAPPLYNO
                    psInsert.setString(22, sUserID);//USERID
                    psInsert.setString(23, sReasonCode);//ReasonCode
                    psInsert.setString(24, sApproveSum);//ApproveSum
                    psInsert.setString(25, sIsCycleFlag);//IsCycleFlag
                    psInsert.setString(26, bano);//SubSerialNo
                    psInsert.setString(27, sExpireDate);//OverDueDays
                    psInsert.addBatch();
                }
                // Both batches are executed, but only one has a batched row, so each call runs a
                // single insert or a single update.
                psInsert.executeBatch();
                psInsert.close();
                psUpdate.executeBatch();
                psUpdate.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
