/*
 * Decides whether a loan application's customer holds a usable pre-signed agreement in a separate
 * P2P database, and records the result in both databases. run goes from the application to its
 * customer, then to the customer's certificate ID, then to the first User_Preagreement row for
 * that ID, read over a P2P connection from ConnectionUtil. When the agreement is usable, run links
 * the P2P user ID to the application, creates or updates the matching P2P Business_Apply row, and
 * stores the flag in Contract_Confirmed. P2P work is committed or rolled back only in run's
 * finally block, while the two local update helpers commit on their own.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GetConfirmContract extends Bizlet {
    /**
     * Returns FlowConstant.YesNo_1 when an agreement exists and today lies inside its
     * sign-to-expiry range, or the range is blank. Returns YesNo_0 when the agreement is missing
     * or out of range, and "false" when any step throws.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        //定义变量
        String sSerialNo = (String)this.getAttribute("SerialNo");
        if (sSerialNo == null) {
            sSerialNo = "";
        }

        String sReturn = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sContract_Confirmed = null;
        String sCertType = null;
        String sCertId = null;
        //打开连接
        Connection connP2P = null;
        try {
            // 取客户号
            String sCustomerId = Sqlca.getString(new SqlObject(" select CustomerId from Business_Apply where SerialNo=:SerialNo").setParameter("SerialNo", sSerialNo));
            String sBusinessDate = StringFunction.getToday();
            if(sCustomerId == null) sCustomerId = "";

            // 取证件类型、证件号码
            List<Object> ParamValueList = new ArrayList<Object> ();
            ParamValueList.add(sCustomerId);
            List<Map<String,Object>> CustInfoList = FlowPAMethod.getHashMapFromTable(" select CertType, CertId from Customer_Info where CustomerId = ?",ParamValueList,Sqlca.getConnection());
            // Only the first customer row is read, and columns are looked up under upper-cased
            // names, so "CertType" is read as "CERTTYPE".
            Map<String,Object> CustInfoMap = CustInfoList.get(0);
            sCertType = (String)CustInfoMap.get("CertType".toUpperCase());
            sCertId = (String)CustInfoMap.get("CertId".toUpperCase());
            if(sCertType == null) sCertType = "";
            if(sCertId == null) sCertId = "";
            // 取用户ID、预签协议
            connP2P = ConnectionUtil.getInstance().getP2PConnection();
            // Empties the list so it can be reused with the certificate ID as its only bound
            // parameter.
            ParamValueList.removeAll(ParamValueList);
            ParamValueList.add(sCertId);
            // The agreement is matched on certificate ID alone, and only the first returned row is
            // used.
            List<Map<String,Object>> TiUserPreList = FlowPAMethod.getHashMapFromTable("select * from User_Preagreement where CertId = ?",ParamValueList,connP2P);
            Map<String,Object> TiUserPreMap = TiUserPreList.get(0);
            String sTiSerialNo = (String)TiUserPreMap.get("SerialNo".toUpperCase());
            String sUserIdP2P = (String)TiUserPreMap.get("UserId".toUpperCase());
            String sSignDate = (String)TiUserPreMap.get("SignDate".toUpperCase());
            String sExpiryDate = (String)TiUserPreMap.get("ExpiryDate".toUpperCase());
            sCertType = (String)TiUserPreMap.get("CertType".toUpperCase());
            if(sSignDate == null) sSignDate = "";
            if(sExpiryDate == null) sExpiryDate = "";
            // With no agreement serial number, run returns YesNo_0 at once and Contract_Confirmed
            // is not written. Because sReturn is still "", the finally block commits rather than
            // rolls back.
            if(sTiSerialNo == null || "".equals(sTiSerialNo)){
                // 协议不存在
                sContract_Confirmed = FlowConstant.YesNo_0;
                return sContract_Confirmed ;
            } else {
                // 协议存在，判断当前日期是否在协议有效期内
                if(!"".equals(sSignDate) && !"".equals(sExpiryDate)){
                    Date date_Cur = new Date(sBusinessDate);
                    Date date_Sign = new Date(sSignDate);
                    Date date_Expiry = new Date(sExpiryDate);
                    // Both ends of the range are inclusive: when the sign date and expiry date
                    // both equal today, neither test is true, so the agreement is valid.
                    if(date_Cur.compareTo(date_Sign) < 0 || date_Cur.compareTo(date_Expiry) > 0){
                        // 协议未生效或已过期，返回失败
                        sContract_Confirmed = FlowConstant.YesNo_0;
                    }else{
                        // 协议有效，登记 User_Preagreement.UserId -> Apply.LXF_ID，Contract_Confirmed='1'
                        sContract_Confirmed = FlowConstant.YesNo_1;
                        // updateBAPUser must run before updateTiBusiApplyP2P, because that method
                        // reads the LXF_ID written here to fill the P2P row's UserId.
                        this.updateBAPUser(sSerialNo, sUserIdP2P, Sqlca.getConnection());
                        this.updateTiBusiApplyP2P(sSerialNo, "1", Sqlca.getConnection(), connP2P);
                    }
                }
                else {
                    // 协议可用
                    sContract_Confirmed = FlowConstant.YesNo_1;
                    this.updateBAPUser(sSerialNo, sUserIdP2P, Sqlca.getConnection());
                    this.updateTiBusiApplyP2P(sSerialNo, "1", Sqlca.getConnection(), connP2P);
                }

                // Runs for both the in-range and the out-of-range outcome, so an expired agreement
                // stores YesNo_0 here.
                this.updateBAContractConfirm(sSerialNo, sContract_Confirmed, Sqlca.getConnection());
            }
            sReturn = sContract_Confirmed;
        }
        catch(Exception e) {
            // "false" is the marker that makes the finally block roll back both connections
            // instead of committing them.
            sReturn = "false";
            e.printStackTrace();
            return sReturn;
        }
        finally {
            //提交或回滚，释放资源
            if("false".equals(sReturn)){
                if(Sqlca!=null) Sqlca.rollback();
                if(connP2P != null) connP2P.rollback();
            }else{
                if(Sqlca!=null) Sqlca.commit();
                if(connP2P != null) connP2P.commit();
            }
            // The P2P connection is opened on each call and closed here whatever the outcome.
            if(connP2P != null){
                connP2P.close();
                connP2P = null;
            }
            if(rs == null){
                rs = null;
            }
            if(pstmt == null){
                pstmt = null;
            }
        }

        return sReturn;
    }

    /**
     * 更新申请关联的P2P用户ID
     * @param ApplySerialNo
     * @param UserId
     * @param Conn
     * @throws Exception
     */
    public void updateBAPUser(String ApplySerialNo, String UserId, Connection Conn) throws Exception
    {
        try{
            // Sets the application's LXF_ID to the P2P user ID and commits at once on the given
            // connection.
            FlowPAMethod.executeUpdate(" update Business_Apply set LXF_ID = ? where SerialNo = ?", Conn, UserId, ApplySerialNo);
            Conn.commit();
        }catch(SQLException e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更新协议检查状态结果
     * @param ApplySerialNo
     * @param Contract_Confirmed
     * @param Conn
     * @throws Exception
     */
    public void updateBAContractConfirm(String ApplySerialNo, String Contract_Confirmed, Connection Conn) throws Exception
    {
        try{
            // Writes the YesNo flag and commits immediately, independent of run's final commit or
            // rollback.
            FlowPAMethod.executeUpdate(" update Business_Apply set Contract_Confirmed = ? where SerialNo = ?", Conn, Contract_Confirmed, ApplySerialNo);
            Conn.commit();
        }catch(SQLException e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更新融资主表，以ObjectType + ObjectNo(ApplySerialNo)唯一，不存在则新增
     * @param ApplySerialNo
     * @param Status
     * @throws Exception
     */
    public void updateTiBusiApplyP2P(String ApplySerialNo, String Status, Connection conn, Connection connP2P) throws Exception{

        String sSql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try{
            // First loads the application's business type name, amount, rate, term and LXF_ID from
            // the local database; a null or empty number becomes 0.
            List<Object> ParamValueList = new ArrayList<Object> ();
            ParamValueList.add(ApplySerialNo);
            List<Map<String,Object>> BApplyList = FlowPAMethod.getHashMapFromTable("select getBusinessName(BA.BusinessType) as TypeName, BusinessSum, LoanTerm, BusinessRate, LXF_ID from Business_Apply BA where SerialNo = ?",
                    ParamValueList, conn);
            Map<String, Object> BApplyMap = BApplyList.get(0);
            String sTypeName = (String)BApplyMap.get("TypeName".toUpperCase());
            // The (double) and (int) casts unbox, so a non-empty value must be a Double or an
            // Integer object.
            double dBusinessSum = BApplyMap.get("BusinessSum".toUpperCase()) == null || "".equals(BApplyMap.get("BusinessSum".toUpperCase())) ? 0D : (double)BApplyMap.get("BusinessSum".toUpperCase());
            double dBusinessRate = BApplyMap.get("BusinessRate".toUpperCase()) == null || "".equals(BApplyMap.get("BusinessRate".toUpperCase())) ? 0D : (double)BApplyMap.get("BusinessRate".toUpperCase());
            int iLoanTerm = BApplyMap.get("LoanTerm".toUpperCase()) == null || "".equals(BApplyMap.get("LoanTerm".toUpperCase())) ? 0 : (int)BApplyMap.get("LoanTerm".toUpperCase());
            String sUserIdP2P = (String)BApplyMap.get("LXF_ID".toUpperCase());
            if(sTypeName == null) sTypeName = "";
            if(sUserIdP2P == null) sUserIdP2P = "";

            ParamValueList.removeAll(ParamValueList);
            // P2P rows are keyed by the fixed object type "PACBCreditApply" plus the local
            // application serial number.
            ParamValueList.add("PACBCreditApply");
            ParamValueList.add(ApplySerialNo);
            List<Map<String,Object>> TiBusiApplyList = FlowPAMethod.getHashMapFromTable("select * from Business_Apply where ObjectType = ? and ObjectNo = ?", ParamValueList, connP2P);
            Map<String, Object> TiBusiApplyMap = TiBusiApplyList.get(0);
            String sTiBASerialNo = "";
            // An empty first map is taken to mean there is no P2P row yet, so one is inserted;
            // otherwise only the existing row's Status is changed.
            if(TiBusiApplyMap.isEmpty()){
                // 不存在则取意见表批复最新的金额、期限
                double dApproveSum = 0D;
                int iApproveTerm = 0;

                // The inner query sorts agreeing opinions with a positive amount by OpinionNo
                // descending, and RowNum = 1 keeps the highest-numbered one.
                sSql = " select BusinessSum, LoanTerm from (select OpinionNo, BusinessSum, LoanTerm from Flow_Opinion where ObjectType = ? and ObjectNo = ?"
                        + " and PhaseChoice = ? and BusinessSum is not null and BusinessSum > 0 order by OpinionNo desc) where RowNum = 1";
                pstmt =conn.prepareStatement(sSql);
                rs = FlowPAMethod.getResultSet(pstmt, "PACBCreditApply", ApplySerialNo, FlowConstant.PhaseChoice_Agree);
                if (rs.next()) {
                    dApproveSum = rs.getDouble("BusinessSum");
                    iApproveTerm = rs.getInt("LoanTerm");
                }

                // A zero from the opinion, or no opinion at all, falls back to the application's
                // own figures: with no opinion and BusinessSum 50000, LoanAmount becomes 50000.
                if(dApproveSum == 0) dApproveSum = dBusinessSum;
                if(iApproveTerm == 0) iApproveTerm = iLoanTerm;
                rs.close();
                pstmt.close();

                // The new serial number comes from a Transaction wrapping the P2P connection.
                // ProjectName joins the type name and the serial number, so "Loan" and "BA01" give
                // "LoanBA01".
                sTiBASerialNo = DBKeyHelp.getSerialNo("Business_Apply", "SerialNo", "", new Transaction(connP2P));
                sSql = " insert into Business_Apply(SerialNo, UserId, ProjectName, LoanAmount, LoanRate, LoanTerm, Status, ObjectType, ObjectNo) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                FlowPAMethod.executeUpdate(sSql, connP2P, sTiBASerialNo, sUserIdP2P, sTypeName + ApplySerialNo, dApproveSum, dBusinessRate, iApproveTerm, Status, "PACBCreditApply", ApplySerialNo);
            }else{
                sTiBASerialNo = (String)TiBusiApplyMap.get("SerialNo".toUpperCase());
                // Neither branch commits; run's finally block commits or rolls back connP2P.
                FlowPAMethod.executeUpdate(" update Business_Apply set Status = ? where SerialNo = ?", connP2P, Status, sTiBASerialNo);
            }
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }

    }
}
