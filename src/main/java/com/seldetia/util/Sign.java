/*
 * Builds a signature string from the app id, secret id, expiry, current time in seconds, a random
 * number, the encoded path and the bucket. The plain text is keyed with `secretKey` through
 * `CommonCodecUtils.HmacSha1`. The digest bytes are then followed by the plain-text bytes and the
 * whole is Base64-encoded, so the parameters can be read back from the signature.
 */
package com.seldetia.util;

import java.util.Random;

public class Sign {

    private static String appSignature(int appId, String secretId,
                                       String secretKey, long expired, String path, String bucket) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        int rdm = Math.abs(new Random().nextInt());
        // 指定生成签名的有效参数
        String encodedPath = CommonPathUtils.encodeRemotePath(path);
        // The fields go in a fixed order: a, k, e, t, r, f, b. The path is placed in its encoded
        // form.
        String plainText = "a=" + appId + "&k=" + secretId + "&e=" + expired
                + "&t=" + now + "&r=" + rdm + "&f=" + encodedPath + "&b=" + bucket;
        byte[] hmac = CommonCodecUtils.HmacSha1(plainText, secretKey);
        // `getBytes()` uses the platform default charset, so a non-ASCII bucket can yield
        // different bytes on different hosts.
        byte[] bAllData = new byte[hmac.length + plainText.getBytes().length];
        System.arraycopy(hmac, 0, bAllData, 0, hmac.length);
        System.arraycopy(plainText.getBytes(), 0, bAllData, hmac.length,
                plainText.getBytes().length);
        return CommonCodecUtils.Base64Encode(bAllData);
    }

    /**
     * The public parameter order (bucket, path, expired) differs from the private overload's
     * (expired, path, bucket); the call below reorders them.
     */
    public static String appSignature(int appId, String secretId,
                                      String secretKey, String bucket, String path, long expired) throws Exception {

        // `appId` and `expired` are primitives, so only the four string arguments need this null
        // check.
        if (secretId != null && secretKey != null && bucket != null && path != null)
            return appSignature(appId, secretId, secretKey, expired, path, bucket);
        else
            throw new Exception("app Sign null exception");
    }

    // 获取单一授权
    public static String appSignatureOnce(int appId, String secretId,
                                          String secretKey, String bucket, String path) throws Exception {
        // Passes 0 as the expiry, so the e field in the signed text reads "e=0".
        if (secretId != null && secretKey != null && bucket != null && path != null)
            return appSignature(appId, secretId, secretKey, 0, path, bucket);
        else
            throw new Exception("app Sign null exception");

    }
}
