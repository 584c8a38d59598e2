/*
 * Client-facing queries for annotated methods: the whole map keyed by annotation name, or the list
 * for one annotation type.
 */
package cn.quasario.grep.annotated.client;

import cn.quasario.info.MethodInfo;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public interface MethodGrepClient{

    Map<String, List<MethodInfo>> getAnnotatedMethodInfoMap();
    
    List<MethodInfo> findAnnotatedMethods(Class<? extends Annotation> annotation);
}
