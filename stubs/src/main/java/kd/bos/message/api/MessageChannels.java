// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.message.api;

/**
 * The channels a message can be sent through.
 */
public enum MessageChannels {
    /**
     * Only the email channel is defined here, while the platform's enum lists further message
     * channels.
     */
    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
