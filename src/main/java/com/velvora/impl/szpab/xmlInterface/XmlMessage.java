/*
 * Describes one message of the XML interface: an ID, a description, a SELECT statement and an
 * array of XmlField definitions read from a configuration element. buildMessage creates it from a
 * JDOM element, field values are held in the XmlField objects, and buildXmlObject turns the
 * message into an XmlObject tree, recursing into nested messages held by Array fields. clone
 * returns a copy whose fields are cloned one by one.
 */
package com.velvora.impl.szpab.xmlInterface;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * 
 * @comment 用于定义XML报文内容
 */
public class XmlMessage implements Cloneable{
    private String id;
    
    /**报文名称 */
    private String description;
 
    /** 查询语句 */
	private String selectSQL ="";
	
	
	/** 报文中的字段定义 */
    private XmlField fields[];
    /**
     * The ID attribute is required and is the only check that aborts the build; Description and
     * SelectSQL are optional. Each child element becomes one XmlField in document order; a child
     * that throws leaves its slot null, its error text goes into sb, cnt counts it, and the
     * message is still returned.
     */
    public static XmlMessage buildMessage(Element jdomElement) throws Exception {
		XmlMessage message = new XmlMessage();
		StringBuffer sb = new StringBuffer();
		int cnt = 0; // 解析失败的字段个数
		
			/*
			 * 获取id属性
			 */
			Attribute attr = jdomElement.getAttribute("ID");
			if (attr == null)
				throw new Exception("No \tid   definition or error in Message's attributes ");
			message.setId(attr.getValue());
			
			/*
			 * 获取Description属性
			 */
			attr = jdomElement.getAttribute("Description");
			if (attr != null)
				message.setDescription(attr.getValue());
			 
			
			attr = jdomElement.getAttribute("SelectSQL");
			if (attr != null)
				message.setSelectSQL(attr.getValue());
			
			List fieldList = jdomElement.getChildren();
			message.fields = new XmlField[fieldList.size()];
			for (int i = 0; i < fieldList.size(); i++) {
				try {
					Element tempFieldEl = (Element) fieldList.get(i);
					message.fields[i] = XmlField.buildField(tempFieldEl);
					//按标签配置，配置多少个Field则执行多少次循环，
				} catch (Exception e) {
					sb.append(e.toString() + "\n");
					cnt++;
				}
			}
	
		return message;
    }
    
    /**
     * @获取指点问的取值
     * @param fieldTag
     * @return
     * @throws Exception 
     */
    public String getFieldValue(String fieldTag) throws Exception{
    	// Returns the value of the first field whose tag equals fieldTag, or an empty string when
    	// none matches.
    	String fieldValue = "";
    	for (int i=0;i<fields.length;i++){
    		//根据节点名称赋值
    		if(fields[i].getFieldTag().equals(fieldTag)){
    			fieldValue = fields[i].getFieldValue();
    			break;
    		}
    	}
    	
    	return fieldValue;
    }
    /**
     * 生成xml对象,提供外部使用
     * 在初始化XmlMessage时需要给定每个元素的取值
     * @return
     */
    public XmlObject buildXmlObject()throws Exception{
    	// The node is named by id; Array fields add one child node per nested message, and every
    	// other field becomes an attribute keyed by its tag.
    	XmlObject currentNodeObject = new XmlObject(id);
    	for(int i =0;i<fields.length;i++){
    		try{
	    			//根据数据类型获取节点值
		    		String fieldType = fields[i].getDataType();
		    		String fieldValue = fields[i].getFieldValue();
		    		//转换时子节点采用素组
		    		if("Array".equals(fieldType)){
		    			if(fields[i].getFieldArrayValue()!=null){
			    			ArrayList<XmlMessage>  arr = fields[i].getFieldArrayValue();
			    			for(int a=0;a<arr.size();a++){
			    				XmlMessage xmlMessage = arr.get(a);
				    			XmlObject node = xmlMessage.buildXmlObject();
				    			currentNodeObject.addNode(node);
				    		}
		    			}
		    		}
		    		//转换时子节点只能是单个对象
		    		else{
		    			if("string".equals(fieldType)){
		    				if(fields[i].getIsRequire()!=null&&"Y".equals(fields[i].getIsRequire())){
		    					// Only string fields with isRequire Y are checked; a null or empty
		    					// value aborts the whole build.
		    					if(fields[i].getFieldValue()==null||"".equals(fields[i].getFieldValue())){
		    						throw new Exception("@"+fields[i].getDescription()+"-"+fields[i].getFieldTag()+" "+"字段不能为空！");
		    					}
		    				}
		    			}
		    			else if("double".equals(fieldType)){
							String dblValue = fields[i].getFieldValue();
							if(dblValue==null||"".equals(dblValue)){
								// A blank double or integer is sent as 0, e.g. an empty amount
								// yields the attribute value "0"; types other than these pass
								// their value through as-is.
								fieldValue = "0";
							}
						}
		    			else if("integer".equals(fieldType)){
							String dblValue = fields[i].getFieldValue();
							if(dblValue==null||"".equals(dblValue)){
								fieldValue = "0";
							}
		    			}
		    			currentNodeObject.addAttribute(fields[i].getFieldTag(), fieldValue);
				}
			  }catch(Exception e){
				  // Wraps any failure, including those from nested messages, with this message's
				  // description and the field tag, keeping the cause.
				  throw new Exception(description+"-"+fields[i].getFieldTag()+"出错："+"",e);
			  }
    	}
    	return currentNodeObject;
    }


    public String getDescription() {
        return description;
    }

    public XmlField[] getFields() {
        return fields;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        id = newId;
    }

    public void setDescription(String newValue) {
        description = newValue;
    }

    public void setFields(XmlField[] newFields) {
        fields = newFields;
    }


	public String getSelectSQL() {
		return selectSQL;
	}

	public void setSelectSQL(String selectSQL) {
		this.selectSQL = selectSQL;
	}


	public Object clone() throws CloneNotSupportedException {
		XmlMessage  mig = new XmlMessage();
		try{
			// Copies the scalar members and clones each XmlField; if anything throws, the error is
			// printed and the partly filled copy is returned, e.g. with fields null when this
			// message has no field array.
			mig.id = this.id;
			mig.description=this.description;
			mig.selectSQL=this.selectSQL; 
			mig.fields = new XmlField[this.fields.length];
			for(int i=0;i<this.fields.length;i++){
				 mig.fields[i] =  (XmlField) this.fields[i].clone(); 
			}
		}catch(Exception e){
			System.out.println("id="+this.id+"@description="+this.description+"@fields"+this.fields);
			e.printStackTrace();
		}
		return mig;
	}
}
