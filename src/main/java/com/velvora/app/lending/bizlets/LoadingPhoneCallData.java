/*
 * Fills and keeps up the PhoneCallRecord contact list for one application (ObjectNo). If the
 * application has no records yet, run loads phone numbers for the borrower, spouse and HR contact
 * from ind_info, and for each relative from ind_relative, and inserts them through the static
 * save. If records already exist, the same source values go through update instead. update patches
 * matching rows, or adds copies of rows that already have call notes, and sets needRefresh.
 * Finally, duplicate status-00 rows are deleted, and run returns needRefresh.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class LoadingPhoneCallData extends Bizlet {
	
    /**
     * Starts as "" and is set to "refresh" only inside update, when a phone, name or new row
     * changes. run returns it as its result.
     */
    String needRefresh = "";
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取页面参数
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");	//客户类型
		
		if(sObjectNo==null) sObjectNo="";
		if(sObjectType==null) sObjectType="";
		
		//转义单引号，防止拼接SQL时注入
		sObjectNo = sObjectNo.replace("'", "''");
		sObjectType = sObjectType.replace("'", "''");
		
		String sLoadSqlIntlFlag = "";
		// The record count for this ObjectNo chooses the branch: zero means a first load with
		// plain inserts, and anything else means reconciling through update.
		sLoadSqlIntlFlag=DataConvert.toString(Sqlca.getString("select count(*) from PhoneCallRecord where OBJECTNO='"+sObjectNo+"'"));
		
        if(sLoadSqlIntlFlag.equals("0")){
		
        if(!"0".equals("select count(*) from   ind_info  where  CUSTOMERID in (select  CUSTOMERID from business_apply   where  serialno='"+sObjectNo+"')")) {
        	ASResultSet  rsType =null;
        	// Customers are reached through business_apply.serialno equal to ObjectNo. Area codes
        	// are joined to their numbers in SQL, and only the first row returned is used.
        	rsType=Sqlca.getASResultSet("select fullname,MobileTelephone,SpouseName,SpousePhone,HRContacts,HRTelephone,(HRCorp_Area||HRZone) as HRCorp_AreaHRZone,(CorpArea||WorkTel)  as  CorpAreaWorkTel,(HouseArea||FamilyTel)  as  HouseAreaFamilyTel from   ind_info  where  CUSTOMERID in (select  CUSTOMERID from business_apply   where  serialno='"+sObjectNo+"')");
			if(rsType.next())
			{
				// Six candidate entries are offered, each tagged with a role and a phone-kind
				// remark. save drops any entry whose phone is the empty string.
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("MobileTelephone")),"主借款人",sObjectType,"手机号码"); 
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("CorpAreaWorkTel")),"主借款人",sObjectType,"单位电话"); 
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("HouseAreaFamilyTel")),"主借款人",sObjectType,"居住电话"); 
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("SpouseName")),DataConvert.toString(rsType.getString("SpousePhone")),"配偶",sObjectType,"手机号码"); 
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("HRContacts")),DataConvert.toString(rsType.getString("HRTelephone")),"人事部联系人",sObjectType,"手机号码"); 
				save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("HRContacts")),DataConvert.toString(rsType.getString("HRCorp_AreaHRZone")),"人事部联系人",sObjectType,"座机号码"); 
			}	
				rsType.close();
        	}
        	
        	if(!"0".equals("select count(*) from   ind_relative  where  ObjectNo ='"+sObjectNo+"')")) {
            	ASResultSet  rsType =null;
              // The relationship label is built in SQL: type '01' gets the relative prefix with
              // the RelationShip code name, and type '02' gets the non-relative prefix with the
              // NoFamilyRelationship code name.
              rsType=Sqlca.getASResultSet("select   NAME_RELATIVE,MOBILETELEPHONE,(TELAREA||TELEPHONE)  as  TELAREATELEPHONE,(case  when  TYPE_RELATIVE='01'" 
			           + "  then    (select '亲属-'||ItemName from code_library where CodeNo = 'RelationShip'"
			           + "  and ItemNo=RELATIONSHIP)    "
				       +"  when   TYPE_RELATIVE='02'"
			           + "     then    (select '非亲属-'||ItemName from code_library where CodeNo = 'NoFamilyRelationship'"
			           + "  and ItemNo=RELATIONSHIP)" 
			           + "  end)  as  RELATIONSHIP from   ind_relative  where  ObjectNo='"+sObjectNo+"'");
				// Each relative yields a mobile entry and a landline entry that share the same
				// name and label.
				while(rsType.next())
				{
					save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("NAME_RELATIVE")),DataConvert.toString(rsType.getString("MOBILETELEPHONE")),DataConvert.toString(rsType.getString("RELATIONSHIP")),sObjectType,"手机号码");
					save(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("NAME_RELATIVE")),DataConvert.toString(rsType.getString("TELAREATELEPHONE")),DataConvert.toString(rsType.getString("RELATIONSHIP")),sObjectType,"座机号码");
				}
				rsType.close();
        	}
       }else {
    	   
           if(!"0".equals("select count(*) from   ind_info  where  CUSTOMERID in (select  CUSTOMERID from business_apply   where  serialno='"+sObjectNo+"')")) {
           	ASResultSet  rsType =null;
           	// Same source query as the first-load branch, but every value goes through update, so
           	// existing rows are matched and patched rather than blindly inserted.
           	rsType=Sqlca.getASResultSet("select fullname,MobileTelephone,SpouseName,SpousePhone,HRContacts,HRTelephone,(HRCorp_Area||HRZone) as HRCorp_AreaHRZone,(CorpArea||WorkTel)  as  CorpAreaWorkTel,(HouseArea||FamilyTel)  as  HouseAreaFamilyTel from   ind_info  where  CUSTOMERID in (select  CUSTOMERID from business_apply   where  serialno='"+sObjectNo+"')");
   			if(rsType.next())
   			{
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("MobileTelephone")),"主借款人",sObjectType,"手机号码"); 
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("CorpAreaWorkTel")),"主借款人",sObjectType,"单位电话"); 
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("fullname")),DataConvert.toString(rsType.getString("HouseAreaFamilyTel")),"主借款人",sObjectType,"居住电话"); 
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("SpouseName")),DataConvert.toString(rsType.getString("SpousePhone")),"配偶",sObjectType,"手机号码"); 
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("HRContacts")),DataConvert.toString(rsType.getString("HRCorp_AreaHRZone")),"人事部联系人",sObjectType,"座机号码"); 
   				update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("HRContacts")),DataConvert.toString(rsType.getString("HRTelephone")),"人事部联系人",sObjectType,"手机号码"); 
   			}
   			rsType.close();
           }
   		   
           
           if(!"0".equals("select count(*) from   ind_relative  where  ObjectNo ='"+sObjectNo+"')")) {
           	ASResultSet  rsType =null;
             rsType=Sqlca.getASResultSet("select   NAME_RELATIVE,MOBILETELEPHONE,(TELAREA||TELEPHONE)  as  TELAREATELEPHONE,(case  when  TYPE_RELATIVE='01'" 
		           + "  then    (select '亲属-'||ItemName from code_library where CodeNo = 'RelationShip'"
		           + "  and ItemNo=RELATIONSHIP)    "
			       +"  when   TYPE_RELATIVE='02'"
		           + "     then    (select '非亲属-'||ItemName from code_library where CodeNo = 'NoFamilyRelationship'"
		           + "  and ItemNo=RELATIONSHIP)" 
		           + "  end)  as  RELATIONSHIP from   ind_relative  where  ObjectNo='"+sObjectNo+"'");
				while(rsType.next())
				{
					update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("NAME_RELATIVE")),DataConvert.toString(rsType.getString("MOBILETELEPHONE")),DataConvert.toString(rsType.getString("RELATIONSHIP")),sObjectType,"手机号码");
					update(Sqlca,sObjectNo,DataConvert.toString(rsType.getString("NAME_RELATIVE")),DataConvert.toString(rsType.getString("TELAREATELEPHONE")),DataConvert.toString(rsType.getString("RELATIONSHIP")),sObjectType,"座机号码");
				}
				rsType.close();
           	}
           
			
		}

        //删除状态为00的重复记录，只保留流水号最大的一条
        String Isql="";
         // Rows are grouped by object, name, phone, relationship and remarks, and the one with the
         // highest serialno in each group is kept. For example, identical rows 001, 002 and 003
         // get rn 1 for 003, so 001 and 002 are deleted. Only status '00' rows are touched.
         Isql=" delete from PhoneCallRecord  where serialno in (SELECT serialno  FROM (SELECT ROW_NUMBER() OVER(PARTITION BY PhoneCallRecord.Objectno, PhoneCallRecord.Customername, PhoneCallRecord.Phone, PhoneCallRecord.Relationship, PhoneCallRecord.Remarks ORDER BY serialno DESC) rn,"
                 + "      PhoneCallRecord.*"
                 + "  FROM PhoneCallRecord"
                 + "  where objectno = '"+sObjectNo+"' and status = '00'"
                 + ")" +" WHERE rn > 1)"; 
        Sqlca.executeSQL(Isql);
		// Gives "refresh" only when the update branch changed or added something, and ""
		// otherwise.
		return needRefresh;
	}
	/**
	 * 电话号码不为空时，以新流水号插入一条电话记录
	 */
	public  static void save(Transaction Sqlca,String sObjectNo,String sPName,String sMobileTelephone,String sRelationShip, String sObjectType,String remarks) throws Exception{

    if(!"".equals(sMobileTelephone)){
        String sSerialNo = DBFunction.getSerialNo("PhoneCallRecord", "SerialNo", Sqlca);
        Sqlca.executeSQL("insert into PhoneCallRecord (SERIALNO, OBJECTNO, CUSTOMERNAME, PHONE, RELATIONSHIP,"
                + " STATUS, ISSOUND, OBJECTTYPE,Remarks) "
                + " values ('"+sSerialNo+"', '"+sObjectNo+"', '"+escapeSql(sPName)+"', '"+escapeSql(sMobileTelephone)+"', '"+escapeSql(sRelationShip)+"', '00',"
                + " '', '"+sObjectType+"','"+escapeSql(remarks)+"')");
        System.out.println("PhoneCallRecord表数据保存成功");
    	}
	}
	/**
	 * 电话号码不为空时，以原流水号加后缀"1"作为流水号插入一条电话记录
	 */
	public   void save(Transaction Sqlca,String sObjectNo,String sPName,String sMobileTelephone,String sRelationShip, String sObjectType,String remarks,String sSerialNo) throws Exception{

	    if(!"".equals(sMobileTelephone)){
	        Sqlca.executeSQL("insert into PhoneCallRecord (SERIALNO, OBJECTNO, CUSTOMERNAME, PHONE, RELATIONSHIP,"
	                + " STATUS, ISSOUND, OBJECTTYPE,Remarks) "
	                + " values ('"+sSerialNo+"1', '"+sObjectNo+"', '"+escapeSql(sPName)+"', '"+escapeSql(sMobileTelephone)+"', '"+escapeSql(sRelationShip)+"', '00',"
	                + " '', '"+sObjectType+"','"+escapeSql(remarks)+"')");
	        System.out.println("PhoneCallRecord表数据保存成功");
	    	}
		}

	/**
	 * Up to four steps run in order. First, match by name, relationship and remark prefix and fix
	 * the phone. Second, match by phone and fix the name or relationship. Third, for spouse or HR
	 * contacts, match by relationship and remark and fix the name and phone. Last, insert a fresh
	 * row if no exact match exists. A matched row referenced by a CallNotes_INFO entry with a
	 * non-null actionid is never edited; a copy is added instead.
	 */
	public  void update(Transaction Sqlca,String sObjectNo,String sPName,String sMobileTelephone,String RELATIONSHIP, String sObjectType,String remarks) throws Exception{
    if(!"".equals(sMobileTelephone)){
        String sPNameSql = escapeSql(sPName);
        String sPhoneSql = escapeSql(sMobileTelephone);
        String sRelationShipSql = escapeSql(RELATIONSHIP);
        // The first four characters of the remark are matched with LIKE prefix. The phone-kind
        // remarks passed from run are four characters long, so rows whose remark was extended with
        // the "modified" suffix still match.
        String sRemarksSql = escapeSql(remarks.substring(0, 4));
        ASResultSet rsType = Sqlca.getASResultSet("select serialno,phone from PhoneCallRecord t where t.objectno = '"+sObjectNo+"' "
                + "and t.relationship = '"+sRelationShipSql+"' "
                + "and t.customername = '" + sPNameSql + "' "
                + "and t.remarks like '" + sRemarksSql + "%' "
                + "order by serialno desc");
        if (rsType.next()) {
            // A different stored phone marks the list for refresh. Only the newest matching row
            // (highest serialno) is considered.
            if(!rsType.getString("phone").equals(sMobileTelephone)){
                needRefresh = "refresh";
                String sSerialNo = rsType.getString("serialno");
                //已有通话记录的不直接修改，另存一条
                String Is_changed=DataConvert.toString(Sqlca.getString("select count(*) from  CallNotes_INFO t where t.relativeserialno = '"+sSerialNo+"' and t.actionid is not null"));
                  // Zero linked call actions means the row can be changed in place, and phoneArea
                  // is cleared because the number changed.
                  if(Is_changed.equals("0")){
                	  	Sqlca.executeSQL("update PhoneCallRecord t set t.phone = '"+sPhoneSql+"', t.phoneArea = ''  where t.serialno = '"+sSerialNo +"'");
                }else {
                    save(Sqlca,sObjectNo,sPName,sMobileTelephone,RELATIONSHIP,sObjectType,remarks+"已修改(上一条)",rsType.getString("serialno"));
                }
            }
        }
        rsType.close();
        // A row with the same phone but a different name or relationship is corrected too. This
        // step does not set needRefresh.
        ASResultSet rsType2 = Sqlca.getASResultSet("select serialno,phone,customername,relationship from PhoneCallRecord t where t.objectno = '"+sObjectNo+"' "
                + "and t.phone = '"+sPhoneSql+"' "
                + "order by serialno desc");
        if (rsType2.next()) {
            if(!rsType2.getString("customername").equals(sPName)||!rsType2.getString("relationship").equals(RELATIONSHIP)){
                String sSerialNo = rsType2.getString("serialno");
                String Is_changed=DataConvert.toString(Sqlca.getString("select count(*) from  CallNotes_INFO t where t.relativeserialno = '"+sSerialNo+"' and t.actionid is not null"));
                if(Is_changed.equals("0")){
          		  	Sqlca.executeSQL("update PhoneCallRecord t set t.customername = '"+sPNameSql+"',t.relationship='"+sRelationShipSql+"' where t.serialno = '"+sSerialNo +"'");
              }else {
                  save(Sqlca,sObjectNo,sPName,sMobileTelephone,RELATIONSHIP,sObjectType,remarks+"已修改(上一条)",sSerialNo);
              }
            }
        }
        rsType2.close();
        
        // Spouse and HR contacts have at most one person per role, so a row found by role and
        // remark alone is treated as the same contact, even if the name changed.
        if(RELATIONSHIP.contains("配偶") || RELATIONSHIP.contains("人事部联系人")){
	        ASResultSet rsType3 = Sqlca.getASResultSet("select serialno,phone,customername,relationship from PhoneCallRecord t where t.objectno = '"+sObjectNo+"' "
	                + "and t.relationship = '"+sRelationShipSql+"' "
	                + "and t.remarks like '"+sRemarksSql+"%'  "
	                + "order by serialno desc");
	        if (rsType3.next()) {
	            if(!rsType3.getString("customername").equals(sPName)||!rsType3.getString("phone").equals(sMobileTelephone)){
	                needRefresh = "refresh";
	                String sSerialNo = rsType3.getString("serialno");
	                String Is_changed=DataConvert.toString(Sqlca.getString("select count(*) from  CallNotes_INFO t where t.relativeserialno = '"+sSerialNo+"' and t.actionid is not null"));
	                  if(Is_changed.equals("0")){
	                	  Sqlca.executeSQL("update PhoneCallRecord t set t.customername = '"+sPNameSql+"',t.phone='"+sPhoneSql+"',t.phoneArea = ''  where t.serialno = '"+sSerialNo + "'");
	                }else{
	                    save(Sqlca,sObjectNo,sPName,sMobileTelephone,RELATIONSHIP,sObjectType,remarks+"已修改(上一条)",sSerialNo);
	                }
	            }
	        }
	        rsType3.close();
	    }
        // If no row matches all of name, phone, relationship and remark prefix after the
        // corrections above, a new row is inserted with a fresh serial number.
        if("0".equals(DataConvert.toString(Sqlca.getString("select count(*) from PhoneCallRecord t where t.objectno = '"+sObjectNo+"' "
        													+ "and t.relationship = '"+sRelationShipSql+"' "
        													+ "and t.customername = '"+sPNameSql+"' "
        													+ "and t.phone='"+sPhoneSql+"' "
        													+ "and t.remarks like '"+sRemarksSql+"%' "
        													)))){
        	needRefresh = "refresh";
            save(Sqlca,sObjectNo,sPName,sMobileTelephone,RELATIONSHIP,sObjectType,remarks);
        }
        System.out.println("PhoneCallRecord表数据保存成功");
    	}
	}

	/**
	 * 转义单引号，用于拼接SQL字符串常量
	 */
	private static String escapeSql(String sValue) {
		// Doubles each single quote so the value can sit inside a SQL string literal; for example,
		// O'Neil becomes O''Neil. Null is returned unchanged.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
