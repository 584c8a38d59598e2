/*
 * Collects the annotations on one method during an ASM class scan, in the method grep's map. The
 * method body is not read, so every other event is ignored.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.info.MethodInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

public class MethodDefVisitor extends EmptyVisitor{
    
    private GrepRobotInternal grepClient;
    
    private MethodInfo info;
    
    public MethodDefVisitor(GrepRobotInternal grepClient, MethodInfo info){
        this.grepClient = grepClient;
        this.info = info;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        return CommonDef.grepAnnotation(grepClient, desc, info, grepClient.getMethodGrep().getAnnotatedMethodInfoMap());
    }
}
