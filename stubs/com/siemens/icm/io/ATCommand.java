// Stand-in for the TC65's modem: logs each command to System.err, answers OK, stores incoming SMS,
// and takes incoming events from the file named by the property tc65.events (read on like tail -f).
package com.siemens.icm.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ATCommand {
    private final Vector<ATCommandListener> listeners = new Vector<>();
    private final TreeMap<Integer, String> messages = new TreeMap<>();
    private boolean waitingForPdu;
    private int sent;

    public ATCommand(boolean csdSupport) {
    }

    public void addListener(ATCommandListener listener) {
        listeners.add(listener);
        String file = System.getProperty("tc65.events");
        if (file != null && listeners.size() == 1) {
            Thread reader = new Thread(() -> readEvents(file));
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readEvents(String file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    Thread.sleep(100);
                    continue;
                }
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.matches("[0-9A-Fa-f]+")) {
                    line = "+CMTI: \"SM\"," + store(line);
                }
                for (ATCommandListener listener : listeners) listener.ATEvent("\r\n" + line + "\r\n");
            }
        } catch (Exception e) {
            System.err.println("modem: events: " + e);
        }
    }

    private synchronized int store(String pdu) {
        int index = 1;
        while (messages.containsKey(index)) index++;
        messages.put(index, pdu);
        return index;
    }

    /**
     * Unlike the TC65 modem, which carries out each command and can answer ERROR, this stub
     * answers OK to any other command and never throws ATCommandFailedException.
     */
    public synchronized String send(String command) throws ATCommandFailedException {
        String cmd = command.trim();
        System.err.println("modem: " + cmd);
        if (waitingForPdu) {
            waitingForPdu = false;
            return "\r\n+CMGS: " + ++sent + "\r\n\r\nOK\r\n";
        }
        if (cmd.startsWith("AT+CMGS=")) {
            waitingForPdu = true;
            return "\r\n> ";
        }
        if (cmd.equals("AT+CMGL=4")) {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<Integer, String> message : messages.entrySet()) {
                String pdu = message.getValue();
                int octets = pdu.length() / 2 - 1 - Integer.parseInt(pdu.substring(0, 2), 16);
                list.append("\r\n+CMGL: " + message.getKey() + ",0,," + octets + "\r\n" + pdu);
            }
            return list + "\r\n\r\nOK\r\n";
        }
        if (cmd.startsWith("AT+CMGD=")) messages.remove(Integer.valueOf(cmd.substring(8)));
        return "\r\nOK\r\n";
    }
}
