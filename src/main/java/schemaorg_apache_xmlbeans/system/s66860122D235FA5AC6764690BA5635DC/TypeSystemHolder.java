/*
 * Creates the schema type system once, during class initialisation, by reflectively building the
 * XMLBeans implementation class and handing it this holder class.
 */
package schemaorg_apache_xmlbeans.system.s66860122D235FA5AC6764690BA5635DC;

import java.lang.reflect.Constructor;

import org.apache.xmlbeans.SchemaTypeSystem;

/**
 * A utility class for loading the SchemaTypeSystem for this compilation.
 * The class for the SchemaTypeSystem is loaded from the classloader
 * that is associated with this class.
 */
public class TypeSystemHolder
{
    /**
     * Assigned during class initialisation, so an exception from loadTypeSystem shows up as an
     * initialisation error on first access.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private TypeSystemHolder() {}

    private static final SchemaTypeSystem loadTypeSystem()
    {
        String tsiName = "org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl";
        try
        {
            // The true flag runs the implementation's static initialisers now, and lookup uses
            // this class's loader.
            Class tsi = Class.forName( tsiName, true,
                TypeSystemHolder.class.getClassLoader() );

            // Needs a public single-argument Class constructor; if it is absent, the general catch
            // below handles it.
            Constructor tsiCtor =
                tsi.getConstructor( new Class[] { Class.class } );

            return (SchemaTypeSystem) tsiCtor.newInstance(
                new Object[] { TypeSystemHolder.class } );
        }
        catch ( ClassNotFoundException cnfe )
        {
            throw new RuntimeException( "Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make " +
                "sure xbean.jar is on the classpath." , cnfe );
        }
        catch ( Exception e )
        {
            // Wraps any other reflective failure, such as a throwing constructor, in an unchecked
            // exception.
            throw new RuntimeException( "Could not instantiate " +
                "SchemaTypeSystemImpl (" + e.toString() + "): is the version " +
                "of xbean.jar correct?" , e );
        }
    }
}
