/*
 * Keeps at most one active BaseModel and routes replies to it. switchModel closes the current
 * model, builds the one chosen by FunctionEnum, sets the canSendData flag of
 * MyParseMessageInstance2 and then starts the new model. readData forwards each reply to whichever
 * model is set at that moment.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.MyParseMessageInstance2;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.util.LogcatUtil;

public class ModelManager {
    /**
     * Volatile so that readData, which is not synchronized, sees the model set by switchModel or
     * close.
     */
    private volatile BaseModel baseModel;

    /**
     * Synchronized so two switches cannot interleave their close and start steps; the old model is
     * always closed before the new one is built.
     */
    public synchronized void switchModel(FunctionEnum functionEnum) {
        if (baseModel != null) {
            baseModel.close();
        }
        baseModel = null;
        switch (functionEnum) {
            case home:
                baseModel = new ModelHome();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case newhome:
                baseModel = new ModelHomeNew();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case system:
                baseModel = new ModelSystem();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue1:
                baseModel = new ModelRogueOne();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue2:
                baseModel = new ModelRogueTwo();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case rogue3:
                baseModel = new ModelRogueThree();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case loiditem:
                baseModel = new ModelLoidItem();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            case getCardInfo:
                baseModel = new ModeGetCardInfo();
                MyParseMessageInstance2.getInstance().canSendData = true;
                break;
            // The test and GS cases leave canSendData as the previous switch set it.
            case test:
                baseModel = new ModelTest();
                break;
            case GS:
                baseModel = new ModelGS();
                break;
            // baseModel stays null here, so nothing is started and the no-model message is logged.
            case close:
                MyParseMessageInstance2.getInstance().canSendData = false;
                LogcatUtil.d("关闭。。。。。");
                break;
        }
        if (baseModel != null) {
            baseModel.start();
        } else {
            LogcatUtil.d("没有对应的模式。。。。。");
        }
    }

    /**
     * Not synchronized: the model is read once, so a switch or close meanwhile cannot null it
     * between the check and the call. A reply that arrives while no model is set is dropped.
     */
    public void readData(BaseReply reply) {
        BaseModel model = baseModel;
        if (model != null) {
            model.readData(reply);
        }
    }

    /**
     * Acts only when the current model is a ModelHomeNew; otherwise nothing happens.
     */
    public void clearAllOnu() {
        if (baseModel != null && baseModel instanceof ModelHomeNew) {
            ModelHomeNew modelHomeNew = (ModelHomeNew) baseModel;
            modelHomeNew.clearAllONU();
        }
    }

    /**
     * Unlike the close case of switchModel, this leaves canSendData unchanged.
     */
    public void close() {
        if (baseModel != null) {
            baseModel.close();
        }
        baseModel = null;
    }
}
