// Stand-in for afinal's AjaxCallBack: the callback FinalHttp reports a request's result to (on the main thread).
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
