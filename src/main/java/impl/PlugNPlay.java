/*
 * Validates a transaction request, fills the shared MposRequest, and then either starts a card
 * read through a Wrapper or sends the request at once. getInstance must be called first, because
 * it stores the context and IMPOS callback used later. It also creates a new WrapperServices
 * listener on every call, while the PlugNPlay object itself is created only once. The Wrapper and
 * its Dongle are discovered lazily and reused, and invalid input is answered through
 * ResponseHelper with code 8002 instead of an exception.
 */
package impl;

import android.content.Context;

import ralnoro.Utilitis;

import mpos.transaction.MposRequest;

import org.json.JSONObject;

import pojo.Environment;

import service.IMPOS;

import wrapper.Dongle;
import wrapper.DongleDiscovery;
import wrapper.Wrapper;
import wrapper.WrapperListener;
import wrapper.WrapperServices;

public class PlugNPlay
{
    private static PlugNPlay instance =null;
    private static WrapperServices wrapperServices =null;
    private static WrapperListener wrapperListener =null;
    /**
     * Context and listener are static and replaced on each getInstance call, so dongleDiscover
     * uses the most recent ones.
     */
    private static Context appContext=null;
    /**
     * Reused across transactions while both it and dongle are non-null; a null in either triggers
     * rediscovery before use.
     */
    private Wrapper wrapper = null;
    private Dongle dongle = null;

    private PlugNPlay()
    {

    }
    public static PlugNPlay getInstance(IMPOS mpos,Context context)
    {
        appContext=context;
        wrapperServices = new WrapperServices();
        wrapperListener = wrapperServices;

        if(instance == null)
        {
            instance = new PlugNPlay();

        }
        // Each call replaces the IMPOS that receives responses, so the latest caller gets all
        // later responses.
        ResponseHelper.getInstance().setImpos(mpos);
        return instance;
    }
    public void doTransaction(String jsonData, String mid,
                              String tid, int transactionState,
                              double amount,
                              Environment environment,
                              String customUrl)
    {
        // Checks stop at the first missing value, in the order data, mid, tid; for example, a
        // blank mid skips the tid check.
        boolean flag = ResponseHelper.isMissingValue(jsonData);
        System.out.println("validateRequest data ===>" + flag);
        if (!flag) {
            flag = ResponseHelper.isMissingValue(mid);
            System.out.println("validateRequest mid ===>" + flag);
            if (!flag) {
                flag = ResponseHelper.isMissingValue(tid);
                System.out.println("validateRequest tid ===>" + flag);
            }
        }
        if (flag)
        {
            JSONObject response = ResponseHelper.buildResponse("8002", "Input is missing required parameters");
            ResponseHelper.getInstance().sendResponse(response.toString());
        }
        else
        {

            MposRequest mposRequest = MposRequest.getInstance();
            // State 1001 reads a card first, 1002 sends at once with the wrapper as listener, and
            // any other state sends without setting a listener.
            switch (transactionState) {
                case 1001:
                    // A zero or negative amount gets the same 8002 reply as a missing field, and
                    // no read starts.
                    if (amount <= 0) {
                        JSONObject response = ResponseHelper.buildResponse("8002", "Input is missing required parameters");
                        ResponseHelper.getInstance().sendResponse(response.toString());
                        break;
                    }
                    // Discovery must run first because readCard below dereferences wrapper.
                    if (wrapper == null || dongle == null)
                        dongleDiscover();
                    mposRequest.setData(jsonData);
                    mposRequest.setMerchantId(mid);
                    mposRequest.setTerminalId(tid);
                    mposRequest.setTransactionState(transactionState);
                    mposRequest.setEnvironment(environment);
                    mposRequest.setCustomUrl(customUrl);
                    mposRequest.setListener(wrapper);
                    // Only this sale's read, if it falls back, marks the request as fallback.
                    MposRequest.fallbackFlag = "false";

                    // The amount is passed as its String.valueOf text; for example, 12.5 becomes
                    // "12.5" and 10 becomes "10.0".
                    wrapper.readCard(String.valueOf(amount));
                    break;
                case 1002:
                    mposRequest.setData(jsonData);
                    mposRequest.setMerchantId(mid);
                    mposRequest.setTerminalId(tid);
                    mposRequest.setTransactionState(transactionState);
                    mposRequest.setEnvironment(environment);
                    mposRequest.setCustomUrl(customUrl);
                    mposRequest.setListener(wrapper);
                    mposRequest.sendRequest();
                    break;
                default:
                    mposRequest.setData(jsonData);
                    mposRequest.setMerchantId(mid);
                    mposRequest.setTerminalId(tid);
                    mposRequest.setTransactionState(transactionState);
                    mposRequest.setEnvironment(environment);
                    mposRequest.setCustomUrl(customUrl);
                    mposRequest.sendRequest();
                    break;
            }
        }

    }
    public  void dongleDiscover()
    {
        // A fresh Wrapper starts with Dongle.NONE, and dongle is read back from it right after
        // startDongleDiscovery returns.
        wrapper = new Wrapper(appContext, Dongle.NONE, wrapperListener);
        DongleDiscovery.startDongleDiscovery(appContext,wrapper);
        dongle = wrapper.getDongleName();
    }
    public void getDongleId ()
    {

        if (wrapper == null||dongle ==null)
            dongleDiscover();
        // The mapping flag is set before the ID is requested, so it is already in place when the
        // request runs.
        Utilitis.isMapping = true;

        wrapper.getDongleID();
    }
}
