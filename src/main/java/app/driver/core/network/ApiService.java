/*
 * Declares the driver API for the Retrofit client that ApiClient builds, so each method is turned
 * into a request to the path in its annotation. Every call returns a Call<String>, which sends
 * nothing until it is executed or enqueued. Bodies go out as the JSON text the caller built, and
 * replies come back as raw Strings that the caller parses. Authorization values are passed whole,
 * as "Bearer " plus the session token.
 */
package app.driver.core.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The driver API. Bodies are the JSON strings the callers build; replies are read as Strings.
 */
public interface ApiService {

    @POST("login")
    Call<String> login(@Header("Authorization") String auth, @Body String body);

    @GET("countries")
    Call<String> getCountries();

    @POST("otp/request")
    Call<String> requestOtp(@Body String body);

    /**
     * The body here is the code itself, not a JSON object.
     */
    @POST("otp/verify")
    Call<String> verifyOtp(@Header("Authorization") String auth, @Body String code);

    /**
     * Here the country is an int and in getBankList a String; either way the path segment is its
     * text, such as "3".
     */
    @GET("countries/{country}/states")
    Call<String> getStates(@Path("country") int country);

    @GET("countries/{country}/banks")
    Call<String> getBankList(@Path("country") String country);

    @GET("licences/{licence}")
    Call<String> getLicenseDetails(@Header("Authorization") String auth, @Path("licence") String licence);

    @POST("drivers")
    Call<String> registerDriver(@Header("Authorization") String auth, @Body String body);

    @POST("driver/trip")
    Call<String> startTrip(@Header("Authorization") String auth, @Body String body);

    @POST("driver/state")
    Call<String> updateDriverState(@Header("Authorization") String auth, @Body String body);

    /**
     * This method posts to rides/accept, and sendTripResponse below posts to rides/reject.
     */
    @POST("rides/accept")
    Call<String> updateRideStatus(@Header("Authorization") String auth, @Body String body);

    @POST("rides/reject")
    Call<String> sendTripResponse(@Header("Authorization") String auth, @Body String body);

    @GET("drivers/{driver}/trips")
    Call<String> getTripHistory(@Header("Authorization") String auth, @Path("driver") String driver);
}
