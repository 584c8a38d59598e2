/*
 * Internal class grep that also exposes a ClassInfo cache keyed by class name, for getting,
 * storing and removing entries.
 */
package cn.quasario.grep.annotated.internal;

import cn.quasario.grep.annotated.client.ClassGrepClient;
import cn.quasario.info.ClassInfo;

public interface ClassGrepInternal extends ClassGrepClient {
	
	ClassInfo getCacheClassInfo(String className);

	ClassInfo removeCacheClassInfo(String className);
	
	void putCacheClassInfo(String className, ClassInfo classInfo);
}
