/*
 * Root of an RSS document read with Simple XML. It maps the optional version and xmlns:atom
 * attributes of the rss element and its single channel element. Because @Element defaults to
 * required, a document without a channel fails to parse.
 */
package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "rss")
public class BuySellFeedUrlXml implements Serializable {

    @Attribute(name = "version",required = false)
    private String version;

    @Attribute(name = "xmlns:atom", required = false)
    private String xml;

    @Element(name = "channel")
    private Channel channel;

    public String getVersion() {
        return version;
    }

    public String getXml() {
        return xml;
    }

    public Channel getChannel() {
        return channel;
    }
}
