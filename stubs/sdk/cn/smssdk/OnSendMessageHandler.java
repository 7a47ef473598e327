package cn.smssdk;

/** Stand-in for the Mob SMS SDK's hook before a code is sent: returning true stops the sending. */
public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
