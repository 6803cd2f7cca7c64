/*
 * Declares the typed XML view of an error-code document: a root that holds one ErrorCode element,
 * which holds a list of DataList entries, each with a message number and up to four optional text
 * fields. Each of the three types binds to a schema type resolved from TypeSystemHolder's type
 * system. Each type's Factory passes that schema type to the XmlBeans context type loader, which
 * builds or parses the matching object. Callers start from ErrorCodeDocument.Factory, reach
 * ErrorCode through getErrorCode or addNewErrorCode, then read or edit DataList entries by index.
 * State lives in the XML tree behind the returned objects, so reads and writes through these views
 * act on that shared tree.
 */
package com.velvora.app.webservice.models;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

import schemaorg_apache_xmlbeans.system.s66860122D235FA5AC6764690BA5635DC.TypeSystemHolder;

public interface ErrorCodeDocument extends XmlObject {

    /**
     * Resolved once, when the interface is initialised; every Factory method below hands it to the
     * loader so new or parsed objects are typed as this document rather than as a plain XmlObject.
     */
    SchemaType type = (SchemaType) TypeSystemHolder.typeSystem.resolveHandle("errorcode3f9cdoctype");

    /**
     * Gives the root ErrorCode child, or null when the document has none yet, as on a fresh
     * Factory.newInstance() result.
     */
    ErrorCode getErrorCode();

    /**
     * Writes the argument's content into the existing ErrorCode child, adding that child first
     * when it is absent.
     */
    void setErrorCode(ErrorCode errorCode);

    /**
     * Appends a new, empty ErrorCode child and returns it for filling in; it does not look for an
     * existing one first.
     */
    ErrorCode addNewErrorCode();

    /**
     * Static entry points for creating or parsing whole documents; the private constructor keeps
     * the class from being instantiated. Overloads without XmlOptions pass null, which leaves the
     * loader on its default options.
     */
    public static final class Factory {

        /**
         * Builds an empty document of this type; addNewErrorCode is then needed before any
         * ErrorCode content exists.
         */
        public static ErrorCodeDocument newInstance() {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().newInstance(ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument newInstance(XmlOptions xmloptions) {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().newInstance(ErrorCodeDocument.type, xmloptions);
        }

        /**
         * Parses XML text as this document type; parse failures surface as XmlException.
         */
        public static ErrorCodeDocument parse(String s) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(s, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(String s, XmlOptions xmloptions) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(s, ErrorCodeDocument.type, xmloptions);
        }

        /**
         * File, URL, InputStream and Reader sources also declare IOException, for failures while
         * reading the source itself.
         */
        public static ErrorCodeDocument parse(File file) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(file, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(File file, XmlOptions xmloptions) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(file, ErrorCodeDocument.type, xmloptions);
        }

        public static ErrorCodeDocument parse(URL url) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(url, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(URL url, XmlOptions xmloptions) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(url, ErrorCodeDocument.type, xmloptions);
        }

        public static ErrorCodeDocument parse(InputStream inputstream) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(inputstream, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(InputStream inputstream, XmlOptions xmloptions) throws XmlException,
                IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(inputstream, ErrorCodeDocument.type,
                    xmloptions);
        }

        public static ErrorCodeDocument parse(Reader reader) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(reader, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(Reader reader, XmlOptions xmloptions) throws XmlException, IOException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(reader, ErrorCodeDocument.type, xmloptions);
        }

        /**
         * Builds the document from events read off a StAX reader.
         */
        public static ErrorCodeDocument parse(XMLStreamReader xmlstreamreader) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(xmlstreamreader,
                    ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(XMLStreamReader xmlstreamreader, XmlOptions xmloptions) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(xmlstreamreader,
                    ErrorCodeDocument.type, xmloptions);
        }

        /**
         * Builds the document from an existing DOM node.
         */
        public static ErrorCodeDocument parse(Node node) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader()
                    .parse(node, ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(Node node, XmlOptions xmloptions) throws XmlException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(node,
                    ErrorCodeDocument.type, xmloptions);
        }

        /**
         * Overloads for the XMLBeans XMLInputStream, which may also raise that package's
         * XMLStreamException.
         */
        public static ErrorCodeDocument parse(XMLInputStream xmlinputstream) throws XmlException, XMLStreamException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(xmlinputstream,
                    ErrorCodeDocument.type, null);
        }

        public static ErrorCodeDocument parse(XMLInputStream xmlinputstream, XmlOptions xmloptions) throws XmlException,
                org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (ErrorCodeDocument) XmlBeans.getContextTypeLoader().parse(xmlinputstream,
                    ErrorCodeDocument.type, xmloptions);
        }

