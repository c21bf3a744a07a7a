/*
 * Holds a single boolean that can be shared and changed by reference.
 */
package Main;

public final class Flags {
	// 布尔值标识
	public boolean enabled;
}
