/*
 * Builds the electronic documents for a loan-contract change request, then moves the request on in
 * its workflow. First it sets Status '2' on the change's earlier EDOC_PRINT and EDOC_STAMPER rows.
 * It then asks GetChangeContractCount which guarantee, mortgage, pledge and company-guarantee
 * contracts the change touches, and for each kind with a positive count it renders a fixed-clause
 * and a change-clause document through createEdoc. When the counts flag it, a supplementary
 * agreement is rendered through createEdoc1, once per affected due number. Each rendered
 * fixed-clause file gets a new EDOC_PRINT row and an EDOC_STAMPER row; the stamper row is filled
 * with a rendered signature page unless CreateFlag is "create".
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

import java.io.File;
import java.util.HashMap;

/**
 * 变更word合同数据处理
 * 
 */
public class DataChangeContractoWord extends Bizlet {
	//生成变更合同电子文档
	public Object run(Transaction Sqlca) throws Exception{
		//输入参数
		String UserID = (String)this.getAttribute("UserID");
		// Fixed object type that tags every print and stamper row run writes, and limits the void
		// updates below to this change's rows.
		String ObjectType = "CBChangeApply";
		String SerialNo = (String) this.getAttribute("ContractSerialNo");//合同编号
		String ChangeSerialNo = (String) this.getAttribute("ChangeSerialNo");//变更申请编号
		// CreateFlag steers later steps: "create" skips signature-page rendering inside createEdoc
		// and createEdoc1, while "MT" skips the PhaseType updates and the archiving at the end of
		// run.
		String CreateFlag=(String)this.getAttribute("CreateFlag");
		String ApplySerialNo = (String)this.getAttribute("ApplySerialNo");
		// Missing inputs become empty strings. sqlText passes null through, so string
		// concatenation would otherwise put the text "null" into SQL literals and file names.
		if(SerialNo == null) {
			SerialNo = "";
		}
		if(ApplySerialNo == null) {
			ApplySerialNo = "";
		}
		if(ChangeSerialNo == null) {
			ChangeSerialNo = "";
		}
		
		//取电子合同文件存放路径
		String FileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		String wchar1 = null ;
		// Set to 1 as soon as any document kind is generated; it decides between the two PhaseType
		// branches at the end of run.
		int intSign = 0;//标示是否生成电子合同
		ASUser User = new ASUser(UserID,Sqlca);
		String printerId = "";//授权印刷单位标示
		String stampId = "";//印刷号
		String stamperName = "";//印刷版类型
		// Candidate signature-page templates. Each document block below copies one pair into
		// stempername and stampxmlname according to the StamperType in EDOC_DEFINE.
		String stempername1 = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/签章页两方(变更).doc").toString();
		String stampxmlname1 = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/签章页两方(变更).xml").toString();
		String stempername2 = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/签章页三方(变更).doc").toString();
		String stampxmlname2 = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/签章页三方(变更).xml").toString();
		
		String pcotemplatename = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/个人贷款变更补充协议签章页.doc").toString();
		String pcoxmltemplatename = new StringBuilder(String.valueOf(FileSavePath)).append("/Template/EStamper/个人贷款变更补充协议签章页.xml").toString();
		String stempername = "";
		String stampxmlname = "";
        // Reads printer data from the org that operates the contract. If no row is found, the
        // empty defaults above are kept.
        ASResultSet ars = Sqlca.getASResultSet(" select PrinterID,StampSerialNo,StamperName "
                +" from Org_info where OrgID =(select "
                +" OperateOrgID from Business_Contract where SerialnO = '"+sqlText(SerialNo)+"')");
        if(ars.next()){
        	printerId = DataConvert.toString(ars.getString("PrinterID"));//授权印刷单位标示
        	stamperName = DataConvert.toString(ars.getString("StamperName"));//印刷版类型
        	
        }
        // Normalised to empty strings so the EDOC_STAMPER update never writes the literal text
        // null.
        if(printerId==null)printerId="";
        if(stampId==null)stampId="";
        if(stamperName==null)stamperName="";
        // The statement is closed before ars is reassigned to the next query.
        ars.getStatement().close();
		// Follows the contract's SaleteamID to its SALE_CHANNEL row, then to that channel's sign
		// centre, and reads the centre's Address; the result is stored as CFS_PROPOSER_MANAGER.
		String cfsProposer = "select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+sqlText(SerialNo)+"'))";
		String cfsProposerManager = Sqlca.getString(cfsProposer);
		if(cfsProposerManager==null)cfsProposerManager="";
		String customerName = "";//客户名称
		String sealType = "";
		String[] stamperContractMessage1 ={"","","",""};
		String[] stamperContractMessage ={"","","",""};
		ars = Sqlca.getASResultSet("select CustomerName,SealType from business_contract where serialno = '"+sqlText(SerialNo)+"'");
		if(ars.next()){
			customerName = DataConvert.toString(ars.getString("CustomerName"));//客户名称
			sealType  = DataConvert.toString(ars.getString("SealType"));//印章类型
		}
		if(customerName==null)customerName="";
		if(sealType==null)sealType="";
		// Contract seal codes are remapped for REQ_PRINT_TYPE: "01" becomes "0" and "02" becomes
		// "2"; any other value passes through unchanged.
		if("01".equals(sealType)) {
			sealType = "0";
		}
		if("02".equals(sealType)) {
			sealType = "2";
		}
		ars.getStatement().close();
		
		//作废该变更申请的印刷表数据
		String UpdateSql = " update EDOC_PRINT set Status='2' where ObjectNo='"+sqlText(ChangeSerialNo)+"'" +
		" and ObjectType = '"+ObjectType+"'";
		// Earlier print rows of this change get Status '2', so after a rerun only the rows
		// inserted below carry Status '1'.
		Sqlca.executeSQL(UpdateSql);
		
		//作废该变更申请的印章表数据
		UpdateSql = " update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+sqlText(ChangeSerialNo)+"'" +
		" and RelativeObjectType = '"+ObjectType+"'";
		// The same voiding is applied to the change's earlier signature-page rows.
		Sqlca.executeSQL(UpdateSql);
		
		// Matrix columns are 0 EdocNo, 1 EdocType, 2 fullpathfmt, 3 fullpathdef, 4 ContractWord, 5
		// StamperType. getEdocDef and the blocks below index by these positions. Only definitions
		// that are in use and whose type starts with B are loaded.
		String [][]EdocNo=Sqlca.getStringMatrix("select EdocNo,EdocType" +
				",fullpathfmt,fullpathdef,ContractWord" +
				",StamperType from EDOC_DEFINE where EdocType like 'B%' and IsInUse = '1'");  //查询xml存放路径,xsl模版存放路径

		// The returned map must hold IndividualtAssure, GuarantyCount, CImpawnCount,
		// CompanyAssure, TempFlsg and SchemeCount. Each value is read with toString, so a missing
		// key throws NullPointerException and aborts run.
		Bizlet bzl = new GetChangeContractCount();
		bzl.setAttribute("ChangeSerialNo",ChangeSerialNo);
		bzl.setAttribute("ContractSerialNo",SerialNo);
		
		HashMap Count = (HashMap)bzl.run(Sqlca);//返回个人担保，抵押，质押，公司担保数量
		
		// Types are used in fixed/change pairs: B10/B11 individual guarantee, B30/B31 mortgage,
		// B40/B41 pledge, B20/B21 company guarantee, and B50 alone for the supplementary
		// agreement.
		String []EdocNocom=getEdocDef(EdocNo,"B10");//个人保证合同
		String []EdocNochange=getEdocDef(EdocNo,"B11");//个人保证变更合同
		//生成个人保证合同
		if(Integer.parseInt(Count.get("IndividualtAssure").toString()) >0)
		{
			// An unknown type comes back from getEdocDef as four empty strings, so this check
			// throws first. That order matters: indexes 4 and 5, read next, do not exist in that
			// four-element default.
			if (EdocNocom[2] == null || EdocNocom[2].equals(""))
				throw new Exception("此产品没有定义个人保证固定条款模板(变更)");
			if (EdocNochange[2] == null || EdocNochange[2].equals(""))
				throw new Exception("此产品没有定义个人保证变动条款模板(变更)");
			
			// These writes land in the EdocNo matrix row itself, because getEdocDef returns the
			// row and not a copy.
			if (EdocNocom[4] == null) EdocNocom[4] = "";//ContractWord
			if (EdocNocom[5] == null) EdocNocom[5] = "";//签章页模板类型
			// StamperType "120" selects the first template pair and "130" the second. Any other
			// value leaves whatever an earlier block chose, or empty strings if none ran.
			if ("120".equals(EdocNocom[5]))
			{
				stempername = stempername1;
				stampxmlname = stampxmlname1;
			}
			else if ("130".equals(EdocNocom[5]))
			{
				stempername = stempername2;
				stampxmlname = stampxmlname2;
			} 
			System.out.println("-----------------------------------开始生成个人保证合同 --------------------------------------");
			// The copy count 4 is stored both as PrintCount on the print rows and as
			// Cfs_Seal_Copys on the stamper row.
			createEdoc(User,EdocNocom,EdocNochange,SerialNo,ObjectType,FileSavePath,Sqlca,stempername,
					stampxmlname,EdocNocom[4],printerId,stampId,"零售业务个人保证合同(变更)",4,ChangeSerialNo,CreateFlag,customerName,
					 cfsProposerManager,sealType,stamperName);
			System.out.println("-----------------------------------结束生成个人保证合同 --------------------------------------");
			intSign = 1;
		}
		
		//生成抵押合同
		if(Integer.parseInt(Count.get("GuarantyCount").toString()) >0)
		{
			// Mortgage documents follow the same pattern as the individual guarantee above, with
			// their own template check messages.
			String []EdocNocom1=getEdocDef(EdocNo,"B30");
			String []EdocNochange1=getEdocDef(EdocNo,"B31");
			if (EdocNocom1[2] == null || EdocNocom1[2].equals(""))
				throw new Exception("此产品没有定义变更抵押合同固定条款模板(变更)");
			if (EdocNochange1[2] == null || EdocNochange1[2].equals(""))
				throw new Exception("此产品没有定义变更抵押合同变动条款模板(变更)");
			if (EdocNocom1[4] == null) EdocNocom1[4] = "";
			if (EdocNocom1[5] == null) EdocNocom1[5] = "";
			if ("120".equals(EdocNocom1[5]))
			{
				stempername = stempername1;
				stampxmlname = stampxmlname1;
			}
			else if ("130".equals(EdocNocom1[5]))
			{
				stempername = stempername2;
				stampxmlname = stampxmlname2;
			} 
			
			System.out.println("-----------------------------------开始生成抵押合同 --------------------------------------");
			createEdoc(User,EdocNocom1,EdocNochange1,SerialNo,ObjectType,FileSavePath,Sqlca,stempername,
					stampxmlname,EdocNocom1[4],printerId,stampId,"零售业务抵押合同(变更)",4,ChangeSerialNo,CreateFlag,customerName,
					 cfsProposerManager,sealType,stamperName);
			System.out.println("-----------------------------------结束生成抵押合同 --------------------------------------");
			intSign = 1;
		}
		
		//生成质押合同
		if(Integer.parseInt(Count.get("CImpawnCount").toString()) >0)
		{
			// Pledge documents follow the same pattern, with the B40/B41 definitions.
			String []EdocNocom2=getEdocDef(EdocNo,"B40");
			String []EdocNochange2=getEdocDef(EdocNo,"B41");
			if (EdocNocom2[2] == null || EdocNocom2[2].equals(""))
				throw new Exception("此产品没有定义质押固定条款模板(变更)");
			if (EdocNochange2[2] == null || EdocNochange2[2].equals(""))
				throw new Exception("此产品没有定义质押变动条款模板(变更)");
			if (EdocNocom2[4] == null) EdocNocom2[4] = "";
			if (EdocNocom2[5] == null) EdocNocom2[5] = "";
			if ("120".equals(EdocNocom2[5]))
			{
				stempername = stempername1;
				stampxmlname = stampxmlname1;
			}
			else if ("130".equals(EdocNocom2[5]))
			{
				stempername = stempername2;
				stampxmlname = stampxmlname2;
			} 
			
			System.out.println("-----------------------------------开始生成质押合同 --------------------------------------");
			//生成质押合同
			createEdoc(User,EdocNocom2,EdocNochange2,SerialNo,ObjectType,FileSavePath,Sqlca,stempername,
					stampxmlname,EdocNocom2[4],printerId,stampId,"零售业务质押合同(变更)",4,ChangeSerialNo,CreateFlag,customerName,
					 cfsProposerManager,sealType,stamperName);
			System.out.println("-----------------------------------结束生成质押合同 --------------------------------------");
			intSign = 1;
		}
		
		//生成公司担保合同
		if(Integer.parseInt(Count.get("CompanyAssure").toString()) >0)
		{
			// Company-guarantee documents follow the same pattern, with the B20/B21 definitions.
			String []EdocNocom3=getEdocDef(EdocNo,"B20");//公司保证合同
			String []EdocNochange3=getEdocDef(EdocNo,"B21");//公司保证变更合同
			//生成公司保证合同
			if (EdocNocom3[2] == null || EdocNocom3[2].equals(""))
				throw new Exception("此产品没有定义公司保证合同固定条款模板(变更)");
			if (EdocNochange3[2] == null || EdocNochange3[2].equals(""))
				throw new Exception("此产品没有定义公司保证合同变动条款模板(变更)");
			if (EdocNocom3[4] == null) EdocNocom3[4] = "";
			if (EdocNocom3[5] == null) EdocNocom3[5] = "";
			if ("120".equals(EdocNocom3[5]))
			{
				stampxmlname = stampxmlname1;
				stempername = stempername1;
			}
			else if ("130".equals(EdocNocom3[5]))
			{
				stampxmlname = stampxmlname2;
				stempername = stempername2;
			} 
			
			System.out.println("-----------------------------------开始生成公司保证合同 --------------------------------------");
			createEdoc(User,EdocNocom3,EdocNochange3,SerialNo,ObjectType,FileSavePath,Sqlca,stempername,
					stampxmlname,EdocNocom3[4],printerId,stampId,"零售业务公司保证合同(变更)",4,ChangeSerialNo,CreateFlag,customerName,
					 cfsProposerManager,sealType,stamperName);
			System.out.println("-----------------------------------结束生成公司保证合同 --------------------------------------");
			
			intSign = 1;
		}
		//生成个人贷款事项变更补充协议
		if("1".equals(Count.get("TempFlsg").toString()))
		{
			// The agreement variant goes into the document data as ContractFlag: "010" by default,
			// and "020" when SchemeCount is above zero.
			String scItemId = "010";
			if(Integer.parseInt(Count.get("SchemeCount").toString()) > 0){
				scItemId = "020";
			}
			boolean Sign = true;
			String []EdocNocom4=getEdocDef(EdocNo,"B50");//个人贷款事项变更补充协议
			
			if (EdocNocom4[2] == null || EdocNocom4[2].equals(""))
				throw new Exception("没有定义个人贷款事项变更补充协议模板");
			
			String BCNo ="";
			// One agreement is rendered per distinct loan-balance ObjectNo changed under this
			// request with status 1 or 2. For example, due numbers D1 and D2 give two agreements
			// whose file names end in _D1 and _D2. If no row matches, Sign stays true and a single
			// agreement without a due number is rendered after the loop.
			ars = Sqlca.getASResultSet("select distinct ObjectNo "
					+" from Loan_Change where RelativeSerialNo = '"+sqlText(ChangeSerialNo)+"' and "
					+" ObjectType = 'LoanBalance' and Status in ('1','2')");
			while(ars.next()){
				BCNo = ars.getString("ObjectNo");
				if(BCNo==null)BCNo="";
			System.out.println("-----------------------------------开始生成个人贷款事项变更补充协议 --------------------------------------");
				createEdoc1(User,EdocNocom4,SerialNo,ObjectType,FileSavePath,Sqlca,pcotemplatename,
						pcoxmltemplatename,printerId,stampId,"个人贷款事项变更补充协议",4,ChangeSerialNo,CreateFlag,customerName,
						 cfsProposerManager,sealType,stamperName,BCNo,scItemId);
				System.out.println("-----------------------------------结束生成个人贷款事项变更补充协议 --------------------------------------");
				Sign = false;
			}
			ars.getStatement().close();
			if(Sign){
			//生成个人贷款事项变更补充协议
			System.out.println("-----------------------------------开始生成个人贷款事项变更补充协议 --------------------------------------");
			createEdoc1(User,EdocNocom4,SerialNo,ObjectType,FileSavePath,Sqlca,pcotemplatename,
					pcoxmltemplatename,printerId,stampId,"个人贷款事项变更补充协议",4,ChangeSerialNo,CreateFlag,customerName,
					 cfsProposerManager,sealType,stamperName,"",scItemId);
			System.out.println("-----------------------------------结束生成个人贷款事项变更补充协议 --------------------------------------");
			}
			intSign = 1;
		}
		// PhaseType becomes "020" when an active SEAL_ORG_CONFIG row lists both the contract's org
		// and its business type inside @-delimited lists, and "010" otherwise. For example, ORGID
		// "@A01@B02@" matches OrgID B02 through like '%@B02@%'.
		if(intSign==1&&!"MT".equals(CreateFlag)){
			String OrgID = Sqlca.getString("SELECT BC.OPERATEORGID FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+sqlText(SerialNo)+"'");
			String SystemIds= Sqlca.getString("SELECT BC.BUSINESSTYPE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO='"+sqlText(SerialNo)+"'");
			
			String sSQL = "SELECT SERIALNO as counter  FROM SEAL_ORG_CONFIG s1 WHERE s1.STATUS='1' and s1.ORGID like '%@"+sqlText(OrgID)+"@%' and s1.BUSINESSTYPE like '%@"+sqlText(SystemIds)+"@%'";
			ASResultSet rs = Sqlca.getResultSet(sSQL);
			String PhaseType = "010";
			//机构及业务品种已配置签章时为020
			if(rs.next()){
				PhaseType = "020";
			}
			// The result set is closed before the update below reuses the transaction.
			rs.close();
			Sqlca.executeSQL("UPDATE LOAN_CHANGEAPPLY LC SET LC.PHASETYPE='"+PhaseType+"' WHERE LC.CHANGESERIALNO='"+sqlText(ChangeSerialNo)+"'");
		}
		
		//申请变更入档处理
		if(!"MT".equals(CreateFlag)){
				// Archiving runs whenever CreateFlag is not "MT", even when no document was
				// generated. The org passed along is the operating org of the contract named by
				// Loan_ChangeApply.
				String contractOrgID = Sqlca.getString("select OperateOrgID from Business_Contract "
						+" where SerialNo = (select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+sqlText(ChangeSerialNo)+"' )");
				Bizlet bizlet_dealarchives = new DealArchives();
				bizlet_dealarchives.setAttribute("ObjectType","CHANGE_ARCHIVES");
				bizlet_dealarchives.setAttribute("ObjectNo",ChangeSerialNo);//变更申请编号
				bizlet_dealarchives.setAttribute("OrgID",contractOrgID);//合同经办机构
				bizlet_dealarchives.setAttribute("Type","02");
				bizlet_dealarchives.run(Sqlca);
		}
		// When no document kind applied, the request is marked "000", meaning no contract
		// generated. This update runs after the archiving step above.
		if(intSign==0&&!"MT".equals(CreateFlag)){
			String sPhaseType = "000";  //000-未生成合同
			
			Sqlca.executeSQL(" update Loan_ChangeApply set PhaseType='"+sPhaseType+"' where ChangeSerialNo = '"+sqlText(ChangeSerialNo)+"' ");
		}
			// The method returns "1" on every completed path; any failure reaches the caller as an
			// exception instead.
			return "1";
	}
	
	/**
	 * Renders one supplementary agreement plus, unless CreateFlag is "create", its signature page
	 * from the fixed page templates. BCNo is the due number, or empty for an agreement not tied to
	 * one, and No becomes ContractFlag. Unlike createEdoc, there is no change-clause document.
	 */
	public void createEdoc1(ASUser User,String[] edocNo,String SerialNo,String ObjectType,String FileSavePath,
			Transaction Sqlca,String stempername,String stampxmlname,String printerId,String stampId,String title,int Copys,
			String ChangeSerialNo,String CreateFlag,String customerName,String cfsProposerManager,String sealType
			,String stamperName,String BCNo,String No) throws Exception{

		// Both output folders are created on demand before any file is written into them.
		String OutPath = FileSavePath+"/WordData/";
		initFilePath(OutPath);
		String OutPathCNTL = FileSavePath+"/StamperData/";//签章页输出目录
		initFilePath(OutPathCNTL);
		String OutFName = "";//word文件名
		String OutCXmlFName = "";//xml文件名
		String EdocName = "";//产品定义及文件编号
		String EStampxmlname1="";
		
		String[] RelativeSerialNos = null ;
		EDocument stampList = null;
		//-----------固定条款--------------------------
		System.out.println("---------------------------------固定条款-----------------------------------------");
		// The template document comes from fullpathfmt and the data definition from fullpathdef.
		EDocument edoc = new EDocument(edocNo[2],edocNo[3]);//初始化路径
		
		//生成固定条款word文档名
		OutFName = edocNo[0]+"_"+ChangeSerialNo+("".equals(BCNo)?"":"_"+BCNo)+".doc";
		OutCXmlFName = edocNo[0]+"_"+ChangeSerialNo+("".equals(BCNo)?"":"_"+BCNo)+".xml";
		
		//--生成签章页信息--签章页word文件及xml文件
		
		String CNTLNo = initStamperDocument(Sqlca,EdocName,edocNo[0],ChangeSerialNo,ObjectType);
		
		if(Sqlca !=null)
		{//生成xml文件和word文件
			// These keys are what the template sees. StamperSerialNo carries the stamper row
			// serial created just above, which is why that row is inserted before anything is
			// rendered.
			HashMap datamap=new HashMap();
			datamap.put("ChangeSerialNo", ChangeSerialNo);
			datamap.put("SerialNo", SerialNo);
			datamap.put("DueNo", BCNo);
			datamap.put("ContractFlag", No);
			datamap.put("StamperSerialNo", CNTLNo);
			// The XML data file is written before the Word document, both from the same map.
			edoc.saveData(OutPath+OutCXmlFName,datamap, Sqlca);
			
			edoc.saveDoc(OutPath+OutFName, datamap, Sqlca);
		}
		//生成文件记录,返回SerialNo--流水号
		String docno = initEDocument(Sqlca,ObjectType,ChangeSerialNo,edocNo[0]);
		//更新生成文件记录
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(OutFName)+"' ,FullPath='"+sqlText(OutPath+OutFName) +"',PrintCount='"+Copys+"' where serialNo = '"+sqlText(docno)+"'");
		
		System.out.println("OutFName="+OutFName);
		System.out.println("---------------------------------固定条款-----------------------------------------");
		// With CreateFlag "create", the stamper row inserted above keeps only its initial columns
		// and no signature page is rendered.
		if(!"create".equals(CreateFlag)){
				System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
				// The full template path is kept for rendering, while the bare name (getFileName
				// result without .doc) is the Attribute1 key in the InitializeStamper code list.
				// Attribute4 there is the seal template id and Attribute6 the seal description.
				String stemperTemplate = stempername;
				stempername = StringFunction.getFileName(stempername).replace(".doc", "");
				String stampTemplateID = Sqlca.getString("select" +
					" Attribute4 from code_library where CodeNo = 'InitializeStamper'" +
					" and Attribute1 = '"+stempername+"' and rownum = 1 ");
				String EStempername1 = Sqlca.getString("select" +
						" Attribute6 from code_library where CodeNo = 'InitializeStamper'" +
						" and Attribute1 = '"+stempername+"' and rownum = 1 ");
				// A missing code entry leaves both values empty instead of null.
				if(stampTemplateID==null) stampTemplateID = "";
				if(EStempername1==null) EStempername1 = "";
				
			System.out.println("---------------------------------签章页-----------------------------------------");
			// Signature-page names put ChangeSerialNo first with no separator, for example
			// C1E5_D1.doc, and are written to StamperData.
			String OutFName1 = ChangeSerialNo+edocNo[0]+("".equals(BCNo)?"":"_"+BCNo)+".xml";//签章页xml文件名
			String OutFName11 = ChangeSerialNo+edocNo[0]+("".equals(BCNo)?"":"_"+BCNo)+".doc";//签章页word文件名
			EDocument stampDoc = new EDocument(stemperTemplate,stampxmlname);
			HashMap stampmap=new HashMap();
			stampmap.put("ChangeSerialNo", ChangeSerialNo);
			stampmap.put("SerialNo", SerialNo);
			stampmap.put("DueNo", BCNo);
			stampmap.put("ContractFlag", No);
			stampmap.put("StamperSerialNo", CNTLNo);
			if(Sqlca !=null)
			{//生成签章页xml文件和word文件
				stampDoc.saveData(OutPathCNTL+OutFName1,stampmap, Sqlca);
				stampDoc.saveDoc(OutPathCNTL+OutFName11, stampmap, Sqlca);
			}
			String allPath = OutPathCNTL+OutFName11;
			// The size is read back from disk after saving; File.length gives 0 if the file is
			// absent.
			long fileSize = new File(allPath).length();//电子合同文件大小
			
			// Fills the stamper row created at the start of this method, matched by CNTLNo.
			Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(OutPathCNTL+OutFName11)+"',"
					+"ContentType='application/msword',ContentLength='"+fileSize+"',"
					+"FileName='"+sqlText(OutFName11)+"',"
					+"CFS_TITLE='"+title+"',"
					+"CustomerName='"+sqlText(customerName)+"',"
					+"CFS_COMMENT='"+sqlText(customerName)+"',"
					+"CFS_TEMPLATE_ID='"+sqlText(stampTemplateID)+"',"
					+"CFS_SEAL_DESC='"+sqlText(EStempername1)+"',"
					+"REQ_STAMP_NAME='"+sqlText(stamperName)+"',"
					+"ArtificialNo='"+sqlText(ChangeSerialNo)+"',"//变更申请编号
					+"Cfs_Seal_Copys='"+Copys+"',"
					+"InputTime='"+StringFunction.getToday()+"',"
					+"InputOrg='"+User.OrgID+"',"
					+"REQ_PRINTER_ID='"+sqlText(printerId)+"',"
					+"CFS_PROPOSER_MANAGER='"+sqlText(cfsProposerManager)+"',"
					+"REQ_STAMP_ID='"+stampId+"',"
					+"REQ_PRINT_TYPE='"+sealType+"',"
					+"InputUser='"+User.UserID+"'"
					+" where SerialNo='"+CNTLNo+"'");
			System.out.println("---------------------------------签章页-----------------------------------------");
		}
	}

/**
 * Renders one contract kind for a change: the fixed-clause document from edocNo, its signature
 * page unless CreateFlag is "create", and then the change-clause document from ecno. Both
 * documents get their own EDOC_PRINT row, but only the fixed clause creates a stamper row; the
 * change clause reuses its serial.
 */
public void createEdoc(ASUser User,String[] edocNo,String[] ecno,String SerialNo,String ObjectType,String FileSavePath,
		Transaction Sqlca,String stempername,String stampxmlname,String contractword,String printerId,
		String stampId,String title,int Copys,String ChangeSerialNo,String CreateFlag,
		String customerName,String cfsProposerManager,String sealType,String stamperName) throws Exception{

	String OutPath = FileSavePath+"/WordData/";
	initFilePath(OutPath);
	String OutPathCNTL = FileSavePath+"/StamperData/";//签章页输出目录
	initFilePath(OutPathCNTL);
	String OutFName = "";//word文件名
	String OutCXmlFName = "";//xml文件名
	String EdocName = "";//产品定义及文件编号
	String EStampxmlname1="";
	String[] RelativeSerialNos = null ;
	EDocument stampList = null;
	//-----------固定条款--------------------------
	System.out.println("---------------------------------固定条款-----------------------------------------");
	EDocument edoc = new EDocument(edocNo[2],edocNo[3]);//初始化路径
	
	//生成固定条款word文档名
	OutFName = edocNo[0]+"_"+ChangeSerialNo+".doc";
	OutCXmlFName = edocNo[0]+"_"+ChangeSerialNo+".xml";
	
	//--生成签章页信息--签章页word文件及xml文件
	String CNTLNo = initStamperDocument(Sqlca,EdocName,edocNo[0],ChangeSerialNo,ObjectType);
	
	if(Sqlca !=null)
	{//生成xml文件和word文件
		HashMap datamap=new HashMap();
		datamap.put("SerialNo", SerialNo);
		datamap.put("ChangeSerialNo", ChangeSerialNo);
		datamap.put("StamperSerialNo", CNTLNo);
		edoc.saveData(OutPath+OutCXmlFName,datamap, Sqlca);
		
		edoc.saveDoc(OutPath+OutFName, datamap, Sqlca);
	}
	//生成文件记录,返回SerialNo--流水号
	String docno = initEDocument(Sqlca,ObjectType,ChangeSerialNo,edocNo[0]);
	//更新生成文件记录
	Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(OutFName)+"' ,FullPath='"+sqlText(OutPath+OutFName) +"',PrintCount='"+Copys+"' where serialNo = '"+sqlText(docno)+"'");
	
