/*
 * Queues the modem's unsolicited event strings in arrival order. hasNewEvent moves the oldest into
 * strATCommand and reports whether there was one. Both methods lock the listener, so adding and
 * taking never interleave.
 */
package tc65Test;

import java.util.Vector;

import com.siemens.icm.io.ATCommandListener;

public class MyATCommandListener implements ATCommandListener {
    Tc65SerialPort tc65SerialPort;
    String strATCommand;
    // Events queued by the modem's thread, taken by the app's loop
    Vector events = new Vector();

public MyATCommandListener(Tc65SerialPort tc65SerialPort) {
    this.tc65SerialPort = tc65SerialPort;
    }

public synchronized void ATEvent(String Event) {
    events.addElement(Event);
}

public synchronized boolean hasNewEvent() {
    if (events.isEmpty()) {
      return false;
    }
    strATCommand = (String) events.elementAt(0);
    events.removeElementAt(0);
    return true;
} // hasNewEvent

} // MyATCommandListener
