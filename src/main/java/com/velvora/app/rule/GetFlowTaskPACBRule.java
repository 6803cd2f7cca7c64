/*
 * Finds the serial number of one open, unassigned flow task for a given object type and phase,
 * using one query over Business_Apply, Ind_Info and Flow_Task. For phase 0045 it first reads the
 * user's active role row, and when none exists it returns an empty string without querying tasks.
 * Which placeholders the task query holds depends on the phase, so the SQL text and the setString
 * calls below must change together.
 */
package com.velvora.app.rule;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GetFlowTaskPACBRule{
	/**
	 * Picks the next open flow task of the given phase.
	 * @param sObjectType object type of the flow task
	 * @param User current user
	 * @param sRole role of the user
	 * @param sPhaseNo phase number; 0045 reads the user's role limits, 0040 restricts to the user's org tree,
	 *        0020 also takes phase 0015
	 * @param sFlowNo flow number
	 * @param Sqlca database transaction
	 * @return serial number of the flow task, or an empty string
	 */
	public static String getPACBCreditApply(
			String sObjectType,ASUser User,String sRole,String sPhaseNo,String sFlowNo,
			Transaction Sqlca) throws Exception {
		String sSql = "";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String sFTSerialNo = "";
		
		String sUserArea = "";
		String sUserProductType = "";
		String sUserCustomerType = "";
		String sUserAccountType = "";
		double sUserApplySumMax = 0.00;
		double sUserApplySumLeast = 0.00;
		int sPopedomLevel = 0;
		
		String[] sTemporarily = null;
		// The loop body runs at most once; break serves as an early exit, so the no-role case
		// jumps straight to the return with an empty serial number.
		while(true){
			if("0045".equals(sPhaseNo)){
				// role limits of the user; without an active role there is no task
				sSql = "Select Area,ApplySumMax,ApplySumLeast,ProductType,CustomerType,AccountType,PopedomLevel From User_Power_Role_Info where UserID = ? and RoleID =? and State = '0030'";
				
				pstmt = Sqlca.getConnection().prepareStatement(sSql);
				pstmt.setString(1, User.getUserID());
				pstmt.setString(2, sRole);
	
				rs = pstmt.executeQuery();
				if (rs.next()) {
					sUserArea = DataConvert.toString(rs.getString("Area"));
					sUserApplySumMax = DataConvert.toDouble(rs.getString("ApplySumMax"));
					sUserApplySumLeast = DataConvert.toDouble(rs.getString("ApplySumLeast"));
					sUserProductType = DataConvert.toString(rs.getString("ProductType"));
					sUserCustomerType = DataConvert.toString(rs.getString("CustomerType"));
					sUserAccountType = DataConvert.toString(rs.getString("AccountType"));
					sPopedomLevel = DataConvert.toInt(rs.getString("PopedomLevel"));
				}else{
					rs.close();
					pstmt.close();
					
					break;
				}
				rs.close();
				pstmt.close();
	
				// turn "@a@b" into the quoted list 'a','b'
				sTemporarily = "".equals(sUserArea) ? new String[0] : sUserArea.substring(1).split("@");
				sUserArea = "";
				for (int i = 0; i < sTemporarily.length; i++) {
					if ("".equals(sUserArea)) {
						sUserArea += "'" + sTemporarily[i] + "'";
					} else
						sUserArea += ",'" + sTemporarily[i] + "'";
				}
				// The empty check before substring(1) matters because substring(1) on an empty
				// string throws StringIndexOutOfBoundsException; for example "@P1" becomes "'P1'"
				// and "" stays "".
				sTemporarily = "".equals(sUserProductType) ? new String[0] : sUserProductType.substring(1).split("@");
				sUserProductType = "";
				for (int i = 0; i < sTemporarily.length; i++) {
					if ("".equals(sUserProductType)) {
						sUserProductType += "'" + sTemporarily[i] + "'";
					} else
						sUserProductType += ",'" + sTemporarily[i] + "'";
				}
				sTemporarily = "".equals(sUserCustomerType) ? new String[0] : sUserCustomerType.substring(1).split("@");
				sUserCustomerType = "";
				for (int i = 0; i < sTemporarily.length; i++) {
					if ("".equals(sUserCustomerType)) {
						sUserCustomerType += "'" + sTemporarily[i] + "'";
					} else
						sUserCustomerType += ",'" + sTemporarily[i] + "'";
				}
				sTemporarily = "".equals(sUserAccountType) ? new String[0] : sUserAccountType.substring(1).split("@");
				sUserAccountType = "";
				for (int i = 0; i < sTemporarily.length; i++) {
					if ("".equals(sUserAccountType)) {
						sUserAccountType += "'" + sTemporarily[i] + "'";
					} else
						sUserAccountType += ",'" + sTemporarily[i] + "'";
				}
			}
			
			// open, unassigned tasks; returned tasks are ordered first
			sSql = 	" Select /*+rule+*/ BA.SerialNo as SerialNo,FT.SerialNo as FTSerialNo, "+
					" (Select FT4.SerialNo From Flow_Task FT4 Where FT4.SerialNo = FT.RelativeSerialNo and (FT4.PhaseAction Like '%\u9000\u56de%' or FT4.PhaseAction Like '05%')) as FT4SerialNo "+
					" from Business_Apply BA,Ind_Info Ii,Flow_Task FT "+
					" where BA.CustomerID = Ii.CustomerID "+
					" and FT.ObjectNO = BA.SerialNO "+
					" and FT.ObjectType = ? "+
					" and FT.EndTime is null "+
					" and FT.UserID='OPS' "+
					" and (untreadflag is null or untreadflag = '1') "+
					" and ActualBeginTime is null ";
			
			// Phase 0020 binds two phase values, 0020 and 0015, so any placeholder after the phase
			// shifts one position to the right.
			if("0020".equals(sPhaseNo)){
				sSql += " and (FT.PhaseNo = ? or FT.PhaseNo = ?)";
			}else{
				sSql += " and FT.PhaseNo = ? ";
			}
			
			// The org filter keeps tasks whose Appointed_Dept lies in the org tree walked downward
			// through Relativeorgid from sUserArea; with no area set it starts from the user's own
			// org.
			if("0040".equals(sPhaseNo)){
				if("".equals(sUserArea)){
					sUserArea = User.getOrgID();
				}
				
				sSql += " and exists(" 
						+ "select 1 from Org_Info OI Where OI.OrgId = BA.Appointed_Dept "
						+ "Connect By Prior OI.OrgId = OI.Relativeorgid "
						+ "Start With OI.OrgId In(?)"
						+ ")";
			}
			sSql += " and (FT.DealFlag is null or FT.DealFlag = '0')";

			// Oracle sorts nulls last in ascending order, so rows that have a matching related
			// task come first, and FT.SerialNo then picks the lowest serial among equals.
			sSql += " Order By FT4SerialNo, FT.SerialNo";

			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			
			// Position 1 always holds the object type, and the phase values follow at 2 (and 3 for
			// 0020); for 0040 the org id comes after the phase at position 3.
			pstmt.setString(1, sObjectType);
			if("0020".equals(sPhaseNo)){
				pstmt.setString(2, "0020");
				pstmt.setString(3, "0015");					
				
				if("0040".equals(sPhaseNo)){
					if("".equals(sUserArea)){
						sUserArea = User.getOrgID();
					}
					pstmt.setString(4, sUserArea);
				}
			}else{
				pstmt.setString(2, sPhaseNo);
				
				if("0040".equals(sPhaseNo)){
					if("".equals(sUserArea)){
						sUserArea = User.getOrgID();
					}
					pstmt.setString(3, sUserArea);
				}
			}
			
			rs = pstmt.executeQuery();
			// Only the first row is read, so the ordering above decides which task is returned;
			// with no rows the result stays the empty string.
			if (rs.next()) {
				sFTSerialNo = DataConvert.toString(rs.getString("FTSerialNo"));
			} 
			
			rs.close();
			pstmt.close();
	
			break;
		}
		
		return sFTSerialNo;
	}
}
