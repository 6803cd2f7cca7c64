/*
 * Holds one record whose values sit in three maps: defined attributes, key values kept inside the
 * BusinessObjectPK id, and free-form variables. Reads and writes look up the type definition
 * through the id's object type, and that definition decides which map a name goes to and how the
 * value is converted. Names are upper-cased both ways, so a lookup matches a definition only where
 * the definition lists upper-case names. The static factories set the id and status "insert".
 * Related records are kept in lists grouped by object type, and cloneObject deep-copies through
 * Java serialization.
 */
package com.velvora.app.accounting.entity;

import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.persistence.SerialnoGenerator;
import com.velvora.app.accounting.util.NumberTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 基本数据对象
 */
public class BusinessObject implements Serializable{
	private static final long serialVersionUID = 2923569583356077622L;
	/**
	 * Values for names listed in the definition's attribute names; when no definition is found,
	 * setAttribute stores every name here.
	 */
	private HashMap<String, Object> attributes ;
	/**
	 * Names that are neither defined attributes nor keys; getAllAttributes lays these over
	 * attributes.
	 */
	public  HashMap<String, Object> varattributes ; //变量
	/**
	 * Lists of related records keyed by object type, or by a caller-chosen name through the String
	 * overloads of setRelativeObject(s).
	 */
	private HashMap<String, ArrayList<BusinessObject>> relativeObjects;
	/**
	 * Carries the object type that drives every definition lookup; while it is null,
	 * getBusinessobjectdef returns null.
	 */
	protected BusinessObjectPK id;
	
    private String      objectstatus;                                  //对象状态 insert,update

	public String getObjectstatus() {
		return objectstatus;
	}

	public void setObjectstatus(String objectstatus) {
		// Once the status is "insert", a later "update" is ignored, so a record not yet saved
		// stays marked for insert; any other value, null included, overwrites it.
		if("insert".equals(this.objectstatus)  && "update".equals(objectstatus)) return;//保存对象状态为insert时不变为update
		this.objectstatus = objectstatus;
	}

	/**
	 * The id is left null here, so until setId is called setAttribute puts every name straight
	 * into attributes, and toString cannot run.
	 */
	public BusinessObject(){
		attributes=new HashMap<String, Object>();
		relativeObjects=new HashMap<String, ArrayList<BusinessObject>>();
		this.varattributes=new HashMap<String, Object>();
	}
	/**
	 * 创建对象，主键为序列生成时生成唯一值
	 */
	@SuppressWarnings("unchecked")
	public static BusinessObject  createBusinessobject(String objecttype) throws Exception{
		BusinessObjectDef businessobjectdef=BusinessObjectDef.getBusinessobject_def(objecttype);
		if(businessobjectdef==null){
			throw new DataException("对象类型"+objecttype+"不存在！");	
		}
		BusinessObject businessobject=new BusinessObject();
		BusinessObjectPK id=new BusinessObjectPK();
		id.setObjectType(objecttype);
		ArrayList<String> keyCols=businessobjectdef.getKeynames();
		// A key number is generated only for a single-column key whose definition has generatetype
		// "Seq". It is drawn from SerialnoGenerator for the definition's ObjectTable value.
		// Composite keys and other generate types leave the key values for the caller to fill.
		if(keyCols.size()==1){
			String keyName=keyCols.get(0);
			BusinessObjectAttributeDef attributeDef=businessobjectdef.getBusinessattributes_def().get(keyName);
			if("Seq".equals(attributeDef.getGeneratetype())){//自动生成的字段
				String serialno=SerialnoGenerator.getSerialno(businessobjectdef.getAttributeValue("ObjectTable"));
				id.setAttribute(keyName, serialno);
			}
		}
		businessobject.setObjectstatus("insert");
		businessobject.setId(id);
		return businessobject;
	}
	
	/**
	 * 构建ID为空的对象，不为其生成唯一值
	 */
	@SuppressWarnings("unchecked")
	public static BusinessObject  createBusinessobjectNoneID(String objecttype) throws Exception{
		// Same checks and "insert" status as createBusinessobject, but no key value is generated.
		BusinessObjectDef businessobjectdef=BusinessObjectDef.getBusinessobject_def(objecttype);
		if(businessobjectdef==null){
			throw new DataException("对象类型"+objecttype+"不存在！");	
		}
		BusinessObject businessobject=new BusinessObject();
		BusinessObjectPK id=new BusinessObjectPK();
		id.setObjectType(objecttype);
		businessobject.setObjectstatus("insert");
		businessobject.setId(id);
		return businessobject;
	}
	
