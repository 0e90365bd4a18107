/*
 * Checks that AES gives back non-ASCII text unchanged and refuses the key of another password, and
 * that the SHA-256 hex covers the whole password.
 */
package evnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoTest
{
    @Test
    public void aesKeepsNonAsciiTextWholeAndRefusesAWrongKey() throws Exception
    {
        String key=new SHA256().enc("pw1");
        String sent=new AES().encrypt("Grüße, 東京",key);
        assertEquals("Grüße, 東京",new AES().decrypt(sent,key));
        try
        {
            new AES().decrypt(sent,new SHA256().enc("pw2"));
            fail("A wrong key opened the message");
        }
        catch (Exception wrongKey)
        {
        }
    }

    @Test
    public void sha256HashesEveryByteOfThePassword()
    {
        SHA256 sha=new SHA256();
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",sha.enc("abc"));
        // In UTF-8 both characters begin with the same byte, so the hashes differ only if the
        // bytes after it are hashed too.
        assertFalse(sha.enc("ä").equals(sha.enc("é")));
    }
}
