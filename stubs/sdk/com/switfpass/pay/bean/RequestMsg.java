// Stand-in for the pay SDK's payment request.
package com.switfpass.pay.bean;

public class RequestMsg {
    public String tokenId;
    public String tradeType;
    public String appId;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
