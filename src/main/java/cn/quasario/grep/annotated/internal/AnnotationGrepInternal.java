/*
 * Internal view of the annotation grep; it adds nothing beyond the client queries.
 */
package cn.quasario.grep.annotated.internal;

import cn.quasario.grep.annotated.client.AnnotationGrepClient;

public interface AnnotationGrepInternal extends AnnotationGrepClient {
	
}
