/*
 * Loads transaction definitions into a static map keyed by transaction code. They come from
 * Code_Library rows of type T_Transaction_Def, each holding its attributes, an instance of its
 * script class and its accounting-entry templates from ACCT_Trans_Entry. load works in two passes:
 * definitions first, then entries attached to definitions already in the map. The static helpers
 * look a code up in that map to return its script class, or to build a Transaction business object
 * with TransCode, TransName and TransStatus "0". They also link or fetch the related document
 * whose type the definition names in BizdocumentType.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.app.accounting.trans.ITransactionScript;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 交易定义类 
 */
 
public class TransactionTemplete extends BusinessObject implements SysConfigLoader{
	
	private static final long serialVersionUID = 3333426522683317812L;
	/**
	 * Entry templates are appended in TransID, SortID query order, so each list follows the
	 * database's SortID ordering for that transaction.
	 */
	private ArrayList<BusinessObject> detailTemplete;//存放分录模板数据
	/**
	 * Distinct, non-empty ObjectType values of this definition's entries, in the order they are
	 * first seen.
	 */
	private ArrayList<String> relativeobject_names;	//信息中配置的ObjectType
	
	/**
	 * One instance per definition, shared by every caller of getScriptClass; it stays null when
	 * the definition names no class.
	 */
	private ITransactionScript scriptClass;//具体交易执行类对象
	private static HashMap<String,TransactionTemplete> transactionTempleteHashMap;
	public ITransactionScript getScriptClass() throws Exception {
		return scriptClass;
	}
	public static ITransactionScript getScriptClass(String transcode) throws Exception {
		return getTransactionTemplete(transcode).getScriptClass();
	}
	
	/**
	 * The code comes from the transaction's TransCode attribute, then the lookup follows the same
	 * rules as getTransactionTemplete.
	 */
	public static ITransactionScript getScriptClass(BusinessObject transaction) throws Exception{
		String transcode = transaction.getAttributeStringValue("TransCode");	
	
		return getScriptClass(transcode);
	}
	public ArrayList<BusinessObject> getDetailTemplete() {
		return detailTemplete;
	}
	public static TransactionTemplete getTransactionTemplete(String transcode) throws LoanException{
		// A null map means load has not run, and an empty map means no definitions are in use;
		// both report "not initialised" rather than an unknown code.
		if (transactionTempleteHashMap == null || transactionTempleteHashMap.isEmpty()) {
			throw new LoanException("交易定义未初始化！  "+transcode);
		}
		TransactionTemplete transactionTemplete = transactionTempleteHashMap.get(transcode);
		if( transactionTemplete == null ){
			throw new LoanException("获取交易定义时出错，交易码"+transcode+"不存在！");
		}
		return transactionTemplete;
	}
	
	public boolean load(Connection connection) throws Exception {
		// A new map replaces the old one, so a reload drops definitions that were removed or set
		// out of use.
		transactionTempleteHashMap = new HashMap<String,TransactionTemplete>();
		String sql = " select * from Code_Library where CodeNo ='T_Transaction_Def'" + " "+ " and IsInUse = '1'" +
				" order by ItemNo" ;
		PreparedStatement ps = connection.prepareStatement(DataConvert.toString(sql));
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			TransactionTemplete transactionTemplete = new TransactionTemplete();
			transactionTemplete.relativeobject_names = new ArrayList<String>();
			transactionTemplete.setAttribute("TransCode", rs.getString("ItemNo"));
			transactionTemplete.setAttribute("TransName", rs.getString("ItemName"));
			transactionTemplete.setAttribute("Type", rs.getString("attribute2"));
			transactionTemplete.setAttribute("StrikeTransID",rs.getString("attribute3"));
			transactionTemplete.setAttribute("BizdocumentType", rs.getString("attribute1"));
			transactionTemplete.setAttribute("printSql", rs.getString("RelativeCode"));
			transactionTemplete.setAttribute("paraString", rs.getString("attribute5"));
			transactionTemplete.setAttribute("SelectObjectID", rs.getString("attribute6"));
			transactionTemplete.setAttribute("checkField", rs.getString("attribute7"));
			transactionTemplete.setAttribute("ScriptClass", rs.getString("itemattribute"));
			
			//加载交易类文件
			String classname = rs.getString("itemattribute");
			// Rows with no class name are still stored, with a null scriptClass. When the named
			// class cannot be loaded or instantiated, continue skips the put, so that code is
			// missing from the map: lookups report it as nonexistent, and its entries are dropped
			// in the second pass.
			if( classname != null && !"".equals(classname) ){
				try{
	                Class c = Class.forName(classname);
					transactionTemplete.scriptClass= (ITransactionScript)c.newInstance();
				}catch(Exception e){
		            e.printStackTrace();
		            continue;	//加载交易脚本类失败  继续初始化 
				}
			}
			transactionTemplete.detailTemplete = new ArrayList<BusinessObject>();
			// Keyed by ItemNo; a repeated ItemNo overwrites the earlier definition.
			transactionTempleteHashMap.put(rs.getString("ItemNo"), transactionTemplete);
		}
		rs.close();
		ps.close();
		
