/*
 * Has one ProductInfo slot for each of the five names that Product keeps flags for, each holding
 * that product's description and links. The getters return the stored ProductInfo, or null when it
 * was never set. Callers should check for null before reading a product's description or URLs.
 */
package com.seldalia.pronet.network.model;

public class ProductDescription {

    private ProductInfo Kameram;
    private ProductInfo MobilePanic;
    private ProductInfo PlusVideo;
    private ProductInfo SmartLock;
    private ProductInfo SmartThermo;
    public ProductInfo getKameram() {
        return Kameram;
    }

    public void setKameram(ProductInfo kameram) {
        this.Kameram = kameram;
    }

    public ProductInfo getMobilePanic() {
        return MobilePanic;
    }

    public void setMobilePanic(ProductInfo mobilePanic) {
        this.MobilePanic = mobilePanic;
    }

    public ProductInfo getPlusVideo() {
        return PlusVideo;
    }

    public void setPlusVideo(ProductInfo plusVideo) {
        this.PlusVideo = plusVideo;
    }

    public ProductInfo getSmartLock() {
        return SmartLock;
    }

    public void setSmartLock(ProductInfo smartLock) {
        this.SmartLock = smartLock;
    }

    public ProductInfo getSmartThermo() {
        return SmartThermo;
    }

    public void setSmartThermo(ProductInfo smartThermo) {
        this.SmartThermo = smartThermo;
    }
}
