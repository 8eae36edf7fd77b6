/*
 * Static entry point. initialize stores the app identifiers and starts device registration, and
 * fireEvent sends events through one lazily built EventsService. initialize must run first,
 * because getEventsService reads registrationService.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.content.Context;

import java.util.Map;

public class Poonkle {

    private static Context context;
    private static String applicationId;
    private static String applicationVersion;
    private static String senderId;

    private static RegistrationService registrationService;
    private static EventsService eventsService;


    /**
     * The service is built on the first event and kept. Its device id is whatever getDeviceId
     * returns at that moment, and later initialize calls do not replace it.
     */
    private static EventsService getEventsService() {
        if(eventsService == null){
            eventsService = new EventsService(context, applicationId, registrationService.getDeviceId());
        }

        return eventsService;
    }


    public static void initialize(Context context, String applicationId, String applicationVersion, String senderId) {
        Poonkle.context = context;
        Poonkle.applicationId = applicationId;
        Poonkle.applicationVersion = applicationVersion;
        Poonkle.senderId = senderId;

        registrationService = new RegistrationService(context, applicationId, applicationVersion, senderId);
        registrationService.registerDevice();
    }


    public static void fireEvent(String eventCode) {
        getEventsService().fireEvent(eventCode, null);
    }


    public static void fireEvent(String eventCode, Map<String, String> parameters) {
        getEventsService().fireEvent(eventCode, parameters);
    }

}