        /**
         * Wraps the stream so its events are checked against this document type as they are read,
         * instead of building an object from them.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream) throws XmlException,
                org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream,
                    ErrorCodeDocument.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlinputstream, XmlOptions xmloptions)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlinputstream,
                    ErrorCodeDocument.type, xmloptions);
        }

        private Factory() {
        }
    }

    /**
     * Content of the root element: an ordered list of DataList children, reachable as a whole
     * array or by zero-based position.
     */
    public static interface ErrorCode extends XmlObject {

        public static final SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
                .resolveHandle("errorcode3c8delemtype");

        /**
         * Returns all DataList children in document order; the array has length 0 when there are
         * none.
         */
        DataList[] getDataListArray();

        /**
         * Returns the entry at zero-based position i; the implementation throws
         * IndexOutOfBoundsException when no entry exists there.
         */
        DataList getDataListArray(int i);

        int sizeOfDataListArray();

        /**
         * Makes the stored DataList children follow the given array.
         */
        void setDataListArray(DataList[] datalists);

        void setDataListArray(int i, DataList datalist);

        /**
         * Inserts a new empty entry at position i, moving later entries up by one; addNewDataList
         * appends at the end instead.
         */
        DataList insertNewDataList(int i);

        DataList addNewDataList();

        void removeDataList(int i);

        /**
         * Creates a standalone ErrorCode; this level offers no parse overloads, so parsing goes
         * through ErrorCodeDocument.Factory.
         */
        public static final class Factory {

            public static ErrorCode newInstance() {
                return (ErrorCode) XmlBeans.getContextTypeLoader().newInstance(ErrorCode.type, null);
            }

            public static ErrorCode newInstance(XmlOptions xmloptions) {
                return (ErrorCode) XmlBeans.getContextTypeLoader().newInstance(ErrorCode.type, xmloptions);
            }

            private Factory() {
            }
        }

        /**
         * One error entry. MessageNumber has no isSet or unset method, while each of the four
         * string fields has get, xget, isSet, set, xset and unset.
         */
        public static interface DataList extends XmlObject {

            public static final SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
                    .resolveHandle("datalistd6a1elemtype");

            /**
             * Plain accessors use Java values; the x-prefixed ones return or take the XmlInt or
             * XmlString value objects themselves.
             */
            int getMessageNumber();

            XmlInt xgetMessageNumber();

            void setMessageNumber(int i);

            void xsetMessageNumber(XmlInt xmlint);

            String getMessageCode();

            XmlString xgetMessageCode();

            /**
             * True when a MessageCode element is present, which lets callers tell a missing code
             * apart from an empty one.
             */
            boolean isSetMessageCode();

            void setMessageCode(String s);

            void xsetMessageCode(XmlString xmlstring);

            /**
             * Removes the MessageCode element, after which getMessageCode returns null.
             */
            void unsetMessageCode();

            String getTitle();

            XmlString xgetTitle();

            boolean isSetTitle();

            void setTitle(String s);

            void xsetTitle(XmlString xmlstring);

            void unsetTitle();

            String getDescription();

            XmlString xgetDescription();

            boolean isSetDescription();

            void setDescription(String s);

            void xsetDescription(XmlString xmlstring);

            void unsetDescription();

            String getResolution();

            XmlString xgetResolution();

            boolean isSetResolution();

            void setResolution(String s);

            void xsetResolution(XmlString xmlstring);

            void unsetResolution();

            /**
             * Creates a standalone DataList; to place an entry inside an ErrorCode, use
             * addNewDataList or insertNewDataList there.
             */
            public static final class Factory {

                public static DataList newInstance() {
                    return (DataList) XmlBeans.getContextTypeLoader().newInstance(DataList.type, null);
                }

                public static DataList newInstance(XmlOptions xmloptions) {
                    return (DataList) XmlBeans.getContextTypeLoader().newInstance(DataList.type, xmloptions);
                }

                private Factory() {
                }
            }
        }
    }
}
