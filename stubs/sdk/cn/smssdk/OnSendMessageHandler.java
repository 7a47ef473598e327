// Stand-in for the Mob SMS SDK's hook before a code is sent; only its type is needed, the app passes null.
package cn.smssdk;

public interface OnSendMessageHandler {
}
