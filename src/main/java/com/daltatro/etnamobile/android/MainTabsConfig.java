/*
 * Turns a JSON object whose screens entry lists tab names into an ordered list of tabs. The
 * constructor flattens the object into a map of strings, reads the screens list, and adds a
 * MainTabType for each name that matches the enum. A name that doesn't match becomes a WebInfoTab
 * when the object has an entry under that same name. A JSON error is logged and leaves the tab
 * list null.
 */
package com.daltatro.etnamobile.android;

import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabsConfig {

    private static final String tabs_key = "screens";
    private List<Object> tabs;

    public MainTabsConfig(String jsonContent) {
        try {
            process(jsonContent);
        } catch (JSONException e) {
            Logger.printToLog(e);
        }
    }

    private void process(String jsonString) throws JSONException {
        final Map<String, String> result = jsonToMap(jsonString);
        Logger.printToLog("MainTabsConfig", "map=" + result);
        if (result.containsKey(tabs_key)) {
            // The screens value arrives as its JSON text through getString and is parsed again
            // here as a list of strings.
            List<String> listOfEnabled = JsonUtils.readObject(result.get(tabs_key), new TypeToken<List<String>>(){});
            tabs = new ArrayList<>();
            for (String tabName : listOfEnabled) {
                try {
                    // Example: Quotes matches an enum constant and is added; a name such as Help
                    // with no entry of its own is dropped without any log.
                    MainTabType tab = MainTabType.valueOf(tabName);
                    tabs.add(tab);
                } catch (IllegalArgumentException ex) {
                    // not a built-in tab: look for a web tab described under the same key
                    if (result.containsKey(tabName)) {
                        final WebInfoTab webInfoTab = JsonUtils.readObject(result.get(tabName), WebInfoTab.class);
                        webInfoTab.setName(tabName);
                        tabs.add(webInfoTab);
                    }
                } catch (NullPointerException ex) {
                    Logger.printToLog(new Exception("unsupported tab: " + tabName));
                    Logger.printToLog(ex);
                }
            }
        }
    }

    public List<Object> getAllTabs() {
        return tabs;
    }

    /**
     * True only when the Alerts tab was parsed; false when parsing failed and tabs is null.
     */
    public boolean isEnablePriceAlerts() {
        return tabs != null && tabs.contains(MainTabType.Alerts);
    }

    private HashMap<String, String> jsonToMap(String json) throws JSONException {

        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while(keys.hasNext()){
            String key = (String)keys.next();
            // getString gives nested objects and arrays as their JSON text, which process then
            // parses again.
            map.put(key, jObject.getString(key));
        }
        return map;
    }

    public enum MainTabType {
        Quotes, Positions, Orders, Strategies, Alerts, Account
    }

    /**
     * Filled from the JSON entry named after the tab, with its name set afterwards; getFormatters
     * creates an empty map on first use, so it never returns null.
     */
    public class WebInfoTab implements Serializable{

        String name;
        String link;
        Map<String, String> formatters;

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getFormatters() {
            if (this.formatters == null) {
                this.formatters = new HashMap<>();
            }
            return formatters;
        }
    }
}
