/*
 * Looks up electronic document definition rows. Each lookup returns the first row whose second
 * column equals the given type; one overload also requires the twelfth column to match a document
 * ID. run does no work and returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 提供从电子文档描述中查找文档定义的方法，run不做处理
 */
public class DataCopyApplytoAutoByTrade extends Bizlet {

	//初始化电子文档模型生成类
	CreateEdocTools createEdocTools = new CreateEdocTools();
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		return "1";		
	}

	/**
	 * 从电子文档描述中取得所需要的文档信息，按第2列类型和第12列文档编号匹配
	 * @param edocDefs 电子文档描述
	 * @param partyType 类型
	 * @param docID 文档编号
	 * @return 匹配的文档描述，未找到时返回空值数组
	 */
	public String[] getEdocDef(String[][] edocDefs,String partyType,String docID){
		// With no match the caller gets four empty strings. With a match it gets the row array
		// itself, so it shares that row with the table.
		String sReturn[] = {"","","",""};
		
		for(int i=0;i<edocDefs.length;i++){
			if(edocDefs[i][1].equals(partyType) && DataConvert.toString(docID).equals(DataConvert.toString(edocDefs[i][11]))){
				sReturn = edocDefs[i];
				break;
			}
		}
		return sReturn;
	}

	
	/**
	 * 从电子文档描述中取得所需要的文档信息，按第2列类型匹配
	 * @param edocDefs 电子文档描述
	 * @param partyType 类型
	 * @return 匹配的文档描述，未找到时返回空值数组
	 */
	public String[] getEdocDef(String[][] edocDefs,String partyType){
		String sReturn[] = {"","","",""};
		for(int i=0;i<edocDefs.length;i++){
			if(edocDefs[i][1].equals(partyType)){
				sReturn = edocDefs[i];
				break;
			}
		}
		return sReturn;
	}
}
