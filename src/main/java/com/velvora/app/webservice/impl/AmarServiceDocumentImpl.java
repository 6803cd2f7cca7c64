/*
 * Maps an XML document whose root is a single unqualified AmarService element onto typed Java
 * accessors. Every value is read and written directly in the underlying Apache XMLBeans store, not
 * in Java fields. The outer class reaches the root element. The nested AmarServiceImpl exposes
 * three repeatable child lists (InputParam, OutputParam, Message), an optional ReturnContent child
 * and eight attributes; InputParamImpl and OutputParamImpl each expose four single child elements,
 * and ResultTypeImpl holds an enumerated string. Every accessor takes the object's monitor, calls
 * check_orphaned, then finds, adds or removes nodes by QName. Setters first look for an existing
 * node and create one only if none exists.
 */
package com.velvora.app.webservice.impl;

import com.velvora.app.webservice.AmarServiceDocument;
import com.velvora.app.webservice.MessageDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * This is a document type.
 *
 * @xmlns ""
 */
public class AmarServiceDocumentImpl extends XmlComplexContentImpl implements AmarServiceDocument {
    /**
     * Unqualified name (empty namespace URI) used for every lookup of the root element; QNames are
     * compared exactly, so an AmarService element in any other namespace is not matched.
     */
    private static final QName AMARSERVICE = new QName("", "AmarService");

