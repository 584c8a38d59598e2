/*
 * Builds a map from each given target method or constructor to a list of InvokeInfo records,
 * gathered by walking the bytecode of one class with ASM. Each constructor gets a ClassReader,
 * either passed in or loaded as a .class resource through the class loader interface, then calls
 * init to key an empty list per target, then retrieveInvokeInfos. That last step runs two passes:
 * the first collects local variable signatures per method, the second hands each method to a
 * MethodInvokeGrepVisitor along with those signatures, the targets and the shared map. All the
 * work happens during construction; getInvokeInfoMap only returns the result.
 */
package cn.quasario;

import cn.quasario.classloader.ClassLoaderInterface;
import cn.quasario.classloader.ClassLoaderInterfaceDelegate;
import cn.quasario.entity.invoker.LocalVariableSignature;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.InvokeInfo.FunctionInfo;
import cn.quasario.visitor.invoker.AllMethodLocalVarInfoFetchVisitor;
import cn.quasario.visitor.invoker.MethodInvokeGrepVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.EmptyVisitor;

public class InvokerGrepRobot {
	
	/**
	 * Used to find the class file as a resource and to give the second pass its ClassLoader.
	 */
	private ClassLoaderInterface classLoaderInterface;
	
    private ClassReader reader;
	
	private Method[] methods;
	
	private Constructor<?>[] constrs;
	
	private Map<FunctionInfo, List<InvokeInfo>> invokeInfoMap;
	
	/**
	 * Falls back to the current thread's context class loader.
	 */
	public InvokerGrepRobot(Class<?> clazz, Method[] methods, Constructor<?>[] constrs) {
        this(clazz, methods, constrs, Thread.currentThread().getContextClassLoader());
    }
    
    public InvokerGrepRobot(Class<?> clazz, Method[] methods, Constructor<?>[] constrs, ClassLoader loader) {
        this(clazz, methods, constrs, new ClassLoaderInterfaceDelegate(loader));
    }
    
    /**
     * The loader interface must be assigned before buildClassReader, which calls it, and init must
     * run before retrieveInvokeInfos, which reads the arrays and the map.
     */
    public InvokerGrepRobot(Class<?> clazz, Method[] methods, Constructor<?>[] constrs, ClassLoaderInterface classLoaderInterface) {
        // the class reader is located through the class loader interface
        this.classLoaderInterface = classLoaderInterface; 
        this.reader = buildClassReader(clazz);
        init(methods, constrs);
        retrieveInvokeInfos();
    }
	
	public InvokerGrepRobot(ClassReader reader, Method[] methods,
            Constructor<?>[] constrs) {
		this(reader, methods, constrs, Thread.currentThread().getContextClassLoader());
	}
	
	public InvokerGrepRobot(ClassReader reader, Method[] methods,
            Constructor<?>[] constrs, final ClassLoader classloader) {
		this(reader, methods, constrs, new ClassLoaderInterfaceDelegate(classloader));
	}
	
	/**
	 * The loader interface only has to be set before retrieveInvokeInfos, which asks it for the
	 * ClassLoader.
	 */
	public InvokerGrepRobot(ClassReader reader, Method[] methods,
            Constructor<?>[] constrs, ClassLoaderInterface classLoaderInterface) {
	    this.reader = reader;
	    init(methods, constrs);
	    this.classLoaderInterface = classLoaderInterface;
	    retrieveInvokeInfos();
	}
	
	/**
	 * Null arrays become empty ones, so the loops below and in retrieveInvokeInfos need no null
	 * checks. Every target gets its own empty list, so the map has a key even for a function that
	 * is never called.
	 */
	private void init(Method[] methodsArray, Constructor<?>[] constrsArray) {
	    methods = (methodsArray == null ? new Method[0] : methodsArray);
        constrs = (constrsArray == null ? new Constructor[0] : constrsArray);
        invokeInfoMap = new HashMap<FunctionInfo, List<InvokeInfo>>();
        
        for (Method calledFun : methods) {
            invokeInfoMap.put(InvokeInfo.buildCommonFunctionInfo(calledFun), new ArrayList<InvokeInfo>());
        }
        
        for (Constructor<?> calledConstr : constrs) {
            invokeInfoMap.put(InvokeInfo.buildConstructorFunctionInfo(calledConstr), new ArrayList<InvokeInfo>());
        }
	}
	
    /**
     * Turns the binary name into a resource path, e.g. java.lang.String becomes
     * java/lang/String.class, and a nested class Outer$Inner becomes Outer$Inner.class. A missing
     * resource or a failed read ends in a RuntimeException rather than a null reader.
     */
    private ClassReader buildClassReader(Class<?> clazz) {
        
        String className = clazz.getName();

        if (!className.endsWith(".class")) {
            className = className.replace('.', '/') + ".class";
        }

        URL resource = classLoaderInterface.getResource(className);

        if (resource != null) {
            try (InputStream in = resource.openStream()) {
                return new ClassReader(in);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        
        throw new RuntimeException("Unknow Error.");
    }
	
	
	private void retrieveInvokeInfos() {
	    final Map<String, List<LocalVariableSignature>> allVarSigns = new HashMap<>();
	    ClassVisitor localVarVisitor = new AllMethodLocalVarInfoFetchVisitor(allVarSigns);
        // Both passes use SKIP_FRAMES, so that they keep the local variable table and number the
        // labels alike.
        reader.accept(localVarVisitor, ClassReader.SKIP_FRAMES);

        // The second pass sees each method with its name and descriptor and looks up what the
        // first pass stored for it.
        reader.accept(
                new EmptyVisitor() {
                    
                    // Set by visit, which ASM calls before any visitMethod, so it is ready when
                    // the method visitors are built.
                    Type classType;
                    
                    @Override
                    public void visit(int version, int access, String name,
                            String signature, String superName, String[] interfaces) {
                        classType = Type.getObjectType(name);
                    }
                    
                    @Override
                    public MethodVisitor visitMethod(int access, String name,
                            String desc, String signature, String[] exceptions) {
                        // test if the method is synthetic method.
                        if(name.contains("$")){
                            // Names with '$', such as lambda$run$0 or access$000, go to the
                            // default visitor, so no calls are gathered from their bodies.
                            return super.visitMethod(access, name, desc, signature, exceptions);
                        }else{
                            // Built the same way as the key the first pass stored, so the
                            // signatures line up; get yields null if nothing was stored under it.
                            String key = AllMethodLocalVarInfoFetchVisitor.getKey(name, desc);
                            List<LocalVariableSignature> locVarSignList = allVarSigns.get(key);
                            // The target list is rebuilt for every visited method, sized to hold
                            // all methods and constructors.
                            List<FunctionInfo> targetFuns = new ArrayList<FunctionInfo>(methods.length + constrs.length);
                            for(Method method : methods){
                                targetFuns.add(InvokeInfo.buildCommonFunctionInfo(method));
                            }
                            for(Constructor<?> constrc : constrs){
                                targetFuns.add(InvokeInfo.buildConstructorFunctionInfo(constrc));
                            }
                            return new MethodInvokeGrepVisitor(access, name, desc, classType,
                                                               locVarSignList, targetFuns, invokeInfoMap,
                                                               classLoaderInterface.getClassLoader());
                        }
                    }
                }, 
            ClassReader.SKIP_FRAMES);
	}
	
	/**
	 * Returns the live map, not a copy, so changes by the caller show up here.
	 */
	public Map<FunctionInfo, List<InvokeInfo>> getInvokeInfoMap() {
	    return invokeInfoMap;
	}
}