	System.out.println("OutFName="+OutFName);
	System.out.println("---------------------------------固定条款-----------------------------------------");
	if(!"create".equals(CreateFlag)){
			System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
			String stemperTemplate = stempername;
			stempername = StringFunction.getFileName(stempername).replace(".doc", "");
			String stampTemplateID = Sqlca.getString("select" +
				" Attribute4 from code_library where CodeNo = 'InitializeStamper'" +
				" and Attribute1 = '"+stempername+"' and rownum = 1 ");
			String EStempername1 = Sqlca.getString("select" +
					" Attribute6 from code_library where CodeNo = 'InitializeStamper'" +
					" and Attribute1 = '"+stempername+"' and rownum = 1 ");
			if(stampTemplateID==null) stampTemplateID = "";
			if(EStempername1==null) EStempername1 = "";
			
		System.out.println("---------------------------------签章页-----------------------------------------");
		String OutFName1 = ChangeSerialNo+edocNo[0]+".xml";//签章页xml文件名
		String OutFName11 = ChangeSerialNo+edocNo[0]+".doc";//签章页word文件名
		// The signature page data also carries ContractWord, taken from column 4 of the
		// definition.
		EDocument stampDoc = new EDocument(stemperTemplate,stampxmlname);
		HashMap stampmap=new HashMap();
		stampmap.put("SerialNo", SerialNo);
		stampmap.put("ContractWord", contractword);
		stampmap.put("ChangeSerialNo", ChangeSerialNo);
		stampmap.put("StamperSerialNo", CNTLNo);
		if(Sqlca !=null)
		{//生成签章页xml文件和word文件
			stampDoc.saveData(OutPathCNTL+OutFName1,stampmap, Sqlca);
			stampDoc.saveDoc(OutPathCNTL+OutFName11, stampmap, Sqlca);
		}
		
		String allPath = OutPathCNTL+OutFName11;
		long fileSize = new File(allPath).length();//电子合同文件大小
			
			Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(OutPathCNTL+OutFName11)+"',"
				+"ContentType='application/msword',ContentLength='"+fileSize+"',"
				+"FileName='"+sqlText(OutFName11)+"',"
				+"CFS_TITLE='"+title+"',"
				+"CustomerName='"+sqlText(customerName)+"',"
				+"CFS_COMMENT='"+sqlText(customerName)+"',"
				+"CFS_TEMPLATE_ID='"+sqlText(stampTemplateID)+"',"
				+"CFS_SEAL_DESC='"+sqlText(EStempername1)+"',"
				+"REQ_STAMP_NAME='"+sqlText(stamperName)+"',"
				+"ArtificialNo='"+sqlText(ChangeSerialNo)+"',"//变更申请编号
				+"Cfs_Seal_Copys='"+Copys+"',"
				+"InputTime='"+StringFunction.getToday()+"',"
				+"InputOrg='"+User.OrgID+"',"
				+"REQ_PRINTER_ID='"+sqlText(printerId)+"',"
				+"CFS_PROPOSER_MANAGER='"+sqlText(cfsProposerManager)+"',"
				+"REQ_STAMP_ID='"+stampId+"',"
				+"REQ_PRINT_TYPE='"+sealType+"',"
				+"InputUser='"+User.UserID+"'"
				+" where SerialNo='"+CNTLNo+"'");
		System.out.println("---------------------------------签章页-----------------------------------------");
	}
	
	/*****************************************************************************
	 **** 生成变更条款
	 *****************************************************************************/
	System.out.println("---------------------------------变动条款-----------------------------------------");
	// The change-clause document is built from ecno's template paths and shares CNTLNo with the
	// fixed clause, so both documents point at one seal row.
	EDocument edoc1 = new EDocument(ecno[2],ecno[3]);
	//生成变更条款word文档名
	OutFName = ecno[0]+"_"+ChangeSerialNo+".doc";
	OutCXmlFName = ecno[0]+"_"+ChangeSerialNo+".xml";
	
	if(Sqlca !=null)
	{//生成xml文件和word文件
		HashMap datamap=new HashMap();
		datamap.put("SerialNo", SerialNo);
		datamap.put("ChangeSerialNo", ChangeSerialNo);
		datamap.put("StamperSerialNo", CNTLNo);
		edoc1.saveData(OutPath+OutCXmlFName,datamap, Sqlca);
		
		edoc1.saveDoc(OutPath+OutFName, datamap, Sqlca);
	}

	//生成文件记录,返回SerialNo--流水号
	String docno2 = initEDocument(Sqlca,ObjectType,ChangeSerialNo,ecno[0]);
	//更新生成文件记录
	Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(OutFName)+"' ,FullPath='"+sqlText(OutPath+OutFName) +"',PrintCount='"+Copys+"' where serialNo = '"+sqlText(docno2)+"'");
	
	// The change-clause file name is logged after its print row has been updated.
	System.out.println("OutFName="+OutFName);
	System.out.println("---------------------------------变动条款-----------------------------------------");
}

