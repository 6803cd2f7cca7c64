/*
 * Maps an XML tree of the shape ModelCata, then repeated DataList, then one AttrList, then
 * repeated Attr, onto typed Java objects backed by the XmlBeans store that each instance reaches
 * through get_store(). The outer class holds the root ModelCata element, and each nested static
 * class wraps one level of the tree, reading and writing its children by qualified name. A caller
 * walks down with getModelCata, getDataListArray, getAttrList and getAttrArray, and can edit at
 * any level. Every accessor takes the monitor() lock and calls check_orphaned() before touching
 * the store. Scalar setters reuse the existing child or create it, while addNew and insertNew
 * always create a fresh node.
 */
package com.velvora.app.webservice.models.impl;

import com.velvora.app.webservice.models.ModelCataDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ModelCataDocumentImpl extends XmlComplexContentImpl implements ModelCataDocument {
	
	/**
	 * Qualified name used to find the root child in the store. The get, set and addNew methods all
	 * look it up by this name.
	 */
	private static final QName MODELCATA = new QName("", "ModelCata");

    /**
     * Passes the schema type to the base class, which uses it to decide which Java class wraps
     * each child that the store returns.
     */
    public ModelCataDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "ModelCata" element
     */
    @Override
    public ModelCata getModelCata() {
        // Locking on monitor() serializes this read with writes made through other objects of the
        // same document, because in XmlBeans they share one lock.
        synchronized (monitor()) {
            // Throws if this object has been detached from its tree, so no stale store is read.
            check_orphaned();
            ModelCata target = null;
            // Index 0 picks the first ModelCata child. The cast holds because the schema type maps
            // this name to the ModelCata class.
            target = (ModelCata) get_store().find_element_user(MODELCATA, 0);
            // A missing element is reported as null rather than created, so a read never changes
            // the document.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "ModelCata" element
     */
    @Override
    public void setModelCata(ModelCata modelCata) {
        synchronized (monitor()) {
            check_orphaned();
            ModelCata target = null;
            // Find-or-create means repeated calls reuse the element made by the first call instead
            // of appending new ones.
            target = (ModelCata) get_store().find_element_user(MODELCATA, 0);
            if (target == null) {
                target = (ModelCata) get_store().add_element_user(MODELCATA);
            }
            // set copies the argument's content into the stored element, so later changes to
            // modelCata itself do not reach the document.
            target.set(modelCata);
        }
    }
    
    /**
     * Appends and returns a new empty "ModelCata" element
     */
    @Override
    public ModelCata addNewModelCata() {
        synchronized (monitor()) {
            check_orphaned();
            ModelCata target = null;
            // Appends even if a ModelCata already exists. getModelCata and setModelCata still
            // address only the first one, at index 0.
            target = (ModelCata) get_store().add_element_user(MODELCATA);
            // The returned node is live: filling it in edits the document directly, unlike
            // setModelCata, which copies.
            return target;
        }
    }
    
/**
 * An XML ModelCata(@).
 *
 * This is a complex type.
 */
public static class ModelCataImpl extends XmlComplexContentImpl implements ModelCata {
    
    /**
     * Name of the repeating DataList child. Every positional method below counts only children
     * with this name.
     */
    private static final QName DATALIST = new QName("", "DataList");

    /**
     * Bound to its schema type the same way as the outer class, so children found under DATALIST
     * come back as DataList objects.
     */
    public ModelCataImpl(SchemaType sType) {
        super(sType);
    }
    
    /**
     * Builds a snapshot array of all DataList children in document order, with length zero when
     * there are none. Later adds or removes do not resize the array, but the elements in it remain
     * live nodes.
     */
    @Override
    public DataList[] getDataListArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            // The store appends every matching child to targetList in document order.
            get_store().find_all_element_users(DATALIST, targetList);
            DataList[] result = new DataList[targetList.size()];
            // The typed array is already exactly the list's size, so toArray fills it in place
            // instead of allocating a new one.
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Positional read that throws instead of returning null. With three DataList children, i = 0
     * to 2 return them, while i = 3 finds null and raises IndexOutOfBoundsException.
     */
    @Override
    public DataList getDataListArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            DataList target = null;
            target = (DataList) get_store().find_element_user(DATALIST, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Counts DataList children only, and matches getDataListArray().length taken under the same
     * lock.
     */
    @Override
    public int sizeOfDataListArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(DATALIST);
        }
    }
    
    /**
     * Replaces the whole sequence. arraySetterHelper adds or removes DataList children until their
     * count equals the array length, then copies each array entry into the child at the same
     * position. For example, five existing children and an array of two leave two children holding
     * copies of the array's contents.
     */
    @Override
    public void setDataListArray(DataList[] datalist) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(datalist, DATALIST);
        }
    }
    
    /**
     * Overwrites an existing child only and never grows the list, so i must be below
     * sizeOfDataListArray().
     */
    @Override
    public void setDataListArray(int i, DataList datalist) {
        synchronized (monitor()) {
            check_orphaned();
            DataList target = null;
            target = (DataList) get_store().find_element_user(DATALIST, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // Copies content; the passed datalist stays separate from the document.
            target.set(datalist);
        }
    }
    
    /**
     * Creates an empty DataList at position i and shifts the child that was at i, and every later
     * one, up by one. Inserting at 1 into [A, B, C] gives [A, new, B, C].
     */
    @Override
    public DataList insertNewDataList(int i) {
        synchronized (monitor()) {
            check_orphaned();
            DataList target = null;
            target = (DataList) get_store().insert_element_user(DATALIST, i);
            return target;
        }
    }

    /**
     * Appends after the last DataList child and returns the live, empty node for the caller to
     * fill in.
     */
    @Override
    public DataList addNewDataList() {
        synchronized (monitor()) {
            check_orphaned();
            DataList target = null;
            target = (DataList) get_store().add_element_user(DATALIST);
            return target;
        }
    }
    
    /**
     * Later children move down one index after the removal. Removing several in a loop therefore
     * works from the highest index down, so that no element is skipped.
     */
    @Override
    public void removeDataList(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(DATALIST, i);
        }
    }
    /**
     * An XML DataList(@).
     *
     * This is a complex type.
     */
    public static class DataListImpl extends XmlComplexContentImpl implements DataList {
        
        /**
         * Child element names for the DataList fields. Each scalar accessor below addresses only
         * the first child with its name, at index 0.
         */
        private static final QName MODELCODE = new QName("", "ModelCode");
        private static final QName MODELNAME = new QName("", "ModelName");
        private static final QName MODELDESC = new QName("", "ModelDesc");
        private static final QName CREATETIME = new QName("", "CreateTime");
        private static final QName CREATEUSER = new QName("", "CreateUser");
        private static final QName UPDATETIME = new QName("", "UpdateTime");
        private static final QName UPDATEUSER = new QName("", "UpdateUser");
        /**
         * Held as text, like the other string fields above.
         */
        private static final QName ATTRIBUTEDESC = new QName("", "AttributeDesc");
        /**
         * AttrList is a complex child, so it is handled as a typed node rather than through
         * SimpleValue text.
         */
        private static final QName ATTRLIST = new QName("", "AttrList");
        
        /**
         * Bound to the DataList schema type so that ATTRLIST children are wrapped as AttrList
         * objects.
         */
        public DataListImpl(SchemaType sType) {
            super(sType);
        }
        
        /**
         * Reads the first ModelCode child's text through SimpleValue, or returns null when the
         * element is missing. ModelCode has no isSet or unset method here, unlike the other string
         * fields of this class.
         */
        @Override
        public String getModelCode() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELCODE, 0);
                if (target == null) {
                    return null;
                }
                // getStringValue converts the element's content to a Java String.
                return target.getStringValue();
            }
        }
        
        /**
         * Returns the live XmlString node rather than its text, or null when it is absent.
         * Changing the returned node changes the document.
         */
        @Override
        public XmlString xgetModelCode() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELCODE, 0);
                return target;
            }
        }
        
        /**
         * Find-or-create followed by a text write, so repeated calls overwrite one element rather
         * than appending more.
         */
        @Override
        public void setModelCode(String modelcode) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELCODE, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(MODELCODE);
                }
                target.setStringValue(modelcode);
            }
        }
        
        /**
         * Typed variant of setModelCode that copies the XmlString's value into the element found
         * or created the same way.
         */
        @Override
        public void xsetModelCode(XmlString modelcode) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELCODE, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(MODELCODE);
                }
                target.set(modelcode);
            }
        }
        
        /**
         * Same first-child lookup as getModelCode, and null again means no ModelName element
         * exists.
         */
        @Override
        public String getModelName() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELNAME, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Live node access for ModelName, with null when absent.
         */
        @Override
        public XmlString xgetModelName() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELNAME, 0);
                return target;
            }
        }
        
        /**
         * Presence test by element count. It tells a missing element apart from an existing one,
         * which matters before unsetModelName or when optional output must be preserved.
         */
        @Override
        public boolean isSetModelName() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(MODELNAME) != 0;
            }
        }
        
        /**
         * Reuses the first ModelName element if present; otherwise it adds one, then writes the
         * text.
         */
        @Override
        public void setModelName(String modelname) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELNAME, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(MODELNAME);
                }
                target.setStringValue(modelname);
            }
        }
        
        /**
         * Copies a typed XmlString into the found-or-created ModelName element.
         */
        @Override
        public void xsetModelName(XmlString modelname) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELNAME, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(MODELNAME);
                }
                target.set(modelname);
            }
        }
        
        /**
         * Removes the first ModelName child, after which getModelName returns null and
         * isSetModelName returns false if that was the only one.
         */
        @Override
        public void unsetModelName() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(MODELNAME, 0);
            }
        }
        
        /**
         * Optional description text, read from the first ModelDesc child, or null when there is
         * none.
         */
        @Override
        public String getModelDesc() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELDESC, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Returns the ModelDesc node itself so that callers can inspect or change it in place.
         */
        @Override
        public XmlString xgetModelDesc() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELDESC, 0);
                return target;
            }
        }
        
        /**
         * True when at least one ModelDesc element exists.
         */
        @Override
        public boolean isSetModelDesc() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(MODELDESC) != 0;
            }
        }
        
        /**
         * Find-or-create then write, keeping a single ModelDesc when only this path adds it.
         */
        @Override
        public void setModelDesc(String modeldesc) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(MODELDESC, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(MODELDESC);
                }
                target.setStringValue(modeldesc);
            }
        }
        
        /**
         * Typed counterpart of setModelDesc; the argument's value is copied in.
         */
        @Override
        public void xsetModelDesc(XmlString modeldesc) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(MODELDESC, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(MODELDESC);
                }
                target.set(modeldesc);
            }
        }
        
        /**
         * Drops the first ModelDesc child.
         */
        @Override
        public void unsetModelDesc() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(MODELDESC, 0);
            }
        }
        
        /**
         * CreateTime is stored and returned as plain text. No date parsing or format check happens
         * here, so whatever text is set is read back unchanged.
         */
        @Override
        public String getCreateTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CREATETIME, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Live XmlString for CreateTime, or null when the element is absent.
         */
        @Override
        public XmlString xgetCreateTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CREATETIME, 0);
                return target;
            }
        }
        
        /**
         * Presence check for CreateTime by counting matching children.
         */
        @Override
        public boolean isSetCreateTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(CREATETIME) != 0;
            }
        }
        
        /**
         * Writes CreateTime as text into the first matching element, creating it when needed.
         */
        @Override
        public void setCreateTime(String createtime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CREATETIME, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(CREATETIME);
                }
                target.setStringValue(createtime);
            }
        }
        
        /**
         * Copies a typed value into CreateTime through the same find-or-create step.
         */
        @Override
        public void xsetCreateTime(XmlString createtime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CREATETIME, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(CREATETIME);
                }
                target.set(createtime);
            }
        }
        
        /**
         * Removes the first CreateTime element.
         */
        @Override
        public void unsetCreateTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(CREATETIME, 0);
            }
        }
        
        /**
         * Text of the first CreateUser child, or null when it is missing.
         */
        @Override
        public String getCreateUser() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CREATEUSER, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Returns the CreateUser node itself rather than a copy.
         */
        @Override
        public XmlString xgetCreateUser() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CREATEUSER, 0);
                return target;
            }
        }
        
        /**
         * Tells whether a CreateUser element exists.
         */
        @Override
        public boolean isSetCreateUser() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(CREATEUSER) != 0;
            }
        }
        
        /**
         * Reuses or creates the CreateUser element before setting its text.
         */
        @Override
        public void setCreateUser(String createuser) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CREATEUSER, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(CREATEUSER);
                }
                target.setStringValue(createuser);
            }
        }
        
        /**
         * Copies an XmlString into CreateUser.
         */
        @Override
        public void xsetCreateUser(XmlString createuser) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(CREATEUSER, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(CREATEUSER);
                }
                target.set(createuser);
            }
        }
        
        /**
         * Removes the first CreateUser element.
         */
        @Override
        public void unsetCreateUser() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(CREATEUSER, 0);
            }
        }
        
        /**
         * UpdateTime is also plain text and is not checked as a date here.
         */
        @Override
        public String getUpdateTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UPDATETIME, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Live UpdateTime node, or null.
         */
        @Override
        public XmlString xgetUpdateTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(UPDATETIME, 0);
                return target;
            }
        }
        
        /**
         * Presence check for UpdateTime.
         */
        @Override
        public boolean isSetUpdateTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(UPDATETIME) != 0;
            }
        }
        
        /**
         * Find-or-create write of the UpdateTime text.
         */
        @Override
        public void setUpdateTime(String updatetime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UPDATETIME, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(UPDATETIME);
                }
                target.setStringValue(updatetime);
            }
        }
        
        /**
         * Typed copy into UpdateTime.
         */
        @Override
        public void xsetUpdateTime(XmlString updatetime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(UPDATETIME, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(UPDATETIME);
                }
                target.set(updatetime);
            }
        }
        
        /**
         * Removes the first UpdateTime element.
         */
        @Override
        public void unsetUpdateTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(UPDATETIME, 0);
            }
        }
        
        /**
         * Text of UpdateUser, or null when absent.
         */
        @Override
        public String getUpdateUser() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UPDATEUSER, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Live UpdateUser node, or null.
         */
        @Override
        public XmlString xgetUpdateUser() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(UPDATEUSER, 0);
                return target;
            }
        }
        
        /**
         * Presence check for UpdateUser.
         */
        @Override
        public boolean isSetUpdateUser() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(UPDATEUSER) != 0;
            }
        }
        
        /**
         * Find-or-create write of the UpdateUser text.
         */
        @Override
        public void setUpdateUser(String updateuser) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UPDATEUSER, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(UPDATEUSER);
                }
                target.setStringValue(updateuser);
            }
        }
        
        /**
         * Typed copy into UpdateUser.
         */
        @Override
        public void xsetUpdateUser(XmlString updateuser) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(UPDATEUSER, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(UPDATEUSER);
                }
                target.set(updateuser);
            }
        }
        
        /**
         * Removes the first UpdateUser element.
         */
        @Override
        public void unsetUpdateUser() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(UPDATEUSER, 0);
            }
        }
        
        /**
         * Text of the first AttributeDesc child. This is a plain string, separate from the
         * structured AttrList child.
         */
        @Override
        public String getAttributeDesc() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ATTRIBUTEDESC, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Live AttributeDesc node, or null.
         */
        @Override
        public XmlString xgetAttributeDesc() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(ATTRIBUTEDESC, 0);
                return target;
            }
        }
        
        /**
         * Presence check for AttributeDesc.
         */
        @Override
        public boolean isSetAttributeDesc() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(ATTRIBUTEDESC) != 0;
            }
        }
        
        /**
         * Find-or-create write of the AttributeDesc text.
         */
        @Override
        public void setAttributeDesc(String attributedesc) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ATTRIBUTEDESC, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(ATTRIBUTEDESC);
                }
                target.setStringValue(attributedesc);
            }
        }
        
        /**
         * Typed copy into AttributeDesc.
         */
        @Override
        public void xsetAttributeDesc(XmlString attributedesc) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(ATTRIBUTEDESC, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(ATTRIBUTEDESC);
                }
                target.set(attributedesc);
            }
        }
        
        /**
         * Removes the first AttributeDesc element.
         */
        @Override
        public void unsetAttributeDesc() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(ATTRIBUTEDESC, 0);
            }
        }
        
        /**
         * Returns the first AttrList child as a live typed node, or null when there is none.
         * Unlike the string getters, no text conversion happens.
         */
        @Override
        public AttrList getAttrList() {
            synchronized (monitor()) {
                check_orphaned();
                AttrList target = null;
                target = (AttrList) get_store().find_element_user(ATTRLIST, 0);
                if (target == null) {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * Presence check for AttrList, useful before reading because getAttrList returns null when
         * it is missing.
         */
        @Override
        public boolean isSetAttrList() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(ATTRLIST) != 0;
            }
        }
        
        /**
         * Copies the given AttrList, including all of its Attr children, into the first AttrList
         * element, creating that element if needed.
         */
        @Override
        public void setAttrList(AttrList attrlist) {
            synchronized (monitor()) {
                check_orphaned();
                AttrList target = null;
                target = (AttrList) get_store().find_element_user(ATTRLIST, 0);
                if (target == null) {
                    target = (AttrList) get_store().add_element_user(ATTRLIST);
                }
                target.set(attrlist);
            }
        }
        
        /**
         * Appends another AttrList even when one exists. getAttrList, setAttrList and
         * unsetAttrList all act only on index 0.
         */
        @Override
        public AttrList addNewAttrList() {
            synchronized (monitor()) {
                check_orphaned();
                AttrList target = null;
                target = (AttrList) get_store().add_element_user(ATTRLIST);
                return target;
            }
        }
        
        /**
         * Removes the first AttrList element together with every Attr inside it.
         */
        @Override
        public void unsetAttrList() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(ATTRLIST, 0);
            }
        }
        /**
         * An XML AttrList(@).
         *
         * This is a complex type.
         */
        public static class AttrListImpl extends XmlComplexContentImpl implements AttrList {
            
            /**
             * Name of the repeating Attr child. The positional methods below count only Attr
             * elements.
             */
            private static final QName ATTR = new QName("", "Attr");

            /**
             * Bound to the AttrList schema type so that ATTR children are wrapped as Attr objects.
             */
            public AttrListImpl(SchemaType sType) {
                super(sType);
            }
            
            /**
             * Snapshot array of all Attr children in document order, with length zero when the
             * list is empty.
             */
            @Override
            public Attr[] getAttrArray() {
                synchronized (monitor()) {
                    check_orphaned();
                    List targetList = new ArrayList();
                    get_store().find_all_element_users(ATTR, targetList);
                    Attr[] result = new Attr[targetList.size()];
                    targetList.toArray(result);
                    return result;
                }
            }

            /**
             * Throws IndexOutOfBoundsException when i has no matching Attr, for example i = 2 when
             * there are two children.
             */
            @Override
            public Attr getAttrArray(int i) {
                synchronized (monitor()) {
                    check_orphaned();
                    Attr target = null;
                    target = (Attr) get_store().find_element_user(ATTR, i);
                    if (target == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    return target;
                }
            }
            
            /**
             * Number of Attr children; valid positions for the indexed methods run from 0 to this
             * value minus one.
             */
            @Override
            public int sizeOfAttrArray() {
                synchronized (monitor()) {
                    check_orphaned();
                    return get_store().count_elements(ATTR);
                }
            }
            
            /**
             * Replaces the whole Attr sequence so that its length and contents match the array,
             * adding or removing children as needed.
             */
            @Override
            public void setAttrArray(Attr[] attr) {
                synchronized (monitor()) {
                    check_orphaned();
                    arraySetterHelper(attr, ATTR);
                }
            }
            
            /**
             * Overwrites the content of an existing Attr at position i and never appends.
             */
            @Override
            public void setAttrArray(int i, Attr attr) {
                synchronized (monitor()) {
                    check_orphaned();
                    Attr target = null;
                    target = (Attr) get_store().find_element_user(ATTR, i);
                    if (target == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    target.set(attr);
                }
            }
            
            /**
             * Inserts an empty Attr at position i and shifts later Attr children up by one.
             */
            @Override
            public Attr insertNewAttr(int i) {
                synchronized (monitor()) {
                    check_orphaned();
                    Attr target = null;
                    target = (Attr) get_store().insert_element_user(ATTR, i);
                    return target;
                }
            }

            /**
             * Appends an empty Attr at the end and returns it live for the caller to fill in.
             */
            @Override
            public Attr addNewAttr() {
                synchronized (monitor()) {
                    check_orphaned();
                    Attr target = null;
                    target = (Attr) get_store().add_element_user(ATTR);
                    return target;
                }
            }
            
            /**
             * Removes the Attr at position i, and the children after it each move down one index.
             */
            @Override
            public void removeAttr(int i) {
                synchronized (monitor()) {
                    check_orphaned();
                    get_store().remove_element(ATTR, i);
                }
            }
            /**
             * An XML Attr(@).
             *
             * This is a complex type.
             */
            public static class AttrImpl extends XmlComplexContentImpl implements Attr {
                
                /**
                 * index and value are XML attributes on the Attr element, not child elements. They
                 * are read with find_attribute_user, and because an attribute occurs at most once
                 * per element, no position argument is needed.
                 */
                private static final QName INDEX = new QName("", "index");
                private static final QName VALUE = new QName("", "value");

                /**
                 * Bound to the Attr schema type, which types index as an int and value as a
                 * string.
                 */
                public AttrImpl(SchemaType sType) {
                    super(sType);
                }
                
                /**
                 * Returns 0 when the index attribute is missing, so a missing attribute and an
                 * explicit index of 0 read the same; isSetIndex tells them apart.
                 */
                @Override
                public int getIndex() {
                    synchronized (monitor()) {
                        check_orphaned();
                        SimpleValue target = null;
                        target = (SimpleValue) get_store().find_attribute_user(INDEX);
                        if (target == null) {
                            return 0;
                        }
                        // getIntValue converts the attribute's text to an int.
                        return target.getIntValue();
                    }
                }
                
                /**
                 * Returns the live XmlInt for the index attribute, or null when it is missing.
                 */
                @Override
                public XmlInt xgetIndex() {
                    synchronized (monitor()) {
                        check_orphaned();
                        XmlInt target = null;
                        target = (XmlInt) get_store().find_attribute_user(INDEX);
                        return target;
                    }
                }
                
                /**
                 * Presence test for the index attribute, the only way to separate a missing index
                 * from a zero.
                 */
                @Override
                public boolean isSetIndex() {
                    synchronized (monitor()) {
                        check_orphaned();
                        return get_store().find_attribute_user(INDEX) != null;
                    }
                }
                
                /**
                 * Adds the attribute only when it is absent, then writes the int as its value.
                 */
                @Override
                public void setIndex(int index) {
                    synchronized (monitor()) {
                        check_orphaned();
                        SimpleValue target = null;
                        target = (SimpleValue) get_store().find_attribute_user(INDEX);
                        if (target == null) {
                            target = (SimpleValue) get_store().add_attribute_user(INDEX);
                        }
                        target.setIntValue(index);
                    }
                }
                
                /**
                 * Typed variant that copies an XmlInt into the found-or-added attribute.
                 */
                @Override
                public void xsetIndex(XmlInt index) {
                    synchronized (monitor()) {
                        check_orphaned();
                        XmlInt target = null;
                        target = (XmlInt) get_store().find_attribute_user(INDEX);
                        if (target == null) {
                            target = (XmlInt) get_store().add_attribute_user(INDEX);
                        }
                        target.set(index);
                    }
                }
                
                /**
                 * Removes the index attribute, after which getIndex falls back to 0.
                 */
                @Override
                public void unsetIndex() {
                    synchronized (monitor()) {
                        check_orphaned();
                        get_store().remove_attribute(INDEX);
                    }
                }
                
                /**
                 * Returns null when the value attribute is missing, unlike getIndex, which returns
                 * 0.
                 */
                @Override
                public String getValue() {
                    synchronized (monitor()) {
                        check_orphaned();
                        SimpleValue target = null;
                        target = (SimpleValue) get_store().find_attribute_user(VALUE);
                        if (target == null) {
                            return null;
                        }
                        return target.getStringValue();
                    }
                }
                
                /**
                 * Live XmlString for the value attribute, or null.
                 */
                @Override
                public XmlString xgetValue() {
                    synchronized (monitor()) {
                        check_orphaned();
                        XmlString target = null;
                        target = (XmlString) get_store().find_attribute_user(VALUE);
                        return target;
                    }
                }
                
                /**
                 * Presence test for the value attribute.
                 */
                @Override
                public boolean isSetValue() {
                    synchronized (monitor()) {
                        check_orphaned();
                        return get_store().find_attribute_user(VALUE) != null;
                    }
                }
                
                /**
                 * Reuses or adds the value attribute before writing the text.
                 */
                @Override
                public void setValue(String value) {
                    synchronized (monitor()) {
                        check_orphaned();
                        SimpleValue target = null;
                        target = (SimpleValue) get_store().find_attribute_user(VALUE);
                        if (target == null) {
                            target = (SimpleValue) get_store().add_attribute_user(VALUE);
                        }
                        target.setStringValue(value);
                    }
                }
                
                /**
                 * Copies a typed XmlString into the value attribute.
                 */
                @Override
                public void xsetValue(XmlString value) {
                    synchronized (monitor()) {
                        check_orphaned();
                        XmlString target = null;
                        target = (XmlString) get_store().find_attribute_user(VALUE);
                        if (target == null) {
                            target = (XmlString) get_store().add_attribute_user(VALUE);
                        }
                        target.set(value);
                    }
                }
                
                /**
                 * Removes the value attribute, after which getValue returns null.
                 */
                @Override
                public void unsetValue() {
                    synchronized (monitor()) {
                        check_orphaned();
                        get_store().remove_attribute(VALUE);
                    }
                }
            }
        }
    }
}
}
