/*
 * Client-facing queries for annotated fields: the whole map keyed by annotation name, or the list
 * for one type.
 */
package cn.quasario.grep.annotated.client;

import cn.quasario.info.FieldInfo;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public interface FieldGrepClient{
    Map<String, List<FieldInfo>> getAnnotatedFieldMap();

    List<FieldInfo> findAnnotatedFields(Class<? extends Annotation> annotation);
}