/**
 * Scans the definition rows and returns the first whose EdocType column equals ecno; for example,
 * getEdocDef(matrix, "B30") returns the mortgage row. The matched row itself is returned, not a
 * copy. When nothing matches, the result is a four-element array of empty strings, shorter than a
 * real row.
 */
public String[] getEdocDef(String[][] EdocNo,String ecno)
{//按EdocType查找电子合同定义,未找到时返回空定义
	String[] TempEdocNo1={"","","",""};
	for(int i =0;i<EdocNo.length;i++)
	{
		if(EdocNo[i][1].equals(ecno))
		{
			TempEdocNo1 = EdocNo[i];
			break;
		}	
	}
	return  TempEdocNo1;
}

/**
 * Takes a new serial from DBFunction.getSerialNo for EDOC_PRINT and inserts a Status '1' row with
 * empty length, org and user columns. Callers then set FileName, FullPath and PrintCount on that
 * serial.
 */
public String initEDocument(Transaction Sqlca,String ObjectType,String ObjectNo,String EdocNo) throws Exception{
	
	String SerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO", Sqlca);
	//插入印刷信息表
	Sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)" +
	"values('"+sqlText(SerialNo)+"','"+sqlText(ObjectNo)+"','"+sqlText(ObjectType)+"','"+sqlText(EdocNo)+"','application/msword','','"+StringFunction.getTodayNow()+"','','','1')");
		
	return SerialNo;
}
	
