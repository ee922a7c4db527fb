/*
 * Builds and sends the HTTP requests for a remote JSON API whose endpoints cover user accounts,
 * login, groups, thermostats, notifications and energy usage. Each static method follows the same
 * path. It first asks IDHelper.validateRequestParams to check the caller's params for a request
 * mode, and returns false at once if they are rejected. Otherwise it adds a JSON Content-Type
 * header to those params and fills a URL template by replacing $-placeholders with the base
 * address and values read from the params. It then hands the URL, params, mode, delegate and the
 * caller's parser, wrapped by IDHelper.getCustomStreamParser, to
 * IDDataController.fetchJsonAndGetBoolean and returns that boolean unchanged. The class holds no
 * per-call state, only constant address and path pieces, so the methods can be called in any
 * order.
 */
package json;

import java.net.URLEncoder;

import json.assignThermostat.AssignThermostatParser;
import json.assignThermostat.AssignThermostatRequestParams;
import json.authenticate.AuthenticateParser;
import json.authenticate.AuthenticateRequestParams;
import json.authenticateCreate.AuthenticateCreateParser;
import json.authenticateCreate.AuthenticateCreateRequestParams;
import json.changePassword.ChangePasswordParser;
import json.changePassword.ChangePasswordRequestParams;
import json.createAccount.CreateAccountParser;
import json.createAccount.CreateAccountRequestParams;
import json.createGroup.CreateGroupParser;
import json.createGroup.CreateGroupRequestParams;
import json.deleteAccount.DeleteAccountParser;
import json.deleteThermostat.DeleteThermostatParser;
import json.deleteThermostat.DeleteThermostatRequestParams;
import json.editGroup.EditGroupParser;
import json.editGroup.EditGroupRequestParams;
import json.energyUsageGet.EnergyUsageGetParser;
import json.energyUsageGet.EnergyUsageGetRequestParams;
import json.forgotPassword.ForgotPasswordParser;
import json.forgotPassword.ForgotPasswordRequestParams;
import json.groupThermostats.GroupThermostatsParser;
import json.groupThermostats.GroupThermostatsRequestParams;
import json.groups.GroupsChangeParser;
import json.groups.GroupsChangeRequestParams;
import json.notificationGet.NotificationGetParser;
import json.notificationGet.NotificationGetRequestParams;
import json.removeGroup.RemoveGroupParser;
import json.removeGroup.RemoveGroupRequestParams;
import json.resendConfirmation.ResendConfirmationParser;
import json.resendConfirmation.ResendConfirmationRequestParams;
import json.resendConfirmationEmail.ResendConfirmationEmailParser;
import json.resendConfirmationEmail.ResendConfirmationEmailRequestParams;
import json.thermostatGet.ThermostatGetParser;
import json.thermostatPost.ThermostatPostParser;
import json.thermostatPost.ThermostatPostRequestParams;
import json.unassignedThermostats.UnassignedThermostatsParser;
import json.updateUser.UpdateUserRequestParams;
import json.userAccount.UserAccountParser;

import valdalia.datafetch.IDAsyncDataFetcherContent;
import valdalia.datafetch.IDDataController;
import valdalia.datafetch.IDDownloadDelegateI;
import valdalia.datafetch.IDHelper;
import valdalia.datafetch.IDParam;
import valdalia.datafetch.IDRequestParams;

public class PADataFetcher {
    /**
     * Base address for every URL, read from the system property senz.server or taken from the
     * fixed default when the property is absent. Because the field is static final, it is read
     * once when the class is initialised, so the property must be set before this class is first
     * used; changing it afterwards has no effect.
     */
    private static final String BaseUrl = System.getProperty("senz.server", "https://www.device-cloud.example/api");
    private static final String User = "user";
    /**
     * Path segment used only by ThermostatPostFetch and spelled in the singular, whereas the
     * templates for reading, assigning and deleting thermostats write the plural path literally.
     */
    private static final String Thermostats = "thermostat";
    /**
     * Path segment for NotificationGetFetch, joined to the template string before any placeholder
     * is replaced.
     */
    private static final String Notification = "notification";
    /**
     * Path segment for EnergyUsageGetFetch, joined to its template before placeholder replacement.
     */
    private static final String Energyusage = "energyusage";
    private static final String SerialCreate = "1234";
    /**
     * Path segment shared by AuthenticateCreateFetch and ForgotPasswordFetch; AuthenticateFetch
     * writes the same word directly into its own template.
     */
    private static final String Authenticate = "authenticate";
    /**
     * Media type sent as the Content-Type header; every method here adds it to its params before
     * fetching.
     */
    private static final String ContentType = "application/json; charset=utf-8";


