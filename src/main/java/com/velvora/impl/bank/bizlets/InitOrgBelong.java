/*
 * Rebuilds the Org_Belong table from the parent links in Org_Info. run deletes every row, reads
 * each organisation into an OrgID-to-parent map, and notes those whose OrgLevel has two characters
 * and those whose OrgLevel is "01". It then turns each organisation's upward path into an array.
 * The first pass pairs every ancestor and the organisation itself with that organisation. The
 * second pass gives each two-character-level organisation a row for everything below its own
 * parent, leaving out "01" organisations and pairs the first pass already wrote.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
  功能:初始化机构归属表
   Initial_Procedure_Code : InitOrgBelong
*/ 
public class InitOrgBelong extends Bizlet{
	
    /**
     * The table is emptied first, so rows from an earlier run are not kept alongside the pairs
     * inserted below.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception{
    	
    	//清空该表
    	Sqlca.executeSQL(" delete from Org_Belong ");
    	
    	List orgList = new ArrayList();
    	String orgIDs = "";
    	Map map = new HashMap();
    	List vipList = new ArrayList();
    	List vipResultList = new ArrayList();
    	List resultList = new ArrayList();
    	List centerList = new ArrayList();
    	
		//取出所有机构
    	String sSql = "select OrgID,RelativeOrgID,OrgLevel from Org_Info";
    	ASResultSet rs = Sqlca.getASResultSet(sSql);
    	while(rs.next()){
    		
    		String orgID = rs.getString("OrgID");//该机构的OrgID
    		if(orgID == null) orgID = "";
    		String relativeOrgID = rs.getString("RelativeOrgID");//该机构的父OrgID
    		if(relativeOrgID == null) relativeOrgID = "";
    		String orgLevel = rs.getString("OrgLevel");//该机构的Level
    		if(orgLevel == null) orgLevel = "";
    		
    		map.put(orgID, relativeOrgID);//取出所有机构组成Map，方便接下来的父子结构取出
    		
    		//取出所有的VIP类型分行，先不含下级
    		if(2 == orgLevel.length()){
    			vipList.add(orgID);
    		}
    		
    		//获得所有中心支行
    		if("01".equals(orgLevel)){
    			// "01" is also two characters long, so these organisations are in vipList as well.
    			centerList.add(orgID);
    		}
		}
    	rs.getStatement().close();
    	
    	//获得每个机构沿父节点向上的路径，以“@”分割组成字符串
    	Set keySet = map.keySet();
		Iterator it = keySet.iterator();
		while(it.hasNext()){
			String tempKey = ""+it.next();
			orgIDs = tempKey;
			//当当前orgID的父ID存在且不为"root"时，执行以下语句将父ID取出叠加到原来的orgID上
			while(!"root".equals(""+map.get(tempKey))){
				tempKey = ""+map.get(tempKey);
				if(map.get(tempKey) == null) tempKey = "";
				if("".equals(tempKey)){
					break;
				}
				orgIDs = orgIDs+"@"+tempKey;
			}
			orgList.add(orgIDs);
		}
		
		//将orgList转换成二维数组形式储存
		for(int i=0;i<orgList.size();i++){
			String orgIDss = ""+orgList.get(i);
			String[] results = orgIDss.split("@");//以"@"为分割符将String拆分成String[]
			resultList.add(results);
		}
		
		/*
		    VIP分行作为大的一级节点，与下面的所有子孙节点均有关系，故单独处理：
		    将每个VIP分行的orgID放在头部，后面拼接路径中位于其直接上级之后的机构
		 */
		for(int i=0;i<vipList.size();i++){
			String tempVipChildOrgID = vipList.get(i)+"@";//首先将VIP分行的OrgID装入
			// With V and W both under P and X under W, each path is scanned from its top end and
			// everything after P is collected, so V's list becomes V, W and X. It covers the whole
			// subtree below P, not only V's own descendants. When the parent is "root", no path
			// contains it, and only V remains.
			String vipRelativeOrgID = ""+map.get(vipList.get(i));//从Map中取出VIP分行的直接上级
			
			for(int j=0;j<resultList.size();j++){
				String[] orgIDArray = (String[])resultList.get(j);
				boolean flag = false;
				
				//从路径末端向前，遇到与vipRelativeOrgID相等的OrgID后，将其后的OrgID依次追加
				for(int s=orgIDArray.length-1;s>=0;s--){
					if(flag){
						tempVipChildOrgID = tempVipChildOrgID+orgIDArray[s]+"@";
					}
					if(vipRelativeOrgID.equals(orgIDArray[s])){
						flag = true;
					}
				}	
			}
			String[] tempArray = tempVipChildOrgID.split("@");//以"@"为分割符将String拆分成String[]
			vipResultList.add(tempArray);
		}
		
		//去除每个VIP分行结果中重复的机构
		for(int i=0;i<vipResultList.size();i++){
			String[] childOrgIDArray = (String[])vipResultList.get(i);
			for(int j=0;j<childOrgIDArray.length;j++){
				String childOrgID = childOrgIDArray[j];
				for(int s=j+1;s<childOrgIDArray.length;s++){
					if(childOrgID.equals(childOrgIDArray[s])){
						childOrgIDArray[s]="";
					}
				}
			}
		}
		
		//去掉VIP分行结果中出现的中心支行
		for(int i=0;i<vipResultList.size();i++){
			String[] childOrgIDArray = (String[])vipResultList.get(i);
			// The loop starts at 1 so the organisation at the head keeps its place even when it is
			// itself an "01" organisation. "01" entries after it are blanked and get no row in the
			// second pass.
			for(int r=1;r<childOrgIDArray.length;r++){
				String childOrgID = childOrgIDArray[r];
				for(int s=0;s<centerList.size();s++){
					String centerOrgID = ""+centerList.get(s);
					if(childOrgID.equals(centerOrgID)){
						childOrgIDArray[r]="";
					}
				}
			}
		}
		
		//执行第一次批量插入，基于正常分行的路径关系
		String sBelongOrgSql;
		Set insertedPairs = new HashSet();
		for(int i=0;i<resultList.size();i++){
			String[] orgIDArray = (String[])resultList.get(i);
			String orgID = orgIDArray[0];
			for(int j=0;j<orgIDArray.length;j++){
				if(!"".equals(orgIDArray[j])){
					// The key is OrgID and BelongOrgID joined by "@", the same form the second
					// pass builds, so that pass's add call can spot a pair already written.
					insertedPairs.add(orgIDArray[j]+"@"+orgID);
					sBelongOrgSql = " insert into Org_Belong(OrgID,BelongOrgID) values('"+orgIDArray[j]+"','"+orgID+"')";
					Sqlca.executeSQL(sBelongOrgSql);
				}
			}
		}
		
		//执行第二次批量插入，基于独立处理的VIP分行
		for(int i=0;i<vipResultList.size();i++){
			String[] orgIDArray = (String[])vipResultList.get(i);
			String orgID = orgIDArray[0];
			// Position 0 is the organisation itself, which the first pass already paired with
			// itself, so the loop starts at 1.
			for(int j=1;j<orgIDArray.length;j++){
				if(!"".equals(orgIDArray[j]) && insertedPairs.add(orgID+"@"+orgIDArray[j])){
					// A real descendant of the VIP already got this pair in the first pass, so
					// such pairs are skipped here.
					sBelongOrgSql = " insert into Org_Belong(OrgID,BelongOrgID) values('"+orgID+"','"+orgIDArray[j]+"')";
					Sqlca.executeSQL(sBelongOrgSql);
				}
			}
		}
		
        // "true" is returned on every path that finishes without an exception.
        return "true";
    }
}
