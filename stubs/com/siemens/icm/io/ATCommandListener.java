// Stand-in for the TC65's listener of the modem's unsolicited events.
package com.siemens.icm.io;

public interface ATCommandListener {
    void ATEvent(String Event);
}
