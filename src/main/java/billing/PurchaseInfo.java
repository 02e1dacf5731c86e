package billing;

/**
 * A Google Play purchase as the server verifies it: the order ids, the purchase token and
 * product, and the signed receipt.
 */
public class PurchaseInfo {
    private String flowOrderId;
    private String sdkOrderId;
    private String token;
    private String productId;
    /**
     * originalJson is the signed data and signature is its base64 signature. Keep the two together
     * and unchanged, since the check covers the exact JSON text.
     */
    private String originalJson;
    private String signature;

    public String getFlowOrderId() {
        return flowOrderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
