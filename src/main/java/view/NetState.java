package view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import config.UserConfig;

/**
 * Connectivity receiver: every change is posted as a what == 1 message, arg1 = 1 when online.
 */
public class NetState extends BroadcastReceiver {

	private Handler handler;

	public NetState(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reports the current state, whatever the intent says. The handler must be non-null.
		Message msg = handler.obtainMessage(1);
		msg.arg1 = UserConfig.checkhasnet(context) ? 1 : 0;
		handler.sendMessage(msg);
	}
}
