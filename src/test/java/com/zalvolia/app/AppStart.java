/*
 * Starts the main activity against the stub server set up by AppTest and lets its worker threads
 * deliver. It then prints every visible text in the window and writes a PNG of it. print walks the
 * view tree depth first, and the picture is drawn by the decor view onto a bitmap of its own size.
 */
package com.zalvolia.app;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolia.app.ui.main.MainActivity;

/**
 * Starts the app: the stub server on 127.0.0.1, the app's server setting pointed at it, the
 * launcher activity under Robolectric. Prints the texts on the screen and saves a picture of it
 * as target/app-start.png. Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + server.url());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A condition that always holds idles the main looper once, running what is already
		// posted.
		waitFor(() -> true);
		View root = main.getWindow().getDecorView();
		print(root);
		// ARGB_8888 keeps full colour; the size is the decor view's laid-out size.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality value, but the API needs one.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + file.getAbsolutePath());
	}

	private static void print(View v) {
		// A hidden view is skipped together with all its children, even visible ones.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("screen text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
