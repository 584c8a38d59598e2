/*
 * Keeps, per annotation class name, the MethodInfo records found for it; the mutable map is handed
 * out for filling and read back by annotation type.
 */
package cn.quasario.grep.annotated;

import cn.quasario.grep.annotated.internal.MethodGrepInternal;
import cn.quasario.info.MethodInfo;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodGrep implements MethodGrepInternal {
    
    private final Map<String, List<MethodInfo>> annotated = new HashMap<String, List<MethodInfo>>();
    
    @Override
    public Map<String, List<MethodInfo>> getAnnotatedMethodInfoMap() {
        return annotated;
    }

    @Override
    public List<MethodInfo> findAnnotatedMethods(Class<? extends Annotation> annotation) {
        // Returns null rather than an empty list when the annotation has no entry.
        return annotated.get(annotation.getName());
    }
}
