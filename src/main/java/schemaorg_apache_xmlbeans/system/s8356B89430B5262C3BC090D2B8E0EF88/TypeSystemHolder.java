/*
 * Builds one schema type system when this class is initialized and exposes it through typeSystem.
 * loadTypeSystem finds the XMLBeans implementation class through this holder's class loader, calls
 * its constructor that takes a Class, passing the holder class, and casts the result. The class$
 * fields cache Class objects resolved on first use by class$.
 */
package schemaorg_apache_xmlbeans.system.s8356B89430B5262C3BC090D2B8E0EF88;

import java.lang.reflect.Constructor;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
    static Class class$java$lang$Class;
    static Class class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder;
    /**
     * Set during class initialization, so any exception from loadTypeSystem makes the class fail
     * to initialize.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private TypeSystemHolder() {
    }

    private static final SchemaTypeSystem loadTypeSystem() {
        try {
            // The true flag runs the implementation's static initializers before use.
            Class clz = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder == null ? (class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder = class$("schemaorg_apache_xmlbeans.system.s8356B89430B5262C3BC090D2B8E0EF88.TypeSystemHolder")) : class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder).getClassLoader());
            Class[] clsArr = new Class[1];
            clsArr[0] = (class$java$lang$Class == null ? (class$java$lang$Class = class$("java.lang.Class")) : class$java$lang$Class);
            // Only a public constructor with exactly one Class parameter matches; if there is
            // none, the generic catch below reports it.
            Constructor init = clz.getConstructor(clsArr);
            Object[] objArr = new Object[1];
            objArr[0] = class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder == null ? (class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder = class$("schemaorg_apache_xmlbeans.system.s8356B89430B5262C3BC090D2B8E0EF88.TypeSystemHolder")) : class$schemaorg_apache_xmlbeans$system$s8356B89430B5262C3BC090D2B8E0EF88$TypeSystemHolder;
            return (SchemaTypeSystem) init.newInstance(objArr);
        } catch (ClassNotFoundException e) {
            // A missing class gets its own message, checked before the broader catch.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        } catch (Exception e2) {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not instantiate SchemaTypeSystemImpl (");
            sb.append(e2.toString());
            sb.append("): is the version of xbean.jar correct?");
            throw new RuntimeException(sb.toString(), e2);
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError whose cause is the original exception, then
     * passes through rethrow unchanged.
     */
    static Class class$(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Generic erasure makes the cast unchecked, so checked throwables escape undeclared;
        // callers write "throw rethrow(t)".
        throw (T) t;
    }
}
