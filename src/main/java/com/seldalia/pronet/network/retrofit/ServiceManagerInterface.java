/*
 * Declares each service call as a Retrofit 1 endpoint. Every method takes one request object,
 * which the adapter's converter writes as the JSON body, and a trailing Callback. Retrofit
 * therefore runs the call asynchronously and, on Android, delivers success or failure on the main
 * thread. The Callback's type decides how the reply is parsed. BaseResponse is used where only
 * Status, Message and a text Data matter, and the typed response classes are used where Data holds
 * a list or object. Many paths share request types, so a change to one request class reaches every
 * endpoint that posts it.
 */
package com.seldalia.pronet.network.retrofit;

import com.seldalia.pronet.network.request.AccountSummaryRequest;
import com.seldalia.pronet.network.request.AddRemoveSubRequest;
import com.seldalia.pronet.network.request.ApplicationSignalRequest;
import com.seldalia.pronet.network.request.AuthRequest;
import com.seldalia.pronet.network.request.AutoLoginRequest;
import com.seldalia.pronet.network.request.CampaignRequest;
import com.seldalia.pronet.network.request.CreditCardRequest;
import com.seldalia.pronet.network.request.CustomerCasesRequest;
import com.seldalia.pronet.network.request.DefaultCreditCardRequest;
import com.seldalia.pronet.network.request.DeleteAlarmUserRequest;
import com.seldalia.pronet.network.request.DevicePurchaseRequest;
import com.seldalia.pronet.network.request.LogRequest;
import com.seldalia.pronet.network.request.LoginRequest;
import com.seldalia.pronet.network.request.LoginWithPhoneNumberRequest;
import com.seldalia.pronet.network.request.MailApplicationSignalRequest;
import com.seldalia.pronet.network.request.MemberRegistrationRequest;
import com.seldalia.pronet.network.request.NewOIMMemberRequest;
import com.seldalia.pronet.network.request.NotificationActionRequest;
import com.seldalia.pronet.network.request.PartitionInfoRequest;
import com.seldalia.pronet.network.request.PartitionUserRequest;
import com.seldalia.pronet.network.request.PositiveCampaignRequest;
import com.seldalia.pronet.network.request.ReferenceRequest;
import com.seldalia.pronet.network.request.RegistrationSubscriptionRequest;
import com.seldalia.pronet.network.request.ResetPasswordRequest;
import com.seldalia.pronet.network.request.SendInvoiceRequest;
import com.seldalia.pronet.network.request.SendMailRequest;
import com.seldalia.pronet.network.request.SetCustomerInfoRequest;
import com.seldalia.pronet.network.request.SetMobilePhoneRequest;
import com.seldalia.pronet.network.request.SetPasswordRequest;
import com.seldalia.pronet.network.request.SetReferenceRequest;
import com.seldalia.pronet.network.request.SignalReportRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.request.SmsVerificationRequest;
import com.seldalia.pronet.network.request.SystemOCRequest;
import com.seldalia.pronet.network.request.UpdateAlarmUserRequest;
import com.seldalia.pronet.network.request.UpdateCallListUserRequest;
import com.seldalia.pronet.network.request.UpdateMailSignalRequest;
import com.seldalia.pronet.network.request.UpdateSignalRequest;
import com.seldalia.pronet.network.request.UpdateSubscriptionDefinitionRequest;
import com.seldalia.pronet.network.request.UserIdCbotRequest;
import com.seldalia.pronet.network.request.UserIdRequest;
import com.seldalia.pronet.network.request.ViewedCampaignRequest;
import com.seldalia.pronet.network.request.WorkingHourRequest;
import com.seldalia.pronet.network.response.AccountSummaryResponse;
import com.seldalia.pronet.network.response.AlarmResponse;
import com.seldalia.pronet.network.response.ApplicationSignalResponse;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.CallListResponse;
import com.seldalia.pronet.network.response.CampaignResponse;
import com.seldalia.pronet.network.response.CbotResponse;
import com.seldalia.pronet.network.response.CheckCreditCardResponse;
import com.seldalia.pronet.network.response.CreditCardResponse;
import com.seldalia.pronet.network.response.CustomerCasesResponse;
import com.seldalia.pronet.network.response.FaqResponse;
import com.seldalia.pronet.network.response.FetchNotificationResponse;
import com.seldalia.pronet.network.response.GetCityListResponse;
import com.seldalia.pronet.network.response.LoginResponse;
import com.seldalia.pronet.network.response.PartitionInfosResponse;
import com.seldalia.pronet.network.response.ReferencesResponse;
import com.seldalia.pronet.network.response.RegistrationSubscriptionResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.response.SmsVerificationResponse;
import com.seldalia.pronet.network.response.SystemOCResponse;
import com.seldalia.pronet.network.response.TechnicalServiceCasesResponse;
import com.seldalia.pronet.network.response.WorkingHoursResponse;
import com.seldalia.pronet.network.response.ZoneNoResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The Pronet mobile service, built by AppController.setService with Retrofit 1. Every call is a
 * POST of a JSON body to PATH_PREFIX followed by the method name, so the @POST values below are the
 * complete list of paths the app uses. The reply is read into the callback's response type; a
 * non-2xx reply reaches failure(), where callers read the body with getBodyAs(BaseResponse.class).
 */
