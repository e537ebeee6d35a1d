/*
 * Runs a MIDlet on a cellular module that talks to a user over a serial port and to the modem
 * through one ATCommand, which is shared with the I/O, settings and SMS helpers. The constructor
 * builds these helpers in order, registers the event listener on the ATCommand and starts the
 * settings menu. startApp resets the modem, enters the PIN, enables the I/O pins and sets up SMS
 * handling. It then polls every 150 ms for as long as menuSettings.isAlive() is true. Each pass
 * sends a test SMS if the menu asked for one, then reports unsolicited events such as rings or new
 * SMS; outgoing text is echoed with Cyrillic letters turned into Latin.
 */
package tc65Test;

import com.siemens.icm.io.ATCommand;
import com.siemens.icm.io.ATCommandFailedException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Java application example for Siemens TC65T
 * Sending/receiving SMS, etc.
 *
 * See SMSSendReceive for example of SMS processing.
 *
 */
public class TC65Test extends MIDlet {

  /**
   * Created with ATCommand(false) and handed to Tc65Io, MenuSettings and SMSSendReceive, so AT
   * commands from all of them and from this class go through the same channel; the listener is
   * registered on it too.
   */
  ATCommand atCommand;
  /**
   * Holds unsolicited modem output; ProcessUnsolicitedEvents reads its hasNewEvent() flag and its
   * strATCommand text.
   */
  MyATCommandListener atCommandListener;
  MenuSettings menuSettings;
  Tc65Io tc65Io;
  Tc65SerialPort tc65SerialPort;
  SMSSendReceive smsSendReceive;

  public TC65Test() {
  try {

	// Opened first because every other helper takes it for its own output, and so the first
	// message can appear before the modem is touched.
	tc65SerialPort = new Tc65SerialPort();
	
	tc65SerialPort.serialOut("\n\rStarting...\n\r");
	

	atCommand = new ATCommand(false);
	
	tc65Io = new Tc65Io(atCommand, tc65SerialPort);

	menuSettings = new MenuSettings(tc65SerialPort, atCommand);

	atCommandListener = new MyATCommandListener(tc65SerialPort);

	smsSendReceive = new SMSSendReceive(atCommand, tc65SerialPort);

	// Registered before the menu starts, so unsolicited output that arrives from then on reaches
	// the listener.
	atCommand.addListener(atCommandListener);

	menuSettings.start();

	serialOut("\n\r\n\rTC65 Java app created.\n\r");
	
  } catch (Exception e) {
	    // Any failure while building the helpers ends the MIDlet at once; the error goes to
	    // System.out rather than the serial port, which may be the part that failed.
	    System.out.println(e);
	    notifyDestroyed();
  }
}

  /**
   * Restores factory settings and enters the SIM PIN, pausing 1000 ms and then 5000 ms so the
   * modem can finish each step; the 6000 ms total is the six-second wait announced in startApp.
   * Failures are printed on the serial port and not rethrown, so startApp carries on either way.
   */
  void init() {
  try {
  
    atCommand.send("AT&F\r");
    Thread.sleep(1000);
    atCommand.send("AT+CPIN=0000\r");
    Thread.sleep(5000);	
    }

  catch (ATCommandFailedException aCFE) {
	this.serialOut("ERROR: init failed\n\r");
  }
  catch (InterruptedException ie) {
	this.serialOut("ERROR: init interrupted\n\r");
  }

  }

  /**
   * Converts with the platform default encoding before writing the bytes.
   */
  void serialOut(String toSend) {
	this.tc65SerialPort.serialOut(toSend.getBytes()); 
  }

