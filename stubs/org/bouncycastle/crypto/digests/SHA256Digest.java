/*
 * Stand-in for BouncyCastle's SHA256Digest, with only the members this project calls. The hashing
 * itself is done by the JDK's MessageDigest "SHA-256".
 */
package org.bouncycastle.crypto.digests;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Digest
{
    private MessageDigest md;

    public SHA256Digest()
    {
        try
        {
            md=MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    public void update(byte[] in, int inOff, int len)
    {
        md.update(in,inOff,len);
    }

    /**
     * Writes the 32-byte digest at outOff and resets for the next use.
     */
    public int doFinal(byte[] out, int outOff)
    {
        byte[] digest=md.digest();
        System.arraycopy(digest,0,out,outOff,digest.length);
        return digest.length;
    }
}
