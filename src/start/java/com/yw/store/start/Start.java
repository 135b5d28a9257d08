package com.yw.store.start;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yw.store.utils.ImageUtils;
import com.yw.stub.StandInProviders;
import com.yw.stub.StandInServer;

/**
 * Starts the store under Robolectric, its host here: the stand-in server, the real YWApplication
 * from the manifest, three contacts on the device, the launcher activity (or the one named by
 * -Dstart.activity); runs the main looper until the screen settles, prints the texts on screen
 * (dialogs first) and writes target/screenshot.png.
 * -Dstart.steps acts as a user would first, steps separated by ";": "TEXT" taps the shown view with
 * that text, "NAME=VALUE" types into the field with that id name or hint, "back" presses Back,
 * "swipe" pages the shown pager forward.
 * Tests use the same steps.
 */
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Run.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			StandInServer.start();
			StandInProviders.register();
			for (String contact : new String[] { "张三", "李四", "Alice" }) {
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.DISPLAY_NAME, contact);
				RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
			}
			String name = System.getProperty("start.activity", "");
			Activity activity = name.length() == 0 ? launch(null) : launch(Class.forName(name));
			for (String step : System.getProperty("start.steps", "").split(";")) {
				if (step.length() > 0) {
					System.out.println("== step: " + step);
					int eq = step.indexOf('=');
					activity = eq < 0 ? tap(activity, step) : type(activity, step.substring(0, eq), step.substring(eq + 1));
				}
			}
			View decor = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getName());
			for (Intent intent : OUTSIDE) {
				System.out.println("== started outside the app: " + intent);
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (String text : screenTexts(activity)) {
				System.out.println(text);
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			List<View> windows = windows(activity);
			for (int i = windows.size() - 1; i >= 0; i--) {
				View window = windows.get(i);
				canvas.save();
				canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
			File png = new File(System.getProperty("start.screenshot"));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot: " + png.getAbsolutePath());
		}
	}

	/** Intents for other apps (installer, dialer, ...) started since the launch. */
	public static final List<Intent> OUTSIDE = new ArrayList<Intent>();

	/** The activities started and not finished, the current one first. */
	private static final LinkedList<ActivityController<? extends Activity>> STACK = new LinkedList<ActivityController<? extends Activity>>();

	/**
	 * Starts the launcher activity (or the given one) and follows the activities it starts. The
	 * launcher starts as on a device where the store ran before (its guide seen), unless
	 * -Dstart.firstRun=true. The device has storage mounted, the stand-in media store and contacts,
	 * and a media player that plays any source (for 30 s).
	 */
	public static Activity launch(Class<?> cls) throws Exception {
		STACK.clear();
		OUTSIDE.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) {
			StandInProviders.register();
		}
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(30000, 0);
			}
		});
		bindServices();
		Intent intent = cls != null ? new Intent(RuntimeEnvironment.getApplication(), cls)
				: RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (cls == null && !Boolean.getBoolean("start.firstRun")) {
			ImageUtils.setSharePreferences(RuntimeEnvironment.getApplication(), "is_guide", true);
		}
		STACK.push(start(intent));
		return settle(STACK.peek().get(), 40);
	}

	/**
	 * Robolectric binds no service by itself: the manifest's services are created for real and
	 * handed to whoever binds them, as the device would.
	 */
	@SuppressWarnings("unchecked")
	private static void bindServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : services) {
			Intent intent = new Intent().setClassName(app, info.name);
			Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create().get();
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Runs the main looper, letting background work finish, for the given number of rounds of
	 * 100 ms. An activity started meanwhile is created and shown over the current one, which
	 * pauses and stops; when it finishes, the one below gets its result and resumes, as on a device.
	 */
	public static Activity settle(Activity current, int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
				OUTSIDE.add(next);
			} else if (next != null && singleTask(next) != null) {
				ActivityController<? extends Activity> task = singleTask(next);
				while (STACK.peek() != task) {
					STACK.peek().get().finish();
					STACK.pop().pause().stop().destroy();
				}
				task.newIntent(next).restart().resume();
			} else if (next != null) {
				ActivityController<? extends Activity> below = STACK.peek();
				below.pause();
				STACK.push(start(next));
				if (!below.get().isFinishing()) {
					below.stop();
				}
			}
			while (STACK.size() > 1 && STACK.peek().get().isFinishing()) {
				ActivityController<? extends Activity> done = STACK.pop();
				if (!STACK.peek().get().isFinishing()) {
					try {
						Shadows.shadowOf(STACK.peek().get()).receiveResult(done.getIntent(),
								Shadows.shadowOf(done.get()).getResultCode(), Shadows.shadowOf(done.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without asking for a result
					}
					STACK.peek().restart().resume();
				}
				done.pause().stop().destroy();
			}
		}
		return STACK.peek().get();
	}

	/** The running instance a singleTask activity's intent brings back, or null. */
	private static ActivityController<? extends Activity> singleTask(Intent intent) throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		for (ActivityController<? extends Activity> c : STACK) {
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && c.get().getClass().getName().equals(info.name)
					&& !c.get().isFinishing()) {
				return c;
			}
		}
		return null;
	}

	/** Taps the shown view with the text (a list row through its list), or presses Back. */
	public static Activity tap(Activity activity, String text) throws Exception {
		if (text.equals("back")) {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null && dialog.isShowing()) {
					dialog.dispatchKeyEvent(key);
				} else {
					activity.dispatchKeyEvent(key);
				}
			}
			return settle(activity, 20);
		}
		if (text.equals("swipe")) {
			ViewPager pager = (ViewPager) find(activity, ViewPager.class);
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			return settle(activity, 10);
		}
		View view = find(activity, text);
		if (view == null) {
			throw new IllegalStateException("no view shows " + text + " in " + screenTexts(activity));
		}
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		return settle(activity, 20);
	}

	/** Touches the shown text field with that id name or hint, as a user does, and types the value. */
	public static Activity type(Activity activity, String name, String value) throws Exception {
		View view = find(activity, name);
		if (!(view instanceof TextView)) {
			throw new IllegalStateException("no field " + name);
		}
		view.requestFocus();
		Shadows.shadowOf(activity).setCurrentFocus(view);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		((TextView) view).setText(value);
		return settle(activity, 2);
	}

	/** The windows on screen, top first: the shown dialogs, then the activity's. */
	public static List<View> windows(Activity activity) {
		List<View> list = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				list.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		list.add(activity.getWindow().getDecorView());
		return list;
	}

	/** The texts shown in the windows on screen, top first. */
	public static List<String> screenTexts(Activity activity) {
		List<String> list = new ArrayList<String>();
		for (View window : windows(activity)) {
			list.addAll(texts(window));
		}
		return list;
	}

	private static View find(Activity activity, String key) {
		for (View window : windows(activity)) {
			View view = find(window, key);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	private static View find(Activity activity, Class<?> type) {
		for (View window : windows(activity)) {
			View view = find(window, type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	private static View find(View view, Class<?> type) {
		if (!view.isShown() || type.isInstance(view)) {
			return view.isShown() ? view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, String key) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (key.equals(String.valueOf(tv.getText()).trim()) || key.equals(String.valueOf(tv.getHint()))) {
				return view;
			}
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f && key.equals(view.getResources().getResourceEntryName(view.getId()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				list.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				list.addAll(texts(group.getChildAt(i)));
			}
		}
		return list;
	}
}
