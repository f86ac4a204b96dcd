/*
 * Stand-in for the browser page's JavaScript window, not part of the product: the browser is a
 * host. Each call prints the function's name and arguments to standard output.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String function, Object[] args) {
        StringBuffer line = new StringBuffer("JSObject.call ").append(function).append('(');
        for (int i = 0; args != null && i < args.length; i++)
            line.append(i > 0 ? ", " : "").append(args[i]);
        System.out.println(line.append(')'));
        // Always null, unlike a browser's JSObject, which returns the function's result.
        return null;
    }
}
