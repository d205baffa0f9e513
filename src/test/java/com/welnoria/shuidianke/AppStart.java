/*
 * Robolectric test that drives the first launch. MainActivity starts Login for a result, and the
 * test fills and submits the form, then hands Login's result back to MainActivity. It then visits
 * each of the three tabs, printing its visible texts and saving a screenshot. Real sleeps
 * alternate with idling the paused main looper so background image loads can finish and post back.
 */
package com.welnoria.shuidianke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoria.shuidianke.activity.Login;
import com.welnoria.shuidianke.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as a person would see it (README: "Start"): MainActivity under Robolectric
 * against the stand-in server, a seeded user logged in through Login, then each tab shown: its
 * texts printed and its picture written to target/tab-N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends WithServer {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity must have opened Login for a result during setup; if it did not, there is
		// no intent and this line fails.
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		click(login.findViewById(R.id.button1));
		// Robolectric does not pass results between separately built activities, so the test
		// delivers Login's result itself.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		View screen = main.getWindow().getDecorView();
		for (int tab = 0; tab < 3; tab++) {
			// false skips the page animation, so the tab is in place at once.
			pager.setCurrentItem(tab, false);
			// Sleeping lets Glide's background threads run in real time, and idling then runs what
			// they posted to the main looper; the loop gives about 1 s of each.
			for (int i = 0; i < 20; i++) { // Glide loads its pictures
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			System.out.println("== tab " + tab + " ==");
			printTexts(pager.getChildAt(tab));
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap)); // the first frame starts Glide's fade-in
			// One second of looper time lets the fade finish before the second draw captures the
			// final frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and target/ must already exist for
			// the file to open.
			File png = new File("target/tab-" + tab + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		}
	}

	private static void printTexts(View view) {
		// Hidden and gone views are skipped along with their subtrees, so a hidden unread badge
		// prints nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
