/*
 * Assigns the next archive number (KeepingIndex) to a pledge or to an archive record and writes it
 * back. run first derives an org prefix from characters 4 to 6 of the OrgID of a level-3 org
 * linked in ORG_BELONG to the current org. For GUARANTY_ARCHIVES it tries the contract's operating
 * org next, and otherwise it falls back to the current OrgID unchanged. In one manually committed
 * transaction it reads the highest existing number with that prefix, increments it, and updates
 * GUARANTY_INFO or ARCHIVES_RELATIVE. It returns "true" after a commit and "false" after a
 * rollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;

/**
 *押品归档模块获取档案号和买断的档案号的生成方式
 */
public class GetIndexNo extends Bizlet {
	/**
	 * @param sSerialNo 综合授信时的流水号
	 * @param sObjectType 对象类型
	 * @param sObjectNo 对象编号
	 * @param sOrgID 当前用户机构编号
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//综合授信时的流水号
		String sSerialNo = (String) this.getAttribute("SerialNo");
		// Null attributes become empty strings, so the equals calls below never meet null.
		if(sSerialNo == null )  sSerialNo ="";
		//对象类型
		String sObjectType = (String) this.getAttribute("ObjectType");
		if(sObjectType == null )    sObjectType ="";
		//对象编号
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		if(sObjectNo == null )    sObjectNo ="";
		//当前用户机构编号
		String sCurOrgID = (String) this.getAttribute("OrgID");
		if(sCurOrgID == null )    sCurOrgID ="";
		//档案类型
		String sFileType = (String) this.getAttribute("FileType");
		if(sFileType == null )    sFileType ="";
		
		String  sSql ="";
		String sOrgID ="";
		ResultSet rs = null;
		//返回值
		String sReturn=""; 
		//查询机构编号
		sSql = " select substr(OrgID,4,3) as OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = ?) and OrgLevel = '3' ";
		sOrgID = queryString(Sqlca, sSql, sCurOrgID);
		if(sOrgID == null || sOrgID.equals("")) 
		{
		    if(sObjectType.equals("GUARANTY_ARCHIVES"))
		    {
		    	//根据押品获取申请人的业务申请所在的机构编号
		    	String sOperateOrgId = queryString(Sqlca, "SELECT BC.OPERATEORGID FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO =(SELECT OBJECTNO FROM GUARANTY_RELATIVE GR WHERE GR.OBJECTTYPE='CBContractApply' AND GR.GUARANTYID=? AND ROWNUM=1)", sObjectNo);
		    	// The contract is found through the guaranty's first CBContractApply link; when
		    	// there is no contract, null is bound and no org matches.
		    	sOrgID = queryString(Sqlca, " select substr(OrgID,4,3) as OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = ?) and OrgLevel = '3' ", sOperateOrgId);
		    	// Without a level-3 org, the whole current OrgID becomes the prefix, which can be
		    	// longer than three characters.
		    	if(sOrgID == null || sOrgID.equals("")) 
		    	    sOrgID = sCurOrgID;
		    	
		    }
		    else
		    	sOrgID = sCurOrgID;
		}
		
		// Stays true only if reading the auto-commit state itself fails; the saved value is
		// restored after both the commit and the rollback.
		boolean bOld = true;
		try
		{
		    //设置自动提交为false
		    bOld = Sqlca.getConnection().getAutoCommit();
		    Sqlca.getConnection().setAutoCommit(false);
		    
		    if(sObjectType.equals("GUARANTY_ARCHIVES"))
		    {
		        //押品池中 对押品的档案封顶生码
		        // Locks the table's rows until commit or rollback so concurrent requests read the
		        // maximum one at a time.
		        queryString(Sqlca, " select GuarantyID from GUARANTY_INFO for update ");
		        String sNewKeepingIndex = "";
		        // A max over no matching row is NULL and nvl replaces it; with a three-character
		        // prefix, the substring from position 4 is "0000000100", which is also the restart
		        // value when the stripped text is not ten characters.
		        sSql = " select substr(nvl(max(KeepingIndex),'0000000000100'),length(?)+1,10) as KeepingIndex from GUARANTY_INFO where KeepingIndex like ?";
		        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		        pstmt.setString(1, sOrgID);
		        pstmt.setString(2, sOrgID + "%");
		        rs = pstmt.executeQuery();
		        // An aggregate without GROUP BY always returns one row, so this branch always
		        // runs.
		        if(rs.next())
		        {
		            String sKeepingIndex = DataConvert.toString(rs.getString(1));
		            if(sKeepingIndex.length() != 10)    sKeepingIndex = "0000000100";
		            // The ten characters split into an eight-digit group and a two-digit sequence.
		            String sGroup = sKeepingIndex.substring(0,8);
		            String sSeq = sKeepingIndex.substring(8,10);
		            int iGroup = DataConvert.toInt(sGroup);
		            int iSeq = DataConvert.toInt(sSeq);
		            // Each group holds sequences 01 to 50, so with prefix 123 the start value
		            // gives 1230000000101, 1230000001207 is followed by 1230000001208, and
		            // 1230000001250 is followed by 1230000001301.
		            if(iSeq == 50)
		            {
		                iGroup++;
		                iSeq = 1;
		            }
		            else
		                iSeq++;
		            // These settings pad to exactly eight digits with no decimals; a value longer
		            // than eight digits keeps only its low eight.
		            NumberFormat nf = NumberFormat.getInstance();
		            nf.setMaximumIntegerDigits(8);
		            nf.setMinimumIntegerDigits(8);
		            nf.setMaximumFractionDigits(0);
		            nf.setMinimumFractionDigits(0);
		            sGroup = nf.format(iGroup).replaceAll(",","");
		            nf.setMaximumIntegerDigits(2);
		            nf.setMinimumIntegerDigits(2);
		            nf.setMaximumFractionDigits(0);
		            nf.setMinimumFractionDigits(0);
		            sSeq = nf.format(iSeq).replaceAll(",","");
		            sNewKeepingIndex = sOrgID + sGroup + sSeq;
		            System.out.println(sNewKeepingIndex);
		        }
		        rs.close();
		        pstmt.close();
		        sSql = " update GUARANTY_INFO set KeepingIndex = ?"+
		               " where GuarantyID = ? ";
		        executeUpdate(Sqlca, sSql, sNewKeepingIndex, sObjectNo);
		    }
		    else
		    {
		        //买断池中 对交付档案封顶生码流水号
		        String sNewKeepingIndex = "";
		        // The archive pool uses one plain eight-digit counter, so with prefix 123 and no
		        // row yet the default yields 00000000 and the first number is 12300000001.
		        sSql = " select substr(nvl(max(KeepingIndex),'00000000000'),length(?)+1,8) as KeepingIndex from ARCHIVES_RELATIVE where KeepingIndex like ?";
		        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		        pstmt.setString(1, sOrgID);
		        pstmt.setString(2, sOrgID + "%");
		        rs = pstmt.executeQuery();
		        if(rs.next())
		        {
		            String sKeepingIndex = DataConvert.toString(rs.getString(1));
		            if(sKeepingIndex.length() != 8)    sKeepingIndex = "00000000";
		            int iIndex = DataConvert.toInt(sKeepingIndex);
		            iIndex++;
		            NumberFormat nf = NumberFormat.getInstance();
		            nf.setMaximumIntegerDigits(8);
		            nf.setMinimumIntegerDigits(8);
		            nf.setMaximumFractionDigits(0);
		            nf.setMinimumFractionDigits(0);
		            sNewKeepingIndex = sOrgID + nf.format(iIndex).replaceAll(",","");
		            System.out.println(sNewKeepingIndex);
		        }
		        rs.close();
		        pstmt.close();
		        sSql = " update ARCHIVES_RELATIVE set KeepingIndex = ?"+
		               " where SerialNo = ? and ObjectType = ? and ObjectNo = ? ";
		        // The number goes to the row that matches SerialNo, ObjectType and ObjectNo
		        // together.
		        executeUpdate(Sqlca, sSql, sNewKeepingIndex, sSerialNo, sObjectType, sObjectNo);
		    }
		    sReturn = "true";
		    
		    // The read and the update are committed together, which in the guaranty branch also
		    // releases the FOR UPDATE lock, and only then is auto-commit restored.
		    Sqlca.commit();
		    Sqlca.getConnection().setAutoCommit(bOld);
		}
		catch(Exception ex)
		{
		    // Any exception undoes the update and releases the locks, and the caller gets "false"
		    // instead of an exception.
		    Sqlca.rollback();
		    Sqlca.getConnection().setAutoCommit(bOld);
		    sReturn = "false";
		    ex.printStackTrace();
		 
		}
		return sReturn;
	}

	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
			ResultSet rs = pstmt.executeQuery();
			String sValue = rs.next() ? rs.getString(1) : null;
			rs.close();
			return sValue;
		}
		finally
		{
			pstmt.close();
		}
	}

	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
			pstmt.executeUpdate();
		}
		finally
		{
			pstmt.close();
		}
	}
}
