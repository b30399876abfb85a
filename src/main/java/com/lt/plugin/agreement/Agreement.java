/*
 * Runs the consent flow for the app's user agreement and privacy policy. showAgreement renders an
 * HTML string resource in a dialog and turns its links into spans. Each span opens
 * showWebAgreement, a bottom-anchored WebView dialog for one of the two documents. Agreeing stores
 * consent through AgreementStore and reports true. Refusing ends the process. The bridge methods
 * agreed, agreement, userAgreement and userPrivacy take JSON params; the first two report 0 when
 * agreed and 1 otherwise. The two dialog fields record which dialogs are open, and a non-null
 * agreementDialog blocks a second consent dialog until one of its buttons clears it.
 */
package com.lt.plugin.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.AgreementBridge;
import com.lt.plugin.AgreementStore;
import com.lt.plugin.DensityUtils;
import com.lt.plugin.PluginResult;
import com.lt.plugin.ResultCallback;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 隐私政策条款展示
 */
public class Agreement implements AgreementBridge {
    /**
     * agreementDialog is set from creation until either button is pressed, and showAgreement
     * checks it to refuse a second dialog; detailDialog holds the most recently built web dialog
     * and is cleared by a Done button.
     */
    private MaterialDialog agreementDialog, detailDialog;

    public void agreed(JSONObject params, final ActivityBase bridge, final PluginResult callbackContext) {
        // Stored consent is only written when params has an "agreed" key, and a value that can't
        // be read as a boolean counts as false. Either way the stored state is reported, so null
        // params simply query it.
        if (params != null && params.has("agreed")) {
            boolean isAgreed = params.optBoolean("agreed", false);
            AgreementStore.setAgreed(bridge, isAgreed);
        }
        AgreementStore.sendResult(AgreementStore.isAgreed(bridge) ? 0 : 1, "", callbackContext);
    }

