package com.yw.store.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yw.store.utils.ImageUtils;
import com.yw.stub.StandInProviders;
import com.yw.stub.StandInServer;

/**
 * Starts the store under Robolectric, its host here: the stand-in server, the real YWApplication
 * from the manifest, three contacts on the device, the packages of -Dstart.installed, the launcher
 * activity (or the one named by -Dstart.activity), and over it the fragment named by
 * -Dstart.fragment in a host activity; runs the device until the screen settles, prints the texts on
 * screen (dialogs first) and writes target/screenshot.png.
 * -Dstart.steps acts as a user would first, steps separated by ";": "TEXT" touches the shown view
 * with that text, "NAME=VALUE" types into the field with that id name or hint, "back" presses Back,
 * "swipe TEXT" drags a finger across that view, "swipe" pages the shown pager forward, "boot" sends
 * the boot broadcast, "fragment" opens the -Dstart.fragment host again.
 * The host is also the system around the app: its installer and uninstaller, and its services.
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
			installed(System.getProperty("start.installed", ""));
			String name = System.getProperty("start.activity", "");
			Activity activity = name.length() == 0 ? launch(null) : launch(Class.forName(name));
			if (System.getProperty("start.fragment", "").length() > 0) {
				activity = tap(activity, "fragment");
			}
			for (String step : System.getProperty("start.steps", "").split(";")) {
				if (step.length() > 0) {
					System.out.println("== step: " + step);
					int eq = step.indexOf('=');
					activity = eq < 0 ? tap(activity, step) : type(activity, step.substring(0, eq), step.substring(eq + 1));
				}
			}
			// the screen still for longer before it is printed: a download whose parts come seconds apart ends first
			activity = settle(activity, 4 * STILL, 0);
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
			Bitmap bitmap = draw(activity);
			File png = new File(System.getProperty("start.screenshot"));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screenshot: " + png.getAbsolutePath());
		}
	}

	/** Intents for other apps (installer, uninstaller, dialer, ...) started since the launch. */
	public static final List<Intent> OUTSIDE = new ArrayList<Intent>();

	/** The activities started and not finished, the current one first. */
	private static final LinkedList<ActivityController<? extends Activity>> STACK = new LinkedList<ActivityController<? extends Activity>>();

	/** The app's services that run, by class name. */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<String, ServiceController<? extends Service>>();

	/** Rounds a screen stays the same to count as settled after a step; it waits three times that at most. */
	private static final int STILL = 20;

	/** The application the lists above belong to. */
	private static Application device;

	/** The application; a new one (each test has its own) starts with no activities, intents or services. */
	private static Application app() {
		if (device != RuntimeEnvironment.getApplication()) {
			device = RuntimeEnvironment.getApplication();
			STACK.clear();
			OUTSIDE.clear();
			SERVICES.clear();
		}
		return device;
	}

	/**
	 * Starts the launcher activity (or the given one) and follows the activities it starts. The
	 * launcher starts as on a device where the store ran before (its guide seen), unless
	 * -Dstart.firstRun=true. The device has storage mounted, the stand-in media store and contacts,
	 * and a media player that plays any source (for 30 s).
	 */
	public static Activity launch(Class<?> cls) throws Exception {
		app();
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
		return settle(STACK.peek().get(), STILL, 2500);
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
			ServiceController<? extends Service> service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create();
			SERVICES.put(info.name, service);
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
		}
	}

	/** A service the app starts is created if it doesn't run yet, then gets the start, as on a device. */
	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) throws Exception {
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
			String name = intent.getComponent().getClassName();
			if (!SERVICES.containsKey(name)) {
				SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			}
			SERVICES.get(name).withIntent(intent).startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the device until the screen has stopped changing (see settle below), as after a step. */
	public static Activity settle(Activity current) throws Exception {
		return settle(current, STILL, 0);
	}

	/**
	 * Runs the device until the screen has stopped changing: the same activity and texts for that
	 * many rounds with no message due on the main looper within the horizon (ms), at most three
	 * times that many rounds (a clock on screen changes all the time).
	 */
	private static Activity settle(Activity current, int still, long horizon) throws Exception {
		String last = null;
		for (int i = 0, same = 0; i < 3 * still && same < still; i++) {
			current = settle(current, 1);
			long next = Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
			String screen = current + (current == null ? "" : screenTexts(current).toString());
			same = screen.equals(last) && (next <= SystemClock.uptimeMillis() || next > SystemClock.uptimeMillis() + horizon) ? same + 1 : 0;
			last = screen;
		}
		return current;
	}

	/**
	 * Runs the device for the given number of rounds: 50 ms for the app's other threads, then 100 ms
	 * of the main looper (see run). An activity started meanwhile is created and shown over the
	 * current one, which pauses and stops; when it finishes, the one below gets its result and
	 * resumes, as on a device. An intent for another app is recorded and the system's installer or
	 * uninstaller acts on it; a service the app starts runs.
	 */
	public static Activity settle(Activity current, int rounds) throws Exception {
		Application app = app();
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			run(100);
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null && (next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(app.getPackageName()))) {
				OUTSIDE.add(next);
				system(next);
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
			for (Intent service; (service = Shadows.shadowOf(app).getNextStartedService()) != null;) {
				startService(service);
			}
			if (!STACK.isEmpty()) {
				draw(STACK.peek().get()).recycle();
			}
		}
		return STACK.isEmpty() ? current : STACK.peek().get();
	}

	/**
	 * Runs the main looper for that many ms of device time, one message at a time, the clock moving
	 * a millisecond after each as on a device, where messages take time: a message that sends itself
	 * again with no delay (an animation) sees time pass.
	 */
	private static void run(long ms) {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		for (long next; SystemClock.uptimeMillis() < end
				&& ((next = looper.getNextScheduledTaskTime().toMillis()) > 0 || !looper.isIdle()) && next <= end;) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
	}

	/**
	 * The system's installer installs the apk it is given (not the store's own, which a device would
	 * restart with); its uninstaller removes the package.
	 */
	private static void system(Intent intent) throws Exception {
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.android.packageinstaller")) {
			install(new File(intent.getData().getPath()), 0, true);
		} else if (Intent.ACTION_DELETE.equals(intent.getAction())) {
			String pkg = intent.getData().getSchemeSpecificPart();
			Shadows.shadowOf(app().getPackageManager()).deletePackage(pkg);
			broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg, false);
		}
	}

	/**
	 * Installs the packages ("NAME:VERSIONCODE", separated by ",") as the device had them before the
	 * launch: each as the stand-in serves its apk, at that version.
	 */
	public static void installed(String packages) throws Exception {
		for (String pkg : packages.split(",")) {
			if (pkg.length() > 0) {
				File apk = File.createTempFile("installed", ".apk");
				InputStream in = new URL("http://cdn.store.example/apk/" + pkg.split(":")[0] + ".apk").openStream();
				Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				install(apk, Integer.parseInt(pkg.split(":")[1]), false);
				apk.delete();
			}
		}
	}

	/**
	 * Installs the apk's package as the system installer does: name, version (or versionCode, when
	 * above 0) and label as the apk has them, the apk kept with the installed apps, a launcher
	 * activity NAME.Main; announced with the package broadcasts.
	 */
	private static void install(File apk, int versionCode, boolean announce) throws Exception {
		PackageManager pm = app().getPackageManager();
		ShadowPackageManager packages = Shadows.shadowOf(pm);
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		if (info == null || info.packageName.equals(app().getPackageName())) {
			return;
		}
		boolean replacing = pm.getLaunchIntentForPackage(info.packageName) != null;
		if (versionCode > 0) {
			info.versionCode = versionCode;
			info.versionName = String.valueOf(versionCode);
		}
		File kept = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("app").toFile(), info.packageName + ".apk");
		Files.copy(apk.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = kept.getPath();
		packages.installPackage(info);
		if (!replacing) {
			ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
			packages.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packages.addIntentFilterForActivity(main, filter);
		}
		if (announce && replacing) {
			broadcast(Intent.ACTION_PACKAGE_REMOVED, info.packageName, true);
		}
		if (announce) {
			broadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName, replacing);
		}
		if (announce && replacing) {
			broadcast(Intent.ACTION_PACKAGE_REPLACED, info.packageName, true);
		}
	}

	private static void broadcast(String action, String pkg, boolean replacing) {
		app().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)).putExtra(Intent.EXTRA_REPLACING, replacing));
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

	/**
	 * The user's steps: touches the shown view with the text, or presses Back, drags a finger across
	 * the view with the text from right to left (swipe TEXT), pages the shown pager forward (swipe),
	 * sends the boot broadcast (boot), opens the -Dstart.fragment host (fragment).
	 */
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
			return settle(activity);
		}
		if (text.startsWith("swipe ")) {
			View view = find(activity, text.substring(6));
			if (view == null) {
				throw new IllegalStateException("no view shows " + text.substring(6) + " in " + screenTexts(activity));
			}
			touch(activity, view, 1, 0);
			return settle(activity);
		}
		if (text.equals("swipe")) {
			ViewPager pager = (ViewPager) find(activity, ViewPager.class);
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			return settle(activity);
		}
		if (text.equals("boot")) {
			app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			return settle(activity);
		}
		if (text.equals("fragment")) {
			Shadows.shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(app(), FragmentHost.class));
			activity.startActivity(new Intent(app(), FragmentHost.class).putExtra("fragment", System.getProperty("start.fragment")));
			return settle(activity);
		}
		View view = find(activity, text);
		if (view == null) {
			throw new IllegalStateException("no view shows " + text + " in " + screenTexts(activity));
		}
		touch(activity, view, 0.5f, 0.5f);
		return settle(activity);
	}

	/**
	 * A finger on the view, through the window it is in (scrolled into sight first), so whatever is
	 * there answers as on a device: down at the given part of its width (0 left edge, 1 right edge),
	 * moved to the other part, up there; at its middle height. A tap is down and up at its centre.
	 */
	private static void touch(Activity activity, View view, float from, float to) throws Exception {
		int[] at = new int[2];
		Rect shown = new Rect();
		view.getLocationInWindow(at);
		if (!view.getGlobalVisibleRect(shown) || !shown.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)
				|| !shown.intersect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight())) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			settle(activity, 1);
			view.getLocationInWindow(at);
		}
		long down = SystemClock.uptimeMillis();
		float[] xs = from == to ? new float[] { from, to } : new float[] { from, (from + to) / 2, to, to };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					at[0] + Math.min(xs[i] * view.getWidth(), view.getWidth() - 1), at[1] + view.getHeight() / 2f, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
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

	/**
	 * Draws the windows on screen, dialogs centred over the activity, as the device does each frame
	 * (scrolls and animations that move when drawn go on).
	 */
	private static Bitmap draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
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
		return bitmap;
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

	/** The shown view with that text, hint or id name: the first on screen (dialogs first), else the first. */
	private static View find(Activity activity, String key) {
		List<View> found = new ArrayList<View>();
		for (View window : windows(activity)) {
			find(window, key, found);
		}
		Rect shown = new Rect();
		for (View view : found) {
			if (view.getGlobalVisibleRect(shown) && shown.intersect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight())) {
				return view;
			}
		}
		return found.isEmpty() ? null : found.get(0);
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

	private static void find(View view, String key, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (key.equals(String.valueOf(tv.getText()).trim()) || key.equals(String.valueOf(tv.getHint()))) {
				found.add(view);
			}
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f && key.equals(view.getResources().getResourceEntryName(view.getId()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), key, found);
			}
		}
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
