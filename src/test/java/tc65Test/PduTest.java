/*
 * Checks Pdu against hand-built hex. It covers a 7-bit message whose user data header must be
 * skipped, from a national sender; an 8-bit message with a header; and submit with a national
 * number, which must give type 81.
 */
package tc65Test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PduTest {
    @Test
    public void decodesUserDataHeaderAlphabetAndNationalSender() {
        Pdu pdu = new Pdu("07919730071111F1440B819861214365F700006221019051001210050003CC020100812DD74F02BDD7");
        assertEquals("89161234567", pdu.smsSenderID);
        assertEquals("@\u00a3\u00c4\u00d6\u00fc\u00a4 ok", pdu.smsText);
        assertEquals("Hi", new Pdu("07919730071111F1440B919761214365F700046221019051001208050003CC02024869").smsText);
    }

    @Test
    public void submitsNationalNumberAsType81() {
        assertEquals("0001000B819861214365F700080400480069", Pdu.submit("89161234567", "Hi"));
    }
}
