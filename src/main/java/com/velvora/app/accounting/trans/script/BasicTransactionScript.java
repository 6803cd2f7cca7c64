/*
 * Turns a transaction business object into posted ledger entries. run asks the transaction code's
 * template for entry configurations and evaluates each entry's amount, switch, currency,
 * organisation and account scripts against the transaction and one related object. It checks that
 * debits equal credits, attaches the entries and their accounts to the transaction, then save
 * marks it posted, applies pending attribute change logs and moves account balances. Scripts are
 * plain strings whose ${Type.Attr}, ${GetSubsidiaryBalance(...)} and method(...) parts
 * getScriptValue substitutes before Expression evaluates them. The class has no fields, so all
 * state travels through the transaction's attributes and relative objects, such as those init
 * attaches.
 */
package com.velvora.app.accounting.trans.script;

import com.velvora.amarscript.Expression;
import com.velvora.amarscript.Any;
import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.entity.BusinessObjectAttributeDef;
import com.velvora.app.accounting.entity.BusinessObjectDef;
import com.velvora.app.accounting.entity.BusinessObjectPK;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.trans.ITransactionScript;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.app.accounting.util.StringTools;
import com.velvora.app.accounting.util.exfunction.GetMethod;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicTransactionScript implements ITransactionScript{
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException,Exception{
		// Reports no validation messages; an empty list means the transaction passes this check.
		return new ArrayList<String>();
	}

	public void save(BusinessObject transaction) throws Exception{
		// 算法：
		//1.transaction的TransStatus为{未记账}
		//2.transaction的TransDate不为空，OccurDate不为空
		//3.创建updatelog，更新BusinessObject对象的变更部分
		//4.创建lasdetails，更新BusinessObject对象关联的账户数据

		if(!"0".equals(transaction.getAttributeStringValue("TransStatus"))){
			throw new LoanException("交易状态不是未记账，无法执行！");
		}
		
		// Read before the empty-date default below, so the 9090/9091 comparison sees the stored
		// TransDate, not the business date.
		String transDate = transaction.getAttributeStringValue("TransDate");
		
		// For trans codes 9090 and 9091 the status changes to "1" only when the first related
		// Loan's BusinessDate sorts after the transaction date; otherwise it stays "0".
		if(transaction.getAttributeStringValue("TransCode").equals("9090") || transaction.getAttributeStringValue("TransCode").equals("9091")){
			//贷款业务日期晚于交易日期时才置为已记账
			BusinessObject loan = (transaction.getRelativeObjects("Loan").get(0));
			// String compareTo, so the dates are ordered character by character, not parsed.
			if(loan.getAttributeStringValue("BusinessDate").compareTo(transDate)>0){
				transaction.setAttribute("TransStatus","1");
			}
		}else{
			// Every other trans code is marked as posted without condition.
			transaction.setAttribute("TransStatus","1");
		}
		
		// Missing dates fall back to SystemConfig's business date and are written back, so later
		// steps such as updateLedgerAccount read a filled TransDate.
		if(transDate == null || transDate.length() == 0){
			transDate = SystemConfig.getBusinessDate();
			transaction.setAttribute("TransDate", transDate);
		}
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		if(occurdate == null || occurdate.length() == 0){
			transaction.setAttribute("OccurDate", SystemConfig.getBusinessDate());
		}
		// OccurTime is overwritten on every save with the current wall-clock time, whatever was
		// stored before.
		transaction.setAttribute("OccurTime", DateTools.getDateTime(new Date(), "HH:mm:ss"));

		// Attribute changes are applied first, then balances; both steps find their targets only
		// among the transaction's relative objects.
		updateChangeLog(transaction);
		updateLedgerAccount(transaction);
	}

	protected final void updateChangeLog(BusinessObject transaction) throws LoanException,DataException {
		// 算法：
		//1.遍历transaction下relativeobjects为‘TransChageLog’
		//2.objectno,objecttype ，获取这个log的对应第一层级的对象
		//3.log的attributename属性更新为log的newvalue
		//4.更新这个对象的状态为update，并将log设置为这个对象的关联对象
		ArrayList<BusinessObject> changelogs = transaction.getRelativeObjects("TransChangeLog");
		// A transaction with no pending change logs leaves every object untouched.
		if(changelogs == null || changelogs.isEmpty()) return;
		for(BusinessObject changelog:changelogs){
			// The target is found by the type and number stored on the log, so the changed object
			// must already be a relative of the transaction.
			BusinessObjectPK businessobjectpk = new BusinessObjectPK(changelog.getAttributeStringValue("ObjectType"), changelog.getAttributeStringValue("ObjectNo"));
			BusinessObject businessobject = transaction.getRelativeObject(businessobjectpk);
			if(businessobject == null)
				throw new LoanException("未找到变更对象:"+changelog.getAttributeStringValue("ObjectType")+"-"+changelog.getAttributeStringValue("ObjectNo"));
			
			// NewValue is applied in its string form, and the log is attached to the object with
			// status "update" so both are persisted together.
			businessobject.setAttribute(changelog.getAttributeStringValue("AttributeName"),changelog.getAttributeStringValue("NewValue"));
			businessobject.setRelativeObject(changelog);
			businessobject.setObjectstatus("update");
		}
	}
	
	protected final ArrayList<BusinessObject> createChangeLog(BusinessObject oldbusinessobject, BusinessObject businessobject,
			BusinessObject transaction) throws Exception {
		// 算法：
		//1.检查oldbusinessobject和businessobject的ID是否相等
		//2.创建TransChageLog对象的objectno,objecttype为对象的id
		//3.循环对象定义的属性，比较oldbusinessobject和businessobject的属性值
		String objecttype = businessobject.getId().getObjectType();
		String objectno = businessobject.getId().getObjectNo();
		// Both objects must share the same type and number; otherwise a DataException is thrown
		// and no log is built.
		if(objecttype.equals(oldbusinessobject.getId().getObjectType()) && objectno.equals(oldbusinessobject.getId().getObjectNo())){
			ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
			BusinessObjectDef bodef = BusinessObjectDef.getBusinessobject_def(objecttype);
			ArrayList<String> attributenames = bodef.getAttributenames();
			for(String attributename : attributenames){
				// This flag attribute is never logged, even when its value changed.
				if("UPDATEPMTSCHDFLAG".equals(attributename))
					continue;
				Object oldvalue = oldbusinessobject.getAttributeValue(attributename);
				Object newvalue = businessobject.getAttributeValue(attributename);
				// Only non-null new values that differ by equals produce a log; an attribute set
				// to null is not recorded. For example, an old value of 100.0 and a new value of
				// 80.0 give one insert-status log holding both values.
				if(newvalue != null && !newvalue.equals(oldvalue)){
					BusinessObject changelog = BusinessObject.createBusinessobject("TransChangeLog");
					changelog.setObjectstatus("insert");
					String transserialno = transaction.getAttributeStringValue("SerialNo");
					changelog.setAttribute("TransSerialNo", transserialno);
					String occurdate = transaction.getAttributeStringValue("OccurDate");
					changelog.setAttribute("ChangeDate", occurdate);
					changelog.setAttribute("ObjectNo", objectno);
					changelog.setAttribute("ObjectType", objecttype);
					changelog.setAttribute("AttributeName", attributename);
					changelog.setAttribute("OldValue", oldvalue);
					changelog.setAttribute("NewValue", newvalue);
					result.add(changelog);
				}
			}
			return result;
		}else
			throw new DataException("比较的对象不是同一个！");
	}
	/**
	 * Evaluates the entry's AmtScript for one business object and applies its sign rule: TransFlag
	 * "B" keeps the value, "R" negates it, and any other value, including empty, throws.
	 */
	private double getAmt(BusinessObject ledgerDetailConfigure, BusinessObject transaction, BusinessObject businessobject) throws Exception{
		// 算法：
		//1.从分录配置参数中获取AmtScript脚本
		//2.从上下文中获取脚本计算的结果AmtScript
		//3.从分录配置参数中获取TransFlag,如果为R翻转，如果为B不处理 ，如果不为这两者抛出异常
		double occuramt = 0;
		String transcode = transaction.getAttributeStringValue("TransCode");
		String amtscript = ledgerDetailConfigure.getAttributeStringValue("AmtScript");
		// The script is first turned into plain text by getScriptValue and then evaluated by
		// Expression with no database transaction.
		occuramt = getExpressionValue(getScriptValue(amtscript,transaction,businessobject)).doubleValue();
		String transflag = ledgerDetailConfigure.getAttributeStringValue("TransFlag");
		// Worked case: a script that evaluates to 120.5 under flag "R" returns -120.5, which
		// createLASDetails then places on the configured debit or credit side.
		if("R".equals(transflag)) {
			occuramt = 0 - occuramt;
		}else if("B".equals(transflag)){
		}else {
			throw new DataException("交易"+transcode+"分录模板中红蓝字定义错误！");
		}

		return occuramt;
	}
	/**
	 * Evaluates an already substituted script with a null Transaction, so expressions cannot use a
	 * database connection from here.
	 */
	public  static Any getExpressionValue(String script) throws Exception {
		Transaction sqlca = null;
		return Expression.getExpressionValue(script,sqlca);
	}
	/**
	 * Same evaluation, except any exception is caught and the second argument is returned wrapped
	 * in an Any.
	 */
	public  static Any getExpressionValue(String script, String CoreSubjectNo)  {
		Transaction sqlca = null;
		try {
			 return Expression.getExpressionValue(script,sqlca);
		} catch (Exception e) {
			return new Any(CoreSubjectNo);
		}
	}
	/**
	 * Substitutes a script in three passes: account balance calls, ${Type.Attr} placeholders, then
	 * method(...) calls. An empty or null script returns null, and a script with no "${" after the
	 * first pass is returned unchanged.
	 */
	public static String getScriptValue(String script,BusinessObject transaction,BusinessObject businessobject) throws Exception{
		// 算法：
		//1.处理匹配到的字符串
		if(script == null || script.equals("")) return null;
		// Balance calls are replaced first, because their ${GetSubsidiaryBalance(...)} form would
		// otherwise also match the general placeholder pattern below.
		script = getAccountBalance(script,transaction);
		if(script == null || script.equals("") || script.indexOf("${") < 0) return script;
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m =  p.matcher(script);
		HashMap<String,String> map = new HashMap<String,String>();
		// The map keeps each distinct placeholder body once, so a placeholder used several times
		// is resolved in one pass.
		while (m.find()){
			map.put(m.group(1), m.group(1));
		}
		String s[];
		Iterator<String> iter = map.keySet().iterator();
		while(iter.hasNext()){
			// The text before the dot names an object type and the text after it names the
			// attribute, as in ${Loan.Balance}.
			s = map.get(iter.next()).split("\\.");
			// The current business object is tried first; it only replaces placeholders whose
			// prefix equals its own object type, so other prefixes fall through to the
			// related-object lookup.
			if(businessobject!=null)
			script = replaceAllIgnoreCase(script, businessobject, s[1]);
			
			// The first related object of that type returned with the "1" argument supplies any
			// value still unreplaced.
			if(transaction.getRelativeObjects(s[0],"1")!=null&&transaction.getRelativeObjects(s[0],"1").size()>0)
			script = replaceAllIgnoreCase(script, transaction.getRelativeObjects(s[0],"1").get(0), s[1]);
		}
		
		// method(a,b,...) calls are replaced by GetMethod.call on the comma-split arguments; the
		// lazy match stops at the first closing parenthesis.
		if(script.toUpperCase().indexOf("method(".toUpperCase())>=0){
			p = Pattern.compile("method\\((.*?)\\)",Pattern.CASE_INSENSITIVE);
			m =  p.matcher(script);
			String list[] = null;
			while (m.find()){
				String methodArgs=m.group(1);
				list = m.group(1).split("\\,");
				// The whole call text is replaced case-insensitively, so repeated identical calls
				// are all replaced by the first result.
				script = replaceAllIgnoreCase(script, "method("+methodArgs+")", GetMethod.call(list));
				
			}
		}
		
		return script;
	}
	
	//根据传入对象、科目和方向取账户余额替换脚本,格式:${GetSubsidiaryBalance(Loan,科目,方向)}
	private static String getAccountBalance(String script, BusinessObject transaction) throws Exception{
		String functionName = "GetSubsidiaryBalance";
		// Scripts without a balance call are returned untouched.
		if(script == null || script.equals("") || script.indexOf("${"+functionName+"(") < 0) return script;
		while(true){		
			int i = script.indexOf("${"+functionName+"(");
			if(i<0) return script;
			// The arguments run from just after the opening "${GetSubsidiaryBalance(" up to the
			// next ")}", and are split on commas into object type, account code and direction.
			String functionParas = script.substring(i+("${"+functionName+"(").length(),script.indexOf(")}",i));
			String[] paras = functionParas.split(",");
			String objectType = paras[0];
			BusinessObject loan;
			// Only the Loan object type is accepted, and the first related Loan of the transaction
			// is the account owner.
			if(objectType.equals("Loan"))
				loan = (transaction.getRelativeObjects("Loan").get(0));
			else
				throw new Exception("请检查分录配置的对象类型！");	
			String accountCodeNo = paras[1];
			String direction = paras[2];
			if(accountCodeNo == null || accountCodeNo.length() == 0 || direction == null || direction.length() == 0)
				throw new Exception("请检查分录配置！");
			// The balance is made positive with Math.abs, so a balance of -250.5 is written into
			// the script as "250.5".
			double balance = Math.abs(AccountCode_DEF.getSubsidiaryBalanceByCode(loan, accountCodeNo, direction));
			// Every identical call is replaced at once, and the loop repeats until indexOf finds
			// no call left.
			script = replaceAllIgnoreCase(script, ("${"+functionName+"("+functionParas+")}"),String.valueOf(balance));
		}
	}
	
	   public static String replaceAllIgnoreCase(String s, String target, String replacement)
	    {
	        // The target is quoted so it matches literally, and flag 2 is
	        // Pattern.CASE_INSENSITIVE, so "${LOAN.X}" and "${loan.x}" are both replaced.
	        Matcher localMatcher = Pattern.compile(Pattern.quote(target), 2).matcher(s);
	        return localMatcher.replaceAll(replacement);
	    }
	   
	
	  /**
     * s:代表需要执行的表达式, businessObject:对象
     */
    public static String replaceAllIgnoreCase(String s, BusinessObject businessObject)
            throws DataException
    {

        if(businessObject == null) return s;
        s = s.trim();
        String objectType = "CalVariables";
        // Objects without an id are treated as type "CalVariables" for the placeholder prefix.
        if(businessObject.getId() != null) objectType = businessObject.getId().getObjectType();
        s = replaceAllIgnoreCase(s, objectType, businessObject);
       
        return s;
    }
    
    public static String replaceAllIgnoreCase(String s, BusinessObject businessObject, String paraID)
            throws DataException
    {
        if(businessObject == null) return s;
        s = s.trim();
        paraID = paraID.trim();
        String objectType = "CalVariables";
        if(businessObject.getId() != null) objectType = businessObject.getId().getObjectType();
        // The value is taken from getVarValue and turned into text, so a null value becomes the
        // text "null".
        String value = String.valueOf(businessObject.getVarValue(paraID));
        BusinessObjectDef businessObjectDef = businessObject.getBusinessobjectdef();
        if(businessObjectDef != null){
        	BusinessObjectAttributeDef businessobjectAttributeDef = businessObjectDef.getBusinessattributes_def().get(paraID.toUpperCase());
            if(businessobjectAttributeDef != null){
            	String dataType = businessobjectAttributeDef.getDatatype();
            	// Empty values of numeric attributes become "0" or "0.00", so the evaluated
            	// expression stays a valid number.
            	if("Integer".equals(dataType) && "".equals(value))		value = "0";
            	else if(("Double".equals(dataType) || "Money".equals(dataType)) && "".equals(value))		value = "0.00";
            }           
        } 
        // If the value is still empty, the object's varattributes entry with the same key is used
        // instead.
        if(value.equals("") && businessObject.varattributes != null && businessObject.varattributes.get(paraID) != null)
            value = businessObject.varattributes.get(paraID).toString();        
        // With a type the placeholder replaced is ${Type.para}, for example ${Loan.Rate}; without
        // one it is ${para}.
        if(objectType == null || objectType.length() == 0)
            s = replaceAllIgnoreCase(s, "${" + paraID + "}", value);
        else
            s = replaceAllIgnoreCase(s, "${" + objectType + "." + paraID + "}", value);
        return s;
    }

    public static String replaceAllIgnoreCase(String s, String objectType, BusinessObject businessObject)
            throws DataException
    {
        if(businessObject == null) return s;
        s = s.trim();

        Iterator<String> iter = businessObject.getAttributes().keySet().iterator();
        for(; iter.hasNext(); ){
        	String paraID = iter.next();
            // A case-insensitive substring test skips attributes whose names never occur in the
            // script, before the regex replacement runs.
            if(s.toUpperCase().indexOf(paraID.toUpperCase()) < 0)            
                continue;
            String value = String.valueOf(businessObject.getVarValue(paraID));
            if(value == null)
                continue;
            if(objectType == null || objectType.length() == 0)
                s = replaceAllIgnoreCase(s, "${" + paraID + "}", value);
            else
                s = replaceAllIgnoreCase(s, "${" + objectType + "." + paraID + "}", value);
        }

        return s;
    }
	/**
	 * Builds a map from object type to that object's attribute map for the types a script refers
	 * to. The main object comes from businessobject, "Transaction" from the transaction, and any
	 * other type from the transaction's single related object of that type.
	 */
	protected Map<String,Object> createScriptPara(String script,BusinessObject transaction,BusinessObject businessobject) throws Exception{
		// 算法：
		//1.获取业务对象ID中的类型mainobjecttype
		//2.解析脚本中引用的对象类型
		//3.循环对象类型，mainobjecttype添加当前对象，Transaction添加当前交易，其他添加关联对象，如果没有关联对象或存在多个，抛出异常
		//4.将当前业务对象与对象的类型添加至参数中
		String transcode = transaction.getAttributeStringValue("TransCode");
		String mainobjecttype = businessobject.getId().getObjectType();
		// The main object's id is read before this check, so businessobject must be non-null even
		// when the script is empty.
		if(script == null ||script.equals("")) return null;
		Map<String,Object> env = new HashMap<String,Object>();
		ArrayList<String> objecttypes = StringTools.containObjectType(script);
		for(String s : objecttypes){
			if(s.equalsIgnoreCase(mainobjecttype)){
				env.put(s, businessobject.getAllAttributes());
				continue;
			}else if("Transaction".equals(s)){
				env.put("Transaction", transaction.getAllAttributes());
				continue;			
			}
			ArrayList<BusinessObject> relativeobjects = transaction.getRelativeObjects(s);
			// A missing related object is an error unless the type is CalVariables, and more than
			// one related object of a type is always an error.
			if( (relativeobjects == null  || relativeobjects.isEmpty()) && !"CalVariables".equals(s))
				throw new LoanException("解析"+script+"时出错，交易-"+transcode+"中未找到关联对象"+s);
			if(relativeobjects != null && relativeobjects.size()>1){
				throw new LoanException("解析"+script+"时出错，交易-"+transcode+"中存在多个关联对象"+s);
			}	
			// A CalVariables reference with no related object is simply left out of the map.
			if("CalVariables".equals(s) && (relativeobjects == null || relativeobjects.isEmpty())) continue;
			env.put(s, relativeobjects.get(0).getAllAttributes());
		}
		// The main object is put again under its exact id type, so the map has that key even when
		// the script names it in other letter case or not at all.
		env.put(businessobject.getId().getObjectType(), businessobject.getAllAttributes());
		return env;
	}
	private boolean getBoolean(BusinessObject ledgerDetailConfigure, BusinessObject transaction, BusinessObject businessobject) throws Exception{
		// 算法：
		//1.从分录配置参数中获取BooleanScript
		//2.从对象中获取控制分录是否开通的当前状态
		//3.未配置BooleanScript时默认分录启用
		String booleanscript = ledgerDetailConfigure.getAttributeStringValue("BooleanScript");		
		// An entry with no BooleanScript is always enabled; otherwise the substituted script must
		// evaluate to a boolean.
		if (booleanscript==null || booleanscript.equals("")) return true;
		return getExpressionValue(getScriptValue(booleanscript,transaction,businessobject)).booleanValue();
	}
	private final ArrayList<BusinessObject> createLASDetails(BusinessObject transaction) throws Exception {	
		// 算法：
		//注：非单算法：可以更新多个账号的数据，多个SubLedgerDetail计账分录
		//1.从交易中获取交易编号transcode
		//2.根据交易编号获取分录模板TransactionTemplete对象
		//3.从分录模板中获取分录配置参数ledgerdetailconfigs
		//4.循环交易关联对象和分录配置参数，根据当前交易transaction、对象businessobject获取分录是否启用boolean
		//5.如果分录开通，从当前分录配置参数与交易中获取计账金额occuramt
		//6.重新配置一条新的SubLedgerDetail计账分录ledgerdetail
		//7.获取SubLedgerDetail计账分录的序列号serialno
		//8.获取SubLedgerDetail计账分录的借贷方向direction
		//9.如果direction是D或者A，ledgerdetail的借方金额DEBITAMT为金额occuramt，贷方金额CREDITAMT为0
		//10.如果direction不是D或者A，ledgerdetail的借方金额DEBITAMT为0，贷方金额CREDITAMT为occuramt
		//11.获取计账分录描述 description ，更新SubLedgerDetail计账分录的描述
		//12.状态更新为0
		//13.ledgerdetail的记账日期更新为交易日期
		//14.取账户对象subsidiaryledger，如果为空创建新的数据,subsidiaryledger状态为insert
		//15.计账分录ledgerdetail关联账户SUBLEDGERSERIALNO为subsidiaryledger的号
		//16.计账分录ledgerdetail核算代号ACCOUNTCODENO为subsidiaryledger的核算代号
		//17.计账分录ledgerdetail币种CURRENCY为subsidiaryledger的币种
		//18.计账分录ledgerdetail机构代号ORGID为subsidiaryledger的机构编号
		//19.返回计账分录ledgerdetail和关联的账户list<subledgerinfo>
		ArrayList<BusinessObject> subledgerinfo = new ArrayList<BusinessObject>();		
		String transcode = transaction.getAttributeStringValue("TransCode");

		// The transaction code selects the template, which supplies both the entry configurations
		// and the relation names to walk.
		TransactionTemplete transactionTemp = TransactionTemplete.getTransactionTemplete(transcode);
		ArrayList<BusinessObject> ledgerdetailconfigs = transactionTemp.getDetailTemplete();
		ArrayList<String> relativeobject_names = transactionTemp.getRelativeobject_names();
		int icount = 0;
		BusinessObject ledgerDetail;
		// Loops run relation name, then related object, then entry configuration, and this order
		// fixes the SerialNo each entry receives.
		for(String relativeobjectname : relativeobject_names){
			ArrayList<BusinessObject> businessobjects = transaction.getRelativeObjects(relativeobjectname);	
			if(businessobjects == null || businessobjects.isEmpty()) 
				continue;
			for(BusinessObject businessobject : businessobjects){
				// Each configuration applies only to objects reached through the relation whose
				// name equals its ObjectType; a configuration without ObjectType throws.
				for (BusinessObject ledgerDetailConfigure : ledgerdetailconfigs) { 
					String objecttype = ledgerDetailConfigure.getAttributeStringValue("ObjectType");
					if(objecttype==null || objecttype.equals(""))
						throw new DataException("交易码"+transcode+"的分录配置模板中未配置ObjectType!");
					if(! objecttype.equals(relativeobjectname))	
						continue;
					String direction= ledgerDetailConfigure.getAttributeStringValue("Direction");
					boolean b = getBoolean(ledgerDetailConfigure,transaction,businessobject);//分录是否执行
					if(!b)
						continue;
					double occuramt = getAmt(ledgerDetailConfigure,transaction,businessobject);
					// The amount is rounded to two places before the zero test, so a computed
					// 0.004 produces no entry.
					occuramt = NumberTools.round(occuramt,2);
					if(occuramt==0) 
						continue;
					ledgerDetail = BusinessObject.createBusinessobjectNoneID("SubLedgerDetail");
					ledgerDetail.setObjectstatus("insert");
					// The counter starts at 0 and rises only for entries actually created, so
					// serial numbers run 1, 2, 3 without gaps within one transaction.
					icount++;
					ledgerDetail.setAttribute("TransSerialNo", transaction.getAttributeStringValue("SerialNo"));
					ledgerDetail.setAttribute("SerialNo", icount);
					// Directions "D" and "A" book the amount as a debit; any other value,
					// including empty, books it as a credit. A -120.5 amount with direction "C"
					// gives CreditAmt -120.5 and DebitAmt 0.
					if ("D".equals(direction) || "A".equals(direction)) {
						ledgerDetail.setAttribute("DebitAmt", occuramt);
						ledgerDetail.setAttribute("CreditAmt", 0d);
					} else {
						ledgerDetail.setAttribute("DebitAmt", 0d);
						ledgerDetail.setAttribute("CreditAmt", occuramt);
					}
	
					ledgerDetail.setAttribute("Description", ledgerDetailConfigure.getAttributeStringValue("Description"));
					ledgerDetail.setAttribute("LDStatus", "0");
					ledgerDetail.setAttribute("OccurDate", transaction.getAttributeValue("TransDate")); 

	
					// The account is found or created before its serial, subject, organisation,
					// code and currency are copied into the entry.
					BusinessObject subsidiaryledger = this.getLedgerAccount(ledgerDetailConfigure,transaction,businessobject);
					
					ledgerDetail.setAttribute("SubLedgerSerialNo", subsidiaryledger.getAttributeValue("SerialNo"));//关联账户 
					ledgerDetail.setAttribute("CoreSubjectNo", subsidiaryledger.getAttributeStringValue("CoreSubjectNo"));
					ledgerDetail.setAttribute("OrgID", subsidiaryledger.getAttributeValue("OrgID"));
					ledgerDetail.setAttribute("AccountCodeNo", subsidiaryledger.getAttributeValue("AccountCodeNo"));//核算科目
					ledgerDetail.setAttribute("Currency", subsidiaryledger.getAttributeValue("Currency"));//币种
					ledgerDetail.setAttribute("ObjectType", objecttype);//对象
					ledgerDetail.setAttribute("ObjectNo", businessobject.getId().getObjectNo());
					// Entries and their accounts are added in pairs, so one account can appear
					// several times in the returned list.
					subledgerinfo.add(ledgerDetail);
					subledgerinfo.add(subsidiaryledger);
				}
			}
		}

		return subledgerinfo;
	}
	protected final ArrayList<BusinessObject> createSubledgerdetails(BusinessObject transaction) throws Exception{
		// 算法：
		//1.创建SubLedgerDetail（计账分录）关联账户list
		//2.检查借贷是否平衡，不平衡抛出异常
		ArrayList<BusinessObject> subledgerinfo = new ArrayList<BusinessObject>();
		String transcode = transaction.getAttributeStringValue("TransCode");
		subledgerinfo.addAll(this.createLASDetails(transaction));
		// The list holds both entries and accounts; checkbalance skips the accounts, and an
		// unbalanced list throws instead of being returned.
		if (this.checkbalance(subledgerinfo)) {
			return subledgerinfo;
		}else
			throw new LoanException("交易"+transcode+"借贷不平!");
	}
	protected final BusinessObject initSubledgerData(BusinessObject businessObject,String transCode) throws Exception {
		// 算法：
		//1.将各科目对应的AMT属性初始化为0
		Map<String,String> accountCodeList = AccountCode_DEF.getAccountCodeList();
		Iterator<String> iter = accountCodeList.keySet().iterator();
		while(iter.hasNext()){
		       String key = iter.next();
		       // Each value of the account code list becomes an attribute named "AMT" plus that
		       // value set to 0.0; for a value "101" the attribute is "AMT101".
		       businessObject.setAttribute("AMT"+accountCodeList.get(key), 0.0);
		}
		return businessObject;
	}
	protected boolean checkbalance(ArrayList<BusinessObject> subledgerdetails) throws DataException{
		// 算法：
		//1.遍历BussinessObject关联对象list
		//2.如果objecttype不是SubLedgerDetail就不做处理
		//3.科目类别为1-5的分录累计借方金额debitamt和贷方金额creditamt
		//4.返回debitamt和creditamt相等结果
		double debitamt = 0;
		double creditamt = 0;
		String sOrgID = "";
		for(BusinessObject subledgerdetail : subledgerdetails){
			String objecttype = subledgerdetail.getId().getObjectType();
			// Accounts mixed into the list are skipped, so only SubLedgerDetail entries are
			// summed.
			if(!objecttype.equals("SubLedgerDetail")) //跳过账户对象
				continue;
			sOrgID = subledgerdetail.getAttributeStringValue("OrgID");
			String accountcodeno = subledgerdetail.getAttributeStringValue("ACCOUNTCODENO");
			BusinessObject accountcode = AccountCode_DEF.getAccountCode(accountcodeno);
			String accounttype = accountcode.getAttributeStringValue("accounttype");
			if(accounttype == null || accounttype.equals("")) 
				throw new DataException("LAS科目代号"+accountcodeno+"未定义科目类别");
			// Only account types "1" to "5" count toward the balance; entries under other types
			// are ignored by the check.
			if (accounttype.equals("1") || accounttype.equals("2") || accounttype.equals("3") || accounttype.equals("4") || accounttype.equals("5") ) {
				debitamt += subledgerdetail.getAttributeMoneyValue("debitamt");
				creditamt += subledgerdetail.getAttributeMoneyValue("creditamt");
				
			}
		}
		// The difference is rounded to two places, so debits of 100.00 and credits of 99.999 are
		// treated as balanced.
		if(NumberTools.round(debitamt-creditamt,2) == 0) return true;
		else {
			System.out.println("=============debitamt:"+debitamt+" @creditamt:"+creditamt+"============");
			return false;
		}
	} 
	
	private BusinessObject getLedgerAccount(BusinessObject ledgerDetailConfigure, BusinessObject transaction,
			BusinessObject businessobject) throws Exception {
		// 算法：
		//1.根据分录配置计算币种(currency)和机构(orgid)
		//2.获取会计代号(accountcodeno)
		//3.如果配置了会计代号，计算核心科目号，在当前业务对象关联的账户中查找科目、机构、币种、核心科目号都相同的账户
		//4.如果找不到，创建一个新的SubsidiaryLedger账户并关联到当前业务对象
		//5.将账户添加为交易的关联对象
		//6.如果未配置会计代号，根据AccountCodeNoSpec计算账户序列号，从业务对象或交易中查找该账户，找不到抛出异常
		//7.返回关联subsidiaryledger
		String currencyscript =  ledgerDetailConfigure.getAttributeStringValue("CurrencyScript");
		String currency = getExpressionValue(getScriptValue(currencyscript,transaction,businessobject)).stringValue();//币种
		String orgidscript = ledgerDetailConfigure.getAttributeStringValue("OrgidScript");
		String orgid = getExpressionValue(getScriptValue(orgidscript,transaction,businessobject)).stringValue();//机构
		String accountcodeno = ledgerDetailConfigure.getAttributeStringValue("AccountCodeNo");//核算科目
		String accountcodenospec = ledgerDetailConfigure.getAttributeStringValue("AccountCodeNoSpec");
		String transcode = transaction.getAttributeStringValue("TransCode"); 
		BusinessObject subsidiaryledger = null;
		// A fixed AccountCodeNo takes precedence; AccountCodeNoSpec is used only when it is empty,
		// and a configuration with neither throws.
		if(accountcodeno != null && !accountcodeno.equals("")){//明确指明科目
			
			String coreaccountcodeno = "";
			String coreaccountcodescript = ledgerDetailConfigure.getAttributeStringValue("CoreAccountCodeScript");
			if(coreaccountcodescript == null || coreaccountcodescript.equals(""))	
				coreaccountcodescript = AccountCode_DEF.getAccountCode(accountcodeno).getAttributeStringValue("CoreAccountScript");
			// The core subject script comes from the entry, or else from the account code
			// definition; with neither, the core subject stays "".
			if(coreaccountcodescript != null && !coreaccountcodescript.equals("")){
				coreaccountcodeno = getExpressionValue(getScriptValue(coreaccountcodescript,transaction,businessobject)).stringValue();
			}
			ArrayList<BusinessObject> subsidiaryledgers = businessobject.getRelativeObjects("SubsidiaryLedger");//获取当前业务对象关联的账户
			
			if(subsidiaryledgers != null && !subsidiaryledgers.isEmpty()){
				for(BusinessObject subsidiaryledgertmp:subsidiaryledgers){
					// An existing account is reused only when code, organisation, currency and
					// core subject all equal the computed values.
					if(accountcodeno.equals(subsidiaryledgertmp.getAttributeStringValue("AccountCodeNo")) 
							&& orgid.equals(subsidiaryledgertmp.getAttributeStringValue("OrgID")) 
							&& currency.equals(subsidiaryledgertmp.getAttributeStringValue("Currency"))
							&& coreaccountcodeno.equals(subsidiaryledgertmp.getAttributeStringValue("CoreSubjectNo"))){
						subsidiaryledger = subsidiaryledgertmp;
						break;
					}
				}
			}
			// With no match a new insert-status account is created from the computed values and
			// linked to the business object.
			if(subsidiaryledger == null){
				BusinessObject[] bo = this.createSubsidiaryLedger(accountcodeno,coreaccountcodeno,orgid,currency,businessobject,transaction.getAttributeStringValue("OccurDate"));
				subsidiaryledger = bo[0];
				businessobject.setRelativeObject(subsidiaryledger);
			}
			// Registering the account on the transaction lets updateLedgerAccount find it later by
			// its SerialNo.
			transaction.setRelativeObject(subsidiaryledger);
		}else if(accountcodenospec != null && !accountcodenospec.equals("")){
			// In spec mode the script yields an account serial number, which is looked up on the
			// business object first and then on the transaction.
			String subledgerserialno = getExpressionValue(getScriptValue(accountcodenospec, transaction, businessobject)).stringValue();
			BusinessObjectPK id = new BusinessObjectPK();
			id.setObjectType("SubsidiaryLedger");
			id.setAttribute("SerialNo", subledgerserialno);
			subsidiaryledger = businessobject.getRelativeObject(id);
			if(subsidiaryledger == null)
				subsidiaryledger = transaction.getRelativeObject(id);
			if(subsidiaryledger == null)	
				throw new DataException("交易码"+transcode+"的分录配置模板中未找到定义的账户编号！");
		}else
			throw new DataException("交易码"+transcode+"的分录配置模板配置不完整！");
		
		return subsidiaryledger;
	}
			
	
	protected final void updateLedgerAccount(BusinessObject transaction) throws Exception {
		// 算法：
		//1.遍历当前交易关联的SubLedgerDetail(计账分录)
		//2.如果计账分录的状态为未记账
		//3.从计账分录中获取借记和贷记金额
		//4.根据账户序列号从交易关联对象中查找账户，找不到抛出异常
		//5.按账户方向更新计账分录和账户的余额
		//6.从交易中获取交易发生日期TransDate
		//7.更新记账分录属性，关联对象资产账户，和交易
		ArrayList<BusinessObject> subledgerdetails = transaction.getRelativeObjects("SubLedgerDetail");
		if(subledgerdetails == null || subledgerdetails.isEmpty()) return;
		// Only entries with LDStatus "0" are posted; each is set to "1" afterwards, so a second
		// pass skips it.
		for(int i=0;i<subledgerdetails.size();i++){
			BusinessObject subledgerdetail = subledgerdetails.get(i);
			// An entry whose account is not among the transaction's relative objects throws a
			// LoanException.
			if(!"0".equals(subledgerdetail.getAttributeStringValue("LDStatus"))) continue;
			double debitAmt = subledgerdetail.getAttributeMoneyValue("DebitAmt");
			double creditAmt = subledgerdetail.getAttributeMoneyValue("CreditAmt");
			BusinessObjectPK businessobjectpk = new BusinessObjectPK();
			businessobjectpk.setObjectType("SubsidiaryLedger");
			businessobjectpk.setAttribute("SerialNo", subledgerdetail.getAttributeStringValue("SUBLEDGERSERIALNO"));
			BusinessObject subsidiaryledger = transaction.getRelativeObject(businessobjectpk);
			if(subsidiaryledger == null)
				throw new LoanException("交易未找到关联的帐号"+subledgerdetail.getAttributeStringValue("SUBLEDGERSERIALNO"));
			String accountdirection = subsidiaryledger.getAttributeStringValue("Direction");
			double debitbalance = subsidiaryledger.getAttributeMoneyValue("DebitBalance");
			double creditbalance = subsidiaryledger.getAttributeMoneyValue("CreditBalance");
			// Debit-side accounts move their debit balance by debit minus credit: a balance of
			// 1000 with a 200 debit becomes 1200, and ODebitBalance keeps 1000.
			if ("D".equals(accountdirection)) {
				subledgerdetail.setAttribute("ODebitBalance", NumberTools.round(debitbalance,2));
				subledgerdetail.setAttribute("DebitBalance", NumberTools.round(debitbalance + debitAmt - creditAmt,2));
				subsidiaryledger.setAttribute("DebitBalance", NumberTools.round(debitbalance + debitAmt - creditAmt,2));
			} else if("C".equals(accountdirection)){
				subledgerdetail.setAttribute("OCreditBalance", NumberTools.round(creditbalance,2));
				subledgerdetail.setAttribute("CreditBalance", NumberTools.round(creditbalance + creditAmt - debitAmt,2));
				subsidiaryledger.setAttribute("CreditBalance", NumberTools.round(creditbalance + creditAmt - debitAmt,2));
			}else {
				subledgerdetail.setAttribute("ODebitBalance", NumberTools.round(debitbalance,2));
				subledgerdetail.setAttribute("DebitBalance", NumberTools.round(debitbalance + debitAmt,2));
				subsidiaryledger.setAttribute("DebitBalance", NumberTools.round(debitbalance + debitAmt,2));
				subledgerdetail.setAttribute("OCreditBalance", NumberTools.round(creditbalance,2));
				subledgerdetail.setAttribute("CreditBalance", NumberTools.round(creditbalance + creditAmt,2));
				subsidiaryledger.setAttribute("CreditBalance", NumberTools.round(creditbalance + creditAmt,2));
			}
			String transDate = transaction.getAttributeStringValue("TransDate");

			subsidiaryledger.setObjectstatus("update");
			// The entry takes the transaction's TransDate and the current time, and is attached to
			// its account, which is marked for update.
			subledgerdetail.setAttribute("LDStatus", "1");
			subledgerdetail.setAttribute("OccurDate", transDate);
			subledgerdetail.setAttribute("OccurTime", DateTools.getDateTime(new Date(), "HH:mm:ss"));
			subsidiaryledger.setRelativeObject(subledgerdetail);
			
			transaction.setRelativeObject(subsidiaryledger);
		}
	}
	/**
	 * Builds a single change log for one attribute and returns null when the values are equal;
	 * oldvalue must be non-null, because equals is called on it.
	 */
	protected final BusinessObject createChangelog(BusinessObject changeobject,String attributename,Object oldvalue,Object newvalue,BusinessObject transaction) throws Exception{
		// 算法：
		//1.比较新老属性的值，如果值不相同更新
		//2.生成记录日志信息：对象serialno
		//3.创建log记录log的属性：交易流水、变更时间、老的值、新的值、业务对象编号、业务对象类型、变更对象的序列号
		if(oldvalue.equals(newvalue)) return null;
		BusinessObject businessobject = BusinessObject.createBusinessobject("TransChangeLog");
		businessobject.setObjectstatus("insert");
		String transserialno = transaction.getAttributeStringValue("SerialNo");
		businessobject.setAttribute("TransSerialNo", transserialno);
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		businessobject.setAttribute("ChangeDate", occurdate);
		
		// ObjectNo comes from the changed object's SerialNo attribute, not from its id.
		String objectno =  changeobject.getAttributeStringValue("SerialNo");
		businessobject.setAttribute("ObjectNo", objectno);
		businessobject.setAttribute("ObjectType", changeobject.getId().getObjectType());
		businessobject.setAttribute("AttributeName", attributename);

		businessobject.setAttribute("OldValue", oldvalue);
		businessobject.setAttribute("NewValue", newvalue);
		return businessobject;
	}
	//创建账户
	protected final BusinessObject[] createSubsidiaryLedger(String accountcodeno, String coresubjectno,String orgid,String currency,BusinessObject businessobject,String intedate) throws Exception{
		// 算法：
		//1.创建类型为SubsidiaryLedger的业务对象，状态为insert
		//2.将属性自动注入当前的对象：AccountCodeNo、OrgID、currency、createdate、objecttype、objectno
		//3.填加账户类别、方向、科目的引用号
		//4.account关联业务对象businessobject
		//5.返回更新后的BusinessObject数组
		
		BusinessObject subsidiaryledger = BusinessObject.createBusinessobject("SubsidiaryLedger");
		subsidiaryledger.setObjectstatus("insert");
		subsidiaryledger.setAttribute("AccountCodeNo", accountcodeno);
		subsidiaryledger.setAttribute("OrgID", orgid);
		subsidiaryledger.setAttribute("Currency", currency);
		// AccountType and Direction are copied from the account code definition, and that
		// Direction later decides how updateLedgerAccount moves the balance.
		BusinessObject accountcodedef = AccountCode_DEF.getAccountCode(accountcodeno);
		String accounttype = accountcodedef.getAttributeStringValue("AccountType");
		subsidiaryledger.setAttribute("AccountType", accounttype);
		String direction = accountcodedef.getAttributeStringValue("Direction");
		subsidiaryledger.setAttribute("Direction", direction);

		subsidiaryledger.setAttribute("CoreSubjectNo", coresubjectno);

		// The new account is opened with status "1" and the business date as its CreateDate, and
		// records the owning object's type and number.
		subsidiaryledger.setAttribute("AccountStatus", "1");
		//从系统配置获取业务日期
		subsidiaryledger.setAttribute("CreateDate", SystemConfig.getBusinessDate());
		subsidiaryledger.setAttribute("ObjectType", businessobject.getId().getObjectType());
		subsidiaryledger.setAttribute("ObjectNo", businessobject.getId().getObjectNo());

		
		// The account is linked to its owning object here, before the array is returned.
		businessobject.setRelativeObject(subsidiaryledger);
		BusinessObject[] businessobjects = new BusinessObject[1];
		businessobjects[0] = subsidiaryledger;
		return businessobjects;
	}

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// Entries and accounts are built and checked for balance first, so an unbalanced
		// transaction throws before anything is posted.
		result.addAll(createSubledgerdetails(transaction));
		// Attaching the list is what lets save find the SubLedgerDetail entries and their accounts
		// among the transaction's relatives.
		transaction.setRelativeObjects(result);
		// save throws unless the status is still "0", so a transaction already posted cannot be
		// run again.
		save(transaction);
		return result;
	}

	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager)
			throws Exception {
		String bizdocumenttype = transaction.getAttributeStringValue("DocumentType");
		String bizdocumentserialno = transaction.getAttributeStringValue("DocumentSerialNo");
		// The business document is looked up from the type and serial number stored on the
		// transaction; when none is found, init returns with nothing attached.
		List<BusinessObject> list = objectmanager.queryBusinessObjectByKey(bizdocumenttype, bizdocumentserialno, null);
		if(list == null || list.isEmpty()) return;
		BusinessObject bizdocument = list.get(0);
		transaction.setRelativeObject(bizdocument);
		
		//初始化交易关联对象
		BusinessObjectDef businessobjectdef = bizdocument.getBusinessobjectdef();
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		// Each document attribute that declares a related object type is treated as a key and used
		// to load that object.
		for(String key : attributenames){
			BusinessObjectAttributeDef attributedef = businessobjectdef.getBusinessattributes_def().get(key);
			String objecttype = attributedef.getRelativeobjecttype();
			if(objecttype == null || ("").equals(objecttype)){
				continue;
			}
			String objectno = bizdocument.getAttributeStringValue(key);
			List<BusinessObject> list1 = objectmanager.queryBusinessObjectByKey(objecttype, objectno, null);
			//首个关联对象编号存入交易的RELATIVESERIALNO中
			String relativeSerialNo = transaction.getAttributeStringValue("RELATIVESERIALNO");
			// RELATIVESERIALNO is filled only while empty, so it keeps the key of the first
			// related attribute visited.
			if(relativeSerialNo==null || "".equals(relativeSerialNo)) 
				relativeSerialNo = objectno;
			transaction.setAttribute("RELATIVESERIALNO", relativeSerialNo);
			
			// An empty query result returns from init at once, so later attributes of the document
			// are not loaded.
			if(list1 == null || list1.isEmpty()) return;
			transaction.setRelativeObjects(list1);
		}
	}
}
