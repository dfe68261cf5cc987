// Stand-in for the BeeCloud payment SDK: the callback a payment is answered through.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
