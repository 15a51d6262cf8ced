/*
 * Loads a given URL as soon as it is built and reports how the load ended through Handlers the
 * caller supplies. These cover a timeout or load error, a page whose title does not match an
 * expected one, a page shown successfully, and a page script calling close. isRecieve and
 * isErrorEnd are shared by the client callbacks and a delayed timeout handler. Once a timeout or
 * error has ended the load, later finish and error callbacks return early. Link clicks open in an
 * outside app unless host checking keeps them here.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class MyWebView extends WebView {

	Context con;
	String Url;
	String UrlHost;
	boolean isLinkCheck;
	long timeout_ms = 0;
	Handler hanTimeout = null;
	
	boolean isJsClose = false;
	Handler hanJsClose = null;
	
	String OkTitle = "";
	boolean is404NotFound = false;
	Handler han404NotFound = null;
	
	Handler hanDispOk = null;

	boolean isRecieve = false;	// a page finished loading or an error came back
	boolean isErrorEnd = false;	// the timeout fired or an error came back; later callbacks are ignored

	public MyWebView(Context _con, String _Url, long _timeout_ms, Handler _hanTimeout, boolean _isLinkCheck, String _UrlHost ) {
		super(_con);
		con = _con;
		Url = _Url;
		timeout_ms = _timeout_ms;
		hanTimeout = _hanTimeout;
		UrlHost = _UrlHost;
		isLinkCheck = _isLinkCheck;

		WebSettings set = getSettings();
		set.setBuiltInZoomControls(false);
		set.setPluginsEnabled(true);
		set.setJavaScriptEnabled(true);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		WebViewClient cli = new WebViewClient()
		{
			// Returning false lets this view load the link itself; returning true means it was
			// handled by starting an ACTION_VIEW activity. With isLinkCheck off or UrlHost null,
			// every link goes out.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Globals.Log("<<MyWebView>>shouldOverrideUrlLoading url="+url+", v="+view.getContentHeight());
				
				// links to the own host stay in this view, everything else opens externally
				if (isLinkCheck && url!=null && UrlHost!=null)
				{
					String host = Uri.parse(url).getHost();
					Globals.Log("<<MyWebView>> host="+host+", equals?="+UrlHost);
					if (host!=null && host.equals(UrlHost))
					{
						return false;

					}
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				con.startActivity(intent);

				return true;
			}
			public void onPageFinished(WebView view, String url)
			{
				Globals.Log("<<MyWebView>> onPageFinished url="+url+" title="+view.getTitle());
				
				super.onPageFinished(view, url);
				
				if (isErrorEnd)
					return;
				isRecieve = true;

				// When title checking is on, any title other than OkTitle, null included, fires
				// han404NotFound and skips hanDispOk.
				if (is404NotFound && han404NotFound!=null)
				{
					String title = "";
					if (view!=null)
						title = view.getTitle();
					boolean isOk = false;
					if (title!=null && title.equals(OkTitle))
						isOk = true;
					if (!isOk)
					{
						try
						{
							han404NotFound.sendEmptyMessage(0);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						return;
					}
				}
				if (hanDispOk!=null)
				{
					try
					{
						// The success signal arrives one second after the page finishes.
						hanDispOk.sendEmptyMessageDelayed(0, 1000);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Globals.Log("<<MyWebView>> onReceivedError errorCode="+errorCode+", desc="+description+", failingUrl="+failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (isErrorEnd)
					return;
				isRecieve = true;
				isErrorEnd = true;

				// Errors go to hanTimeout first. han404NotFound is used only when hanTimeout is
				// null, for example after MyClear.
				if (hanTimeout!=null)
				{
					try
					{
						hanTimeout.sendEmptyMessage(0);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				} else if (is404NotFound && han404NotFound!=null)
				{
					try
					{
						han404NotFound.sendEmptyMessage(0);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		WebChromeClient chrome = new WebChromeClient(){
			// Page alerts show as a native dialog, and returning true stops the WebView from
			// showing its own. The script is released only when "ok" is pressed.
			public boolean onJsAlert(WebView view,String url,String message,final JsResult result) 
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(con);
				dlg.setMessage(message);
				dlg.setPositiveButton("ok",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				dlg.show();
				return true;
			}
		};

		setWebViewClient(cli);
		setWebChromeClient(chrome);
		
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(par);

		// Both flags are reset before loading starts, so the timeout check starts from a clean
		// state.
		isRecieve = false;
		isErrorEnd = false;
		loadUrl(Url);
		
		// A timeout of zero or less means no timeout check at all.
		if (timeout_ms > 0)
		{
			Handler hanTmOut = new Handler()
			{
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// Any finish or error before the delay has passed cancels the timeout.
					// Otherwise isErrorEnd is set so later callbacks are ignored.
					if (isRecieve)
					{
						Globals.Log("<<MyWebView>> hanTimeout [Already Recieve] (Handler is nothing do)");
						return;
					}
					isErrorEnd = true;
					Globals.Log("<<MyWebView>> hanTimeout [Can not Recieve...] (TimeoutClose!)");
					if (hanTimeout!=null)
					{
						try
						{
							hanTimeout.sendEmptyMessage(0);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			};
			try
			{
				hanTmOut.sendEmptyMessageDelayed(0, timeout_ms);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		Globals.Log("<<MyWebView>> construct OK!");
	}
	/**
	 * After this call, timeouts and errors are no longer reported through hanTimeout.
	 */
	public void MyClear()
	{
		clearView();
		hanTimeout = null;
	}
	public void MyEnableNotFound(boolean enable, Handler han, String title)
	{
		is404NotFound = enable;
		han404NotFound = han;
		OkTitle = title;
	}
	public void setLoadOk(Handler han)
	{
		hanDispOk = han;
	}
	/**
	 * Page scripts can call andr.close(). close sends to hanJsClose whenever it is set, without
	 * checking isJsClose.
	 */
	public void MyEnableClose(boolean enable, Handler han)
	{
		isJsClose = enable;
		hanJsClose = han;
		addJavascriptInterface(new MyObj(), "andr");
	}
	public class MyObj
	{
		@JavascriptInterface
		public void close()
		{
			if (hanJsClose!=null) {
				try
				{
					hanJsClose.sendEmptyMessage(0);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
