/*
 * Extends the client-facing robot interface with direct access to the four grep stores and a
 * per-class read hook, so code that fills those stores reaches them through one interface.
 */
package cn.quasario;

import cn.quasario.grep.annotated.AnnotationGrep;
import cn.quasario.grep.annotated.ClassGrep;
import cn.quasario.grep.annotated.FieldGrep;
import cn.quasario.grep.annotated.MethodGrep;

import java.util.List;

public interface GrepRobotInternal extends GrepRobotClient{

    ClassGrep getClassGrep();

    AnnotationGrep getAnnotationGrep();

    FieldGrep getFieldGrep();

    MethodGrep getMethodGrep();
	
	void readClassDef(String classBinaryName);
	
	 /**
     * get the annotation criterion on runtime.
     * @return
     */
    List<String> getAnnotationCriterion();
}
