/*
 * Drives Agreement's plugin actions against a Robolectric activity and records each result code
 * through a stub PluginResult. The tests inspect the dialogs and WebViews those actions open
 * through ShadowDialog's latest dialog. JUnit builds a fresh instance per test, so each test
 * starts with its own activity, Agreement and empty code list. Two helpers fetch the newest
 * dialog's web view and fake a failing request that is either for the main frame or for a
 * sub-resource.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /**
     * setupActivity takes the activity through create, start and resume, so dialogs shown on it
     * can attach to a live window.
     */
    private final ActivityBase activity = Robolectric.setupActivity(ActivityBase.class);
    private final Agreement agreement = new Agreement();
    /**
     * Codes in the order they arrive; the stub drops the message and needKeep.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final PluginResult result = new PluginResult() {
        @Override
        public void sendResult(int code, String message, boolean needKeep) {
            codes.add(code);
        }
    };

    @Test
    public void agreedStoresTheChoiceAndReportsIt() throws Exception {
        // Expected codes: true stores and gives 0. Null params on a fresh Agreement still give 0,
        // so the stored choice is read back. After false is stored, an empty object gives 1.
        agreement.agreed(new JSONObject("{\"agreed\":true}"), activity, result);
        new Agreement().agreed(null, activity, result);
        agreement.agreed(new JSONObject("{\"agreed\":false}"), activity, result);
        agreement.agreed(new JSONObject(), activity, result);
        assertEquals(List.of(0, 0, 1, 1), codes);
    }

    @Test
    public void termsDialogStaysOpenUntilAgreeStoresAndReports() {
        agreement.agreement(null, activity, result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        String appName = activity.getString(R.string.app_name);
        // This fails unless the app name appears at least twice, because a missing name makes both
        // indexes -1.
        assertNotEquals(text.indexOf(appName), text.lastIndexOf(appName));
        // Back must not dismiss it, and a second call must reuse the same dialog rather than stack
        // a new one.
        dialog.onBackPressed();
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        agreement.agreement(null, activity, result);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(0), codes);
        // After Agree stored the choice, a bare agreed call reports 0 as well.
        agreement.agreed(null, activity, result);
        assertEquals(List.of(0, 0), codes);
    }

    @Test
    public void linksOpenTheirDocuments() {
        // A null callback is enough here, because only the links in the dialog text are exercised.
        agreement.showAgreement(activity, null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Each span opens a new viewer dialog, so latestWebView reads the viewer the click just
        // opened.
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals("file:///android_asset/agreement.html", shadowOf(latestWebView()).getLastLoadedUrl());
        links[1].onClick(content);
        assertEquals("file:///android_asset/privacy.html", shadowOf(latestWebView()).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void viewerShowsTheBundledDocumentAtTheBottomUntilDone() {
        agreement.userAgreement(null, activity, result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = latestWebView();
        // A second viewer opened before the first is closed.
        agreement.userPrivacy(null, activity, result);
        Dialog second = ShadowDialog.getLatestDialog();
        // Runs the posted main-looper work so the first viewer has loaded its page before its URL
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point size = new Point();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(Gravity.BOTTOM, params.gravity);
        // Height is 85% of the display height, truncated by the cast. For example, a 1920 px
        // display gives 1632.
        assertEquals((int) (size.y * 0.85d), params.height);
        // 44dp is 132 px at 3x density.
        assertEquals(params.height - 132, web.getLayoutParams().height);

        // Each viewer has its own Done button, so closing the first leaves the second showing.
        dialog.findViewById(R.id.done).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(second.isShowing());
        second.findViewById(R.id.done).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseInChinaGetsZh() {
        agreement.userPrivacy(null, activity, result);
        assertEquals("file:///android_asset/privacy-zh.html", shadowOf(latestWebView()).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void otherChineseGetsZhTw() {
        agreement.userAgreement(null, activity, result);
        assertEquals("file:///android_asset/agreement-zh-tw.html", shadowOf(latestWebView()).getLastLoadedUrl());
    }

    @Test
    public void failedPageLoadsTheBundledOneButFailedResourcesDoNot() {
        agreement.userPrivacy(null, activity, result);
        WebView web = latestWebView();
        // Loads a remote URL first, so a fallback to the bundled asset shows up as a change in the
        // last loaded URL.
        web.loadUrl("https://example.invalid/");
        // A failed sub-resource must leave the page alone; only a main-frame failure below reloads
        // the bundled privacy page.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals("https://example.invalid/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newWindowLinksOpenOutsideTheApp() {
        agreement.userAgreement(null, activity, result);
        WebView web = latestWebView();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // onCreateWindow must return true and place a new WebView in the transport. URLs that new
        // window tries to load then leave the app as an ACTION_VIEW intent started on the
        // activity.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView window = transport.getWebView();
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://example.invalid/terms");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.invalid/terms", intent.getDataString());
    }

    private static WebView latestWebView() {
        // Looks up the web view in the newest dialog, whichever action opened it.
        return ShadowDialog.getLatestDialog().findViewById(R.id.web);
    }

    /**
     * Only isForMainFrame varies between calls. The request is always a GET for the same URL, with
     * no headers, no redirect and no gesture.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.invalid/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
