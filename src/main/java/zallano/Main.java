package zallano;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the host's part for the applet: shows AppletInterface in a window, calls init() and
 * start(), and on closing calls stop() and destroy().
 */
public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame=new JFrame("Reverb and Echo");
            AppletInterface applet=new AppletInterface();
            frame.add(applet);
            applet.init();
            applet.start();
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    applet.stop();
                    applet.destroy();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
