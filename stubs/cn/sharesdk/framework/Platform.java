// Stand-in for the MobTech share SDK (com.mob, cn.sharesdk), which no registry serves: only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/** Shares through Android's own share sheet. */
public class Platform
{
	public static final int ACTION_SHARE = 9;

	public static class ShareParams
	{
		private String m_title, m_text, m_imageUrl, m_url;

		public void setTitle(String title) { m_title = title; }

		public void setText(String text) { m_text = text; }

		public void setImageUrl(String imageUrl) { m_imageUrl = imageUrl; }

		public void setUrl(String url) { m_url = url; }

		public String getTitle() { return m_title; }

		public String getText() { return m_text; }

		public String getImageUrl() { return m_imageUrl; }

		public String getUrl() { return m_url; }
	}

	private final Context m_context;
	private PlatformActionListener m_listener;

	public Platform(Context context)
	{
		m_context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		m_listener = listener;
	}

	/** Opens a text/plain share chooser with the title, text, image url and url, then reports completion (or the error). */
	public void share(ShareParams sp)
	{
		StringBuilder body = new StringBuilder();
		for (String s : new String[] { sp.getTitle(), sp.getText(), sp.getImageUrl(), sp.getUrl() })
		{
			if (s != null && s.length() > 0) body.append(body.length() > 0 ? "\n" : "").append(s);
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle()).putExtra(Intent.EXTRA_TEXT, body.toString());
		try
		{
			m_context.startActivity(Intent.createChooser(send, sp.getTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (RuntimeException e)
		{
			if (m_listener != null) m_listener.onError(this, ACTION_SHARE, e);
			return;
		}
		if (m_listener != null) m_listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
