/*
 * Keeps, per annotation class name, the AnnotationInfo records found for it; the map itself is
 * handed out to be filled and is looked up by annotation type.
 */
package cn.quasario.grep.annotated;

import cn.quasario.grep.annotated.internal.AnnotationGrepInternal;
import cn.quasario.info.AnnotationInfo;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationGrep implements AnnotationGrepInternal {

    private final Map<String, List<AnnotationInfo>> annotated = new HashMap<String, List<AnnotationInfo>>();
    
    @Override
    public Map<String, List<AnnotationInfo>> getAnnotatedAnnotationMap() {
        return annotated;
    }

    @Override
    public List<AnnotationInfo> findAnnotatedAnnotations(Class<? extends Annotation> annotation) {
        // Returns null, not an empty list, for an annotation that has no entry.
        return annotated.get(annotation.getName());
    }

}
