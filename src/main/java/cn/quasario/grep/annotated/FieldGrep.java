/*
 * Keeps, per annotation class name, the FieldInfo records found for it; the mutable map is handed
 * out for filling and read back by annotation type.
 */
package cn.quasario.grep.annotated;

import cn.quasario.grep.annotated.internal.FieldGrepInternal;
import cn.quasario.info.FieldInfo;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldGrep implements FieldGrepInternal {
    
    private final Map<String, List<FieldInfo>> annotated = new HashMap<String, List<FieldInfo>>();

    @Override
    public Map<String, List<FieldInfo>> getAnnotatedFieldMap() {
        return annotated;
    }

    @Override
    public List<FieldInfo> findAnnotatedFields(Class<? extends Annotation> annotation) {
        // Returns null rather than an empty list for an annotation with no entry.
        return annotated.get(annotation.getName());
    }

}
