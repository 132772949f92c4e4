/*
 * Drives the program as a user would. start runs Main and waits for its new window, find walks
 * that window's component tree, capture grabs a component as it is painted on screen, and close
 * sends the close-button event. waitFor is the polling loop that start and the tests share.
 */
package zallano;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program through Main as a user would, and finds its parts in the window.
 */
class Host {
    static JFrame start() throws Exception {
        // Frames that already exist are remembered, so a window left over from an earlier start is
        // not taken for the new one.
        List<Frame> before=List.of(Frame.getFrames());
        Main.main(new String[0]);
        JFrame[] found={null};
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (!before.contains(f) && f.isShowing()) found[0]=(JFrame)f;
            }
            return found[0]!=null;
        });
        // Waits until the event queue is idle, so the new window has been laid out before tests
        // look at it.
        new Robot().waitForIdle();
        return found[0];
    }
    /* Closes the window as its close button does. */
    static void close(JFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame,WindowEvent.WINDOW_CLOSING)));
    }
    /**
     * Searches depth first: a child's subtree is searched before that child's later siblings.
     * Returns null when nothing matches.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t=find((Container)child,type);
                if (t!=null) return t;
            }
        }
        return null;
    }
    static BufferedImage capture(Component c) {
        try {return new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(),c.getSize()));}
        catch (AWTException e) {throw new IllegalStateException(e);}
    }
    /**
     * Polls every 20 ms and fails the test with "timed out" once 10 seconds pass without the
     * condition holding.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end=System.currentTimeMillis()+10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis()<end,"timed out");
            Thread.sleep(20);
        }
    }
}
