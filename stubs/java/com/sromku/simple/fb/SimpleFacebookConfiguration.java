// Stand-in for Simple Facebook (com.sromku.simple.fb.SimpleFacebookConfiguration), which Maven
// Central does not serve. It keeps the values the app sets through its Builder.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

	final String appId;
	final String namespace;
	final Permission[] permissions;

	private SimpleFacebookConfiguration(Builder builder) {
		appId = builder.appId;
		namespace = builder.namespace;
		permissions = builder.permissions;
	}

	public static class Builder {
		private String appId;
		private String namespace;
		private Permission[] permissions;

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			this.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
