/*
 * Assigns a keeping index (a storage number) to one archive record and writes it back. An
 * organization prefix is worked out first. Then, inside one manual transaction, the highest
 * existing index with that prefix is read, incremented and stored. Guaranty archives (object type
 * GUARANTY_ARCHIVES) are stored in GUARANTY_INFO and all other types in ARCHIVES_RELATIVE. run
 * returns the string "true" after a commit or "false" after a rollback.
 */
package com.velvora.app.lending.bizlets;


import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

/*
*	描述：	生成档案保管编号
*	入参：	SerialNo --档案关系流水号
			ObjectType --对象类型
			ObjectNo --对象编号
			OrgID --机构ID
*	出参：	True -- 成功 False -- 失败
*/
public class GetIndexNo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String SerialNo = (String)this.getAttribute("SerialNo");
		// Each missing attribute becomes an empty string, so later equals calls and bound
		// parameters never see null.
		if(SerialNo == null) SerialNo = "";
		String ObjectType = (String)this.getAttribute("ObjectType");
		if(ObjectType == null) ObjectType = "";
		String ObjectNo = (String)this.getAttribute("ObjectNo");
		if(ObjectNo == null) ObjectNo = "";
		String OrgID = (String)this.getAttribute("OrgID");
		if(OrgID == null) OrgID = "";
		String FileType = (String)this.getAttribute("FileType");
		if(FileType == null) FileType = "";
		
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = "true";
		
		String sKeepingIndex = "";
		String sOrgID = "";
		String sNo = "";
		String sFront = "";
		String sBack = "";
		int iNo = 0;
		int iFront = 0;
		int iBack = 0;
		
		//从所属三级机构ID截取第4至6位，作为保管编号的前缀
		sSql = 	" select substr(OrgID,4,3) as OrgID from ORG_INFO "+
				" where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = ?) "+
				" and OrgLevel = '3' ";
		// The prefix is characters 4 to 6 of the level-3 organization that OrgID belongs to;
		// queryString returns only the first row, or null when there is none.
		sOrgID = queryString(Sqlca, sSql, OrgID);
		if(sOrgID == null || sOrgID.equals("")) 
		{
			//担保档案改用关联合同的经办机构查找
			if(ObjectType.equals("GUARANTY_ARCHIVES"))
			{
				// For guaranty archives the organization comes from the operating org of one CB or
				// SW contract apply linked to the guaranty in ObjectNo, picked with ROWNUM=1.
				sSql = "SELECT BC.OPERATEORGID FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO =" +
						"(SELECT OBJECTNO FROM GUARANTY_RELATIVE GR WHERE (GR.OBJECTTYPE='CBContractApply' OR GR.OBJECTTYPE='SWContractApply') AND GR.GUARANTYID=? AND ROWNUM=1)";
				String sOperateOrgID = queryString(Sqlca, sSql, ObjectNo);
				
				sSql = 	" select substr(OrgID,4,3) as OrgID from ORG_INFO "+
						" where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = ?) "+
						" and OrgLevel = '3' ";
				sOrgID = queryString(Sqlca, sSql, sOperateOrgID == null ? "null" : sOperateOrgID);
				// When neither lookup finds a level-3 organization, the raw OrgID becomes the
				// prefix, so the prefix is not always three characters long.
				if(sOrgID == null || sOrgID.equals("")) sOrgID = OrgID;
				
			}else{
				sOrgID = OrgID;
			}
		}
		
		boolean autoCommit = true;
		try{
			// Auto-commit is switched off so the read of the maximum and the update commit or roll
			// back together; the caller's setting is restored on both paths.
			autoCommit = Sqlca.conn.getAutoCommit();
			Sqlca.conn.setAutoCommit(false);
			
			if(ObjectType.equals("GUARANTY_ARCHIVES")){
				sKeepingIndex = "";
				// The suffix is the 10 characters after the prefix in the largest matching index;
				// with no match, nvl supplies '0000000000100', which with a three-character prefix
				// gives 0000000100.
				sSql = 	" select substr(nvl(max(KeepingIndex),'0000000000100'),length(?)+1,10) as KeepingIndex "+
						" from GUARANTY_INFO where KeepingIndex like ?";
				ps = Sqlca.conn.prepareStatement(sSql);
				ps.setString(1, sOrgID);
				ps.setString(2, sOrgID+"%");
				rs = ps.executeQuery();
				if(rs.next()){
					sKeepingIndex = DataConvert.toString(rs.getString(1));
					// A suffix that is not exactly 10 characters restarts at 0000000100, the same
					// value an empty table gives.
					if(sKeepingIndex.length()!=10) sKeepingIndex = "0000000100";
					sFront = sKeepingIndex.substring(0,8);
					sBack = sKeepingIndex.substring(8,10);
					iFront = DataConvert.toInt(sFront);
					iBack = DataConvert.toInt(sBack);
					// An 8-digit front counter and a 2-digit back counter that cycles from 1 to
					// 50; for example 0000000350 becomes front 4, back 1, giving 0000000401, and
					// 0000000100 becomes 0000000101.
					if(iBack==50)
					{
						iFront+=1;
						iBack=1;
					}else{
						iBack+=1;
					}
					// Setting both the minimum and maximum integer digits pads to a fixed width
					// with zeros, and removing commas strips the grouping separators that
					// NumberFormat inserts.
					NumberFormat formatter = NumberFormat.getInstance();
					formatter.setMaximumIntegerDigits(8);
					formatter.setMinimumIntegerDigits(8);
					formatter.setMaximumFractionDigits(0);
					formatter.setMinimumFractionDigits(0);
					sFront = formatter.format(iFront).replaceAll(",","");
					formatter.setMaximumIntegerDigits(2);
					formatter.setMinimumIntegerDigits(2);
					formatter.setMaximumFractionDigits(0);
					formatter.setMinimumFractionDigits(0);
					sBack = formatter.format(iBack).replaceAll(",","");
					sKeepingIndex = sOrgID+sFront+sBack;
					System.out.println(sKeepingIndex);
				}
				rs.close();
				ps.close();
				
				sSql = 	" update GUARANTY_INFO set KeepingIndex = ? "+
						" where GuarantyID = ? ";
				runUpdate(Sqlca, sSql, sKeepingIndex, ObjectNo);
				
			}else{
				sKeepingIndex = "";
				// Non-guaranty archives use a plain 8-digit counter after the prefix; with a
				// three-character prefix and no match, the default gives 00000000, so the first
				// index is the prefix plus 00000001.
				sSql = 	" select substr(nvl(max(KeepingIndex),'00000000000'),length(?)+1,8) as KeepingIndex "+
						" from ARCHIVES_RELATIVE where KeepingIndex like ?";
				ps = Sqlca.conn.prepareStatement(sSql);
				ps.setString(1, sOrgID);
				ps.setString(2, sOrgID+"%");
				rs = ps.executeQuery();
				if(rs.next()){
					sKeepingIndex = DataConvert.toString(rs.getString(1));
					if(sKeepingIndex.length()!=8) sKeepingIndex = "00000000";
					iNo = DataConvert.toInt(sKeepingIndex);
					iNo+=1;
					NumberFormat formatter = NumberFormat.getInstance();
					formatter.setMaximumIntegerDigits(8);
					formatter.setMinimumIntegerDigits(8);
					formatter.setMaximumFractionDigits(0);
					formatter.setMinimumFractionDigits(0);
					sKeepingIndex = formatter.format(iNo).replaceAll(",","");
					sKeepingIndex = sOrgID+sKeepingIndex;		
					System.out.println(sKeepingIndex);
				}
				rs.close();
				ps.close();
				
				sSql = 	" update ARCHIVES_RELATIVE set KeepingIndex = ? "+
						" where SerialNo = ? and ObjectType = ? and ObjectNo = ? ";
				// The row is matched on SerialNo, ObjectType and ObjectNo together.
				runUpdate(Sqlca, sSql, sKeepingIndex, SerialNo, ObjectType, ObjectNo);
			}
			
			result = "true";
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(autoCommit);
		}catch(Exception e){
			// Errors inside the transactional block become the result "false"; errors from the
			// prefix lookups before the try still propagate to the caller.
			Sqlca.conn.rollback();
			Sqlca.conn.setAutoCommit(autoCommit);
			result = "false";
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns column 1 of the first row, or null for an empty result; the result set and the
	 * statement are closed in finally blocks.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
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
	 * Binds every parameter as a string and returns the affected row count, which run discards.
	 */
	private static int runUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
};
