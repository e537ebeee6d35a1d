/*
 * Sends and receives SMS in PDU mode through the modem. init sets the mode and event reporting.
 * sendSMS builds the PDU with Pdu.submit and goes through the two-step AT+CMGS exchange.
 * receiveSMS lists the stored messages, decodes the first into pdu and deletes it by index. Each
 * method catches ATCommandFailedException.
 */
package tc65Test;

import com.siemens.icm.io.ATCommand;
import com.siemens.icm.io.ATCommandFailedException;

/**
 * SMS in PDU mode
 *
 * */
public class SMSSendReceive {
    ATCommand atCommand;
    Tc65SerialPort tc65SerialPort;
    Pdu pdu;

public SMSSendReceive(ATCommand atCommand, Tc65SerialPort tc65SerialPort) {
    this.atCommand = atCommand;
    this.tc65SerialPort = tc65SerialPort;
    }

public void init() {
    try {
      // PDU mode, +CMTI: event for each new SMS
      atCommand.send("AT+CMGF=0\r");
      atCommand.send("AT+CNMI=1,1\r");
    } catch (ATCommandFailedException aCFE) {
      tc65SerialPort.serialOut("ERROR: SMS init failed\n\r");
    }
} // init

public boolean sendSMS(String number, String text) {
    boolean bRet = false;
    String strPdu = Pdu.submit(number, text);

    try {
      // Length without the SMSC octet
      if (atCommand.send("AT+CMGS=" + (strPdu.length() / 2 - 1) + "\r").indexOf('>') != -1) {
        // Ctrl-Z (0x1A) ends the PDU; the send counts as successful only when the reply contains
        // "+CMGS:".
        bRet = atCommand.send(strPdu + "\u001A").indexOf("+CMGS:") != -1;
      }
    } catch (ATCommandFailedException aCFE) {
    }

    tc65SerialPort.serialOut(bRet ? "SMS sent\n\r" : "ERROR: SMS not sent\n\r");
    return bRet;
} // sendSMS

/**
 * Read the first incoming SMS into pdu and delete it
 *
 * */
public boolean receiveSMS() {
    try {
      // In PDU mode, status 4 lists all stored messages, each as a "+CMGL: index,..." line
      // followed by its PDU line.
      String strList = atCommand.send("AT+CMGL=4\r");
      int i = strList.indexOf("+CMGL: ");
      if (i == -1) {
        return false;
      }
      // The PDU is the line after the header, taken up to its closing \r.
      int start = strList.indexOf('\n', i) + 1;
      pdu = new Pdu(strList.substring(start, strList.indexOf('\r', start)));
      // The index lies between "+CMGL: " (7 characters) and the first comma. For example, "+CMGL:
      // 1,0,,26" deletes message 1.
      atCommand.send("AT+CMGD=" + strList.substring(i + 7, strList.indexOf(',', i)) + "\r");
    } catch (ATCommandFailedException aCFE) {
      return false;
    }
    return true;
} // receiveSMS

} // SMSSendReceive
