/*
 * Response shape of BackendService.lydiaInit: a provider string plus a nested Data holder carrying
 * a transaction identifier and a URL.
 */
package co.melvono.yalla.payment.models;

public class LydiaInitResponse {
    public String provider;
    public Data data;

    /**
     * data prints through Data.toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "LydiaInitResponse{" +
                "provider='" + provider + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so instances can be created without an outer LydiaInitResponse.
     */
    public static class Data {
        public String remote_transaction_pub_uuid;
        public String url;

        @Override
        public String toString() {
            return "LydiaInitResponseData{" +
                    "remote_transaction_pub_uuid='" + remote_transaction_pub_uuid + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
