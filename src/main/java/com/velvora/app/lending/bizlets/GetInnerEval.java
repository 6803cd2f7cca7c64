/*
 * Lists the evaluation organisations offered when collateral is added, taken from code_library
 * items under MtgEvaluationCor and chosen by EvaluateStatus. "0010" selects in-use items marked
 * css_use whose attribute1 is not 'Internal' and that are linked to the OrgId city in
 * CODE_LIBRARY_CITY_RELATION, highest item number first. "0020" selects in-use 'Internal' items in
 * ascending order. Items are returned as "itemno,itemname" pairs joined by "@".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 新增押品时获取内部评估数据
 *
 */
public class GetInnerEval extends Bizlet {

     @Override
     public Object run(Transaction Sqlca) throws Exception {
         //1.参数 
         String sEvaluateStatus=(String)this.getAttribute("EvaluateStatus");
         String sOrgId=(String)this.getAttribute("OrgId");
         
         //2.变量定义
         String sSql="";
         String sEvalueOrg="";//评估机构
         ASResultSet rs=null;
         
         if("0010".equals(sEvaluateStatus)){//本地
				  sSql ="select c.itemno ,c.itemname from code_library c "+
						"where c.codeno = 'MtgEvaluationCor' "+
						"and c.isinuse = '1' "+
						"and c.attribute8 = 'css_use' "+
						"and c.attribute1<>'Internal' "+
						"and exists "+
						"(select 1 "+
						"from CODE_LIBRARY_CITY_RELATION cc "+
						"where cc.itemno = c.itemno "+
						"and c.codeno = cc.codeno "+
						"and cc.cityno = ?) "+
						"order by c.itemno desc ";
			 try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)){
				ps.setString(1, sOrgId);
				try(ResultSet rsCity = ps.executeQuery()){
					while(rsCity.next()){
						// The first pair is added without a separator and each later one gets a
						// leading "@", giving for example "02,B@01,A".
						if("".equals(sEvalueOrg)) sEvalueOrg+=rsCity.getString("itemno")+","+rsCity.getString("itemname");
						else sEvalueOrg+="@"+rsCity.getString("itemno")+","+rsCity.getString("itemname");
					}
				}
			 }
		 	}else if("0020".equals(sEvaluateStatus)){//系统内部框架
		 		
		 	 sSql="select c.itemno ,c.itemname from code_library c "+
		 	      "where c.codeno = 'MtgEvaluationCor'  "+
		 	      "and c.isinuse = '1' "+
		 	      "and c.attribute1='Internal'  "+
		 	      "order by c.itemno asc";
		 		
		 	// This branch uses the framework's ASResultSet instead of a JDBC statement, and the
		 	// set is closed explicitly after the loop.
		 	rs=Sqlca.getASResultSet(sSql);
		 	while(rs.next()){
		 		if("".equals(sEvalueOrg)) sEvalueOrg+=rs.getString("itemno")+","+rs.getString("itemname");
				else sEvalueOrg+="@"+rs.getString("itemno")+","+rs.getString("itemname");
		 	}
		 	 if( rs != null ) rs.close();
		 	}
		 	// Any other status, or a query with no rows, returns the four-letter text "null"
		 	// instead of a Java null.
		 	if("".equals(sEvalueOrg)) sEvalueOrg="null";
             	
            return sEvalueOrg;
    }
}
