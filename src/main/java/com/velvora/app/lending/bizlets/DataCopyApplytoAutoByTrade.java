/*
 * Builds the full retail contract document set for one contract. It reads the contract, the
 * printer and stamp settings of the organisation that manages contracts for its sale channel, and
 * the signing address. It marks earlier print and stamp records with status '2', then builds the
 * main contract, each qualifying company guarantee contract, the individual guarantee contract,
 * the face-signing declaration and the signing pages, in that order. A single ContractCreateBean
 * is reused across the stages, and each stage overwrites its template arrays, stamp page files,
 * title and page count before calling CreateEdocTools. Template rows come from one
 * product_edoc/edoc_define query and are picked by getEdocDef, while counts from
 * GetContractPrintCount decide which guarantee stages run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.util.HashMap;

public class DataCopyApplytoAutoByTrade extends Bizlet
{
    /**
     * One instance is shared by every generation stage in run, so all documents for the contract
     * go through the same helper object.
     */
    CreateEdocTools createEdocTools = new CreateEdocTools();
	/**
	 * Returns "1" only after all stages finish; an exception from any stage stops the later
	 * stages, but the status updates already executed stay in the transaction.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得申请主表中的申请流水号
		String sUserID 			= (String)this.getAttribute("UserID"); //用户编号
		if(sUserID == null) sUserID ="";
		String sApplySerialNo 	= (String)this.getAttribute("ApplySerialNo"); //申请流水号
		if(sApplySerialNo == null) sApplySerialNo ="";
		String sContractSerialNo= (String)this.getAttribute("ContractSerialNo"); //合同流水号
		if(sContractSerialNo == null) sContractSerialNo ="";
		// The same object type is used to mark old EDOC_PRINT and EDOC_STAMPER rows and is passed
		// to the bean for the new documents, so both uses must stay in step.
		String sContractObjectType = "CBContractApply";
		Configure CurConfig = Configure.getInstance();
		String FileSavePath = CurConfig.getConfigure("FileSavePath");
		String sCreateFlag  = (String)this.getAttribute("CreateFlag"); //生成标志
		if(sCreateFlag == null) sCreateFlag="";
		//获取合同信息
		String sSql =""; //select sql 定义
		String sAreaCode = "";
		ASResultSet rs = null;
		String sBusinessType ="";
		String sCustomerName ="";
		String sSealType="";

		// These are placeholders; each one is replaced by a getEdocDef result before any element
		// is read.
		String[] sFixEDocDefArr = {"","","",""};
		String[] sFixEDocDefArr1 = {"","","",""};
		String[] sChangeEDocDefArr = {"","","",""};

		// Stamp page templates are resolved under FileSavePath, and the StamperType column (index
		// 10) of the chosen fixed template decides which pair is used.
		String sEitherStamperDocName = FileSavePath+"/Template/EStamper/签章页两方【商易贷】.doc";
		String sEitherStamperXmlName = FileSavePath+"/Template/EStamper/签章页两方【商易贷】.xml";

		String sThreeStamperDocName = FileSavePath+"/Template/EStamper/签章页三方【商易贷】.doc";
		String sThreeStamperXmlName = FileSavePath+"/Template/EStamper/签章页三方【商易贷】.xml";
		// These stay empty if StamperType is neither "020" nor "100". Once set, a later stage
		// whose StamperType matches neither value keeps the previous stage's pair.
		String sUseStamperDocName = "";
		String sUseStamperXmlName = "";
		int sPageCount=0; //合同页数定义
		int sTotalCount1 =0; //累积总页数定义
		//当前用户
		ASUser CurUser = ASUser.getUser(sUserID,Sqlca);
		//合同生成参数对象
		ContractCreateBean contractBan  = new ContractCreateBean();
		contractBan.setCurUser(CurUser);
		
		//获取业务品种，客户名称，印章类型
		sSql = "select BusinessType,CustomerName,SealType from business_contract where serialno = '"+escapeQuotes(sContractSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);

		// If no contract row exists, business type, customer name and seal type stay empty.
		if(rs.next()){
		  sBusinessType 	= DataConvert.toString(rs.getString("BusinessType"));
		  sCustomerName   	= DataConvert.toString(rs.getString("CustomerName"));
		  sSealType 		= DataConvert.toString(rs.getString("SealType"));
		}		
		rs.getStatement().close();
		
		if(sBusinessType 	==null) sBusinessType ="";
		if(sCustomerName 	==null) sCustomerName ="";
		if(sSealType 		==null) sSealType  = "";

		//印章类型转换
		if("01".equals(sSealType))
		{
			sSealType = "0";
		}
		
		if("02".equals(sSealType))
		{
			sSealType = "2";
		}
		
		String sPrinterID = "" ; //打印机编号
		String sStampSerialNo = ""; //印模流水号
		String sStamperName ="";
		// The ApplySerialNo attribute read above is replaced here by the contract's
		// RELATIVESERIALNO, and the signing place is then read from that application.
		sApplySerialNo = Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = '" + escapeQuotes(sContractSerialNo) + "' ");
		String tempStr = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '" + escapeQuotes(sApplySerialNo) + "' "); //获取签订地
		String sSql2 = "";
		
		System.out.println("申请号"+sApplySerialNo) ;
		
		if(tempStr == null || "".equals(tempStr)) {
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID="
				   +"(select "
				   +" ContractManageOrg "
				   +" from Sale_Channel where channelcode=(select saleTeamID from Business_Contract where SerialNo='"+escapeQuotes(sContractSerialNo)+"'))";
		} else {
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID="
				  +"(select "
				  +" ContractManageOrg "
				  +" from Sale_Channel where SignCenterID= '" + escapeQuotes(tempStr) + "' and rownum=1" + ") ";
		}
		//以合同管理机构的配置为准
		sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID =(select SC.Contractmanageorg from business_contract BC,SALE_CHANNEL SC where BC.Saleteamid = SC.ChannelCode and BC.Serialno = '"+escapeQuotes(sContractSerialNo)+"')";
		// Only the first row is read; with no row, printer ID, stamper name and stamp serial
		// number stay empty.
		rs = Sqlca.getASResultSet(sSql2);
		if(rs.next()){
			sPrinterID = DataConvert.toString(rs.getString("PrinterID"));
			sStamperName = DataConvert.toString(rs.getString("StamperName"));
			sStampSerialNo  = DataConvert.toString(rs.getString("StampSerialNo"));
		}
		if(sPrinterID == null) sPrinterID ="";
		if(sStampSerialNo == null) sStampSerialNo ="";
		if(sStamperName == null) sStamperName ="";
		rs.getStatement().close();
		
		String sAddress = "";
		// With no signing place on the application, the sign centre is found through the
		// contract's sale channel; otherwise the signing place itself is used as CenterID.
		if(tempStr == null || "".equals(tempStr)) {
			sAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID="
			+"(select SignCenterID from SALE_CHANNEL "
			+" WHERE ChannelCode = "
			+"(select SaleteamID from Business_Contract where SerialNo = '"+escapeQuotes(sContractSerialNo)+"'))");
		} else {
			sAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='" + escapeQuotes(tempStr) + "'");
		}
		if (sAddress == null) sAddress = "";
		
		// 作废该合同原有的打印及签章记录
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+escapeQuotes(sContractSerialNo)+"' and ObjectType='"+sContractObjectType+"'");
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+escapeQuotes(sContractSerialNo)+"' and RelativeObjectType='"+sContractObjectType+"'");
		
		//统计合同各类打印数量
		Bizlet getContractPrintCount = new GetContractPrintCount();
		//设置流水号属性值
		getContractPrintCount.setAttribute("SerialNo", sContractSerialNo);
		// Later steps parse CPApplicantorCount, IndividualCount and HouseCount from this map with
		// toString and parseInt, so each key must be present and hold integer text.
		HashMap countMap = (HashMap)getContractPrintCount.run(Sqlca);
		
		// Column order matters to every index used below: 1 is edoctype, 2 and 3 are the template
		// paths, 7 is PageCount, 8 is PrintType, 9 is ContractWord, 10 is StamperType and 11 is
		// tradedoctype.
		String[][] sEdocArr = Sqlca.getStringMatrix("select  pe.edocno,ed.edoctype,ed.fullpathfmt,ed.fullpathdef,IsGuarantyMutex,IsImpawnMutex,IsAssureMutex,ed.PageCount,ed.PrintType,ed.ContractWord,ed.StamperType,pe.tradedoctype  from product_edoc pe,edoc_define ed   where pe.edocno=ed.edocno and  businesstype='1160050'");
		//通过合同保证类型确定主合同使用的模板
		
		//合同保证类型为空时抛出异常
		String sVouchType = DataConvert.toString(Sqlca.getString(" select VouchType from business_contract where serialno ='"+escapeQuotes(sContractSerialNo)+"'"));
		// An empty vouch type stops generation before any document is built.
		if("".equals(sVouchType))
		{
			throw new Exception("合同保证类型为空");
		}
		// 主合同合并打印
		//调用计算合同打印页数的BizLet
		Bizlet getPrintPageCount = new GetPrintPageCount();
		//设置流水号属性值
		getPrintPageCount.setAttribute("SerialNo", sContractSerialNo);
		sPageCount = (Integer)getPrintPageCount.run(Sqlca);
		
		// Main contract templates are matched on vouch type through column 11. For example, vouch
		// type "010" selects the "010" row whose tradedoctype is also "010".
		sFixEDocDefArr1 = getEdocDef(sEdocArr,"010",sVouchType);  //主合同固定模板
		sChangeEDocDefArr = getEdocDef(sEdocArr,"011",sVouchType);//主合同变动模板
		
		if(sFixEDocDefArr1 == null)
		{
			throw new Exception("固定条款类合同出现异常");
		}
	 
		if(sChangeEDocDefArr == null)
		{
			throw new Exception("变动条款类合同出现异常");
		}
		// A null page count becomes "0" so that parseInt below succeeds, and null ContractWord and
		// StamperType become "" for the bean and for the string comparisons.
		if(sFixEDocDefArr1[7] == null)
		{
			sFixEDocDefArr1[7] = "0";
		}
		
		getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr1[8]);
		
		if(sFixEDocDefArr1[9] == null)
		{
			sFixEDocDefArr1[9] = "";
		}
		
		if(sFixEDocDefArr1[10] == null)
		{
			sFixEDocDefArr1[10] = "";
		}
		
		if("020".equals(sFixEDocDefArr1[10]))
		{
			sUseStamperDocName = sEitherStamperDocName;
			sUseStamperXmlName = sEitherStamperXmlName;
		}
		else if("100".equals(sFixEDocDefArr1[10]))
		{
			sUseStamperDocName = sThreeStamperDocName;
			sUseStamperXmlName = sThreeStamperXmlName;
		}
		int sTotalCount = 0;
		// 通过固定条款+变动条款+合并页数的计算确定
		sTotalCount1 = Integer.parseInt(sFixEDocDefArr1[7])+sPageCount;	
		
		if(sFixEDocDefArr1[2]==null || sFixEDocDefArr1[2].equals("")){
			throw new Exception("此产品没有定义主合同固定条款模板");
		}
	
		if(sChangeEDocDefArr[2]==null || sChangeEDocDefArr[2].equals("")){
			throw new Exception("此产品没有定义主合同变动条款模板");
		}
		System.out.println("--------------------------------【▼第1步：开始生成主合同▼】-------------------------------------------");
		contractBan.setFixEDocDefArr(sFixEDocDefArr1);
		contractBan.setChangeEDocDefArr(sChangeEDocDefArr);
		contractBan.setContractSerialNo(sContractSerialNo);
		contractBan.setContractObjectType(sContractObjectType);
		contractBan.setFileSavePath(FileSavePath);
		contractBan.setSqlca(Sqlca);
		contractBan.setStamperDocName(sUseStamperDocName);
		contractBan.setStamperXmlName(sUseStamperXmlName);
		contractBan.setContractWord(sFixEDocDefArr1[9]);
		contractBan.setPrinterID(sPrinterID);
		contractBan.setStampSerialNo(sStampSerialNo);
		// The stamper title text is set again in each stage, so each document set carries its own
		// title.
		contractBan.setStamperTitleName("零售业务合同");
		contractBan.setPageCount(sTotalCount1);
		// CreateFlag is passed through to the bean and is checked again at the end, where "create"
		// skips createDocumentSinger.
		contractBan.setCreateFlag(sCreateFlag);
		contractBan.setAddress(sAddress);//首签地址
		
		contractBan.setCustomerName(sCustomerName);
		contractBan.setSealType(sSealType);
		contractBan.setStamperName(sStamperName);	
		//生成主合同
		createEdocTools.createEdoc(contractBan, Sqlca);
		System.out.println("--------------------------------【▼第1步：结束生成主合同▼】-------------------------------------------");	

		// Guarantee templates are chosen by document type alone, and the first matching row wins.
		sFixEDocDefArr = getEdocDef(sEdocArr,"040");//公司担保合同固定模板
		sChangeEDocDefArr = getEdocDef(sEdocArr,"041");//公司担保合同变动模板
		
	    if(Integer.parseInt(countMap.get("CPApplicantorCount").toString())>0)
		{			
			//没有定义公司保证条款模板则抛出异常
			if(sFixEDocDefArr[2]==null || sFixEDocDefArr[2].equals("")){
				throw new Exception("此产品没有定义零售业务保证固定模板");
			}
		
			if(sChangeEDocDefArr[2]==null || sChangeEDocDefArr[2].equals("")){
				throw new Exception("此产品没有定义零售业务保证变动条款模板");
			}
			if(sFixEDocDefArr[7]==null){
				sFixEDocDefArr[7] = "0";
			}
			if(sFixEDocDefArr[9]==null){
				sFixEDocDefArr[9] = "";
			}
			
			if(sFixEDocDefArr[10]==null){
				sFixEDocDefArr[10] = "";
			}
			if("020".equals(sFixEDocDefArr[10])){
				sUseStamperDocName = sEitherStamperDocName;
				sUseStamperXmlName = sEitherStamperXmlName;
			}else if("100".equals(sFixEDocDefArr[10])){
				sUseStamperDocName = sThreeStamperDocName;
				sUseStamperXmlName = sThreeStamperXmlName;
			}
			getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
			//统计该模版页数
			sPageCount =(Integer)getPrintPageCount.run(Sqlca);
			//业务总页数
			sTotalCount= Integer.parseInt(sFixEDocDefArr[7])+sPageCount;
			
			contractBan.setFixEDocDefArr(sFixEDocDefArr);
			contractBan.setChangeEDocDefArr(sChangeEDocDefArr);
			contractBan.setFileSavePath(FileSavePath);
			contractBan.setSqlca(Sqlca);
			contractBan.setStamperDocName(sUseStamperDocName);
			contractBan.setStamperXmlName(sUseStamperXmlName);
			contractBan.setContractWord(sFixEDocDefArr[9]);
			contractBan.setPrinterID(sPrinterID);
			contractBan.setStampSerialNo(sStampSerialNo);
			contractBan.setStamperTitleName("零售业务担保合同");
			contractBan.setPageCount(sTotalCount);
			contractBan.setCreateFlag(sCreateFlag);
			contractBan.setAddress(sAddress);
			contractBan.setCustomerName(sCustomerName);
			contractBan.setSealType(sSealType);
			contractBan.setStamperName(sStamperName);
			//主合同关联的公司保证合同逐一生成
			String sSql4 = "select SerialNo from Guaranty_Contract where SerialNo in (select ObjectNo from Contract_Relative where SerialNo = '"+escapeQuotes(sContractSerialNo)+"' and ObjectType = 'GuarantyContract')  and GuarantorType in ('01','04') and VouchType = '010'";
			rs = Sqlca.getASResultSet(sSql4);
			// This is a 1-based running index per guarantee contract; the second contract returned
			// gets 2.
			int sFlag = 1;
			while(rs.next()){
				String sGCSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				if(sGCSerialNo == null) sGCSerialNo="";
				System.out.println("【▼第2步：开始生成公司保证合同的固定条款,变动条款以及签章页▼】"+contractBan.getContractSerialNo());	
				createEdocTools.createEdocForCAssure(contractBan, Sqlca, sFlag, sGCSerialNo, "零售业务担保合同", sCustomerName);
				sFlag++;
				System.out.println("【▼第2步：结束生成公司保证合同的固定条款,变动条款以及签章页▼】");	
			}
			rs.getStatement().close();
		  }
		  System.out.println("-------------------------------------------生成个人保证合同 固定条款  变动条款 开始-------------------------------");
		  sFixEDocDefArr = getEdocDef(sEdocArr,"050");//个人担保合同固定模板
		  sChangeEDocDefArr = getEdocDef(sEdocArr,"051");//个人担保合同变动模板
		  // Unlike the company stage, the individual guarantee stage calls createEdoc once,
		  // whatever the number of individual guarantors.
		  if(Integer.parseInt(countMap.get("IndividualCount").toString()) > 0)
		  {	
			if(sFixEDocDefArr[2]==null || sFixEDocDefArr[2].equals("")){
				throw new Exception("此产品没有定义个人保证固定条款模板");
			}
		
			if(sChangeEDocDefArr[2]==null || sChangeEDocDefArr[2].equals("")){
				throw new Exception("此产品没有定义个人保证变动条款模板");
			}
			if(sFixEDocDefArr[7]==null){
				sFixEDocDefArr[7] = "0";
			}
			if(sFixEDocDefArr[9]==null){
				sFixEDocDefArr[9] = "";
			}
			
			if(sFixEDocDefArr[10]==null){
				sFixEDocDefArr[10] = "";
			}
			if("020".equals(sFixEDocDefArr[10])){
				sUseStamperDocName = sEitherStamperDocName;
				sUseStamperXmlName = sEitherStamperXmlName;
			}else if("100".equals(sFixEDocDefArr[10])){
				sUseStamperDocName = sThreeStamperDocName;
				sUseStamperXmlName = sThreeStamperXmlName;
			}
			
			getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
			//统计该模版页数
			sPageCount =(Integer)getPrintPageCount.run(Sqlca);
			//业务总页数
			sTotalCount= Integer.parseInt(sFixEDocDefArr[7])+sPageCount;
			
			contractBan.setFixEDocDefArr(sFixEDocDefArr);
			contractBan.setChangeEDocDefArr(sChangeEDocDefArr);
			contractBan.setFileSavePath(FileSavePath);
			contractBan.setSqlca(Sqlca);
			contractBan.setStamperDocName(sUseStamperDocName);
			contractBan.setStamperXmlName(sUseStamperXmlName);
			contractBan.setContractWord(sFixEDocDefArr[9]);
			contractBan.setPrinterID(sPrinterID);
			contractBan.setStampSerialNo(sStampSerialNo);
			contractBan.setStamperTitleName("零售业务保证合同");
			contractBan.setPageCount(sTotalCount);
			contractBan.setCreateFlag(sCreateFlag);
			contractBan.setAddress(sAddress);
			contractBan.setCustomerName(sCustomerName);
			contractBan.setSealType(sSealType);
			contractBan.setStamperName(sStamperName);
			
			//重新计算盖章页页数
			getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
			sPageCount =(Integer)getPrintPageCount.run(Sqlca);
			//业务总页数
			sTotalCount= Integer.parseInt(sFixEDocDefArr[7])+sPageCount;
			
			System.out.println("【▼第2.1步：开始生成个人保证合同的固定条款,变动条款以及签章页▼】");	
			createEdocTools.createEdoc(contractBan, Sqlca);
			System.out.println("【▼第2.1步：结束生成个人保证合同的固定条款,变动条款以及签章页▼】");	
		 }
		 System.out.println("-------------------------------------------生成个人保证合同 固定条款  变动条款 结束-------------------------------");					 
		//合同面签声明模板
		String[][] sDeclareEdocArr = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef from edoc_define where  EdocType = '070' and IsInUse='1'");
		if(sDeclareEdocArr == null)
		{
			throw new Exception("本行合同面签声明模板未找到");
		}
		String sDeclareFullpathDoc = sDeclareEdocArr[0][0];
		String sDeclareFullpathXml = sDeclareEdocArr[0][1];
		if(sDeclareFullpathDoc == null) sDeclareFullpathDoc = "";
		if(sDeclareFullpathXml == null) sDeclareFullpathXml = "";
		// The file name for the declaration is taken from the .doc template path.
		String sDeclareFileName = StringFunction.getFileName(sDeclareFullpathDoc);
		System.out.println("【▼第3步：开始生成本行合同面签声明▼】");
		createEdocTools.creditSingerContract(FileSavePath, sDeclareFileName, sDeclareFullpathDoc, sDeclareFullpathXml, sContractSerialNo, Sqlca, sContractObjectType, 1, "");
		System.out.println("【▼第3步：结束生成本行合同面签声明▼】");
		// The document signer step runs only when HouseCount is above zero and CreateFlag is not
		// "create".
		if(Integer.parseInt(countMap.get("HouseCount").toString()) > 0 && !"create".equals(sCreateFlag))
		{
			createEdocTools.createDocumentSinger(contractBan, Sqlca);
		}
		// The signing page always runs last, using whatever bean state the last executed stage
		// left behind.
		createEdocTools.createSingerAture(contractBan, Sqlca);
		System.out.println("-----------------------------------------------生成合同结束-------------------------------------------------------");
		return "1";
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; for example, a'b
	 * becomes a''b. A null input returns null.
	 */
	private static String escapeQuotes(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * Returns the first row whose column 1 equals edoctype and whose column 11 equals the trade
	 * document type, both compared through DataConvert.toString. With no match it returns a
	 * four-element array of empty strings. The matched row is the matrix's own array, so writes by
	 * callers, such as defaulting index 7 to "0", change sEdocArr for later lookups.
	 */
	public String[] getEdocDef(String[][] sEdocArr, String edoctype, String sTradedocType)
	{
		String[] sReturnValue= {"","","",""};
		for(int i=0;i<sEdocArr.length;i++)
		{
			if(sEdocArr[i][1].equals(edoctype)&&
			DataConvert.toString(sTradedocType).equals(DataConvert.toString(sEdocArr[i][11])))
			{
				sReturnValue =sEdocArr[i];
				break;
			}
		}
		return sReturnValue;
	}
	
	/**
	 * Matches on document type alone and returns the first matching row of the matrix itself, or
	 * four empty strings when nothing matches.
	 */
	public String[] getEdocDef(String[][] sEdocArr,String edoctype)
	{
		String[] sReturnValue= {"","","",""};
		for(int i=0;i<sEdocArr.length;i++)
		{
			if(sEdocArr[i][1].equals(edoctype))
			{
				sReturnValue =sEdocArr[i];
				break;
			}
		}
		return sReturnValue;
	}
}
