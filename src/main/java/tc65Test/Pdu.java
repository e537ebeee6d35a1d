/*
 * Converts between hex PDU strings and SMS fields. The constructor walks a position index through
 * the octets of an SMS-DELIVER in field order and fills sender, time and text. The static submit
 * builds an SMS-SUBMIT with UCS2 text. semiOctets, septets and toHex handle swapped digits, 7-bit
 * unpacking and zero-padded hex.
 */
package tc65Test;

/**
 * SMS in PDU mode: decodes an SMS-DELIVER, builds an SMS-SUBMIT
 *
 * */
public class Pdu {
    // GSM 7-bit default alphabet
    static final String GSM7 =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
        "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e \u00c6\u00e6\u00df\u00c9" +
        " !\"#\u00a4%&'()*+,-./0123456789:;<=>?" +
        "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
        "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    String smsSenderID;
    String smsTime;
    String smsText;

public Pdu(String hex) {
    // Two hex digits give one octet; a non-hex character makes parseInt throw
    // NumberFormatException.
    int[] octets = new int[hex.length() / 2];
    for (int i = 0; i < octets.length; i++) {
      octets[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }

    // Skip SMSC part
    int pos = octets[0] + 1;
    // Bit 0x40 of the first octet after the SMSC is TP-UDHI, meaning the user data starts with a
    // header that must be skipped.
    boolean hasHeader = (octets[pos] & 0x40) != 0;

    // Sender
    int digits = octets[pos + 1];
    int type = octets[pos + 2];
    pos += 3;
    // Type of number 101 means an alphanumeric sender packed in 7 bits. Here digits counts
    // semi-octets, so 6 gives 6*4/7 = 3 characters.
    if ((type & 0x70) == 0x50) {
      smsSenderID = septets(octets, pos, 0, digits * 4 / 7);
    } else {
      smsSenderID = (type == 0x91 ? "+" : "") + semiOctets(hex, pos, digits);
    }
    // Each octet holds two digits, so (digits+1)/2 octets are used; 11 digits take 6, the last
    // padded with F.
    pos += (digits + 1) / 2;

    // pos points at TP-PID, and TP-DCS follows it.
    int dcs = octets[pos + 1];
    pos += 2;

    // Time stamp yy/MM/dd,hh:mm:ss, time zone dropped
    StringBuffer strBuf = new StringBuffer(semiOctets(hex, pos, 12));
    // Inserting from the right keeps the earlier indexes valid. For example, "261210123450"
    // becomes "26/12/10,12:34:50".
    for (int i = 5; i > 0; i--) {
      strBuf.insert(2 * i, "//,::".charAt(i - 1));
    }
    smsTime = strBuf.toString();
    // Seven octets: six of date and time, plus the dropped time zone.
    pos += 7;

    int length = octets[pos++];
    // The header length octet plus that many header octets.
    int skip = hasHeader ? octets[pos] + 1 : 0;
    // DCS bits 3..2 select the alphabet: 10 is UCS2, 01 is 8-bit, and anything else is read as
    // 7-bit.
    boolean isUcs2 = (dcs & 0x0C) == 0x08;
    if (isUcs2 || (dcs & 0x0C) == 0x04) {
      // UCS2 or 8-bit
      strBuf = new StringBuffer();
      for (int i = pos + skip; i < pos + length; i += isUcs2 ? 2 : 1) {
        strBuf.append((char) (isUcs2 ? octets[i] << 8 | octets[i + 1] : octets[i]));
      }
      smsText = strBuf.toString();
    } else {
      // length counts septets, including the header and its fill bits. For example, a 6-octet
      // header is 48 bits, which rounds up to (48+6)/7 = 7 septets before the text.
      smsText = septets(octets, pos, (skip * 8 + 6) / 7, length);
    }
} // Pdu

// Digits as swapped semi-octets, F pad dropped
static String semiOctets(String hex, int pos, int count) {
    StringBuffer strBuf = new StringBuffer();
    for (int i = 0; i < count; i++) {
      // pos is an octet index, so 2*pos is its first hex digit, and i^1 reads each pair second
      // digit first.
      char c = hex.charAt(2 * pos + (i ^ 1));
      if (c != 'F' && c != 'f') {
        strBuf.append(c);
      }
    }
    return strBuf.toString();
}

// GSM 7-bit packed septets from..to-1
static String septets(int[] octets, int pos, int from, int to) {
    StringBuffer strBuf = new StringBuffer();
    for (int i = from; i < to; i++) {
      int bit = i * 7;
      // Septet i starts at bit i*7, low bits first. From bit offset 2 upward it runs into the next
      // octet. For example, i=1 starts at offset 7 and takes 1 bit from octet 0 and 6 bits from
      // octet 1.
      int septet = octets[pos + bit / 8] >> (bit % 8);
      if (bit % 8 > 1) {
        septet |= octets[pos + bit / 8 + 1] << (8 - bit % 8);
      }
      strBuf.append(GSM7.charAt(septet & 0x7F));
    }
    return strBuf.toString();
}

static String toHex(int value, int digits) {
    // The bit at 4*digits adds a leading 1 digit that substring(1) removes, which pads with zeros.
    // For example, 4 with 2 digits becomes 0x104, then "04". value must be below 16^digits.
    return Integer.toHexString(value | 1 << 4 * digits).substring(1).toUpperCase();
}

/**
 * SMS-SUBMIT PDU for AT+CMGS, text in UCS2
 *
 * */
static String submit(String number, String text) {
    // SMSC length 00 makes the modem use its default centre. This is followed by first octet 01
    // (SMS-SUBMIT) and message reference 00.
    StringBuffer strBuf = new StringBuffer("000100");
    String digits = number.startsWith("+") ? number.substring(1) : number;

    // One UCS2 SMS holds 70 characters
    if (text.length() > 70) {
      text = text.substring(0, 70);
    }

    // Type 91 marks an international number and 81 a national one.
    strBuf.append(toHex(digits.length(), 2)).append(number.startsWith("+") ? "91" : "81");
    if (digits.length() % 2 == 1) {
      digits += "F";
    }
    for (int i = 0; i < digits.length(); i += 2) {
      // Swaps each digit pair. For example, "89161234567"+"F" gives "9861214365F7".
      strBuf.append(digits.charAt(i + 1)).append(digits.charAt(i));
    }
    // PID 00 and DCS 08 (UCS2) are followed by the user data length in octets, two per character.
    // For example, "Hi" gives 04, then 0048 and 0069.
    strBuf.append("0008").append(toHex(text.length() * 2, 2));
    for (int i = 0; i < text.length(); i++) {
      strBuf.append(toHex(text.charAt(i), 4));
    }
    return strBuf.toString();
} // submit

} // Pdu
