/*
 * Holds one ad read by Simple XML. Each mapped element is optional, so an ad that lacks one leaves
 * that field null. The getters return the raw text with no parsing, price included.
 */
package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One ad of a classifieds XML feed. Elements that are not mapped are skipped.
 */
@Root(name = "ad", strict = false)
public class AdsBuySell implements Serializable {

    /**
     * The feed element is name_of_listing; the other fields take their element's name as it
     * stands.
     */
    @Element(name = "name_of_listing", required = false)
    private String nameOfListing;
    @Element(name = "content", required = false)
    private String content;
    /**
     * Amount and currency sign separated by white space, e.g. "120 $".
     */
    @Element(name = "price", required = false)
    private String price;
    @Element(name = "picture", required = false)
    private String picture;
    @Element(name = "location", required = false)
    private String location;
    /**
     * Stays a string exactly as the feed writes it; no date format is assumed.
     */
    @Element(name = "date", required = false)
    private String date;
    @Element(name = "url", required = false)
    private String url;

    public String getNameOfListing() {
        return nameOfListing;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getPicture() {
        return picture;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
