/*
 * Sends REST messages on a ten-thread pool and broadcasts the parsed replies inside the app. init
 * stores the base address, key and routing, and sendMessage copies them with the Context into a
 * Task that runs RestTemplateExtension.exchange on a worker thread. exchange builds JSON headers
 * with routing, key and an optional ticket. It sends DELETE through HttpURLConnection and every
 * other method through a shared RestTemplate, then parses the body into the Response subclass
 * chosen by the message's response type. The result, or an error Response built for most failures,
 * is sent as a local broadcast.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.FeedbackData;
import com.daltatro.etnamobile.android.entities.operations.FeedbackOperation;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.BalanceResponse;
import com.daltatro.etnamobile.android.entities.responses.ChangePasswordResponse;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.DemoRegistrationResponse;
import com.daltatro.etnamobile.android.entities.responses.ExpirationArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.GetNotificationSubscriptionsResponse;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.NewsResponse;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.PriceAlertArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.PriceAlertResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.ServiceAddressResponse;
import com.daltatro.etnamobile.android.entities.responses.StrategyResponse;
import com.daltatro.etnamobile.android.entities.responses.StrategySignalResponse;
import com.daltatro.etnamobile.android.entities.responses.StringArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.StringResponse;
import com.daltatro.etnamobile.android.entities.responses.UpdateNotificationSubscriptionResponse;
import com.daltatro.etnamobile.android.entities.responses.UserInfoResponse;
import com.daltatro.etnamobile.android.entities.responses.VerifyOrderResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.FeedbackMessage;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class TraderRestSendingManager implements RestSendingManager {

    /**
     * Up to ten requests run at once, so replies can be broadcast in a different order than their
     * messages were sent.
     */
    private ExecutorService executor;

    /**
     * Held weakly, so this manager does not keep the Context alive; once it is collected,
     * sendMessage drops messages and only logs.
     */
    private WeakReference<Context> contextWeakReference;

    /**
     * One instance is shared by all tasks, so its RestTemplate and header template are used from
     * several pool threads at the same time.
     */
    private RestTemplateExtension restTemplateExtension;

    /**
     * Changed only by init when it gets an address, so a later init without one keeps the previous
     * base address.
     */
    private String mBaseUrl;

    /**
     * Sent as the x-api-key and x-api-routing headers of each request; init replaces both every
     * time, even with null.
     */
    private String key;
    private String routing;

    public TraderRestSendingManager(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        executor = Executors.newFixedThreadPool(10);
        restTemplateExtension = new RestTemplateExtension();
    }

    /**
     * Call before sending: each Task copies the base address, key and routing when it is
     * submitted, so an init that comes later does not reach tasks already queued.
     */
    public void init(RestAddressData restAddressReqData, String key, String routing) {
        if (restAddressReqData != null && restAddressReqData.getServiceAddress() != null) {
            mBaseUrl = restAddressReqData.getServiceAddress();
        }
        this.key = key;
        this.routing = routing;
    }

    @Override
    public synchronized void sendMessage(BaseRestMessage restMessage) {
        Context context = contextWeakReference.get();
        if (context != null) {
            executor.submit(new Task(context, restTemplateExtension, restMessage, mBaseUrl, key, routing));
        }
        else {
            // The message is dropped and not retried; no Response is broadcast for it.
            Logger.printToLog(new Exception("send REST message failed: contextWeakReference"));
        }
    }

    public void stopService() {
    }

    /**
     * Carries one request's inputs from the submitting thread to a pool thread, where run hands
     * them unchanged to the shared exchange.
     */
    public static class Task implements Runnable {

        private RestTemplateExtension restTemplateExtension;

        private BaseRestMessage baseRestMessage;

        private String baseUrl;

        private String key;

        private String routing;

        private Context context;

        Task(Context context, RestTemplateExtension restTemplateExtension,
             BaseRestMessage baseRestMessage, String baseUrl, String key, String routing) {
            this.restTemplateExtension = restTemplateExtension;
            this.baseRestMessage = baseRestMessage;
            this.baseUrl = baseUrl;
            this.key = key;
            this.routing = routing;
            this.context = context;
        }

        @Override
        public void run() {
            restTemplateExtension.exchange(context, baseRestMessage, baseUrl, key, routing);
        }
    }

    /**
     * Holds one RestTemplate with UTF-8 string conversion and 60-second timeouts. It turns each
     * message into an HTTP call and turns the reply into a broadcast Response.
     */
    public static class RestTemplateExtension {

        private final String NEW_SERVICE_URL = "%1$s/%2$s";
        /**
         * Template copied into every request and not changed after the constructor, so threads
         * that share it do not see each other's per-request headers.
         */
        private final HttpHeaders REQUEST_HTTP_HEADERS;
        private RestTemplate mRestTemplate;

        RestTemplateExtension() {
            mRestTemplate = new RestTemplate();
            // Put at index 0 so String bodies are read and written as UTF-8 before any default
            // converter can claim them.
            mRestTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));

            // Both known factory types get 60000 ms connect and read timeouts; any other factory
            // type keeps its own defaults.
            ClientHttpRequestFactory requestFactory = mRestTemplate.getRequestFactory();
            if (requestFactory instanceof SimpleClientHttpRequestFactory) {
                log("HttpUrlConnection is used");
                ((SimpleClientHttpRequestFactory) requestFactory).setConnectTimeout(60 * 1000);
                ((SimpleClientHttpRequestFactory) requestFactory).setReadTimeout(60 * 1000);
            }
            else if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
                log("HttpClient is used");
                ((HttpComponentsClientHttpRequestFactory) requestFactory).setReadTimeout(60 * 1000);
                ((HttpComponentsClientHttpRequestFactory) requestFactory).setConnectTimeout(60 * 1000);
            }

            REQUEST_HTTP_HEADERS = new HttpHeaders();
            REQUEST_HTTP_HEADERS.setContentType(MediaType.APPLICATION_JSON);
        }

        private void log(String msg) {
            Logger.printToLog(msg);
        }

        private void log(Throwable t) {
            Logger.printToLog(t);
        }

        // Copy of the request headers without credentials, for logging
        private HttpHeaders headersForLog(HttpHeaders requestHeaders) {
            HttpHeaders headers = new HttpHeaders();
            headers.putAll(requestHeaders);
            // Removing from the copy keeps the credential headers on the request that is actually
            // sent.
            headers.remove("x-api-key");
            headers.remove("ticket");
            return headers;
        }

        /**
         * Runs on a pool thread. It builds headers and body, sends the request, parses the reply
         * and broadcasts it. Failures become a Response carrying a TraderException code, and the
         * finally block broadcasts any Response that was built.
         */
        public void exchange(Context context, BaseRestMessage baseRestMessage, String baseUrl, String key, String routing) {

            Response response = null;

            // Feedback is rebuilt around a FeedbackOperation made from the Context before its data
            // is serialized, so the JSON body comes from the rebuilt message.
            if (baseRestMessage instanceof FeedbackMessage) {
                baseRestMessage = getFeedbackMessageModified(context, (FeedbackMessage) baseRestMessage);
            }

            try {

                // A fresh header set per request, seeded from the template; set replaces any value
                // already there.
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.putAll(REQUEST_HTTP_HEADERS);
                requestHeaders.set("x-api-routing", routing);
                requestHeaders.set("x-api-key", key);

                // A ticket header is sent only for Ticket data. Each request builds its own
                // headers, so a ticket from an earlier request does not carry over.
                if (baseRestMessage.getData() instanceof Ticket) {
                    requestHeaders.set("ticket", ((Ticket) baseRestMessage.getData()).getTicket());
                }

                HttpEntity<String> entity;

                // GET carries only headers; every other method sends the message data serialized
                // to JSON as the body.
                if (baseRestMessage.getHttpMethod().equals(HttpMethod.GET)) {
                    entity = new HttpEntity<>(requestHeaders);
                }
                else {
                    entity = new HttpEntity<>(JsonUtils.writeValue(baseRestMessage.getData()), requestHeaders);
                }

                log(baseRestMessage.getResponseType() + ": request prepared");

                EventFileLogger.getInstance().write(entity, baseRestMessage);

                // DELETE goes through HttpURLConnection instead of RestTemplate. Its reply is only
                // logged, so response stays null and nothing is broadcast unless it fails.
                if (baseRestMessage.getHttpMethod().equals(HttpMethod.DELETE)) {
                    sendDeleteRequestWithBody(String.format(NEW_SERVICE_URL, baseUrl, baseRestMessage.getUrl()), entity);

                }
                else {

                    // A malformed address makes URI.create throw IllegalArgumentException, which
                    // the generic catch turns into INTERNAL_SERVER_ERROR.
                    URI uri = URI.create(String.format(NEW_SERVICE_URL, baseUrl, baseRestMessage.getUrl()));
                    log("Request to address:" + uri.toString() + ", headers=" + headersForLog(entity.getHeaders()));


                    // Taken just before the call and passed to EventFileLogger together with the
                    // response.
                    long currentTime = System.currentTimeMillis();
                    ResponseEntity<String> responseEntity = mRestTemplate.exchange(uri, baseRestMessage.getHttpMethod(),
                            entity, String.class);

                    EventFileLogger.getInstance().write(responseEntity, baseRestMessage, currentTime);

                    log(baseRestMessage.getResponseType() + ":" + responseEntity.toString());

                    // Parsing happens inside the try, so a body that fails to map lands in the
                    // catch blocks below.
                    response = processResponse(baseRestMessage, responseEntity.getBody());
                }
            }
            catch (RestClientException e) {
                log(e);
                response = new Response(baseRestMessage, TraderException.REST_CLIENT_EXCEPTION);
            }
            catch (NullPointerException ne) {
                // For INIT, a bare ServiceAddressResponse is still broadcast so the INIT listener
                // gets an answer. Other types, e.g. with an empty reply, broadcast an error.
                if (baseRestMessage != null && baseRestMessage.getResponseType() == ResponseType.INIT) {
                    // Only the INIT case gets a typed ServiceAddressResponse with no parsed
                    // content; every other type is wrapped in a plain Response.
                    response = new ServiceAddressResponse();
                    response.setMessage(baseRestMessage);
                    response.setResponseType(ResponseType.INIT);
                } else if (baseRestMessage != null) {
                    response = new Response(baseRestMessage, TraderException.INTERNAL_SERVER_ERROR);
                }
                log("Failed request: " + ne.toString());
                log(ne);
            }
            catch (Exception e) {
                // Also handles IOException from the DELETE path and IllegalArgumentException from
                // building the URI.
                log("Failed request to address:" + baseRestMessage.getUrl());
                log(e);
                // A reply that cannot be read, or a failed DELETE, still answers the listeners.
                response = new Response(baseRestMessage, TraderException.INTERNAL_SERVER_ERROR);
            }
            finally {
                // Broadcasts whenever a Response was built; a DELETE's reply is only logged.
                if (response != null) {
                    sendResponse(context, response);
                }
                else {
                    log("response is null");
                }
            }
        }

        /**
         * If readObject yields null, setMessage throws NullPointerException, which exchange
         * handles in its NullPointerException branch; otherwise the Response is tagged with its
         * message and type so listeners can match it.
         */
        private Response processResponse(BaseRestMessage baseRestMessage, String json) {
            Response response = JsonUtils.readObject(json, getTypeToken(baseRestMessage.getResponseType()));
            response.setMessage(baseRestMessage);
            response.setResponseType(baseRestMessage.getResponseType());
            return response;
        }

        /**
         * Several response types share one Response class, e.g. all six login-style types map to
         * AuthResponse. A type not listed returns null, and a null responseType makes the switch
         * itself throw NullPointerException.
         */
        private TypeToken<? extends Response> getTypeToken(ResponseType responseType) {

            switch (responseType) {
                case INIT:
                    // Each anonymous subclass keeps the full generic type at runtime so the JSON
                    // reader can build that concrete class.
                    return new TypeToken<ServiceAddressResponse>() {
                    };
                case LOGIN:
                case ENTER_PIN:
                case ACCEPT_AGREEMENT:
                case SET_PASSWORD:
                case CREATE_PIN:
                case LOGIN_CUSTOM:
                    return new TypeToken<AuthResponse>() {
                    };
                case GET_USER_SETTINGS:
                case SET_USER_SETTINGS:
                case UPDATE_USER_INFO:
                case RECOVERY:
                case LOGOUT:
                case FEEDBACK:
                    return new TypeToken<StringResponse>() {
                    };
                case DEMO_REGISTRATION:
                case REGISTRATION:
                    return new TypeToken<DemoRegistrationResponse>() {
                    };
                case GET_EXCHANGES:
                case GET_EXCHANGES_BY_SYMBOL:
                    return new TypeToken<StringArrayResponse>() {
                    };
                case GET_WATCHLISTS:
                    return new TypeToken<WatchListArrayResponse>() {
                    };
                case RENAME_WATCHLIST:
                case ADD_WATCHLIST:
                case ADD_SYMBOL_TO_WATCHLIST:
                case DELETE_SYMBOL_FROM_WATCHLIST:
                    return new TypeToken<WatchListResponse>() {
                    };
                case DELETE_WATCHLIST:
                case CREATE_PRICE_ALERT:
                case MODIFY_PRICE_ALERT:
                case PLACE_TRADE:
                case REPLACE_TRADE:
                case CANCEL_ORDER:
                case STOP_STRATEGY:
                case POST_OS_PLAYER_ID:
                case DELETE_OS_PLAYER_ID:
                    return new TypeToken<LongResponse>() {
                    };
                case GET_NEWS:
                    return new TypeToken<NewsResponse>() {
                    };
                case GET_POSITIONS:
                    return new TypeToken<PositionsArrayResponse>() {
                    };
                case GET_ORDERS_PAGE:
                    return new TypeToken<OrdersPageResponse>() {
                    };
                case GET_BALANCE:
                    return new TypeToken<BalanceResponse>() {
                    };
                case GET_USER_INFO:
                    return new TypeToken<UserInfoResponse>() {
                    };
                case VERIFY_TRADE:
                    return new TypeToken<VerifyOrderResponse>() {
                    };
                case VIEW_CHART:
                    return new TypeToken<ChartDataResponse>() {
                    };
                case GET_EXPIRATIONS:
                    return new TypeToken<ExpirationArrayResponse>() {
                    };
                case GET_OPTIONS:
                    return new TypeToken<OptionsArrayResponse>() {
                    };
                case SEARCH_WATCHLIST_SYMBOL:
                case GET_SECURITY_BY_ID:
                    return new TypeToken<SecurityArrayResponse>() {
                    };
                case GET_STRATEGIES:
                    return new TypeToken<StrategyResponse>() {
                    };
                case GET_SIGNALS_PAGE:
                    return new TypeToken<StrategySignalResponse>() {
                    };
                case GET_PRICE_ALERTS:
                    return new TypeToken<PriceAlertArrayResponse>() {
                    };
                case GET_PRICE_ALERT_BY_ID:
                    return new TypeToken<PriceAlertResponse>() {
                    };
                case GET_NOTIFICATION_SUBSCRIPTIONS:
                    return new TypeToken<GetNotificationSubscriptionsResponse>() {
                    };
                case UPDATE_NOTIFICATION_SUBSCRIPTION:
                    return new TypeToken<UpdateNotificationSubscriptionResponse>() {
                    };
                case GET_APP_SETTINGS:
                    return new TypeToken<AppSettingsResponse>() {
                    };
                case CHANGE_PASSWORD:
                    return new TypeToken<ChangePasswordResponse>() {
                    };
            }

            return null;
        }

        /**
         * Replaces the incoming message with a new FeedbackMessage whose operation is built from
         * the Context and the original FeedbackData.
         */
        private FeedbackMessage getFeedbackMessageModified(Context context, FeedbackMessage feedbackMessage) {
            return new FeedbackMessage(new FeedbackOperation(
                    context, (FeedbackData) feedbackMessage.getData()));
        }

        /**
         * Delivered only within this app's process; receivers registered for this action read the
         * Response from the messageResponseData extra.
         */
        private void sendResponse(Context context, Response response) {
            Intent intent = new Intent("com.daltatro.etnamobile.android.BROADCAST")
                    .putExtra("messageResponseData", response);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // DELETE request with a body, sent through HttpURLConnection
        private void sendDeleteRequestWithBody(String address, HttpEntity<String> entity) throws IOException {
            log("custom delete request: " + address + ", headers=" + headersForLog(entity.getHeaders()));
            URL url = new URL(address);
            // Used for DELETE because the body has to go out with the request; setDoOutput below
            // enables writing it.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try {
                con.setRequestMethod("DELETE");
                con.setDoOutput(true);

                // Only the first value of each header name is copied, so any further values of a
                // multi-valued header are not sent.
                Set<String> headers = entity.getHeaders().keySet();
                for (String key : headers) {
                    con.setRequestProperty(key, entity.getHeaders().getFirst(key));
                }

                // The writer uses the platform default charset, not the UTF-8 converter that
                // RestTemplate requests use.
                OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
                out.write(entity.getBody());
                out.flush();

                // Only status 200 counts as success; any other code, 204 included, is just logged.
                // No exception is raised, so exchange broadcasts nothing for it.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream ins = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(ins);
                    BufferedReader in = new BufferedReader(isr);
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    // Reply lines are joined with a carriage return after each one; the text is
                    // used only for logging.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                        response.append('\r');
                    }
                    in.close();
                    log("custom delete response: " + response.toString());
                }
                else {
                    log("custom delete response error. code: " + con.getResponseCode());
                }
            }
            finally {
                // Runs even when writing or reading throws, and the exception still reaches
                // exchange, which broadcasts an INTERNAL_SERVER_ERROR Response.
                con.disconnect();
            }
        }
    }
}
