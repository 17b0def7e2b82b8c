/*
 * Shows a web page inside a dialog fragment and reports its progress to an optional listener. The
 * URL is either passed whole or built from the configured protocol, game platform host, a path and
 * request parameters. The content stays hidden until a page finishes; each page start shows a
 * separate non-cancelable loading dialog, removed when a page finishes, a new page starts or the
 * fragment stops. URL and initial parameters are saved in instance state and restored in onCreate,
 * so a fragment recreated through the no-argument constructor loads the same page, but without a
 * listener.
 */
package com.talveren.giraffe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.Logger;
import com.talveren.giraffe.utility.Utils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class WebViewDialog extends DialogFragment {
    public static final String TAG = "WebViewDialog";
    /**
     * Width and height in density-independent pixels; only the width entry is applied, as the
     * minimum width.
     */
    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final LinearLayout.LayoutParams FILL =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    /**
     * Background color of the title bar.
     */
    static final int TW_BLUE = 0xFFC0DEED;
    private LinearLayout mContent;
    protected String mUrl;
    protected WebView mWebView;
    private DialogListener mListener;
    private TextView mTitle;

    /**
     * Drawable resource id for the title icon; 0 means no icon.
     */
    private int mIcon;
    private HashMap<String, String> initParameters;


    /**
     * construct a dialog with a path on the game platform host, listener and the initial parameters
     */
    public WebViewDialog(String url, HashMap<String, String> parameters, DialogListener listener) {
        this(url, parameters);
        mListener = listener;
    }

    public WebViewDialog(String url, HashMap<String, String> parameters) {
        RequestParams reqParams = Utils.createRequestParams(parameters);
        Configuration config = Configuration.getInstance();
        StringBuilder build = new StringBuilder(config.getProtocol());
        build.append("://").append(config.getGpfhost()).append(url).append("?")
                .append(reqParams.toString());
        this.mUrl = build.toString();

        initParameters = parameters;
    }

    /**
     * Construct a WebViewDialog with url and listener
     * @param url the url to render in the dialog
     * @param listener notified when the page starts, completes, fails or the dialog closes
     */
    public WebViewDialog(String url, DialogListener listener) {
        // The URL is used as given and initParameters stays null.
        mUrl = url;
        mListener = listener;
    }

    /**
     * Used when the system recreates the fragment; mUrl then comes from the saved state.
     */
    public WebViewDialog() {

    }

    public WebView getWebView() {
        return mWebView;
    }

    protected HashMap<String, String> getInitParameters(){
        return this.initParameters;
    }

    /**
     * Subclasses can override this, setUpWebView and loadUrl to change how the page is loaded and
     * observed.
     */
    protected WebViewClient getWebClient() {
        return new CustomWebViewClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Must run before onCreateView, which loads mUrl.
        restoreInitialParams(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", this.mUrl);
        outState.putSerializable("initParameters", this.initParameters);
    }

    /**
     * The listener hears onClose before the dismissal; any exception thrown by dismiss is ignored.
     */
    public void dismissWithSuccess(boolean success) {
        if (mListener != null) {
            mListener.onClose(this, success);
        } try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = new LinearLayout(getActivity());
        mContent.setOrientation(LinearLayout.VERTICAL);
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // The shorter side picks the table, so a 720×1280 screen is portrait. At density 2.0 the
        // portrait minimum width is 280 × 2.0 + 0.5 = 560.5, truncated to 560 pixels.
        float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT
                : DIMENSIONS_LANDSCAPE;

        mContent.setMinimumWidth((int) (dimensions[0] * scale + 0.5f));
        // Hidden until onPageFinished, so only the loading dialog shows while the first page
        // loads.
        mContent.setVisibility(View.GONE);

        // The title is added before the web view so it sits above it; both need mContent, created
        // above.
        setUpTitle();
        setUpWebView(savedInstanceState);
        loadUrl();

        return mContent;
    }

    private void restoreInitialParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String savedUrl = savedInstanceState.getString("url");
            // Saved values replace constructor values only when present.
            if (savedUrl != null) {
                mUrl = savedUrl;
            }

            HashMap<String, String> saveParams = (HashMap) savedInstanceState.getSerializable("initParameters");
            if (saveParams != null) {
                this.initParameters = saveParams;
            }
        }
    }

    protected void loadUrl() {
        mWebView.loadUrl(mUrl);
    }

    private void setUpTitle() {
        Drawable icon = null;
        if (mIcon != 0) {
            icon = getActivity().getResources().getDrawable(mIcon);
        }

        mTitle = new TextView(getActivity());
        mTitle.setText("");
        mTitle.setVisibility(View.GONE);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(TW_BLUE);
        mTitle.setPadding(MARGIN + PADDING,
                MARGIN,
                MARGIN,
                MARGIN);
        mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
        if (icon != null) {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        mContent.addView(mTitle);
    }

    /**
     * Shown as its own fragment under the tag "loading", which removeProgress looks up.
     */
    private void showProgress() {
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        DialogFragment fragment = new LoadingFragment();
        fragment.show(ft, "loading");
    }

    private void removeProgress() {
        // Exceptions are swallowed, for example when getActivity() returns null because the
        // fragment is no longer attached.
        try {
            DialogFragment prev = (DialogFragment)
                    getActivity().getSupportFragmentManager().findFragmentByTag("loading");
            if (prev != null) {
                prev.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * JavaScript is enabled for loaded pages and password saving is turned off; the view fills
     * mContent below the title.
     */
    protected void setUpWebView(Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(getWebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mContent.addView(mWebView, FILL);
    }

    /**
     * Stops both the loading dialog and any page load when the fragment leaves the screen, so
     * neither outlives it.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeProgress();
        mWebView.stopLoading();
    }


    /**
     * Each callback does nothing by default, so a subclass overrides only those it needs.
     */
    public static class DialogListener {
        public void onStart(WebViewDialog dialog, String url) {}

        public void onComplete(WebViewDialog dialog, String url) {}

        public void onError(DialogError e) {}

        public void onCancel() {}

        public void onClose(WebViewDialog webViewDialog, boolean success) {}

        /**
         * Returning true keeps the WebView from loading that URL itself.
         */
        public boolean shouldOverrideUrlLoading(String url) { return false; }
    }

    protected class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a listener every link loads inside the WebView.
            return mListener != null ? mListener.shouldOverrideUrlLoading(url) : false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The listener gets onError and the dialog is then dismissed directly, so onClose is
            // not called on this path.
            if (mListener != null) {
                mListener.onError(new DialogError(description, errorCode, failingUrl));
            }
            WebViewDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, "WebView loading URL: " + url);
            if (mListener != null) {
                mListener.onStart(WebViewDialog.this, url);
            }
            super.onPageStarted(view, url, favicon);
            // A loading dialog left from an earlier page start is dismissed before a new one is
            // shown.
            removeProgress();
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            // A missing or empty page title leaves the title bar hidden.
            if (title != null && title.length() > 0) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(title);
            }
            mContent.setVisibility(View.VISIBLE);
            // Removing before posting keeps repeated page finishes from running several relayout
            // loops at once.
            mContent.removeCallbacks(mRelayoutTask);
            mContent.post(mRelayoutTask);
            removeProgress();

            if (mListener != null) {
                mListener.onComplete(WebViewDialog.this, url);
            }
        }
    }

    // Re-requests layout of the content every 500 ms once a page has finished loading, until the
    // dialog's window is gone
    private Runnable mRelayoutTask = new Runnable() {
        public void run() {
            if (mContent.getWindowToken() == null) {
                return;
            }
            mContent.requestLayout();
            mContent.postDelayed(this, 500);
        }
    };

    /**
     * Not cancelable, so the back key does not close it; removeProgress does.
     */
    public static class LoadingFragment extends DialogFragment {
        String message = "Loading...";

        /**
         * The system needs this public no-argument constructor to recreate the fragment.
         */
        public LoadingFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog pDialog = new ProgressDialog(this.getActivity());
            pDialog.setMessage(message);
            pDialog.setIcon(0);
            pDialog.setCancelable(false);
            return pDialog;
        }
    }
}
