/*
 * Stand-in for Windows' Security Support Provider Interface (secur32.dll), which can't be had here:
 * AcquireCredentialsHandle and InitializeSecurityContext of the NTLM package. The NTLM negotiate (type 1)
 * and authenticate (type 3) messages are built by commons-httpclient's NTLM scheme.
 */
package win32;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.NTLMScheme;

public class Sspi {

    public static final int SEC_E_OK = 0;
    public static final int SEC_I_CONTINUE_NEEDED = 0x00090312;
    public static final int SEC_E_INVALID_TOKEN = 0x80090308;
    public static final int SEC_E_NO_CREDENTIALS = 0x8009030E;

    private static final byte[] AB_SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII); //$NON-NLS-1$

    /** The credentials of a user for the NTLM package. */
    public static class CredHandle {
        private final NTCredentials m_credentials;

        CredHandle(NTCredentials credentials) {
            m_credentials = credentials;
        }
    }

    /** The user's credentials for the NTLM package; null (SEC_E_NO_CREDENTIALS) without a user. */
    public static CredHandle acquireCredentialsHandle(String sUser, String sPassword, String sDomain) {
        // Without a user this stub gives null, unlike Windows' AcquireCredentialsHandle, which
        // takes the logged-on user's credentials when given no identity.
        if (sUser == null || sUser.isEmpty()) {
            return null;
        }
        return new CredHandle(new NTCredentials(sUser, sPassword, getComputerName(), sDomain));
    }

    /**
     * Without an input token gives the negotiate message in abOutput[0] and SEC_I_CONTINUE_NEEDED;
     * with the server's challenge message gives the authenticate message and SEC_E_OK, or
     * SEC_E_INVALID_TOKEN for a token that is not a challenge message.
     */
    public static int initializeSecurityContext(CredHandle credentials, byte[] abInput, byte[][] abOutput) {
        if (abInput != null && (abInput.length < 32 || !Arrays.equals(AB_SIGNATURE, Arrays.copyOf(abInput, AB_SIGNATURE.length)) || abInput[8] != 2)) {
            return SEC_E_INVALID_TOKEN;
        }
        try {
            String sChallenge = abInput == null ? "" : Base64.getEncoder().encodeToString(abInput); //$NON-NLS-1$
            String sResponse = NTLMScheme.authenticate(credentials.m_credentials, sChallenge);
            abOutput[0] = Base64.getDecoder().decode(sResponse.substring(sResponse.indexOf(' ') + 1));
            return abInput == null ? SEC_I_CONTINUE_NEEDED : SEC_E_OK;
        } catch (AuthenticationException e) {
            return SEC_E_INVALID_TOKEN;
        }
    }

    private static String getComputerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost"; //$NON-NLS-1$
        }
    }
}
