/*
 * Builds a vertical layout for a dialog's content: a button that dismisses the given dialog, and
 * below it a WebView that takes the remaining space.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hwd.game.cat.pack.master.R;

/**
 * ShowWebView's dialog content: a close button above a WebView that loads url.
 */
public class WapView extends LinearLayout {
    public WapView(Activity activity, final Dialog dialog, String url) {
        super(activity);
        setOrientation(VERTICAL);

        Button close = new Button(activity);
        close.setText(R.string.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(activity);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Loading starts in the constructor, before the view is attached. No WebViewClient or
        // settings are changed, so the WebView's defaults apply.
        webView.loadUrl(url);
    }
}
