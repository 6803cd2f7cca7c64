/*
 * Builds one SchemaTypeSystem when the class initializes and exposes it through the public static
 * typeSystem field. It does so by reflectively constructing the XMLBeans SchemaTypeSystemImpl
 * class, passing this holder class as the constructor argument. A missing class or a failed
 * construction surfaces as a RuntimeException thrown during class initialization.
 */
package schemaorg_apache_xmlbeans.system.sD2BD8BDF128F146F6F889A399D4D2FD4;

import java.lang.reflect.Constructor;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder
{
    // Singleton instance.
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    // Instantiates SchemaTypeSystemImpl reflectively, passing this holder class.
    private static final SchemaTypeSystem
        loadTypeSystem()
    {
        Class stsClass;
        Class cbClass;
        Class[] argTypes;
        Constructor cbConstructor;
        Object res;

        try
        {
            // These two static fields have no initializers, so values assigned here during static
            // initialization are not reset when their declarations are reached later.
            if (typeSystemHolderClass == null)
                typeSystemHolderClass = classForName("schemaorg_apache_xmlbeans.system.sD2BD8BDF128F146F6F889A399D4D2FD4.TypeSystemHolder");
            stsClass = typeSystemHolderClass;
            // The implementation class is loaded and initialized through this holder's own class
            // loader, so it resolves from the same loader that loaded the holder.
            cbClass  = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl",
                                     true, stsClass.getClassLoader());
            argTypes = new Class[ 1 ];
            if (classClass == null)
                classClass = classForName("java.lang.Class");
            argTypes[ 0 ] = classClass;
            cbConstructor = cbClass.getConstructor(argTypes);

            // The constructor that takes a single Class is invoked with this holder class as its
            // argument.
            res = cbConstructor.newInstance(new Object[] { stsClass });
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
        catch (Exception e)
        {
            // Any other reflective failure, such as a missing constructor or an exception inside
            // it, is wrapped with its text included in the message.
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }

        return (SchemaTypeSystem) res;

    }

    // Cached class references, resolved lazily by name.
    static Class typeSystemHolderClass;
    static Class classClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException rt) {
            // A class that cannot be found is reported as NoClassDefFoundError, with the original
            // exception kept as its cause.
            Error t = new NoClassDefFoundError();
            t.initCause(rt);
            throw t;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }

    /**
     * Private, so the class is never instantiated and is reached only through its static field.
     */
    private TypeSystemHolder()
    {
    }
}
