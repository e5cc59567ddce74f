// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.wspace.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView of the given size (clamped to the room its parent gives) that reports page events to one listener. */
public class SmartWebView
{
	public interface WebViewListener
	{
		void onStart(String url);

		void onFinish(String url);

		void onProgress(int progress);

		void onError(String url, int code, String msg);

		void onTitle(String title);
	}

	private final WebView m_webview;
	private WebViewListener m_listener;
	private boolean m_pageError = false;

	/** type is not used. */
	public SmartWebView(Context context, int type, final int w, final int h)
	{
		m_webview = new WebView(context)
		{
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
			}
		};
		m_webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				m_pageError = false;
				if (m_listener != null) m_listener.onStart(url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (m_listener != null) m_listener.onFinish(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				m_pageError = true;
				if (m_listener != null) m_listener.onError(failingUrl, errorCode, description);
			}
		});
		m_webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (m_listener != null) m_listener.onProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				if (m_listener != null) m_listener.onTitle(title);
			}
		});
	}

	public void setListener(WebViewListener listener)
	{
		m_listener = listener;
	}

	public void addJSInterface(Object obj, String name)
	{
		m_webview.addJavascriptInterface(obj, name);
	}

	public void enableJavaScript()
	{
		m_webview.getSettings().setJavaScriptEnabled(true);
	}

	public WebView getView()
	{
		return m_webview;
	}

	public void LoadURL(String url)
	{
		m_webview.loadUrl(url);
	}

	public void Resume()
	{
		m_webview.onResume();
	}

	public void Pause()
	{
		m_webview.onPause();
	}

	public void Destory()
	{
		if (m_webview.getParent() instanceof ViewGroup) ((ViewGroup) m_webview.getParent()).removeView(m_webview);
		m_webview.destroy();
	}

	/** True once the current page failed to load, until the next page starts. */
	public boolean isPageError()
	{
		return m_pageError;
	}

	public boolean canGoBack()
	{
		return m_webview.canGoBack();
	}

	public void goBack()
	{
		m_webview.goBack();
	}
}