public interface ServiceManagerInterface {

    /**
     * Common start of every path, relative to the base URL (PronetAppData.getService).
     */
    public static final String PATH_PREFIX = "/api/mobile/";

    /**
     * Gets the service token for the app's client credentials (MConstants); the token comes back in
     * the set-authorization reply header.
     */
    @POST(PATH_PREFIX + "auth")
    void auth(@Body AuthRequest request, Callback<BaseResponse> callback);

    /**
     * E-mail and password login.
     */
    @POST(PATH_PREFIX + "login")
    void login(@Body LoginRequest request, Callback<LoginResponse> callback);

    /**
     * Login with the GSM number. loginToken goes out in the LoginAuthorization header, the
     * counterpart of the set-login-authorization reply header that AppController stores.
     */
    @POST(PATH_PREFIX + "loginWithPhoneNumber")
    void loginWithPhoneNumber(@Body LoginWithPhoneNumberRequest request, @Header("LoginAuthorization") String loginToken, Callback<LoginResponse> callback);

    /**
     * Body is a SmsVerificationRequest; the reply is read through SmsVerificationResponse, whose
     * Data is a SmsVerification object rather than text.
     */
    @POST(PATH_PREFIX + "sendSmsCode")
    void sendSmsCode(@Body SmsVerificationRequest request, Callback<SmsVerificationResponse> callback);

    /**
     * Logs the remembered e-mail user in again without a password.
     */
    @POST(PATH_PREFIX + "getCustomerInformation")
    void getCustomerInformation(@Body AutoLoginRequest request, Callback<LoginResponse> callback);

    /**
     * Posts only a UserIdRequest; Data comes back as a Boolean, which is null when the reply omits
     * it.
     */
    @POST(PATH_PREFIX + "checkCreditCardButton")
    void checkCreditCardButton(@Body UserIdRequest request, Callback<CheckCreditCardResponse> callback);

    /**
     * Uses UserIdCbotRequest, a request type separate from UserIdRequest, and reads a Boolean Data
     * through CbotResponse.
     */
    @POST(PATH_PREFIX + "checkCorporateUserSecurityKeys")
    void checkCorporateUserSecurityKeys(@Body UserIdCbotRequest request, Callback<CbotResponse> callback);

    /**
     * Data lists Campaign entries; CampaignResponse keeps no Message field, so any message text in
     * the reply is dropped.
     */
    @POST(PATH_PREFIX + "getCampaign")
    void getCampaign(@Body CampaignRequest request, Callback<CampaignResponse> callback);

    /**
     * Takes a ViewedCampaignRequest and expects only the envelope back, so only Status and Message
     * carry meaning.
     */
    @POST(PATH_PREFIX + "addCampaignViewCount")
    void addCampaignViewCount(@Body ViewedCampaignRequest request, Callback<BaseResponse> callback);

