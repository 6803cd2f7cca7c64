/*
 * Implements the three views declared in ErrorCodeDocument on XMLBeans' XmlComplexContentImpl,
 * keeping no per-instance fields; the only fields are static element names used as lookup keys.
 * Every accessor takes the lock from monitor() and calls check_orphaned(), so a view whose node
 * has left its tree fails instead of acting on stale state, and only then reads or edits children
 * through get_store(). Single-valued fields share one pattern: getters look up the first child
 * with the field's QName and return null, or 0 for the message number, when it is absent, while
 * setters reuse that child or append one before writing. ErrorCodeImpl and DataListImpl are nested
 * to match ErrorCode and ErrorCode.DataList.
 */
package com.velvora.app.webservice.models.impl;

import com.velvora.app.webservice.models.ErrorCodeDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Root document view; its methods only touch children named by ERRORCODE$0.
 */
public class ErrorCodeDocumentImpl extends XmlComplexContentImpl implements ErrorCodeDocument {

    /**
     * Empty namespace URI, so only an unqualified ErrorCode element matches; an ErrorCode in some
     * namespace is not found.
     */
    private static final QName ERRORCODE$0 = new QName("", "ErrorCode");

    public ErrorCodeDocumentImpl(SchemaType schematype) {
        super(schematype);
    }

    public com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode getErrorCode() {
        synchronized (monitor()) {
            check_orphaned();
            com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode target = null;
            // Index 0 selects the first ErrorCode child; should the store hold several, the later
            // ones cannot be reached through this getter.
            target = (com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode) get_store().find_element_user(
                    ERRORCODE$0, 0);
            // An absent root yields null here, unlike the indexed DataList getter below, which
            // throws.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    public void setErrorCode(com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode errorcode) {
        synchronized (monitor()) {
            check_orphaned();
            com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode target = null;
            target = (com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode) get_store().find_element_user(
                    ERRORCODE$0, 0);
            // Find-or-create step: without it, setErrorCode on a document from
            // Factory.newInstance() would have no child to write into.
            if (target == null) {
                target = (com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode) get_store()
                        .add_element_user(ERRORCODE$0);
            }
            // Writes the argument's content into the stored child; afterwards getErrorCode returns
            // that stored child, not the argument object.
            target.set(errorcode);
        }
    }

    public com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode addNewErrorCode() {
        synchronized (monitor()) {
            check_orphaned();
            com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode target = null;
            // Appends unconditionally; calling this while an ErrorCode already exists leaves two,
            // and getErrorCode keeps returning the first.
            target = (com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode) get_store().add_element_user(
                    ERRORCODE$0);
            return target;
        }
    }

    /**
     * View of the ErrorCode element; its methods address DataList children by zero-based position
     * among DataList siblings only.
     */
    public static class ErrorCodeImpl extends XmlComplexContentImpl implements
            com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode {

        private static final QName DATALIST$0 = new QName("", "DataList");

        public ErrorCodeImpl(SchemaType schematype) {
            super(schematype);
        }

        public DataList[] getDataListArray() {
            synchronized (monitor()) {
                check_orphaned();
                // The store fills the list in document order; copying it into an array sized to
                // match gives a fixed-length result that later adds or removes do not resize,
                // though each element stays a live view of its entry.
                List targetList = new ArrayList();
                get_store().find_all_element_users(DATALIST$0, targetList);
                DataList[] result = new DataList[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        public DataList getDataListArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                DataList target = null;
                // Example: with three entries, i from 0 to 2 returns an entry, while i = 3 finds
                // nothing and the null check turns that into IndexOutOfBoundsException.
                target = (DataList) get_store().find_element_user(DATALIST$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        public int sizeOfDataListArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Counts DataList children in the store directly, without building the array that
                // getDataListArray creates.
                return get_store().count_elements(DATALIST$0);
            }
        }

        public void setDataListArray(DataList[] datalistarray) {
            synchronized (monitor()) {
                check_orphaned();
                // The base-class helper brings the stored DataList children in line with the given
                // array, both in count and in content.
                arraySetterHelper(datalistarray, DATALIST$0);
            }
        }

        public void setDataListArray(int i, DataList datalist) {
            synchronized (monitor()) {
                check_orphaned();
                DataList target = null;
                // Unlike setErrorCode, this never creates an entry: i must already lie between 0
                // and sizeOfDataListArray() - 1.
                target = (DataList) get_store().find_element_user(DATALIST$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                // Overwrites the content of entry i with the argument's; the entry keeps its
                // position.
                target.set(datalist);
            }
        }

        public DataList insertNewDataList(int i) {
            synchronized (monitor()) {
                check_orphaned();
                DataList target = null;
                // The new, empty entry takes position i, and existing entries from i onward move
                // up by one.
                target = (DataList) get_store().insert_element_user(DATALIST$0, i);
                return target;
            }
        }

        public DataList addNewDataList() {
            synchronized (monitor()) {
                check_orphaned();
                DataList target = null;
                // Appends after the last DataList child and returns the new, empty entry for the
                // caller to fill.
                target = (DataList) get_store().add_element_user(DATALIST$0);
                return target;
            }
        }

        public void removeDataList(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Removes entry i and later entries shift down by one, so a forward loop by index
                // that removes entries skips the one after each removal.
                get_store().remove_element(DATALIST$0, i);
            }
        }

        /**
         * View of one DataList element; each of its five single-valued children is found by its
         * own QName below.
         */
        public static class DataListImpl extends XmlComplexContentImpl implements
                com.velvora.app.webservice.models.ErrorCodeDocument.ErrorCode.DataList {

            /**
             * All five names use the empty namespace, so only unqualified child elements match.
             */
            private static final QName MESSAGENUMBER$0 = new QName("", "MessageNumber");
            private static final QName MESSAGECODE$2 = new QName("", "MessageCode");
            private static final QName TITLE$4 = new QName("", "Title");
            private static final QName DESCRIPTION$6 = new QName("", "Description");
            private static final QName RESOLUTION$8 = new QName("", "Resolution");

            public DataListImpl(SchemaType schematype) {
                super(schematype);
            }

            public int getMessageNumber() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MESSAGENUMBER$0, 0);
                    // A missing MessageNumber reads as 0, the same as a stored 0;
                    // xgetMessageNumber returns null when it is absent and so tells the two apart.
                    if (target == null) {
                        return 0;
                    }
                    return target.getIntValue();
                }
            }

            public XmlInt xgetMessageNumber() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    // Returns the live XmlInt node or null; changes made through it land directly
                    // in this entry.
                    target = (XmlInt) get_store().find_element_user(MESSAGENUMBER$0, 0);
                    return target;
                }
            }

