/*
 * Shows the web payment page passed in the "url" argument and watches where it navigates. A
 * success or error redirect path shows a toast, reports RESULT_OK or RESULT_CANCELED to the target
 * fragment, and leaves the screen. A spinner replaces the page while each load is in progress.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;

public class LydiaWebViewFragment extends Fragment {

    /**
     * Must match the key the opener uses; LydiaInitFragment stores the URL under "url".
     */
    public static final String KEY_URL = "url";

    WebView webView;

    ProgressBar progressBar;

    public LydiaWebViewFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lydia_webview, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Lydia");
        setHasOptionsMenu(true);


        String url = getArguments().getString(KEY_URL);

        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Hides the page while it loads; onPageFinished shows it again and hides the
                // spinner.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // The redirect URL is matched by substring, so the path counts wherever it appears
                // in the URL.
                if (url.contains("/payment/lydia/redirect/success")) {

                    Toast.makeText(LydiaWebViewFragment.this.getActivity(), getString(R.string.payment_success), Toast.LENGTH_SHORT).show();
                    dismiss(Activity.RESULT_OK);

                } else if (url.contains("/payment/lydia/redirect/error")) {

                    Toast.makeText(LydiaWebViewFragment.this.getActivity(), getString(R.string.payment_failure), Toast.LENGTH_SHORT).show();
                    dismiss(Activity.RESULT_CANCELED);

                } else {

                    // Every other link loads inside this same view rather than in an outside
                    // browser; returning true tells the WebView the app handled the navigation.
                    view.loadUrl(url);
                }

                return true;
            }
        });

        webView.clearCache(true);

        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(url);




        return view;
    }

    /**
     * Hands the result straight to the target fragment's onActivityResult with the target request
     * code, then leaves with a back press. The opener must have set a target.
     */
    public void dismiss(int resultCode) {

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, getActivity().getIntent());
        getActivity().onBackPressed();

    }


}
