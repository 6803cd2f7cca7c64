/*
 * Builds ledger entries from an attribute map and writes them as detail rows and per-account
 * general rows through LedgerDetail and LedgerGeneral writers supplied by the caller. Rows come
 * from CreateLedger.getLedgerList, or from a caller's list for reversals. Each row is copied field
 * by field into the same two writer objects, then an insert, update or insert-or-update call
 * follows. The LedgerDetailList pool, the Ld cursor and the serial counter are instance state
 * shared by the overloads, so their values carry over between calls on one instance. Static
 * SetInputPara and get*InputPara helpers store and read attribute fields under upper-cased keys,
 * so subclasses can build the map that the ledger code reads.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.account.write.LoanObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class TransProvider {
	/**
	 * Incremented only by createSerialNo and never reset here, so serial suffixes keep climbing
	 * across every LedgerDetailDeal call made on the same instance.
	 */
	private int iSerialCount = 0;//流水号计数(用于生成批量的流水号)
//	分户台账池
	List<LedgerDetail> LedgerDetailList= Collections.synchronizedList(new ArrayList<LedgerDetail>());//线程安全容器
	/**
	 * Reused as the loop cursor by every method except the RegisterLoanObject overload, so after a
	 * call it still holds the last row processed.
	 */
	LedgerDetail Ld = new LedgerDetail();//	台账明细池对象
	
	/**
	 * 台账生成,台账更新维护主体方法
	 * @param object	生成明细台账
	 * @param object2	记录更新总揽台账
	 * @param Attr_Field_HashMap	属性集合Map
	 * @param RLOB	注册的对象
	 * @throws Exception
	 */
	public void LedgerDeal(LedgerDetail object	,LedgerGeneral object2
			,HashMap<String,AttributeField> Attr_Field_HashMap,RegisterLoanObject RLOB) throws Exception{
		// Forward posting driven by registered objects: each generated row is inserted as a detail
		// and then passed to UpAndInLedgerGeneral, with no record kept of which accounts were
		// already seen.
		List<LedgerDetail> LedgerDetailList= Collections.synchronizedList(new ArrayList<LedgerDetail>());//线程安全容器
		LedgerDetail Ldt = new LedgerDetail();//	台账明细池对象
		// Rows are derived by CreateLedger from the attribute map and the registered objects; an
		// empty list means nothing is written.
		LedgerDetailList = CreateLedger.getLedgerList(Attr_Field_HashMap,RLOB);
		for(int i=0;i<LedgerDetailList.size();i++){
			Ldt = LedgerDetailList.get(i);
			
			//台账明细
			object.setSerialNo(Ldt.getSerialNo());//序号
			object.setPutOutNo(Ldt.getPutOutNo());//借据号
			object.setBillNo(Ldt.getBillNo());//账务流水号
			object.setHandStatus(Ldt.getHandStatus());//交易状态
			object.setOccurDate(Ldt.getOccurDate());//发生日期
			object.setOccurTime(Ldt.getOccurTime());//发生时间
			object.setOrgID(Ldt.getOrgID());//挂账机构
			object.setCurrency(Ldt.getCurrency());//币种
			object.setTransID(Ldt.getTransID());// 交易编号
			object.setSortID(Ldt.getSortID());//科目分类编号（科目组号）
			object.setSubjectNo(Ldt.getSubjectNo());//科目编号
			object.setDebitAmt(Ldt.getDebitAmt());//借方发生额
			object.setCreditAmt(Ldt.getCreditAmt());//贷方发生额
			object.setBankCodeNo(Ldt.getBankCodeNo());//银行参数（银行还款代码）
			object.setAccountSet(Ldt.getAccountSet());//套号参数
			object.InsertLedgerDetail();
			
//			台账总揽
			object2.setPutOutNo(Ldt.getPutOutNo());
			object2.setAccountNo(Ldt.getAccountNo());
			object2.setSubjectNo(Ldt.getSubjectNo());
			object2.setSubjectName(Ldt.getSubjectname());
			object2.setCurrency(Ldt.getCurrency());
			// Direction decides how the row's two amounts are netted for the general ledger: with
			// LoanWay "D", debit 100.00 and credit 30.00 give a debit balance of 70.00 and a
			// credit balance of 0.0; with "C" the same amounts give a credit balance of -70.00 and
			// a debit balance of 0.0. The comparison ignores case, and a null LoanWay throws
			// NullPointerException.
			if(Ldt.getLoanWay().equalsIgnoreCase("D")){	//台账总揽发生额为借
				object2.setDebitBalance(NumberTools.round(Ldt.getDebitAmt()-Ldt.getCreditAmt(),2));//借方发生金额 
				object2.setCreditBalance(0.0);//贷方发生金额 
			}else if(Ldt.getLoanWay().equalsIgnoreCase("C")){	//台账总揽发生额为贷
				object2.setDebitBalance(0.0);//借方发生金额
				object2.setCreditBalance(NumberTools.round(Ldt.getCreditAmt()-Ldt.getDebitAmt(),2));//贷方发生金额 
			}else{	//台账总揽发生额常规
				object2.setDebitBalance(Ldt.getDebitAmt());//借方发生金额
				object2.setCreditBalance(Ldt.getCreditAmt());//贷方发生金额
			}
			object2.setOrgID(Ldt.getOrgID());//挂账机构
			object2.setDirection(Ldt.getLoanWay());//科目借贷方向
			object2.setBankCodeNo(Ldt.getBankCodeNo());//银行参数（银行还款代码）
			object2.setAccountSet(Ldt.getAccountSet());//套号参数
			object2.UpAndInLedgerGeneral();
			
			RLOB.close();
		}
		
	}
	
	/**
	 * 台账生成,台账更新维护主体方法 
	 * @param object	生成明细台账
	 * @param object2	记录更新总揽台账
	 * @param Attr_Field_HashMap	属性集合Map
	 * @param hm	已登记总揽的分户集合
	 * @throws Exception
	 */
	public void LedgerDeal(LedgerDetail object	,LedgerGeneral object2
			,HashMap<String,AttributeField> Attr_Field_HashMap,HashMap<String,String> hm ) throws Exception{
		//台账生成服务组件给值		
		LedgerDetailList = CreateLedger.getLedgerList(Attr_Field_HashMap,hm);
		// Forward posting that tracks accounts in hm: the map is both read and written, so a
		// caller who reuses one map across calls keeps later rows for known accounts on the update
		// path.
		for(int i=0;i<LedgerDetailList.size();i++){
			Ld = LedgerDetailList.get(i);
			
			//台账明细
			object.setSerialNo(Ld.getSerialNo());//序号
			object.setPutOutNo(Ld.getPutOutNo());//借据号
			object.setBillNo(Ld.getBillNo());//账务流水号
			object.setHandStatus(Ld.getHandStatus());//交易状态
			object.setOccurDate(Ld.getOccurDate());//发生日期
			object.setOccurTime(Ld.getOccurTime());//发生时间
			object.setOrgID(Ld.getOrgID());//挂账机构
			object.setCurrency(Ld.getCurrency());//币种
			object.setTransID(Ld.getTransID());// 交易编号
			object.setSortID(Ld.getSortID());//科目分类编号（科目组号）
			object.setSubjectNo(Ld.getSubjectNo());//科目编号
			object.setDebitAmt(Ld.getDebitAmt());//借方发生额
			object.setCreditAmt(Ld.getCreditAmt());//贷方发生额
			object.setBankCodeNo(Ld.getBankCodeNo());//银行参数（银行还款代码）
			object.setAccountSet(Ld.getAccountSet());//套号参数
			object.InsertLedgerDetail();
			
			//台账总揽
			if(hm.get(Ld.getAccountNo())==null){
				object2.setPutOutNo(Ld.getPutOutNo());
				object2.setAccountNo(Ld.getAccountNo());
				object2.setSubjectNo(Ld.getSubjectNo());
				object2.setSubjectName(Ld.getSubjectname());
				object2.setCurrency(Ld.getCurrency());
				object2.setDebitBalance(Ld.getDebitAmt());
				object2.setCreditBalance(Ld.getCreditAmt());
				object2.setOrgID(Ld.getOrgID());
				
				// Example: BillNo "B01" and SubjectNo "1001" give the serial "B011001".
				object2.setSerialNo(Ld.getBillNo()+Ld.getSubjectNo());//序号 账务流水号+科目编号
				object2.setDirection(Ld.getLoanWay());//科目借贷方向
				object2.setBankCodeNo(Ld.getBankCodeNo());//银行参数（银行还款代码）
				// The account is recorded before the insert runs, so if InsertLedgerGeneral
				// throws, hm already lists it.
				hm.put(Ld.getAccountNo(),Ld.getSubjectNo());
				object2.InsertLedgerGeneral();
			}else{
				object2.setPutOutNo(Ld.getPutOutNo());
				object2.setAccountNo(Ld.getAccountNo());
				object2.setSubjectNo(Ld.getSubjectNo());
				object2.setSubjectName(Ld.getSubjectname());
				object2.setCurrency(Ld.getCurrency());
				
				// Same direction netting as the RegisterLoanObject overload; the insert branch
				// above keeps debit and credit separate instead.
				if(Ld.getLoanWay().equalsIgnoreCase("D")){	//台账总揽发生额为借
					object2.setDebitBalance(NumberTools.round(Ld.getDebitAmt()-Ld.getCreditAmt(),2));//借方发生金额
					object2.setCreditBalance(0.0);//贷方发生金额 
				}else if(Ld.getLoanWay().equalsIgnoreCase("C")){	//台账总揽发生额为贷
					object2.setDebitBalance(0.0);//借方发生金额
					object2.setCreditBalance(NumberTools.round(Ld.getCreditAmt()-Ld.getDebitAmt(),2));//贷方发生金额 
				}else{	//台账总揽发生额常规
					object2.setDebitBalance(Ld.getDebitAmt());//借方发生金额
					object2.setCreditBalance(Ld.getCreditAmt());//贷方发生金额
				}
				
				object2.UpdateLedgerGeneral();
			}
		}
		
	}
	
	/**
	 * 台账生成,台账更新维护主体方法  按反向金额记录台账明细并更新总揽
	 * @param object	
	 * @param object2	
	 * @param Attr_Field_HashMap	属性集合Map
	 * @param list		借据级反向台账池
	 * @throws Exception
	 */
	public void LedgerDetailDeal(LedgerDetail object
			,LedgerGeneral object2
			,HashMap<String,AttributeField> Attr_Field_HashMap
			,ArrayList<LedgerDetail> list) throws Exception{
		// Posts reversals of the given rows: each detail is written with negated amounts under new
		// identifiers taken from the attribute map. The general side always goes through
		// UpdateLedgerGeneral and never through an insert.
		for(int i=0;i<list.size();i++){
			Ld = list.get(i);
			//台账明细
			object.setSerialNo(getStringInputPara(Attr_Field_HashMap,"SerialNo")+createSerialNo());//序号
			object.setPutOutNo(Ld.getPutOutNo());//借据号
			object.setBillNo(getStringInputPara(Attr_Field_HashMap,"BillNo"));//账务流水号
			// Reversal details get status "1", whereas the BillNo overload sets "0".
			object.setHandStatus("1");//交易状态
			object.setOccurDate(getStringInputPara(Attr_Field_HashMap,"AccDate"));//发生日期
			object.setOccurTime(Ld.getOccurTime());//发生时间
			object.setOrgID(Ld.getOrgID());//挂账机构
			object.setCurrency(Ld.getCurrency());//币种
			object.setTransID(getStringInputPara(Attr_Field_HashMap,"TransNo"));// 交易编号
			object.setSortID(Ld.getSortID());//科目分类编号（科目组号）
			object.setSubjectNo(Ld.getSubjectNo());//科目编号
			// Negating both sides mirrors the source row; debit 100.00 becomes -100.00.
			object.setDebitAmt(-Ld.getDebitAmt());//借方发生额  
			object.setCreditAmt(-Ld.getCreditAmt());//贷方发生额  
			object.setBankCodeNo(Ld.getBankCodeNo());//银行参数（银行还款代码）
			object.setAccountSet(Ld.getAccountSet());//套号参数
			object.InsertLedgerDetail();
			
//			台账总揽
			object2.setPutOutNo(Ld.getPutOutNo());
			object2.setAccountNo(Ld.getAccountNo());
			object2.setSubjectNo(Ld.getSubjectNo());
			object2.setSubjectName(Ld.getSubjectname());
			object2.setCurrency(Ld.getCurrency());
			object2.setAccountSet(Ld.getAccountSet());
			// Netting is the negation of the forward rule: LoanWay "D" with debit 100.00 and
			// credit 30.00 gives a debit balance of -70.00, the opposite sign of the 70.00 the
			// forward rule produces.
			if(Ld.getLoanWay().equalsIgnoreCase("D")){	//台账总揽发生额为借
				object2.setDebitBalance(NumberTools.round(-Ld.getDebitAmt()+Ld.getCreditAmt(),2));//借方发生额
				object2.setCreditBalance(0.0);//贷方发生额
			}else if(Ld.getLoanWay().equalsIgnoreCase("C")){	//台账总揽发生额为贷
				object2.setDebitBalance(0.0);//借方发生额
				object2.setCreditBalance(NumberTools.round(-Ld.getCreditAmt()+Ld.getDebitAmt(),2));//贷方发生额
			}else{	//台账总揽发生额常规
				// Other direction codes negate each amount separately, without rounding.
				object2.setDebitBalance(-Ld.getDebitAmt());//借方发生额
				object2.setCreditBalance(-Ld.getCreditAmt());//贷方发生额
			}
			object2.UpdateLedgerGeneral();
		}
		
	}
	
	/**
	 * 台账生成,台账更新维护主体方法  更新台账明细状态并更新总揽
	 * @param BillNo
	 * @param object
	 * @param object2
	 * @param Attr_Field_HashMap
	 * @param hm
	 * @throws Exception
	 */
	public void LedgerDeal(String BillNo,LedgerDetail object
			,LedgerGeneral object2
			,HashMap<String,AttributeField> Attr_Field_HashMap
			,HashMap<String,String> hm) throws Exception{
			// The detail writer is given BillNo and status "0", and UpdateLedgerDetail runs once
			// before any general row is touched. Rows from CreateLedger are then netted by
			// direction and applied only through UpdateLedgerGeneral. Unlike the other hm
			// overload, hm is only passed to CreateLedger here and never written.
			object.setBillNo(BillNo);//账务流水号
			object.setHandStatus("0");//交易状态
			object.UpdateLedgerDetail();
			
			//获取对应分录项科目的借贷方向的集合
			LedgerDetailList = CreateLedger.getLedgerList(Attr_Field_HashMap,hm);
			for(int i=0;i<LedgerDetailList.size();i++){
				Ld = LedgerDetailList.get(i);
				
				//台账总揽
				object2.setPutOutNo(Ld.getPutOutNo());
				object2.setAccountNo(Ld.getAccountNo());
				object2.setSubjectNo(Ld.getSubjectNo());
				object2.setSubjectName(Ld.getSubjectname());
				object2.setCurrency(Ld.getCurrency());
				object2.setAccountSet(Ld.getAccountSet());
				if(Ld.getLoanWay().equalsIgnoreCase("D")){	//台账总揽发生额为借
					object2.setDebitBalance(NumberTools.round(Ld.getDebitAmt()-Ld.getCreditAmt(),2));//借方发生金额 
					object2.setCreditBalance(0.0);//贷方发生金额 
				}else if(Ld.getLoanWay().equalsIgnoreCase("C")){	//台账总揽发生额为贷
					object2.setDebitBalance(0.0);//借方发生金额
					object2.setCreditBalance(NumberTools.round(Ld.getCreditAmt()-Ld.getDebitAmt(),2));//贷方发生金额 
				}else{	//台账总揽发生额常规
					object2.setDebitBalance(Ld.getDebitAmt());//借方发生金额
					object2.setCreditBalance(Ld.getCreditAmt());//贷方发生金额
				}
				object2.UpdateLedgerGeneral();
			}
	}
	
	/********************** 属性相关方法 ****************************************/	
	//属性映射(前层获取属性)
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,String v){
		// Keys are upper-cased on store and on every lookup below, so "PutOutNo" and "PUTOUTNO"
		// name the same entry, while the field keeps the name as given. The map passed in is
		// changed and returned, which allows the chained reassignment seen in
		// TransProvisionAgainst. A later call with the same name replaces the earlier entry. The
		// variants without a status argument always mark the field as on.
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(true);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,double v){
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(true);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,int v){
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(true);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	//属性映射(不同类型可以判断开关)
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,String v,boolean FieldStatus){
		// These variants let the caller store a field switched off; getSubjectPara reports that
		// flag.
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(FieldStatus);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,double v,boolean FieldStatus){
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(FieldStatus);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	public static HashMap<String,AttributeField> SetInputPara(HashMap<String,AttributeField> hm,String fieldname,int v,boolean FieldStatus){
		AttributeField attr = new AttributeField(fieldname,v);
			  attr.setFieldStatus(FieldStatus);
		hm.put(fieldname.toUpperCase(), attr);
		return hm;
	}
	//属性调用(前层获取属性)
	public static double getDoubleInputPara(HashMap<String,AttributeField> hm,String fieldname){
		// A missing key yields 0.0 rather than an error; a present key is looked up a second time
		// to read its value.
		if(hm.get(fieldname.toUpperCase())==null){
			return 0.0;
		}else{ 
			return hm.get(fieldname.toUpperCase()).getFieldDoubleValue();
		}
	}
	public static String getStringInputPara(HashMap<String,AttributeField> hm,String fieldname){
		// A missing key yields an empty string, so a SerialNo absent from the map leaves only the
		// counter in LedgerDetailDeal's serial.
		if(hm.get(fieldname.toUpperCase())==null){
			return "";
		}else{ 
			return hm.get(fieldname.toUpperCase()).getFieldStringValue();
		}
	}
	public static int getIntInputPara(HashMap<String,AttributeField> hm,String fieldname){
		// A missing key yields 0.
		if(hm.get(fieldname.toUpperCase())==null){
			return 0;
		}else{ 
			return hm.get(fieldname.toUpperCase()).getFieldIntegerValue();
		}
	}
	public static boolean getSubjectPara(HashMap<String,AttributeField> hm,String fieldname){
		// Absent fields count as switched on; only a field stored with FieldStatus false reads as
		// false.
		if(hm.get(fieldname.toUpperCase())==null){
			return true;
		}else{
			return hm.get(fieldname.toUpperCase()).isFieldStatus();
		}
	}
	/********************** 属性相关方法   结束 ****************************************/
	
	/********************* 流水号生成方法 用于生成序列化流水号 ***************************/
	/**
	 * 返回 规则:ID(8位,左补0)
	 * @return
	 * @throws Exception 
	 */
	private String createSerialNo() throws Exception{
		// The first call on an instance returns "00000001" and the tenth returns "00000010".
		iSerialCount=iSerialCount + 1;
		return NumberTools.lPad(iSerialCount, 8, '0');
	}
	/********************* 流水号生成方法 用于生成序列化流水号 结束***************************/
	
	/********************* 对象注册方法 ***************************/	
	public RegisterLoanObject register(String methodName,LoanObject object){
		// Each call starts a fresh RegisterLoanObject and returns whatever its register returns;
		// TransProvisionAgainst chains a second register on that result.
		return (new RegisterLoanObject()).register(methodName, object);
	}
	
}
