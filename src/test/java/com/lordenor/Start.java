package com.lordenor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the launcher as a phone would against the stand-in server, waits
 * for the home screen to show its nearby lists, prints the texts it shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Harness.setUp();
		System.out.println("stand-in server at " + Harness.server().url());
		final Activity home = Harness.home();
		// Wait for the nearby list to be filled, so the printed texts and screenshot include its
		// rows.
		Harness.waitFor(() -> ((Myapp) home.getApplication()).List_Plusone_Id_Place.size() > 0);
		View root = home.getWindow().getDecorView();
		System.out.println("screen: " + home.getClass().getSimpleName());
		print(root);
		// The decor view has a size only after layout. A zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality argument is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
		Harness.tearDown();
	}

	private static void print(View view) {
		// Invisible views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
