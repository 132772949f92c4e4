/*
 * Demonstrates echo by showing and playing a train of tone pulses, each delayed and scaled by
 * decay from the one before. init builds the canvas and five sliders plus two checkboxes, then
 * starts a sound thread running run. That thread and drawCanvas, on the AWT thread, read the same
 * sliders on every pass, so the sliders are the only input they share. A slider change only asks
 * for a repaint, and the sound thread picks up the new values on its next buffer. stop clears
 * running and polls soundstat until run has closed its line.
 */
package zallano;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WindowFrame extends JPanel implements ActionListener,Runnable,ChangeListener {
    private volatile Thread runThread = null;
    private volatile Thread currentThread = null;
    Timer timer;
    int threadRate=10;
    DrawRegion dr;
    Random random;
    Color bkColor=Color.WHITE;
    Color fgColor=Color.BLACK;
    Color blockColor=Color.GREEN;
    int count=0;
    double phase=0;
    double pstep=0.001;
    /**
     * Cleared by stop; the sound loop checks it once per buffer.
     */
    volatile boolean running=true;
    /**
     * True while run is active, and stop waits on it.
     */
    volatile boolean soundstat=false;
    double sndRate=44100.;
    /**
     * One second of samples, 44100 bytes at 8-bit mono.
     */
    int sndBufSize=(int)sndRate;
    SourceDataLine line=null;
    JSlider freqSlider,pulseSlider,delaySlider,decaySlider,npulseSlider;
    JCheckBox soundCheck,softenCheck;
    /**
     * Milliseconds spanned by the canvas width: a 100 ms pulse on a 650-wide canvas is drawn 130
     * pixels wide.
     */
    double displayTime=500.;
    public WindowFrame() {
    }
    /**
     * Must run before any repaint or slider event, since drawCanvas and stateChanged use dr and
     * the sliders created here.
     */
    public void init() {
        random=new Random();
        this.setLayout(new BorderLayout());
        this.add(dr=new DrawRegion(this),BorderLayout.CENTER);
        dr.setBackground(bkColor);
        dr.setForeground(fgColor);
        Border gap=BorderFactory.createEmptyBorder(0,10,10,10);
        Border blackline=BorderFactory.createLineBorder(Color.black);
        this.add(new JLabel("UCB Physics and Music: Reverb and Echo  (KM 3/19/06,1/28/12)"),BorderLayout.SOUTH);
        JPanel panel;
        JPanel eastbox=new JPanel();
        this.add(eastbox,BorderLayout.EAST);
        eastbox.setLayout(new BoxLayout(eastbox,BoxLayout.Y_AXIS));
        eastbox.setBorder(gap);
        eastbox.add(soundCheck=new JCheckBox("Sound",false));
        eastbox.add(softenCheck=new JCheckBox("Soften",false));
        eastbox.add(panel=new JPanel());
        panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(blackline,"Frequency (Hz)"));
        panel.add(freqSlider = new JSlider(JSlider.HORIZONTAL,0,4000,1000));
        freqSlider.setMajorTickSpacing(1000);
        freqSlider.setMinorTickSpacing(250);
        freqSlider.setPaintTicks(true);
        freqSlider.setPaintLabels(true);
        freqSlider.addChangeListener(this);
        eastbox.add(panel=new JPanel());
        panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(blackline,"Pulse width (ms)"));
        panel.add(pulseSlider = new JSlider(JSlider.HORIZONTAL,0,400,100));
        pulseSlider.setMajorTickSpacing(200);
        pulseSlider.setMinorTickSpacing(50);
        pulseSlider.setPaintTicks(true);
        pulseSlider.setPaintLabels(true);
        pulseSlider.addChangeListener(this);
        eastbox.add(panel=new JPanel());
        panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(blackline,"Delay (ms)"));
        panel.add(delaySlider = new JSlider(JSlider.HORIZONTAL,0,100,50));
        delaySlider.setMajorTickSpacing(20);
        delaySlider.setMinorTickSpacing(5);
        delaySlider.setPaintTicks(true);
        delaySlider.setPaintLabels(true);
        delaySlider.addChangeListener(this);
        eastbox.add(panel=new JPanel());
        panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(blackline,"Decay (%)"));
        panel.add(decaySlider = new JSlider(JSlider.HORIZONTAL,0,100,80));
        decaySlider.setMajorTickSpacing(20);
        decaySlider.setMinorTickSpacing(5);
        decaySlider.setPaintTicks(true);
        decaySlider.setPaintLabels(true);
        decaySlider.addChangeListener(this);
        eastbox.add(panel=new JPanel());
        panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(blackline,"Number of pulses"));
        panel.add(npulseSlider = new JSlider(JSlider.HORIZONTAL,1,5,2));
        npulseSlider.setMajorTickSpacing(1);
        npulseSlider.setMinorTickSpacing(1);
        npulseSlider.setPaintTicks(true);
        npulseSlider.setPaintLabels(true);
        npulseSlider.addChangeListener(this);
        // Started only after every slider exists, because run reads them all on each pass.
        new Thread(this).start();
        this.setVisible(true);
    }
    MediaTracker mediaTracker=null;
    /**
     * Registers the image under tracker ID 0; a missing resource is printed and gives null.
     */
    public Image imageLoad(String name) {
        if (mediaTracker==null) mediaTracker=new MediaTracker(this);
        URL url=this.getClass().getResource(name);
        Image im;
        if (url!=null) {
            im=Toolkit.getDefaultToolkit().getImage(url);
            mediaTracker.addImage(im,0);}
        else {
            System.out.println("*** Unable to find image: "+name);
            im=null;
        }
        return im;
    }
    /**
     * Needs a prior imageLoad to create the tracker; returns true if interrupted, false once all
     * ID 0 images are done.
     */
    public boolean imageWait() {
        try {mediaTracker.waitForID(0);}
        catch (InterruptedException e) {System.out.println(e);return true;}
        return false;
    }
    public void drawCanvas() { // Called by the AWT on an internal thread (such as the Event Dispatcher thread).
        // Nothing is drawn until the canvas is laid out with a nonzero size.
        if (dr.getWidth() <= 0 || dr.getHeight() <= 0) return;
        // The double buffer is created once, on the first paint with a real size.
        if (dr.strategy==null) {
            dr.createBufferStrategy(2);
            dr.strategy = dr.getBufferStrategy();
        }
        Graphics g=dr.strategy.getDrawGraphics();
        int width=dr.getWidth();
        int height=dr.getHeight();
        g.setColor(bkColor);
        g.fillRect(0,0,width,height);
        g.setColor(dr.getForeground());
        // With the 650-wide default, a 100 ms pulse gives 130 pixels and a 50 ms delay gives 65.
        int n1=(int)(pulseSlider.getValue()/displayTime*width);
        int n2=(int)(delaySlider.getValue()/displayTime*width);
        double decay=decaySlider.getValue()/100.;
        int npulse=npulseSlider.getValue();
        // Half-height of the first block; with 80% decay the next is 0.32 of the height, then
        // 0.256.
        double amp=0.4*height;
        int j;
        // Axes start at 10% of the width, on the vertical middle.
        int x0=width/10;
        int y0=height/2;
        for (j=0; j<npulse; j++) {
            int base=j*n2;
            g.setColor(blockColor);
            g.fillRect(x0+base,y0-(int)amp,n1,(int)(2*amp));
            g.setColor(fgColor);
            g.drawRect(x0+base,y0-(int)amp,n1,(int)(2*amp));
            amp*=decay;
        }
        // Outline of a 2-pixel-thick time axis reaching 90% of the width, with an arrowhead whose
        // tip is at w+10.
        Polygon p=new Polygon();
        g.setColor(fgColor);
        int w=(int)(width*0.9);
        p.addPoint(x0,y0+1);
        p.addPoint(w,y0+1);
        p.addPoint(w-5,y0+10);
        p.addPoint(w+10,y0);
        p.addPoint(w-5,y0-10);
        p.addPoint(w,y0-1);
        p.addPoint(x0,y0-1);
        g.fillPolygon(p);
        g.fillRect(x0,y0-(int)(0.45*height),2,(int)(0.9*height));
        g.drawString("Time",w-20,y0-12);
        g.dispose();
        // Copies the finished back buffer onto the canvas.
        dr.strategy.show();
    }
    @Override
    public void run() {
        soundstat=true;
        int i;
        // Signed 8-bit mono little-endian samples, matching the byte buffer filled below.
        AudioFormat format=new AudioFormat((float)sndRate,8,1,true,false);
        DataLine.Info info = new DataLine.Info(SourceDataLine.class,format);
        try {
            line=(SourceDataLine)AudioSystem.getLine(info);
            line.open(format,sndBufSize);
        }
        catch (Exception e) {System.out.println(e);line=null;}
        // Without an open line the thread ends here and clears soundstat, so stop() does not wait.
        if (line==null) {soundstat=false; return;}
        line.start();
        byte[] sndBuf = new byte[sndBufSize];
        while (running) {
            // Waits until at most a quarter second is queued (with a 44100-byte line, until 33075
            // bytes are free), so each buffer soon reflects the current slider values.
            int hsize=line.getBufferSize()-sndBufSize/4;
            while (line.available()<hsize) {try {Thread.sleep(10);} catch (Exception e) {break;}}
            // Converted to samples: 100 ms gives 4410 and 50 ms gives 2205.
            int n1=(int)(pulseSlider.getValue()*sndRate/1000);
            int n2=(int)(delaySlider.getValue()*sndRate/1000);
            // Samples per radian, so sin(i/period) runs at the slider frequency; 1000 Hz gives
            // about 7.02, and 0 Hz makes it infinite and every sample 0.
            double period=sndRate/freqSlider.getValue()/2/Math.PI;
            double decay=decaySlider.getValue()/100.;
            int npulse=npulseSlider.getValue();
            // Dividing by the pulse count keeps overlapping pulses summed within the byte range,
            // since with decay at most 1 their total stays at most 50.
            double amp=50./npulse;
            int toffset=10;
            // Cleared first because pulses are added into the buffer, not copied.
            for (i=0; i<sndBufSize; i++) sndBuf[i]=0;
            int j;
            for (j=0; j<npulse; j++) {
                int base=j*n2+toffset;
                if (softenCheck.isSelected()) {
                    // The buffer-end bound keeps a late pulse from running past the array.
                    for (i=0; i<n1 && i+base<sndBufSize; i++) {
                        // The half-sine envelope rises from 0 to 1 and back over the pulse width;
                        // a width of 0 skips the loop, so n1 is never a zero divisor here.
                        sndBuf[i+base]+=(byte)(amp*Math.sin(i/period)*Math.sin(Math.PI*i/n1));
                    }
                }
                else {
                    // Without softening each pulse starts and ends abruptly.
                    for (i=0; i<n1 && i+base<sndBufSize; i++)
                        sndBuf[i+base]+=(byte)(amp*Math.sin(i/period));
                }
                amp*=decay;
            }
            // The buffer is built even when sound is off and then simply not written.
            if (soundCheck.isSelected()) line.write(sndBuf,0,sndBufSize);
            try {Thread.sleep(10);} catch (Exception e) {break;}
        }
        // The line is closed before soundstat is cleared, so stop returns only after the line is
        // released.
        line.close();
        soundstat=false;
    }
    /* Stops the sound thread and waits until it has finished. */
    public void stop() {
        // The sound thread sees this at its next pass, closes its line and clears soundstat,
        // which ends the wait below.
        running=false;
        // An interrupt ends the wait early, before the thread may have finished.
        while (soundstat) {try {Thread.sleep(10);} catch (Exception ex){break;}}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /* Called by a slider change (on the AWT event thread). */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Only the picture is redrawn here; the sound thread reads the new values itself.
        dr.repaint();
    }
}
