/*
 * Scans a class loader's roots for class files and reads each accepted name through readClassDef.
 * Registration comes first: annotations, called methods and constructors, parent classes, the name
 * filter, excludeParent and the loader must all be set before startup. readClassDef passes each
 * class to a ClassDefVisitor for annotations, then to an InvokerGrepRobot when any method or
 * constructor is registered, then to the HierarchyInfoContainer when any parent class is
 * registered. Results collect in the four grep objects, invokeInfoMap and hierarchy, which the
 * getters return as live, shared objects.
 */
package cn.quasario;

import cn.quasario.classloader.ClassLoaderInterface;
import cn.quasario.classloader.ClassLoaderInterfaceDelegate;
import cn.quasario.grep.annotated.AnnotationGrep;
import cn.quasario.grep.annotated.ClassGrep;
import cn.quasario.grep.annotated.FieldGrep;
import cn.quasario.grep.annotated.MethodGrep;
import cn.quasario.info.AnnotationInfo;
import cn.quasario.info.ClassInfo;
import cn.quasario.info.FieldInfo;
import cn.quasario.info.HierarchyInfo;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.InvokeInfo.FunctionInfo;
import cn.quasario.info.MethodInfo;
import cn.quasario.utils.HierarchyInfoContainer;
import cn.quasario.visitor.annotated.ClassDefVisitor;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.objectweb.asm.ClassReader;

/**
 * Reads every class on a class loader's classpath, its directories and its jars, and records the
 * annotated classes, methods, fields and annotations, the call sites of the registered methods and
 * constructors, and the hierarchy under the registered parent classes.
 */
public class GrepRobot implements GrepRobotInternal {

    /**
     * Used in this class only to warn about a class that cannot be read in readClassDef.
     */
    private static final Log LOG = LogFactory.getLog(GrepRobot.class);

    /**
     * getRoots finds jars only through this entry, so a jar on the classpath that lacks it yields
     * no root.
     */
    private static final String MANIFEST = "META-INF/MANIFEST.MF";

    /**
     * Defaults to the context loader of the thread that constructs the robot; setClassLoader
     * replaces it.
     */
    private ClassLoaderInterface classLoaderInterface = new ClassLoaderInterfaceDelegate(
            Thread.currentThread().getContextClassLoader());

    private final ClassGrep classGrep = new ClassGrep();

    private final AnnotationGrep annotationGrep = new AnnotationGrep();

    private final FieldGrep fieldGrep = new FieldGrep();

    private final MethodGrep methodGrep = new MethodGrep();

    /**
     * Names in Class.getName form; this class never reads the list itself and only hands it out
     * through getAnnotationCriterion.
     */
    private final List<String> annotationCriterion = new ArrayList<String>();

    /**
     * Null means every class name found under the roots is read.
     */
    private Test<String> classNameFilter;

    private boolean excludeParent;

    private final List<Method> calledMethods = new ArrayList<Method>();

    private final List<Constructor<?>> calledConstructors = new ArrayList<Constructor<?>>();

    /**
     * One list per registered method or constructor, created empty at registration and appended to
     * by readClassDef; getInvokeInfos rebuilds the same FunctionInfo key to find it.
     */
    private final Map<FunctionInfo, List<InvokeInfo>> invokeInfoMap = new HashMap<FunctionInfo, List<InvokeInfo>>();

    private final List<Class<?>> parentClasses = new ArrayList<Class<?>>();

    /**
     * Stays null unless a parent class was added before startup, and then readClassDef skips
     * hierarchy analysis.
     */
    private HierarchyInfoContainer hierarchyInfoContainer;

    /**
     * Empty until startup ends, so getHierarchyChild returns null before then or for a class never
     * registered as a parent.
     */
    private Map<Class<?>, HierarchyInfo> hierarchy = Collections.emptyMap();

    @Override
    public void setClassLoader(ClassLoader loader) {
        // Only scans that start after this call use the new loader.
        this.classLoaderInterface = new ClassLoaderInterfaceDelegate(loader);
    }

    @Override
    public void addAnnotation(Class<? extends Annotation> annotation) {
        annotationCriterion.add(annotation.getName());
    }

    @Override
    public List<String> getAnnotationCriterion() {
        return annotationCriterion;
    }

    @Override
    public void setExcludeParent(boolean excludeParent) {
        this.excludeParent = excludeParent;
    }

    @Override
    public boolean isExcludeParent() {
        return excludeParent;
    }

