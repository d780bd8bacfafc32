package com.evnozo.Interlocution.utils.GooglePay;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks that a Google Play purchase was signed with the app's licence key. */
public class Security {

    /**
     * The app's Base64 RSA public key from the Play Console. This build carries none, so no
     * purchase passes the check.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    public static class SignatureVerifier {

        /** The app's public key, or null when the app has none or it cannot be read. */
        public static PublicKey getPublicKey() {
            if (TextUtils.isEmpty(BASE64_PUBLIC_KEY)) {
                return null;
            }
            try {
                byte[] key = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            } catch (Exception e) {
                return null;
            }
        }

        /** True only when signature (Base64) is key's SHA1withRSA signature of signedData. */
        public static boolean verify(PublicKey key, String signedData, String signature) {
            if (key == null || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
                return false;
            }
            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(key);
                verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
                return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (Exception e) {
                return false;
            }
        }
    }
}
