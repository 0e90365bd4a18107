/*
 * Stand-in for BouncyCastle's AESEngine behind the project's own BlockCipher interface. Each block
 * is handed to the JDK's Cipher "AES/ECB/NoPadding".
 */
package org.bouncycastle.crypto.engines;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.DataLengthException;

public class AESEngine implements BlockCipher
{
    private static final int BLOCK_SIZE=16;
    private Cipher cipher;

    public void init(boolean forEncryption, byte[] key)
    {
        try
        {
            cipher=Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(forEncryption?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE,new SecretKeySpec(key,"AES"));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public String getAlgorithmName()
    {
        return "AES";
    }

    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    throws DataLengthException, IllegalStateException
    {
        try
        {
            // Called before init, this throws NullPointerException in this stub, unlike
            // BouncyCastle, which throws IllegalStateException.
            return cipher.update(in,inOff,BLOCK_SIZE,out,outOff);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    public void reset()
    {
    }
}
