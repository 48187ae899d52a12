/*
 * Posts one event message to a webhook on a background thread. The message holds the action, the
 * app name, the login of the stored account for the active environment (or "-"), the app version
 * and optional details. It is escaped as a JSON string value, placed in a {"text": ...} body and
 * sent as a UTF-8 POST. The response lines are read and logged, and any exception is logged as
 * well. The connection is disconnected in every case, and doInBackground ignores its parameters
 * and returns null.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SendToSlackTask extends AsyncTask<String,String,String> {
    private String action;
    private Object details;
    private Context context;
    /**
     * The %1$s slot must receive text that is already escaped but has no surrounding quotes,
     * because the template supplies the quotes itself.
     */
    private static final String json = "{\"text\": \"%1$s\"}";
    private static final String template = "*Action*: %1$s; *Project*: %2$s; *Login*: %3$s; *App version*: %4$s";
    private static final String templateDetails = "*Action*: %1$s; *Project*: %2$s; *Login*: %3$s; *App version*: %4$s; *Data*: %5$s";

    public SendToSlackTask(Context context, String action, String details){
        this.context = context;
        this.action = action;
        this.details = details;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) (new URL(context.getString(R.string.slack_webhook_url)).openConnection());

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/json");
            connection.setUseCaches(false);


            Resources resources = context.getResources();
            String activeEnvironment = AccountInfoStoreManager.getActiveEnvironment();
            String project = resources.getString(R.string.applicationNameMobile);
            String login = "-";
            String version = "3.23.25";
            if (AccountInfoStoreManager.isAccountInfoStored(activeEnvironment)) {
                login = AccountInfoStoreManager.getRegistrationData(activeEnvironment).getUserId();
            }

            // A non-null details value selects the five-field template. For example, with no
            // stored account the login slot reads "*Login*: -".
            String message = details != null ? String.format(templateDetails,action,project,login,version, details) : String.format(template, action,project,login,version);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            // escape the message so it stays a valid JSON string value
            String escaped = JSONObject.quote(message);
            // quote wraps its result in double quotes, so the first and last characters are
            // removed. For example, a"b is quoted as "a\"b" and trimmed to a\"b.
            escaped = escaped.substring(1, escaped.length() - 1);
            String js = String.format(json,escaped);
            wr.write(js.getBytes("UTF-8"));
            wr.close();

            // Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // The original line breaks are replaced with carriage returns; the result is used
                // only for the log line.
                response.append('\r');
            }
            rd.close();
            Logger.printToLog("slackResponse: "+response.toString());

        } catch (Exception e) {
            Logger.printToLog(e);
        } finally{
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

}
