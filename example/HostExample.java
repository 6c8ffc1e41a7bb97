import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrovel.gaotie.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host's part: Android starts the app (GameApplication, then MainActivity), then each
 * line of standard input is a call the game's C# scripts would make, by name:
 * <pre>  target method arg...</pre>
 * where target is {@code app} (MainActivity.app) or a class's full name (a static method, or a
 * new instance for an instance method). Arguments are split on blanks; "double quotes" keep one
 * with blanks, "" is the empty string. Lines starting with # are skipped. After each call the
 * main looper runs for a second (the stand-in ad network answers after 100 ms), then the return
 * value, the messages to the game (log tag Unity), new toasts and dialogs, and the intents the
 * app started are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/**
	 * Running the test through JUnit lets Robolectric supply the Android environment. The exit
	 * code is 1 if the test failed.
	 */
	public static void main(String[] args) {
		boolean ok = JUnitCore.runClasses(HostExample.class).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	/**
	 * These count how many logs, toasts and dialogs have already been printed, so report prints
	 * only the ones that arrived after the last call.
	 */
	private int logsSeen, toastsSeen, dialogsSeen;

	@Test
	public void host() throws Exception {
		// setup takes the activity through create, start and resume, which sets MainActivity.app,
		// the receiver for "app" lines.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Prints what startup itself produced before any input is read.
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				Object result = call(split(line));
				System.out.println("  return: " + result);
			} catch (Exception e) {
				// method.invoke wraps a thrown exception in InvocationTargetException, so its
				// cause is printed. A parse or lookup error has no cause and is printed as it is.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("  error: " + cause);
			}
			report();
		}
	}

	private static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		// Each match is either a quoted run, possibly empty (group 1), or a run of non-blanks
		// (group 2). For example, app f "a b" "" gives [app, f, a b, ""].
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}

	private static Object call(List<String> words) throws Exception {
		String target = words.get(0);
		Class<?> type = target.equals("app") ? MainActivity.class : Class.forName(target);
		// A line with only a target fails here, because subList(2, 1) throws, and the failure is
		// printed as an error.
		List<String> args = words.subList(2, words.size());
		// getMethods includes inherited public methods. The first match by name and argument count
		// is called, and the order of overloads with the same count is not defined.
		for (Method method : type.getMethods()) {
			if (!method.getName().equals(words.get(1)) || method.getParameterCount() != args.size()) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = convert(args.get(i), types[i]);
			}
			Object receiver = null;
			if (!Modifier.isStatic(method.getModifiers())) {
				// An instance method on a named class needs a public no-argument constructor, and
				// each call gets a fresh object.
				receiver = target.equals("app") ? MainActivity.app : type.getConstructor().newInstance();
			}
			return method.invoke(receiver, values);
		}
		throw new NoSuchMethodException(target + "." + words.get(1) + " with " + args.size() + " arguments");
	}

	private static Object convert(String text, Class<?> type) {
		if (type == int.class) return Integer.parseInt(text);
		if (type == long.class) return Long.parseLong(text);
		if (type == float.class) return Float.parseFloat(text);
		if (type == double.class) return Double.parseDouble(text);
		if (type == boolean.class) return Boolean.parseBoolean(text);
		if (type == byte[].class) return text.getBytes(StandardCharsets.UTF_8);
		// A parameter of MainActivity or any of its supertypes, Object included, receives the
		// running app instead of the text.
		if (type.isAssignableFrom(MainActivity.class)) return MainActivity.app;
		if (type == Context.class) return RuntimeEnvironment.getApplication();
		return text;
	}

	private void report() {
		// Advancing the clock one second runs everything posted with a delay of up to one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		for (; logsSeen < logs.size(); logsSeen++) {
			System.out.println("  game: " + logs.get(logsSeen).msg);
		}
		// Only the latest toast's text is readable, so several toasts from one call all print that
		// same text.
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog dialog = dialogs.get(dialogsSeen);
			String text = dialog instanceof AlertDialog ? ": " + shadowOf((AlertDialog) dialog).getMessage() : "";
			System.out.println("  dialog: " + dialog.getClass().getSimpleName() + text);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each get removes the intent from the queue, so every intent is printed once.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("  started: " + intent);
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("  service: " + intent);
		}
	}
}
