/*
 * Adapts a JDK ClassLoader to ClassLoaderInterface by forwarding each call to the wrapped loader
 * unchanged.
 */
package cn.quasario.classloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * ClassLoaderInterface over a JDK class loader.
 */
public class ClassLoaderInterfaceDelegate implements ClassLoaderInterface {

    private final ClassLoader loader;

    /**
     * The loader is not checked for null; a null loader fails with a NullPointerException on the
     * first forwarded call.
     */
    public ClassLoaderInterfaceDelegate(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return loader.loadClass(name);
    }

    @Override
    public URL getResource(String name) {
        return loader.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return loader.getResources(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) throws IOException {
        return loader.getResourceAsStream(name);
    }

    /**
     * Null when the loader has no parent.
     */
    @Override
    public ClassLoaderInterface getParent() {
        // Each call builds a new delegate, so two calls return different objects over the same
        // parent.
        return loader.getParent() == null ? null : new ClassLoaderInterfaceDelegate(loader.getParent());
    }

    @Override
    public ClassLoader getClassLoader() {
        return loader;
    }

}
