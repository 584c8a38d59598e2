/*
 * Base for the definition visitors, holding the shared robot they read criteria from and report
 * into.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;

public class CommonDef{
	protected GrepRobotInternal grepClient;
	
	public CommonDef(GrepRobotInternal grepClient) {
		this.grepClient = grepClient;
	}
}
