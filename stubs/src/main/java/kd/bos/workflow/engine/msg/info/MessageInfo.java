// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.workflow.engine.msg.info;

import java.util.Map;

/**
 * A message for the message centre.
 */
public class MessageInfo {
    private String title;
    private String content;
    private String contentUrl;
    private String notifyType;
    private String messageType;
    private String entityNumber;
    private Map<String, Object> params;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
