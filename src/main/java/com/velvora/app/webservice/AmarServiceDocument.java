/*
 * Declares typed XML bindings for a document whose root is a single AmarService element. That
 * element holds three repeated child lists (InputParam, OutputParam and Message) and scalar
 * properties such as model code, query unit, result type, report level, status and score. Each
 * interface resolves its SchemaType from TypeSystemHolder when it is first used. Each nested
 * Factory passes that type to XmlBeans.getContextTypeLoader() to create or parse an instance and
 * casts the result. Callers usually parse or create the document, reach the root through
 * getAmarService or addNewAmarService, and then read or fill its properties.
 */
package com.velvora.app.webservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

import schemaorg_apache_xmlbeans.system.sD2BD8BDF128F146F6F889A399D4D2FD4.TypeSystemHolder;

public interface AmarServiceDocument
  extends XmlObject
{
  /**
   * Resolved once when the interface is initialized. Every factory method below passes this type,
   * which lets the loader build or parse into this document type and makes the cast to
   * AmarServiceDocument hold.
   */
  public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("amarservice185fdoctype");
  
  public abstract AmarService getAmarService();
  
  public abstract void setAmarService(AmarService amarService);
  
  /**
   * Creates an empty AmarService root in this document and returns it for filling. A document from
   * Factory.newInstance starts without a root element, so call this before setting any fields.
   */
  public abstract AmarService addNewAmarService();
  
  /**
   * Static entry points for creating or parsing AmarServiceDocument instances. Each overload has a
   * twin that takes XmlOptions; the forms without options pass null, so library defaults apply.
   */
  public static final class Factory
  {
    public static AmarServiceDocument newInstance()
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().newInstance(AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument newInstance(XmlOptions options)
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().newInstance(AmarServiceDocument.type, options);
    }
    
    /**
     * Parses the text as a whole document of this type, and malformed XML raises XmlException.
     * Parsing does not check the content against the schema, so call validate() on the result when
     * that matters.
     */
    public static AmarServiceDocument parse(String xmlText)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(xmlText, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(String xmlText, XmlOptions options)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(xmlText, AmarServiceDocument.type, options);
    }
    
    /**
     * The File, URL, InputStream and Reader overloads also declare IOException for failures while
     * reading the source.
     */
    public static AmarServiceDocument parse(File file)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(file, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(File file, XmlOptions options)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(file, AmarServiceDocument.type, options);
    }
    
    public static AmarServiceDocument parse(URL url)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(url, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(URL url, XmlOptions options)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(url, AmarServiceDocument.type, options);
    }
    
    public static AmarServiceDocument parse(InputStream stream)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(stream, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(InputStream stream, XmlOptions options)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(stream, AmarServiceDocument.type, options);
    }
    
    public static AmarServiceDocument parse(Reader reader)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(reader, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(Reader reader, XmlOptions options)
      throws XmlException, IOException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(reader, AmarServiceDocument.type, options);
    }
    
    /**
     * The XMLStreamReader and DOM Node overloads read from a source that is already open or built,
     * so they declare only XmlException.
     */
    public static AmarServiceDocument parse(XMLStreamReader streamReader)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(streamReader, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(XMLStreamReader streamReader, XmlOptions options)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(streamReader, AmarServiceDocument.type, options);
    }
    
    public static AmarServiceDocument parse(Node node)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(node, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(Node node, XmlOptions options)
      throws XmlException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(node, AmarServiceDocument.type, options);
    }
    
    public static AmarServiceDocument parse(XMLInputStream inputStream)
      throws XmlException, XMLStreamException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(inputStream, AmarServiceDocument.type, null);
    }
    
    public static AmarServiceDocument parse(XMLInputStream inputStream, XmlOptions options)
      throws XmlException, XMLStreamException
    {
      return (AmarServiceDocument)XmlBeans.getContextTypeLoader().parse(inputStream, AmarServiceDocument.type, options);
    }
    
    /**
     * Wraps the given stream so the events it yields are checked against AmarServiceDocument.type
     * as they are read, without building a document object.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream inputStream)
      throws XmlException, XMLStreamException
    {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(inputStream, AmarServiceDocument.type, null);
    }
    
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream inputStream, XmlOptions options)
      throws XmlException, XMLStreamException
    {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(inputStream, AmarServiceDocument.type, options);
    }
    
    /**
     * The private constructor keeps Factory a holder of static methods only.
     */
    private Factory() {}
  }
  
  /**
   * Each repeated list here follows one pattern. get...Array returns all entries as an array,
   * indexed get/set address one position from 0 to sizeOf...-1, insertNew... places an empty entry
   * at an index, addNew... appends, and remove... deletes one entry.
   */
  public static abstract interface AmarService
    extends XmlObject
  {
    public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("amarservice6453elemtype");
    
    public abstract InputParam[] getInputParamArray();
    
    public abstract InputParam getInputParamArray(int index);
    
    public abstract int sizeOfInputParamArray();
    
    /**
     * Replaces the whole InputParam list with the given array's entries, so sizeOfInputParamArray
     * afterwards equals the array length.
     */
    public abstract void setInputParamArray(InputParam[] inputParams);
    
    public abstract void setInputParamArray(int index, InputParam inputParam);
    
    /**
     * Example: with three InputParams, insertNewInputParam(1) returns a new empty entry at index
     * 1. The former entries 1 and 2 move to 2 and 3, and sizeOfInputParamArray becomes 4.
     */
    public abstract InputParam insertNewInputParam(int index);
    
    public abstract InputParam addNewInputParam();
    
    /**
     * Removing shifts every later entry down by one. When deleting several entries by index, go
     * from the highest index down so the remaining indexes stay valid.
     */
    public abstract void removeInputParam(int index);
    
    public abstract OutputParam[] getOutputParamArray();
    
    public abstract OutputParam getOutputParamArray(int index);
    
    public abstract int sizeOfOutputParamArray();
    
    public abstract void setOutputParamArray(OutputParam[] outputParams);
    
    public abstract void setOutputParamArray(int index, OutputParam outputParam);
    
    public abstract OutputParam insertNewOutputParam(int index);
    
    public abstract OutputParam addNewOutputParam();
    
    public abstract void removeOutputParam(int index);
    
    /**
     * Message entries use the MessageDocument.Message type, so the same accessors and factory
     * serve standalone message documents and messages nested here.
     */
    public abstract MessageDocument.Message[] getMessageArray();
    
    public abstract MessageDocument.Message getMessageArray(int index);
    
    public abstract int sizeOfMessageArray();
    
    public abstract void setMessageArray(MessageDocument.Message[] messages);
    
    public abstract void setMessageArray(int index, MessageDocument.Message message);
    
    public abstract MessageDocument.Message insertNewMessage(int index);
    
    public abstract MessageDocument.Message addNewMessage();
    
    public abstract void removeMessage(int index);
    
    /**
     * Scalar properties come in pairs: the plain getter and setter convert to and from Java
     * values, while xget and xset work on the typed XML value. isSet and unset appear only for
     * optional properties.
     */
    public abstract String getReturnContent();
    
    public abstract XmlString xgetReturnContent();
    
    public abstract boolean isSetReturnContent();
    
    public abstract void setReturnContent(String returnContent);
    
    public abstract void xsetReturnContent(XmlString returnContent);
    
    public abstract void unsetReturnContent();
    
    /**
     * ModelCode, like QueryUnit, has no isSet or unset method, so through this interface it can be
     * replaced but never removed.
     */
    public abstract String getModelCode();
    
    public abstract XmlString xgetModelCode();
    
    public abstract void setModelCode(String modelCode);
    
    public abstract void xsetModelCode(XmlString modelCode);
    
    public abstract String getQueryUnit();
    
    public abstract XmlString xgetQueryUnit();
    
    public abstract void setQueryUnit(String queryUnit);
    
    public abstract void xsetQueryUnit(XmlString queryUnit);
    
    public abstract String getPassCode();
    
    public abstract XmlString xgetPassCode();
    
    public abstract boolean isSetPassCode();
    
    public abstract void setPassCode(String passCode);
    
    public abstract void xsetPassCode(XmlString passCode);
    
    public abstract void unsetPassCode();
    
    public abstract String getVersion();
    
    public abstract XmlString xgetVersion();
    
    public abstract boolean isSetVersion();
    
    public abstract void setVersion(String version);
    
    public abstract void xsetVersion(XmlString version);
    
    public abstract void unsetVersion();
    
    /**
     * Maps the stored text to one of the five ResultType.Enum constants. xgetResultType returns
     * the typed value, whose enumValue gives the same lookup.
     */
    public abstract ResultType.Enum getResultType();
    
    public abstract ResultType xgetResultType();
    
    public abstract boolean isSetResultType();
    
    public abstract void setResultType(ResultType.Enum resultType);
    
    public abstract void xsetResultType(ResultType resultType);
    
    public abstract void unsetResultType();
    
    /**
     * Primitive int and double getters cannot express absence. Check isSetReportLevel, and
     * likewise isSetStatus and isSetScore, to tell a missing value from one that is stored.
     */
    public abstract int getReportLevel();
    
    public abstract XmlInt xgetReportLevel();
    
    public abstract boolean isSetReportLevel();
    
    public abstract void setReportLevel(int reportLevel);
    
    public abstract void xsetReportLevel(XmlInt reportLevel);
    
    public abstract void unsetReportLevel();
    
    public abstract int getStatus();
    
    public abstract XmlInt xgetStatus();
    
    public abstract boolean isSetStatus();
    
    public abstract void setStatus(int status);
    
    public abstract void xsetStatus(XmlInt status);
    
    public abstract void unsetStatus();
    
    public abstract double getScore();
    
    public abstract XmlDouble xgetScore();
    
    public abstract boolean isSetScore();
    
    public abstract void setScore(double score);
    
    public abstract void xsetScore(XmlDouble score);
    
    public abstract void unsetScore();
    
    /**
     * Creates a standalone AmarService element outside any document, for example to pass to
     * setAmarService.
     */
    public static final class Factory
    {
      public static AmarService newInstance()
      {
        return (AmarService)XmlBeans.getContextTypeLoader().newInstance(AmarService.type, null);
      }
      
      public static AmarService newInstance(XmlOptions options)
      {
        return (AmarService)XmlBeans.getContextTypeLoader().newInstance(AmarService.type, options);
      }
      
      private Factory() {}
    }
    
    /**
     * A string type restricted to five named values. Each Enum constant pairs with an INT_ code,
     * so code can switch on intValue().
     */
    public static abstract interface ResultType
      extends XmlString
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("resulttype620aattrtype");
      /**
       * These lookups run while ResultType is initialized. forString first triggers initialization
       * of the Enum class, which builds its table, so each constant finds its entry.
       */
      public static final Enum URL = Enum.forString("URL");
      public static final Enum HTML = Enum.forString("HTML");
      public static final Enum XML = Enum.forString("XML");
      public static final Enum PDF = Enum.forString("PDF");
      public static final Enum STR = Enum.forString("STR");
      /**
       * Example: ResultType.PDF.intValue() is 4, equal to INT_PDF, so a switch on
       * getResultType().intValue() can use these constants as case labels.
       */
      public static final int INT_URL = 1;
      public static final int INT_HTML = 2;
      public static final int INT_XML = 3;
      public static final int INT_PDF = 4;
      public static final int INT_STR = 5;
      
      /**
       * Returns the current value as its enum constant, and set stores the text of the constant it
       * is given.
       */
      public abstract StringEnumAbstractBase enumValue();
      
      public abstract void set(StringEnumAbstractBase value);
      
      public static final class Enum
        extends StringEnumAbstractBase
      {
        /**
         * Package-private copies of the outer INT_ codes. The table entries below use the same
         * numbers, so forInt and the outer constants agree.
         */
        static final int INT_URL = 1;
        static final int INT_HTML = 2;
        static final int INT_XML = 3;
        static final int INT_PDF = 4;
        static final int INT_STR = 5;
        /**
         * The table holds the only instance of each value. forString and forInt both look up here,
         * so each constant is one shared object that can be compared with ==.
         */
        public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[] { new Enum("URL", 1), new Enum("HTML", 2), new Enum("XML", 3), new Enum("PDF", 4), new Enum("STR", 5) });
        private static final long serialVersionUID = 1L;
        
        public static Enum forString(String name)
        {
          return (Enum)table.forString(name);
        }
        
        public static Enum forInt(int value)
        {
          return (Enum)table.forInt(value);
        }
        
        /**
         * Private, so the five instances in the table are the only ones created here.
         */
        private Enum(String name, int value)
        {
          super(name, value);
        }
        
        /**
         * Plain deserialization would produce a new object. Returning the table entry for the same
         * int keeps == comparisons against URL, HTML and the other constants working.
         */
        private Object readResolve()
        {
          return forInt(intValue());
        }
      }
      
      public static final class Factory
      {
        /**
         * Builds a ResultType holding the given Java value through the schema type directly,
         * rather than an empty instance from the context type loader.
         */
        public static ResultType newValue(Object value)
        {
          return (ResultType)ResultType.type.newValue(value);
        }
        
        public static ResultType newInstance()
        {
          return (ResultType)XmlBeans.getContextTypeLoader().newInstance(ResultType.type, null);
        }
        
        public static ResultType newInstance(XmlOptions options)
        {
          return (ResultType)XmlBeans.getContextTypeLoader().newInstance(ResultType.type, options);
        }
        
        private Factory() {}
      }
    }
    
    /**
     * Name, value, type and length of one output parameter. All four are optional with isSet and
     * unset; the length is a primitive int, so isSetParamLengh tells absence apart from a stored
     * value.
     */
    public static abstract interface OutputParam
      extends XmlObject
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("outputparamf8bbelemtype");
      
      public abstract String getParamName();
      
      public abstract XmlString xgetParamName();
      
      public abstract boolean isSetParamName();
      
      public abstract void setParamName(String paramName);
      
      public abstract void xsetParamName(XmlString paramName);
      
      public abstract void unsetParamName();
      
      public abstract String getParamValue();
      
      public abstract XmlString xgetParamValue();
      
      public abstract boolean isSetParamValue();
      
      public abstract void setParamValue(String paramValue);
      
      public abstract void xsetParamValue(XmlString paramValue);
      
      public abstract void unsetParamValue();
      
      public abstract String getParamType();
      
      public abstract XmlString xgetParamType();
      
      public abstract boolean isSetParamType();
      
      public abstract void setParamType(String paramType);
      
      public abstract void xsetParamType(XmlString paramType);
      
      public abstract void unsetParamType();
      
      public abstract int getParamLengh();
      
      public abstract XmlInt xgetParamLengh();
      
      public abstract boolean isSetParamLengh();
      
      public abstract void setParamLengh(int paramLength);
      
      public abstract void xsetParamLengh(XmlInt paramLength);
      
      public abstract void unsetParamLengh();
      
      public static final class Factory
      {
        public static OutputParam newInstance()
        {
          return (OutputParam)XmlBeans.getContextTypeLoader().newInstance(OutputParam.type, null);
        }
        
        public static OutputParam newInstance(XmlOptions options)
        {
          return (OutputParam)XmlBeans.getContextTypeLoader().newInstance(OutputParam.type, options);
        }
        
        private Factory() {}
      }
    }
    
    /**
     * Has the same four optional properties as OutputParam but a separate schema type, so neither
     * interface can be passed where the other is expected.
     */
    public static abstract interface InputParam
      extends XmlObject
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("inputparam0362elemtype");
      
      public abstract String getParamName();
      
      public abstract XmlString xgetParamName();
      
      public abstract boolean isSetParamName();
      
      public abstract void setParamName(String paramName);
      
      public abstract void xsetParamName(XmlString paramName);
      
      public abstract void unsetParamName();
      
      public abstract String getParamValue();
      
      public abstract XmlString xgetParamValue();
      
      public abstract boolean isSetParamValue();
      
      public abstract void setParamValue(String paramValue);
      
      public abstract void xsetParamValue(XmlString paramValue);
      
      public abstract void unsetParamValue();
      
      public abstract String getParamType();
      
      public abstract XmlString xgetParamType();
      
      public abstract boolean isSetParamType();
      
      public abstract void setParamType(String paramType);
      
      public abstract void xsetParamType(XmlString paramType);
      
      public abstract void unsetParamType();
      
      public abstract int getParamLengh();
      
      public abstract XmlInt xgetParamLengh();
      
      public abstract boolean isSetParamLengh();
      
      public abstract void setParamLengh(int paramLength);
      
      public abstract void xsetParamLengh(XmlInt paramLength);
      
      public abstract void unsetParamLengh();
      
      public static final class Factory
      {
        public static InputParam newInstance()
        {
          return (InputParam)XmlBeans.getContextTypeLoader().newInstance(InputParam.type, null);
        }
        
        public static InputParam newInstance(XmlOptions options)
        {
          return (InputParam)XmlBeans.getContextTypeLoader().newInstance(InputParam.type, options);
        }
        
        private Factory() {}
      }
    }
  }
}
