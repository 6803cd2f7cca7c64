/*
 * Validates a six-digit area code and its name against the AreaCode entries of CODE_LIBRARY and
 * returns a status letter: "M" for non-digits, "N" for a length other than six. With Flag "A", a
 * clash gives "F"; otherwise the highest six-character SortNo under the same four-digit prefix
 * yields "K" when it parses to zero, or "Y@" plus that value plus one. Other flags give "Y"
 * without a clash and "F" with one. Any exception gives "F".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.service.GetBizDataService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckAreaCodeInfo extends Bizlet
{	
	public Object run(Transaction Sqlca) throws Exception
	{
		System.out.println("********** 检查区域码以及区域名是否重复 **********");		
		String sItemno=DataConvert.toString((String)this.getAttribute("ITEMNO"));
		String sItemName=DataConvert.toString((String)this.getAttribute("ITEMNAME"));
		String sFlag=DataConvert.toString((String)this.getAttribute("Flag"));
		String sOldItemno=DataConvert.toString((String)this.getAttribute("OldITEMNO"));
		String num=null;
		try{
			System.out.println(sItemno.matches("^[0-9]*$"));
			// The pattern also accepts an empty string, which then fails the length test and
			// returns "N".
			if(!sItemno.matches("^[0-9]*$")){return "M";}
             if(sItemno.length()!=6){return "N";}
             //首先查询CODE_LIBRARY 表是否存在要新增的区域码，对应的区域码不存在时，查询是否有重复的区域名称
			if("A".equals(sFlag))
			{
				// A clash is the same code anywhere, or the same name under the same prefix: for
				// 110105 it checks ITEMNO '110105' or a matching ITEMNAME with ITEMNO like
				// '1101%'.
				num = queryString(Sqlca, "select count(1) from CODE_LIBRARY where codeno='AreaCode' "+
                                   "and (ITEMNO = ? "+
                                   "or (ITEMNAME = ? and ITEMNO like ?)) ",
                                   sItemno, sItemName, (sItemno.substring(0,4))+"%");

				if(GetBizDataService.getParseInt(DataConvert.toString(num))>=1){return "F";}		
			 
				
			    String tmaxNum = queryString(Sqlca, "select max(SortNo) from CODE_LIBRARY where codeno='AreaCode' and ITEMNO like ? "
			    		+ "and length(sortno)=6 ", (sItemno.substring(0,4))+"%");
				int maxNum = GetBizDataService.getParseInt(DataConvert.toString(tmaxNum));
				
				if(maxNum == 0){return "K";}
				else{return "Y@"+(maxNum+1);}	
			}
			else{
				// Excluding the old code keeps the record being edited from clashing with itself.
				num = queryString(Sqlca, "select count(1) from CODE_LIBRARY where codeno='AreaCode' and ITEMNO <> ? "+
						" and (ITEMNO = ? "+
			            "or (ITEMNAME = ? and ITEMNO like ?)) ",
			            sOldItemno, sItemno, sItemName, (sItemno.substring(0,4))+"%");		

				if(GetBizDataService.getParseInt(DataConvert.toString(num))<1){return "Y";}
				else{return "F";}	
			}

		}catch(Exception e){
			e.printStackTrace();
			return "F";
		}		
	}

	/**
	 * Binds every argument as a string in order and returns column one of the first row, or null
	 * when there are no rows.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