    /**
     * Takes a PositiveCampaignRequest body and, like addCampaignViewCount, is answered by the
     * plain envelope.
     */
    @POST(PATH_PREFIX + "setCampaignResult")
    void setCampaignResult(@Body PositiveCampaignRequest request, Callback<BaseResponse> callback);

    /**
     * Shares SignalResponse with getSignalReport, so both replies parse into the same Signal
     * model.
     */
    @POST(PATH_PREFIX + "getCustomerSignal")
    void getCustomerSignal(@Body SignalRequest request, Callback<SignalResponse> callback);

    /**
     * Differs from getCustomerSignal only in its SignalReportRequest body; the reply type is the
     * same.
     */
    @POST(PATH_PREFIX + "getSignalReport")
    void getSignalReport(@Body SignalReportRequest request, Callback<SignalResponse> callback);

    /**
     * Data holds PartitionInfo entries, read through PartitionInfosResponse, which keeps no
     * Message.
     */
    @POST(PATH_PREFIX + "getPartitionInfo")
    void getPartitionInfo(@Body PartitionInfoRequest request, Callback<PartitionInfosResponse> callback);

    /**
     * Posts a UserIdRequest; the reply lists FetchNotification entries with the usual Status and
     * Message.
     */
    @POST(PATH_PREFIX + "fetchNotification")
    void fetchNotification(@Body UserIdRequest request, Callback<FetchNotificationResponse> callback);

    /**
     * NotificationActionRequest body; the reply is only the envelope.
     */
    @POST(PATH_PREFIX + "setNotificationAction")
    void setNotificationAction(@Body NotificationActionRequest request, Callback<BaseResponse> callback);

    /**
     * Needs only a UserIdRequest, the same body type that fetchNotification sends.
     */
    @POST(PATH_PREFIX + "notificationClearAll")
    void notificationClearAll(@Body UserIdRequest request, Callback<BaseResponse> callback);

    /**
     * Saves a system's nickname and icon (CommonActivity, on leaving EditNickNameFragment).
     */
    @POST(PATH_PREFIX + "updateSubscriptionDefinition")
    void updateSubscriptionDefinition(@Body UpdateSubscriptionDefinitionRequest request, Callback<BaseResponse> callback);

    /**
     * addFavorite and removeFavorite share AddRemoveSubRequest, so one request object can be built
     * for either path.
     */
    @POST(PATH_PREFIX + "addFavorite")
    void addFavorite(@Body AddRemoveSubRequest request, Callback<BaseResponse> callback);

    /**
     * Same body type as addFavorite; only the path differs.
     */
    @POST(PATH_PREFIX + "removeFavorite")
    void removeFavorite(@Body AddRemoveSubRequest request, Callback<BaseResponse> callback);

    /**
     * getAlarmSystemUsers and getAlarmSystemZones post the same PartitionUserRequest and both
     * parse into AlarmResponse.
     */
    @POST(PATH_PREFIX + "getAlarmSystemUsers")
    void getAlarmSystemUsers(@Body PartitionUserRequest request, Callback<AlarmResponse> callback);

    /**
     * Same request and reply types as getAlarmSystemUsers; only the path selects what is returned.
     */
    @POST(PATH_PREFIX + "getAlarmSystemZones")
    void getAlarmSystemZones(@Body PartitionUserRequest request, Callback<AlarmResponse> callback);

    /**
     * Takes only a UserIdRequest rather than a partition, and returns Zone entries.
     */
    @POST(PATH_PREFIX + "getZoneNoList")
    void getZoneNoList(@Body UserIdRequest request, Callback<ZoneNoResponse> callback);

    /**
     * UpdateAlarmUserRequest body; the result is read from the envelope's Status.
     */
    @POST(PATH_PREFIX + "updateAlarmSystemUser")
    void updateAlarmSystemUser(@Body UpdateAlarmUserRequest request, Callback<BaseResponse> callback);

    /**
     * DeleteAlarmUserRequest body; like the update call, it is answered by the plain envelope.
     */
    @POST(PATH_PREFIX + "deleteAlarmSystemUser")
    void deleteAlarmSystemUser(@Body DeleteAlarmUserRequest request, Callback<BaseResponse> callback);

