/*
 * Runs an HTTP GET on a new background thread and passes the response body to a Handler. Connect
 * and read timeouts are both 5000 ms. A non-200 status or any exception leaves the text empty. In
 * every case exactly one Message is sent, with the text as obj and what left at 0, so the
 * receiving handler has to treat an empty string as a failure.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GlobalsNetwork {
	
	public static void NetWorkAccess(final String _url, final Handler _hand) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				String sMessage = "";
				HttpClient cli = new DefaultHttpClient();
				try {
					HttpParams cliparam = cli.getParams();
					HttpConnectionParams.setConnectionTimeout(cliparam, 5000);
					HttpConnectionParams.setSoTimeout(cliparam, 5000);
					HttpGet method = new HttpGet(_url);
					method.setHeader("Connection", "Keep-Alive");
					HttpResponse res = cli.execute(method);
					if (res.getStatusLine().getStatusCode() == 200) {
						sMessage = EntityUtils.toString(res.getEntity(), "UTF-8");
					} else {
						throw new Exception("StatusCode!=200");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down in finally, after the body has already
					// been read into a String.
					cli.getConnectionManager().shutdown();
				}
				Message msg = new Message();
				msg.obj = sMessage;
				_hand.sendMessage(msg);
			}
		});
		th.start();
	}

}
