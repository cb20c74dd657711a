/*
 * Base for every request command: it gathers key-value pairs in one map, joins them as form data,
 * encrypts that with the saved token and hands it to a PaymentClient. Subclass constructors run
 * after this one has seeded mid, tid and requestType, so they may overwrite those keys. execute
 * merges the caller's values, runs the subclass hook, then encrypts and sends. Subclass
 * handleResponse methods parse the reply and call updateToken, which swaps in the decrypted new
 * token.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.rennero.library.payment.reliancejiopay.PaymentClient;
import com.rennero.library.payment.reliancejiopay.model.BaseResponse;
import com.landicorp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseCommand {
    protected final SharedPreferences sharedPrefs;
    private Map<String, String> requestMap;
    protected String merchantId;
    protected String terminalId;

    protected abstract int getRequestCode();

    public abstract Bundle handleResponse(String json);

    public BaseCommand(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
        merchantId = this.sharedPrefs.getString("mid", "merchantId");
        terminalId = this.sharedPrefs.getString("tid", "terminalId");
        this.requestMap = new HashMap<>();
        // addDefaultConfiguration calls the abstract getRequestCode before the subclass
        // constructor body runs, so an override must not rely on subclass instance fields.
        addDefaultConfiguration();
    }

    private void addDefaultConfiguration() {
        addConfiguration("mid", merchantId);
        addConfiguration("tid", terminalId);
        addConfiguration("requestType", String.valueOf(getRequestCode()));
    }

    public void addConfiguration(String key, String value) {
        requestMap.put(key, value);
    }

    public String getConfigurationValue(String key) {
        return requestMap.containsKey(key) ? requestMap.get(key) : "";
    }

    public void execute(PaymentClient paymentClient, Map<String, String> requestValues) {
        // Caller values overwrite same-named presets, mid and tid included. The merchantId and
        // terminalId passed to performTransaction keep the values read at construction.
        requestMap.putAll(requestValues);
        hookToUpdateRequestValues();
        paymentClient.performTransaction(getEncryptedFormData(), merchantId, terminalId, getRequestCode(), getAmount());
    }

    // Lets subclasses adjust the request values before they are encrypted and sent.
    protected void hookToUpdateRequestValues() {

    }

    protected String getEncryptedFormData() {
        String token = getAuthToken();
        return encrypt(token);
    }

    @NonNull
    private String getAuthToken() {
        // The token serves as the AES key both for encrypting requests and for decrypting a new
        // token.
        return sharedPrefs.getString("token", "<AUTH_TOKEN_KEY>");
    }

    protected double getAmount() {
        // A non-numeric amount makes parseDouble throw NumberFormatException; with no amount key
        // the result is 0.
        return requestMap.containsKey("amount") ? Double.parseDouble(requestMap.get("amount")) : 0;
    }

    /**
     * Encrypts form data built from the whole request map. key.getBytes() must be 16, 24 or 32
     * bytes for AES, otherwise init throws, the exception is printed and an empty string is
     * returned.
     */
    protected String encrypt(String key) {
        String data = buildFormData(requestMap);
        String encryptedData = "";
        try {
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, keyspec);

            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            encryptedData = Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    protected String buildFormData(@NonNull Map<String, String> requestMap) {
        String result = "";
        Set<Map.Entry<String, String>> entries = requestMap.entrySet();
        // HashMap order is unspecified, so the field order can vary, and values are not
        // URL-encoded; for example {mid=M, tid=T} gives "mid=M&tid=T" or "tid=T&mid=M".
        for (Map.Entry<String, String> entry : entries)
            result += entry.getKey() + "=" + entry.getValue() + "&";
        return removeTrailingAmpersand(result);
    }

    private String removeTrailingAmpersand(@NonNull String result) {
        // Drops the single trailing '&'; an empty map gives an empty string unchanged.
        return !StringUtil.isEmpty(result) ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts with AES using the given key and returns UTF-8
     * text, or an empty string on any failure.
     */
    public String decrypt(String encrypted, String key) {
        String decryptedData = "";
        try {
            byte[] decodedBytes = Base64.decode(encrypted, 0);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            decryptedData = new String(cipher.doFinal(decodedBytes), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    protected void updateToken(BaseResponse baseResponse) {
        if (baseResponse.getNewToken() != null) {
            // The new token is decrypted with the current token as the key, so it can only be
            // saved after decryption.
            String decryptedData = decrypt(baseResponse.getNewToken(), getAuthToken());
            // A token that does not decrypt leaves the saved one in place.
            if (!StringUtil.isEmpty(decryptedData))
                sharedPrefs.edit().putString("token", decryptedData).apply();
        }
    }
}
