/*
 * Wraps a CommConnection opened at 115200 baud. serialOut writes and flushes text, serialIn reads
 * one line byte by byte, and close releases both streams and the connection. Write and close
 * errors are ignored.
 */
package tc65Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

public class Tc65SerialPort {
    CommConnection commConnection;
    InputStream inStream;
    OutputStream outStream;

public Tc65SerialPort() throws IOException {
    // Serial port ASC0
    commConnection = (CommConnection) Connector.open("comm:com0;baudrate=115200");
    inStream = commConnection.openInputStream();
    outStream = commConnection.openOutputStream();
    }

public void serialOut(String toSend) {
    // Encodes with the platform's default charset.
    serialOut(toSend.getBytes());
}

/**
 * Synchronized, so messages from concurrent threads are written whole, one after another.
 */
public synchronized void serialOut(byte[] toSend) {
    try {
      outStream.write(toSend);
      outStream.flush();
    } catch (IOException ioe) {
    }
} // serialOut

// One typed line, null when input ends
public String serialIn() {
    StringBuffer strBuf = new StringBuffer();
    int c;

    try {
      // Stops at the first CR or LF and drops it, so a CR LF pair yields an extra empty line on
      // the next call. Each byte becomes one char.
      while ((c = inStream.read()) != '\r' && c != '\n') {
        if (c == -1) {
          return null;
        }
        strBuf.append((char) c);
      }
    } catch (IOException ioe) {
      // A read error ends input just like end of stream.
      return null;
    }

    return strBuf.toString();
} // serialIn

public void close() {
    try {
      inStream.close();
      outStream.close();
      commConnection.close();
    } catch (IOException ioe) {
    }
} // close

} // Tc65SerialPort
