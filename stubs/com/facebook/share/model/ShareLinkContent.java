// Stand-in for the Facebook SDK's ShareLinkContent (facebook-share needs support-library packages
// that no registry here serves): the builder keeps the link, title and description that ShareDialog
// sends; the image is not sent by Android's share chooser, so it is not kept.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
	private final Uri contentUrl;
	private final String contentTitle;
	private final String contentDescription;

	private ShareLinkContent(Builder b) {
		contentUrl = b.contentUrl;
		contentTitle = b.contentTitle;
		contentDescription = b.contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public static class Builder {
		private Uri contentUrl;
		private String contentTitle;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		/**
		 * This drops the image URL, unlike the SDK's builder, which keeps it for getImageUrl.
		 */
		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
