/*
 * Syncs the manual-stamp template list in CODE_LIBRARY (CodeNo 'InitializeStamper') with the
 * template folder. Names reported by FileList.getStampers that have no row yet are added with new
 * item numbers. Then each row whose .doc file is missing under Template/EStamper is deleted.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

import java.io.File;

/**
 * 电子印章：更新需要手动盖章的模板信息
 * 
 */
public class InitializeStamper extends Bizlet {

	/**
	 * 将上传的模板名称放入到code_library中类别为InitializeStamper的配置里，并删除模板文件已不存在的配置
	 */
	public Object run(Transaction Sqlca) throws Exception {

		//得到上传文件的路径信息
		String sFileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		String[][] stamperResults = com.velvora.app.edoc.FileList.getStampers(sFileSavePath + "/Template/EStamper/");
			
		String sSql = "";

		//首先在CODE_LIBRARY中插入数据
		String sNumber = "";
		//获得已经存在的条数
		sNumber = Sqlca.getString("select count(*) as cnt from  code_library where CodeNo = 'InitializeStamper'");
		String sItemNo = Sqlca.getString("select max(to_Number(ItemNo)) as ItemNo from  code_library where CodeNo = 'InitializeStamper'");
		if(sItemNo == null) sItemNo = "0";
		
		ASResultSet rs = null;
		boolean bExistsed = false;
		//如果已存在记录，则从最大编号继续编号
		int cnt = 0;
		// When rows exist, numbering continues from the highest numeric ItemNo. For example, items
		// 1, 2 and 5 give count 3 and max 5, so new rows get 6, 7 and so on. With no rows,
		// numbering starts from 0, so the first insert is 1.
		if(!"0".equals(sNumber) ) cnt = Integer.parseInt(sItemNo);
		for(int i=0;i < stamperResults.length;i++){
			bExistsed = false;
			// Column 0 of each template entry is its name; a name already stored in Attribute1 is
			// not inserted again.
			sNumber = Sqlca.getString("select count(*) as cnt from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(stamperResults[i][0])+"'");
			if(!"0".equals(sNumber) ) bExistsed = true;
			if(!bExistsed){
				cnt ++;
				sSql = "insert into code_library(CodeNo,ItemNo,ItemDescribe,Attribute1) values('InitializeStamper','"+cnt+"','签章系统模板维护','"+escapeSql(stamperResults[i][0])+"')";
				Sqlca.executeSQL(sSql);
			}
		}
		
		//在更新表中如果模板文件不存在，则删除此信息
		rs = Sqlca.getASResultSet("select  Attribute1 from code_library where CodeNo = 'InitializeStamper' ");
		while(rs.next()){
			String sAttribute1 = rs.getString("Attribute1");
			if(sAttribute1 == null) sAttribute1 = "";
			// Deletion runs after the inserts, so rows just added are checked too. A null
			// Attribute1 is tested as the path ending in /.doc.
			String sFile = sFileSavePath + "/Template/EStamper/"+sAttribute1+".doc";
			if(!(new File(sFile)).exists()){
				sSql = "delete from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(sAttribute1)+"'";
				Sqlca.executeSQL(sSql);
			}
		}
		rs.getStatement().close();
		return "success";
	}

	private static String escapeSql(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("'", "''");
	}
}
