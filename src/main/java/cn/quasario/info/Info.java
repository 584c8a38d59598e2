/*
 * Common shape of scanned elements: a name plus the annotations recorded on it.
 */
package cn.quasario.info;

import java.util.List;

public interface Info {

	String getName();
	
	List<AnnotationInfo> getAnnotations();
	
}
