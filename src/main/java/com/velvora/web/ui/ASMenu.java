/*
 * Builds the main menu as lines of JavaScript that fill a page-level amarMenu array from
 * CODE_LIBRARY rows whose CodeNo is MainMenu. Each method returns a Vector of lines, opened by a
 * script tag and closed by its end tag. Each entry holds the sort number, item name, a selection
 * flag fixed at 0, the target taken from ItemDescribe and a child count. genMenu_old nests up to
 * three levels by SortNo length and prefix, while genMenu and genMenu6 emit one flat list,
 * genMenu6 adding two extra attributes. An optional condition is ANDed into every query.
 */
package com.velvora.web.ui;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.Vector;

/** 
 * 生成主菜单的javascript数组脚本
 *
 */
public class ASMenu {
	/**
	 * 生成树形菜单数据
	 * @param filter
	 * @param Sqlca
	 * @return 
	 * @throws Exception
	 */
	public static Vector genMenu_old(String filter, Transaction Sqlca) throws Exception 
    {
        
        String   menu_item_no    ="";
        String   menu_item_name  =""; 
         
        int      i               = 0, 
                 j               = 0, 
                 p               = 0;

            
        String sSql1="",sSql2="";
        
        int flag=0; //设置选中项的默认flag标识字段，默认为0，未选中，为1 表示选中
        String target="";  //Menu的target属性值
        Vector vUnit  = new Vector();
        int icount=0;
        int childCount=0;
        // A non-empty filter becomes " and (filter) " so it can be appended to each WHERE clause
        // below; null or empty adds nothing.
        if(filter != null && !filter.equals(""))
        	filter = " and (" + filter + ")  ";
        else
        	filter = "";
        
        vUnit.add("<script language=javascript> ");
        // Top-level items have two-character SortNo values. Children are six-character codes
        // starting with the parent's code, and grandchildren ten-character codes starting with the
        // child's. So '01' owns '010001', which owns '0100010001'.
        ASResultSet rs1=Sqlca.getResultSet(" Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY Where CodeNo='MainMenu' and  LENGTH(SortNo)=2 "+filter+" Order by SortNo");
        while(rs1.next())
        {
            menu_item_no  =rs1.getString("OrderNo");
            menu_item_name=rs1.getString("ModelName");   
            target =rs1.getString("MenuTarget");   
            		
           //添加级
            sSql1  =" Select count(*) From CODE_LIBRARY "+
                    " Where CodeNo='MainMenu' and length(SortNo)=6 "+
                    "   And SortNo Like '"+menu_item_no+"%'  "+filter +" ";
            // The count decides whether a child array is emitted and becomes the fifth field of
            // the entry; COUNT(*) always returns one row, so icount is refreshed on each pass.
            ASResultSet vL = Sqlca.getASResultSet(sSql1);
             if (vL.next())
                    icount=vL.getInt(1);
             vL.getStatement().close();
                    
            // i advances once per top-level row, so entries are numbered 0, 1, 2 in SortNo order.
            vUnit.add("amarMenu["+i+"]=new Array('"+menu_item_no+"','"+menu_item_name+"',"+flag+",'"+target+"',"+icount+");");
          
            if (icount!=0)
            {
                // Children go into slot 5 of the parent array, after the five scalar fields.
                vUnit.add("amarMenu["+i+"][5]=new Array();");                  
                j=0;
                sSql1  =" Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY "+
		                " Where CodeNo='MainMenu' and  LENGTH(SortNo)=6 "+
		                "   And SortNo Like '"+menu_item_no+"%'  "+filter +" Order by SortNo"; 
                ASResultSet rs2 = Sqlca.getResultSet(sSql1);
	            while (rs2.next()) 
	            {     
	                // menu_item_no is reused for the child's code; the outer loop reassigns it at
	                // its top, so the parent's value is not needed again.
	                menu_item_no   =rs2.getString("OrderNo");
		            menu_item_name =rs2.getString("ModelName");   
		            target =rs2.getString("MenuTarget"); 
		            
		              //添加级
		            sSql1  = " Select count(*) From CODE_LIBRARY "+
		                    " Where CodeNo='MainMenu' and length(SortNo)=10 "+
		                    "   And SortNo Like '"+menu_item_no+"%'  "+filter +" ";
		            vL = Sqlca.getASResultSet(sSql1);
		             if (vL.next())
		                    childCount=vL.getInt(1);
		             vL.getStatement().close();
                    
		            vUnit.add("amarMenu["+i+"][5]["+j+"]=new Array('"+menu_item_no+"','"+menu_item_name+"',"+flag+",'"+target+"',"+childCount+");");
		            
		            if (childCount!=0)
		            {           	
		            	vUnit.add("amarMenu["+i+"][5]["+j+"][5]=new Array();");               
			            p=0;         			            
			            sSql2  = " Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY "+
			                    " Where CodeNo='MainMenu' And SortNo Like '"+menu_item_no+"%' and  LENGTH(SortNo)=10  "+
						        filter +" Order by SortNo";   
			            ASResultSet rs3 = Sqlca.getResultSet(sSql2);  
			            while (rs3.next()) 
			            {                  
				               menu_item_no =rs3.getString("OrderNo");
				               menu_item_name=rs3.getString("ModelName"); 
				               target =rs3.getString("MenuTarget"); 
					                            
				               // Third-level entries are written with a child count of 0 and no
				               // slot 5, which ends the nesting.
				               vUnit.add("amarMenu["+i+"][5]["+j+"][5]["+p+"]=new Array('"+menu_item_no+"','"+menu_item_name+"',"+flag+",'"+target+"',0);");
				               p++;
	                                
			             }      
			             // Each result set is released through its statement once its loop
			             // finishes, innermost first.
			             rs3.getStatement().close(); 
		            }
	                j++;	                	
	            }
	            rs2.getStatement().close();	            
            }
            i++;
        }    
        
        rs1.getStatement().close();
        vUnit.add("</script> ");        
        return vUnit; 
    }
	
