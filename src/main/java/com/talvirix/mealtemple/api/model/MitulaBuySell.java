/*
 * Root of a Simple XML document named mitula. The ad elements sit directly under the root (inline
 * = true) and are gathered into one list of AdsBuySell.
 */
package com.talvirix.mealtemple.api.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "mitula")
public class MitulaBuySell implements Serializable{

    @ElementList(inline = true, name = "ad")
    private List<AdsBuySell> adsList;

    public List<AdsBuySell> getAdsList() {
        return adsList;
    }
}
