package com.velvora.app.webservice.models;

import org.apache.xmlbeans.XmlBeans;

import schemaorg_apache_xmlbeans.system.s8356B89430B5262C3BC090D2B8E0EF88.TypeSystemHolder;

/**
 * Root document wrapper: it holds a single modelPara element, which getModelPara, setModelPara and
 * addNewModelPara all act on. Touching the type constant or any Factory method makes
 * TypeSystemHolder load the whole schema type system first. A missing or mismatched XmlBeans
 * library therefore fails at that first use, not at startup.
 */
public interface ModelParaDocument extends org.apache.xmlbeans.XmlObject {
    /**
     * The handle literal is a key looked up in the type system that TypeSystemHolder loads, and
     * every Factory method below creates or parses against the type it returns. It has to match a
     * handle in that type system exactly, so it must not be edited by hand or copied to another
     * type.
     */
    final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)TypeSystemHolder.typeSystem.resolveHandle("modelparaa630doctype");
    
    /**
     * Gets the "modelPara" element
     */
    ModelParaDocument.ModelPara getModelPara();
    
    /**
     * Sets the "modelPara" element
     */
    void setModelPara(ModelParaDocument.ModelPara modelPara);
    
    /**
     * Appends and returns a new empty "modelPara" element
     */
    ModelParaDocument.ModelPara addNewModelPara();
    
    /**
     * An XML modelPara(@).
     *
     * This is a complex type.
     */
    public interface ModelPara extends org.apache.xmlbeans.XmlObject {
        /**
         * Instances from ModelPara.Factory are bare elements of this type, outside any document.
         * To build a full document, create a ModelParaDocument and call addNewModelPara on it. Its
         * dataList methods address entries by 0-based position, like the attr methods of AttrList.
         */
        final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)TypeSystemHolder.typeSystem.resolveHandle("modelparacbb5elemtype");
        
        /**
         * Gets array of all "dataList" elements
         */
        ModelParaDocument.ModelPara.DataList[] getDataListArray();
        
        /**
         * Gets ith "dataList" element
         */
        ModelParaDocument.ModelPara.DataList getDataListArray(int i);
        
        /**
         * Returns number of "dataList" element
         */
        int sizeOfDataListArray();
        
        /**
         * Sets array of all "dataList" element
         */
        void setDataListArray(ModelParaDocument.ModelPara.DataList[] dataList);
        
        /**
         * Sets ith "dataList" element
         */
        void setDataListArray(int i, ModelParaDocument.ModelPara.DataList dataList);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "dataList" element
         */
        ModelParaDocument.ModelPara.DataList insertNewDataList(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "dataList" element
         */
        ModelParaDocument.ModelPara.DataList addNewDataList();
        
        /**
         * Removes the ith "dataList" element
         */
        void removeDataList(int i);
        
        /**
         * An XML dataList(@).
         *
         * This is a complex type.
         */
        public interface DataList extends org.apache.xmlbeans.XmlObject {
            /**
             * Only serialNo, modelCode and paramName lack isSet and unset methods, so through this
             * interface they can be changed but never removed. Every other child, attrList
             * included, can be tested for presence and unset. The handle literal below follows the
             * same lookup rule as the document's.
             */
            final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)TypeSystemHolder.typeSystem.resolveHandle("datalist65c9elemtype");
            
            /**
             * Gets the "serialNo" element
             */
            java.lang.String getSerialNo();
            
            /**
             * Gets (as xml) the "serialNo" element
             */
            org.apache.xmlbeans.XmlString xgetSerialNo();
            
            /**
             * Sets the "serialNo" element
             */
            void setSerialNo(java.lang.String serialNo);
            
            /**
             * Sets (as xml) the "serialNo" element
             */
            void xsetSerialNo(org.apache.xmlbeans.XmlString serialNo);
            
            /**
             * Gets the "modelCode" element
             */
            java.lang.String getModelCode();
            
            /**
             * Gets (as xml) the "modelCode" element
             */
            org.apache.xmlbeans.XmlString xgetModelCode();
            
            /**
             * Sets the "modelCode" element
             */
            void setModelCode(java.lang.String modelCode);
            
            /**
             * Sets (as xml) the "modelCode" element
             */
            void xsetModelCode(org.apache.xmlbeans.XmlString modelCode);
            
            /**
             * Gets the "paramName" element
             */
            java.lang.String getParamName();
            
            /**
             * Gets (as xml) the "paramName" element
             */
            org.apache.xmlbeans.XmlString xgetParamName();
            
            /**
             * Sets the "paramName" element
             */
            void setParamName(java.lang.String paramName);
            
            /**
             * Sets (as xml) the "paramName" element
             */
            void xsetParamName(org.apache.xmlbeans.XmlString paramName);
            
            /**
             * Gets the "paramDesc" element
             */
            java.lang.String getParamDesc();
            
            /**
             * Gets (as xml) the "paramDesc" element
             */
            org.apache.xmlbeans.XmlString xgetParamDesc();
            
            /**
             * True if has "paramDesc" element
             */
            boolean isSetParamDesc();
            
            /**
             * Sets the "paramDesc" element
             */
            void setParamDesc(java.lang.String paramDesc);
            
            /**
             * Sets (as xml) the "paramDesc" element
             */
            void xsetParamDesc(org.apache.xmlbeans.XmlString paramDesc);
            
            /**
             * Unsets the "paramDesc" element
             */
            void unsetParamDesc();
            
            /**
             * Gets the "paramType" element
             */
            java.lang.String getParamType();
            
            /**
             * Gets (as xml) the "paramType" element
             */
            org.apache.xmlbeans.XmlString xgetParamType();
            
            /**
             * True if has "paramType" element
             */
            boolean isSetParamType();
            
            /**
             * Sets the "paramType" element
             */
            void setParamType(java.lang.String paramType);
            
            /**
             * Sets (as xml) the "paramType" element
             */
            void xsetParamType(org.apache.xmlbeans.XmlString paramType);
            
            /**
             * Unsets the "paramType" element
             */
            void unsetParamType();
            
            /**
             * Gets the "createTime" element
             */
            java.lang.String getCreateTime();
            
            /**
             * Gets (as xml) the "createTime" element
             */
            org.apache.xmlbeans.XmlString xgetCreateTime();
            
            /**
             * True if has "createTime" element
             */
            boolean isSetCreateTime();
            
            /**
             * Sets the "createTime" element
             */
            void setCreateTime(java.lang.String createTime);
            
            /**
             * Sets (as xml) the "createTime" element
             */
            void xsetCreateTime(org.apache.xmlbeans.XmlString createTime);
            
            /**
             * Unsets the "createTime" element
             */
            void unsetCreateTime();
            
            /**
             * Gets the "createUser" element
             */
            java.lang.String getCreateUser();
            
            /**
             * Gets (as xml) the "createUser" element
             */
            org.apache.xmlbeans.XmlString xgetCreateUser();
            
            /**
             * True if has "createUser" element
             */
            boolean isSetCreateUser();
            
            /**
             * Sets the "createUser" element
             */
            void setCreateUser(java.lang.String createUser);
            
            /**
             * Sets (as xml) the "createUser" element
             */
            void xsetCreateUser(org.apache.xmlbeans.XmlString createUser);
            
            /**
             * Unsets the "createUser" element
             */
            void unsetCreateUser();
            
            /**
             * Gets the "updateTime" element
             */
            java.lang.String getUpdateTime();
            
            /**
             * Gets (as xml) the "updateTime" element
             */
            org.apache.xmlbeans.XmlString xgetUpdateTime();
            
            /**
             * True if has "updateTime" element
             */
            boolean isSetUpdateTime();
            
            /**
             * Sets the "updateTime" element
             */
            void setUpdateTime(java.lang.String updateTime);
            
            /**
             * Sets (as xml) the "updateTime" element
             */
            void xsetUpdateTime(org.apache.xmlbeans.XmlString updateTime);
            
            /**
             * Unsets the "updateTime" element
             */
            void unsetUpdateTime();
            
            /**
             * Gets the "updateUser" element
             */
            java.lang.String getUpdateUser();
            
            /**
             * Gets (as xml) the "updateUser" element
             */
            org.apache.xmlbeans.XmlString xgetUpdateUser();
            
            /**
             * True if has "updateUser" element
             */
            boolean isSetUpdateUser();
            
            /**
             * Sets the "updateUser" element
             */
            void setUpdateUser(java.lang.String updateUser);
            
            /**
             * Sets (as xml) the "updateUser" element
             */
            void xsetUpdateUser(org.apache.xmlbeans.XmlString updateUser);
            
            /**
             * Unsets the "updateUser" element
             */
            void unsetUpdateUser();
            
            /**
             * Gets the "attrList" element
             */
            ModelParaDocument.ModelPara.DataList.AttrList getAttrList();
            
            /**
             * True if has "attrList" element
             */
            boolean isSetAttrList();
            
            /**
             * Sets the "attrList" element
             */
            void setAttrList(ModelParaDocument.ModelPara.DataList.AttrList attrList);
            
            /**
             * Appends and returns a new empty "attrList" element
             */
            ModelParaDocument.ModelPara.DataList.AttrList addNewAttrList();
            
            /**
             * Unsets the "attrList" element
             */
            void unsetAttrList();
            
            /**
             * A factory class with static methods for creating instances
             * of this type.
             */
            
            public static final class Factory {
                /**
                 * Returns a detached, empty DataList with none of its children set. To create one
                 * already inside a ModelPara, call addNewDataList or insertNewDataList on that
                 * ModelPara.
                 */
                public static ModelParaDocument.ModelPara.DataList newInstance() {
                  return (ModelParaDocument.ModelPara.DataList) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.type, null );
                }
                
                public static ModelParaDocument.ModelPara.DataList newInstance( org.apache.xmlbeans.XmlOptions options ) {
                  return (ModelParaDocument.ModelPara.DataList) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.type, options );
                }
                
                private Factory() { } // No instance of this class allowed
            }
            
            /**
             * An XML attrList(@).
             *
             * This is a complex type.
             */
            public interface AttrList extends org.apache.xmlbeans.XmlObject {
                /**
                 * The i taken by getAttrArray, setAttrArray, insertNewAttr and removeAttr is the
                 * position of an attr child in document order, counted from 0. It is unrelated to
                 * the Index element that each Attr may carry. Inserting or removing shifts every
                 * later attr, so positions taken before such a change no longer point at the same
                 * element.
                 */
                final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)TypeSystemHolder.typeSystem.resolveHandle("attrlist1b0eelemtype");
                
                /**
                 * Gets array of all "attr" elements
                 */
                ModelParaDocument.ModelPara.DataList.AttrList.Attr[] getAttrArray();
                
                /**
                 * Gets ith "attr" element
                 */
                ModelParaDocument.ModelPara.DataList.AttrList.Attr getAttrArray(int i);
                
                /**
                 * Returns number of "attr" element
                 */
                int sizeOfAttrArray();
                
                /**
                 * Sets array of all "attr" element
                 */
                void setAttrArray(ModelParaDocument.ModelPara.DataList.AttrList.Attr[] attr);
                
                /**
                 * Sets ith "attr" element
                 */
                void setAttrArray(int i, ModelParaDocument.ModelPara.DataList.AttrList.Attr attr);
                
                /**
                 * Inserts and returns a new empty value (as xml) as the ith "attr" element
                 */
                ModelParaDocument.ModelPara.DataList.AttrList.Attr insertNewAttr(int i);
                
                /**
                 * Appends and returns a new empty value (as xml) as the last "attr" element
                 */
                ModelParaDocument.ModelPara.DataList.AttrList.Attr addNewAttr();
                
                /**
                 * Removes the ith "attr" element
                 */
                void removeAttr(int i);
                
                /**
                 * A factory class with static methods for creating instances
                 * of this type.
                 */
                
                public static final class Factory {
                    /**
                     * Returns a detached, empty AttrList; DataList.addNewAttrList creates one
                     * already in place under a DataList.
                     */
                    public static ModelParaDocument.ModelPara.DataList.AttrList newInstance() {
                      return (ModelParaDocument.ModelPara.DataList.AttrList) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.AttrList.type, null );
                    }
                    
                    public static ModelParaDocument.ModelPara.DataList.AttrList newInstance( org.apache.xmlbeans.XmlOptions options ) {
                      return (ModelParaDocument.ModelPara.DataList.AttrList) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.AttrList.type, options );
                    }
                    
                    private Factory() { } // No instance of this class allowed
                }
                
                /**
                 * An XML attr(@).
                 *
                 * This is a complex type.
                 */
                public interface Attr extends org.apache.xmlbeans.XmlObject {
                    /**
                     * Both children are optional. getIndex returns a primitive int, which has no
                     * way to report an absent element, so call isSetIndex before trusting the
                     * value. Value is typed XmlAnySimpleType, so it can hold any simple value and
                     * is read through that type's own accessors, for example getStringValue.
                     */
                    final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)TypeSystemHolder.typeSystem.resolveHandle("attr64ebelemtype");
                    
                    /**
                     * Gets the "Index" element
                     */
                    int getIndex();
                    
                    /**
                     * Gets (as xml) the "Index" element
                     */
                    org.apache.xmlbeans.XmlInt xgetIndex();
                    
                    /**
                     * True if has "Index" element
                     */
                    boolean isSetIndex();
                    
                    /**
                     * Sets the "Index" element
                     */
                    void setIndex(int index);
                    
                    /**
                     * Sets (as xml) the "Index" element
                     */
                    void xsetIndex(org.apache.xmlbeans.XmlInt index);
                    
                    /**
                     * Unsets the "Index" element
                     */
                    void unsetIndex();
                    
                    /**
                     * Gets the "Value" element
                     */
                    org.apache.xmlbeans.XmlAnySimpleType getValue();
                    
                    /**
                     * True if has "Value" element
                     */
                    boolean isSetValue();
                    
                    /**
                     * Sets the "Value" element
                     */
                    void setValue(org.apache.xmlbeans.XmlAnySimpleType value);
                    
                    /**
                     * Appends and returns a new empty "Value" element
                     */
                    org.apache.xmlbeans.XmlAnySimpleType addNewValue();
                    
                    /**
                     * Unsets the "Value" element
                     */
                    void unsetValue();
                    
                    /**
                     * A factory class with static methods for creating instances
                     * of this type.
                     */
                    
                    public static final class Factory {
                        /**
                         * Returns a detached Attr with neither Index nor Value set, so isSetIndex
                         * and isSetValue both report false until the setters run.
                         */
                        public static ModelParaDocument.ModelPara.DataList.AttrList.Attr newInstance() {
                          return (ModelParaDocument.ModelPara.DataList.AttrList.Attr) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.AttrList.Attr.type, null );
                        }
                        
                        public static ModelParaDocument.ModelPara.DataList.AttrList.Attr newInstance( org.apache.xmlbeans.XmlOptions options ) {
                          return (ModelParaDocument.ModelPara.DataList.AttrList.Attr) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.DataList.AttrList.Attr.type, options );
                        }
                        
                        private Factory() { } // No instance of this class allowed
                    }
                }
            }
        }
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory {
            /**
             * Returns an empty ModelPara: sizeOfDataListArray is 0 until addNewDataList or
             * insertNewDataList adds entries.
             */
            public static ModelParaDocument.ModelPara newInstance() {
              return (ModelParaDocument.ModelPara) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.type, null );
            }
            
            public static ModelParaDocument.ModelPara newInstance( org.apache.xmlbeans.XmlOptions options ) {
              return (ModelParaDocument.ModelPara) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.ModelPara.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory {
        /**
         * Returns an empty document, with no modelPara root until addNewModelPara or setModelPara
         * is called.
         */
        public static ModelParaDocument newInstance() {
          // A null options argument selects the loader's default settings. The cast holds because
          // the instance is created for ModelParaDocument.type.
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().newInstance( ModelParaDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static ModelParaDocument parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string against ModelParaDocument.type. Text that is not well-formed
          // XML raises XmlException.
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, ModelParaDocument.type, null );
        }
        
        /**
         * Same as the single-argument form, but the given options apply to this parse alone.
         */
        public static ModelParaDocument parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, ModelParaDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static ModelParaDocument parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Besides XmlException for bad content, a missing or unreadable file raises IOException.
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( file, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( file, ModelParaDocument.type, options );
        }
        
        /**
         * The document is fetched from the URL, so connection or read failures arrive as
         * IOException.
         */
        public static ModelParaDocument parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( u, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( u, ModelParaDocument.type, options );
        }
        
        /**
         * Reading from bytes lets the parser take the character encoding from the XML declaration.
         * The Reader overload gets characters that are already decoded.
         */
        public static ModelParaDocument parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( is, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( is, ModelParaDocument.type, options );
        }
        
        /**
         * Characters arrive already decoded here, so an encoding named in the XML declaration
         * plays no part in reading them.
         */
        public static ModelParaDocument parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( r, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( r, ModelParaDocument.type, options );
        }
        
        /**
         * Only XmlException is declared here, since the supplied StAX reader does the reading
         * itself.
         */
        public static ModelParaDocument parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( sr, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( sr, ModelParaDocument.type, options );
        }
        
        /**
         * Builds the bean from an existing DOM node instead of text, so no I/O exception is
         * declared.
         */
        public static ModelParaDocument parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( node, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( node, ModelParaDocument.type, options );
        }
        
        /**
         * Uses the XmlBeans-specific org.apache.xmlbeans.xml.stream API, not javax.xml.stream, and
         * can also raise that package's XMLStreamException.
         */
        public static ModelParaDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( xis, ModelParaDocument.type, null );
        }
        
        public static ModelParaDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (ModelParaDocument) XmlBeans.getContextTypeLoader().parse( xis, ModelParaDocument.type, options );
        }
        
        /**
         * Wraps xis so that the events it delivers are validated against ModelParaDocument.type as
         * they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ModelParaDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ModelParaDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
