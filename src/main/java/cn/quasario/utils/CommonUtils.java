/*
 * Loads classes by name or descriptor and finds declared members by their ASM descriptors.
 */
package cn.quasario.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.objectweb.asm.Type;

public class CommonUtils {

	/**
	 * Takes a class name ("a.b.C", "a.b.C$D") or a descriptor ("La/b/C;", "[I", "[La/b/C;").
	 */
	public static Class<?> forName(String name, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
		// "La/b/C;" becomes "a/b/C" and then "a.b.C". An array descriptor such as "[La/b/C;" is
		// not stripped and becomes "[La.b.C;", which is the form Class.forName expects for arrays.
		if(name.startsWith("L") && name.endsWith(";")){
			name = name.substring(1, name.length() - 1);
		}
		return Class.forName(name.replace('/', '.'), initialize, loader);
	}

	public static Method reflect2Method(String ownerDesc, String name, String methodDesc, ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
		// Passing false finds the owner without running its static initializer. Only declared
		// methods are searched, so an inherited method ends in NoSuchMethodException.
		for(Method method : forName(ownerDesc, false, loader).getDeclaredMethods()){
			// Comparing descriptors tells overloads apart, for example (Ljava/lang/Object;J)V from
			// (Ljava/lang/Object;)V.
			if(method.getName().equals(name) && Type.getMethodDescriptor(method).equals(methodDesc)){
				return method;
			}
		}
		throw new NoSuchMethodException(ownerDesc + "." + name + methodDesc);
	}

	public static Constructor<?> reflect2Constructor(String ownerDesc, String constructorDesc, ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
		for(Constructor<?> constructor : forName(ownerDesc, false, loader).getDeclaredConstructors()){
			// Constructors are matched by descriptor alone, since every constructor has the same
			// name.
			if(Type.getConstructorDescriptor(constructor).equals(constructorDesc)){
				return constructor;
			}
		}
		throw new NoSuchMethodException(ownerDesc + ".<init>" + constructorDesc);
	}

}
