/*
 * Drives the game's Java side as Unity would, inside a simulated Android runtime. play binds a
 * billing service for the store's intent, starts the base activity and reads one command per line.
 * run turns each command into a facade call, a reflective static, constructor or method call, or a
 * simulated tap, typing, back key or page load. After every command settle idles the main looper,
 * pushes newly started activities onto the front stack, pops finished ones and prints new log
 * lines and page loads. The front stack, the last made object and the count of printed logs carry
 * over from one command to the next, so lines must come in the order the game would issue them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.giraffe.BaseActivity;
import com.talveren.giraffe.DialogActivity;
import com.talveren.giraffe.UnityJavaFacade;
import com.android.vending.billing.MarketBillingService;
import com.unity3d.player.UnityPlayer;
import com.welrovo.Consts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Plays Unity's part: starts the game activity, reads a file of calls (-Dcalls=FILE), makes them the
 * way Unity does, acts as the player's finger on what is in front, and prints every message that
 * reaches Unity and what the analytics and Twitter stand-ins received. Run: mvn -q test -Dtest=UnityHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Activities in start order, with the one in front on top; the first, the base activity, is
     * never popped, so peek always has an activity.
     */
    private final Deque<Activity> front = new ArrayDeque<Activity>();
    private UnityJavaFacade facade;
    /**
     * The object built by the last "new" line; "call" and "show" act on it, so a "new" must come
     * before them.
     */
    private Object made;
    /**
     * Index of the first log item not yet printed; the log keeps every item, so without it each
     * settle would print all earlier messages again.
     */
    private int seen;
    /**
     * The last web view URL already reported, so a page is printed once rather than after every
     * command.
     */
    private String loaded;

    @Test
    public void play() throws Exception {
        // The device's store: its billing service is bound for the store's action.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
                new MarketBillingService(RuntimeEnvironment.getApplication()));
        // setup runs the activity through create, start and resume, so its views exist before the
        // first command.
        front.push(Robolectric.buildActivity(BaseActivity.class).setup().get());
        facade = new UnityJavaFacade();
        // Lets work posted while the activity starts finish, and prints its messages, before any
        // line is read.
        settle();
        // The file defaults to example/calls.txt when no calls property is given; lines are read
        // as UTF-8.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The first word is the command and everything after the first space is its rest; a
            // one-word line gets an empty rest.
            Object result = run(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            // Settling after each line makes the messages print under the line that caused them.
            settle();
            if (result != null) {
                // Arrays such as a String[] from the facade print element by element rather than
                // as an object id.
                System.out.println("  = " + (result.getClass().isArray() ? Arrays.deepToString((Object[]) result) : result));
            }
        }
    }

    private Object run(String command, String rest) throws Exception {
        // At most three parts, so the third part of a static line keeps the spaces inside its JSON
        // arguments.
        String[] words = rest.split(" ", 3);
        switch (command) {
            case "invoke":
                // Method name, then the JSON array of arguments, which may contain spaces.
                String[] call = rest.split(" ", 2);
                // The list is new and mutable; an invoke with no arguments gets an empty list.
                return facade.invokeJava(call[0], new ArrayList<Object>(Arrays.asList(arguments(call, 1))));
            case "static":
                return invoke(Class.forName(words[0]), null, words[1], arguments(words, 2));
            case "new":
                String[] type = rest.split(" ", 2);
                // A null name asks invoke for a constructor; the new object is kept in made and
                // nothing is printed.
                made = invoke(Class.forName(type[0]), null, null, arguments(type, 1));
                return null;
            case "call":
                String[] method = rest.split(" ", 2);
                return invoke(made.getClass(), made, method[0], arguments(method, 1));
            case "show":
                // made must be a support DialogFragment; it is shown over the activity Unity sees
                // as current.
                DialogActivity.show(UnityPlayer.currentActivity, (android.support.v4.app.DialogFragment) made);
                return null;
            case "click":
                View view = find(rest);
                // Climbs from the found view to the nearest clickable ancestor, so naming a label
                // inside a clickable row clicks the row; if none is clickable, the top view itself
                // gets performClick.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return null;
            case "type":
                ((EditText) find(words[0])).setText(rest.substring(words[0].length() + 1));
                return null;
            case "back":
                // A showing dialog takes the back key before the activity under it, as on a
                // device.
                Dialog dialog = frontDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    front.peek().onBackPressed();
                }
                return null;
            case "browse":
                // Searching by class finds the web view even when it is hidden.
                browse((WebView) find(WebView.class, root()));
                return null;
            default:
                throw new IllegalArgumentException("unknown line: " + command);
        }
    }

    /** JSON arguments as Unity passes them: Integer, Float, Boolean, String, String[], HashMap, "@activity". */
    private static Object[] arguments(String[] words, int index) throws Exception {
        // A command with no JSON part calls a member with no parameters.
        if (words.length <= index) {
            return new Object[0];
        }
        JSONArray json = new JSONArray(words[index]);
        Object[] values = new Object[json.length()];
        for (int i = 0; i < values.length; i++) {
            Object value = json.get(i);
            if (value instanceof JSONArray) {
                String[] strings = new String[((JSONArray) value).length()];
                for (int j = 0; j < strings.length; j++) {
                    // Inner arrays become String[], read element by element with getString.
                    strings[j] = ((JSONArray) value).getString(j);
                }
                value = strings;
            } else if (value instanceof JSONObject) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Object values are read as strings, giving a HashMap of strings.
                    map.put(key, ((JSONObject) value).getString(key));
                }
                value = map;
            } else if (value instanceof Number) {
                Number number = (Number) value;
                // Whole numbers become Integer and the rest Float: 3 and 3.0 give Integer 3, 2.5
                // gives Float 2.5, so no JSON number fits a long or double parameter.
                value = number.doubleValue() == number.longValue() ? (Object) number.intValue() : (Object) number.floatValue();
            } else if ("@activity".equals(value)) {
                value = UnityPlayer.currentActivity;
            }
            values[i] = value;
        }
        return values;
    }

    /** What AndroidJavaClass and AndroidJavaObject do: the public member whose parameters fit. */
    private static Object invoke(Class<?> type, Object target, String name, Object[] args) throws Exception {
        // Constructors are checked before methods, getMethods includes inherited public methods,
        // and the first member that fits wins.
        List<Member> members = new ArrayList<Member>(Arrays.asList(type.getConstructors()));
        members.addAll(Arrays.asList(type.getMethods()));
        for (Member member : members) {
            boolean constructor = member instanceof Constructor;
            Class<?>[] params = constructor ? ((Constructor<?>) member).getParameterTypes() : ((Method) member).getParameterTypes();
            // A member is skipped when it is the wrong kind, has another name or arity, or is an
            // instance method with no target, as for a static line.
            if ((name == null) != constructor || (name != null && !name.equals(member.getName()))
                    || params.length != args.length || (target == null && !constructor && !Modifier.isStatic(member.getModifiers()))) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < params.length; i++) {
                // A null argument fits any parameter; others must be instances of the parameter
                // type, boxed for primitives, so Integer 3 fits int but not long, whose box is
                // Long.
                fits &= args[i] == null || box(params[i]).isInstance(args[i]);
            }
            if (fits) {
                return constructor ? ((Constructor<?>) member).newInstance(args) : ((Method) member).invoke(target, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // int, float, boolean and long get their wrapper classes; every other primitive maps to
        // Double.
        return type == int.class ? Integer.class : type == float.class ? Float.class : type == boolean.class ? Boolean.class
                : type == long.class ? Long.class : Double.class;
    }

    /** The browser that Robolectric's WebView lacks: fetches the last loaded URL over HTTP. */
    private void browse(WebView webView) throws Exception {
        // The client the page set on the web view gets the callbacks a real browser would give it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        while (url != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are handled here so the client can see and intercept each Location.
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                System.out.println("  browse " + url + " -> " + code);
                // A 3xx with a Location is offered to the client; if the client takes it, as the
                // sign-in dialog does for its callback URL, the walk stops, otherwise the view
                // loads it and the loop fetches it next.
                if (code / 100 == 3 && location != null) {
                    if (client.shouldOverrideUrlLoading(webView, location)) {
                        return;
                    }
                    webView.loadUrl(location);
                    url = location;
                } else if (code >= 400) {
                    client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "HTTP " + code, url);
                    return;
                } else {
                    client.onPageStarted(webView, url, null);
                    client.onPageFinished(webView, url);
                    return;
                }
            } catch (java.io.IOException e) {
                System.out.println("  browse " + url + " -> " + e);
                // Any I/O failure, such as an unknown host, is reported as a host lookup error.
                client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), url);
                return;
            }
            // Work queued by loadUrl or by the client runs before the next URL is fetched.
            settle();
        }
    }

    private Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, skipping dismissed ones, so the topmost
        // dialog still showing wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = frontDialog();
        // Commands act on the front dialog's window while one shows, otherwise on the front
        // activity's.
        return dialog != null ? dialog.getWindow().getDecorView() : front.peek().getWindow().getDecorView();
    }

    /** A view in front by its id name, or else by its text. */
    private View find(String what) {
        View root = root();
        // getIdentifier returns 0 for an unknown name, and then the name is tried as visible text.
        int id = root.getResources().getIdentifier(what, "id", root.getContext().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = find(what, root);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing in front is " + what);
        }
        return view;
    }

    private static View find(Object what, View view) {
        // Text searches skip hidden views and everything under them; a class search looks
        // everywhere.
        if (view.getVisibility() != View.VISIBLE && !(what instanceof Class)) {
            return null;
        }
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // A web view's own children are not searched.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(what, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper and background work, brings started activities to the front, prints what reached Unity and the page a web view in front loads. */
    private void settle() throws Exception {
        // Ten rounds with 30 ms pauses give background threads about 300 ms to post results back
        // to the main thread; each round picks up at most one started activity.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started intent consumes it; intents without an explicit component
            // are dropped.
            Intent started = shadowOf(front.peek()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Activity next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName(), true,
                        getClass().getClassLoader()).asSubclass(Activity.class), started).setup().get();
                front.push(next);
            }
            // Finishing activities leave the stack, but never the last one.
            while (front.size() > 1 && front.peek().isFinishing()) {
                front.pop();
            }
            Thread.sleep(30);
        }
        // Only a web view in the front window is checked for a new load.
        View web = find(WebView.class, root());
        if (web != null && shadowOf((WebView) web).getLastLoadedUrl() != null && !shadowOf((WebView) web).getLastLoadedUrl().equals(loaded)) {
            loaded = shadowOf((WebView) web).getLastLoadedUrl();
            System.out.println("  (web view in front loads) " + loaded);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; seen < logs.size(); seen++) {
            ShadowLog.LogItem item = logs.get(seen);
            // Only three tags are printed: messages sent to Unity, analytics events and Twitter
            // messages; other log lines are ignored.
            if (item.tag.equals("Unity")) {
                System.out.println("  Unity <- " + item.msg);
            } else if (item.tag.equals("Apsalar")) {
                System.out.println("  (analytics stand-in) " + item.msg);
            } else if (item.tag.equals("TwitterStandIn")) {
                System.out.println("  (Twitter stand-in) " + item.msg);
            }
        }
    }
}