		// The second pass runs only after every definition is in the map, because each entry is
		// attached by TransID.
		ps = connection.prepareStatement(" select * from ACCT_Trans_Entry where Status = '1' order by TransID,SortID ");
		rs = ps.executeQuery();
		
		while( rs.next() ){
			String transcode = rs.getString("TransID");
			TransactionTemplete transactionTemplete = transactionTempleteHashMap.get(transcode);
			// Entries whose TransID has no stored definition are dropped, whether the definition
			// is out of use, absent or failed its class load.
			if( transactionTemplete == null ){	//对应的交易配置丢失，忽略该分录继续加载
				continue;
			}
			
			BusinessObject businessObject = new BusinessObject();
			businessObject.setAttribute("TransCode", transcode);
			businessObject.setAttribute("SortID", rs.getString("SortID"));
			businessObject.setAttribute("Direction", rs.getString("Direction"));
			businessObject.setAttribute("AccountCodeNo", rs.getString("AccountCodeNo"));
			businessObject.setAttribute("SystemID", rs.getString("SystemID"));
			String objecttype = rs.getString("ObjectType");
			businessObject.setAttribute("ObjectType", objecttype);
		
			// The contains check keeps each object type once, even when several entries share it.
			if(objecttype != null && !objecttype.equals("") && !transactionTemplete.relativeobject_names.contains(objecttype)){
				transactionTemplete.relativeobject_names.add(objecttype);
			}
			String accountcodeno_script = rs.getString("AccountCodeNoSpec");
			businessObject.setAttribute("AccountCodeNoSpec",accountcodeno_script);
			businessObject.setAttribute("Description", rs.getString("Remark"));
			String amt_script = rs.getString("SumScript");
			businessObject.setAttribute("AmtScript",amt_script);
			
			businessObject.setAttribute("TransFlag", rs.getString("TransFlag"));
			
			String booleanscript = rs.getString("BooleanScript");
			businessObject.setAttribute("BooleanScript", booleanscript);
		
			String currencyscript = rs.getString("CurrencyScript");
			businessObject.setAttribute("CurrencyScript", currencyscript);
			
			String orgid_script = rs.getString("OrgIDScript");
			businessObject.setAttribute("OrgIDScript",orgid_script);
			
			String adversary_script = rs.getString("ADVERSARYSCRIPT");
			businessObject.setAttribute("ADVERSARYSCRIPT", adversary_script);

			String coreaccountcode_script = rs.getString("CoreAccountCodeScript");
			businessObject.setAttribute("CoreAccountCodeScript", coreaccountcode_script);
			
			String coreFlag = rs.getString("CoreFlag");
			businessObject.setAttribute("CoreFlag", coreFlag);
			
			transactionTemplete.detailTemplete.add(businessObject);
		}
		
