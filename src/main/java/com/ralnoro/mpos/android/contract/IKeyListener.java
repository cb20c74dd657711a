package com.ralnoro.mpos.android.contract;

import com.ralnoro.mpos.android.paypad.PayPadResponse;

/**
 * DeviceResponse sends responses for command IDs 2305 and 2308 here instead of to IPaypadListener.
 */
public interface IKeyListener {
     /**
      * call back for getting  KeyListner response.
      *
      * @param responseObj
      */
     void KeyListnere(PayPadResponse responseObj);
}
