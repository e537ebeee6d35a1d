/*
 * Switches the module's I/O pins on and off by sending AT commands through the ATCommand it is
 * given, reporting failures on the shared serial port. initIo sends three commands, each followed
 * by a 200 ms pause, and returns false if any send fails or a pause is interrupted. closeIo sends
 * the same switch-off command that initIo sends first.
 */
package tc65Test;

import com.siemens.icm.io.ATCommand;
import com.siemens.icm.io.ATCommandFailedException;

public class Tc65Io {
    ATCommand atCommand;
    Tc65SerialPort tc65SerialPort;

public Tc65Io(ATCommand atCommand, Tc65SerialPort tc65SerialPort) {
    this.atCommand = atCommand;
    this.tc65SerialPort = tc65SerialPort;
    }
/**
 * Initialize I/O pins
 *
 * */
public boolean initIo() {
    // Stays true only if all three sends complete; the first failure skips the remaining commands.
    boolean bRet = true;

    try {

    // Turn on I/O (AT^SPIO=1\r)
   	atCommand.send("AT^SPIO=0\r");
   	Thread.sleep(200);

   	atCommand.send("AT^SPIO=1\r");
   	Thread.sleep(200);

    atCommand.send("AT^SCPIN=1,0,1,0\r");
    Thread.sleep(200);

    } catch (ATCommandFailedException aCFE) {
      tc65SerialPort.serialOut("ERROR: I/O init failed\n\r");
      bRet = false;
    } catch (InterruptedException ie) {
      tc65SerialPort.serialOut("ERROR: I/O init failed\n\r");
      bRet = false;
    }

   return bRet;

} // initIo

/**
 * Errors are printed but not returned, so destroyApp goes on to close the menu and end the MIDlet.
 */
public void closeIo()
{
    try {
  	    atCommand.send("AT^SPIO=0\r");
	    Thread.sleep(200);
    } catch (ATCommandFailedException aCFE) {
      tc65SerialPort.serialOut("ERROR: I/O cleanup failed\n\r");
    } catch (InterruptedException ie) {
      tc65SerialPort.serialOut("ERROR: I/O cleanup failed\n\r");
    }

} // closeIo()

} // Tc65Io
