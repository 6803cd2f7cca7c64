/*
 * Generates the electronic loan contract package for one contract. It first reads the contract,
 * its issuing organisation and its branch address, and marks earlier print and stamp records of
 * the contract with this object type as invalid. It then writes Word documents and their data
 * files from templates, registering each output in EDOC_PRINT or EDOC_STAMPER. run drives the
 * whole sequence: main contract, individual, mortgage, pledge and third-party guarantee contracts,
 * the signing declaration, the pledge list, business-type supplements and region-matched mortgage
 * documents, each chosen from product template rows and counts returned by GetContractPrintCount.
 * createEdoc and createEdocForCAssure produce the fixed clauses, optional stamp page and changing
 * clauses of one contract, while creditSingerContract and createSingerStamper each produce one
 * standalone document. All of them share one Transaction and the WordData and StamperData folders
 * under FileSavePath.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.app.edoc.FileList;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.io.File;
import java.util.HashMap;

/**
 * 合同打印
 */
public class DataCopyContractoWord extends Bizlet 
{
	/**
	 * 生成电子合同
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		// Each attribute falls back to an empty string when absent, so the string concatenation
		// and equals calls below never meet null.
		String sUserID = (String)this.getAttribute("UserID");
		if(sUserID == null) sUserID = "";
		// The value read here is overwritten from the contract's RELATIVESERIALNO before any query
		// uses it.
		String sApplySerialNo  = (String)this.getAttribute("ApplySerialNo");
		if(sApplySerialNo == null) sApplySerialNo = "";
		String sContractSerialNo  = (String)this.getAttribute("ContractSerialNo");
		if(sContractSerialNo == null) sContractSerialNo = "";
		// Every EDOC_PRINT and EDOC_STAMPER row written or invalidated by this run is tagged with
		// this object type, so the invalidation step only touches rows created under the same
		// type.
		String sContractObjectType = "CBContractApply";
		//获取电子合同生成的路径位置
		Configure CurConfig = Configure.getInstance();
		// Root folder for everything on disk: templates are read from its Template/EStamper
		// subfolder, generated contracts go to WordData, and stamp pages and single documents go
		// to StamperData.
		String FileSavePath = CurConfig.getConfigure("FileSavePath");
		
		//获取创建标志，为"create"时不生成签章页
		String sCreateFlag = (String)this.getAttribute("CreateFlag");
		// Only the exact value "create" changes behaviour. It suppresses the stamp pages inside
		// createEdoc and createEdocForCAssure and every createSingerStamper document in run; any
		// other value, including empty, produces them.
		if(sCreateFlag == null) sCreateFlag = "";
		
		String sSql = "";//SQL语句
		String sAreaCode = "";//区域代码
		ASResultSet rs = null;//记录集
		String sBusinessType = "";//业务品种
		String sCustomerName = "";
		String sSealType="";
        // Placeholders only; each is replaced by a row from getEdocDef before any index above 3 is
        // read.
        String[] sFixEDocDefArr={"","","",""};
        String[] sFixEDocDefArr1={"","","",""};
        String[] sChangeEDocDefArr={"","","",""};
        // Stamp page templates are chosen by a product row's StamperType: "020" selects the
        // two-party pair and "100" the three-party pair.
        String sEitherStamperDocName = FileSavePath+"/Template/EStamper/签章页两方.doc" ;//两方签章页模板
        String sEitherStamperXmlName = FileSavePath+"/Template/EStamper/签章页两方.xml" ;//两方签章页配置文件
        String sThreeStamperDocName = FileSavePath+"/Template/EStamper/签章页三方.doc" ;//三方签章页模板
        String sThreeStamperXmlName = FileSavePath+"/Template/EStamper/签章页三方.xml" ;//三方签章页配置文件
        String sUseStamperDocName = "" ;
        String sUseStamperXmlName = "" ;
        // The user's org ID and user ID are written into every EDOC_STAMPER row this run fills in.
        ASUser CurUser = ASUser.getUser(sUserID,Sqlca);
       //获取业务品种、客户名称
        sSql ="select BusinessType,CustomerName,SealType from business_contract where serialno = '"+sqlText(sContractSerialNo)+"'";
        // Only the first matching contract row is read. With no row the three values stay empty,
        // the product template query then finds nothing, and the run fails at the main contract
        // step.
        rs = Sqlca.getASResultSet(sSql);
        if(rs.next())
        {
        	sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
        	sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
        	sSealType = DataConvert.toString(rs.getString("SealType"));
        }
        // The statement is closed before rs is reassigned to the organisation query.
        rs.getStatement().close();
        //将字符类型空值转化成字符串
        if(sBusinessType==null) sBusinessType="";
        if(sCustomerName==null) sCustomerName="";
        if(sSealType==null) sSealType="";
        // Seal type codes from the contract are mapped for the stamp record: "01" becomes "0",
        // "02" becomes "2", and any other value, including empty, passes through unchanged.
        if("01".equals(sSealType)) sSealType="0";
        if("02".equals(sSealType)) sSealType="2";
        
        String sPrinterID ="" ;
        String sStampSerialNo ="";
        String sStamperName = "";
        //有签约地点时按签约中心取机构信息，否则按销售渠道取
		sApplySerialNo = Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = '"+sqlText(sContractSerialNo)+"' ");
		// A signing place on the application decides how the issuing organisation and branch
		// address are found; the application number used here comes from the contract's
		// RELATIVESERIALNO just above.
		String tempStr = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+sqlText(sApplySerialNo)+"' ");
		sSql = "";
		System.out.println("申请号"+sApplySerialNo);
		// Without a signing place, the org comes from the sales channel named by the contract's
		// saleTeamID. With one, it comes from the first sales channel whose SignCenterID equals
		// the signing place, because rownum=1 caps that subquery at one row.
		if(tempStr==null||"".equals(tempStr))
		{
			sSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where channelcode=" +
					"(select saleTeamID from Business_Contract where SerialNo='"+sqlText(sContractSerialNo)+"'))";
		}
		else
		{
			 sSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where SignCenterID= '"+sqlText(tempStr)+"' and rownum=1) ";
		}
		System.out.println("查询"+sSql);
        //获取打印机号、印章授权人
		rs = Sqlca.getASResultSet(sSql);
		// Only the first org_info row is used; PrinterID and StamperName stay empty when no row is
		// found.
		if(rs.next())
		{
			sPrinterID = DataConvert.toString(rs.getString("PrinterID"));
			sStamperName = DataConvert.toString(rs.getString("StamperName"));//只提取授权人
		}
		if(sPrinterID==null) sPrinterID="";
		if(sStampSerialNo==null) sStampSerialNo="";
		if(sStamperName==null) sStamperName="";
		rs.getStatement().close();
		//获取所属分行
		String sAddress = "";
		// The branch address follows the same choice as the org lookup: through the sales
		// channel's SignCenterID when there is no signing place, otherwise directly by the signing
		// place's center ID. It ends up in CFS_PROPOSER_MANAGER of each stamp record.
		if(tempStr==null||"".equals(tempStr))
		{
			sAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+sqlText(sContractSerialNo)+"'))");
		}
		else
		{
			sAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='"+sqlText(tempStr)+"'");
		}
		if(sAddress==null) sAddress="";	
	//***********************************将原有的生成文件置为失效
        Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+sqlText(sContractSerialNo)+"' and ObjectType='"+sqlText(sContractObjectType)+"'");
        Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+sqlText(sContractSerialNo)+"' and RelativeObjectType='"+sqlText(sContractObjectType)+"'");
		//根据业务品种和担保方式获取所需要生成的库文件
        //获取合同打印次数
        GetContractPrintCount getContractPrintCount = new GetContractPrintCount();
        getContractPrintCount.setAttribute("SerialNo", sContractSerialNo);
        // The returned map must hold IndividualCount, HouseCount, CImpawnCount, CooperativetCount
        // and CPApplicantorCount. Each is read through toString and Integer.parseInt, so a missing
        // key or a non-numeric value aborts the run with an exception.
        HashMap countMap = (HashMap)getContractPrintCount.run(Sqlca);
        // One row per template of this business type, by column index: 0 edoc number, 1 edoc type,
        // 2 format template path, 3 data definition path, 4 to 6 the IsGuarantyMutex,
        // IsImpawnMutex and IsAssureMutex flags, 7 stamp page count, 8 print type, 9 contract
        // word, 10 stamper type. The steps below pick rows by edoc type.
        String[][] sEdocArr = Sqlca.getStringMatrix("select  pe.edocno,ed.edoctype,ed.fullpathfmt,ed.fullpathdef,IsGuarantyMutex,IsImpawnMutex,IsAssureMutex,ed.PageCount,ed.PrintType,ed.ContractWord,ed.StamperType  from product_edoc pe,edoc_define ed "+
				"  where pe.edocno=ed.edocno and  businesstype='"+sqlText(sBusinessType)+"'");
        // One GetPrintPageCount instance is reused; only PrintType changes before each run call,
        // while SerialNo stays the contract number.
        GetPrintPageCount getPrintPageCount = new GetPrintPageCount();
        getPrintPageCount.setAttribute("SerialNo", sContractSerialNo);
        //主合同生成
        sFixEDocDefArr1 = getEdocDef(sEdocArr,"010");//设置主合同固定条款文档定义
        sChangeEDocDefArr = getEdocDef(sEdocArr,"011");//设置主合同变动条款文档定义
 		 //获取打印页数
        getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr1[8]);
        // Print page count for the main contract's print type. The cast expects an Integer, and a
        // null result would throw when unboxed to int.
        int sPageCount = (Integer)getPrintPageCount.run(Sqlca);
        //初始化签章页总页数
        if(sFixEDocDefArr1[7] == null) sFixEDocDefArr1[7] ="0" ;
        //设置选择使用的签章页
        if(sFixEDocDefArr1[9] == null) sFixEDocDefArr1[9] = "" ;
        if(sFixEDocDefArr1[10] == null) sFixEDocDefArr1[10] = "" ; 
        // StamperType picks the stamp template pair. Any other value keeps whatever pair was
        // chosen last, which for the main contract is an empty path and in later steps is the
        // previous step's pair.
        if("020".equals(sFixEDocDefArr1[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
        else if("100".equals(sFixEDocDefArr1[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
	   
        //签章页打印次数
        int sTotalCount = 0;
        //合作商签章页打印次数
        int sTotalCount1 = Integer.parseInt(sFixEDocDefArr1[7])+ sPageCount;
        // sTotalCount1 is the main contract's stamp page count plus its print page count; for
        // example, PageCount "2" and a returned 3 give 5. It is reused as the copy count for the
        // pledge list, supplements and region documents. Both main templates must have a format
        // path or the run stops here.
        if(sFixEDocDefArr1[2]==null||sFixEDocDefArr1[2].equals("")) throw new Exception("此产品没有定义主合同固定条款模板");
        if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals(""))throw new Exception("此产品没有定义主合同变动条款模板");
        System.out.println("--------------------------------【▼第1步：开始生成主合同▼】-------------------------------------------");
        // The main contract is always generated; the contract word from index 9 goes into the
        // stamp page data as ContractWord.
        createEdoc(CurUser,sFixEDocDefArr1,sChangeEDocDefArr, sContractSerialNo, sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr1[9],sPrinterID,sStampSerialNo,"零售业务主借款合同",sTotalCount1,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
        System.out.println("--------------------------------【▼第1步：结束生成主合同▼】-------------------------------------------");
        //个人保证类合同
        sFixEDocDefArr = getEdocDef(sEdocArr,"050");
        sChangeEDocDefArr = getEdocDef(sEdocArr,"051");
        // Each guarantee step follows one pattern: load the fixed and changing rows, require both
        // format paths, default page count, contract word and stamper type, pick the stamp
        // template, set sTotalCount to stamp pages plus print pages, then generate. This step runs
        // only when the contract has at least one individual guarantee.
        if(Integer.parseInt(countMap.get("IndividualCount").toString())>0)
        {
            	if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义个人保证固定条款模板");
            	if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals("")) throw new Exception("此产品没有定义个人保证变动条款模板");
            	
          	  if(sFixEDocDefArr[7] == null) sFixEDocDefArr[7] ="0" ;
              //设置选择使用的签章页
              if(sFixEDocDefArr[9] == null) sFixEDocDefArr[9] = "" ;
              if(sFixEDocDefArr[10] == null) sFixEDocDefArr[10] = "" ; 
              if("020".equals(sFixEDocDefArr[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
              else if("100".equals(sFixEDocDefArr[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
              //设置打印页数
              getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
              sPageCount = (Integer)getPrintPageCount.run(Sqlca);
              //签章页打印次数
              sTotalCount = Integer.parseInt(sFixEDocDefArr[7])+ sPageCount;  //打印页次数
            	System.out.println("【▼第2步：开始生成个人保证合同的固定条款,变动条款以及签章页▼】");
            	createEdoc(CurUser,sFixEDocDefArr,sChangeEDocDefArr, sContractSerialNo, sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr[9],sPrinterID,sStampSerialNo,"零售业务个人保证合同",sTotalCount,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
            	System.out.println("【▼第2步：结束生成个人保证合同的固定条款,变动条款以及签章页▼】");
        }
        //抵押类合同
        sFixEDocDefArr = getEdocDef(sEdocArr,"020");
        sChangeEDocDefArr = getEdocDef(sEdocArr,"021");
        // Mortgage contracts are produced when HouseCount is positive, unless the main contract
        // row's IsGuarantyMutex (index 4) is "1".
        if(Integer.parseInt(countMap.get("HouseCount").toString())>0&&!"1".equals(sFixEDocDefArr1[4]))
        {
            if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义抵押合同固定条款模板");
            if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals("")) throw new Exception("此产品没有定义抵押合同变动条款模板");
          	  if(sFixEDocDefArr[7] == null) sFixEDocDefArr[7] ="0" ;
              //设置选择使用的签章页
              if(sFixEDocDefArr[9] == null) sFixEDocDefArr[9] = "" ;
              if(sFixEDocDefArr[10] == null) sFixEDocDefArr[10] = "" ; 
              if("020".equals(sFixEDocDefArr[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
              else if("100".equals(sFixEDocDefArr[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
              //设置打印页数
              getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
              sPageCount = (Integer)getPrintPageCount.run(Sqlca);
              //签章页打印次数
              sTotalCount = Integer.parseInt(sFixEDocDefArr[7])+ sPageCount;  //打印页次数
            System.out.println("【▼第3步：开始生成抵押合同的固定条款,变动条款以及签章页▼】");
        	createEdoc(CurUser,sFixEDocDefArr,sChangeEDocDefArr, sContractSerialNo, sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr[9],sPrinterID,sStampSerialNo,"零售业务抵押合同",sTotalCount,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
        	System.out.println("【▼第3步：结束生成抵押合同的固定条款,变动条款以及签章页▼】");
        }
        //质押类合同
        sFixEDocDefArr = getEdocDef(sEdocArr,"030");
        sChangeEDocDefArr = getEdocDef(sEdocArr,"031");
        // Pledge contracts need a positive CImpawnCount and are suppressed when the main row's
        // IsImpawnMutex (index 5) is "1".
        if(Integer.parseInt(countMap.get("CImpawnCount").toString())>0&&!"1".equals(sFixEDocDefArr1[5]))
        {
            if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义质押合同固定条款模板");
            if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals("")) throw new Exception("此产品没有定义质押合同变动条款模板");
            
          	  if(sFixEDocDefArr[7] == null) sFixEDocDefArr[7] ="0" ;
	          //设置选择使用的签章页
	          if(sFixEDocDefArr[9] == null) sFixEDocDefArr[9] = "" ;
	          if(sFixEDocDefArr[10] == null) sFixEDocDefArr[10] = "" ; 
	          if("020".equals(sFixEDocDefArr[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
	          else if("100".equals(sFixEDocDefArr[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
	          //设置打印页数
	          getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
	          sPageCount = (Integer)getPrintPageCount.run(Sqlca);
	          //签章页打印次数
	          sTotalCount = Integer.parseInt(sFixEDocDefArr[7])+ sPageCount;  //打印页次数
            System.out.println("【▼第4步：开始生成质押合同的固定条款,变动条款以及签章页▼】");
        	createEdoc(CurUser,sFixEDocDefArr,sChangeEDocDefArr, sContractSerialNo, sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr[9],sPrinterID,sStampSerialNo,"零售业务质押合同",sTotalCount,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
        	System.out.println("【▼第4步：结束生成质押合同的固定条款,变动条款以及签章页▼】");
        }
        //零售业务保证
        sFixEDocDefArr = getEdocDef(sEdocArr,"040");
        sChangeEDocDefArr = getEdocDef(sEdocArr,"041");
        // Declared before both guarantee blocks so numbering runs on across them: two contracts in
        // the first block use 1 and 2, and the next block starts at 3.
        int sFlag =1;
        // Third-party guarantee contracts need a positive CooperativetCount and are suppressed
        // when the main row's IsAssureMutex (index 6) is "1".
        if(Integer.parseInt(countMap.get("CooperativetCount").toString())>0&&!"1".equals(sFixEDocDefArr1[6]))
        {
            if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义零售业务保证合同固定模板");
            if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals("")) throw new Exception("此产品没有定义零售业务保证合同变动条款模板");
            
          	  if(sFixEDocDefArr[7] == null) sFixEDocDefArr[7] ="0" ;
	          //设置选择使用的签章页
	          if(sFixEDocDefArr[9] == null) sFixEDocDefArr[9] = "" ;
	          if(sFixEDocDefArr[10] == null) sFixEDocDefArr[10] = "" ; 
	          if("020".equals(sFixEDocDefArr[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
	          else if("100".equals(sFixEDocDefArr[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
	          //设置打印页数
	          getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr1[8]);
	          sPageCount = (Integer)getPrintPageCount.run(Sqlca);
	          //签章页打印次数
	          sTotalCount = Integer.parseInt(sFixEDocDefArr[7])+ sPageCount;  //打印页次数
        	 // Selects the guaranty contracts linked to this loan through Contract_Relative with
        	 // guarantor type '02' or '03' and VouchType '010'; one set of files is produced per
        	 // row.
        	 sSql = "select SerialNo from Guaranty_Contract where SerialNo in (select ObjectNo from Contract_Relative where SerialNo = '"+sqlText(sContractSerialNo)+"' and ObjectType = 'GuarantyContract')  and GuarantorType in ('02','03') and VouchType = '010'"; //担保人类型为零售、个人反担保
            rs = Sqlca.getASResultSet(sSql);
            // sFlag numbers the guaranty contracts of this loop and the next one from 1. It is appended to the
            // fixed-clause and stamp-page file names so each guaranty contract gets its own files.
            while(rs.next())
            {
                String sGCSerialNo = DataConvert.toString(rs.getString("SerialNo"));
                if(sGCSerialNo == null) sGCSerialNo="";
                System.out.println("【▼第5步：开始生成合作商保证合同的固定条款,变动条款以及签章页▼】");
                createEdocForCAssure(CurUser,sFixEDocDefArr,sChangeEDocDefArr, sContractSerialNo, sGCSerialNo,sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr[9],sPrinterID,sStampSerialNo,sFlag,"零售业务担保合同",sTotalCount,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
                sFlag++;
                System.out.println("【▼第5步：结束生成合作商保证合同的固定条款,变动条款以及签章页▼】");
            }
            rs.getStatement().close();
        }
        // This block reuses the "040" and "041" template rows loaded for the previous block and
        // does not check IsAssureMutex; it runs whenever CPApplicantorCount is positive.
        if(Integer.parseInt(countMap.get("CPApplicantorCount").toString())>0)
        {
            if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义零售业务保证固定模板");
            if(sChangeEDocDefArr[2]==null||sChangeEDocDefArr[2].equals("")) throw new Exception("此产品没有定义零售业务保证变动条款模板");
            
          	  if(sFixEDocDefArr[7] == null) sFixEDocDefArr[7] ="0" ;
	          //设置选择使用的签章页
	          if(sFixEDocDefArr[9] == null) sFixEDocDefArr[9] = "" ;
	          if(sFixEDocDefArr[10] == null) sFixEDocDefArr[10] = "" ; 
	          if("020".equals(sFixEDocDefArr[10])){sUseStamperDocName=sEitherStamperDocName;sUseStamperXmlName=sEitherStamperXmlName;}
	          else if("100".equals(sFixEDocDefArr[10])){sUseStamperDocName=sThreeStamperDocName;sUseStamperXmlName=sThreeStamperXmlName;}
	          //设置打印页数
	          getPrintPageCount.setAttribute("PrintType", sFixEDocDefArr[8]);
	          sPageCount = (Integer)getPrintPageCount.run(Sqlca);
	          //签章页打印次数
	          sTotalCount = Integer.parseInt(sFixEDocDefArr1[7])+ sPageCount;  //打印页次数
        	    // Same linkage as the previous query but for guarantor types '01' and '04'; sFlag
        	    // keeps counting from where the previous loop stopped.
        	    sSql = "select SerialNo from Guaranty_Contract where SerialNo in (select ObjectNo from Contract_Relative where SerialNo = '"+sqlText(sContractSerialNo)+"' and ObjectType = 'GuarantyContract')  and GuarantorType in ('01','04') and VouchType = '010'"; //担保人类型为公司、农民专业合作社
             rs = Sqlca.getASResultSet(sSql);
             while(rs.next())
             {
	             String sGCSerialNo = DataConvert.toString(rs.getString("SerialNo"));
	             if(sGCSerialNo == null) sGCSerialNo="";
	             System.out.println("【▼第6步：开始生成公司保证合同的固定条款,变动条款以及签章页▼】");
	             createEdocForCAssure(CurUser,sFixEDocDefArr,sChangeEDocDefArr, sContractSerialNo, sGCSerialNo,sContractObjectType, FileSavePath, Sqlca,sUseStamperDocName, sUseStamperXmlName, sFixEDocDefArr[9],sPrinterID,sStampSerialNo,sFlag,"零售业务担保合同",sTotalCount,sCreateFlag,sAddress,sCustomerName,sSealType,sStamperName);
	             sFlag++; 
               System.out.println("【▼第6步：结束生成公司保证合同的固定条款,变动条款以及签章页▼】");
             }
             rs.getStatement().close();
        }
        //合同面签声明
        String[][] sDeclareEdocArr = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef from edoc_define where  EdocType = '070' and IsInUse='1'");
        if(sDeclareEdocArr == null)
        	throw new Exception("示例银行合同面签声明模板未找到");
        String sDeclareFullpathDoc = sDeclareEdocArr[0][0];
        String sDeclareFullpathXml = sDeclareEdocArr[0][1];
        if(sDeclareFullpathDoc == null) sDeclareFullpathDoc = "";
        if(sDeclareFullpathXml == null) sDeclareFullpathXml = "";
        // creditSingerContract splits this name for the edoc number and strips its last four
        // characters to build the output name.
        String sDeclareFileName = StringFunction.getFileName(sDeclareFullpathDoc);
        System.out.println("【▼第7步：开始生成示例银行合同面签声明▼】");
        creditSingerContract(FileSavePath, sDeclareFileName, sDeclareFullpathDoc, sDeclareFullpathXml,sContractSerialNo, Sqlca, sContractObjectType,1, "");
        System.out.println("【▼第7步：结束生成示例银行合同面签声明▼】");
        //质物清单
        sFixEDocDefArr = getEdocDef(sEdocArr,"060");
        // The pledge list is produced for any positive CImpawnCount without the pledge mutex
        // check. It needs both the format and the data definition path of type "060", and its copy
        // count is sTotalCount1.
        if(Integer.parseInt(countMap.get("CImpawnCount").toString())>0)
        {
            if(sFixEDocDefArr[2]==null||sFixEDocDefArr[2].equals("")) throw new Exception("此产品没有定义质押物清单格式文件");
            if(sFixEDocDefArr[3]==null||sFixEDocDefArr[3].equals("")) throw new Exception("此产品没有定义质押物清单数据定义文件");
            
            String sFileName = StringFunction.getFileName(sFixEDocDefArr[2]);
            System.out.println("【▼第8步：开始生成质物清单▼】");
            creditSingerContract(FileSavePath, sFileName, sFixEDocDefArr[2], sFixEDocDefArr[3],sContractSerialNo, Sqlca,sContractObjectType, sTotalCount1, "");
            System.out.println("【▼第8步：结束生成质物清单▼】");
        }
        
        //生成单证类
        
        //个人借款补充协议【增值贷】
        if("1140050".equals(sBusinessType))
        {
        	String sFileName = "个人借款补充协议【增值贷】";
        	System.out.println("-------------------------------开始生成个人借款补充协议【增值贷】--------------------------------------");
        	if(!"create".equals(sCreateFlag)){
        	createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileName,Sqlca,"零售业务单证",sTotalCount1, CurUser,sPrinterID,sStampSerialNo,sTotalCount1,"",sAddress,sCustomerName,sSealType,sStamperName);
        	}
            System.out.println("-------------------------------结束生成生成个人借款补充协议【增值贷】--------------------------------------");
        }
        //个人借款补充协议【直客式】
        else if("1110060".equals(sBusinessType))
        {
        	//有零售业务保证的借款合同不产生个人借款补充协议【直客式】
        	if(Integer.parseInt(countMap.get("CooperativetCount").toString())==0){
	        	// The "1110060" supplement is produced only when the contract has no third-party
	        	// guarantee, and it passes Count 1.
	        	String sFileName = "个人借款补充协议【直客式】";
	        	System.out.println("-------------------------------开始生成个人借款补充协议【直客式】--------------------------------------");
	        	if(!"create".equals(sCreateFlag)){
	        	createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileName,Sqlca,"零售业务单证",sTotalCount1, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
	        	}
	            System.out.println("-------------------------------结束生成个人借款补充协议【直客式】--------------------------------------");
        	}
        }
        //生成抵押类所有的单证类的东西
        if(Integer.parseInt(countMap.get("HouseCount").toString())>0&&!"create".equals(sCreateFlag))
        {
        	System.out.println("---------------------------开始生成单证类-------------------------------------------");
            // Templates in the stamp template folder are listed once and then matched per guaranty
            // area and document letter (L, W, D, J, S, T) through FileList.getEdocDef2. The string
            // "false" means there is no template for that combination.
            String[][] sFileArray = FileList.getStampers(FileSavePath+"/Template/EStamper/");
            // Each letter keeps its own list of documents already generated, in the form
            // "@key@key@" and starting as "@". A document is skipped when "@key@" is already
            // present, so several guaranties in the same area produce it once.
            String sLFileTempName ="@";
            String sWFileTempName ="@";
            String sDFileTempName ="@";
            String sJFileTempName ="@";
            String sSFileTempName ="@";
            String sTFileTempName ="@";
            // Guaranties of type '020010' linked to this contract through Guaranty_Relative are
            // handled row by row; an empty area code skips every area-based document for that row.
            sSql =" select GI.GuarantyArea,GI.GuarantyID from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR  where GR.ObjectType = 'CBContractApply'  and GR.ObjectNo = '"+sqlText(sContractSerialNo)+"' and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'";
            rs = Sqlca.getASResultSet(sSql);
            while(rs.next())
            {
        	  sAreaCode = rs.getString("GuarantyArea");
        	  String sGuarantyID = rs.getString("GuarantyID");
        	  if(sAreaCode==null) sAreaCode="";
        	  if(sGuarantyID==null) sGuarantyID="";
              //生成杭州市抵押登记申请书
        	  if(!"".equals(sAreaCode))
        	  {
        		  // A non-empty area code must have at least three characters or substring throws.
        		  // Codes starting with "330", apart from the three excluded, produce the 杭州市
        		  // registration form for each such guaranty with its ID, without deduplication.
        		  String sTempAreaCode = sAreaCode.substring(0, 3);
        		  if("330".equals(sTempAreaCode)&&!"330110".equals(sAreaCode)&&!"330183".equals(sAreaCode) && !"330108".equals(sAreaCode) )
        		  {
        			  String sFileName = "杭州市抵押登记申请表";
        			  System.out.println("------------开始生成杭州市抵押登记申请表--------------------");
        			  createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileName,Sqlca,"杭州市抵押登记申请表",1, CurUser,sPrinterID,sStampSerialNo,1,sGuarantyID,sAddress,sCustomerName,sSealType,sStamperName);
        			  System.out.println("------------结束生成杭州市抵押登记申请表--------------------");
        		  }
        	  }
              String[] PageCountTemp = null;
              String sLFilePathName = "";
              String sWFilePathName = "";
              String sDFilePathName = "";
              String sJFilePathName = "";
              String sSFilePathName = "";
              String sTFilePathName = "";
        	  if(!"".equals(sAreaCode))
        	  {
        		  sLFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"L");
        		  sWFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"W");
        		  sDFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"D");
        		  sJFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"J");
        		  sSFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"S");
        		  sTFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"T");
        		  if(!"false".equals(sLFilePathName))
        		  {
        			  System.out.println("生成清单名称:"+sLFilePathName);
        			  PageCountTemp = sLFilePathName.split("_");
        			  // The returned name is split on "_". Segment 1 chooses the copy count: "1"
        			  // gives 1, "0" gives sTotalCount1, and anything else leaves sPageCount from
        			  // before. Segments 0 and 2 form the dedupe key, so "A_0_B" gives count
        			  // sTotalCount1 and key "AB"; fewer than three segments throws.
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  // After generation the key is appended: "@" becomes "@AB@", and a later key
        			  // "CD" gives "@AB@CD@".
        			  if(sLFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sLFilePathName+"+---------------------------------");
                          createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sLFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
                          sLFileTempName = sLFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@";
                          System.out.println("-------------------结束生成+"+ sLFilePathName+"+---------------------------------");
        			  }
        		  }
        		  // The W document is skipped for area "350181"; the D, J, S and T documents below
        		  // follow the same pattern as L.
        		  if(!"false".equals(sWFilePathName)&& !"350181".equals(sAreaCode))
        		  {
        			  System.out.println("生成委托书名称:"+sWFilePathName);
        			  PageCountTemp = sWFilePathName.split("_");
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  if(sWFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sWFilePathName+"+---------------------------------");
                          createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sWFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
                          sWFileTempName = sWFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@";
                          System.out.println("-------------------结束生成+"+ sWFilePathName+"+---------------------------------");
        			  }
        		  }
        		  if(!"false".equals(sDFilePathName))
        		  {
        			  System.out.println("生成价值确认书名称:"+sDFilePathName);
        			  PageCountTemp = sDFilePathName.split("_");
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  if(sDFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sDFilePathName+"+---------------------------------");
                          createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sDFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
                          sDFileTempName = sDFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@"; 
                          System.out.println("-------------------结束生成+"+ sDFilePathName+"+---------------------------------");
        			  }
        		  }
        		  if(!"false".equals(sJFilePathName))
        		  {
        			  System.out.println("生成具结书名称:"+sJFilePathName);
        			  PageCountTemp = sJFilePathName.split("_");
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  if(sJFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sJFilePathName+"+---------------------------------");
						  createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sJFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
						  sJFileTempName = sJFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@";
                          System.out.println("-------------------结束生成+"+ sJFilePathName+"+---------------------------------");
        			  }
        		  }
        		  if(!"false".equals(sSFilePathName))
        		  {
        			  System.out.println("生成抵押申请书名称:"+sSFilePathName);
        			  PageCountTemp = sSFilePathName.split("_");
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  if(sSFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sSFilePathName+"+---------------------------------");
                          createSingerStamper(sContractSerialNo, sContractObjectType, FileSavePath,sSFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
                          sSFileTempName = sSFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@";
                          System.out.println("-------------------结束生成+"+ sSFilePathName+"+---------------------------------");
        			  }
        		  }
        		  if(!"false".equals(sTFilePathName))
        		  {
        			  System.out.println("生成审核表名称:"+sTFilePathName);
        			  PageCountTemp = sTFilePathName.split("_");
        			  if ("1".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = 1;
        			  if ("0".equals(PageCountTemp[1])) //PageCountTemp[1]获取页数
                         sPageCount = sTotalCount1;
        			  if(sTFileTempName.indexOf("@"+PageCountTemp[0] +PageCountTemp[2]+"@") ==-1)
        			  {
        				  System.out.println("-------------------开始生成+"+ sTFilePathName+"+---------------------------------");
                          createSingerStamper(sContractSerialNo, sContractObjectType, FileSavePath,sTFilePathName,Sqlca,"零售业务单证",sPageCount, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
                          sTFileTempName = sTFileTempName +PageCountTemp[0] +PageCountTemp[2]+"@";
                          System.out.println("-------------------结束生成+"+ sTFilePathName+"+---------------------------------");
        			  }
        		  }
        	  }
            }
            rs.getStatement().close();
        }
        
        // A second pass over the same mortgage guaranties produces the Fuzhou and Fuqing
        // application and undertaking forms. The four flags below make each form appear at most
        // once per contract, whatever the number of guaranties.
        if(Integer.parseInt(countMap.get("HouseCount").toString())>0&&!"create".equals(sCreateFlag))
        {
          //1.福州房产
          String sFileNameX = "福州房地产抵押申请表(现房)";
          String sFileNameQ = "福州房地产抵押申请表(期房)";
          //2.福清房产
          String sFileNameFSX = "福清房地产抵押申请表【现房】";
          String sFileNameFJX = "福清房地产抵押具结书【现房】";
          String sFileNameFJY = "福清一手楼抵押具结书";
          String sFileNameFSY = "福清一手楼抵押申请表";
          boolean sFQXCreateFlag=true;//福清单证，现房具结书只需要生成一次
          boolean sFQQCreateFlag=true;//福清单证，期房具结书只需要生成一次
          boolean sFZXCreateFlag=true;//福州单证，现房申请表只需要生成一次
          boolean sFZQCreateFlag=true;//福州单证，期房申请表只需要生成一次
          sSql = "select GI.GuarantyArea,GI.GuarantySubType from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR  where GR.ObjectType = 'CBContractApply'  and GR.ObjectNo = '"+sqlText(sContractSerialNo)+"' and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'";
          rs = Sqlca.getASResultSet(sSql);
          while(rs.next())
          {
             String sGuarantyArea=rs.getString("GuarantyArea");
             String sGuarantySubType=rs.getString("GuarantySubType");
             if(sGuarantyArea==null) sGuarantyArea ="";
             if(sGuarantySubType == null) sGuarantySubType="";
             // Area "350181" with sub type "10" produces the existing-property application and
             // undertaking together, and sub type "20" produces the first-hand pair; other sub
             // types produce nothing.
             if("350181".equals(sGuarantyArea))
             {
            	 if("10".equals(sGuarantySubType)&&sFQXCreateFlag)
            	 {
            		 System.out.println("--------------------------------福清房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
            		 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameFSX,Sqlca,"福清房地产抵押申请表",1, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
            		 System.out.println("--------------------------------福清房地产抵押申请表（现房）生成结束--------------------------------------------------------------");
            		 System.out.println("--------------------------------福清房地产抵押具结书（现房）生成开始--------------------------------------------------------------");
            		 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameFJX,Sqlca,"福清房地产抵押具结书",1, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
            		 sFQXCreateFlag=false;
            		 System.out.println("--------------------------------福清房地产抵押具结书（现房）生成结束--------------------------------------------------------------");
            	 }
            	 else if("20".equals(sGuarantySubType)&&sFQQCreateFlag)
            	 {
            		 System.out.println("--------------------------------福清一手楼抵押具结书生成开始--------------------------------------------------------------");
            		 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameFJY,Sqlca,"福清房地产抵押申请表",1, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
            		 System.out.println("--------------------------------福清一手楼抵押具结书生成结束--------------------------------------------------------------");
            		 System.out.println("--------------------------------福清一手楼抵押申请表生成开始--------------------------------------------------------------");
            		 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameFSY,Sqlca,"福清房地产抵押具结书",1, CurUser,sPrinterID,sStampSerialNo,1,"",sAddress,sCustomerName,sSealType,sStamperName);
            		 sFQQCreateFlag=false;
            		 System.out.println("--------------------------------福清一手楼抵押申请表生成结束--------------------------------------------------------------");
            	 }
             }
             // Area "350100" is handled directly. Any other non-empty area except "350181" and
             // "350182" is cut to its first four characters plus "00", and it is handled the same
             // way if that gives "350100". Sub type "10" yields the existing-property form and
             // "20" the off-plan form.
             if("350100".equals(sGuarantyArea))
        	 {
            	 if("10".equals(sGuarantySubType)&&sFZXCreateFlag)
                	{
                		 System.out.println("--------------------------------福州房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
                		 if(!"create".equals(sCreateFlag)){
                		 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameX,Sqlca,"零售业务单证",1, CurUser,sPrinterID,sStampSerialNo,1,"", sAddress,sCustomerName,sSealType,sStamperName);
                		 }
                		 sFZXCreateFlag=false;
                	}
                	else if("20".equals(sGuarantySubType)&&sFZQCreateFlag)
                	{
                		 System.out.println("--------------------------------福州房地产抵押申请表（期房）生成开始--------------------------------------------------------------");
                		 if(!"create".equals(sCreateFlag)){
                			 createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameQ,Sqlca,"零售业务单证",1, CurUser,sPrinterID,sStampSerialNo,1,"", sAddress,sCustomerName,sSealType,sStamperName);
                         	    }
                		 sFZQCreateFlag=false;
                	}
        	 }
             else if(!"".equals(sGuarantyArea)&&!"350181".equals(sGuarantyArea)&&!"350182".equals(sGuarantyArea))
        	 {
            	    //处理成福州市的数据，来生成单据【新增零售业务抵押登记只需生成一次】
            	    sGuarantyArea=sGuarantyArea.substring(0, 4)+"00";
            		// For example, area "350102" becomes "350100" and shares the flags with direct
            		// "350100" guaranties, so each form is still produced once, while "360102"
            		// becomes "360100" and produces nothing. An area shorter than four characters
            		// makes substring throw.
            		if("350100".equals(sGuarantyArea))
                    {
                  	   if("10".equals(sGuarantySubType)&&sFZXCreateFlag)
                  	   {
                  		   System.out.println("--------------------------------福州房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
                  		   if(!"create".equals(sCreateFlag)){
                  		   createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameX,Sqlca,"零售业务单证",1, CurUser,sPrinterID,sStampSerialNo,1,"", sAddress,sCustomerName,sSealType,sStamperName);
                  		   }
                  		   sFZXCreateFlag=false;
                  	   }
                  	   else if("20".equals(sGuarantySubType)&&sFZQCreateFlag)
                  	   {
                  		   System.out.println("--------------------------------福州房地产抵押申请表（期房）生成开始--------------------------------------------------------------");
                  		   if(!"create".equals(sCreateFlag)){
                  		   createSingerStamper(sContractSerialNo, sContractObjectType,FileSavePath,sFileNameQ,Sqlca,"零售业务单证",1, CurUser,sPrinterID,sStampSerialNo,1,"", sAddress,sCustomerName,sSealType,sStamperName);
                  		   }
                  		   sFZQCreateFlag=false;
                  	   }
                    }
        	 }
          }
          rs.getStatement().close();
        }
		// One dedupe list of "@UseArea+type@" entries is shared by every guaranty in the loop
		// below, so a regional template is generated at most once per contract for each type
		// segment.
		String sFileTempName ="@";
        //生成所有单证类的没有签章页的合同,合同模板在库里已经定义，用库里面的文件名来匹配抵押物坐落区域
        System.out.println("---------------------生成所有单证类的没有签章页的合同,合同模板在库里已经定义，用库里面的文件名来匹配抵押物坐落区域-----");
        // All in-use templates of edoc type '999' with their UseArea and SingerPrintType; every
        // guaranty is compared against each of them.
        String[][] sSingerEdocArr = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef,UseArea,SingerPrintType from edoc_define where  EdocType = '999' and IsInUse='1'");
        sSql=" select GI.GuarantyArea,GI.Location from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR  where GR.ObjectType = 'CBContractApply'  and GR.ObjectNo = '"+sqlText(sContractSerialNo)+"' and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'";
        rs = Sqlca.getASResultSet(sSql);
        int i=0;
        while(rs.next())
        {
      	  String sGuarantyArea = rs.getString("GuarantyArea");//区域
      	  if(sGuarantyArea==null) sGuarantyArea="";
      	  String sLocation = rs.getString("Location");//坐落
      	  if(sLocation==null) sLocation="";
      	  
      	  //广州市花都区房地产交易与权属登记询问记录表【附表】
          if("440114".equals(sGuarantyArea))
          {
        	  // Area "440114" also gets the in-use 'J01' template for that area, filled with the
        	  // guaranty's Location as GuarantyAdd, and it needs at least one matching template
        	  // row. Its copy count is whatever sPageCount holds at this point, set by an earlier
        	  // step or an earlier loop pass.
        	  String[][] sSingerEdocArrEspecially = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef from edoc_define where  EdocType = 'J01' and IsInUse='1' and UseArea = '440114'");
              String sSingerFullpathDoc = sSingerEdocArrEspecially[0][0];//生成单证类的单证模板路径
      		  String sSingerFullpathXml = sSingerEdocArrEspecially[0][1];//生成单证类的XML路径
      		  String sFileName = StringFunction.getFileName(sSingerFullpathDoc);
      		  System.out.println("--------------------开始生成广州市花都房地产交易与权属登记询问记录表--------");
      		  creditSingerContract(FileSavePath, sFileName, sSingerFullpathDoc, sSingerFullpathXml,sContractSerialNo, Sqlca, sContractObjectType,sPageCount, sLocation);
      		  System.out.println("--------------------结束生成广州市花都房地产交易与权属登记询问记录表--------");
          }
      	  // Each template is tried against up to three levels of the guaranty's area code, and the
      	  // first level that matches and is not yet listed generates it.
      	  for(i = 0;i < sSingerEdocArr.length;i++)
      	  {
      		String sFullpathDoc = sSingerEdocArr[i][0];//生成单证类的单证模板路径
          	String sFullpathXml = sSingerEdocArr[i][1];//生成单证类的XML路径
          	if(sFullpathDoc == null ) sFullpathDoc = "";
          	if(sFullpathXml == null ) sFullpathXml = "";
          	String sUseArea = sSingerEdocArr[i][2];//适用区域
          	if(sUseArea==null) sUseArea="";
          	String sSingerPrintType = sSingerEdocArr[i][3];
          	if(sSingerPrintType == null) sSingerPrintType ="";
               String sFileName = StringFunction.getFileName(sFullpathDoc);
               System.out.println("获取的文件全名："+sFileName);
               // The file name's third "_" segment, when present, is the type part of the dedupe
               // key: for "N_X" it is empty, for "N_X_T" it is "T".
               String[] sTempValues = sFileName.split("_");
               String sTypeStamper = "";
               if(sTempValues.length>2)sTypeStamper=sTempValues[2];
               // SingerPrintType "0" sets the copy count to 1 and "1" sets it to sTotalCount1;
               // other values keep the previous sPageCount.
               if("0".equals(sSingerPrintType))sPageCount = 1;
               if("1".equals(sSingerPrintType))sPageCount = sTotalCount1;
              	//说明适用地区,适用地区在模板库里已经定义，模板库里面的编号跟合同模板编号一致							
              	//最底层的地区编号
              	if(sUseArea.equals(sGuarantyArea) && sFileTempName.indexOf("@"+sUseArea + sTypeStamper+"@")==-1)
              	{
              		// Level one is an exact match, for example "440114" against a template for
              		// "440114". An empty area code equals an empty UseArea here, so such templates
              		// are generated for guaranties without an area.
              		System.out.println("最底层地区匹配成功,地区代码:"+sUseArea);
              		System.out.println("抵押物坐落区域代码:"+sGuarantyArea);
              		creditSingerContract(FileSavePath, sFileName, sFullpathDoc, sFullpathXml,sContractSerialNo, Sqlca, sContractObjectType,sPageCount, "");
              		sFileTempName =sFileTempName +sUseArea+sTypeStamper+"@";
              	}
              	//中间地区编号
              	else if(!"".equals(sGuarantyArea))
              	{
          			String sTempGuarantyArea = sGuarantyArea;
          			// Level two is the first four characters plus "00", so "440114" becomes
          			// "440100"; it is reached only when the exact level generated nothing for this
          			// template.
          			sTempGuarantyArea = sTempGuarantyArea.substring(0, 4)+"00";
              		System.out.println("适用地区2:"+sUseArea);
              		System.out.println("抵押物坐落区域2:"+sTempGuarantyArea);
              		if(sUseArea.equals(sTempGuarantyArea) && sFileTempName.indexOf("@"+sUseArea +sTypeStamper+ "@")==-1)
              		{
              			System.out.println("中层地区匹配成功,地区代码:"+sUseArea);
              			System.out.println("抵押物坐落区域代码:"+sTempGuarantyArea);
                  		creditSingerContract(FileSavePath, sFileName, sFullpathDoc, sFullpathXml,sContractSerialNo, Sqlca, sContractObjectType,sPageCount,"");
                  		sFileTempName =sFileTempName +sUseArea+sTypeStamper+ "@";
              		}
              		else
              		{
                		//最高层的地区编号
              			String sTempGuarantyArea1 = sGuarantyArea;
              			// Level three is the first three characters plus "000", so "440114"
              			// becomes "440000"; it is tried only when neither earlier level generated
              			// this template.
              			sTempGuarantyArea1 = sTempGuarantyArea1.substring(0, 3)+"000";
                  		System.out.println("适用地区3:"+sUseArea);
                  		System.out.println("抵押物坐落区域3:"+sTempGuarantyArea1);
                		if(sUseArea.equals(sTempGuarantyArea1) && sFileTempName.indexOf("@"+sUseArea + sTypeStamper+"@")==-1)
                		{
                			System.out.println("最高层地区匹配成功,地区代码:"+sUseArea);
                  			System.out.println("抵押物坐落区域代码:"+sTempGuarantyArea1);
                        	creditSingerContract(FileSavePath, sFileName, sFullpathDoc, sFullpathXml,sContractSerialNo, Sqlca, sContractObjectType,sPageCount, "");
                        	sFileTempName =sFileTempName +sUseArea+sTypeStamper+"@";
                		}
              		}
              	}
      	  }
        }
        rs.getStatement().close();
		// Always returns "1"; any failure along the way is thrown as an exception instead.
		return "1";
	}
	
	//生成单证类方法
	public void creditSingerContract(String FileSavePath,String FileName,String FullpathDoc,String FullpathXml,String sContractSerialNo,
														Transaction Sqlca,String sContractObjectType,int sPageCount,String GuarantyAdd) throws Exception
	{
		// Writes one standalone document to WordData and registers it in EDOC_PRINT with the given
		// copy count. saveData and saveDoc receive the same map holding the contract number and
		// GuarantyAdd.
		String sOutDocFullPath = FileSavePath+"/WordData/";
		initFilePath(sOutDocFullPath);
		String sOutDocName ="";
		String sOutXmlName ="";
		String sEDocSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		String sTempEdocNo = "" ;
		String[] sTempFileName =  null;
		if(!"".equals(FileName))
		{
			// The recorded edoc number is the part before the first "_", so "K_Name.doc" gives
			// "K"; an empty name records an empty edoc number.
			sTempFileName =  FileName.split("_");
			sTempEdocNo = sTempFileName[0];
		}
		// Dropping the last four characters removes a ".doc"-style extension: contract "C1" and
		// "K_Name.doc" give the output "C1K_Name.doc". A name shorter than four characters throws.
		if(!"".equals(FileName)) FileName = FileName.substring(0,FileName.length()-4) ;
		edoc  = new EDocument(FullpathDoc,FullpathXml);
		sOutDocName = sContractSerialNo +  FileName + ".doc";
		sOutXmlName = sContractSerialNo +  FileName + ".xml";
		if(Sqlca!=null)
		{
			map = new HashMap();
			map.put("SerialNo",sContractSerialNo);
			map.put("GuarantyAdd",GuarantyAdd);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName,map,Sqlca);
		}
		// A new EDOC_PRINT row is inserted first and then updated by its serial with the file
		// name, full path and PrintCount.
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sTempEdocNo);
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ,FullPath='"+sqlText(sOutDocFullPath+sOutDocName)+"',PrintCount='"+sPageCount+"' where serialNo = '"+sqlText(sEDocSerialNo)+"'");
	}
	
	//生成主合同
	public void createEdoc(ASUser CurUser,String[] sFixEDocDefArr,String[] sChangeEDocDefArr, 
							String sContractSerialNo,String sContractObjectType,String FileSavePath,
							Transaction Sqlca,String sStamperDocName,String sStamperXmlName,
							String sContractWord,String sPrinterID,String sStampSerialNo,String StamperTitleName,
							int sPageCount,String sCreateFlag,String Address,String CustomerName,String SealType,String StamperName) throws Exception
	{
		// Produces one contract in up to three parts: fixed clauses into WordData, a stamp page
		// into StamperData unless CreateFlag is "create", then changing clauses into WordData.
		// Each clause part gets its own EDOC_PRINT row carrying sPageCount, and the stamp page
		// gets an EDOC_STAMPER row.
		String sOutDocFullPath = FileSavePath+"/WordData/";
		initFilePath(sOutDocFullPath);
		String sOutStamperFullPath = FileSavePath+"/StamperData/";
		initFilePath(sOutStamperFullPath);
		String sOutDocName ="";
		String sOutXmlName ="";
		String sEDocSerialNo = "";
		String sStamperSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		//生成固定条款
		System.out.println("---------------------------------固定条款-----------------------------------------");
		edoc  = new EDocument(sFixEDocDefArr[2],sFixEDocDefArr[3]);
		// Clause files are named edoc number, underscore, contract number, for example
		// "E1_C1.doc"; a second call with the same row and contract writes to the same names.
		sOutDocName = sFixEDocDefArr[0] +"_" + sContractSerialNo + ".doc";
		sOutXmlName = sFixEDocDefArr[0] +"_" + sContractSerialNo + ".xml";
		if(Sqlca!=null)
		{
			map = new HashMap();
			map.put("SerialNo",sContractSerialNo);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName,map,Sqlca);
		}
		// The fixed-clause print serial is kept because the stamp page record below is linked to
		// it.
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sFixEDocDefArr[0]);
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ,FullPath='"+sqlText(sOutDocFullPath+sOutDocName)+"',PrintCount='"+sPageCount+"' where serialNo = '"+sqlText(sEDocSerialNo)+"'");
		System.out.println("OutFName="+sOutDocName);
		System.out.println("---------------------------------固定条款-----------------------------------------");
		
		if(!"create".equals(sCreateFlag)){
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		 // The stamp template's file name without ".doc" keys the InitializeStamper entries in
		 // code_library. Attribute4 is taken as the template ID and Attribute6 as its description,
		 // and both are blank when no entry exists.
		 String StamperTemple = StringFunction.getFileName(sStamperDocName).replace(".doc", "");
		 String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(StamperTemple)+"' and rownum = 1 ");//获取模板号
		 String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(StamperTemple)+"' and rownum = 1 ");//获取描述
		 if(CFS_TEMPLATE_ID ==null) CFS_TEMPLATE_ID = "";
		 if(CFS_SEAL_DESC ==null) CFS_SEAL_DESC = "";
		//生成签章页
		System.out.println("---------------------------------签章页-----------------------------------------");
		// Stamp page files use the reverse order, contract number then edoc number, for example
		// "C1E1.doc", and are written to StamperData.
		sOutXmlName = sContractSerialNo + sFixEDocDefArr[0] +".xml";
		sOutDocName = sContractSerialNo + sFixEDocDefArr[0] +".doc";
		edoc  = new EDocument(sStamperDocName,sStamperXmlName);
		map = new HashMap();
		map.put("SerialNo",sContractSerialNo);
		//添加合同字号
		map.put("ContractWord",sContractWord);
		if(Sqlca!=null)
		{
			edoc.saveData(sOutStamperFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutStamperFullPath+sOutDocName,map,Sqlca);
		}
		// By position, the fixed-clause print serial lands in the ObjectType column and the edoc
		// number in ObjectNo. The contract number and object type fill the RELATIVE columns that
		// the invalidation step in run matches.
		sStamperSerialNo = initStamperDocument(Sqlca,sEDocSerialNo,sFixEDocDefArr[0],sContractSerialNo,sContractObjectType); 
		long lFileLen = new File(sOutDocName).length();
		//更新电子印章的打印信息
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"+sqlText(sOutStamperFullPath+sOutDocName)+"',"+
						"ContentType='application/msword',ContentLength='"+lFileLen+"',"+
						"FileName='"+sqlText(sOutDocName)+"',"+
						"CFS_TITLE='"+sqlText(StamperTitleName)+"',"+   //页面名称
						"CustomerName='"+sqlText(CustomerName)+"',"+   //客户名称
						"CFS_COMMENT='"+sqlText(CustomerName)+"',"+   //印章备注
						"CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+ //模板号
						"CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+//模板描述
						"REQ_STAMP_NAME='"+sqlText(StamperName)+"',"+//印章授权人
						"ArtificialNo='"+sqlText(sContractSerialNo)+"',"+//合同号 
						"Cfs_Seal_Copys='"+sPageCount+"',"+//印章页数
						"InputTime='"+StringFunction.getToday()+"',"+//登记日期
						"InputOrg='"+sqlText(CurUser.getOrgID())+"',"+//登记机构
						"REQ_PRINTER_ID='"+sqlText(sPrinterID)+"',"+ //打印机ID
						"REQ_PRINT_TYPE='"+sqlText(SealType)+"',"+ //印花类型
						"REQ_STAMP_ID='',"+//电子印章印专用账户
						"CFS_PROPOSER_MANAGER='"+sqlText(Address)+"',"+//所属分行
						"InputUser='"+sqlText(CurUser.getUserID())+"'"+
						" where SerialNo='"+sqlText(sStamperSerialNo)+"'";
		// The update fills the stamp record with path, title, customer name as comment, template
		// ID and description, copy count (Cfs_Seal_Copys set to sPageCount), printer, authoriser,
		// seal type and branch address, and it always sets REQ_STAMP_ID to empty.
		Sqlca.executeSQL(sUpdSql);
        System.out.println("---------------------------------签章页-----------------------------------------");
		}
        System.out.println("---------------------------------变动条款-----------------------------------------");
		//生成变动条款
		edoc  = new EDocument(sChangeEDocDefArr[2],sChangeEDocDefArr[3]);
		sOutDocName = sChangeEDocDefArr[0] +"_" + sContractSerialNo + ".doc";
		sOutXmlName = sChangeEDocDefArr[0] +"_" + sContractSerialNo + ".xml";
		if(Sqlca!=null)
		{
			map = new HashMap();
			map.put("SerialNo",sContractSerialNo);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName,map,Sqlca);
		}
		// Changing clauses get a separate EDOC_PRINT row with the same sPageCount; the stamp
		// record stays linked only to the fixed-clause row.
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sChangeEDocDefArr[0]);
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ,FullPath='"+sqlText(sOutDocFullPath+sOutDocName)+"',PrintCount='"+sPageCount+"' where serialNo = '"+sqlText(sEDocSerialNo)+"'");
 		System.out.println("OutFName="+sOutDocName);  
        System.out.println("---------------------------------变动条款-----------------------------------------");
	
	}
	
	
	
	//取得文档定义
	public String[] getEdocDef(String[][] sEdocArr,String edoctype )
	{
		// Returns the first row whose column 1 equals edoctype. Without a match it returns a fresh
		// four-element array of empty strings, so callers may read indexes 0 to 3, but reading
		// index 4 or higher throws ArrayIndexOutOfBoundsException.
		String sReturnValue[] = {"","","",""};
		for(int i=0;i<sEdocArr.length;i++)
		{
			if(sEdocArr[i][1].equals(edoctype))
			{
				// The matched row array itself is returned rather than a copy, so defaults that
				// callers write into it also change sEdocArr.
				sReturnValue = sEdocArr[i];
				break;
			}
		}
		return sReturnValue;
	}
	
	//生成合同
	public  String initEDocument(Transaction sqlca,String objecttype,String objectno,String edocno) throws Exception
	{
		// Takes the next EDOC_PRINT serial from DBKeyHelp and inserts an active row (Status '1')
		// with empty content length, org and user; callers fill in the file details afterwards by
		// that serial.
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_PRINT","SERIALNO",sqlca);
		sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"+
				"values('"+sqlText(sSerialNo)+"','"+sqlText(objectno)+"','"+sqlText(objecttype)+"','"+sqlText(edocno)+"','application/msword','','"+StringFunction.getTodayNow()+"','','','1')");
		return sSerialNo;
	}
	
    //生成签章关联信息
	public String initStamperDocument(Transaction sqlca,String objecttype,String objectno,String sContractSerialNo,String sContractObjectType) throws Exception 
    {
		//生成签章页时文档编号
		String sStamperNo = "010";
		// Every stamp record gets EDocNo '010' whatever the document. Values go in by position:
		// objectno to ObjectNo, objecttype to ObjectType, the contract pair to RELATIVEOBJECTNO
		// and RELATIVEOBJECTTYPE, and Status '1'.
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_STAMPER","SerialNo",sqlca);
		sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) "+
						"values('"+sqlText(sSerialNo)+"','"+sqlText(objectno)+"','"+sqlText(objecttype)+"','"+sStamperNo+"','"+sqlText(sContractSerialNo)+"','"+sqlText(sContractObjectType)+"','1')");
		return sSerialNo;
	}

	//SQL字符串常量中的单引号转义
	private static String sqlText(String sValue)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal, for example
		// O'Neil becomes O''Neil. Null stays null, which string concatenation then renders as the
		// four letters null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
  /**
	 * 检查指定目录是否存在,不存在就创建
	 * @param sBasePath
	 */
    public  void initFilePath(String sBasePath){
    		File dFile = null;
    		try {
    			dFile = new File(sBasePath);
    			// Creates the whole chain of missing folders and leaves an existing path as it is;
    			// any exception is caught and ignored.
    			if (!dFile.exists()) dFile.mkdirs();
    		}
    		catch (Exception e) {
    		}
    }
	/**
	 * 生成单证类信息
	 * @throws Exception 
	 */
    public void createSingerStamper(String sContractSerialNo,String sContractObjectType,String FileSavePath,String sFileName,Transaction Sqlca,String StamperTitleName,int sPageCount,ASUser CurUser,String sPrinterID,String sStampSerialNo,int Count,String GuarantyID,String Address,String CustomerName,String SealType,String StamperName) throws Exception
    {
    	// Produces one standalone document from the stamp template folder, using
    	// FileSavePath/Template/EStamper/ plus sFileName plus ".doc" or ".xml". The output goes to
    	// StamperData as contract number plus sFileName, so "C1" and "Form" give "C1Form.doc", and
    	// it is registered in EDOC_STAMPER, not EDOC_PRINT.
    	EDocument edoc = null;
		String sOutDocName ="";
		String sOutXmlName ="";
		sOutXmlName = sContractSerialNo + sFileName +".xml";
		sOutDocName = sContractSerialNo + sFileName +".doc";
		String sStamperDocName = FileSavePath+"/Template/EStamper/"+ sFileName+".doc" ;
		String sStamperXmlName = FileSavePath+"/Template/EStamper/"+ sFileName+".xml" ;
		edoc  = new EDocument(sStamperDocName,sStamperXmlName);
		String sOutStamperFullPath = FileSavePath+"/StamperData/";
		initFilePath(sOutStamperFullPath);
		HashMap map = new HashMap();
		map.put("SerialNo",sContractSerialNo);
		// Count reaches the template data as a string, and GuarantyID passes the guaranty, which
		// is empty for contract-wide forms.
		map.put("Count",String.valueOf(Count));
		map.put("GuarantyID",GuarantyID);
		if(Sqlca!=null)
		{
			edoc.saveData(sOutStamperFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutStamperFullPath+sOutDocName,map,Sqlca);
		}
		//生成签章关联信息
		String sStamperSerialNo = initStamperDocument(Sqlca,"","030",sContractSerialNo,sContractObjectType); 
		long lFileLen = new File(sOutDocName).length();
		//更新电子印章的打印信息
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		// The stamp record inserted just above has ObjectNo '030' and an empty ObjectType. The
		// template ID and description are looked up by the bare document name, whereas createEdoc
		// uses the stamp template's name.
		String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sFileName)+"' and rownum = 1 ");//获取模板号
		String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sFileName)+"' and rownum = 1 ");//获取描述
		if(CFS_TEMPLATE_ID ==null) CFS_TEMPLATE_ID = "";
		if(CFS_SEAL_DESC ==null) CFS_SEAL_DESC = "";
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"+sqlText(sOutStamperFullPath+sOutDocName)+"',"+
						"ContentType='application/msword',ContentLength='"+lFileLen+"',"+
						"FileName='"+sqlText(sOutDocName)+"',"+
						"CFS_TITLE='"+sqlText(StamperTitleName)+"',"+   //页面名称
						"CustomerName='"+sqlText(CustomerName)+"',"+
						"CFS_COMMENT='"+sqlText(CustomerName) +"',"+
						"CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+ //模板号
						"CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+//模板描述
						"ArtificialNo='"+sqlText(sContractSerialNo)+"',"+//合同号 
						"Cfs_Seal_Copys='"+sPageCount+"',"+//打印页数
						"InputTime='"+StringFunction.getToday()+"',"+//登记日期
						"InputOrg='"+sqlText(CurUser.getOrgID())+"',"+//登记机构
            			"REQ_STAMP_NAME='"+sqlText(StamperName)+"',"+  //印章授权人
            			"REQ_PRINTER_ID='"+sqlText(sPrinterID)+"',"+  //打印机ID
            			"REQ_STAMP_ID='',"+ //电子印章印专用账户
            			"CFS_PROPOSER_MANAGER='"+sqlText(Address)+"',"+  //所属分行
            			"REQ_PRINT_TYPE='"+sqlText(SealType)+"',"+   //印花类型
						"InputUser='"+sqlText(CurUser.getUserID())+"'"+
						" where SerialNo='"+sqlText(sStamperSerialNo)+"'";
		Sqlca.executeSQL(sUpdSql);
    }
	
	//生成合作商保证类
	public void createEdocForCAssure(ASUser CurUser,String[] sFixEDocDefArr,String[] sChangeEDocDefArr, 
			String sContractSerialNo,String sGCSerialNo,String sContractObjectType,String FileSavePath,
			Transaction Sqlca,String sStamperDocName,String sStamperXmlName,
			String sContractWord,String sPrinterID,String sStampSerialNo,int sFlag,String StamperTitleName,int sPageCount,String CreateFlag,String Address,String CustomerName,String SealType,String StamperName) throws Exception
    {
		// Produces the same three parts as createEdoc for one guaranty contract. The guaranty
		// serial is added to each data map as GuarantyID, and sFlag is appended to every output
		// name so several guaranty contracts of one loan do not overwrite each other.
		String sOutDocFullPath = FileSavePath+"/WordData/";
		initFilePath(sOutDocFullPath);
		String sOutStamperFullPath = FileSavePath+"/StamperData/";
		initFilePath(sOutStamperFullPath);
		String sOutDocName ="";
		String sOutXmlName ="";
		String sEDocSerialNo = "";
		String sStamperSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		//生成固定条款
		System.out.println("---------------------------------固定条款-----------------------------------------");
		edoc  = new EDocument(sFixEDocDefArr[2],sFixEDocDefArr[3]);
		// For example, edoc "E4", contract "C1" and sFlag 2 give "E4_C12.doc".
		sOutDocName = sFixEDocDefArr[0] +"_" + sContractSerialNo +String.valueOf(sFlag)+ ".doc";
		sOutXmlName = sFixEDocDefArr[0] +"_" + sContractSerialNo +String.valueOf(sFlag)+ ".xml";
		if(Sqlca!=null)
		{
			map = new HashMap();
			map.put("SerialNo",sContractSerialNo);
			map.put("GuarantyID",sGCSerialNo);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName,map,Sqlca);
		}
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sFixEDocDefArr[0]);
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ,FullPath='"+sqlText(sOutDocFullPath+sOutDocName)+"',PrintCount='"+sPageCount+"' where serialNo = '"+sqlText(sEDocSerialNo)+"'");
		System.out.println("OutFName="+sOutDocName);  
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		 // Unlike in createEdoc, this template lookup runs before the create check, so it happens
		 // for every call.
		 String StamperTemple = StringFunction.getFileName(sStamperDocName).replace(".doc", "");
		 String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(StamperTemple)+"' and rownum = 1 ");//获取模板号
		 String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(StamperTemple)+"' and rownum = 1 ");//获取描述
		 if(CFS_TEMPLATE_ID ==null) CFS_TEMPLATE_ID = "";
		 if(CFS_SEAL_DESC ==null) CFS_SEAL_DESC = "";
		 System.out.println("---------------------------------固定条款-----------------------------------------");
		if(!"create".equals(CreateFlag)){
		//生成签章页
		System.out.println("---------------------------------签章页-----------------------------------------");
		// Stamp page names are the contract number plus sFlag only, for example "C12.doc", without
		// the edoc number.
		sOutXmlName = sContractSerialNo +String.valueOf(sFlag) +".xml";
		sOutDocName = sContractSerialNo +String.valueOf(sFlag) +".doc";
		edoc  = new EDocument(sStamperDocName,sStamperXmlName);
		map = new HashMap();
		map.put("SerialNo",sContractSerialNo);
		//添加合同字号
		map.put("ContractWord",sContractWord);
		map.put("GuarantyID",sGCSerialNo);
		if(Sqlca!=null)
		{
			edoc.saveData(sOutStamperFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutStamperFullPath+sOutDocName,map,Sqlca);
		}
		// The stamp record is linked as in createEdoc, with the fixed-clause print serial in
		// ObjectType and the edoc number in ObjectNo.
		sStamperSerialNo = initStamperDocument(Sqlca,sEDocSerialNo,sFixEDocDefArr[0],sContractSerialNo,sContractObjectType); 
		long lFileLen = new File(sOutDocName).length();
		//更新电子印章的打印信息
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"+sqlText(sOutStamperFullPath+sOutDocName)+"',"+
						"ContentType='application/msword',ContentLength='"+lFileLen+"',"+
						"FileName='"+sqlText(sOutDocName)+"',"+
						"CFS_TITLE='"+sqlText(StamperTitleName)+"',"+   //页面名称
						"CustomerName='"+sqlText(CustomerName)+"',"+   //客户名称
						"CFS_COMMENT='"+sqlText(CustomerName)+"',"+   //印章备注
						"CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+ //模板号
						"CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+//模板描述
						"ArtificialNo='"+sqlText(sContractSerialNo)+"',"+//合同号 
						"InputTime='"+StringFunction.getToday()+"',"+//登记日期
						"InputOrg='"+sqlText(CurUser.getOrgID())+"',"+//登记机构
						"REQ_PRINTER_ID='"+sqlText(sPrinterID)+"',"+
						"Cfs_Seal_Copys='"+sPageCount+"',"+  //打印页数
						"REQ_STAMP_NAME='"+sqlText(StamperName)+"',"+  //印章授权人
						"REQ_STAMP_ID='',"+  //电子印章印专用账户 
						"CFS_PROPOSER_MANAGER='"+sqlText(Address)+"',"+  //所属分行
						"REQ_PRINT_TYPE='"+sqlText(SealType)+"',"+   //印花类型
						"InputUser='"+sqlText(CurUser.getUserID())+"'"+
						" where SerialNo='"+sqlText(sStamperSerialNo)+"'";
		Sqlca.executeSQL(sUpdSql);
		System.out.println("---------------------------------签章页-----------------------------------------");
		}
		System.out.println("---------------------------------变动条款-----------------------------------------");
		//生成变动条款
		edoc  = new EDocument(sChangeEDocDefArr[2],sChangeEDocDefArr[3]);
		// Changing clauses follow the fixed-clause naming, for example "E5_C12.doc", and get their
		// own EDOC_PRINT row.
		sOutDocName = sChangeEDocDefArr[0] +"_" + sContractSerialNo +String.valueOf(sFlag)+ ".doc";
		sOutXmlName = sChangeEDocDefArr[0] +"_" + sContractSerialNo +String.valueOf(sFlag)+ ".xml";
		if(Sqlca!=null)
		{
			map = new HashMap();
			map.put("SerialNo",sContractSerialNo);
			map.put("GuarantyID",sGCSerialNo);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map,Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName,map,Sqlca);
		}
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sChangeEDocDefArr[0]);
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ,FullPath='"+sqlText(sOutDocFullPath+sOutDocName)+"',PrintCount='"+sPageCount+"' where serialNo = '"+sqlText(sEDocSerialNo)+"'");
		System.out.println("OutFName="+sOutDocName);  
		System.out.println("---------------------------------变动条款-----------------------------------------");
    }
}
