/*
 * Generates contract documents for one putout record from the templates listed under a
 * code_library item. run finds the file save path from configuration, or from EnvTools if that
 * yields nothing, and loads the putout into the businessPutOut field. It marks the object's
 * existing EDOC_PRINT rows as status 2, then validates each matching edoc_define row and passes it
 * to creditSingerContract. That method writes XML and Word files through EDocument, and
 * initEDocument inserts a fresh status-1 EDOC_PRINT row that then receives the file name, path and
 * print count.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.util.HashMap;

/**
 * 合同批量生成单笔单
 * 
 *
 */
public class BatchPLContractCreate extends Bizlet {
	
	/**
	 * Set by run and read by creditSingerContract, so calling creditSingerContract before run
	 * throws a NullPointerException.
	 */
	public BusinessPutOut businessPutOut = null;	
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sBPSerialNo = (String)this.getAttribute("BPSerialNo");
		
		String sInputUserID = (String)this.getAttribute("InputUserID");
		
		String sBatchNo = (String)this.getAttribute("BatchNo");
		
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		String sItemNo = (String)this.getAttribute("ItemNo");
		
		// Only these three get an empty default; a missing ObjectType or ItemNo stays null, and
		// concatenation then writes the text null into the SQL.
		if(sBPSerialNo == null) sBPSerialNo="";
		
		if(sInputUserID == null) sInputUserID="";
		
		if(sBatchNo == null) sBatchNo="";
		
		String[] sPrintInfo={"","","","","",""};
		//生成文件
		String sFileSavePath = "";
		
