/*
 * Displays one web page in a full-fragment WebView. newInstance stores the address in the
 * fragment's arguments, and onCreateView reads it back and loads it.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** A made-up card of the server, shown as its web page. */
public class HtmlCardFragment extends Fragment {

    public static HtmlCardFragment newInstance(String url) {
        HtmlCardFragment fragment = new HtmlCardFragment();
        Bundle args = new Bundle();
        // Because the address is kept in the arguments, it is still there when the framework
        // recreates the fragment.
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of passing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        // Needs arguments that hold "url", so the fragment must be created through newInstance.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
