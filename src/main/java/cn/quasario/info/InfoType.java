/*
 * Kinds of program element described by the scanner: classes, methods, fields, packages and
 * annotations.
 */
package cn.quasario.info;

public enum InfoType {
    
    Class, Method, Field, Package, Annotation

}