		// A configuration failure is only printed, so the code falls back to the Edoc.FilePath
		// property.
		try {
			sFileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		if(sFileSavePath == null || "".equals(sFileSavePath)){
			sFileSavePath = EnvTools.getProperty("Edoc.FilePath");
		}
		
		if(sFileSavePath ==null || "".equals(sFileSavePath)){
			throw new Exception("未获取到文件保存路径");
		}else{
			
			ASUser User = new ASUser(sInputUserID, Sqlca);
			
			String sOrgID = User.OrgID;
			
			businessPutOut = BusinessPutOut.createBusinessPutOut(sBPSerialNo, Sqlca.conn);
			
			// Earlier documents for this object are set to status 2 before the new ones are
			// inserted with status 1.
			Sqlca.executeSQL(" update EDOC_PRINT set Status = '2' where ObjectNo = '"+escapeSql(sBPSerialNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"'");
						
			//合同模版类型
			String sEdocNo = Sqlca.getString("select itemdescribe from code_library where CodeNo = 'BatchEdocCreate' and ItemNo = '"+escapeSql(sItemNo)+"'");
			if(sEdocNo == null || "".equals(sEdocNo)){
				throw new Exception("未定义合同模板类型");
			}
			
			// Each @ becomes a quote so the stored value works directly as the IN list, e.g.
			// @A@,@B@ becomes 'A','B'.
			sEdocNo = sEdocNo.replaceAll("@", "'");
			
			// The checks and calls below use the column order 0 edocno, 1 edoctype, 2 fullpathfmt,
			// 3 fullpathdef, 4 PageCount, 5 EdocName.
			String[][] sContract = Sqlca.getStringMatrix("select edocno,edoctype,fullpathfmt,fullpathdef,PageCount,EdocName from  edoc_define where edocno in("+sEdocNo+")");		
			
			//多笔合同
			for(int i=0;i<sContract.length;i++){
				
				String[] sPrint = sContract[i];
				
				// The name is checked first because the later error messages include it.
				if(sPrint[5] == null || "".equals(sPrint[5])){
					throw new Exception("未定义合同名称");
				}
				
				if(sPrint[2] == null || "".equals(sPrint[2])){
					throw new Exception("未定义"+sPrint[5]+"合同模板文件");
				}
				
				if(sPrint[3] == null || "".equals(sPrint[3])){
					throw new Exception("未定义"+sPrint[5]+"合同模板文件");
				}
				
				if(sPrint[4] == null || "".equals(sPrint[4])){
					throw new Exception("未定义"+sPrint[5]+"打印份数");
				}
				
				// An exception on one template stops the loop, and templates already processed
				// stay written in the transaction.
				creditSingerContract(sFileSavePath,Sqlca,sPrint,sBPSerialNo,sBatchNo,sObjectType,sOrgID,sInputUserID);
				
			}

		}
		
		return sBPSerialNo;
	}
	
	/**
	 * 生成单笔合同
	 * @param sFileSavePath
	 * @param Sqlca
	 * @param sPrint
	 * @throws Exception
	 */
	public void creditSingerContract(String sFileSavePath,Transaction Sqlca,String[] sPrint,
			String sBPSerialNo,String sBatchNo,String sObjectType,String sOrgID,String sUser) throws Exception{
		
		// All output goes into a WordData subdirectory, which is created when absent.
		String sPath = sFileSavePath+"/WordData/";
		
		initFilePath(sPath);
		
		String sAge = "";
		
		String sTelephone = "";
		
		String sLoanTermStr = "";
		
		String sTXTEncode = null;
		
		String sAgentCerID = null;
		
		EDocument edoc = new EDocument(sPrint[2],sPrint[3]);
		
		// Both files are named batch number + serial number + template name, e.g. B1, P9 and Loan
		// give B1P9Loan.doc and B1P9Loan.xml.
		String sWordFileName = sBatchNo+sBPSerialNo+sPrint[5]+".doc";
		
		String sXMLFileName = sBatchNo+sBPSerialNo+sPrint[5]+".xml";
		
		if(Sqlca != null){
			
			// The map passes the contract and putout serial numbers from businessPutOut to the
			// template.
			HashMap oMap = new HashMap();
			
			oMap.put("SerialNo",businessPutOut.getContractSerialNo());
	
			oMap.put("BPSerialNo",businessPutOut.getSerialNo());
			
			edoc.saveData(sPath+sXMLFileName,oMap, Sqlca);
			
			edoc.saveDoc(sPath+sWordFileName,oMap, Sqlca);

		}	

		// The new EDOC_PRINT row is created first, and its serial number is then used to attach
		// the file name, full path and PageCount as PrintCount.
		String sSerialNo = initEDocument(Sqlca,sObjectType,sBPSerialNo,sPrint[0],sOrgID,sUser);
		
		Sqlca.executeSQL("update edoc_print set FileName = '"+escapeSql(sWordFileName)+"' ,FullPath='"+escapeSql(sPath+sWordFileName)+"',PrintCount='"+escapeSql(sPrint[4])+"' where serialNo = '"+escapeSql(sSerialNo)+"'");
		
	}
	
	/**
	 * 初始化edocument
	 * @param sqlca
	 * @param objectType
	 * @param objectNo
	 * @param sUser
	 * @return
	 * @throws Exception
	 */
	public String initEDocument(Transaction sqlca,String objectType,String objectNo,String edocNo,String inputOrgId,String sUser) throws Exception{
		// DBFunction allocates the next SERIALNO for EDOC_PRINT.
		String sSerialNo = DBFunction.getSerialNo("EDOC_PRINT","SERIALNO",sqlca);
		// contentlength is left empty and inputtime is set to the current time.
		sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"+
				"values('"+escapeSql(sSerialNo)+"','"+escapeSql(objectNo)+"','"+escapeSql(objectType)+"','"+escapeSql(edocNo)+"','application/msword','','"+StringFunction.getTodayNow()+"','"+escapeSql(inputOrgId)+"','"+escapeSql(sUser)+"','1')");
		return sSerialNo;
	}
	
	private static String escapeSql(String s){
		// null passes through unchanged; otherwise single quotes are doubled for SQL literals.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * 初始化文件存放路径
	 * @param sFilePath
	 */
	public void initFilePath(String sFilePath){
		// Any exception while creating the directory is swallowed, so the method returns normally
		// even if the path does not exist.
		Object oFile = null;
		
		try{
			
			oFile = new File(sFilePath);

			if (!((File) oFile).exists()) {
				((File) oFile).mkdirs();
			}
		} catch (Exception e) {
			
		}
		
	}
	

}