	public static Vector genMenu(String sAttribute, Transaction Sqlca) throws Exception 
	{
	        // Selects every MainMenu row with no level restriction, ordered by SortNo, so a code
	        // such as '01' sorts before its children such as '010001'.
	        return genMenu(" Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY Where CodeNo='MainMenu' "
	        		, sAttribute, " Order by SortNo", Sqlca);
	}
	
    /**
     * sSelectSql must already contain a WHERE clause, because the condition is appended as " and
     * (...)", with sOrder after it; the three pieces are joined without extra spaces.
     */
    public static Vector genMenu(String sSelectSql, String sAttribute, String sOrder, Transaction Sqlca) throws Exception 
    {
        
        String   sMenuItemNo    = "";
        String   sMenuItemName  = ""; 
        String   sMenuTarget    = "";
         
        int      iElement2  = 0;
        int flag=0; //设置选中项的默认flag标识字段，默认为0，未选中，为1 表示选中
        int childCount=0;
        if(sAttribute != null && !sAttribute.equals(""))
        	sAttribute = " and (" + sAttribute + ")  ";
        else
        	sAttribute = "";
        
        Vector vUnit  = new Vector();
        vUnit.add("<script language=javascript> ");
        ASResultSet rs=Sqlca.getResultSet(sSelectSql+sAttribute+sOrder);
        while(rs.next()){
            sMenuItemNo  =rs.getString("OrderNo");
            sMenuItemName=rs.getString("ModelName");   
            sMenuTarget =rs.getString("MenuTarget");     		   
            // flag and childCount stay 0 for every row, so an entry reads like amarMenu[0]=new
            // Array('01','name',0,'target',0);
            vUnit.add("amarMenu["+iElement2+"]=new Array('"+sMenuItemNo+"','"+sMenuItemName+"',"+flag+",'"+sMenuTarget+"',"+childCount+");");
            iElement2++;                  
        }    
        
        rs.getStatement().close();
        vUnit.add("</script> ");        
        return vUnit; 
    }
    
	public static Vector genMenu6(String sAttribute, Transaction Sqlca) throws Exception 
	{
	        // attribute1 defaults to a single space and attribute2 to '1' when NULL, so the two
	        // extra fields are never empty.
	        return genMenu6(" Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID,nvl(attribute1,' ') as attribute1,nvl(attribute2,'1') as attribute2  From CODE_LIBRARY Where CodeNo='MainMenu' "
	        		, sAttribute, " Order by SortNo", Sqlca);
	}
    
    public static Vector genMenu6(String sSelectSql, String sAttribute, String sOrder, Transaction Sqlca) throws Exception 
    {
        String   sMenuItemNo    = "";
        String   sMenuItemName  = ""; 
        String   sMenuTarget    = "";
         
        int      iElement2  = 0;
        int flag=0; //设置选中项的默认flag标识字段，默认为0，未选中，为1 表示选中
        int childCount=0;
        if(sAttribute != null && !sAttribute.equals(""))
        	sAttribute = " and (" + sAttribute + ")  ";
        else
        	sAttribute = "";
        
        Vector vUnit  = new Vector();
        vUnit.add("<script language=javascript> ");
        ASResultSet rs=Sqlca.getResultSet(sSelectSql+sAttribute+sOrder);
        while(rs.next()){
            sMenuItemNo  =rs.getString("OrderNo");
            sMenuItemName=rs.getString("ModelName");   
            sMenuTarget =rs.getString("MenuTarget");     		   
            // Three fields follow the usual five: a fixed 0, attribute1 in quotes and attribute2
            // without quotes, so attribute2 becomes a bare JavaScript value; with both attributes
            // NULL the entry ends ,0,0,' ',1);
            vUnit.add("amarMenu["+iElement2+"]=new Array('"+sMenuItemNo+"','"+sMenuItemName+"',"+flag+",'"+sMenuTarget+"',"+childCount+",0,'"+rs.getString("attribute1")+"',"+rs.getString("attribute2")+");");
            iElement2++;                  
        }    
        
        rs.getStatement().close();
        vUnit.add("</script> ");        
        return vUnit; 
    }
}
