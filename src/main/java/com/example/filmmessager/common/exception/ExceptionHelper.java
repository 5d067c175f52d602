package com.example.filmmessager.common.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * @category 处理捕捉到的异常（按 ExceptionConfig 设置）; may be called from any thread and with a null context
 * */
public class ExceptionHelper {

	private static final String TAG = "ExceptionHelper";

	public static void DealException(final Context context, Exception e) {
		if (!ExceptionConfig.IS_ENABLE) {
			throw new RuntimeException(e);
		}
		Log.e(TAG, String.valueOf(e), e);
		if (context != null && !TextUtils.isEmpty(ExceptionConfig.WARM_MESSAGE)) {
			final Context appContext = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, ExceptionConfig.WARM_MESSAGE,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (ExceptionConfig.IS_THROW) {
			throw new RuntimeException(e);
		}
	}
}
