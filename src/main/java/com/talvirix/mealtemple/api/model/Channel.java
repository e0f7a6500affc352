package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The channel element of a classifieds XML feed; only its mitula element is read, other elements
 * are skipped.
 */
@Root(name = "channel", strict = false)
public class Channel implements Serializable {

    /**
     * Required by default in Simple XML, so a channel without a mitula element fails to parse
     * instead of leaving this null.
     */
    @Element(name = "mitula")
    private MitulaBuySell mitula;

    public MitulaBuySell getMitula() {
        return mitula;
    }
}
