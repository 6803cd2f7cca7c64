/*
 * Builds the check data for a credit application in two steps. getModelData turns the checklist
 * items of the application's business type into CheckInfo entries with their model items loaded.
 * getBusinessData then overlays saved check results from a caller-supplied query onto that same
 * list. The public ObjectType field chooses which CKLST_DATA object type is counted, and
 * getModelData rewrites it, so its value carries over between calls on one instance.
 */
package com.velvora.app.appopinion;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class DefaultDataProvidor{
	//业务对象类型
	public String ObjectType = "";

	/**
	 * 获取缺省数据，用于调入模型
	 * @param objectType --业务对象类型
	 * @param objectNo --业务对象编号
	 * @param sqlca --连接
	 * @return ArrayList<CheckInfo> -- 调出的所有模型
	 * @throws Exception
	 */
	public ArrayList<CheckInfo> getModelData(String objectType, String objectNo,
			Transaction sqlca) throws Exception {
		// Both stay empty when no BUSINESS_APPLY row matches objectNo, and the checklist lookup
		// then uses an empty type number.
		String businessType = "";
		String vouchType = "";
		
		ASResultSet rs = sqlca.getASResultSet("select BusinessType,VouchType from BUSINESS_APPLY where " +
				"SerialNo='" + escapeSql(objectNo) + "'");
		if(rs.next()){
			businessType = rs.getString("BusinessType");
			vouchType = rs.getString("VouchType");
		}
		rs.getStatement().close();
		
		/*
		 * 业务品种为1160050时，按担保方式改变获取的businessType：
		 * 担保方式010 --->1150050
		 * 担保方式020 --->1110070
		 */
		if("1160050".equals(businessType)){
			if(vouchType!=null && "010".equals(vouchType)){
				businessType = "1150050"; 
			}else if(vouchType!=null && "020".equals(vouchType)){
				businessType = "1110070";
			}
		}
		
		//根据ObjectType和objectNo得到表CKLST_DATA一共有多少条记录
		if(!"SWCreditApply".equals(ObjectType)){
			ObjectType = "CBCreditApply";
        }
		String sCount = sqlca.getString("select count(*) from  CKLST_DATA  where ObjectType='" + ObjectType + "' and ObjectNo='" + escapeSql(objectNo) + "'");
        int Count =  Integer.parseInt(sCount);
		//得到清单表
		String sql = "select doctype,listid,doctypename,nvl(modelids,' ') as modelids,loopregular,Required  from CKLST_ITEM  where listid "+
					 " in (select cklstlist from Core_Business_Type where typeno = '"+escapeSql(businessType)+"') "+
					 " order by sortno";
				
		rs = sqlca.getASResultSet(sql);
		
		ArrayList<CheckInfo> list = new ArrayList<CheckInfo>();
		
		while(rs.next()){
			CheckInfo checkInfo = new CheckInfo();
			checkInfo.setObjectType(objectType);
			checkInfo.setObjectNo(objectNo);
			checkInfo.setListid(DataConvert.toString(rs.getString("listid")));	//清单编号
			checkInfo.setDocType(DataConvert.toString(rs.getString("doctype")));					//清单类型
			checkInfo.setDocName(DataConvert.toString(rs.getString("doctypename")));		//清单名称
			checkInfo.setModelids(DataConvert.toString(rs.getString("modelids")));	//模型编号  多个编号以“,”分割如：M001,M002
			checkInfo.setLoopRegular(DataConvert.toString(rs.getString("loopregular")));	//循环表达式，用于拼接循环结果sql
			checkInfo.setRequired(DataConvert.toString(rs.getString("Required")));
			// Every entry gets the same CKLST_DATA row count for the object.
			checkInfo.setCountNo(Count);
			//调出模型实现.并重新给checkinfo赋值
			checkInfo.loadModelItemArray(sqlca);
			//增加checkInfo到list中
			list.add(checkInfo);
		}
		rs.getStatement().close();
		return list;
	}
	/**
	 * 获取业务数据 
	 * @param data --调出的所有模型
	 * @param sql --获得业务数据的sql
	 * @param sqlca --连接
	 * @return ArrayList<CheckInfo> -- 返回获得业务数据的所有模型
	 * @throws Exception
	 */
	public ArrayList<CheckInfo> getBusinessData(ArrayList<CheckInfo> data, String sql,Transaction sqlca) throws Exception {
		// The query must return ListID, CheckNo, DocNo, DocType, modelItem, itemIndex,
		// relObjectType, relObjectNo, CheckResult, contractCheck, beforePutoutCheck,
		// afterPutoutCheck and attribute1 to attribute8, with one row per saved model item result.
		ASResultSet rs = sqlca.getASResultSet(sql);
		while(rs.next()){
			String listID = DataConvert.toString(rs.getString("ListID"));
			String checkNo = DataConvert.toString(rs.getString("CheckNo"));
			String docNo = DataConvert.toString(rs.getString("DocNo"));
			String docType = DataConvert.toString(rs.getString("DocType"));
			String modelItemNo = DataConvert.toString(rs.getString("modelItem"));
			String itemIndex = DataConvert.toString(rs.getString("itemIndex"));
			String relObjectType = DataConvert.toString(rs.getString("relObjectType"));
			String relObjectNo = DataConvert.toString(rs.getString("relObjectNo"));
			String checkResult = DataConvert.toString(rs.getString("CheckResult"));
			String contractCheck =DataConvert.toString(rs.getString("contractCheck"));
			
			//发放前状态
			String beforePutoutCheck =DataConvert.toString(rs.getString("beforePutoutCheck"));
			//发放后状态
			String afterPutoutCheck =DataConvert.toString(rs.getString("afterPutoutCheck"));
			// Each row is applied to every entry with the same list id and document type. The
			// entry is marked 1 and takes the row's check number and contract states even if none
			// of its model items match.
			for(int t=0;t<data.size();t++){
				CheckInfo checkInfo = data.get(t);
				if(listID.equals(checkInfo.getListid()) && 
					docType.equals(checkInfo.getDocType())){
					checkInfo.setCheckNo(checkNo);
					checkInfo.setCheckResult("1");	//设置模型检查有没有完成
					checkInfo.setContractCheck(contractCheck);//设置检查时的合同状态
					checkInfo.setBeforePutoutCheck(beforePutoutCheck);//设置检查时的合同发放前状态
					checkInfo.setAfterPutoutCheck(afterPutoutCheck);//设置检查时的合同发放后状态
					for(int i=0;i<checkInfo.getModelItemArray().size();i++){
						ModelItem modelItemTemp = checkInfo.getModelItemArray().get(i);
						if(modelItemTemp==null) continue;
						// A model item matches on item number and on related object type and
						// number; the second alternative accepts the case where all four object
						// values are null.
						if(modelItemNo.equals(modelItemTemp.getItemno()) &&
							(relObjectType.equals(modelItemTemp.getObjectType()) && 
								relObjectNo.equals(modelItemTemp.getObjectNo()) ||
								(relObjectType==null && relObjectNo==null && 
								modelItemTemp.getObjectType()==null && modelItemTemp.getObjectNo()==null))){
							modelItemTemp.setDocNo(docNo);	//文档编号
							modelItemTemp.setIndex(itemIndex);	//序号
							modelItemTemp.setCheckResult(checkResult);	//检查结果
							
							if(checkResult.equals("1")){																//已完成
								checkInfo.setCheckResult(checkResult);///一个Checklist有多个模型,如果一个模型检查结果为已完成则为1
							}
							
							// Non-empty attribute values from the row are written into slot 2 of
							// the item's attribute arrays; empty ones leave the loaded value in
							// place.
							for(int j=0;j<modelItemTemp.getAttributes().length;j++){//在这里给数据表赋属性值
								String attributeValue = rs.getString("attribute"+(j+1));
								if(attributeValue!=null && !attributeValue.equals("")){
									String[] attribute = modelItemTemp.getAttributes(j);
									attribute[2] = attributeValue;
								}
							}
						}
					}
				}
			}
		}
		rs.getStatement().close();
		// The list passed in is updated in place and returned.
		return data;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
