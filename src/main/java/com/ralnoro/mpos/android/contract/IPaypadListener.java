package com.ralnoro.mpos.android.contract;

import com.ralnoro.mpos.android.paypad.PayPadResponse;

/**
 * Gets both decoded device responses and requests sent by the device. It is registered through
 * BtProtocolPacket.setConfigListner.
 */
public interface IPaypadListener {

    /**
     * callback method that is used for sending successResponse and failureResponse to register object.
     *
     * @param payPadResponse
     */
    void processResponse(PayPadResponse payPadResponse);


    /**
     * callback method that is used for sending equest  to register object.
     * @param payPadRequest
     */
    void processRequest(IRequest payPadRequest);

}
