/*
 * Holds one checklist document entry and builds the model items checked under it.
 * loadModelItemArray reads the CheckListModel rows named in modelids into base items, each with
 * eight attribute slots. When loopRegular holds a query, that query runs with the entry's object
 * type and number filled in. The base items are then copied once per returned row, taking object
 * keys and attribute values from that row. objectType, objectNo and modelids must be set before
 * loading, because the copies and the query use them.
 */
package com.velvora.app.appopinion;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.util.ArrayList;

public class CheckInfo {
	private String listid;
	private String docType;
	private String checkNo;
	private String docName;
	/**
	 * Comma-separated CheckListModel item numbers, turned into an SQL IN list when loading.
	 */
	private String modelids;
	private ArrayList<ModelItem> modelItemArray;
	private String[] phaseArray;
	private String value;
	/**
	 * SQL text with ${ObjectType} and ${ObjectNo} placeholders; its rows must supply ObjectType
	 * and ObjectNo, and AttributeN for any ${N} used in an item description.
	 */
	private String loopRegular;
	private String Required;
	private String objectType;
	private String objectNo;
	/**
	 * Set to "1" by DefaultDataProvidor.getBusinessData when saved data matches this entry.
	 */
	private String checkResult;
	private String contractCheck;
	private String beforePutoutCheck;
	private String afterPutoutCheck;
	
	/**
	 * Count of saved CKLST_DATA rows for the object; the provider gives every entry from one call
	 * the same value.
	 */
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
	public void setRequired(String required) {
		Required = required;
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
	 * Replaces modelItemArray on each call, so items from an earlier load are dropped; after
	 * loading the list is never null.
	 */
	public void loadModelItemArray(Transaction Sqlca) throws Exception{
		if(this.modelids!=null && !"".equals(this.modelids)){
			ModelItem item;
			modelItemArray = new ArrayList<ModelItem>();
			ArrayList<ModelItem> baseModelItemArray = new ArrayList<ModelItem>();
			String sAttribute = "";
			// Builds ",attribute1" through ",attribute8" to append to the select list.
			for(int i = 1 ; i <= 8; i++){
				sAttribute += ",attribute"+i;
			}
			ASResultSet rs = Sqlca.getASResultSet("select itemno,itemname,nvl(itemdescribe,'') as itemdescribe "+sAttribute+
					" from code_library where codeno ='CheckListModel' and isinuse='1' and itemno in ('"+(this.modelids.replaceAll(",","','"))+"')");
			while(rs.next()){
				item = new ModelItem();
				// The index is the 1-based position of the row in this result.
				item.setIndex(String.valueOf(rs.getRow()));
				item.setItemno(DataConvert.toString(rs.getString("itemno")));
				item.setItemname(DataConvert.toString(rs.getString("itemname")));
				item.setItemdescribe(DataConvert.toString(rs.getString("itemdescribe")));
				item.setObjectType(this.getObjectType());
				item.setObjectNo(this.getObjectNo());
				//每项属性: [0]、[1]取自配置(以@分隔)，[2]为取值
				String[][] attr = new String[8][3];
				String iAttribute = null;
				for(int i = 0; i < 8; i ++){
					iAttribute = rs.getString("attribute"+(i+1));
					attr[i][0] = "";
					attr[i][1] = "";
					attr[i][2] = "";
					// A configured value "X@Y" gives slot 0 "X" and slot 1 "Y"; a plain "X" leaves
					// slot 1 empty, and any parts after the second are dropped.
					if(iAttribute != null && !"".equals(iAttribute)){
						String[] phases = iAttribute.split("@");
						if(phases.length>=1){
							attr[i][0] = DataConvert.toString(phases[0]);
						}
						if(phases.length>=2){
							attr[i][1] = DataConvert.toString(phases[1]);
						}
						attr[i][2] = "";
					}
				}
				item.setAttributes(attr);
				baseModelItemArray.add(item);
			}
			rs.getStatement().close();
			if(this.loopRegular != null && !"".equals(this.loopRegular)){
				// Only the values are quote-escaped, so the quotes around each placeholder must be
				// in the loopRegular text itself.
				String sSqlnew = StringFunction.replace(loopRegular, "${ObjectType}", quoteLiteral(this.objectType));
				sSqlnew = StringFunction.replace(sSqlnew, "${ObjectNo}", quoteLiteral(this.objectNo));
				rs = Sqlca.getASResultSet(sSqlnew);
				ModelItem baseItem;
				// Every loop row yields a copy of every base item, so three rows and two base
				// items give six items. Copies made from one row share that row's number as their
				// index.
				while(rs.next()){
					for(int i = 0; i < baseModelItemArray.size(); i++){
						item = new ModelItem();
						baseItem = baseModelItemArray.get(i);
						item.setIndex(String.valueOf(rs.getRow()));
						item.setItemno(baseItem.getItemno());
						item.setItemname(baseItem.getItemname());
						item.setItemdescribe(baseItem.getItemdescribe());
						item.setObjectType(DataConvert.toString(rs.getString("ObjectType")));
						item.setObjectNo(DataConvert.toString(rs.getString("ObjectNo")));
						String[][] newattr = new String[8][3];
						
						for(int j = 0; j < 8; j++){
							newattr[j][0] = baseItem.getAttributes(j)[0];
							newattr[j][1] = baseItem.getAttributes(j)[1];
							newattr[j][2] = baseItem.getAttributes(j)[2];
							// A slot takes its value from the loop row only when the description
							// mentions it; for example, "${2}" fills newattr[1][2] from
							// Attribute2.
							if(item.getItemdescribe().indexOf("${"+(j+1)+"}")>=0){
								newattr[j][2] = DataConvert.toString(rs.getString("Attribute"+(j+1)));
							}
						}
						item.setAttributes(newattr);
						modelItemArray.add(item);
					}
				}
				rs.getStatement().close();
			}else{
				modelItemArray.addAll(baseModelItemArray);
			}
		}else{
			modelItemArray = new ArrayList<ModelItem>();
			modelItemArray.addAll(new ArrayList<ModelItem>());
		}
	}
	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal; null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	public int getCountNo() {
		return countNo;
	}
	public void setCountNo(int countNo) {
		this.countNo = countNo;
	}
	
}
