/*
 * Declares the contract a block cipher fulfils: keyed initialisation for one direction,
 * single-block processing and reset.
 */
package org.bouncycastle.crypto;

public interface BlockCipher
{
    public void init (boolean forEncryption,byte [] key);

    public String getAlgorithmName();

    public int getBlockSize();

    public int processBlock(byte[] in,int inOff,byte[] out,int outOff)
    throws DataLengthException, IllegalStateException;

    public void reset();

}
