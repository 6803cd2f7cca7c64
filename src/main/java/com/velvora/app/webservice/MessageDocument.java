/*
 * Declares typed XML bindings for a standalone document whose root holds one Message, whose
 * properties are title, description, resolution, number and code. AmarServiceDocument.AmarService
 * uses the same Message type for its repeated message children, so a change here affects both
 * documents. Each interface resolves its SchemaType from TypeSystemHolder, and each Factory passes
 * that type to the context type loader. Title, Description and Resolution are string subtypes with
 * their own schema types and factories, which build the typed values the xset methods on Message
 * take.
 */
package com.velvora.app.webservice;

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

import schemaorg_apache_xmlbeans.system.sD2BD8BDF128F146F6F889A399D4D2FD4.TypeSystemHolder;

public interface MessageDocument
  extends XmlObject
{
  /**
   * Resolved once when the interface is initialized. The Factory methods pass it so parsed and
   * created objects have this document type and the cast to MessageDocument holds.
   */
  public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("messagec54edoctype");
  
  public abstract Message getMessage();
  
  public abstract void setMessage(Message message);
  
  /**
   * Creates the Message root in an empty document, for example one from Factory.newInstance, and
   * returns it for filling.
   */
  public abstract Message addNewMessage();
  
  /**
   * Static entry points that create or parse MessageDocument instances. Each overload has a twin
   * taking XmlOptions, and the forms without options pass null so library defaults apply.
   */
  public static final class Factory
  {
    public static MessageDocument newInstance()
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().newInstance(MessageDocument.type, null);
    }
    
    public static MessageDocument newInstance(XmlOptions options)
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().newInstance(MessageDocument.type, options);
    }
    
    /**
     * Malformed XML raises XmlException. Parsing does not check the content against the schema, so
     * call validate() on the result to do that.
     */
    public static MessageDocument parse(String xmlText)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(xmlText, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(String xmlText, XmlOptions options)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(xmlText, MessageDocument.type, options);
    }
    
    /**
     * The File, URL, InputStream and Reader forms also declare IOException for failures while
     * reading the source.
     */
    public static MessageDocument parse(File file)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(file, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(File file, XmlOptions options)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(file, MessageDocument.type, options);
    }
    
    public static MessageDocument parse(URL url)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(url, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(URL url, XmlOptions options)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(url, MessageDocument.type, options);
    }
    
    public static MessageDocument parse(InputStream stream)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(stream, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(InputStream stream, XmlOptions options)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(stream, MessageDocument.type, options);
    }
    
    public static MessageDocument parse(Reader reader)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(reader, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(Reader reader, XmlOptions options)
      throws XmlException, IOException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(reader, MessageDocument.type, options);
    }
    
    /**
     * The XMLStreamReader and DOM Node forms take an already open or built source, so they declare
     * only XmlException.
     */
    public static MessageDocument parse(XMLStreamReader streamReader)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(streamReader, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(XMLStreamReader streamReader, XmlOptions options)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(streamReader, MessageDocument.type, options);
    }
    
    public static MessageDocument parse(Node node)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(node, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(Node node, XmlOptions options)
      throws XmlException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(node, MessageDocument.type, options);
    }
    
    public static MessageDocument parse(XMLInputStream inputStream)
      throws XmlException, XMLStreamException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(inputStream, MessageDocument.type, null);
    }
    
    public static MessageDocument parse(XMLInputStream inputStream, XmlOptions options)
      throws XmlException, XMLStreamException
    {
      return (MessageDocument)XmlBeans.getContextTypeLoader().parse(inputStream, MessageDocument.type, options);
    }
    
    /**
     * Wraps the stream so its events are checked against MessageDocument.type as they pass,
     * without building a document object.
     */
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream inputStream)
      throws XmlException, XMLStreamException
    {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(inputStream, MessageDocument.type, null);
    }
    
    public static XMLInputStream newValidatingXMLInputStream(XMLInputStream inputStream, XmlOptions options)
      throws XmlException, XMLStreamException
    {
      return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(inputStream, MessageDocument.type, options);
    }
    
    private Factory() {}
  }
  
  /**
   * Every property has an isSet and unset pair. messageNumber is a primitive int, so check
   * isSetMessageNumber to tell a missing number from a stored one.
   */
  public static abstract interface Message
    extends XmlObject
  {
    public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("message09f1elemtype");
    
    public abstract String getTitle();
    
    /**
     * Returns the Title subtype rather than a plain XmlString, so xsetTitle needs a Title, such as
     * one from Title.Factory.newValue. messageCode, by contrast, uses plain XmlString.
     */
    public abstract Title xgetTitle();
    
    public abstract boolean isSetTitle();
    
    public abstract void setTitle(String title);
    
    public abstract void xsetTitle(Title title);
    
    public abstract void unsetTitle();
    
    public abstract String getDescription();
    
    public abstract Description xgetDescription();
    
    public abstract boolean isSetDescription();
    
    public abstract void setDescription(String description);
    
    public abstract void xsetDescription(Description description);
    
    public abstract void unsetDescription();
    
    public abstract String getResolution();
    
    public abstract Resolution xgetResolution();
    
    public abstract boolean isSetResolution();
    
    public abstract void setResolution(String resolution);
    
    public abstract void xsetResolution(Resolution resolution);
    
    public abstract void unsetResolution();
    
    public abstract int getMessageNumber();
    
    public abstract XmlInt xgetMessageNumber();
    
    public abstract boolean isSetMessageNumber();
    
    public abstract void setMessageNumber(int messageNumber);
    
    public abstract void xsetMessageNumber(XmlInt messageNumber);
    
    public abstract void unsetMessageNumber();
    
    public abstract String getMessageCode();
    
    public abstract XmlString xgetMessageCode();
    
    public abstract boolean isSetMessageCode();
    
    public abstract void setMessageCode(String messageCode);
    
    public abstract void xsetMessageCode(XmlString messageCode);
    
    public abstract void unsetMessageCode();
    
    /**
     * Creates a standalone Message outside any document, for example to pass to setMessage or to
     * setMessageArray on AmarService.
     */
    public static final class Factory
    {
      public static Message newInstance()
      {
        return (Message)XmlBeans.getContextTypeLoader().newInstance(Message.type, null);
      }
      
      public static Message newInstance(XmlOptions options)
      {
        return (Message)XmlBeans.getContextTypeLoader().newInstance(Message.type, options);
      }
      
      private Factory() {}
    }
    
    /**
     * A string subtype with its own schema type. newValue builds a filled value from a Java object
     * for xsetResolution, while newInstance gives an empty one.
     */
    public static abstract interface Resolution
      extends XmlString
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("resolutionc349elemtype");
      
      public static final class Factory
      {
        public static Resolution newValue(Object value)
        {
          return (Resolution)Resolution.type.newValue(value);
        }
        
        public static Resolution newInstance()
        {
          return (Resolution)XmlBeans.getContextTypeLoader().newInstance(Resolution.type, null);
        }
        
        public static Resolution newInstance(XmlOptions options)
        {
          return (Resolution)XmlBeans.getContextTypeLoader().newInstance(Resolution.type, options);
        }
        
        private Factory() {}
      }
    }
    
    /**
     * Works like Resolution: Factory.newValue yields the typed value that xsetDescription accepts.
     */
    public static abstract interface Description
      extends XmlString
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("description2a49elemtype");
      
      public static final class Factory
      {
        public static Description newValue(Object value)
        {
          return (Description)Description.type.newValue(value);
        }
        
        public static Description newInstance()
        {
          return (Description)XmlBeans.getContextTypeLoader().newInstance(Description.type, null);
        }
        
        public static Description newInstance(XmlOptions options)
        {
          return (Description)XmlBeans.getContextTypeLoader().newInstance(Description.type, options);
        }
        
        private Factory() {}
      }
    }
    
    /**
     * Works like Resolution: Factory.newValue yields the typed value that xsetTitle accepts.
     */
    public static abstract interface Title
      extends XmlString
    {
      public static final SchemaType type = (SchemaType)TypeSystemHolder.typeSystem.resolveHandle("title24a5elemtype");
      
      public static final class Factory
      {
        public static Title newValue(Object value)
        {
          return (Title)Title.type.newValue(value);
        }
        
        public static Title newInstance()
        {
          return (Title)XmlBeans.getContextTypeLoader().newInstance(Title.type, null);
        }
        
        public static Title newInstance(XmlOptions options)
        {
          return (Title)XmlBeans.getContextTypeLoader().newInstance(Title.type, options);
        }
        
        private Factory() {}
      }
    }
  }
}
