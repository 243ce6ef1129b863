/*
 * Models one subscription as a mutable bean of identifiers, display texts, stage and category
 * data, flags, a Product and a list of Signal objects. Each String getter returns an empty string
 * instead of null, so callers can concatenate or test length without null checks, and
 * getSubscriptionFullText relies on this to build its label. Equality rests on SubscriptionID
 * together with PartitionID, while ordering through compareTo and SubscriptionComparator rests on
 * FavoriteIndex alone, so two records can be equal yet sort apart, or sort level yet differ.
 */
package com.seldalia.pronet.network.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

public class Subscription {
    /**
     * Half of the identity key; equals also needs PartitionID to match.
     */
    private long SubscriptionID;
    private String SubscriptionHead;
    private String SubscriptionNo;
    private String Category;
    private String Stage;
    private String StartDate;
    private long CategoryID;
    private long CompanyID;
    private long InvoiceCompanyID;
    private long StageID;
    private String SystemType;
    private long UserId;
    private Product Products;
    /**
     * May be null; getSignalList hands back this same list, so changes made through the returned
     * list show up here.
     */
    private ArrayList<Signal> signalList;
    /**
     * Boxed so it can be null; equals compares it with Objects.equals, under which two null
     * partitions match.
     */
    private Long PartitionID;
    private String PartitonNumber;
    /**
     * Sole sort key: compareTo subtracts indices, so lower values come first.
     */
    private int FavoriteIndex;
    private int IconId;
    private String SubscriptionDefinition;
    /**
     * When null, both full-text getters fall back to the head, which itself falls back to an empty
     * string.
     */
    private String SubscriptionFullText;
    private boolean IsPronetPlusAccount;
    private boolean IsSystemActiveLocal;
    private Long PartitionSystemType;
    private boolean IsMajorAndCorporate;
    private boolean IsAlarmComUser;

    /**
     * Like every String getter in this class, maps a null field to an empty string.
     */
    public String getCategory() {
        return Category != null ? Category : "";
    }

    public void setCategory(String category) {
        Category = category;
    }

    public long getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(long categoryID) {
        CategoryID = categoryID;
    }

    public long getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(long companyID) {
        CompanyID = companyID;
    }

    public long getInvoiceCompanyID() {
        return InvoiceCompanyID;
    }

    public void setInvoiceCompanyID(long invoiceCompanyID) {
        InvoiceCompanyID = invoiceCompanyID;
    }

    public boolean isPronetPlusAccount() {
        return IsPronetPlusAccount;
    }

    public void setPronetPlusAccount(boolean pronetPlusAccount) {
        IsPronetPlusAccount = pronetPlusAccount;
    }

    public boolean isSystemActiveLocal() {
        return IsSystemActiveLocal;
    }

    public void setSystemActiveLocal(boolean systemActiveLocal) {
        IsSystemActiveLocal = systemActiveLocal;
    }

    public Long getPartitionID() {
        return PartitionID;
    }

    public void setPartitionID(Long partitionID) {
        PartitionID = partitionID;
    }

    public String getPartitonNumber() {
        return PartitonNumber != null ? PartitonNumber : "";
    }

    public void setPartitonNumber(String partitonNumber) {
        PartitonNumber = partitonNumber;
    }

    public String getStage() {
        return Stage != null ? Stage : "";
    }


    public void setStage(String stage) {
        Stage = stage;
    }

    public long getStageID() {
        return StageID;
    }


    public void setStageID(long stageID) {
        StageID = stageID;
    }

    public String getStartDate() {
        return StartDate != null ? StartDate : "";
    }


    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getSubscriptionDefinition() {
        return SubscriptionDefinition != null ? SubscriptionDefinition : "";
    }

    public void setSubscriptionDefinition(String subscriptionDefinition) {
        SubscriptionDefinition = subscriptionDefinition;
    }