    /**
     * Passes the schema type to the base class and keeps no fields of its own, so all content
     * lives in the store reached through get_store().
     */
    public AmarServiceDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "AmarService" element
     */
    public AmarService getAmarService() {
        // Holding the shared monitor for the whole lookup keeps this read consistent with writers
        // on the same store; check_orphaned runs before the store is touched, so a disconnected
        // object fails at once.
        synchronized (monitor()) {
            check_orphaned();
            AmarService target = null;
            // Index 0 selects the first AmarService child. If addNewAmarService has appended a
            // second one, this getter still returns only the first.
            target = (AmarService) get_store().find_element_user(AMARSERVICE, 0);
            // Absence is reported as null. The indexed getters in AmarServiceImpl instead throw
            // IndexOutOfBoundsException for a missing element.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "AmarService" element
     */
    public void setAmarService(AmarService amarService) {
        synchronized (monitor()) {
            check_orphaned();
            AmarService target = null;
            // Looks for an existing root first, so repeated calls reuse it and never add a second
            // AmarService; only a document with no AmarService gets one appended below.
            target = (AmarService) get_store().find_element_user(AMARSERVICE, 0);
            if (target == null) {
                target = (AmarService) get_store().add_element_user(AMARSERVICE);
            }
            // set copies the contents of the argument into the stored element, so the stored
            // element remains a separate object from amarService.
            target.set(amarService);
        }
    }

    /**
     * Appends and returns a new empty "AmarService" element
     */
    public AmarService addNewAmarService() {
        synchronized (monitor()) {
            check_orphaned();
            AmarService target = null;
            // Appends even when an AmarService already exists; calling this twice leaves two
            // roots, and getAmarService keeps returning the first. The returned object is bound to
            // the store, so filling it in writes straight into the document.
            target = (AmarService) get_store().add_element_user(AMARSERVICE);
            return target;
        }
    }
    /**
     * An XML AmarService(@).
     *
     * This is a complex type.
     */
    public static class AmarServiceImpl extends XmlComplexContentImpl implements AmarService {
        /**
         * QNames for AmarService's children and attributes, all with an empty namespace URI, so
         * only unqualified names match. The three child lists are handled by zero-based index per
         * name, ReturnContent by index 0, and attributes through find_attribute_user, which takes
         * no index.
         */
        private static final QName INPUTPARAM = new QName("", "InputParam");
        private static final QName OUTPUTPARAM = new QName("", "OutputParam");
        private static final QName MESSAGE = new QName("", "Message");
        private static final QName RETURNCONTENT = new QName("", "ReturnContent");
        private static final QName MODELCODE = new QName("", "ModelCode");
        private static final QName QUERYUNIT = new QName("", "QueryUnit");
        private static final QName PASSCODE = new QName("", "PassCode");
        private static final QName VERSION = new QName("", "Version");
        private static final QName RESULTTYPE = new QName("", "ResultType");
        private static final QName REPORTLEVEL = new QName("", "ReportLevel");
        private static final QName STATUS = new QName("", "Status");
        private static final QName SCORE = new QName("", "Score");

        public AmarServiceImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Gets array of all "InputParam" elements
         */
        public InputParam[] getInputParamArray() {
            synchronized (monitor()) {
                check_orphaned();
                // The store fills a raw List with every InputParam child in document order;
                // copying it into an exactly sized array gives a new array each call. Three
                // InputParam children yield a length-3 array and none yields a length-0 array,
                // never null. The array is new, but its entries are the stored objects, so editing
                // one edits the document.
                List targetList = new ArrayList();
                get_store().find_all_element_users(INPUTPARAM, targetList);
                InputParam[] result = new InputParam[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "InputParam" element
         */
        public InputParam getInputParamArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                InputParam target = null;
                // Zero-based index counting InputParam children only; other child kinds do not
                // count. With two InputParam children, i = 0 and i = 1 find an element and i = 2
                // finds nothing.
                target = (InputParam) get_store().find_element_user(INPUTPARAM, i);
                // A missing element becomes IndexOutOfBoundsException rather than null, so callers
                // should bound i by sizeOfInputParamArray first.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "InputParam" element
         */
        public int sizeOfInputParamArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Counts only children named InputParam; this is the bound for the indexed
                // methods, e.g. a count of 2 allows indexes 0 and 1.
                return get_store().count_elements(INPUTPARAM);
            }
        }

        /**
         * Sets array of all "InputParam" element
         */
        public void setInputParamArray(InputParam[] inputParamArray) {
            synchronized (monitor()) {
                check_orphaned();
                // arraySetterHelper makes the InputParam list match the array, copying each
                // entry's contents in order and dropping surplus stored elements, so
                // sizeOfInputParamArray afterwards equals the array length.
                arraySetterHelper(inputParamArray, INPUTPARAM);
            }
        }

        /**
         * Sets ith "InputParam" element
         */
        public void setInputParamArray(int i, InputParam inputParam) {
            synchronized (monitor()) {
                check_orphaned();
                InputParam target = null;
                // Only overwrites an existing position and never appends. With two elements, i = 2
                // throws instead of growing the list; use addNewInputParam or insertNewInputParam
                // to grow it.
                target = (InputParam) get_store().find_element_user(INPUTPARAM, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                // The contents of inputParam are copied into the stored element at position i; the
                // argument object itself is not placed in the document.
                target.set(inputParam);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "InputParam" element
         */
        public InputParam insertNewInputParam(int i) {
            synchronized (monitor()) {
                check_orphaned();
                InputParam target = null;
                // Creates an empty InputParam at position i and moves the element previously at i,
                // and all later ones, up by one. With children A and B, inserting at 1 gives A,
                // new, B. Fill in the returned object to give the new element its values.
                target = (InputParam) get_store().insert_element_user(INPUTPARAM, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "InputParam" element
         */
        public InputParam addNewInputParam() {
            synchronized (monitor()) {
                check_orphaned();
                InputParam target = null;
                // Appends after the last InputParam, so the new element's index equals the count
                // before the call; with three existing elements it lands at index 3.
                target = (InputParam) get_store().add_element_user(INPUTPARAM);
                return target;
            }
        }

        /**
         * Removes the ith "InputParam" element
         */
        public void removeInputParam(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // After removing position i, every later InputParam moves down one index, so
                // indexes saved before the call may now refer to different elements.
                get_store().remove_element(INPUTPARAM, i);
            }
        }

        /**
         * Gets array of all "OutputParam" elements
         */
        public OutputParam[] getOutputParamArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Same collection as getInputParamArray but for OutputParam: a new array in
                // document order whose entries are the stored elements.
                List targetList = new ArrayList();
                get_store().find_all_element_users(OUTPUTPARAM, targetList);
                OutputParam[] result = new OutputParam[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "OutputParam" element
         */
        public OutputParam getOutputParamArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                OutputParam target = null;
                // OutputParam indexes are counted separately from InputParam ones; the first
                // OutputParam is index 0 even if InputParam children come before it.
                target = (OutputParam) get_store().find_element_user(OUTPUTPARAM, i);
                // A null from the store means i is past the last OutputParam, which is reported as
                // IndexOutOfBoundsException.
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "OutputParam" element
         */
        public int sizeOfOutputParamArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Counts OutputParam children alone; the InputParam and Message counts do not
                // affect it.
                return get_store().count_elements(OUTPUTPARAM);
            }
        }

        /**
         * Sets array of all "OutputParam" element
         */
        public void setOutputParamArray(OutputParam[] outputParamArray) {
            synchronized (monitor()) {
                check_orphaned();
                // Resizes and refills the OutputParam list to match the array; passing an empty
                // array leaves no OutputParam children.
                arraySetterHelper(outputParamArray, OUTPUTPARAM);
            }
        }

        /**
         * Sets ith "OutputParam" element
         */
        public void setOutputParamArray(int i, OutputParam outputParam) {
            synchronized (monitor()) {
                check_orphaned();
                OutputParam target = null;
                // Replaces the contents of an existing OutputParam only; an index equal to the
                // current count throws rather than appending.
                target = (OutputParam) get_store().find_element_user(OUTPUTPARAM, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                target.set(outputParam);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "OutputParam" element
         */
        public OutputParam insertNewOutputParam(int i) {
            synchronized (monitor()) {
                check_orphaned();
                OutputParam target = null;
                // The insertion slot i counts OutputParam children only, so where InputParam or
                // Message children sit does not change which OutputParam the new one precedes.
                target = (OutputParam) get_store().insert_element_user(OUTPUTPARAM, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "OutputParam" element
         */
        public OutputParam addNewOutputParam() {
            synchronized (monitor()) {
                check_orphaned();
                OutputParam target = null;
                // Append counterpart of insertNewOutputParam; the returned empty element is
                // already part of the document.
                target = (OutputParam) get_store().add_element_user(OUTPUTPARAM);
                return target;
            }
        }

        /**
         * Removes the ith "OutputParam" element
         */
        public void removeOutputParam(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Later OutputParam children shift down one index once position i is removed.
                get_store().remove_element(OUTPUTPARAM, i);
            }
        }

        /**
         * Gets array of all "Message" elements
         */
        public MessageDocument.Message[] getMessageArray() {
            synchronized (monitor()) {
                check_orphaned();
                List targetList = new ArrayList();
                // Message children are typed as MessageDocument.Message, not as a type nested in
                // AmarService, so the result array and every cast in this group use that type.
                get_store().find_all_element_users(MESSAGE, targetList);
                MessageDocument.Message[] result = new MessageDocument.Message[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "Message" element
         */
        public MessageDocument.Message getMessageArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                MessageDocument.Message target = null;
                // Looks up the i-th Message child; a null result below means i is beyond the last
                // Message.
                target = (MessageDocument.Message) get_store().find_element_user(MESSAGE, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "Message" element
         */
        public int sizeOfMessageArray() {
            synchronized (monitor()) {
                check_orphaned();
                // Number of Message children; valid indexes for the indexed Message methods run
                // from 0 to this count minus one.
                return get_store().count_elements(MESSAGE);
            }
        }

        /**
         * Sets array of all "Message" element
         */
        public void setMessageArray(MessageDocument.Message[] messageArray) {
            synchronized (monitor()) {
                check_orphaned();
                // Brings the Message list to the array's length and copies each entry's contents
                // in order.
                arraySetterHelper(messageArray, MESSAGE);
            }
        }

        /**
         * Sets ith "Message" element
         */
        public void setMessageArray(int i, MessageDocument.Message message) {
            synchronized (monitor()) {
                check_orphaned();
                MessageDocument.Message target = null;
                // Overwrites an existing Message only; it never appends.
                target = (MessageDocument.Message) get_store().find_element_user(MESSAGE, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                target.set(message);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "Message" element
         */
        public MessageDocument.Message insertNewMessage(int i) {
            synchronized (monitor()) {
                check_orphaned();
                MessageDocument.Message target = null;
                // Inserts an empty Message before the current i-th Message, shifting it and later
                // ones up by one.
                target = (MessageDocument.Message) get_store().insert_element_user(MESSAGE, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "Message" element
         */
        public MessageDocument.Message addNewMessage() {
            synchronized (monitor()) {
                check_orphaned();
                MessageDocument.Message target = null;
                // Appends an empty Message after the last one and returns it for filling in.
                target = (MessageDocument.Message) get_store().add_element_user(MESSAGE);
                return target;
            }
        }

        /**
         * Removes the ith "Message" element
         */
        public void removeMessage(int i) {
            synchronized (monitor()) {
                check_orphaned();
                // Removing Message i renumbers the later Message children down by one.
                get_store().remove_element(MESSAGE, i);
            }
        }

        /**
         * Gets the "ReturnContent" element
         */
        public String getReturnContent() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Optional single child read at index 0 only; null means the element is absent,
                // and isSetReturnContent gives the same answer as a boolean.
                target = (SimpleValue) get_store().find_element_user(RETURNCONTENT, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "ReturnContent" element
         */
        public XmlString xgetReturnContent() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Returns the stored XmlString or null when absent; reading never creates the
                // element.
                target = (XmlString) get_store().find_element_user(RETURNCONTENT, 0);
                return target;
            }
        }

        /**
         * True if has "ReturnContent" element
         */
        public boolean isSetReturnContent() {
            synchronized (monitor()) {
                check_orphaned();
                // Presence is decided by element count, so an empty ReturnContent element still
                // counts as set.
                return get_store().count_elements(RETURNCONTENT) != 0;
            }
        }

        /**
         * Sets the "ReturnContent" element
         */
        public void setReturnContent(String returnContent) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // When only these setters are used there is at most one ReturnContent child; the
                // first write appends it and later writes replace its text.
                target = (SimpleValue) get_store().find_element_user(RETURNCONTENT, 0);
                if (target == null) {
                    target = (SimpleValue) get_store().add_element_user(RETURNCONTENT);
                }
                target.setStringValue(returnContent);
            }
        }

        /**
         * Sets (as xml) the "ReturnContent" element
         */
        public void xsetReturnContent(XmlString returnContent) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Same find-or-create step as setReturnContent, but the value is copied from an
                // XmlString rather than converted from a Java String.
                target = (XmlString) get_store().find_element_user(RETURNCONTENT, 0);
                if (target == null) {
                    target = (XmlString) get_store().add_element_user(RETURNCONTENT);
                }
                target.set(returnContent);
            }
        }

        /**
         * Unsets the "ReturnContent" element
         */
        public void unsetReturnContent() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes the ReturnContent child at index 0; with a single ReturnContent,
                // getReturnContent returns null and isSetReturnContent returns false afterwards.
                get_store().remove_element(RETURNCONTENT, 0);
            }
        }

        /**
         * Gets the "ModelCode" attribute
         */
        public String getModelCode() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // An element holds at most one attribute of a given name, so the lookup takes no
                // index; an absent ModelCode gives null.
                target = (SimpleValue) get_store().find_attribute_user(MODELCODE);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "ModelCode" attribute
         */
        public XmlString xgetModelCode() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Returns the stored attribute value object, or null if ModelCode is absent;
                // nothing is created by this read.
                target = (XmlString) get_store().find_attribute_user(MODELCODE);
                return target;
            }
        }

        /**
         * Sets the "ModelCode" attribute
         */
        public void setModelCode(String modelCode) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // The first write adds the ModelCode attribute and later writes overwrite it. This
                // class offers no isSet or unset accessor for ModelCode, so these accessors can
                // change the attribute but not remove it.
                target = (SimpleValue) get_store().find_attribute_user(MODELCODE);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(MODELCODE);
                }
                target.setStringValue(modelCode);
            }
        }

        /**
         * Sets (as xml) the "ModelCode" attribute
         */
        public void xsetModelCode(XmlString modelCode) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Same create-if-absent step as setModelCode, copying from an XmlString value.
                target = (XmlString) get_store().find_attribute_user(MODELCODE);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(MODELCODE);
                }
                target.set(modelCode);
            }
        }

        /**
         * Gets the "QueryUnit" attribute
         */
        public String getQueryUnit() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Follows the ModelCode pattern: an absent QueryUnit gives null, and this class
                // provides no isSet or unset accessor for it.
                target = (SimpleValue) get_store().find_attribute_user(QUERYUNIT);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "QueryUnit" attribute
         */
        public XmlString xgetQueryUnit() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Stored XmlString for QueryUnit, or null when the attribute is absent.
                target = (XmlString) get_store().find_attribute_user(QUERYUNIT);
                return target;
            }
        }

        /**
         * Sets the "QueryUnit" attribute
         */
        public void setQueryUnit(String queryUnit) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Adds QueryUnit on first write and overwrites it afterwards.
                target = (SimpleValue) get_store().find_attribute_user(QUERYUNIT);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(QUERYUNIT);
                }
                target.setStringValue(queryUnit);
            }
        }

        /**
         * Sets (as xml) the "QueryUnit" attribute
         */
        public void xsetQueryUnit(XmlString queryUnit) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant of setQueryUnit with the same create-if-absent step.
                target = (XmlString) get_store().find_attribute_user(QUERYUNIT);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(QUERYUNIT);
                }
                target.set(queryUnit);
            }
        }

