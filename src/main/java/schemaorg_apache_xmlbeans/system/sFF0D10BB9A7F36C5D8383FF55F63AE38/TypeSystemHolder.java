/*
 * Builds the schema type system bundled with this package once, when the class initializes, by
 * reflectively constructing the XMLBeans implementation class and passing it this holder's Class.
 */
package schemaorg_apache_xmlbeans.system.sFF0D10BB9A7F36C5D8383FF55F63AE38;

import org.apache.xmlbeans.SchemaTypeSystem;

/**
 * A utility class for building/resolving SchemaType objects for schema
 * component(s) located within this jar.
 */
public class TypeSystemHolder {
	private TypeSystemHolder() {
	}

	/**
	 * A failure in loadTypeSystem happens during class initialization, so the first access to this
	 * field throws ExceptionInInitializerError.
	 */
	public static final SchemaTypeSystem typeSystem = loadTypeSystem();

	private static final SchemaTypeSystem loadTypeSystem() {
		try {
			// The implementation is loaded through the holder's own class loader.
			return (SchemaTypeSystem) Class
					.forName(
							"org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl",
							true,
							(typeSystemHolderClass == null ? typeSystemHolderClass = classForName("schemaorg_apache_xmlbeans.system.sFF0D10BB9A7F36C5D8383FF55F63AE38.TypeSystemHolder")
									: typeSystemHolderClass).getClassLoader())
					.getConstructor(
							new Class[] { classClass == null?classClass = classForName("java.lang.Class"):classClass})
					.newInstance(
							new Object[] { 
							typeSystemHolderClass == null?typeSystemHolderClass = classForName("schemaorg_apache_xmlbeans.system.sFF0D10BB9A7F36C5D8383FF55F63AE38.TypeSystemHolder"):typeSystemHolderClass });

		} catch (ClassNotFoundException e) {
			throw new RuntimeException(
					"Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.",
					e);
		} catch (Exception e) {
			throw new RuntimeException(
					"Could not instantiate SchemaTypeSystemImpl ("
							+ e.toString()
							+ "): is the version of xbean.jar correct?",
					e);
		}
	}
	/**
	 * Both fields are filled lazily by loadTypeSystem, which runs earlier in static
	 * initialization; they need no initializer, since "= null" would reset them afterwards.
	 */
	static Class typeSystemHolderClass, classClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrowing as an unchecked Error lets callers use classForName inside expressions
			// without a checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
