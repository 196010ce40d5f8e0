// Stand-in for Simple Facebook (com.sromku.simple.fb.entities.Feed), which Maven Central does not
// serve. A post: its message and an optional picture URL.
package com.sromku.simple.fb.entities;

public class Feed {

	private final String message;
	private final String picture;

	private Feed(Builder builder) {
		message = builder.message;
		picture = builder.picture;
	}

	public String getMessage() {
		return message;
	}

	public String getPicture() {
		return picture;
	}

	public static class Builder {
		private String message;
		private String picture;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
