/*
 * Reports whether the device answered the on/off request with 0x16 in byte 4. isStart is only ever
 * set to true here, so a later frame without 0x16 does not clear it.
 */
package com.brarero.sdk.service.command.reply;

public class NewOtdrOnOffReply extends BaseReply {
    public boolean isStart=false;

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        if(datas[4]==0x16){
            isStart=true;
        }
    }
}