    @Override
    public void setClassNameFilter(Test<String> nameTest) {
        this.classNameFilter = nameTest;
    }

    @Override
    public void startup() throws Exception {
        if (!parentClasses.isEmpty()) {
            // Built before any class is read so that each readClassDef can feed it; parent classes
            // added after this point do not take part in this run.
            hierarchyInfoContainer = new HierarchyInfoContainer(getAllParentClasses());
        }
        Set<String> roots = getRoots(classLoaderInterface);
        // Roots are removed by equal path strings. For example, a URLClassLoader over a temp
        // folder whose parent is the application loader also reports the parent's directories and
        // jars; removing them leaves only the temp folder.
        if (excludeParent && classLoaderInterface.getParent() != null) {
            roots.removeAll(getRoots(classLoaderInterface.getParent()));
        }
        // A LinkedHashSet, so a class found both in a directory and in a jar is read once, in the
        // order its first root gave.
        Set<String> classNames = new LinkedHashSet<String>();
        for (String root : roots) {
            File file = new File(root);
            // Any root that is not a directory is opened as a jar; if it is not one, JarFile
            // throws and startup ends.
            if (file.isDirectory()) {
                addClassNames(file, "", classNames);
            } else {
                try (JarFile jar = new JarFile(file)) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        addClassName(entries.nextElement().getName(), classNames);
                    }
                }
            }
        }
        // The filter sees binary names such as a.b.C$D, not paths.
        for (String className : classNames) {
            if (classNameFilter == null || classNameFilter.test(className)) {
                readClassDef(className);
            }
        }
        // hierarchy is replaced only once every class has been read.
        if (hierarchyInfoContainer != null) {
            hierarchy = hierarchyInfoContainer.getExcept();
        }
    }

    /**
     * The paths of the directories and jars that the loader reaches.
     */
    private Set<String> getRoots(ClassLoaderInterface loader) throws Exception {
        Set<String> roots = new LinkedHashSet<String>();
        // Only file: URLs become roots in this loop; jars are found through the manifest loop
        // below.
        for (URL url : Collections.list(loader.getResources(""))) {
            if ("file".equals(url.getProtocol())) {
                roots.add(new File(url.toURI()).getPath());
            }
        }
        for (URL url : Collections.list(loader.getResources(MANIFEST))) {
            // jar:file:/a/b.jar!/META-INF/MANIFEST.MF has the path file:/a/b.jar!/META-INF/MANIFEST.MF
            String path = url.getPath();
            if ("jar".equals(url.getProtocol()) && path.startsWith("file:")) {
                // Keeps everything before "!/", so file:/a/b.jar!/META-INF/MANIFEST.MF gives the
                // URI file:/a/b.jar and the path /a/b.jar.
                roots.add(new File(URI.create(path.substring(0, path.indexOf("!/")))).getPath());
            }
        }
        return roots;
    }

    private void addClassNames(File dir, String prefix, Set<String> classNames) {
        // listFiles returns null for a directory it cannot list, which is then skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The prefix carries the slash-separated path from the root down, so
                    // addClassName can turn it into a dotted name.
                    addClassNames(file, prefix + file.getName() + "/", classNames);
                } else {
                    addClassName(prefix + file.getName(), classNames);
                }
            }
        }
    }

    /**
     * a/b/C$D.class gives a.b.C$D.
     */
    private void addClassName(String path, Set<String> classNames) {
        // Entries that are not class files, such as resources and the manifest, are ignored.
        if (path.endsWith(".class")) {
            classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }

    @Override
    public void readClassDef(String classBinaryName) {
        // A name already in the cache returns at once, so duplicate names and repeat calls read
        // nothing twice.
        if (classGrep.getCacheClassInfo(classBinaryName) != null) {
            return;
        }
        try {
            ClassReader reader;
            try (InputStream in = classLoaderInterface.getResourceAsStream(classBinaryName.replace('.', '/') + ".class")) {
                reader = new ClassReader(in);
            }
            ClassInfo info = new ClassInfo(classBinaryName);
            // The class is cached before it is visited, so a readClassDef on the same name during
            // the visit returns early. A failure after this line leaves the name both cached and
            // in the not-loaded list.
            classGrep.putCacheClassInfo(classBinaryName, info);
            // SKIP_CODE limits this pass to declarations and annotations; method bodies are read
            // only by InvokerGrepRobot, from the same reader.
            reader.accept(new ClassDefVisitor(this, info), ClassReader.SKIP_CODE);
            if (!calledMethods.isEmpty() || !calledConstructors.isEmpty()) {
                InvokerGrepRobot invokerGrepRobot = new InvokerGrepRobot(reader,
                        calledMethods.toArray(new Method[calledMethods.size()]),
                        calledConstructors.toArray(new Constructor[calledConstructors.size()]), classLoaderInterface);
                for (Map.Entry<FunctionInfo, List<InvokeInfo>> entry : invokerGrepRobot.getInvokeInfoMap().entrySet()) {
                    // Adds this class's call sites to the list that addCalledMethod or
                    // addCalledConstructor created for that key.
                    invokeInfoMap.get(entry.getKey()).addAll(entry.getValue());
                }
            }
            if (hierarchyInfoContainer != null) {
                // loadClass fully loads the class through the loader; if it fails, the catch below
                // handles it like a read failure.
                hierarchyInfoContainer.analyzeAndAdd(classLoaderInterface.loadClass(classBinaryName));
            }
        } catch (Throwable e) {
            LOG.warn("cannot read class : " + classBinaryName + " cause by : " + e);
            classGrep.getNotLoadedClass().add(classBinaryName);
        }
    }

    @Override
    public void addCalledMethod(Method method) {
        calledMethods.add(method);
        // Registering the same method twice adds it to calledMethods twice and swaps its list for
        // a new empty one.
        invokeInfoMap.put(InvokeInfo.buildCommonFunctionInfo(method), new ArrayList<InvokeInfo>());
    }

    @Override
    public List<Method> getCalledMethods() {
        return calledMethods;
    }

    @Override
    public void addCalledConstructor(Constructor<?> constructor) {
        calledConstructors.add(constructor);
        invokeInfoMap.put(InvokeInfo.buildConstructorFunctionInfo(constructor), new ArrayList<InvokeInfo>());
    }

    @Override
    public List<Constructor<?>> getCalledConstructor() {
        return calledConstructors;
    }

    @Override
    public List<InvokeInfo> getInvokeInfos(Method method) {
        // Returns null for a method that was never registered.
        return invokeInfoMap.get(InvokeInfo.buildCommonFunctionInfo(method));
    }

    @Override
    public List<InvokeInfo> getInvokeInfos(Constructor<?> constructor) {
        return invokeInfoMap.get(InvokeInfo.buildConstructorFunctionInfo(constructor));
    }

    @Override
    public void addParentClass(Class<?> parentClass) {
        parentClasses.add(parentClass);
    }

    @Override
    public HierarchyInfo getHierarchyChild(Class<?> parentClass) {
        return hierarchy.get(parentClass);
    }

    @Override
    public List<Class<?>> getAllParentClasses() {
        return parentClasses;
    }

    @Override
    public ClassGrep getClassGrep() {
        return classGrep;
    }

    @Override
    public AnnotationGrep getAnnotationGrep() {
        return annotationGrep;
    }

    @Override
    public FieldGrep getFieldGrep() {
        return fieldGrep;
    }

    @Override
    public MethodGrep getMethodGrep() {
        return methodGrep;
    }

    @Override
    public Map<String, List<ClassInfo>> getAnnotatedClassMap() {
        return classGrep.getAnnotatedClassMap();
    }

    @Override
    public List<String> getNotLoadedClass() {
        return classGrep.getNotLoadedClass();
    }

    @Override
    public List<ClassInfo> findAnnotatedClasses(Class<? extends Annotation> annotation) {
        return classGrep.findAnnotatedClasses(annotation);
    }

    @Override
    public Map<String, List<AnnotationInfo>> getAnnotatedAnnotationMap() {
        return annotationGrep.getAnnotatedAnnotationMap();
    }

    @Override
    public List<AnnotationInfo> findAnnotatedAnnotations(Class<? extends Annotation> annotation) {
        return annotationGrep.findAnnotatedAnnotations(annotation);
    }

    @Override
    public Map<String, List<FieldInfo>> getAnnotatedFieldMap() {
        return fieldGrep.getAnnotatedFieldMap();
    }

    @Override
    public List<FieldInfo> findAnnotatedFields(Class<? extends Annotation> annotation) {
        return fieldGrep.findAnnotatedFields(annotation);
    }

    @Override
    public Map<String, List<MethodInfo>> getAnnotatedMethodInfoMap() {
        return methodGrep.getAnnotatedMethodInfoMap();
    }

    @Override
    public List<MethodInfo> findAnnotatedMethods(Class<? extends Annotation> annotation) {
        return methodGrep.findAnnotatedMethods(annotation);
    }
}
