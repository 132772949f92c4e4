/*
 * Checks the window and its canvas by capturing the canvas from the screen and reading pixel
 * colours, and calls the image and percent helpers directly. One program is started for the whole
 * class and closed after the last test, so every test shares one window and its slider settings.
 */
package zallano;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The window, its diagram, and the canvas and image helpers, in a real window.
 */
class WindowTest {
    static final int GREEN=0x00FF00,BLACK=0;
    static JFrame frame;
    static WindowFrame ui;

    @BeforeAll
    static void startProgram() throws Exception {
        frame=Host.start();
        ui=Host.find(frame,WindowFrame.class);
    }
    @AfterAll
    static void closeProgram() throws Exception {
        Host.close(frame);
    }
    static int pixel(BufferedImage img, int x, int y) {
        return img.getRGB(x,y)&0xFFFFFF;
    }
    /* The x of every black pixel in one row of the canvas as it is on screen. */
    static List<Integer> blackInRow(int y) {
        BufferedImage img=Host.capture(ui.dr);
        List<Integer> xs=new ArrayList<>();
        for (int x=0; x<img.getWidth(); x++) if (pixel(img,x,y)==BLACK) xs.add(x);
        return xs;
    }
    static int topBlackInColumn(int x) {
        BufferedImage img=Host.capture(ui.dr);
        // Scans from the top, so the result is the highest black pixel, or -1 when the column has
        // none.
        for (int y=0; y<img.getHeight(); y++) if (pixel(img,x,y)==BLACK) return y;
        return -1;
    }

    @Test
    void startShowsWindowWithPaintedCanvas() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals(650,ui.dr.getWidth());
        assertEquals(500,ui.dr.getHeight());
        // Polls because the first paint may not have reached the screen yet.
        Host.waitFor(() -> pixel(Host.capture(ui.dr),100,150)==GREEN);
    }

    @Test
    void drawsPulseAndEchoesFromSliders() throws Exception {
        // Pulse 100 ms of 500 ms is 130 pixels from x0=65; the echo 50 ms (65 pixels) later; the
        // vertical axis is at x=65,66 and y0=250.
        Host.waitFor(() -> blackInRow(60).equals(List.of(65,66,195)));
        assertEquals(List.of(65,66,130,260),blackInRow(100));
        // Column 100 lies under the pulse alone, whose top at y=50 makes it 200 pixels tall.
        // Column 230 lies under the echo alone, and its top at y=90 makes it 160 pixels tall.
        assertEquals(250-200,topBlackInColumn(100));
        assertEquals(250-160,topBlackInColumn(230));
        SwingUtilities.invokeAndWait(() -> ui.npulseSlider.setValue(3));
        Host.waitFor(() -> blackInRow(132).equals(List.of(65,66,130,195,325)));
        // With three pulses, the third spans x=195 to 325, and its height of 128 is 160 × 0.8,
        // just as 160 is 200 × 0.8.
        assertEquals(250-128,topBlackInColumn(300));
    }

    @Test
    void imageLoadReportsMissingAndWaitsForFound() {
        PrintStream out=System.out;
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so that the missing-image message can be
        // checked; the finally block restores it even if imageLoad throws.
        System.setOut(new PrintStream(printed,true));
        Image missing;
        try {missing=ui.imageLoad("missing.png");}
        finally {System.setOut(out);}
        assertNull(missing);
        assertTrue(printed.toString().contains("*** Unable to find image: missing.png"));
        Image tiny=ui.imageLoad("tiny.png");
        // imageWait is expected to return false here, and the width of 2 shows that the found
        // image has loaded.
        assertFalse(ui.imageWait());
        assertEquals(2,tiny.getWidth(null));
    }

    @Test
    void percentsBecomeTruncatedPixels() {
        assertEquals(325,ui.dr.pWidth(50));
        // The results are truncated: 650 × 0.333 = 216.45, and 500 × 0.333 = 166.5.
        assertEquals(216,ui.dr.pWidth(33.3));
        assertEquals(166,ui.dr.pHeight(33.3));
        BufferedImage img=new BufferedImage(650,500,BufferedImage.TYPE_INT_RGB);
        Graphics g=img.getGraphics();
        g.setColor(Color.WHITE);
        // The percent coordinates 10,20 to 50,20 become x=65 to 325 at y=100, so the pixels just
        // past either end stay black.
        ui.dr.drawPLine(g,10,20,50,20);
        assertEquals(BLACK,pixel(img,64,100));
        assertEquals(0xFFFFFF,pixel(img,65,100));
        assertEquals(0xFFFFFF,pixel(img,325,100));
        assertEquals(BLACK,pixel(img,326,100));
    }
}
