import com.dorlera.exam.mathequation.util.MathApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does an applet host's part for MathApplet: gives it the fontSize parameter, runs init and start
 * (off the event thread, as init waits for it) and shows it in a frame.
 * Usage: MathAppletExample [fontSize]
 */
public class MathAppletExample {
    public static void main(String[] args) throws Exception {
        final String fontSize = args.length > 0 ? args[0] : "24";
        final MathApplet applet = new MathApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return "fontSize".equals(name) ? fontSize : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        applet.start();
        applet.SetMathML("<math><mi>x</mi><mo>=</mo><mn>2</mn><mi>y</mi><mo>+</mo><mn>1</mn></math>");
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("MathApplet");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(applet);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
