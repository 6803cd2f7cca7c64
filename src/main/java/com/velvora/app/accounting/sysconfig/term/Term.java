/*
 * Loads active term definitions, their parameters and their segment links from three tables into
 * one static library keyed by TermID, then uses that library to fill default values into business
 * objects. load must run before getTerm or initBusinessobjectWithTerm, which throw when the
 * library is null or empty, and each call to load replaces the whole library. A term whose SetFlag
 * is "1" is a set: its segment rows name sub-terms, and each sub-term is applied in turn. Any
 * other term copies its parameter defaults onto matching attributes or into variable attributes.
 * getRepayScheduleEngine builds the engine named by the EngineScript parameter.
 */
package com.velvora.app.accounting.sysconfig.term;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.rpt.IRepayScheduleEngine;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Term extends BusinessObject implements SysConfigLoader {
	private static final long serialVersionUID = -6823411181657236919L;

	/**
	 * Keyed by ParaID; each value holds every column of one active ACCT_TERM_PARA row. load
	 * creates this map empty for each term it reads.
	 */
	private Map<String,BusinessObject> termParas;//条款下包含的条款参数
	private Set<BusinessObject>	termRelatives;	//条款包含的参照
	/**
	 * Keyed by TermID joined to SegTermID; each value holds every column of one ACCT_TERM_SET_SEG
	 * row.
	 */
	private	Map<String,BusinessObject> 	termSetSegs;
	
	/**
	 * Shared by every instance and by the static lookups; load builds a new map and assigns it
	 * here.
	 */
	private static HashMap<String,Term> termLibrary;	//	条款库，静态变量，存储所有的条款
	
	public Term(){
	}

	public Map<String, BusinessObject> getTermSetSegs() {
		return termSetSegs;
	}

	public void setTermSetSegs(Map<String, BusinessObject> termSetSegs) {
		this.termSetSegs = termSetSegs;
	}

	public Set<BusinessObject> getTermRelatives() {
		return termRelatives;
	}

	public void setTermRelatives(Set<BusinessObject> termRelatives) {
		this.termRelatives = termRelatives;
	}

	public IRepayScheduleEngine getRepayScheduleEngine() throws LoanException, ClassNotFoundException, InstantiationException, IllegalAccessException, DataException{
		BusinessObject termPara = getTermPara("EngineScript");
		// The class name comes from the DefaultValue of the EngineScript parameter, and
		// getTermPara throws LoanException when that parameter is absent; newInstance needs an
		// accessible no-argument constructor and yields a new engine on every call.
		Class<?> clazz = Class.forName(termPara.getAttributeStringValue("DefaultValue"));
		IRepayScheduleEngine repayScheduleEngine = (IRepayScheduleEngine) clazz.newInstance();
		return repayScheduleEngine;
	}

	/**
	 * 从数据库中导入数据
	 * @throws DataException 
	 */
	@Override
	public boolean load(Connection connection) throws SQLException, DataException{

		// A new map is assigned before any query runs, so a rerun drops terms that are no longer
		// active, and lookups made during loading see a partly filled library.
		termLibrary = new HashMap<String,Term>();
		PreparedStatement ps = connection.prepareStatement("select * from ACCT_TERM_LIBRARY where Status = '1' ");
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			Term term = new Term();
				String termid = rs.getString("TermID");
				term.setAttribute("TermID", termid);
				term.setAttribute("TermName", rs.getString("TermName"));
				term.setAttribute("TermType", rs.getString("TermType"));
				term.setAttribute("SetFlag", rs.getString("SetFlag"));
				term.setAttribute("TermLevel", rs.getString("TermLevel"));
				term.setAttribute("PPermission", rs.getString("PPermission"));
				term.setAttribute("APermission", rs.getString("APermission"));
				term.setAttribute("OrgList", rs.getString("OrgList"));
				term.setAttribute("ProductList", rs.getString("ProductList"));
				term.setAttribute("Status", rs.getString("Status"));
				// Both maps start empty for every loaded term, so the later puts and iterations
				// find them non-null.
				term.termParas = new HashMap<String,BusinessObject>();
				term.termSetSegs = new HashMap<String,BusinessObject>();
				// If two active rows share a TermID, the later row replaces the earlier one.
				termLibrary.put(termid, term);
			
		}
		rs.close();
		ps.close();
		/**ACCT_TERM_PARA*/
		ps = connection.prepareStatement("select * from ACCT_TERM_PARA where Status = '1' ");
		rs = ps.executeQuery();
		// The metadata drives a loop that copies every column as a string attribute under the name
		// the driver reports.
		ResultSetMetaData rsmd = rs.getMetaData();
		while(rs.next()){
			String termid = rs.getString("TermID");
			String paraid = rs.getString("ParaID");
			
			Term term = termLibrary.get(termid);
			// Parameters of terms that are inactive or unknown are dropped.
			if(term == null)
				continue;

			BusinessObject termpara = new BusinessObject();
			for(int i=1 ;i<=rsmd.getColumnCount() ;i++){
				String colname = rsmd.getColumnName(i);
				termpara.setAttribute(colname, rs.getString(colname));
			}
		// If one term has two rows with the same ParaID, the last row read wins.
		term.termParas.put(paraid, termpara);
		}
		rs.close();
		ps.close();
		/**ACCT_TERM_SET_SEG*/
		ps = connection.prepareStatement(" select * from ACCT_TERM_SET_SEG where 1=1 order by TermID,SegID desc ");
		rs = ps.executeQuery();
		rsmd = rs.getMetaData();
		while(rs.next()){
			String termID = rs.getString("TermID");
			String segTermID = rs.getString("SegTermID");
			
			Term term = termLibrary.get(termID);
			if(term == null)
				continue;

			BusinessObject termSetSeg = new BusinessObject();
			for(int i=1 ;i<=rsmd.getColumnCount() ;i++){
				String colname = rsmd.getColumnName(i);
				termSetSeg.setAttribute(colname, rs.getString(colname));
			}
			// For example, TermID "A" with SegTermID "B" is stored under "AB".
			term.termSetSegs.put(termID+segTermID, termSetSeg);
		}
		rs.close();
		ps.close();
		
		return true;
	}
	
	/**
	 * 以条款编号获取对应的条款
	 * @param termid
	 * @return
	 * @throws LoanException 
	 */
	public static Term getTerm(String termid) throws LoanException {
		if(termLibrary == null || termLibrary.isEmpty())
			throw new LoanException("条款库未初始化！");
		
		Term term = termLibrary.get(termid);
		if(term == null)
			throw new LoanException("未找到对应条款。输入的条款编号为"+termid);
		return term;
	}
	
	
	/**
	 * 根据条款编号获取对应的条款，并获取条款中设定的值
	 * @param termid
	 * @param businessobject
	 * @throws DataException 
	 */
	public static void initBusinessobjectWithTerm(String termid,BusinessObject businessobject) throws DataException  {
		// 获取条款
		if(termLibrary == null || termLibrary.isEmpty())
			throw new DataException("条款库未初始化！");
		
		Term term = termLibrary.get(termid);
		if(term == null)
			throw new DataException("未找到对应条款，输入的条款编号为"+termid);
		// Only SetFlag "1" selects the segmented path; null or any other value applies the term
		// directly.
		if("1".equals(term.getAttributeStringValue("SetFlag"))){
			initBusinessobjectWithSegTerm(term,businessobject);
		}
		else{
			initBusinessobjectWithSingleTerm(term,businessobject);
		}
	}

	/**
	 * 根据分段主条款中设置的条款编号获取所有分段的子条款，并付给贷款账户。 
	 * @param term
	 * @throws DataException 
	 */
	private static void initBusinessobjectWithSegTerm(Term term,BusinessObject businessobject) throws DataException {
		// 遍历条款中包含的所有分段条款
		if(term.termSetSegs == null || term.termSetSegs.isEmpty())
			return ;
		
		// Sub-terms are visited in HashMap order, not SegID order. A single term only fills
		// attributes that are blank, so when two sub-terms default the same attribute, the one
		// visited first keeps its value.
		Iterator<String> iter = term.termSetSegs.keySet().iterator();
		while(iter.hasNext()){
			String setSegID = iter.next();
			BusinessObject termSetSeg = term.termSetSegs.get(setSegID);
			
				String subTermid = termSetSeg.getAttributeStringValue("SegTermID");
				// The public entry is called again, so a sub-term that is itself a set is expanded
				// the same way, and an unknown sub-term ID throws DataException.
				initBusinessobjectWithTerm(subTermid,businessobject);
			
		}
		
	}

	/**
	 * 通过条款获取对象中的属性并初始化
	 * @param term
	 * @throws DataException 
	 * 
	 */
	private static void initBusinessobjectWithSingleTerm(Term term,BusinessObject businessobject) throws DataException {
		//获取对象属性名称
		ArrayList<String> attributenames = businessobject.getBusinessobjectdef().getAttributenames();
		
		Iterator<String> iter = term.termParas.keySet().iterator();
		while(iter.hasNext()){
			String paraid = iter.next();
			BusinessObject termpara = term.termParas.get(paraid);
			String relativeBusinessObject = termpara.getAttributeStringValue("RefTableName");
			String relativeAttributeName = termpara.getAttributeStringValue("RefColumnName");
			String defaultvalue = termpara.getAttributeStringValue("DefaultValue");
			// A parameter without a default contributes nothing.
			if(defaultvalue==null || defaultvalue.equals(""))
				continue;
			// Only parameters whose RefTableName equals the target object's type apply; the rest
			// are skipped.
			if(relativeBusinessObject == null || relativeBusinessObject.equals("") || !relativeBusinessObject.equals(businessobject.getId().getObjectType())){
				continue;
			}
			// Attribute names are matched against the upper-cased name. With no RefColumnName, a
			// ParaID that names an attribute is used as the attribute name, so "TermMonth" targets
			// an existing "TERMMONTH" attribute.
			if((relativeAttributeName == null || relativeAttributeName.equals("")) && attributenames.contains(paraid.toUpperCase()))
				relativeAttributeName = paraid;
			// There are three outcomes: an unmapped parameter becomes a variable attribute, a
			// mapped attribute that exists is filled if blank, and a mapped name that does not
			// exist throws.
			if((relativeAttributeName == null || relativeAttributeName.equals("")) && !attributenames.contains(paraid.toUpperCase())){
				//条款参数未对应对象属性时，添加到varAttribute中
				businessobject.setVarAttribute(paraid, defaultvalue);
			}
			else if(attributenames.contains(relativeAttributeName.toUpperCase())){
				Object value = businessobject.getAttributeValue(relativeAttributeName);
				// An existing non-empty value is kept; the default only fills null or empty
				// attributes.
				if(value == null || value.toString().equals(""))//当前对象中该属性未配置值时
					businessobject.setAttribute(relativeAttributeName, defaultvalue);
			}
			else{
				throw new DataException("条款"+term.getAttributeStringValue("TermID")+"的参数"+paraid+"对应的属性名称"+relativeAttributeName+"在对象"+businessobject.getId().getObjectType()+"中未找到！");
			}
		}
	}
	

	/**
	 * Missing parameters raise LoanException instead of returning null; containsPara lets callers
	 * test first.
	 */
	public BusinessObject getTermPara(String paraid) throws LoanException, DataException {
		BusinessObject termpara = termParas.get(paraid);
		if(termpara == null)
			throw new LoanException(getAttributeStringValue("TermName")+"条款中未找到条款参数"+paraid);
		return termpara;
	}
	
	public boolean containsPara(String paraid) throws LoanException, DataException {
		return termParas.containsKey(paraid);
	}
}
