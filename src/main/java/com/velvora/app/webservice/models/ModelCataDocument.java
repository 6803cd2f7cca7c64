package com.velvora.app.webservice.models;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

import schemaorg_apache_xmlbeans.system.sFF0D10BB9A7F36C5D8383FF55F63AE38.TypeSystemHolder;

/**
 * A document containing one modelCata element.
 */
public interface ModelCataDocument extends XmlObject {
	/**
	 * Resolved once, when this interface is first initialized. That first touch also loads the
	 * whole schema type system through TypeSystemHolder, so a failure there shows up here as an
	 * initialization error. The handle text must stay identical to the one recorded in that type
	 * system.
	 */
	SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
			.resolveHandle("modelcatabd9bdoctype");

	/**
	 * Gets the "modelCata" element
	 */
	ModelCata getModelCata();

	/**
	 * Sets the "modelCata" element
	 */
	void setModelCata(ModelCata modelCata);

	/**
	 * Appends and returns a new empty "modelCata" element
	 */
	ModelCata addNewModelCata();

	/**
	 * An XML modelCata.
	 */
	public interface ModelCata extends XmlObject {
		/**
		 * Each nested element type carries its own type constant, and every factory below passes
		 * the constant of its own interface. Pointing a factory at an outer or sibling type would
		 * build an instance of the wrong schema type.
		 */
		SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
				.resolveHandle("modelcata320belemtype");

		/**
		 * Gets array of all "dataList" elements
		 */
		DataList[] getDataListArray();

		/**
		 * Gets ith "dataList" element
		 */
		DataList getDataListArray(int i);

		/**
		 * Returns number of "dataList" element
		 */
		int sizeOfDataListArray();

		/**
		 * Sets array of all "dataList" element
		 */
		void setDataListArray(DataList[] dataListArray);

		/**
		 * Sets ith "dataList" element
		 */
		void setDataListArray(int i, DataList dataList);

		/**
		 * Inserts and returns a new empty value (as xml) as the ith "dataList"
		 * element
		 */
		DataList insertNewDataList(int i);

		/**
		 * Appends and returns a new empty value (as xml) as the last "dataList"
		 * element
		 */
		DataList addNewDataList();

		/**
		 * Removes the ith "dataList" element
		 */
		void removeDataList(int i);

		/**
		 * An XML dataList.
		 */
		public interface DataList extends XmlObject {
			/**
			 * Unlike every other field here, modelCode has no isSet or unset methods, so through
			 * this interface it can neither be reported as absent nor removed. The other string
			 * fields may each be missing independently.
			 */
			SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
					.resolveHandle("datalistcc1felemtype");

			/**
			 * Gets the "modelCode" element
			 */
			String getModelCode();

			/**
			 * Gets (as xml) the "modelCode" element
			 */
			org.apache.xmlbeans.XmlString xgetModelCode();

			/**
			 * Sets the "modelCode" element
			 */
			void setModelCode(String modelCode);

			/**
			 * Sets (as xml) the "modelCode" element
			 */
			void xsetModelCode(org.apache.xmlbeans.XmlString modelCode);

			/**
			 * Gets the "modelName" element
			 */
			String getModelName();

			/**
			 * Gets (as xml) the "modelName" element
			 */
			org.apache.xmlbeans.XmlString xgetModelName();

			/**
			 * True if has "modelName" element
			 */
			boolean isSetModelName();

			/**
			 * Sets the "modelName" element
			 */
			void setModelName(String modelName);

			/**
			 * Sets (as xml) the "modelName" element
			 */
			void xsetModelName(org.apache.xmlbeans.XmlString modelName);

			/**
			 * Unsets the "modelName" element
			 */
			void unsetModelName();

			/**
			 * Gets the "modelDesc" element
			 */
			String getModelDesc();

			/**
			 * Gets (as xml) the "modelDesc" element
			 */
			org.apache.xmlbeans.XmlString xgetModelDesc();

			/**
			 * True if has "modelDesc" element
			 */
			boolean isSetModelDesc();

			/**
			 * Sets the "modelDesc" element
			 */
			void setModelDesc(String modelDesc);

			/**
			 * Sets (as xml) the "modelDesc" element
			 */
			void xsetModelDesc(org.apache.xmlbeans.XmlString modelDesc);

			/**
			 * Unsets the "modelDesc" element
			 */
			void unsetModelDesc();

			/**
			 * Gets the "createTime" element
			 */
			String getCreateTime();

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
			void setCreateTime(String createTime);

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
			String getCreateUser();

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
			void setCreateUser(String createUser);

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
			String getUpdateTime();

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
			void setUpdateTime(String updateTime);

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
			String getUpdateUser();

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
			void setUpdateUser(String updateUser);

			/**
			 * Sets (as xml) the "updateUser" element
			 */
			void xsetUpdateUser(org.apache.xmlbeans.XmlString updateUser);

			/**
			 * Unsets the "updateUser" element
			 */
			void unsetUpdateUser();

			/**
			 * Gets the "attributeDesc" element
			 */
			String getAttributeDesc();

