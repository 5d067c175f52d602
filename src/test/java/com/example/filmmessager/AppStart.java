/*
 * Launches the app under Robolectric with native graphics so a run can be looked at without a
 * device. The stub server is started before anything else, because its start also sets the system
 * properties that point the app at it. The launcher activity is then found through the package
 * manager and built through its full set-up. Its decor view is drawn into a bitmap that is saved
 * as a PNG. printTexts then walks the view tree depth-first and prints each visible, non-empty
 * TextView text.
 */
package com.example.filmmessager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric against the stand-in server. It launches the
 * manifest's MAIN activity, writes a screenshot of its window to target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + TestServer.start().baseUrl());
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class is loaded from the launch intent's component name, so whichever
		// activity the manifest marks as launcher is the one started.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		// Idling runs the messages queued during set-up, so the screenshot shows their effect.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("user.dir"), "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + cls.getSimpleName() + ", screenshot " + png);
		printTexts(root);
	}

	private static void printTexts(View v) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
