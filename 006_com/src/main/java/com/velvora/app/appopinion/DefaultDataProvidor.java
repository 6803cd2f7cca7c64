/*
 * Builds the checklist entries for an application and merges saved check data into them.
 * getModelData looks up the application's business type and swaps one type according to its
 * guarantee type. It counts the saved CKLST_DATA rows and creates one CheckInfo, with loaded model
 * items, per CKLST_ITEM of that type's list, in sortno order. getBusinessData then runs a caller's
 * query over saved data and marks matching entries and model items in place. The public ObjectType
 * field sets the type used for counting and is rewritten by getModelData.
 */
package com.velvora.app.appopinion;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;

public class DefaultDataProvidor{
	
	/**
	 * Only "SWCreditApply" survives getModelData; any other value becomes "CBCreditApply", and the
	 * field keeps that value for later calls.
	 */
	public String ObjectType = "";
	public ArrayList<CheckInfo> getModelData(String ObjectType,String ObjectNo,Transaction Sqlca) throws Exception{
		String BusinessType="";
		String VouchType="";
		CheckInfo info;
		//转义单引号，防止SQL注入
		String sqlObjectNo = ObjectNo == null ? null : ObjectNo.replace("'", "''");
		ASResultSet rs= Sqlca.getASResultSet("select BusinessType,VouchType from BUSINESS_APPLY where SerialNo='"+sqlObjectNo+"'");
		// Only the first application row is read.
		if(rs.next()){
			BusinessType=rs.getString("BusinessType");
			VouchType=rs.getString("VouchType");
		}
		rs.getStatement().close();
		
		//1160050需按VouchType映射业务品种：010→1150050，020→1110070
		if("1160050".equals(BusinessType)){
			if(VouchType!=null&&"010".equals(VouchType)){
				BusinessType = "1150050";
			}else if(VouchType!=null&&"020".equals(VouchType)){
				BusinessType = "1110070";
			}
		}
		
		//除SWCreditApply外，其余统一按CBCreditApply统计
		if("SWCreditApply".equals(this.ObjectType)){
			
		}else{
			this.ObjectType = "CBCreditApply";
		}
		
		// The count uses this.ObjectType, not the ObjectType parameter, which shadows the field.
		int count = Integer.parseInt(Sqlca.getString("select count(*) from  CKLST_DATA  where ObjectType='"+this.ObjectType+"' and ObjectNo='"+sqlObjectNo+"'"));
		
		rs= Sqlca.getASResultSet("select doctype,listid,doctypename,nvl(modelids,' ') as modelids,loopregular,Required "+
				" from CKLST_ITEM "+
				" where listid in (select cklstlist from business_type where typeno = '"+BusinessType+"')"+
				" order by sortno");
		ArrayList<CheckInfo> infos = new ArrayList<CheckInfo>();
		while(rs.next()){
			info =new CheckInfo();
			// The parameter, not the field, becomes the entry's object type and feeds its loop
			// query.
			info.setObjectType(ObjectType);
			info.setObjectNo(ObjectNo);
			
			info.setListid(DataConvert.toString(rs.getString("listid")));
			info.setDocType(DataConvert.toString(rs.getString("doctype")));
			info.setDocName(DataConvert.toString(rs.getString("doctypename")));
			info.setModelids(DataConvert.toString(rs.getString("modelids")));
			info.setLoopRegular(DataConvert.toString(rs.getString("loopregular")));
			
			info.setRequired(DataConvert.toString(rs.getString("Required")));
			info.setCountNo(count);
			// Each item loads its models at once, which adds queries for every checklist row.
			info.loadModelItemArray(Sqlca);			
			infos.add(info);
		}
		rs.getStatement().close();
		return infos;
	}
	
	/**
	 * The sql must return ListID, CheckNo, DocNo, DocType, modelItem, itemIndex, relObjectType,
	 * relObjectNo, CheckResult, contractCheck, beforePutoutCheck, afterPutoutCheck and one
	 * attribute column per slot. The given entries are changed in place and returned.
	 */
	public ArrayList<CheckInfo> getBusinessData(ArrayList<CheckInfo> infos ,String sql,Transaction Sqlca) throws Exception{
		ASResultSet rs= Sqlca.getASResultSet(sql);
		CheckInfo info;
		ModelItem modeItem;
		String listId;
		String docType;
		String docNo;
		String checkNo;
		String itemIndex;
		String modelItem;
		String relObjectType;
		String relObjectNo;
		String checkResult;
		
		String contractCheck;
		String beforePutoutCheck;
		String afterPutoutCheck;
		
		String attValue;
		while(rs.next()){
			listId=DataConvert.toString(rs.getString("ListID"));
			checkNo =DataConvert.toString(rs.getString("CheckNo"));
			docNo=DataConvert.toString(rs.getString("DocNo"));
			docType=DataConvert.toString(rs.getString("DocType"));
			
			modelItem=DataConvert.toString(rs.getString("modelItem"));
			itemIndex=DataConvert.toString(rs.getString("itemIndex"));
			relObjectType=DataConvert.toString(rs.getString("relObjectType"));
			relObjectNo=DataConvert.toString(rs.getString("relObjectNo"));
			checkResult=DataConvert.toString(rs.getString("CheckResult"));
			
			contractCheck=DataConvert.toString(rs.getString("contractCheck"));
			beforePutoutCheck=DataConvert.toString(rs.getString("beforePutoutCheck"));
			afterPutoutCheck=DataConvert.toString(rs.getString("afterPutoutCheck"));
			
			for(int i =0 ; i < infos.size();i ++){
				info = infos.get(i);
				// An entry matches on list id and doc type, and any match marks it checked with
				// "1" whatever the row's own result.
				if(listId.equals(info.getListid()) && docType.equals(info.getDocType())){
					info.setCheckNo(checkNo);
					info.setCheckResult("1");
					
					info.setContractCheck(contractCheck);
					info.setBeforePutoutCheck(beforePutoutCheck);
					info.setAfterPutoutCheck(afterPutoutCheck);
					
					for(int j = 0;j<info.getModelItemArray().size();j++){
						modeItem = info.getModelItemArray().get(j);
						// A model item also needs the same item number and the same related object
						// type and number.
						if(modelItem.equals(modeItem.getItemno())&&(
									(relObjectType.equals(modeItem.getObjectType())&&relObjectNo.equals(modeItem.getObjectNo()))
									||
									(relObjectType == null && relObjectNo == null && 
											modeItem.getObjectType() == null && modeItem.getObjectNo() == null)
								)){
							
							modeItem.setDocNo(docNo);
							modeItem.setIndex(itemIndex);
							modeItem.setCheckResult(checkResult);
							if(checkResult.equals("1"))
								info.setCheckResult(checkResult);
							// A non-empty saved attribute overwrites slot 2 of that attribute; an
							// empty or null one keeps the value from loading.
							for(int k = 0; k < modeItem.getAttributes().length; k ++){
								attValue = rs.getString("attribute"+(k+1));
								if(attValue!=null&&!attValue.equals("")){
									modeItem.getAttributes(k)[2]=attValue;
								}
							}
						}
					}
				}
			}
		}
		rs.getStatement().close();
		return infos;
	}
}
