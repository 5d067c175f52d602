/*
 * Static helpers shared across the app's screens: they build and show dialogs, toasts and
 * notifications, read and write string preferences, and toggle the soft keyboard. Every dialog
 * builder stores its result in one static dialog field, so CloseDialog and IsDialogShowing only
 * ever see the most recently built dialog. The wait, delete and confirm dialogs go through
 * creatDialog and are skipped while a tracked dialog is showing, whereas the list, image and
 * custom-view dialogs overwrite the field unconditionally. Preferences go through one
 * SharedPreferences instance opened lazily from the first context passed in, and showToastHandler
 * needs setToastHandler to have been called first.
 */
package com.example.filmmessager.common;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ConstValues.DialogType;
import com.example.filmmessager.common.ConstValues.SharepreferenceKey;
import com.example.filmmessager.common.exception.MyException;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.DialogListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Tool class
public class CommonMethod {

	/**
	 * The single dialog that every Show method writes and CloseDialog dismisses; it stays null
	 * until the first dialog is built.
	 */
	private static Dialog dialog;
	/**
	 * 0 means not yet measured; the first GetDensity call fills it in, and later calls return it
	 * without touching the activity.
	 */
	private static float density = 0;
	/**
	 * Opened on the first preference read or write and reused for every later call, whatever
	 * context those calls pass.
	 */
	private static SharedPreferences mySharedPreferences;
	/**
	 * Set by setToastHandler; showToastHandler only posts to it.
	 */
	private static Handler disConnectHandler;

	// Get the screen density
	public static float GetDensity(Activity activity) {
		// The value is read once and then cached, so a device reporting 2.0 on the first call
		// returns 2.0 from every later call, even if a different activity is passed.
		if (density == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return density = dm.density;
		} else {
			return density;
		}
	}

	// Display Toast
	@SuppressLint("InflateParams")
	public static void ShowMyToast(Context mContext, String massage) {

		// Inflated with no parent, so the layout becomes the toast's own view and is not attached
		// to any hierarchy.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.toast_view, null);
		TextView text = (TextView) view.findViewById(R.id.toast);
		text.setText(massage);

		// makeText creates a standard toast, and setView below replaces its content with the
		// inflated layout, so the text shown is the one set on the TextView above.
		Toast toast = Toast.makeText(mContext, massage, Toast.LENGTH_SHORT);
		// set Toast
		toast.setGravity(Gravity.BOTTOM, 0, 200);
		toast.setView(view);
		toast.show();
	}

	// Dialogue prompting wait
	@SuppressLint("InflateParams")
	public static void ShowMyDialog(Activity mActivity, DialogType type) {
		// Skipping while a tracked dialog is showing keeps repeated calls from stacking several
		// spinners on top of each other.
		if (!IsDialogShowing()) {
			// Any exception while building or showing is caught below and dropped, so the caller
			// gets no signal when the spinner did not appear.
			try {
				// Only the wait type is handled by this overload; any other type does nothing.
				if (type.equals(DialogType.wait)) {
					creatDialog(mActivity, type, null, null, null);
					dialog.show();
				}
			} catch (Exception er) {
				er.getMessage();
			}
		}
	}

	// Dialogue prompting to confirm
	@SuppressLint("InflateParams")
	public static void ShowMyDialog(Context mContext, DialogType type,
			DialogInterface.OnClickListener sureListener) {
		// Only the delete type is handled; its message comes from the confirm_delete resource, and
		// other types show nothing.
		if (type.equals(DialogType.delete))// 删除确认
		{
			String message = mContext.getResources().getString(
					R.string.confirm_delete);
			ShowMyDialog(mContext, type, sureListener, message);
			dialog.show();
		}
	}

