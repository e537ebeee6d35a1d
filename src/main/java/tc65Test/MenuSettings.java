/*
 * Runs the serial-port menu on its own thread until "0" or end of input. Option 1 stores a typed
 * number in Number1, option 2 raises SendTestSMS and blocks until another thread lowers it, and
 * any other line prints the menu with the current number.
 */
package tc65Test;

import com.siemens.icm.io.ATCommand;

public class MenuSettings extends Thread {
    Tc65SerialPort tc65SerialPort;
    ATCommand atCommand;
    String Number1 = "not set";
    volatile boolean SendTestSMS = false;

public MenuSettings(Tc65SerialPort tc65SerialPort, ATCommand atCommand) {
    this.tc65SerialPort = tc65SerialPort;
    this.atCommand = atCommand;
    }

public void run() {
    String strIn;

    // "0" or end of input ends the app
    while ((strIn = tc65SerialPort.serialIn()) != null && !strIn.equals("0")) {
      if (strIn.equals("1")) {
        tc65SerialPort.serialOut("Telephone number: ");
        strIn = tc65SerialPort.serialIn();
        // An empty line keeps the old number, so pressing ENTER at the prompt cancels.
        if (strIn != null && strIn.length() > 0) {
          Number1 = strIn;
        }
      } else if (strIn.equals("2")) {
        // TC65Test sends the SMS and sets it back to false
        SendTestSMS = true;
        // Polls every 100 ms, so the menu reads no more input until the send is done; interrupts
        // are ignored.
        while (SendTestSMS) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {
          }
        }
      } else {
        tc65SerialPort.serialOut("\n\r1 - Set telephone number (" + Number1 + ")\n\r" +
                                 "2 - Send a test SMS\n\r" +
                                 "0 - Exit\n\r");
      }
    }

} // run

public void close() {
    tc65SerialPort.close();
}

} // MenuSettings
