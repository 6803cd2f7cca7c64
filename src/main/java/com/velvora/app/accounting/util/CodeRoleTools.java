/*
 * Loads each code item of one code number from code_library together with its role string, then
 * answers which items a set of user roles may reach. hasRoles splits the role string on "@", but
 * getTransCode searches it by substring, so the two can give different answers. Lookups use the
 * instance map, and the constructor also publishes that map in the static ITEMNO_ROLES, replacing
 * whatever a previous instance put there.
 */
package com.velvora.app.accounting.util;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CodeRoleTools {
    /**
     * Each instance keeps its own map and connection. ITEMNO_ROLES holds the filled map of the
     * most recently built instance.
     */
    public static HashMap<String,String> ITEMNO_ROLES = null;  //代码项对应的角色
    private HashMap<String,String> itemnoRoles = null;
    private Connection connection = null;
    //构造函数
    public CodeRoleTools(Connection conn,String sCodeNo){
    	itemnoRoles = new HashMap<String,String>();
    	connection = conn;
    	try {
    		// A failing query is only printed, and the map keeps whatever rows were read before
    		// the failure, possibly none.
    		init(sCodeNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	ITEMNO_ROLES = itemnoRoles;
    }
    //获取交易代码
	public String getTransCode(ASValuePool roles,String sTransString) throws Exception {
		String sTransCodes = "";
		String [] s = getRoles(roles);
		Set<String> hs = itemnoRoles.keySet();
		if(!sTransString.startsWith("@"))
			sTransString = "@"+sTransString;
		for(int j=0;j<s.length;j++){
				Iterator<String> iter = hs.iterator();
		            while(iter.hasNext()) {
		            	String itemno = iter.next();
		            	String sItemRoles = itemnoRoles.get(itemno);
		            	// Both tests need an index above zero. The "@" added above puts every item
		            	// after position 0, but a role found only at the start of the role string
		            	// is skipped. Matching is by substring, so role "R1" also matches "R10".
		            	// An item is appended once for each matching role, so two roles that both
		            	// match item A give "@A@A".
		            	int a = sItemRoles.indexOf(s[j]);
		            	int b = sTransString.indexOf(itemno);
		            	if(a>0 && b>0){
	        				sTransCodes+="@"+itemno; 
		            	}		            	
		            }
		   }
		 return sTransCodes;
	}
	//判断是否拥有角色
	public boolean hasRoles(ASValuePool roles,String sItemNo){
		String[] sRoles = getRoles(roles);
		for(int i = 0;i<sRoles.length;i++){
			String r = itemnoRoles.get(sItemNo);
			if(!"".equals(r)){
				String[] ir = r.split("@");
				for(int j = 0;j<ir.length;j++){
					if(sRoles[i].equals(ir[j]))return true;	
				}
			}
		}
		return false;
	}
	//获取用户角色
	private String[] getRoles(ASValuePool roles){
		int size = roles.size();
		String[] sRoles = new String[size];
		for(int i = 0;i<size;i++){
			sRoles[i] = roles.getKeys()[i].toString();
		}
		return sRoles;
	} 
	//获取to菜单的ItemNo
	public String getInString(ASValuePool roles){
		String inString = "and itemno in(";
		int i = 0;
		String itemno = "";
		Set<String> s = itemnoRoles.keySet();
		 Iterator<String> iter = s.iterator();
         while(iter.hasNext()) {
              itemno = iter.next();
              if(hasRoles(roles,itemno)==true){
            	  if(++i==1){
                	  inString += "'"+itemno+"'";  
                  }else{
                	  inString += ",'"+itemno+"'";  
                  }  
              }
         }
         // When no item is permitted, the fragment ends as "and itemno in()".
         inString += ")";
		return inString;		
	}	
	private void init(String sCodeNo) throws Exception{
		String sql = "select itemno,attribute8 from code_library where codeno = ? order by itemno";
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.setString(1, sCodeNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
        	String sItemNo = DataConvert.toString(rs.getString("itemno"));
        	String sRoles = DataConvert.toString(rs.getString("attribute8"));
        	// The query orders rows by itemno, but a HashMap doesn't keep that order. A repeated
        	// itemno keeps the roles from its last row.
        	itemnoRoles.put(sItemNo, sRoles);
        }
		rs.close();
		ps.close();
	}
}