        /**
         * Gets the "PassCode" attribute
         */
        public String getPassCode() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // An absent PassCode gives null; isSetPassCode gives the same answer as a boolean.
                target = (SimpleValue) get_store().find_attribute_user(PASSCODE);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "PassCode" attribute
         */
        public XmlString xgetPassCode() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Stored XmlString for PassCode, or null when absent.
                target = (XmlString) get_store().find_attribute_user(PASSCODE);
                return target;
            }
        }

        /**
         * True if has "PassCode" attribute
         */
        public boolean isSetPassCode() {
            synchronized (monitor()) {
                check_orphaned();
                // Attribute presence is a null check on the lookup, not an element count as used
                // for ReturnContent.
                return get_store().find_attribute_user(PASSCODE) != null;
            }
        }

        /**
         * Sets the "PassCode" attribute
         */
        public void setPassCode(String passCode) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Adds PassCode on first write and overwrites it on later writes.
                target = (SimpleValue) get_store().find_attribute_user(PASSCODE);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(PASSCODE);
                }
                target.setStringValue(passCode);
            }
        }

        /**
         * Sets (as xml) the "PassCode" attribute
         */
        public void xsetPassCode(XmlString passCode) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant of setPassCode with the same create-if-absent step.
                target = (XmlString) get_store().find_attribute_user(PASSCODE);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(PASSCODE);
                }
                target.set(passCode);
            }
        }

        /**
         * Unsets the "PassCode" attribute
         */
        public void unsetPassCode() {
            synchronized (monitor()) {
                check_orphaned();
                // Drops the attribute entirely; afterwards getPassCode returns null and
                // isSetPassCode returns false.
                get_store().remove_attribute(PASSCODE);
            }
        }

        /**
         * Gets the "Version" attribute
         */
        public String getVersion() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // An absent Version gives null; the value is returned as plain text with no
                // parsing.
                target = (SimpleValue) get_store().find_attribute_user(VERSION);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "Version" attribute
         */
        public XmlString xgetVersion() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Stored XmlString for Version, or null when absent.
                target = (XmlString) get_store().find_attribute_user(VERSION);
                return target;
            }
        }

        /**
         * True if has "Version" attribute
         */
        public boolean isSetVersion() {
            synchronized (monitor()) {
                check_orphaned();
                // True only while the Version attribute exists on this element.
                return get_store().find_attribute_user(VERSION) != null;
            }
        }

        /**
         * Sets the "Version" attribute
         */
        public void setVersion(String version) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Adds Version on first write and overwrites it afterwards.
                target = (SimpleValue) get_store().find_attribute_user(VERSION);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(VERSION);
                }
                target.setStringValue(version);
            }
        }

        /**
         * Sets (as xml) the "Version" attribute
         */
        public void xsetVersion(XmlString version) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant of setVersion with the same create-if-absent step.
                target = (XmlString) get_store().find_attribute_user(VERSION);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(VERSION);
                }
                target.set(version);
            }
        }

        /**
         * Unsets the "Version" attribute
         */
        public void unsetVersion() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes Version, so getVersion returns null until it is set again.
                get_store().remove_attribute(VERSION);
            }
        }

        /**
         * Gets the "ResultType" attribute
         */
        public ResultType.Enum getResultType() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // An absent ResultType gives null rather than a default constant.
                target = (SimpleValue) get_store().find_attribute_user(RESULTTYPE);
                if (target == null) {
                    return null;
                }
                // getEnumValue maps the stored text to a ResultType.Enum constant; the cast relies
                // on the attribute's schema type being ResultType.
                return (ResultType.Enum) target.getEnumValue();
            }
        }

        /**
         * Gets (as xml) the "ResultType" attribute
         */
        public ResultType xgetResultType() {
            synchronized (monitor()) {
                check_orphaned();
                ResultType target = null;
                // The stored value is a ResultType whose content is limited to the ResultType
                // enumeration.
                target = (ResultType) get_store().find_attribute_user(RESULTTYPE);
                return target;
            }
        }

        /**
         * True if has "ResultType" attribute
         */
        public boolean isSetResultType() {
            synchronized (monitor()) {
                check_orphaned();
                // True only while the ResultType attribute exists.
                return get_store().find_attribute_user(RESULTTYPE) != null;
            }
        }

        /**
         * Sets the "ResultType" attribute
         */
        public void setResultType(ResultType.Enum resultType) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(RESULTTYPE);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(RESULTTYPE);
                }
                // setEnumValue writes the constant into the attribute, creating it first when
                // absent.
                target.setEnumValue(resultType);
            }
        }

        /**
         * Sets (as xml) the "ResultType" attribute
         */
        public void xsetResultType(ResultType resultType) {
            synchronized (monitor()) {
                check_orphaned();
                ResultType target = null;
                target = (ResultType) get_store().find_attribute_user(RESULTTYPE);
                if (target == null) {
                    // The new attribute is created as a ResultType, so the value copied in below
                    // is held as that enumeration type.
                    target = (ResultType) get_store().add_attribute_user(RESULTTYPE);
                }
                target.set(resultType);
            }
        }

        /**
         * Unsets the "ResultType" attribute
         */
        public void unsetResultType() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes ResultType, after which getResultType returns null.
                get_store().remove_attribute(RESULTTYPE);
            }
        }

        /**
         * Gets the "ReportLevel" attribute
         */
        public int getReportLevel() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Looks up the ReportLevel attribute; a missing one is handled by the branch
                // below.
                target = (SimpleValue) get_store().find_attribute_user(REPORTLEVEL);
                if (target == null) {
                    // An absent attribute reads as 0, the same as a stored 0: an element without
                    // ReportLevel and one with ReportLevel="0" both return 0. Use isSetReportLevel
                    // to tell them apart.
                    return 0;
                }
                // getIntValue converts the stored text to an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "ReportLevel" attribute
         */
        public XmlInt xgetReportLevel() {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                // Returns the stored XmlInt or null; unlike getReportLevel, this does not turn
                // absence into 0.
                target = (XmlInt) get_store().find_attribute_user(REPORTLEVEL);
                return target;
            }
        }

        /**
         * True if has "ReportLevel" attribute
         */
        public boolean isSetReportLevel() {
            synchronized (monitor()) {
                check_orphaned();
                // The only way to tell a missing ReportLevel from a stored 0.
                return get_store().find_attribute_user(REPORTLEVEL) != null;
            }
        }

        /**
         * Sets the "ReportLevel" attribute
         */
        public void setReportLevel(int reportLevel) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(REPORTLEVEL);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(REPORTLEVEL);
                }
                // setIntValue stores the int as the attribute's text; setReportLevel(3) followed
                // by getReportLevel() returns 3.
                target.setIntValue(reportLevel);
            }
        }

        /**
         * Sets (as xml) the "ReportLevel" attribute
         */
        public void xsetReportLevel(XmlInt reportLevel) {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_attribute_user(REPORTLEVEL);
                if (target == null) {
                    target = (XmlInt) get_store().add_attribute_user(REPORTLEVEL);
                }
                // Copies the XmlInt's value into the attribute, creating it first if needed.
                target.set(reportLevel);
            }
        }

        /**
         * Unsets the "ReportLevel" attribute
         */
        public void unsetReportLevel() {
            synchronized (monitor()) {
                check_orphaned();
                // After removal getReportLevel returns 0 and isSetReportLevel returns false.
                get_store().remove_attribute(REPORTLEVEL);
            }
        }

        /**
         * Gets the "Status" attribute
         */
        public int getStatus() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(STATUS);
                if (target == null) {
                    // A missing Status reads as 0, indistinguishable from a stored 0 unless
                    // isSetStatus is checked.
                    return 0;
                }
                // Converts the stored attribute text to an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "Status" attribute
         */
        public XmlInt xgetStatus() {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                // Stored XmlInt for Status, or null when the attribute is absent.
                target = (XmlInt) get_store().find_attribute_user(STATUS);
                return target;
            }
        }

        /**
         * True if has "Status" attribute
         */
        public boolean isSetStatus() {
            synchronized (monitor()) {
                check_orphaned();
                // True only while the Status attribute exists, whatever its value.
                return get_store().find_attribute_user(STATUS) != null;
            }
        }

        /**
         * Sets the "Status" attribute
         */
        public void setStatus(int status) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(STATUS);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(STATUS);
                }
                // Creates Status on first write and writes the int value as its text.
                target.setIntValue(status);
            }
        }

        /**
         * Sets (as xml) the "Status" attribute
         */
        public void xsetStatus(XmlInt status) {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_attribute_user(STATUS);
                if (target == null) {
                    // Creates Status as an XmlInt when absent so the copied value below has a
                    // target.
                    target = (XmlInt) get_store().add_attribute_user(STATUS);
                }
                target.set(status);
            }
        }

        /**
         * Unsets the "Status" attribute
         */
        public void unsetStatus() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes Status; getStatus then returns 0.
                get_store().remove_attribute(STATUS);
            }
        }

        /**
         * Gets the "Score" attribute
         */
        public double getScore() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SCORE);
                if (target == null) {
                    // An absent Score reads as 0.0, which a stored 0.0 also returns; isSetScore
                    // separates the two cases.
                    return 0.0;
                }
                // getDoubleValue converts the stored attribute text to a double.
                return target.getDoubleValue();
            }
        }

        /**
         * Gets (as xml) the "Score" attribute
         */
        public XmlDouble xgetScore() {
            synchronized (monitor()) {
                check_orphaned();
                XmlDouble target = null;
                // Stored XmlDouble for Score, or null when absent.
                target = (XmlDouble) get_store().find_attribute_user(SCORE);
                return target;
            }
        }

        /**
         * True if has "Score" attribute
         */
        public boolean isSetScore() {
            synchronized (monitor()) {
                check_orphaned();
                // True only while the Score attribute exists.
                return get_store().find_attribute_user(SCORE) != null;
            }
        }

        /**
         * Sets the "Score" attribute
         */
        public void setScore(double score) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SCORE);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(SCORE);
                }
                // setDoubleValue stores the double as the attribute's text, adding the attribute
                // first if it was absent.
                target.setDoubleValue(score);
            }
        }

        /**
         * Sets (as xml) the "Score" attribute
         */
        public void xsetScore(XmlDouble score) {
            synchronized (monitor()) {
                check_orphaned();
                XmlDouble target = null;
                target = (XmlDouble) get_store().find_attribute_user(SCORE);
                if (target == null) {
                    target = (XmlDouble) get_store().add_attribute_user(SCORE);
                }
                // Copies the XmlDouble's value into the Score attribute.
                target.set(score);
            }
        }

        /**
         * Unsets the "Score" attribute
         */
        public void unsetScore() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes Score, after which getScore returns 0.0.
                get_store().remove_attribute(SCORE);
            }
        }
        /**
         * An XML ResultType(@).
         *
         * This is an atomic type that is a restriction of com.velvora.app.webservice.AmarServiceDocument$AmarService$ResultType.
         */
        public static class ResultTypeImpl extends JavaStringEnumerationHolderEx implements ResultType {

            /**
             * Holds the ResultType attribute value as a string limited to the enumeration of its
             * schema type; this public constructor always passes false as the second argument to
             * JavaStringEnumerationHolderEx.
             */
            public ResultTypeImpl(SchemaType sType) {
                super(sType, false);
            }

            /**
             * Protected form that passes the caller's flag straight to
             * JavaStringEnumerationHolderEx, for subclasses that need a different setting.
             */
            protected ResultTypeImpl(SchemaType sType, boolean b) {
                super(sType, b);
            }
        }
        /**
         * An XML OutputParam(@).
         *
         * This is a complex type.
         */
        public static class OutputParamImpl extends XmlComplexContentImpl implements OutputParam {
            /**
             * QNames for the four single children of an OutputParam: three strings and one int,
             * each read and written at index 0. They are separate constants from InputParamImpl's,
             * though the local names are the same.
             */
            private static final QName PARAMNAME = new QName("", "ParamName");
            private static final QName PARAMVALUE = new QName("", "ParamValue");
            private static final QName PARAMTYPE = new QName("", "ParamType");
            private static final QName PARAMLENGH = new QName("", "ParamLengh");

            public OutputParamImpl(SchemaType sType) {
                super(sType);
            }

            /**
             * Gets the "ParamName" element
             */
            public String getParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads only the first ParamName child; null from the store means the element
                    // is absent.
                    target = (SimpleValue) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        // Absence is reported as null rather than as an exception.
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamName" element
             */
            public XmlString xgetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamName, or null when absent; reading creates
                    // nothing.
                    target = (XmlString) get_store().find_element_user(PARAMNAME, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamName" element
             */
            public boolean isSetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Presence is decided by count, so an empty ParamName element still counts as
                    // set.
                    return get_store().count_elements(PARAMNAME) != 0;
                }
            }

            /**
             * Sets the "ParamName" element
             */
            public void setParamName(String paramName) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reuses the existing ParamName if present, so repeated calls overwrite the
                    // text instead of adding siblings.
                    target = (SimpleValue) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMNAME);
                    }
                    target.setStringValue(paramName);
                }
            }

            /**
             * Sets (as xml) the "ParamName" element
             */
            public void xsetParamName(XmlString paramName) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamName with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMNAME);
                    }
                    target.set(paramName);
                }
            }

            /**
             * Unsets the "ParamName" element
             */
            public void unsetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the ParamName child at index 0; getParamName returns null afterwards
                    // if it was the only one.
                    get_store().remove_element(PARAMNAME, 0);
                }
            }

            /**
             * Gets the "ParamValue" element
             */
            public String getParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads the first ParamValue child as text; null means absent.
                    target = (SimpleValue) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamValue" element
             */
            public XmlString xgetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamValue, or null when absent.
                    target = (XmlString) get_store().find_element_user(PARAMVALUE, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamValue" element
             */
            public boolean isSetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    // True while at least one ParamValue child exists.
                    return get_store().count_elements(PARAMVALUE) != 0;
                }
            }

            /**
             * Sets the "ParamValue" element
             */
            public void setParamValue(String paramValue) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Appends ParamValue only on the first write; later writes replace its text.
                    target = (SimpleValue) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMVALUE);
                    }
                    target.setStringValue(paramValue);
                }
            }

            /**
             * Sets (as xml) the "ParamValue" element
             */
            public void xsetParamValue(XmlString paramValue) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamValue with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMVALUE);
                    }
                    target.set(paramValue);
                }
            }

            /**
             * Unsets the "ParamValue" element
             */
            public void unsetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamValue child.
                    get_store().remove_element(PARAMVALUE, 0);
                }
            }

            /**
             * Gets the "ParamType" element
             */
            public String getParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads the first ParamType child as plain text, with no check against any set
                    // of type names.
                    target = (SimpleValue) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamType" element
             */
            public XmlString xgetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamType, or null when absent.
                    target = (XmlString) get_store().find_element_user(PARAMTYPE, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamType" element
             */
            public boolean isSetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Counts ParamType children to decide whether it is set.
                    return get_store().count_elements(PARAMTYPE) != 0;
                }
            }

            /**
             * Sets the "ParamType" element
             */
            public void setParamType(String paramType) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Creates ParamType on first write, then overwrites it.
                    target = (SimpleValue) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMTYPE);
                    }
                    target.setStringValue(paramType);
                }
            }

            /**
             * Sets (as xml) the "ParamType" element
             */
            public void xsetParamType(XmlString paramType) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamType with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMTYPE);
                    }
                    target.set(paramType);
                }
            }

            /**
             * Unsets the "ParamType" element
             */
            public void unsetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamType child.
                    get_store().remove_element(PARAMTYPE, 0);
                }
            }

            /**
             * Gets the "ParamLengh" element
             */
            public int getParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Looks up ParamLengh at index 0; the int conversion below runs only when it
                    // exists.
                    target = (SimpleValue) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        // A missing ParamLengh reads as 0, so a missing length and a stored 0 look
                        // the same; isSetParamLengh separates them.
                        return 0;
                    }
                    // getIntValue converts the element's text to an int.
                    return target.getIntValue();
                }
            }

            /**
             * Gets (as xml) the "ParamLengh" element
             */
            public XmlInt xgetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    // Stored XmlInt for ParamLengh, or null when absent; it is not turned into 0
                    // here.
                    target = (XmlInt) get_store().find_element_user(PARAMLENGH, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamLengh" element
             */
            public boolean isSetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    // The only check that tells a missing ParamLengh from a stored 0.
                    return get_store().count_elements(PARAMLENGH) != 0;
                }
            }

            /**
             * Sets the "ParamLengh" element
             */
            public void setParamLengh(int paramLengh) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        // Adds ParamLengh on first write; setIntValue then stores the number as
                        // the element's text.
                        target = (SimpleValue) get_store().add_element_user(PARAMLENGH);
                    }
                    target.setIntValue(paramLengh);
                }
            }

            /**
             * Sets (as xml) the "ParamLengh" element
             */
            public void xsetParamLengh(XmlInt paramLengh) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    target = (XmlInt) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        // XmlInt variant of setParamLengh with the same find-or-create step.
                        target = (XmlInt) get_store().add_element_user(PARAMLENGH);
                    }
                    target.set(paramLengh);
                }
            }

            /**
             * Unsets the "ParamLengh" element
             */
            public void unsetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamLengh child, after which getParamLengh returns 0.
                    get_store().remove_element(PARAMLENGH, 0);
                }
            }
        }
        /**
         * An XML InputParam(@).
         *
         * This is a complex type.
         */
        public static class InputParamImpl extends XmlComplexContentImpl implements InputParam {
            /**
             * QNames for InputParam's four children, with the same local names and access rules as
             * OutputParamImpl but held as separate constants; a change to the children of one
             * class has to be repeated in the other to keep the two alike.
             */
            private static final QName PARAMNAME = new QName("", "ParamName");
            private static final QName PARAMVALUE = new QName("", "ParamValue");
            private static final QName PARAMTYPE = new QName("", "ParamType");
            private static final QName PARAMLENGH = new QName("", "ParamLengh");

            public InputParamImpl(SchemaType sType) {
                super(sType);
            }

            /**
             * Gets the "ParamName" element
             */
            public String getParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads the first ParamName child of this InputParam; null means absent.
                    target = (SimpleValue) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamName" element
             */
            public XmlString xgetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamName, or null when absent.
                    target = (XmlString) get_store().find_element_user(PARAMNAME, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamName" element
             */
            public boolean isSetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Presence by count, so an empty ParamName element still counts as set.
                    return get_store().count_elements(PARAMNAME) != 0;
                }
            }

            /**
             * Sets the "ParamName" element
             */
            public void setParamName(String paramName) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reuses an existing ParamName, so at most one is kept when only these setters
                    // are used.
                    target = (SimpleValue) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMNAME);
                    }
                    target.setStringValue(paramName);
                }
            }

            /**
             * Sets (as xml) the "ParamName" element
             */
            public void xsetParamName(XmlString paramName) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamName with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMNAME, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMNAME);
                    }
                    target.set(paramName);
                }
            }

            /**
             * Unsets the "ParamName" element
             */
            public void unsetParamName() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the ParamName child at index 0.
                    get_store().remove_element(PARAMNAME, 0);
                }
            }

            /**
             * Gets the "ParamValue" element
             */
            public String getParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads the first ParamValue child as text; null means absent.
                    target = (SimpleValue) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamValue" element
             */
            public XmlString xgetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamValue, or null when absent.
                    target = (XmlString) get_store().find_element_user(PARAMVALUE, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamValue" element
             */
            public boolean isSetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    // True while at least one ParamValue child exists.
                    return get_store().count_elements(PARAMVALUE) != 0;
                }
            }

            /**
             * Sets the "ParamValue" element
             */
            public void setParamValue(String paramValue) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Creates ParamValue on first write and overwrites it later.
                    target = (SimpleValue) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMVALUE);
                    }
                    target.setStringValue(paramValue);
                }
            }

            /**
             * Sets (as xml) the "ParamValue" element
             */
            public void xsetParamValue(XmlString paramValue) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamValue with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMVALUE, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMVALUE);
                    }
                    target.set(paramValue);
                }
            }

            /**
             * Unsets the "ParamValue" element
             */
            public void unsetParamValue() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamValue child.
                    get_store().remove_element(PARAMVALUE, 0);
                }
            }

            /**
             * Gets the "ParamType" element
             */
            public String getParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Reads the first ParamType child as text; null means absent.
                    target = (SimpleValue) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        return null;
                    }
                    return target.getStringValue();
                }
            }

            /**
             * Gets (as xml) the "ParamType" element
             */
            public XmlString xgetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // Stored XmlString for ParamType, or null when absent.
                    target = (XmlString) get_store().find_element_user(PARAMTYPE, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamType" element
             */
            public boolean isSetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Counts ParamType children to decide whether it is set.
                    return get_store().count_elements(PARAMTYPE) != 0;
                }
            }

            /**
             * Sets the "ParamType" element
             */
            public void setParamType(String paramType) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Creates ParamType on first write and overwrites it later.
                    target = (SimpleValue) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMTYPE);
                    }
                    target.setStringValue(paramType);
                }
            }

            /**
             * Sets (as xml) the "ParamType" element
             */
            public void xsetParamType(XmlString paramType) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlString target = null;
                    // XmlString variant of setParamType with the same find-or-create step.
                    target = (XmlString) get_store().find_element_user(PARAMTYPE, 0);
                    if (target == null) {
                        target = (XmlString) get_store().add_element_user(PARAMTYPE);
                    }
                    target.set(paramType);
                }
            }

            /**
             * Unsets the "ParamType" element
             */
            public void unsetParamType() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamType child.
                    get_store().remove_element(PARAMTYPE, 0);
                }
            }

            /**
             * Gets the "ParamLengh" element
             */
            public int getParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Looks up ParamLengh at index 0 before any int conversion.
                    target = (SimpleValue) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        // As in OutputParamImpl, a missing ParamLengh and a stored 0 both read as
                        // 0.
                        return 0;
                    }
                    // Converts the element text to an int.
                    return target.getIntValue();
                }
            }

            /**
             * Gets (as xml) the "ParamLengh" element
             */
            public XmlInt xgetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    // Stored XmlInt for ParamLengh, or null when absent.
                    target = (XmlInt) get_store().find_element_user(PARAMLENGH, 0);
                    return target;
                }
            }

            /**
             * True if has "ParamLengh" element
             */
            public boolean isSetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Tells a missing ParamLengh from a stored 0.
                    return get_store().count_elements(PARAMLENGH) != 0;
                }
            }

            /**
             * Sets the "ParamLengh" element
             */
            public void setParamLengh(int paramLengh) {
                synchronized (monitor()) {
                    check_orphaned();
                    SimpleValue target = null;
                    // Adds ParamLengh on first write and then stores the int as its text.
                    target = (SimpleValue) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        target = (SimpleValue) get_store().add_element_user(PARAMLENGH);
                    }
                    target.setIntValue(paramLengh);
                }
            }

            /**
             * Sets (as xml) the "ParamLengh" element
             */
            public void xsetParamLengh(XmlInt paramLengh) {
                synchronized (monitor()) {
                    check_orphaned();
                    XmlInt target = null;
                    target = (XmlInt) get_store().find_element_user(PARAMLENGH, 0);
                    if (target == null) {
                        // XmlInt variant of setParamLengh with the same find-or-create step.
                        target = (XmlInt) get_store().add_element_user(PARAMLENGH);
                    }
                    target.set(paramLengh);
                }
            }

            /**
             * Unsets the "ParamLengh" element
             */
            public void unsetParamLengh() {
                synchronized (monitor()) {
                    check_orphaned();
                    // Removes the first ParamLengh child; getParamLengh then returns 0.
                    get_store().remove_element(PARAMLENGH, 0);
                }
            }
        }
    }
}