		rs.close();
		ps.close();
		return true;
	}
	
	/**
	 * 创建关联单据的交易
	 * @param transcode-交易号
	 * @param bizdocument-单据对象
	 * @return
	 * @throws Exception
	 */
	public static BusinessObject createTransaction(String transcode, BusinessObject bizdocument) throws Exception{
		// Requires the definition's BizdocumentType to equal the document's object type. An empty
		// type raises DataException, and a definition of type A given a document of type B raises
		// LoanException. On success, the new transaction carries the document's type and serial
		// number, and the document is attached as a related object.
		TransactionTemplete templete = getTransactionTemplete(transcode);
		String bizdocumenttype = templete.getAttributeStringValue("BizdocumentType");
		if( bizdocumenttype == null || bizdocumenttype.equals("") ){
			throw new DataException("交易代码"+transcode+"未定义单据类型！");
		}else if( !bizdocumenttype.equals(bizdocument.getId().getObjectType())){
			throw new LoanException("创建交易"+transcode+"时，传入的单据类型与交易定义的不一致！");
		}
		BusinessObject transaction = BusinessObject.createBusinessobject("Transaction");
		transaction.setAttribute("TransCode",transcode);
		transaction.setAttribute("TransName", templete.getAttributeValue("TransName"));
		transaction.setAttribute("TransStatus","0");
		transaction.setAttribute("DOCUMENTTYPE",bizdocumenttype );
		transaction.setAttribute("DOCUMENTSERIALNO", bizdocument.getId().getObjectNo());
		transaction.setRelativeObject(bizdocument);	
		return transaction;
	}
	
	/**
	 * 根据交易代码创建交易，定义了单据类型时同时新建单据对象
	 * @param transcode
	 * @return
	 * @throws Exception
	 */
	public static BusinessObject createTransaction(String transcode) throws Exception{
		// With no document type defined, this returns a bare transaction. Otherwise it creates a
		// new document of that type, records its type and serial number, and attaches it.
		TransactionTemplete templete = getTransactionTemplete(transcode);
		BusinessObject transaction = BusinessObject.createBusinessobject("Transaction");
		transaction.setAttribute("TransCode",transcode);
		transaction.setAttribute("TransStatus","0");
		transaction.setAttribute("TransName", templete.getAttributeValue("TransName"));
		String bizdocumenttype = templete.getAttributeStringValue("BizdocumentType");
		if(bizdocumenttype != null && !bizdocumenttype.equals("")){
			BusinessObject bizdocument = BusinessObject.createBusinessobject(bizdocumenttype);
			transaction.setAttribute("DOCUMENTTYPE", bizdocumenttype);
			transaction.setAttribute("DOCUMENTSERIALNO", bizdocument.getId().getObjectNo());
			transaction.setRelativeObject(bizdocument);
		}
		return transaction;
	}
	
	public ArrayList<String>  getRelativeobject_names(){
		return relativeobject_names;
	}
	

	/**
	 * 获取交易创建的单据对象
	 * @param transaction
	 * @return
	 * @throws LoanException
	 * @throws DataException
	 */
	public static BusinessObject getBizDocument(BusinessObject transaction) throws LoanException,DataException{
		// Looks up the definition through the transaction's own TransCode. It then returns the
		// first related object of the definition's document type; a missing type or an empty
		// related list raises DataException.
		String transcode = transaction.getAttributeStringValue("TransCode");
		TransactionTemplete templete = getTransactionTemplete(transcode);
		String bizdocumenttype = templete.getAttributeStringValue("BizdocumentType");
		if( bizdocumenttype == null || bizdocumenttype.equals("") ){
			throw new DataException("交易代码"+transcode+"未定义单据类型！");
		}else{
			ArrayList<BusinessObject> bizdocumenttypeLists = transaction.getRelativeObjects(bizdocumenttype);
			if( bizdocumenttypeLists == null || bizdocumenttypeLists.size() == 0 ){
				throw new DataException("未取到交易所需单据对象"+bizdocumenttype);
			}else{
				return transaction.getRelativeObjects(bizdocumenttype).get(0);
			}
		}
	}
	
}
