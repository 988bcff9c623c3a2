/* Stand-in for the ShareSDK share service: records what it is asked to share; sends nothing. */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

public abstract class Platform {
	public final List<ShareParams> shared = new ArrayList<ShareParams>();
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only records the params; unlike ShareSDK, nothing is sent and no listener callback ever
	 * fires.
	 */
	public void share(ShareParams params) {
		shared.add(params);
	}

	public PlatformDb getDb() {
		return db;
	}
}
