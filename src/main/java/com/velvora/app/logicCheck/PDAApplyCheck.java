/*
 * Runs the configured checks for one PDA application and returns the items that failed. init loads
 * the CODE_LIBRARY check rows for the current phase, the business date, and an opinion pool whose
 * presence switches results to alarm mode. getLogicHashMap then folds each four-character item's
 * child rows into a map and dispatches every remaining row by its ATTRIBUTE4. A value starting
 * with "!" goes to runMethod as a rule expression; any other value names a public check method of
 * this class, called by reflection. Each check method appends a CheckItem through add when its
 * condition fails, and RELATIVECODE lets an earlier failure suppress later related checks.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.script.AmarInterpreter;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class PDAApplyCheck extends LogicCheck {
	
	private ASValuePool AssetList=null;
	public String sBusinessDate="";
	/**
	 * Set in init and read by add: when true, items without an ATTRIBUTE3 flag are reported at
	 * level "Alarm" instead of their ATTRIBUTE2 level.
	 */
	public boolean bAlarmOnly=false;
	public ASValuePool OpinionPool=null;
	/**
	 * Check rows ordered by ITEMNO; getLogicHashMap removes the child rows of four-character items
	 * from this list in place, so afterwards it holds only parent and ungrouped rows.
	 */
	public ArrayList<ASValuePool> CheckCode=null;
		
	
	/**
	 * Fills OpinionPool, bAlarmOnly, CheckCode and sBusinessDate, which getLogicHashMap and the
	 * check methods read afterwards.
	 */
	protected void init(String SerialNo,String sObjectType,Transaction Sqlca) throws Exception{
		super.init(SerialNo,sObjectType,Sqlca);
		String sObjectNo="",sApplyType="";
		String sPhaseNo=DataConvert.toString((String)this.getAttribute("PhaseNo"));
		sApplyType=DataConvert.toString((String)this.getAttribute("TaskNo"));//用ApplyType字段来存储taskno
		// The task number is embedded as a quoted literal, so escapeLiteral doubles any single
		// quote in it first.
		String sSql2=" select * from FLOW_OPINION where SerialNo = '"+escapeLiteral(sApplyType)+"' ";
		OpinionPool=this.createDataPool(sSql2, Sqlca.conn);
		// An opinion record for the task turns on alarm-only reporting for the whole run.
		if(OpinionPool!=null){
			bAlarmOnly=true;
		}
		// A row applies when Attribute5 contains the phase number, is null, or is 'All'; with an
		// empty phase the like pattern becomes '%%' and matches every non-null Attribute5.
		// Ordering by ItemNo keeps each child row directly after its parent, which the grouping in
		// getLogicHashMap relies on.
		String sSql=" select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY"+
				" where CodeNo = 'PDAApplyCheck' and isInUse = '1' "+
				" and (Attribute5 like '%"+escapeLiteral(sPhaseNo)+"%' or Attribute5 is null or Attribute5 = 'All') order by ItemNo ";
		System.out.println("CheckCode="+sSql);
		CheckCode=this.createDataSet(sSql, Sqlca.conn);
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);//业务日期
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null is returned as null.
	 */
	private static String escapeLiteral(String sValue){
		return sValue==null?null:sValue.replace("'", "''");
	}
	
	/**
	 * Runs a one-parameter query on the inherited Sqlca connection and returns the first column of
	 * the first row, or null when there is no row; the statement is closed in finally even when
	 * the query throws.
	 */
	private String queryString(String sSql, String sParam) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if(rs.next())
				sValue = rs.getString(1);
			rs.close();
			return sValue;
		}finally{
			ps.close();
		}
	}
		
	
	
	/**
	 * Calls init itself, so each call reloads the configuration and starts a fresh Result list.
	 */
	public ArrayList<ICheckItem> getLogicHashMap(String SerialNo,String sObjectType,Transaction Sqlca) throws Exception{
		
		//从待检查入池的公共堆栈中将相应的值复制到类中
		init(SerialNo,sObjectType,Sqlca);
		
		Result=new ArrayList<ICheckItem>();
		HashMap<String,Object> CheckMethod=new HashMap<String,Object>();
		
		
		
		//将个各层明细各个编码的校验方法组织好，用使用反射机制会很方便
		System.out.println("校验代码的条数为："+CheckCode.size());
		for(int iCodeNum=0;iCodeNum<CheckCode.size();iCodeNum++){
			// Only four-character codes collect children. Example: rows 0010, 001001, 001002, 0020
			// leave CheckCode as 0010, 0020 and map 0010 to [001001, 001002].
			if(CheckCode.get(iCodeNum).getString("ITEMNO").length()==4){
				ArrayList<ASValuePool> AlList = new ArrayList<ASValuePool>();
				// The index stays at iCodeNum+1 on every pass because each removal shifts the next
				// row into that slot; the loop stops at the first row whose trimmed ITEMNO does
				// not start with the parent's.
				for(int iCodeNum1=iCodeNum+1;
					iCodeNum1<CheckCode.size() && CheckCode.get(iCodeNum1).getString("ITEMNO").trim().startsWith(CheckCode.get(iCodeNum).getString("ITEMNO").trim());
					iCodeNum1++,iCodeNum1--){
					AlList.add(CheckCode.get(iCodeNum1));
					CheckCode.remove(iCodeNum1);
				}
				
				// A four-character item with no children gets no map entry, so below it is
				// dispatched like a single row.
				if(AlList.size()>0)
					CheckMethod.put(CheckCode.get(iCodeNum).getString("ITEMNO"), AlList);
			}
		}
		
		
		
		//实例化后通过反射机制进行调用
		Class PDACLASS =this.getClass();
		System.out.println("校验代码的条数为："+CheckCode.size());
		for(ASValuePool cde : CheckCode){
			try {
				
				
				// Rows without a method name skip dispatch, and so does a row whose RELATIVECODE
				// lists an item already in Result, so dispatch order decides which of several
				// related checks reports.
				if(!cde.getString("ATTRIBUTE4").trim().equals("")&&!isExist(Result,cde.getString("RELATIVECODE"))){
					if(cde.getString("ATTRIBUTE4").trim().startsWith("!")){
						//通过规则表达式直接校验
						Method md;
						md=PDACLASS.getMethod("runMethod", ArrayList.class,ASValuePool.class);
						md.invoke(this, Result,cde);
					}else{
						// Grouped items call an overload taking the child row list instead of the
						// row; getMethod only finds public methods, so check methods must be
						// public with exactly these parameter types.
						if(CheckMethod.get(cde.getString("ITEMNO"))==null){
							Method md;
							md=PDACLASS.getMethod(cde.getString("ATTRIBUTE4").trim(), ArrayList.class,ASValuePool.class);
							md.invoke(this, Result,cde);
						}else{
							Method md;
							md=PDACLASS.getMethod(cde.getString("ATTRIBUTE4").trim(), ArrayList.class,ArrayList.class);
							md.invoke(this, Result,CheckMethod.get(cde.getString("ITEMNO")));
						}
					}
					
				}
				//父级别的直接在总结果中做校验
				if(cde.getString("ITEMNO").length()==1)
					this.add(Result, cde);
			} catch (Exception e) {
				// Any failure, including a missing method or an exception thrown inside an invoked
				// check, stops the whole run with the item number and name in the message.
				e.printStackTrace();
				throw new Exception("在执行校验"+cde.getString("ITEMNO")+" "+cde.getString("ITEMNAME")+"时出错！");
			}
		}
		
		return Result;
		
	}
	
	/**
	 * Appends cv as a CheckItem with number and name from ITEMNO and ITEMNAME, and level from
	 * ATTRIBUTE2 unless alarm-only mode replaces it.
	 */
	protected void add(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		String AlarmFlag=cv.getString("ATTRIBUTE3");
		if(bAlarmOnly){
			//已有审批意见时，ATTRIBUTE3为空的校验项只作预警
			if(AlarmFlag!=null&&!AlarmFlag.equals("")){
				Result.add(new CheckItem(cv.getString("ITEMNO"),cv.getString("ITEMNAME"),cv.getString("ATTRIBUTE2")));
			}else{
				Result.add(new CheckItem(cv.getString("ITEMNO"),cv.getString("ITEMNAME"),"Alarm"));
			}
		}else{
			System.out.println("================================");
			Result.add(new CheckItem(cv.getString("ITEMNO"),cv.getString("ITEMNAME"),cv.getString("ATTRIBUTE2")));
			
		}
	}
	
	
	
	/**
	 * 将校验方法名在CheckFront中的校验项加入结果
	 * @param Result
	 * @param CheckCode
	 * @param CheckFront
	 * @throws Exception 
	 */
	protected void add(ArrayList<ICheckItem> Result,ArrayList<ASValuePool> CheckCode,ArrayList<String> CheckFront) throws Exception{
		// Adds every row whose trimmed ATTRIBUTE4 equals a name in CheckFront; a row matching
		// several names is added once per match.
		for(int count=0;count<CheckCode.size();count++){
			for(int cf=0;cf<CheckFront.size();cf++)
				if(CheckCode.get(count).getString("ATTRIBUTE4").trim().equals(CheckFront.get(cf)))
					this.add(Result, CheckCode.get(count));
		}
	}
	
	
	
	/**
	 * Handles rule rows of the form !name(args). Example: !f(#Amount,1) gives iBegin 2 and iEnd 7
	 * in a string of length 8, so it passes; the args are #Amount and 1, and #Amount is replaced
	 * by MainPool's Amount value before the interpreter runs.
	 */
	public void runMethod(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		
		AmarInterpreter ip = new AmarInterpreter();
		String sRuleInfo=cv.getString("ATTRIBUTE4").trim();
		int iBegin=sRuleInfo.indexOf("(");
		int iEnd=sRuleInfo.indexOf(")");
		System.out.println("iBegin="+iBegin+" iEnd = "+iEnd+" length="+sRuleInfo.length()+"  "+sRuleInfo.substring(iBegin+1, iEnd));
		// Rejects a ')' before the '(' or any text after the first ')', so a rule with nested
		// parentheses is rejected too.
		if(iEnd<iBegin||iEnd+1<sRuleInfo.length()){
			throw new Exception("方法配置出错，请重新配置！");
		}else{
			String sCheckBody=sRuleInfo.substring(iBegin+1, iEnd);
			String []sSpliceCheckBody=StringFunction.toStringArray(sCheckBody, ",");
			System.out.println("方法替换前："+sRuleInfo);
			
			//暂定只需要替换参数就行了，把#号后面的值替换了当成新的值返回
			String sCheckBodyAfter=sCheckBody;
			//首先将#替换
			for(int iRunMethodCount=0;iRunMethodCount<sSpliceCheckBody.length;iRunMethodCount++){
				if(sSpliceCheckBody[iRunMethodCount]==null)
					throw new Exception("方法参数不能为空！");
				// Only arguments starting with '#' are replaced, using the trimmed MainPool key
				// after the '#'; other arguments stay literal.
				if(sSpliceCheckBody[iRunMethodCount].startsWith("#")){
					sCheckBodyAfter=StringFunction.replace(sCheckBodyAfter, sSpliceCheckBody[iRunMethodCount],MainPool.getString(sSpliceCheckBody[iRunMethodCount].substring(1).trim()));
				}	
			}
			// The rewritten argument text is put back into the full rule, keeping the name and
			// parentheses.
			sRuleInfo=StringFunction.replace(sRuleInfo, sCheckBody, sCheckBodyAfter);
			
			System.out.println("方法替换后："+sRuleInfo);
			String sResult=ip.explain(Sqlca,sRuleInfo).toStringValue();
			
			if(sResult==null)
				sResult="";
			System.out.println("运行结果："+sResult);
			// Any result whose upper-cased text lacks TRUE, including an empty or null one, counts
			// as a failed check and adds the item.
			if(sResult!=null&&!sResult.toUpperCase().contains("TRUE")){
				this.add(Result, cv);
			}
		}
	}
	
	/**
	 * Returns true when any item already in Result has a CheckNo equal to one of the
	 * comma-separated RELATIVECODE values, e.g. 0010,0020; a null or empty code returns false.
	 * Each Result entry is cast to CheckItem.
	 */
	protected  boolean isExist(ArrayList<ICheckItem> Result,String sRelativeCode) throws Exception{
		boolean bIsExist=false;
		String []sSpliceRelativeCode=null;
		if(sRelativeCode==null||sRelativeCode.equals(""))
			return bIsExist;
		sSpliceRelativeCode=sRelativeCode.split(",");
		//默认为相关联的校验
		for(int count=0;count<Result.size();count++){
			CheckItem CI=(CheckItem)Result.get(count);
			for(int ich=0;ich<sSpliceRelativeCode.length;ich++){
				if(CI.CheckNo.equals(sSpliceRelativeCode[ich]))
					return true;
			}
		}
		return bIsExist;
	}
	
	
	/********************************************************************************************
	 *个性化代码从下面开始
	 ********************************************************************************************/
	//信息完整性校验
	public void  checkAssetBasicInfo(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		System.out.println("信息完整性校验方法已执行！");
		//如果是待提交状态的下放申请不做项目必输校验
		if(MainPool!=null && MainPool.getString("TEMPSAVEFLAG").equals("1")){
			return;
		}
		// Reached for any main record not flagged as temporarily saved, so the item is added
		// unconditionally here.
		this.add(Result, cv);
	}
	
	public void  checkContract(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		//校验资产是否已录入合同
		if(MainPool==null){
			return;
		}
		
		
		String sObjectNo = MainPool.getString("SerialNo");
		// An empty SerialNo falls back to the loan bill's OBJECTNO looked up by BILLNO; if that
		// finds no row the query below binds null, matches nothing and reports the item.
		if(sObjectNo.equals("")||sObjectNo.length()==0){
			String sNo = MainPool.getString("BILLNO");
			sObjectNo=queryString("SELECT OBJECTNO FROM LOAN_BILL WHERE BILLNO=?", sNo);
		}
		System.out.println("执行了这个校验："+sObjectNo);
		
		PreparedStatement ps = Sqlca.conn.prepareStatement("select * from Asset_Contract where ASSETSERIALNO=?");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
			if(!rs.next()){
				this.add(Result, cv);
			}
		// Closing the statement also closes its result set.
		rs.getStatement().close();	
	}
	//校验这笔制单在loan_bill中是否存在
	public void  checkContractBill1(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		if(MainPool==null){
			return;
		}
		
		String sObjectNo = MainPool.getString("SerialNo");
		if(sObjectNo.equals("")||sObjectNo.length()==0){
			String sNo = MainPool.getString("BILLNO");
			sObjectNo=queryString("SELECT OBJECTNO FROM LOAN_BILL WHERE BILLNO=?", sNo);
		}
		System.out.println("执行了这个校验制单11111111："+sObjectNo);
		
		PreparedStatement ps = Sqlca.conn.prepareStatement("select * from loan_bill where ObjectNo=?");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		// Reports the item when no loan bill carries this object number.
		if(!rs.next()){
			this.add(Result, cv);
		}
		rs.getStatement().close();
		
	}
	
	//校验这笔制单是否有还款入账
	public void  checkContractBill2(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		if(MainPool==null){
			return;
		}
		
		String sObjectNo = MainPool.getString("SerialNo");
		
		double sumRepayCorpCost=0.0;
		double repayCorpCost=0.0;
		String sMsg="";
		if(sObjectNo.equals("")||sObjectNo.length()==0){
			String sNo = MainPool.getString("BILLNO");
			sObjectNo=queryString("SELECT OBJECTNO FROM LOAN_BILL WHERE BILLNO=?", sNo);
		}
		
		//对各合同的还款金额进行合计
	    PreparedStatement ps = this.Sqlca.conn.prepareStatement("select CONTRACTSERIALNO from asset_contract where ASSETSERIALNO=?");
	    ps.setString(1, sObjectNo);
	    ResultSet rs = ps.executeQuery();
	    PreparedStatement ps1 = this.Sqlca.conn.prepareStatement("select * from Asset_Loan_Bill ALB, Loan_Balance LB "
	    			+" where ALB.RelativeLoanNo = LB.PutoutNo and ALB.ObjectType = 'LoanBalance' "
	    			+" and LB.ContractSerialNo = ?");
	    while(rs.next()){
	    	String contractSerialNo = rs.getString("CONTRACTSERIALNO");
	    	
	    	ps1.setString(1, contractSerialNo);
	    	repayCorpCost = 0.0;
	    	ResultSet rs1 = ps1.executeQuery();
	    	while(rs1.next()){
	    		repayCorpCost += rs1.getDouble("REPAYCORP")+rs1.getDouble("REPAYINTE")+rs1.getDouble("REPAYFINE");
	    	}
	    	sumRepayCorpCost += repayCorpCost;
	    	System.out.println("抵债的费用总和为："+sumRepayCorpCost);
	    	rs1.close();
	    }
	    ps1.close();
	    rs.close();
	    ps.close();
		
	    // The item is reported when the total is exactly zero, which is also the case when no
	    // contract is linked.
	    if(sumRepayCorpCost == 0){
			this.add(Result, cv);
		}	
			
	}
	
	public void checkBarCodeNo(ArrayList<ICheckItem> Result,ASValuePool cv) throws Exception{
		if(MainPool==null)
			return;
		
		String barCodeNo = MainPool.getString("BAR_CODE_NO"); 
		System.out.println("*********bar_code_no*********:"+barCodeNo);
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Looks up the bar code in a separate data source named by the DataSource_Des setting; the
		// local Sqlca shadows the inherited one and is disconnected in finally.
		String sDsName = ASConfigure.getASConfigure().getConfigure("DataSource_Des");
		Transaction Sqlca = null;
		try{
			Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDsName));
			ps = Sqlca.conn.prepareStatement(" select 1 from DOCUMENT_KB where BAR_CODE_NO = ? ");
			ps.setString(1, barCodeNo);
			rs = ps.executeQuery();
			if(!rs.next()){
				this.add(Result, cv);
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			if(rs!=null)
				rs.close();
			if(ps!=null)
				ps.close();
			
			if(Sqlca!=null){
				Sqlca.disConnect();
				Sqlca = null;
			}
		}
	}
	
}
