/*
 * Reply that carries only a message string set at construction and does no byte parsing.
 */
package com.brarero.sdk.service.command.reply.type;

import com.brarero.sdk.service.command.reply.BaseReply;

public class FailReply extends BaseReply {
    public String msg;

    public FailReply(String msg) {
        this.msg = msg;
    }
}