			/**
			 * Gets (as xml) the "attributeDesc" element
			 */
			org.apache.xmlbeans.XmlString xgetAttributeDesc();

			/**
			 * True if has "attributeDesc" element
			 */
			boolean isSetAttributeDesc();

			/**
			 * Sets the "attributeDesc" element
			 */
			void setAttributeDesc(String attributeDesc);

			/**
			 * Sets (as xml) the "attributeDesc" element
			 */
			void xsetAttributeDesc(org.apache.xmlbeans.XmlString attributeDesc);

			/**
			 * Unsets the "attributeDesc" element
			 */
			void unsetAttributeDesc();

			/**
			 * Gets the "attrList" element
			 */
			AttrList getAttrList();

			/**
			 * True if has "attrList" element
			 */
			boolean isSetAttrList();

			/**
			 * Sets the "attrList" element
			 */
			void setAttrList(AttrList attrList);

			/**
			 * Appends and returns a new empty "attrList" element
			 */
			AttrList addNewAttrList();

			/**
			 * Unsets the "attrList" element
			 */
			void unsetAttrList();

			/**
			 * A factory class with static methods for creating instances of this
			 * type.
			 */

			public static final class Factory {
				/**
				 * The result is a standalone fragment not yet placed under any modelCata.
				 * addNewDataList on a ModelCata instead creates an entry already in position.
				 */
				public static DataList newInstance() {
					// Instances come from the calling thread's context class loader, so that
					// loader must be able to see the schema classes. Null options means library
					// defaults.
					return (DataList) XmlBeans.getContextTypeLoader()
							.newInstance(DataList.type, null);
				}

				/**
				 * The options apply to creating the empty instance and are not stored on this
				 * factory.
				 */
				public static DataList newInstance(
						org.apache.xmlbeans.XmlOptions options) {
					return (DataList) XmlBeans.getContextTypeLoader()
							.newInstance(DataList.type, options);
				}

				/**
				 * Private so that Factory only ever serves its static methods.
				 */
				private Factory() {
				}
			}

			/**
			 * An XML attrList.
			 */
			public interface AttrList extends XmlObject {
				/**
				 * attrList is optional on a dataList, so check isSetAttrList before walking its
				 * attr entries.
				 */
				SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
						.resolveHandle("attrlist8164elemtype");

				/**
				 * Gets array of all "attr" elements
				 */
				Attr[] getAttrArray();

				/**
				 * Gets ith "attr" element
				 */
				Attr getAttrArray(int i);

				/**
				 * Returns number of "attr" element
				 */
				int sizeOfAttrArray();

				/**
				 * Sets array of all "attr" element
				 */
				void setAttrArray(Attr[] attrArray);

				/**
				 * Sets ith "attr" element
				 */
				void setAttrArray(int i, Attr attr);

				/**
				 * Inserts and returns a new empty value (as xml) as the ith
				 * "attr" element
				 */
				Attr insertNewAttr(int i);

				/**
				 * Appends and returns a new empty value (as xml) as the last
				 * "attr" element
				 */
				Attr addNewAttr();

				/**
				 * Removes the ith "attr" element
				 */
				void removeAttr(int i);

				/**
				 * An XML attr.
				 */
				public interface Attr extends XmlObject {
					/**
					 * Both index and value are optional. Index reads as a primitive int, so only
					 * isSetIndex tells an absent index from a present one.
					 */
					SchemaType type = (SchemaType) TypeSystemHolder.typeSystem
							.resolveHandle("attrcb41elemtype");

					/**
					 * Gets the "index" element
					 */
					int getIndex();

					/**
					 * Gets (as xml) the "index" element
					 */
					org.apache.xmlbeans.XmlInt xgetIndex();

					/**
					 * True if has "index" element
					 */
					boolean isSetIndex();

					/**
					 * Sets the "index" element
					 */
					void setIndex(int index);

					/**
					 * Sets (as xml) the "index" element
					 */
					void xsetIndex(org.apache.xmlbeans.XmlInt index);

					/**
					 * Unsets the "index" element
					 */
					void unsetIndex();

					/**
					 * Gets the "value" element
					 */
					String getValue();

					/**
					 * Gets (as xml) the "value" element
					 */
					org.apache.xmlbeans.XmlString xgetValue();

					/**
					 * True if has "value" element
					 */
					boolean isSetValue();

					/**
					 * Sets the "value" element
					 */
					void setValue(String value);

					/**
					 * Sets (as xml) the "value" element
					 */
					void xsetValue(org.apache.xmlbeans.XmlString value);

					/**
					 * Unsets the "value" element
					 */
					void unsetValue();

					/**
					 * A factory class with static methods for creating instances
					 * of this type.
					 */

					public static final class Factory {
						/**
						 * Like the DataList factory, this creates a detached attr. addNewAttr on
						 * an AttrList creates one already in the list.
						 */
						public static Attr newInstance() {
							return (Attr) XmlBeans.getContextTypeLoader()
									.newInstance(Attr.type, null);
						}