    /**
     * Posts a PartitionUserRequest again; Data is a list of CallListUser read through
     * CallListResponse.
     */
    @POST(PATH_PREFIX + "getAlarmSystemCallList")
    void getAlarmSystemCallList(@Body PartitionUserRequest request, Callback<CallListResponse> callback);

    /**
     * UpdateCallListUserRequest body; the envelope reply carries no updated list, so fresh data
     * needs another getAlarmSystemCallList.
     */
    @POST(PATH_PREFIX + "updateCallList")
    void updateCallList(@Body UpdateCallListUserRequest request, Callback<BaseResponse> callback);

    /**
     * SystemOCRequest body; Data lists SystemOC entries.
     */
    @POST(PATH_PREFIX + "getAlarmSystemOCReport")
    void getAlarmSystemOCReport(@Body SystemOCRequest request, Callback<SystemOCResponse> callback);

    /**
     * getWorkingHours and setWorkingHours form a read and write pair: the first posts a
     * PartitionUserRequest, the second a WorkingHourRequest.
     */
    @POST(PATH_PREFIX + "getWorkingHours")
    void getWorkingHours(@Body PartitionUserRequest request, Callback<WorkingHoursResponse> callback);

    /**
     * The reply is the plain envelope; the saved hours are not sent back.
     */
    @POST(PATH_PREFIX + "setWorkingHours")
    void setWorkingHours(@Body WorkingHourRequest request, Callback<BaseResponse> callback);

    /**
     * getApplicationConfigurations and its mail variant share ApplicationSignalResponse but take
     * different request types.
     */
    @POST(PATH_PREFIX + "getApplicationConfigurations")
    void getApplicationConfigurations(@Body ApplicationSignalRequest request, Callback<ApplicationSignalResponse> callback);

    /**
     * MailApplicationSignalRequest body, with the same reply type as getApplicationConfigurations.
     */
    @POST(PATH_PREFIX + "getApplicationConfigurationsForMail")
    void getApplicationConfigurationsForMail(@Body MailApplicationSignalRequest request, Callback<ApplicationSignalResponse> callback);

    /**
     * Write side of getApplicationConfigurations, with an UpdateSignalRequest body and an envelope
     * reply.
     */
    @POST(PATH_PREFIX + "updateApplicationConfigurations")
    void updateApplicationConfigurations(@Body UpdateSignalRequest request, Callback<BaseResponse> callback);

    /**
     * Write side of the mail variant, with an UpdateMailSignalRequest body and an envelope reply.
     */
    @POST(PATH_PREFIX + "updateApplicationConfigurationsMail")
    void updateApplicationConfigurationsMail(@Body UpdateMailSignalRequest request, Callback<BaseResponse> callback);

    /**
     * AccountSummaryRequest body, read into AccountSummaryResponse.
     */
    @POST(PATH_PREFIX + "getAccountSummary")
    void getAccountSummary(@Body AccountSummaryRequest request, Callback<AccountSummaryResponse> callback);

    /**
     * SendMailRequest body; only the envelope comes back.
     */
    @POST(PATH_PREFIX + "sendCustomerAccountStatementMail")
    void sendCustomerAccountStatementMail(@Body SendMailRequest request, Callback<BaseResponse> callback);

    /**
     * SendInvoiceRequest body; only the envelope comes back.
     */
    @POST(PATH_PREFIX + "sendInvoice")
    void sendInvoice(@Body SendInvoiceRequest request, Callback<BaseResponse> callback);

    /**
     * CreditCardRequest body; Data lists CreditCard entries.
     */
    @POST(PATH_PREFIX + "getCustomerCreditCardData")
    void getCustomerCreditCardData(@Body CreditCardRequest request, Callback<CreditCardResponse> callback);

