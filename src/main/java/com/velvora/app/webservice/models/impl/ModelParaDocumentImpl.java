/*
 * Maps an XML document whose root ModelPara element holds repeated DataList records, each with
 * string fields and an optional AttrList of Attr entries that carry index and value attributes.
 * The nested Impl classes mirror that nesting, and each wraps one node of the XMLBeans store
 * instead of holding its own fields. Every accessor locks the document monitor, checks that its
 * node is still attached, then reads or writes children by qualified name through get_store().
 * Getters return null, or 0 for the int index, when the node is absent, while setters first create
 * the missing node and then overwrite it.
 */
package com.velvora.app.webservice.models.impl;

import com.velvora.app.webservice.models.ModelParaDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Root wrapper of the document, whose only content handled here is the single ModelPara child
 * element.
 */
public class ModelParaDocumentImpl extends XmlComplexContentImpl implements ModelParaDocument
{
    /**
     * The empty namespace URI makes ModelPara an unqualified element name, and all three accessors
     * of this class look the child up by this key.
     */
    private static final QName MODELPARA = new QName("", "ModelPara");
    
    /**
     * Passes the schema type to the XMLBeans base class. No instance fields are kept, so all
     * content lives in the backing store reached through get_store().
     */
    public ModelParaDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Returns the first ModelPara child as a live object, so edits made on it change this document
     * directly. Returns null when the root has no ModelPara child yet.
     */
    public ModelPara getModelPara()
    {
        // monitor() is the XMLBeans lock shared by the whole document tree, so reads and writes
        // from different wrapper objects of the same document do not interleave.
        synchronized (monitor())
        {
            // check_orphaned() throws if this wrapper has been detached from its document, for
            // example after its node was removed, so the store is never touched through a stale
            // wrapper.
            check_orphaned();
            ModelPara target = null;
            // Index 0 asks the store for the first child with this name, and the store returns
            // null when there is none.
            target = (ModelPara)get_store().find_element_user(MODELPARA, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Find-or-create: if a ModelPara child exists its content is replaced, otherwise one is
     * appended first. Calling this twice leaves one ModelPara child holding the second argument's
     * content.
     */
    public void setModelPara(ModelPara modelPara)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ModelPara target = null;
            target = (ModelPara)get_store().find_element_user(MODELPARA, 0);
            if (target == null)
            {
                target = (ModelPara)get_store().add_element_user(MODELPARA);
            }
            // set() copies the argument's content into the child already in this document, so the
            // argument itself is not attached here and later edits to it do not show up in this
            // document.
            target.set(modelPara);
        }
    }
    
    /**
     * Appends a new empty ModelPara child without checking for an existing one. After
     * setModelPara, this gives two children, and getModelPara keeps returning the first of them.
     */
    public ModelPara addNewModelPara()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ModelPara target = null;
            target = (ModelPara)get_store().add_element_user(MODELPARA);
            return target;
        }
    }
    /**
     * An XML ModelPara(@).
     *
     * This is a complex type.
     */
    public static class ModelParaImpl extends XmlComplexContentImpl implements ModelPara
    {
        /**
         * Key for the repeated DataList children. Every array, index, insert and remove accessor
         * below counts only elements with this name.
         */
        private static final QName DATALIST = new QName("", "DataList");
        
        public ModelParaImpl(SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Gathers every DataList child in document order into a list, then copies it into an array
         * of exact size. The array is a snapshot: adding or removing children later does not
         * change it, though each element is still the live node.
         */
        public DataList[] getDataListArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                List<DataList> targetList = new ArrayList<DataList>();
                get_store().find_all_element_users(DATALIST, targetList);
                // Sizing the array to the list's length lets toArray fill it in place. With no
                // DataList children the result is an empty array, not null.
                DataList[] result = new DataList[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Returns the live DataList at zero-based position i. With two children, i of 0 or 1
         * succeeds and i of 2 finds nothing and throws.
         */
        public DataList getDataListArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DataList target = null;
                target = (DataList)get_store().find_element_user(DATALIST, i);
                if (target == null)
                {
                    // The store reports a missing position as null, and this turns that into the
                    // exception callers expect from an array-style accessor.
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Counts the DataList children in the store each time it is called, so it reflects adds
         * and removes made through any wrapper of this document.
         */
        public int sizeOfDataListArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(DATALIST);
            }
        }
        
        /**
         * arraySetterHelper replaces the whole DataList sequence with the array's entries, adding
         * or removing children so the count ends up equal to the array length.
         */
        public void setDataListArray(DataList[] dataListArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                arraySetterHelper(dataListArray, DATALIST);
            }
        }
        
        /**
         * Overwrites the content of the existing DataList at position i. It never appends, so with
         * three children, i of 3 throws rather than adding a fourth.
         */
        public void setDataListArray(int i, DataList dataList)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DataList target = null;
                target = (DataList)get_store().find_element_user(DATALIST, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                // Copies the given DataList's content into the node at position i, so the node's
                // identity and position stay the same.
                target.set(dataList);
            }
        }
        
        /**
         * Inserts a new empty DataList at position i and shifts later ones up by one: with
         * children A and B, inserting at 1 gives A, new, B. The returned node is live and ready to
         * be filled.
         */
        public DataList insertNewDataList(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DataList target = null;
                target = (DataList)get_store().insert_element_user(DATALIST, i);
                return target;
            }
        }
        
        /**
         * Appends an empty DataList after the existing ones and returns it, so the caller fills it
         * in place; with two children it becomes position 2.
         */
        public DataList addNewDataList()
        {
            synchronized (monitor())
            {
                check_orphaned();
                DataList target = null;
                target = (DataList)get_store().add_element_user(DATALIST);
                return target;
            }
        }
        
        /**
         * Removes the DataList at position i. Later children shift down by one, so indexes held
         * from earlier calls may then refer to a different element.
         */
        public void removeDataList(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                get_store().remove_element(DATALIST, i);
            }
        }

		/**
		 * An XML DataList(@).
		 *
		 * This is a complex type.
		 */
		public static class DataListImpl extends XmlComplexContentImpl implements DataList
		{
		    /**
		     * One key for each child element of a DataList. Every field accessor below reads or
		     * writes only the first element with its name.
		     */
		    private static final QName SERIALNO = new QName("", "SerialNo");
		    private static final QName MODELCODE = new QName("", "ModelCode");
		    private static final QName PARAMNAME = new QName("", "ParamName");
		    private static final QName PARAMDESC = new QName("", "ParamDesc");
		    private static final QName PARAMTYPE = new QName("", "ParamType");
		    private static final QName CREATETIME = new QName("", "CreateTime");
		    private static final QName CREATEUSER = new QName("", "CreateUser");
		    private static final QName UPDATETIME = new QName("", "UpdateTime");
		    private static final QName UPDATEUSER = new QName("", "UpdateUser");
		    private static final QName ATTRLIST = new QName("", "AttrList");
		    
		    public DataListImpl(SchemaType sType)
		    {
		        super(sType);
		    }
		    
		    /**
		     * Returns the text of the first SerialNo element. A missing element gives null, while
		     * a present but empty element gives an empty string, so callers can tell the two
		     * apart.
		     */
		    public String getSerialNo()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(SERIALNO, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Returns the typed XmlString node instead of its text, or null when absent. Unlike
		     * the String getter, changes made through the returned node write straight into the
		     * document.
		     */
		    public XmlString xgetSerialNo()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(SERIALNO, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Find-or-create then overwrite: with no SerialNo element one is appended and given
		     * the text, and with one present only its text changes. SerialNo, ModelCode and
		     * ParamName have no isSet or unset accessor here, so once added they can only be
		     * overwritten.
		     */
		    public void setSerialNo(String serialNo)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(SERIALNO, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(SERIALNO);
		            }
		            // setStringValue writes the text content of the element found or created just
		            // above, so exactly one SerialNo element is touched.
		            target.setStringValue(serialNo);
		        }
		    }
		    
		    /**
		     * Copies the typed XmlString's value into the SerialNo element, creating the element
		     * first when absent. The argument node itself is not attached to this record.
		     */
		    public void xsetSerialNo(XmlString serialNo)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(SERIALNO, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(SERIALNO);
		            }
		            target.set(serialNo);
		        }
		    }
		    
		    /**
		     * Text of the first ModelCode element, or null when the record has none.
		     */
		    public String getModelCode()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(MODELCODE, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Typed live ModelCode node, or null when absent, for callers that need schema-level
		     * access rather than plain text.
		     */
		    public XmlString xgetModelCode()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(MODELCODE, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Creates the ModelCode element if it is missing, then replaces its text with
		     * modelCode.
		     */
		    public void setModelCode(String modelCode)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(MODELCODE, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(MODELCODE);
		            }
		            target.setStringValue(modelCode);
		        }
		    }
		    
		    /**
		     * Typed counterpart of setModelCode. It copies the argument's value into the found or
		     * created element.
		     */
		    public void xsetModelCode(XmlString modelCode)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(MODELCODE, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(MODELCODE);
		            }
		            target.set(modelCode);
		        }
		    }
		    
		    /**
		     * Text of the first ParamName element, or null when absent.
		     */
		    public String getParamName()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMNAME, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Returns the live typed ParamName node, or null, without copying its text.
		     */
		    public XmlString xgetParamName()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMNAME, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Find-or-create, then set the text, so repeated calls keep one ParamName element and
		     * only the last value stays.
		     */
		    public void setParamName(String paramName)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMNAME, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(PARAMNAME);
		            }
		            target.setStringValue(paramName);
		        }
		    }
		    
		    /**
		     * Copies the value of the typed argument into the ParamName element, which is created
		     * first when missing.
		     */
		    public void xsetParamName(XmlString paramName)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMNAME, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(PARAMNAME);
		            }
		            target.set(paramName);
		        }
		    }
		    
		    /**
		     * Text of ParamDesc, or null when absent. From here on, each field also has isSet and
		     * unset accessors, so its element can be removed again.
		     */
		    public String getParamDesc()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMDESC, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed ParamDesc node, or null when absent.
		     */
		    public XmlString xgetParamDesc()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMDESC, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Tests presence by counting ParamDesc elements, so any count of one or more gives
		     * true, even if the element's text is empty.
		     */
		    public boolean isSetParamDesc()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(PARAMDESC) != 0;
		        }
		    }
		    
		    /**
		     * Find-or-create then set text. A later unsetParamDesc removes the element this
		     * creates.
		     */
		    public void setParamDesc(String paramDesc)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMDESC, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(PARAMDESC);
		            }
		            target.setStringValue(paramDesc);
		        }
		    }
		    
		    /**
		     * Copies the typed argument's value into ParamDesc, creating the element when it is
		     * absent.
		     */
		    public void xsetParamDesc(XmlString paramDesc)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMDESC, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(PARAMDESC);
		            }
		            target.set(paramDesc);
		        }
		    }
		    
		    /**
		     * Removes the ParamDesc element at position 0. Afterwards getParamDesc returns null
		     * and isSetParamDesc returns false, if there was only one.
		     */
		    public void unsetParamDesc()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(PARAMDESC, 0);
		        }
		    }
		    
		    /**
		     * Text of ParamType, or null when the element is missing.
		     */
		    public String getParamType()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMTYPE, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed ParamType node, or null when absent.
		     */
		    public XmlString xgetParamType()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMTYPE, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * True when at least one ParamType element is present, by the same count test as the
		     * other isSet accessors.
		     */
		    public boolean isSetParamType()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(PARAMTYPE) != 0;
		        }
		    }
		    
		    /**
		     * Creates ParamType if it is missing, then overwrites its text with paramType.
		     */
		    public void setParamType(String paramType)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(PARAMTYPE, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(PARAMTYPE);
		            }
		            target.setStringValue(paramType);
		        }
		    }
		    
		    /**
		     * Typed setter that copies the argument's value into the found or created ParamType
		     * element.
		     */
		    public void xsetParamType(XmlString paramType)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(PARAMTYPE, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(PARAMTYPE);
		            }
		            target.set(paramType);
		        }
		    }
		    
		    /**
		     * Deletes the first ParamType element, so the record no longer has this optional
		     * field.
		     */
		    public void unsetParamType()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(PARAMTYPE, 0);
		        }
		    }
		    
		    /**
		     * CreateTime is stored and returned as plain text, and no date parsing or checking
		     * happens here, so the format is whatever the document holds.
		     */
		    public String getCreateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(CREATETIME, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed CreateTime node, or null when absent.
		     */
		    public XmlString xgetCreateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(CREATETIME, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Presence test for CreateTime, counting elements rather than checking their text.
		     */
		    public boolean isSetCreateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(CREATETIME) != 0;
		        }
		    }
		    
		    /**
		     * Writes createTime as raw text into the found or created element, with no conversion
		     * of format.
		     */
		    public void setCreateTime(String createTime)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(CREATETIME, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(CREATETIME);
		            }
		            target.setStringValue(createTime);
		        }
		    }
		    
		    /**
		     * Copies the typed value into CreateTime, creating the element first when it is
		     * missing.
		     */
		    public void xsetCreateTime(XmlString createTime)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(CREATETIME, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(CREATETIME);
		            }
		            target.set(createTime);
		        }
		    }
		    
		    /**
		     * Removes the first CreateTime element, after which getCreateTime returns null if it
		     * was the only one.
		     */
		    public void unsetCreateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(CREATETIME, 0);
		        }
		    }
		    
		    /**
		     * Text of CreateUser, or null when absent.
		     */
		    public String getCreateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(CREATEUSER, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed CreateUser node, or null.
		     */
		    public XmlString xgetCreateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(CREATEUSER, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * True when a CreateUser element exists, whatever its text.
		     */
		    public boolean isSetCreateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(CREATEUSER) != 0;
		        }
		    }
		    
		    /**
		     * Find-or-create CreateUser, then replace its text.
		     */
		    public void setCreateUser(String createUser)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(CREATEUSER, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(CREATEUSER);
		            }
		            target.setStringValue(createUser);
		        }
		    }
		    
		    /**
		     * Typed setter for CreateUser; it copies the argument's value into the element.
		     */
		    public void xsetCreateUser(XmlString createUser)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(CREATEUSER, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(CREATEUSER);
		            }
		            target.set(createUser);
		        }
		    }
		    
		    /**
		     * Removes the first CreateUser element.
		     */
		    public void unsetCreateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(CREATEUSER, 0);
		        }
		    }
		    
		    /**
		     * UpdateTime is handled as raw text, the same way as CreateTime. A missing element
		     * gives null.
		     */
		    public String getUpdateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(UPDATETIME, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed UpdateTime node, or null when absent.
		     */
		    public XmlString xgetUpdateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(UPDATETIME, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * True when at least one UpdateTime element is present.
		     */
		    public boolean isSetUpdateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(UPDATETIME) != 0;
		        }
		    }
		    
		    /**
		     * Creates UpdateTime when missing, then stores updateTime as its text unchanged.
		     */
		    public void setUpdateTime(String updateTime)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(UPDATETIME, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(UPDATETIME);
		            }
		            target.setStringValue(updateTime);
		        }
		    }
		    
		    /**
		     * Copies the typed value into UpdateTime, creating the element first if needed.
		     */
		    public void xsetUpdateTime(XmlString updateTime)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(UPDATETIME, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(UPDATETIME);
		            }
		            target.set(updateTime);
		        }
		    }
		    
		    /**
		     * Removes the first UpdateTime element from this record.
		     */
		    public void unsetUpdateTime()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(UPDATETIME, 0);
		        }
		    }
		    
		    /**
		     * Text of UpdateUser, or null when absent.
		     */
		    public String getUpdateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(UPDATEUSER, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target.getStringValue();
		        }
		    }
		    
		    /**
		     * Live typed UpdateUser node, or null.
		     */
		    public XmlString xgetUpdateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(UPDATEUSER, 0);
		            return target;
		        }
		    }
		    
		    /**
		     * Presence test for UpdateUser by element count.
		     */
		    public boolean isSetUpdateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(UPDATEUSER) != 0;
		        }
		    }
		    
		    /**
		     * Find-or-create UpdateUser, then overwrite its text.
		     */
		    public void setUpdateUser(String updateUser)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            SimpleValue target = null;
		            target = (SimpleValue)get_store().find_element_user(UPDATEUSER, 0);
		            if (target == null)
		            {
		                target = (SimpleValue)get_store().add_element_user(UPDATEUSER);
		            }
		            target.setStringValue(updateUser);
		        }
		    }
		    
		    /**
		     * Typed setter that copies the argument's value into the found or created UpdateUser
		     * element.
		     */
		    public void xsetUpdateUser(XmlString updateUser)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            XmlString target = null;
		            target = (XmlString)get_store().find_element_user(UPDATEUSER, 0);
		            if (target == null)
		            {
		                target = (XmlString)get_store().add_element_user(UPDATEUSER);
		            }
		            target.set(updateUser);
		        }
		    }
		    
		    /**
		     * Removes the first UpdateUser element.
		     */
		    public void unsetUpdateUser()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(UPDATEUSER, 0);
		        }
		    }
		    
		    /**
		     * Returns the live AttrList container, so Attr entries added through it land in this
		     * record. Returns null when the record has no AttrList.
		     */
		    public AttrList getAttrList()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            AttrList target = null;
		            target = (AttrList)get_store().find_element_user(ATTRLIST, 0);
		            if (target == null)
		            {
		                return null;
		            }
		            return target;
		        }
		    }
		    
		    /**
		     * True when an AttrList element exists, even one with no Attr entries inside.
		     */
		    public boolean isSetAttrList()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            return get_store().count_elements(ATTRLIST) != 0;
		        }
		    }
		    
		    /**
		     * Replaces the content of the existing AttrList, or of a newly appended one, with a
		     * copy of attrList.
		     */
		    public void setAttrList(AttrList attrList)
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            AttrList target = null;
		            target = (AttrList)get_store().find_element_user(ATTRLIST, 0);
		            if (target == null)
		            {
		                target = (AttrList)get_store().add_element_user(ATTRLIST);
		            }
		            target.set(attrList);
		        }
		    }
		    
		    /**
		     * Appends a new empty AttrList without checking for one already present. After
		     * setAttrList this leaves two, and getAttrList returns the first.
		     */
		    public AttrList addNewAttrList()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            AttrList target = null;
		            target = (AttrList)get_store().add_element_user(ATTRLIST);
		            return target;
		        }
		    }
		    
		    /**
		     * Removes the AttrList at position 0 together with all the Attr entries inside it.
		     */
		    public void unsetAttrList()
		    {
		        synchronized (monitor())
		        {
		            check_orphaned();
		            get_store().remove_element(ATTRLIST, 0);
		        }
		    }

			/**
			 * An XML AttrList(@).
			 *
			 * This is a complex type.
			 */
			public static class AttrListImpl extends XmlComplexContentImpl implements AttrList
			{
			    /**
			     * Key for the repeated Attr child elements of an AttrList.
			     */
			    private static final QName ATTR = new QName("", "Attr");
			    
			    public AttrListImpl(SchemaType sType)
			    {
			        super(sType);
			    }
			    
			    /**
			     * Snapshot array of every Attr in document order. It is empty rather than null
			     * when there are none, and its elements remain live nodes.
			     */
			    public Attr[] getAttrArray()
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            List<Attr> targetList = new ArrayList<Attr>();
			            get_store().find_all_element_users(ATTR, targetList);
			            Attr[] result = new Attr[targetList.size()];
			            targetList.toArray(result);
			            return result;
			        }
			    }
			    
			    /**
			     * Live Attr at position i. A position at or past the current count finds nothing
			     * and throws IndexOutOfBoundsException.
			     */
			    public Attr getAttrArray(int i)
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            Attr target = null;
			            target = (Attr)get_store().find_element_user(ATTR, i);
			            if (target == null)
			            {
			                throw new IndexOutOfBoundsException();
			            }
			            return target;
			        }
			    }
			    
			    /**
			     * Current number of Attr children, read from the store on every call.
			     */
			    public int sizeOfAttrArray()
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            return get_store().count_elements(ATTR);
			        }
			    }
			    
			    /**
			     * Replaces the whole Attr sequence so that it matches the array, adding or
			     * removing children as needed.
			     */
			    public void setAttrArray(Attr[] attrArray)
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            arraySetterHelper(attrArray, ATTR);
			        }
			    }
			    
			    /**
			     * Copies attr's content over the existing Attr at position i. It throws rather
			     * than appending when position i does not exist.
			     */
			    public void setAttrArray(int i, Attr attr)
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            Attr target = null;
			            target = (Attr)get_store().find_element_user(ATTR, i);
			            if (target == null)
			            {
			                throw new IndexOutOfBoundsException();
			            }
			            target.set(attr);
			        }
			    }
			    
			    /**
			     * Inserts an empty Attr at position i and shifts later entries up, so with entries
			     * X and Y, inserting at 0 gives new, X, Y.
			     */
			    public Attr insertNewAttr(int i)
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            Attr target = null;
			            target = (Attr)get_store().insert_element_user(ATTR, i);
			            return target;
			        }
			    }
			    
			    /**
			     * Appends an empty Attr at the end and returns it for the caller to fill.
			     */
			    public Attr addNewAttr()
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            Attr target = null;
			            target = (Attr)get_store().add_element_user(ATTR);
			            return target;
			        }
			    }
			    
			    /**
			     * Removes the Attr at position i, and later entries move down one position.
			     */
			    public void removeAttr(int i)
			    {
			        synchronized (monitor())
			        {
			            check_orphaned();
			            get_store().remove_element(ATTR, i);
			        }
			    }

				/**
				 * An XML Attr(@).
				 *
				 * This is a complex type.
				 */
				public static class AttrImpl extends XmlComplexContentImpl implements Attr
				{
				    /**
				     * Lower-case keys looked up with the store's attribute calls, not its element
				     * calls, so they match XML attributes named index and value on the Attr
				     * element.
				     */
				    private static final QName INDEX = new QName("", "index");
				    private static final QName VALUE = new QName("", "value");
				    
				    public AttrImpl(SchemaType sType)
				    {
				        super(sType);
				    }
				    
				    /**
				     * Returns the index attribute parsed as an int. A missing attribute also gives
				     * 0, so index="0" and no index look the same here, and isSetIndex tells them
				     * apart.
				     */
				    public int getIndex()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            SimpleValue target = null;
				            target = (SimpleValue)get_store().find_attribute_user(INDEX);
				            if (target == null)
				            {
				                return 0;
				            }
				            // getIntValue reads the attribute's text as an int, so the store's int
				            // conversion decides what happens with text that is not numeric.
				            return target.getIntValue();
				        }
				    }
				    
				    /**
				     * Typed XmlInt node of the index attribute, or null when absent. It is live,
				     * so setting it changes the document.
				     */
				    public XmlInt xgetIndex()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            XmlInt target = null;
				            target = (XmlInt)get_store().find_attribute_user(INDEX);
				            return target;
				        }
				    }
				    
				    /**
				     * True only when the index attribute is present, which is the way to tell an
				     * explicit 0 from a missing one.
				     */
				    public boolean isSetIndex()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            return get_store().find_attribute_user(INDEX) != null;
				        }
				    }
				    
				    /**
				     * Creates the index attribute if it is missing, then writes the int, so
				     * setIndex(5) leaves index="5" on the element.
				     */
				    public void setIndex(int index)
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            SimpleValue target = null;
				            target = (SimpleValue)get_store().find_attribute_user(INDEX);
				            if (target == null)
				            {
				                target = (SimpleValue)get_store().add_attribute_user(INDEX);
				            }
				            target.setIntValue(index);
				        }
				    }
				    
				    /**
				     * Copies the typed XmlInt's value into the index attribute, creating the
				     * attribute first when absent.
				     */
				    public void xsetIndex(XmlInt index)
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            XmlInt target = null;
				            target = (XmlInt)get_store().find_attribute_user(INDEX);
				            if (target == null)
				            {
				                target = (XmlInt)get_store().add_attribute_user(INDEX);
				            }
				            target.set(index);
				        }
				    }
				    
				    /**
				     * Removes the index attribute, after which getIndex returns 0 and isSetIndex
				     * returns false.
				     */
				    public void unsetIndex()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            get_store().remove_attribute(INDEX);
				        }
				    }
				    
				    /**
				     * Returns the value attribute as a typed XmlAnySimpleType node, not a String,
				     * so callers read its text through that node. Returns null when the attribute
				     * is absent.
				     */
				    public XmlAnySimpleType getValue()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            XmlAnySimpleType target = null;
				            target = (XmlAnySimpleType)get_store().find_attribute_user(VALUE);
				            if (target == null)
				            {
				                return null;
				            }
				            return target;
				        }
				    }
				    
				    /**
				     * True when the value attribute is present, whatever its text.
				     */
				    public boolean isSetValue()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            return get_store().find_attribute_user(VALUE) != null;
				        }
				    }
				    
				    /**
				     * Find-or-create the value attribute, then copy the argument's value into it,
				     * so the argument node is not attached itself.
				     */
				    public void setValue(XmlAnySimpleType value)
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            XmlAnySimpleType target = null;
				            target = (XmlAnySimpleType)get_store().find_attribute_user(VALUE);
				            if (target == null)
				            {
				                target = (XmlAnySimpleType)get_store().add_attribute_user(VALUE);
				            }
				            target.set(value);
				        }
				    }
				    
				    /**
				     * Creates the value attribute through add_attribute_user without first looking
				     * for an existing one, unlike setValue, and returns the live node for the
				     * caller to fill.
				     */
				    public XmlAnySimpleType addNewValue()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            XmlAnySimpleType target = null;
				            target = (XmlAnySimpleType)get_store().add_attribute_user(VALUE);
				            return target;
				        }
				    }
				    
				    /**
				     * Removes the value attribute, after which getValue returns null and
				     * isSetValue returns false.
				     */
				    public void unsetValue()
				    {
				        synchronized (monitor())
				        {
				            check_orphaned();
				            get_store().remove_attribute(VALUE);
				        }
				    }
				}
			}
		}
    }
}
