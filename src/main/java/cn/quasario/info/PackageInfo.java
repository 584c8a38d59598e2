/*
 * Describes a package by name, built either from a loaded Package or from the name alone, which
 * leaves pkg null.
 */
package cn.quasario.info;

public class PackageInfo extends Annotatable implements Info {
	
	private final String name;
	
	private final Package pkg;
	
	public PackageInfo(Package pkg){
		super(pkg);
		this.pkg = pkg;
		this.name = pkg.getName();
	}
	
	public PackageInfo(String name){
		this.name = name;
		this.pkg = null;
	}
	
	public String getName(){
		return name;
	}
	
}