    /**
     * Logs in by sending email and password as query parameters of a GET to the authenticate path.
     * When validation fails it returns false before the params are touched. Otherwise it calls add
     * on the params' header collection, so passing the same params object again adds the header a
     * second time unless that collection ignores duplicates.
     */
    public static boolean AuthenticateFetch(AuthenticateRequestParams au, AuthenticateParser ap, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(au, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // Both credentials are URL-encoded before insertion so that characters such as &, = or
        // space cannot split the query. For example, "a b&c" becomes "a+b%26c". Encoding also
        // turns $ into %24, so an inserted value can never look like a later placeholder. The
        // one-argument URLEncoder.encode uses the platform default charset.
        String encodedPass = URLEncoder.encode(String.valueOf(au.getParam("password")));
        // String.valueOf turns a null param into the text "null", and that text is then encoded
        // and sent like any other value.
        String encodedEmail = URLEncoder.encode(String.valueOf(au.getParam("email")));
        // String.replace swaps every literal occurrence of a placeholder, and each placeholder
        // text appears once, so each value lands exactly where written.
        String urlStringTemp = "$baseUrl/authenticate?email=$email&password=$password";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$email", encodedEmail)
                .replace("$password", encodedPass);


        // place headers as needed
        au.getHeaders().add(
            new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The third argument is an empty string in every method and the fourth a label unique to
        // each method. The parser is never passed as is but is always wrapped by
        // IDHelper.getCustomStreamParser.
        return dataController.fetchJsonAndGetBoolean(urlString,
                au,
                "",
                "Authenticate",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(ap));
    }

    /**
     * Reads the user account for a session with a GET. It accepts any IDRequestParams because only
     * the header collection and the sessionId param are used. The session id is inserted without
     * URL encoding, and a null value becomes the text "null".
     */
    public static boolean UserAccountFetch(IDRequestParams uap, UserAccountParser uaps, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(uap, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        uap.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The query key is the lower-case sessionid, while the value is looked up under the params
        // key sessionId.
        String urlStringTemp = "$baseUrl//useraccount?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(uap.getParam("sessionId")));

        // The label UserAccount and the GET mode given here must agree with the mode that passed
        // validation above, or the controller would send a different request from the one that was
        // checked.
        return dataController.fetchJsonAndGetBoolean(urlString,
                uap,
                "",
                "UserAccount",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(uaps));
    }

    /**
     * Sends a GET to the groups path carrying only the session id. The response is read through
     * the given GroupsChangeParser, the same parser type used for the params.
     */
    public static boolean GroupsFetch(GroupsChangeRequestParams ga, GroupsChangeParser gap, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(ga, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        ga.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        String urlStringTemp = "$baseUrl//groups?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(ga.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                ga,
                "",
                "Groups",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(gap));
    }

    /**
     * Sends a GET to the unassigned_thermostats path carrying only the session id. Any
     * IDRequestParams is accepted, since no type-specific param is read.
     */
    public static boolean UnassignedThermostatsFetch(IDRequestParams usp, UnassignedThermostatsParser usps, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(usp, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        usp.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The path segment contains an underscore and is written literally, unlike the segments
        // kept in constants above.
        String urlStringTemp = "$baseUrl/unassigned_thermostats?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(usp.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                usp,
                "",
                "UnassignedThermostats",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(usps));
    }

    /**
     * Sends a POST to groups/remove. Only the session id goes into the URL, so any other data the
     * request needs travels in the params object that is handed to the controller.
     */
    public static boolean RemoveGroupFetch(RemoveGroupRequestParams rg, RemoveGroupParser rgp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(rg, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        rg.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // As in the other group calls, the session id is placed in the query string even though
        // the request is a POST.
        String urlStringTemp = "$baseUrl/groups/remove?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(rg.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                rg,
                "",
                "RemoveGroup",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(rgp));
    }

    /**
     * Sends a POST to groups/create with the session id in the query. Anything else, such as the
     * group's details, can reach the server only through the params given to the controller.
     */
    public static boolean CreateGroupFetch(CreateGroupRequestParams cg, CreateGroupParser cgp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(cg, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        cg.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        String urlStringTemp = "$baseUrl/groups/create?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(cg.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                cg,
                "",
                "CreateGroup",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(cgp));
    }

    /**
     * Sends a POST to groups/change with the session id in the query. The controller label here is
     * GroupsChange, not EditGroup.
     */
    public static boolean EditGroupFetch(EditGroupRequestParams eg, EditGroupParser egp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(eg, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        eg.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        String urlStringTemp = "$baseUrl/groups/change?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(eg.getParam("sessionId")));

        // The label passed to the controller is GroupsChange, so any lookup by label must use that
        // text rather than the method name.
        return dataController.fetchJsonAndGetBoolean(urlString,
                eg,
                "",
                "GroupsChange",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(egp));
    }

    /**
     * Sends a POST to thermostats/assign with only the session id in the URL. Which thermostat and
     * target are involved is not part of the URL and so must be in the params.
     */
    public static boolean AssignThermostatFetch(AssignThermostatRequestParams at, AssignThermostatParser atp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(at, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        at.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        String urlStringTemp = "$baseUrl/thermostats/assign?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(at.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                at,
                "",
                "AssignThermostat",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(atp));
    }

    /**
     * Sends a POST to groups/group with the session id in the query, and parses the answer with
     * the given GroupThermostatsParser.
     */
    public static boolean GroupThermostatsFetch(GroupThermostatsRequestParams gt, GroupThermostatsParser gtp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(gt, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        gt.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // Only the session id is substituted; no group key appears in the URL, so the group must
        // be identified through the params.
        String urlStringTemp = "$baseUrl/groups/group?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(gt.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                gt,
                "",
                "GroupThermostats",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(gtp));
    }

    /**
     * Reads thermostats with a GET to the plural thermostats path. It accepts plain
     * IDRequestParams because only the session id is read.
     */
    public static boolean ThermostatGetFetch(IDRequestParams tg, ThermostatGetParser tgp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(tg, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        tg.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // This endpoint spells the query key sessionId with a capital I, unlike the lower-case
        // sessionid used by the group and account calls; each template must keep its own spelling.
        String urlStringTemp = "$baseUrl/thermostats?sessionId=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(tg.getParam("sessionId")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                tg,
                "",
                "ThermostatGet",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(tgp));
    }

    /**
     * Reads notifications with a GET carrying the session id and a sequence number taken from the
     * params keys sessionId and sequencenr.
     */
    public static boolean NotificationGetFetch(NotificationGetRequestParams ng, NotificationGetParser ngp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(ng, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        ng.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The Notification constant is concatenated first, so the replacements below work on the
        // finished template. For example, with sessionId "s1" and sequencenr 7 the URL ends in
        // notification?sessionId=s1&sequencenr=7.
        String urlStringTemp = "$baseUrl/" + Notification + "?sessionId=$sessionId&sequencenr=$sequencenr";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(ng.getParam("sessionId")))
                .replace("$sequencenr", String.valueOf(ng.getParam("sequencenr")));

        // Both values are inserted without URL encoding via String.valueOf, so a number such as 7
        // appears as its decimal text.
        return dataController.fetchJsonAndGetBoolean(urlString,
                ng,
                "",
                "NotificationGet",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(ngp));
    }

    /**
     * Reads energy usage with a GET whose query carries seven values from the params: session id,
     * serial number, view, date, history, calc and weekstart.
     */
    public static boolean EnergyUsageGetFetch(EnergyUsageGetRequestParams eu, EnergyUsageGetParser eup, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(eu, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        eu.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // Each value replaces its own placeholder. The replacement order below differs from the
        // order in the template, which does not matter because every placeholder text is distinct
        // and none is a prefix of another.
        String urlStringTemp = "$baseUrl/" + Energyusage + "?sessionId=$sessionId&serialnumber=$serialNumber&view=$view&date=$date&history=$history&calc=$calc&weekstart=$weekstart";
        // Example: with sessionId "s1", serialNumber "42", view "day", date "d", history "0", calc
        // "1" and weekstart "1", the URL ends in
        // energyusage?sessionId=s1&serialnumber=42&view=day&date=d&history=0&calc=1&weekstart=1. A
        // missing value shows up as the text "null" in its slot.
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(eu.getParam("sessionId")))
                .replace("$serialNumber", String.valueOf(eu.getParam("serialNumber")))
                .replace("$view", String.valueOf(eu.getParam("view")))
                .replace("$date", String.valueOf(eu.getParam("date")))
                .replace("$calc", String.valueOf(eu.getParam("calc")))
                .replace("$history", String.valueOf(eu.getParam("history")))
                .replace("$weekstart", String.valueOf(eu.getParam("weekstart")));


        return dataController.fetchJsonAndGetBoolean(urlString,
                eu,
                "",
                "EnergyUsageGet",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(eup));
    }

    /**
     * Sends a POST to the singular thermostat path with the session id and serial number in the
     * query. The settings being posted can reach the server only through the params object.
     */
    public static boolean ThermostatPostFetch(ThermostatPostRequestParams tp, ThermostatPostParser tpp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(tp, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        tp.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The Thermostats constant supplies the singular path here. The query keys are sessionId
        // and serialnumber, while the params keys are sessionId and serialNumber.
        String urlStringTemp = "$baseUrl/" + Thermostats + "?sessionId=$sessionId&serialnumber=$serialNumber";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(tp.getParam("sessionId")))
                .replace("$serialNumber", String.valueOf(tp.getParam("serialNumber")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                tp,
                "",
                "ThermostatPost",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(tpp));
    }

    /**
     * Creates an account with a POST. The URL carries nothing but the base address and path, so
     * every field of the new account must be in the params.
     */
    public static boolean CreateAccountFetch(CreateAccountRequestParams ca, CreateAccountParser cap, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(ca, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        ca.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // There is no session placeholder because no session exists yet at this point; the
        // template is filled only with the base address.
        String urlStringTemp = "$baseUrl/useraccount/create";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl);

        return dataController.fetchJsonAndGetBoolean(urlString,
                ca,
                "",
                "CreateAccount",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(cap));
    }

    /**
     * Sends the same authenticate GET as AuthenticateFetch, but reads the credentials from the
     * params keys authMail and authPass instead of email and password.
     */
    public static boolean AuthenticateCreateFetch(AuthenticateCreateRequestParams ac, AuthenticateCreateParser acp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(ac, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            return false;
        }

        // place headers as needed
        ac.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The placeholder names $authMail and $authPass match the params keys. Both values are
        // URL-encoded below just as in AuthenticateFetch, so "a b" is sent as "a+b".
        String urlStringTemp = "$baseUrl/" +Authenticate+ "?email=$authMail&password=$authPass";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$authMail", URLEncoder.encode(String.valueOf(ac.getParam("authMail"))))
                .replace("$authPass", URLEncoder.encode(String.valueOf(ac.getParam("authPass"))));

        return dataController.fetchJsonAndGetBoolean(urlString,
                ac,
                "",
                "AuthenticateCreate",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                dataDelegate,
                IDHelper.getCustomStreamParser(acp));
    }

    /**
     * Sends a POST to thermostats/resendconfirmation. The session id comes from the params key
     * sesIdCreate, not sessionId, so callers must fill that key.
     */
    public static boolean ResendConfirmationFetch(ResendConfirmationRequestParams rc, ResendConfirmationParser rcp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(rc, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        rc.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The placeholder $sesIdCreate is filled raw, without URL encoding. A null value is sent
        // as the text "null".
        String urlStringTemp = "$baseUrl/thermostats/resendconfirmation?sessionid=$sesIdCreate";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sesIdCreate", String.valueOf(rc.getParam("sesIdCreate")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                rc,
                "",
                "ResendConfirmation",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(rcp));
    }

    /**
     * Sends a POST to the plural useraccounts/resendconfirmation path with no values in the URL.
     * The request data, if any, travels in the params.
     */
    public static boolean ResendConfirmationEmailFetch(ResendConfirmationEmailRequestParams rce, ResendConfirmationEmailParser rcep, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(rce, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        rce.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The path uses the plural useraccounts, while the other account calls use useraccount;
        // each template is kept as written.
        String urlStringTemp = "$baseUrl/useraccounts/resendconfirmation";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl);

        return dataController.fetchJsonAndGetBoolean(urlString,
                rce,
                "",
                "ResendConfirmationEmail",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(rcep));
    }

    /**
     * Changes the password with a POST to useraccount/changepassword. The session id is read from
     * the params key sesIdCreate, and the passwords themselves can only travel in the params.
     */
    public static boolean ChangePasswordFetch(ChangePasswordRequestParams cp, ChangePasswordParser cpp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(cp, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        cp.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // Only the session id is substituted, and without encoding; no credential appears in this
        // URL.
        String urlStringTemp = "$baseUrl/useraccount/changepassword?sessionid=$sesIdCreate";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sesIdCreate", String.valueOf(cp.getParam("sesIdCreate")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                cp,
                "",
                "ChangePassword",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(cpp));
    }

    /**
     * Sends a POST to authenticate/recover with no session and no values in the URL. Whatever
     * identifies the account must be in the params.
     */
    public static boolean ForgotPasswordFetch(ForgotPasswordRequestParams fp, ForgotPasswordParser fpp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(fp, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        fp.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The path is built from the Authenticate constant plus a fixed suffix, so changing that
        // constant also moves the authenticate and AuthenticateCreateFetch paths.
        String urlStringTemp = "$baseUrl/" + Authenticate + "/recover";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl);

        return dataController.fetchJsonAndGetBoolean(urlString,
                fp,
                "",
                "ForgotPassword",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                dataDelegate,
                IDHelper.getCustomStreamParser(fpp));
    }

    /**
     * Updates the user through the useraccount path with the session id in the query. The
     * controller is told to send the request as a PUT, and the response is read with the given
     * ForgotPasswordParser.
     */
    public static boolean UpdateUserFetch(UpdateUserRequestParams uu, ForgotPasswordParser uup, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(uu, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            return false;
        }

        // place headers as needed
        uu.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // This template uses a single slash after the base address and the lower-case sessionid
        // key, with the value taken from the params key sessionId.
        String urlStringTemp = "$baseUrl/useraccount?sessionid=$sessionId";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sessionId", String.valueOf(uu.getParam("sessionId")));

        // The mode handed to the controller is PUT, and it is this value that decides the HTTP
        // method actually sent.
        return dataController.fetchJsonAndGetBoolean(urlString,
                uu,
                "",
                "UpdateUser",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT,
                dataDelegate,
                IDHelper.getCustomStreamParser(uup));
    }

    /**
     * Deletes the account with a DELETE to useraccount, taking the session id from the params key
     * sesIdCreate. Any IDRequestParams is accepted because only that key and the header collection
     * are used.
     */
    public static boolean DeleteAccountFetch(IDRequestParams da, DeleteAccountParser dap, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(da, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE)) {
            return false;
        }

        // place headers as needed
        da.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The same useraccount path serves reading, updating and deleting; only the request mode
        // and the params key for the session differ.
        String urlStringTemp = "$baseUrl/useraccount?sessionid=$sesIdCreate";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$sesIdCreate", String.valueOf(da.getParam("sesIdCreate")));

        return dataController.fetchJsonAndGetBoolean(urlString,
                da,
                "",
                "DeleteAccount",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE,
                dataDelegate,
                IDHelper.getCustomStreamParser(dap));
    }

    /**
     * Deletes a thermostat with a DELETE whose query carries the session id and the serial number
     * of the thermostat to remove.
     */
    public static boolean DeleteThermostatFetch(DeleteThermostatRequestParams dt, DeleteThermostatParser dtp, IDDataController dataController, IDDownloadDelegateI dataDelegate) {
        if (!IDHelper.validateRequestParams(dt, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE)) {
            return false;
        }

        // place headers as needed
        dt.getHeaders().add(
                new IDParam("Content-Type", ContentType, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));

        // The serial number is replaced before the session id, the reverse of their order in the
        // template. This is harmless because the two placeholder texts differ and the values are
        // inserted as given.
        String urlStringTemp = "$baseUrl/thermostats?sessionid=$sessionId&serialnumber=$serialNumber";
        String urlString = urlStringTemp
                .replace("$baseUrl", BaseUrl)
                .replace("$serialNumber", String.valueOf(dt.getParam("serialNumber")))
                .replace("$sessionId", String.valueOf(dt.getParam("sessionId")));

        // The DELETE mode here matches the mode used for validation, so the request that was
        // checked is the one sent.
        return dataController.fetchJsonAndGetBoolean(urlString,
                dt,
                "",
                "DeleteThermostat",
                IDDataController.IDDataControllerDataType.JSON,
                IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE,
                dataDelegate,
                IDHelper.getCustomStreamParser(dtp));
    }


}
