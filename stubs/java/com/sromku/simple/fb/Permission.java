// Stand-in for Simple Facebook (com.sromku.simple.fb.Permission), which Maven Central does not
// serve. Only the permissions and the type the app names.
package com.sromku.simple.fb;

public enum Permission {
	EMAIL,
	PUBLISH_ACTION;

	public enum Type {
		READ,
		PUBLISH
	}
}
