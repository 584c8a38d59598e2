/*
 * Records one call site: the calling function and its owning class, the called function, the
 * argument types seen at the call, and the source line. FunctionInfo wraps a Method, a
 * Constructor, or a Class that stands for its static initializer. Its constructor and setters are
 * private, so instances come only from the three build methods. Its equality depends only on the
 * wrapped object, so it can serve as a key for one real function.
 */
package cn.quasario.info;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;
import org.objectweb.asm.Type;

public class InvokeInfo {
	
	private Class<?> callingFunOwner;
	private FunctionInfo callingFun;
	private Class<?>[] calledFunActuallyArgTypes;
	private FunctionInfo calledFun;
	private int lineNumber;
	
	public InvokeInfo(Class<?> callingFunOwner, FunctionInfo callingFun, FunctionInfo calledFun, Class<?>[] calledFunActuallyArgTypes, int lineNumber){
		this.callingFunOwner = callingFunOwner;
		this.callingFun = callingFun;
		this.calledFunActuallyArgTypes = calledFunActuallyArgTypes;
		this.calledFun = calledFun;
		this.lineNumber = lineNumber;
	}

	public Class<?> getCallingFunOwner() {
		return callingFunOwner;
	}
	


	public FunctionInfo getCallingFun() {
		return callingFun;
	}
	

	/**
	 * 获取调用函数真实调用类型，与FunctionInfo中calledFun 可能不一样， 因为参数可能是超类或者接口
	 */
	public Class<?>[] getCalledFunActuallyArgTypes() {
		return calledFunActuallyArgTypes;
	}

	public FunctionInfo getCalledFun() {
		return calledFun;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public static class FunctionInfo {
		private FunctionType type;
		private Class<?>[] parameterTypes;
		private String name;
		private Object original;

		private FunctionInfo() {

		}

		public FunctionType getType() {
			return type;
		}

		private void setType(FunctionType type) {
			this.type = type;
		}

		public Class<?>[] getParameterTypes() {
			return parameterTypes;
		}

		private void setParameterTypes(Class<?>[] parameterTypes) {
			this.parameterTypes = parameterTypes;
		}

		public String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		public Object getOriginal() {
			return original;
		}

		private void setOriginal(Object original) {
			this.original = original;
		}
		
		/**
		 * Builds the JVM descriptor with ASM from the wrapped Method or Constructor; any other
		 * wrapped object is treated as a static initializer, which takes no arguments and returns
		 * void.
		 */
		public String getDescription(){
			if(original instanceof Method){
				return Type.getMethodDescriptor((Method)original);
			}else if(original instanceof Constructor<?>){
				return Type.getConstructorDescriptor((Constructor<?>)original);
			}else { // static block
				return "()V";
			}
		}
		
		/**
		 * For a static initializer the wrapped object is the Class itself, so that Class is
		 * returned as its own declaring class.
		 */
		public Class<?> getDeclaringClass(){
			if(original instanceof Method){
                return ((Method) original).getDeclaringClass();
			}else if(original instanceof Constructor<?>){
                return ((Constructor<?>)original).getDeclaringClass();
			}else {
                return (Class<?>) original;
            }
		}

		/**
		 * Hash and equality use only the wrapped object and ignore type, name and parameters; with
		 * original null the hash is 31*1+0 = 31.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((original == null) ? 0 : original.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			FunctionInfo other = (FunctionInfo) obj;
			if (original == null) {
				if (other.original != null)
					return false;
			} else if (!original.equals(other.original))
				return false;
			return true;
		}

		public String toString(){
			return "{type:\"" + this.type + "\", original:\"" + this.original + "\"}";
		}
	}

	/**
	 * Wraps an ordinary method, copying its name and its declared parameter types.
	 */
	public static FunctionInfo buildCommonFunctionInfo(Method method) {
		FunctionInfo info = new FunctionInfo();
		info.setName(method.getName());
		info.setParameterTypes(method.getParameterTypes());
		info.setType(FunctionType.Method);
		info.setOriginal(method);
		return info;
	}

	/**
	 * Wraps a constructor under the bytecode name <init>, copying its declared parameter types.
	 */
	public static FunctionInfo buildConstructorFunctionInfo(Constructor<?> constructor) {
		FunctionInfo info = new FunctionInfo();
		info.setName("<init>");
		info.setParameterTypes(constructor.getParameterTypes());
		info.setType(FunctionType.Constructor);
		info.setOriginal(constructor);
		return info;
	}

	/**
	 * Wraps a class to stand for its static initializer; parameterTypes stays null because a
	 * static block takes no arguments.
	 */
	public static FunctionInfo buildStaticFunctionInfo(Class<?> clazz) {
		FunctionInfo info = new FunctionInfo();
		info.setName("<clinit>");
		info.setType(FunctionType.Static);
		info.setOriginal(clazz);
		return info;
	}

	public static enum FunctionType {
		Static, Constructor, Method
	}
	
	/**
	 * Argument types are written as a quoted, comma-separated list with the trailing comma
	 * removed, so two types give ["class A","class B"], and a null or empty array gives [].
	 */
	public String toString(){
		StringBuilder argString = new StringBuilder("[");
		if(ArrayUtils.isNotEmpty(this.calledFunActuallyArgTypes)){
			for(Class<?> ac : this.calledFunActuallyArgTypes){
				argString.append("\"").append(ac).append("\",");
			}
			argString.deleteCharAt(argString.length() - 1);
		}
		argString.append("]");
		
		return "{callingFunOwner:\"" + this.callingFunOwner + "\", callingFun:" + this.callingFun + ", calledFun:" + this.calledFun + 
				", calledFunActuallyArgTypes:" + argString + ",lineNumber : " + lineNumber + "}";
	}

}
