/*
 * Base of the scanned elements that carry annotations: holds the list the visitors add the
 * recorded annotations to.
 */
package cn.quasario.info;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Type;

public class Annotatable {

	private final List<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>();

	public Annotatable(){

	}

	/**
	 * Records the package's runtime annotations.
	 */
	public Annotatable(Package pkg){
		for(Annotation annotation : pkg.getAnnotations()){
			annotations.add(new AnnotationInfo(Type.getDescriptor(annotation.annotationType())));
		}
	}

	public List<AnnotationInfo> getAnnotations(){
		return annotations;
	}

}
