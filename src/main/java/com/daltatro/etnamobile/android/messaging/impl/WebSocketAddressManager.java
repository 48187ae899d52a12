/*
 * Tracks the candidate streaming addresses and how each last ended, so that reconnects move away
 * from addresses that closed or failed. The state map is filled lazily from the constructor's
 * list, all UNUSED, on the first getCurrentAddress after creation or after resetAddresses.
 * getCurrentAddress keeps or picks the current address, and onClose and onError mark it with a
 * failure state, which makes the next call pick another.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.utils.Logger;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketAddressManager {

    /**
     * Single operations are synchronized, but the iteration in getCurrentAddress takes no lock; a
     * usable address is picked in HashMap iteration order, not list order.
     */
    private Map<UrlInfo,State> webSocketAddresses;
    private UrlInfo currentAddress;
    private List<UrlInfo> addresses;

    public WebSocketAddressManager(List<UrlInfo> addresses){
        Logger.printToLog("create WebSocketAddressManager");
         webSocketAddresses = Collections.synchronizedMap(new HashMap<UrlInfo, State>());
         this.addresses=addresses;
    }

    /**
     * Equal UrlInfo entries collapse into one map key.
     */
    private void initAddresses(List<UrlInfo> addresses){
        webSocketAddresses.clear();
        for(UrlInfo url : addresses){
            webSocketAddresses.put(url,State.UNUSED);
        }
        Logger.printToLog("initAddresses "+addresses);
        Logger.printToLog("webSocketAddresses "+webSocketAddresses);
    }

    /**
     * currentAddress is kept; because reloading marks it UNUSED, the next getCurrentAddress
     * returns it again.
     */
    public void resetAddresses(){
        initAddresses(new ArrayList<UrlInfo>());
    }

   public UrlInfo getCurrentAddress(StreamerType streamerType){
       Logger.printToLog("getCurrentAddress called");
       Logger.printToLog("currentAddress = "+currentAddress);
       if(webSocketAddresses.isEmpty()){
           Logger.printToLog("initAddresses for: "+streamerType.name());
           // With a null list the map stays empty, and the fallback below then throws
           // NoSuchElementException.
           try{
               initAddresses(addresses);
           }catch(NullPointerException e){
               Logger.printToLog(e);
           }
       }
       // The current address is kept unless it is null or marked with a failure state; an address
       // not in the map has a null state and is kept.
       if(currentAddress == null || State.ERROR_STATES.contains(webSocketAddresses.get(currentAddress))){
           Logger.printToLog("currentAddress = "+currentAddress);
           currentAddress = null;
           for(Map.Entry<UrlInfo,State> entry : webSocketAddresses.entrySet()){
               Logger.printToLog("checking address: "+entry.getKey()+", state: "+entry.getValue());
               if(!State.ERROR_STATES.contains(entry.getValue())){
                   currentAddress = entry.getKey();
                   // Marked OPENED when chosen, before any socket has opened on it.
                   entry.setValue(State.OPENED);
                   Logger.printToLog("set currentAddress = "+currentAddress);
                   Logger.printToLog("webSocketAddresses "+webSocketAddresses);
                   break;
               }else{
                   Logger.printToLog("nothing found");
               }
           }
           // If every address has failed, the first key is reused with its failure state left in
           // place; with two addresses both CLOSED, each call returns the first key and searches
           // again.
           if(currentAddress == null){
               Logger.printToLog("currentAddress is null ");
               currentAddress = webSocketAddresses.keySet().iterator().next();
               Logger.printToLog("set currentAddress = "+currentAddress);
               Logger.printToLog("webSocketAddresses "+webSocketAddresses);
           }
       }
       Logger.printToLog("returning currentAddress = "+currentAddress);
       return currentAddress;
   }

    public void onClose(){
        Logger.printToLog("onClose called");
        Logger.printToLog("currentAddress = "+currentAddress);
        if(currentAddress != null){
            Logger.printToLog("currentAddress closing address");
            webSocketAddresses.put(currentAddress,State.CLOSED);
            Logger.printToLog("webSocketAddresses "+webSocketAddresses);
        }else{
            Logger.printToLog("Socket closed,but current address is null");
        }

    }

    public void onError(Exception e){
        Logger.printToLog("onError called");
        Logger.printToLog("currentAddress = "+currentAddress);
        if(currentAddress != null){
            State state = State.EXCEPTION;
            if(e instanceof ConnectException){
                state = State.CANT_CONNECT;
            }
            webSocketAddresses.put(currentAddress,state);
            Logger.printToLog("webSocketAddresses "+webSocketAddresses);
        }else{
            Logger.printToLog("Socket closed,but current address is null");
        }
    }

    public String getCurrentStreamingAddressDescription() {
        Logger.printToLog("getCurrentStreamingAddressDescription called");
        Logger.printToLog("currentAddress = "+currentAddress);
        return currentAddress!=null?currentAddress.getType():"";
    }

    /**
     * OPENED and UNUSED count as usable; the three failure states are the ones getCurrentAddress
     * skips.
     */
    private enum State {

        OPENED,
        UNUSED,
        CLOSED,CANT_CONNECT,EXCEPTION;

        private static final List<State> ERROR_STATES = Arrays.asList(
                CANT_CONNECT,CLOSED,EXCEPTION);
    }
}
