/*
 * Holds one checklist entry (list, document type, object) together with the check model items it
 * shows, plus check results filled in later. loadModelItemArray reads the models named in the
 * comma-separated modelids from code_library. It splits each of the eight attribute columns at @
 * into two parts and leaves a third slot for the value. When loopRegular is set, that SQL, after
 * ${ObjectType} and ${ObjectNo} are substituted, yields one row per related object, and each model
 * is copied once per row. Callers set modelids, loopRegular, objectType and objectNo before
 * loading.
 */
package com.velvora.app.appopinion;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class CheckInfo {
	//清单编号
	private String listid;
	//清单类型
	private String docType;
	//清单名称
	private String docName;
	//针对每个贷款编号
	private String checkNo;
	
	//模型编号 多个编号以逗号分隔如：M001,M002
	private String modelids;
	//调出模型
	private ArrayList<ModelItem> modelItemArray;
	private String[] phaseArray;
	//循环表达式，用于拼接循环结果sql
	private String loopRegular;
	/**
	 * Copied from the CKLST_ITEM Required column by the data provider.
	 */
	private String Required;
	//1为已选择 0为未选择
	private String value;
	//业务对象类型
	private String objectType;
	//业务对象编号
	private String objectNo;
	//检查结果
	private String checkResult;
	//检查时的合同状态
	private String contractCheck;
	//检查时的发放前状态
	private String beforePutoutCheck;
	//检查时的发放后状态
	private String afterPutoutCheck;
	//影像总数
	private int countNo = 0;
	
	public String getCheckNo() {
		return checkNo;
	}
	public void setCheckNo(String checkNo) {
		this.checkNo = checkNo;
	}
	public String getObjectType() {
		return objectType;
	}
	public String getCheckResult() {
		return checkResult;
	}
	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}
	
	public String getContractCheck() {
		return contractCheck;
	}
	public void setContractCheck(String contractCheck) {
		this.contractCheck = contractCheck;
	}

	public String getBeforePutoutCheck() {
		return beforePutoutCheck;
	}
	public void setBeforePutoutCheck(String beforePutoutCheck) {
		this.beforePutoutCheck = beforePutoutCheck;
	}

	public String getAfterPutoutCheck() {
		return afterPutoutCheck;
	}
	public void setAfterPutoutCheck(String afterPutoutCheck) {
		this.afterPutoutCheck = afterPutoutCheck;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectNo() {
		return objectNo;
	}
	public void setObjectNo(String objectNo) {
		this.objectNo = objectNo;
	}
	public String getLoopRegular() {
		return loopRegular;
	}
	public void setLoopRegular(String loopRegular) {
		this.loopRegular = loopRegular;
	}
	public String getRequired() {
		return Required;
	}
	public void setRequired(String Required) {
		this.Required = Required;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String[] getPhaseArray() {
		return phaseArray;
	}
	public void setPhaseArray(String[] phaseArray) {
		this.phaseArray = phaseArray;
	}
	
	public String getModelids() {
		return modelids;
	}
	public void setModelids(String modelids) {
		this.modelids = modelids;
	}
	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public ArrayList<ModelItem> getModelItemArray() {
		return modelItemArray;
	}
	public void setModelItemArray(ArrayList<ModelItem> modelItemArray) {
		this.modelItemArray = modelItemArray;
	}
	/**
	 * 调出模型
	 * @param sqlca --连接
	 * @throws Exception
	 */
	public void loadModelItemArray(Transaction sqlca) throws Exception{
		// A null or empty modelids leaves an empty, non-null list, which getBusinessData can
		// iterate.
		if(modelids==null || "".equals(modelids)){
			modelItemArray = new ArrayList<ModelItem>();
			modelItemArray.addAll(new ArrayList<ModelItem>());
		}else{
			modelItemArray = new ArrayList<ModelItem>();
			ArrayList<ModelItem> modelItemArrayTemp = new ArrayList<ModelItem>();
			
			String sSql,sAttrs = "";
			// Builds the select suffix ,attribute1 through ,attribute8 so all eight attribute
			// columns are read.
			for(int i=1;i<=8;i++)
				sAttrs += ",attribute"+i;
			
			// Turns the id list into an IN list: M001,M002 becomes M001','M002, giving in
			// ('M001','M002') once wrapped in quotes; quotes inside ids are doubled first.
			String tempString = escapeSql(modelids).replaceAll(",", "','");
			sSql = "select itemno,itemname,nvl(itemdescribe,'') as itemdescribe "+sAttrs+
					" from code_library where codeno ='CheckListModel' and isinuse='1'"+
					" and itemno in ('" + tempString + "')";
			 
			ASResultSet rs1 = sqlca.getASResultSet(sSql);
				
			while(rs1.next()){
				ModelItem item = new ModelItem();
				// The index is the row number reported by the result set; getBusinessData later
				// overwrites it with the stored item index.
				item.setIndex(String.valueOf(rs1.getRow()));
				item.setItemno(DataConvert.toString(rs1.getString("itemno")));
				item.setItemname(DataConvert.toString(rs1.getString("itemname")));
				item.setItemdescribe(DataConvert.toString(rs1.getString("itemdescribe")));
				item.setObjectType(this.getObjectType());
				item.setObjectNo(this.getObjectNo());
				String[][] attributes = new String[8][3];
				for(int i=0;i<8;i++){
					String s = rs1.getString("attribute"+(i+1));
					attributes[i][0] = "";
					attributes[i][1] = "";
					attributes[i][2] = "";
					if(s==null || "".equals(s)) continue;
					// An attribute written as a@b puts a in slot 0 and b in slot 1; anything after
					// a second @ is ignored, and slot 2 stays empty until a value is filled in.
					String[] st = s.split("@");
					if(st.length>=1) attributes[i][0] = DataConvert.toString(st[0]);
					if(st.length>=2) attributes[i][1] = DataConvert.toString(st[1]);
					attributes[i][2] = "";
				}
				item.setAttributes(attributes);
				modelItemArrayTemp.add(item);
			}
			rs1.getStatement().close();
			
			// Without a loop expression the items read above are used as they are, bound to this
			// entry's own object.
			if(loopRegular==null || "".equals(loopRegular)){
				modelItemArray.addAll(modelItemArrayTemp);
			}else{
				String loopRegularTemp = StringFunction.replace(loopRegular, "${ObjectType}", escapeSql(objectType));
				loopRegularTemp = StringFunction.replace(loopRegularTemp, "${ObjectNo}", escapeSql(objectNo));
				
				rs1 = sqlca.getASResultSet(loopRegularTemp);
				
				// Each loop row yields a copy of every model item, so 2 models and 3 loop rows
				// give 6 items. Each copy carries the loop row's object type, object number and
				// row number as its index.
				while(rs1.next()){
					for(int i=0;i<modelItemArrayTemp.size();i++){
						ModelItem item = new ModelItem();
						ModelItem itemCopy = modelItemArrayTemp.get(i);
						item.setIndex(String.valueOf(rs1.getRow()));
						item.setItemno(itemCopy.getItemno());
						item.setItemname(itemCopy.getItemname());
						item.setItemdescribe(itemCopy.getItemdescribe());
						item.setObjectType(DataConvert.toString(rs1.getString("ObjectType")));
						item.setObjectNo(DataConvert.toString(rs1.getString("ObjectNo")));
						String[][] attributes = new String[8][3];
						for(int j=0;j<8;j++){
							attributes[j][0] = itemCopy.getAttributes(j)[0];
							attributes[j][1] = itemCopy.getAttributes(j)[1];
							attributes[j][2] = itemCopy.getAttributes(j)[2];
							
							// A value is taken from the loop row's AttributeN column only when the
							// item description contains the placeholder ${N}, so the loop SQL
							// needs that column only for placeholders that are used.
							if(item.getItemdescribe().indexOf("${"+(j+1)+"}")>=0){
								attributes[j][2] = DataConvert.toString(rs1.getString("Attribute"+(j+1)));
							}
						}
						item.setAttributes(attributes);
						modelItemArray.add(item);
					}
				}
				rs1.getStatement().close();
			}
		}
	}
	public int getCountNo() {
		return countNo;
	}
	public void setCountNo(int countNo) {
		this.countNo = countNo;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
