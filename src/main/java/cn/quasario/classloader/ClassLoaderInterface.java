/*
 * Puts class and resource lookup behind an interface, so code such as InvokerGrepRobot can find
 * .class files and reach the underlying ClassLoader or a parent interface without binding to one
 * concrete loader.
 */
package cn.quasario.classloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public interface ClassLoaderInterface {

    public static final String CLASS_LOADER_INTERFACE = "__current_class_loader_interface";

    Class<?> loadClass(String name)
            throws ClassNotFoundException;

    URL getResource(String name);

    Enumeration<URL> getResources(String name) throws IOException;

    InputStream getResourceAsStream(String name) throws IOException;
    
    ClassLoaderInterface getParent();

    ClassLoader getClassLoader();
    
}
