// Stand-in for the TC65's exception of a failed AT command.
package com.siemens.icm.io;

public class ATCommandFailedException extends Exception {
}
