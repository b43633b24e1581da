/*
 * A service whose onBind returns null, so it offers no binding interface.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageNotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
