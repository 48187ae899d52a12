/*
 * Parses a JSON object that lists which detail tabs to show for a security. The constructor
 * flattens the top-level object into a string map and reads its "screens" entry as a JSON list of
 * names. Each name that matches a TabType constant becomes a built-in tab. Any other name becomes
 * a WebInfoTab, parsed from the map entry of the same name. A JSONException is only logged and
 * leaves both lists null, and input without a "screens" key also leaves them null.
 */
package com.daltatro.etnamobile.android;

import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDetailsTabsConfig {

    private static final String tabs_key = "screens";

    private List<TabType> regularTabs;
    private List<WebInfoTab> customTabs;

    public SecurityDetailsTabsConfig(String data) {
        try {
            process(data);
        }catch (JSONException ex){
            Logger.printToLog(ex);
        }
    }

    private void process(String data) throws JSONException {
        Map<String,String> map = jsonToMap(data);
        Logger.printToLog("SecurityDetailsTabsConfig", "map=" + map);
        if (map.containsKey(tabs_key)){
            String screens_values = map.get(tabs_key);
            // jsonToMap stored the value as text, so the list is parsed a second time from that
            // string.
            List<String> tabs = JsonUtils.readObject(screens_values, new TypeToken<List<String>>(){});
            regularTabs = new ArrayList<>();
            customTabs = new ArrayList<>();
            for (String tabName : tabs){
                try{
                    // valueOf is case-sensitive and throws IllegalArgumentException for any
                    // unknown name; that exception is what routes a name to the custom branch. A
                    // name that is neither a constant nor a key in the map is dropped silently.
                    TabType tab = TabType.valueOf(tabName);
                    regularTabs.add(tab);
                } catch(IllegalArgumentException ex){
                        if (map.containsKey(tabName)){
                            String tabItem = map.get(tabName);
                            WebInfoTab webInfoTab = JsonUtils.readObject(tabItem,WebInfoTab.class);
                            // The tab name comes from the screens list, not from the entry's JSON
                            // body, which supplies the link.
                            webInfoTab.setName(tabName);
                            customTabs.add(webInfoTab);
                        }
                }
            }
        }
    }

    public List<TabType> getRegularTabs(){
        return regularTabs;
    }

    public List<WebInfoTab> getCustomTabs(){
        return customTabs;
    }

    private HashMap<String, String> jsonToMap(String json) throws JSONException {

        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            // getString turns non-string values into their text, so a nested object stays JSON
            // text and can be parsed again later.
            String value = jObject.getString(key);
            map.put(key, value);

        }

        return map;
    }

    public enum TabType {
        Chart,
        News,
        Options,
        MarketDepth
    }

    public class WebInfoTab{
        String link;
        String name;

        public void setName(String name){
            this.name = name;
        }

        public String getLink(){
            return link;
        }

        public String getName(){
            return name;
        }
    }
}
