/*
 * Shares a title, text, image and link through the ShareSDK platform, filling blank fields with
 * app defaults.
 */
package cn.selrilia.android.easyhome.child.util;

import android.content.Context;

import cc.zuv.lang.StringUtils;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class ShareSDKUtils {

	/**
	 * 分享; 空的标题、图片和链接用 MyKidConfig 的默认值
	 */
	public static void showShare(PlatformActionListener listener, Context context, String title,
			String content, String imageurl, String url) {
		Platform platform = new Platform(context);
		platform.setPlatformActionListener(listener);
		Platform.ShareParams sp = new Platform.ShareParams();
		// A null or empty title falls back to MyKidConfig.SHARE_TITLE; the image and url below use
		// their own defaults the same way.
		sp.setTitle(StringUtils.NotEmpty(title) ? title : MyKidConfig.SHARE_TITLE);
		// Text has no default and becomes an empty string.
		sp.setText(StringUtils.NotEmpty(content) ? content : "");
		sp.setImageUrl(StringUtils.NotEmpty(imageurl) ? imageurl : MyKidConfig.SHARE_IMAGE_URL);
		sp.setUrl(StringUtils.NotEmpty(url) ? url : MyKidConfig.SHARE_SITE_URL);
		// The outcome arrives through the listener set above, not as a return value.
		platform.share(sp);
	}
}