  void serialOut(byte[] toSend) {
	this.tc65SerialPort.serialOut(toSend); 
  }



public void startApp() throws MIDletStateChangeException {

  this.serialOut("\n\rStarting TC65 test app...\n\r");

  // Init I/O
if ( ! this.tc65Io.initIo() ) {
      this.serialOut("\n\rERROR initialization I/O!\n\r");
  }
  else {
      this.serialOut("\n\rI/O initialized.\n\r");
  }

	this.serialOut("\n\rSending PIN \"0000\"(wait 6 sec).\n\r");

	init(); 
	// This second initIo call comes after the AT&F reset in init; its result is ignored.
	tc65Io.initIo(); 

	// SMS handling is set up after the PIN step and before the poll loop starts reacting to +CMTI
	// events.
	smsSendReceive.init(); 

	char c;

	// increments each 150 msec
	int countLoops = 0;

	// Check wrong Phone number
	c = menuSettings.Number1.charAt(0);
	// A number is accepted only if its first character is '+' or '8'; a number starting with '9',
	// for example, takes the else branch. Number1 must hold at least one character, because
	// charAt(0) on an empty string throws outside any try here.
	if (c == '+' || c == '8') {
		this.serialOut("TC65 Java app is ready for operation.\n\r" + 
		               "Press ENTER to see menu.\n\r\n\r");
	} else {
		this.serialOut("Telephone number is bad or not set.\n\r" + 
		               "Press ENTER to see menu.\n\r\n\r");
	}


  

  // Ends once menuSettings.isAlive() returns false, then falls through to closing the app; each
  // pass sleeps 150 ms first.
  while ( menuSettings.isAlive()) {
		try {
	        // Waste 150 ms
	        Thread.sleep(150);
			countLoops ++;
						
			// The flag is cleared after one attempt whether or not the number was valid, so one
			// request from the menu yields at most one SMS.
			if (menuSettings.SendTestSMS) { 
                // "Send a test SMS" is selected 
				c = menuSettings.Number1.charAt(0);
							
				// Same first-character test as before the loop, repeated because Number1 is read
				// again on each request.
				if (c != '+' && c != '8') {	
					// Wrong Phone number
					this.serialOut("Telephone number (" + menuSettings.Number1 + ") is bad or not set, cannot send SMS\n\r");
				} else {
					// Send a test SMS
					NotifyOnEvent(menuSettings.Number1,"\u041f\u0440\u0438\u043c\u0435\u0440 \u0440\u0430\u0431\u043e\u0442\u044b \u0441 \u0422\u042165. \u0422\u0435\u043a\u0441\u0442\u043e\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043f\u043e-\u0440\u0443\u0441\u0441\u043a\u0438. www.modemdemo.example");

				}
				menuSettings.SendTestSMS = false;
			}

 
			// Runs after the SMS step in every pass, so a waiting event is seen within about one
			// 150 ms sleep plus any SMS send time.
			ProcessUnsolicitedEvents(); 

  } catch (Exception e) {
        // An exception in one pass, including InterruptedException from the sleep, is printed and
        // the loop goes on.
        this.serialOut("Excp " + e.getMessage() + ">");
  }

  } // while 

     // End of Java application     
     this.serialOut("\n\rJava app closed");
     // Called with true after the loop so the I/O pins are switched off and the menu closed on a
     // normal exit.
     destroyApp(true);

 } // startApp


