/*
 * Builds the electronic agreements and seal pages for a loan change application and records them
 * for printing and stamping. run loads the contract into a ScriptObject and adds printer, stamper
 * and address data to it. It marks this change's earlier print and stamp rows as status 2 and
 * loads the in-use SWB document definitions into the shared sEdocArr. Counts from
 * GetChangeContractCount then decide which documents and seal pages to create. Each one is written
 * under FileSavePath and gets an EDOC_PRINT or EDOC_STAMPER row tied to the change serial number.
 * The helpers read the contract and change numbers, template paths and sEdocArr that run sets
 * first, so they only work when called from run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.io.File;
import java.util.HashMap;

/*
 * 变更申请电子文档及签章页生成处理
 */
public class SWDataChangeContractoWord extends Bizlet{
	/**
	 * The same value is used to reset old rows in run and to tag the rows inserted by
	 * initEDocument and initStamperDocument, so both steps act on the same set of records.
	 */
	private final String OBJECTTYPE = "SWChangeApply";			// 合同生成电子文件对象类型
	/**
	 * Set by run and read by every helper for file names and record keys; run turns a missing
	 * attribute into an empty string.
	 */
	private String sContractSerialNo = "";						// 合同编号
	private String sChangeSerialNo = "";						// 变更申请编号
	/**
	 * These static template paths are shared by all instances and rebuilt from FileSavePath at the
	 * start of every run, before any helper reads them.
	 */
	private static String EitherStamperDocName = "";			// 两方签章页模板
	private static String EitherStamperXmlName = "";			// 两方签章页sql.xml模板
	private static String ThreeStamperDocName = "";				// 三方签章页模板
	private static String ThreeStamperXmlName = "";				// 三方签章页sql.xml模板
	private static String ChangeStamperDocName = "";			// 贷款事项变更补充协议模板
	private static String ChangeStamperXmlName = "";			// 贷款事项变更补充协议sql.xml模板
	/**
	 * Each row has the seven selected columns in order: EdocNo, EdocName, fullpathfmt,
	 * fullpathdef, ContractWord, StamperType and PageCount. Callers index rows by these positions,
	 * for example 2 and 3 for the EDocument templates and 6 for the copy count.
	 */
	private static String sEdocArr[][] = null;					// 电子文档模板定义	
	/**
	 * Used only as the copy count for the unified three-party page from createSingerStamper; the
	 * other seal pages take PageCount from their definition.
	 */
	private String sPrintCount = "4";                           // 小微合同默认打印份数
	
	/**
	 * Reads the UserID, CreateFlag, ContractSerialNo and ChangeSerialNo attributes and returns "1"
	 * when it finishes without an exception.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		/** 设置 模板文件位置 **/
		String sFileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		EitherStamperDocName = sFileSavePath + "/Template/EStamper/签章页两方.doc";
		EitherStamperXmlName = sFileSavePath + "/Template/EStamper/签章页两方.xml";
		
		ThreeStamperDocName = sFileSavePath + "/Template/EStamper/签章页三方.doc";
		ThreeStamperXmlName = sFileSavePath + "/Template/EStamper/签章页三方.xml";
		
		ChangeStamperDocName = sFileSavePath + "/Template/EStamper/贷款事项变更补充协议.doc";
		ChangeStamperXmlName = sFileSavePath + "/Template/EStamper/贷款事项变更补充协议.xml";
		
