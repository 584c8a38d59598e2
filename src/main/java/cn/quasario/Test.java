/*
 * A one-method predicate over a value, such as the class name filter GrepRobotClient takes.
 */
package cn.quasario;

public interface Test<T> {
    
    public boolean test(T value);

}
