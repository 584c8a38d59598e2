/*
 * Internal view of the field grep; it adds nothing beyond the client queries.
 */
package cn.quasario.grep.annotated.internal;

import cn.quasario.grep.annotated.client.FieldGrepClient;

public interface FieldGrepInternal extends FieldGrepClient{
	
}
