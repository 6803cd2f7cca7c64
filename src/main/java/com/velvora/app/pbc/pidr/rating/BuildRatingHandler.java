/*
 * Loads every row of the industry-category rating table, turns each into a nested JSON-style
 * string of 17 financial indicators, and publishes it as the ARE property "RatingModelJson". The
 * path is execute to init to toJsonStr: init reads the rows and flattens them into one line per
 * category, with '@' between fields. toJsonStr splits that text back apart and writes the nested
 * structure. The connection, statement and result set live in static fields that init fills and
 * then closes and nulls.
 */
package com.velvora.app.pbc.pidr.rating;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A task unit whose execute call rebuilds the rating model and always returns 1; SQL errors are
 * logged, not passed back to the caller.
 */
public class BuildRatingHandler extends ExecuteUnit{
	/**
	 * These static fields are shared by every instance and every call, so concurrent runs of init
	 * would overwrite each other's handles.
	 */
	static private Connection con = null;
	static private PreparedStatement ps = null;
	static private ResultSet rs = null;
	public int execute() {
		init();
		return 1;
	}
	
	/***
	 * 构建模型
	 */
	public static void init(){
		try {
			con = DBManager.getConnection();
			String sql="select * from PIDR_ECOINDUSCATE_LIBRARY ";
			String industryRows="";
			StringBuffer sb=new StringBuffer();
			// The finally block always resets ps and rs to null, so these checks pass on every
			// call and a new statement and query are made each time.
			if(ps==null){
				ps = con.prepareStatement(sql);
			 }
			  if(rs==null){
				 rs = ps.executeQuery();
			   }
			   while(rs.next()){
				   // Each line is the category followed by 17 triples of weight, excellent value
				   // and lower value, 52 fields in total.
				   sb.append(rs.getString("ECOINDUSCATE")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE01")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE01")).append("@");
				   sb.append(rs.getString("LOWERVALUE01")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE02")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE02")).append("@");
				   sb.append(rs.getString("LOWERVALUE02")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE03")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE03")).append("@");
				   sb.append(rs.getString("LOWERVALUE03")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE04")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE04")).append("@");
				   sb.append(rs.getString("LOWERVALUE04")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE05")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE05")).append("@");
				   sb.append(rs.getString("LOWERVALUE05")).append("@");
				   sb.append(rs.getString("WEIGHTEDVALUE06")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE06")).append("@");
				   sb.append(rs.getString("LOWERVALUE06")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE07")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE07")).append("@");
				   sb.append(rs.getString("LOWERVALUE07")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE08")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE08")).append("@");
				   sb.append(rs.getString("LOWERVALUE08")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE09")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE09")).append("@");
				   sb.append(rs.getString("LOWERVALUE09")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE10")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE10")).append("@");
				   sb.append(rs.getString("LOWERVALUE10")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE11")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE11")).append("@");
				   sb.append(rs.getString("LOWERVALUE11")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE12")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE12")).append("@");
				   sb.append(rs.getString("LOWERVALUE12")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE13")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE13")).append("@");
				   sb.append(rs.getString("LOWERVALUE13")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE14")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE14")).append("@");
				   sb.append(rs.getString("LOWERVALUE14")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE15")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE15")).append("@");
				   sb.append(rs.getString("LOWERVALUE15")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE16")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE16")).append("@");
				   sb.append(rs.getString("LOWERVALUE16")).append("@");				   
				   sb.append(rs.getString("WEIGHTEDVALUE17")).append("@");
				   sb.append(rs.getString("EXCELLENTVALUE17")).append("@");
				   // The last field has no trailing '@', so splitting a line gives exactly 52
				   // parts; a value that itself contains '@' or a newline would shift every later
				   // field.
				   sb.append(rs.getString("LOWERVALUE17"));
				   sb.append("\n");
			   }
			 industryRows=sb.toString();
			 // This removes every space, including spaces inside category names and values, not
			 // just padding.
			 industryRows=industryRows.replaceAll(" +","");
			 toJsonStr(industryRows);
		} catch (SQLException e) {
			ARE.getLog().error("构建行业分类的模型时，获取行业分类表数据出错！");
		}finally{
			// Each handle is closed only if it was opened and is then nulled, which is what forces
			// the next call to prepare and query again.
			if (ps != null) {
				DBManager.close(ps);
				ps = null;
			}
			if (rs != null) {
				DBManager.close(rs);
				rs = null;
			}
			if (con != null) {
				DBManager.close(con);
				con = null;
			}
		}
	}

	
	/***
	 * 评级模型转成json串
	 * 格式为： {
	 * 				"行业名称":
	 *                         [{"财务指标":
	 *                           [{"权重":"", "优秀值":"", "较低值":"" }],
	 *                           ..............  }],
	 *                ..............  }
	 * @param industryRows 每行一个行业，字段以@分隔
	 */
	public static void toJsonStr(String industryRows){
		// The order must match the column suffixes 01 to 17, because indicator k reads positions
		// 3k to 3k+2 of the value list.
		String[] cwzb={"净资产与年末贷款余额比率","资产负债率","资本固定化比率",
				"流动比率","速动比率","现金流动负债比率","利息保障倍数","担保比率","营业收入现金率","现金比率",
				"应收账款周转率","存货周转率","总资产周转率","固定资产周转率","毛利率","营业利润率","总资产报酬率"};
		String[] lines=industryRows.split("\n");
		Map<String,List<String>> map=new HashMap<String, List<String>>();
		for(int i=0;i<lines.length;i++){
			// Index 0 is the category name, and indexes 1 onward become that category's value
			// list.
			String[] cid=lines[i].split("@");
			List<String> infoList=new ArrayList<String>();
			for(int j=0;j<cid.length;j++){
				if(j>0){
					infoList.add(cid[j]);  //每个指标依次添加3个值到list中 1.权重2.优秀值3.较低值
				}
				// The put runs once, after the last field, so a repeated category name replaces
				// the earlier row.
				if(j==(cid.length-1)){
				   map.put(cid[0],infoList);  //每个行业封装成一个key value的键值对， key为行业名称，value为17个指标的信息。
				}
			}
		}
		StringBuffer sb=new StringBuffer();
		Set<String> keyStr=map.keySet();
		sb.append("{");
		// HashMap iteration order is unspecified, so the order of categories in the output can
		// vary.
		for(String key:keyStr){
			// A comma goes before every key except the first; before the first key the buffer
			// holds only "{", so its length is 1.
			sb.append((sb.length()>1?",":"")+"\""+key+"\":");
			List<String> caiwu=map.get(key); //获取到一个行业分类，例如 ：采掘
			for(int k=0;k<cwzb.length;k++){
				if(k==0){
				   sb.append("[{\""+cwzb[k]+"\":");
				}else{
				   sb.append("\""+cwzb[k]+"\":");
				}
				// For k=2, start=6 and end=9, which picks WEIGHTEDVALUE03, EXCELLENTVALUE03 and
				// LOWERVALUE03.
				int start=k*3;
				int end=start+3;
			    if(k>cwzb.length){
				   end=cwzb.length;
			    }
			    List<String> list=caiwu.subList(start, end);  
			    for(int l=0;l<list.size();l++){  //取到每个指标里面的权重和值
				    if(l==0){
					   sb.append("[{\"权重\":\""+list.get(l)+"\",");
				    } 
				    if(l==1){
					   sb.append("\"优秀值\":\""+list.get(l)+"\",");
				    } 
				    if(l==2){
					   // The lower value closes the indicator's inner array, and a comma follows
					   // unless this is the 17th indicator.
					   sb.append("\"较低值\":\""+list.get(l)+"\" }]"+(k<cwzb.length-1?",":""));
				    } 
			    }
			    // After the 17th indicator, this closes the category's object and its outer array.
			    if(k==cwzb.length-1){
				   sb.append(" }]");
			    }
			}
		}
		sb.append(" }");
		// Other code can read the finished string under this key; each run overwrites the previous
		// value.
		ARE.setProperty("RatingModelJson", sb.toString());
	}
}
