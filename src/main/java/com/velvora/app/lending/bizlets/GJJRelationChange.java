/*
 * Relinks bar-coded applications to each other through business_apply.RelativeGJJNo and keeps
 * their shared guaranty rows in step. The kind attribute selects the case. Kinds 1 and 2 fill the
 * first or second 14-character slot of this record's link value. Kind 3 fills the slot on the
 * partner's side, chosen by BusinessSubType. Kinds 4_1 and 4_2 handle a one-to-one link where each
 * record stores the other's bar code. Each case first breaks the links that the old and new
 * partners already hold, by clearing link values and deleting mirrored guaranty rows, then writes
 * the new links and copies guaranty rows both ways. All helpers run on the caller's transaction
 * and rethrow failures unchecked, so run's catch rolls the whole change back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class GJJRelationChange extends Bizlet
{
	/**
	 * Returns the old link value when the requested partner is already in place, and "true" for
	 * kinds 4_1 and 4_2. It returns "false" after a rollback. Otherwise it returns the new link
	 * value, or a single space when that value is empty.
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		try
		{
			String sOldRelative =DataConvert.toString((String)this.getAttribute("ORelativeGJJNo"));
			String sGJJNo = DataConvert.toString((String)this.getAttribute("Bar_Code_No"));	
			String sType = DataConvert.toString((String)this.getAttribute("kind"));	
			String sRelative = DataConvert.toString((String)this.getAttribute("RelativeGJJNo"));//联动过公积金
			String sBALValue = "";
			//RelativeGJJNo 由两段长度为 bLength 的条形码组成，空段以下划线占位
			int bLength= 14;
			
			// Serial numbers are looked up by bar code. The branches below treat an empty serial
			// as no application.
			String sObjNo = DataConvert.toString(Sqlca.getString("select serialno from business_apply where Bar_Code_No='"+escapeSql(sGJJNo)+"'"));//公积金
			String sObjRelativeNo = "";
			String sRelativeObjNo = DataConvert.toString(Sqlca.getString("select serialno from business_apply where Bar_Code_No='"+escapeSql(sRelative)+"'"));
			// This stays all underscores unless an old slot is read below. That is what skips the
			// clear-old-partner block when there was no previous link.
			String sGJJBalValue = bString(bLength);
			
			if ("1".equals(sType)||"2".equals(sType))
			{
				// With no previous link value, the old value becomes 28 underscores, so the slot
				// rebuilding below still has two slots to cut from.
				if (!"".equals(sOldRelative))
				{
					// Kind 1 reads slot one and kind 2 reads slot two of the old value. For kind
					// 2, the old value must be at least 28 characters long.
					if("1".equals(sType)) sGJJBalValue = sOldRelative.substring(0, bLength);
					else if ("2".equals(sType)) sGJJBalValue = sOldRelative.substring(bLength, 2 * bLength);
					if (!bString(14).equals(sGJJBalValue))
					{
						sObjRelativeNo = DataConvert.toString(Sqlca.getString("select serialno from business_apply where Bar_Code_No='"+escapeSql(sGJJBalValue)+"'"));
						// If the requested partner is the one already in this slot, nothing is
						// written and the old value is returned.
						if(sObjRelativeNo.equals(sRelativeObjNo))
						{  return sOldRelative;} //与目前关联的公积金相同
					}
				}
				else sOldRelative = bString(2 * bLength);
				
				// Before the new partner is claimed, any other application that currently links to
				// it loses that slot.
				if (!"".equals(sRelativeObjNo))
				{
					String sSQL = "";
					// Kind 2 looks for link values that end with the new partner's code; kind 1
					// looks for values that start with it.
					if("2".equals(sType)){
						sSQL = "select serialno from business_apply where RelativeGJJNo like '%"+escapeSql(sRelative)+"'";
					}
					else {
						sSQL = "select serialno from business_apply where RelativeGJJNo like '"+escapeSql(sRelative)+"%'";
					}
					String sLinkedObjNo = DataConvert.toString(Sqlca.getString(sSQL));
					sBALValue = DataConvert.toString(Sqlca.getString("select RelativeGJJNo from business_apply where SerialNo='"+escapeSql(sLinkedObjNo)+"'"));
					if (!"".equals(sBALValue))
					{
						String sNewRelative = "";
						if("1".equals(sType)){
							// Kind 1 blanks slot one and keeps slot two of the other application's
							// value, and kind 2 does the reverse. A result of 28 underscores
							// collapses to "" on the next line.
							sNewRelative = bString(bLength)+sBALValue.substring(bLength, 2*bLength);
						}
						else {
							sNewRelative = sBALValue.substring(0,bLength)+bString(bLength);
						}
						if (bString(2*bLength).equals(sNewRelative)) sNewRelative = "";
						// The other application is updated through its own bar code, looked up
						// again from its serial. Then its guaranty rows mirrored from the new
						// partner are deleted.
						updateRelativeGJJNo(Sqlca,DataConvert.toString(Sqlca.getString("select Bar_Code_No from business_apply where SerialNo='"+escapeSql(sLinkedObjNo)+"'")),sNewRelative);
						deleteGuatantyRelative(Sqlca,sLinkedObjNo,sRelativeObjNo);
					}
				}
				// Runs only when the old slot held a real code. That old partner's link is
				// cleared, and this record's slot is blanked, before the new link is written.
				if (!bString(bLength).equals(sGJJBalValue))
				{
					updateRelativeGJJNo(Sqlca,sGJJBalValue,"");//原公积金
					String sNewRelative = "";
					if("1".equals(sType)){
						sNewRelative = bString(bLength)+sOldRelative.substring(bLength, 2*bLength);
					}
					else if("2".equals(sType)){
						sNewRelative = sOldRelative.substring(0, bLength)+bString(bLength);
					}
					if (bString(2*bLength).equals(sNewRelative)) sNewRelative = "";
					updateRelativeGJJNo(Sqlca,sGJJNo,sNewRelative);
					deleteGuatantyRelative(Sqlca,sObjNo,sObjRelativeNo);
				}
				// Linking writes both directions: the partner stores this bar code alone, while
				// this record stores the partner in the kind's slot and keeps the other slot from
				// the old value.
				if (!"".equals(sRelativeObjNo))
				{
					updateRelativeGJJNo(Sqlca,sRelative,sGJJNo);
					if("1".equals(sType)){
						// For kind 1, an old value of 14 underscores followed by B becomes the new
						// code followed by B. sRelative now holds the full 28-character value,
						// which is also what run returns.
						sRelative = sRelative+sOldRelative.substring(bLength, 2 * bLength);
					}
					else if ("2".equals(sType)) {
						sRelative = sOldRelative.substring(0, bLength)+sRelative;
					}
					updateRelativeGJJNo(Sqlca,sGJJNo,sRelative);//关联后
					// Guaranty rows are copied from the partner to this record and then from this
					// record to the partner, so each side carries the other's rows of the filtered
					// guaranty type.
					AddGuatantyRelative(Sqlca,sRelativeObjNo,sObjNo);
					AddGuatantyRelative(Sqlca,sObjNo,sRelativeObjNo);
				}				
			}
			else 
			if("3".equals(sType))
			{
				// For kind 3, BusinessSubType decides which slot of the partner's value this
				// record occupies. Subtype 4110040 uses slot two, matched by values ending with
				// this code; any other subtype uses slot one.
				String sSubType = DataConvert.toString(Sqlca.getString("select BusinessSubType from business_apply where SerialNo='"+escapeSql(sObjNo)+"'"));
				String sSQL = "";
				if("4110040".equals(sSubType))
				{
					sSQL = "select serialno from business_apply where RelativeGJJNo like '%"+escapeSql(sGJJNo)+"'";
				}
				else{
					sSQL = "select serialno from business_apply where RelativeGJJNo like '"+escapeSql(sGJJNo)+"%'";
				}
				String sLinkedObjNo = DataConvert.toString(Sqlca.getString(sSQL));
				// If the application already linking to this record is the requested partner,
				// nothing changes and the old value is returned.
				if(sLinkedObjNo.equals(sRelativeObjNo))
				{ return sOldRelative;}//直接返回了
				if (!"".equals(sRelativeObjNo))
				{
					// sSQL is reused below to hold plain values. Here it holds the code currently
					// sitting in the partner's target slot.
					sSQL = "select RelativeGJJNo from business_apply where SerialNo='"+escapeSql(sRelativeObjNo)+"'";
					sBALValue = DataConvert.toString(Sqlca.getString(sSQL));
					if (!"".equals(sBALValue))
					{
						if("4110040".equals(sSubType)){
							sSQL = sBALValue.substring(bLength, 2*bLength);
						}
						else{
							sSQL = sBALValue.substring(0, bLength);
						}
						
						// A real code already in that slot is unlinked: its own link value is
						// cleared, and the partner's guaranty rows mirrored from it are deleted.
						if (!bString(bLength).equals(sSQL))
						{
							updateRelativeGJJNo(Sqlca,sSQL,"");
							deleteGuatantyRelative(Sqlca,sRelativeObjNo,DataConvert.toString(Sqlca.getString("select serialno from business_apply where Bar_Code_No='"+escapeSql(sSQL)+"'")));
						}
					}
				}
				
				// The previous partner keeps only its other slot. If that slot is empty, its value
				// becomes "". Otherwise this record's slot is blanked; for example, with subtype
				// 4110040, A followed by this code becomes A followed by 14 underscores.
				if (!"".equals(sLinkedObjNo))
				{
					sSQL = DataConvert.toString(Sqlca.getString("select RelativeGJJNo from business_apply where SerialNo='"+escapeSql(sLinkedObjNo)+"'"));
					sBALValue =(("4110040".equals(sSubType))?sSQL.substring(0, bLength):sSQL.substring(bLength, 2*bLength));					
					if(bString(bLength).equals(sBALValue))
						{  sBALValue = "";}
					
					else 
					{
						if("4110040".equals(sSubType)){
							sBALValue = sSQL.substring(0, bLength)+bString(bLength);
						}
						else{
							sBALValue = bString(bLength)+sSQL.substring(bLength,2*bLength);
						}						
					}
						// The previous partner is addressed with the ORelativeGJJNo attribute as
						// its bar code, so for this kind the caller must pass that partner's code
						// there.
						updateRelativeGJJNo(Sqlca,sOldRelative,sBALValue);
						updateRelativeGJJNo(Sqlca,sGJJNo,"");//原公积金
						
						deleteGuatantyRelative(Sqlca,sLinkedObjNo,sObjNo);
				}
				if (!"".equals(sRelativeObjNo))
				{
					sSQL = DataConvert.toString(Sqlca.getString("select RelativeGJJNo from business_apply where SerialNo='"+escapeSql(sRelativeObjNo)+"'"));
					// A partner with no link value yet gets this code in its slot and underscores
					// in the other slot. Otherwise, only the target slot is replaced.
					if ("".equals(sSQL))
					{
						if("4110040".equals(sSubType))
						{
							sSQL = bString(bLength)+sGJJNo;
						}else
						{
							sSQL = sGJJNo+bString(bLength);
						}
					}
					else{
						if("4110040".equals(sSubType))
						{
							sSQL = sSQL.substring(0, bLength)+sGJJNo;
						}
						else
						{
							sSQL = sGJJNo+sSQL.substring(bLength, 2 * bLength);
						}
					}	
					// The partner's value is rebuilt from the read above. This record, however,
					// stores only the partner's bar code, not a two-slot value.
					updateRelativeGJJNo(Sqlca,sRelative,sSQL);
					updateRelativeGJJNo(Sqlca,sGJJNo,sRelative);
					AddGuatantyRelative(Sqlca,sRelativeObjNo,sObjNo);
					AddGuatantyRelative(Sqlca,sObjNo,sRelativeObjNo);
				}
			}
			else if ("4_1".equals(sType)||"4_2".equals(sType)) 
			{
				// Kinds 4_1 and 4_2 use an exact match, because here a link value holds one bar
				// code rather than two slots.
				sBALValue = DataConvert.toString(Sqlca.getString("select serialno from business_apply where RelativeGJJNo='"+escapeSql(sGJJNo)+"'"));	
				// If the current partner is the requested one, it returns "true" with no writes.
				// This also happens when both serials are empty, meaning no current partner and no
				// application for the new code.
				if (sBALValue.equals(sRelativeObjNo))  return "true";
				if (!"".equals(sBALValue))
				{
					// Every application pointing at this code is cleared, then this record's own
					// value. The guaranty cleanup direction follows the kind: 4_1 removes this
					// record's mirrored rows from the old partner, and 4_2 removes the old
					// partner's mirrored rows from this record.
					deleteRelativeGJJNo(Sqlca,sGJJNo);
					updateRelativeGJJNo(Sqlca,sGJJNo,"");
					if("4_1".equals(sType)){
						deleteGuatantyRelative(Sqlca,sObjNo,sBALValue);
					}
					else{
						deleteGuatantyRelative(Sqlca,sBALValue,sObjNo);
					}
				}				
				if (!"".equals(sRelativeObjNo))
				{
					updateRelativeGJJNo(Sqlca,sRelative,sGJJNo);//关联公积金
					updateRelativeGJJNo(Sqlca,sGJJNo,sRelative);//保证金关联此公积金
					AddGuatantyRelative(Sqlca,sRelativeObjNo,sObjNo);
					AddGuatantyRelative(Sqlca,sObjNo,sRelativeObjNo);
				}
				return "true";
			}
			// Kinds not handled above fall through to here without any writes.
			if ("".equals(sRelative)) sRelative = " ";
			return sRelative;
		}catch(Exception ex){
			ex.printStackTrace();
			Sqlca.conn.rollback();
			return "false";
		}
	}
	//保证金和公积金信息改变
	private static void deleteRelativeGJJNo(Transaction Sqlca, String sBarCode)
	{
		try {
			// Clears the link on every row whose value is exactly this bar code, not just on one
			// partner.
			String sSql = "update business_apply set RelativeGJJNo = '' where RelativeGJJNo = '"+escapeSql(sBarCode)+"'";
			Sqlca.executeSQL(sSql);		
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	private static void updateRelativeGJJNo(Transaction Sqlca, String sBarCode,String sRelative)
	{
		try {
			// Sets the link value by bar code. If no row matches, the update changes nothing.
			String sSql = "update business_apply set RelativeGJJNo = '"+escapeSql(sRelative)+"' where Bar_Code_No='"+escapeSql(sBarCode)+"'";
			Sqlca.executeSQL(sSql);		
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}	

	private static void deleteGuatantyRelative(Transaction Sqlca,String sObjectNo,String sOldGuarantyID) 
	{	
		try {	
			String 	sObjectType = "";
			String sGUID = "";
			String sContractNo = "";
			String sGuarantyID = "";
			// Only guaranty rows whose guaranty_info type is 020010 are mirrored between partners.
			String sSql = "select GR.ObjectType,GR.ObjectNo,GR.ContractNo,GR.GuarantyID from guaranty_relative GR , guaranty_info GI "
					+ "where GR.ObjectNo = '"+ escapeSql(sObjectNo) +"' and GR.GuarantyID = GI.GuarantyID and GI.GuarantyType = '020010'";
			ASResultSet asResultSet = Sqlca.getResultSet(sSql);			 
			while(asResultSet.next()){
				sObjectType = DataConvert.toString(asResultSet.getString("ObjectType"));
				sGUID = DataConvert.toString(asResultSet.getString("ObjectNo"));
				sContractNo = DataConvert.toString(asResultSet.getString("ContractNo"));
				sGuarantyID = DataConvert.toString(asResultSet.getString("GuarantyID"));

				// For each such row of the first object, this deletes the row with the same type,
				// contract and guaranty under the second argument, which is used as an ObjectNo.
				// It also deletes the APPLY_RELATIVE row that ties that contract to the second
				// argument.
				Sqlca.executeSQL("delete from guaranty_relative where ObjectType = '"
						+ escapeSql(sObjectType)
						+ "' and ObjectNo = '"
						+ escapeSql(sOldGuarantyID)
						+ "' "
						+ "and ContractNo = '"
						+ escapeSql(sContractNo)
						+ "' and GuarantyID = '" + escapeSql(sGuarantyID) + "'");
				Sqlca.executeSQL("delete from APPLY_RELATIVE where ObjectType = 'GuarantyContract' and ObjectNo = '" + escapeSql(sContractNo) + "' and SerialNo = '"+ escapeSql(sOldGuarantyID) + "'");
			}
			asResultSet.close();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	private static void AddGuatantyRelative(Transaction Sqlca,String sObjectNo,String sOldGuarantyID)
	{
		try {	
			String 	sObjectType = "";
			String sGUID = "";
			String sContractNo = "";
			String sGuarantyID = "";
			String sChannel = "";			
			String sStatus = "";			
			String sType = "";			
			String sSql = "select GR.ObjectType,GR.ObjectNo,GR.ContractNo,GR.GuarantyID,GR.Channel,GR.Status,GR.Type from guaranty_relative GR , guaranty_info GI "
					+ "where GR.ObjectNo = '"+ escapeSql(sObjectNo) +"' and GR.GuarantyID = GI.GuarantyID and GI.GuarantyType = '020010'";
			ASResultSet asResultSet = Sqlca.getResultSet(sSql);			 
			while(asResultSet.next()){
				sObjectType = DataConvert.toString(asResultSet.getString("ObjectType"));
				sGUID = DataConvert.toString(asResultSet.getString("ObjectNo"));
				sContractNo = DataConvert.toString(asResultSet.getString("ContractNo"));
				sGuarantyID = DataConvert.toString(asResultSet.getString("GuarantyID"));
				sChannel = DataConvert.toString(asResultSet.getString("Channel"));
				sStatus = DataConvert.toString(asResultSet.getString("Status"));
				sType = DataConvert.toString(asResultSet.getString("Type"));
				
				// Deleting before inserting keeps repeated calls from leaving duplicate rows for
				// the same object, contract and guaranty.
				Sqlca.executeSQL("delete from guaranty_relative where ObjectType = '"
						+ escapeSql(sObjectType)
						+ "' and ObjectNo = '"
						+ escapeSql(sOldGuarantyID)
						+ "' "
						+ "and ContractNo = '"
						+ escapeSql(sContractNo)
						+ "' and GuarantyID = '" + escapeSql(sGuarantyID) + "'");
				// The copy keeps the source row's Channel, Status and Type and changes only
				// ObjectNo.
				String sSql1 = "insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)"
						+ " values('"
						+ escapeSql(sObjectType)
						+ "','"
						+ escapeSql(sOldGuarantyID)
						+ "','"
						+ escapeSql(sContractNo)
						+ "','"
						+ escapeSql(sGuarantyID)
						+ "','"
						+ escapeSql(sChannel)
						+ "','"
						+ escapeSql(sStatus) + "','" + escapeSql(sType) + "')";
				Sqlca.executeSQL(sSql1);
				Sqlca.executeSQL("delete from APPLY_RELATIVE where ObjectType = 'GuarantyContract' and ObjectNo = '" + escapeSql(sContractNo) + "' and SerialNo = '"+ escapeSql(sOldGuarantyID) + "'");
				Sqlca.executeSQL(" insert into APPLY_RELATIVE(ObjectType,ObjectNo,SerialNo)"
						+ " values('GuarantyContract','"+ escapeSql(sContractNo)+ "','" + escapeSql(sOldGuarantyID) + "') ");
			}
			asResultSet.close();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	//SQL 字符串常量中的单引号转义
	private static String escapeSql(String s)
	{
		// Doubles each single quote, so a'b becomes a''b. A null stays null, and when concatenated
		// it appears as the text null.
		return s == null ? null : s.replace("'", "''");
	}
	//由 n 个下划线组成的占位串
	public static String bString(int n)
	{
		// For example, bString(14) gives 14 underscores, the empty-slot placeholder. An n of zero
		// or less gives "".
		String s ="";
		for (int i = 0; i < n; i++)
			s+="_";
		return s;
	}
}
