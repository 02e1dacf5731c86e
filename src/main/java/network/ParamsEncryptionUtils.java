package network;

/**
 * Held by SPGameSdk; no method of it is called. Requests are signed by RequestBuilder.
 */
public class ParamsEncryptionUtils {
}
