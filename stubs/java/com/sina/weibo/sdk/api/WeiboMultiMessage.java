// Stand-in for the Weibo SDK: a shared post made of a web page, a text and an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public TextObject textObject;
    public ImageObject imageObject;
}
