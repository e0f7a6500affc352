package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class Channel implements Serializable {

    @Element(name = "mitula")
    private MitulaBuySell mitula;

    public MitulaBuySell getMitula() {
        return mitula;
    }
}
