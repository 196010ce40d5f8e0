// Stand-in for Simple Facebook (com.sromku.simple.fb.listeners.OnLoginListener), which Maven
// Central does not serve. The callbacks the app overrides.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

	void onLogin();

	void onNotAcceptingPermissions(Permission.Type type);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
