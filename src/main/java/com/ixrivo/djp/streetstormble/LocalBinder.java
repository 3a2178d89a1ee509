/*
 * Binder returned from UartService.onBind, through which a bound client in the same process
 * reaches the service itself.
 */
package com.ixrivo.djp.streetstormble;

import android.os.Binder;

public class LocalBinder extends Binder
{
    final UartService uartService;

    public LocalBinder(UartService paramUartService){
        this.uartService = paramUartService;
    }

    UartService getUartService()
    {
        return this.uartService;
    }
}
