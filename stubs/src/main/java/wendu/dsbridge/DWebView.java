/*
 * Stand-in for DSBridge's DWebView (not served): a WebView to whose page Java objects are exposed.
 * A page's call "namespace.name" (or "name" for the objects without a namespace) reaches the
 * object's @JavascriptInterface method name(Object) or name(Object, CompletionHandler); the
 * method's return value, or the value given to the handler, goes back to the page. No script runs
 * here, so dispatch is how tests and the start play the page. Each value that reaches the page is
 * printed as "WebView <- name(value)" and kept in a record.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DWebView extends WebView {
    /** Every value that reached the page, as {method, value}. */
    public final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * The page calls method with arg. Returns what the page receives at once: the return value, or
     * the handler's value if it completed during the call (a later one reaches only the record).
     */
    public Object dispatch(String method, Object arg) throws Exception {
        int dot = method.lastIndexOf('.');
        Object object = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        // A missing object or method throws here; DSBridge instead logs it and answers the page
        // with an error.
        if (object == null) {
            throw new NoSuchMethodException("No object is exposed for " + method);
        }
        Method target;
        boolean async = true;
        try {
            target = object.getClass().getMethod(name, Object.class, CompletionHandler.class);
        } catch (NoSuchMethodException e) {
            target = object.getClass().getMethod(name, Object.class);
            async = false;
        }
        if (!target.isAnnotationPresent(JavascriptInterface.class)) {
            throw new NoSuchMethodException(method + " is not a @JavascriptInterface method");
        }
        Object[] completed = {null};
        try {
            if (!async) {
                return toPage(name, target.invoke(object, arg));
            }
            CompletionHandler<Object> handler = value -> completed[0] = toPage(name, value);
            target.invoke(object, arg, handler);
            return completed[0];
        } catch (InvocationTargetException e) {
            // DSBridge catches the method's exception and answers the page with an error instead.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private Object toPage(String name, Object value) {
        answers.add(new Object[]{name, value});
        System.out.println("WebView <- " + name + "(" + value + ")");
        return value;
    }
}