						/**
						 * The options apply only to this creation.
						 */
						public static Attr newInstance(
								org.apache.xmlbeans.XmlOptions options) {
							return (Attr) XmlBeans.getContextTypeLoader()
									.newInstance(Attr.type, options);
						}

						private Factory() {
						} // No instance of this class allowed
					}
				}

				/**
				 * A factory class with static methods for creating instances of
				 * this type.
				 */

				public static final class Factory {
					/**
					 * Creates a detached attrList. addNewAttrList on a DataList creates it in
					 * place and replaces the need to call setAttrList.
					 */
					public static AttrList newInstance() {
						return (AttrList) XmlBeans.getContextTypeLoader()
								.newInstance(AttrList.type, null);
					}

					public static AttrList newInstance(
							org.apache.xmlbeans.XmlOptions options) {
						return (AttrList) XmlBeans.getContextTypeLoader()
								.newInstance(AttrList.type, options);
					}

					private Factory() {
					} // No instance of this class allowed
				}
			}
		}

		/**
		 * A factory class with static methods for creating instances of this
		 * type.
		 */

		public static final class Factory {
			/**
			 * Creates a detached modelCata. To build a full document, start from
			 * ModelCataDocument.Factory and call addNewModelCata.
			 */
			public static ModelCata newInstance() {
				return (ModelCata) XmlBeans.getContextTypeLoader().newInstance(
						ModelCata.type, null);
			}

			public static ModelCata newInstance(
					org.apache.xmlbeans.XmlOptions options) {
				return (ModelCata) XmlBeans.getContextTypeLoader().newInstance(
						ModelCata.type, options);
			}

			private Factory() {
			} // No instance of this class allowed
		}
	}

	/**
	 * A factory class with static methods for creating instances of this type.
	 */

	public static final class Factory {
		/**
		 * The new document has no modelCata element yet, so getModelCata has nothing to return
		 * until addNewModelCata or setModelCata is called.
		 */
		public static ModelCataDocument newInstance() {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader()
					.newInstance(ModelCataDocument.type, null);
		}

		public static ModelCataDocument newInstance(
				org.apache.xmlbeans.XmlOptions options) {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader()
					.newInstance(ModelCataDocument.type, options);
		}

		/** @param xmlAsString the string value to parse */
		public static ModelCataDocument parse(java.lang.String xmlAsString)
				throws org.apache.xmlbeans.XmlException {
			// The cast assumes the loader returns this document type for ModelCataDocument.type.
			// Text that is not well-formed XML surfaces as XmlException.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					xmlAsString, ModelCataDocument.type, null);
		}

		/**
		 * Options passed here control parsing only for this call.
		 */
		public static ModelCataDocument parse(java.lang.String xmlAsString,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					xmlAsString, ModelCataDocument.type, options);
		}

		/** @param file the file from which to load an xml document */
		public static ModelCataDocument parse(java.io.File file)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			// File, URL, stream and reader variants also throw IOException for read failures.
			// Content problems still surface as XmlException.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					file, ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(java.io.File file,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					file, ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(java.net.URL u)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			// The URL is opened and read during this call, so network or access errors appear as
			// IOException here.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(u,
					ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(java.net.URL u,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(u,
					ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(java.io.InputStream is)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			// Byte input lets the parser take the character encoding from the XML declaration.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					is, ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(java.io.InputStream is,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					is, ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(java.io.Reader r)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			// A Reader supplies already-decoded characters, so the encoding named in the XML
			// declaration is not used to decode them.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(r,
					ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(java.io.Reader r,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				java.io.IOException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(r,
					ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(javax.xml.stream.XMLStreamReader sr)
				throws org.apache.xmlbeans.XmlException {
			// The StAX reader variant throws only XmlException because reading errors come through
			// the reader itself.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					sr, ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(javax.xml.stream.XMLStreamReader sr,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					sr, ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(org.w3c.dom.Node node)
				throws org.apache.xmlbeans.XmlException {
			// Parses from an existing DOM node instead of serialized text.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					node, ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(org.w3c.dom.Node node,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					node, ModelCataDocument.type, options);
		}

		public static ModelCataDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
				throws org.apache.xmlbeans.XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			// This variant uses the library's own XMLInputStream type and reports its stream
			// errors as XMLStreamException.
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					xis, ModelCataDocument.type, null);
		}

		public static ModelCataDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return (ModelCataDocument) XmlBeans.getContextTypeLoader().parse(
					xis, ModelCataDocument.type, options);
		}

		/**
		 * Returns a stream that checks content against ModelCataDocument.type while it is read,
		 * instead of building an object tree.
		 */
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis)
				throws org.apache.xmlbeans.XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(
					xis, ModelCataDocument.type, null);
		}

		/**
		 * Same as above, with options applied to the validation.
		 */
		public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
				org.apache.xmlbeans.xml.stream.XMLInputStream xis,
				org.apache.xmlbeans.XmlOptions options)
				throws org.apache.xmlbeans.XmlException,
				org.apache.xmlbeans.xml.stream.XMLStreamException {
			return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(
					xis, ModelCataDocument.type, options);
		}

		private Factory() {
		} // No instance of this class allowed
	}
}
