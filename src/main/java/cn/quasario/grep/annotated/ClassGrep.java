/*
 * Holds grep results about classes: a map from annotation name to annotated ClassInfo records, a
 * cache of ClassInfo by class name, and a list of class names that could not be loaded. Each store
 * is handed out or changed directly, with no copying.
 */
package cn.quasario.grep.annotated;

import cn.quasario.grep.annotated.internal.ClassGrepInternal;
import cn.quasario.info.ClassInfo;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassGrep implements ClassGrepInternal {

    private final Map<String, List<ClassInfo>> annotated = new HashMap<String, List<ClassInfo>>();
    
    /**
     * Insertion-ordered, so iterating the cache visits classes in the order they were first put.
     */
    private final Map<String, ClassInfo> classInfos = new LinkedHashMap<String, ClassInfo>();
    
    private final List<String> classesNotLoaded = new ArrayList<String>();
    
    @Override
    public Map<String, List<ClassInfo>> getAnnotatedClassMap() {
        return annotated;
    }
    
    @Override
    public List<String> getNotLoadedClass() {
        return this.classesNotLoaded;
    }
    
    @Override
    public List<ClassInfo> findAnnotatedClasses(Class<? extends Annotation> annotation) {
        // Null when no class was recorded under that annotation's name.
        return annotated.get(annotation.getName());
    }
    
    @Override
    public ClassInfo getCacheClassInfo(String className) {
        return classInfos.get(className);
    }

    @Override
    public ClassInfo removeCacheClassInfo(String className) {
        return classInfos.remove(className);
    }

    @Override
    public void putCacheClassInfo(String className, ClassInfo classInfo) {
        classInfos.put(className, classInfo);
    }
}
