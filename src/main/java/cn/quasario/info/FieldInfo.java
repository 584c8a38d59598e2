/*
 * A field of a scanned class, known by its name and its declaring class.
 */
package cn.quasario.info;

public class FieldInfo extends Annotatable implements Info {

	private final String name;

	private final ClassInfo declaringClass;

	public FieldInfo(String name, ClassInfo declaringClass){
		this.name = name;
		this.declaringClass = declaringClass;
	}

	public String getName(){
		return name;
	}

	public ClassInfo getDeclaringClass(){
		return declaringClass;
	}

}
