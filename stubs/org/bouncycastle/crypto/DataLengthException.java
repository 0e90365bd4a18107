/*
 * Stand-in for BouncyCastle's DataLengthException, with only what this project uses: the published
 * jar cannot be used beside the project's own trimmed BlockCipher.
 */
package org.bouncycastle.crypto;

/**
 * Thrown when the data given to a cipher is too short for the operation.
 */
public class DataLengthException extends RuntimeException
{
}
