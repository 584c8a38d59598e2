/*
 * Collects the annotations on one class during an ASM class scan, in the class grep's map, and
 * hands each field to a FieldDefVisitor and each method to a MethodDefVisitor.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.info.ClassInfo;
import cn.quasario.info.FieldInfo;
import cn.quasario.info.MethodInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * grepClient, used below, comes from CommonDef.
 */
public class ClassDefVisitor extends CommonDef implements ClassVisitor{
    
    /**
     * The ClassInfo that readClassDef already cached; each FieldInfo and MethodInfo made here
     * points back to it as its declaring class.
     */
    private ClassInfo info;
    
    public ClassDefVisitor(GrepRobotInternal grepClient, ClassInfo info){
        super(grepClient);
        this.info = info;
    }

    /**
     * The header, source, outer class, attributes, inner classes and end are ignored; only
     * annotations, fields and methods matter here.
     */
    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {

    }

    @Override
    public void visitSource(String source, String debug) {

    }

    @Override
    public void visitOuterClass(String owner, String name, String desc) {

    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        // Class annotations go to the class grep's annotated-class map, which the tests read by
        // annotation class name.
        return grepAnnotation(grepClient, desc, info, grepClient.getClassGrep().getAnnotatedClassMap());
    }

    @Override
    public void visitAttribute(Attribute attr) {

    }

    @Override
    public void visitInnerClass(String name, String outerName, String innerName, int access) {

    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        return new FieldDefVisitor(grepClient, new FieldInfo(name, info));
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // The descriptor is kept so that overloads with the same name stay distinct.
        return new MethodDefVisitor(grepClient, new MethodInfo(name, desc, info));
    }

    @Override
    public void visitEnd() {

    }
}
