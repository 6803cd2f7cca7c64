/*
 * Holds one message definition read from an XML element: an id, a description, a SelectSQL text
 * and an ordered array of Field definitions. buildMessage reads the element's attributes and turns
 * each child element into a Field through Field.buildField. clone builds a copy whose field array
 * is new and filled with each Field's own clone. compositeMessage turns the fields into a
 * CompositeData, and recurses into Array fields whose list entries are Message objects.
 */
package com.velvora.impl.szpab.esb;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class Message implements Cloneable {

	private String id;
	private String description;
	/**
	 * Starts empty; buildMessage overwrites it from the SelectSQL attribute.
	 */
	private String selectSQL="";  //JSON数组语句
	private Field[] fields;


	public static Message buildMessage(Element e)throws Exception{
		Message msg = new Message();
		StringBuffer sb = new StringBuffer();
 		int errorCount =0;
		Attribute A = null;
		A = e.getAttribute("ID");
		if(A == null)throw new Exception("No \tid   definition or error in Message's attributes ");
		msg.setId(A.getValue());
		A = e.getAttribute("Description");
		msg.setDescription(A.getValue());
		A = e.getAttribute("SelectSQL");
		msg.setSelectSQL(A.getValue());
		
		List children = e.getChildren();
		// The array has one slot per child element, so a child that fails leaves its slot empty
		// while the loop goes on to the rest.
		msg.fields = new Field[children.size()];
		for(int i = 0; i<children.size(); i++){
			try{
				Element re = (Element)children.get(i);
				msg.fields[i] = Field.buildField(re);
			}catch(Exception ex){
				sb.append(ex.toString()+"\n");
				errorCount += 1;
			}
		}
		// Every failed child adds its exception text as one line of this single exception; if no
		// child failed, the parsed message is returned.
		if(errorCount > 0)throw new Exception(sb.toString());
		return msg;
	}

	/**
	 * 
	 * @param tag String
	 * @return String
	 * @throws Exception
	 */
	public String getFieldValue(String tag) throws Exception{
		// Returns the value of the first field whose tag equals tag, or an empty string when no
		// tag matches.
		String value ="";
		for(int i = 0; i<fields.length; i++){
			try{
				if(((Field)fields[i]).getFieldTag().equals(tag)){
					value = ((Field)fields[i]).getFieldValue(); 
					break;
				}
			}catch(Exception e){
				throw e;
			}
		}
		return value;
	}

	/**
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return Field[]
	 */
	public Field[] getFields() {
		return fields;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	public Object clone() throws CloneNotSupportedException{
		Message m = new Message();
		try{
			m.id=this.id;
			m.description = this.description;
			m.selectSQL = this.selectSQL;
			m.fields = new Field[this.fields.length];
			for(int i=0;i<this.fields.length;i++){
				m.fields[i] = (Field) this.fields[i].clone();			
			}
		}catch(Exception e){
			System.out.println("id="+this.id+"@description="+this.description+"@fields"+this.fields);
			e.printStackTrace();
		}
		return m;
	}

	public String getSelectSQL() {
		return selectSQL;
	}

	public void setSelectSQL(String selectSQL) {
		this.selectSQL = selectSQL;
	}

	/**
	 * Walks the fields in order. An Array field adds one struct per nested Message and adds
	 * nothing when its list is null. Any other field becomes a typed Field whose FieldType comes
	 * from getEnum of its data type, with its length and decimal length.
	 */
	public CompositeData compositeMessage() throws Exception {
		CompositeData cd =new CompositeData();
		for(int i=0;i<fields.length;i++){
			try {
				String fmt = fields[i].getDataType();
				if ("Array".equals(fmt)) {
					if (fields[i].getFieldArrayValue() != null) {
						Array arr= new Array();
						ArrayList a = fields[i].getFieldArrayValue();
						for (int j = 0; j < a.size(); j++) {
							Message m = (Message) a.get(j);
							arr.addStruct(m.compositeMessage());
						}
						cd.addArray(fields[i].getFieldTag(), arr);
					}
				} else {
					com.dc.eai.data.Field fl=null;
					FieldType ft = FieldType.getEnum(fmt);
					FieldAttr a=new FieldAttr(ft,this.fields[i].getLength(),this.fields[i].getDlength());
					fl=new com.dc.eai.data.Field(a);
					if ("string".equals(fmt)) {
						fl.setValue(fields[i].getFieldValue());
						// A string field marked "Y" throws when its value is null or empty, after
						// its value has already been set.
						if(fields[i].getIsRequire()!=null&&"Y".equals(fields[i].getIsRequire()) && ((fields[i].getFieldValue()==null||"".equals(fields[i].getFieldValue())))){
							throw new Exception("@"+fields[i].getDescription()+"-"+fields[i].getFieldTag()+" "+"字段不能为空！");
						}
					}else if ("double".equals(fmt)) {
						String s = fields[i].getFieldValue();
						// An empty numeric value becomes zero, so an empty int field is stored as
						// 0 and an empty double field as 0.0.
						if (s == null || "".equals(s))
							s = "0";
						fl.setValue((double)Double.parseDouble(s));
					}else if ("int".equals(fmt)) {
						String s = fields[i].getFieldValue();
						if (s == null || "".equals(s))
							s = "0";
						fl.setValue(Integer.parseInt(s));
					}
					cd.addField(fields[i].getFieldTag(),fl);
				}
			} catch (Exception e) {
				// Each failure is wrapped with this message's description and the field tag, so a
				// nested message adds one wrapper per level.
				throw new Exception(this.description+"-"+fields[i].getFieldTag()+"出错：",e);
			}
		}
		return cd;
	}
}
