/*
 * Applet wrapper that creates and starts a WindowFrame on init and stops its sound thread on
 * destroy.
 */
package zallano;

import javax.swing.JApplet;

public class AppletInterface extends JApplet {
    private WindowFrame _ui=null;
    @Override
    public void init() {
        _ui = new WindowFrame();
        this.add(_ui);
        _ui.init();
    }
    @Override
    public void destroy() {
        if (_ui != null) _ui.stop();
        _ui = null;
    }
}
