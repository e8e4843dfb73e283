/*
 * A small working replacement for the CRM backend, written from the app's calls, for tests and the start.
 * This part stands for the SMS gateway: it "sends" a code by logging it and keeps the last code per phone.
 */
package com.meltatec.crm.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SMS gateway: each code it sends is printed and kept, so tests can read what the user would receive. */
public final class SmsGateway {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();

    private SmsGateway() {
    }

    /** Sends a new six-digit code to the phone and returns it. */
    static String send(String areaCode, String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        LAST.put(phone, code);
        System.out.println("[sms] to +" + areaCode + " " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** The last code sent to this phone number, or null when none was sent. */
    public static String lastCode(String phone) {
        return LAST.get(phone);
    }
}
