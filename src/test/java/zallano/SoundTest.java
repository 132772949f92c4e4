/*
 * Checks the audio the program writes by reading the raw output file one second at a time, at
 * 44100 one-byte samples a second. Each test starts its own program after deleting the file, waits
 * until the sound thread has created the file again, and closes the program afterwards. Checkbox
 * and slider changes are made on the event thread.
 */
package zallano;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sound thread's output, read from the file that stubs/asound.conf writes in place of a sound
 * card (ALSA_CONFIG_PATH is set by the pom).
 */
class SoundTest {
    /**
     * Bytes per second of output: 44100 samples of one byte each, so sample i of a second is byte
     * i.
     */
    static final int SECOND=44100;
    static final File RAW=new File("sound.raw");
    JFrame frame;
    WindowFrame ui;

    @BeforeEach
    void startProgram() throws Exception {
        // The stand-in creates the file anew when this window's sound thread opens its line.
        RAW.delete();
        frame=Host.start();
        ui=Host.find(frame,WindowFrame.class);
        // The file appearing shows that the sound thread has opened its line, so its length counts
        // output from here on.
        Host.waitFor(RAW::exists);
    }
    @AfterEach
    void closeProgram() throws Exception {
        Host.close(frame);
    }
    void check(javax.swing.JCheckBox box, boolean on) throws Exception {
        SwingUtilities.invokeAndWait(() -> box.setSelected(on));
    }
    /* Second number n of the output, once it has all been written. */
    static byte[] second(int n) throws Exception {
        // Waits until the file holds n+1 whole seconds; for n=1 that is 88200 bytes, and bytes
        // 44100 to 88199 are read.
        Host.waitFor(() -> RAW.length()>=(n+1L)*SECOND);
        byte[] b=new byte[SECOND];
        try (RandomAccessFile f=new RandomAccessFile(RAW,"r")) {
            f.seek((long)n*SECOND);
            f.readFully(b);
        }
        return b;
    }
    static double tone(double amp, int sample) {
        // A 1000 Hz sine sampled 44100 times a second repeats every 44.1 samples, which is why the
        // soften checks look at 44-sample spans.
        return amp*Math.sin(2*Math.PI*1000*sample/SECOND);
    }
    static int peak(byte[] b, int from, int to) {
        int max=0;
        for (int i=from; i<to; i++) max=Math.max(max,Math.abs(b[i]));
        return max;
    }

    @Test
    void playsPulseAndEchoOnlyWhileSoundIsChecked() throws Exception {
        Thread.sleep(300);
        assertEquals(0,RAW.length());
        check(ui.soundCheck,true);
        byte[] b=second(0);
        // 1000 Hz for 100 ms (4410 samples) from sample 10 at 50/2, its echo 50 ms later at 80%.
        for (int i=0; i<SECOND; i++) {
            double expected=0;
            if (i>=10 && i<10+4410) expected+=tone(25,i-10);
            // The echo starts 2205 samples (50 ms) after sample 10. Where the two spans overlap,
            // from 2215 to 4419, the expected value is the sum of both sines.
            if (i>=2215 && i<2215+4410) expected+=tone(20,i-2215);
            assertEquals(expected,b[i],2.,"sample "+i);
        }
        assertEquals(24,peak(b,10,2215),1);
    }

    @Test
    void softenTakesEachPulseFromZeroAndBack() throws Exception {
        // A 100 ms delay keeps the two pulses apart: 10..4420 and 4420..8830.
        SwingUtilities.invokeAndWait(() -> ui.delaySlider.setValue(100));
        check(ui.soundCheck,true);
        byte[] hard=second(1);
        assertTrue(peak(hard,10,54)>=24);
        check(ui.softenCheck,true);
        // Counts the whole seconds already written; reading two seconds past that skips any second
        // that may have started before soften was checked.
        long written=RAW.length()/SECOND;
        byte[] soft=second((int)written+2);
        int[][] pulses={{10,25},{4420,20}};
        for (int[] p : pulses) {
            int start=p[0],amp=p[1];
            assertTrue(peak(soft,start,start+4410)>=amp-2,"peak of pulse at "+start);
            // The first and last 44 samples, about one cycle, must stay within a fifth of the
            // amplitude: 5 for the pulse and 4 for the echo.
            assertTrue(peak(soft,start,start+44)<=amp/5,"first cycle of pulse at "+start);
            assertTrue(peak(soft,start+4410-44,start+4410)<=amp/5,"last cycle of pulse at "+start);
        }
    }

    @Test
    void closingStopsTheSoundThread() throws Exception {
        check(ui.soundCheck,true);
        Host.waitFor(() -> RAW.length()>0);
        Host.close(frame);
        // These checks run as soon as invokeAndWait returns, so the close event's handling must
        // already have cleared soundstat and closed the line.
        assertFalse(ui.soundstat);
        assertFalse(ui.line.isOpen());
        assertFalse(frame.isDisplayable());
        long written=RAW.length();
        Thread.sleep(300);
        assertEquals(written,RAW.length());
        // The sound thread may take a moment to leave its run method, so this waits until no
        // thread has WindowFrame.run on its stack.
        Host.waitFor(() -> Thread.getAllStackTraces().values().stream()
            .flatMap(java.util.Arrays::stream).noneMatch(f -> f.getMethodName().equals("run") && f.getClassName().equals("zallano.WindowFrame")));
    }
}
