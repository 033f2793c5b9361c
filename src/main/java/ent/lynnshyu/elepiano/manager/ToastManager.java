/*
 * Shows short or long notices through a single reused Toast. A new message replaces the text and
 * duration of the current one instead of queuing a second toast, and cancelToast hides it.
 */
package ent.lynnshyu.elepiano.manager;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
	
	private Toast mToast = null;
	private Context context;
	
	public ToastManager(Context context) {
		this.context = context;
	}
	
	public void showToast(String text, boolean ifLonger) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, ifLonger ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}
		else {
			mToast.setText(text);
			mToast.setDuration(ifLonger ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
