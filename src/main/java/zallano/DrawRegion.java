/*
 * A 650x500 canvas that hands all painting to its WindowFrame and converts percentages of its
 * current size into pixels.
 */
package zallano;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

class DrawRegion extends Canvas {
    WindowFrame frame;
    BufferStrategy strategy;
    public DrawRegion(WindowFrame frame) {
        this.frame=frame;
        this.setBounds(0,0,650,500);
    }
    /**
     * Calls paint directly, skipping Canvas's default background clear.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }
    @Override
    public void paint(Graphics g) {
        frame.drawCanvas();
    }
    /**
     * Truncates toward zero: 25 percent of a 650-wide canvas gives 162.
     */
    public int pWidth(double w) {
        return (int) (w*this.getWidth()/100);
    }
    public int pHeight(double h) {
        return (int) (h*this.getHeight()/100);
    }
    public void drawPLine(Graphics g, double x1, double y1, double x2, double y2) {
        g.drawLine(pWidth(x1),pHeight(y1),pWidth(x2),pHeight(y2));
    }

}
