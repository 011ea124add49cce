/*
 * Wraps an algorithm name and raw key bytes as a standard SecretKey, so the javax.crypto cipher
 * and MAC APIs can use them.
 */
package alvodor.security;

import javax.crypto.SecretKey;

public class MySecretKey implements SecretKey{

    private byte[] MyKeyCode;
    private String MyAlgorithm;

    public MySecretKey(String algorithm, byte[] keyCode) {
        setAlgorithm(algorithm);
        SetKey(keyCode);
    }

    public void SetKey(byte[] keyCode){
        this.MyKeyCode = keyCode;
    }

    public void setAlgorithm(String algorithm){
        this.MyAlgorithm = algorithm;
    }

    @Override
    public String getFormat() {
        // "RAW" tells callers that getEncoded yields the bare key bytes with no encoding around
        // them.
        return "RAW";
    }

    @Override
    public String getAlgorithm() {
        return this.MyAlgorithm;
    }

    @Override
    public byte[] getEncoded() {
        return MyKeyCode;
    }
} /* Endof class */
