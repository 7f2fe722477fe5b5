/*
 * Builds an NTLM negotiate message and then authenticate messages for hand-made challenges through
 * the Windows generator. It also checks that a malformed challenge surfaces as the generator's own
 * exception, wrapping the Windows call's security-status failure. The challenge helper sets only
 * the signature, the type byte, bytes 20 and 21 and one nonce byte at 24, so two challenges differ
 * in that nonce byte alone. The test compares the 24 response bytes across three calls on one
 * generator: the same nonce gives the same response, and another nonce gives a different one.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.transports.httpclient.internal.win32.WinNTLMAuthGenerator;
import com.ibm.cic.common.transports.httpclient.internal.win32.WindowsCallFailedWithSecurityStatusCodeException;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMAuthGeneratorException;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Job M7: NTLM negotiate and authenticate messages for the HTTP transport. */
class NTLMAuthGeneratorTest {

    /**
     * The eight signature bytes, including the trailing NUL, that every generated message must
     * start with.
     */
    private static final byte[] AB_SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

    /** A server's challenge (type 2) message with the nonce given. */
    private static byte[] challenge(int nNonce) {
        // All 48 bytes start as zero and only the fields below are set. The cast keeps only the
        // nonce's low 8 bits, so nonces 1 and 257 would give identical challenges.
        byte[] ab = new byte[48];
        System.arraycopy(AB_SIGNATURE, 0, ab, 0, 8);
        // Byte 8 carries the message type; the assertions read 1 there for the negotiate message
        // and 3 for the authenticate message.
        ab[8] = 2;
        ab[20] = 0x01;
        ab[21] = 0x02;
        ab[24] = (byte) nNonce;
        return ab;
    }

    /**
     * Slides a window the length of the ASCII text across the array. An empty string matches at
     * index 0, and text longer than the array never matches.
     */
    private static boolean contains(byte[] ab, String s) {
        byte[] abText = s.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i + abText.length <= ab.length; i++) {
            if (Arrays.equals(abText, Arrays.copyOfRange(ab, i, i + abText.length))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void theMessagesAreANegotiateAndAnAuthenticateForTheChallenge() throws Exception {
        WinNTLMAuthGenerator generator = new WinNTLMAuthGenerator(new NTLMUserCredentials("jdoe", "secret", "example"));
        byte[] abType1 = generator.genType1Message();
        assertArrayEquals(AB_SIGNATURE, Arrays.copyOf(abType1, 8));
        assertEquals(1, abType1[8]);

        byte[] abType3 = generator.genType3Message(challenge(1));
        assertArrayEquals(AB_SIGNATURE, Arrays.copyOf(abType3, 8));
        assertEquals(3, abType3[8]);
        // The user and domain are searched in upper case, although the credentials were given in
        // lower case.
        assertTrue(contains(abType3, "JDOE") && contains(abType3, "EXAMPLE"));
        // The offset is read as one unsigned byte, so this slice is only right while the response
        // starts within the first 256 bytes.
        int nResponseOffset = abType3[16] & 0xff;
        byte[] abResponse = Arrays.copyOfRange(abType3, nResponseOffset, nResponseOffset + 24);
        // The same generator is reused for both challenges, so the response is repeatable per
        // nonce and not fresh for each call.
        byte[] abType3Again = generator.genType3Message(challenge(1));
        byte[] abType3Other = generator.genType3Message(challenge(2));
        assertArrayEquals(abResponse, Arrays.copyOfRange(abType3Again, nResponseOffset, nResponseOffset + 24));
        assertFalse(Arrays.equals(abResponse, Arrays.copyOfRange(abType3Other, nResponseOffset, nResponseOffset + 24)));
    }

    @Test
    void aMalformedChallengeGivesTheGeneratorsError() throws Exception {
        WinNTLMAuthGenerator generator = new WinNTLMAuthGenerator(new NTLMUserCredentials("jdoe", "secret", "example"));
        // Fifteen ASCII bytes with no signature are passed where a challenge is expected.
        NTLMAuthGeneratorException e = assertThrows(NTLMAuthGeneratorException.class, () -> generator.genType3Message("not a challenge".getBytes()));
        assertEquals("The NTLM authenticate message could not be generated: InitializeSecurityContext failed with security status 0x80090308", e.getMessage());
        // The exception's cause is the Windows call's own failure, not a wrapped generic
        // exception.
        assertTrue(e.getCause() instanceof WindowsCallFailedWithSecurityStatusCodeException);
    }
}
