/*
 * A method of a scanned class, known by its name, its descriptor, which tells overloads apart,
 * and its declaring class.
 */
package cn.quasario.info;

public class MethodInfo extends Annotatable implements Info {

	private final String name;

	private final String desc;

	private final ClassInfo declaringClass;

	public MethodInfo(String name, String desc, ClassInfo declaringClass){
		this.name = name;
		this.desc = desc;
		this.declaringClass = declaringClass;
	}

	public String getName(){
		return name;
	}

	public String getDesc(){
		return desc;
	}

	public ClassInfo getDeclaringClass(){
		return declaringClass;
	}

}
