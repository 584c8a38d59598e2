/*
 * Demonstrates GrepRobot on this package. main first registers what to look for, then narrows the
 * scan with a class-name filter, and only then calls startup. Every query and printout comes after
 * startup.
 */
package example;

import cn.quasario.GrepRobot;
import cn.quasario.Test;
import cn.quasario.info.ClassInfo;
import cn.quasario.info.FieldInfo;
import cn.quasario.info.HierarchyInfo;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.MethodInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Scans its own package and prints what GrepRobot finds there: the classes, method and field
 * annotated with Service, the calls of Greeter.greet and of new Greeter(String), and the
 * subclasses of Greeter.
 */
@GrepRobotExample.Service
public class GrepRobotExample {

	/**
	 * No retention is declared, so the annotation gets the default class retention and cannot be
	 * read through reflection at run time.
	 */
	public @interface Service {
	}

	public static class Greeter {
		public Greeter(String name) {
		}

		public void greet(Object whom) {
		}
	}

	@Service
	public static class LoudGreeter extends Greeter {
		@Service
		String volume = "loud";

		public LoudGreeter() {
			// Calls Greeter(String) through super rather than through new.
			super("loud");
		}

		@Service
		public void greetAll(String[] names) {
			// A call of greet from within the example package, passing a String where greet
			// declares Object.
			greet(names[0]);
		}
	}

	public static void main(String[] args) throws Exception {
		Method greet = Greeter.class.getMethod("greet", Object.class);
		Constructor<?> newGreeter = Greeter.class.getConstructor(String.class);
		GrepRobot robot = new GrepRobot();
		robot.addAnnotation(Service.class);
		robot.addCalledMethod(greet);
		robot.addCalledConstructor(newGreeter);
		robot.addParentClass(Greeter.class);
		// Only class names starting with example. pass the filter, which keeps the scan to this
		// package.
		robot.setClassNameFilter(new Test<String>() {
			public boolean test(String name) {
				return name.startsWith("example.");
			}
		});
		robot.startup();

		for (ClassInfo info : robot.findAnnotatedClasses(Service.class)) {
			System.out.println("annotated class:  " + info.getName());
		}
		for (MethodInfo info : robot.findAnnotatedMethods(Service.class)) {
			System.out.println("annotated method: " + info.getDeclaringClass().getName() + "." + info.getName() + info.getDesc());
		}
		for (FieldInfo info : robot.findAnnotatedFields(Service.class)) {
			System.out.println("annotated field:  " + info.getDeclaringClass().getName() + "." + info.getName());
		}
		for (InvokeInfo info : robot.getInvokeInfos(greet)) {
			System.out.println("call of greet(Object): " + info);
		}
		for (InvokeInfo info : robot.getInvokeInfos(newGreeter)) {
			System.out.println("call of Greeter(String): " + info);
		}
		// Prints the children of the node registered for Greeter; the only subclass declared here
		// is LoudGreeter.
		for (HierarchyInfo child : robot.getHierarchyChild(Greeter.class).getChildren()) {
			System.out.println("subclass:         " + child.getType().getName());
		}
	}
}
