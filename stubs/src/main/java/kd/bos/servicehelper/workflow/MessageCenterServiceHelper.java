// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * The message centre. This stand-in delivers nothing: it keeps the messages it was given.
 */
public class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = new ArrayList<>();

    public static synchronized void sendMessage(MessageInfo message) {
        SENT.add(message);
    }

    /**
     * Host part: the messages sent so far, oldest first.
     */
    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }
}
