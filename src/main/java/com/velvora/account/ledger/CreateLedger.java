/*
 * Turns a business transaction's input attributes into ledger lines, driven by configuration held
 * in LedgerSubjectConfig. getTransNo picks the transaction code from the configured TransConfig
 * entries. Each TransEntry of that code is then gated by its valid expression, priced by its
 * amount formula and built into a LedgerDetail; getExpression first swaps #field# placeholders for
 * attribute values before Expression evaluates the text. The first getLedgerList also maps each
 * line to another subject through a SubjectMapBinaryTree and checks both base and mapped lines for
 * debit/credit balance, throwing when either is off. The other builders list configured subjects
 * with zero amounts.
 */
package com.velvora.account.ledger;

import com.velvora.account.Deal.RegisterLoanObject;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.SubjectMapBinaryTree;
import com.velvora.account.entity.TransConfig;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CreateLedger extends TransProvider {
	/**
	 * 登记业务台账
	 * @param BusinessInputAttribute
	 * @param obj
	 * @return 
	 * @throws Exception
	 */
	public static ArrayList<LedgerDetail> getLedgerList(HashMap<String, AttributeField> BusinessInputAttribute,RegisterLoanObject obj) throws Exception {
		// Holds the mapped copies; the base lines collect in tmpLasLedgerDetailList, and the
		// result is the base lines followed by the mapped ones.
		ArrayList<LedgerDetail> ledgerDetailList = new ArrayList<LedgerDetail>();
		ArrayList<LedgerDetail> tmpLasLedgerDetailList = new ArrayList<LedgerDetail>();
		LedgerDetail ledgerDetail = null;
		String transNo = getTransNo(BusinessInputAttribute);//获取交易代码
		TransactionCode transactionCode = new TransactionCode();
		transactionCode = LedgerSubjectConfig.getTransactionCode(transNo);//获取交易对象
		// Base lines get this account set with an L- prefix, mapped lines get it as is.
		String AccountSet=transactionCode.getAccountSet();
		//重载入公共参数
		loadInputPara(BusinessInputAttribute,obj);
		
		// A null entry map means the code has no entries, so an empty list comes back without any
		// balance check.
		HashMap<String, TransEntry> transEntryHashMap = transactionCode.getTransEntryHashMap();
		if(transEntryHashMap == null){
			return ledgerDetailList;
		}
		// Entries are visited in HashMap key order, so lines come out in that order, not sorted by
		// sort ID.
		for(String beginExecuteSortID : transEntryHashMap.keySet()){
			TransEntry transEntry = transEntryHashMap.get(beginExecuteSortID);
			//重载入交易特殊参数
			HashMap<String, AttributeField> AloneInputAttribute = loadAloneInputPara(BusinessInputAttribute,transEntry,obj);
			ledgerDetail=null;
			//对交易录入信息是否满足交易录入条件进行验证
			if(!Expression.getExpressionValue(getExpression(AloneInputAttribute, transEntry.getValidExpression()),null).booleanValue()){
				continue;
			}
			//对发生额公式进行验证
			Any run = Expression.getExpressionValue(getExpression(AloneInputAttribute, transEntry.getAmount()),null);
			// A zero amount yields no line, so such an entry neither appears in the result nor
			// counts in the balance checks.
			if(run.doubleValue() == 0) continue;
			//组装台账流水
			ledgerDetail = new LedgerDetail();
			// The input SerialNo with the entry's sort ID appended, e.g. SerialNo S100 and sort ID
			// 3 give S1003.
			ledgerDetail.setSerialNo(getStringInputPara(AloneInputAttribute, "SerialNo")+transEntry.getSortID());
			ledgerDetail.setPutOutNo(getStringInputPara(AloneInputAttribute, "PutOutNo"));
			ledgerDetail.setBillNo(getStringInputPara(AloneInputAttribute, "BillNo"));
			ledgerDetail.setOccurDate(getStringInputPara(AloneInputAttribute, "AccDate"));
			ledgerDetail.setOccurTime(DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ledgerDetail.setOrgID(getStringInputPara(AloneInputAttribute, "OrgID"));
			ledgerDetail.setCurrency(getStringInputPara(AloneInputAttribute, "Currency"));
			ledgerDetail.setTransID(transEntry.getTransID());
			ledgerDetail.setSortID(transEntry.getSortID());
			ledgerDetail.setAccountNo(transEntry.getTeamFlag());
			ledgerDetail.setSubjectname(transEntry.getDigest());
			ledgerDetail.setBankCodeNo(getStringInputPara(AloneInputAttribute, "BankCodeNo"));
			ledgerDetail.setSubjectNo(transEntry.getSubjectNo());//赋予科目号
			ledgerDetail.setAccountSet("L-"+AccountSet);
			// A subject with no configured loan way stops the whole call with an exception naming
			// the PutOutNo and the subject.
			ledgerDetail.setLoanWay(LedgerSubjectConfig.getSubjectLoanWay(ledgerDetail.getSubjectNo()));
			if(ledgerDetail.getLoanWay() == null){
				throw new Exception("借据号："+getStringInputPara(AloneInputAttribute, "PutOutNo")+"|"+ledgerDetail.getSubjectNo()+" 在subject_info表中存在问题！");
			}
			//赋予发生额及手工标志
			if(transEntry.getDirection().equalsIgnoreCase("D")||transEntry.getDirection().equalsIgnoreCase("A")){
				ledgerDetail.setDebitAmt(run.doubleValue());
			}else{
				ledgerDetail.setCreditAmt(run.doubleValue());
			}
			if(transEntry.getDirection().equalsIgnoreCase("D")||transEntry.getDirection().equalsIgnoreCase("C")){
				ledgerDetail.setHandStatus("1"); //手工
			}else{
				ledgerDetail.setHandStatus("2"); //自动
			}
			//组装完成后初步平衡校验初始账目
			tmpLasLedgerDetailList.add(ledgerDetail);
			//映射科目代码
			ledgerDetail = executeMap(ledgerDetail,AloneInputAttribute);
			if(ledgerDetail != null){
				ledgerDetail.setAccountSet(AccountSet);
				ledgerDetailList.add(ledgerDetail);
			}
		}
		//平衡校验入库科目数据
		if(!check(ledgerDetailList)){
			throw new Exception("借据号："+getStringInputPara(BusinessInputAttribute, "PutOutNo")+" 映射科目帐借贷发生额不平，请检查配置表及相关信息！");
		}
		//交易码平衡校验
		if(!lasCheck(tmpLasLedgerDetailList)){
			throw new Exception("借据号："+getStringInputPara(BusinessInputAttribute, "PutOutNo")+" 系统基础科目帐借贷发生额不平，请检查配置表及相关信息！");
		}
		tmpLasLedgerDetailList.addAll(ledgerDetailList);
		return tmpLasLedgerDetailList;
	}
	/**
	 * 执行映射
	 * @param ledgerDetail
	 * @param aloneInputAttribute
	 * @return
	 * @throws Exception 
	 */
	private static LedgerDetail executeMap(LedgerDetail ledgerDetail,HashMap<String, AttributeField> aloneInputAttribute) throws Exception {
		// No mapping tree for this subject means no mapped line.
		if(LedgerSubjectConfig.getSubjectMapConfig().get(ledgerDetail.getSubjectNo()) == null){
			return null;
		}else{
			SubjectMapBinaryTree subjectMapBinaryTree = LedgerSubjectConfig.getSubjectMapConfig().get(ledgerDetail.getSubjectNo());
			// The tree picks the target subject from the per-entry attributes; the target must
			// exist in the subject info map, or an exception names both subjects.
			String returnSubjectNo = subjectMapBinaryTree.findResult(aloneInputAttribute);
			
			// Subject number, name and serial are set on the value returned by clone; the serial
			// gets F in front, e.g. S1003 becomes FS1003.
			LedgerDetail newLedgerDetail = ledgerDetail.clone();
			SubjectInfo subjectInfo = LedgerSubjectConfig.getSubjectInfoHashMap().get(returnSubjectNo);
			if(subjectInfo == null){
				throw new Exception("科目["+ledgerDetail.getSubjectNo()+"]对应的映射科目["+returnSubjectNo+"],取不到相应的科目信息配置");
			}
			newLedgerDetail.setSubjectNo(subjectInfo.getSubjectNo());
			newLedgerDetail.setSubjectname(subjectInfo.getSubjectName());
			newLedgerDetail.setSerialNo("F"+newLedgerDetail.getSerialNo());
			
			return newLedgerDetail;
		}
	}
	
	/**
	 * For each configured subject-map option name, stores the loan object's value under that name,
	 * or an empty string when no loan object is given.
	 */
	private static void loadInputPara(HashMap<String, AttributeField> BusinessInputAttribute,RegisterLoanObject obj) throws Exception {
		//1.从交易配置表中动态获取配置的系统参数项
		for(String LoanObjectConfigName : LedgerSubjectConfig.getSubjectMapOption().keySet()){
			String value = "";
			if(obj != null){
				value = obj.getLoanObjectValue(LoanObjectConfigName);//从交易对象中获取数据
			}
			BusinessInputAttribute = SetInputPara(BusinessInputAttribute,LoanObjectConfigName,value);
		}
	}
	
	/**
	 * 重载交易录入属性
	 * @param transEntry
	 * @return
	 * @throws Exception 
	 */
	private static HashMap<String, AttributeField> loadAloneInputPara(HashMap<String, AttributeField> BusinessInputAttribute,TransEntry transEntry,RegisterLoanObject obj) throws Exception {
		//1.从交易分录中单独获取配置的系统参数项
		HashMap<String, AttributeField> AloneInputAttribute = BusinessInputAttribute;
		// Exposes the entry's configured fields as TransEntry.* attributes so its expressions and
		// the mapping tree can refer to them; the digest is stored under the key TransEntry.Diges.
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.TransID",transEntry.getTransID());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.Amount",transEntry.getAmount());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.Cover",transEntry.getCover());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.Diges",transEntry.getDigest());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.Direction",transEntry.getDirection());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.SortID",transEntry.getSortID());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.SubjectNo",transEntry.getSubjectNo());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.TeamFlag",transEntry.getTeamFlag());
		AloneInputAttribute = SetInputPara(AloneInputAttribute,"TransEntry.ValidExpression",transEntry.getValidExpression());
		// Without a Cover string the attributes are returned as they are.
		if(transEntry.getCover() == null || "".equals(transEntry.getCover())){
			return AloneInputAttribute;
		}else{
			// Cover overrides go into a shallow HashMap clone. Cover is a comma list of key=value
			// items; items without = are skipped, the key is the text before the first = and the
			// value the text after the last =.
			HashMap<String, AttributeField> NewAloneInputAttribute = (HashMap<String, AttributeField>)AloneInputAttribute.clone();
			String value = "";
			String key1 = "";
			String value1 = "";
			String[] CoverArray = transEntry.getCover().split(",");
			for(int i=0;i<CoverArray.length;i++){
				if(CoverArray[i].indexOf("=") > -1){
					String result[] = CoverArray[i].split("=");
					key1 = result[0].trim();
					value = result[result.length-1].trim();
					// A value of null in any case sets the key to an empty string, a value
					// containing a dot is read from the loan object by that name, and any other
					// value is stored literally. E.g. Rate=null,Org=Loan.OrgID,Flag=Y gives Rate
					// empty, Org from the loan object and Flag Y.
					if("null".equalsIgnoreCase(value)){
						NewAloneInputAttribute = SetInputPara(NewAloneInputAttribute,key1,"");
					}else{
						if(value.indexOf(".") > -1){
							value1 = obj.getLoanObjectValue(value);
							NewAloneInputAttribute = SetInputPara(NewAloneInputAttribute,key1,value1);
						}else{
							NewAloneInputAttribute = SetInputPara(NewAloneInputAttribute,key1,value);
						}
					}
				}
			}
			return NewAloneInputAttribute;
		}
	}
	
	/**
	 * 获取获取科目帐代码
	 * @param BusinessInputAttribute
	 * @param conver
	 * @return 
	 * @throws Exception
	 */
	public static ArrayList<LedgerDetail> getLedgerList(HashMap<String, AttributeField> BusinessInputAttribute,HashMap<String, String> conver) throws Exception {
		// Same pass as the first getLedgerList but over the raw input attributes: no Cover
		// overrides, no subject mapping, no account set and no loan-way check.
		ArrayList<LedgerDetail> ledgerDetailList = new ArrayList<LedgerDetail>();
		LedgerDetail ledgerDetail = null;
		HashMap<String, TransEntry> ledgerSubjectTeamFlagHashMap = new HashMap<String, TransEntry>();
		ledgerSubjectTeamFlagHashMap = LedgerSubjectConfig.getLedgerSubjectTeamFlagHashMap();
		String transNo = getTransNo(BusinessInputAttribute);
		
		TransactionCode transactionCode = new TransactionCode();
		transactionCode = LedgerSubjectConfig.getTransactionCode(transNo);
		HashMap<String, TransEntry> transEntryHashMap = transactionCode.getTransEntryHashMap();
		if(transEntryHashMap == null){
			return ledgerDetailList;
		}
		for(String beginExecuteSortID : transEntryHashMap.keySet()){
			TransEntry transEntry = transEntryHashMap.get(beginExecuteSortID);
			ledgerDetail = null;
			//对交易录入信息是否满足交易录入条件进行验证
			if(!Expression.getExpressionValue(getExpression(BusinessInputAttribute, transEntry.getValidExpression()),null).booleanValue()){
				continue;
			}
			//对发生额公式进行验证
			Any run = Expression.getExpressionValue(getExpression(BusinessInputAttribute, transEntry.getAmount()),null);
			if(run.doubleValue() == 0) continue;
			ledgerDetail = new LedgerDetail();
			ledgerDetail.setSerialNo(getStringInputPara(BusinessInputAttribute, "SerialNo")+transEntry.getSortID());
			ledgerDetail.setPutOutNo(getStringInputPara(BusinessInputAttribute, "PutOutNo"));
			ledgerDetail.setBillNo(getStringInputPara(BusinessInputAttribute, "BillNo"));
			ledgerDetail.setOccurDate(getStringInputPara(BusinessInputAttribute, "AccDate"));
			ledgerDetail.setOccurTime(DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ledgerDetail.setOrgID(getStringInputPara(BusinessInputAttribute, "OrgID"));
			ledgerDetail.setCurrency(getStringInputPara(BusinessInputAttribute, "Currency"));
			ledgerDetail.setTransID(transEntry.getTransID());
			ledgerDetail.setSortID(transEntry.getSortID());
			ledgerDetail.setAccountNo(transEntry.getTeamFlag());
			ledgerDetail.setSubjectname(transEntry.getDigest());
			ledgerDetail.setBankCodeNo(getStringInputPara(BusinessInputAttribute, "BankCodeNo"));
			// The subject number comes from the team-flag map keyed by the entry's team flag; a
			// team flag absent from that map throws NullPointerException here.
			ledgerDetail.setSubjectNo((ledgerSubjectTeamFlagHashMap.get(transEntry.getTeamFlag())).getSubjectNo());
			ledgerDetail.setLoanWay(LedgerSubjectConfig.getSubjectLoanWay(ledgerDetail.getSubjectNo()));
			
			if(transEntry.getDirection().equalsIgnoreCase("D")||transEntry.getDirection().equalsIgnoreCase("A")){
				ledgerDetail.setDebitAmt(run.doubleValue());
			}else{
				ledgerDetail.setCreditAmt(run.doubleValue());
			}
			if(transEntry.getDirection().equalsIgnoreCase("D")||transEntry.getDirection().equalsIgnoreCase("C")){
				ledgerDetail.setHandStatus("1"); //手工
			}else{
				ledgerDetail.setHandStatus("2"); //自动
			}
			ledgerDetailList.add(ledgerDetail);
		}
		
		// Only the one balance check over lines marked 1; an imbalance throws.
		if(!check(ledgerDetailList)){
			throw new Exception("借据号："+getStringInputPara(BusinessInputAttribute, "PutOutNo")+" 科目帐借贷发生额不平，请检查配置表及相关信息！");
		}
		return ledgerDetailList;
	}
	
	/**
	 * Chooses the transaction code: a config qualifies when its TransID starts with the input
	 * TransNo, its bank code equals the input's, and its business type is empty, ALL or equal to
	 * the input's.
	 */
	public static String getTransNo(HashMap<String, AttributeField> BusinessInputAttribute) throws Exception {
		String transNo = "";
		//1.获取交易码ID
		String TransNoPrefix = getStringInputPara(BusinessInputAttribute,"TransNo");//交易码
		String BusinessType = getStringInputPara(BusinessInputAttribute,"BusinessType");//产品类型
		String OrgID = getStringInputPara(BusinessInputAttribute,"OrgID");//机构代码
		String BankCodeNo = getStringInputPara(BusinessInputAttribute,"BankCodeNo");//银行代码
		String TopBusinessType = getStringInputPara(BusinessInputAttribute,"TopBusinessType");//产品大类
		
		//2.维护优先级别
		for(TransConfig transConfig : LedgerSubjectConfig.getTransConfig().keySet()){
			if(transConfig.getTransID().startsWith(TransNoPrefix) && BankCodeNo.equals(transConfig.getBankCodeNo())){
				if("".equals(transConfig.getBusinessType()) || "ALL".equalsIgnoreCase(transConfig.getBusinessType()) || BusinessType.equals(transConfig.getBusinessType())){
					// An org of empty or 1 is generic: with an empty or ALL top type it is only
					// remembered as a candidate, a later one replacing it, and the search goes on;
					// with a matching top type it wins at once.
					if("".equals(transConfig.getOrgID()) || "1".equals(transConfig.getOrgID())){
						if("".equals(transConfig.getTopBusinessType()) || "ALL".equals(transConfig.getTopBusinessType())){
							//通用配置仅作候选，继续查找更具体的配置
							transNo= transConfig.getTransID();
						}else{
							if(TopBusinessType.equals(transConfig.getTopBusinessType())){
								transNo= transConfig.getTransID();
								break;
							}
						}
					}else{
						// A specific org must equal the input OrgID; then an empty, ALL or equal
						// top type wins at once, while a different org skips the config.
						if(OrgID.equals(transConfig.getOrgID())){
							if("".equals(transConfig.getTopBusinessType()) || "ALL".equals(transConfig.getTopBusinessType())){
								transNo= transConfig.getTransID();
								break;
							}else{
								if(TopBusinessType.equals(transConfig.getTopBusinessType())){
									transNo= transConfig.getTransID();
									break;
								}
							}
						}else{
							continue;
						}
					}
				}
			}
		}
		// With no match the code falls back to the prefix plus 01, e.g. TransNo T20 gives T2001.
		if("".equals(transNo)){
			transNo = TransNoPrefix+"01";
		}
		return transNo;
	}
	
	/**
	 * 获取获取科目帐代码阶段2
	 * @param BusinessInputAttribute
	 * @return 
	 * @throws Exception
	 */
	public static ArrayList<LedgerDetail> getLedgerSubjectList(HashMap<String, AttributeField> BusinessInputAttribute) throws Exception {
		// Builds one zero-amount line per configured ledger subject whose valid expression holds
		// for the input, so each applicable subject appears even without movement; the loan way is
		// taken from the entry's direction.
		ArrayList<LedgerDetail> ledgerDetailList = new ArrayList<LedgerDetail>();
		LedgerDetail ledgerDetail = null;
		HashMap<String, TransEntry> LedgerSubjectHashMap = new HashMap<String, TransEntry>();
		LedgerSubjectHashMap = LedgerSubjectConfig.getLedgerSubjectHashMap();
		for(String teamFalg : LedgerSubjectHashMap.keySet()){
			TransEntry transEntry = LedgerSubjectHashMap.get(teamFalg);
			//对交易录入信息是否满足交易录入条件进行验证
			if(!Expression.getExpressionValue(getExpression(BusinessInputAttribute, transEntry.getValidExpression()),null).booleanValue()){
				continue;
			}
			ledgerDetail = new LedgerDetail();
			ledgerDetail.setPutOutNo(getStringInputPara(BusinessInputAttribute, "PutOutNo"));
			ledgerDetail.setAccountNo(transEntry.getTeamFlag());
			ledgerDetail.setOrgID(getStringInputPara(BusinessInputAttribute, "OrgID"));
			ledgerDetail.setCurrency(getStringInputPara(BusinessInputAttribute, "Currency"));
			ledgerDetail.setDebitAmt(0);
			ledgerDetail.setCreditAmt(0);
			ledgerDetail.setSubjectNo(transEntry.getSubjectNo());
			ledgerDetail.setSubjectname(transEntry.getDigest());
			ledgerDetail.setLoanWay(transEntry.getDirection());
			ledgerDetail.setBankCodeNo(getStringInputPara(BusinessInputAttribute, "BankCodeNo"));
			ledgerDetailList.add(ledgerDetail);
		}
		return ledgerDetailList;
	}
	
	/**
	 * 获取转入转出获取科目帐代码阶段2
	 * @param BusinessInputAttribute
	 * @return 
	 * @throws Exception
	 */
	public static ArrayList<LedgerDetail> getTransferLedgerSubjectList(HashMap<String, AttributeField> BusinessInputAttribute) throws Exception {
		// Same as getLedgerSubjectList over the transfer subject map, except that no bank code is
		// set on the lines.
		ArrayList<LedgerDetail> ledgerDetailList = new ArrayList<LedgerDetail>();
		LedgerDetail ledgerDetail = null;
		HashMap<String, TransEntry> TransferLedgerSubjectHashMap = new HashMap<String, TransEntry>();
		TransferLedgerSubjectHashMap = LedgerSubjectConfig.getTransferLedgerSubjectHashMap();
		for(String teamFalg : TransferLedgerSubjectHashMap.keySet()){
			TransEntry transEntry = TransferLedgerSubjectHashMap.get(teamFalg);
			//对交易录入信息是否满足交易录入条件进行验证
			if(!Expression.getExpressionValue(getExpression(BusinessInputAttribute, transEntry.getValidExpression()),null).booleanValue()){
				continue;
			}
			ledgerDetail = new LedgerDetail();
			ledgerDetail.setPutOutNo(getStringInputPara(BusinessInputAttribute, "PutOutNo"));
			ledgerDetail.setAccountNo(transEntry.getTeamFlag());
			ledgerDetail.setOrgID(getStringInputPara(BusinessInputAttribute, "OrgID"));
			ledgerDetail.setCurrency(getStringInputPara(BusinessInputAttribute, "Currency"));
			ledgerDetail.setDebitAmt(0);
			ledgerDetail.setCreditAmt(0);
			ledgerDetail.setSubjectNo(transEntry.getSubjectNo());
			System.out.println(transEntry.getSubjectNo());
			ledgerDetail.setSubjectname(transEntry.getDigest());
			ledgerDetail.setLoanWay(transEntry.getDirection());
			ledgerDetailList.add(ledgerDetail);
		}
		return ledgerDetailList;
	}
	
	/**
	 * Replaces #fieldID# placeholders with the values of attributes whose field status is true:
	 * Integer and Double through String.valueOf, String as is, and any other type throws. A null
	 * or empty expression becomes 1=1, so the entry always passes; a null map with a non-empty
	 * expression throws.
	 */
	public static String getExpression(HashMap<String, AttributeField> BusinessInputAttribute,String exp) throws Exception{
		if(exp == null || exp.equals("")) return "1=1";
		
		if(BusinessInputAttribute == null){
			throw new Exception("=============！");
		}
		for(String attributeID : BusinessInputAttribute.keySet()){
			if(!BusinessInputAttribute.get(attributeID).isFieldStatus()){
				continue;
			}
			if(BusinessInputAttribute.get(attributeID).getFieldType().equalsIgnoreCase("Integer")){
				// The expression is upper-cased before each replacement, so a placeholder matches
				// only a field ID written in upper case. E.g. #AMT#*2 with Double AMT 10 becomes
				// 10.0*2.
				exp = exp.toUpperCase().replaceAll("#"+BusinessInputAttribute.get(attributeID).getFieldID()+"#",String.valueOf(BusinessInputAttribute.get(attributeID).getFieldIntegerValue()));
			}else if(BusinessInputAttribute.get(attributeID).getFieldType().equalsIgnoreCase("Double")){
				exp = exp.toUpperCase().replaceAll("#"+BusinessInputAttribute.get(attributeID).getFieldID()+"#",String.valueOf(BusinessInputAttribute.get(attributeID).getFieldDoubleValue()));
			}else if(BusinessInputAttribute.get(attributeID).getFieldType().equalsIgnoreCase("String")){
				exp = exp.toUpperCase().replaceAll("#"+BusinessInputAttribute.get(attributeID).getFieldID()+"#",BusinessInputAttribute.get(attributeID).getFieldStringValue());
			}else{
				throw new Exception("参数类型为"+BusinessInputAttribute.get(attributeID).getFieldType()+"找不到对应参数类型！");
			}
			// Once no # is left, the loop stops, since no further replacement can change the text.
			if(exp.indexOf("#") < 0){
				break;
			}
		}
		return exp;
	}
	/**
	 * Sums debits and credits over lines marked 1 only and reports balance when NumberTools.round
	 * of the difference to 2 gives zero; an empty list balances.
	 */
	public static boolean check(ArrayList<LedgerDetail> ledgerDetailList) throws Exception{
		LedgerDetail ledgerDetail = new LedgerDetail();
		double debitAmount = 0;
		double creditAmount = 0;
		for(int i=0;i<ledgerDetailList.size();i++){
			ledgerDetail = ledgerDetailList.get(i);
			if(ledgerDetail.getHandStatus().equals("1")){
				String subjectNo = ledgerDetail.getSubjectNo();
				debitAmount = debitAmount + ledgerDetail.getDebitAmt();
				creditAmount = creditAmount + ledgerDetail.getCreditAmt();
			}
		}
		if(NumberTools.round(debitAmount-creditAmount, 2)==0){
			return true;
		}
		return false;
	}
	/**
	 * Same rule as check, applied to the unmapped base lines.
	 */
	public static boolean lasCheck(ArrayList<LedgerDetail> ledgerDetailList) throws Exception{
		LedgerDetail ledgerDetail = new LedgerDetail();
		double debitAmount = 0;
		double creditAmount = 0;
		for(int i=0;i<ledgerDetailList.size();i++){
			ledgerDetail = ledgerDetailList.get(i);
			if(ledgerDetail.getHandStatus().equals("1")){
				String subjectNo = ledgerDetail.getSubjectNo();
				debitAmount = debitAmount + ledgerDetail.getDebitAmt();
				creditAmount = creditAmount + ledgerDetail.getCreditAmt();
			}
		}
		if(NumberTools.round(debitAmount-creditAmount, 2)==0){
			return true;
		}
		return false;
	}
}