    /**
     * DefaultCreditCardRequest body; the envelope carries no card list, so an updated list needs
     * another getCustomerCreditCardData call.
     */
    @POST(PATH_PREFIX + "setCustomersSystemDefaultCreditCard")
    void setCustomersSystemDefaultCreditCard(@Body DefaultCreditCardRequest request, Callback<BaseResponse> callback);

    /**
     * getCustomerCases and getCustomerTechnicalService post the same CustomerCasesRequest but
     * parse into different record types.
     */
    @POST(PATH_PREFIX + "getCustomerCases")
    void getCustomerCases(@Body CustomerCasesRequest request, Callback<CustomerCasesResponse> callback);

    /**
     * Same body as getCustomerCases; Data is read as TechnicalServiceCase entries.
     */
    @POST(PATH_PREFIX + "getCustomerTechnicalService")
    void getCustomerTechnicalService(@Body CustomerCasesRequest request, Callback<TechnicalServiceCasesResponse> callback);

    /**
     * ReferenceRequest body; Data lists Reference entries.
     */
    @POST(PATH_PREFIX + "getCustomerReferenceList")
    void getCustomerReferenceList(@Body ReferenceRequest request, Callback<ReferencesResponse> callback);

    /**
     * SetReferenceRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "setCustomerReference")
    void setCustomerReference(@Body SetReferenceRequest request, Callback<BaseResponse> callback);

    /**
     * UserIdRequest body; GetCityListResponse exposes Data both as a public field and through
     * getData.
     */
    @POST(PATH_PREFIX + "getCityList")
    void getCityList(@Body UserIdRequest request, Callback<GetCityListResponse> callback);

    /**
     * UserIdRequest body; Data lists Faq entries, and no Message is kept.
     */
    @POST(PATH_PREFIX + "getFaq")
    void getFaq(@Body UserIdRequest request, Callback<FaqResponse> callback);

    /**
     * DevicePurchaseRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "setDevicePurchase")
    void setDevicePurchase(@Body DevicePurchaseRequest request, Callback<BaseResponse> callback);

    /**
     * SetCustomerInfoRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "setCustomerInfo")
    void setCustomerInfo(@Body SetCustomerInfoRequest request, Callback<BaseResponse> callback);

    /**
     * setMobilePhone and mobilePhoneChanging take the same SetMobilePhoneRequest; only the path
     * differs.
     */
    @POST(PATH_PREFIX + "setMobilePhone")
    void setMobilePhone(@Body SetMobilePhoneRequest request, Callback<BaseResponse> callback);

    /**
     * Sends a confirmation code for the new number; the code comes back in Data.
     */
    @POST(PATH_PREFIX + "mobilePhoneChanging")
    void mobilePhoneChanging(@Body SetMobilePhoneRequest request, Callback<BaseResponse> callback);

    /**
     * SetPasswordRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "setOIMPassword")
    void setOIMPassword(@Body SetPasswordRequest request, Callback<BaseResponse> callback);

    /**
     * ResetPasswordRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "resetPasswordByEmail")
    void resetPasswordByEmail(@Body ResetPasswordRequest request, Callback<BaseResponse> callback);

    /**
     * Data is "RefNumber:<ref>#ControlNumber:<code>".
     */
    @POST(PATH_PREFIX + "requestMemberRegistration")
    void requestMemberRegistration(@Body MemberRegistrationRequest request, Callback<BaseResponse> callback);

    /**
     * RegistrationSubscriptionRequest body; Data lists SubscriptionShort entries.
     */
    @POST(PATH_PREFIX + "requestMemberRegistrationSubscriptionList")
    void requestMemberRegistrationSubscriptionList(@Body RegistrationSubscriptionRequest request, Callback<RegistrationSubscriptionResponse> callback);

    /**
     * NewOIMMemberRequest body; envelope reply.
     */
    @POST(PATH_PREFIX + "setNewOIMMember")
    void setNewOIMMember(@Body NewOIMMemberRequest request, Callback<BaseResponse> callback);

    /**
     * Usage and error log entry (SCSystemUtilities.callLog); the reply is ignored.
     */
    @POST(PATH_PREFIX + "addLog")
    void addLog(@Body LogRequest request, Callback<BaseResponse> callback);
}
