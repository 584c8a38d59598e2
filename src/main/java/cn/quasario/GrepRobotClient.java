package cn.quasario;

import cn.quasario.grep.annotated.client.AnnotationGrepClient;
import cn.quasario.grep.annotated.client.ClassGrepClient;
import cn.quasario.grep.annotated.client.FieldGrepClient;
import cn.quasario.grep.annotated.client.MethodGrepClient;
import cn.quasario.info.HierarchyInfo;
import cn.quasario.info.InvokeInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Combines the class, annotation, field and method grep queries with configuration, the
 * called-method and called-constructor registry, and the parent-class hierarchy lookup.
 */
public interface GrepRobotClient extends ClassGrepClient, AnnotationGrepClient, FieldGrepClient, MethodGrepClient {

    void setClassLoader(ClassLoader loader);
    
    void addAnnotation(Class<? extends Annotation> annotation);

    /**
     * When set, the parent hierarchy is excluded during the grep; the flag is read back through
     * isExcludeParent.
     */
    void setExcludeParent(boolean excludeParent);

    boolean isExcludeParent();
	
	/**
	 * Runs the grep with the settings given so far, so loader, annotations and filters should be
	 * set before this call.
	 */
	void startup() throws Exception;

    /**
     * Before to relfect the target class and grep annotation, test the binary name of the target class.
     * If the test method exclude the binary name, the JVM class parse process will be less.
     * 
     * @param nameTest
     * 
     */
    void setClassNameFilter(Test<String> nameTest);
	
	
	/**
	 * Registers a method whose call sites are to be collected; look them up later with
	 * getInvokeInfos.
	 */
	void addCalledMethod(Method method);
	
	List<Method> getCalledMethods();
	
	void addCalledConstructor(Constructor<?> constructor);
    
	List<Constructor<?>> getCalledConstructor();
	
	public List<InvokeInfo> getInvokeInfos(Method method);
	
	public List<InvokeInfo> getInvokeInfos(Constructor<?> constructor);
	
	/**
	 * Registers a parent class whose children are gathered into a HierarchyInfo by
	 * getHierarchyChild.
	 */
	void addParentClass(Class<?> parentClass);
    
    HierarchyInfo getHierarchyChild(Class<?> parentClass);
    
    List<Class<?>> getAllParentClasses();
	
}
