// Stand-in for the cloud game streaming SDK: the stream token, an MD5 name-based UUID of its inputs.
package com.haima.hmcp.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CryptoUtils {
    public static String generateCToken(String packageName, String userId, String userToken, String bid, String channel, String accessKey) {
        String input = String.join("|", packageName, userId, userToken, bid, channel, accessKey);
        return UUID.nameUUIDFromBytes(input.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
