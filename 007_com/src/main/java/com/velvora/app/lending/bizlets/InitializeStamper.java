/*
 * Registers stamp templates found under the configured file save path's Template/EStamper folder
 * as code_library rows with CodeNo 'InitializeStamper', then deletes rows whose template file is
 * gone. The first pass adds one row per template name not yet present, numbering ItemNo on from
 * the current maximum. The second pass reads every row back and checks for the file on disk.
 * Returns "success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;

/**
 * 描述：<br>
 * 	初始化电子签章信息到印章管理表 
 *
 */
public class InitializeStamper extends Bizlet{
	
   /**
     * 初始化印章系统所有签章模板到印章表
    */
	public Object run(Transaction Sqlca) throws Exception {
		Configure CurConfig = Configure.getInstance(); 
		String FileSavePath = CurConfig.getConfigure("FileSavePath");//文件存放路径
		// Only column 0 of each entry is used, as the template name stored in Attribute1.
		String sFileArray[][] = FileList.getStampers(FileSavePath+"/Template/EStamper/");
		
		String sTotleCount = Sqlca.getString("select count(*) as cnt from  code_library where CodeNo = 'InitializeStamper'");
		String sMaxItemNo = Sqlca.getString("select max(to_Number(ItemNo)) as ItemNo from  code_library where CodeNo = 'InitializeStamper'");
		if(sMaxItemNo==null) sMaxItemNo = "0";
		ASResultSet rs = null;
		int sItemNo = 0;
		// Numbering resumes from the highest ItemNo only when rows already exist; e.g. ItemNos 1
		// to 3 give 4, 5 for two new templates, and an empty table starts at 1.
		if(!"0".equals(sTotleCount)){
			sItemNo = Integer.parseInt(sMaxItemNo);
		}
		for(int i = 0; i < sFileArray.length; i ++){
			// A name already stored in Attribute1 is skipped, so running this twice adds no
			// duplicates.
			String sCount = Sqlca.getString("select count(*) as cnt from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeQuotes(sFileArray[i][0])+"'");
			if("0".equals(sCount)){
				sItemNo = sItemNo+1;
				Sqlca.executeSQL("insert into code_library(CodeNo,ItemNo,ItemDescribe,Attribute1) values('InitializeStamper','"+sItemNo+"','签章系统模板维护','"+escapeQuotes(sFileArray[i][0])+"')");
			}
		}
		//删除模板文件已不存在的签章记录
		String sSql =  "select  Attribute1 from code_library where CodeNo = 'InitializeStamper' ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String sFileName = rs.getString("Attribute1");
			
		    if(sFileName == null) sFileName = "";
			
		    // The check expects the template as <name>.doc in the same folder the list was read
		    // from; a null Attribute1 becomes "" and is checked as "/.doc".
		    String sFullPath = FileSavePath+"/Template/EStamper/" + sFileName + ".doc";
	    	File file = new File(sFullPath);
	    	if(!file.exists())
	    	{
	    		Sqlca.executeSQL("delete from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeQuotes(sFileName)+"'");
	    	}
		}
		rs.getStatement().close();	
		return "success";
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
