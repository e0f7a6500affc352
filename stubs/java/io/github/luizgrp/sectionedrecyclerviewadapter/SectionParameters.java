// Stand-in for the unserved library SectionedRecyclerViewAdapter (package io.github.luizgrp.sectionedrecyclerviewadapter): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The layout resources of a {@link Section}: one for its items and, optionally, one for its header. */
public final class SectionParameters {

    final int itemResourceId;
    /** Null when the section has no header row. */
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unlike the library's, this builder takes no footer or state layouts.
     */
    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
