// Stand-in for the BeeCloud payment SDK: what BCCallback.done receives (the app casts it to
// BCPayResult).
package cn.beecloud.async;

public interface BCResult {
}
