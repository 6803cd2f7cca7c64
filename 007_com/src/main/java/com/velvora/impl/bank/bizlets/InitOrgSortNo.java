/*
 * Gives each organisation in ORG_INFO a hierarchical SortNo string and writes it back. run loads
 * OrgID-to-parent links, then builds for each organisation an "@"-joined list of every
 * organisation with the same parent. For each organisation, getSortNo walks up to a direct child
 * of "root" and numbers that path top-down through putSortNoToMap, sharing sortMap so that parents
 * are numbered before children. For example, a root child gets "1", its first child "101" and the
 * next sibling "102".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitOrgSortNo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		
				Map orgMap = new TreeMap();
		    	// Rows without a parent link are left out and never get a SortNo. The row order
		    	// set here decides the order in which siblings receive consecutive numbers.
		    	String sSql = " select OrgID,RelativeOrgID,OrgLevel from ORG_INFO where RelativeOrgID is not null order by OrgLevel ";
		    	ASResultSet rs = Sqlca.getASResultSet(sSql);
		    	String orgID;//该机构的OrgID
		    	String relativeOrgID;//该机构的父OrgID
		    	String orgLevel;//该机构的Level
		    	String[][] orgArray = new String[rs.getRowCount()][2];
		    	int count = 0;
		    	while(rs.next()){
		    		
		    		orgID = rs.getString("OrgID");
		    		relativeOrgID = rs.getString("RelativeOrgID");
		    		orgLevel = rs.getString("OrgLevel");
		    		
		    		if(orgID==null) orgID="";
		    		if(relativeOrgID==null) relativeOrgID="";
		    		if(orgLevel==null) orgLevel="";
		    		
		    		orgMap.put(orgID, relativeOrgID);
		    		orgArray[count][0] = orgID;
		    		orgArray[count][1] = relativeOrgID;
		    		count++;
				}
		    	rs.getStatement().close();
		    	//找出所有兄弟机构
		    	Map sortMap = new HashMap();
		    	Map brotherMap = new HashMap();
		    	for(int i=0;i<orgArray.length;i++){
		    		String temp = "";
		    		for(int j=0;j<orgArray.length;j++){
		    			// The test also matches i equal to j, so each organisation's own ID is in
		    			// its sibling string. Siblings are found by comparing every pair of rows.
		    			if(orgArray[i][1].equals(orgArray[j][1])){//如果父机构相同，就把该机构放入String中
		    				temp = temp+orgArray[j][0]+"@";
		    			}
		    		}
		    		brotherMap.put(orgArray[i][0], temp);//将该机构作为K,兄弟机构信息组成的String作为V放入Map
		    	}
		    	
		    	//计算所有机构的排序编号并更新到表中
		    	for(int i=0;i<orgArray.length;i++){
		    		String orgID_ = orgArray[i][0];
		    		getSortNo(sortMap,orgMap,brotherMap,orgID_);//计算出该机构的排序编号并放到Map中
		    		// Concatenating a missing entry yields the text "null", so the next line
		    		// resets it to empty; organisations left without a number are not updated.
		    		String sSortNo = ""+sortMap.get(orgID_);
		    		if(sortMap.get(orgID_)==null) sSortNo = "";
		    		if(!"".equals(sSortNo)){
		    			Sqlca.executeSQL(" update ORG_INFO set SortNo='"+sSortNo+"' where OrgID='"+orgArray[i][0]+"'");//将该机构的排序编号更新到表中
		    		}
		    	}
		
	
		return "success";
		
	}
	
	//根据兄弟机构已有的排序编号计算该机构的排序编号
	private void putSortNoToMap(Map orgMap,Map brotherMap,Map sortMap,String orgID){
		
		String resultSortNo = "";
		String brotherOrgID = ""+brotherMap.get(orgID);//得到是兄弟的机构信息,String
		String[] brotherOrgIDArray = brotherOrgID.split("@");//以"@"为分割符将brotherOrgID拆分成String[]
		long[] realBrotherArray = new long[brotherOrgIDArray.length];//与兄弟机构数组等长
		
		// Sibling numbers are parsed as long, so numbers of up to eighteen digits are handled.
		for(int i=0;i<brotherOrgIDArray.length;i++){
			//如果sortMap中以该编号为K的V值不为空
			if(sortMap.get(brotherOrgIDArray[i])!=null){
				//取出该兄弟机构的排序编号
				realBrotherArray[i] = Long.parseLong(""+sortMap.get(brotherOrgIDArray[i]));
			}else{
				// The sibling list includes this organisation, which has no number yet. Siblings
				// not yet numbered count as 0, so maxSortNo stays 0 only while no sibling has a
				// number.
				realBrotherArray[i] = 0;
			}
		}
		
		
		//以上realBrotherArray存起来的其实是brotherOrgID对应SortNo，存储的SortNo数组;
		long maxSortNo = 0;
		
		for(int i=0;i<realBrotherArray.length;i++){
			maxSortNo = maxSortNo>realBrotherArray[i]?maxSortNo:realBrotherArray[i];
		}
		
		// For a first child, "01" is appended to the parent's number, so parent "101" gives
		// "10101". Otherwise the largest sibling number plus one is used, so siblings "10101" and
		// "10102" give "10103".
		if(maxSortNo==0){//如果没有兄弟机构已经放入map中，即同层次的机构是第一个
			
			String relativeOrgID = ""+orgMap.get(orgID);//得到父机构的编号
			String relativeSortNo = ""+sortMap.get(relativeOrgID);//取出父机构的排序编号
			resultSortNo = relativeSortNo+"01";
			
		}else{
			//maxSortNo+1
			resultSortNo = (maxSortNo+1)+"";
		}
		
		sortMap.put(orgID, resultSortNo);
		
		
	}
	
	//沿父节点路径从根向下计算各机构的排序编号
	private void getSortNo(Map sortMap,Map orgMap,Map brotherMap,String orgID){
		// The list collects the path from this organisation upward, ending at a direct child of
		// "root" or at the last organisation whose parent is known.
		List list = new ArrayList();
		list.add(orgID);
		
		while(!"root".equals(""+orgMap.get(orgID))){
			orgID = ""+orgMap.get(orgID);
			// A parent with no row of its own in orgMap ends the walk and is not added, so such a
			// path never reaches a root child.
			if(orgMap.get(orgID)==null) orgID = "";
			if("".equals(orgID)){
				break;
			}
			list.add(orgID);
		}
		for(int i=list.size()-1;i>=0;i--){
			String tempOrgID = ""+list.get(i);
			//相对机构数据错误，非正常树结构处理
			if(i==list.size()-1&&!"root".equals(""+orgMap.get(tempOrgID))){
				break;
			}
			// Entries already in sortMap are kept, so shared ancestors are numbered once and a
			// number never changes once given.
			if(sortMap.get(tempOrgID)==null){
				if("root".equals(""+orgMap.get(tempOrgID))){
					 sortMap.put(tempOrgID,"1");
				}else{
					putSortNoToMap(orgMap,brotherMap,sortMap,tempOrgID);
				}
			}
		}
	}
	
	private void updateSortNo(Map orgMap,Map sortMap,String[][] mainArray){
		List list = new ArrayList();
		for(int i=0;i<mainArray.length;i++){
			String tempOrgID = mainArray[i][1];
			if(2==tempOrgID.length()){
				list.add(mainArray[i][0]);
			}
		}
		
		for(int i=0;i<list.size();i++){
			List topList = new ArrayList();
			String orgID = ""+list.get(i);
			topList.add(orgID);
			while(!"root".equals(""+orgMap.get(orgID))){
				orgID = ""+orgMap.get(orgID);
				if("".equals(orgID)){
					break;
				}
				topList.add(orgID);
			}
			
			for(int s=topList.size()-1;s>=0;s--){
				String tempOrgID = ""+topList.get(s);
				
				for(int j=0;j<list.size();j++){
					if(tempOrgID.equals(""+list.get(j))){
						String fatherOrgID = ""+orgMap.get(tempOrgID);
						sortMap.put(tempOrgID, sortMap.get(fatherOrgID));
					}
				}
			}
		}
	}
	
}
