/*
 * Internal view of the method grep; it adds nothing beyond the client queries.
 */
package cn.quasario.grep.annotated.internal;

import cn.quasario.grep.annotated.client.MethodGrepClient;

public interface MethodGrepInternal extends MethodGrepClient{
	
}