    /**
     * Handles at most one event per call, picked by the first test that matches: text containing
     * RING, then +CMTI:, then anything else is printed raw; text holding both RING and +CMTI:
     * counts as a ring. For +CMTI:, sender, time and text are printed from smsSendReceive.pdu only
     * when receiveSMS() returns true.
     */
    void ProcessUnsolicitedEvents() {
		if (atCommandListener.hasNewEvent()) {
			// First occurence of string containing "RING"	
			if (atCommandListener.strATCommand.indexOf("RING") != -1) {
				// We have unsolicited incoming ring	
				this.serialOut("\n\rNew event: incoming ring\n\r");		
			} else if ( atCommandListener.strATCommand.indexOf("+CMTI:") != -1) {
				// We have unsolicited incoming SMS	
				if ( smsSendReceive.receiveSMS() ) {
				  this.serialOut("\n\rNew incoming SMS from " + smsSendReceive.pdu.smsSenderID 
                                 + " at "  + smsSendReceive.pdu.smsTime + ": "
                                 + smsSendReceive.pdu.smsText + "\n\r");
				}
			} else {
				this.serialOut("\n\rNew event (not processed): " + atCommandListener.strATCommand + "\n\r");
			}
			
		}		

	}

public void pauseApp() {}

/**
 * Ignores cond: it switches I/O off, closes the menu and ends the MIDlet.
 */
public void destroyApp(boolean cond) {

	this.tc65Io.closeIo(); 
	menuSettings.close();
    notifyDestroyed();

}


/**
 * Get a message from event and send it to specified phone number
 *
 * @param Number1 Phone number
 * @param Event   Message text to send
 *  
 */
private void NotifyOnEvent(String Number1, String Event) 
{

	// Only the serial echo is transliterated; the SMS carries Event unchanged.
	this.serialOut("\n\rMessage: " + this.Translit(Event) + "\n\r");  

	this.smsSendReceive.sendSMS(Number1, Event);  

}

// Transliterate Cyrillic characters to Latin
private String Translit(String toTranslit) {

       	// Capacity is the input length plus 10, and each input char yields exactly one output
       	// char, so the buffer never has to grow.
       	StringBuffer  outBuf = new StringBuffer(toTranslit.length()+10);
	 	char c;

		for (int i=0; i<toTranslit.length(); i++) {

			  c = toTranslit.charAt(i);

              // Covers each of the 64 code points from U+0410 to U+044F; any other character, such
              // as Latin letters, digits or spaces, passes through unchanged. Several letters
              // share one output, e.g. U+0416 and U+0417 both become 'Z', and U+042A and U+042C
              // both become an apostrophe.
              switch (c) {
					case '\u0410':
					{c = 'A'; break;}

                    case '\u0411':
                    {c = 'B'; break;}

                    case '\u0412':
                    {c = 'V'; break;}

                    case '\u0413':
                    {c = 'G'; break;}

                    case '\u0414':
                    {c = 'D'; break;}

                    case '\u0415':
                    {c = 'E'; break;}

                    case '\u0416':  //Ж
                    {c = 'Z'; break;}

                    case '\u0417':
                    {c = 'Z'; break;}

                    case '\u0418':     //И
                    {c = 'I'; break;}

                    case '\u0419':
                    {c = 'J'; break;}

                    case '\u041a':
                    {c = 'K'; break;}

                    case '\u041b':
                    {c = 'L'; break;}

                    case '\u041c':
                    {c = 'M'; break;}

                    case '\u041d':
                    {c = 'N'; break;}

                    case '\u041e':
                    {c = 'O'; break;}

                    case '\u041f':
                    {c = 'P'; break;}

                    case '\u0420':
                    {c = 'R'; break;}

                    case '\u0421':
                    {c = 'S'; break;}

                    case '\u0422':
                    {c = 'T'; break;}

                    case '\u0423':
                    {c = 'U'; break;}

                    case '\u0424':
                    {c = 'F'; break;}

                    case '\u0425':
                    {c = 'H'; break;}

                    case '\u0426':
                    {c = 'C'; break;}

                    case '\u0427':
                    {c = 'H'; break;}

                    case '\u0428':
                    {c = 'S'; break;}

                    case '\u0429':
                    {c = 'S'; break;}

                    case '\u042a':
                    {c = '\''; break;}

                    case '\u042b':
                    {c = 'Y'; break;}

                    case '\u042c':
                    {c = '\''; break;}

                    case '\u042d':
                    {c = 'E'; break;}

                    case '\u042e':
                    {c = 'U'; break;}

                    case '\u042f':
                    {c = 'A'; break;}

                    case '\u0430':
                    {c = 'a'; break;}

                    case '\u0431':
                    {c = 'b'; break;}

                    case '\u0432':
                    {c = 'v'; break;}

                    case '\u0433':
                    {c = 'g'; break;}

                    case '\u0434':
                    {c = 'd'; break;}

                    case '\u0435':
                    {c = 'e'; break;}

                    case '\u0436':  //ж
                    {c = 'z'; break;}

                    case '\u0437': //з
                    {c = 'z'; break;}

                    case '\u0438':     //и
                    {c = 'i'; break;}

                    case '\u0439':
                    {c = 'j'; break;}

                    case '\u043a':
                    {c = 'k'; break;}

                    case '\u043b':
                    {c = 'l'; break;}

                    case '\u043c':
                    {c = 'm'; break;}

                    case '\u043d':
                    {c = 'n'; break;}

                    case '\u043e':
                    {c = 'o'; break;}

                    case '\u043f':
                    {c = 'p'; break;}

                    case '\u0440':
                    {c = 'r'; break;}

                    case '\u0441':
                    {c = 's'; break;}

                    case '\u0442':
                    {c = 't'; break;}

                    case '\u0443':
                    {c = 'u'; break;}

                    case '\u0444':
                    {c = 'f'; break;}

                    case '\u0445':
                    {c = 'h'; break;}

                    case '\u0446':
                    {c = 'c'; break;}

                    case '\u0447':
                    {c = 'h'; break;}

                    case '\u0448':
                    {c = 's'; break;}

                    case '\u0449':
                    {c = 's'; break;}

                    case '\u044a':
                    {c = '\''; break;}

                    case '\u044b':     //ы
                    {c = 'y'; break;}

                    case '\u044c':
                    {c = '\''; break;}

                    case '\u044d':
                    {c = 'e'; break;}

                    case '\u044e':
                    {c = 'u'; break;}

                    case '\u044f':
                    {c = 'a'; break;}

            } // switch

            // Appends the mapped letter, or the original character when no case matched.
            outBuf.append(c);

        } // for (int i=0; i<toTranslit.length();...

        return(outBuf.toString()); 
}


} // End TC65Test class
