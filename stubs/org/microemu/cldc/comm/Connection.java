// Stand-in for the TC65's serial port ASC0: MicroEmulator opens comm: URLs here,
// and the port is this process's standard input and output, which closing leaves open.
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.CommConnection;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, CommConnection {
    private int baudRate = 115200;

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public InputStream openInputStream() {
        return new FilterInputStream(System.in) {
            public void close() {
            }
        };
    }

    public OutputStream openOutputStream() {
        return new FilterOutputStream(System.out) {
            public void close() throws IOException {
                flush();
            }
        };
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    public int getBaudRate() {
        return baudRate;
    }

    /**
     * Only stores the value, and open ignores its URL, so unlike a real CommConnection the port
     * speed never changes.
     */
    public int setBaudRate(int baudRate) {
        int old = this.baudRate;
        this.baudRate = baudRate;
        return old;
    }

    public void close() {
    }
}