    /**
     * Base text is the full text or, when that is null, the head; a non-empty definition is then
     * appended after a space, one backslash and a space (the Java literal doubles the backslash).
     * E.g. head Home with definition Garage gives Home \ Garage, while an empty definition leaves
     * just Home.
     */
    public String getSubscriptionFullText() {
        String sonuc = SubscriptionFullText != null ? SubscriptionFullText : getSubscriptionHead();
        if(getSubscriptionDefinition().length()>0)sonuc+=" \\ "+getSubscriptionDefinition();
        return sonuc;
    }

    /**
     * Same base text as getSubscriptionFullText, without the definition suffix.
     */
    public String getSubscriptionFull() {
        return SubscriptionFullText != null ? SubscriptionFullText : getSubscriptionHead();
    }

    public void setSubscriptionFullText(String subscriptionFullText) {
        SubscriptionFullText = subscriptionFullText;
    }

    public String getSubscriptionHead() {
        return SubscriptionHead != null ? SubscriptionHead : "";
    }

    public void setSubscriptionHead(String subscriptionHead) {
        SubscriptionHead = subscriptionHead;
    }

    public long getSubscriptionID() {
        return SubscriptionID;
    }


    public void setSubscriptionID(long subscriptionID) {
        SubscriptionID = subscriptionID;
    }

    public String getSubscriptionNo() {
        return SubscriptionNo != null ? SubscriptionNo : "";
    }

    public void setSubscriptionNo(String subscriptionNo) {
        SubscriptionNo = subscriptionNo;
    }

    public String getSystemType() {
        return SystemType != null ? SystemType : "";
    }

    public void setSystemType(String systemType) {
        SystemType = systemType;
    }

    public long getUserId() {
        return UserId;
    }


    public void setUserId(long userId) {
        UserId = userId;
    }

    /**
     * Unlike the String getters, returns null when no Product is set.
     */
    public Product getProducts() {
        return Products;
    }


    public void setProducts(Product products) {
        Products = products;
    }

    public ArrayList<Signal> getSignalList() {
        return signalList;
    }

    public void setSignalList(ArrayList<Signal> signalList) {
        this.signalList = signalList;
    }

    /**
     * Matches any Subscription with the same SubscriptionID and PartitionID; null or other types
     * give false, and heads, texts and flags are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (! (obj instanceof Subscription))
            return false;
        if (  ( this.getSubscriptionID() == ((Subscription)obj).getSubscriptionID() ) && Objects.equals(this.getPartitionID(), ((Subscription)obj).getPartitionID()) )
            return  true;
        return false;
    }

    /**
     * Shared comparator that forwards to compareTo, so sorting with it orders by ascending
     * FavoriteIndex.
     */
    public static Comparator<Subscription> SubscriptionComparator = new Comparator<Subscription>() {


        public int compare(Subscription subscription1, Subscription subscription2) {

            return subscription1.compareTo(subscription2);
        }

    };

    public int getFavoriteIndex() {
        return FavoriteIndex;
    }

    public void setFavoriteIndex(int favoriteIndex) {
        FavoriteIndex = favoriteIndex;
    }

    public int getIconId() {
        return IconId;
    }

    public void setIconId(int iconId) {
        IconId = iconId;
    }

    /**
     * Result is this index minus the other's: favorite 2 against 5 gives -3, so this one sorts
     * first; equal indices give 0 whatever the other fields hold.
     */
    public int compareTo(Subscription other) {

        return this.getFavoriteIndex() - other.getFavoriteIndex();
    }

    /**
     * Returns a Boolean that is never null; the upper-casing makes the test case-insensitive, so
     * ev or Ev also count.
     */
    public Boolean isIndividual(){
        Boolean result = true;
        if (SystemType != null && !SystemType.toUpperCase().equals("EV")) // only "EV" or unset system types count as individual
        {
            result = false;
        }
        return result;
    }

    public boolean isMajorAndCorporate() {
        return IsMajorAndCorporate;
    }

    public void setMajorAndCorporate(boolean majorAndCorporate) {
        IsMajorAndCorporate = majorAndCorporate;
    }

    public boolean isAlarmComUser() {
        return IsAlarmComUser;
    }

    public void setAlarmComUser(boolean alarmComUser) {
        IsAlarmComUser = alarmComUser;
    }
}
