// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): the JSON body a command answers with.
package com.skplanet.dodo;

public final class IapResponse {
    private final String content;
    IapResponse(String content) { this.content = content; }
    public long getContentLength() { return content == null ? 0L : content.length(); }
    public String getContentToString() { return content; }
}
