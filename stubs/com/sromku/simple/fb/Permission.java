/* Stand-in for Simple Facebook's permissions: the kinds a user can refuse. */
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