    public void agreement(JSONObject params, final ActivityBase bridge, final PluginResult callbackContext) {
        // params are ignored. The callback is only ever invoked with true, so this sends 0 once
        // the user agrees. Refusal exits before sending, and if a consent dialog is already
        // pending nothing is sent at all.
        showAgreement(bridge, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                AgreementStore.sendResult(result ? 0 : 1, "", callbackContext);
            }
        });
    }

    public void userAgreement(JSONObject params, final ActivityBase bridge, final PluginResult callbackContext) {
        // Opens the user agreement viewer; params are ignored and callbackContext receives no
        // result, the same as userPrivacy below for the privacy policy.
        showWebAgreement(bridge, true);
    }

    public void userPrivacy(JSONObject params, final ActivityBase bridge, final PluginResult callbackContext) {
        showWebAgreement(bridge, false);
    }

    /**
     * 显示用户协议和隐私政策，点击拒绝主动结束进程
     */
    @Override
    public synchronized void showAgreement(final Context context, final ResultCallback<Boolean> callback) {
        // synchronized plus this check turn a second call into a no-op while the first dialog is
        // pending; that second call's callback never runs.
        if (agreementDialog != null) {
            return;
        }
        View view = View.inflate(context, R.layout.plugin_ag, null);
        TextView content = view.findViewById(R.id.content);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = context.getString(R.string.app_name);
        // The content resource is formatted with the app name as both of its arguments.
        String html = context.getString(R.string.plugin_ag_content, appName, appName);
        // The single-argument Html.fromHtml is deprecated from API 24 (N), so the mode-taking
        // overload is used there; legacy mode gives the same result as the old form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            content.setText(Html.fromHtml(html));
        }

        CharSequence text = content.getText();
        // With a movement method set, the TextView keeps the parsed HTML as Spannable, so this
        // branch swaps each URLSpan for a LinkSpan. Links then open the in-app viewer instead of
        // the default ACTION_VIEW intent.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) text;
            final URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // The builder copies both text and spans; clearing them drops the original URLSpans so
            // each link has a single click handler.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (final URLSpan urlSpan : urlSpans) {
                style.setSpan(new LinkSpan(new LinkSpan.ClickListener() {
                    @Override
                    public void onClick(View widget) {
                        showWebAgreement(context, "agreement://".equals(urlSpan.getURL()));
                    }
                }), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(style);
        }
        // Back and outside touches can't dismiss it, so only the two buttons below close it and
        // reset agreementDialog.
        agreementDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, true)
                .build();
        // Shared by both buttons. It dismisses the dialog and clears the field so showAgreement
        // can run again, then branches on the clicked view id.
        View.OnClickListener btnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementDialog != null && agreementDialog.isShowing()) {
                    agreementDialog.dismiss();
                }
                agreementDialog = null;
                if (v.getId() == R.id.refuse) {
                    // Ends the process directly, without calling the callback.
                    System.exit(0);
                } else {
                    // Any id other than refuse, which here can only be agree, persists consent
                    // before reporting true.
                    AgreementStore.setAgreed(context, true);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }
        };
        view.findViewById(R.id.refuse).setOnClickListener(btnClick);
        view.findViewById(R.id.agree).setOnClickListener(btnClick);
        agreementDialog.show();
    }

    /**
     * ClickableSpan that forwards taps to a listener, and does nothing when the listener is null;
     * it keeps ClickableSpan's default link drawing because updateDrawState is not overridden.
     */
    private static class LinkSpan extends ClickableSpan {
        private ClickListener listener;

        public LinkSpan(ClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        public interface ClickListener {
            void onClick(View widget);
        }
    }

    /**
     * 显示用户协议和隐私政策
     *
     * @param isUserAgreement true:用户协议，false:隐私政策
     */
    private void showWebAgreement(final Context context, final boolean isUserAgreement) {
        // Each call inflates, builds and shows a new dialog and overwrites detailDialog; it does
        // not check whether one is already open.
        View view = View.inflate(context, R.layout.plugin_ag_content, null);
        final WebView webView = view.findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width. Multiple windows
        // plus auto-opened windows route target=_blank links and window.open through
        // onCreateWindow below. Pinch zoom stays on with the on-screen zoom buttons hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may load http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String url;
        if (isUserAgreement) {
            url = context.getString(R.string.p_agreement_ua);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/agreement" + getLocaleSuffix(context) + ".html";
            }
        } else {
            url = context.getString(R.string.p_agreement_pp);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/privacy" + getLocaleSuffix(context) + ".html";
            }
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
                if (resultMsg != null) {
                    if (resultMsg.obj instanceof WebView.WebViewTransport) {
                        WebView newWebView = new WebView(view.getContext());
                        newWebView.setWebViewClient(new WebViewClient() {
                            private void openUri(Uri uri) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // If no activity can handle the URI, or starting it fails in
                                // another way, the exception is printed and swallowed.
                                try {
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Both overrides are present because the String form is the one called
                            // before API 24 and the request form from API 24. Returning true stops
                            // the hidden WebView from loading the URL itself.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                openUri(Uri.parse(url));
                                return true;
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                openUri(request.getUrl());
                                return true;
                            }
                        });
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();
                    }
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Always uses the bundled asset for the same document and never retries the configured
            // URL; the file choice matches the one made before loading.
            private void loadFallback(WebView view) {
                String url = "file:///android_asset/agreement" + getLocaleSuffix(context) + ".html";
                if (!isUserAgreement) {
                    url = "file:///android_asset/privacy" + getLocaleSuffix(context) + ".html";
                }
                view.loadUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFallback(view);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // From API 23 errors are also reported for subresources; only a failed main
                // document replaces the page, so a broken image does not.
                if (request.isForMainFrame()) {
                    loadFallback(view);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request.isForMainFrame()) {
                    loadFallback(view);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error shows the local copy instead of the remote page.
                loadFallback(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl("" + request.getUrl());
                return true;
            }
        });
        webView.loadUrl(url);
        // Back and outside touches can't close it, so only Done does. customView(view, false)
        // skips the scroll wrapper because the WebView scrolls itself.
        detailDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .customView(view, false).showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Once shown, the window is anchored to the bottom, made full width and
                        // sized to 0.85 of the display height; for example, a 2000px display gives
                        // a 1700px window.
                        final Window window = ((MaterialDialog) dialog).getWindow();
                        if (window == null) {
                            return;
                        }
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams p = window.getAttributes();

                        // 高度设置为屏幕的0.85
                        WindowManager m = window.getWindowManager();
                        if (m != null) {
                            Display d = m.getDefaultDisplay();
                            Point point = new Point();
                            d.getSize(point);
                            // When the display size reads as zero, the window keeps its default
                            // height. A non-positive value there, such as a layout constant, then
                            // skips the WebView resize below.
                            if (point.y > 0) {
                                p.height = (int) (point.y * 0.85d);
                            }
                        }
                        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(p);
                        if (p.height > 0) {
                            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                            // The WebView gets the window height minus 44dp. For example, 1700px
                            // at density 3 gives 1700 - 132 = 1568px.
                            layoutParams.height = p.height - DensityUtils.dp2px(context, 44);
                            webView.setLayoutParams(layoutParams);
                        }
                    }
                })
                .build();
        // A local copy is kept because a later call may replace the field. Done dismisses the
        // dialog it was built with, then clears the field whichever dialog it holds.
        final MaterialDialog dialog = detailDialog;
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                detailDialog = null;
            }
        });
        detailDialog.show();
    }

    /**
     * Reads the primary locale through Configuration.locale. A zh language with country CN gives
     * "-zh". A zh language with any other country, or none (zh_TW, zh_HK, plain zh), gives
     * "-zh-tw". Every other language, or a missing locale, gives "".
     */
    private String getLocaleSuffix(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        if (language.startsWith("zh")) {
            return "CN".equals(locale.getCountry()) ? "-zh" : "-zh-tw";
        }
        return "";
    }
}
