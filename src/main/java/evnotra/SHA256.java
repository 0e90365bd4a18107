/*
 * Hashes a string with Bouncy Castle's SHA-256 digest and returns the 32-byte result as 64
 * uppercase hex characters; the digest object is reused per instance because doFinal resets it.
 */
package evnotra;

import org.bouncycastle.crypto.digests.SHA256Digest;

public class SHA256
{
    private SHA256Digest BCsha=new SHA256Digest();

    static String byte2hex(byte[] data)
    {
        String output="";
        String tempStr="";
        int tempInt=0;
        for (int cnt=0;cnt<data.length;cnt++)
            {
                // Masking turns a negative byte such as -1 into 255, giving "ff" instead of a
                // sign-extended value.
                tempInt=data[cnt]&0xff;
                tempStr=Integer.toHexString(tempInt);
                if (tempStr.length()==1)
                    {
                        tempStr="0"+tempStr;
                    }
                output=output+tempStr;
            }
        return output.toUpperCase();
    }

    public String enc(String in)
    {
        byte[] output=new byte[32];
        // Every byte of the platform default encoding is hashed, non-ASCII letters included.
        byte[] input=in.getBytes();
        BCsha.update(input,0,input.length);
        BCsha.doFinal(output,0);
        return byte2hex(output);
    }
}
