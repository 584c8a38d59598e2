/*
 * Collects the annotations on one field during an ASM class scan. An annotation whose name is in
 * the robot's criterion is attached to the FieldInfo, and the field is listed under that name in
 * the field grep's map (see CommonDef.grepAnnotation).
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.grep.annotated.FieldGrep;
import cn.quasario.info.FieldInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.FieldVisitor;

public class FieldDefVisitor extends CommonDef implements FieldVisitor{
    
    private FieldInfo info;
    
    private FieldGrep fieldGrep;
    
    public FieldDefVisitor(GrepRobotInternal grepClient, FieldInfo info){
        super(grepClient);
        this.info = info;
        this.fieldGrep = grepClient.getFieldGrep();
    }
    

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        return grepAnnotation(grepClient, desc, info, fieldGrep.getAnnotatedFieldMap());
    }

    @Override
    public void visitAttribute(Attribute attr) {

    }

    @Override
    public void visitEnd() {

    }
}