/**
 * Inserts a Status '1' EDOC_STAMPER row under a new serial and returns it; EDocNo is always "010".
 * Callers pass the empty EdocName or "" as ObjectType, the document number as ObjectNo, and the
 * change serial and object type as the relative object.
 */
public String initStamperDocument(Transaction Sqlca,String ObjectType,String ObjectNo,String ReObjectNo,String ReObjectType) throws Exception{
	String EDocNo ="010";
	//生成签章信息表入参
	String SerialNo = DBFunction.getSerialNo("EDOC_STAMPER", "SerialNo", Sqlca);
	//插入签章信息表
	Sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status)" +
								" values('"+sqlText(SerialNo)+"','"+sqlText(ObjectNo)+"','"+sqlText(ObjectType)+"','"+EDocNo+"','"+sqlText(ReObjectNo)+"','"+sqlText(ReObjectType)+"','1')");
	
	return SerialNo;
}
/**
 * Creates the folder and any missing parents. Errors are caught and dropped here, so a folder that
 * cannot be made only shows up when EDocument writes into it.
 */
public void initFilePath(String FullPath){
	File file = null;
	try{
		 file = new File(FullPath);
		if(!file.exists())
			file.mkdirs();
	}catch(Exception e){
		
	}
}

/**
 * Doubles each single quote so the value can sit inside a SQL literal; for example, O'Brien
 * becomes O''Brien, and null stays null.
 */
