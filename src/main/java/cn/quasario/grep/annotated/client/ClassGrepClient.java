/*
 * Client-facing queries for annotated classes, by name-keyed map or one annotation type, plus the
 * names of classes not loaded.
 */
package cn.quasario.grep.annotated.client;

import cn.quasario.info.ClassInfo;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public interface ClassGrepClient{
	
	Map<String, List<ClassInfo>> getAnnotatedClassMap();
	
	List<String> getNotLoadedClass();
	
	List<ClassInfo> findAnnotatedClasses(Class<? extends Annotation> annotation);
	
}
