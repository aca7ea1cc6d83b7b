/*
 * Declares a Retrofit endpoint that posts a payment-init request with an Authorization header and
 * returns a Call yielding the parsed response.
 */
package co.melvono.yalla.payment;

import co.melvono.yalla.payment.models.LydiaInitRequest;
import co.melvono.yalla.payment.models.LydiaInitResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BackendService {
    /**
     * Relative path, resolved against the base URL of the Retrofit instance that builds this
     * interface.
     */
    @POST("payment/lydia/init")
    Call<LydiaInitResponse> lydiaInit(
            @Header("Authorization") String authorization,
            @Body LydiaInitRequest lydiaInitRequest);
}
