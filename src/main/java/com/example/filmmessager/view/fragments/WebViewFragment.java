/*
 * Ticket-buying page shown inside MainActivity. onCreateView empties the tab content container and
 * sets MainActivity's header so that only the back image, wired to this fragment, and the title
 * show. It then loads ConstValues.WEBSITE in a WebView with JavaScript on. The casts assume the
 * host is MainActivity; any other host throws, and ExceptionHelper catches it.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.view.activities.MainActivity;

//购票网页
public class WebViewFragment extends Fragment implements View.OnClickListener {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_webview, container, false);
		try {
			// 清除所有界面
			((FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent)).removeAllViews();

			// 初始化标题栏
			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回", null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE, R.drawable.icon_header_back, this);
			((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存", null);
			((MainActivity) getActivity()).showHideRightImage(View.GONE, 0, null);
			((MainActivity) getActivity()).setTitle("购票");

			WebView webView = (WebView) view.findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			// 链接在本界面内打开
			webView.setWebViewClient(new WebViewClient());
			// 加载进度，完成后隐藏进度条
			final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView v, int newProgress) {
					// The bar follows the load percentage and hides at 100. For example, 45 shows
					// it at 45, and 100 hides it.
					progress.setProgress(newProgress);
					progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			});
			webView.loadUrl(ConstValues.WEBSITE);
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnImageLeft:// 返回
			// Only the back image is wired to this listener, so btnImageLeft is the only case. It
			// pops the top back-stack entry.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
}
