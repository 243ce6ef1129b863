/*
 * Holds a campaign's header, HTML content, ID, image URL, popup flag, order number, text and link
 * URL. Every accessor is a plain pass-through with no parsing or validation.
 */
package com.seldalia.pronet.network.model;

public class Campaign {
    private  String Header;
    /**
     * Kept as raw HTML text, and nothing here parses or escapes it.
     */
    private  String HtmlContent;
    private  Long CampaignId ;
    private  String ImageUrl ;
    /**
     * Boxed, so a campaign without the flag has null here, which has to be checked before using it
     * as a condition.
     */
    private  Boolean IsPopup ;
    /**
     * A String, so sorting on it compares text: "10" comes before "9" unless the value is
     * converted to a number first.
     */
    private  String OrderNo ;
    private  String Text ;
    private  String Url ;

    public String getHeader() {
        return Header;
    }

    public void setHeader(String header) {
        Header = header;
    }

    public String getHtmlContent() {
        return HtmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        HtmlContent = htmlContent;
    }

    public Long getCampaignId() {
        return CampaignId;
    }

    public void setCampaignId(Long campaignId) {
        CampaignId = campaignId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public Boolean getPopup() {
        return IsPopup;
    }

    public void setPopup(Boolean popup) {
        IsPopup = popup;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
