/*
 * Collects the OAID, VAID and AAID device ids through MdidSdkHelper. Init registers this object as
 * the listener, and OnSupport stores the three values the supplier returns. The getters return
 * null until that callback has run.
 */
package com.qualelio.seerh5;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDHelper implements IIdentifierListener {
    private String oaid;
    private String vaid;
    private String aaid;

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void Init(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        supplier.isSupported();
        oaid = supplier.getOAID();
        vaid = supplier.getVAID();
        aaid = supplier.getAAID();
    }
}
