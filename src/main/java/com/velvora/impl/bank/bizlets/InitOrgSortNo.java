/*
 * Assigns hierarchical sort numbers to organisations in ORG_INFO and writes them to SortNo. run
 * loads each organisation's parent into an ID-to-parent map. It also builds, for every
 * organisation, an @-joined list of all organisations that share its parent. For each
 * organisation, getSortNo walks up to the ancestor whose parent is root and numbers the chain
 * top-down, calling putSortNoToMap for levels below the top. The maps are created once in run and
 * passed to every call, so numbers given to earlier organisations decide the numbers of later
 * ones.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitOrgSortNo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//申明基本变量
		ASResultSet rs = null;
		String sSql = "";
		String sOrgID = "";
		String sRelativeOrgID = "";
		String sOrgLevel = "";
		String sSortNo = "";
		
		// Maps OrgID to RelativeOrgID; getSortNo and putSortNoToMap read it as the parent lookup.
		Map tempMap = new TreeMap();
		
		int count = 0;
		sSql = " select OrgID,RelativeOrgID,OrgLevel from ORG_INFO where RelativeOrgID is not null order by OrgLevel ";
		rs = Sqlca.getASResultSet(sSql);
		// Sized from the row count so each fetched row fills one [OrgID, parent] slot in fetch
		// order.
		String[][] strAry = new String[rs.getRowCount()][2];
		while(rs.next()){
			sOrgID = rs.getString("OrgID");
			sRelativeOrgID = rs.getString("RelativeOrgID");
			sOrgLevel = rs.getString("OrgLevel");
			
			if(sOrgID == null) sOrgID = "";
			if(sRelativeOrgID == null) sRelativeOrgID = "";
			if(sOrgLevel == null) sOrgLevel = "";
			
			tempMap.put(sOrgID,sRelativeOrgID);
			strAry[count][0] = sOrgID;
			strAry[count][1] = sRelativeOrgID;
			count++;
		}
		
		rs.getStatement().close();
		
		// sortNoMap collects OrgID to assigned sort number; orgMap holds OrgID to its @-joined
		// sibling list.
		Map sortNoMap = new HashMap();
		Map orgMap = new HashMap();
		// Every organisation's list includes itself and every organisation with an equal parent
		// ID, e.g. B and C under A both map to B@C@.
		for (int i = 0; i < strAry.length; i++) {
			String siblingOrgIDs = "";
			for (int j = 0; j < strAry.length; j++) {
				if(strAry[i][1].equals(strAry[j][1])){
					siblingOrgIDs = siblingOrgIDs + strAry[j][0] + "@";
				}
			}
			orgMap.put(strAry[i][0],siblingOrgIDs);
		}
		
		for(int p = 0;p<strAry.length;p++){
			String sortName = strAry[p][0];
			
			// Arguments reach getSortNo's parameters crosswise: its orgMap is the parent map
			// tempMap here, and its tempMap is the sibling map orgMap here.
			getSortNo(sortNoMap,tempMap,orgMap,sortName);
			
			// A missing entry concatenates to the text null, so the next check resets it to empty
			// and no update is issued for an organisation that got no number.
			sSortNo = sortNoMap.get(sortName)+"";
			if(sortNoMap.get(sortName) == null) sSortNo = "";
			if(!"".equals(sSortNo)){
				Sqlca.executeSQL(" update ORG_INFO set SortNo='"+ escapeSql(sSortNo) +"' where OrgID='"+escapeSql(strAry[p][0])+"'");
			}
			
		}

		
		return "success";
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so the value fits inside a quoted SQL literal; null is
		// returned as is.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Parameters are crosswise again from getSortNo's call: sortNoMap here is the parent map,
	 * orgMap the sibling lists and tempMap the assigned numbers. It takes the largest number among
	 * the siblings and adds one; if no sibling is numbered yet, it appends 0001 to the parent's
	 * number. Example: with the parent numbered 1 and children B then C, B gets 10001 and C gets
	 * 10002.
	 */
	private void putSortNoToMap(Map sortNoMap,Map orgMap,Map tempMap,String sortName){
		String sortNo="";
		String split[]=(orgMap.get(sortName)+"").split("@");

		BigInteger rs[]=new BigInteger[split.length];
	    for (int i = 0; i < split.length; i++) {
	            if (tempMap.get(split[i]) != null) {
	                // A sibling value that is not an integer makes new BigInteger throw, which ends the
	                // whole run.
	                rs[i] = new BigInteger(tempMap.get(split[i]) + "");
	            } else {
	                rs[i] = BigInteger.ZERO;
	            }
	        }
        BigInteger j=BigInteger.ZERO;
        for(int i=0;i<rs.length;i++){
            j=j.max(rs[i]);  
        }
        if(j.signum()==0){
        	String orgID=sortNoMap.get(sortName)+"";
        	String sortNoTemp=tempMap.get(orgID)+"";
        	sortNo=sortNoTemp+"0001";
        }else{
            sortNo=j.add(BigInteger.ONE)+"";
        }
        tempMap.put(sortName, sortNo);
	}
	
	/**
	 * Collects the organisation and its ancestors, then numbers them from the top down, so a
	 * parent is numbered before its child is handled; every organisation whose parent is root gets
	 * 1.
	 */
	private void getSortNo(Map sortNoMap,Map orgMap,Map tempMap,String sortName){
        List nameList=new ArrayList();
        nameList.add(sortName);
        while(!"root".equals(orgMap.get(sortName)+"")){
            sortName=orgMap.get(sortName)+"";
            // An ancestor with no entry of its own ends the walk; the chain then does not start at
            // root, and the top-level check below discards it.
            if(orgMap.get(sortName)==null) sortName="";
            if("".equals(sortName)) break;
            nameList.add(sortName);
        }
    for(int i=nameList.size()-1;i>=0;i--){
            String k=nameList.get(i)+"";
            //如果nameList最后一个层级不是从root开始的，则跳过这一条。
            if(i==nameList.size()-1){
                if(!"root".equals(orgMap.get(k))){
                   break;
                }
            }
            // Already numbered organisations are left as they are, so shared ancestors keep their
            // number across later calls.
            if(sortNoMap.get(k)==null){
                if("root".equals(orgMap.get(k))){
                    sortNoMap.put(k, "1");
                }else{
                    putSortNoToMap(orgMap, tempMap,sortNoMap, k);
                }
            } 
        }
    }
	
	
	
	private void updateSortNo(Map tempMap,Map sortNoMap,String[][] strAry){
        //申请集合，用于存放上级机构编号长度为2的机构
        List nameList=new ArrayList();
        for(int i=0;i<strAry.length;i++){
            if(2==strAry[i][1].length()){
                nameList.add(strAry[i][0]);
            }
        }
        for(int g=0;g<nameList.size();g++){
            List counter=new ArrayList();
            String sortName=nameList.get(g)+"";
            counter.add(sortName);
        while(!"root".equals(tempMap.get(sortName)+"")){
            sortName=tempMap.get(sortName)+"";
            if("".equals(sortName)) break;
            counter.add(sortName);
        }
        for(int i=counter.size()-1;i>=0;i--){
            String p=counter.get(i)+"";
            for(int j=0;j<nameList.size();j++){
                if(p.equals(nameList.get(j)+"")){
                    sortNoMap.put(p, sortNoMap.get(tempMap.get(p)+""));
                }
            }
        }
    }
  }
}