            public void setMessageNumber(int messagenumber) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MESSAGENUMBER$0, 0);
                    if (target == null) {
                        // Creates the element on first write, so setMessageNumber(5) on a new
                        // DataList leaves one MessageNumber child holding 5.
                        target = (SimpleValue) get_store().add_element_user(MESSAGENUMBER$0);
                    }
                    target.setIntValue(messagenumber);
                }
            }

            public void xsetMessageNumber(XmlInt messagenumber) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    target = (XmlInt) get_store().find_element_user(MESSAGENUMBER$0, 0);
                    // Same find-or-create step as setMessageNumber, but the value comes from an
                    // XmlInt object.
                    if (target == null) {
                        target = (XmlInt) get_store().add_element_user(MESSAGENUMBER$0);
                    }
                    target.set(messagenumber);
                }
            }

            public String getMessageCode() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MESSAGECODE$2, 0);
                    // A missing MessageCode gives null, unlike the 0 returned for a missing
                    // number.
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            public XmlString xgetMessageCode() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MESSAGECODE$2, 0);
                    return target;
                }
            }

            public boolean isSetMessageCode() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Tests presence by count, so an element with empty text still counts as set.
                    return get_store().count_elements(MESSAGECODE$2) != 0;
                }
            }

            public void setMessageCode(String messagecode) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(MESSAGECODE$2, 0);
                    if (target == null) {
                        // Creates MessageCode on first write; later writes reuse the same element.
                        target = (SimpleValue) get_store().add_element_user(MESSAGECODE$2);
                    }
                    target.setStringValue(messagecode);
                }
            }

            public void xsetMessageCode(XmlString messagecode) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(MESSAGECODE$2, 0);
                    // Find-or-create as in setMessageCode, taking the value from an XmlString
                    // object.
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(MESSAGECODE$2);
                    }
                    target.set(messagecode);
                }
            }

            public void unsetMessageCode() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first MessageCode child; with a single one present,
                    // getMessageCode then returns null and isSetMessageCode returns false.
                    get_store().remove_element(MESSAGECODE$2, 0);
                }
            }

            /**
             * Title accessors repeat the MessageCode pattern with TITLE$4, and the Description and
             * Resolution groups below do the same with their own names, so a change to one group's
             * logic needs the same change in the others.
             */
            public String getTitle() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(TITLE$4, 0);
                    // A missing Title gives null.
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            public XmlString xgetTitle() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(TITLE$4, 0);
                    return target;
                }
            }

            public boolean isSetTitle() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Presence by count, as for MessageCode.
                    return get_store().count_elements(TITLE$4) != 0;
                }
            }

            public void setTitle(String title) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(TITLE$4, 0);
                    if (target == null) {
                        // Title is created on first write; later writes reuse it.
                        target = (SimpleValue) get_store().add_element_user(TITLE$4);
                    }
                    target.setStringValue(title);
                }
            }

            public void xsetTitle(XmlString title) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(TITLE$4, 0);
                    if (target == null) {
                        // Find-or-create, taking the value from an XmlString object.
                        target = (XmlString) get_store().add_element_user(TITLE$4);
                    }
                    target.set(title);
                }
            }

            public void unsetTitle() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first Title child.
                    get_store().remove_element(TITLE$4, 0);
                }
            }

            /**
             * Description accessors use DESCRIPTION$6 in the same pattern; an absent element reads
             * as null.
             */
            public String getDescription() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESCRIPTION$6, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            public XmlString xgetDescription() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESCRIPTION$6, 0);
                    return target;
                }
            }

            public boolean isSetDescription() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Presence by count of Description children.
                    return get_store().count_elements(DESCRIPTION$6) != 0;
                }
            }

            public void setDescription(String description) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(DESCRIPTION$6, 0);
                    if (target == null) {
                        // Description is created on first write.
                        target = (SimpleValue) get_store().add_element_user(DESCRIPTION$6);
                    }
                    target.setStringValue(description);
                }
            }

            public void xsetDescription(XmlString description) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(DESCRIPTION$6, 0);
                    // Find-or-create, taking the value from an XmlString object.
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(DESCRIPTION$6);
                    }
                    target.set(description);
                }
            }

            public void unsetDescription() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first Description child.
                    get_store().remove_element(DESCRIPTION$6, 0);
                }
            }

            /**
             * Resolution accessors use RESOLUTION$8 in the same pattern; an absent element reads
             * as null.
             */
            public String getResolution() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(RESOLUTION$8, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            public XmlString xgetResolution() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(RESOLUTION$8, 0);
                    return target;
                }
            }

            public boolean isSetResolution() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Presence by count of Resolution children.
                    return get_store().count_elements(RESOLUTION$8) != 0;
                }
            }

            public void setResolution(String resolution) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(RESOLUTION$8, 0);
                    if (target == null) {
                        // Resolution is created on first write.
                        target = (SimpleValue) get_store().add_element_user(RESOLUTION$8);
                    }
                    target.setStringValue(resolution);
                }
            }

            public void xsetResolution(XmlString resolution) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    target = (XmlString) get_store().find_element_user(RESOLUTION$8, 0);
                    // Find-or-create, taking the value from an XmlString object.
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(RESOLUTION$8);
                    }
                    target.set(resolution);
                }
            }

            public void unsetResolution() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first Resolution child; afterwards getResolution returns null
                    // when only one was present.
                    get_store().remove_element(RESOLUTION$8, 0);
                }
            }
        }
    }

}