	// Dialogue prompting to confirm
	public static void ShowMyDialog(Context mContext, DialogType type,
			DialogInterface.OnClickListener sureListener, String message) {
		if (!IsDialogShowing()) {
			// The default cancel button just closes the shared dialog; the caller supplies only
			// the sure action.
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonMethod.CloseDialog();
				}
			};
			creatDialog(mContext, type, sureListener, cancelListener, message);
			dialog.show();
		}
	}

	// Dialogue prompting to confirm
	public static void ShowMyDialog(Context mContext, DialogType type,
			DialogInterface.OnClickListener sureListener,
			DialogInterface.OnClickListener cancelListener, String message) {
		// Both button actions come from the caller, so dismissing on cancel is the caller's job.
		if (!IsDialogShowing()) {
			creatDialog(mContext, type, sureListener, cancelListener, message);
			dialog.show();
		}
	}

	// List dialog
	public static void ShowMyDialogList(Activity mContext, View view) {
		// cancel button
		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(mContext.getResources().getString(R.string.select_list))
				.setPositiveButton(
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// The only button is labelled cancel and just closes the dialog; any
							// selection is handled by listeners inside the caller's view.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}

						}).create();

		// The shared field is replaced without checking IsDialogShowing, so a dialog shown earlier
		// can no longer be closed through CloseDialog.
		dialog.show();
	}

	// List dialog
	public static void ShowMyDialogList2(Activity mContext, View view) {

		// sure button
		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(mContext.getResources().getString(R.string.select_list))
				.setPositiveButton(
						mContext.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							// Same layout as ShowMyDialogList, but the single button reads sure;
							// ShowMyPhotoDialog uses this variant.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}
						}).create();
		dialog.show();
	}

	// Image dialog
	@SuppressLint("NewApi")
	public static void ShowMyImageDialog(Context mContext, String url)
			throws MyException {

		ImageView view = new ImageView(mContext);
		ImageHelper iHelper = new ImageHelper();
		iHelper.SetImgToView2(url, view, false);

		// The image view is the whole content, with one sure button that closes the dialog.
		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(
						mContext.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}
						})

				.create();

		dialog.show();
	}

	// Image dialog
	public static void ShowMyImageDialog2(Context mContext, Bitmap bm) {

		ImageView view = new ImageView(mContext);
		view.setImageBitmap(bm);

		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(
						mContext.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}
						})

				.create();
		// The slide animation is set on the window before show so that it already applies to the
		// entrance.
		dialog.getWindow().setWindowAnimations(R.style.dialog_slideinout_style);
		;
		dialog.show();
	}

	// List dialog with sure and cancel buttons
	public static void ShowMyDialogList(Activity mContext, View view,
			DialogInterface.OnClickListener listener) {
		// list dialog
		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(mContext.getResources().getString(R.string.select_list))
				.setPositiveButton(
						mContext.getResources().getString(R.string.sure), listener)
				.setNegativeButton(
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// The positive button runs the caller's listener, while the negative
							// one always just closes the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}
						}).create();
		dialog.show();
	}

	// List dialog with accept and reject buttons
	public static void ShowMyDialogList(Activity mContext, View view,
			DialogInterface.OnClickListener surelistener,
			DialogInterface.OnClickListener cancellistener, String title) {
		// list dialog
		dialog = new AlertDialog.Builder(mContext).setView(view).setTitle(title)
				.setPositiveButton("接受", surelistener)
				.setNegativeButton("拒绝", cancellistener).create();
		// Both button labels are fixed literals rather than resources, and both button actions
		// come from the caller.
		dialog.show();
	}

	// Dialogue prompting to confirm
	public static void ShowMyDialogList2(Activity mContext, View view,
			DialogInterface.OnClickListener listener, String title,
			String sureText, String cancelText) {

		// Title and button texts come from the caller, and the negative button always closes the
		// dialog.
		dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(title)
				.setPositiveButton(sureText, listener)
				.setNegativeButton(cancelText,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMethod.CloseDialog();
							}
						}).create();
		dialog.show();
	}

	// Dialogue prompting to confirm
	public static void ShowMyDialogList2(Activity mContext, View view,
			DialogInterface.OnClickListener surelistener,
			DialogInterface.OnClickListener cancellistener, String title,
			String sureText, String cancelText) {

		// Unlike the overload above, the negative button runs the caller's listener instead of
		// closing by itself.
		dialog = new AlertDialog.Builder(mContext).setView(view).setTitle(title)
				.setPositiveButton(sureText, surelistener)
				.setNegativeButton(cancelText, cancellistener).create();
		dialog.show();
	}

	public static void ShowMyDialogList2(Activity mContext, View view,
			DialogInterface.OnClickListener surelistener,
			DialogInterface.OnClickListener neutralistener,
			DialogInterface.OnClickListener cancellistener, String title,
			String sureText, String neutralText, String cancelText) {

		// Three buttons, each with caller-supplied text and action.
		dialog = new AlertDialog.Builder(mContext).setView(view).setTitle(title)
				.setPositiveButton(sureText, surelistener)
				.setNeutralButton(neutralText, neutralistener)
				.setNegativeButton(cancelText, cancellistener).create();
		dialog.show();
	}

	// Show Dialog
	@SuppressLint("InflateParams")
	public static void ShowMyDialog(Activity mContext, String[] data,
			OnItemClickListener listener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu,
				null);
		ListView listView = (ListView) view.findViewById(R.id.listMenu);

		List<String[]> listdata = new ArrayList<String[]>();

		// Each label becomes a pair of its index as text and the label, e.g. {"Edit","Delete"}
		// gives ["0","Edit"] and ["1","Delete"]; this is the row format that the List overload
		// below takes directly.
		for (int i = 0; i < data.length; i++) {
			String[] strArray = new String[2];
			strArray[0] = i + "";
			strArray[1] = data[i];
			listdata.add(strArray);
		}

		DialogListAdapter adapter = new DialogListAdapter(listdata, mContext);
		listView.setAdapter(adapter);
		// Clicking a row does not close the dialog, so the listener must call CloseDialog if the
		// menu should go away.
		listView.setOnItemClickListener(listener);

		ShowMyDialogList(mContext, view);
	}

	// Show Dialog
	@SuppressLint("InflateParams")
	public static void ShowMyDialog(Activity mContext, List<String[]> data,
			OnItemClickListener listener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu,
				null);
		ListView listView = (ListView) view.findViewById(R.id.listMenu);

		// The caller's rows are handed to the adapter as they are, so they must already be in the
		// pair format built above.
		DialogListAdapter adapter = new DialogListAdapter(data, mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		ShowMyDialogList(mContext, view);
	}

	@SuppressLint("InflateParams")
	public static void ShowMyPhotoDialog(Activity mContext, List<String> data,
			OnItemClickListener listener) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_grid_photo, null);
		GridView listView = (GridView) view.findViewById(R.id.mMenuGrid);
		// Each file path is wrapped in a one-key map so that SimpleAdapter binds it to the
		// item_iconimage view.
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("item_iconimage", data.get(i));
			list.add(m);
		}

		SimpleAdapter adapters = new SimpleAdapter(mContext, list,
				R.layout.item_common_image,
				new String[] { "item_iconimage" },
				new int[] { R.id.item_iconimage });
		adapters.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(android.view.View view, Object data,
					java.lang.String textRepresentation) {
				// Only the image view with non-null data is handled here; returning false lets
				// SimpleAdapter fall back to its default binding.
				if ((view instanceof ImageView) && (data != null)) {
					if (view.getId() == R.id.item_iconimage) {
						BitmapFactory.Options ops = new BitmapFactory.Options();
						// With inJustDecodeBounds set, this first decode only fills outWidth and
						// outHeight and returns no bitmap.
						ops.inJustDecodeBounds = true;
						Bitmap bm = BitmapFactory.decodeFile((String) data,
								ops);
						int maxWidth = 68;
						int maxHeight = 68;
						// The sample size is the larger of the integer width and height ratios to
						// 68 pixels; e.g. a 1360x680 image gives 20 against 10, so it is decoded
						// about 20 times smaller. An image under 68 pixels on both sides gives 0,
						// which BitmapFactory treats as 1, so it loads at full size.
						if (ops.outWidth / maxWidth > ops.outHeight / maxHeight)
							ops.inSampleSize = ops.outWidth / maxWidth;
						else
							ops.inSampleSize = ops.outHeight / maxHeight;

						ops.inJustDecodeBounds = false;
						// The second decode reads the pixels at the reduced size worked out above.
						bm = BitmapFactory.decodeFile((String) data, ops);
						((ImageView) view).setImageBitmap(bm);
						// Returning true tells the adapter that this view is already bound.
						return true;
					}
				}
				return false;
			}
		});

		listView.setAdapter(adapters);

		// Shown with a single sure button; tapping a photo is reported only through the caller's
		// listener.
		ShowMyDialogList2(mContext, view);

	}

	@SuppressLint({ "InflateParams", "InlinedApi" })
	public static void ShowMyDialog(Activity mContext, View view) {

		// A plain Dialog with a custom style; the caller's view is its whole content.
		dialog = new Dialog(mContext, R.style.Self_Dialog);

		Window window = dialog.getWindow();

		// set the position
		WindowManager.LayoutParams wl = window.getAttributes();
		// Bottom gravity, passed together with the view below, anchors the dialog to the bottom of
		// the screen.
		wl.gravity = Gravity.BOTTOM;
		// Call my own custom view
		dialog.setContentView(view, wl);

		dialog.show();
	}

	public static void ShowDialogBottomEdit(final Activity mContext, View view) {

		// Same as ShowMyDialog(Activity, View) but with the translucent style, and it raises the
		// keyboard on show.
		dialog = new Dialog(mContext, R.style.Self_Dialog_trans);

		Window window = dialog.getWindow();

		// set the position
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		// Call my own custom view
		dialog.setContentView(view, wl);

		// The toggle runs in onShow so that it happens once the dialog is on screen; since
		// SetKeyboadVisible(Context) toggles, a keyboard that is already open would be hidden
		// instead.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				SetKeyboadVisible(mContext);

			}
		});

		dialog.show();
	}

	// Close the Dialogue
	public static void CloseDialog() {
		// Only the dialog held in the field is closed; a null or already hidden dialog makes this
		// a no-op.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	// Dialogue
	@SuppressLint({ "InflateParams", "NewApi" })
	private static void creatDialog(Context mContext, DialogType type,
			DialogInterface.OnClickListener sureOnClickListener,
			DialogInterface.OnClickListener cancelOnClickListener,
			String message) {
		// A null type throws NullPointerException here, because equals is called on it.
		if (type.equals(DialogType.wait)) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_prompt, null);// 得到加载view

			ImageView progress = (ImageView) view
					.findViewById(R.id.progressBackground);

			ImageView fresh = (ImageView) view.findViewById(R.id.progressFresh);

			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.dialog_progress);

			fresh.startAnimation(animation);

			// An UNSPECIFIED spec lets the image take its natural size, which then sizes the
			// window; e.g. a 120x120 background gives a 120x120 dialog.
			int w = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			progress.measure(w, h);
			int height = progress.getMeasuredHeight();
			int width = progress.getMeasuredWidth();

			dialog = new Dialog(mContext, R.style.Translucent_NoTitle);

			// The content view gets the same measured size as the window, so the spinner fills the
			// dialog exactly.
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(width, height);
			WindowManager.LayoutParams params1 = dialog.getWindow()
					.getAttributes();
			params1.width = width;
			params1.height = height;
			// Zero offsets leave the window exactly at its gravity position.
			params1.x = 0;
			params1.y = 0;

			dialog.getWindow().setAttributes(params1);

			dialog.addContentView(view, params);

			// Not cancelable, so neither the back key nor an outside touch removes the spinner;
			// only CloseDialog does.
			dialog.setCancelable(false);

		} else if (type.equals(DialogType.delete)) {
			// The delete and confirm branches build identical alerts; they differ only in where
			// callers take the message from.
			dialog = new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getResources().getString(R.string.warning))
					.setMessage(message)
					.setPositiveButton(
							mContext.getResources().getString(R.string.sure),
							sureOnClickListener)
					.setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							cancelOnClickListener).create();
		} else if (type.equals(DialogType.confirm)) {

			dialog = new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getResources().getString(R.string.warning))
					.setMessage(message)
					.setPositiveButton(
							mContext.getResources().getString(R.string.sure),
							sureOnClickListener)
					.setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							cancelOnClickListener).create();
		}
	}

	// Whether the dialogue is currently displayed
	public static boolean IsDialogShowing() {
		// Null before any dialog has been built, which counts as not showing.
		if (dialog == null) {
			return false;
		} else {
			return dialog.isShowing();
		}
	}

	// Get custom value
	public static String GetSharepreferenceValue(Context context,
			SharepreferenceKey key) {
		// The preference file is opened once from the first context and cached; later contexts are
		// ignored.
		if (mySharedPreferences == null)
			mySharedPreferences = context.getSharedPreferences(
					ConstValues.BIGHOM, Activity.MODE_PRIVATE);
		// The constant's name is the stored key, and a missing key returns an empty string.
		String result = mySharedPreferences.getString(key.toString(), "");
		return result;
	}

	// Get custom value
	public static String GetSharepreferenceValue(Context context, String key) {
		if (mySharedPreferences == null)
			mySharedPreferences = context.getSharedPreferences(
					ConstValues.BIGHOM, Activity.MODE_PRIVATE);
		String result = mySharedPreferences.getString(key, "");
		return result;
	}

	// Add custom values
	public static void SetSharepreferenceValue(Context context,
			SharepreferenceKey key, String value) {
		if (mySharedPreferences == null)
			mySharedPreferences = context.getSharedPreferences(
					ConstValues.BIGHOM, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key.toString(), value);
		// commit writes synchronously; its success flag is ignored.
		editor.commit();

	}

	// Add custom values
	public static void SetSharepreferenceValue(Context context, String key,
			String value) {
		if (mySharedPreferences == null)
			mySharedPreferences = context.getSharedPreferences(
					ConstValues.BIGHOM, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// The key is already a String, so toString returns it unchanged and this stores under the
		// same key that GetSharepreferenceValue(Context, String) reads.
		editor.putString(key.toString(), value);
		editor.commit();
	}

	// Get the reference Handler corresponding to the activity
	public static void setToastHandler(Handler handler) {

		// A later call replaces the stored handler, so only the most recent one receives messages.
		disConnectHandler = handler;
	}

	// Display Toast
	public static void showToastHandler() {

		// Throws NullPointerException if setToastHandler was never called; it sends an empty
		// message with what 0, and what follows depends on the registered handler.
		disConnectHandler.sendEmptyMessage(0);
	}

	public static void ShowNotification(int notifyId, Context context,
			String text) {
		Notification n = new Notification(R.drawable.ic_launcher, context
				.getResources().getString(R.string.new_msg),
				System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped, and DEFAULT_ALL uses the default
		// sound, vibration and lights.
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.when = System.currentTimeMillis();
		CharSequence contentTitle = "影约";
		CharSequence contentText = context.getResources().getString(
				R.string.new_msg);
		// Tapping opens MainActivity with the extra transferExtra set to "1"; the MAIN action and
		// LAUNCHER category make the intent look like a launcher start.
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// 在Intent中添加 extra信息
		notificationIntent.putExtra("transferExtra", "1");

		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");

		// Request code 0 and identical intent contents mean every notification here shares one
		// PendingIntent; FLAG_IMMUTABLE keeps its intent from being altered when sent.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		n.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		NotificationManager mNotifMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same notifyId replaces the earlier notification instead of adding
		// a new one.
		mNotifMan.notify(notifyId, n);
	}

	public static void CancelNotification(int notifyId, Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes all notifications this app has posted.
		nm.cancelAll();
	}

	public static void SetKeyboadVisible(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so the
		// result depends on the current keyboard state.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// 切换键盘显示与否状态
	}

	public static void SetKeyboadVisible(View view, boolean isVisible) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isVisible) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; hiding uses the
			// view's window token, so the view must be attached to a window.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
