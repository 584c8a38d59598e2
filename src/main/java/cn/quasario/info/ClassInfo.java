/*
 * A scanned class, named by its binary name.
 */
package cn.quasario.info;

public class ClassInfo extends Annotatable implements Info {

	private final String name;

	public ClassInfo(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

}