		/** 获取页面参数 **/		
		String sUserID = (String) this.getAttribute("UserID");
		// CurUser supplies the OrgID and UserID written as InputOrg and InputUser on the stamper
		// rows.
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		String sCreateFlag = (String)this.getAttribute("CreateFlag");
		sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		// Without these defaults, sqlText would return null and the SQL and file names would
		// contain the text "null".
		if(sContractSerialNo == null)sContractSerialNo="";
		if(sChangeSerialNo == null)sChangeSerialNo = "";
	    //获取合同基本信息
		ScriptObject oContract = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_CONTRACT where serialno = '"+ sqlText(sContractSerialNo) +"'",true);
		/** 定义 变量 **/
		ASResultSet rs = null;
		int iFlag = 0;
		//合同合同印章类型映射
		if("01".equals(oContract.getAttribute("SEALTYPE")))oContract.setAttribute("SEALTYPE", "0");
		if("02".equals(oContract.getAttribute("SEALTYPE")))oContract.setAttribute("SEALTYPE", "2");
		//获取印章信息 
		rs = Sqlca.getASResultSet("select PrinterID,StampSerialNo,StamperName from Org_info where OrgID =(select OperateOrgID from Business_Contract where SerialnO = '"+ sqlText(sContractSerialNo) +"')");
		// Only the first organisation row is read; when there is none, STAMPER_PRINTER_ID and
		// STAMPER_NAME stay unset on the contract.
		if(rs.next()){
			oContract.setAttribute("STAMPER_PRINTER_ID",DataConvert.toString(rs.getString("PrinterID")));
			oContract.setAttribute("STAMPER_NAME",DataConvert.toString(rs.getString("StamperName")));
		}
		// Closes the statement before rs is reused for the loan query further down.
		rs.getStatement().close();	
		//获取印章申请单位
		oContract.setAttribute("STAMPER_ADDRESS", 
				Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+
						sqlText(sContractSerialNo)+"'))"));	
		//将该变更申请已有的打印及签章记录状态设为2
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+sqlText(sChangeSerialNo)+"' and ObjectType='"+OBJECTTYPE+"'" );
		// The rows inserted below all get status '1', so after a rerun only the newest set for
		// this change keeps that status.
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+sqlText(sChangeSerialNo)+"' and RelativeObjectType='"+OBJECTTYPE+"'" );
		/** 获取 所有的小微模板电子文件 **/
		sEdocArr = Sqlca.getStringMatrix("select EdocNo,EdocName,fullpathfmt,fullpathdef,ContractWord,StamperType,PageCount from EDOC_DEFINE "+
							   "where EdocNo like 'SWB%' and IsInUse = '1' order by EdocNO");
		
		//获取变更涉及的各项数量
		Bizlet GetChangeContractCount = new GetChangeContractCount();
		// The returned map must contain IndividualtAssure, CompanyAssure, GuarantyCount,
		// CImpawnCount and TempFlsg, because each value is read with toString and parsed without a
		// null check.
		GetChangeContractCount.setAttribute("ChangeSerialNo", sChangeSerialNo);
		GetChangeContractCount.setAttribute("ContractSerialNo", sContractSerialNo);
		HashMap map = (HashMap)GetChangeContractCount.run(Sqlca);
		//判断个人或者机构是否为担保人，并且业务品种不为2170100
		if((Integer.parseInt(map.get("IndividualtAssure").toString())+
				Integer.parseInt(map.get("CompanyAssure").toString()))>0 &&
				!"2170100".equals((String)oContract.getAttribute("BUSINESSTYPE"))){
			// Documents are created only when PUTOUTTYPE is "010", but iFlag is set in any case.
			// Because of that, the change still moves to phase 010 when nothing is generated here.
			if("010".equals(oContract.getAttribute("PUTOUTTYPE"))){
				// Each pair names a main document definition and a seal document definition, and
				// createMainEdoc builds both plus a seal page.
				createMainEdoc(Sqlca,"SWB0060","SWB0061", oContract, sCreateFlag, CurUser,sChangeSerialNo,sFileSavePath);
			}
			iFlag = 1;
		}
		//判断GuarantyCount是否大于0
		if(Integer.parseInt(map.get("GuarantyCount").toString())>0){	
			if("010".equals(oContract.getAttribute("PUTOUTTYPE"))){
				createMainEdoc(Sqlca,"SWB0070","SWB0071", oContract, sCreateFlag, CurUser,sChangeSerialNo,sFileSavePath);
			}
			iFlag = 1;
		}
		//判断CImpawnCount是否大于0
		if(Integer.parseInt(map.get("CImpawnCount").toString())>0){	
			if("010".equals(oContract.getAttribute("PUTOUTTYPE"))){
				createMainEdoc(Sqlca,"SWB0080","SWB0081", oContract, sCreateFlag, CurUser,sChangeSerialNo,sFileSavePath);
			}
			iFlag = 1;
		}
		//按借据生成贷款事项变更补充协议及签章页
		if("1".equals(map.get("TempFlsg").toString())){
				//是否没有相关借据
				boolean boo = true;
				// Finds the distinct loans of this change with ObjectType LoanBalance and status 1
				// or 2. Each loan gets its own agreement and seal page.
				rs = Sqlca.getASResultSet("select distinct ObjectNo  from Loan_Change where RelativeSerialNo = '"+
						sqlText(sChangeSerialNo)+ "' and  ObjectType = 'LoanBalance' and Status in ('1','2')");
				while(rs.next()){
					String sObjectNo = rs.getString("ObjectNo");  //借据编号
					if(sObjectNo == null)sObjectNo = "";
					System.out.println("-----------------------------------开始生成小微贷款事项变更补充协议 --------------------------------------");
					// The loan number is passed into both calls, so each loan's files get a "_"
					// plus loan-number suffix and do not overwrite each other.
					createSingerEdocByEdocNo(Sqlca,"SWB0050", oContract, sCreateFlag, CurUser,sChangeSerialNo,sObjectNo,sFileSavePath);
					createSingerStamper(Sqlca, oContract, sCreateFlag, CurUser,sObjectNo,sFileSavePath);
					boo = false;
					System.out.println("-----------------------------------结束生成小微贷款事项变更补充协议 --------------------------------------");
				}
				rs.getStatement().close();
				//没有相关借据时只生成三方签章页
				if(boo){
					System.out.println("-----------------------------------开始生成小微贷款事项变更补充协议 --------------------------------------");
					// With no loans found, a single three-party page is built with an empty loan
					// number, so its file name has no suffix.
					createSingerStamper(Sqlca, oContract, sCreateFlag, CurUser,"",sFileSavePath);
					System.out.println("-----------------------------------结束生成小微贷款事项变更补充协议 --------------------------------------");
				}
				// Set even when no loan was found, because the seal page above still needs
				// stamping.
				iFlag =1 ;
		}
		//需要盖章时 更新业务流程阶段
		if(iFlag != 0 && !"MT".equals(sCreateFlag)){
			// With "MT" as CreateFlag neither branch runs, so the phase and archive state stay
			// unchanged.
			Sqlca.executeSQL(" update loan_ChangeApply set PhaseType='010' where ChangeSerialNo = '"+sqlText(sChangeSerialNo)+"'");
		}else if(!"MT".equals(sCreateFlag)){
			//不需要盖章的部分 直接归档
			String sOrgID = Sqlca.getString("select OperateOrgID from Business_Contract  where SerialNo = (select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+
					sqlText(sChangeSerialNo)+"' )");
			// This branch is reached only when nothing needed stamping. The change is archived
			// with Type "02" and its phase is set to 000.
			Bizlet dealArchives = new DealArchives();
			dealArchives.setAttribute("ObjectType", "CHANGE_ARCHIVES");
			dealArchives.setAttribute("ObjectNo", sChangeSerialNo);
			dealArchives.setAttribute("OrgID", sOrgID);
			dealArchives.setAttribute("Type", "02");//电子合同归档
			dealArchives.run(Sqlca);	
			//变更归档	
			Sqlca.executeSQL(" update Loan_ChangeApply set PhaseType='000' where ChangeSerialNo = '"+sqlText(sChangeSerialNo)+"' ");
		}
		
		// Always returns "1" when no exception is raised.
		return "1";
	}
	//生成统一的三方签章页
	private void createSingerStamper(Transaction Sqlca, ScriptObject oContract, String sCreateFlag,ASUser CurUser,String sDueNo,String sFileSavePath) throws Exception{
		//初始化文件夹 
		String sWordDataPath = sFileSavePath + "/WordData/";
		initFilePath(sWordDataPath);
		//打印数据存储路径
		String sStamperDataPath = sFileSavePath + "/StamperData/";
		initFilePath(sStamperDataPath );
		/** 定义 变量 **/
		String sSQL = "";
		// Always uses the three-party template and title, whatever StamperType the definitions
		// give.
		String sStamperDocName = ThreeStamperDocName;//默认生成三方签章页
		String sStamperXmlName = ThreeStamperXmlName;
		String sEdocName = "小微三方签章页";
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		// The template file name without ".doc" is the Attribute1 key into the InitializeStamper
		// code rows. Attribute4 gives the template ID, Attribute6 gives the seal description, and
		// an absent row gives "".
		String sTemplateName = StringFunction.getFileName(sStamperDocName).replace(".doc","");
		String sSignCenter = "";
		sSQL = "select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sTemplateName+"' and rownum = 1 ";
		String sTemplateID = Sqlca.getString(sSQL);
		sSQL = "select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sTemplateName+"' and rownum = 1 ";
		sSignCenter = Sqlca.getString(sSQL);
		if(sTemplateID == null)sTemplateID = "";
		if(sSignCenter == null)sSignCenter = "";
		System.out.println("---------------------------------签章页-----------------------------------------");
		//生成Word及XML文档文件名
		String sXmlName = sContractSerialNo + sEdocName +("".equals(sDueNo)?"":"_"+sDueNo) + ".xml";
		String sDocName = sContractSerialNo + sEdocName +("".equals(sDueNo)?"":"_"+sDueNo) + ".doc";
		EDocument Doc2;
		
		Doc2 = new EDocument(sStamperDocName, sStamperXmlName);
		
		HashMap tmpHashMap = new HashMap();
		if(Sqlca != null){
			tmpHashMap.put("SerialNo",oContract.getAttribute("SERIALNO"));
			tmpHashMap.put("ChangeSerialNo",sChangeSerialNo);	
			tmpHashMap.put("DueNo",sDueNo);	
			// The template receives the contract serial, the change serial and the loan number
			// under DueNo.
			Doc2.saveData(sStamperDataPath + sXmlName, tmpHashMap, Sqlca);
			Doc2.saveDoc(sStamperDataPath + sDocName, tmpHashMap, Sqlca);
		} 
		
		// The row is inserted with an empty ObjectType and the page title as ObjectNo. The serial
		// number it returns is the key for the update below.
		String sSerialNo = this.initStamperDocument(Sqlca,"",sEdocName,sChangeSerialNo,OBJECTTYPE);
		File Stamperf = new File(sStamperDataPath + sDocName);
		// File.length returns 0 if the document was not written, and that value is stored as
		// ContentLength.
		long l_length = Stamperf.length();
		
		//更新电子签章页生成的相关属性
		sSQL = "Update EDOC_STAMPER set FullPath='"+sqlText(sStamperDataPath + sDocName)+"',"+
		       "ContentType='application/msword',ContentLength='"+l_length+"',"+
		       "FileName='"+sqlText(sDocName)+"',"+
		       "CFS_TITLE='"+sEdocName+"',"+
		       "CustomerName='"+sqlText(DataConvert.toString((String)oContract.getAttribute("CUSTOMERNAME")))+"',"+
		       "CFS_COMMENT='"+sqlText(DataConvert.toString((String)oContract.getAttribute("CUSTOMERNAME")))+"',"+
		       "CFS_TEMPLATE_ID='"+sqlText(sTemplateID)+"',"+
		       "CFS_SEAL_DESC='"+sqlText(sSignCenter)+"',"+
		       "REQ_STAMP_NAME='"+sqlText(DataConvert.toString((String)oContract.getAttribute("STAMPER_NAME")))+"',"+
		       "ArtificialNo='"+sqlText(sContractSerialNo)+"',"+
		       "Cfs_Seal_Copys='"+sPrintCount+"',"+
		       "InputTime='"+StringFunction.getToday() +"',"+
		       "InputOrg='"+CurUser.OrgID+"',"+
		       "REQ_PRINTER_ID='"+DataConvert.toString((String)oContract.getAttribute("STAMPER_PRINTER_ID"))+"',"+
		       "REQ_PRINT_TYPE='"+DataConvert.toString((String)oContract.getAttribute("SEALTYPE"))+"',"+
		       "REQ_STAMP_ID='',"+//不设置印章号
		       "CFS_PROPOSER_MANAGER='"+DataConvert.toString((String)oContract.getAttribute("STAMPER_ADDRESS"))+"',"+
		       "InputUser='"+CurUser.UserID+"'"+
		       " where SerialNo='"+sSerialNo+"'";
		// Fills in the file, customer, template, printer and user fields on the row that
		// initStamperDocument has just inserted.
		Sqlca.executeSQL(sSQL);
		System.out.println("---------------------------------签章页-----------------------------------------");
	}
	/** 将传入的EdocNo 的电子文件创建出来 **/
	private void createMainEdoc(Transaction Sqlca,String EdocNo,String StamperNo, ScriptObject oContract, String sCreateFlag,ASUser CurUser,String sChangeSerialNo,String sFileSavePath) throws Exception{		
		// Creates the main document, then the seal document as a printable file, then its seal
		// page, all with no loan number.
		createSingerEdocByEdocNo(Sqlca,EdocNo, oContract, sCreateFlag, CurUser,sChangeSerialNo,"",sFileSavePath);
		createSingerEdocByEdocNo(Sqlca,StamperNo, oContract, sCreateFlag, CurUser,sChangeSerialNo,"",sFileSavePath);
		createSingerStamperByEdocNo(Sqlca,StamperNo, oContract, sCreateFlag, CurUser,sFileSavePath);
	}
	/** 将传入的EdocNo 的电子文件创建出来 param object_no:关联的借据编号 **/
	private void createSingerEdocByEdocNo(Transaction Sqlca, String EdocNo, ScriptObject oContract, String sCreateFlag,ASUser CurUser,String sChangeSerialNo,String object_no,String sFileSavePath) throws Exception{		
		//初始化文件夹 
		String sWordDataPath = sFileSavePath + "/WordData/";
		initFilePath(sWordDataPath);
		//打印数据存储路径
		String sStamperDataPath = sFileSavePath + "/StamperData/";
		initFilePath(sStamperDataPath );
		// An unknown EdocNo yields seven empty strings, so the EDocument below gets empty template
		// paths.
		String[] edocArr = getEdocDef(sEdocArr,EdocNo);
		System.out.println("---------------------------------生成："+edocArr[1]+"-----------------------------------------");
		EDocument doc = new EDocument(edocArr[2], edocArr[3]);
		// For example, SWB0060 with contract C001 gives SWB0060_C001.doc, and SWB0050 for loan L1 gives
		// SWB0050_C001_L1.doc.
		String sDocName = edocArr[0]+"_"+sContractSerialNo+("".equals(object_no)?"":"_"+object_no)+".doc";
		String sXmlName = edocArr[0]+"_"+sContractSerialNo+("".equals(object_no)?"":"_"+object_no)+".xml";
		// The stamper row is inserted before the files are written so that its serial number can
		// be passed to the template as StamperSerialNo.
		String sStamperSerialNo = this.initStamperDocument(Sqlca,"",edocArr[0],sChangeSerialNo,OBJECTTYPE);  //小微合同与协议统一关联的是变更申请编号
		if(Sqlca != null){ //生成Word及XML文档文件名
			HashMap tmpHashMap = new HashMap();
			tmpHashMap.put("SerialNo",sContractSerialNo);
			tmpHashMap.put("ChangeSerialNo",sChangeSerialNo);	
			// The loan number goes under the key DeNo here, while createSingerStamper uses DueNo.
			tmpHashMap.put("DeNo",object_no);	
			tmpHashMap.put("StamperSerialNo",sStamperSerialNo);
			doc.saveData(sWordDataPath + sXmlName, tmpHashMap, Sqlca);
			doc.saveDoc(sWordDataPath + sDocName, tmpHashMap, Sqlca);
		}		
		// The print row is inserted with file fields blank. The update then sets the file name,
		// the full path and PrintCount from the definition's PageCount column.
		String edocSerialNo = this.initEDocument(Sqlca,OBJECTTYPE,sChangeSerialNo,edocArr[0]);	
		Sqlca.executeSQL("update edoc_print set FileName = '" +sqlText(sDocName) +"' ,FullPath='"+ sqlText(sWordDataPath + sDocName)+"',PrintCount='"+
				sqlText(edocArr[6])+"' where serialNo = '"+edocSerialNo+"'");
	}	
	/** 生成两方或三方签章页 **/
	private void createSingerStamperByEdocNo(Transaction Sqlca, String EdocNo,ScriptObject oContract, String sCreateFlag,ASUser CurUser,String sFileSavePath) throws Exception{
		//初始化当前电子文件数组
		String[] edocArr = getEdocDef(sEdocArr,EdocNo);
		//初始化文件夹 
		String sWordDataPath = sFileSavePath + "/WordData/";
		initFilePath(sWordDataPath);
		String sStamperDataPath = sFileSavePath + "/StamperData/";
		initFilePath(sStamperDataPath);
		/** 定义 变量 **/
		String sSQL = "";
		//*************生成电子文档*****************/
		if(!"create".equals(sCreateFlag)){

			// This block is skipped entirely when CreateFlag is "create". A StamperType of "100"
			// selects the three-party template, and any other value selects the two-party one.
			String sStamperDocName = EitherStamperDocName;//默认生成两方
			String sStamperXmlName = EitherStamperXmlName;
			String sEdocName = "小微两方签章页";
			if("100".equals(edocArr[5])){//表示三方文件
				sStamperDocName = ThreeStamperDocName;
				sStamperXmlName = ThreeStamperXmlName;
				sEdocName = "小微三方签章页";
			}
			System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
			String sTemplateName = StringFunction.getFileName(sStamperDocName).replace(".doc","");
			String sSignCenter = "";
			sSQL = "select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sTemplateName+"' and rownum = 1 ";
			String sTemplateID = Sqlca.getString(sSQL);
			sSQL = "select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sTemplateName+"' and rownum = 1 ";
			sSignCenter = Sqlca.getString(sSQL);
			if(sTemplateID == null)sTemplateID = "";
			if(sSignCenter == null)sSignCenter = "";
			System.out.println("---------------------------------签章页-----------------------------------------");
			//生成Word及XML文档文件名
			String sXmlName = sContractSerialNo + edocArr[0] +"" + ".xml";
			String sDocName = sContractSerialNo + edocArr[0] +"" + ".doc";
			EDocument Doc2;
			
			Doc2 = new EDocument(sStamperDocName, sStamperXmlName);
			
			HashMap tmpHashMap = new HashMap();
			//合同协议唯一的关联关系
			tmpHashMap.put("SerialNo",sContractSerialNo);
			// ContractWord from column 4 of the definition is passed to the template together with
			// the contract serial number.
			tmpHashMap.put("ContractWord",edocArr[4]);
			if(Sqlca != null){
				Doc2.saveData(sStamperDataPath + sXmlName, tmpHashMap, Sqlca);
				Doc2.saveDoc(sStamperDataPath + sDocName, tmpHashMap, Sqlca);
			} 
			
			// Unlike createSingerStamper, the EdocNo is stored as the row's ObjectNo, so each seal
			// document keeps its own stamper row.
			String sSerialNo = this.initStamperDocument(Sqlca,"",edocArr[0],sChangeSerialNo,OBJECTTYPE);
			File Stamperf = new File(sStamperDataPath + sDocName);
			long l_length = Stamperf.length();
			
			//更新电子签章页生成的相关属性
			sSQL = "Update EDOC_STAMPER set FullPath='"+sqlText(sStamperDataPath + sDocName)+"',"+
			       "ContentType='application/msword',ContentLength='"+l_length+"',"+
			       "FileName='"+sqlText(sDocName)+"',"+
			       "CFS_TITLE='"+sEdocName+"',"+
			       "CustomerName='"+sqlText(DataConvert.toString((String)oContract.getAttribute("CUSTOMERNAME")))+"',"+
			       "CFS_COMMENT='"+sqlText(DataConvert.toString((String)oContract.getAttribute("CUSTOMERNAME")))+"',"+
			       "CFS_TEMPLATE_ID='"+sqlText(sTemplateID)+"',"+
			       "CFS_SEAL_DESC='"+sqlText(sSignCenter)+"',"+
			       "REQ_STAMP_NAME='"+sqlText(DataConvert.toString((String)oContract.getAttribute("STAMPER_NAME")))+"',"+
			       "ArtificialNo='"+sqlText(sContractSerialNo)+"',"+
			       "Cfs_Seal_Copys='"+sqlText(edocArr[6])+"',"+
			       "InputTime='"+StringFunction.getToday() +"',"+
			       "InputOrg='"+CurUser.OrgID+"',"+
			       "REQ_PRINTER_ID='"+DataConvert.toString((String)oContract.getAttribute("STAMPER_PRINTER_ID"))+"',"+
			       "REQ_PRINT_TYPE='"+DataConvert.toString((String)oContract.getAttribute("SEALTYPE"))+"',"+
			       "REQ_STAMP_ID='',"+//不设置印章号
			       "CFS_PROPOSER_MANAGER='"+DataConvert.toString((String)oContract.getAttribute("STAMPER_ADDRESS"))+"',"+
			       "InputUser='"+CurUser.UserID+"'"+
			       " where SerialNo='"+sSerialNo+"'";
			// Cfs_Seal_Copys here comes from the definition's PageCount rather than from
			// sPrintCount.
			Sqlca.executeSQL(sSQL);
			System.out.println("---------------------------------签章页-----------------------------------------");
		}
	}
	
	
	/** 获取传入EdocNo的电子文档的路径等信息 **/
	private String[] getEdocDef(String[][] sEdocArr,String EdocNo){
		// The seven-slot default lets callers index positions 0 to 6 without a bounds error when
		// nothing matches. The scan is linear and the first row whose EdocNo matches wins. It
		// relies on run having loaded sEdocArr.
		String[] edocArr = new String[]{"","","","","","",""};
		for(int i=0;i<sEdocArr.length;i++){
			if(sEdocArr[i][0].equals(EdocNo)){
				edocArr = sEdocArr[i];
				break;
			}
		}
		return edocArr;
	}

	/** 新增电子文档打印记录 **/
	private String initEDocument(Transaction Sqlca,String objectType,String objectNo,String DocNo) throws Exception{
		//获取流水号
		String sSerialNo = DBFunction.getSerialNo("EDOC_PRINT","SERIALNO",Sqlca);
		String sSql = "insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"
				+ "values('"+sSerialNo+"','"+sqlText(objectNo)+"','"+sqlText(objectType)+"','"+sqlText(DocNo)+"','application/msword','','"+StringFunction.getTodayNow()+"','','','1')";
		Sqlca.executeSQL(sSql);
		return sSerialNo;
	}
	
	/** 新增电子签章记录 **/
	private String initStamperDocument(Transaction Sqlca,String objectType,String objectNo,String RelativeObjectNo,String RelativeObjectType) throws Exception{
		// Every stamper row gets "010" in its EDocNo column, whatever document it belongs to.
		String Stamper_Flag = "010";
		//获取流水号
		String sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
		String sSql = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) "+
				"values('"+sSerialNo+"','"+sqlText(objectNo)+"','"+sqlText(objectType)+"','"+Stamper_Flag+"','"+sqlText(RelativeObjectNo)+"','"+sqlText(RelativeObjectType)+"','1')";
		Sqlca.executeSQL(sSql);
		return sSerialNo;
	}
	
	/** 将文本转成SQL字符串常量内容(单引号加倍) **/
	private static String sqlText(String value){
		// Null passes through unchanged; otherwise each single quote is doubled, so "a'b" becomes
		// "a''b" inside a quoted SQL literal.
		if(value == null) return null;
		return value.replace("'", "''");
	}
	
	
	/**
	 * mkdirs creates every missing parent folder and leaves existing ones alone. Any exception is
	 * caught and ignored, so this method returns normally in every case.
	 */
	public void initFilePath(String sFilePath){
		File f = null;
		try{
			f = new File(sFilePath);
			if(!f.exists())f.mkdirs();
		}catch(Exception e){
			
		}
	}
}
