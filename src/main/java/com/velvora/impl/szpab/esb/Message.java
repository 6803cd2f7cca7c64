/*
 * Describes one ESB message layout read from an XML Message element and turns a filled-in copy of
 * it into a com.dc.eai CompositeData. buildMessage reads the ID, Description and optional
 * SelectSQL attributes and builds one Field per child element. OCIConfigEsb keeps these as
 * templates and hands out copies made by clone, which clones each Field. compositeMessage then
 * walks the fields in order, recursing into Array fields whose values are lists of nested Message
 * instances.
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
    private String id;// esb报文名称：与 code 一样
    private String description;// 报文的描述
    private String selectSQL="";   //当存在Array引用时，需要从数据库获取数据的sql语句
    /**
     * Stays null until buildMessage or setFields runs. getFieldValue, clone and compositeMessage
     * all index it directly.
     */
    private Field[] fields = null;// 报文包含的字段，放在一个数组中保存
    /**
     * 通过xml中的Message结点构造一个Message
     *
     * @param xData Message结点
     * @return Message
     */
    public static Message buildMessage(Element xData) throws Exception{
        Message message = new Message();
//        Create the StringBuffer to hold all the error message.
        StringBuffer errorBuffer = new StringBuffer();
        // Errors from individual fields are collected rather than thrown at once, so a single
        // exception can report every bad field in the element.
        int exceptionNumber = 0;

        Attribute attribute = null;
        //Get the id
        attribute = xData.getAttribute("ID");
        // ID is the only required attribute. It becomes the key in OCIConfigEsb's message map,
        // so a message without it is rejected outright.
        if (attribute == null) {
            throw new Exception("No \tid   definition or error in Message's attributes ");
        }
        message.setId(attribute.getValue());

        //Get the description
        attribute = xData.getAttribute("Description");
        // Description is read without a null check, so the element must carry it as well as ID.
        message.setDescription(attribute.getValue());

        // SelectSQL is optional. When it is absent, the field keeps its empty-string default.
        attribute = xData.getAttribute("SelectSQL");
        if (attribute != null) {
            message.setSelectSQL(attribute.getValue());
        }

        //Get the fields
        List fList = xData.getChildren();
        // Every child element becomes a field whatever its tag name, and the array is sized to the
        // child count, so positions follow document order.
        message.fields = new Field[fList.size()];
        for (int i = 0; i < fList.size(); i++) {
            try {
                Element xField = (Element) fList.get(i);
                message.fields[i] = Field.buildField(xField);
            } catch (Exception e) {
                errorBuffer.append(e.toString() + "\n");
                exceptionNumber ++;
            }
        }
        // The combined text holds one toString per failed field, each on its own line.
        if (exceptionNumber > 0) {
            throw new Exception(errorBuffer.toString());
        }



        return message;
    }

    /**
     * Does a linear scan by tag, and the first field whose tag matches wins. An unknown tag yields
     * "" rather than null or an error.
     */
    public String getFieldValue(String fieldTag) throws Exception {

      String fieldValue = "";

      for (int i = 0; i < fields.length; i++ ) {
        if(fields[i].getFieldTag().equals(fieldTag)){
          fieldValue = fields[i].getFieldValue();
          break;
        }
      }

      return fieldValue;
    }

    //Get Description
    public String getDescription() {
        return description;
    }

	public Field[] getFields() {
		return fields;
	}

	//Get id
    public String getId() {
        return id;
    }

    //set the id of the message
    public void setId(String id) {
        this.id = id;
    }

    //set the description
    public void setDescription(String description) {
        this.description = description;

    }

	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	/**
	 * Copies id, description and selectSQL by reference and fills a new fields array with each
	 * Field's own clone, so replacing a field in the copy leaves the original array alone. Any
	 * exception is printed, and the partly filled copy is still returned.
	 */
	public Object clone() throws java.lang.CloneNotSupportedException{

        Message cloneMessage = new Message();
        try {
            cloneMessage.id = this.id;
            cloneMessage.description = this.description;
            cloneMessage.selectSQL = this.selectSQL;

            cloneMessage.fields = new Field[this.fields.length];
            for (int i = 0; i < this.fields.length; i++) {

                cloneMessage.fields[i] = (Field) this.fields[i].clone();
            }

        }
        catch (Exception e) {
            System.out.println("id="+this.id+"@description="+this.description+"@fields"+this.fields);
            e.printStackTrace();
        }

        return cloneMessage;
    }

    /**
     * 当存在数组引用的时候，需要从数据库获取数据的sql语句
     * @return
     */
    public String getSelectSQL() {
        return selectSQL;
    }

    /**
     * 当存在数组引用的时候，需要从数据库获取数据的sql语句
     * @param selectSQL
     */
    public void setSelectSQL(String selectSQL) {
        this.selectSQL = selectSQL;
    }



	    /**
     * 根据Message定义，复合CompositeData
     *
     * @return
     */
    public CompositeData compositeMessage() throws Exception {


        // Fields are added in array order. The first failure stops the build at that field, and
        // nothing partial is returned.
        CompositeData compositeData = new CompositeData();
            for (int i = 0; i < fields.length; i++) {
                try{
                    String dataType = fields[i].getDataType();
                    // An Array field with a null value is skipped entirely, so its tag is absent
                    // from the result. Otherwise each list element is cast to Message and composed
                    // recursively into one struct of the array.
                    if("Array".equals(dataType)) {
                        if(fields[i].getFieldArrayValue() !=null) {
                            Array array = new Array();

                            ArrayList messageList =  fields[i].getFieldArrayValue();
                            for (int j = 0; j < messageList.size(); j++) {
                                Message message =(Message)  messageList.get(j);
                                array.addStruct(message.compositeMessage());

                            }
                            compositeData.addArray(fields[i].getFieldTag(),array);
                        }
                    }else{
                        // Every non-array type builds its FieldAttr from the declared length and
                        // dlength. A type other than string, double or int gets the attribute but
                        // no value before it is added.
                        FieldType type = FieldType.getEnum(dataType);
                        FieldAttr fieldAttr = new FieldAttr(type,fields[i].getLength(),fields[i].getDlength());
                        com.dc.eai.data.Field fieldesb = new com.dc.eai.data.Field(fieldAttr);

                        if("string".equals(dataType)) {
                            fieldesb.setValue(fields[i].getFieldValue());

                            //验证字段是否为空：
                            if(fields[i].getIsRequire() != null &&   "Y".equals(fields[i].getIsRequire() ) ) {
                                if(fields[i].getFieldValue() == null || "".equals(fields[i].getFieldValue())) {
                                    throw new Exception("@" + fields[i].getDescription()+"-"+fields[i].getFieldTag()+" "+ "字段不能为空！");
                                }
                            }
                        }else if("double".equals(dataType)) {
                            String s = fields[i].getFieldValue();
                            // A missing numeric value defaults to zero: "" becomes "0" and parses
                            // to 0.0, while "12.5" gives 12.5. A non-numeric string throws
                            // NumberFormatException, which is caught below.
                            if (s == null || "".equals(s)) {
                                s = "0";
                            }
                            fieldesb.setValue(Double.parseDouble(s));
                        }else if("int".equals(dataType)) {
                            String s = fields[i].getFieldValue();
                            if (s == null || "".equals(s)) {
                                s = "0";
                            }
                            // Integer.parseInt rejects decimals, so a value of "12.5" on an int
                            // field fails here even though it would pass as a double.
                            fieldesb.setValue(Integer.parseInt(s));
                        }
                        compositeData.addField(fields[i].getFieldTag(), fieldesb);
                    }

                }catch(Exception e) {
                    // Wraps every failure, including the required-field one, with this message's
                    // description and the field tag and keeps the original as the cause. A failure
                    // inside a nested array is wrapped again at each level, so the chain names
                    // every enclosing message.
                    throw new Exception(this.description +"-"+ fields[i].getFieldTag()+"出错："  ,e );
                }



            }

        return compositeData;
    }


}
