/*
 * Request body for BackendService.lydiaInit: six public string fields, all set by the constructor
 * in the same order as its parameters, with toString for readable logging.
 */
package co.melvono.yalla.payment.models;

public class LydiaInitRequest {
    public String bet;
    public String recipient;
    public String payer_info;
    public String payer_firstname;
    public String payer_lastname;
    public String os;

    /**
     * Performs no checks, so any argument may be null and is stored as is.
     */
    public LydiaInitRequest(String bet, String recipient, String payer_info, String payer_firstname, String payer_lastname, String os) {
        this.bet = bet;
        this.recipient = recipient;
        this.payer_info = payer_info;
        this.payer_firstname = payer_firstname;
        this.payer_lastname = payer_lastname;
        this.os = os;
    }

    /**
     * Wraps each field in single quotes; a null field prints as null because string concatenation
     * turns null into that text.
     */
    @Override
    public String toString() {
        return "LydiaInitRequest{" +
                "bet='" + bet + '\'' +
                ", recipient='" + recipient + '\'' +
                ", payer_info='" + payer_info + '\'' +
                ", payer_firstname='" + payer_firstname + '\'' +
                ", payer_lastname='" + payer_lastname + '\'' +
                ", os='" + os + '\'' +
                '}';
    }
}
