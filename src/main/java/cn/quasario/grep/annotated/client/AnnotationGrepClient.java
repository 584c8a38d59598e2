/*
 * Client-facing queries for annotations that carry other annotations, as a map keyed by annotation
 * name or filtered by one type.
 */
package cn.quasario.grep.annotated.client;

import cn.quasario.info.AnnotationInfo;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public interface AnnotationGrepClient {
	
	Map<String, List<AnnotationInfo>> getAnnotatedAnnotationMap();
	
	List<AnnotationInfo> findAnnotatedAnnotations(Class<? extends Annotation> annotation);
	
}
