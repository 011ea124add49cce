// Stand-in for the applet host (a browser's Java plug-in or appletviewer), which these machines lack.
// It runs alvodor.ClientApplet as a page load does: init() and start(), with the page's parameters
// from the command line; stop() and destroy() when the page is left (Enter on standard input).
//   java -cp target/classes stubs/AppletHost.java host=localhost port=9000 user=admin pass=secret
package stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import alvodor.ClientApplet;

public class AppletHost {

    public static void main(String[] args) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        ClientApplet applet = open(parameters);
        System.in.read();
        applet.stop();
        applet.destroy();
        // the page is gone: the host ends, whatever threads the applet left behind
        System.exit(0);
    }

    /** Loads the applet as a page does: its parameters, then init() and start(). */
    public static ClientApplet open(Map<String, String> parameters) {
        ClientApplet applet = new ClientApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        applet.init();
        applet.start();
        return applet;
    }
}