private static String sqlText(String value){
	//SQL字符串常量中的单引号转义
	return value == null ? null : value.replace("'", "''");
}

	/**
	 * Renders a standalone signature page from Template/EStamper/<stempername>.doc and .xml, with
	 * ObjectNo "030" on its stamper row. It then fills that row with the page's path, size and
	 * code-list seal data, as createEdoc1 does.
	 */
	public void createSingerStamper(String changeSerialNo,String ObjectType,String FileSavePath,String stempername,
			Transaction Sqlca,String title,int Copys,ASUser User,
			String printerId,String stampId,String SerialNo,String BCNo,
			String No,String customerName,String cfsProposerManager,String sealType,String stamperName) throws Exception{
		EDocument EDoc=null;
		String PrintPath ="";
		String InitilizeStamper ="";
		// Output names are the change serial followed by the template name, for example
		// C1<stempername>.doc.
		String OutXmlFName = changeSerialNo+stempername+".xml";//签章页xml文件名
		String OutFName = changeSerialNo+stempername+".doc";//签章页word文件名
		String templateDoc = FileSavePath+"/Template/EStamper/"+stempername+".doc";
		String templateXml = FileSavePath+"/Template/EStamper/"+stempername+".xml";
		EDoc = new EDocument(templateDoc,templateXml);
		String OutPath = FileSavePath+"/StamperData/";
		initFilePath(OutPath);
		// The stamper row is inserted before rendering because its serial is passed into the page
		// data as StamperSerialNo.
		String CNTLNo = initStamperDocument(Sqlca,"","030",changeSerialNo,ObjectType);
		HashMap datamap=new HashMap();
		datamap.put("ChangeSerialNo", changeSerialNo);
		datamap.put("SerialNo", SerialNo);
		datamap.put("DueNo", BCNo);
		System.out.println("-------------合同名称标识:-------------------"+No);
		datamap.put("ContractFlag", No);
		datamap.put("StamperSerialNo", CNTLNo);
		if(Sqlca !=null)
		{//生成签章页xml文件和word文件
			EDoc.saveData(OutPath+OutXmlFName,datamap, Sqlca);
			EDoc.saveDoc(OutPath+OutFName, datamap, Sqlca);
		}
		// The size is taken from the saved Word file; it is 0 if the file was not written.
		long fileSize = new File(OutPath+OutFName).length();//电子合同文件大小
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		// Here stempername is already the bare template name, so it is used directly as the
		// code-list key, escaped through sqlText.
		String stampTemplateID = Sqlca.getString("select" +
				" Attribute4 from code_library where CodeNo = 'InitializeStamper'" +
				" and Attribute1 = '"+sqlText(stempername)+"' and rownum = 1 ");
		String EStempername1 = Sqlca.getString("select" +
				" Attribute6 from code_library where CodeNo = 'InitializeStamper'" +
				" and Attribute1 = '"+sqlText(stempername)+"' and rownum = 1 ");
		if(stampTemplateID==null) stampTemplateID = "";
		if(EStempername1==null) EStempername1 = "";
		System.out.println("----------------印章系统的模板号-----------------"+stampTemplateID);
		// Fills the row inserted above, including the title, the escaped stamp id and the print
		// type derived in run.
		Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(OutPath+OutFName)+"',"
				+"ContentType='application/msword',ContentLength='"+fileSize+"',"
				+"FileName='"+sqlText(OutFName)+"',"
				+"CFS_TITLE='"+sqlText(title)+"',"
				+"CustomerName='"+sqlText(customerName)+"',"
				+"CFS_COMMENT='"+sqlText(customerName)+"',"
				+"CFS_TEMPLATE_ID='"+sqlText(stampTemplateID)+"',"
				+"CFS_SEAL_DESC='"+sqlText(EStempername1)+"',"
				+"ArtificialNo='"+sqlText(changeSerialNo)+"',"
				+"Cfs_Seal_Copys='"+Copys+"',"
				+"InputTime='"+StringFunction.getToday()+"',"
				+"InputOrg='"+User.OrgID+"',"
				+"REQ_STAMP_NAME='"+sqlText(stamperName)+"',"
				+"REQ_PRINTER_ID='"+sqlText(printerId)+"',"
				+"REQ_STAMP_ID='"+sqlText(stampId)+"',"
				+"CFS_PROPOSER_MANAGER='"+sqlText(cfsProposerManager)+"',"
				+"REQ_PRINT_TYPE='"+sealType+"',"
				+"InputUser='"+User.UserID+"'"
				+" where SerialNo='"+CNTLNo+"'");
	}
}
