/*
 * Holds the terms and FAQ content as plain strings, mapped by Gson from snake_case JSON keys such
 * as created_date and terms_condition onto camelCase fields.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsAndFaq {

    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("faq")
    @Expose
    private String faq;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * The key here is terms_condition while the field is termsCondition; the mapping depends on
     * this annotation, not on the field name.
     */
    @SerializedName("terms_condition")
    @Expose
    private String termsCondition;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFaq() {
        return faq;
    }

    public String getId() {
        return id;
    }

    public String getTermsCondition() {
        return termsCondition;
    }

    public void setCreatedDate( String createdDate ) {
        this.createdDate = createdDate;
    }

    public void setFaq( String faq ) {
        this.faq = faq;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setTermsCondition( String termsCondition ) {
        this.termsCondition = termsCondition;
    }
}
