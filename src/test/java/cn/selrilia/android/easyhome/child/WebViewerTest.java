/*
 * Robolectric tests of WebViewer, a screen that shows a web page and answers it through a
 * JavaScript bridge. Each test logs in and opens PAGE. It then calls methods by reflection on the
 * object the viewer registered as webbridge, the way page script would. The viewer's replies are
 * read back as the last javascript: URL loaded into the WebView. Started activities, toasts and
 * what the server recorded in server.state() show the side effects. page, web and bridge are
 * static and take an AppHost, so other test classes can use them.
 */
package cn.selrilia.android.easyhome.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.selrilia.android.easyhome.child.ui.activity.WebViewer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mykidedu.android.common.event.FileUploadResultEvent;
import com.mykidedu.android.common.persist.SmartFile;
import com.pingplusplus.android.PaymentActivity;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebViewerTest extends AppHost {
	private static final String PAGE = "https://h5.kidhome.example/notice.html";
	private WebViewer w;
	private ShadowWebView web;

	/** A logged-in parent's web view on url. */
	static WebViewer page(AppHost h, String url) throws Exception {
		shadowOf(ContainerTest.login(h)).getNextStartedActivity();
		return h.launch(WebViewer.class, new Intent(h.app, WebViewer.class).putExtra(WebViewer.TITLE, "").putExtra(WebViewer.URL, url));
	}

	static ShadowWebView web(WebViewer w) {
		return shadowOf((WebView) ((ViewGroup) w.findViewById(R.id.ll_container)).getChildAt(0));
	}

	/** Calls the JS bridge's method as the page would. */
	static Object bridge(ShadowWebView web, String name, Object... args) throws Exception {
		Object bridge = web.getJavascriptInterface("webbridge");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError(name);
	}

	private void open() throws Exception {
		w = page(this, PAGE);
		web = web(w);
	}

	private Object js(String name, Object... args) throws Exception {
		return bridge(web, name, args);
	}

	/**
	 * Polls until the viewer has called back into the page with a javascript: URL starting with
	 * prefix. Adding the nonce to the prefix, as fileDownload does with ('d2', tells two answers
	 * of one kind apart.
	 */
	private void waitPage(String prefix) throws Exception {
		waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:" + prefix));
	}

	/** Page asks for an upload of the given type; the user picks that source and the picker answers with uri. */
	private void pick(String nonce, String type, int button, Uri uri) throws Exception {
		js("$_exec_require_file_upload", nonce, type, false);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// The activity started by the popup's button is taken off the queue and answered with
		// RESULT_OK and uri as its data, as a picker returning that file would.
		Intent chooser = shadowOf(w).getNextStartedActivity();
		shadowOf(w).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private JsonArray uploads() {
		return server.state().getAsJsonArray("uploads");
	}

	// 13: page loads; bridge answers the child's ids; set_backurl then title back loads it
	@Test
	public void bridgeAnswersChildAndBackUrl() throws Exception {
		open();
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertEquals(11L, js("$_exec_request_userid"));
		assertEquals(app.getToken(), js("$_exec_request_token"));
		assertFalse(app.getToken().isEmpty());
		assertEquals("{\"id\":1,\"name\":\"阳光幼儿园\"}", js("$_exec_request_school"));
		assertEquals("{\"id\":31,\"name\":\"大一班\"}", js("$_exec_request_class"));
		assertEquals("{\"id\":101,\"name\":\"张小明\"}", js("$_exec_request_student"));
		js("$_exec_require_open_webview", "https://www.example.com/");
		idle();
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertEquals("非法的网页地址", ShadowToast.getTextOfLatestToast());
		js("$_exec_require_open_webview", PAGE + "?p=2");
		idle();
		assertEquals(PAGE + "?p=2", web.getLastLoadedUrl());
		// A real WebView calls the bridge on its own thread.
		View left = w.findViewById(R.id.main_title_bar_left_txt);
		// submit().get() blocks until the bridge call has returned on the other thread; idle()
		// then runs on the main looper what it handed over, before the title bar is checked.
		Executors.newSingleThreadExecutor().submit(() -> js("$_exec_set_backurl", false, "")).get();
		idle();
		assertEquals(View.GONE, left.getVisibility());
		Executors.newSingleThreadExecutor().submit(() -> js("$_exec_set_backurl", true, PAGE + "#list")).get();
		idle();
		// With a back URL set, the first click loads it and keeps the screen open. The second
		// click finishes the screen, so the back URL serves one click only.
		left.performClick();
		assertEquals(PAGE + "#list", web.getLastLoadedUrl());
		assertFalse(w.isFinishing());
		left.performClick();
		assertTrue(w.isFinishing());
	}

	// 14: picked image uploads and the page gets the server name; a missing video reports failure
	@Test
	public void fileUpload() throws Exception {
		open();
		File png = new File(app.getCacheDir(), "p.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		pick("n1", "image", R.id.bt_pop_pic, Uri.fromFile(png));
		waitPage("$_exec_notice_file_upload");
		assertEquals(1, uploads().size());
		// The server stores the upload under a name of its own, so the expected callback is built
		// from the recorded name. That callback carries the nonce, 1, success, that name and an
		// empty last field.
		String name = uploads().get(0).getAsJsonObject().get("name").getAsString();
		assertEquals("javascript:$_exec_notice_file_upload('n1',1,'success','" + name + "','')", web.getLastLoadedUrl());
		// none.mp4 is never created, so the page gets 0, failure and empty fields for this pick.
		pick("n2", "video", R.id.bt_pop_video, Uri.fromFile(new File(app.getCacheDir(), "none.mp4")));
		idle();
		assertEquals("javascript:$_exec_notice_file_upload('n2',0,'failure','','')", web.getLastLoadedUrl());
	}

	// rule: a video over 30 MB is refused without uploading
	@Test
	public void oversizeVideoNotUploaded() throws Exception {
		open();
		File big = new File(app.getCacheDir(), "big.mp4");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 30 MB plus one byte is 31457281 bytes, just past the limit; setLength sizes the file
			// without writing any content.
			f.setLength(30L * 1024 * 1024 + 1);
		}
		pick("v1", "video", R.id.bt_pop_video, Uri.fromFile(big));
		idle();
		assertEquals("javascript:$_exec_notice_file_upload('v1',0,'failure','','')", web.getLastLoadedUrl());
		// Gives an upload that had started time to reach the server, so the empty list shows that
		// none was sent.
		Thread.sleep(300);
		assertEquals(0, uploads().size());
	}

	// rule: task ids keep a nonce with "-"; another screen's upload result is ignored
	@Test
	public void taskIds() throws Exception {
		open();
		assertEquals("a-b", w.parse_taskid(w.make_taskid("a-b")));
		// Toasts are reset first, so the null check below proves that this result, whose task id
		// this screen never made, raised no toast and loaded nothing.
		ShadowToast.reset();
		EventBus.getDefault().post(new FileUploadResultEvent("other-1", 1, new SmartFile("other-1", "", "x")));
		idle();
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// 15: download saves the file and tells the page; a missing file reports failure
	@Test
	public void fileDownload() throws Exception {
		open();
		js("$_exec_require_file_download", "d1", server.url() + "/files/easyhome-2.apk");
		waitPage("$_exec_notice_file_download");
		assertEquals("javascript:$_exec_notice_file_download('d1',1, 'success','','')", web.getLastLoadedUrl());
		// getFileSavePath("x") is used only for its folder. Exactly one file there, an .apk with
		// the served bytes, shows the download was saved once and in full.
		File[] saved = new File(app.getFileSavePath("x")).getParentFile().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".apk"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/apidata/files/easyhome-2.apk")),
				Files.readAllBytes(saved[0].toPath()));
		assertEquals("文件已保存到" + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		js("$_exec_require_file_download", "d2", server.url() + "/files/none.apk");
		waitPage("$_exec_notice_file_download('d2'");
		assertEquals("javascript:$_exec_notice_file_download('d2',0, 'failure','','')", web.getLastLoadedUrl());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	// 16: payment by order: charge from the server, payment screen's answer to the page and the server
	@Test
	public void paymentOrder() throws Exception {
		open();
		js("$_exec_require_payment_order", "p1", "order1", "");
		Dialog d = ShadowDialog.getLatestDialog();
		// Choosing the WeChat option closes the dialog and asks the server for a charge. The
		// recorded request carries channel wx, and the charge id reaches PaymentActivity in its
		// charge extra.
		d.findViewById(R.id.ll_pay_weixin).performClick();
		assertFalse(d.isShowing());
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		Intent pay = shadowOf(w).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject order = server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals("order1", order.getAsJsonObject("request").get("orderno").getAsString());
		assertEquals("wx", order.getAsJsonObject("request").get("channel").getAsString());
		assertTrue(pay.getStringExtra("charge").contains(order.getAsJsonObject("charge").get("id").getAsString()));
		// The payment screen is only created; the result it set is handed back to the viewer as if
		// it had finished.
		Activity payActivity = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
		shadowOf(w).receiveResult(pay, shadowOf(payActivity).getResultCode(), shadowOf(payActivity).getResultIntent());
		idle();
		assertEquals("javascript:$_exec_notice_payment('p1',0,\"支付服务不可用\")", web.getLastLoadedUrl());
		// The viewer reports the outcome to the server separately, so the test polls until the
		// order has a result before it checks the reason and message.
		waitFor(() -> server.state().getAsJsonArray("orders").get(0).getAsJsonObject().has("result"));
		JsonObject result = server.state().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonObject("result");
		assertEquals(WebViewer.PAY_RESULT_FAILED, result.get("reason").getAsInt());
		assertEquals("支付服务不可用", result.get("errmsg").getAsString());
	}

	// 17: share button from the page hands the share to the share sheet
	@Test
	public void share() throws Exception {
		open();
		View right = w.findViewById(R.id.main_title_bar_right_txt);
		js("$_exec_set_share", true, "通知", "明天放假", PAGE, "https://h5.kidhome.example/a.png");
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("分享", ((android.widget.TextView) right).getText().toString());
		right.performClick();
		Intent chooser = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the title, text, image URL and page URL, one per line and in that
		// order.
		assertEquals("通知\n明天放假\nhttps://h5.kidhome.example/a.png\n" + PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		js("$_exec_set_share", false, "", "", "", "");
		assertEquals(View.GONE, right.getVisibility());
	}
}
