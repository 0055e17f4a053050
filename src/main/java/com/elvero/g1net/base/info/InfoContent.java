package com.elvero.g1net.base.info;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.fragments.AuthRequestDialogFragment;
import com.elvero.g1net.base.common.IContent;
import com.elvero.g1net.base.common.IContentCallBack;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.networking.Contracts.GetObjectResponse;
import com.elvero.g1net.base.networking.MobiLessonRequestManager;

import org.json.JSONObject;

/**
 * Shows an Info lesson: asks the app's server for the page and shows its HTML in a WebView under
 * the toolbar. Leaving is safe once the page has arrived; before that, back asks first.
 */
public class InfoContent implements IContent {

    private static final String TAG = "InfoContent";

    /**
     * Page setting that marks the lesson completed once it has been viewed.
     */
    private static final String SETTING_COMPLETE_ON_VIEW = "completeOnView";

    private final Info mInfo;
    private InfoPageResponseData mPageData;

    // These belong to one hosting activity, so they are not serialized with the content.
    private transient Context mContext;
    private transient IContentCallBack mCallBack;
    private transient WebView mWebView;

    public InfoContent(Info info) {
        this.mInfo = info;
    }

    @Override
    public void initiate(Context context, IContentCallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;

        // A failed or refused request shows RetryableMethod's retry prompt; its retry reuses this
        // listener.
        MobiLessonRequestManager.performGetObjectRequest(mInfo.getID(), context, new MobiLessonRequestManager.OnRequestListener() {
            @Override
            public void onRequestCompleted(Object result) {
                GetObjectResponse response = (GetObjectResponse) result;
                if (response.getData() instanceof InfoPageResponseData) {
                    onPageArrived((InfoPageResponseData) response.getData());
                } else {
                    Log.d(TAG, "no info page in the response for " + mInfo.getID());
                }
            }

            @Override
            public void onRequestStarted() {
                Log.d(TAG, "loading page " + mInfo.getID());
            }

            @Override
            public void onRequestFailed(int errCode) {
                Log.d(TAG, "loading page " + mInfo.getID() + " failed: " + errCode);
            }
        });
    }

    private void onPageArrived(InfoPageResponseData pageData) {
        mPageData = pageData;

        // ContentActivity builds the view right after initiate; it is gone once the host is
        // destroyed, and an answer that comes later has nothing to show.
        if (mWebView != null)
            showPage();

        mCallBack.onSafeBack();
    }

    private void showPage() {
        // The server URL is the base, so relative links and images in the page resolve against it.
        String baseUrl = ThemeDataSourceManager.getInstance(mContext).themeServerUrl(mContext);
        mWebView.loadDataWithBaseURL(baseUrl, mPageData.getContent(), "text/html", "UTF-8", null);
    }

    @Override
    public View getView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.content_info, null);

        mWebView = view.findViewById(R.id.info_webview);
        mWebView.setWebViewClient(new InfoWebViewClient());

        return view;
    }

    /**
     * Whether leaving the loaded page should report the lesson as completed. False until the page
     * has arrived and when its settings do not ask for it.
     */
    public boolean contentShouldCompleteOnView() {
        if (mPageData == null)
            return false;

        JSONObject settings = mPageData.getSettings();
        return settings != null && settings.optBoolean(SETTING_COMPLETE_ON_VIEW, false);
    }

    /**
     * The lesson id as a number, as the onSetObject event carries it.
     */
    public int getContentId() {
        return Integer.parseInt(mInfo.getID());
    }

    @Override
    public boolean displayActionbar() {
        return true;
    }

    @Override
    public boolean shouldAllowRotation() {
        return true;
    }

    @Override
    public void onResume() {
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
    }

    // A page asks for neither camera nor location, starts no activity for a result and requests no
    // permission, so these have nothing to do.
    @Override
    public void onGetCamera() {
    }

    @Override
    public void onGetLocation() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // The WebView follows the host's resume and pause; start and stop add nothing to that.
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Back always goes to the host, which asks before leaving until onSafeBack has been called.
     */
    @Override
    public void onOSBackBtnPressed() {
        mCallBack.onHandleBackPressed();
    }

    /**
     * Answers HTTP authentication requests from the page with AuthRequestDialogFragment.
     */
    private class InfoWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            Log.d(TAG, "auth request from " + host + ", realm " + realm);

            AuthRequestDialogFragment dialog = AuthRequestDialogFragment.newInstance(new AuthRequestDialogFragment.Callback() {
                @Override
                public void login(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            });
            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "AuthRequestDialogFragment");
        }
    }
}