	public String toString(){
		return getId().getObjectType()+",\n"+
		" attributes=\n\t"+attributes+","+
		"\n"+" varattributes=\n\t"+varattributes+",\n relativeObjects=\n\t\t\t"+this.relativeObjects.toString()+", id="+id+"]";
	}
	/**
	 * 根据对象类型获取对象定义
	 */
	public BusinessObjectDef getBusinessobjectdef() throws DataException{
		// Returns null when the id or its type is missing; every accessor then falls back to the
		// raw attributes map.
		if (id==null) { return null;}
		String objecttype = id.getObjectType();
		if (objecttype==null) return null;
		return BusinessObjectDef.getBusinessobject_def(objecttype);
	}
	
	/**
	 * Compares attributes, id and related records, recursing into related records, but not
	 * varattributes or objectstatus.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BusinessObject other = (BusinessObject) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (relativeObjects == null) {
			if (other.relativeObjects != null)
				return false;
		} else if (!relativeObjects.equals(other.relativeObjects))
			return false;
		return true;
	}

	/**
	 * getAttributes.
	 * @return HashMap<String, Object>.
	 */
	public HashMap<String, Object> getAttributes() {
		return attributes;
	}
	/**
	 * getAllAttributes.
	 * @return HashMap<String, Object>.
	 */
	public HashMap<String, Object> getAllAttributes() {
		// Variables are copied second, so when a name is in both maps the variable's value wins.
		HashMap<String, Object> allAttributes= new HashMap<String, Object>();
		allAttributes.putAll(this.attributes);
		allAttributes.putAll(this.varattributes);
		return allAttributes;
	}
	/**
	 * 用Map设置对象属性
	 * @param attributeMap HashMap<String, Object>.
	 */
	public HashMap<String, Object> setAttributes(HashMap<String, Object> attributeMap) throws DataException{
		// Each entry goes through setAttribute, so the usual routing and datatype conversion
		// apply; the live attributes map is returned.
		Iterator<String> iter = attributeMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = attributeMap.get(key);
			this.setAttribute(key, value);		
		}
		return attributes;
	}
	/**
	 * getRelativeObject.
	 * 获得一个相关的对象。
	 * @param id BusinessObjectPK.业务对象主键
	 * @return BusinessObject.
	 */
	public BusinessObject getRelativeObject(BusinessObjectPK id) {
		// Searches only the list for the id's object type and returns the first record whose id is
		// equal, or null.
		ArrayList<BusinessObject> list = this.relativeObjects.get(id.getObjectType());
		if(list==null || list.isEmpty() )  {
			return null;			
		}else{
			for(int i=0;i<list.size();i++){
				BusinessObject businessobject=list.get(i);
				if(id.equals((Object)(businessobject.getId()))){
					return businessobject;
				}
			}			 
			return null;
		}
	}
	/**
	 * getRelativeObjects.
	 * 获取相关的对象数组。
	 * @param objecttype String.相关业务对象的类型
	 * @return ArrayList<BusinessObject>.对象数组
	 */
	public ArrayList<BusinessObject> getRelativeObjects(String objecttype) {
		ArrayList<BusinessObject> list = this.relativeObjects.get(objecttype);
		return list;
	}
	/**
	 * getRelativeObjects.
	 * 获取相关的对象数组。
	 * @param objecttype String.相关业务对象的类型
	 * @param caseType String.1-不区分大小写
	 * @return ArrayList<BusinessObject>.对象数组
	 */
	public ArrayList<BusinessObject> getRelativeObjects(String objecttype,String caseType) {
		// With caseType "1", the first key equal ignoring case is used, and an empty new list is
		// returned when none matches. For example, objecttype "LOAN" finds a group stored as
		// "Loan". Any other caseType uses the exact-match lookup, which may return null.
		ArrayList<BusinessObject> list=new ArrayList<BusinessObject>();
		if("1".equals(caseType)){
			for(String key:this.relativeObjects.keySet()){				
				if(objecttype.equalsIgnoreCase(key)){
				   list = this.relativeObjects.get(key);
				   break;
				}
			}
		}else{
			list = this.getRelativeObjects(objecttype);
		}
		return list;
	}
	/**
	 * setAttributeValues.
	 * 将逗号分隔的值按属性定义顺序放到对象中
	 * @param attributevalues
	 * @throws DataException
	 */
	public void setAttributeValues(String attributevalues) throws DataException{
		// Values are assigned by position: the i-th value goes to the i-th defined attribute name,
		// so more values than names throws IndexOutOfBoundsException. An empty numeric value is
		// skipped and keeps the old value. For "A,,3" with String, Double and Integer attributes,
		// "A" is stored, the Double is skipped and 3 is stored. Because split drops trailing empty
		// strings, "A,," yields only one value.
		BusinessObjectDef businessObjectdef=BusinessObjectDef.getBusinessobject_def(this.getId().getObjectType());
		ArrayList<String> attributenames = businessObjectdef.getAttributenames();
		String[] values=attributevalues.split(",");
		for (int i = 0; i < values.length; i++) {
			String attributename=attributenames.get(i);
			BusinessObjectAttributeDef attributeDef=businessObjectdef.getBusinessattributes_def().get(attributename);
			if("Double".equals(attributeDef.getDatatype())||
					"Rate".equals(attributeDef.getDatatype())||
					"Money".equals(attributeDef.getDatatype())){
				if(!"".equals(values[i]))
                 this.setAttribute(attributename, Double.parseDouble(values[i]));
			}else if("Integer".equals(attributeDef.getDatatype())){
				if(!"".equals(values[i])) 
				 this.setAttribute(attributename, Integer.parseInt(values[i]));
			}else{
				this.setAttribute(attributename,values[i]);
			}				 
		}			
	}
	/**
	 * 设置相关列属性
	 * 关联对象类型为主对象类型的属性，设置为主对象的OBJECTNO
	 * @param mainbusinessobject
	 * @throws DataException
	 */
	public void setRelativeColumns(BusinessObject mainbusinessobject) throws DataException {
		// Each attribute whose definition names the main record's object type as its relative type
		// receives the main record's ObjectNo; attributes with no relative type are skipped.
		String mainobjecttype = mainbusinessobject.getId().getObjectType();	
		BusinessObjectDef objectDef=this.getBusinessobjectdef();
		if (objectDef==null) {
		    throw new DataException("此对象不是正常创建的，不允许使用此方法！");	
		}
		HashMap<String, BusinessObjectAttributeDef> attributeDefs=objectDef.getBusinessattributes_def();
		Iterator<String> iter = attributeDefs.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			BusinessObjectAttributeDef attributeDef = attributeDefs.get(key);
			String relativeobjecttype = attributeDef.getRelativeobjecttype();
			if (relativeobjecttype==null||relativeobjecttype.equals("")) continue;
			if(relativeobjecttype.equals(mainobjecttype)){
				this.setAttribute(key, mainbusinessobject.getId().getObjectNo());
			}
		}
	}
	/**
	 * 添加相关的对象
	 * @param businessobject BusinessObject
	 */
	public void setRelativeObject(BusinessObject businessobject) {
		// Grouped under the added record's own object type. Removing before adding replaces an
		// equal record and moves it to the end of the list.
		if(businessobject==null)  return;
		String objecttype=businessobject.getId().getObjectType();
		ArrayList<BusinessObject> list = this.relativeObjects.get(objecttype);
		if (list==null) {
			list = new ArrayList<BusinessObject>();
			this.relativeObjects.put(objecttype,list);
		}
		list.remove(businessobject);
		list.add(businessobject);
	}
	/**
	 * 以特定名称设置相关的业务对象
	 * @param objecttype
	 * @param businessobject
	 */
	public void setRelativeObject(String objecttype,BusinessObject businessobject){
		// Same replace-and-append as above, but under the caller-given group name.
		ArrayList<BusinessObject> list = this.relativeObjects.get(objecttype);
		if (list==null) {
			list = new ArrayList<BusinessObject>();
			this.relativeObjects.put(objecttype,list);
		}
		list.remove(businessobject);
		list.add(businessobject);
	}
	/**
	 * setRelativeObjects.
	 * 添加相关的对象数组。
	 * @param businessobjects List. 相关对象数组
	 */
	public void setRelativeObjects(List<BusinessObject> businessobjects) {
		// Each record lands in the group for its own object type.
		for(BusinessObject businessobject : businessobjects){
			this.setRelativeObject(businessobject);
		}
	}
	/**
	 * 以特定名称设置相关的业务对象
	 * @param objecttype
	 * @param businessobjects
	 */
	public void setRelativeObjects(String objecttype, ArrayList<BusinessObject> businessobjects) {
		// Unlike the single-record setters, addAll appends without removing equal records already
		// in the list, so duplicates can build up.
		ArrayList<BusinessObject> list = this.relativeObjects.get(objecttype);
		if (list==null) {
			list = new ArrayList<BusinessObject>();
			this.relativeObjects.put(objecttype,list);
		}
		list.addAll(businessobjects);
	}

	public BusinessObjectPK getId() {
		return id;
	}

	public void setId(BusinessObjectPK id) {
		this.id = id;
	}

	/**
	 * getAttributeStringValue.
	 * 获得顶级属性字段的字符串值
	 * @param attributeName String.属性名称
	 * @return String.属性值
	 */
	public String getAttributeStringValue(String attributeName) throws DataException {
		// Null becomes "", and any non-String value, such as a Double, throws DataException naming
		// the definition's ObjectType.
		Object attributeValue = this.getAttributeValue(attributeName);
		if(attributeValue==null) attributeValue="";
		if (!String.class.isInstance(attributeValue))
		{
		    throw new DataException(this.getBusinessobjectdef().getAttributeValue("ObjectType")
		            +"的属性"+"-"+attributeName+"的定义类型不是String");
		}
		return (String)attributeValue;
	} 	
	/**
	 * getVarValue.
	 * 获得顶级属性字段的值
	 * @param attributeName String.属性名称
	 * @return String.属性值
	 */
	public String getVarValue(String attributeName) throws DataException {
		// Reads the attributes map directly, with no definition routing, so keys and variables are
		// not found here. A missing or null value gives "", and other values go through
		// String.valueOf, so Double 1.5 gives "1.5".
		attributeName=attributeName.toUpperCase();
		Object attributeValue = attributes.get(attributeName);
		if(attributeValue==null) attributeValue="";
		return String.valueOf(attributeValue);
	}
	
	/**
	 * getAttributeIntValue.
	 * 获得顶级属性字段的整数值
	 * @param attributeName String.属性名称
	 * @return int.属性值
	 */
	public int getAttributeIntValue(String attributeName) throws DataException {
		// The value is parsed from its string form. Integer 5 or "5" gives 5, but Double 5.0
		// becomes "5.0" and fails, which is rethrown as DataException.
		Object attributeValue = this.getAttributeValue(attributeName);
		if(attributeValue==null) attributeValue=0;
		try{
			return Integer.parseInt(attributeValue.toString());
		}catch(Exception e ){
			e.printStackTrace();
			throw new DataException(this.getBusinessobjectdef().getAttributeValue("ObjectType")
		            +"的属性"+"-"+attributeName+"的定义类型不是Integer!value="+attributeValue.toString());
		}
	} 
	
	/**
	 * getAttributeMoneyValue.
	 * 获得顶级属性字段的金额值（保留两位小数）
	 * @param attributeName String.属性名称
	 * @return double.属性值
	 */
	public double getAttributeMoneyValue(String attributeName) throws DataException {
		// Parsed from its string form, so both Double and numeric String values work, then rounded
		// to two places by NumberTools.round.
		Object attributeValue = this.getAttributeValue(attributeName);
		if(attributeValue==null) attributeValue=0.0d;
		try{
			return NumberTools.round(Double.parseDouble(attributeValue.toString()),2);
		}catch(Exception e ){
			throw new DataException(this.getBusinessobjectdef().getAttributeValue("ObjectType")
		            +"的属性"+"-"+attributeName+"的定义类型不是Money");
		}
	}
	
	/**
	 * getAttributeRateValue.
	 * 获得顶级属性字段的利率值（保留七位小数）
	 * @param attributeName String.属性名称
	 * @return double.属性值
	 */
	public double getAttributeRateValue(String attributeName) throws DataException {
		Object attributeValue = this.getAttributeValue(attributeName);
		if(attributeValue==null) attributeValue=0.0d;
           // Unlike the money and double getters, this needs an actual Double instance, so a
           // String "0.05" throws DataException.
           if (!Double.class.isInstance(attributeValue))
           {
               throw new DataException(this.getBusinessobjectdef().getAttributeValue("ObjectType")
                       +"的属性"+"-"+attributeName+"的定义类型不是Rate!value="+attributeValue.toString());
           }
           return NumberTools.round(((Double) attributeValue).doubleValue(),7);
	}
	/**
	 * getAttributeDoubleValue.
	 * 获得顶级属性字段的浮点值
	 * @param attributeName String.属性名称
	 * @return double.属性值
	 */
	public double getAttributeDoubleValue(String attributeName) throws DataException {
		// Parsed from its string form with no rounding; a value that fails to parse becomes
		// DataException.
		Object attributeValue = this.getAttributeValue(attributeName);
		if(attributeValue==null) attributeValue=0.0d;
           try{
               double d = Double.parseDouble(attributeValue.toString());
           
               return d;
           }catch(Exception e){
               throw new DataException(this.getBusinessobjectdef().getAttributeValue("ObjectType")
                       +"的属性"+"-"+attributeName+"的定义类型不是Double!value="+attributeValue.toString());   
           }
	}
    /**
     * 属性值是否为空 
     */
    public boolean isAttributeValueNull(String attributename) throws DataException {
        // An empty string, Integer 0 and Double 0.0 all count as empty. Because getAttributeValue
        // turns a null numeric attribute into 0, null and zero cannot be told apart here.
        Object o = this.getAttributeValue(attributename);
        if (o == null || (String.class.isInstance(o) && o.toString().length() <= 0)
                || (Integer.class.isInstance(o) && ((Integer) o).intValue() == 0)
                || (Double.class.isInstance(o) && ((Double) o).doubleValue() == 0.0d)) return true;
        return false;
    }
    
	/**获取属性值，数值类型为空时返回null*/
	public Object getAttributeValueNull(String attributename)throws DataException {
		// Uses the same routing as getAttributeValue, but a null Double, Rate, Money or Integer
		// attribute stays null instead of becoming zero; other null defined values still give "".
		attributename=attributename.toUpperCase();
		Object obj = null;
		BusinessObjectDef businessobjectdef =this.getBusinessobjectdef();
		if (businessobjectdef != null) {
			ArrayList<String> attributenames = businessobjectdef.getAttributenames();
			ArrayList<String> keynames = businessobjectdef.getKeynames();
			if (attributenames.contains(attributename)) {
				obj = attributes.get(attributename);
			} else if (keynames.contains(attributename)) {
				obj = id.getAttributes().get(attributename);
			}else if(this.varattributes.containsKey(attributename.toUpperCase())){
				obj =this.varattributes.get(attributename);
			}else{
		        throw new DataException(businessobjectdef.getAttributeValue("ObjectType")+"的属性"+"-"+attributename+"不存在！");
			}
			BusinessObjectAttributeDef attributeDef=businessobjectdef.getBusinessattributes_def().get(attributename);
        	if(attributeDef!=null&&obj==null){
				String datatype=attributeDef.getDatatype();		
				if ("Double".equals(datatype)||"Rate".equals(datatype)||"Money".equals(datatype)) {
					return null;
				}else if ("Integer".equals(datatype)) {
					return null;
				}
				return "";//如果为空
			}
		} else {
			obj = attributes.get(attributename);
		}
		
		return obj;
	}
	/**
	 * getAttributeValue.
	 * 获得顶级属性字段的值
	 * @param attributename String.属性编号
	 * @return Object.属性值
	 * @throws DataException 
	 */
	public Object getAttributeValue(String attributename) throws DataException {
		// Lookup order is defined attribute, then key (read from the id), then variable. An
		// unknown name throws only when a definition exists; without one, the attributes map is
		// read directly.
		attributename=attributename.toUpperCase();
		Object obj = null;
		BusinessObjectDef businessobjectdef =this.getBusinessobjectdef();
		if (businessobjectdef != null) {
			ArrayList<String> attributenames = businessobjectdef.getAttributenames();
			ArrayList<String> keynames = businessobjectdef.getKeynames();
			if (attributenames.contains(attributename)) {
				obj = attributes.get(attributename);
			} else if (keynames.contains(attributename)) {
				obj = id.getAttributes().get(attributename);
			}else if(this.varattributes.containsKey(attributename.toUpperCase())){
				obj =this.varattributes.get(attributename);
			}else{
		        throw new DataException(businessobjectdef.getAttributeValue("ObjectType")+"的属性"+"-"+attributename+"不存在！");
			}
			/*设置为空时的默认值*/
			BusinessObjectAttributeDef attributeDef=businessobjectdef.getBusinessattributes_def().get(attributename);
        	// Defaults apply only to names that have an attribute definition. A null numeric
        	// attribute gives 0.0 or 0 and other types give "", while variables without a
        	// definition may still return null.
        	if(attributeDef!=null&&obj==null){
				String datatype=attributeDef.getDatatype();		
				if ("Double".equals(datatype)||"Rate".equals(datatype)||"Money".equals(datatype)) {
					return new Double(0.0);
				}else if ("Integer".equals(datatype)) {
					return new Integer(0);
				}
				return "";//如果为空
			}
		} else {
			obj = attributes.get(attributename);
		}
		
		return obj;
	}
	public HashMap<String, ArrayList<BusinessObject>> getRelativeObjects() {
		return this.relativeObjects;
	}

	/**
	 * 设置属性的值
	 * @param attributename
	 * @param value
	 * @throws DataException
	 */
	public void setAttribute(String attributename,Object value) throws DataException {
		// Writes follow the same routing as reads. For a defined attribute, the datatype is
		// compared ignoring case and decides the conversion: toString for String, Integer.parseInt
		// for Integer, Double.parseDouble for Double, Rate and Money. So "abc" for an Integer
		// throws NumberFormatException, and so does Double 3.0 ("3.0"). Null is stored without
		// conversion.
		BusinessObjectDef businessobjectdef =this.getBusinessobjectdef();
		if (businessobjectdef != null) {
			ArrayList<String> attributenames = businessobjectdef.getAttributenames();
			ArrayList<String> keynames = businessobjectdef.getKeynames();
			if (attributenames.contains(attributename.toUpperCase()) ) {
				if(value == null){
					attributes.put(attributename.toUpperCase(), null);
					return;
				}
				BusinessObjectAttributeDef adef = businessobjectdef.getBusinessattributes_def().get(attributename.toUpperCase());
				String datatype = adef.getDatatype();
				if("String".equalsIgnoreCase(datatype)){
					attributes.put(attributename.toUpperCase(), value.toString());
				}
				else if("Integer".equalsIgnoreCase(datatype)){
					attributes.put(attributename.toUpperCase(), Integer.parseInt(value.toString()));
				}
				else if("Double".equalsIgnoreCase(datatype) || "Rate".equalsIgnoreCase(datatype) || "Money".equalsIgnoreCase(datatype)){
					attributes.put(attributename.toUpperCase(), Double.parseDouble(value.toString()));
				}else{
					attributes.put(attributename.toUpperCase(), value);
				}
			} else if (keynames.contains(attributename.toUpperCase())) {
				// Key values go into the id's own map, unconverted.
				id.getAttributes().put(attributename.toUpperCase(),value);
			}else{
		        this.varattributes.put(attributename.toUpperCase(),value);
			}
		} else {
			attributes.put(attributename.toUpperCase(),value);
		}		
	}
	/**
	 * 获取自定义参数
	 * @param attributename
	 * @return
	 * @throws DataException
	 */
	public Object getVarAttribute(String attributename) throws DataException{
		// Reads variables only, without consulting the definition; the name is upper-cased the
		// same way setVarAttribute stores it.
		return this.varattributes.get(attributename.toUpperCase());
	}
	
	/**
	 * 设置自定义参数
	 * @param attributename
	 * @param value
	 * @throws DataException
	 */
	public void setVarAttribute(String attributename,Object value) throws DataException{
		this.varattributes.put(attributename.toUpperCase(),value);
	}
	/**
	 * Builds a deep copy by serializing to bytes and reading them back. The id, objectstatus,
	 * variables and every related record are copied, so each value held must be Serializable or
	 * writeObject throws.
	 */
	public static BusinessObject cloneObject(BusinessObject object) throws Exception {    
	      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();   
	      ObjectOutputStream out = new ObjectOutputStream(byteOut);   
	      out.writeObject(object);    
	    
	      ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());   
	      ObjectInputStream in = new ObjectInputStream(byteIn);   
	      BusinessObject objectclone = (BusinessObject)in.readObject();
	      return objectclone;    
    }  
}
