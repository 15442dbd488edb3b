package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.CheckEmailRequest
import it.bradatix.buddyfit.models.requests.LoginRequest
import it.bradatix.buddyfit.models.requests.PasswordRecoveryRequest
import it.bradatix.buddyfit.models.requests.RegisterRequest
import it.bradatix.buddyfit.models.requests.SocialRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.LoginData
import it.bradatix.buddyfit.models.responses.PasswordRecoveryData
import it.bradatix.buddyfit.models.responses.RegisterData
import it.bradatix.buddyfit.models.responses.UserExistsData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sign-up and sign-in calls. None of them sends a token.
 */
interface AuthApi {

    @POST("auth/login")
    fun login(@Body loginRequest: LoginRequest): Observable<ApiBody<LoginData>>

    @POST("auth/social")
    fun social(@Body socialRequest: SocialRequest?): Observable<ApiBody<LoginData>>

    @POST("auth/register")
    fun register(@Body registerRequest: RegisterRequest): Observable<ApiBody<RegisterData>>

    /**
     * Succeeds when the email is free to register; an email already in use answers with an error
     * status, so the Observable fails.
     */
    @POST("auth/check-email")
    fun checkEmail(@Body checkEmailRequest: CheckEmailRequest): Observable<ApiBody<UserExistsData>>

    @POST("auth/password-recovery")
    fun resetPassword(@Body passwordRecoveryRequest: PasswordRecoveryRequest?): Observable<ApiBody<PasswordRecoveryData>>
}
