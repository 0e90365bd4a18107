package evnotra;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES-256 over whole 16-byte blocks with PKCS#7 padding. The key is the 64-character hex SHA-256
 * of a password, and the encrypted text travels as hex, since an SMS carries text.
 */
public class AES
{
    /**
     * One engine per AES object; each call runs init again before using it, so the key and
     * direction come from that call alone.
     */
    private BlockCipher engine=new AESEngine();

    public String encrypt(String msg, String key)
    {
        byte[] input;
        try
        {
            input=msg.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            input=msg.getBytes();
        }
        int bs=engine.getBlockSize();
        // There is always at least one byte of padding, so a whole block of it when the text
        // already fills its blocks.
        int pad=bs-input.length%bs;
        // Example: 5 input bytes give pad 11 and one 16-byte block; 16 input bytes give pad 16 and
        // two blocks.
        byte[] data=new byte[input.length+pad];
        System.arraycopy(input,0,data,0,input.length);
        for (int i=input.length;i<data.length;i++)
            data[i]=(byte)pad;
        // The key must be hex of 16, 24 or 32 bytes; the 64-character SHA-256 hex gives 32.
        engine.init(true,hex2byte(key));
        byte[] output=new byte[data.length];
        for (int off=0;off<data.length;off+=bs)
            engine.processBlock(data,off,output,off);
        // Hex doubles the length: 32 cipher bytes become 64 characters.
        return SHA256.byte2hex(output);
    }

    /**
     * Throws when msg is not whole hex blocks or its padding is wrong, as it is with a wrong key.
     */
    public String decrypt(String msg, String key) throws Exception
    {
        int bs=engine.getBlockSize();
        byte[] data=hex2byte(msg);
        if (data.length==0 || data.length%bs!=0)
            throw new Exception("Not whole blocks.");
        engine.init(false,hex2byte(key));
        byte[] output=new byte[data.length];
        for (int off=0;off<data.length;off+=bs)
            engine.processBlock(data,off,output,off);
        // The last byte gives the pad length, 1 to 16, and every pad byte must hold that same
        // value.
        int pad=output[output.length-1]&0xff;
        if (pad<1 || pad>bs)
            throw new Exception("Bad padding.");
        for (int i=output.length-pad;i<output.length;i++)
            if (output[i]!=(byte)pad)
                throw new Exception("Bad padding.");
        // Bytes that are not valid UTF-8 are replaced here, not refused.
        return new String(output,0,output.length-pad,"UTF-8");
    }

    /**
     * Turns two hex digits into each byte; throws NumberFormatException on anything else.
     */
    static byte[] hex2byte(String hex)
    {
        if (hex.length()%2!=0)
            throw new NumberFormatException(hex);
        byte[] data=new byte[hex.length()/2];
        for (int cnt=0;cnt<data.length;cnt++)
            data[cnt]=(byte)Integer.parseInt(hex.substring(2*cnt,2*cnt+2),16);
        return data;
    }
}
