/*
 * An annotation found by the scanner, named after its type in Class.getName() form; its own
 * annotations are those found nested in its values.
 */
package cn.quasario.info;

import org.objectweb.asm.Type;

public class AnnotationInfo extends Annotatable implements Info {

	private final String name;

	/**
	 * Takes the type descriptor, e.g. "La/b/C$D;" gives the name "a.b.C$D".
	 */
	public AnnotationInfo(String desc){
		this.name = Type.getType(desc).getClassName();
	}

	public String getName(){
		return name;
	}

}
