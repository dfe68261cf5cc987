// Stand-in for the SMS verification SDK: the handler that SMSSDK tells after each event
// (the app overrides afterEvent).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
