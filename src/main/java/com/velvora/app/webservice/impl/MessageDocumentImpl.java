/*
 * Gives typed read and write access to an XML document whose root holds a Message element. The
 * Message element carries Title, Description and Resolution child elements and MessageNumber and
 * MessageCode attributes. Every accessor takes the lock from monitor(), calls check_orphaned(),
 * and then works on the backing store from get_store(). Setters reuse the first matching node and
 * create one only when none exists. Plain getters return the text or int value, the x-prefixed
 * variants return the typed node itself, isSet methods test presence and unset methods remove the
 * node.
 */
package com.velvora.app.webservice.impl;

import com.velvora.app.webservice.MessageDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.JavaStringHolderEx;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * MessageDocument impl
 */
public class MessageDocumentImpl extends XmlComplexContentImpl implements
		MessageDocument {
	/**
	 * The namespace URI is empty, so Message is matched as an unqualified element; all three
	 * document accessors use this same name.
	 */
	private static final QName MESSAGE$0 = new QName("", "Message");

	public MessageDocumentImpl(SchemaType sType) {
		super(sType);
	}

	/**
	 * 获取Message元素的值
	 */
	public MessageDocument.Message getMessage() {
		// The lock comes from monitor(), so this read is serialized with the other accessors on
		// the same store; check_orphaned() stops an object that has been disconnected from its
		// document from touching the store.
		synchronized (monitor()) {
			check_orphaned();
			MessageDocument.Message target = null;
			// Index 0 selects the first Message child. The element is returned live, not copied,
			// so edits made through it land in this document.
			target = (MessageDocument.Message) get_store().find_element_user(
					MESSAGE$0, 0);
			if (target == null) {
				return null;
			}
			return target;
		}
	}

	/**
	 * 设置Message元素的值
	 */
	public void setMessage(MessageDocument.Message message) {
		synchronized (monitor()) {
			check_orphaned();
			MessageDocument.Message target = null;
			// Finding before adding means repeated calls overwrite the first Message instead of
			// appending more; set then copies the content of message into that node.
			target = (MessageDocument.Message) get_store().find_element_user(
					MESSAGE$0, 0);
			if (target == null) {
				target = (MessageDocument.Message) get_store()
						.add_element_user(MESSAGE$0);
			}
			target.set(message);
		}
	}

	/**
	 * 创建新Message类型，并让Message元素引用
	 */
	public MessageDocument.Message addNewMessage() {
		synchronized (monitor()) {
			check_orphaned();
			MessageDocument.Message target = null;
			// This always appends, unlike setMessage. If a Message already exists there are then
			// two, and getMessage still returns the first.
			target = (MessageDocument.Message) get_store().add_element_user(
					MESSAGE$0);
			return target;
		}
	}

	/**
	 * Message impl
	 */
	public static class MessageImpl extends XmlComplexContentImpl implements
			Message {

		/**
		 * All five names use the empty namespace. The suffix numbers only keep the constants
		 * distinct; elements and attributes are told apart by which store call uses them (element
		 * versus attribute methods).
		 */
		private static final QName TITLE$0 = new QName("", "Title");
		private static final QName DESCRIPTION$2 = new QName("", "Description");
		private static final QName RESOLUTION$4 = new QName("", "Resolution");
		private static final QName MESSAGENUMBER$6 = new QName("",
				"MessageNumber");
		private static final QName MESSAGECODE$8 = new QName("", "MessageCode");

		public MessageImpl(SchemaType sType) {
			super(sType);
		}

		/**
		 * 获取Title元素的值
		 */
		public String getTitle() {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				// If no Title element exists the result is null, otherwise its text content; an
				// empty Title therefore gives "" rather than null.
				target = (SimpleValue) get_store().find_element_user(TITLE$0, 0);
				if (target == null) {
					return null;
				}
				return target.getStringValue();
			}
		}

		/**
		 * 获取Title元素的类型实体
		 */
		public MessageDocument.Message.Title xgetTitle() {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Title target = null;
				// Returns the typed Title node or null, and never creates one, so a caller that
				// needs a node after a null must use xsetTitle or setTitle.
				target = (MessageDocument.Message.Title) get_store()
						.find_element_user(TITLE$0, 0);
				return target;
			}
		}

		/**
		 * 是否存在Title元素
		 */
		public boolean isSetTitle() {
			synchronized (monitor()) {
				check_orphaned();
				// True when at least one Title child exists; the count is not otherwise used.
				return get_store().count_elements(TITLE$0) != 0;
			}
		}

		/**
		 * 设置Title元素的值
		 */
		public void setTitle(String title) {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				// Example: setTitle("A") then setTitle("B") leaves a single Title whose text is B,
				// because the second call finds the node the first one added.
				target = (SimpleValue) get_store().find_element_user(TITLE$0, 0);
				if (target == null) {
					target = (SimpleValue) get_store().add_element_user(TITLE$0);
				}
				target.setStringValue(title);
			}
		}

		/**
		 * 设置Title元素的实体类型值
		 */
		public void xsetTitle(MessageDocument.Message.Title title) {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Title target = null;
				// The same find-or-add rule as setTitle, but set copies the whole typed value of
				// title rather than a plain string.
				target = (MessageDocument.Message.Title) get_store()
						.find_element_user(TITLE$0, 0);
				if (target == null) {
					target = (MessageDocument.Message.Title) get_store()
							.add_element_user(TITLE$0);
				}
				target.set(title);
			}
		}

		/**
		 * 移除Title元素
		 */
		public void unsetTitle() {
			synchronized (monitor()) {
				check_orphaned();
				// Index 0 removes only the first Title; any later Title elements stay and the next
				// one becomes index 0.
				get_store().remove_element(TITLE$0, 0);
			}
		}

		/**
		 * 获取Description元素的值
		 */
		public String getDescription() {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				// Description follows the Title pattern exactly, with DESCRIPTION$2 in place of
				// TITLE$0; a missing element yields null.
				target = (SimpleValue) get_store().find_element_user(
						DESCRIPTION$2, 0);
				if (target == null) {
					return null;
				}
				return target.getStringValue();
			}
		}

		/**
		 * 获取Description元素的类型实体
		 */
		public MessageDocument.Message.Description xgetDescription() {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Description target = null;
				target = (MessageDocument.Message.Description) get_store()
						.find_element_user(DESCRIPTION$2, 0);
				return target;
			}
		}

		/**
		 * 是否存在Description元素
		 */
		public boolean isSetDescription() {
			synchronized (monitor()) {
				check_orphaned();
				return get_store().count_elements(DESCRIPTION$2) != 0;
			}
		}

		/**
		 * 设置Description元素的值
		 */
		public void setDescription(String description) {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				target = (SimpleValue) get_store().find_element_user(
						DESCRIPTION$2, 0);
				if (target == null) {
					// Created only when absent, so the element appears on the first setDescription
					// call and is overwritten after that.
					target = (SimpleValue) get_store().add_element_user(
							DESCRIPTION$2);
				}
				target.setStringValue(description);
			}
		}

		/**
		 * 设置Description元素的实体类型值
		 */
		public void xsetDescription(MessageDocument.Message.Description description) {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Description target = null;
				target = (MessageDocument.Message.Description) get_store()
						.find_element_user(DESCRIPTION$2, 0);
				if (target == null) {
					target = (MessageDocument.Message.Description) get_store()
							.add_element_user(DESCRIPTION$2);
				}
				target.set(description);
			}
		}

		/**
		 * 移除Description元素
		 */
		public void unsetDescription() {
			synchronized (monitor()) {
				check_orphaned();
				// After this, getDescription returns null and isSetDescription returns false,
				// unless another Description element follows the removed one.
				get_store().remove_element(DESCRIPTION$2, 0);
			}
		}

		/**
		 * 获取Resolution元素的值
		 */
		public String getResolution() {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				// Resolution uses the same lookup by first index; absence gives null, not an empty
				// string.
				target = (SimpleValue) get_store().find_element_user(
						RESOLUTION$4, 0);
				if (target == null) {
					return null;
				}
				return target.getStringValue();
			}
		}

		/**
		 * 获取Resolution元素的类型实体
		 */
		public MessageDocument.Message.Resolution xgetResolution() {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Resolution target = null;
				target = (MessageDocument.Message.Resolution) get_store()
						.find_element_user(RESOLUTION$4, 0);
				return target;
			}
		}

		/**
		 * 是否存在Resolution元素
		 */
		public boolean isSetResolution() {
			synchronized (monitor()) {
				check_orphaned();
				return get_store().count_elements(RESOLUTION$4) != 0;
			}
		}

		/**
		 * 设置Resolution元素的值
		 */
		public void setResolution(String resolution) {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				target = (SimpleValue) get_store().find_element_user(
						RESOLUTION$4, 0);
				// As with the other elements, the node is added once and then reused, so this
				// never produces a second Resolution.
				if (target == null) {
					target = (SimpleValue) get_store().add_element_user(
							RESOLUTION$4);
				}
				target.setStringValue(resolution);
			}
		}

		/**
		 * 设置Resolution元素的实体类型值
		 */
		public void xsetResolution(MessageDocument.Message.Resolution resolution) {
			synchronized (monitor()) {
				check_orphaned();
				MessageDocument.Message.Resolution target = null;
				target = (MessageDocument.Message.Resolution) get_store()
						.find_element_user(RESOLUTION$4, 0);
				if (target == null) {
					target = (MessageDocument.Message.Resolution) get_store()
							.add_element_user(RESOLUTION$4);
				}
				target.set(resolution);
			}
		}

		/**
		 * 移除Resolution元素
		 */
		public void unsetResolution() {
			synchronized (monitor()) {
				check_orphaned();
				// Removes the first Resolution only, mirroring unsetTitle and unsetDescription.
				get_store().remove_element(RESOLUTION$4, 0);
			}
		}

		/**
		 * 获取MessageNumber属性的值
		 */
		public int getMessageNumber() {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				// Attributes are read with find_attribute_user, which takes no index because an
				// attribute occurs at most once on an element.
				target = (SimpleValue) get_store().find_attribute_user(
						MESSAGENUMBER$6);
				if (target == null) {
					// A missing attribute reads as 0, so 0 cannot tell absence from an explicit
					// MessageNumber="0"; isSetMessageNumber makes that distinction.
					return 0;
				}
				return target.getIntValue();
			}
		}

		/**
		 * 获取MessageNumber属性的类型实体
		 */
		public XmlInt xgetMessageNumber() {
			synchronized (monitor()) {
				check_orphaned();
				XmlInt target = null;
				target = (XmlInt) get_store().find_attribute_user(
						MESSAGENUMBER$6);
				return target;
			}
		}

		/**
		 * 是否存在MessageNumber属性
		 */
		public boolean isSetMessageNumber() {
			synchronized (monitor()) {
				check_orphaned();
				// Presence of an attribute is tested by a non-null lookup, where the element
				// checks use a count.
				return get_store().find_attribute_user(MESSAGENUMBER$6) != null;
			}
		}

		/**
		 * 设置MessageNumber属性的值
		 */
		public void setMessageNumber(int messageNumber) {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				target = (SimpleValue) get_store().find_attribute_user(
						MESSAGENUMBER$6);
				if (target == null) {
					// Example: on a Message without the attribute, setMessageNumber(42) adds it
					// and writes MessageNumber="42"; a second call overwrites the same attribute.
					target = (SimpleValue) get_store().add_attribute_user(
							MESSAGENUMBER$6);
				}
				target.setIntValue(messageNumber);
			}
		}

		/**
		 * 设置MessageNumber属性的实体类型值
		 */
		public void xsetMessageNumber(XmlInt messageNumber) {
			synchronized (monitor()) {
				check_orphaned();
				XmlInt target = null;
				target = (XmlInt) get_store().find_attribute_user(
						MESSAGENUMBER$6);
				if (target == null) {
					target = (XmlInt) get_store().add_attribute_user(
							MESSAGENUMBER$6);
				}
				target.set(messageNumber);
			}
		}

		/**
		 * 移除MessageNumber属性
		 */
		public void unsetMessageNumber() {
			synchronized (monitor()) {
				check_orphaned();
				// Afterwards getMessageNumber reports 0 again and isSetMessageNumber reports
				// false.
				get_store().remove_attribute(MESSAGENUMBER$6);
			}
		}

		/**
		 * 获取MessageCode属性的值
		 */
		public String getMessageCode() {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				target = (SimpleValue) get_store().find_attribute_user(
						MESSAGECODE$8);
				if (target == null) {
					// Unlike getMessageNumber, a missing MessageCode is reported as null rather
					// than a default value.
					return null;
				}
				return target.getStringValue();
			}
		}

		/**
		 * 获取MessageCode属性的类型实体
		 */
		public XmlString xgetMessageCode() {
			synchronized (monitor()) {
				check_orphaned();
				XmlString target = null;
				target = (XmlString) get_store().find_attribute_user(
						MESSAGECODE$8);
				return target;
			}
		}

		/**
		 * 是否存在MessageCode属性
		 */
		public boolean isSetMessageCode() {
			synchronized (monitor()) {
				check_orphaned();
				return get_store().find_attribute_user(MESSAGECODE$8) != null;
			}
		}

		/**
		 * 设置MessageCode属性的值
		 */
		public void setMessageCode(String messageCode) {
			synchronized (monitor()) {
				check_orphaned();
				SimpleValue target = null;
				target = (SimpleValue) get_store().find_attribute_user(
						MESSAGECODE$8);
				if (target == null) {
					// The attribute is added only on first use, then its string value is replaced
					// on each later call.
					target = (SimpleValue) get_store().add_attribute_user(
							MESSAGECODE$8);
				}
				target.setStringValue(messageCode);
			}
		}

		/**
		 * 设置MessageCode属性的实体类型值
		 */
		public void xsetMessageCode(XmlString messageCode) {
			synchronized (monitor()) {
				check_orphaned();
				XmlString target = null;
				target = (XmlString) get_store().find_attribute_user(
						MESSAGECODE$8);
				if (target == null) {
					target = (XmlString) get_store().add_attribute_user(
							MESSAGECODE$8);
				}
				target.set(messageCode);
			}
		}

		/**
		 * 移除MessageCode属性
		 */
		public void unsetMessageCode() {
			synchronized (monitor()) {
				check_orphaned();
				// After removal getMessageCode returns null.
				get_store().remove_attribute(MESSAGECODE$8);
			}
		}

		/**************************************** 元素的实现类 *************************************/
		/**
		 * Title 实现类
		 */
		public static class TitleImpl extends JavaStringHolderEx implements
				Title {
			/**
			 * The public constructor always passes false for the boolean flag of
			 * JavaStringHolderEx; the protected one lets a subclass choose it.
			 */
			public TitleImpl(SchemaType sType) {
				super(sType, false);
			}

			protected TitleImpl(SchemaType sType, boolean b) {
				super(sType, b);
			}
		}

		/**
		 * Description 实现类
		 */
		public static class DescriptionImpl extends JavaStringHolderEx
				implements Description {
			/**
			 * Same two-constructor shape as TitleImpl, for the Description element's string
			 * content.
			 */
			public DescriptionImpl(SchemaType sType) {
				super(sType, false);
			}

			protected DescriptionImpl(SchemaType sType, boolean b) {
				super(sType, b);
			}
		}

		/**
		 * Resolution 实现类
		 */
		public static class ResolutionImpl extends JavaStringHolderEx
				implements Resolution {
			/**
			 * Same two-constructor shape as TitleImpl, for the Resolution element's string
			 * content.
			 */
			public ResolutionImpl(SchemaType sType) {
				super(sType, false);
			}

			protected ResolutionImpl(SchemaType sType, boolean b) {
				super(sType, b);
			}
		}
	}
}
